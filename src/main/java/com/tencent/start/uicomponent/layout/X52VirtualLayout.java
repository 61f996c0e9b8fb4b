/*
 * Fits a game control overlay to the screen by choosing one of three sets of sixteen scene layouts
 * and by sizing the middle panel to the game render width. getSceneLayoutMap asks getScreenMode,
 * which compares the render width from scaledMinDimension with the screen width, less the notch
 * height from NotchCompatUtil, and buckets the leftover side space. onSceneLoaded sets the middle
 * view's width, creates the bottom notification widget once and, after the pending layout, places
 * the touch pad at a point derived from the game view's size. setMode shows a tip in that widget
 * on some mode switches, and touch pad mouse keys toggle the game cursor before the base class
 * handles them.
 */
package com.tencent.start.uicomponent.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.start.uicomponent.R;
import com.tencent.start.uicomponent.StartVirtualLayout;
import com.tencent.start.uicomponent.element.StartTouchPadElement;
import com.tencent.start.uicomponent.util.LogUtil;
import com.tencent.start.uicomponent.util.NotchCompatUtil;
import com.tencent.start.uicomponent.widget.StartNotifyWidget;

public final class X52VirtualLayout extends StartVirtualLayout {

    /**
     * Width-to-height ratio passed to scaledMinDimension; onSceneLoaded and getScreenMode both use
     * the result as the render width, so changing it moves the middle panel width and the screen
     * mode buckets together.
     */
    public static final float RENDER_WIDTH_RATIO = 16.0f / 10.0f;
    /**
     * These two bounds define the NORMAL band: a side margin share below LOW gives NARROW, a share
     * from LOW up to but not including HIGH gives NORMAL, and a share of HIGH or more gives WIDE.
     */
    public static final float LOW_BLACK_PERCENT = 0.05f;
    public static final float HIGH_BLACK_PERCENT = 0.07f;

    /**
     * Values returned by getScreenMode and switched on in getSceneLayoutMap to pick the layout
     * variant.
     */
    public static final int SCREEN_MODE_NARROW = 0;
    public static final int SCREEN_MODE_NORMAL = 1;
    public static final int SCREEN_MODE_WIDE = 2;

    /**
     * Null until the first onSceneLoaded, and showTip does nothing while it is null; once created
     * it is kept across later scene loads.
     */
    public StartNotifyWidget notifyWidget;


    public X52VirtualLayout(Context context) {
        super(context);
    }

