/*
 * Lets the user pick the calling package for one SIM. It first checks SMS and contacts
 * permissions, then shows either the carrier buttons or, straight away, the package list of the
 * detected carrier, and saves the choice into the shared app state. Arguments steer it: "network"
 * preselects a carrier, "sim" picks slot 1 or 2, "reselect" hides the skip button and turns on the
 * change-confirmation path, and "isStartMainActivity" decides whether leaving opens MainActivity2.
 * Choices are staged in the local selection AppState, and saveSelection copies them into the
 * settings AppState for the chosen slot and persists them. Picking a carrier runs an arc
 * animation, then a circular reveal, and only then fills the list from PackageDao; changing an
 * existing package on reselect runs SyncTask to reprice call history.
 */
package com.peltelix;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jiongbull.jlog.JLog;
import com.toankh.roundview.RoundRelativeLayout;
import com.peltelix.base.BaseActivity;
import com.peltelix.database.CallRecord;
import com.peltelix.database.HistoryDatabase;
import com.peltelix.database.PackageDao;
import com.peltelix.database.PackageInfo2;
import com.peltelix.helper.DeviceHelper;
import com.peltelix.helper.PermissionHelper;
import com.peltelix.notify.GcmManager;
import com.peltelix.utils.AppUtils;
import com.peltelix.utils.CallLogHelper;
import com.peltelix.utils.CarrierResolver;
import com.peltelix.utils.PhoneInfo;

import java.util.List;

import io.codetail.animation.ViewAnimationUtils;
import io.codetail.animation.arcanimator.ArcAnimator;
import io.codetail.animation.arcanimator.Side;

public class PackageSelectFragment extends com.peltelix.base.BaseFragment {
    private static final String TAG = "m";

    private View rootView;
    private BaseActivity activity;
    /**
     * App-wide AppState taken from getApp() in onCreateView; saveSelection writes into this object
     * and persists it.
     */
    private AppState settings;
    /**
     * Staging copy filled as the user picks a carrier and package; its network and package fields
     * reach the stored state only through saveSelection.
     */
    private AppState selection = new AppState();
    /**
     * True when opened to change an existing choice: the skip button is hidden, and picking a
     * different package from the stored one asks before repricing history.
     */
    private boolean reselect;
    /**
     * Carrier key from the "network" argument, or resolved from the SIM operator in setupViews; if
     * it stays null, the carrier buttons are shown instead of the list.
     */
    private String network;

    private TextView viettelButton = null;
    private TextView vinaButton = null;
    private TextView mobiButton = null;
    private TextView gmobileButton = null;
    private TextView vietnamMobileButton = null;
    private TextView sfoneButton = null;
    private View mainContent = null;
    private View chooseNetwork = null;
    /**
     * From the "isStartMainActivity" argument; on the reselect and sync paths it decides whether
     * leaving opens MainActivity2 or only finishes the host.
     */
    private boolean startMainActivity = false;
    private TextView guideText;
    private TextView customPackageText;
    private PackageInfo2 selectedPackage = null;
    /**
     * Package id already stored for this screen's SIM, read in setupViews; the list click handler
     * treats -1 as no prior choice, and the adapter highlights this id.
     */
    private int currentPackageId = -1;
    /**
     * Network stored for this screen's SIM; compared with the new selection to decide whether
     * GcmManager sends its registration again.
     */
    private String currentNetwork = "";
    /**
     * Which SIM slot the screen edits; set from the "sim" argument, it routes every read in
     * setupViews and every write in saveSelection to the slot 1 or slot 2 fields.
     */
    private boolean isSim1 = true;
    /**
     * Created only on the repricing path; SyncTask's progress and completion callbacks update and
     * dismiss it.
     */
    private MaterialDialog progressDialog = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a BaseActivity, which supplies showToastById and
        // receives the finish and onBackPressed calls made from the dialogs.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the menu with the showNetwork item is added.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_first_time, container, false);
        // Same AppState instance that setupViews later reads through getApp().getAppState(), so
        // writes through settings are visible there.
        settings = getApp().getAppState();

        // reselect and network are read straight from getArguments(), so the fragment must be
        // created with an arguments Bundle.
        reselect = getArguments().getBoolean("reselect", false);
        network = getArguments().getString("network");

