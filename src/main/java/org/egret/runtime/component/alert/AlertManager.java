/*
 * Shows a message in a dialog with an OK button, closing the dialog it holds first, so only the
 * latest one stays open; dismiss closes the held dialog and forgets it.
 */
package org.egret.runtime.component.alert;

import android.app.Activity;
import android.app.AlertDialog;

import org.egret.runtime.core.AndroidNativePlayer;

public class AlertManager {
    /**
     * Holds only the latest dialog; show replaces it on the UI thread and dismiss clears it.
     */
    private AlertDialog dialog = null;

    // The native side may call from another thread, so the dialog is shown on the UI thread.
    public void show(final String msg) {
        final Activity activity = AndroidNativePlayer.getCurrentActivity();
        // With no current activity, the message is dropped and nothing is shown.
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closing the earlier dialog before replacing the reference keeps it from staying
                // open with nothing left able to close it.
                dismiss();
                dialog = new AlertDialog.Builder(activity)
                        .setMessage(msg)
                        .setPositiveButton("OK", null)
                        .show();
            }
        });
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
