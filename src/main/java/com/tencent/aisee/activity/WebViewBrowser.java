/*
 * Displays the page whose address comes in the "url" extra inside a WebView with file access
 * turned off. When there is no network, an error layout is shown instead, and tapping it retries
 * the load. Page file inputs go through the WebChromeClient: the page's callback is kept in
 * mUploadMessage, a chooser is started through FileChooserUtil, and onActivityResult with request
 * code 2 hands the picked Uri back and clears the field. When storage permission is not yet held,
 * onShowFileChooser leaves a PermissionListener that onRequestPermissionsResult calls for request
 * code 6, and the chooser opens only on success.
 */
package com.tencent.aisee.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.tencent.aisee.R;
import com.tencent.aisee.proguard.AppSettingsLauncher;
import com.tencent.aisee.proguard.FileChooserUtil;
import com.tencent.aisee.proguard.NetworkUtil;
import com.tencent.aisee.proguard.PermissionUtil;

import java.util.ArrayList;

public class WebViewBrowser extends BaseAbstractActivity {

    public WebView mWebView;
    public Activity context;
    /**
     * Listener for the pending storage permission request; it is replaced each time
     * onShowFileChooser has to ask for permission.
     */
    public PermissionListener mListener;

    //回调接口
    public ValueCallback mUploadMessage;
    public LinearLayout networkErrorLayout;
    /**
     * True from onPageStarted until onPageFinished of the current page.
     */
    public boolean isLoading;

