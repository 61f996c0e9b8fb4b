/*
 * Image view for one roulette option. It carries a block type, which is normal by default or
 * cancel, and a key code, which is -1 by default. A containing roulette reads both values when it
 * sorts its children and when a selection is released. Layout attributes set them during
 * construction, and the setters can change them later.
 */
package com.tencent.start.uicomponent.element;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.tencent.start.uicomponent.R;

/**
 * <pre>
 * 显示指令选项(区块)
 *    <declare-styleable name="StartRouletteBlockElement" />
 * </pre>
 */
public class StartRouletteBlockElement extends AppCompatImageView {

    /** 取消区块 */
    public static final int TYPE_CANCEL = 1;

    /** 普通区块 */
    public static final int TYPE_BLOCK = 2;

    /** 区块类型 */
    public int blockType = TYPE_BLOCK;

    /** 区块按键码(KeyCode) */
    public int btnCode = -1;

    public StartRouletteBlockElement(Context context) {
        super(context);
        initAttrs(context, null, 0);
    }

    public StartRouletteBlockElement(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs, 0);
    }

    public StartRouletteBlockElement(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr);
    }

    /**
     * An attribute overwrites its field only when the layout sets it, so the field initializers
     * stay as the defaults.
     */
    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StartRouletteBlockElement, defStyleAttr, 0);

        if (ta.hasValue(R.styleable.StartRouletteBlockElement_rouletteBlockType)) {

            blockType = ta.getInt(R.styleable.StartRouletteBlockElement_rouletteBlockType, blockType);
        }

        if (ta.hasValue(R.styleable.StartRouletteBlockElement_rouletteBlockBtnCode)) {

            btnCode = ta.getInt(R.styleable.StartRouletteBlockElement_rouletteBlockBtnCode, btnCode);
        }

        // The TypedArray has to be recycled once it is read, and nothing may be read from it
        // afterwards.
        ta.recycle();
    }

    public int getBlockType() {
        return blockType;
    }

    /**
     * Changing the type after this view is added to a roulette does not move it between the
     * roulette's cancel slot and its block list, because that split happens when the child is
     * added.
     */
    public void setBlockType(int blockType) {
        this.blockType = blockType;
    }

    public int getBtnCode() {
        return this.btnCode;
    }

    public void setBtnCode(int keyCode) {
        this.btnCode = keyCode;
    }
}
