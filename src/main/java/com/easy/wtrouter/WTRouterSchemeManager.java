/*
 * Keeps the latest data URI taken from an Intent and sends it to Flutter through the event sink as
 * a map with a "url" key. After sending, the URI is dropped, so each one goes out at most once. A
 * URI that arrives before any sink is set stays cached until loadCacheData runs after
 * setEventSink.
 */
package com.easy.wtrouter;

import android.content.Intent;
import android.net.Uri;

import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.Map;

public class WTRouterSchemeManager {

    private EventChannel.EventSink mEventSink;
    private Uri schemeData;

    private WTRouterSchemeManager() {

    }

    public static WTRouterSchemeManager getIns() {
        return WTRouterSchemeHolder.instance;
    }

    public void setEventSink(EventChannel.EventSink mEventSink) {
        this.mEventSink = mEventSink;
    }

    public void setSchemeData(Intent intent) {
        if(intent == null) {
            return;
        }

        // A new intent replaces any cached URI that was not yet sent, and an intent with no data
        // clears it.
        schemeData = intent.getData();
        sendDataToFlutter();
    }

    public void loadCacheData() {
        sendDataToFlutter();
    }

    private void clearData() {
        schemeData = null;
    }

    private void sendDataToFlutter() {
        if(mEventSink != null && schemeData != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("url", schemeData.toString());
            mEventSink.success(data);
            clearData();
        }
    }

    private static class WTRouterSchemeHolder {
        private static final WTRouterSchemeManager instance = new WTRouterSchemeManager();
    }
}
