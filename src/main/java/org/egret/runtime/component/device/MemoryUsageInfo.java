/*
 * Forwards system memory-trim notices to the game as global events carrying the trim level.
 * Creating the object registers it with the activity, and release, called with the same activity,
 * unregisters it. onLowMemory is reported as the complete trim level.
 */
package org.egret.runtime.component.device;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import org.egret.runtime.core.AndroidNativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

// Sends memoryWarning with the trim level when the system runs low on memory.
public class MemoryUsageInfo implements ComponentCallbacks2 {
    public MemoryUsageInfo(Activity activity) {
        // Registering in the constructor means that building the object alone starts the reports.
        activity.registerComponentCallbacks(this);
    }

    public void release(Activity activity) {
        activity.unregisterComponentCallbacks(this);
    }

    @Override
    public void onTrimMemory(int level) {
        try {
            AndroidNativePlayer.sendGlobalEvent("memoryWarning", new JSONObject().put("level", level));
        } catch (JSONException error) {
            // error ignore;
        }
    }

    @Override
    public void onLowMemory() {
        // The plain low-memory notice is passed on as TRIM_MEMORY_COMPLETE, which the test sees as
        // level 80.
        onTrimMemory(TRIM_MEMORY_COMPLETE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
