/*
 * Container that collects roulette block children as they are added, keeping one as the cancel
 * block and the rest in an ordered list, and turns an angle into a highlighted block. The select
 * methods show the roulette and move the highlight. They send a short press and release of the
 * roulette's own key code only when the roulette was hidden before the call. The release methods
 * highlight the final block, hide the roulette, and send a press followed by a delayed release.
 * They use the chosen block's key code, or the roulette's own code on cancel. A TYPE_CANCEL child
 * and at least one other block must be added before any select or release call.
 */
package com.tencent.start.uicomponent.element;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tencent.start.uicomponent.R;
import com.tencent.start.uicomponent.util.LogUtil;

import java.util.ArrayList;

/**
 * <pre>
 * 显示指令选项(转盘)
 *    <declare-styleable name="StartRouletteElement" />
 * </pre>
 */
public class StartRouletteElement extends ConstraintLayout {

    /**
     * Receives each simulated key press with btnPressed true and, after a posted delay, the
     * matching release with false.
     */
    public interface StartRouletteKeyEventListener {

        void onRouletteButtonKey(StartRouletteElement view, int btnCode, boolean btnPressed);
    }

    public final int delayMs = 32;
    public final int holdDelayMs = 500;

    public ArrayList<StartRouletteBlockElement> blocks = new ArrayList<>();
    public StartRouletteBlockElement cancelBlock;
    public int btnCode = -1;
    public boolean holdEnabled = false;
    public int disabledIndex = -1;
    public StartRouletteKeyEventListener eventListener = null;

    public StartRouletteElement(Context context) {
        super(context);
        initAttrs(context, null, 0);
    }

