/*
 * Chooses and adjusts a game-specific virtual control layout. getSceneLayoutMap picks a narrow,
 * normal or wide variant of scene 0 by how much side space is left once the width from
 * scaledMinDimension(NOTCH_RATIO) and the notch are taken out. onSceneLoaded sizes the middle view
 * to that width and adds a hidden bottom notification widget once. The class also turns vertical
 * drags after a second finger goes down into wheel steps, reopens the soft keyboard after Enter is
 * released, and handles modes 0 and 6 to 8 itself through a held-shift key pulse and a
 * confirmation dialog; all other modes go to the superclass.
 */
package com.tencent.start.uicomponent.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.StringRes;

import com.tencent.start.uicomponent.R;
import com.tencent.start.uicomponent.StartVirtualLayout;
import com.tencent.start.uicomponent.dialog.CustomAlertDialog;
import com.tencent.start.uicomponent.util.LogUtil;
import com.tencent.start.uicomponent.util.NotchCompatUtil;
import com.tencent.start.uicomponent.widget.StartNotifyWidget;

/**
 * BNS Layout
 */
public final class ZennoRioLayout extends StartVirtualLayout {

    /**
     * Passed to scaledMinDimension to get the render width used both for choosing the layout and
     * for the middle view's width.
     */
    public static final float NOTCH_RATIO = 1.6f;
    /**
     * Bounds on the side margin as a fraction of screen width: below 0.05 is narrow, 0.05 up to
     * but not including 0.07 is normal, and 0.07 and above is wide.
     */
    public static final float MIN_BLACK_PERCENT = 0.05f;
    public static final float MAX_BLACK_PERCENT = 0.07f;
    public static final int LAYOUT_NARROW = 0;
    public static final int LAYOUT_NORMAL = 1;
    public static final int LAYOUT_WIDE = 2;
    /**
     * The last dialog built for mode 8, kept so it can be dismissed before a new one replaces it
     * and when the view detaches.
     */
    public Dialog alertDialog;
    /**
     * Created once in onSceneLoaded; it is null before that, and showNotifyMessage then does
     * nothing.
     */
    public StartNotifyWidget notifyWidget;

    public ZennoRioLayout(Context context) {
        super(context);
    }

    public ZennoRioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZennoRioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public SparseIntArray getSceneLayoutMap(Context context) {
        SparseIntArray layoutMap = new SparseIntArray();
        // computeLayoutMode returns only the three constants, so scene 0 always gets exactly one
        // layout resource.
        int mode = computeLayoutMode(context);
        switch (mode) {
            case LAYOUT_NARROW:
                layoutMap.put(0, R.layout.layout_start_game_699999_scene_0_narrow);
                break;
            case LAYOUT_NORMAL:
                layoutMap.put(0, R.layout.layout_start_game_699999_scene_0);
                break;
            case LAYOUT_WIDE:
                layoutMap.put(0, R.layout.layout_start_game_699999_scene_0_wide);
                break;
        }
        return layoutMap;
    }

    /**
     * 根据屏幕分辨率和缩放比，计算布局类型
     */
    private int computeLayoutMode(Context context) {
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException.
        int notchHeight = NotchCompatUtil.getNotchHeight((Activity) context);
        int renderWidth = scaledMinDimension(NOTCH_RATIO);
        int screenWidth = getScreenWidth();
        // If there is no usable render width, or the screen is narrower than it, the normal layout
        // is used instead of computing a negative margin.
        if (renderWidth <= 0 || screenWidth < renderWidth) {
            return LAYOUT_NORMAL;
        }

        // Half the unused width, minus the notch, as a fraction of screen width; 2.0f keeps the
        // half pixel of odd differences. Example: screen 2400, render 1920 and notch 80 give
        // (240-80)/2400 ≈ 0.067, which is normal; notch 0 gives 0.1, which is wide; notch 150
        // gives 0.0375, which is narrow. A notch larger than the half margin makes the value
        // negative, which also counts as narrow.
        float blackPercent = ((screenWidth - renderWidth) / 2.0f - notchHeight) / screenWidth;
        int mode = LAYOUT_NORMAL;
        if (blackPercent < MIN_BLACK_PERCENT) {
            mode = LAYOUT_NARROW;
        } else if (blackPercent >= MIN_BLACK_PERCENT && blackPercent < MAX_BLACK_PERCENT) {
            mode = LAYOUT_NORMAL;
        } else {
            mode = LAYOUT_WIDE;
        }
        LogUtil.debug(
                "BNSVirtualLayout",
                "screenWidth=" + screenWidth + " renderWidth=" + renderWidth + " notchHeight=" +
                        notchHeight + " blackPercent=" + blackPercent);
        return mode;
    }

    @Override
    public void onSceneLoaded(Context context) {
        // This is the same value computeLayoutMode used, so the middle view matches the width the
        // variant was chosen for; a non-positive value leaves the view's XML width in place.
        int renderWidth = scaledMinDimension(NOTCH_RATIO);
        if (renderWidth > 0) {
            setMidViewWidth(renderWidth);
            LogUtil.debug("BNSVirtualLayout", "set midViewWidth = " + renderWidth);
        } else {
            LogUtil.warn("BNSVirtualLayout", "getRenderWidth return " + renderWidth);
        }

        // The null check keeps repeated scene loads from adding a second widget.
        if (notifyWidget == null) {
            notifyWidget = new StartNotifyWidget(context);
            notifyWidget.setDuration(8);
            notifyWidget.setInterval(0);
            notifyWidget.setTextSize(15f);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // 60 dp above the bottom, converted to pixels with the display density.
            layoutParams.bottomMargin = (int) (getResources().getDisplayMetrics().density * 60);
            notifyWidget.setLayoutParams(layoutParams);
            notifyWidget.setVisibility(GONE);
            // Requires layoutView to be a ViewGroup; the widget is added last, so it draws above
            // the scene's other children.
            ViewGroup rootLayout = (ViewGroup) layoutView;
            rootLayout.addView(notifyWidget);
        }

        setNeedMouseMove(false);
    }

