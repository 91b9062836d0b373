/*
 * Shows the user's sent intermediary payments from the
 * "intermediary-payment/list?type=WALLET_SEND" endpoint, paging by last_id, and shows a guide web
 * page instead when the list is empty. Its own empty layout switches between a loading spinner and
 * an error message with a retry button. An item callback opens a confirmation dialog for a pending
 * item, asking for the wallet password if one is set, and confirmIntermediary sends the
 * confirmation and marks the item locally. The first page is reloaded when the first view is
 * created, whenever the fragment becomes visible, on retry, and on resume if the shared AppFlags
 * intermediary-created flag is set.
 */
package com.peltelix.screen.intermediary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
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
import com.jiongbull.jlog.JLog;
import com.toankh.roundview.RoundTextView;
import com.toankh.ui.regular.recyclerview.DividerItemDecoration;
import com.peltelix.R;
import com.peltelix.adapter.IntermediaryAdapter;
import com.peltelix.api.PeltelixApi;
import com.peltelix.api.ResponseHandler;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.model.IntermediaryItem;
import com.peltelix.helper.AppFlags;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.listener.ItemClickListener;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntermediarySendFragment extends BaseFragment implements View.OnClickListener {
  private static final String TAG = IntermediarySendFragment.class.getSimpleName();
  @BindView(R.id.intermediary_main_recycler_view)
  RecyclerView mRecyclerView;

  @BindView(R.id.intermediary_main_webview)
  View mViewWebLayout;

  @BindView(R.id.web_view_loading)
  ProgressBar mPrgWebLoading;

  @BindView(R.id.web_view)
  WebView mWebView;

  @BindView(R.id.intermediary_main_empty_layout)
  View mViewEmpty;

  @BindView(R.id.empty_progress)
  ProgressBar mProgressLoading;

  @BindView(R.id.empty_text)
  TextView mTvwEmpty;

  @BindView(R.id.empty_retry_button)
  RoundTextView mBtnRetry;

  /**
   * True once the guide page is set up in the current WebView; onDestroyView clears it because the
   * next view has a new WebView.
   */
  private boolean pageLoaded = false;
  private int pageOffset = 0;

  private ArrayList<IntermediaryItem> items;
  private IntermediaryAdapter adapter;
  private BaseActivity activity;
  private LinearLayoutManager layoutManager;
  /**
   * True while a list request is in flight; loadMore will not start another page until a response
   * handler clears it.
   */
  private boolean isLoading = false;
  /**
   * Set by an empty page to stop paging; reset by a first-page load.
   */
  private boolean isNoMore = false;
  /**
   * Set on the first load and never cleared in onDestroyView, so onCreateView starts a load only
   * for the fragment's first view.
   */
  private boolean visibleLoaded = false;

  private RecyclerView.OnScrollListener scrollListener =
      new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);

          int totalItemCount = layoutManager.getItemCount();
          int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

          // Request the next page once the end of the list is reached
          if (layoutManager.findLastVisibleItemPosition() >= totalItemCount - 1 && firstVisibleItem > 0) {
            loadMore();
          }
        }
      };

  public static IntermediarySendFragment newInstance() {
    return new IntermediarySendFragment();
  }

  @Override
  public String getPageName() {
    return TAG;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = (BaseActivity) activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_intermediary_tab_send, container, false);
    ButterKnife.bind(this, view);

    // Routes retry-button clicks to onClick, which reloads the first page.
    bindRetry();

    if (!visibleLoaded) {
      visibleLoaded = true;
      loadList("0");
    }

    return view;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);

    // Reloads from the first page each time the fragment becomes visible while added.
    if (isVisibleToUser && isAdded()) {
      visibleLoaded = true;
      loadList("0");
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.empty_retry_button) {
      loadList("0");
    }
  }

  @Override
  public void onResume() {

    // The flag is cleared before reloading, so each time it is raised causes only one refresh.
    if (AppFlags.getInstance().isIntermediaryCreated()) {
      AppFlags.getInstance().setIntermediaryCreated(false);

      loadList("0");
    }

    super.onResume();
  }

  @Override
  public void onDestroyView() {
    // Cancels pending list requests for this endpoint; clearing adapter and pageLoaded makes
    // showList and setupWebView rebuild against the new views.
    getApp().cancelPendingRequests("intermediary-payment/list?type=WALLET_SEND");
    adapter = null;
    pageLoaded = false;

    super.onDestroyView();
  }

  private void bindRetry() {
    mBtnRetry.setOnClickListener(this);
  }

  private void loadList(final String lastId) {
    isLoading = true;

    // Only a first-page request shows the spinner in the empty layout; paging keeps the list
    // visible.
    if ("0".equals(lastId)) {
      showLoadingEmpty();
    }

    HashMap<String, String> params = new HashMap<>();
    params.put("last_id", lastId);

    PeltelixApi.getApiWithParams(
        "intermediary-payment/list?type=WALLET_SEND",
        params,
        new ResponseHandler() {
          @Override
          public void onFinish() {
            JLog.d(TAG, "intermediarySend: fail");
            if ("0".equals(lastId)) {
              showEmptyError(getCachedResources().getString(R.string.msg_e_601_not_define));
            }

            isLoading = false;
          }

          @Override
          public boolean onResult(final JSONObject result) {
            JLog.d(TAG, "intermediarySend: " + result);

            // The response is used only when checkLogin accepts it; isLoading is cleared below in
            // every case.
            if (checkLogin(result)) {
              int status = result.optInt("status", 0);
              JSONArray array = result.optJSONArray("data");
              if (status == 1) {
                ArrayList<IntermediaryItem> retList = parseItems(array);

                if ("0".equals(lastId)) {
                  hideEmptyView();
                  isNoMore = false;
                  items = retList;
                } else {
                  // Safe to append because loadMore only sends an id other than "0" when items is
                  // non-empty.
                  items.addAll(retList);
                }

                showList();

                // An empty page ends paging until the next first-page load.
                if (retList.isEmpty()) {
                  isNoMore = true;
                }

              } else {
                if ("0".equals(lastId)) {
                  showEmptyError(
                      result.optString(
                          "message", getCachedResources().getString(R.string.msg_e_601_not_define)));
                }
              }
            }

            isLoading = false;

            return false;
          }
        });
  }

  /**
   * Returns an empty list for a null array and skips any entry whose parsing throws.
   */
  private ArrayList<IntermediaryItem> parseItems(JSONArray array) {
    ArrayList<IntermediaryItem> retList = new ArrayList<>();
    if (array == null) {
      return retList;
    }

    int len = array.length();

    for (int i = 0; i < len; i++) {
      try {
        JSONObject object = array.getJSONObject(i);
        IntermediaryItem item = new IntermediaryItem(object, 0);
        retList.add(item);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return retList;
  }

  private void showList() {
    // An empty result shows the guide web page rather than an empty message, with the RecyclerView
    // hidden.
    if (items == null || items.isEmpty()) {
      showWebView();
      return;
    }

    showRecyclerView();

    // Layout manager, divider and scroll listener are attached only with a new adapter, so
    // refreshes of the same view do not add them twice.
    if (adapter == null) {
      adapter =
          new IntermediaryAdapter(
              getApp(),
              items,
              new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object itemObject) {
                    onItemLongClick(view, position, (IntermediaryItem) itemObject);
                }

                @Override
                public void onItemLongClick(View view, int position, Object itemObject) {
                    onItemClick(view, position, (IntermediaryItem) itemObject);
                }

                public void onItemClick(View view, int position, IntermediaryItem data) {
                  showConfirmDialog(data);
                }

                public void onItemLongClick(View view, int position, IntermediaryItem data) {}
              });
      layoutManager = new LinearLayoutManager(getApp(), LinearLayoutManager.VERTICAL, false);
      mRecyclerView.setLayoutManager(layoutManager);
      mRecyclerView.addItemDecoration(new DividerItemDecoration(getApp(), R.drawable.divider_1));

      mRecyclerView.setAdapter(adapter);
      mRecyclerView.addOnScrollListener(scrollListener);

    } else {
      adapter.setItems(items);
      adapter.notifyDataSetChanged();
    }
  }

  private void loadMore() {
    if (items == null || items.isEmpty()) {
      Log.d(TAG, "empty list -> no load more");
      return;
    }

    if (isLoading) {
      Log.d(TAG, "loading -> no load more");
      return;
    }

    if (isNoMore) {
      Log.d(TAG, "isNoMore -> no load more");
      return;
    }

    // Example: with the last item's id "57", this requests last_id=57 and the page is appended.
    String lastId = "0";
    if (items != null && !items.isEmpty()) {
      lastId = items.get(items.size() - 1).getId();
    }

    loadList(lastId);
  }

  /**
   * Also hides the empty layout, so a successful but empty response removes the spinner.
   */
  private void showWebView() {
    mViewWebLayout.setVisibility(View.VISIBLE);
    mRecyclerView.setVisibility(View.GONE);

    hideEmptyView();

    setupWebView();
  }

  private void showRecyclerView() {
    mViewWebLayout.setVisibility(View.GONE);
    mRecyclerView.setVisibility(View.VISIBLE);

    hideEmptyView();
  }

  private void hideEmptyView() {
    mViewEmpty.setVisibility(View.GONE);
  }

  /**
   * Loading state: spinner only, with message and retry button hidden.
   */
  private void showLoadingEmpty() {
    mViewEmpty.setVisibility(View.VISIBLE);
    mProgressLoading.setVisibility(View.VISIBLE);
    mBtnRetry.setVisibility(View.GONE);
    mTvwEmpty.setVisibility(View.GONE);
  }

  /**
   * Error state: message and retry button, with the spinner hidden.
   */
  private void showEmptyError(String message) {
    mViewEmpty.setVisibility(View.VISIBLE);
    mProgressLoading.setVisibility(View.GONE);
    mBtnRetry.setVisibility(View.VISIBLE);
    mTvwEmpty.setVisibility(View.VISIBLE);
    mTvwEmpty.setText(message);
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void setupWebView() {

    // pageLoaded makes setup and the page load happen once per view, even if showList shows the
    // web view again.
    if (pageLoaded) {
      return;
    }

    pageLoaded = true;

    WebSettings webSettings = mWebView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    // Uses a cached copy of the guide whenever one exists, even if expired, and the network
    // otherwise.
    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    webSettings.setUseWideViewPort(false);
    webSettings.setSupportZoom(true);

    mWebView.setWebViewClient(
        new WebViewClient() {
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
          }
        });

    mWebView.setWebChromeClient(
        new WebChromeClient() {
          @Override
          public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Progress is raised to at least 10 so the bar shows some fill at once, and hidden
            // from 95 on: 3 shows as 10 and visible, 97 hides the bar.
            if (newProgress < 10) {
              newProgress = 10;
            }

            mPrgWebLoading.setProgress(newProgress);

            if (newProgress >= 95) {
              mPrgWebLoading.setVisibility(View.GONE);
            } else {
              mPrgWebLoading.setVisibility(View.VISIBLE);
            }
          }
        });

    mWebView.loadUrl(getCachedResources().getString(R.string.intermediary_guide_url));
  }

  private void showConfirmDialog(final IntermediaryItem item) {
    // Only items with status 1 and refId 0 can be confirmed; a successful confirmIntermediary sets
    // refId to 1, so that item no longer opens the dialog.
    if (item.getStatus() != 1) {
      return;
    }

    if (item.getRefId() != 0) {
      return;
    }

    String amountStr = NumberFormatter.getInstance().formatLong(item.getAmount());

    // The resource string is filled with the formatted amount, the username and the partner rid,
    // in that order.
    String content =
        String.format(
            getCachedResources().getString(R.string.intermediary_confirm_transfer),
            amountStr,
            item.getUsername(),
            item.getPartnerRid());

    MaterialDialog.Builder dialog =
        new MaterialDialog.Builder(activity)
            .title(R.string.intermediary_status_confirm)
            .content(content);

    // With a wallet password set, the dialog shows a masked input that does not accept empty text
    // and sends the trimmed input; otherwise OK confirms with an empty password.
    if (getApp().hasPassword()) {
      dialog
          .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
          .input(
              getCachedResources().getString(R.string.hint_wallet_password),
              null,
              false,
              new MaterialDialog.InputCallback() {
                @Override
                public void onInput(MaterialDialog materialDialog, CharSequence input) {
                  confirmIntermediary(item, input.toString().trim());
                }
              });
    } else {
      dialog
          .positiveText(R.string.ok)
          .negativeText(R.string.cancel)
          .onPositive(
              new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {

                  confirmIntermediary(item, "");
                }
              });
    }

    dialog.build().show();
  }

  /**
   * Sends the item id and the md5 digest of the password, shows the processing indicator, and
   * dismisses it in both response handlers.
   */
  private void confirmIntermediary(IntermediaryItem item, String pass) {
    Log.d(TAG, "confirmIntermediary" + item.getId());
    activity.showProcessing();
    HashMap<String, String> params = new HashMap<>();
    params.put("id", item.getId());
    params.put("password", AppUtils.md5(pass));

    PeltelixApi.getApiWithParams(
        "intermediary-payment/confirm",
        params,
        new ResponseHandler() {
          @Override
          public void onFinish() {
            Log.d(TAG, "confirmIntermediary: fail");
            activity.dismissProgressDialog();
          }

          @Override
          public boolean onResult(final JSONObject result) {
            JLog.d(TAG, "confirmIntermediary: " + result);
            activity.dismissProgressDialog();

            if (checkLogin(result)) {
              int status = result.optInt("status", 0);
              if (status == 1) {
                activity.showToast(getCachedResources().getString(R.string.success));
                // Marks the item as confirmed locally and redraws the rows instead of reloading
                // the list.
                item.setRefId(1);

                if (adapter != null) {
                  adapter.notifyDataSetChanged();
                }

              } else {

                activity.showToast(
                    result.optString(
                        "message", getCachedResources().getString(R.string.msg_e_601_not_define)));
              }
            }

            isLoading = false;

            return false;
          }
        });
  }
}
