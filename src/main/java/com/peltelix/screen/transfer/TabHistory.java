/*
 * Shows a transfer history list. It loads when the tab becomes visible, and reloads on a
 * history-changed flag, on retry, or on an OK result for request code 1003. loadHistory fetches
 * and parses the entries, and drawHistory either shows the empty state or fills an adapter that is
 * kept for each view. Tapping an entry opens the transfer form prefilled from that entry's bank
 * and card fields.
 */
package com.peltelix.screen.transfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jiongbull.jlog.JLog;
import com.toankh.ui.regular.recyclerview.DividerItemDecoration;
import com.peltelix.R;
import com.peltelix.adapter.TransferHistoryAdapter;
import com.peltelix.api.PeltelixApi;
import com.peltelix.api.ResponseHandler;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.EmptyViewFragment;
import com.peltelix.database.model.TransferPayee;
import com.peltelix.database.model.TransferReceived;
import com.peltelix.helper.ActivityLauncher;
import com.peltelix.helper.AppFlags;
import com.peltelix.listener.ItemClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabHistory extends EmptyViewFragment
        implements EmptyViewFragment.RetryListener {
    private static final String TAG = "TabHistory";

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private BaseActivity activity;

    private TransferHistoryAdapter adapter;
    private ArrayList<TransferReceived> receivedList;
    private boolean shouldLoad = false;
    /**
     * Last value passed to setUserVisibleHint, so a view created after the tab became visible can
     * start its own load.
     */
    private boolean visibleToUser = false;

    public static TabHistory newInstance() {
        return new TabHistory();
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
        View view = inflater.inflate(R.layout.fragment_recycler, container, false);
        ButterKnife.bind(this, view);
        attachEmptyView(inflater, mRecyclerView, this);
        // The empty view starts in its loading state, and it stays there until a load callback
        // draws the list or shows an error.
        showLoading();
        // Covers a tab that was marked visible before its view existed. The hint callback skips
        // loading while the fragment is not added.
        if(visibleToUser) {
            shouldLoad = true;
            loadHistory();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        // Each time the tab becomes visible while added, the history is fetched again.
        if(visibleToUser && isAdded()) {
            shouldLoad = true;
            loadHistory();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before loading, so one change causes one reload.
        if(AppFlags.getInstance().isHistoryChanged()) {
            AppFlags.getInstance().setHistoryChanged(false);
            loadHistory();
        }
    }

    @Override
    public void onRetry() {
        // Called from the empty view's retry action, and it puts the spinner back before the new
        // request.
        showLoading();
        loadHistory();
    }

    @Override
    public void onDestroyView() {
        getApp().cancelPendingRequests("transfer_get_transfers_history");
        // The adapter is dropped with the view, so the next view builds its own adapter and
        // divider in drawHistory.
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            loadHistory();
        }
    }

    private void loadHistory() {
        PeltelixApi.getTransferHistory(new ResponseHandler() {
            @Override
            public boolean onResult(JSONObject response) {
                // Callbacks can arrive after the fragment is detached, and the code below needs
                // resources and views, so they are ignored then.
                if(!isAdded() || getActivity() == null) {
                    return false;
                }
                JLog.d(TAG, "getTransfersHistory: " + response.toString());
                if(checkLogin(response)) {
                    int status = response.optInt("status", -1);
                    String message = response.optString("message", getCachedResources().getString(R.string.msg_e_02_no_internet));
                    JSONObject data = response.optJSONObject("data");
                    // Only status 1 with a data object redraws. Any other response shows the
                    // server message, or the no-internet text when there is none.
                    if(status == 1 && data != null) {
                        JSONArray listRequests = data.optJSONArray("list_request");
                        // A fresh list is built for each response, and entries that fail to parse
                        // are skipped.
                        receivedList = new ArrayList<>();
                        if(listRequests != null) {
                            int itemsCount = listRequests.length();
                            for(int i  = 0; i < itemsCount; i++) {
                                try {
                                    TransferReceived tr = new TransferReceived(listRequests.getJSONObject(i));
                                    receivedList.add(tr);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        drawHistory();
                    } else {
                        showErrorMessage(message);
                    }
                }
                return false;
            }

            @Override
            public void onFinish() {
                if(!isAdded() || getActivity() == null) {
                    return;
                }
                // The failure path always shows the connection error with retry, whatever was on
                // screen before.
                showErrorMessage(getCachedResources().getString(R.string.msg_e_02_no_internet));
            }
        });
    }

    private void drawHistory() {
        // A null or empty list shows the empty state instead of the recycler.
        if(receivedList == null || receivedList.isEmpty()) {
            showEmptyState();
            return;
        }

        hideEmptyView();
        if(adapter == null) {
            adapter = new TransferHistoryAdapter(getApp(), receivedList, new ItemClickListener<TransferReceived>() {
                @Override
                public void onItemClick(View view, int position, TransferReceived item) {
                    // Builds a payee from the history entry's fields, with the last argument null,
                    // so the form opens prefilled for another transfer to the same recipient.
                    TransferPayee payee = new TransferPayee(
                            item.getType(),
                            item.getBankId(),
                            item.getBankName(),
                            item.getBankShortName(),
                            item.getCardName(),
                            item.getCardNumber(),
                            item.getProvinceId(),
                            item.getProvinceName(),
                            item.getBranchId(),
                            item.getBranchName(),
                            null
                    );
                    ActivityLauncher.openTransferForm(activity, payee);
                }

                @Override
                public void onItemLongClick(View view, int position, TransferReceived item) {

                }
            });
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getApp(), LinearLayoutManager.VERTICAL, false));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getApp(), R.drawable.divider_1));
            mRecyclerView.setAdapter(adapter);
        } else {
            // Later loads swap the new list into the existing adapter and refresh it.
            adapter.setReceivedList(receivedList);
            adapter.notifyDataSetChanged();
        }
    }
}
