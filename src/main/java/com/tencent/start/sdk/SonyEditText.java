/*
 * Turns an EditText into a pipe for key events and typed text. It forwards every key down and up
 * to a registered listener before normal handling, and reports typed text through commit
 * callbacks. After each change it reports the part added since the last reported text, then clears
 * the field, so text does not pile up on screen. The last reported text, committedText, is the
 * only state shared between the watcher and clearText.
 */
package com.tencent.start.sdk;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.tencent.start.sdk.logging.Logger;

public class SonyEditText extends EditText {
    /**
     * Null until setStartEditKeyListen is called; while null, keys get only default handling and
     * typed text is cleared without being reported.
     */
    private StartEditKeyListener keyListener = null;
    /**
     * Last full text sent to the listener; the next change is compared with it even though the
     * field itself was cleared.
     */
    private String committedText = "";


    public interface StartEditKeyListener {
        void onStartEditKeyEvent(int keyCode, KeyEvent event, boolean isKeyDown);
        void onStartEditCommitText(String text);
    }

    /**
     * Every constructor ends in setupListeners, so the watchers are installed however the view is
     * created.
     */
    public SonyEditText(Context context) {
        super(context);
        setupListeners(context);
    }

    public SonyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupListeners(context);
    }

    public SonyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupListeners(context);
    }

    public SonyEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupListeners(context);
    }

    /**
     * Returning true marks this view as a text editor, which lets a soft keyboard attach to it.
     */
    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    /**
     * The listener sees the key before EditText does; the return value still comes from the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyListener != null) {
            keyListener.onStartEditKeyEvent(keyCode, event, true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyListener != null) {
            keyListener.onStartEditKeyEvent(keyCode, event, false);
        }
        return super.onKeyUp(keyCode, event);
    }

    public void setStartEditKeyListen(StartEditKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    /**
     * Resetting committedText as well means the next input is compared with an empty string and
     * sent whole.
     */
    public void clearText() {
        this.setText("");
        committedText = "";
    }

    private void setupListeners(Context context) {
        // Returning false leaves the key unconsumed, so dispatch goes on to onKeyDown and onKeyUp.
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Logger.ignore( "StartEditText OnKeyListener " + event);
                return false;
            }
        });
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger.ignore("StartEditText beforeTextChanged " + s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.ignore("StartEditText afterTextChanged " + s + s.length());
                // Empty text, such as after the clear below, reports nothing.
                if (keyListener != null && s.length() != 0) {
                    String newText = s.toString();
                    String diff = newText;
                    // Only a strict extension that starts with the old text is diffed. Example:
                    // committed "ab", new "abc" sends "c". Otherwise the whole text is sent.
                    if (newText.startsWith(committedText) && !newText.equals(committedText)) {
                        diff = newText.substring(committedText.length());
                    }

                    Logger.ignore("StartEditText diff " + diff);
                    keyListener.onStartEditCommitText(diff);
                    committedText = newText;
                }

                // Clearing runs even with no listener. Because committedText keeps the old text,
                // the next entry usually does not start with it and is sent whole: committed
                // "abc", new "d" sends "d".
                SonyEditText.this.getEditableText().clear();

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.ignore("StartEditText onTextChanged " + s + "start:" + start + "before:" + before + "count:" + count);
            }
        });

    }

};
