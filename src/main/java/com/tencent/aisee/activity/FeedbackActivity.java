package com.tencent.aisee.activity;

import android.net.Uri;

import com.google.gson.Gson;
import com.tencent.aisee.R;
import com.tencent.aisee.global.GlobalConfig;
import com.tencent.aisee.proguard.DeviceInfoUtil;
import com.tencent.aisee.proguard.RsaUtil;

/**
 * The AiSee H5 feedback page. The page URL given by AiSee ("url") gets the product's appId and
 * pid, the mode, the encrypted user and device fields ("data") and the host's properties as JSON
 * ("custom").
 */
public class FeedbackActivity extends WebViewBrowser {

    @Override
    public void initData() {
        GlobalConfig config = GlobalConfig.getInstance();
        Uri.Builder builder = Uri.parse(getIntent().getStringExtra("url")).buildUpon()
                .appendQueryParameter("appId", config.getUploadUrl())
                .appendQueryParameter("pid", String.valueOf(config.getVersionCode()))
                .appendQueryParameter("mode", String.valueOf(getIntent().getIntExtra("mode", config.getScreenWidth())));
        // The current time in milliseconds goes first inside the encrypted text, e.g.
        // "t=<millis>&userId=...".
        String data = RsaUtil.encryptParam("t=" + System.currentTimeMillis() + "&"
                + DeviceInfoUtil.buildRequestParams(this), config.getChannelName());
        // If encryption yields null, the page opens without "data".
        if (data != null) {
            builder.appendQueryParameter("data", data);
        }
        // "custom" is added only when extra params are set.
        if (config.getExtraParams() != null) {
            builder.appendQueryParameter("custom", new Gson().toJson(config.getExtraParams()));
        }
        url = builder.build().toString();
        checkNetworkStatus(url);
    }

    @Override
    public void setTitle() {
        setTitle(getString(R.string.question_feedback));
    }
}
