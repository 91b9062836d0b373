/*
 * Shows one tariff package for SIM slot 1 or 2 in the header of a list, lets the user edit its
 * five call and SMS costs, and lists that slot's promotions below with an add and search footer.
 * onCreateView reads the arguments and wires the header controls, then starts LoadPackageTask,
 * whose result reaches bindPackage to fill the inputs and labels and to set the shared packageInfo
 * field. The save control copies changed input values into packageInfo. On first setup it then
 * stores the package for the slot and opens MainActivity2; otherwise it asks for confirmation,
 * stores the package and runs SyncPromotionsTask to reprice call records. Screens started from
 * here report back through onActivityResult, with request code 1 reloading the package and request
 * code 2 refreshing the promotion list.
 */
package com.peltelix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.toankh.roundview.RoundLinearLayout;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.charge.promotion.Promotion;
import com.peltelix.charge.promotion.PromotionListFragment;
import com.peltelix.charge.promotion.PromotionSettingsFragment;
import com.peltelix.database.CallRecord;
import com.peltelix.database.HistoryDatabase;
import com.peltelix.database.PackageDao;
import com.peltelix.database.PackageInfo2;
import com.peltelix.helper.KeyboardUtils;
import com.peltelix.notify.GcmManager;
import com.peltelix.simconfig.SimConfigFragment;
import com.peltelix.utils.AppUtils;
import com.peltelix.utils.CallLogHelper;
import com.peltelix.utils.PhoneInfo;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

/**
 * The host activity must be a BaseActivity, because onAttach casts to it; that reference is used
 * as the context of the save confirmation dialog and the SMS switch dialog.
 */
public class PackageDetailFragment extends BaseFragment {

    /**
     * True while the intro shows the full getIntro text and the up arrow; the arrow line click
     * flips it.
     */
    private boolean arrowExpanded;
    /**
     * Copied into the enabled state of all five cost inputs; enterEditMode sets it, and the three
     * exits from edit mode clear it with the same steps.
     */
    private boolean fieldsEditable;
    private TextView nameView, introView;
    private TextView prenameView, costTitleView;
    private EditText intraCallCostInput, extraCallCostInput;
    private EditText intraSmsCostInput, extraSmsCostInput, roamingSmsCostInput;
    private ImageView arrowImage;
    private View layoutView, actionView, actionBorder, headerView, rippleView;
    /**
     * No decimal part in the pattern, so costs are shown as whole numbers, e.g. 1190.6 is shown as
     * 1191.
     */
    private DecimalFormat costFormat;
    private RoundLinearLayout saveLayout;
    /**
     * packageId picks the row read from PackageDao when the slot is not custom; simSlot is set to
     * 1 or 2 in onCreateView and selects every slot 1 or slot 2 getter, setter and preference
     * call.
     */
    private int packageId, simSlot;
    /**
     * Set by bindPackage; the save handler changes this object in place and then hands it to the
     * app state and preferences.
     */
    private PackageInfo2 packageInfo;
    /**
     * When true, loading reads the stored package and binding goes straight into edit mode.
     */
    private boolean isCustomPackage;
    /**
     * Compared with the network stored for the slot to decide whether sendRegistrationToServer is
     * called; for a custom package it also replaces the loaded package's network.
     */
    private String networkName;
    private ImageView editPackageButton, addPromotionButton;
    private BaseActivity activity;
    /**
     * Selects the save path: store and open MainActivity2 with no dialog; it also lets a save
     * without changes continue.
     */
    private boolean startMainActivity;
    /**
     * Cleared when the edit button is tapped and set when any input parses to a value that differs
     * from the package.
     */
    private boolean packageChanged;
    private PromotionAdapter promotionAdapter;
    /**
     * Created just before each SyncPromotionsTask run; that task's progress and finish callbacks
     * use it.
     */
    MaterialDialog progressDialog;

