/*
 * Settings screen showing the current network and plan label, the app version, three on/off
 * notification switches and the chosen promotion channels. Each switch opens a single-choice
 * dialog: choosing on saves at once, choosing off asks for confirmation first, and both paths
 * write the shared app state through AppPreferences.saveAppState and then redraw the label. The
 * promotion dialog reads its selected indices from AppPreferences, which are seeded with the
 * operator's index when empty, and it stores new choices only in the PeltelixApi.saveDevice result
 * callback. The plan label is rebuilt in onActivityResult and in onRefresh, the latter gated by
 * the app's package-changed flag.
 */
package com.peltelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.helper.PermissionHelper;
import com.peltelix.simconfig.SimConfigFragment;
import com.peltelix.utils.AppUtils;
import com.peltelix.utils.PhoneInfo;

import org.json.JSONObject;

public class SettingsFragment extends BaseFragment implements View.OnClickListener,
        RefreshListener {

    private View rootView;
    private TextView packageNameText;
    private TextView versionText;
    private TextView showAfterCallText;
    private TextView showAfterSmsText;
    private TextView warnBeforeCallText;
    private TextView promotionText;
    private LinearLayout promotionLayout;
    /**
     * Set in onAttach by casting the host; it is used as the context for dialogs, preferences and
     * the API call.
     */
    private BaseActivity activity;

    @Override
    public String getPageName() {
        return getCachedResources().getString(R.string.setting);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // Must run before any field below is used, because the view fields are null until it
        // assigns them.
        bindViews();

        versionText.setText("Phiên bản: 2.0.02");
        // The label format is "network - packageName", plus "/network2 - packageName2" when
        // network2 is non-empty. Example: "A", "1", "R", "M" gives "A - 1/R - M".
        String packageName = getApp().getAppState().getNetwork()
                + " - " + getApp().getAppState().getPackageName();
        if (getApp().getAppState().getNetwork2() != null && getApp().getAppState().getNetwork2().length() > 0) {
            packageName += "/" + getApp().getAppState().getNetwork2() + " - " + getApp().getAppState().getPackageName2();
        }
        packageNameText.setText(packageName);
        // Each label shows R.string.on or R.string.off from its state flag; the same expression is
        // repeated after every change so the label and the state stay in step.
        showAfterCallText.setText(getApp().getAppState().isShowAfterCall() ? getCachedResources().getString(R.string.on) : getCachedResources().getString(R.string.off));
        showAfterSmsText.setText(getApp().getAppState().isShowAfterSms() ? getCachedResources().getString(R.string.on) : getCachedResources().getString(R.string.off));
        // Reads the warnBeforeCall field directly, while the dialog code reads it through
        // isWarnBeforeCall.
        warnBeforeCallText.setText(getApp().getAppState().warnBeforeCall ? getCachedResources().getString(R.string.on) : getCachedResources().getString(R.string.off));

        promotionText.setText(AppPreferences.getSocialNetworkNames(activity));

        packageNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, SingleFragmentActivity.class);
                // Dual-SIM devices open the SIM configuration screen in reselect mode, and other
                // devices open the plan picker; both return through onActivityResult, which
                // rebuilds the label.
                if(PhoneInfo.getInstance(activity).isDualSim()){
                    intent.putExtra("fragment", SimConfigFragment.class.getName());
                    intent.putExtra("reselect", true);
                } else {
                    intent.putExtra("fragment", PackageSelectFragment.class.getName());
                }

                // onActivityResult checks neither the code nor the result, so the label is rebuilt
                // after any returned activity, including a cancelled one.
                startActivityForResult(intent, 0);
            }
        });

        showAfterCallText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(activity)
                        .title("Thông báo cước sau cuộc gọi")
                        .items(new String[]{"Bật", "Tắt"})
                        .itemsCallbackSingleChoice(!getApp().getAppState().isShowAfterCall() ? 1 : 0, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // Choosing off needs confirmation, and the flag changes only on
                                // the positive button; cancelling leaves the state and the label
                                // unchanged.
                                if (which == 1) {
                                    new MaterialDialog.Builder(activity)
                                            .title("Lưu ý")
                                            .content("Thông báo cước sẽ không được hiển thị sau mỗi cuộc gọi! Bạn có chắc chắn muốn thực hiện? ")
                                            .positiveText("LƯU")
                                            .negativeText("HỦY")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                                    getApp().getAppState().setShowAfterCall(false);
                                                    AppPreferences.saveAppState(activity, getApp().getAppState());
                                                    showAfterCallText.setText(getApp().getAppState().isShowAfterCall() ? getCachedResources().getString(R.string.on) : getCachedResources().getString(R.string.off));
                                                }
                                            })
                                            .build()
                                            .show();

                                } else {
                                    // Choosing on is saved straight away with no confirmation.
                                    getApp().getAppState().setShowAfterCall(true);
                                    AppPreferences.saveAppState(activity, getApp().getAppState());
                                    showAfterCallText.setText(getApp().getAppState().isShowAfterCall() ? getCachedResources().getString(R.string.on) : getCachedResources().getString(R.string.off));
                                }
                                // Returning true lets MaterialDialogs accept the chosen item.
                                return true;
                            }
                        })
                        .positiveText("LƯU")
                        .negativeText("HỦY")
                        .show();
            }
        });

        showAfterSmsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(activity)
                        .title(getString(R.string.show_after_sms))
                        .items(new String[]{"Bật", "Tắt"})
                        .itemsCallbackSingleChoice(!getApp().getAppState().isShowAfterSms() ? 1 : 0, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                if (which == 1) {
                                    new MaterialDialog.Builder(activity)
                                            .title("Lưu ý")
                                            .content("Thông báo cước sẽ không được hiển thị sau khi bạn nhắn tin tới đầu số dịch vụ mất phí! Bạn có chắc chắn muốn thực hiện? ")
                                            .positiveText("LƯU")
                                            .negativeText("HỦY")
                                            .callback(new MaterialDialog.ButtonCallback() {
                                                @Override
                                                public void onPositive(MaterialDialog materialDialog) {
                                                    // Changes the shared AppState object held by the
                                                    // app, then persists it, so other screens reading
                                                    // getAppState see the new value.
                                                    AppState appState = getApp().getAppState();
                                                    appState.setShowAfterSms(false);
                                                    AppPreferences.saveAppState(activity, appState);
                                                    showAfterSmsText.setText(getApp().getAppState().isShowAfterSms() ? getCachedResources().getString(R.string.on) : getCachedResources().getString(R.string.off));
                                                }

                                                @Override
                                                public void onNegative(MaterialDialog materialDialog) {
                                                    // The negative button only closes the confirmation;
                                                    // nothing is saved.
                                                    materialDialog.dismiss();
                                                }
                                            })
                                            .show();

                                } else {
                                    getApp().getAppState().setShowAfterSms(true);
                                    AppPreferences.saveAppState(activity, getApp().getAppState());
                                    showAfterSmsText.setText(getApp().getAppState().isShowAfterSms() ? getCachedResources().getString(R.string.on) : getCachedResources().getString(R.string.off));
                                }
                                return true;
                            }
                        })
                        .positiveText("LƯU")
                        .negativeText("HỦY")
                        .show();
            }
        });


        // An empty saved selection is seeded with the operator's index, so the promotion list
        // never starts empty; the label is set again afterwards to show the seed.
        if (AppPreferences.getIntList(activity).length == 0) {
            AppPreferences.saveIntList(activity, new Integer[]{getOperatorIndex()});
        }
        promotionText.setText(AppPreferences.getSocialNetworkNames(activity));

        // The warn-before-call label and the promotion row are handled by this fragment's onClick
        // rather than by inline listeners.
        bindClickListeners();

        AppUtils.setupShareButton(activity, rootView);
        AppUtils.setupNewsLinks(rootView, activity);

        // Requests the overlay permission with code 1003 every time the view is built;
        // onActivityResult here does not branch on that code.
        PermissionHelper.getInstance(getApp()).requestOverlayPermission(activity, this, 1003, false);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Any other view id is ignored.
        switch (view.getId()) {
            case R.id.warn_before_call:
                showWarnBeforeCallDialog();
                break;

            case R.id.ll_register_promotion:
                showPromotionDialog();
                break;
        }
    }

    /**
     * Looks up every view field from rootView, so rootView must be inflated first.
     */
    private void bindViews() {
        packageNameText = (TextView) rootView.findViewById(R.id.package_name);
        versionText = (TextView) rootView.findViewById(R.id.txt_app_version);
        showAfterCallText = (TextView) rootView.findViewById(R.id.show_after_call);
        showAfterSmsText = (TextView) rootView.findViewById(R.id.show_after_sms);
        warnBeforeCallText = (TextView) rootView.findViewById(R.id.warn_before_call);
        promotionText = (TextView) rootView.findViewById(R.id.txt_list_promotion);
        promotionLayout = (LinearLayout) rootView.findViewById(R.id.ll_register_promotion);
    }

    private void bindClickListeners() {
        promotionLayout.setOnClickListener(this);
        warnBeforeCallText.setOnClickListener(this);
    }

    /**
     * Same on/off pattern as the call and SMS switches, applied to the warn-before-call flag.
     */
    private void showWarnBeforeCallDialog() {
        new MaterialDialog.Builder(activity)
                .title(getString(R.string.warn_before_call))
                .items(new String[]{"Bật", "Tắt"})
                .itemsCallbackSingleChoice(!getApp().getAppState().isWarnBeforeCall() ? 1 : 0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (which == 1) {
                            new MaterialDialog.Builder(activity)
                                    .title("Lưu ý")
                                    .content("Bạn sẽ không được cảnh báo khi gọi tới đầu số dịch vụ có phí cao! Bạn có chắc chắn muốn thực hiện? ")
                                    .positiveText("LƯU")
                                    .negativeText("HỦY")
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog materialDialog) {
                                            AppState appState = getApp().getAppState();
                                            appState.setWarnBeforeCall(false);
                                            AppPreferences.saveAppState(activity, appState);
                                            warnBeforeCallText.setText(getApp().getAppState().isWarnBeforeCall() ? getCachedResources().getString(R.string.on) : getCachedResources().getString(R.string.off));
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog materialDialog) {
                                            materialDialog.dismiss();
                                        }
                                    })
                                    .show();

                        } else {
                            getApp().getAppState().setWarnBeforeCall(true);
                            AppPreferences.saveAppState(activity, getApp().getAppState());
                            warnBeforeCallText.setText(getApp().getAppState().isWarnBeforeCall() ? getCachedResources().getString(R.string.on) : getCachedResources().getString(R.string.off));
                        }

                        return true;
                    }
                })
                .positiveText("LƯU")
                .negativeText("HỦY")
                .show();
    }

    /**
     * Multi-choice dialog over R.array.socialNetworks, preselected from the stored indices.
     * autoDismiss(false) keeps it open after any button, so the neutral button closes it by hand
     * and the positive path closes it only inside the result callback. The operator's own index is
     * disabled, so it cannot be unticked.
     */
    private void showPromotionDialog() {
        new MaterialDialog.Builder(activity)
                .title(R.string.promotion_register)
                .items(R.array.socialNetworks)
                .itemsCallbackMultiChoice(AppPreferences.getIntList(activity), new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        // alwaysCallMultiChoiceCallback calls this on every toggle, and returning
                        // true accepts each one.
                        return true;
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        materialDialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(final MaterialDialog dialog, DialogAction dialogAction) {
                        // Example: with the array {"A","B","C"} and indices {0,2}, getNetworkNames
                        // gives "A, C", and removing spaces gives "A,C" for the request.
                        String networks = getNetworkNames(dialog.getSelectedIndices()).replaceAll(" ", "").trim();
                        final MaterialDialog progress = new MaterialDialog.Builder(activity)
                                .title("Đang lưu")
                                .content("Vui lòng đợi")
                                .progress(true, 0).show();
                        // onResult stores the selected indices, redraws the label and closes the
                        // dialog; onFinish dismisses the progress dialog and shows a snackbar with
                        // R.string.msg_e_601_not_define. When each callback runs, and what
                        // returning false means, is decided by ResponseHandler.
                        PeltelixApi.saveDevice(activity, networks, new ResponseHandler() {
                            @Override
                            public void onFinish() {
                                progress.dismiss();
                                Snackbar.make(rootView, getCachedResources().getString(R.string.msg_e_601_not_define), Snackbar.LENGTH_LONG).show();
                            }

                            @Override
                            public boolean onResult(JSONObject response) {
                                progress.dismiss();
                                AppPreferences.saveIntList(activity, dialog.getSelectedIndices());
                                promotionText.setText(AppPreferences.getSocialNetworkNames(activity));
                                dialog.dismiss();
                                return false;
                            }
                        });
                    }
                })
                .alwaysCallMultiChoiceCallback()
                .positiveText("LƯU")
                .autoDismiss(false)
                .neutralText("HỦY")
                .itemsDisabledIndices(new Integer[]{getOperatorIndex()})
                .show();
    }

    /**
     * Matches the lowercased network name against substrings in a fixed order, and the first match
     * wins; a null name, or a name matching nothing, gives 0. For example, a name that both starts
     * with the prefix tested second and contains the substring tested third gives 1. The result is
     * used as an index into R.array.socialNetworks.
     */
    private int getOperatorIndex() {
        int index = 0;

        if (getApp().getAppState().getNetwork() == null || getApp().getAppState().getNetwork().toLowerCase().contains("viettel")) {
            index = 0;
        } else if (getApp().getAppState().getNetwork().toLowerCase().startsWith("mobi")) {
            index = 1;
        } else if (getApp().getAppState().getNetwork().toLowerCase().contains("vina")) {
            index = 2;
        } else if (getApp().getAppState().getNetwork().toLowerCase().contains("vietnam")) {
            index = 3;
        } else if (getApp().getAppState().getNetwork().toLowerCase().contains("gmobile")) {
            index = 4;
        }

        return index;
    }

    /**
     * Example: with the array {"A","B","C"} and indices {0,2}, names becomes " A C", is trimmed to
     * "A C", and then has its spaces replaced to give "A, C". An empty index array gives an empty
     * string, and an index outside the array throws ArrayIndexOutOfBoundsException.
     */
    private String getNetworkNames(Integer[] which) {
        String[] social = getCachedResources().getStringArray(R.array.socialNetworks);
        String names = "";
        for (Integer i : which) {
            names += " " + social[i];
        }

        return names.trim().replace(" ", ", ");
    }

    /**
     * Rebuilds the label in the same format as onCreateView for any request code or result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String packageName = getApp().getAppState().getNetwork()
                + " - " + getApp().getAppState().getPackageName();
        if (getApp().getAppState().getNetwork2() != null && getApp().getAppState().getNetwork2().length() > 0) {
            packageName += "/" + getApp().getAppState().getNetwork2() + " - " + getApp().getAppState().getPackageName2();
        }
        packageNameText.setText(packageName);
    }

    /**
     * Runs the same empty-list seeding as onCreateView and redraws the promotion label on every
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppPreferences.getIntList(activity).length == 0) {
            AppPreferences.saveIntList(activity, new Integer[]{getOperatorIndex()});
        }
        promotionText.setText(AppPreferences.getSocialNetworkNames(activity));
    }

    @Override
    public void onRefresh() {
        // isAdded skips refreshes that arrive while detached. Only "network - packageName" is shown
        // here, without SIM 2's part. The changed flag is cleared so each change is applied once.
        if (isAdded() && getApp().isPackageChanged()) {
            packageNameText.setText(getApp().getAppState().getNetwork() + " - " + getApp().getAppState().getPackageName());
            getApp().setPackageChanged(false);
        }
    }
}