    /**
     * 检查网络状态
     */
    public void checkNetworkStatus(String url) {
        // Only one of the two views is visible at a time, and loadUrl runs only when the check
        // passes, so an offline start loads nothing until the error layout is tapped.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            networkErrorLayout.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        } else {
            networkErrorLayout.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            mWebView.loadUrl(url);
        }
    }

    /**
     * Kept so that a tap on the error layout can retry the same address.
     */
    public String url;

    @Override
    public int getContentViewId() {
        return R.layout.com_tencent_aisee_show_website;
    }

    @Override
    public void initData() {
        url = getIntent().getStringExtra("url");
        // An empty or missing extra leaves the WebView without any page.
        if (!TextUtils.isEmpty(url)) {
            Log.d(WebViewBrowser.class.getSimpleName(), "url:" + url);
            checkNetworkStatus(url);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initViews(Bundle savedInstanceState) {
        context = WebViewBrowser.this;
        mWebView = (WebView) findViewById(R.id.webview);
        networkErrorLayout = findViewById(R.id.error_layout);
        networkErrorLayout.setOnClickListener(this);
        WebSettings settings = mWebView.getSettings();
        // JavaScript and DOM storage stay on for page scripts, while file access and the two
        // file-URL cross-origin permissions are off; LOAD_NO_CACHE makes each load skip the cache.
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBlockNetworkImage(false);
        // Mixed content is blocked only above API 21; earlier releases keep their default.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Removes any JavaScript interfaces under these three names so that page scripts cannot
        // reach objects registered under them.
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");

        // Remote WebView debugging follows the app's debuggable flag; this switch is static and
        // applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        //设置setWebViewClient
        setWebViewClient();

        //设置setWebChromeClient
        setWebChromeClient();
    }

    @Override
    public void setTitle() {
        setTitle(getString(R.string.feedback_detail));
    }

    //设置WebViewClient
    public void setWebViewClient() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // A null URL returns false and is left to the WebView. Every other URL is loaded
                // in this same WebView with true returned, so links never leave the activity.
                if (url == null) {
                    return false;
                }
                webView.loadUrl(url);
                return true;
            }

            //证书校验失败时取消加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (isLoading) {
                    isLoading = false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isLoading = true;
            }
        });
    }

    /**
     * 设置WebChromeClient
     */
    public void setWebChromeClient() {
        mWebView.setWebChromeClient(new WebChromeClient() {
            // These openFileChooser overloads carry no @Override because they match hidden methods
            // that older WebView releases call. Each first completes any pending callback with
            // null, so the earlier input is not left waiting, then stores the new one and opens
            // the chooser without the permission check used in onShowFileChooser.
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = uploadMsg;
                FileChooserUtil.launchChooserLegacy(mContext);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = uploadMsg;
                FileChooserUtil.launchChooserLegacy(mContext);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String
                    capture) {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = uploadMsg;
                FileChooserUtil.launchChooserLegacy(mContext);
            }

            @Override
            @SuppressLint("NewApi")
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient
                    .FileChooserParams fileChooserParams) {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = filePathCallback;

                // If storage permission is already held, the chooser opens at once; otherwise the
                // listener waits for onRequestPermissionsResult. On fail, the stored callback
                // stays pending until the next chooser request completes it with null.
                if (PermissionUtil.requestStoragePermissions(mContext)) {
                    FileChooserUtil.launchChooser(mContext);
                } else {
                    setPermissionListener(new PermissionListener() {
                        @Override
                        public void success() {
                            FileChooserUtil.launchChooser(mContext);
                        }

                        @Override
                        public void fail() {

                        }
                    });
                }

                // Always returns true
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request code 2 are delivered to mUploadMessage; other codes are left to
        // the base class.
        if (requestCode == 2) {
            if (mUploadMessage == null) {
                return;
            }
            // A missing Intent or any result code other than RESULT_OK gives null, which is
            // delivered as an empty array so the page's input is released; for example,
            // RESULT_CANCELED with data present still yields Uri[]{}.
            Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;

            if (result != null) {
                mUploadMessage.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessage.onReceiveValue(new Uri[]{});
            }

            // Cleared after delivery because a callback is answered once; the next chooser request
            // then finds nothing pending.
            mUploadMessage = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back steps through the WebView history first and closes the activity only when no
        // history is left, while close always finishes.
        if (id == R.id.iv_back) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        }

        if (id == R.id.iv_close) {
            finish();
        }

        if (id == R.id.error_layout) {
            checkNetworkStatus(url);
        }
    }

    /**
     * Loads an empty page and clears history before destroy(), then nulls the field so nothing
     * touches the destroyed view; all of this runs before super.onDestroy().
     */
    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            mWebView.destroy();
            mWebView = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both branches return true and consume the back key, so the default back handling never
        // runs for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  //表示按返回键 时的操作
            if (mWebView.canGoBack()) {
                mWebView.goBack();   //后退
            } else {
                finish();   //彻底退出
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Replaces any earlier listener; only the latest one is called when a permission result
     * arrives.
     */
    public void setPermissionListener(PermissionListener l) {
        this.mListener = l;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Collects the indices of refused entries in grantResults and lists their names from
        // permissions in a dialog whose button opens this app's settings and finishes the
        // activity. fail() is called as soon as the dialog shows, and success() is called only
        // when nothing was refused. Example: results {GRANTED, DENIED} list only the second name,
        // and an empty grantResults counts as nothing refused.
        switch (requestCode) {
            case 6:
                ArrayList<Integer> refusedPermissions = new ArrayList<>();
                int index = 0;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        refusedPermissions.add(index);
                    }
                    index++;
                }
                if (!refusedPermissions.isEmpty()) {
                    StringBuilder message = new StringBuilder("无法获取此权限: \n");
                    for (int indexRefusedPermission : refusedPermissions) {
                        message.append(permissions[indexRefusedPermission]);
                        message.append("\n");
                    }
                    message.append("请手动设置");

                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle("警告");
                    alertDialog.setMessage(message.toString());
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "去设置", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AppSettingsLauncher.launchAppSettings(mContext, mContext.getPackageName());
                            dialog.dismiss();
                            finish();
                        }
                    });
                    alertDialog.show();
                    mListener.fail();
                } else {
                    mListener.success();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Callbacks for the storage permission request raised by onShowFileChooser.
     */
    public interface PermissionListener {
        void success();
        void fail();
    }
}
