package com.talrivan.metalove

import android.app.Application
import android.content.Context
import com.obronix.common.baselibcomponent.BaseLibComponent
import com.obronix.common.ikbasecomponent.IKBaseComponent
import com.obronix.common.pickle.PickleComponent
import com.quavatro.iknetevaluator.IkNetQualityEvaluator
import com.quavatro.ingkee.ikenv.IKEnv
import com.quavatro.ingkee.tracker.utils.MMKVHelper
import com.wellara.core.framework.IKFramework
import com.wellara.luban.launcher.libs.ikatom.IKAtomSetupHelper
import com.wellara.luban.launcher.libs.ikautotrack.IKAutoTrackSetupHelper
import com.wellara.luban.launcher.libs.ikbasenetwork.IKBaseNetworkSetupHelper
import com.wellara.luban.launcher.libs.ikserviceinfo.IKServiceInfoSetupHelper
import com.wellara.luban.launcher.libs.iktracker.IKTrackerSetupHelper

class MainApplication : Application() {

    init {
        // Set at construction, so receivers and services of a cold process started by a broadcast find it too.
        instance = this
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MMKVHelper.initMMKVIfNeed(this)
        // LBLauncher.initBeforeAppCreated's steps, in its order, until the launcher is in the build.
        IKAtomSetupHelper.initLibBeforeAppCreated(this)
        IKEnv.init(this)
        IkNetQualityEvaluator.getInstance().init(this)
        IKServiceInfoSetupHelper.initLibBeforeAppCreated(this)
        IKTrackerSetupHelper.initLibBeforeAppCreated(this)
        IKAutoTrackSetupHelper.initLibBeforeAppCreated(this)
        IKBaseNetworkSetupHelper.initLibBeforeAuth(this)
        IKFramework.getInstance().start(this, base, BaseLibComponent(), PickleComponent(), IKBaseComponent())
    }

    companion object {
        private lateinit var instance: MainApplication

        @JvmStatic
        fun getInstance(): MainApplication = instance
    }
}
