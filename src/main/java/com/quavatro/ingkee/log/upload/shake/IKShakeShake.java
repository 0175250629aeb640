/*
 * Turns accelerometer readings into shake callbacks. The owner creates it with a Context, sets a
 * listener, and pairs onResume and onPause with its own lifecycle, so the sensor is registered
 * only while the owner is active. Each reading's magnitude in g is compared with the threshold,
 * and accepted shakes are debounced by wall-clock time before the listener is called.
 */
package com.quavatro.ingkee.log.upload.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇：加速度超过 2.5g 视为一次摇动，两次摇动至少间隔 1s
 */
public class IKShakeShake implements SensorEventListener {
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.5f;
    private static final long SHAKE_INTERVAL_MS = 1000;

    private final SensorManager mSensorManager;
    private final Sensor mAccelerometer;
    private OnShakeListener mOnShakeListener;
    private long mLastShakeTime;

    public IKShakeShake(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Null when the device has no accelerometer or the sensor service is missing; onResume
        // then registers nothing.
        mAccelerometer = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mOnShakeListener = listener;
    }

    /** 开始监听 */
    public void onResume() {
        if (mAccelerometer != null) {
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /** 停止监听 */
    public void onPause() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // Example: values (0, 0, 9.81) give 1.0g and return here, while (20, 15, 9.81) give
        // sqrt(400+225+96.2)/9.81 ≈ 2.74g and go on.
        if (Math.sqrt(gX * gX + gY * gY + gZ * gZ) <= SHAKE_THRESHOLD_GRAVITY) {
            return;
        }
        long now = System.currentTimeMillis();
        // mLastShakeTime starts at 0, so the first shake passes. Later shakes within 1000 ms are
        // dropped without moving the time forward.
        if (now - mLastShakeTime < SHAKE_INTERVAL_MS) {
            return;
        }
        mLastShakeTime = now;
        if (mOnShakeListener != null) {
            mOnShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
