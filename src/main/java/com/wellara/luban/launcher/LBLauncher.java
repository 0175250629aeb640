/*
 * Runs the bundled libraries' startup in two phases through one shared instance.
 * initBeforeAppCreated stores the context and sets each library up with DNS optimization,
 * service-info refresh and tracker reporting switched off. initAfterAuth switches those back on
 * and sets up the comm library with notification channels, using the stored context. Each phase is
 * guarded by its own AtomicBoolean, and the second phase refuses to run until the first has stored
 * a context.
 */
package com.wellara.luban.launcher;

import android.content.Context;

import com.wellara.luban.comm.api.NotificationChannelParams;
import com.wellara.luban.launcher.config.NotificationChannelConfig;
import com.wellara.luban.launcher.libs.ikatom.IKAtomSetupHelper;
import com.wellara.luban.launcher.libs.ikautotrack.IKAutoTrackSetupHelper;
import com.wellara.luban.launcher.libs.ikbasenetwork.IKBaseNetworkSetupHelper;
import com.wellara.luban.launcher.libs.ikserviceinfo.IKServiceInfoSetupHelper;
import com.wellara.luban.launcher.libs.iktracker.IKTrackerSetupHelper;
import com.wellara.luban.launcher.libs.lubancomm.LubanCommSetupHelper;
import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.ikenv.IKEnv;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 宿主 App 应该在固定的生命周期回调中调用对应的方法，进行相关 native 框架的初始化。
 * <p>
 * 初始化方法在固定生命周期，第一次调用时才会执行，再次调用不会有任何效果，是幂等的。
 */
public class LBLauncher {

    /**
     * Created eagerly, and all state below lives on it, so every caller shares one context and one
     * pair of phase flags.
     */
    private static final LBLauncher sInstance = new LBLauncher();

    /**
     * Set by initBeforeAppCreated and read by initAfterAuth; null means the first phase has not
     * run yet.
     */
    private Context mApplicationContext;

    private final AtomicBoolean initBeforeAppCreatedFlag = new AtomicBoolean(false);

    private final AtomicBoolean initAfterAuthFlag = new AtomicBoolean(false);

    private LBLauncher() {
    }

    public static LBLauncher getInstance() {
        return sInstance;
    }

    /**
     * 应该在 {@code Application#attachBaseContext} 生命周期回调中调用
     */
    public void initBeforeAppCreated(Context context) {
        // compareAndSet lets only the first caller across threads proceed; unlike initAfterAuth
        // this flag is never reset, so a later call with another context is ignored.
        if (!initBeforeAppCreatedFlag.compareAndSet(false, true)) {
            return;
        }
        if (null != mApplicationContext) {
            return;
        }
        mApplicationContext = context;
        IKAtomSetupHelper.initLibBeforeAppCreated(context);
        // IKEnv must be initialized before the service-info helper, which reads the current host
        // from IKEnv.
        IKEnv.init(context);
        IkNetQualityEvaluator.getInstance().init(context);
        IKServiceInfoSetupHelper.initLibBeforeAppCreated(context);
        IKTrackerSetupHelper.initLibBeforeAppCreated(context);
        IKAutoTrackSetupHelper.initLibBeforeAppCreated(context);
        // Runs after service-info setup because the client built here fetches its DNS config URL
        // from ServiceInfoManager; the context must be the Application, since the network helper
        // casts it.
        IKBaseNetworkSetupHelper.initLibBeforeAuth(context);
    }

    /**
     * 应该在接口登录后的回调中调用
     */
    public void initAfterAuth(NotificationChannelConfig config) {
        // Wraps the single channel described by config into a one-entry params list; config must
        // be non-null.
        final String groupId = config.getGroupId();
        final String groupName = config.getGroupName();
        final String id = config.getChannelId();
        final String channelName = config.getChannelName();
        NotificationChannelParams params = new NotificationChannelParams()
                .add(new NotificationChannelParams.ChannelInfo(groupId, groupName, id, channelName));
        initAfterAuth(params);
    }

    public void initAfterAuth(NotificationChannelParams notificationChannelParams) {
        // Only the first call after initBeforeAppCreated runs. Later calls return silently and
        // their channel params are ignored.
        if (!initAfterAuthFlag.compareAndSet(false, true)) {
            return;
        }
        // initBeforeAppCreated must have run first, otherwise this throws IllegalStateException
        // and gives the flag back, so a call after the init still runs.
        final Context applicationContext = mApplicationContext;
        if (null == applicationContext) {
            initAfterAuthFlag.set(false);
            throw new IllegalStateException("You must call this method after initBeforeAppCreated method called !!");
        }
        IKAtomSetupHelper.initLibAfterAuth();
        IKBaseNetworkSetupHelper.initLibAfterAuth();
        IKServiceInfoSetupHelper.initLibAfterAuth();
        IKTrackerSetupHelper.initLibAfterAuth();
        LubanCommSetupHelper.initLibAfterAuth(applicationContext, notificationChannelParams);
    }

    public void setTrackersBizName(String bizName) {
        IKTrackerSetupHelper.setTrackersBizName(bizName);
    }

    public void setTrackersMdPathSupplier(Supplier<String> mdPathSupplier) {
        IKTrackerSetupHelper.setTrackersMdPathSupplier(mdPathSupplier);
    }
}
