/*
 * Loads a wallet deposit page in a WebView, with a slide-out panel of the user's saved bank card
 * details beside it. onCreateView reads the amount and bank code from the arguments, builds
 * depositUrl and loads it with the user's token in an apptoken header; the retry button reloads
 * the same URL the same way. The card panel, a guide hint and a bottom guide banner are shown and
 * hidden with width or height animations. Card details can be copied to the clipboard or edited in
 * a dialog that saves them to the current user and to AppPreferences. DepositWebViewClient shows
 * toasts for the deposit success and cancel pages and drives the loading and error views.
 */
package com.peltelix.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jiongbull.jlog.JLog;
import com.peltelix.AppPreferences;
import com.peltelix.R;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.helper.ActivityLauncher;
import com.peltelix.utils.AppUtils;

import java.util.HashMap;

public class SmartLinkFragment extends BaseFragment {
    private static final String TAG = "g";
    private WebView webView;
    private View guideView;
    private View cardInfoView;
    private TextView nameText;
    private TextView numberText;
    private TextView sinceText;
    private View sliderView;
    private ImageView arrowView;
    private static final String DEPOSIT_BASE_URL = "https://wallet.example/api/transaction/deposit";
    /**
     * Starts as the base URL and is replaced in onCreateView by the URL with its query. The retry
     * button reloads whatever value it holds at that point.
     */
    private String depositUrl = DEPOSIT_BASE_URL;
    /**
     * Default page title. A "title" argument replaces it, and getPageName returns it.
     */
    private String title = "Nạp tiền vào ví";
    private TextView loadingMessage = null;
    private View guideBottomView;
    private BaseActivity baseActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a BaseActivity. The
        // stored reference is used for toasts and for opening help pages.
        this.baseActivity = (BaseActivity) activity;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smartlink, container, false);
        if (getArguments() != null) {
            // getString with a default keeps the current title when the key is absent.
            title = getArguments().getString("title", title);
        }
        cardInfoView = view.findViewById(R.id.card_info);
        guideBottomView = view.findViewById(R.id.guide_bottom);
        // Tapping the banner hides it and records it as closed in both the app state and
        // AppPreferences. The check made when the view is created reads only the app state.
        guideBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideBottomView.setVisibility(View.GONE);
                getApp().getAppState().setGuideClosed(true);

                AppPreferences.saveCloseLabankey(SmartLinkFragment.this.getActivity(), true);
            }
        });

        // The banner starts hidden. If the app state says it has not been closed, it becomes
        // visible 1000 ms later and slides open with expandHeight.
        guideBottomView.setVisibility(View.GONE);

        if (!getApp().getAppState().isGuideClosed()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    guideBottomView.setVisibility(View.VISIBLE);
                    expandHeight(guideBottomView);
                }
            }, 1000);

        }


        nameText = (TextView) cardInfoView.findViewById(R.id.name);
        numberText = (TextView) cardInfoView.findViewById(R.id.number);
        sinceText = (TextView) cardInfoView.findViewById(R.id.since);
        View nameLine = cardInfoView.findViewById(R.id.name_line);
        View numberLine = cardInfoView.findViewById(R.id.card_line);
        // Copies the current user's stored value, not the label text with its prefix, to the
        // clipboard. The number line below works the same way.
        nameLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = SmartLinkFragment.this.getApp().getCurrentUser().getCardHolder();
                AppUtils.copyToClipboard(getActivity(), name);
            }
        });
        numberLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = SmartLinkFragment.this.getApp().getCurrentUser().getCardNumber();
                AppUtils.copyToClipboard(getActivity(), number);

            }
        });
        guideView = view.findViewById(R.id.guide);
        // Tapping the guide opens the card info dialog.
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCardInfoDialog();
            }
        });
        // Must run after the three label views above are found, since it writes into them.
        refreshCardInfo();
        // A null or empty number counts as having no card here, as in expandCardInfo. With no
        // card, the guide slides in and collapses itself after 5000 ms.
        if (getApp().getCurrentUser().getCardNumber() != null && !"".equals(getApp().getCurrentUser().getCardNumber())) {
            guideView.setVisibility(View.GONE);

            expandWidth(cardInfoView);

        } else {
            expandWidth(guideView);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    collapseWidth(guideView);
                }
            }, 5000);

        }

        sliderView = view.findViewById(R.id.slider);
        arrowView = (ImageView) view.findViewById(R.id.arrow);
        // Toggles the panel by its current visibility. expandCardInfo may open the dialog instead
        // when no card number is saved.
        sliderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardInfoView.getVisibility() == View.VISIBLE) {
                    collapseCardInfo();
                } else {
                    expandCardInfo();
                }
            }
        });
        this.webView = (WebView) view.findViewById(R.id.webview);
        loadingMessage = (TextView) view.findViewById(R.id.loading_msg);
        // JavaScript is turned on for the deposit page, and wide viewport lets the page's viewport
        // meta tag set its layout width.
        WebSettings wencWebSettings = this.webView.getSettings();
        wencWebSettings.setJavaScriptEnabled(true);
        wencWebSettings.setUseWideViewPort(true);

        // Setting a WebViewClient keeps link navigation inside this WebView; the client's
        // callbacks also hide the loading views.
        this.webView.setWebViewClient(this.resolvePageName());
        this.webView.setWebChromeClient(new WebChromeClient());
        // Must run before loadingProgress is used below, because this method is what assigns that
        // field.
        this.setupLoadingViews(view);


        Bundle args = getArguments();

        int amount = args.getInt("amount");
        String bankCode = args.getString("bank_code");
        // Query values are appended without encoding. For amount 50000 and bank code "ABC" the
        // query is "?amount=50000&bank=ABC&v=2"; a null bank code becomes the text "null".
        this.depositUrl = DEPOSIT_BASE_URL + "?amount=" + amount + "&bank=" + bankCode + "&v=2";
        JLog.i("wallet", depositUrl);

        loadingProgress.setVisibility(View.VISIBLE);
        // The token header is passed with this load request.
        HashMap<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("apptoken", getApp().getCurrentUser().getToken());
        webView.loadUrl(this.depositUrl, extraHeaders);

        return view;
    }

    /**
     * Fills the three panel labels from the current user, with month and year joined by a slash. A
     * null value shows as the text "null" because of string concatenation.
     */
    private void refreshCardInfo() {
        nameText.setText("Chủ tài khoản: " + getApp().getCurrentUser().getCardHolder());
        numberText.setText("Số thẻ: " + getApp().getCurrentUser().getCardNumber());
        sinceText.setText("Hiệu lực thẻ: " + getApp().getCurrentUser().getCardSinceMonth() + "/" + getApp().getCurrentUser().getCardSinceYear());

    }

    /**
     * Slides the panel shut and switches the arrow to the left-pointing icon; expandCardInfo
     * switches it back.
     */
    private void collapseCardInfo() {
        collapseWidth(cardInfoView);
        arrowView.setImageResource(R.mipmap.ic_event_arrow_left);

    }

    /**
     * Animates v from 1 px to its measured natural width; earlier frames use targetWidth *
     * interpolatedTime, so 300 px at half time gives 150 px. On the last frame the width becomes
     * WRAP_CONTENT so the view can still resize to later content. Duration is targetWidth divided
     * by density: 300 px at density 2 gives 150 ms, and a view that measures 0 px gets 0 ms.
     */
    public void expandWidth(final View v) {
        v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetWidth = v.getMeasuredWidth();

        v.getLayoutParams().width = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().width =
                        interpolatedTime == 1
                                ? ViewGroup.LayoutParams.WRAP_CONTENT
                                : (int) (targetWidth * interpolatedTime);
                v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int) (targetWidth / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }


    /**
     * The vertical form of expandWidth: height grows from 1 px to the measured height, ends at
     * WRAP_CONTENT, and width is forced to MATCH_PARENT on every frame. The bottom guide banner
     * uses it.
     */
    public void expandHeight(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height =
                        interpolatedTime == 1
                                ? ViewGroup.LayoutParams.WRAP_CONTENT
                                : (int) (targetHeight * interpolatedTime);
                v.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks v from its measured width toward 0 and sets it GONE on the last frame, without
     * restoring the width; expandWidth sets the width itself, starting from 1 px. The view is made
     * VISIBLE first, so a GONE view still animates. Duration follows the same px-over-density rule
     * as expandWidth.
     */
    public void collapseWidth(final View v) {
        v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetWidth = v.getMeasuredWidth();
        v.getLayoutParams().width = targetWidth;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // For a 200 px target at interpolatedTime 0.25, the width is 200 - 50 = 150
                    // px.
                    v.getLayoutParams().width = targetWidth - (int) (targetWidth * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Collapse duration of 1dp/ms
        a.setDuration((int) (targetWidth / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }


    /**
     * A null or empty card number counts as no saved card, so the entry dialog opens instead of an
     * empty panel.
     */
    private void expandCardInfo() {
        if (getApp().getCurrentUser().getCardNumber() == null || getApp().getCurrentUser().getCardNumber().equals("")) {
            showCardInfoDialog();
        } else {
            expandWidth(cardInfoView);
            arrowView.setImageResource(R.mipmap.ic_event_arrow);

        }

    }


    /**
     * Assigned in setupLoadingViews. networkErrorView and loadButton stay null when the layout
     * lacks those views.
     */
    protected ProgressBar loadingProgress;
    protected View networkErrorView;
    protected ImageView loadButton;

    @Override
    public String getPageName() {
        return title;
    }

    /**
     * Retry is wired only when both the error layout and its button exist. Retry shows the
     * progress bar, hides the error and the loading message, and reloads depositUrl with a freshly
     * read token header.
     */
    public void setupLoadingViews(View view) {
        loadingProgress = (ProgressBar) view.findViewById(R.id.pgWaitingCenter);
        networkErrorView = view.findViewById(R.id.layoutNetworkErrorCenter);

        if (networkErrorView != null) {
            loadButton = (ImageView) networkErrorView.findViewById(R.id.btnLoad);
            if (loadButton != null) {
                loadButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadingProgress.setVisibility(View.VISIBLE);
                        networkErrorView.setVisibility(View.GONE);
                        HashMap<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("apptoken", getApp().getCurrentUser().getToken());
                        webView.loadUrl(depositUrl, extraHeaders);
                        loadingMessage.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Returns a new DepositWebViewClient on each call; onCreateView installs the one it gets.
     */
    public WebViewClient resolvePageName() {
        WebViewClient client = new DepositWebViewClient();
        return client;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_wallet_smartlink_help, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled item still falls through to super, whose result is returned. Two items
        // pass fixed help page URLs to ActivityLauncher.openUrlWithTaskFlag, one opens chat, and
        // save_bank_info opens the card dialog.
        switch (item.getItemId()) {
            case R.id.pay123:
                ActivityLauncher.openUrlWithTaskFlag(baseActivity, "https://wallet.example/tin-tuc/huong-dan-su-dung-vi/huong-dan-thanh-toan-online-bang-the-VISA-MASTER.html");

                break;
            case R.id.smartlink:
                ActivityLauncher.openUrlWithTaskFlag(baseActivity, "https://wallet.example/tin-tuc/huong-dan-su-dung-vi/huong-dan-thanh-toan-online-bang-the-ATM.html");
                break;
            case R.id.chat:
                AppUtils.openChat(getActivity());
                break;
            case R.id.save_bank_info:
                showCardInfoDialog();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected would
        // not be called.
        setHasOptionsMenu(true);
    }

    /**
     * Builds the card entry dialog, fills it from the current user before showing it, and saves
     * only on the positive button; the negative button changes nothing.
     */
    public void showCardInfoDialog() {
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.input_card_info)
                .customView(R.layout.card_info, true)
                .positiveText("LƯU")
                .negativeText("BỎ QUA")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // These EditText locals shadow the fragment's label fields of the same
                        // names. The labels themselves are updated afterward by refreshCardInfo.
                        EditText nameText = (EditText) dialog.getCustomView().findViewById(R.id.name);
                        EditText numberText = (EditText) dialog.getCustomView().findViewById(R.id.card_number);
                        EditText monthText = (EditText) dialog.getCustomView().findViewById(R.id.month);
                        EditText yearText = (EditText) dialog.getCustomView().findViewById(R.id.year);
                        // Values are stored as typed, with no checks, so an empty number is saved
                        // too. The panel still expands now, but a later slider tap treats the
                        // empty number as no card and reopens this dialog.
                        getApp().getCurrentUser().setCardHolder(nameText.getText().toString());
                        getApp().getCurrentUser().setCardNumber(numberText.getText().toString());
                        getApp().getCurrentUser().setCardSinceMonth(monthText.getText().toString());
                        getApp().getCurrentUser().setCardSinceYear(yearText.getText().toString());
                        // Runs after the four setters, because it is given the updated user object
                        // to persist.
                        AppPreferences.saveCardInfo(SmartLinkFragment.this.getActivity(), getApp().getCurrentUser());
                        refreshCardInfo();
                        guideView.setVisibility(View.GONE);
                        expandWidth(cardInfoView);
                    }


                })
                .build();

        EditText nameText = (EditText) dialog.getCustomView().findViewById(R.id.name);
        EditText numberText = (EditText) dialog.getCustomView().findViewById(R.id.card_number);
        EditText monthText = (EditText) dialog.getCustomView().findViewById(R.id.month);
        EditText yearText = (EditText) dialog.getCustomView().findViewById(R.id.year);

        nameText.setText(getApp().getCurrentUser().getCardHolder());
        numberText.setText(getApp().getCurrentUser().getCardNumber());
        monthText.setText(getApp().getCurrentUser().getCardSinceMonth());
        yearText.setText(getApp().getCurrentUser().getCardSinceYear());

        dialog.show();
    }

    /**
     * Returns false for every URL, so the WebView loads each page itself. It reacts only to the
     * two deposit result pages, with toasts.
     */
    private class DepositWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "urlLoading: " + url);
            if (url == null) {
                return false;
            }
            // The success page is matched by prefix, so a query string after it still matches. The
            // cancel page must match exactly.
            if (url.startsWith("http://m.wallet.example/api/transaction/deposit-success")) {
                baseActivity.showToastById(R.string.success);
            } else if (url.equals("http://m.wallet.example/api/transaction/deposit-cancel")) {
                baseActivity.showToastById(R.string.transfer_status_fail);
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            loadingProgress.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.VISIBLE);
            loadingMessage.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingProgress.setVisibility(View.GONE);
            loadingMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageReady() {
        webView.goBack();
    }
}
