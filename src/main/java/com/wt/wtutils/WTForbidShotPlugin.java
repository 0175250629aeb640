/*
 * Flutter plugin that, over its method channel, turns screenshot and screen-recording protection
 * on or off for the current activity. It also reads and sets the music-stream volume as a 0-to-1
 * fraction. Attaching to the engine installs the channel handler, while the activity callbacks
 * keep activityContext pointing at the current activity. The handled methods use that activity, so
 * they require one to be attached. "setOn" adds FLAG_SECURE plus a transparent full-screen
 * overlay, "setOff" reverses both, and the volume calls share a lazily fetched AudioManager.
 */
package com.wt.wtutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 方法管理者
 */
public class WTForbidShotPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin, ActivityAware {

    /**
     * 插件通道
     */
    MethodChannel channel;
    /**
     * 上下文
     */
    Activity activityContext;
    /**
     * Fetched on the first volume call and reused after that.
     */
    AudioManager audioManager;
    /**
     * 给一个view做影子
     */
    ImageView ivPlace;

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        if (call.method.equals("setOn")) {
            //禁止录屏截屏
            activityContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

            // The null check keeps repeated setOn calls from stacking overlays, so only one exists
            // until setOff clears it.
            if (ivPlace == null) {
                ivPlace = new ImageView(activityContext);
                // The full-screen overlay is fully transparent.
                ivPlace.setBackgroundColor(Color.TRANSPARENT);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // addContentView places the overlay above the activity's existing content,
                // covering the whole window.
                activityContext.getWindow().addContentView(ivPlace, params);
            }
            result.success(null);
        } else if (call.method.equals("setOff")) {

            //允许录屏截屏
            activityContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

            // Detaches the overlay from the parent addContentView gave it, then clears the field
            // so a later setOn creates a fresh one.
            if (ivPlace != null) {
                ((ViewGroup) ivPlace.getParent()).removeView(ivPlace);
                ivPlace = null;
            }
            result.success(null);
        } else if (call.method.equals("volume")) {
            // Replies with the current level as a float fraction of the maximum.
            result.success(getVolume());
        } else if (call.method.equals("setVolume")) {
            // Flutter sends the level as a fraction between 0 and 1 under the "volume" key.
            Double volume = call.argument("volume");
            setVolume(volume);
            result.success(null);
        } else {
            // Any other method name tells Flutter the call is not implemented.
            result.notImplemented();
        }

    }


    private float getVolume() {
        if (audioManager == null) {
            audioManager = (AudioManager) activityContext.getSystemService(Context.AUDIO_SERVICE);
        }
        // 获取系统最大音量
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 获取当前音量
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // 百分比
        // Fraction of the maximum music-stream volume; for example, 7 of 15 gives about 0.47.
        return curVolume / (float) maxVolume;
    }



    private void setVolume(double volume) {
        if (audioManager == null) {
            audioManager = (AudioManager) activityContext.getSystemService(Context.AUDIO_SERVICE);
        }
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The fraction is scaled and truncated toward zero. For example, 0.5 with a maximum of 15
        // gives 7.5, which is set as 7. FLAG_PLAY_SOUND makes the system play its feedback sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolume * volume), AudioManager.FLAG_PLAY_SOUND);
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "wtutils/flutter_forbidshot");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Removes the handler so the engine stops routing calls to this instance.
        channel.setMethodCallHandler(null);
    }


    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // Stored for all method calls, replaced after a configuration change and set to null on
        // final detach.
        activityContext = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        activityContext = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        activityContext = null;
    }

    
}
