/*
 * Application subclass that keeps a static reference to itself and, once its base context is
 * attached, starts MMKV, the launcher and IKFramework with three components, all before onCreate
 * runs.
 */
package com.talrivan.metalove

import android.app.Application
import android.content.Context
import com.obronix.common.baselibcomponent.BaseLibComponent
import com.obronix.common.ikbasecomponent.IKBaseComponent
import com.obronix.common.pickle.PickleComponent
import com.quavatro.ingkee.tracker.utils.MMKVHelper
import com.wellara.core.framework.IKFramework
import com.wellara.luban.launcher.LBLauncher

class MainApplication : Application() {

    init {
        // Set at construction, so receivers and services of a cold process started by a broadcast find it too.
        instance = this
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MMKV is set up first, so it is ready before the launcher and the components start later
        // in this call.
        MMKVHelper.initMMKVIfNeed(this)
        LBLauncher.getInstance().initBeforeAppCreated(this)
        IKFramework.getInstance().start(this, base, BaseLibComponent(), PickleComponent(), IKBaseComponent())
    }

    companion object {
        private lateinit var instance: MainApplication

        @JvmStatic
        fun getInstance(): MainApplication = instance
    }
}
