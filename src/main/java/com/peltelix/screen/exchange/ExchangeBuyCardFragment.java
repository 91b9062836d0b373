/*
 * Drives the card-purchase screen, where the user picks a SIM, the carrier it resolves to and a
 * denomination, then sends an exchange request. Creating the view starts two independent loads:
 * the carrier list from ExchangeCardManager and, once phone permissions are held, the device's SIM
 * details. checkSupport runs after each load and goes on only when both simInfo and telcos are
 * set. Checking a SIM radio resolves its carrier, which fills the denomination grid. The submit
 * button then passes through SMS permission checks, a confirmation dialog and submitExchange.
 * Request codes 1003 and 1005 resume loading or confirming after a login, while 101 and 104 resume
 * the permission checks.
 */
package com.peltelix.screen.exchange;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.toankh.roundview.RoundTextView;
import com.peltelix.AppPreferences;
import com.peltelix.R;
import com.peltelix.adapter.CardDenominationAdapter;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.model.CardDenomination;
import com.peltelix.database.model.CardTelco;
import com.peltelix.database.model.ExchangeModel;
import com.peltelix.device.DeviceInfo;
import com.peltelix.device.DeviceInfoCollector;
import com.peltelix.helper.ActivityLauncher;
import com.peltelix.helper.DeviceHelper;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.helper.PermissionHelper;
import com.peltelix.listener.ItemClickListener;
import com.peltelix.listener.ResponseCallback;
import com.peltelix.utils.AppUtils;
import com.peltelix.utils.CarrierResolver;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick handles the action bar buttons and the help,
 * history and submit views.
 */
