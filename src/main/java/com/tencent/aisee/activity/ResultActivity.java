/*
 * Builds its only view in code: a centred 18sp TextView. No layout file is used.
 */
package com.tencent.aisee.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.aisee.R;

/**
 * 反馈提交成功页: shows the id ("fid") of the feedback just submitted.
 */
public class ResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.question_feedback));
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(18);
        // If the fid extra is missing, the text reads null after the label.
        textView.setText("提交成功，感谢您的反馈\n反馈编号：" + getIntent().getStringExtra("fid"));
        setContentView(textView);
    }
}
