/*
 * Shows one web page in a WebView with a toolbar title and back button, both set up from the
 * launching intent.
 */
package com.belvarex.mbcmovieguide.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import api.ApiClient;
import resources.AppResources;
import resources.R;

/**
 * A web page with a title: "titleBundle" and "urlBundle", the page's host pointed like the
 * backend's.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ((TextView) findViewById(AppResources.IdResources.toolbar_title)).setText(getIntent().getStringExtra("titleBundle"));
        findViewById(AppResources.IdResources.toolbar_back).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.web_view);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // onHost swaps in the scheme, host and port of ApiClient.host when it is set, keeping the
        // page's path and query.
        webView.loadUrl(ApiClient.onHost(getIntent().getStringExtra("urlBundle")));
    }
}
