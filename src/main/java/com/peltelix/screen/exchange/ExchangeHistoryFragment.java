/*
 * Shows the list of past exchanges of one type. The caller passes the type as an argument, and the
 * saved state keeps it across recreation. Each load fetches page 1 through ExchangeCardManager and
 * then shows either the empty state or a fresh adapter. Errors show a message; a retry, or a
 * successful login after a 401, loads the list again.
 */
package com.peltelix.screen.exchange;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.peltelix.R;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.EmptyViewFragment;
import com.peltelix.listener.ResponseCallback;

import org.json.JSONArray;

public class ExchangeHistoryFragment extends EmptyViewFragment implements EmptyViewFragment.RetryListener {
    private static final String TAG = "ExchangeHistoryFragment";
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private BaseActivity activity;
    /**
     * readType prefers saved state over arguments; the type stays null if neither has it.
     */
    private String type;

    @Override
    public String getPageName() {
        return getCachedResources().getString(R.string.exchange_history_title);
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
        // The fragment is its own retry listener, so the empty view's retry calls loadHistory.
        attachEmptyView(inflater, mRecyclerView, this);

        readType(savedInstanceState);

        loadHistory();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", type);
    }

    @Override
    public void onRetry() {
        loadHistory();
    }

    @Override
    public void onDestroyView() {
        getApp().cancelPendingRequests("card-exchange/history");
        super.onDestroyView();
    }

    private void readType(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            type = savedInstanceState.getString("type");
        } else if (getArguments() != null) {
            type = getArguments().getString("type");
        }
        Log.d(TAG, "type: " + type);
    }

    /** Lists the exchanges of the type, newest first. */
    private void loadHistory() {
        ExchangeCardManager.getInstance(getApp()).loadHistory(type, 1, new ResponseCallback<JSONArray>() {
            @Override
            public void onSuccess(JSONArray items) {
                // Skips the update if the fragment was detached while the request was pending.
                if (!isAdded()) return;
                if (items.length() == 0) {
                    showEmptyState();
                    return;
                }
                hideEmptyView();
                // A new layout manager and adapter are installed on every successful load,
                // replacing the earlier ones.
                mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
                mRecyclerView.setAdapter(new ExchangeHistoryAdapter(items));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (!isAdded()) return;
                // On a 401, login opens with code 1003 and the error message is still shown; a
                // successful login reloads the list through onActivityResult.
                if (errorCode == 401) {
                    navigateToLogin(1003);
                }
                showErrorMessage(errorMsg);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            loadHistory();
        }
    }
}
