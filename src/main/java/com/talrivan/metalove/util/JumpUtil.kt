/*
 * Makes a view in a RemoteViews layout open the app's main deep link when tapped.
 */
package com.talrivan.metalove.util

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews

class JumpUtil {

    companion object {

        fun click2IndexPage(context: Context, resId: Int, views: RemoteViews) {
            val clickIntent = Intent()
            // The intent carries only this URI, so the activity is picked by matching its intent
            // filter.
            clickIntent.data = Uri.parse("metalove://com.talrivan.metalove/main")
            // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses and updates the same
            // PendingIntent.
            val pendingIntent: PendingIntent =
                PendingIntent.getActivity(
                    context,
                    0,
                    clickIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            views.setOnClickPendingIntent(
                resId,
                pendingIntent
            )
        }
    }
}
