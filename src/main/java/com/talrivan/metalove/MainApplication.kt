package com.talrivan.metalove

import android.app.Application

class MainApplication : Application() {

    init {
        // Set at construction, so receivers and services of a cold process started by a broadcast find it too.
        instance = this
    }

    companion object {
        private lateinit var instance: MainApplication

        @JvmStatic
        fun getInstance(): MainApplication = instance
    }
}