public class ExchangeBuyCardFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "ExchangeBuyCardFragment";
    @BindView(R.id.exchange_history)
    View mViewHistory;
    @BindView(R.id.exchange_help)
    View mViewHelp;
    @BindView(R.id.exchange_radio)
    RadioGroup mRadioSim;
    @BindView(R.id.exchange_radio_sim1)
    RadioButton mRadioSim1;
    @BindView(R.id.exchange_radio_sim2)
    RadioButton mRadioSim2;
    @BindView(R.id.exchange_radio_type)
    RadioGroup mRadioSimType;
    @BindView(R.id.exchange_denomination)
    RecyclerView mRecyclerDenomination;
    @BindView(R.id.exchange_card_note)
    TextView mTvwNote;
    @BindView(R.id.exchange_card_submit)
    RoundTextView mBtnSubmit;

    /**
     * Host activity, set in onAttach; the cast throws ClassCastException if the host is not a
     * BaseActivity. Dialogs, progress and navigation all go through it.
     */
    BaseActivity activity;
    /**
     * Carrier list from the server; it stays null until loadTelcos succeeds, and checkSupport
     * treats null as not ready yet.
     */
    private ArrayList<CardTelco> telcos;
    private ArrayList<CardDenomination> denominations;
    /**
     * Set only when a checked SIM radio resolves to a known carrier; showConfirmDialog refuses to
     * go on while this or selectedDenomination is null.
     */
    private CardTelco selectedTelco = null;
    private CardDenomination selectedDenomination = null;
    /**
     * Null until phone permissions are held and loadSimInfo runs; the SIM radio listener and
     * checkSupport return early while it is null.
     */
    private DeviceInfo simInfo;
    /**
     * Created on the first denomination load and reused afterwards with a swapped list.
     */
    private CardDenominationAdapter denominationAdapter;

    @Override
    public String getPageName() {
        return getCachedResources().getString(R.string.exchange_buy_card_title);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exchange_buy_card, container, false);
        ButterKnife.bind(this, view);

        // loadTelcos is asynchronous, while checkPhonePermissions may fill simInfo at once, so
        // either can finish second; both paths call checkSupport, which waits for the other.
        setupActionBar(inflater);
        setupListeners();
        loadTelcos();
        checkPhonePermissions();

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_back:
                activity.onBackPressed();
                break;
            // The action bar value text and the help view both open the guide page.
            case R.id.ab_value:
            case R.id.exchange_help:
                ActivityLauncher.openWebView(activity, getCachedResources().getString(R.string.exchange_guide_url), getCachedResources().getString(R.string.guide));
                break;

            case R.id.exchange_card_submit:
                // Submitting first makes sure the SMS and call permissions are held; the
                // confirmation follows only when they are.
                checkSmsPermissions();
                break;
            case R.id.exchange_history:
                // The history screen reads this type from its arguments.
                HashMap<String, String> args = new HashMap<>();
                args.put("type", "coin_card");
                ActivityLauncher.startFragmentWithArgs(activity, ExchangeHistoryFragment.class.getName(), args);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Asks the app to drop pending requests under these two tags when the view goes away.
        getApp().cancelPendingRequests("card-exchange/get-config");
        getApp().cancelPendingRequests("card-exchange/buy-card");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1003 comes back from login after the carrier load got a 401, so the list is fetched
        // again.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            loadTelcos();
        } else if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            showConfirmDialog();
        } else if (requestCode == 101) {
            checkPhonePermissions();
        } else if (requestCode == 104) {
            checkSmsPermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Denied phone permissions bring the explanation dialog back, so the screen keeps asking
        // until the permissions are granted or the screen is closed.
        if (requestCode == 101) {
            if (PermissionHelper.isAllGranted(grantResults)) {
                loadSimInfo();
            } else {
                showPhonePermissionDialog();
            }
        } else if (requestCode == 104) {
            if (PermissionHelper.isAllGranted(grantResults)) {
                showConfirmDialog();
            }
        }
    }

    /**
     * Replaces the action bar with a custom layout whose back and value views route to onClick;
     * nothing happens if there is no action bar.
     */
    private void setupActionBar(LayoutInflater inflater) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            final View customNav = inflater.inflate(R.layout.ab_transfer_money, null);
            actionBar.setCustomView(customNav);

            final ImageView back = customNav.findViewById(R.id.ab_back);
            TextView title = customNav.findViewById(R.id.ab_title);
            TextView tvwHelp = customNav.findViewById(R.id.ab_value);

            back.setOnClickListener(ExchangeBuyCardFragment.this);
            title.setText(getPageName());
            tvwHelp.setText(getCachedResources().getString(R.string.guide));
            tvwHelp.setOnClickListener(ExchangeBuyCardFragment.this);
        }
    }

    /**
     * Wires the click listeners and the SIM radio group. The radio listener resolves the carrier
     * for the checked SIM from its MCC and MNC. If nothing matches, a dialog is shown, and on
     * dismiss it checks the other SIM's radio, which runs this listener again for that SIM.
     */
    private void setupListeners() {
        mViewHelp.setOnClickListener(ExchangeBuyCardFragment.this);
        mViewHistory.setOnClickListener(ExchangeBuyCardFragment.this);
        mBtnSubmit.setOnClickListener(ExchangeBuyCardFragment.this);
        mRadioSim.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.d(TAG, "onCheckedChanged: " + checkedId);
                // Before the phone permission is granted there are no SIM details to match.
                if (simInfo == null) return;
                CardTelco telco;
                int selectedSim;
                // selectedSim is 0 when SIM2 is checked and 1 otherwise; the dismiss listener uses
                // it to check the opposite radio.
                if (checkedId == R.id.exchange_radio_sim2) {
                    selectedSim = 0;
                    telco = ExchangeCardManager.getInstance(getApp()).findTelco(telcos, CarrierResolver.operatorCodeFor(simInfo.getSecondSimMcc(), simInfo.getSecondSimMnc()));
                } else {
                    selectedSim = 1;
                    telco = ExchangeCardManager.getInstance(getApp()).findTelco(telcos, CarrierResolver.operatorCodeFor(simInfo.getFirstSimMcc(), simInfo.getFirstSimMnc()));
                }

                if (telco == null) {
                    new MaterialDialog.Builder(activity)
                            .content(R.string.exchange_sim_not_support)
                            .positiveText(R.string.close)
                            .dismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (selectedSim == 1) {
                                        mRadioSim2.setChecked(true);
                                    } else {
                                        mRadioSim1.setChecked(true);
                                    }
                                }
                            })
                            .show();
                } else {
                    // A supported SIM becomes the purchase carrier and refreshes the denomination
                    // grid.
                    selectedTelco = telco;
                    loadDenominations(selectedTelco);
                }
            }
        });
    }

    /**
     * READ_PHONE_STATE is checked only on Marshmallow and later, while READ_CALL_LOG and
     * PROCESS_OUTGOING_CALLS are checked on every version. If any one is missing, the explanation
     * dialog is shown instead of reading the SIM details.
     */
    private void checkPhonePermissions() {
        if ((DeviceHelper.isMarshmallowOrAbove() && ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                || ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED) {
            showPhonePermissionDialog();
        } else {
            loadSimInfo(); // đọc thẻ sim
        }
    }

    /**
     * On OK, Marshmallow and later devices get the system request with code 101 the first time,
     * which the permission_phone_1 preference tracks, or whenever the system asks for a rationale.
     * Otherwise the app details settings screen opens with code 101, so coming back runs
     * checkPhonePermissions again.
     */
    private void showPhonePermissionDialog() {
        new MaterialDialog.Builder(activity)
                .content(R.string.msg_permission_phone_state)
                .positiveText(R.string.ok)
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (DeviceHelper.isMarshmallowOrAbove()) {
                            // Defaults to true, so the first tap always triggers the system
                            // prompt; it is set to false right after.
                            boolean enableSetting = AppPreferences.getInstance(getApp()).getBoolean("permission_phone_1", true);
                            boolean showRequestPermission = (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE) ||
                                    shouldShowRequestPermissionRationale(Manifest.permission.READ_CALL_LOG));
                            if (enableSetting || showRequestPermission) {
                                if (enableSetting) {
                                    AppPreferences.getInstance(getApp()).putBoolean("permission_phone_1", false);
                                }
                                requestPermissions(PermissionHelper.phonePermissions(), 101);
                            } else {
                                try {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", "com.peltelix", null));
                                    startActivityForResult(intent, 101);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    activity.showToastById(R.string.msg_e_601_not_define);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.onBackPressed();
                                        }
                                    }, 500);
                                }
                            }
                        } else {
                            // Below Marshmallow there is no runtime request to make, so only a
                            // toast is shown.
                            activity.showToastById(R.string.msg_e_601_not_define);
                        }
                    }
                })
                .build().show();
    }

    /**
     * Shows progress and fetches the carriers; on success they are stored and checkSupport runs. A
     * 401 sends the user to login with code 1003. Any other error shows a dialog that closes the
     * screen when dismissed.
     */
    void loadTelcos() {
        activity.showProcessing();
        ExchangeCardManager.getInstance(getApp()).loadTelcos(new ResponseCallback<ArrayList<CardTelco>>() {
            @Override
            public void onSuccess(ArrayList<CardTelco> data) {
                activity.dismissProgressDialog();
                setTelcos(data);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                activity.dismissProgressDialog();
                if (errorCode == 401) {
                    navigateToLogin(1003);
                } else {
                    activity.showErrorDialogWithListener(getCachedResources().getString(R.string.title_notify), errorMsg, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            activity.onBackPressed();
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the SIM details and labels the radios with operator names through the exchange_sim_1
     * and exchange_sim_2 format strings. With a single SIM, the second radio is made INVISIBLE,
     * which keeps its layout space.
     */
    private void loadSimInfo() {
        simInfo = DeviceInfoCollector.collectDeviceInfo(getApp());
        if (simInfo.isDualSim()) {
            mRadioSim1.setText(String.format(getCachedResources().getString(R.string.exchange_sim_1), simInfo.getFirstSimOperatorName()));
            mRadioSim2.setText(String.format(getCachedResources().getString(R.string.exchange_sim_2), simInfo.getSecondSimOperatorName()));
            mRadioSim2.setVisibility(View.VISIBLE);
        } else {
            mRadioSim1.setText(String.format(getCachedResources().getString(R.string.exchange_sim_1), simInfo.getFirstSimOperatorName()));
            mRadioSim2.setVisibility(View.INVISIBLE);
        }
        checkSupport();
    }

    /**
     * Goes on only once both simInfo and telcos are set. It fails if neither SIM is ready.
     * Otherwise it tries the first SIM's carrier, then the second's, and checks the matching
     * radio, which fires the radio listener to set selectedTelco and load denominations. Any
     * failure shows a dialog that closes the screen.
     */
    private void checkSupport() {
        if (simInfo == null || telcos == null) {
            Log.d(TAG, "init or load data");
            return;
        }

        Log.d(TAG, "checkSupport");
        CardTelco telco;
        int selectedRadio = -1;
        String errorMsg = null;

        // Only both SIMs being not ready counts as a failure; with either one ready, the first
        // SIM's operator code is still tried first.
        if (!simInfo.isFirstSimReady() && !simInfo.isSecondSimReady()) {
            errorMsg = getCachedResources().getString(R.string.exchange_sim_not_ready);
        } else {
            // check telco support
            selectedRadio = 0;
            telco = ExchangeCardManager.getInstance(getApp()).findTelco(telcos, CarrierResolver.operatorCodeFor(simInfo.getFirstSimMcc(), simInfo.getFirstSimMnc()));
            if (telco == null) {
                // Example: if the first SIM's operator code has no match and the second's matches,
                // selectedRadio becomes 1 and the SIM2 radio is checked.
                selectedRadio = 1;
                telco = ExchangeCardManager.getInstance(getApp()).findTelco(telcos, CarrierResolver.operatorCodeFor(simInfo.getSecondSimMcc(), simInfo.getSecondSimMnc()));
            }

            if (telco == null) {
                errorMsg = getCachedResources().getString(R.string.exchange_sim_not_support);
            }
        }

        // Checking a radio that is already checked does not fire the group listener, so a repeated
        // call leaves the current selection and grid as they are.
        if (TextUtils.isEmpty(errorMsg)) {
            if (selectedRadio == 1) {
                mRadioSim2.setChecked(true);
            } else {
                mRadioSim1.setChecked(true);
            }
        } else {
            new MaterialDialog.Builder(activity)
                    .content(errorMsg)
                    .positiveText(R.string.close)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            activity.onBackPressed();
                        }
                    })
                    .show();
        }
    }

    /**
     * Stores the carrier list and runs checkSupport again, so whichever load ends last, the list
     * or the SIM read, completes the setup.
     */
    void setTelcos(ArrayList<CardTelco> data) {
        telcos = data;
        checkSupport();
    }

    /**
     * Picks the denomination to highlight: the one ExchangeCardManager finds marked as selected in
     * the carrier's list, or else the first. With a null or empty list, selectedDenomination stays
     * null and the note is left as it was; the grid is rebuilt either way.
     */
    private void loadDenominations(CardTelco telco) {
        denominations = telco.getDenominations();
        selectedDenomination = null;
        if (denominations != null && !denominations.isEmpty()) {
            // find previous selected denomination
            selectedDenomination = ExchangeCardManager.getInstance(getApp()).findSelectedDenomination(denominations);
            if (selectedDenomination == null) {
                selectedDenomination = denominations.get(0);
            }
            selectedDenomination.setSelected(true);
            updateNote();
        }

        setupDenominationList();
    }

    /**
     * Builds the three-column grid on first use, or when the RecyclerView has no adapter; later
     * calls only hand the new list to the existing adapter.
     */
    private void setupDenominationList() {
        if (denominationAdapter == null || mRecyclerDenomination.getAdapter() == null) {
            denominationAdapter = new CardDenominationAdapter(getApp(), denominations, new ItemClickListener<CardDenomination>() {
                @Override
                public void onItemClick(View v, int position, CardDenomination cardDenomination) {
                    // Clears the flag on every item in the current list first, so only the clicked
                    // one stays marked.
                    ExchangeCardManager.getInstance(getApp()).clearDenominationSelection(denominations);
                    cardDenomination.setSelected(true);
                    selectedDenomination = cardDenomination;
                    denominationAdapter.notifyDataSetChanged();
                    updateNote();
                }

                @Override
                public void onItemLongClick(View v, int position, CardDenomination cardDenomination) {

                }
            });
            final GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
            layoutManager.setAutoMeasureEnabled(true);
            mRecyclerDenomination.setLayoutManager(layoutManager);
            mRecyclerDenomination.setAdapter(denominationAdapter);
        } else {
            denominationAdapter.setDenominations(denominations);
            denominationAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Shows the amount that AppUtils.applyPercentDiscount gives for the selected denomination's
     * value and discount, formatted by NumberFormatter. With nothing selected, the note is hidden
     * but keeps its space.
     */
    private void updateNote() {
        if (selectedDenomination == null) {
            mTvwNote.setVisibility(View.INVISIBLE);
        } else {
            mTvwNote.setVisibility(View.VISIBLE);
            int value = AppUtils.applyPercentDiscount(selectedDenomination.getValue(), selectedDenomination.getDiscount());
            mTvwNote.setText(String.format(getCachedResources().getString(R.string.exchange_coin_buy_card),
                    NumberFormatter.getInstance().formatInt(value)));
        }
    }

    /**
     * On Marshmallow and later, all three of READ_SMS, RECEIVE_SMS and CALL_PHONE must be held;
     * below that the check is skipped and the confirmation shows at once.
     */
    private void checkSmsPermissions() {
        if (DeviceHelper.isMarshmallowOrAbove() && (ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)) {
            showSmsPermissionDialog();
        } else {
            showConfirmDialog();
        }
    }

    /**
     * Mirrors showPhonePermissionDialog with code 104, but tracks the first SMS request and the
     * first call request under two separate preference keys; if either is still true, the system
     * prompt is used. If settings cannot be opened, a toast is shown and the screen stays open.
     */
    private void showSmsPermissionDialog() {
        new MaterialDialog.Builder(activity)
                .content(R.string.msg_permission_exchange)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (DeviceHelper.isMarshmallowOrAbove()) {
                            boolean enableSetting = AppPreferences.getInstance(getApp()).getBoolean("permission_sms_1", true);
                            // The key is used exactly as written, both here and in the write
                            // below.
                            boolean enableSettingCall = AppPreferences.getInstance(getApp()).getBoolean("permission_call_phone_!", true);
                            boolean showRequestPermission = (shouldShowRequestPermissionRationale(Manifest.permission.READ_SMS) ||
                                    shouldShowRequestPermissionRationale(Manifest.permission.RECEIVE_SMS) ||
                                    shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE));
                            if (enableSetting || enableSettingCall || showRequestPermission) {
                                if (enableSetting) {
                                    AppPreferences.getInstance(getApp()).putBoolean("permission_sms_1", false);
                                }
                                if (enableSettingCall) {
                                    AppPreferences.getInstance(getApp()).putBoolean("permission_call_phone_!", false);
                                }
                                requestPermissions(PermissionHelper.smsPermissions(), 104);
                            } else {
                                try {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", "com.peltelix", null));
                                    startActivityForResult(intent, 104);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    activity.showToastById(R.string.msg_e_601_not_define);
                                }
                            }
                        } else {
                            activity.showToastById(R.string.msg_e_601_not_define);
                        }
                    }
                })
                .build().show();
    }

    /**
     * Needs both a carrier and a denomination. The confirmation text is built from the carrier
     * name, the denomination's formatted value, the checked SIM radio's label and the chosen pay
     * type. A logged-in user must also enter the wallet password; others only confirm.
     */
    private void showConfirmDialog() {
        if (selectedTelco == null || selectedDenomination == null) {
            activity.showToastById(R.string.exchange_required_telco);
            return;
        }

        String type;
        if (mRadioSimType.getCheckedRadioButtonId() == R.id.exchange_radio_type_prepay) {
            type = getCachedResources().getString(R.string.exchange_prepay);
        } else {
            type = getCachedResources().getString(R.string.exchange_postpaid);
        }


        String carrier;
        RadioButton radioButton;
        if (mRadioSim.getCheckedRadioButtonId() == R.id.exchange_radio_sim2) {
            radioButton = mRadioSim2;
        } else {
            radioButton = mRadioSim1;
        }
        // The carrier shown is the radio's own label, as set in loadSimInfo, trimmed.
        carrier = radioButton.getText().toString().trim();

        String message = String.format(getCachedResources().getString(R.string.exchange_pay_card_confirm),
                selectedTelco.getName(), NumberFormatter.getInstance().formatInt(selectedDenomination.getValue()), carrier, type);

        if (getApp().isLoggedIn()) {
            new MaterialDialog.Builder(activity)
                    .content(message)
                    .negativeText(R.string.no)
                    .positiveText(R.string.yes)
                    .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    .input(getCachedResources().getString(R.string.hint_wallet_password), null, false, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(@NonNull MaterialDialog dialog, @NonNull CharSequence input) {
                            submitExchange(AppUtils.md5(input.toString().trim()));
                        }
                    })
                    .show();
        } else {
            new MaterialDialog.Builder(activity)
                    .content(message)
                    .negativeText(R.string.no)
                    .positiveText(R.string.yes)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Without a login, no password is sent.
                            submitExchange(null);
                        }
                    })
                    .show();
        }

    }

    /**
     * Builds the request from the selected carrier, the selected denomination and the two radio
     * groups, then submits it with the given password, which is null when not logged in.
     */
    private void submitExchange(String password) {
        activity.showProcessing();
        final ExchangeModel model = new ExchangeModel();
        model.setTelco(selectedTelco.getCode());
        model.setServiceNumber(selectedTelco.getServiceNumber());
        model.setValue(selectedDenomination.getValue());
        // Prepay maps to pay type 1 with the carrier's prepaid USSD; anything else maps to 0 with
        // the postpaid one.
        if (mRadioSimType.getCheckedRadioButtonId() == R.id.exchange_radio_type_prepay) {
            model.setPayType(1);
            model.setUssd(selectedTelco.getUssdPrepaid());
        } else {
            model.setPayType(0);
            model.setUssd(selectedTelco.getUssdPostpaid());
        }
        // SIM2 maps to slot 1, otherwise slot 0, each with its matching label.
        if (mRadioSim.getCheckedRadioButtonId() == R.id.exchange_radio_sim2) {
            model.setSimLabel("SIM2");
            model.setSimSlot(1);
        } else {
            model.setSimLabel("SIM1");
            model.setSimSlot(0);
        }

        ExchangeCardManager.getInstance(getApp()).submitExchange(model, password, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject data) {
                activity.dismissProgressDialog();
                String message = data.optString("message");
                String id = data.optString("id");
                // require_deposit defaults to 0 when absent; a positive value turns the dialog
                // button into a recharge button that carries that amount.
                final int requireDeposit = data.optInt("require_deposit", 0);
                // The server's id is stored on the model before the manager keeps it as the
                // current exchange, along with its service number.
                model.setExchangeId(id);
                // save to app
                ExchangeCardManager.getInstance(getApp()).setCurrentModel(model);
                ExchangeCardManager.getInstance(getApp()).setServiceNumbers(model.getServiceNumber());

                int stringId;
                if (requireDeposit > 0) {
                    stringId = R.string.wallet_recharge;
                } else {
                    stringId = R.string.close;
                }
                // show message and check deposit
                new MaterialDialog.Builder(activity)
                        .content(message)
                        .positiveText(getCachedResources().getString(stringId))
                        .canceledOnTouchOutside(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Either way the screen closes after navigating, either to the
                                // deposit screen with the required amount or to history through
                                // the history view's own click handler.
                                if (requireDeposit > 0) {
                                    ActivityLauncher.openCardFragment(activity, getCachedResources().getString(R.string.title_deposit), requireDeposit, false);
                                } else {
                                    mViewHistory.performClick();
                                }
                                activity.onBackPressed();
                            }

                        })
                        .build().show();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                activity.dismissProgressDialog();
                // A 401 sends the user to login with code 1005, which reopens the confirmation on
                // success; other errors only show a toast.
                if (errorCode == 401) {
                    navigateToLogin(1005);
                } else {
                    activity.showToast(errorMsg);
                }
            }
        });
    }
}
