/*
 * Overlays a 3 dp horizontal progress bar on the top edge of this WebView and drives it from the
 * load progress reported to a WebChromeClient set in the constructor. The bar is hidden once
 * progress reaches 100 and shown again, with the new value, for any lower value.
 */
package com.landedex.group.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.landedex.group.util.AppUtils;

/**
 * 顶部带加载进度条的WebView，页面加载完成后隐藏进度条
 */
public class ProgressWebView extends WebView {

    private ProgressBar progressBar;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // AbsoluteLayout params with x 0 and y 0 pin the bar to the top-left corner, because
        // WebView lays out its children as an AbsoluteLayout.
        addView(progressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(3), 0, 0));
        // The bar only updates through this client, so a later setWebChromeClient call by a caller
        // replaces it and the bar stops moving.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }
}
