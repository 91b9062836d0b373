/*
 * Shows a transfer tab that lists pending transfer requests and saved payees, and falls back to a
 * guide web page when both lists are empty. Loading is chained: loadReceivedTransfers fetches and
 * draws the pending list, then calls loadPayees, whose callbacks choose between the content, an
 * error panel with retry, or the guide. The hasNetworkError field carries the outcome of the first
 * request into the failure path of the second. Both draw methods end in updateContentVisibility,
 * which picks content or guide. Removing an item goes through a confirmation dialog, then a server
 * call, then a local redraw when the server reports status 1.
 */
package com.peltelix.screen.transfer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.toankh.roundview.RoundTextView;
import com.toankh.ui.regular.recyclerview.DividerItemDecoration;
import com.peltelix.R;
import com.peltelix.adapter.TransferPayeeAdapter;
import com.peltelix.adapter.TransferReceivedAdapter;
import com.peltelix.api.PeltelixApi;
import com.peltelix.api.ResponseHandler;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.model.TransferPayee;
import com.peltelix.database.model.TransferReceived;
import com.peltelix.helper.ActivityLauncher;
import com.peltelix.helper.AppFlags;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views below come from fragment_transfer_main_created. The empty layout serves both as the
 * loading spinner and as the error panel with its retry button.
 */
