/*
 * Shows a web page in a ProgressWebView, with the URL and the screen title taken from the
 * launching Intent. initViews reads the extras and finds the view. initListeners then sets the
 * title, turns on JavaScript and zoom controls, installs a client that keeps link navigation
 * inside the same WebView, and loads the URL. The back key steps back through the page history
 * before it closes the screen.
 */
package com.landedex.group.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.widget.ProgressWebView;

public class ComWebViewActivity extends BaseActivity {
    private String url;
    private String title;
    protected ProgressWebView webView;
    /**
     * Callers put the URL under this extra key, while the title uses the literal "title" key
     * instead.
     */
    public static String URL_KEY = "intent.key.web.url";

    private void readIntentExtras() {
        Intent intent = getIntent();
        url = intent.getStringExtra(URL_KEY);
        title = intent.getStringExtra("title");
    }

    @Override
    public int getLayoutId() {
        return R.layout.com_webview_activity;
    }

    @Override
    public void initViews() {
        this.readIntentExtras();
        webView = findViewById(R.id.pgwebview);
    }

    @Override
    public void initListeners() {
        // Uses the url and title filled in by initViews, so that call must come first; a missing
        // extra leaves them null.
        setTitleText(title);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new ComWebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void initData() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back press is consumed here only while the WebView has history to return to;
        // otherwise normal back handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResult(Object result, String tag) {

    }

    @Override
    public void onFailure(String tag) {

    }

    private class ComWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }
}