    {
        costFormat = new DecimalFormat("######");
        simSlot = 0; packageId = 0; arrowExpanded = false; packageInfo = null;
        nameView = null; introView = null; isCustomPackage = false;
        intraCallCostInput = null; extraCallCostInput = null; actionBorder = null;
        intraSmsCostInput = null; extraSmsCostInput = null; roamingSmsCostInput = null;
        prenameView = null; costTitleView = null; fieldsEditable = false; startMainActivity = false;
        packageChanged = false; headerView = null; progressDialog = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not a BaseActivity makes this cast throw ClassCastException.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent because it becomes the ListView header at the addHeaderView call
        // further down.
        headerView = inflater.inflate(R.layout.package_detail_header, null, false);
        layoutView = headerView.findViewById(R.id.layout);
        nameView = (TextView) headerView.findViewById(R.id.name);
        prenameView = (TextView) headerView.findViewById(R.id.prename);
        introView = (TextView) headerView.findViewById(R.id.intro);
        intraCallCostInput = (EditText) headerView.findViewById(R.id.intra_call_cost);
        extraCallCostInput = (EditText) headerView.findViewById(R.id.extra_call_cost);
        intraSmsCostInput = (EditText) headerView.findViewById(R.id.intra_sms_cost);
        extraSmsCostInput = (EditText) headerView.findViewById(R.id.extra_sms_cost);
        roamingSmsCostInput = (EditText) headerView.findViewById(R.id.roaming_sms_cost);
        costTitleView = (TextView) headerView.findViewById(R.id.cost_title);
        actionView = headerView.findViewById(R.id.action);
        actionBorder = headerView.findViewById(R.id.action_border);
        arrowImage = (ImageView) headerView.findViewById(R.id.arrow);
        View arrowView = headerView.findViewById(R.id.arrow_line);

        editPackageButton = (ImageView) headerView.findViewById(R.id.edit_package);
        editPackageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only changes made after this tap count toward the save decision.
                packageChanged = false;
                enterEditMode();

                // The message tells the user to tap the round save control after changing costs;
                // the action button just dismisses it.
                final Snackbar snackbar = Snackbar.make(layoutView, "Sau khi thay đổi giá cước hãy bấm nút hình tròn màu xanh để lưu lại!", Snackbar.LENGTH_LONG);
                snackbar.setAction(getCachedResources().getString(R.string.close), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                    }
                });
                snackbar.show();
            }
        });

        arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arrowExpanded) {
                    arrowImage.setImageResource(R.mipmap.ic_arrow_down);
                    // Before loading finishes packageInfo is null, so the text stays the same, but
                    // the flag and arrow still flip.
                    if (packageInfo != null) introView.setText(packageInfo.getShortIntro() + "      ");
                }
                else {
                    arrowImage.setImageResource(R.mipmap.ic_arrow_up);
                    if (packageInfo != null) introView.setText(packageInfo.getIntro() + "      ");
                }
                arrowExpanded = !arrowExpanded;
            }
        });

        // get packageId from bundle
        packageId = getArguments().getInt("packageId");
        networkName = getArguments().getString("network");
        isCustomPackage = getArguments().getBoolean("isPackageCustom", false);
        // A missing is_Sim1 argument defaults to true, so simSlot becomes 1 unless the caller
        // passes false.
        boolean isSim1 = getArguments().getBoolean("is_Sim1", true);
        simSlot = (isSim1? 1 : 2);

        if (getArguments() != null) {
            startMainActivity = getArguments().getBoolean("isStartMainActivity", false);
        }

        rippleView = headerView.findViewById(R.id.ripple_view);
        rippleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dual-SIM devices go to SimConfigFragment, others to PackageSelectFragment, both
                // in reselect mode; request code 1 makes onActivityResult reload the package.
                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                if (PhoneInfo.getInstance(getActivity()).isDualSim()) {
                    intent.putExtra("fragment", SimConfigFragment.class.getName());
                    intent.putExtra("reselect", true);
                }
                else {
                    intent.putExtra("fragment", PackageSelectFragment.class.getName());
                    intent.putExtra("reselect", true);
                }
                startActivityForResult(intent, 1);
            }
        });

        // Scales the reselect control from 0 to full size on both axes together over 700 ms.
        com.nineoldandroids.animation.ObjectAnimator animatorX = com.nineoldandroids.animation.ObjectAnimator.ofFloat(rippleView, "scaleX", new float[]{0f, 1f});
        com.nineoldandroids.animation.ObjectAnimator animatorY = com.nineoldandroids.animation.ObjectAnimator.ofFloat(rippleView, "scaleY", new float[]{0f, 1f});
        com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.setDuration(700L).start();

        saveLayout = (RoundLinearLayout) headerView.findViewById(R.id.ripple_view_save);
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved until LoadPackageTask has bound a package.
                if (packageInfo == null) return;

                // Each of the five inputs is parsed on its own; empty or unparsable text throws,
                // the exception is printed, the local value stays 0 and that package field is left
                // unchanged. E.g. typing 1190 when the package holds 1190 changes nothing, while
                // 1200 sets the field and packageChanged.
                float intraCallCost = 0F;
                try {
                    intraCallCost = Float.valueOf(intraCallCostInput.getText().toString().trim());
                    if (intraCallCost != packageInfo.getIntraCostPerMinute()) {
                        packageChanged = true;
                        packageInfo.setIntraCostPerMinute(intraCallCost);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                float extraCallCost = 0F;
                try {
                    extraCallCost = Float.valueOf(extraCallCostInput.getText().toString().trim());
                    if (extraCallCost != packageInfo.getExtraCostPerMinute()) {
                        packageChanged = true;
                        packageInfo.setExtraCostPerMinute(extraCallCost);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                float intraSmsCost = 0F;
                try {
                    intraSmsCost = Float.valueOf(intraSmsCostInput.getText().toString().trim());
                    if (intraSmsCost != packageInfo.getIntraSmsCost()) {
                        packageChanged = true;
                        packageInfo.setIntraSmsCost(intraSmsCost);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                float extraSmsCost = 0F;
                try {
                    extraSmsCost = Float.valueOf(extraSmsCostInput.getText().toString().trim());
                    if (extraSmsCost != packageInfo.getExtraSmsCost()) {
                        packageChanged = true;
                        packageInfo.setExtraSmsCost(extraSmsCost);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                float roamingSmsCost = 0F;
                try {
                    roamingSmsCost = Float.valueOf(roamingSmsCostInput.getText().toString().trim());
                    if (roamingSmsCost != packageInfo.getRoamingSmsCost()) {
                        packageChanged = true;
                        packageInfo.setRoamingSmsCost(roamingSmsCost);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The save is refused only when all five values are 0, whether typed as 0 or
                // unparsable; values that differ have already been written into packageInfo at
                // this point.
                if (intraCallCost == 0F && extraCallCost == 0F && intraSmsCost == 0F && extraSmsCost == 0F && roamingSmsCost == 0F) {
                    showToast("Bạn chưa nhập giá cước!");
                    return;
                }

                // No change outside first setup: leave edit mode without storing anything or
                // showing a dialog.
                if (!packageChanged && !startMainActivity) {
                    saveLayout.setVisibility(View.GONE);
                    fieldsEditable = false;
                    intraCallCostInput.setEnabled(fieldsEditable);
                    extraCallCostInput.setEnabled(fieldsEditable);
                    extraSmsCostInput.setEnabled(fieldsEditable);
                    intraSmsCostInput.setEnabled(fieldsEditable);
                    roamingSmsCostInput.setEnabled(fieldsEditable);
                    editPackageButton.setVisibility(View.VISIBLE);
                    rippleView.setVisibility(View.VISIBLE);
                    return;
                }

                if (packageChanged) {
                    // The " (chỉnh sửa)" suffix is added once only for a package with a nonzero id,
                    // and only while SIM 1 is not flagged as a custom package.
                    if (packageInfo.getId() != 0 && !getApp().getAppState().isPackageCustom()
                            && !String.valueOf(packageInfo.getName()).endsWith(" (chỉnh sửa)")) {
                        packageInfo.setName(packageInfo.getName() + " (chỉnh sửa)");
                    }
                }

                // First setup stores the package with no confirmation; unlike the dialog path, it
                // neither clears the stored integer list nor runs the sync task.
                if (startMainActivity) {

                    // Slot 2 uses the 2-suffixed app state setters and saveNetworkPackage2; every
                    // other slot value uses the slot 1 ones.
                    if (simSlot == 2) {
                        getApp().setPackageChanged(true);

                        // Registration is sent when the stored network differs from networkName or
                        // either one is null; e.g. both equal to the same name sends nothing, a
                        // null stored network always sends.
                        if (networkName != null && getApp().getAppState().getNetwork2() != null) {
                            if (!networkName.equals(getApp().getAppState().getNetwork2())) {
                                GcmManager.getInstance(getActivity()).sendRegistrationToServer();
                            }
                        }
                        else {
                            GcmManager.getInstance(getActivity()).sendRegistrationToServer();
                        }

                        getApp().getAppState().setNetwork2(packageInfo.getNetwork());
                        getApp().getAppState().setPackageName2(packageInfo.getName());
                        getApp().getAppState().setPackageId2(packageInfo.getId());
                        // Marking the slot custom makes LoadPackageTask read this stored package
                        // next time instead of the PackageDao row.
                        getApp().getAppState().setPackageCustom2(true);

                        getApp().getAppState().setPackageInfo2(packageInfo);
                        getApp().getAppState().setPrepaidFlag2(packageInfo.getPrepaidFlag());
                        AppPreferences.saveAppState(getActivity(), getApp().getAppState());
                        AppPreferences.saveNetworkPackage2(getActivity(), packageInfo);
                    }
                    else {
                        getApp().setPackageChanged(true);

                        if (networkName != null && getApp().getAppState().getNetwork() != null) {
                            if (!networkName.equals(getApp().getAppState().getNetwork())) {
                                GcmManager.getInstance(getActivity()).sendRegistrationToServer();
                            }
                        }
                        else {
                            GcmManager.getInstance(getActivity()).sendRegistrationToServer();
                        }

                        getApp().getAppState().setNetwork(packageInfo.getNetwork());
                        getApp().getAppState().setPackageName(packageInfo.getName());
                        getApp().getAppState().setPackageId(packageInfo.getId());
                        getApp().getAppState().setPackageCustom(true);

                        getApp().getAppState().setPackageInfo(packageInfo);
                        getApp().getAppState().setPrepaidFlag(packageInfo.getPrepaidFlag());
                        AppPreferences.saveAppState(getActivity(), getApp().getAppState());
                        AppPreferences.saveNetworkPackage(getActivity(), packageInfo);
                    }

                    // launch Main Activity
                    Intent intent = new Intent(getActivity(), MainActivity2.class);
                    startActivity(intent);
                    // Finishing this activity takes this screen off the back stack once
                    // MainActivity2 starts.
                    getActivity().finish();
                }
                else {
                    // Confirmation for a later save; canceledOnTouchOutside(false) keeps it open
                    // until the user picks a button.
                    new MaterialDialog
                            .Builder(activity)
                            .title(R.string.title_notify)
                            .content("Bạn có chắc đang sử dụng gói " + packageInfo.getName() + "? Bấm ĐỒNG BỘ để tính toán lại cước theo gói cước mới. Bấm BỎ QUA nếu không muốn lưu lại thay đổi")
                            .positiveText("ĐỒNG BỘ")
                            .negativeText("BỎ QUA")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(final MaterialDialog dialog) {
                                    dialog.dismiss();
                                    if (simSlot == 2) {
                                        // An empty integer list is stored before the slot's
                                        // package is saved, only on this confirmed path.
                                        AppPreferences.saveIntList(getActivity(), new Integer[0]);
                                        getApp().setPackageChanged(true);

                                        if (networkName != null && getApp().getAppState().getNetwork2() != null) {
                                            if (!networkName.equals(getApp().getAppState().getNetwork2())) {
                                                GcmManager.getInstance(getActivity()).sendRegistrationToServer();
                                            }
                                        }
                                        else {
                                            GcmManager.getInstance(getActivity()).sendRegistrationToServer();
                                        }

                                        getApp().getAppState().setNetwork2(packageInfo.getNetwork());
                                        getApp().getAppState().setPackageName2(packageInfo.getName());
                                        getApp().getAppState().setPackageId2(packageInfo.getId());
                                        getApp().getAppState().setPackageCustom2(true);

                                        getApp().getAppState().setPackageInfo2(packageInfo);
                                        getApp().getAppState().setPrepaidFlag2(packageInfo.getPrepaidFlag());
                                        AppPreferences.saveAppState(getActivity(), getApp().getAppState());
                                        AppPreferences.saveNetworkPackage2(getActivity(), packageInfo);
                                    } else {
                                        AppPreferences.saveIntList(getActivity(), new Integer[0]);
                                        getApp().setPackageChanged(true);

                                        if (networkName != null && getApp().getAppState().getNetwork() != null) {
                                            if (!networkName.equals(getApp().getAppState().getNetwork())) {
                                                GcmManager.getInstance(getActivity()).sendRegistrationToServer();
                                            }
                                        }
                                        else {
                                            GcmManager.getInstance(getActivity()).sendRegistrationToServer();
                                        }

                                        getApp().getAppState().setNetwork(packageInfo.getNetwork());
                                        getApp().getAppState().setPackageName(packageInfo.getName());
                                        getApp().getAppState().setPackageId(packageInfo.getId());
                                        getApp().getAppState().setPackageCustom(true);

                                        getApp().getAppState().setPackageInfo(packageInfo);
                                        getApp().getAppState().setPrepaidFlag(packageInfo.getPrepaidFlag());
                                        AppPreferences.saveAppState(getActivity(), getApp().getAppState());
                                        AppPreferences.saveNetworkPackage(getActivity(), packageInfo);
                                    }

                                    // Same exit from edit mode as the no-change branch and
                                    // resolvePageName.
                                    saveLayout.setVisibility(View.GONE);
                                    fieldsEditable = false;
                                    intraCallCostInput.setEnabled(fieldsEditable);
                                    extraCallCostInput.setEnabled(fieldsEditable);
                                    extraSmsCostInput.setEnabled(fieldsEditable);
                                    intraSmsCostInput.setEnabled(fieldsEditable);
                                    roamingSmsCostInput.setEnabled(fieldsEditable);
                                    editPackageButton.setVisibility(View.VISIBLE);
                                    rippleView.setVisibility(View.VISIBLE);
                                    // Flags history as updated in the app object, as the menu sync
                                    // action also does.
                                    getApp().setHistoryUpdated(true);
                                    // The dialog must exist before the task starts because
                                    // updateSyncProgress and onSyncFinished call it; it is a
                                    // determinate bar with max 0 until the first progress update.
                                    progressDialog = new MaterialDialog
                                            .Builder(getActivity())
                                            .title("Cập nhật giá cước")
                                            .content("Vui lòng đợi trong giây lát")
                                            .progress(false, 0, true).show();
                                    new SyncPromotionsTask().execute(new String[]{ "" });
                                }

                                @Override
                                public void onNegative(final MaterialDialog dialog) {
                                    dialog.dismiss();
                                    // Discarding leaves edit mode and puts the stored costs back
                                    // into the inputs.
                                    resolvePageName();
                                }
                            }).canceledOnTouchOutside(false).show();
                }
            }
        });

        // The info box slides up over 700 ms, the same duration as the reselect control's pop-in.
        View mainBox = headerView.findViewById(R.id.info_box_content);
        Animation a = AnimationUtils.loadAnimation(getActivity(),  R.anim.slide_up);
        a.setDuration(700);
        mainBox.startAnimation(a);

        // The task can start before the list exists because bindPackage only touches header views
        // found above.
        new LoadPackageTask().execute(new String[] { "" });

        View view = inflater.inflate(R.layout.fragment_package_detail, container, false);

        ListView listView = (ListView) view.findViewById(R.id.listview);
        // Header and footer are added before setAdapter, which older Android versions require.
        listView.addHeaderView(headerView);
        final View footerView = inflater.inflate(R.layout.package_promotion_footer, null, false);
        listView.addFooterView(footerView);

        // The adapter is built after simSlot is set above, since its constructor picks the slot's
        // promotion list.
        promotionAdapter = new PromotionAdapter(getActivity());
        listView.setAdapter(promotionAdapter);

        final EditText nameInput = (EditText) footerView.findViewById(R.id.name);
        final TextInputLayout layout = (TextInputLayout) footerView.findViewById(R.id.layout);
        addPromotionButton = (ImageView) footerView.findViewById(R.id.add_promotion);
        addPromotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty trimmed name shows an error on the TextInputLayout and stops; otherwise
                // the error is cleared, the field emptied, and the name and slot go to
                // PromotionSettingsFragment under request code 2.
                String name = nameInput.getText().toString().trim();
                if (name.equals("")) {
                    layout.setErrorEnabled(true);
                    layout.setError("Bạn chưa nhập tên Khuyến mại");
                    return;
                }
                else
                    layout.setErrorEnabled(false);
                nameInput.setText("");
                nameInput.clearFocus();
                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                intent.putExtra("fragment", PromotionSettingsFragment.class.getName());
                intent.putExtra("name", name);
                intent.putExtra("sim", simSlot);
                startActivityForResult(intent, 2);
            }
        });

        ImageView searchButton = (ImageView) footerView.findViewById(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The promotion search needs the loaded package's network, so it does nothing
                // before loading finishes.
                if (packageInfo == null) return;
                nameInput.clearFocus();
                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                intent.putExtra("fragment", PromotionListFragment.class.getName());
                intent.putExtra("network", packageInfo.getNetwork());
                intent.putExtra("sim", simSlot);
                startActivityForResult(intent, 2);
            }
        });

        // for keyboard hide/show
        KeyboardUtils.bindHideKeyboardOnTouch(getActivity(), view);

        // Enables the options menu whose action_sync item is handled in onOptionsItemSelected.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Leaves edit mode and refills only the five inputs from the package stored in the app state
     * for this slot; name, intro and the packageInfo field are not touched. With no stored package
     * the inputs keep their edited text.
     */
    private void resolvePageName() {
        saveLayout.setVisibility(View.GONE);
        fieldsEditable = false;
        intraCallCostInput.setEnabled(fieldsEditable);
        extraCallCostInput.setEnabled(fieldsEditable);
        extraSmsCostInput.setEnabled(fieldsEditable);
        intraSmsCostInput.setEnabled(fieldsEditable);
        roamingSmsCostInput.setEnabled(fieldsEditable);
        editPackageButton.setVisibility(View.VISIBLE);
        rippleView.setVisibility(View.VISIBLE);
        PackageInfo2 packageInfo = null;
        if (simSlot == 2) {
            packageInfo = getApp().getAppState().getPackageInfo2();
        } else {
            packageInfo = getApp().getAppState().getPackageInfo();
        }
        if (packageInfo != null) {

            intraSmsCostInput.setText(costFormat.format(packageInfo.getIntraSmsCost()));
            extraSmsCostInput.setText(costFormat.format(packageInfo.getExtraSmsCost()));
            roamingSmsCostInput.setText(costFormat.format(packageInfo.getRoamingSmsCost()));
            intraCallCostInput.setText(costFormat.format(packageInfo.getIntraCostPerMinute()));
            extraCallCostInput.setText(costFormat.format(packageInfo.getExtraCostPerMinute()));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_package_detail, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Calendar cal = Calendar.getInstance();
        int id = item.getItemId();
        // Sync from the menu marks history updated, shows the progress dialog and reprices the
        // call records without changing the package.
        if (id == R.id.action_sync) {
            getApp().setHistoryUpdated(true);
            progressDialog = new MaterialDialog
                    .Builder(getActivity())
                    .title("Cập nhật giá cước")
                    .content("Vui lòng đợi trong giây lát")
                    .progress(false, 0, true).show();
            new SyncPromotionsTask().execute(new String[]{ "" });
        }

        // Returns false for every item, including sync, so the selection is not reported as
        // consumed.
        return false;
    }

    /**
     * enter Edit Mode
     */
    private void enterEditMode() {
        // Swaps the reselect control for the save control, animates the save control in (scale and
        // alpha 0 to 1 over 700 ms), enables the five inputs and hides the edit button.
        fieldsEditable = true;
        rippleView.setVisibility(View.GONE);
        saveLayout.setVisibility(View.VISIBLE);

        com.nineoldandroids.animation.ObjectAnimator animatorX = com.nineoldandroids.animation.ObjectAnimator.ofFloat(saveLayout, "scaleX", new float[]{0f, 1f});
        com.nineoldandroids.animation.ObjectAnimator animatorY = com.nineoldandroids.animation.ObjectAnimator.ofFloat(saveLayout, "scaleY", new float[]{0f, 1f});
        com.nineoldandroids.animation.ObjectAnimator animatorA = com.nineoldandroids.animation.ObjectAnimator.ofFloat(saveLayout, "alpha", new float[]{0f, 1f});
        com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY, animatorA);
        animatorSet.setDuration(700L).start();

        intraCallCostInput.setEnabled(fieldsEditable);
        extraCallCostInput.setEnabled(fieldsEditable);
        extraSmsCostInput.setEnabled(fieldsEditable);
        intraSmsCostInput.setEnabled(fieldsEditable);
        roamingSmsCostInput.setEnabled(fieldsEditable);
        editPackageButton.setVisibility(View.GONE);
    }

    /**
     * display a Toast notification
     */
    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * return page name
     */
    @Override
    public String getPageName() {
        // The page title comes from the package_detail string resource.
        return getString(R.string.package_detail);
    }

    /**
     * bind Package Object to controls
     */
    private void bindPackage(final PackageInfo2 packageInfo) {
        // The field is assigned even when null, which keeps the save and search handlers inert.
        this.packageInfo = packageInfo;

        // Costs go through costFormat, so inputs show whole numbers even when stored costs have
        // fractions.
        if (packageInfo != null) {
            intraSmsCostInput.setText(costFormat.format(packageInfo.getIntraSmsCost()));
            extraSmsCostInput.setText(costFormat.format(packageInfo.getExtraSmsCost()));
            roamingSmsCostInput.setText(costFormat.format(packageInfo.getRoamingSmsCost()));
            intraCallCostInput.setText(costFormat.format(packageInfo.getIntraCostPerMinute()));
            extraCallCostInput.setText(costFormat.format(packageInfo.getExtraCostPerMinute()));
            nameView.setText(packageInfo.getName());
            introView.setText(packageInfo.getShortIntro());
            // The SMS switch action appears only for packages that can be switched by SMS; it
            // warns first, then sends through SmsLauncher.
            if (packageInfo.isSmsSwitchable()) {
                actionBorder.setVisibility(View.VISIBLE);
                actionView.setVisibility(View.VISIBLE);
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new MaterialDialog
                                .Builder(activity)
                                .title("Chú ý!")
                                .content("Khi chuyển đổi sang gói cước mới, Tiền trong tài khoản của bạn có thể KHÔNG ĐƯỢC BẢO LƯU. Hãy chắc rằng bạn còn rất ít tiền trong tài khoản và muốn chuyển sang gói " + packageInfo.getName() + "!")
                                .negativeText("Bỏ qua")
                                .positiveText("Chuyển đổi")
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(final MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        // Confirming the warning sends the switch SMS for this
                                        // package.
                                        SmsLauncher.sendSms(packageInfo, getActivity());
                                    }

                                    @Override
                                    public void onNegative(final MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                });
            }

            // A package with id 0, or whose id equals the configured package id of this SIM, is shown as
            // the current package. Any other id is shown as a candidate: the reselect control is
            // hidden, and a notice appears when it cannot be switched by SMS.
            int packageId = 0;
            if (getApp().getAppState() != null) packageId = simSlot == 2 ? getApp().getAppState().getPackageId2() : getApp().getAppState().getPackageId();
            if (packageInfo.getId() != 0 && packageInfo.getId() != packageId) {
                prenameView.setText("Gói cước");
                rippleView.setVisibility(View.GONE);
                if (!packageInfo.isSmsSwitchable()) {
                    new MaterialDialog
                            .Builder(getActivity())
                            .title("Oops!")
                            .content("Gói cước này không hỗ trợ chuyển đổi bằng tin nhắn. Bạn hãy gọi số Chăm sóc khách hàng để biết thêm chi tiết cách chuyển đổi")
                            .positiveText(R.string.close)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(final MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
            else {
                // On dual-SIM devices the label names the slot; otherwise it just says the package
                // is in use.
                if (getApp().getAppState().isDualSim()) {
                    if (simSlot == 2) prenameView.setText("SIM 2 của bạn đang dùng Gói cước");
                    else prenameView.setText("SIM 1 của bạn đang dùng Gói cước");
                }
                else {
                    prenameView.setText("Bạn đang dùng Gói cước");
                }
                // The current package has no switch action, so both the action view and its border
                // are hidden.
                actionBorder.setVisibility(View.GONE);
                actionView.setVisibility(View.GONE);
            }

            costTitleView.setText("Giá cước Gói " + packageInfo.getName());
            
            // A custom package opens in edit mode directly, without the snackbar and without
            // resetting packageChanged.
            if (isCustomPackage) {
                enterEditMode();
            }
        }
        else {
            // With no package only the intro text changes; the inputs and name keep their layout
            // text.
            introView.setText("Bạn chưa chọn Gói cước!");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 returns from reselection; the package is reloaded whatever the result
        // code.
        if (requestCode == 1) {
            // The slot 2 id is read only on dual-SIM devices; otherwise the slot 1 id is used.
            if (getApp().getAppState().isDualSim() && simSlot == 2) {
                packageId = getApp().getAppState().getPackageId2();
            }
            else {
                packageId = getApp().getAppState().getPackageId();
            }
            new LoadPackageTask().execute(new String[]{ "" });
        }
        else if (requestCode == 2) {
            // Request code 2 returns from the promotion editor or list; the shared list is redrawn
            // for any result, and the sync hint appears only on RESULT_OK.
            if (promotionAdapter != null) {
                promotionAdapter.notifyDataSetChanged();

                if (resultCode == Activity.RESULT_OK) {
                    Snackbar.make(getView(), "Bạn có thể bấm vào biểu tượng góc phải trên cùng màn hình để ĐỒNG BỘ lại cước!", Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Adapter over the slot's promotion list held in the app state; row edits change that shared
     * list and are then saved with savePromotions or savePromotions2.
     */
    private class PromotionAdapter extends BaseAdapter {
        private Context context;
        private List<Promotion> promotions;

        public PromotionAdapter(final Context context) {
            // The list is picked once here, from simSlot at construction time, and the list object
            // is kept.
            promotions = simSlot == 2 ? getApp().getAppState().getPromotions2() : getApp().getAppState().getPromotions();
            this.context = context;
        }

        @Override
        public int getCount() {
            return promotions.size();
        }

        @Override
        public Object getItem(final int position) {
            return getPromotion(position);
        }

        public Promotion getPromotion(final int position) {
            return promotions.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // Row position is used as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            PromotionViewHolder viewHolder;

            // New rows get a holder stored in the view tag; recycled rows reuse it, so every
            // listener below is reset on each bind.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.package_promotion_item, null);
                viewHolder = new PromotionViewHolder();
                viewHolder.enableCheckBox = (CheckBox) convertView.findViewById(R.id.enable);
                viewHolder.tagsView = (TextView) convertView.findViewById(R.id.tags);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                viewHolder.periodView = (TextView) convertView.findViewById(R.id.period);
                viewHolder.periodChangeView = convertView.findViewById(R.id.period_change);
                viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PromotionViewHolder) convertView.getTag();
            }

            final Promotion promotion = getPromotion(position);
            // The last tag item is the period, the ones before it are shown as tag lines.
            List tags = promotion.toTagItems();

            // every tag but the last goes to the tag list, the last one is the period
            String tagsText = "";
            // E.g. three tags give two lines, each ending in a newline, plus the third as the
            // period; one tag gives empty tag text and just the period.
            for (int i = 0; i < tags.size() - 1; i++) {
                tagsText += ((com.ns.developer.tagview.a.a_2) tags.get(i)).b() + "\n";
            }

            viewHolder.tagsView.setText(tagsText);
            viewHolder.nameView.setText(promotion.getName());
            // The old listener is removed before setChecked so binding a recycled row does not
            // trigger the previous promotion's save.
            viewHolder.enableCheckBox.setOnCheckedChangeListener(null);
            viewHolder.enableCheckBox.setChecked(promotion.isEnabled());
            // With no tags at all, the period text is left as it was.
            if (tags.size() >= 1)
                viewHolder.periodView.setText(((com.ns.developer.tagview.a.a_2) tags.get(tags.size() - 1)).b());

            // Toggling changes the promotion object in the shared list, saves the slot's
            // promotions and redraws.
            viewHolder.enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    promotion.setEnabled(isChecked);
                    if (simSlot == 2) AppPreferences.savePromotions2(getActivity()); else AppPreferences.savePromotions(getActivity());
                    PromotionAdapter.this.notifyDataSetChanged();
                }
            });

            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialog
                            .Builder(getActivity())
                            .content("Bạn có chắc muốn xóa KM " + promotion.getName() + " ?")
                            .negativeText("Không")
                            .positiveText("Có")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(final MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    // Removes by the position captured at bind time, redraws, then
                                    // saves the slot's list.
                                    promotions.remove(position);
                                    PromotionAdapter.this.notifyDataSetChanged();
                                    if (simSlot == 2) AppPreferences.savePromotions2(getActivity()); else AppPreferences.savePromotions(getActivity());
                                    dialog.dismiss();
                                }

                                @Override
                                public void onNegative(final MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                    dialog.dismiss();
                                }
                            }).show();
                }
            });

            viewHolder.periodChangeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Promotion.current passes the chosen promotion to PromotionSettingsFragment;
                    // periodChange 1 marks this entry point as opposed to a row tap.
                    Promotion.current = promotion;
                    Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                    intent.putExtra("fragment", PromotionSettingsFragment.class.getName());
                    intent.putExtra("name", Promotion.current.getName());
                    intent.putExtra("isEdit", 1);
                    intent.putExtra("sim", simSlot);
                    intent.putExtra("periodChange", 1);
                    startActivityForResult(intent, 2);
                }
            });

            // A tap on the row opens the same editor as the period control, without the
            // periodChange extra.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Promotion.current = promotion;
                    Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                    intent.putExtra("fragment", PromotionSettingsFragment.class.getName());
                    intent.putExtra("name", Promotion.current.getName());
                    intent.putExtra("isEdit", 1);
                    intent.putExtra("sim", simSlot);
                    startActivityForResult(intent, 2);
                }
            });

            return convertView;
        }

        private class PromotionViewHolder {
            public TextView nameView, tagsView;
            public CheckBox enableCheckBox;
            public View periodChangeView;
            public ImageView deleteButton;
            public TextView periodView;
        }
    }

    /**
     * Loads the package off the UI thread and binds it on the UI thread; onPreExecute and
     * onLoadProgress do nothing.
     */
    private class LoadPackageTask extends AsyncTask<String, Void, PackageInfo2> {
        
        @Override
        protected PackageInfo2 doInBackground(String... params) {
            return loadPackageInBackground(params);
        }
        
        @Override
        protected void onPostExecute(PackageInfo2 result) {
            showPackage(result);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            onLoadProgress(values);
        }
        
        protected PackageInfo2 loadPackageInBackground(String... params) {
            PackageInfo2 packageInfo = null;

            // Source order: a custom slot 1 (or slot 0) reads getNetworkPackage, a custom slot 2
            // reads getNetworkPackage2, anything else looks up packageId in PackageDao. E.g. slot
            // 2, not custom in app state or arguments, reads the DAO row.
            if ((simSlot == 1 || simSlot == 0) && (getApp().getAppState().isPackageCustom() || isCustomPackage)) {
                packageInfo = AppPreferences.getNetworkPackage(getActivity());
            }
            else if (simSlot == 2 && (getApp().getAppState().isPackageCustom2() || isCustomPackage)) {
                packageInfo = AppPreferences.getNetworkPackage2(getActivity());
            }
            else {
                // The DAO is opened, queried once and closed in this background call.
                PackageDao packageDao = new PackageDao(getActivity());
                packageDao.open();
                packageInfo = packageDao.findById(packageId);
                packageDao.close();
            }

            // When no package is found, the slot 1 stored package is used for either slot.
            if (packageInfo == null) {
                packageInfo = AppPreferences.getNetworkPackage(getActivity());
            }

            // For a custom package the network given in the arguments replaces the loaded one.
            if (packageInfo != null && isCustomPackage) packageInfo.setNetwork(networkName);
            
            return packageInfo;
        }
        
        protected void showPackage(PackageInfo2 packageInfo) {
            // Binding is skipped when the fragment has lost its activity by the time loading ends.
            if(getActivity() != null) bindPackage(packageInfo);
        }
        
        protected void onLoadProgress(Void... values) {

        }
    }

    /**
     * Reprices every call record with the current package of its slot, writes it back and reports
     * progress to progressDialog.
     */
    private class SyncPromotionsTask extends AsyncTask<String, Integer, String> {

        /**
         * Set in the background before the first publishProgress and read by updateSyncProgress on
         * the UI thread.
         */
        int totalCount = 0;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            return syncPromotions(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onSyncFinished(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            updateSyncProgress(progress);
        }
        
        protected String syncPromotions(String... params) {
            HistoryDatabase db = new HistoryDatabase(getActivity());
            db.open();
            List<CallRecord> callRecords;
            // On dual-SIM devices the records come from the call log helper; otherwise from the
            // history database.
            if (getApp().getAppState().isDualSim()) {
                callRecords = CallLogHelper.getCallLogs(getActivity(), 0, 0, 0L);
            }
            else {
                callRecords = db.getCallRecords(0L, 0L);
            }
            // A null list closes the database and ends the task; onSyncFinished still shows the
            // done message.
            if(callRecords == null) {
                db.close();
                return null;
            }
            int i = 0;
            totalCount = callRecords.size();
            // Progress 0 is sent first so the dialog gets its maximum before any record is
            // processed.
            publishProgress(0);

            for (CallRecord callRecord : callRecords) {
                ++i;
                // Slot 2 records are priced with package 2, all other slot values with package 1.
                callRecord.setCost(AppUtils.calcCost(callRecord, callRecord.getSimSlot() == 2 ? getApp().getAppState().getPackageInfo2()
                        : getApp().getAppState().getPackageInfo(), getActivity(), false));
                if (getApp().getAppState().isDualSim()) {
                    // Dual-SIM records are written with false as the second argument and keep
                    // their status.
                    db.updateCallRecord(callRecord, false);
                }
                else {
                    // Outside dual-SIM mode, every recalculated record gets status 0 before it is
                    // written back.
                    callRecord.setStatus(0);
                    db.updateCallRecord(callRecord, true);
                }
                // After record i the bar shows i of totalCount, e.g. 3 of 50.
                publishProgress(i);
            }
            db.close();

            return null;
        }
        
        protected void onSyncFinished(String result) {
            // Shows a done message, then dismisses the dialog after 2000 ms only if the fragment
            // is still attached to an activity.
            progressDialog.setContent("Xong!");
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && !(getActivity() == null))
                        progressDialog.dismiss();
                }
            }, 2000);
        }

        protected void updateSyncProgress(Integer... progress) {
            // An empty record list gives totalCount 0; it becomes 1 of 1 so the bar shows full.
            // For 50 records the values run 0 to 50 with max 50.
            int progressValue = progress[0];
            if (totalCount == 0) {
                totalCount = 1; progressValue = 1;
            }
            progressDialog.setMaxProgress(totalCount);
            progressDialog.setProgress(progressValue);
        }
    }
}
