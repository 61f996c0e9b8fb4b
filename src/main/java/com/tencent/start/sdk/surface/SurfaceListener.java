/*
 * Receives the surface lifecycle events that SurfaceController forwards from either view type.
 */
package com.tencent.start.sdk.surface;

public interface SurfaceListener {
    void onSurfaceAvailable();

    void onSurfaceSizeChanged(int width, int height);

    void onSurfaceDestroyed();
}
