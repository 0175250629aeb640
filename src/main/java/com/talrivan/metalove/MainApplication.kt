package com.talrivan.metalove

import android.app.Application
import android.content.Context
import com.obronix.common.baselibcomponent.BaseLibComponent
import com.obronix.common.ikbasecomponent.IKBaseComponent
import com.obronix.common.pickle.PickleComponent
import com.quavatro.ingkee.atom.AtomManager
import com.quavatro.ingkee.ikenv.IKEnv
import com.quavatro.ingkee.tracker.utils.MMKVHelper
import com.wellara.core.framework.IKFramework

class MainApplication : Application() {

    init {
        // Set at construction, so receivers and services of a cold process started by a broadcast find it too.
        instance = this
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MMKVHelper.initMMKVIfNeed(this)
        // The first setup steps of the launcher (IKAtomSetupHelper, then IKEnv.init), until it is in the build.
        AtomManager.getInstance().init(this)
        IKEnv.init(this)
        IKFramework.getInstance().start(this, base, BaseLibComponent(), PickleComponent(), IKBaseComponent())
    }

    companion object {
        private lateinit var instance: MainApplication

        @JvmStatic
        fun getInstance(): MainApplication = instance
    }
}
