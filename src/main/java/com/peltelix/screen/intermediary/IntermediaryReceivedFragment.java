/*
 * Shows a paged list of received intermediary payments fetched from the
 * "intermediary-payment/list?type=WALLET_RECEIVE" endpoint. Loading starts from onCreateView,
 * setUserVisibleHint or onRetry, and loadList fetches a page keyed by last_id. A last_id of "0"
 * asks for the first page, which replaces the list; any other id appends to it. The scroll
 * listener calls loadMore near the end of the list, which passes the last item's id, while
 * isLoading and isNoMore block overlapping or useless requests. showList builds the adapter once
 * per view and afterwards only swaps its items.
 */
package com.peltelix.screen.intermediary;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jiongbull.jlog.JLog;
import com.toankh.ui.regular.recyclerview.DividerItemDecoration;
import com.peltelix.R;
import com.peltelix.adapter.IntermediaryAdapter;
import com.peltelix.api.PeltelixApi;
import com.peltelix.api.ResponseHandler;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.EmptyViewFragment;
import com.peltelix.database.model.IntermediaryItem;
import com.peltelix.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntermediaryReceivedFragment extends EmptyViewFragment implements
    EmptyViewFragment.RetryListener {

  private static final String TAG = IntermediaryReceivedFragment.class.getSimpleName();
  @BindView(R.id.recycler_view)
  RecyclerView mRecyclerView;
  /**
   * Current rows: null until the first successful response, replaced by a first-page response and
   * appended to by later pages.
   */
  private ArrayList<IntermediaryItem> items;
  private IntermediaryAdapter adapter;
  private BaseActivity activity;
  private LinearLayoutManager layoutManager;
  private boolean needsRefresh = false;
  /**
   * Last value given to setUserVisibleHint, so onCreateView can start the load when the fragment
   * was marked visible before its view existed.
   */
  private boolean userVisible = false;
  /**
   * True while a list request is in flight; loadMore refuses to start another page until one of
   * the response handlers clears it.
   */
  private boolean isLoading = false;
  /**
   * Set when a page comes back empty, which stops loadMore; a first-page load resets it.
   */
  private boolean isNoMore = false;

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

  public static IntermediaryReceivedFragment newInstance() {
    return new IntermediaryReceivedFragment();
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

    View view = inflater.inflate(R.layout.fragment_recycler, container, false);
    ButterKnife.bind(this, view);
    // Passes this fragment as the RetryListener, which is how onRetry gets called from the empty
    // view.
    attachEmptyView(inflater, mRecyclerView, this);

    showLoading();

    // setUserVisibleHint only loads once isAdded() is true, so visibility reported earlier is
    // acted on here.
    if (userVisible) {
      needsRefresh = true;
      loadList("0");
    }

    return view;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    this.userVisible = isVisibleToUser;

    if (this.userVisible && isAdded()) {
      needsRefresh = true;
      loadList("0");
    }
  }

  @Override
  public void onRetry() {
      loadList("0");
  }

  @Override
  public void onDestroyView() {
    // Cancels pending requests registered under the list endpoint string, and drops the adapter so
    // showList builds a new one for the RecyclerView of the next view.
    getApp().cancelPendingRequests("intermediary-payment/list?type=WALLET_RECEIVE");
    adapter = null;

    super.onDestroyView();
  }

  private void loadList(final String lastId) {
    isLoading = true;

    // Only a first-page request puts up the loading state; paging requests leave the current list
    // on screen.
    if ("0".equals(lastId)) {
      showLoading();
    }

    HashMap<String, String> params = new HashMap<>();
    params.put("last_id", lastId);

    PeltelixApi.getApiWithParams(
        "intermediary-payment/list?type=WALLET_RECEIVE",
        params,
        new ResponseHandler() {
          // Logs a failure, shows the generic error only for a first-page request, and clears
          // isLoading so scrolling can try the next page again.
          @Override
          public void onFinish() {
            JLog.d(TAG, "intermediaryReceived: fail");
            if ("0".equals(lastId)) {
              showErrorMessage(getCachedResources().getString(R.string.msg_e_601_not_define));
            }
            isLoading = false;
          }

          @Override
          public boolean onResult(final JSONObject result) {
            IntermediaryReceivedFragment.this.activity.dismissProgressDialog();
            JLog.d(TAG, "intermediaryReceived: " + result);

            // The response is used only when checkLogin accepts it; isLoading is cleared below in
            // every case.
            if (checkLogin(result)) {
              int status = result.optInt("status", 0);
              JSONArray array = result.optJSONArray("data");
              if (status == 1) {
                ArrayList<IntermediaryItem> retList = parseItems(array);

                // The addAll branch relies on loadMore, which only sends an id other than "0" when
                // items is non-empty.
                if ("0".equals(lastId)) {
                  hideEmptyView();
                  isNoMore = false;
                  items = retList;
                } else {
                  items.addAll(retList);
                }
                showList();

                // An empty page marks the end: pages of 20, 20 and then 0 items leave 40 rows and
                // stop any later loadMore call.
                if (retList.isEmpty()) {
                  isNoMore = true;
                }
              } else {
                if ("0".equals(lastId)) {
                  showErrorMessage(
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
   * Turns the data array into items, returning an empty list for a null array and skipping any
   * entry whose getJSONObject or constructor throws.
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
        IntermediaryItem item = new IntermediaryItem(object, 1);
        retList.add(item);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return retList;
  }

  private void showList() {
    // A null or empty list shows the base class's empty state instead of rows.
    if (items == null || items.isEmpty()) {
      showEmptyState();
      return;
    }

    hideEmptyView();
    // Layout manager, divider and scroll listener are attached only when the adapter is created,
    // so repeated refreshes of the same view do not stack them.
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

                public void onItemClick(View view, int position, IntermediaryItem data) {}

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

    // Example: with items ending in an item whose id is "57", this requests last_id=57 and
    // loadList appends the returned page.
    String lastId = "0";
    if (items != null && !items.isEmpty()) {
      lastId = items.get(items.size() - 1).getId();
    }

    loadList(lastId);
  }
}
