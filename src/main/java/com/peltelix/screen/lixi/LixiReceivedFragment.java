/*
 * Lists the lixi the user has received, read from the lixi_received array of the same getLixiList
 * response LixiListFragment uses, without section headers. The floating button opens a dialog
 * where a lixi link can be pasted. A link matching the lucky.example pattern opens OpenAndViewLixi
 * with the raw link, and anything else non-empty shows an error. Loading runs on view creation, on
 * swipe refresh and on a request-1003 RESULT_OK result; this screen has no needsRefresh check on
 * resume. Tapping a row opens OpenAndViewLixi with that row's LixiInfo.
 */
package com.peltelix.screen.lixi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.jiongbull.jlog.JLog;
import com.peltelix.AppPreferences;
import com.peltelix.R;
import com.peltelix.adapter.LixiAdapter;
import com.peltelix.api.PeltelixApi;
import com.peltelix.api.ResponseHandler;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.utils.AppUtils;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class LixiReceivedFragment extends BaseFragment {
    private BaseActivity baseActivity;
    private PinnedSectionListView listView;
    private SwipeRefreshLayout refreshLayout;
    private FloatingActionButton fab;

    /**
     * Holds only LixiInfo rows on this screen; showItems clears and refills it in place.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private LixiAdapter adapter;

    @Override
    public String getPageName() {
        return null;
    }

    public static LixiReceivedFragment newInstance() {
        return new LixiReceivedFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires a BaseActivity host; any other activity throws ClassCastException on
        // attach.
        this.baseActivity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vGroup = inflater.inflate(R.layout.fragment_lixi_received, container, false);
        this.listView = (PinnedSectionListView) vGroup.findViewById(R.id.swipe_refresh_list);
        this.refreshLayout = (SwipeRefreshLayout) vGroup.findViewById(R.id.swipe_refresh_layout);
        this.fab = (FloatingActionButton) vGroup.findViewById(R.id.lixi_float_button);
        // Shares the layout with the own-lixi list, but the button here opens a link-entry dialog,
        // so it gets a different icon.
        this.fab.setImageResource(R.drawable.ic_open);
        bindListeners();
        loadData();
        return vGroup;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            loadData();
        }
    }

    private void bindListeners() {
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LixiReceivedFragment.this.loadData();
            }
        });
        this.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(LixiReceivedFragment.this.baseActivity);
                dialog.requestWindowFeature(1);
                if (dialog.getWindow() != null) {
                    WindowManager.LayoutParams lParams = dialog.getWindow().getAttributes();
                    // A zero dim amount leaves the screen behind the dialog undimmed.
                    lParams.dimAmount = 0.0f;
                    dialog.getWindow().setAttributes(lParams);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                }
                dialog.setContentView(R.layout.manual_input_link_lixi_dialog);
                // Not cancelable, so the back key and outside taps leave it open; only the close
                // view and the action button dismiss it.
                dialog.setCancelable(false);
                dialog.getWindow().setLayout(-1, -2);
                TextView txtGuide = (TextView) dialog.findViewById(R.id.txt_guide);
                TextView tvAction = (TextView) dialog.findViewById(R.id.tv_login);
                dialog.findViewById(R.id.vClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // This field supplies the pasted link that the action button validates.
                final EditText phoneNumber = (EditText) dialog.findViewById(R.id.edt_phone_number);
                txtGuide.setText(LixiReceivedFragment.this.getCachedResources().getString(R.string.lixi_msg_enter_open));
                tvAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissed before validation, so after an invalid link the error appears
                        // with the dialog already closed and the user must reopen it.
                        dialog.dismiss();
                        String link = phoneNumber.getText().toString().trim();
                        // An empty or whitespace-only entry just closes the dialog with no
                        // message.
                        if (!TextUtils.isEmpty(link)) {
                            // only links of the form .../lixi/<user>/<token> are opened
                            if (Pattern.compile("https://lucky\\.example/lixi/(.+)/(.+)").matcher(link).matches()) {
                                // matches() requires the whole trimmed text to fit, so an http
                                // link fails; since each (.+) may contain slashes, .../lixi/a/b/c
                                // also passes, with a/b as the first group.
                                Intent intent = new Intent(LixiReceivedFragment.this.baseActivity, OpenAndViewLixi.class);
                                // Only the raw link string is passed here, whereas a row tap sends
                                // a LixiInfo under lixi_obj.
                                intent.putExtra("lixi_link", link);
                                LixiReceivedFragment.this.startActivity(intent);
                                return;
                            }
                            LixiReceivedFragment.this.baseActivity.showErrorDialogById(R.string.lixi_msg_url_err);
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    private void loadData() {
        // The spinner is turned off again in both onFinish and onResult.
        this.refreshLayout.setRefreshing(true);
        PeltelixApi.getLixiList(new ResponseHandler() {
            @Override
            public void onFinish() {
                // While attached, this path stops the spinner and shows the generic error; once
                // detached it does nothing.
                if (LixiReceivedFragment.this.isAdded()) {
                    LixiReceivedFragment.this.refreshLayout.setRefreshing(false);
                    LixiReceivedFragment.this.baseActivity.showErrorDialogById(R.string.msg_e_601_not_define);
                }
            }

            @Override
            public boolean onResult(JSONObject jsonObject) {
                // A response arriving after detachment is dropped without touching the UI.
                if (!LixiReceivedFragment.this.isAdded()) {
                    return false;
                }
                LixiReceivedFragment.this.refreshLayout.setRefreshing(false);
                JLog.json(jsonObject.toString());
                if (LixiReceivedFragment.this.checkLogin(jsonObject)) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    // Success needs status 1 and a data object; a missing status defaults to -1
                    // and shows the server message instead.
                    if (jsonObject.optInt("status", -1) == 1 && dataObj != null) {
                        JSONObject configObj = dataObj.optJSONObject("config");
                        if (configObj != null) {
                            // The config is saved before list parsing, so it persists even when
                            // the lists fail to parse.
                            AppPreferences.saveLixiConfig(LixiReceivedFragment.this.getActivity(), configObj.toString());
                        }
                        try {
                            int i;
                            ArrayList<LixiInfo> publicList = new ArrayList();
                            if (dataObj.optJSONObject("public_lixi") != null) {
                                publicList.add(new LixiInfo(dataObj.optJSONObject("public_lixi")));
                            }
                            JSONArray receivedArray = dataObj.optJSONArray("lixi_received");
                            // When lixi_received is absent, showItems is not called and the
                            // previously shown rows stay on screen.
                            if (receivedArray != null) {
                                ArrayList<LixiInfo> receivedList = new ArrayList();
                                int len = receivedArray.length();
                                for (i = 0; i < len; i++) {
                                    try {
                                        // A malformed entry is logged and skipped, so the
                                        // remaining entries still show.
                                        receivedList.add(new LixiInfo(receivedArray.getJSONObject(i)));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                LixiReceivedFragment.this.showItems(receivedList);
                            }
                        } catch (Exception ex2) {
                            // Any other parse failure shows the generic error and leaves the
                            // current rows unchanged.
                            ex2.printStackTrace();
                            LixiReceivedFragment.this.baseActivity.showErrorDialogById(R.string.msg_e_601_not_define);
                        }
                    } else {
                        LixiReceivedFragment.this.baseActivity.showErrorDialog(null, jsonObject.optString("message"));
                    }
                }
                return false;
            }
        });
    }

    private void showItems(ArrayList<LixiInfo> lixiList) {
        // Replaces every row; with no headers added, each item is a LixiInfo.
        this.items.clear();
        this.items.addAll(lixiList);
        // The adapter and click listener are built only when none exists or the list view has
        // none; later loads just hand over the new rows and notify.
        if (this.adapter == null || this.listView.getAdapter() == null) {
            this.adapter = new LixiAdapter(getApp(), this.items, true, new LixiAdapter.LixiItemListener() {
                @Override
                public void onCopy(LixiInfo obj) {
                    // Copy and share both place the same sender-and-token link on the clipboard.
                    AppUtils.copyToClipboard(LixiReceivedFragment.this.getActivity(), "https://lucky.example/lixi/" + obj.getFromUser() + "/" + obj.getToken());
                }

                @Override
                public void onShare(LixiInfo obj) {
                    AppUtils.copyToClipboard(LixiReceivedFragment.this.baseActivity, "https://lucky.example/lixi/" + obj.getFromUser() + "/" + obj.getToken());
                }

                @Override
                public void onEdit(LixiInfo obj) {
                }
            });
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                    // There is no selected-row shortcut here: every LixiInfo row opens
                    // OpenAndViewLixi with that object.
                    if (LixiReceivedFragment.this.adapter.getItem(position) instanceof LixiInfo) {
                        LixiInfo lixiObj = (LixiInfo) LixiReceivedFragment.this.adapter.getItem(position);
                        Intent intent = new Intent(LixiReceivedFragment.this.getActivity(), OpenAndViewLixi.class);
                        intent.putExtra("lixi_obj", lixiObj);
                        LixiReceivedFragment.this.startActivity(intent);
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
