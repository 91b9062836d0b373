/*
 * Shows a page in a WebView inside a fragment, with a loading bar, a loading message, and a
 * network-error panel whose retry button reloads the page. The URL and title come from the
 * fragment arguments only when currentUrl is not already set, and the title is returned as the
 * page name. LoadStateWebViewClient keeps navigation inside the WebView. It hides the loading
 * views when a page finishes or fails, and shows the error panel when a page fails.
 */
package com.peltelix.screen.webview;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltelix.R;
import com.peltelix.base.BaseFragment;

public class WebViewFragment extends BaseFragment {

    public static String baseUrl = "http://portal.example/";

    /**
     * A value set before the view is created takes priority over the "url" argument. Navigation
     * does not update it, so it stays the first URL loaded.
     */
    protected String currentUrl;
    protected String title = null;
    protected View networkErrorView;
    protected WebView webView;
    protected ImageView retryButton;
    protected ProgressBar loadingBar;
    protected TextView loadingMessage = null;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        webView = (WebView) rootView.findViewById(R.id.webview);
        loadingMessage = (TextView) rootView.findViewById(R.id.loading_msg);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        // Subclasses can override resolvePageName to supply a different client.
        webView.setWebViewClient(resolvePageName());
        webView.setWebChromeClient(new WebChromeClient());

        // Must run before the load below, because that load shows loadingBar, which initViews
        // assigns.
        initViews(rootView);

        if (currentUrl == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                currentUrl = bundle.getString("url");
                title = bundle.getString("title");

            }

        }

        // With no URL from either source, nothing is loaded and the WebView stays blank.
        if (currentUrl != null) {
            loadingBar.setVisibility(View.VISIBLE);
            webView.loadUrl(currentUrl);
        }

        return rootView;
    }

    @Override
    public String getPageName() {
        return title;
    }

    /**
     * Returns true only when the WebView has back history, and false before the view exists.
     */
    @Override
    public boolean isLoginRequired() {
        if (webView != null) {
            return webView.canGoBack();
        } else {
            return false;
        }
    }

    /**
     * Moves the WebView back one page; webView must already exist.
     */
    @Override
    public void onPageReady() {
        webView.goBack();
    }

    public void initViews(View view) {
        loadingBar = (ProgressBar) view.findViewById(R.id.pgWaitingCenter);
        networkErrorView = view.findViewById(R.id.layoutNetworkErrorCenter);
        // The retry action is attached only when the layout has both the error panel and its
        // button.
        if (null != networkErrorView) {
            retryButton = (ImageView) networkErrorView.findViewById(R.id.btnLoad);

            if (null != retryButton) {
                retryButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadingBar.setVisibility(View.VISIBLE);
                        networkErrorView.setVisibility(View.GONE);
                        // Reloads currentUrl, the first URL, even when the user had moved to
                        // another page before the failure.
                        webView.loadUrl(currentUrl);
                        loadingMessage.setVisibility(View.GONE);
                    }
                });

            }
        }
    }

    public WebViewClient resolvePageName() {
        return new LoadStateWebViewClient();
    }

    private class LoadStateWebViewClient extends WebViewClient {

        /**
         * Returning false lets the WebView load every link itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A failed load hides both loading views and shows the error panel, whose retry button
            // starts the load again.
            loadingBar.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.VISIBLE);
            loadingMessage.setVisibility(View.GONE);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the loading views once a page finishes; the error panel is not changed here.
            loadingBar.setVisibility(View.GONE);
            loadingMessage.setVisibility(View.GONE);
        }
    }


}
