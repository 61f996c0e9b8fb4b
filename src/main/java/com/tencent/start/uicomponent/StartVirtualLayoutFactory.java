/*
 * Builds a StartVirtualLayout from a string key. A registered key selects a subclass, which is
 * created through its Context constructor; any other key falls back to GamepadLayout. The new
 * layout loads the given scene and then switches to the given layout. Null is returned when the
 * scene has no layout id or when any step throws, in which case the exception is logged.
 */
package com.tencent.start.uicomponent;

import android.content.Context;

import com.tencent.start.uicomponent.layout.ZennoRioLayout;
import com.tencent.start.uicomponent.layout.GamepadLayout;
import com.tencent.start.uicomponent.layout.KeyboardMouseLayout;
import com.tencent.start.uicomponent.layout.TouchPadLayout;
import com.tencent.start.uicomponent.layout.X52VirtualLayout;
import com.tencent.start.uicomponent.util.LogUtil;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public final class StartVirtualLayoutFactory {
    /**
     * Public and mutable, so entries added here are used by later createLayout calls.
     */
    public static final Map<String, Class<?>> layoutClasses = new HashMap<>();

    static {
        layoutClasses.put("200002", KeyboardMouseLayout.class);
        layoutClasses.put("200001", X52VirtualLayout.class);
        layoutClasses.put("200018", TouchPadLayout.class);
        layoutClasses.put("699999", ZennoRioLayout.class);
    }

    public static StartVirtualLayout createLayout(Context context,
                                                  String layoutKey) {
        // Uses scene 0 and layout 0 by default.
        return createLayout(context, layoutKey, 0);
    }

    public static StartVirtualLayout createLayout(Context context,
                                                  String layoutKey, int sceneId) {
        return createLayout(context, layoutKey, sceneId, 0);
    }

    public static StartVirtualLayout createLayout(Context context,
                                                  String layoutKey, int sceneId, int layout) {
        try {
            Class<?> cls = layoutClasses.get(layoutKey);
            if (cls == null) {
                StartVirtualLayout virtualLayout = new GamepadLayout(context);
                // A layout whose scene has no layout id is dropped and the method falls through to
                // return null.
                if (virtualLayout.loadScene(sceneId)) {
                    virtualLayout.changeLayout(layout);
                    return virtualLayout;
                }
            } else {
                // Requires a constructor that takes exactly one Context; setAccessible lets a
                // non-public one be used. A missing constructor, or a class that is not a
                // StartVirtualLayout, throws into the catch.
                Constructor<?> constructor = cls.getDeclaredConstructor(Context.class);
                constructor.setAccessible(true);
                StartVirtualLayout virtualLayout = (StartVirtualLayout) constructor.newInstance(context);
                if (virtualLayout.loadScene(sceneId)) {
                    virtualLayout.changeLayout(layout);
                    return virtualLayout;
                }
            }
        } catch (Exception e) {
            LogUtil.errorWithThrowable("VirtualLayoutFactory", "Exception when createLayout", e);
        }
        return null;
    }
}
