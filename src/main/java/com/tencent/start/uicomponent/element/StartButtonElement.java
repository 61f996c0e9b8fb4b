/*
 * A game-controller button that reports key presses to a listener. In click mode it presses on
 * down and releases on up or cancel; in toggle mode it flips a held state on each up. Touches pass
 * through a StickGestureDetector. When a roulette id is configured, the button also acts as a
 * stick: the drag picks a block on a StartRouletteElement found in the parent after construction,
 * and release either cancels or releases the chosen block, optionally disabling the button for
 * disableInterval milliseconds. Hiding the layout turns off an active toggle and reports its
 * release.
 */
package com.tencent.start.uicomponent.element;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.tencent.start.uicomponent.R;
import com.tencent.start.uicomponent.util.LogUtil;
import com.tencent.start.uicomponent.event.LayoutVisibilityListener;
import com.tencent.start.uicomponent.event.StickGestureDetector;

public class StartButtonElement extends AppCompatButton implements LayoutVisibilityListener,
    StickGestureDetector.StickListener, StickGestureDetector.TouchListener {

    /**
     * Values for buttonType, matching the integers of the elementBtnType attribute.
     */
    public static final int BUTTON_CLICK = 1;
    public static final int BUTTON_TOGGLE = 2;

    /**
     * Set by a posted lookup in initAttributes; null until that runs, or if the parent holds no
     * view with rouletteId.
     */
    public StartRouletteElement rouletteElement;

    /**
     * Indexed by keyCode: entries 0 to 9 and 18 to 19 hold label strings, and -1 at 10 to 17 means
     * no label is shown.
     */
    public final int[] buttonLabelIds = {
        R.string.button_a, R.string.button_b, R.string.button_x, R.string.button_y, R.string.button_lb,
        R.string.button_rb, R.string.button_select, R.string.button_start, R.string.button_ls, R.string.button_rs,
        -1, -1, -1, -1, -1, -1, -1, -1, R.string.button_lt, R.string.button_rt
    };
    public int buttonType;
    /**
     * -1 means no key code is configured; the value is passed unchanged to the listener.
     */
    public int keyCode;
    public boolean showKeyCodeText;
    /**
     * Milliseconds the button stays disabled after a roulette block is released; 0 turns this off.
     */
    public int disableInterval;
    public int rouletteId;
    /**
     * Fraction of half the view width within which a stick release counts as cancel.
     */
    public float cancelRadiusPercent;
    public StickGestureDetector touchHandler;

    /**
     * Held state in toggle mode; it flips on each ACTION_UP.
     */
    public boolean toggledOn;

    public StartButtonEventListener eventListener;

    /**
     * Defaults are assigned before initAttributes so that XML attributes can override them.
     */
    public StartButtonElement(Context context) {
        super(context);

        buttonType = BUTTON_CLICK;
        keyCode = -1;
        showKeyCodeText = false;
        disableInterval = 0;
        rouletteId = -1;
        cancelRadiusPercent = 0.8f;

        toggledOn = false;

        eventListener = null;
        initAttributes(context, null, 0);

    }

    /**
     * Only an active toggle is reset. This clears its visual state and sends a release, so the key
     * is not left held while the layout is hidden.
     */
    @Override
    public void onLayoutHide() {
        if (buttonType == BUTTON_TOGGLE && toggledOn) {
            toggledOn = false;

            setPressed(false);
            setSelected(false);

            if (eventListener != null) {
                eventListener.onButtonKey(this, getElementKeyCode(), false);
            }

        }
    }

    @Override
    public void onLayoutShow() {

    }

    public StartButtonElement(Context context, AttributeSet attrs) {
        super(context, attrs);

        buttonType = BUTTON_CLICK;
        keyCode = -1;
        showKeyCodeText = false;
        disableInterval = 0;
        rouletteId = -1;
        cancelRadiusPercent = 0.8f;

        toggledOn = false;

        eventListener = null;
        initAttributes(context, attrs, 0);
    }

    public StartButtonElement(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        buttonType = BUTTON_CLICK;
        keyCode = -1;
        showKeyCodeText = false;
        disableInterval = 0;
        rouletteId = -1;
        cancelRadiusPercent = 0.8f;

        toggledOn = false;

        eventListener = null;
        initAttributes(context, attrs, defStyle);
    }

    public void setEventListener(StartButtonEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public int getElementKeyCode() {
        return keyCode;
    }

    /**
     * A label is set only when showKeyCodeText is on and the code has an entry other than -1;
     * otherwise any existing text is kept.
     */
    public void setElementKeyCode(int keyCode) {
        this.keyCode = keyCode;
        if (keyCode >= 0 && showKeyCodeText && keyCode < buttonLabelIds.length
            && buttonLabelIds[keyCode] != -1) {
            setText(buttonLabelIds[keyCode]);
            setTextColor(ContextCompat.getColor(getContext(), R.color.start_cloud_game_button_text_color));
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled button, for example during disableInterval, consumes touches without acting
        // on them, so they do not reach views behind it.
        if (!isEnabled()) {
            return true;
        }

        return touchHandler.handleTouchEvent(event);
    }

    /**
     * Called by the detector as its touch listener; getActionMasked strips the pointer index bits,
     * so only the base action is compared.
     */
    @Override
    public boolean onTouch(MotionEvent event) {
        int action = event.getActionMasked();
        switch (buttonType) {
            case BUTTON_CLICK:
                // The pressed look and the key event are both skipped when no listener is set.
                if (action == MotionEvent.ACTION_DOWN) {
                    if (eventListener != null) {
                        setPressed(true);
                        eventListener.onButtonKey(this, getElementKeyCode(), true);
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (eventListener != null) {
                        setPressed(false);
                        eventListener.onButtonKey(this, getElementKeyCode(), false);
                    }
                }
                // performClick runs only on a real lift, not on cancel.
                if (action == MotionEvent.ACTION_UP) {
                    performClick();
                }
                break;
            case BUTTON_TOGGLE:
                if (action == MotionEvent.ACTION_DOWN) {
                    setPressed(true);
                } else if (action == MotionEvent.ACTION_UP) {
                    toggledOn = !toggledOn;

                    setPressed(false);
                    setSelected(toggledOn);

                    // With a roulette attached, toggling on clears bit 0 of the detector mode and
                    // toggling off sets it again, e.g. mode 3 becomes 2. The detector is updated
                    // only when the bit actually changes.
                    if (rouletteId != -1) {
                        // 开关打开时清除手势模式的最低位，关闭时重新置位
                        int mode = touchHandler.getMode();
                        if (toggledOn) {
                            if ((mode & 1) != 0) {
                                mode &= ~1;
                                touchHandler.setMode(mode);
                            }
                        } else {
                            if ((mode & 1) == 0) {
                                mode |= 1;
                                touchHandler.setMode(mode);
                            }
                        }
                    }

                    // Reports the new toggle state: true presses the key, false releases it.
                    if (eventListener != null) {
                        eventListener.onButtonKey(this, getElementKeyCode(), toggledOn);
                    }
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * The cancel radius scales with the width, e.g. width 200 with 0.8 gives 80. A drag within it
     * highlights the cancel block; a drag beyond it highlights the block at the drag angle.
     */
    @Override
    public boolean onStickPos(int radius, double angle) {
        if (rouletteElement != null) {
            int cancelRadius = (int) (cancelRadiusPercent * getWidth() / 2.0f);
            if (radius <= cancelRadius) {
                rouletteElement.selectCancelBlock();
            } else {
                rouletteElement.selectRouletteBlock(angle);
            }

            setPressed(true);
            setSelected(false);
        }

        return true;
    }

    /**
     * Uses the same radius split as onStickPos, but only releasing a real block can start the
     * disable period.
     */
    @Override
    public boolean onStickRelease(int radius, double angle) {
        if (rouletteElement != null) {
            int cancelRadius = (int) (cancelRadiusPercent * getWidth() / 2.0f);
            if (radius <= cancelRadius) {
                rouletteElement.releaseCancelBlock();
            } else {
                rouletteElement.releaseRouletteBlock(angle);

                // The button disables itself, and a delayed Runnable on this view re-enables it
                // after disableInterval milliseconds.
                if (disableInterval > 0) {
                    setEnabled(false);

                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setEnabled(true);
                        }
                    }, disableInterval);
                }
            }

            setPressed(false);
            setSelected(false);
        }

        return true;
    }

    /**
     * keyCode and showKeyCodeText are both read before the label check, so their order in XML does
     * not matter.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
            attrs, R.styleable.StartButtonElement, defStyle, 0);

        if (a.hasValue(R.styleable.StartButtonElement_elementBtnType)) {
            buttonType = a.getInt(
                R.styleable.StartButtonElement_elementBtnType,
                buttonType);
        }
        if (a.hasValue(R.styleable.StartButtonElement_elementBtnCode)) {
            keyCode = a.getInt(R.styleable.StartButtonElement_elementBtnCode, -1);
        }
        if (a.hasValue(R.styleable.StartButtonElement_elementShowBtnCodeText)) {
            showKeyCodeText = a.getBoolean(R.styleable.StartButtonElement_elementShowBtnCodeText,
                false);
        }
        if (keyCode >= 0 && showKeyCodeText && keyCode < buttonLabelIds.length
            && buttonLabelIds[keyCode] != -1) {
            setText(buttonLabelIds[keyCode]);
            setTextColor(ContextCompat.getColor(getContext(), R.color.start_cloud_game_button_text_color));
        }
        if (a.hasValue(R.styleable.StartButtonElement_elementDisableInterval)) {
            disableInterval = a
                .getInt(R.styleable.StartButtonElement_elementDisableInterval, 0);
        }

        if (a.hasValue(R.styleable.StartButtonElement_elementRouletteId)) {
            rouletteId = a.getResourceId(R.styleable.StartButtonElement_elementRouletteId, -1);
        }
        // Both lookups are deferred with post because the parent and the view size are not
        // available during construction. The roulette search covers the parent and its
        // descendants.
        if (rouletteId != -1) {
            post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup root = (ViewGroup) getParent();
                    if (root != null) {
                        rouletteElement = root.findViewById(rouletteId);
                    }
                    LogUtil.info("StartButtonElement", "findRouletteElement return " + rouletteElement);
                }
            });
            // With a roulette, this view is both stick listener and touch listener, so it receives
            // positions as well as raw actions.
            touchHandler = new StickGestureDetector(getContext(), this, this);
            post(new Runnable() {
                @Override
                public void run() {
                    int width = getWidth();
                    int height = getHeight();
                    touchHandler.setOrigin(width / 2, height / 2);
                }
            });
        } else {
            // Without a roulette, only the touch listener is given, so the stick callbacks are not
            // wired through the detector.
            touchHandler = new StickGestureDetector(getContext(), null, this);

        }

        // Read after the detector is created; onStickPos and onStickRelease read it only when they
        // run.
        if (a.hasValue(R.styleable.StartButtonElement_elementRouletteCancelRadiusPercent)) {
            cancelRadiusPercent = a.getFloat(
                R.styleable.StartButtonElement_elementRouletteCancelRadiusPercent,
                cancelRadiusPercent);
        }
        // The TypedArray is released after every attribute has been read.
        a.recycle();
    }

    /**
     * isPressed is true for a press and false for a release; keyCode is the button's configured
     * code, which may be -1.
     */
    public interface StartButtonEventListener {

        void onButtonKey(StartButtonElement element, int keyCode, boolean isPressed);
    }
}
