/*
 * Tracks a SurfaceView's holder, Surface and size, and relays the holder's lifecycle callbacks to
 * one SurfaceCallback. setCallback must be called to register on the holder; after that, the size
 * and the Surface are refreshed from the callbacks.
 */
package com.tencent.start.sdk.surface;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

public class SurfaceViewHolder implements SurfaceHolder.Callback {
    public SurfaceView surfaceView;
    /**
     * The constructor overwrites these 1920x1080 defaults with the view's current size, which is
     * 0x0 before layout.
     */
    public int width = 1920;
    public int height = 1080;
    public Surface surface;
    public SurfaceHolder surfaceHolder;
    public SurfaceCallback callback;

    public SurfaceViewHolder(SurfaceView surfaceView){
        this.surfaceView = surfaceView;
        width = surfaceView.getWidth();
        height = surfaceView.getHeight();
        surfaceHolder = surfaceView.getHolder();
        surface = surfaceHolder.getSurface();
    }

    /**
     * Nothing is relayed until this is called.
     */
    public void setCallback(SurfaceCallback callback) {
        this.callback = callback;
        this.surfaceHolder.addCallback(this);
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean isSurfaceValid() {
        return surface != null ? surface.isValid() : false;
    }

    /**
     * Releases the Surface and unregisters from the holder. Clearing callback first means no event
     * is relayed during teardown.
     */
    public void release() {
        callback = null;

        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
            surfaceHolder = null;
        }
        surfaceView = null;
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        // Size is recorded only while a callback is set, so after release the stored size keeps
        // its last value.
        if (callback != null) {
            this.width = width;
            this.height = height;
            callback.onSurfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        if (callback != null) {
            // Refreshes the Surface from the holder on each creation, since a new one may arrive
            // after a destroy.
            this.surfaceHolder = holder;
            surface = surfaceHolder.getSurface();
            callback.onSurfaceCreated(holder);
        }
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        if (callback != null) {
            callback.onSurfaceDestroyed(holder);
        }
    }

    @Nullable
    public Surface getSurface() {
        return surface;
    }

    /**
     * Registers the callback on the new view's holder after removing it from any earlier holder.
     */
    public void attachView(@NonNull SurfaceView surfaceView){
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
        }
        this.surfaceView = surfaceView;
        surfaceHolder = surfaceView.getHolder();
        // The Surface is taken from the new holder right away; isSurfaceValid reports whether it
        // is usable yet.
        surface = surfaceHolder.getSurface();
        surfaceHolder.addCallback(this);
    }

    public interface SurfaceCallback {
        @UiThread
        void onSurfaceDestroyed(SurfaceHolder holder);

        @UiThread
        void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

        @UiThread
        void onSurfaceCreated(SurfaceHolder holder);
    }
}
