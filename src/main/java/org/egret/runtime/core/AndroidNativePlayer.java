/*
 * Hosts a native game runtime inside an Android Activity and keeps at most one live player in a
 * static slot. The constructor reads launch options, forwards unknown ones to the native layer,
 * builds the runtime view and its helpers, and registers Application lifecycle callbacks. Those
 * callbacks forward the owning Activity's pause, resume and destroy to the current player. A
 * counter keeps nested pauses balanced. Teardown releases the helpers, clears the callback
 * registry and empties the static slot, after which pause and resume do nothing.
 */
package org.egret.runtime.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.egret.runtime.component.FPSBoard.FPSBoard;
import org.egret.runtime.component.alert.AlertManager;
import org.egret.runtime.component.console.GameView;
import org.egret.runtime.component.device.MemoryUsageInfo;
import org.egret.runtime.component.device.NetworkStateListener;
import org.egret.runtime.component.device.Sensors;
import org.egret.runtime.component.externalInterface.ExternalInterface;
import org.egret.runtime.component.file.FileOperation;
import org.egret.runtime.component.view.RuntimeView;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidNativePlayer {
    private LifecycleCallbacks lifecycleCallbacks;
    private static AndroidNativePlayer currentPlayer = null;
    private final String version = "0.1.19";
    private Activity activity;
    private GameView gameView;
    public RuntimeView runtimeView;
    private AlertManager alertManager = null;
    private NetworkStateListener networkListener = null;
    private MemoryUsageInfo memoryInfo = null;
    // number of pauses not yet matched by a resume
    private int pauseDepth;
    public boolean destroyed = false;
    private String cachePath;
    /**
     * A player that already exists is disposed here while it is still current, so its
     * destroyPlayer guard passes and it fully tears down before this instance takes the slot.
     */
    public AndroidNativePlayer(Activity activity, HashMap<String,String> options){
        pauseDepth = 0;
        if (currentPlayer != null) {
            Log.e("AndroidNativePlayer", "_currentNativePlayer != null");
            currentPlayer.dispose();
            currentPlayer = null;
        }
        currentPlayer = this;
        lifecycleCallbacks = new LifecycleCallbacks();
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);

        this.activity = activity;
        String frameworkVersion = "";
        // Defaults to the app's internal files directory; a "cachePath" option replaces it before
        // initJNIContext passes it to native code, so that call must stay after the option loop.
        cachePath = this.activity.getFilesDir().getAbsolutePath();

        boolean transparent = false;
        boolean showFPSFlag = false;
        boolean immersiveModeFlag = false;
        boolean useCutout = false;
        int jsConsole = 0;
        boolean autoCreateConsole = true;
        // HashMap iteration order is unspecified, so each key is handled independently. Keys not
        // listed below are passed straight to the native layer.
        for(String key : options.keySet()){
            String value = options.get(key);
            switch (key) {
                case "egret.setLogLevel":
                    // Integer.valueOf throws NumberFormatException for a non-numeric value, which
                    // aborts construction after the lifecycle callbacks were registered.
                    JNIShell.setLogLevel(Integer.valueOf(value));
                    break;
                case "egret.showFPS":
                    // The key's presence alone turns the FPS display on; its value is ignored.
                    showFPSFlag = true;
                    break;
                case "egret.frameworkVersion":
                    frameworkVersion = value;
                    break;
                case "cachePath":
                    cachePath = value;
                    break;
                case "transparent":
                    if (value.equals("1")) {
                        transparent = true;
                    }
                    break;
                case "immersiveMode":
                    if (value.equals("1")) {
                        immersiveModeFlag = true;
                    }
                    break;
                case "jsConsole":
                    if (value.equals("1")) {
                        jsConsole = 1;
                        // Only the "1" value is forwarded to native code; any other value is
                        // dropped without being forwarded.
                        JNIShell.setOption(key,value);
                    }
                    break;
                case "jsConsole.autoCreate":
                    autoCreateConsole = value.equals("1");
                    break;
                case "useCutout":
                    if (value.equals("1")) {
                        useCutout = true;
                    }
                    break;
                default:
                    JNIShell.setOption(key,value);
                    break;
            }
        }
        // useCutout only takes effect together with immersiveMode
        useCutout = useCutout && immersiveModeFlag;

        // The callback is added only once per registry lifetime; destroyPlayer clears the
        // registry, so the next player re-adds it bound to itself. A message of "true" attaches
        // the console to the runtime view, and anything else removes it.
        if (!ExternalInterface.hasCallback("@enableConsole")) {
            ExternalInterface.addCallback("@enableConsole", new INativePlayer.INativeInterface() {
                @Override
                public void callback(String msg) {
                    FrameLayout target = msg.equals("true") ? AndroidNativePlayer.this.runtimeView : null;
                    AndroidNativePlayer.this.attachGameView(target);
                }
            });
        }
        initJNIContext();
        // Must be created before the console is auto-attached below, since the console is placed
        // inside this view.
        runtimeView = new RuntimeView(activity,transparent,showFPSFlag,frameworkVersion,immersiveModeFlag,useCutout);
        alertManager = new AlertManager();
        networkListener = new NetworkStateListener();
        networkListener.register(activity);


        if (jsConsole != 0 && autoCreateConsole){
            attachGameView(runtimeView);
        }
        memoryInfo = new MemoryUsageInfo(activity);

        Sensors.init(activity);
    }
    public void dispose(){
        // Set before teardown so that later pause or resume calls on this instance return
        // immediately.
        destroyed = true;
        destroyPlayer();
    }
    public static AndroidNativePlayer getCurrentPlayer(){
        return currentPlayer;
    }

    public static Activity getCurrentActivity(){
        return currentPlayer == null ? null : currentPlayer.activity;
    }
    /**
     * Returns the current Activity, or null when no player is active.
     */
    public static Context getContext(){
        return getCurrentActivity();
    }
    public void initJNIContext(){
        JNIShell.setJNIContext(this,this.activity.getResources().getAssets(),this.cachePath);
    }
    static{
        // Runs when the class is first initialized, so the native library is loaded before the
        // constructor calls into JNIShell.
        System.loadLibrary("egret");
    }
    /**
     * Creates a console only if none exists, and removes it only if one exists. A second non-null
     * container does nothing and does not move the existing console.
     */
    public void attachGameView(FrameLayout container){
        if (gameView == null && container != null) {
            // enable js console
            gameView = new GameView(this.activity, container);
            // The toggle runs right after creation to show the new console; on removal it runs
            // before detaching and destroying it.
            gameView.toggle();
        }
        else if (gameView != null && container == null) {
            // disable js console
            gameView.toggle();
            ((FrameLayout)gameView.getParent()).removeView(gameView);
            gameView.destroy();
            gameView = null;
        }
    }
    private void destroyPlayer(){
        // Lets dispose be called repeatedly or on a superseded player without touching state owned
        // by the current player.
        if(currentPlayer==this){
            Log.d("AndroidNativePlayer","Begin of destroy player");
            cleanAlert();
            ExternalInterface.clear();
            runtimeView.destroy();
            if (gameView != null) {
                gameView.destroy();
                gameView = null;
            }
            if (memoryInfo != null) {
                memoryInfo.release(activity);
                memoryInfo = null;
            }
            if (networkListener != null) {
                networkListener.unregister(activity);
                networkListener = null;
            }
            Sensors.destroy();
            try {
                this.activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs in finally so the static slot is emptied even if unregistering the
                // lifecycle callbacks throws.
                currentPlayer = null;
                Log.d("AndroidNativePlayer", "End of destroy player");
            }

            // When the view has a ViewGroup parent it is detached from that parent; otherwise only
            // its children are removed.
            ViewParent viewParent = runtimeView.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(runtimeView);
            } else {
                runtimeView.removeAllViews();
            }
        }
    }
    public void onResumePlayer(){
        // The pauseDepth check ignores a resume with no matching pause. For example, pause, pause,
        // resume leaves the depth at 1, so the game stays paused until a second resume.
        if (currentPlayer == null || destroyed || pauseDepth == 0) return;
        --pauseDepth;
        if(pauseDepth == 0){
            runtimeView.onResume();
            Sensors.onResume();
        }
    }
    public void onPausePlayer(){
        if (currentPlayer == null || destroyed) return;
        if (pauseDepth == 0) {
            runtimeView.onPause();
            Sensors.onPause();
        }
        ++pauseDepth;
    }

    public void clearGames() {
        // Recursively deletes the games folder under cachePath, which may be the value from the
        // launch options rather than the default.
        FileOperation.delete(new File(cachePath + "/games/"));
    }

    public static void registerCallback(String fName,INativePlayer.INativeInterface nativeInterface){
        ExternalInterface.addCallback(fName,nativeInterface);
    }
    public static void callExternal(String fName,String msg){
        // Messages are dropped when no player is current.
        if(currentPlayer!=null){
            ExternalInterface.call(fName,msg);
        }
    }

    /**
     * Sends a JSON object such as {"cmd":"pause"} when data is null, or
     * {"cmd":"pause","data":{...}} otherwise, to the RTGlobalEvent callback.
     */
    public static void sendGlobalEvent(String cmd,JSONObject data){
        try{
            JSONObject json = new JSONObject();
            json.put("cmd",cmd);
            if(data!=null){
                json.put("data",data);
            }
            callExternal("RTGlobalEvent",json.toString());
        }catch (JSONException error){
            // error ignore;
        }
    }
    public String[] getVersions(){
        // Element 0 is this class's fixed version string, and element 1 comes from FPSBoard.
        return new String[]{this.version,FPSBoard.getRuntimeVersion()};
    }
    public void cleanAlert(){
        if(alertManager!=null){
            alertManager.dismiss();
        }
    }
    public void showAlert(String msg){
        if(alertManager!=null){
            alertManager.show(msg);
        }
    }

    public void addLog(String msg) {
        if(gameView != null){
            gameView.addLog(msg);
        }
    }

    /**
     * Registered on the Application, so it receives events for every Activity. Each handler acts
     * only when the event's Activity equals the current player's Activity. Created, started,
     * stopped and save-state events are ignored.
     */
    class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (AndroidNativePlayer.currentPlayer != null && activity.equals(AndroidNativePlayer.getCurrentActivity())) {
                AndroidNativePlayer.currentPlayer.onResumePlayer();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (AndroidNativePlayer.currentPlayer != null && activity.equals(AndroidNativePlayer.getCurrentActivity())) {
                AndroidNativePlayer.currentPlayer.onPausePlayer();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (AndroidNativePlayer.currentPlayer != null && activity.equals(AndroidNativePlayer.getCurrentActivity())) {
                // Disposing here detaches the player when its Activity is destroyed, so no
                // explicit dispose call is needed for that case.
                AndroidNativePlayer.currentPlayer.dispose();
            }
        }
    }
}
