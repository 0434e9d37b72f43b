package com.rensario.android.candylib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The phone's part of a SurfaceView under Robolectric: the holder draws into one screen bitmap
 * and keeps the callbacks, which the start (Play) and the tests call as the window system would.
 */
@Implements(SurfaceView.class)
public class ScreenSurface extends ShadowSurfaceView {

    /** The screen the surfaces draw into. */
    static Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);

    private final Holder holder = new Holder();

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** Calls surfaceCreated and surfaceChanged, as when the window is shown. */
    static void show(SurfaceView view) {
        Holder holder = (Holder) view.getHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 1, screen.getWidth(), screen.getHeight());
        }
    }

    /** Calls surfaceDestroyed, as when the window is hidden. */
    static void hide(SurfaceView view) {
        Holder holder = (Holder) view.getHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
    }

    static class Holder extends FakeSurfaceHolder {
        @Override
        public Canvas lockCanvas() {
            return new Canvas(screen);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, screen.getWidth(), screen.getHeight());
        }
    }
}
