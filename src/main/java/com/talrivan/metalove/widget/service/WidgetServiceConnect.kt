/*
 * Implements ServiceConnection with empty callbacks, so a binding made through it neither keeps
 * nor reacts to the binder.
 */
package com.talrivan.metalove.widget.service

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

class WidgetServiceConnect : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
    }

    override fun onServiceDisconnected(name: ComponentName?) {
    }
}
