/*
 * Robolectric tests that run AndroidNativePlayer inside a real activity lifecycle and check the
 * views it builds, the console, alerts, sensor pause and resume, disposal, the message bridge and
 * file clearing. start builds a player from key/value options, sets its view as the content, and
 * records every RTGlobalEvent message into messages, which tests compare as one string with double
 * quotes swapped for single ones. tearDown disposes whatever player is current, so no listeners or
 * static state carry over into the next test.
 */
package org.egret.runtime.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.egret.runtime.component.FPSBoard.FPSBoard;
import org.egret.runtime.component.console.GameView;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AndroidNativePlayerTest {
    /**
     * The same connectivity intent is both broadcast in devicePartsSendGlobalEvents and used to
     * count the receivers that are registered for it.
     */
    private final Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
    private final List<String> messages = new ArrayList<>();
    private ActivityController<Activity> controller;
    private Activity activity;
    private ShadowSensorManager sensors;
    /**
     * Added to the shadow sensor manager in setUp, so Sensors.init finds an accelerometer and
     * registers its listener.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so each test begins with a
        // resumed activity.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
    }

    @After
    public void tearDown() {
        if (AndroidNativePlayer.getCurrentPlayer() != null) {
            AndroidNativePlayer.getCurrentPlayer().dispose();
        }
    }

    private AndroidNativePlayer start(String... options) {
        HashMap<String, String> map = new HashMap<>();
        // Options come as alternating keys and values, so the count must be even; start("a", "1",
        // "b", "0") gives {a=1, b=0}.
        for (int i = 0; i < options.length; i += 2) {
            map.put(options[i], options[i + 1]);
        }
        AndroidNativePlayer player = new AndroidNativePlayer(activity, map);
        // Setting the player's view as content attaches it to the activity's window.
        activity.setContentView(player.runtimeView);
        // sendGlobalEvent messages arrive through this channel, as bridgeHandsMessagesOver shows.
        record("RTGlobalEvent");
        return player;
    }

    private void record(String name) {
        AndroidNativePlayer.registerCallback(name, new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                messages.add(msg);
            }
        });
    }

    @Test
    public void optionsChooseConsoleAndFPSBoard() {
        FrameLayout view = start("jsConsole", "1", "egret.showFPS", "0").runtimeView;
        // jsConsole "1" adds a visible console, and showFPS "0" still gives a board; the children
        // are the surface, the board and the console, in that order.
        assertEquals(3, view.getChildCount());
        assertTrue(view.getChildAt(0) instanceof GLSurfaceView);
        assertTrue(view.getChildAt(1) instanceof FPSBoard);
        assertEquals(View.VISIBLE, ((GameView) view.getChildAt(2)).getVisibility());

        // With autoCreate set to "0", or with "true" in place of "1", no console is added, and
        // with no showFPS option there is no board, so only the surface remains.
        assertEquals(1, start("jsConsole", "1", "jsConsole.autoCreate", "0").runtimeView.getChildCount());
        assertEquals(1, start("jsConsole", "true").runtimeView.getChildCount());
    }

    @Test
    public void enableConsoleAttachesOnceAndShowsLogs() {
        AndroidNativePlayer player = start();
        // Enabling twice must still attach only one console, which then receives the logs in
        // order.
        AndroidNativePlayer.callExternal("@enableConsole", "true");
        AndroidNativePlayer.callExternal("@enableConsole", "true");
        player.addLog("first");
        player.addLog("second");
        assertEquals(2, player.runtimeView.getChildCount());
        assertEquals("first\nsecond\n", ((GameView) player.runtimeView.getChildAt(1)).getText().toString());

        // Disabling the console removes it and leaves only the surface.
        AndroidNativePlayer.callExternal("@enableConsole", "false");
        assertEquals(1, player.runtimeView.getChildCount());
    }

    @Test
    public void pauseAndResumeFollowTheActivity() {
        AndroidNativePlayer player = start();
        // The player and the activity pause the sensor separately, and readings resume only when
        // neither of them is paused.
        player.onResumePlayer();
        controller.pause();
        assertTrue(sensors.getListeners().isEmpty());
        controller.resume();
        assertEquals(1, sensors.getListeners().size());

        controller.pause();
        player.onPausePlayer();
        controller.resume();
        assertTrue(sensors.getListeners().isEmpty());
        player.onResumePlayer();
        assertEquals(1, sensors.getListeners().size());
    }

    @Test
    public void disposeReleasesThePlayer() {
        // Starting a second player marks the first as destroyed; disposing the first afterwards
        // must leave the second current, still with one sensor listener and one connectivity
        // receiver.
        AndroidNativePlayer first = start();
        AndroidNativePlayer second = start();
        assertTrue(first.destroyed);
        first.dispose();
        assertSame(second, AndroidNativePlayer.getCurrentPlayer());
        assertEquals(1, sensors.getListeners().size());
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(connectivity).size());

        // Destroying the activity tears down the current player and removes both its listener and
        // its receiver.
        controller.destroy();
        assertNull(AndroidNativePlayer.getCurrentPlayer());
        assertTrue(sensors.getListeners().isEmpty());
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(connectivity));
    }

    @Test
    public void bridgeHandsMessagesOver() throws Exception {
        AndroidNativePlayer player = start();
        record("echo");
        AndroidNativePlayer.callExternal("echo", "hello");
        AndroidNativePlayer.sendGlobalEvent("custom", new JSONObject().put("a", 1));
        // A null payload gives a message with cmd only and no data key.
        AndroidNativePlayer.sendGlobalEvent("plain", null);
        player.dispose();
        // After dispose, registering echo again and calling it adds nothing to messages.
        record("echo");
        AndroidNativePlayer.callExternal("echo", "dropped");
        assertEquals("[hello, {'cmd':'custom','data':{'a':1}}, {'cmd':'plain'}]", messages.toString().replace('"', '\''));
    }

    @Test
    public void devicePartsSendGlobalEvents() {
        start();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A negative type marks the case with no active network, where the info is set to null.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, -1}) {
            network.setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
            activity.sendBroadcast(connectivity);
            // Broadcasts are delivered on the main looper, so idling it runs onReceive before the
            // next network change.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Level 10 is passed through as given; onLowMemory then reports 80, the
        // TRIM_MEMORY_COMPLETE value.
        activity.onTrimMemory(10);
        activity.onLowMemory();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0.5f, -1.5f, 9.5f}).build());

        assertEquals("[{'cmd':'networkStateChange','data':{'type':'wifi'}}, "
                + "{'cmd':'networkStateChange','data':{'type':'mobile'}}, "
                + "{'cmd':'networkStateChange','data':{'type':'none'}}, "
                + "{'cmd':'memoryWarning','data':{'level':10}}, {'cmd':'memoryWarning','data':{'level':80}}, "
                + "{'cmd':'accelerometer','data':{'x':0.5,'y':-1.5,'z':9.5}}]", messages.toString().replace('"', '\''));
    }

    @Test
    public void alertsVersionsAndClearGames() throws Exception {
        AndroidNativePlayer player = start();
        player.showAlert("first");
        // ShadowAlertDialog keeps each dialog it sees, so the first one can still be checked after
        // the second replaces it.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        player.showAlert("second");
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(first.isShowing());
        assertEquals("second", shadowOf(second).getMessage().toString());
        player.cleanAlert();
        assertFalse(second.isShowing());
        // The framework version comes first, then the runtime version, which matches FPSBoard's
        // constant.
        assertArrayEquals(new String[]{"0.1.19", "1.0.0"}, player.getVersions());

        File games = new File(activity.getFilesDir(), "games/a");
        File cache = new File(activity.getCacheDir(), "custom");
        assertTrue(games.mkdirs() && new File(games, "main.js").createNewFile());
        assertTrue(new File(cache, "games/a").mkdirs());
        // With no cachePath option, clearGames removes the whole games folder under the app's
        // files directory.
        player.clearGames();
        assertFalse(games.getParentFile().exists());
        // With cachePath set, clearGames removes games under that path, leaving the cache folder
        // itself empty.
        start("cachePath", cache.getPath()).clearGames();
        assertArrayEquals(new String[0], cache.list());
    }
}
