package com.peltelix.screen.exchange;

import android.app.Activity;
import android.os.Bundle;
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

public class ExchangeHistoryFragment extends EmptyViewFragment implements EmptyViewFragment.RetryListener {
    private static final String TAG = "ExchangeHistoryFragment";
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private BaseActivity activity;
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
        attachEmptyView(inflater, mRecyclerView, this);

        readType(savedInstanceState);

        showLoading();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", type);
    }

    @Override
    public void onRetry() {
        showLoading();
    }

    @Override
    public void onDestroyView() {
        getApp().cancelPendingRequests((Object) "transfer_get_transfers1");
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
}
