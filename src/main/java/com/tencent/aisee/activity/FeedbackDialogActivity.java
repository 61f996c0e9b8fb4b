/*
 * The whole screen is one button built in code. Tapping it opens AiSee's feedback FAQ page and
 * closes this screen.
 */
package com.tencent.aisee.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.aisee.AiSee;
import com.tencent.aisee.R;

/**
 * Opened by a shake: offers the feedback page. Closing it lets the next shake open it again.
 */
public class FeedbackDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.question_feedback));
        Button button = new Button(this);
        button.setText(R.string.question_feedback);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AiSee.jumpToFeedbackFaqActivity(FeedbackDialogActivity.this);
                // Finishing after the FAQ page starts means going back from it does not return
                // here.
                finish();
            }
        });
        setContentView(button);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs on every destroy: through the button, back, or the system. The shake flag is
        // cleared whichever way the screen ends.
        AiSee.getInstance().setShake(false);
    }
}
