/*
 * Builds and shows a styled alert dialog from a custom layout. The constructor only stores the
 * texts, sizes, theme and listener. Each buildDialog call inflates a fresh layout, fills the
 * tagged views and wires each button to dismiss the dialog and then call the listener. After
 * show() it sizes the window, applies immersive full-screen flags and installs the layout as the
 * window content, so the caller receives a dialog that is already visible.
 */
package com.tencent.start.uicomponent.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

/**
 * Builds a non-cancelable dialog from a layout whose views are found by tag. "message" and
 * "first_button" must exist, while "sub_message", "second_button" and "divider" are optional.
 */
public class CustomAlertDialog {

    public
    @NonNull
    final Context context;
    public int layoutRes;
    public int themeRes;
    public int width;
    public int height;
    public
    @NonNull
    final String message;
    public
    @Nullable
    final String subMessage;
    public
    @NonNull
    final String firstButtonText;
    public
    @Nullable
    final String secondButtonText;
    public
    @Nullable
    final Listener listener;

    /**
     * Nothing is inflated here, so one instance can build several dialogs, and all of them call
     * the same listener.
     */
    public CustomAlertDialog(@NonNull Context context, int layoutRes, int themeRes, int width, int height,
                        @NonNull String message,
                        @Nullable String subMessage,
                        @NonNull String firstButtonText,
                        @Nullable String secondButtonText,
                        @Nullable Listener listener) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.themeRes = themeRes;
        this.width = width;
        this.height = height;
        this.message = message;
        this.subMessage = subMessage;
        this.firstButtonText = firstButtonText;
        this.secondButtonText = secondButtonText;
        this.listener = listener;
    }

    /**
     * The button handlers read this at click time. listener is final, so every dialog from one
     * instance reports to the same object.
     */
    public static Listener getListener(CustomAlertDialog alertDialog) {
        return alertDialog.listener;
    }

    /**
     * Returns null when the context is a finishing Activity. Otherwise the dialog has already been
     * shown when it is returned, provided it has a window.
     */
    public Dialog buildDialog() {
        // Non-Activity contexts skip this check, and callers must handle the null result.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        // Not cancelable, so back and outside taps do nothing and only the buttons close it.
        final AlertDialog dialog = new AlertDialog.Builder(context, themeRes)
                .setCancelable(false)
                .create();
        // Inflating with a null root drops the root view's layout width and height, so the window
        // parameters set below decide the size.
        View layout = LayoutInflater.from(context).inflate(layoutRes, null);
        // findViewWithTag returns null for a missing tag. message and first_button are used
        // without a check, so a layout lacking either throws a NullPointerException here.
        TextView message = layout.findViewWithTag("message");
        message.setText(this.message);
        TextView subMessage = layout.findViewWithTag("sub_message");
        // A null subMessage hides its view instead of leaving it empty.
        if (subMessage != null) {
            if (this.subMessage != null) {
                subMessage.setText(this.subMessage);
            } else {
                subMessage.setVisibility(View.GONE);
            }
        }

        Button firstButton = layout.findViewWithTag("first_button");
        firstButton.setText(this.firstButtonText);
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, and a null listener is
                // skipped.
                dialog.dismiss();
                if (getListener(CustomAlertDialog.this) != null) {
                    getListener(CustomAlertDialog.this).onFirstClick();
                }
            }
        });

        // Without a second_button view, secondButtonText is ignored and no second callback can
        // fire.
        Button secondButton = layout.findViewWithTag("second_button");
        if (secondButton != null) {
            if (this.secondButtonText != null) {
                secondButton.setText(this.secondButtonText);
                secondButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (getListener(CustomAlertDialog.this) != null) {
                            getListener(CustomAlertDialog.this).onSecondClick();
                        }
                    }
                });
            } else {
                // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
                secondButton.setVisibility(View.GONE);
            }
        }
        View divider = layout.findViewWithTag("divider");
        if (divider != null) {
            // The divider is shown only together with a second button.
            divider.setVisibility(secondButtonText != null ? View.VISIBLE : View.GONE);
        }

        Window window = dialog.getWindow();
        if (window != null) {
            // The window is made non-focusable while show() runs and is made focusable right
            // after. This keeps the immersive system UI from being reset when the dialog gains
            // focus.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // The attributes are read after show(), and setAttributes applies the changes to the
            // live window.
            WindowManager.LayoutParams params = window.getAttributes();

            // A negative size means MATCH_PARENT. Otherwise the value is in dp and is truncated
            // after scaling: 300 at density 2.75 gives 825 px.
            if (width < 0) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                params.width = (int) (width * context.getResources().getDisplayMetrics().density);
            }
            if (height < 0) {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                params.height = (int) (height * context.getResources().getDisplayMetrics().density);
            }
            window.setAttributes(params);
            // Immersive sticky mode lets a swipe reveal the system bars for a moment before they
            // hide again.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
            // The content view is set after show(), and it replaces the AlertDialog's own content.
            window.setContentView(layout);
        }
        return dialog;
    }

    /**
     * onSecondClick fires only when the layout has a second button and secondButtonText is set;
     * each callback runs after the dialog is dismissed.
     */
    public interface Listener {
        void onFirstClick();

        void onSecondClick();
    }
}
