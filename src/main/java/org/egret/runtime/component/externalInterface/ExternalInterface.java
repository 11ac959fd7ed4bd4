package org.egret.runtime.component.externalInterface;

import java.util.HashMap;

import org.egret.runtime.launcherInterface.INativePlayer;

public class ExternalInterface {
    /**
     * Static and shared by every player. clear drops every callback at once.
     */
    private static final HashMap<String, INativePlayer.INativeInterface> callbacks = new HashMap<>();

    public static boolean hasCallback(String name) {
        return callbacks.containsKey(name);
    }

    // A second callback under the same name replaces the first.
    public static void addCallback(String name, INativePlayer.INativeInterface callback) {
        callbacks.put(name, callback);
    }

    public static void clear() {
        callbacks.clear();
    }

    // A name with no callback is ignored.
    public static void call(String name, String msg) {
        INativePlayer.INativeInterface callback = callbacks.get(name);
        if (callback != null) {
            // The callback runs on the caller's thread.
            callback.callback(msg);
        }
    }
}