        // Fallback width in pixels if no activity is available; it gives 80 px large and 64 px
        // small buttons.
        int screenWidth = 320;
        if (getActivity() != null) {
            final WindowManager manager = getActivity().getWindowManager();
            final Point point = new Point();
            final Display display = manager.getDefaultDisplay();
            display.getSize(point);
            // Width in pixels of the default display as reported by getSize.
            screenWidth = point.x;
        }

        viettelButton = (TextView) rootView.findViewById(R.id.viettel);
        mobiButton = (TextView) rootView.findViewById(R.id.mobi);
        vinaButton = (TextView) rootView.findViewById(R.id.vina);
        gmobileButton = (TextView) rootView.findViewById(R.id.gmoblie);
        vietnamMobileButton = (TextView) rootView.findViewById(R.id.vietnam_mobile);
        sfoneButton = (TextView) rootView.findViewById(R.id.sfone);

        packageList = (ListView) rootView.findViewById(R.id.listpackages);
        View headerView = inflater.inflate(R.layout.package_select_header, null, false);
        // The header occupies list position 0, so the item click handler subtracts one before
        // asking the adapter for an item.
        packageList.addHeaderView(headerView);

        guideText = (TextView) headerView.findViewById(R.id.guide);
        // Both views live in the list header, so they scroll with the package list.
        customPackageText = (TextView) headerView.findViewById(R.id.custom_package);

        mainContent = rootView.findViewById(R.id.main_content);
        chooseNetwork = rootView.findViewById(R.id.choseNetwork);

        //Resize lai cac nut nha mang
        int bigSize = screenWidth / 4;
        // Three large square buttons get a quarter of the screen width and three small ones a
        // fifth; on a 1080 px wide screen that is 270 px and 216 px.
        int smallSize = screenWidth / 5;
        viettelButton.getLayoutParams().height = bigSize;
        viettelButton.getLayoutParams().width = bigSize;
        vinaButton.getLayoutParams().height = bigSize;
        vinaButton.getLayoutParams().width = bigSize;
        mobiButton.getLayoutParams().height = bigSize;
        mobiButton.getLayoutParams().width = bigSize;
        gmobileButton.getLayoutParams().height = smallSize;
        gmobileButton.getLayoutParams().width = smallSize;
        vietnamMobileButton.getLayoutParams().height = smallSize;
        vietnamMobileButton.getLayoutParams().width = smallSize;
        sfoneButton.getLayoutParams().height = smallSize;
        sfoneButton.getLayoutParams().width = smallSize;

        if (getArguments() != null) {
            // Read before resolvePageName so the listeners wired in setupViews see the final
            // value.
            startMainActivity = getArguments().getBoolean("isStartMainActivity", false);
        }

