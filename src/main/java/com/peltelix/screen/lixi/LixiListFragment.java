/*
 * Lists the user's own lixi as a public one and personal ones, each under a section header in a
 * pinned-section list, from PeltelixApi.getLixiList. Loading runs on view creation, on swipe
 * refresh, on a request-1003 RESULT_OK result, and on resume when the static needsRefresh flag has
 * been raised by a screen that launched creation or editing. The response handler parses LixiInfo
 * lists, showItems flattens them into one list with header strings, and refreshAdapter builds the
 * adapter and click handlers once, then only swaps data.
 */
package com.peltelix.screen.lixi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jiongbull.jlog.JLog;
import com.peltelix.AppPreferences;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.adapter.LixiAdapter;
import com.peltelix.api.PeltelixApi;
import com.peltelix.api.ResponseHandler;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.utils.AppUtils;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LixiListFragment extends BaseFragment {
    private BaseActivity baseActivity;
    private PinnedSectionListView listView;
    private SwipeRefreshLayout refreshLayout;
    private FloatingActionButton fab;

    /**
     * Mixed rows: String entries are section headers and LixiInfo entries are lixi; passed to the
     * adapter and cleared and refilled in place by showItems.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private LixiAdapter adapter;

    /**
     * Static and package-visible so LixiGuideFragment and this fragment's own buttons can mark the
     * list stale across instances; onResume consumes it.
     */
    static boolean needsRefresh = false;

    @Override
    public String getPageName() {
        return null;
    }

    public static LixiListFragment newInstance() {
        return new LixiListFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.baseActivity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vGroup = inflater.inflate(R.layout.fragment_lixi_received, container, false);
        this.listView = (PinnedSectionListView) vGroup.findViewById(R.id.swipe_refresh_list);
        this.refreshLayout = (SwipeRefreshLayout) vGroup.findViewById(R.id.swipe_refresh_layout);
        this.fab = (FloatingActionButton) vGroup.findViewById(R.id.lixi_float_button);
        this.fab.setImageResource(R.drawable.fab_add);
        bindListeners();
        loadData();
        return vGroup;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.needsRefresh) {
            // Cleared before loading so one raised flag causes exactly one reload.
            this.needsRefresh = false;
            loadData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1003 with RESULT_OK reloads; every other result is ignored.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            loadData();
        }
    }

    private void bindListeners() {
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LixiListFragment.this.loadData();
            }
        });
        this.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LixiListFragment.this.baseActivity, SingleFragmentActivity.class);
                intent.putExtra("fragment", CreateLixiFragment.class.getName());
                intent.putExtra("type", 0);
                LixiListFragment.needsRefresh = true;
                LixiListFragment.this.startActivity(intent);
            }
        });
    }

    private void loadData() {
        // The spinner is turned off again in both onFinish and onResult.
        this.refreshLayout.setRefreshing(true);
        PeltelixApi.getLixiList(new ResponseHandler() {
            @Override
            public void onFinish() {
                // Once the fragment is detached its views and host must not be touched, so nothing
                // happens; while attached, this path stops the spinner and shows the generic error
                // message.
                if (LixiListFragment.this.isAdded()) {
                    LixiListFragment.this.refreshLayout.setRefreshing(false);
                    LixiListFragment.this.baseActivity.showErrorDialogById(R.string.msg_e_601_not_define);
                }
            }

            @Override
            public boolean onResult(JSONObject jsonObject) {
                // A response arriving after detachment is dropped without touching the UI.
                if (!LixiListFragment.this.isAdded()) {
                    return false;
                }
                LixiListFragment.this.refreshLayout.setRefreshing(false);
                JLog.json(jsonObject.toString());
                // Parsing continues only when checkLogin accepts the response.
                if (LixiListFragment.this.checkLogin(jsonObject)) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    // Success needs status 1 and a data object; a missing status defaults to -1,
                    // so it falls through to the server message dialog.
                    if (jsonObject.optInt("status", -1) == 1 && dataObj != null) {
                        JSONObject configObj = dataObj.optJSONObject("config");
                        if (configObj != null) {
                            // The config is saved as its JSON string before list parsing, so it
                            // persists even if the lists then fail to parse.
                            AppPreferences.saveLixiConfig(LixiListFragment.this.getActivity(), configObj.toString());
                        }
                        try {
                            int length;
                            int i;
                            ArrayList<LixiInfo> publicList = new ArrayList();
                            if (dataObj.optJSONObject("public_lixi") != null) {
                                LixiInfo pLixi = new LixiInfo(dataObj.optJSONObject("public_lixi"));
                                // Marking the public lixi selected lets the row click handler copy
                                // its link instead of opening it.
                                pLixi.setSelected(true);
                                publicList.add(pLixi);
                            }
                            ArrayList<LixiInfo> vipList = new ArrayList();
                            JSONArray vipArray = dataObj.optJSONArray("personal_lixi");
                            if (vipArray != null && vipArray.length() > 0) {
                                length = vipArray.length();
                                for (i = 0; i < length; i++) {
                                    // A malformed personal entry is logged and skipped, so with
                                    // five entries and one bad, four rows show.
                                    try {
                                        vipList.add(new LixiInfo(vipArray.getJSONObject(i)));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            LixiListFragment.this.showItems(publicList, vipList);
                        } catch (Exception ex2) {
                            // Any other parse failure, such as a bad public lixi, shows the
                            // generic error and leaves the current rows unchanged.
                            ex2.printStackTrace();
                            LixiListFragment.this.baseActivity.showErrorDialogById(R.string.msg_e_601_not_define);
                        }
                    } else {
                        LixiListFragment.this.baseActivity.showErrorDialog(null, jsonObject.optString("message"));
                    }
                }
                return false;
            }
        });
    }

    private void showItems(ArrayList<LixiInfo> publicList, ArrayList<LixiInfo> vipList) {
        // Rebuilds from scratch; a header precedes each non-empty group, so one public and two
        // personal lixi give five rows: header, public, header, personal, personal.
        this.items.clear();
        if (!(publicList == null || publicList.isEmpty())) {
            this.items.add(getCachedResources().getString(R.string.lixi_all));
            this.items.addAll(publicList);
        }
        if (!(vipList == null || vipList.isEmpty())) {
            this.items.add(getCachedResources().getString(R.string.lixi_vip));
            this.items.addAll(vipList);
        }
        refreshAdapter();
    }

    private void refreshAdapter() {
        // The adapter and click listeners are built only when there is no adapter yet or the list
        // view has none attached; otherwise the existing adapter just gets the new rows.
        if (this.adapter == null || this.listView.getAdapter() == null) {
            this.adapter = new LixiAdapter(getApp(), this.items, false, new LixiAdapter.LixiItemListener() {
                @Override
                public void onCopy(LixiInfo obj) {
                    // The link is the lixi base URL followed by the sender and the token; copy and
                    // share both put this same link on the clipboard.
                    String url = "https://lucky.example/lixi/" + obj.getFromUser() + "/" + obj.getToken();
                    AppUtils.copyToClipboard(LixiListFragment.this.getActivity(), url);
                }

                @Override
                public void onShare(LixiInfo obj) {
                    AppUtils.copyToClipboard(LixiListFragment.this.baseActivity, "https://lucky.example/lixi/" + obj.getFromUser() + "/" + obj.getToken());
                }

                @Override
                public void onEdit(LixiInfo obj) {
                    // Raised before starting the edit screen so onResume reloads the list after it
                    // closes.
                    LixiListFragment.this.needsRefresh = true;
                    Intent intent = new Intent(LixiListFragment.this.baseActivity, SingleFragmentActivity.class);
                    intent.putExtra("fragment", CreateLixiFragment.class.getName());
                    // Type 1 with theme, name and wish pre-fills the creation screen for editing
                    // an existing lixi.
                    intent.putExtra("type", 1);
                    intent.putExtra("theme_id", obj.getTheme());
                    intent.putExtra("name", obj.getDisplayName());
                    intent.putExtra("wish", obj.getContent());
                    LixiListFragment.this.startActivity(intent);
                }
            });
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                    // Header rows are Strings, so the instanceof check makes taps on them do
                    // nothing.
                    if (adapterView.getItemAtPosition(position) instanceof LixiInfo) {
                        LixiInfo lInfo = (LixiInfo) adapterView.getItemAtPosition(position);
                        // The selected row is the public lixi marked during parsing, so tapping it
                        // copies its link; any other row opens OpenAndViewLixi with the serialized
                        // LixiInfo.
                        if (lInfo.isSelected()) {
                            AppUtils.copyToClipboard(LixiListFragment.this.baseActivity, "https://lucky.example/lixi/" + lInfo.getFromUser() + "/" + lInfo.getToken());
                            return;
                        }
                        Intent intent = new Intent(LixiListFragment.this.getActivity(), OpenAndViewLixi.class);
                        intent.putExtra("lixi_obj", lInfo);
                        LixiListFragment.this.startActivity(intent);
                    }
                }
            });
            this.listView.setAdapter(this.adapter);
            return;
        }
        this.adapter.setItems(this.items);
        this.adapter.notifyDataSetChanged();
    }
}
