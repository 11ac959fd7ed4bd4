/*
 * A full-size log view that adds itself to the given container when built and starts hidden.
 * toggle switches it between visible and gone, addLog appends a line from any thread through the
 * activity's UI thread, and destroy clears the text.
 */
package org.egret.runtime.component.console;

import android.app.Activity;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.widget.FrameLayout;
import android.widget.TextView;

// The JS console: a scrolling log over the game, hidden until toggled.
public class GameView extends TextView {
    private final Activity activity;

    public GameView(Activity activity, FrameLayout container) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(0xCC000000);
        setTextColor(Color.WHITE);
        // Lets the text be scrolled once the log grows past the view's height.
        setMovementMethod(new ScrollingMovementMethod());
        setVisibility(GONE);
        // Because the view adds itself here, callers must not add it again; MATCH_PARENT makes it
        // cover the whole container.
        container.addView(this, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void toggle() {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    public void addLog(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each message gets its own line, so logging "a" and then "b" gives "a\nb\n".
                append(msg + "\n");
            }
        });
    }

    public void destroy() {
        // Only the text is cleared; the view stays in its container.
        setText("");
    }
}
