package com.peltelix.screen.gotadi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.peltelix.R;
import com.peltelix.base.BaseFragment;
import com.peltelix.listener.ResponseCallback;

public class GoTadiWebFragment extends BaseFragment {

    private static final String TAG = GoTadiWebFragment.class.getSimpleName();

    private GoTadiActivity host;
    private String bookingType;
    /**
     * URL returned by the login call; set only in the success callback, just before initWebView
     * loads it.
     */
    private String url;

    public static GoTadiWebFragment newInstance(String type) {
        GoTadiWebFragment fragment = new GoTadiWebFragment();

        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        host = (GoTadiActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gotadi_web, container, false);
        ButterKnife.bind(this, view);

        loadArguments(savedInstanceState);
        fetchUrl();
        setupCloseButton();

        return view;
    }

    /**
     * Saved state takes precedence over arguments; a null or unknown type gets the flight title.
     */
    private void loadArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            bookingType = savedInstanceState.getString("type");
        } else if (getArguments() != null) {
            bookingType = getArguments().getString("type");
        }

        if (bookingType != null && bookingType.equalsIgnoreCase("hotel")) {
            mABTitle.setText(getCachedResources().getString(R.string.gotadi_title_hotel));
        } else {
            mABTitle.setText(getCachedResources().getString(R.string.gotadi_title_flight));
        }
    }

    private void setupCloseButton() {
        mABClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.finish();
            }
        });
    }

    /**
     * Returns false after stepping back in the web history, so the activity keeps this fragment;
     * true lets the activity handle back normally.
     */
    public boolean handleBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return false;
        }

        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", bookingType);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending URL request under this tag once the view is gone.
        getApp().cancelPendingRequests("gotadi/login");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK) {
                fetchUrl();
            } else {
                // A cancelled or failed login leaves through the activity's back handling, which
                // reaches this fragment's handleBackPressed first.
                host.onBackPressed();
            }
        }
    }

    private void fetchUrl() {
        host.showProcessing();

        GotadiService.getInstance(getApp()).login(bookingType, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                host.dismissProgressDialog();

                url = data;
                initWebView();
            }

            @Override
            public void onError(int code, String message) {
                host.dismissProgressDialog();

                // 401 goes to login; any other error shows the message and closes the activity
                // when the dialog is dismissed.
                if (code == 401) {
                    navigateToLogin(1003);
                } else {
                    host.showErrorDialogWithListener(getCachedResources().getString(R.string.title_notify), message, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            host.finish();
                        }
                    });
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        Log.d(TAG, "loadWebView url: " + url);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);

        // Draws the WebView with software rendering instead of a hardware layer.
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading url: " + url);

                if (url != null && url.startsWith("intent://") && url.contains("scheme=whypayapp")) {
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(url.replaceAll("#intent;", "#Intent;"), Intent.URI_INTENT_SCHEME);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // If parsing fails or the intent has no data URI, the method falls through to
                    // false and the WebView handles the link.
                    if (intent != null && intent.getData() != null) {
                        String data = intent.getData().getQueryParameter("data");
                        host.navigateToConfirm(bookingType, data);
                        return true;
                    }
                }

                return false;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Progress below 10 is raised to 10, and at 95 or more the bar is hidden. Example:
                // 3 shows a bar at 10, and 97 hides it.
                if (newProgress < 10) {
                    newProgress = 10;
                }

                mProgressWebView.setProgress(newProgress);

                if (newProgress >= 95) {
                    mProgressWebView.setVisibility(View.GONE);
                } else {
                    mProgressWebView.setVisibility(View.VISIBLE);
                }
            }
        });

        mWebView.loadUrl(url);
    }

    @Override
    public String getPageName() {
        return "gotadi webview";
    }

    /**
     * The fields below are filled by GoTadiWebFragment_ViewBinding during ButterKnife.bind in
     * onCreateView.
     */
    @BindView(R.id.gotadi_ab_close)
    AppCompatImageView mABClose;

    @BindView(R.id.gotadi_ab_title)
    TextView mABTitle;

    @BindView(R.id.web_view_loading)
    ProgressBar mProgressWebView;

    @BindView(R.id.web_view)
    WebView mWebView;

}
