/*
 * Shows a web page whose address comes from the intent's linkUrl extra, with an up arrow that
 * closes the screen through BaseActivity.
 */
package com.zensatra.wallpaper.activity;

import android.support.v7.app.ActionBar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zensatra.wallpaper.R;

/**
 * 网页页面，地址来自"linkUrl"
 */
public class WebViewActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_webview);
    }

    @Override
    protected void initView() {
        webView = findViewById(R.id.webview);
        // Setting a plain WebViewClient keeps clicked links loading inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        webView.loadUrl(getIntent().getStringExtra("linkUrl"));
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