public class TabCreated extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "TabCreated";

    @BindView(R.id.transfer_main_empty_layout)
    View mViewEmpty;

    @BindView(R.id.empty_progress)
    ProgressBar mProgressLoading;

    @BindView(R.id.empty_text)
    TextView mTvwEmpty;

    @BindView(R.id.empty_retry_button)
    RoundTextView mBtnRetry;

    @BindView(R.id.transfer_main_pending_label)
    TextView mTvwPendingLabel;

    @BindView(R.id.transfer_main_pending_parent)
    View mViewPending;

    @BindView(R.id.transfer_main_pending_recycler)
    RecyclerView mRecyclerPending;

    @BindView(R.id.transfer_main_pending_button_trans)
    RoundTextView mBtnPendingTransfer;

    @BindView(R.id.transfer_main_pending_button_add)
    RoundTextView mBtnPendingAdd;

    @BindView(R.id.transfer_main_webview)
    View mViewWebView;

    @BindView(R.id.web_view_loading)
    ProgressBar mProgressWebView;

    @BindView(R.id.web_view)
    WebView mWebView;

    @BindView(R.id.transfer_main_bottom_button_add)
    RoundTextView mBtnBottomAdd;

    @BindView(R.id.transfer_main_payee_parent)
    View mViewPayee;

    @BindView(R.id.transfer_main_payee_recycler)
    RecyclerView mRecyclerPayee;

    /**
     * Host activity, cast in onAttach and used for dialogs, toasts, the progress dialog and
     * launching screens, so the host must be a BaseActivity or the cast throws.
     */
    private BaseActivity activity;
    private String title;

    /**
     * Set true by the pending-transfers failure callback and false by its result callback.
     * loadPayees reads it only in its own failure path, to choose between the retry panel and a
     * plain hidden empty layout.
     */
    private boolean hasNetworkError = false;

    /**
     * Created on the first successful load, then cleared and refilled on each reload, so the same
     * list instance is kept across reloads.
     */
    private ArrayList<TransferReceived> received;
    /**
     * Replaced by a new list on every accepted payee response, and handed to the existing adapter
     * through setPayees on later draws.
     */
    private ArrayList<TransferPayee> payees;
    private TransferReceivedAdapter receivedAdapter;
    private TransferPayeeAdapter payeeAdapter;

    /**
     * Guards setupWebView so the settings and the first page load happen once per created
     * view.
     */
    private boolean webViewInitialized = false;

    public static TabCreated newInstance() {
        return new TabCreated();
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the title survives recreation. It is read back from the "title" key that
        // onSaveInstanceState writes.
        restoreTitle(savedInstanceState);
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_transfer_main_created, container, false);
        ButterKnife.bind(this, view);
        // The fragment can outlive its view, so the adapter and the web view guard are reset here.
        // Without this, drawPayees would skip setting up the new recycler, and setupWebView would
        // never load the guide into the new WebView.
        payeeAdapter = null;
        webViewInitialized = false;
        mRecyclerPending.setNestedScrollingEnabled(false);
        mRecyclerPayee.setNestedScrollingEnabled(false);
        // Starts the chained load, pending transfers first and then payees, before the click
        // listeners are attached.
        loadReceivedTransfers();
        setClickListeners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // The flag is cleared before the reload is posted, so one change causes one reload even if
        // the fragment resumes again before the delayed task runs.
        if(AppFlags.getInstance().isPayeesChanged()) {
            AppFlags.getInstance().setPayeesChanged(false);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadReceivedTransfers();
                }
            }, 100);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transfer_main_bottom_button_add:
            case R.id.transfer_main_pending_button_add:
                // Both add buttons open an empty transfer form. The cast gives the null argument a
                // definite parameter type.
                ActivityLauncher.openTransferForm(activity, (TransferPayee) null);
                break;
            case R.id.transfer_main_pending_button_trans:
                ActivityLauncher.startFragment(activity, ConfirmFragment.class.getName());
                break;
            case R.id.empty_retry_button:
                // Retry restarts the whole chain, so the pending list is fetched again before the
                // payees.
                loadReceivedTransfers();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requests still pending under these two tags are cancelled, because their callbacks write
        // to bound views of the view being destroyed.
        getApp().cancelPendingRequests("transfer_get_payees");
        getApp().cancelPendingRequests("transfer_get_transfers3");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 1003 reloads both lists. Any other result leaves the
        // current lists on screen.
        if(requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            loadReceivedTransfers();
        }
    }

    private void restoreTitle(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            title = savedInstanceState.getString("title");
        }
    }

    private void setClickListeners() {
        mBtnBottomAdd.setOnClickListener(this);
        mBtnPendingAdd.setOnClickListener(this);
        mBtnPendingTransfer.setOnClickListener(this);
        mBtnRetry.setOnClickListener(this);
    }

    private void loadReceivedTransfers() {
        // The spinner is shown first, so the empty layout covers the sections until a callback
        // replaces it.
        showLoading();
        PeltelixApi.getBankTransfers(3, new ResponseHandler() {
            @Override
            public boolean onResult(JSONObject response) {
                Log.d(TAG, "requestGetTransfers: " + response.toString());
                // A response arrived, so the payee step's failure path should not show the
                // connection error for this request.
                hasNetworkError = false;
                if(checkLogin(response)) {
                    // Entries are collected into a temporary list first. A status other than 1, a
                    // missing data object or a missing list_request array each give an empty list,
                    // and an entry that fails to parse is skipped without aborting the rest.
                    int status = response.optInt("status", -1);
                    JSONObject dataObj = response.optJSONObject("data");
                    ArrayList<TransferReceived> tempTransfers = new ArrayList<>();
                    if(status == 1 && dataObj != null) {
                        JSONArray listRequests = dataObj.optJSONArray("list_request");
                        if(listRequests != null) {
                            int numItems = listRequests.length();
                            for(int i = 0; i < numItems; i++) {
                                try {
                                    TransferReceived rc = new TransferReceived(listRequests.getJSONObject(i));
                                    tempTransfers.add(rc);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // The existing list is reused and refilled, so received stays the same object
                    // across reloads.
                    if(received == null) {
                        received = new ArrayList<>();
                    } else {
                        received.clear();
                    }
                    received.addAll(tempTransfers);
                    drawReceived();
                    // Payees are requested only after the pending list is drawn. When checkLogin
                    // returns false, neither the redraw nor the payee load runs from here.
                    loadPayees();
                }
                return false;
            }

            @Override
            public void onFinish() {
                // A failure here still continues to the payee request. The flag matters only if
                // that request also ends in onFinish, because a payee result hides the empty
                // layout whatever the flag holds.
                hasNetworkError = true;
                loadPayees();
            }
        });
    }

    private void loadPayees() {
        PeltelixApi.getTransferPayees(new ResponseHandler() {
            @Override
            public boolean onResult(JSONObject response) {
                Log.d(TAG, "getTransferPayees: " + response.toString());
                // Any accepted response, even one with a status other than 1 or no data array,
                // replaces the payee list and hides the spinner, so the section can end up empty
                // rather than in error.
                if(checkLogin(response)) {
                    int status = response.optInt("status", -1);
                    payees = new ArrayList<>();
                    JSONArray data = response.optJSONArray("data");
                    if(status == 1 && data != null) {
                        int dataCount = data.length();
                        for(int i = 0; i < dataCount; i++) {
                            try{
                                TransferPayee p = new TransferPayee(data.getJSONObject(i));
                                payees.add(p);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    hideEmpty();
                    drawPayees();
                }
                return false;
            }

            @Override
            public void onFinish() {
                // Example: pending request failed and payee request fails, so the retry panel
                // shows the no-internet text. Pending request succeeded and payee request fails,
                // so the empty layout and payee section are hidden and the pending list or guide
                // is shown.
                if(hasNetworkError) {
                    showEmptyError(getCachedResources().getString(R.string.msg_e_02_no_internet));
                } else {
                    hideEmpty();
                    mViewPayee.setVisibility(View.GONE);
                    updateContentVisibility();
                }
            }
        });
    }

    private void drawPayees() {
        if(payees == null || payees.isEmpty()) {
            mViewPayee.setVisibility(View.GONE);
        } else {
            // The payee section shows only when at least one payee exists. An empty or null list
            // hides it and leaves the choice of content or guide to updateContentVisibility.
            mViewPayee.setVisibility(View.VISIBLE);
            // The adapter and the recycler setup are created once per view. Later draws pass the
            // fresh list to the adapter and refresh it.
            if(payeeAdapter == null) {
                payeeAdapter = new TransferPayeeAdapter(getApp(), payees, new TransferPayeeAdapter.TransferPayeeListener() {
                    @Override
                    public void onPayeeSelected(TransferPayee payee) {
                        ActivityLauncher.openTransferForm(activity, payee);
                    }

                    @Override
                    public void onPayeeDeleted(TransferPayee payee) {
                        confirmRemovePayee(payee);
                    }
                });
                // The divider is added only in this branch, so it appears once per view, because
                // payeeAdapter is null again after each onCreateView.
                mRecyclerPayee.setLayoutManager(new LinearLayoutManager(getApp(), LinearLayoutManager.VERTICAL, false));
                mRecyclerPayee.addItemDecoration(new DividerItemDecoration(getApp(), R.drawable.divider_1));
                mRecyclerPayee.setAdapter(payeeAdapter);
            } else {
                // Later draws pass the current list to the existing adapter instead of rebuilding
                // the recycler setup.
                payeeAdapter.setPayees(payees);
                payeeAdapter.notifyDataSetChanged();
            }
        }
        updateContentVisibility();
    }

    private void drawReceived() {
        Log.d(TAG, "drawReceivedAdapter");
        // A new adapter wrapping the current received list is built on every draw, including the
        // redraw after a single removal. Selecting an item leads to the remove confirmation, not
        // to a detail screen.
        receivedAdapter = new TransferReceivedAdapter(getApp(), received,
                new TransferReceivedAdapter.TransferReceivedListener() {
                    @Override
                    public void onReceivedSelected(TransferReceived transferReceived) {
                        confirmRemoveTransfer(transferReceived);
                    }
                });
        mRecyclerPending.setLayoutManager(new LinearLayoutManager(getApp(), LinearLayoutManager.VERTICAL, false));
        // The count check stops repeated draws from adding one more divider each time.
        if (mRecyclerPending.getItemDecorationCount() == 0) mRecyclerPending.addItemDecoration(new DividerItemDecoration(getApp(), R.drawable.divider_1));
        mRecyclerPending.setAdapter(receivedAdapter);
        // With nothing pending, the label and the transfer button are hidden, while the recycler
        // keeps its empty adapter.
        if(received == null || received.isEmpty()) {
            mTvwPendingLabel.setVisibility(View.GONE);
            mBtnPendingTransfer.setVisibility(View.GONE);
        } else {
            Log.d(TAG, "drawReceivedAdapter: " + received.size());
            mTvwPendingLabel.setVisibility(View.VISIBLE);
            mBtnPendingTransfer.setVisibility(View.VISIBLE);
        }
        updateContentVisibility();
    }

    private void updateContentVisibility() {
        // Example: no pending transfers and two payees, so the content is shown and the guide is
        // hidden. Both lists null or empty, so the guide is shown and set up on its first use in
        // this view.
        if((received != null && !received.isEmpty())
                || (payees != null && !payees.isEmpty())) {
            mViewWebView.setVisibility(View.GONE);
            mViewPending.setVisibility(View.VISIBLE);
        } else {
            mViewWebView.setVisibility(View.VISIBLE);
            mViewPending.setVisibility(View.GONE);
            // Repeated calls return early after the first setup for this view, so switching back
            // to the guide does not reload the page.
            setupWebView();
        }
    }

    private void confirmRemoveTransfer(final TransferReceived transferReceived) {
        // The positive button starts the cancel request, and the negative button only closes the
        // dialog.
        new MaterialDialog.Builder(activity)
                .title((CharSequence) null)
                .content(R.string.transfer_confirm_remove_transfer)
                .negativeText(R.string.no)
                .positiveText(R.string.yes)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog,
                                        DialogAction action) {
                        removeTransfer(transferReceived);
                    }
                })
                .build().show();
    }

    private void removeTransfer(final TransferReceived transferReceived) {
        activity.showProcessing();
        // The progress dialog stays up until one of the two callbacks closes it.
        PeltelixApi.cancelTransfer(transferReceived.getId(), new ResponseHandler() {
            @Override
            public boolean onResult(JSONObject response) {
                activity.dismissProgressDialog();
                if(checkLogin(response)) {
                    int status = response.optInt("status", -1);
                    // The server message is toasted whatever the status. When the response has no
                    // message, the no-internet text is used instead.
                    String message = response.optString("message", getCachedResources().getString(R.string.msg_e_02_no_internet));
                    activity.showToast(message);
                    if(status == 1) {
                        // Removes the first pending entry equal to the tapped one, then redraws
                        // the section. If both lists are now empty, updateContentVisibility
                        // switches to the guide page.
                        received.remove(transferReceived);
                        drawReceived();
                    }
                }
                return false;
            }

            @Override
            public void onFinish() {
                // Closes the progress dialog opened by this method and reports a connection error.
                // The pending list is left unchanged.
                activity.dismissProgressDialog();
                activity.showToastById(R.string.msg_e_02_no_internet);
            }
        });
    }

    private void confirmRemovePayee(final TransferPayee payee) {
        // The positive button starts the delete request, and the negative button only closes the
        // dialog.
        new MaterialDialog.Builder(activity)
                .title((CharSequence) null)
                .content(R.string.transfer_confirm_remove_payee)
                .negativeText(R.string.no_)
                .positiveText(R.string.yes)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog,
                                        DialogAction action) {
                        removePayee(payee);
                    }
                })
                .build().show();
    }

    private void removePayee(final TransferPayee payee) {
        activity.showProcessing();
        PeltelixApi.deleteTransferPayee(payee.getId(), new ResponseHandler() {
            @Override
            public boolean onResult(JSONObject response) {
                activity.dismissProgressDialog();
                if(checkLogin(response)) {
                    int status = response.optInt("status", -1);
                    // As with transfers, the server message is toasted whatever the status, with
                    // the no-internet text as fallback.
                    String message = response.optString("message", getCachedResources().getString(R.string.msg_e_02_no_internet));
                    activity.showToast(message);
                    if(status == 1) {
                        // On success the payee is dropped from the current list and the section is
                        // redrawn. Removing the last payee hides the section and can bring back
                        // the guide page.
                        payees.remove(payee);
                        drawPayees();
                    }
                }
                return false;
            }

            @Override
            public void onFinish() {
                // Closes the progress dialog and reports a connection error. The payee list is
                // left unchanged.
                activity.dismissProgressDialog();
                activity.showToastById(R.string.msg_e_02_no_internet);
            }
        });
    }

    private void hideEmpty() {
        mViewEmpty.setVisibility(View.GONE);
    }

    private void showLoading() {
        // Loading state shows the spinner only, with the retry button and the message text hidden.
        mViewEmpty.setVisibility(View.VISIBLE);
        mProgressLoading.setVisibility(View.VISIBLE);
        mBtnRetry.setVisibility(View.GONE);
        mTvwEmpty.setVisibility(View.GONE);
    }

    private void showEmptyError(String errorMessage) {
        // Error state replaces the spinner with the message and the retry button, which reruns
        // loadReceivedTransfers.
        mViewEmpty.setVisibility(View.VISIBLE);
        mProgressLoading.setVisibility(View.GONE);
        mBtnRetry.setVisibility(View.VISIBLE);
        mTvwEmpty.setVisibility(View.VISIBLE);
        mTvwEmpty.setText(errorMessage);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // Runs at most once per created view. Later calls return without touching the settings or
        // reloading the page.
        if(webViewInitialized) {
            return;
        } else {
            webViewInitialized = true;
        }

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Pages come from the cache when a copy exists, and from the network otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this WebView. Returning true keeps the system from
                // handling the URL itself.
                view.loadUrl(url);
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress is raised to at least 10 and the bar is hidden from 95 upward. For
                // example, 3 shows as 10, 60 stays visible at 60, and 97 hides the bar.
                if(newProgress < 10) {
                    newProgress = 10;
                }
                mProgressWebView.setProgress(newProgress);
                if(newProgress >= 95) {
                    mProgressWebView.setVisibility(View.GONE);
                } else {
                    mProgressWebView.setVisibility(View.VISIBLE);
                }
            }
        });

        // The guide address is read from a string resource, and this is the only page load the
        // fragment starts.
        mWebView.loadUrl(getCachedResources().getString(R.string.transfer_guide_url));
    }
}
