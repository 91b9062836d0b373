package com.peltelix.screen.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.peltelix.R;
import com.peltelix.base.BaseActivity;

import java.util.HashMap;

public class WebViewActivity extends BaseActivity {
    private static final String TAG = WebViewActivity.class.getSimpleName();

    @BindView(R.id.web_view_loading)
    ProgressBar mProgressWebView;
    @BindView(R.id.web_view)
    WebView mWebView;

    private String title;
    private String url;

    /**
     * When true, loads send the headers map; it defaults to false when neither source gives a
     * value.
     */
    private boolean showHeader = false;

    /**
     * Built in onCreate before setupWebView runs, because both the first load and link handling
     * read it.
     */
    private HashMap<String, String> headers;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the views are set up, because title is needed for the toolbar and url for
        // the first load.
        readArguments(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        setActionBarTitle(title);

        headers = new HashMap<>();
        // The token header is added only when the current user has a token; Content-Type is always
        // added.
        if (getApp().getCurrentUser().getToken() != null) {
            headers.put("apptoken", getApp().getCurrentUser().getToken());
        }
        headers.put("Content-Type", "application/json; charset=utf-8");

        // Runs last, because it needs the bound views and the finished headers map.
        setupWebView();

    }

    @Override
    protected void onSaveInstanceState(final Bundle state) {
        super.onSaveInstanceState(state);
        // These keys must match the ones readArguments reads, so the same page and flag come back
        // after the activity is recreated.
        state.putString("url", url);
        state.putString("title", title);
        state.putBoolean("header", showHeader);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Saved state takes priority over the intent, so a recreated activity keeps the values it
     * saved. If neither source exists, url and title stay null and showHeader stays false.
     */
    private void readArguments(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
            title = savedInstanceState.getString("title");
            showHeader = savedInstanceState.getBoolean("header");
        } else if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
            title = getIntent().getStringExtra("title");
            showHeader = getIntent().getBooleanExtra("header", false);
        }
        Log.d(TAG, "title: " + title + "--- url: " + url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Uses cached resources when present, even if they are stale, and goes to the network only
        // otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // intent:// links are handed to other apps
                if (url != null && url.startsWith("intent://")) {
                    try {
                        // The component and selector are cleared and BROWSABLE is added, so the
                        // parsed link can only start activities that accept browsable links. If
                        // parsing or starting fails, the failure is logged and the link is still
                        // consumed, so the WebView does not try to load it.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        Log.w(TAG, "Cannot open intent link", e);
                        return true;
                    }
                } else if (showHeader && headers != null && isSameHost(url)) {
                    view.loadUrl(url, headers);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Progress is floored at 10 and the bar hides from 95. For example, 3 shows as 10
                // and stays visible, while 96 hides the bar.
                int _progress = 10;
                if(progress >= 10)
                    _progress = progress;
                mProgressWebView.setProgress(_progress);
                if (_progress >= 95)
                    mProgressWebView.setVisibility(View.GONE);
                else
                    mProgressWebView.setVisibility(View.VISIBLE);
            }
        });

        // The first page gets the headers under the same flag, but without the host check used for
        // later links.
        if (showHeader && headers != null) {
            mWebView.loadUrl(url, headers);
        } else {
            mWebView.loadUrl(url);
        }
    }

    private boolean isSameHost(String target) {
        if (url == null || target == null) {
            return false;
        }
        Uri base = Uri.parse(url);
        Uri other = Uri.parse(target);
        String host = base.getHost();
        String scheme = other.getScheme();
        return host != null && host.equalsIgnoreCase(other.getHost())
                && base.getPort() == other.getPort()
                && ("https".equalsIgnoreCase(scheme)
                || ("http".equalsIgnoreCase(scheme) && "http".equalsIgnoreCase(base.getScheme())));
    }
}
