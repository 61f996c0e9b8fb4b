/*
 * Keeps a SurfaceTexture and its Surface alive across TextureView changes and relays the view's
 * texture callbacks to one SurfaceTextureCallback. onSurfaceTextureDestroyed returns false, so the
 * view does not release the texture. onSurfaceTextureAvailable then puts the kept texture back
 * into the view, which lets the Surface from getSurface outlive a view. release frees both the
 * texture and the Surface.
 */
package com.tencent.start.sdk.surface;

import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

public class TextureViewHolder implements SurfaceTextureListener {
    public SurfaceTexture surfaceTexture;
    public TextureView textureView;
    /**
     * Defaults used until the view reports a size; the constructor replaces them only when the
     * view already has its texture.
     */
    public int width = 1920;
    public int height = 1080;
    public Surface surface;
    public SurfaceTextureCallback callback;

    public TextureViewHolder(final @NonNull TextureView textureView) {
        if (textureView.isAvailable()) {
            surfaceTexture = textureView.getSurfaceTexture();
            width = textureView.getWidth();
            height = textureView.getHeight();
        }
        this.textureView = textureView;
        View parentView = (View) textureView.getParent();
        if (parentView != null) parentView.setBackgroundColor(Color.BLACK);
    }

    /**
     * Nothing is relayed until this registers the holder as the view's texture listener.
     */
    public void setCallback(SurfaceTextureCallback callback) {
        this.callback = callback;
        textureView.setSurfaceTextureListener(this);
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Nullable
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public int getWidth() {
        return width;
    }

    public void release() {
        callback = null;

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        textureView = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A texture kept from an earlier view is set into the newly available view in place of the
        // one the view just created; with none kept, the new one is adopted. The callback still
        // receives the view's own argument.
        if (surfaceTexture != null) {
            if (textureView != null) {
                textureView.setSurfaceTexture(surfaceTexture);
            }
        } else {
            surfaceTexture = surface;
        }
        this.width = width;
        this.height = height;

        if (callback != null) {
            callback.onSurfaceTextureAvailable(surface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (callback != null) {
            callback.onSurfaceTextureDestroyed(surface);
        }
        // Returning false tells the TextureView not to release the texture, so it is kept here for
        // reuse and freed by release.
        surfaceTexture = surface;
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        this.width = width;
        this.height = height;
        if (callback != null) {
            callback.onSurfaceTextureSizeChanged(surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (callback != null) {
            callback.onSurfaceTextureUpdated(surface);
        }
    }

    @Nullable
    public Surface getSurface() {
        // Builds one Surface lazily from the kept texture and returns that same object afterwards;
        // returns null while no texture is known.
        if (surface == null && surfaceTexture != null) {
            surface = new Surface(surfaceTexture);
        }
        return surface;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    /**
     * The newly registered view reports availability through onSurfaceTextureAvailable, which
     * moves the kept texture into it.
     */
    public void attachTextureView(@NonNull TextureView textureView){
        if (textureView != null) {
            this.textureView = null;
            this.textureView = textureView;
            textureView.setSurfaceTextureListener(this);
        }
    }

    public interface SurfaceTextureCallback {
        @UiThread
        void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height);

        @UiThread
        void onSurfaceTextureDestroyed(SurfaceTexture surface);

        @UiThread
        void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height);

        @UiThread
        void onSurfaceTextureUpdated(SurfaceTexture surface);
    }
}
