/*
 * A frame layout that applies window flags and then hosts a GLSurfaceView. Its renderer passes
 * surface creation, size changes and frame draws to the native engine, and it can stack an FPS
 * board above the surface. Each drawn frame also ticks the board. onPause and onResume pass
 * through to the surface view, and destroy removes it.
 */
package org.egret.runtime.component.view;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.egret.runtime.component.FPSBoard.FPSBoard;
import org.egret.runtime.core.JNIShell;

// The game's GL surface, drawn by the native engine, with the FPS board over it.
public class RuntimeView extends FrameLayout {
    private GLSurfaceView surfaceView;
    /**
     * Null unless showFPS was set; the renderer checks it on every frame.
     */
    private FPSBoard fpsBoard = null;

    public RuntimeView(Activity activity, boolean transparent, boolean showFPS, String frameworkVersion,
                       boolean immersiveMode, boolean useCutout) {
        super(activity);
        Window window = activity.getWindow();
        if (immersiveMode) {
            // Sticky immersive mode hides the status and navigation bars and brings them back only
            // briefly on a swipe; the layout flags lay content out as if the bars were already
            // hidden, so it does not jump when they appear.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        // Display cutout mode exists from API 28, so on older devices useCutout has no effect.
        if (useCutout && Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams params = window.getAttributes();
            // SHORT_EDGES lets the window extend into cutouts on the short edges of the screen.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }

        surfaceView = new GLSurfaceView(activity);
        // Requests an OpenGL ES 2.0 context, which the native engine draws with.
        surfaceView.setEGLContextClientVersion(2);
        if (transparent) {
            // Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
            // stencil; with the translucent surface format, the alpha channel lets content behind
            // the surface show through.
            surfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            // Placing the surface above its window is what lets its translucent pixels blend with
            // what lies underneath.
            surfaceView.setZOrderOnTop(true);
        }
        // These callbacks run on the GL render thread with the context current, which the native
        // draw calls need.
        surfaceView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                JNIShell.onSurfaceCreated();
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                JNIShell.onSurfaceChanged(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                JNIShell.onDrawFrame();
                if (fpsBoard != null) {
                    fpsBoard.onFrame();
                }
            }
        });
        // Added first, so the surface is child 0 and every later child is drawn above it.
        addView(surfaceView);
        if (showFPS) {
            fpsBoard = new FPSBoard(activity, frameworkVersion);
            // WRAP_CONTENT sizes the board to its text, and the frame layout's default gravity
            // places it in the top-left corner.
            addView(fpsBoard, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void onPause() {
        // GLSurfaceView needs these calls to pause and resume its render thread and to release or
        // recreate the GL context.
        surfaceView.onPause();
    }

    public void onResume() {
        surfaceView.onResume();
    }

    // Removing the surface detaches it from the window, which ends its render thread.
    public void destroy() {
        removeView(surfaceView);
    }
}
