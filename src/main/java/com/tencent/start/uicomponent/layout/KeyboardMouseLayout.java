/*
 * Picks and drives an on-screen keyboard-and-mouse overlay. Loading a scene first measures the
 * side black bars to choose a screen mode, which selects either the narrow or the wide set of ten
 * scene layouts. onSceneLoaded then sizes the layout_mid container to the render width and adds a
 * bottom tip widget once. A posted task places the touch pad relative to gameView. setMode reacts
 * to keys with tips, visibility toggles or a simulated mouse click, and touch-pad mouse keys
 * disable the cursor while held.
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

/**
 * X51外设键鼠配置样例
 */
public final class KeyboardMouseLayout extends StartVirtualLayout {
    private static final String TAG = "X51VirtualLayout";

    /**
     * 以可见区域高为基准收缩到以宽度为基准的渲染区域比例
     */
    public static final float RENDER_WIDTH_RATIO = 4.0f / 3.0f;

    /**
     * 切换状态的低阈值
     */
    public static final float LOW_BLACK_PERCENT = 0.05f;

    /**
     * 切换状态的高阈值,超出此阈值为超宽
     */
    public static final float HIGH_BLACK_PERCENT = 0.09f;

    /**
     * The three modes are read only by getSceneLayoutMap, where NARROW and NORMAL share the same
     * layout set.
     */
    public static final int SCREEN_MODE_NARROW = 0; // 窄边

    public static final int SCREEN_MODE_NORMAL = 1; // 普通

    public static final int SCREEN_MODE_WIDE = 2; // 超宽

    /**
     * 底部中间提示
     */
    public StartNotifyWidget notifyWidget;

    public KeyboardMouseLayout(Context context) {
        super(context);
    }

    public KeyboardMouseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardMouseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Measures one side bar, minus the notch, as a share of the screen width. The context is cast
     * to Activity, so any other Context fails with a ClassCastException. Example: screenWidth
     * 2400, renderWidth 1440 and notch 80 give ((2400-1440)/2 - 80)/2400 ≈ 0.167, which is at
     * least 0.09, so WIDE. A renderWidth of 2000 with no notch gives 200/2400 ≈ 0.083, so NORMAL.
     */
    private int getScreenMode(Context context) {
        int notchHeight = NotchCompatUtil.getNotchHeight((Activity) context);
        // 手机上看游戏渲染宽度
        int renderWidth = scaledMinDimension(RENDER_WIDTH_RATIO);
        int screenWidth = getScreenWidth();

        int mode = SCREEN_MODE_NORMAL;
        // If the render width is unknown or wider than the screen, there is no bar to measure, so
        // NORMAL is returned without logging.
        if (renderWidth <= 0 || screenWidth < renderWidth) {
            return mode;
        }
        // 单侧黑边宽度减去刘海高度后占屏幕宽度的比例
        float blackPercent = ((screenWidth - renderWidth) / 2f - notchHeight) / screenWidth;
        // A notch wider than the bar makes the share negative, which also lands here as NARROW.
        if (blackPercent < LOW_BLACK_PERCENT) {
            mode = SCREEN_MODE_NARROW;
        } else if (blackPercent >= LOW_BLACK_PERCENT && blackPercent < HIGH_BLACK_PERCENT) {
            mode = SCREEN_MODE_NORMAL;
        } else {
            mode = SCREEN_MODE_WIDE;
        }
        LogUtil.debug(TAG, "screenWidth=" + screenWidth + " renderWidth=" + renderWidth +
                " notchHeight=" + notchHeight + " blackPercent=" + blackPercent);
        return mode;
    }

