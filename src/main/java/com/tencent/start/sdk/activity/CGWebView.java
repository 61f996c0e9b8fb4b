package com.tencent.start.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.start.sdk.logging.Logger;
import com.tencent.start.sdk.util.NetUtils;

import java.io.File;

public class CGWebView extends WebView {

    public static class BaseWebChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // A new-window request gets the requesting view itself as the transport target, so
            // content meant for a popup opens in place; returning true tells WebView the request
            // was handled.
            WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport) resultMsg.obj;
            webViewTransport.setWebView(webView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Every geolocation prompt is answered with allow=false and retain=false, so the
            // origin is asked again next time rather than remembered.
            callback.invoke(origin, false, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @JavascriptInterface
        public void onReload() {

        }

    }


    public Context context;

    /**
     * Last client installed through setWebChromeClient; the URL handler reads it to reach
     * onReload.
     */
    public WebChromeClient chromeClient;

    /**
     * Bundled asset page shown on main-frame HTTP and SSL errors; shouldOverrideUrlLoading lets it
     * load without interception.
     */
    public final String errorPageUrl = "file:///android_asset/error_handle.html";

    public CGWebView(Context context) {
        super(context);
        this.context = context;
        setUpWebView();
    }

    public CGWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setUpWebView();
    }

    public CGWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setUpWebView();
    }
    /**
     * Recording the client here means a replacement client also becomes the target of the start-js
     * reload hook.
     */
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client);
        this.chromeClient = client;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        WebSettings settings = getSettings();
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        // configureWindows runs later and sets this to false, so the final value is false.
        settings.setSupportMultipleWindows(true);
        configureCache(settings);
        configureWindows(settings);
        // Goes through the override above, so chromeClient is set before any page loads.
        setWebChromeClient(new BaseWebChromeClient());
        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Logger.info("WebView onReceivedError request " + request + " error " + error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Logger.warn("WebView onReceivedHttpError request " + request + " errorResponse " + errorResponse);
                // Subresource failures such as a missing image are only logged; a null request is
                // treated like a main-frame failure.
                if (request != null && !request.isForMainFrame()) {
                    return;
                }
                view.loadUrl(errorPageUrl);
                // Drops the back/forward list recorded so far.
                view.clearHistory();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base handler cancels the request, so the page with the certificate error
                // does not load before the error page replaces it.
                super.onReceivedSslError(view, handler, error);
                Logger.warn("WebView onReceivedSslError handler " + handler + " error " + error);
                view.loadUrl(errorPageUrl);
                view.clearHistory();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself; null and the error page
                // take that path, so loading the error page is not routed through this method
                // again.
                if (url == null) {
                    return false;
                }

                if (url.equals(errorPageUrl)){
                    return false;
                }

                if (url.startsWith("start-js://")) {
                    if (url.endsWith("reload")) {
                        CGWebView.BaseWebChromeClient client = (CGWebView.BaseWebChromeClient) CGWebView.this.chromeClient;
                        if (client != null) {
                            client.onReload();
                        }
                    }
                    return true; // 如果 URL 以 "start-js://" 开头，返回 true
                }

                // The listed schemes are handed to another app. If startActivity throws, for
                // example because no app handles the scheme, the URL is still reported as handled,
                // so the WebView never tries to load it.
                try {
                    if (url.startsWith("weixin://") || url.startsWith("alipays://")
                            || url.startsWith("mailto://") || url.startsWith("tel://")
                            || url.startsWith("dianping://") || url.startsWith("mqqapi://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }

                // Other URLs are loaded explicitly in this view and true is returned, so links
                // stay inside it instead of going to a browser.
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Network availability is checked once, at setup. Online uses normal caching; offline prefers
     * cached content even when it has expired.
     */
    private void configureCache(WebSettings settings) {
        if (NetUtils.isNetworkAvailable(this.context)) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        File cacheDir = this.context.getCacheDir();
        // DOM storage and the web database are enabled only when the app cache directory exists.
        if (cacheDir != null) {
                String cacheDirPath = cacheDir.getAbsolutePath();

                settings.setDomStorageEnabled(true);
                settings.setDatabaseEnabled(true);
            }
    }

    private void configureWindows(WebSettings settings) {
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

}