    public StartRouletteElement(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs, 0);
    }

    public StartRouletteElement(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr);
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StartRouletteElement, defStyleAttr, 0);

        if (ta.hasValue(R.styleable.StartRouletteElement_rouletteBtnCode)) {

            btnCode = ta.getInt(R.styleable.StartRouletteElement_rouletteBtnCode, btnCode);
        }

        if (ta.hasValue(R.styleable.StartRouletteElement_rouletteBlockBtnHold)) {

            holdEnabled = ta.getBoolean(R.styleable.StartRouletteElement_rouletteBlockBtnHold, holdEnabled);
        }

        ta.recycle();
    }

    /**
     * Clears every highlight and reapplies disabledIndex, so every block except the one at that
     * index is enabled, and -1 leaves all of them enabled. cancelBlock must already be set when
     * this runs.
     */
    private void resetBlockStates() {

        cancelBlock.setSelected(false);

        for (int i = 0; i < blocks.size(); i++) {

            StartRouletteBlockElement block = blocks.get(i);
            block.setEnabled(i != disabledIndex);
            block.setSelected(false);
        }
    }

    /**
     * 选中取消区块
     */
    public void selectCancelBlock() {

        int originVisibility = this.getVisibility();

        this.setVisibility(View.VISIBLE);

        resetBlockStates();

        cancelBlock.setSelected(true);

        // Compares against the visibility saved before the forced VISIBLE above. Only the call
        // that first shows the roulette sends the key, and later calls while it is shown just move
        // the highlight.
        if (originVisibility == View.GONE || originVisibility == View.INVISIBLE) {

            if (null != eventListener) {

                eventListener.onRouletteButtonKey(this, btnCode, true);

                // The release is posted delayMs (32 ms) later on the view's thread, so the
                // receiver gets the press and the release as separate events.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onRouletteButtonKey(StartRouletteElement.this, btnCode, false);
                    }
                }, delayMs);
            }
        }

        LogUtil.info("StartRouletteElement", "selectCancelBlock");
    }

    private double toDegrees(double radian) {

        // Converts radians to degrees and adds 90, so an input in (-π, π] ends in [0, 360). For
        // example, 0 gives 90, -π/2 gives 0, π gives 270, and -3π/4 gives -45, which becomes 315.
        double degrees = radian * 180.0 / Math.PI + 90.0;

        if (degrees < 0.0) {

            degrees += 360.0;
        }

        return degrees;
    }

    /**
     * 选中区块
     *
     * @param angle 角度
     */
    public void selectRouletteBlock(double angle) {

        int originVisibility = this.getVisibility();

        this.setVisibility(View.VISIBLE);

        resetBlockStates();

        // Each block covers an equal arc of 360 / size degrees, counted from zero in the order the
        // blocks were added. For example, four blocks make 90-degree arcs, and angle 0 gives 90 /
        // 90, which is index 1. The degrees must stay below 360 for the index to stay inside the
        // list.
        int index = (int) (toDegrees(angle) / (360.0 / (double) blocks.size()));

        StartRouletteBlockElement block = blocks.get(index);

        block.setSelected(true);

        if (originVisibility == View.GONE || originVisibility == View.INVISIBLE) {

            if (null != eventListener) {

                eventListener.onRouletteButtonKey(this, btnCode, true);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onRouletteButtonKey(StartRouletteElement.this, btnCode, false);
                    }
                }, delayMs);
            }
        }

        LogUtil.info("StartRouletteElement", "selectRouletteBlock " + index);
    }

    /**
     * 释放取消区块
     */
    public void releaseCancelBlock() {

        resetBlockStates();

        // The cancel block stays highlighted while the roulette is hidden. The key sent is the
        // roulette's own btnCode, whether or not the roulette was visible.
        cancelBlock.setSelected(true);

        this.setVisibility(View.GONE);

        if (null != eventListener) {

            eventListener.onRouletteButtonKey(this, btnCode, true);

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    eventListener.onRouletteButtonKey(StartRouletteElement.this, btnCode, false);
                }
            }, delayMs);
        }

        LogUtil.info("StartRouletteElement", "releaseCancelBlock");
    }

    /**
     * 释放区块
     *
     * @param angle 角度
     */
    public void releaseRouletteBlock(double angle) {

        resetBlockStates();

        int index = (int) (toDegrees(angle) / (360.0 / (double) blocks.size()));

        final StartRouletteBlockElement block = blocks.get(index);

        block.setSelected(true);

        this.setVisibility(View.GONE);

        if (null != eventListener) {

            // Unlike the other paths, this sends the chosen block's code. The release waits
            // holdDelayMs (500 ms) instead of delayMs (32 ms) when holdEnabled is set.
            eventListener.onRouletteButtonKey(this, block.getBtnCode(), true);

            postDelayed(new Runnable() {

                @Override
                public void run() {
                    eventListener.onRouletteButtonKey(StartRouletteElement.this, block.getBtnCode(), false);
                }

            }, holdEnabled ? holdDelayMs : delayMs);
        }

        LogUtil.info("StartRouletteElement", "releaseRouletteBlock " + index);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);

        // Only roulette blocks are sorted. The first TYPE_CANCEL child becomes cancelBlock, later
        // cancel children are logged and kept out of both slots, and every other type is appended.
        // Child order therefore fixes which arc each index covers.
        if (child instanceof StartRouletteBlockElement) {

            StartRouletteBlockElement block = (StartRouletteBlockElement) child;

            if (block.getBlockType() == StartRouletteBlockElement.TYPE_CANCEL) {

                if (null == cancelBlock) {

                    cancelBlock = block;

                } else {

                    LogUtil.warn("StartRouletteElement", "Found more than one ROULETTE_CANCEL_BLOCK");
                }

            } else {

                blocks.add(block);
            }

            LogUtil.info("StartRouletteElement", "onViewAdded " + child);
        }
    }

    /**
     * Takes effect at the next resetBlockStates, which runs in every select or release call. An
     * index outside the list disables nothing.
     */
    public void setDisabledIndex(int index) {

        disabledIndex = index;
    }

    public void setEventListener(StartRouletteKeyEventListener listener) {
        this.eventListener = listener;
    }
}