    /* 按屏幕模式返回场景id到布局资源id的映射 */
    @Override
    public SparseIntArray getSceneLayoutMap(Context context) {
        // Keys are scene ids 1 to 10. The screen mode is recomputed on every call, so a changed
        // screen width or notch can select the other set on a later call.
        SparseIntArray layoutMap = new SparseIntArray();
        switch (getScreenMode(context)) {
            case SCREEN_MODE_NARROW:
            case SCREEN_MODE_NORMAL:
                layoutMap.put(1, R.layout.layout_start_game_200002_scene_1_narrow);
                layoutMap.put(2, R.layout.layout_start_game_200002_scene_2_narrow);
                layoutMap.put(3, R.layout.layout_start_game_200002_scene_3_narrow);
                layoutMap.put(4, R.layout.layout_start_game_200002_scene_4_narrow);
                layoutMap.put(5, R.layout.layout_start_game_200002_scene_5_narrow);
                layoutMap.put(6, R.layout.layout_start_game_200002_scene_6_narrow);
                layoutMap.put(7, R.layout.layout_start_game_200002_scene_7_narrow);
                layoutMap.put(8, R.layout.layout_start_game_200002_scene_8_narrow);
                layoutMap.put(9, R.layout.layout_start_game_200002_scene_9_narrow);
                layoutMap.put(10, R.layout.layout_start_game_200002_scene_10_narrow);
                break;
            case SCREEN_MODE_WIDE:
                layoutMap.put(1, R.layout.layout_start_game_200002_scene_1_wide);
                layoutMap.put(2, R.layout.layout_start_game_200002_scene_2_wide);
                layoutMap.put(3, R.layout.layout_start_game_200002_scene_3_wide);
                layoutMap.put(4, R.layout.layout_start_game_200002_scene_4_wide);
                layoutMap.put(5, R.layout.layout_start_game_200002_scene_5_wide);
                layoutMap.put(6, R.layout.layout_start_game_200002_scene_6_wide);
                layoutMap.put(7, R.layout.layout_start_game_200002_scene_7_wide);
                layoutMap.put(8, R.layout.layout_start_game_200002_scene_8_wide);
                layoutMap.put(9, R.layout.layout_start_game_200002_scene_9_wide);
                layoutMap.put(10, R.layout.layout_start_game_200002_scene_10_wide);
                break;
            default:
                break;
        }
        return layoutMap;
    }

    @Override
    public void onLayoutChanged(int sceneId, int layoutId) {
    }

    @Override
    public void onSceneLoaded(Context context) {
        // 动态设置布局各自占位宽度
        int renderWidth = scaledMinDimension(RENDER_WIDTH_RATIO);
        // Uses the same 4:3 ratio as getScreenMode to widen layout_mid. A non-positive width
        // leaves the layout's own width in place and only logs a warning.
        if (renderWidth > 0) {
            setMidViewWidth(renderWidth);
            LogUtil.debug(TAG, "set midViewWidth = " + renderWidth);
        } else {
            LogUtil.warn(TAG, "getRenderWidth return " + renderWidth);
        }

        // Created on the first load only and appended to the root of layoutView, which must
        // therefore be a ViewGroup. Later loads reuse it, so these settings are applied once.
        if (notifyWidget == null) {
            notifyWidget = new StartNotifyWidget(context);
            notifyWidget.setDuration(8);
            notifyWidget.setInterval(0);
            notifyWidget.setTextSize(15);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Converts 60 dp to pixels; at density 3.0 the margin is 180 px.
            params.bottomMargin = (int) (getResources().getDisplayMetrics().density * 60);
            notifyWidget.setLayoutParams(params);
            // Stays hidden until showTip gives it text.
            notifyWidget.setVisibility(View.GONE);
            ((ViewGroup) layoutView).addView(notifyWidget);
        }

        // 按游戏画面尺寸设置触摸板初始位置
        post(new Runnable() {
            @Override
            public void run() {
                // Runs later from the view's message queue rather than inline, so gameView's size
                // is read after onSceneLoaded returns. With a 1920x1080 gameView the pad starts at
                // (960, 360). A layout without a touch_pad view is skipped without logging.
                StartTouchPadElement touchPadElement = layoutView.findViewById(R.id.touch_pad);
                if (touchPadElement != null) {
                    if (gameView != null) {
                        int x = gameView.getWidth() / 2;
                        int y = gameView.getHeight() / 3;
                        touchPadElement.setInitPosX(x);
                        touchPadElement.setInitPosY(y);
                        LogUtil.debug(TAG, "set touchPadElement InitPos (" + x + ", " + y + ")");
                    } else {
                        LogUtil.warn(TAG, "gameView is null ");
                    }
                }
            }
        });
    }

