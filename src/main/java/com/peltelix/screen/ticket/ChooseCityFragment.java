package com.peltelix.screen.ticket;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toankh.ui.regular.recyclerview.DividerItemDecoration;
import com.peltelix.R;
import com.peltelix.adapter.CityAdapter;
import com.peltelix.base.EmptyViewFragment;
import com.peltelix.database.model.TicketCity;
import com.peltelix.helper.KeyboardUtils;
import com.peltelix.listener.ItemClickListener;
import com.peltelix.listener.ResponseCallback;
import com.peltelix.ui.CusSearchView;

import java.util.ArrayList;

public class ChooseCityFragment extends EmptyViewFragment implements TextWatcher {
    private static final String TAG = ChooseCityFragment.class.getSimpleName();
    /**
     * Filled by ButterKnife.bind in onCreateView and cleared again when the view binding is
     * unbound.
     */
    @BindView(R.id.ticket_choose_search_view)
    CusSearchView mSearchView;
    @BindView(R.id.ticket_choose_recycler)
    RecyclerView mRecyclerView;
    /**
     * Host activity, set by a cast in onAttach, so this fragment works only inside
     * ChooseDataActivity; any other host throws ClassCastException.
     */
    private ChooseDataActivity activity;
    /**
     * Null until the first showCities call for a view, and reset to null in onDestroyView so the
     * next view gets a fresh adapter attached to its own RecyclerView.
     */
    private CityAdapter adapter;
    /**
     * One listener shared by every search task, so each finished search replaces the list shown
     * through showCities.
     */
    private TicketCitySearchTask.SearchResultListener searchListener =
            new TicketCitySearchTask.SearchResultListener() {
                @Override
                public void onResult(ArrayList<TicketCity> foundCities) {
                    showCities(foundCities);
                }
            };
    /**
     * At most one search task is kept; cancelSearch drops the previous one before a new one is
     * started.
     */
    private TicketCitySearchTask searchTask;

    public ChooseCityFragment() {
    }

    /**
     * @return A new instance of fragment ChooseCityFragment.
     */
    public static ChooseCityFragment newInstance() {
        return new ChooseCityFragment();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        activity = (ChooseDataActivity) context;
    }

    @Override
    public String getPageName() {
        return "Chọn điểm đên/đi";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_ticket_choose_city, container, false);
        ButterKnife.bind(this, contentView);
        // The empty view is attached to the recycler first and hidden right after, so nothing
        // shows as empty while the cities are still loading.
        attachEmptyView(inflater, mRecyclerView, null);
        mSearchView.addTextChangedListener(this);
        hideEmptyView();
        loadCities();
        KeyboardUtils.bindHideKeyboardOnTouch(activity, contentView);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the city request still in flight by its tag, so its callback does not touch the
        // destroyed view or the activity's dialogs.
        getApp().cancelPendingRequests("vexere/get-cities");
        cancelSearch();
        adapter = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1003 is the request code passed to navigateToLogin
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            loadCities();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The query is trimmed and lower-cased, so for example "  Hue " and "hue" run the same
        // search; text that is only spaces counts as empty.
        String search = s.toString().trim().toLowerCase();
        searchCities(search);
    }

    /**
     * Shows cities straight from the repository only when both cities and districts are non-empty,
     * because searching needs the district list as well. Otherwise it loads from the server and,
     * on success, reapplies the current search text through searchCities instead of using the
     * response directly.
     */
    private void loadCities() {
        TicketRepository repository = TicketRepository.getInstance(getApp());
        if (repository.getCities() != null && !repository.getCities().isEmpty()
                && repository.getDistricts() != null && !repository.getDistricts().isEmpty()) {
            showCities(repository.getCities());
        } else {
            activity.showProcessing();
            TicketRepository.getInstance(getApp())
                    .loadCities(new ResponseCallback<ArrayList<TicketCity>>() {
                        @Override
                        public void onSuccess(ArrayList<TicketCity> response) {
                            activity.dismissProgressDialog();
                            searchCities(mSearchView.getText().toString().trim()
                                    .toLowerCase());
                        }

                        @Override
                        public void onError(int code, String message) {
                            activity.dismissProgressDialog();
                            if (code == 401) {
                                navigateToLogin(1003);
                            } else {
                                activity.showErrorDialogWithListener(
                                        getCachedResources().getString(R.string.title_notify),
                                        message, new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialogInterface) {
                                                activity.onBackPressed();
                                            }
                                        });
                            }
                        }
                    });
        }
    }

    /**
     * Both branches take the same list: the first call builds the adapter with it, and later calls
     * hand it to setCities and refresh the whole list.
     */
    private void showCities(ArrayList<TicketCity> cities) {
        // The adapter, layout manager and divider are set up only once per view. Later calls only swap the
        // data, since every addItemDecoration call would stack another divider.
        if (adapter == null) {
            adapter = new CityAdapter(getApp(), cities, new ItemClickListener<TicketCity>() {
                @Override
                public void onItemClick(View view, int position, TicketCity item) {
                    // Picking a city ends the picker and returns the city to the caller as the
                    // activity result.
                    activity.finishWithCity(item);
                }

                @Override
                public void onItemLongClick(View view, int position, TicketCity item) {
                }
            });
            mRecyclerView.setLayoutManager(new LinearLayoutManager(activity,
                    LinearLayoutManager.VERTICAL, false));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat
                    .getDrawable(activity, R.drawable.recycler_divider)));
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.setCities(cities);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Empty text cancels any search and restores the repository's full city list. Other text
     * starts a task over the districts rather than the cities, and its listener later calls
     * showCities with the matches.
     */
    private void searchCities(String search) {
        Log.d(TAG, "searchCities: " + search);
        if (TextUtils.isEmpty(search)) {
            cancelSearch();
            showCities(TicketRepository.getInstance(getApp()).getCities());
        } else {
            cancelSearch();
            searchTask = new TicketCitySearchTask(TicketRepository.getInstance(getApp())
                    .getDistricts(), search, searchListener);
            searchTask.execute();
        }
    }

    /**
     * Cancels with interruption allowed and forgets the task, so a later call is a no-op until a
     * new search starts.
     */
    private void cancelSearch() {
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
    }
}
