package com.talrivan.metalove

import android.app.Application
import android.content.Context
import com.quavatro.ingkee.tracker.utils.MMKVHelper

class MainApplication : Application() {

    init {
        // Set at construction, so receivers and services of a cold process started by a broadcast find it too.
        instance = this
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MMKVHelper.initMMKVIfNeed(this)
    }

    companion object {
        private lateinit var instance: MainApplication

        @JvmStatic
        fun getInstance(): MainApplication = instance
    }
}
