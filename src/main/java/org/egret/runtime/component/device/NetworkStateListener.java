/*
 * A broadcast receiver that, once registered for connectivity changes, looks up the active network
 * on each broadcast and sends its type to the game as a global event. register has to come before
 * unregister, because unregistering a receiver that was never registered throws.
 */
package org.egret.runtime.component.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.egret.runtime.core.AndroidNativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

// Sends networkStateChange with the type of the connected network: none, wifi or mobile.
public class NetworkStateListener extends BroadcastReceiver {
    public void register(Activity activity) {
        activity.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister(Activity activity) {
        activity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The lookup uses the context passed to onReceive, so the receiver keeps no reference to
        // the activity.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Mobile is the fallback: any connected network that is not Wi-Fi is reported as mobile.
        String type = "mobile";
        // A null info means there is no active network, and an active but unconnected one is
        // treated the same, so both report none.
        if (info == null || !info.isConnected()) {
            type = "none";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            type = "wifi";
        }
        try {
            AndroidNativePlayer.sendGlobalEvent("networkStateChange", new JSONObject().put("type", type));
        } catch (JSONException error) {
            // error ignore;
        }
    }
}
