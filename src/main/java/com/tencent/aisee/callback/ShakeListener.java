/*
 * shake() is empty here, so the reaction comes from a subclass that overrides it. The public
 * fields carry state from one reading to the next.
 */
package com.tencent.aisee.callback;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.tencent.aisee.AiSee;
import com.tencent.aisee.AiSeeConfig;

/**
 * Accelerometer listener: calls shake() when the summed acceleration changes faster than the
 * config's shake threshold (650 by default), measured over at least 100 ms.
 */
public class ShakeListener implements SensorEventListener {
    public long lastTime;
    public float lastX, lastY, lastZ;

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
        long interval = now - lastTime;
        // A reading within 100 ms of the last accepted one is dropped and changes no state.
        if (interval < 100) {
            return;
        }
        // The first reading sees lastTime 0, so its interval is huge and its speed is near 0.
        lastTime = now;
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Example: axis sums of 9.8 then 10.0, 100 ms apart, give 0.2 / 100 * 10000 = 20, far
        // below 650.
        float speed = Math.abs(x + y + z - lastX - lastY - lastZ) / interval * 10000;
        lastX = x;
        lastY = y;
        lastZ = z;
        AiSeeConfig config = AiSee.getInstance().config;
        if (speed > (config != null ? config.getShakeThreshold() : 650)) {
            shake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * 检测到摇一摇
     */
    public void shake() {
    }
}
