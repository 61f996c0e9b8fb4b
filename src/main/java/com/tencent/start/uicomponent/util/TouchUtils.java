/*
 * Hit-tests screen-space points against a view or against the direct children of a group, and
 * converts dp to pixels. isPointInChildren relies on isPointInView, which rebuilds each view's
 * bounds from its on-screen position.
 */
package com.tencent.start.uicomponent.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public final class TouchUtils {

    public static boolean isPointInView(View v, int touchX, int touchY){
        if(v!=null){
            // Get hit rectangle
            Rect hitRect = new Rect();
            // Only the Rect object is reused here. Its values are overwritten below with the
            // screen position and size, so the drawing rect's scroll offset never affects the
            // result.
            v.getDrawingRect(hitRect);

            // Get screen locations of hit view
            int[] screenLocs = new int[2];
            // touchX and touchY must be screen coordinates, not view-local ones. Rect.contains
            // includes left and top but excludes right and bottom: a view at x=100 with width 50
            // matches x from 100 to 149.
            v.getLocationOnScreen(screenLocs);

            // Offset to screen locations
            hitRect.left = screenLocs[0];
            hitRect.top = screenLocs[1];
            hitRect.right = screenLocs[0] + v.getWidth();
            hitRect.bottom = screenLocs[1] + v.getHeight();

            //  Check if point within hit rectangle
            return hitRect.contains(touchX, touchY);
        }
        else{
            return false;
        }
    }


    public static boolean isPointInChildren(ViewGroup vp, int x, int y){
        if(vp!=null){
            // Returns on the first child that contains the point. Deeper descendants are not
            // tested and visibility is not checked, although a GONE child has zero size and never
            // matches.
            for(int i=0; i<vp.getChildCount(); i++){
                if(isPointInView(vp.getChildAt(i), x, y)){
                    return true;
                }
            }
        }
        return false;

    }


    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10dp at density
        // 2.75 gives 27.5 + 0.5, which truncates to 28.
        return (int) (dp * scale + 0.5f);
    }
}
