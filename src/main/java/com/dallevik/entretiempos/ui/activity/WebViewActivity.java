package com.dallevik.entretiempos.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dallevik.entretiempos.R;

/**
 * Shows a web page (terms, privacy, password recovery) inside the app.
 */
public class WebViewActivity extends BaseActivity {

    private static final String EXTRA_URL = "com.dallevik.entretiempos.WebViewActivity.URL";

    /**
     * Intent that opens the given url. Callers starting it from a non-activity context add
     * FLAG_ACTIVITY_NEW_TASK themselves.
     */
    public static Intent newInstance(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setupDefaultActionBar(true, "");

        WebView webView = (WebView) findViewById(R.id.webView_wv);
        // Links followed from the page stay inside this screen
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
