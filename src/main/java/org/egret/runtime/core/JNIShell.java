package org.egret.runtime.core;

import android.content.res.AssetManager;

// Bodies live in the native engine library (libegret), which the app ships.
public class JNIShell {
    public static native void setLogLevel(int level);
    public static native void setOption(String key, String value);
    public static native void setJNIContext(AndroidNativePlayer player, AssetManager assetManager, String cachePath);
    /**
     * These three are called only from the renderer on the GL thread. Calling any method here
     * before the native library is loaded throws UnsatisfiedLinkError.
     */
    public static native void onSurfaceCreated();
    public static native void onSurfaceChanged(int width, int height);
    public static native void onDrawFrame();
}
