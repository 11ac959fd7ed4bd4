/*
 * Counts frames reported by the renderer and, once at least a second has passed, posts that count
 * to the UI thread, where the label is rewritten with it and the two version strings. The
 * constructor shows a zero count, so the label has text before the first second ends.
 */
package org.egret.runtime.component.FPSBoard;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.widget.TextView;

// Shows the frames drawn in the last second and the versions, over the game.
public class FPSBoard extends TextView {
    /**
     * getRuntimeVersion returns this constant, and it is also the runtime line shown on the board.
     */
    private static final String runtimeVersion = "1.0.0";
    private final String frameworkVersion;
    private int frames = 0;
    /**
     * Start of the current counting window, in milliseconds since boot, so a change to the wall
     * clock does not disturb it.
     */
    private long since = SystemClock.uptimeMillis();

    public FPSBoard(Context context, String frameworkVersion) {
        super(context);
        this.frameworkVersion = frameworkVersion;
        setBackgroundColor(0x80000000);
        setTextColor(Color.GREEN);
        showFPS(0);
    }

    public static String getRuntimeVersion() {
        return runtimeVersion;
    }

    // Called by the renderer on the GL thread for each frame.
    public void onFrame() {
        ++frames;
        long now = SystemClock.uptimeMillis();
        // Example: with since at 10000, the 58th frame at now 10003 passes the check, so the board
        // shows 58 and the window restarts at 10003; frames past the full second are counted, not
        // scaled.
        if (now - since >= 1000) {
            final int fps = frames;
            frames = 0;
            since = now;
            // setText must run on the UI thread, so the count is copied into fps before frames
            // resets and is handed over by post.
            post(new Runnable() {
                @Override
                public void run() {
                    showFPS(fps);
                }
            });
        }
    }

    private void showFPS(int fps) {
        setText("FPS: " + fps + "\nframework: " + frameworkVersion + "\nruntime: " + runtimeVersion);
    }
}