    public X52VirtualLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public X52VirtualLayout(Context context, AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Size changes are ignored here; the layout variant is picked in getSceneLayoutMap instead.
     */
    @Override
    public void onLayoutChanged(int w, int h) {

    }

    @Override
    public void onSceneLoaded(Context context) {
        // A non-positive width is only logged, so the middle view keeps the width its layout file
        // declares.
        final int renderWidth = scaledMinDimension(RENDER_WIDTH_RATIO);
        if (renderWidth > 0) {
            setMidViewWidth(renderWidth);
            LogUtil.debug("X52VirtualLayout", "set midViewWidth = " + renderWidth);
        } else {
            LogUtil.warn("X52VirtualLayout", "getRenderWidth return " + renderWidth);
        }

        // The null check stops a second onSceneLoaded from adding another widget to layoutView.
        if (notifyWidget == null) {
            notifyWidget = new StartNotifyWidget(context);
            notifyWidget.setDuration(8);
            notifyWidget.setInterval(0);
            notifyWidget.setTextSize(15.0f);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // 60dp in pixels, truncated by the int cast: at density 2.75 the margin is 165 px.
            params.bottomMargin = (int) (60 * getResources().getDisplayMetrics().density);
            notifyWidget.setLayoutParams(params);
            // Starts hidden; showTip later hands it text through showNotifyText.
            notifyWidget.setVisibility(GONE);
            ((ViewGroup)layoutView).addView(notifyWidget);
        }

        // Deferred with post so the game view's width and height are read after the queued layout
        // pass, because read now they can still be 0. Example: a 1920 x 1080 game view gives an
        // initial touch pad position of (960, 270).
        post(new Runnable() {
            @Override
            public void run() {
                // Only scenes whose layout has a touch_pad view get a position; other scenes are
                // skipped without a log.
                StartTouchPadElement touchPadElement = layoutView.findViewById(R.id.touch_pad);
                if (touchPadElement != null) {
                    if (gameView != null) {
                        int w = gameView.getWidth() / 2;
                        int h = gameView.getHeight() / 4;
                        touchPadElement.setInitPosX(w);
                        touchPadElement.setInitPosY(h);
                        LogUtil.debug("X52VirtualLayout", "set touchPadElement InitPos " + "(" + w + ", " + h + ")");
                    } else {
                        LogUtil.warn("X52VirtualLayout", "gameView is null ");
                    }
                }
            }
        });
    }

    @Override
    public SparseIntArray getSceneLayoutMap(Context context) {

        // Keys 1 to 16 are scene numbers, each mapped to the layout resource of the chosen
        // variant.
        SparseIntArray layoutMap = new SparseIntArray();

        // Screen metrics and the notch are read each time the map is built; context must be an
        // Activity because getScreenMode casts it.
        int screenMode = getScreenMode(context);
        switch (screenMode) {
            case SCREEN_MODE_WIDE:
                layoutMap.put(1, R.layout.layout_start_game_200001_scene_01_wide);
                layoutMap.put(2, R.layout.layout_start_game_200001_scene_02_wide);
                layoutMap.put(3, R.layout.layout_start_game_200001_scene_03_wide);
                layoutMap.put(4, R.layout.layout_start_game_200001_scene_04_wide);
                layoutMap.put(5, R.layout.layout_start_game_200001_scene_05_wide);
                layoutMap.put(6, R.layout.layout_start_game_200001_scene_06_wide);
                layoutMap.put(7, R.layout.layout_start_game_200001_scene_07_wide);
                layoutMap.put(8, R.layout.layout_start_game_200001_scene_08_wide);
                layoutMap.put(9, R.layout.layout_start_game_200001_scene_09_wide);
                layoutMap.put(10, R.layout.layout_start_game_200001_scene_10_wide);
                layoutMap.put(11, R.layout.layout_start_game_200001_scene_11_wide);
                layoutMap.put(12, R.layout.layout_start_game_200001_scene_12_wide);
                layoutMap.put(13, R.layout.layout_start_game_200001_scene_13_wide);
                layoutMap.put(14, R.layout.layout_start_game_200001_scene_14_wide);
                layoutMap.put(15, R.layout.layout_start_game_200001_scene_15_wide);
                layoutMap.put(16, R.layout.layout_start_game_200001_scene_16_wide);
                break;

            case SCREEN_MODE_NORMAL:
                layoutMap.put(1, R.layout.layout_start_game_200001_scene_01);
                layoutMap.put(2, R.layout.layout_start_game_200001_scene_02);
                layoutMap.put(3, R.layout.layout_start_game_200001_scene_03);
                layoutMap.put(4, R.layout.layout_start_game_200001_scene_04);
                layoutMap.put(5, R.layout.layout_start_game_200001_scene_05);
                layoutMap.put(6, R.layout.layout_start_game_200001_scene_06);
                layoutMap.put(7, R.layout.layout_start_game_200001_scene_07);
                layoutMap.put(8, R.layout.layout_start_game_200001_scene_08);
                layoutMap.put(9, R.layout.layout_start_game_200001_scene_09);
                layoutMap.put(10, R.layout.layout_start_game_200001_scene_10);
                layoutMap.put(11, R.layout.layout_start_game_200001_scene_11);
                layoutMap.put(12, R.layout.layout_start_game_200001_scene_12);
                layoutMap.put(13, R.layout.layout_start_game_200001_scene_13);
                layoutMap.put(14, R.layout.layout_start_game_200001_scene_14);
                layoutMap.put(15, R.layout.layout_start_game_200001_scene_15);
                layoutMap.put(16, R.layout.layout_start_game_200001_scene_16);
                break;

            case SCREEN_MODE_NARROW:
                layoutMap.put(1, R.layout.layout_start_game_200001_scene_01_narrow);
                layoutMap.put(2, R.layout.layout_start_game_200001_scene_02_narrow);
                layoutMap.put(3, R.layout.layout_start_game_200001_scene_03_narrow);
                layoutMap.put(4, R.layout.layout_start_game_200001_scene_04_narrow);
                layoutMap.put(5, R.layout.layout_start_game_200001_scene_05_narrow);
                layoutMap.put(6, R.layout.layout_start_game_200001_scene_06_narrow);
                layoutMap.put(7, R.layout.layout_start_game_200001_scene_07_narrow);
                layoutMap.put(8, R.layout.layout_start_game_200001_scene_08_narrow);
                layoutMap.put(9, R.layout.layout_start_game_200001_scene_09_narrow);
                layoutMap.put(10, R.layout.layout_start_game_200001_scene_10_narrow);
                layoutMap.put(11, R.layout.layout_start_game_200001_scene_11_narrow);
                layoutMap.put(12, R.layout.layout_start_game_200001_scene_12_narrow);
                layoutMap.put(13, R.layout.layout_start_game_200001_scene_13_narrow);
                layoutMap.put(14, R.layout.layout_start_game_200001_scene_14_narrow);
                layoutMap.put(15, R.layout.layout_start_game_200001_scene_15_narrow);
                layoutMap.put(16, R.layout.layout_start_game_200001_scene_16_narrow);
                break;

            // getScreenMode only returns the three modes above, so an empty map would come back
            // here only if a new mode value were added.
            default:
                break;
        }

        return layoutMap;
    }

    /**
     * Extra data updates are ignored by this layout.
     */
    @Override
    public void onExtraUpdated(String jsonStr) {

    }

    private int getScreenMode(Context context) {
        // The cast throws ClassCastException for a context that is not an Activity. Once measured,
        // the height comes from NotchCompatUtil's process-wide cache.
        int notchHeight = NotchCompatUtil.getNotchHeight((Activity)context);

        final int renderWidth = scaledMinDimension(RENDER_WIDTH_RATIO);
        final int screenWidth = getScreenWidth();
        // NORMAL is kept whenever the render width is not positive or is wider than the screen,
        // because the margin share is then never computed.
        int screenMode = SCREEN_MODE_NORMAL;
        if (renderWidth > 0 && screenWidth >= renderWidth) {
            // share of the screen width left as black bars on one side, minus the notch
            float blackPercent = ((screenWidth - renderWidth) / 2.0f - notchHeight) / screenWidth;
            // Examples: screenWidth 1920, renderWidth 1728 and notch 0 give 96 / 1920 = 0.05,
            // which is NORMAL because the low bound is inclusive; screenWidth 2400 with the same
            // render width and notch 80 give (336 - 80) / 2400 ≈ 0.107, which is WIDE.
            if (blackPercent < LOW_BLACK_PERCENT) {
                screenMode = SCREEN_MODE_NARROW;
            } else if (blackPercent >= LOW_BLACK_PERCENT && blackPercent < HIGH_BLACK_PERCENT) {
                screenMode = SCREEN_MODE_NORMAL;
            } else {
                screenMode = SCREEN_MODE_WIDE;
            }

            LogUtil.debug(
                    "X52VirtualLayout",
                    "screenWidth=" + screenWidth + " renderWidth=" + renderWidth + " notchHeight=" + notchHeight + " blackPercent=" + blackPercent
            );
        }
        return screenMode;
    }

    /**
     * Does nothing when the current layout has no layout_mid view; setLayoutParams requests a new
     * layout so the width takes effect.
     */
    private void setMidViewWidth(int width) {
        View view = layoutView.findViewById(R.id.layout_mid);
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            view.setLayoutParams(params);
        }
    }