    @Override
    public void onLayoutChanged(int oldWidth, int oldHeight) {
    }

    @Override
    public void onExtraUpdated(String extra) {
    }

    private void setMidViewWidth(int width) {
        // Skipped silently when the inflated scene has no layout_mid view.
        View midView = layoutView.findViewById(R.id.layout_mid);
        if (midView != null) {
            ViewGroup.LayoutParams layoutParams = midView.getLayoutParams();
            layoutParams.width = width;
            midView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void handleWheelTouch(MotionEvent event, int x, int y) {
        // wheel，滑动10像素以上触发一次滚轮事件
        switch (event.getActionMasked()) {
            // A second finger going down sets the anchor that later moves are measured against.
            case MotionEvent.ACTION_POINTER_DOWN:
                lastWheelY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // At most one wheel step fires per move event, and the anchor moves only when a
                // step fires, so slow drags add up. Example: anchor 100 and y 112 give d 12,
                // scrollWheel(1) and a new anchor of 112; then y 105 gives d -7 and nothing
                // happens. A jump of 35 still gives a single step.
                int d = y - lastWheelY;
                if (d > 10) {
                    scrollWheel(1f);
                    lastWheelY = y;
                } else if (d < -10) {
                    scrollWheel(-1f);
                    lastWheelY = y;
                }
                break;
        }
    }

    @Override
    public void sendKeyboardKey(int keyCode, int type, boolean down) {
        // The key is sent as usual first; only the Enter release can open the keyboard, never the
        // Enter press.
        super.sendKeyboardKey(keyCode, type, down);
        // 回车键松开后，若软键盘未显示则显示软键盘
        if (keyCode == KeyEvent.KEYCODE_ENTER && !down && !gameView.isKeyboardShowing()) {
            gameView.showKeyboard(0, 0.55f);
        }
    }

    /**
     * 弱提示
     */
    private void showNotifyMessage(@StringRes int message) {
        if (notifyWidget != null) {
            notifyWidget.showNotifyText(getContext().getString(message));
        }
    }

    @Override
    public void setMode(int modeClass, int mode, boolean enabled) {
        // Switches on mode only; modeClass is used only when unknown modes are passed to the
        // superclass.
        switch (mode) {
            case 0:
                // 屏幕触摸模式
                gameView.setTouchAsLeftClick(!enabled);
                break;
            case 6:
                // 切换战斗模式
                View btn = layoutView.findViewById(R.id.touch_pad);
                if (btn != null) {
                    btn.setVisibility(enabled ? VISIBLE : INVISIBLE);
                }
                btn = layoutView.findViewById(R.id.key_signal_mouse_r);
                if (btn != null) {
                    btn.setVisibility(!enabled ? VISIBLE : INVISIBLE);
                }

                View groupFighting = layoutView.findViewById(R.id.group_fighting);
                if (groupFighting != null) {
                    groupFighting.setVisibility(!enabled ? INVISIBLE : VISIBLE);
                    // The key pulse fires only if group_fighting exists in the scene, whether the
                    // mode is being enabled or disabled.
                    pulseKeyHints();
                }
                break;
            case 7:
                View groupBottom = layoutView.findViewById(R.id.group_assist);
                if (groupBottom != null) {
                    groupBottom.setVisibility(!enabled ? INVISIBLE : VISIBLE);
                }
                break;
            case 8:
                // Only the disabled transition builds a dialog; enabling mode 8 does nothing.
                if (!enabled) {
                    // A dialog still showing is dismissed so it is not left on screen under the
                    // new one.
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    // 显示确认对话框
                    Context context = getContext();
                    alertDialog = new CustomAlertDialog(
                            context,
                            R.layout.layout_custom_alert_699999,
                            R.style.Start_ZennoRio_TransparentAlertDialog,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            context.getString(R.string.start_cloud_game_699999_alert_message),
                            context.getString(R.string.start_cloud_game_699999_alert_sub_message),
                            context.getString(R.string.start_cloud_game_699999_alert_first_button),
                            context.getString(R.string.start_cloud_game_699999_alert_second_button),
                            new CustomAlertDialog.Listener() {
                                @Override
                                public void onFirstClick() {
                                    // The first button repeats the key pulse; the second button
                                    // changes nothing.
                                    pulseKeyHints();
                                }

                                @Override
                                public void onSecondClick() {
                                    // do nothing
                                }
                            }).buildDialog();
                }
                break;
            default:
                // All other modes, including 1 to 5, keep the superclass behaviour.
                super.setMode(modeClass, mode, enabled);
                break;
        }
    }

    /**
     * 按下按键59并发送按键132，48毫秒后松开按键59
     */
    private void pulseKeyHints() {
        // This goes through the overridden sendKeyboardKey, but shift is not Enter, so the
        // keyboard check does nothing. sendKeyWithDelay is called while shift is down, and shift's
        // release is posted 48 ms later on this view's queue.
        sendKeyboardKey(KeyEvent.KEYCODE_SHIFT_LEFT, 0, true);
        sendKeyWithDelay(132, 0);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                sendKeyboardKey(KeyEvent.KEYCODE_SHIFT_LEFT, 0, false);
            }
        }, 48);
    }

    @Override
    public void onDetachedFromWindow() {
        // Dismissed before super so a showing dialog does not stay attached to a window the layout
        // has left.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        super.onDetachedFromWindow();
    }
}