        // The permission check decides whether setupViews runs now or only after the user grants
        // access.
        resolvePageName();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JLog.d(TAG, "onActivityResult: " + requestCode + " --resultCode-- " + resultCode);
        // 102 is the request code used both for the app settings screen and for
        // requestPermissions; on return from settings all four SMS and contacts permissions are
        // checked again, and the dialog comes back if any is still missing.
        if (requestCode == 102) {
            if (ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                // ok
                setupViews();
            } else {
                showPermissionDialog();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denial among the requested permissions shows the explanation dialog again, so the
        // user can be asked once more.
        if (PermissionHelper.isAllGranted(grantResults)) {
            setupViews();
        } else {
            showPermissionDialog();
        }
    }


    /**
     * Runs setupViews only when READ_SMS, RECEIVE_SMS, READ_CONTACTS and WRITE_CONTACTS are all
     * granted; otherwise it explains and asks.
     */
    private void resolvePageName() {
        if (ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            // ok
            setupViews();
        } else {
            showPermissionDialog();
        }
    }

    /**
     * Shows a dialog whose OK button either requests the permissions, opens the system app details
     * screen, or, without runtime permissions, shows an error toast and leaves the screen.
     */
    private void showPermissionDialog() {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(activity)
                .content(R.string.msg_permission_sms_contact)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(final MaterialDialog mdialog, final DialogAction which) {
                        // Quyen truy cap
                        if (DeviceHelper.isMarshmallowOrAbove()) {
                            // Both flags default to true and are set to false the first time the
                            // permissions are requested, so true means not yet asked. Trace: the
                            // first OK press finds both true, clears them and requests; after the
                            // user denies with no rationale left, a later press finds both false
                            // and opens the settings screen.
                            boolean denyPermissionSMS =
                                    AppPreferences.getInstance(getApp()).getBoolean(
                                            "permission_sms_1", true);
                            boolean denyPermissionContact =
                                    AppPreferences.getInstance(getApp()).getBoolean(
                                            "permission_contact_1", true);

                            if (!denyPermissionSMS && !denyPermissionContact
                                    && !shouldShowRequestPermissionRationale(Manifest.permission.READ_SMS)
                                    && !shouldShowRequestPermissionRationale(Manifest.permission.RECEIVE_SMS)
                                    && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)
                                    && !shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                                // Permissions were denied for good: open the app settings screen
                                try {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // The settings screen is opened for the fixed package name
                                    // given here, and its result returns to onActivityResult with
                                    // code 102.
                                    Uri uri = Uri.fromParts("package", "com.peltelix", null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, 102);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    activity.showToastById(R.string.msg_e_601_not_define);
                                    goBackDelayed();
                                }
                            } else {
                                // First ask or ask again
                                if (denyPermissionSMS) {
                                    AppPreferences.getInstance(getApp()).putBoolean(
                                            "permission_sms_1", false);
                                }
                                if (denyPermissionContact) {
                                    AppPreferences.getInstance(getApp()).putBoolean(
                                            "permission_contact_1", false);
                                }

                                // The result arrives in onRequestPermissionsResult, which runs
                                // setupViews only if every permission was granted.
                                requestPermissions(
                                        PermissionHelper.smsAndContactsPermissions(),
                                        102);
                            }
                        } else {
                            // Below Marshmallow there is no runtime request to make, so missing
                            // permissions end with a toast and leaving the screen.
                            activity.showToastById(R.string.msg_e_601_not_define);
                            goBackDelayed();
                        }
                    }
                });
        MaterialDialog alertDialog = dialog.build();
        alertDialog.show();
    }

    /**
     * Waits 600 ms before going back, so the toast shown just before is visible while the screen
     * is still open.
     */
    private void goBackDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.onBackPressed();
            }
        }, 600);
    }


    /**
     * Runs once permissions are in place: settles the carrier and SIM slot, wires the skip,
     * custom-package and carrier buttons, clears the first-time flag, and then shows either the
     * carrier buttons or the package list.
     */
    private void setupViews() {
        // Without a "network" argument, the carrier comes from the operator of the SIM this screen
        // is for.
        if (network == null) {
            // Truy van tu sim
            network = CarrierResolver.operatorNameFromNumeric(
                    "2".equals(getArguments().getString("sim")) ? PhoneInfo.getInstance(getActivity()).getOperatorSlot2() : PhoneInfo.getInstance(getActivity()).getOperatorSlot1());
        }

        // selection starts with the argument or detected carrier, so showPackageList can query it
        // directly when the carrier buttons are bypassed.
        selection.setNetwork(network);

        // A "sim" argument other than "1" selects the second SIM, whose package id and carrier are
        // read from packageId2 and network2. A missing argument means SIM 1.
        if (getArguments().getString("sim") != null && !getArguments().getString("sim").equals("1")) {
            isSim1 = false;
            currentPackageId = getApp().getAppState().getPackageId2();
            currentNetwork = getApp().getAppState().getNetwork2();
        } else {
            isSim1 = true;
            currentPackageId = getApp().getAppState().getPackageId();
            currentNetwork = getApp().getAppState().getNetwork();
        }

        RoundRelativeLayout skipBtn = (RoundRelativeLayout) rootView.findViewById(R.id.skip);
        if (reselect) {
            // When reselecting, the user cannot fall back to the default package and must pick
            // from the list.
            skipBtn.setVisibility(View.GONE);
        }

        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Viettel
                PackageDao dao = new PackageDao(getActivity());
                dao.open();
                final PackageInfo2 viettelPackage;
                try {
                    viettelPackage = dao.findByNetwork("VIETTEL").get(0);
                } finally {
                    dao.close();
                }


                new MaterialDialog.Builder(getActivity())
                        .title("Xác nhận")
                        .content("Hệ thống sẽ tạm tính cước và cảnh báo theo giá của gói "
                                + viettelPackage.getName()
                                + ". Trong quá trình sử dụng về sau, bạn có thể chọn lại gói trong mục Cài đặt!")
                        .positiveText("Tiếp theo").negativeText("Quay lại").onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(final MaterialDialog mdialog, final DialogAction which) {
                        // Skip stores this fixed network key whatever carrier was detected, and
                        // marks the staged state as single-SIM.
                        selection.setNetwork("VIETTEL");
                        selection.setPackageId(viettelPackage.getId());
                        selection.setPackageName(viettelPackage.getName());
                        selection.setPrepaidFlag(viettelPackage.getPrepaidFlag());
                        selection.setDualSim(false);

                        // Skipping writes the fields of the SIM this screen was opened for.
                        saveSelection(viettelPackage);

                        // Skip always opens MainActivity2 and finishes the host, whatever
                        // startMainActivity holds.
                        Intent intent = new Intent(activity, MainActivity2.class);
                        startActivity(intent);
                        activity.finish();
                    }
                })
                        .show();
            }
        });

        // The guide names the SIM number only when the phone reports distinct SIM ids; otherwise a
        // generic line is shown.
        if (PhoneInfo.getInstance(activity).hasDistinctSimIds()) {
            if (isSim1) {
                guideText.setText("Peltelix cảnh báo tiền ngay sau cuộc gọi dựa trên gói cước bạn đang dùng. Hãy cho Peltelix biết gói cước SIM 1 của bạn ");
            } else {
                guideText.setText("Peltelix cảnh báo tiền ngay sau cuộc gọi dựa trên gói cước bạn đang dùng. Hãy cho Peltelix biết gói cước SIM 2 của bạn ");
            }
        } else {
            guideText.setText("Peltelix cảnh báo tiền ngay sau cuộc gọi dựa trên gói cước bạn đang dùng. Hãy cho Peltelix biết gói cước hiện tại của bạn ");
        }
        customPackageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a carrier is known, because the custom package screen is
                // opened for a network.
                if (selection.getNetwork() == null) {
                    return;
                }

                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                intent.putExtra("fragment", PackageDetailFragment.class.getName());

                // The packageId extra depends on the network key; any key other than the three
                // checked here, such as those of the three small buttons, sends 0.
                int defaultPackageId = 0;
                if (selection.getNetwork().equals("VIETTEL")) {
                    defaultPackageId = 1;
                } else if (selection.getNetwork().equals("MOBI")) {
                    defaultPackageId = 11;
                } else if (selection.getNetwork().equals("VINA")) {
                    defaultPackageId = 20;
                }

                // Control passes to PackageDetailFragment inside SingleFragmentActivity with the
                // carrier, slot and startMainActivity flag, and this screen finishes.
                intent.putExtra("packageId", defaultPackageId);
                intent.putExtra("isPackageCustom", true);
                intent.putExtra("network", selection.getNetwork());
                intent.putExtra("isStartMainActivity", startMainActivity);
                intent.putExtra("is_Sim1", isSim1);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });

        // One shared listener tells the six buttons apart by object identity.
        viettelButton.setOnClickListener(networkClickListener);
        mobiButton.setOnClickListener(networkClickListener);
        vinaButton.setOnClickListener(networkClickListener);
        gmobileButton.setOnClickListener(networkClickListener);
        vietnamMobileButton.setOnClickListener(networkClickListener);
        sfoneButton.setOnClickListener(networkClickListener);


        if (getApp().getAppState().isFirstTime()) {
            // Reset state
            getApp().getAppState().setFirstTime(false);
            // The cleared first-time flag is persisted at once so it holds even if the user leaves
            // without choosing.
            AppPreferences.saveAppState(getActivity(), getApp().getAppState());
        }

        //Show goi cuoc cho nguoi dung da chon tren gia dien thoai, neu chua co thi ep phai lua
        //lo chon
        if (network == null || !(isSim1 ? PhoneInfo.getInstance(getActivity()).isSimReadySlot1() : PhoneInfo.getInstance(getActivity()).isSimReadySlot2())) {
            viettelButton.setVisibility(View.VISIBLE);
            mobiButton.setVisibility(View.VISIBLE);
            vinaButton.setVisibility(View.VISIBLE);
            gmobileButton.setVisibility(View.VISIBLE);
            vietnamMobileButton.setVisibility(View.VISIBLE);
            sfoneButton.setVisibility(View.VISIBLE);
        } else {
            // Carrier known and SIM ready: the list opens directly without the carrier animation;
            // null is fine because showPackageList does not use its view argument.
            showPackageList(null);
        }


    }


    /**
     * Made visible by showPackageList and hidden again by the showNetwork menu item.
     */
    private ListView packageList;

    /**
     * Loads every package of selection's network on the calling thread, highlights the stored
     * package, and handles taps with a confirmation dialog.
     */
    public void showPackageList(View v) {

        packageList.setVisibility(View.VISIBLE);
        PackageDao dao = new PackageDao(getActivity());
        dao.open();
        // The DAO is opened and closed around this single query on the main thread.
        final List<PackageInfo2> allPackages = dao.findByNetwork(selection.getNetwork());
        dao.close();

        final CarrierPackageAdapter adapter = new CarrierPackageAdapter(getActivity());
        adapter.setPackages(allPackages);
        adapter.setSelectedCarrier(selection.getNetwork());
        adapter.setSelectedId(currentPackageId);


        packageList.setAdapter(adapter);
        packageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the list header
                int trimedPosition = position - 1;
                // Example: tapping position 3 asks the adapter for item 2; a tap on the header
                // gives -1 and is ignored.
                if (trimedPosition < 0) {
                    return;
                }

                Object object = adapter.getItem(trimedPosition);

                // The adapter can return String entries that are not packages; tapping them does
                // nothing.
                if (object instanceof String) {
                    return;
                }

                selectedPackage = (PackageInfo2) object;

                // Reselecting with a stored package: the same package only moves on (when
                // startMainActivity is set), a different one asks before saving and repricing.
                // First-time choices skip this block and use the plain confirmation below.
                if (currentPackageId != -1 && reselect) {
                    if (currentPackageId != -1
                            && currentPackageId != selectedPackage.getId()) {

                        // Confirm
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.title_notify)
                                .content("Bạn có chắc đang sử dụng gói " + selectedPackage.getName() +
                                        "? Bấm ĐỒNG BỘ để tính toán lại cước theo gói cước mới. Bấm BỎ QUA " +
                                        "nếu không muốn lưu lại thay đổi")
                                .positiveText("ĐỒNG BỘ").negativeText("BỎ QUA")
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        // Yes
                                        dialog.dismiss();

                                        // The stored int list is replaced with an empty one before
                                        // the new package is saved.
                                        AppPreferences.saveIntList(getActivity(), new Integer[0]);


                                        selection.setPackageId(selectedPackage.getId());
                                        selection.setPackageName(selectedPackage.getName());
                                        selection.setPrepaidFlag(selectedPackage.getPrepaidFlag());

                                        saveSelection(selectedPackage);

                                        // Registration is sent again only when the carrier changed
                                        // from the one stored for this slot, or none was stored.
                                        if (currentNetwork == null || !currentNetwork.equals(selection.getNetwork())) {
                                            GcmManager.getInstance(activity).sendRegistrationToServer();
                                        }
                                        getApp().setPackageChanged(true);
                                        // Progress starts with max 0; SyncTask's first progress
                                        // update sets the real maximum, and onSyncDone closes the
                                        // dialog when repricing ends.
                                        progressDialog = new MaterialDialog.Builder(activity)
                                                .title("Cập nhật giá cước")
                                                .content("Vui lòng đợi trong giây lát")
                                                .progress(false, 0, true).show();
                                        // Sync first
                                        new SyncTask().execute("");
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        // No
                                        dialog.dismiss();
                                        // Cancelling keeps the old package; without
                                        // startMainActivity the list stays open.
                                        if (startMainActivity) {
                                            // Start main activity
                                            Intent intent = new Intent(
                                                    PackageSelectFragment.this.getActivity(), MainActivity2.class);
                                            PackageSelectFragment.this.startActivity(intent);
                                            PackageSelectFragment.this.getActivity().finish();
                                        }

                                    }
                                }).show();

                    } else if (startMainActivity) {
                        // Start main activity
                        Intent intent = new Intent(PackageSelectFragment.this.getActivity(), MainActivity2.class);
                        PackageSelectFragment.this.startActivity(intent);
                        PackageSelectFragment.this.getActivity().finish();
                    }

                    // Ends the handler here so the first-time confirmation below is never shown on
                    // this path.
                    return;
                }

                // First-time path: confirming saves the package for this slot and leaves, with no
                // repricing of history.
                new MaterialDialog.Builder(getActivity()).title(" Xác nhận")
                        .content("Hệ thống sẽ tính cước theo giá của gói " + selectedPackage.getName() + ". Trong quá trình sử dụng về sau, bạn có thể chọn lại gói trong mục Cài đặt!")
                        .positiveText("TIẾP TỤC").negativeText("BỎ QUA")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(final MaterialDialog mdialog, final DialogAction which) {

                                selection.setPackageId(selectedPackage.getId());
                                selection.setPackageName(selectedPackage.getName());
                                selection.setPrepaidFlag(selectedPackage.getPrepaidFlag());

                                saveSelection(selectedPackage);

                                if (currentNetwork == null || !currentNetwork.equals(selection.getNetwork())) {
                                    GcmManager.getInstance(activity).sendRegistrationToServer();
                                }
                                getApp().setPackageChanged(true);

                                // When reselecting on a phone with distinct SIM ids in dual-SIM mode,
                                // this screen only closes. Every other case opens MainActivity2
                                // first.
                                if (reselect && PhoneInfo.getInstance(activity).hasDistinctSimIds()
                                        && getApp().getAppState().isDualSim()) {
                                    activity.finish();
                                } else {
                                    Intent intent = new Intent(activity, MainActivity2.class);
                                    PackageSelectFragment.this.startActivity(intent);
                                    activity.finish();
                                }
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            // Cancel only closes the dialog, leaving the list open for another
                            // pick.
                            @Override
                            public void onClick(MaterialDialog mdialog, DialogAction which) {

                            }
                        })
                        .show();

            }
        });
    }

    /**
     * Maps the tapped button to a network key, then moves that button along an arc toward half of
     * mainContent's right and bottom edges; the arc animator's end callback hides mainContent and
     * starts the reveal.
     */
    View.OnClickListener networkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            if (v == viettelButton) {
                selection.setNetwork("VIETTEL");
            } else if (v == mobiButton) {
                selection.setNetwork("MOBI");
            } else if (v == vinaButton) {
                selection.setNetwork("VINA");
            } else if (v == gmobileButton) {
                selection.setNetwork("GMOBILE");
            } else if (v == vietnamMobileButton) {
                selection.setNetwork("VIETNAM_MOBILE");
            } else if (v == sfoneButton) {
                selection.setNetwork("SFONE");
            }


            // The target point is read at click time, after layout, so mainContent's edges hold
            // real values.
            final ArcAnimator arcAnimator = ArcAnimator.createArcAnimator(v, mainContent.getRight() / 2, mainContent.getBottom() / 2, 90, Side.LEFT).b(500);
            arcAnimator.a(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // The framework end callback only passes through; the work is done in the
                    // nineoldandroids overload below.
                    super.onAnimationEnd(animator);
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                    mainContent.setVisibility(View.GONE);
                    // Half the tapped button's width becomes the reveal's starting radius, so the
                    // circle starts at about the button's size.
                    revealPackages(mainContent, v, v.getWidth() / 2);
                    v.setVisibility(View.GONE);
                }
            });
            arcAnimator.a();

        }
    };


    /**
     * Empty adapter for both the framework and nineoldandroids listener interfaces, so one
     * anonymous subclass can serve either animation library and override only the callbacks it
     * needs.
     */
    private static class AnimationListener implements Animator.AnimatorListener, com.nineoldandroids.animation.Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {

        }

        @Override
        public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {

        }

        @Override
        public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

        }

        @Override
        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

        }
    }


    /**
     * Shared by every reveal; the reveal speeds up toward its end.
     */
    private static final AccelerateInterpolator interpolator = new AccelerateInterpolator();

    /**
     * Hides every carrier button and the chooser, then reveals revealView in a circle centred at
     * half the tapped button's right edge and at its bottom edge, growing to 1.5 times
     * revealView's larger side; a 1080 by 1600 view gives a final radius of 2400. The list is
     * filled when the reveal ends.
     */
    void revealPackages(final View revealView, final View clicked, final float initialRadius) {
        if (clicked == viettelButton) {
            mobiButton.setVisibility(View.GONE);
            vinaButton.setVisibility(View.GONE);
            gmobileButton.setVisibility(View.GONE);
            vietnamMobileButton.setVisibility(View.GONE);
            sfoneButton.setVisibility(View.GONE);
        } else if (clicked == mobiButton) {
            viettelButton.setVisibility(View.GONE);
            vinaButton.setVisibility(View.GONE);
            gmobileButton.setVisibility(View.GONE);
            vietnamMobileButton.setVisibility(View.GONE);
            sfoneButton.setVisibility(View.GONE);
        } else if (clicked == vinaButton) {
            mobiButton.setVisibility(View.GONE);
            viettelButton.setVisibility(View.GONE);
            gmobileButton.setVisibility(View.GONE);
            vietnamMobileButton.setVisibility(View.GONE);
            sfoneButton.setVisibility(View.GONE);
        } else if (clicked == gmobileButton) {
            mobiButton.setVisibility(View.GONE);
            vinaButton.setVisibility(View.GONE);
            viettelButton.setVisibility(View.GONE);
            vietnamMobileButton.setVisibility(View.GONE);
            sfoneButton.setVisibility(View.GONE);
        } else if (clicked == vietnamMobileButton) {
            mobiButton.setVisibility(View.GONE);
            vinaButton.setVisibility(View.GONE);
            viettelButton.setVisibility(View.GONE);
            gmobileButton.setVisibility(View.GONE);
            sfoneButton.setVisibility(View.GONE);
        } else if (clicked == sfoneButton) {
            mobiButton.setVisibility(View.GONE);
            vinaButton.setVisibility(View.GONE);
            viettelButton.setVisibility(View.GONE);
            vietnamMobileButton.setVisibility(View.GONE);
            gmobileButton.setVisibility(View.GONE);
        }
        clicked.setVisibility(View.GONE);
        chooseNetwork.setVisibility(View.GONE);


        // revealView has to be visible before the reveal starts, or the animation would show
        // nothing.
        revealView.setVisibility(View.VISIBLE);

        final Animator revealAnim = ViewAnimationUtils
                .createCircularReveal(revealView,
                        clicked.getRight() / 2,
                        clicked.getBottom(),
                        initialRadius,
                        (float) Math.max(revealView.getWidth(), revealView.getHeight()) * 1.5f)
                .setDuration(500);
        revealAnim.setInterpolator(interpolator);

        revealAnim.addListener(new AnimationListener() {
            // Newer platforms call this two-argument end callback; each end overload fills the
            // list, so it appears whichever one the animator calls.
            @Override
            public void onAnimationEnd(Animator animator, boolean isReverse) {
                clicked.setVisibility(View.GONE);
                showPackageList(clicked);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                clicked.setVisibility(View.GONE);
                showPackageList(clicked);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Keeps the tapped button hidden if the reveal repeats.
                super.onAnimationRepeat(animation);
                clicked.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                // End callback for the nineoldandroids listener interface, doing the same work as
                // the framework overloads.
                super.onAnimationEnd(animator);
                clicked.setVisibility(View.GONE);
                showPackageList(clicked);
            }
        });

        revealAnim.start();
    }

    @Override
    public String getPageName() {
        // Page title comes from a string resource rather than from the arguments.
        return getString(R.string.pick_package_lowcase);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the menu that holds the showNetwork item handled below.
        inflater.inflate(R.menu.menu_network_select, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // showNetwork hides the list and shows all six carrier buttons again; the event still goes
        // on to the superclass.
        if (item.getItemId() == R.id.showNetwork) {
            packageList.setVisibility(View.GONE);
                viettelButton.setVisibility(View.VISIBLE);
                mobiButton.setVisibility(View.VISIBLE);
                vinaButton.setVisibility(View.VISIBLE);
                gmobileButton.setVisibility(View.VISIBLE);
                vietnamMobileButton.setVisibility(View.VISIBLE);
                sfoneButton.setVisibility(View.VISIBLE);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reprices call history on a background thread after the package changed; progress and
     * completion run on the main thread and drive progressDialog.
     */
    private class SyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            return syncPackages(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            onSyncDone(s);
        }


        /**
         * Stays 0 until the first progress update, which sets the dialog's maximum and flips it to
         * 1.
         */
        int progressShown = 0;

        @Override
        protected void onProgressUpdate(Integer... values) {
            onSyncProgress(values);
        }

        protected String syncPackages(String... strings) {
            // Opened here and closed in the finally block, also on the early null return.
            final HistoryDatabase database = new HistoryDatabase(getActivity());
            database.open();
            try {

            List<CallRecord> records;
            if (getApp().getAppState().isDualSim()) {
                // In dual-SIM mode SMS entries are appended to the device call log entries, so
                // both kinds get repriced.
                records = CallLogHelper.getCallLogs(getActivity(), 0, 0, 0);

                List<CallRecord> sms = CallLogHelper.getSmsLogs(getActivity(), 0, 0, 0);
                records.addAll(sms);
            } else {
                records = database.getCallRecords(0, 0);
            }

            // With no records the task ends without progress updates; onPostExecute still calls
            // onSyncDone.
            if (records == null) {
                return null;
            }
            // The first update carries the total count, later ones the 1-based index. Trace with
            // 40 records: max 40 and progress 40, then 1, 2, up to 40.
            publishProgress(records.size());
            int index = 0;

            // Recalculate the cost of every record with the new package
            for (final CallRecord item : records) {
                index++;

                // Records made on SIM 2 are priced with the secondary tariff and all others with the
                // primary tariff, both taken from the current app state.
                float cost = AppUtils.calcCost(item, (item.getSimSlot() == 2 ?
                        getApp().getAppState().getPackageInfo2() : getApp().getAppState().getPackageInfo()), getActivity(), false);
                // The new cost is set on the record object and reaches storage only through
                // updateCallRecord below.
                item.setCost(cost);

                // In dual-SIM mode, the records come from the device call and SMS logs and are saved
                // with false. Otherwise the stored records have their status reset to 0 and are
                // saved with true.
                if (getApp().getAppState().isDualSim()) {
                    database.updateCallRecord(item, false);
                } else {
                    item.setStatus(0);
                    database.updateCallRecord(item, true);
                }
                // Published after each record, so the last update equals the count sent first.
                publishProgress(index);
            }
            } finally {
                database.close();
            }

            // Always returns null; onSyncDone does not use its message argument.
            return null;
        }

        /**
         * Shows a done message, then after 2000 ms dismisses the dialog and either finishes the
         * host or opens MainActivity2, depending on startMainActivity.
         */
        protected void onSyncDone(String message) {
            progressDialog.setContent("Xong!");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may be detached during the delay; the runnable then stops
                    // before touching the dialog or the activity.
                    if (getActivity() == null) {
                        return;
                    }

                    progressDialog.dismiss();

                    if (!startMainActivity) {
                        getActivity().finish();
                    } else {
                        // Start main activity
                        Intent intent = new Intent(PackageSelectFragment.this.getActivity(), MainActivity2.class);
                        PackageSelectFragment.this.startActivity(intent);
                        PackageSelectFragment.this.getActivity().finish();
                    }
                }
            }, 2000);
        }

        protected void onSyncProgress(Integer... values) {
            if (progressShown == 0) {
                progressShown = 1;
                // The first call's value is the record count, e.g. 40 for forty records.
                progressDialog.setMaxProgress(values[0]);
            }

            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPreExecute() {

        }
    }

    /**
     * Writes the selection as the package of the SIM this screen was opened for, then saves the
     * app state. The second SIM's choice is kept in the network2, packageName2, packageId2 and
     * prepaidFlag2 fields; setupViews reads it back from packageId2 and network2, so both places
     * must change together.
     */
    private void saveSelection(PackageInfo2 packageInfo) {
        // isSim1 comes from the "sim" argument, read in setupViews before any save can happen.
        if (isSim1) {
            settings.setNetwork(selection.getNetwork());
            settings.setPackageName(selection.getPackageName());
            settings.setPackageId(selection.getPackageId());
            settings.setPrepaidFlag(selection.getPrepaidFlag());
            settings.setPackageInfo(packageInfo);
        } else {
            settings.setNetwork2(selection.getNetwork());
            settings.setPackageName2(selection.getPackageName());
            settings.setPackageId2(selection.getPackageId());
            settings.setPrepaidFlag2(selection.getPrepaidFlag());
            settings.setPackageInfo2(packageInfo);
        }
        // For either slot the saved package is marked as not custom before the state is persisted.
        settings.setPackageCustom(false);
        AppPreferences.saveAppState(activity, settings);
        getApp().setPackageChanged(true);
    }
}
