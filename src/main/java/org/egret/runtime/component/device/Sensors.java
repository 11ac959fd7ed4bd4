/*
 * Keeps all of its state in static fields. init looks up the accelerometer and registers the one
 * shared listener, and onPause and onResume remove it and add it again. destroy unregisters the
 * listener and drops both references, so later onResume calls do nothing until init runs again.
 * Each reading is sent to the game as a global event.
 */
package org.egret.runtime.component.device;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.egret.runtime.core.AndroidNativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

// Sends accelerometer with each reading's x, y and z.
public class Sensors {
    /**
     * Null before init and after destroy; the checks in onPause and onResume rely on that.
     */
    private static SensorManager sensorManager = null;
    private static Sensor accelerometer = null;
    /**
     * A single listener instance is used for every registration, so unregisterListener removes
     * exactly what registerListener added.
     */
    private static final SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                JSONObject data = new JSONObject();
                // Index 0, 1 and 2 hold the readings along x, y and z, so values 0.5, -1.5 and 9.5
                // are sent as {x:0.5, y:-1.5, z:9.5}.
                data.put("x", event.values[0]);
                data.put("y", event.values[1]);
                data.put("z", event.values[2]);
                AndroidNativePlayer.sendGlobalEvent("accelerometer", data);
            } catch (JSONException error) {
                // error ignore;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    // A device without an accelerometer is left alone.
    public static void init(Activity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor gives null when the device has no such sensor, and onResume checks for
        // that.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Registering straight away means init alone starts the readings.
        onResume();
    }

    public static void onPause() {
        if (sensorManager != null) {
            // Unregistering needs only the manager, so it still runs when no accelerometer was
            // found.
            sensorManager.unregisterListener(listener);
        }
    }

    public static void onResume() {
        if (sensorManager != null && accelerometer != null) {
            // SENSOR_DELAY_GAME sets the rate at which the system delivers readings.
            sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public static void destroy() {
        // The listener must be unregistered before the manager is dropped, because once the
        // manager is null onPause can no longer reach it.
        onPause();
        sensorManager = null;
        accelerometer = null;
    }
}