    @Override
    public void onExtraUpdated(String data) {

    }

    /**
     * 底部中间提示
     *
     * @param resId 提示信息文本
     */
    private void showTip(final int resId) {
        // Does nothing before onSceneLoaded has created the widget.
        if (notifyWidget != null) {
            notifyWidget.showNotifyText(getContext().getString(resId));
        }
    }

    /**
     * 底部中间提示可以参照 {@link #showTip(int)}
     */
    @Override
    public void setMode(int mode, int key, boolean pressed) {
        // The base class handles the key first, and the cases below only add UI feedback. Keys 0,
        // 1 and 3 show a tip on press only, so their releases are ignored.
        super.setMode(mode, key, pressed);
        final View arrow8View = layoutView.findViewById(R.id.arrow8);
        final View touchPadView = layoutView.findViewById(R.id.touch_pad);
        final View spaceKeyView = layoutView.findViewById(R.id.key_space);
        switch (key) {
            case 0:
                if (pressed) {
                    showTip(R.string.start_cloud_game_200002_right_click_tip);
                }
                break;
            case 3:
                if (pressed) {
                    showTip(R.string.start_cloud_game_200002_scroll_tip);
                }
                break;
            case 1:
                if (pressed) {
                    showTip(R.string.start_cloud_game_200002_zoom_move_tip);
                }
                break;
            // Key 5 hides the direction pad, touch pad and space key while pressed and shows them
            // again on release. The boxed FALSE comparison is equivalent to !pressed.
            case 5:
                if (arrow8View != null) {
                    arrow8View.setVisibility(Boolean.FALSE.equals(pressed)
                            ? android.view.View.VISIBLE : View.INVISIBLE);
                }
                if (touchPadView != null) {
                    touchPadView.setVisibility(Boolean.FALSE.equals(pressed)
                            ? View.VISIBLE : View.INVISIBLE);
                }
                if (spaceKeyView != null) {
                    spaceKeyView.setVisibility(Boolean.FALSE.equals(pressed)
                            ? View.VISIBLE : View.INVISIBLE);
                }
                break;
            // Key 4 sends mouse button 1 at a fixed normalized point on both press and release. On
            // press only, it first moves the cursor to that same point.
            case 4:
                if (pressed) {
                    moveCursorNormalized(0.9746094f, 0.018229166f);
                }
                gameView.sendStartMouseKeyNormalized(1, pressed, 0.9746094f, 0.018229166f);
                break;

            default:
                break;
        }
    }

    /**
     * 动态设置一级布局各自mid
     *
     * @param width 动态得到的可渲染游戏宽度
     */
    private void setMidViewWidth(int width) {
        // Sets layout_mid to the given pixel width; a layout without that id is left unchanged.
        View midView = layoutView.findViewById(R.id.layout_mid);
        if (midView != null) {
            ViewGroup.LayoutParams params = midView.getLayoutParams();
            params.width = width;
            midView.setLayoutParams(params);
        }
    }

    @Override
    public void onTouchPadMouseKey(StartTouchPadElement element, int key, int dx, int dy, boolean pressed) {
        // The cursor is disabled while a touch-pad mouse key is held and re-enabled on release,
        // before the base class handles the key.
        if (gameView != null) {
            gameView.enableCursor(!pressed);
        }
        super.onTouchPadMouseKey(element, key, dx, dy, pressed);
    }
}
