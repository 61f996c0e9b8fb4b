package com.tencent.aisee.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.aisee.R;

/**
 * Base of AiSee's screens: sets the layout, the title, the views and then the data, in that
 * order. The title bar's back and close buttons, where the layout has them, close the screen.
 */
public abstract class BaseAbstractActivity extends AppCompatActivity implements View.OnClickListener {
    public Context mContext;

    public abstract int getContentViewId();

    public abstract void initViews(Bundle savedInstanceState);

    public abstract void initData();

    public abstract void setTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getContentViewId());
        // A layout may lack either button; only the ones present get this listener.
        for (int id : new int[]{R.id.iv_back, R.id.iv_close}) {
            View button = findViewById(id);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
        // Title, then views, then data: initData may rely on views that initViews set up.
        setTitle();
        initViews(savedInstanceState);
        initData();
    }

    @Override
    public void onClick(View view) {
        // A subclass that overrides onClick must call super to keep back and close working.
        if (view.getId() == R.id.iv_back || view.getId() == R.id.iv_close) {
            finish();
        }
    }
}
