package com.wellara.luban.launcher.libs.ikautotrack;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.autotrack.AutoTrackConfig;
import com.quavatro.ingkee.autotrack.AutoTrackManager;
import com.quavatro.ingkee.autotrack.monitor.utils.ActivityHelper;
import com.quavatro.ingkee.autotrack.monitor.utils.DialogHelper;
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;

/**
 * IKAutoTrack 自动采集页面、点击及前后台事件
 */
public class IKAutoTrackSetupHelper {

    /** The service-info key of the auto-track config (the upload_event patterns). */
    public static final String CONFIG_URL_KEY = "AUTOTRACK_CONFIG";

    private IKAutoTrackSetupHelper() {

    }

    /**
     * The page helpers start on the Application at once, so they see the first Activity. Auto track starts right
     * after the Application's creation, ahead of any Activity: inside attachBaseContext there is no application
     * context yet.
     */
    public static void initLibBeforeAppCreated(Context context) {
        final Application application = context instanceof Application
                ? (Application) context : (Application) context.getApplicationContext();
        ActivityHelper.getInstance().init(application);
        DialogHelper.getInstance().init(application);
        new Handler(Looper.getMainLooper()).postAtFrontOfQueue(
                () -> AutoTrackManager.getInstance().initAutoTrack(application, config(application)));
    }

    private static AutoTrackConfig config(Context context) {
        AutoTrackConfig config = new AutoTrackConfig();
        config.debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        config.appid = AtomManager.getInstance().getAtomModel().getAppId();
        config.configUrl = ServiceInfoManager.getInstance().getUrl(CONFIG_URL_KEY);
        return config;
    }
}
