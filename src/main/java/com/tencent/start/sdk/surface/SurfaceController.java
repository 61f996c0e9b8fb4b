/*
 * Wraps either a TextureView or a SurfaceView behind one interface and turns the callbacks of the
 * matching holder into the three SurfaceListener events. The constructor used decides which holder
 * exists; the other stays null, and every getter checks the texture holder first. After release
 * drops the holder and the listener, getters return null, 0 or false and late callbacks are
 * ignored.
 */
package com.tencent.start.sdk.surface;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SurfaceController implements TextureViewHolder.SurfaceTextureCallback, SurfaceViewHolder.SurfaceCallback {
    @Nullable
    public TextureViewHolder textureHolder = null;
    @Nullable
    public SurfaceViewHolder surfaceHolder = null;

    public SurfaceListener listener;

    public SurfaceController(@NonNull TextureView textureView, @NonNull SurfaceListener listener) {
        textureHolder = new TextureViewHolder(textureView);
        textureHolder.setCallback(this);
        this.listener = listener;
    }

    public SurfaceController(@NonNull SurfaceView surfaceView, @NonNull SurfaceListener listener) {
        surfaceHolder = new SurfaceViewHolder(surfaceView);
        surfaceHolder.setCallback(this);
        this.listener = listener;
    }

    /**
     * Swaps in a new TextureView only when this controller was built for a texture; otherwise the
     * call does nothing.
     */
    public void attachTexture(@NonNull TextureView textureView){
        if (textureHolder != null) {
            textureHolder.attachTextureView(textureView);
        }
    }

    /**
     * Likewise applies only to a controller built for a SurfaceView.
     */
    public void attachSurfaceView(@NonNull SurfaceView surfaceView) {
        if (surfaceHolder != null) {
            surfaceHolder.attachView(surfaceView);
        }
    }

    @Nullable
    public Surface getSurface() {
        if (textureHolder != null) {
            return textureHolder.getSurface();
        } else if (surfaceHolder != null) {
            return surfaceHolder.getSurface();
        }
        return null;
    }

    @Nullable
    public View getView() {
        if (textureHolder != null) {
            return textureHolder.getTextureView();
        } else if (surfaceHolder != null) {
            return surfaceHolder.getSurfaceView();
        }
        return null;
    }

    /**
     * Reports the size last recorded by the holder, not a fresh measurement; 0 once released.
     */
    public int getHeight() {
        if (textureHolder != null) {
            return textureHolder.getHeight();
        } else if (surfaceHolder != null) {
            return surfaceHolder.getHeight();
        }
        return 0;
    }

    public int getWidth() {
        if (textureHolder != null) {
            return textureHolder.getWidth();
        } else if (surfaceHolder != null) {
            return surfaceHolder.getWidth();
        }
        return 0;
    }

    /**
     * For a texture, the view itself is asked; for a SurfaceView, the holder's cached Surface is
     * checked.
     */
    public boolean isSurfaceAvailable() {
        if (textureHolder != null) {
            return textureHolder.getTextureView().isAvailable();
        } else if (surfaceHolder != null) {
            return surfaceHolder.getSurface().isValid();
        }
        return false;
    }

    /**
     * Only the one existing holder is released. Clearing listener as well means callbacks still in
     * flight reach no one.
     */
    public void release() {
        if (textureHolder != null) {
            textureHolder.release();
            textureHolder = null;
        } else if (surfaceHolder != null) {
            surfaceHolder.release();
            surfaceHolder = null;
        }
        listener = null;
    }

    /**
     * Texture and SurfaceView callbacks map to the same events: available or created becomes
     * onSurfaceAvailable, size changed becomes onSurfaceSizeChanged, and destroyed becomes
     * onSurfaceDestroyed.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (listener != null) {
            listener.onSurfaceAvailable();
        }
    }

    @Override
    public void onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (listener != null) {
            listener.onSurfaceDestroyed();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (listener != null) {
            listener.onSurfaceSizeChanged(width, height);
        }
    }

    /**
     * Frame updates arrive for every new frame and are not forwarded.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        if (listener != null) {
            listener.onSurfaceAvailable();
        }
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (listener != null) {
            listener.onSurfaceSizeChanged(width, height);
        }
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        if (listener != null) {
            listener.onSurfaceDestroyed();
        }
    }
}