    /**
     * resId must name a string resource. Calls made before onSceneLoaded are dropped because the
     * widget does not exist yet.
     */
    private void showTip(int resId) {
        if (notifyWidget != null) {
            String content = getContext().getString(resId);
            notifyWidget.showNotifyText(content);
        }
    }

    @Override
    public void setMode(int fromMode, int toMode, boolean isTransMatrix) {
        // The base class switches modes first. A tip follows only when isTransMatrix is true, and
        // only for target modes 0, 1 and 3.
        super.setMode(fromMode, toMode, isTransMatrix);
        switch (toMode) {
            case 0:
                if (isTransMatrix) {
                    showTip(R.string.start_cloud_game_200001_right_click_tip);
                }
                break;
            case 1:
                if (isTransMatrix) {
                    showTip(R.string.start_cloud_game_200001_zoom_move_tip);
                }
                break;
            case 3:
                if (isTransMatrix) {
                    showTip(R.string.start_cloud_game_200001_scroll_tip);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTouchPadMouseKey(StartTouchPadElement element, int keyCode, int mouseX, int mouseY, boolean pressed) {
        // The cursor is disabled while a touch pad mouse key is held and enabled again on release,
        // before the event reaches the base class; with no gameView only the base handling runs.
        if (gameView != null) {
            gameView.enableCursor(!pressed);
        }
        super.onTouchPadMouseKey(element, keyCode, mouseX, mouseY, pressed);
    }
}
