/*
 * Collects and submits a bank transfer in one of two modes chosen by the radio group: by card
 * number (atmInfo) or by account number with bank, province and branch (stkInfo). Typing a number,
 * then leaving the field or pressing Done, sends a lookup request. Its result fills atmInfo or
 * stkInfo and the holder-name label, while progress and errors appear in the shared empty layout.
 * Bank, province and branch lists are fetched on demand, cached in fields and picked from search
 * dialogs, and picking a bank or province clears the lists and ids that depend on it. A payee
 * parcel in the arguments prefills the form, fixes the mode and turns the number fields into
 * copy-to-clipboard targets, and submitTransfer validates the form before createTransfer posts it
 * and finishes the host activity on success.
 */
package com.peltelix.screen.transfer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.toankh.roundview.RoundTextView;
import com.peltelix.R;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.model.Bank;
import com.peltelix.database.model.BankBranch;
import com.peltelix.database.model.CardInfo;
import com.peltelix.database.model.Province;
import com.peltelix.database.model.TransferPayee;
import com.peltelix.helper.ActivityLauncher;
import com.peltelix.helper.AppFlags;
import com.peltelix.helper.KeyboardUtils;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.helper.NumberParser;
import com.peltelix.listener.ItemClickListener;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick switch serves every clickable view registered in
 * bindListeners and, for a fixed payee, in onCreateView.
 */
public class FormFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "FormFragment";

    /**
     * Only assigned from saved state in this class, so getPageName falls back to the resource
     * title while it is null.
     */
    private String title;
    /**
     * Set by the cast in onAttach; used for dialogs, toasts, the progress dialog, the keyboard
     * helpers and finishing after a successful transfer.
     */
    private BaseActivity activity;
    /**
     * The views below are injected by ButterKnife.bind in onCreateView and must not be touched
     * before it runs.
     */
    @BindView(R.id.transfer_form_btn_transfer)
    RoundTextView mBtnTransfer;
    @BindView(R.id.transfer_form_btn_save)
    RoundTextView mBtnSave;
    @BindView(R.id.transfer_form_bank_bank_name)
    TextView mCompleteBankName;
    @BindView(R.id.transfer_form_bank_bank_branch)
    TextView mCompleteBankBranch;
    @BindView(R.id.transfer_form_input_price)
    EditText mEdtPrice;
    @BindView(R.id.transfer_form_input_desc)
    EditText mEdtDesc;
    @BindView(R.id.transfer_form_atm_number)
    EditText mEdtATMNumber;
    @BindView(R.id.transfer_form_atm_user_name)
    TextView mTvwATMUserName;
    @BindView(R.id.transfer_form_bank_province)
    TextView mEdtProvince;
    @BindView(R.id.transfer_form_bank_number)
    EditText mEdtBankNumber;
    @BindView(R.id.transfer_form_bank_user_name)
    TextView mTvwBankUserName;
    @BindView(R.id.transfer_form_radio)
    RadioGroup mRadioGroup;
    @BindView(R.id.transfer_form_bank_number_parent)
    View mViewBankNumberParent;
    @BindView(R.id.transfer_form_atm_number_parent)
    View mViewATMInputParent;
    @BindView(R.id.transfer_form_bank_province_root)
    View mViewProvince;
    @BindView(R.id.transfer_form_bank_bank_branch_root)
    View mViewBankBranch;
    @BindView(R.id.transfer_form_bank_bank_name_root)
    View mViewBankName;
    @BindView(R.id.transfer_form_atm_parent)
    View mViewATM;
    @BindView(R.id.transfer_form_bank_parent)
    View mViewBank;
    @BindView(R.id.transfer_form_fast_transfer_guide)
    TextView mTvwFastTransfer;
    @BindView(R.id.transfer_form_fast_transfer)
    View mViewFastTransfer;
    //layout empty
    @BindView(R.id.transfer_form_empty_layout)
    View mViewEmpty;
    @BindView(R.id.empty_progress)
    ProgressBar mProgressLoading;
    @BindView(R.id.empty_retry_button)
    RoundTextView mBtnRetry;
    @BindView(R.id.empty_text)
    TextView mTvwEmpty;

    /**
     * Kept so the show methods can refuse to open a second copy while one is showing.
     */
    private BankSearchDialog bankDialog;
    private ProvinceSearchDialog provinceDialog;
    private BankBranchDialog bankBranchDialog;

    /**
     * Lists fetched from the server and reused while non-empty; they are set to null when the bank
     * or province they depend on changes, which forces a refetch on the next tap.
     */
    private ArrayList<Bank> banks;
    private ArrayList<Province> provinces;
    private ArrayList<BankBranch> bankBranches;
    /**
     * Saved payee from the "transfer_payee" argument or saved state; non-null means the form is
     * prefilled and the mode and numbers are locked.
     */
    private TransferPayee payee = null;
    /**
     * Ids of the chosen bank, branch and province in account mode; unlike the cached lists they
     * are saved across recreation.
     */
    private String bankId;
    private String bankBranchId;
    private String provinceId;
    /**
     * Result of the last successful lookup for each mode, null until resolved; submitTransfer
     * stops while the current mode's value is null, and createTransfer sends it as the payee data.
     */
    private CardInfo atmInfo;
    private CardInfo stkInfo;
    /**
     * Taken from the chosen bank's isRequireBranch; it decides whether the province and branch
     * pickers are enabled and whether a province is required on submit.
     */
    private boolean branchRequired = false;

    @Override
    public String getPageName() {
        if (title == null) {
            return getCachedResources().getString(R.string.transfer_money_form);
        } else {
            return title;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the host is not a BaseActivity; the network callbacks
        // below depend on this reference.
        this.activity = (BaseActivity) activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_transfer_money_form, container, false);
        ButterKnife.bind(this, rootView);
        // Must run before the payee checks below, since it decides whether payee comes from saved
        // state or from the arguments.
        restoreState(savedInstanceState);
        bindListeners();
        KeyboardUtils.bindHideKeyboardOnTouch(activity, rootView);
        // fillUp ends up meaning ATM mode: true for a card payee or when there is no payee, false
        // for an account payee.
        boolean fillUp = false;
        if (payee != null) {
            Log.d(TAG, "payee: " + new Gson().toJson(payee));
            // The type is compared with "card" ignoring case; any other type, including null, is
            // treated as an account payee.
            fillUp = "card".equalsIgnoreCase(payee.getType());
            if (fillUp) {
                // Builds atmInfo straight from the payee so no lookup is needed; loadAtmInfo later
                // returns early while the field text still equals this account number.
                atmInfo = new CardInfo(payee.getBankId(), payee.getBankName(), payee.getBankShortName(), payee.getType(), payee.getCardNumber(), payee.getCardName());
                updateAtmUserName();
                mEdtATMNumber.setText(atmInfo.getAccountNumber());
            } else {
                stkInfo = new CardInfo(payee.getBankId(), payee.getBankName(), payee.getBankShortName(), payee.getType(), payee.getCardNumber(), payee.getCardName());
                mCompleteBankName.setText(stkInfo.getBankShortName());
                bankId = stkInfo.getBankId();
                // Province and branch are shown only when the payee has both ids; otherwise both
                // labels show the not-required text and provinceId and bankBranchId keep their
                // restored or null values.
                if (!TextUtils.isEmpty(payee.getBranchId()) && !TextUtils.isEmpty(payee.getProvinceId())) {
                    mEdtProvince.setText(payee.getProvinceName());
                    provinceId = payee.getProvinceId();
                    mCompleteBankBranch.setText(payee.getBranchName());
                    bankBranchId = payee.getBranchId();
                } else {
                    mEdtProvince.setText(getCachedResources().getString(R.string.msg_no_required));
                    mCompleteBankBranch.setText(getCachedResources().getString(R.string.msg_no_required));
                }
                updateBankUserName();
                mEdtBankNumber.setText(stkInfo.getAccountNumber());
            }
            mEdtDesc.setText(payee.getDescription());
            // Locks the payee: the mode can't be switched, numbers can't be edited and tapping a
            // number copies it. In account mode updatePaymentMode runs afterwards and sets the
            // province and branch pickers from branchRequired.
            mRadioGroup.setVisibility(View.GONE);
            mEdtATMNumber.setFocusable(false);
            mEdtBankNumber.setFocusable(false);
            mViewBankName.setEnabled(false);
            mViewBankBranch.setEnabled(false);
            mEdtATMNumber.setOnClickListener(this);
            mEdtBankNumber.setOnClickListener(this);
            mViewATMInputParent.setOnClickListener(this);
            mViewBankNumberParent.setOnClickListener(this);
        } else {
            // A new transfer: every control is editable and ATM mode is preselected through
            // fillUp.
            mRadioGroup.setVisibility(View.VISIBLE);
            mEdtATMNumber.setFocusable(true);
            mEdtBankNumber.setFocusable(true);
            mViewBankName.setEnabled(true);
            mViewBankBranch.setEnabled(true);
            fillUp = true;
        }
        // The checked-change listener is already bound, so check() can itself run
        // updatePaymentMode with noChange false when the checked id changes; the explicit call
        // after it runs last and puts focus on the price field for a payee or on the number field
        // otherwise.
        mRadioGroup.check(fillUp ? R.id.transfer_form_radio_atm : R.id.transfer_form_radio_bank);
        updatePaymentMode(fillUp, payee == null ? false : true);
        // The guide text is HTML rendered through AppUtils.fromHtml; tapping it opens the longer
        // description dialog.
        mTvwFastTransfer.setText(AppUtils.fromHtml(getCachedResources().getString(R.string.transfer_fast_guide)));
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in restoreState; the bank, province and branch lists are not
        // saved and get fetched again after recreation.
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("STKBankId", bankId);
        outState.putString("STKBankBranch", bankBranchId);
        outState.putString("STKProvince", provinceId);
        outState.putParcelable("atmInfo", atmInfo);
        outState.putParcelable("stkInfo", stkInfo);
        outState.putBoolean("branchRequired", branchRequired);
        outState.putParcelable("transfer_payee", payee);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // These four ids only receive clicks for a fixed payee, where onCreateView registers
            // them; each copies the trimmed number.
            case R.id.transfer_form_atm_number:
            case R.id.transfer_form_atm_number_parent:
                AppUtils.copyToClipboard(activity, mEdtATMNumber.getText().toString().trim());
                break;
            case R.id.transfer_form_bank_number:
            case R.id.transfer_form_bank_number_parent:
                AppUtils.copyToClipboard(activity, mEdtBankNumber.getText().toString().trim());
                break;
            case R.id.transfer_form_bank_province_root:
                loadProvinces();
                break;
            case R.id.transfer_form_bank_bank_branch_root:
                loadBankBranches();
                break;
            case R.id.transfer_form_bank_bank_name_root:
                loadBanks();
                break;
            // The title is passed as null so the dialog shows only the content text.
            case R.id.transfer_form_fast_transfer_guide:
                new com.afollestad.materialdialogs.MaterialDialog.Builder(activity)
                        .title((CharSequence) null)
                        .content(R.string.transfer_fast_guide_desc)
                        .build().show();
                break;
            // Both buttons run the same validation; only the transfer button opens ConfirmFragment
            // after the request succeeds.
            case R.id.transfer_form_btn_transfer:
                submitTransfer(true);
                break;
            case R.id.transfer_form_btn_save:
                submitTransfer(false);
                break;
            // Retry repeats the lookup for the checked mode; loadStkInfo(true) also toasts when no
            // bank is chosen yet.
            case R.id.empty_retry_button:
                if (mRadioGroup.getCheckedRadioButtonId() == R.id.transfer_form_radio_atm) {
                    loadAtmInfo();
                } else {
                    loadStkInfo(true);
                }
                break;
        }
    }

    /**
     * Saved state wins over arguments: after recreation the payee comes from the bundle and the
     * arguments are not read.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            bankBranchId = savedInstanceState.getString("STKBankBranch");
            bankId = savedInstanceState.getString("STKBankId");
            provinceId = savedInstanceState.getString("STKProvince");
            atmInfo = savedInstanceState.getParcelable("atmInfo");
            stkInfo = savedInstanceState.getParcelable("stkInfo");
            branchRequired = savedInstanceState.getBoolean("branchRequired", false);
            payee = savedInstanceState.getParcelable("transfer_payee");
        } else if (getArguments() != null) {
            // Without saved state the payee comes only from the "transfer_payee" argument, and
            // stays null when it is absent.
            payee = getArguments().getParcelable("transfer_payee");
        }
    }

    /**
     * Called on every view creation. The number fields start a lookup on losing focus or on the
     * Done action; focus loss is checked against the selected mode, the Done action is not.
     */
    private void bindListeners() {
        mBtnSave.setOnClickListener(this);
        mBtnTransfer.setOnClickListener(this);
        mBtnRetry.setOnClickListener(this);
        mViewBankName.setOnClickListener(this);
        mViewProvince.setOnClickListener(this);
        mViewBankBranch.setOnClickListener(this);
        mTvwFastTransfer.setOnClickListener(this);
        mEdtPrice.addTextChangedListener(amountWatcher);
        // Switching mode passes noChange false, so focus moves to that mode's number field and the
        // empty layout is hidden.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updatePaymentMode(checkedId == R.id.transfer_form_radio_atm, false);
            }
        });
        mEdtATMNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A field being hidden by a mode change also loses focus, so the checked mode is
                // tested before looking up.
                if (!hasFocus && mRadioGroup.getCheckedRadioButtonId() == R.id.transfer_form_radio_atm) {
                    loadAtmInfo();
                }
            }
        });
        mEdtBankNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && mRadioGroup.getCheckedRadioButtonId() == R.id.transfer_form_radio_bank) {
                    loadStkInfo(false);
                }
            }
        });
        mEdtBankNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loadStkInfo(false);
                }
                // Returning false leaves the action unconsumed, so TextView's own Done handling
                // still runs.
                return false;
            }
        });
        mEdtATMNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loadAtmInfo();
                }
                return false;
            }
        });
    }

    /**
     * atmMode picks the visible panel. noChange true is passed for a fixed payee and focuses the
     * price field; noChange false focuses the mode's number field and hides the empty layout.
     */
    private void updatePaymentMode(final boolean atmMode, boolean noChange) {
        if (atmMode) {
            mViewATM.setVisibility(View.VISIBLE);
            mViewATMInputParent.setVisibility(View.VISIBLE);
            mViewBankNumberParent.setVisibility(View.GONE);
            mViewFastTransfer.setVisibility(View.GONE);
            mViewBank.setVisibility(View.GONE);
            if (!noChange) {
                // Posted with a 40 ms delay so focus and the keyboard are requested after this
                // method returns and the visibility changes above have been applied.
                mEdtATMNumber.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEdtATMNumber.requestFocus();
                        KeyboardUtils.showKeyboard(activity, mEdtATMNumber);
                        mEdtATMNumber.setSelection(mEdtATMNumber.getText().toString().length());
                    }
                }, 40);
            }
        } else {
            mViewATM.setVisibility(View.GONE);
            mViewBank.setVisibility(View.VISIBLE);
            mViewATMInputParent.setVisibility(View.GONE);
            mViewBankNumberParent.setVisibility(View.VISIBLE);
            mViewFastTransfer.setVisibility(View.VISIBLE);
            if (!noChange) {
                mEdtBankNumber.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEdtBankNumber.requestFocus();
                        KeyboardUtils.showKeyboard(activity, mEdtBankNumber);
                        mEdtBankNumber.setSelection(mEdtBankNumber.getText().toString().length());
                    }
                }, 40);
            }
            // The pickers follow branchRequired, which stays false until a bank needing a branch
            // is chosen or the flag is restored.
            if (branchRequired) {
                mViewProvince.setEnabled(true);
                mViewBankBranch.setEnabled(true);
            } else {
                mViewProvince.setEnabled(false);
                mViewBankBranch.setEnabled(false);
            }
        }
        if (noChange) {
            mEdtPrice.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEdtPrice.requestFocus();
                    KeyboardUtils.showKeyboard(activity, mEdtPrice);
                    mEdtPrice.setSelection(mEdtPrice.getText().toString().length());
                }
            }, 40);
        } else {
            // Only done on a mode change, so a loading or error view left by the other mode's
            // lookup does not stay up.
            hideEmpty();
        }
    }

    /**
     * Reuses atmInfo when the field still holds the same number: with atmInfo for 1234 and the
     * field reading 1234 nothing is sent. If the field reads 1235 or is empty, atmInfo is cleared
     * and the label reset first. An empty field sends no request, so the cleared state stays.
     */
    private void loadAtmInfo() {
        String atmNumber = mEdtATMNumber.getText().toString().trim();
        if (atmInfo != null) {
            if (TextUtils.isEmpty(atmNumber) || !atmNumber.equals(atmInfo.getAccountNumber())) {
                atmInfo = null;
                updateAtmUserName();
            } else {
                Log.d(TAG, "inFor ready!");
                return;
            }
        }

        if (!TextUtils.isEmpty(atmNumber)) {
            showLoading();
            // The spinner shows in the empty layout. onFinish clears atmInfo and shows the
            // no-internet message with retry, and both callbacks skip the UI when the fragment is
            // no longer added.
            PeltelixApi.getTransferAtmCardName(atmNumber, new ResponseHandler() {
                @Override
                public void onFinish() {
                    atmInfo = null;
                    if (isAdded()) {
                        showError(getCachedResources().getString(R.string.msg_e_02_no_internet));
                        updateAtmUserName();
                    }
                }

                @Override
                public boolean onResult(JSONObject responseJson) {
                    Log.d(TAG, "getATMInfo: " + responseJson.toString());
                    // The response is read only after checkLogin passes. Status 1 is success;
                    // anything else, including a missing status read as -1, shows the server
                    // message or the invalid-bank text.
                    if (isAdded() && checkLogin(responseJson)) {
                        int statusId = responseJson.optInt("status", -1);
                        String message = responseJson.optString("message", getCachedResources().getString(R.string.msg_e_602_bank_invalid));
                        if (statusId == 1) {
                            hideEmpty();
                            JSONObject inforJson = responseJson.optJSONObject("data");
                            // The data object is parsed by the CardInfo constructor, and
                            // updateAtmUserName below refreshes the label from it.
                            atmInfo = new CardInfo(inforJson);
                        } else {
                            atmInfo = null;
                            showError(message);
                        }
                        updateAtmUserName();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Works like loadAtmInfo, but the cached stkInfo must also belong to bankId, so choosing
     * another bank invalidates it. A request needs both a number and a bank; tryLoad only adds a
     * toast when the bank is missing.
     */
    private void loadStkInfo(boolean tryLoad) {
        String stkNumber = mEdtBankNumber.getText().toString().trim();
        if (stkInfo != null) {
            // For example, stkInfo for account 555 at bank A is kept when the field reads 555 and
            // bankId is A, and cleared once bankId becomes B.
            if (TextUtils.isEmpty(stkNumber) || !stkNumber.equals(stkInfo.getAccountNumber()) || bankId == null || !bankId.equals(stkInfo.getBankId())) {
                stkInfo = null;
                updateBankUserName();
            } else {
                Log.d(TAG, "inFor ready!");
                return;
            }
        }

        if (!TextUtils.isEmpty(stkNumber) && !TextUtils.isEmpty(bankId)) {
            showLoading();
            PeltelixApi.getTransferAccountInfo(stkNumber, bankId, new ResponseHandler() {
                @Override
                public void onFinish() {
                    stkInfo = null;
                    if (isAdded()) {
                        showError(getCachedResources().getString(R.string.msg_e_02_no_internet));
                        updateBankUserName();
                    }
                }

                @Override
                public boolean onResult(JSONObject responseJson) {
                    Log.d(TAG, "getSTKInfo: " + responseJson.toString());
                    if (isAdded() && checkLogin(responseJson)) {
                        int statusId = responseJson.optInt("status", -1);
                        String message = responseJson.optString("message", getCachedResources().getString(R.string.msg_e_602_bank_invalid));
                        if (statusId == 1) {
                            hideEmpty();
                            JSONObject inforJson = responseJson.optJSONObject("data");
                            stkInfo = new CardInfo(inforJson);
                        } else {
                            stkInfo = null;
                            showError(message);
                        }
                        updateBankUserName();
                    }
                    return false;
                }
            });
        } else if (tryLoad && TextUtils.isEmpty(bankId)) {
            activity.showToastById(R.string.transfer_bank_empty);
        }

        // Logged whether a request was started or skipped, but not when the cached value was
        // reused above.
        Log.d(TAG, "getSTKInfo: " + bankId + " - stkNumber: " + stkNumber);
    }

    /**
     * Uses the cached list while it is non-empty; otherwise it fetches under the activity's
     * progress dialog. An empty result still opens the dialog with an empty list, and the next tap
     * fetches again.
     */
    private void loadBanks() {
        if (banks != null && !banks.isEmpty()) {
            showBankDialog();
        } else {
            activity.showProcessing();
            PeltelixApi.getTransferBanks(new ResponseHandler() {
                @Override
                public void onFinish() {
                    activity.dismissProgressDialog();
                    activity.showToastById(R.string.msg_e_02_no_internet);
                }

                @Override
                public boolean onResult(JSONObject responseJson) {
                    Log.d(TAG, "getTransferBanks: " + responseJson.toString());
                    activity.dismissProgressDialog();
                    if (checkLogin(responseJson)) {
                        int statusId = responseJson.optInt("status", -1);
                        String message = responseJson.optString("message", getCachedResources().getString(R.string.msg_e_02_no_internet));
                        if (statusId == 1) {
                            // A response that arrives while the bank dialog is open is dropped,
                            // leaving the shown list unchanged.
                            if (bankDialog == null || !bankDialog.isShowing()) {
                                banks = new ArrayList<>();
                                JSONArray dataArray = responseJson.optJSONArray("data");
                                if (dataArray != null && dataArray.length() > 0) {
                                    for (int i = 0, size = dataArray.length(); i < size; i++) {
                                        // An element that fails to parse is logged and skipped, so
                                        // the list can be shorter than the array.
                                        try {
                                            banks.add(new Bank(dataArray.getJSONObject(i)));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                showBankDialog();
                            }
                        } else {
                            activity.showToast(message);
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Branches depend on both bank and province, so each must be chosen first, and each missing
     * one gets its own fixed toast. Bank and province selection clear this cache, so a list for an
     * earlier choice is not reused.
     */
    private void loadBankBranches() {
        if (TextUtils.isEmpty(bankId)) {
            activity.showToast("Bạn chưa chọn ngân hàng");
        } else if (TextUtils.isEmpty(provinceId)) {
            activity.showToast("Bạn chưa chọn Tỉnh/Thành phố");
        } else {
            if (bankBranches != null && !bankBranches.isEmpty()) {
                showBankBranchDialog();
            } else {
                activity.showProcessing();
                PeltelixApi.getTransferBranches(bankId, provinceId, new ResponseHandler() {
                    @Override
                    public void onFinish() {
                        activity.dismissProgressDialog();
                        activity.showToastById(R.string.msg_e_02_no_internet);
                    }

                    @Override
                    public boolean onResult(JSONObject responseJson) {
                        Log.d(TAG, "getTransferBankBranch: " + responseJson.toString());
                        activity.dismissProgressDialog();
                        if (checkLogin(responseJson)) {
                            int statusId = responseJson.optInt("status", -1);
                            String message = responseJson.optString("message", getCachedResources().getString(R.string.msg_e_02_no_internet));
                            if (statusId == 1) {
                                if (bankBranchDialog == null || !bankBranchDialog.isShowing()) {
                                    bankBranches = new ArrayList<>();
                                    JSONArray dataArray = responseJson.optJSONArray("data");
                                    if (dataArray != null && dataArray.length() > 0) {
                                        for (int i = 0, size = dataArray.length(); i < size; i++) {
                                            try {
                                                bankBranches.add(new BankBranch(dataArray.getJSONObject(i)));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    showBankBranchDialog();
                                }
                            } else {
                                activity.showToast(message);
                            }
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Provinces are fetched per bank, so a bank must be chosen first; onBankSelected resets the
     * cached list.
     */
    private void loadProvinces() {
        if (TextUtils.isEmpty(bankId)) {
            activity.showToast("Bạn chưa chọn ngân hàng");
        } else {
            if (provinces != null && !provinces.isEmpty()) {
                showProvinceDialog();
            } else {
                activity.showProcessing();
                // onFinish closes the progress dialog and toasts the no-internet message; the
                // cache stays empty, so the next tap retries.
                PeltelixApi.getTransferProviders(bankId, new ResponseHandler() {
                    @Override
                    public void onFinish() {
                        activity.dismissProgressDialog();
                        activity.showToastById(R.string.msg_e_02_no_internet);
                    }

                    @Override
                    public boolean onResult(JSONObject responseJson) {
                        Log.d(TAG, "getTransferProvince: " + responseJson.toString());
                        activity.dismissProgressDialog();
                        if (checkLogin(responseJson)) {
                            int statusId = responseJson.optInt("status", -1);
                            String message = responseJson.optString("message", getCachedResources().getString(R.string.msg_e_02_no_internet));
                            if (statusId == 1) {
                                if (provinceDialog == null || !provinceDialog.isShowing()) {
                                    provinces = new ArrayList<>();
                                    JSONArray dataArray = responseJson.optJSONArray("data");
                                    if (dataArray != null && dataArray.length() > 0) {
                                        for (int i = 0, size = dataArray.length(); i < size; i++) {
                                            try {
                                                provinces.add(new Province(dataArray.getJSONObject(i)));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    showProvinceDialog();
                                }
                            } else {
                                activity.showToast(message);
                            }
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Null atmInfo shows the entry guide; otherwise the holder and bank names are joined with " -
     * ".
     */
    private void updateAtmUserName() {
        if (atmInfo == null) {
            mTvwATMUserName.setText(R.string.transfer_guide_atm);
        } else {
            mTvwATMUserName.setText(String.format("%1$s - %2$s", atmInfo.getHolderName(), atmInfo.getBankName()));
        }
    }

    /**
     * Account mode shows just the holder name, or the guide when stkInfo is null.
     */
    private void updateBankUserName() {
        if (stkInfo == null) {
            mTvwBankUserName.setText(R.string.transfer_guide_stk);
        } else {
            mTvwBankUserName.setText(stkInfo.getHolderName());
        }
    }

    /**
     * Builds a new dialog over the current banks list on each call; the guard keeps only one open.
     */
    private void showBankDialog() {
        if (bankDialog != null && bankDialog.isShowing()) {
            return;
        }

        bankDialog = new BankSearchDialog(activity, banks, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object obj) {
                onBankSelected(view, position, (Bank) obj);
            }

            @Override
            public void onItemLongClick(View view, int position, Object obj) {
                onBankLongSelected(view, position, (Bank) obj);
            }

            public void onBankSelected(View view, int position, Bank item) {
                // Picking the bank already chosen keeps the province, the branch and the lookup
                // result as they are.
                if (bankId != null && bankId.equals(item.getBankId())) {
                    Log.d(TAG, "re select bank");
                    return;
                }
                // Drops everything tied to the previous bank: the province and branch lists and
                // their ids.
                bankBranches = null;
                bankBranchId = null;
                provinces = null;
                bankBranches = null;
                provinceId = null;
                bankId = item.getBankId();
                mCompleteBankName.setText(item.getBankShortName());
                // A bank that needs a branch blanks the labels for picking; otherwise both labels
                // show the not-required text and the pickers are disabled.
                branchRequired = item.isRequireBranch();
                if (branchRequired) { // u cần TP và chi nhánh
                    mEdtProvince.setText("");
                    mCompleteBankBranch.setText("");
                    mViewProvince.setEnabled(true);
                    mViewBankBranch.setEnabled(true);
                } else {
                    mEdtProvince.setText(getCachedResources().getString(R.string.msg_no_required));
                    mCompleteBankBranch.setText(getCachedResources().getString(R.string.msg_no_required));
                    mViewProvince.setEnabled(false);
                    mViewBankBranch.setEnabled(false);
                }
                // Re-runs the account lookup because stkInfo is tied to bankId; with a number
                // already typed this clears the old result and requests one for the new bank.
                loadStkInfo(false);
                Log.d(TAG, "bank: " + item.getBankName());
            }

            public void onBankLongSelected(View view, int position, Bank item) {
                //not thing
            }
        });

        bankDialog.show();
    }

    private void showBankBranchDialog() {
        if (bankBranchDialog != null && bankBranchDialog.isShowing()) {
            return;
        }

        bankBranchDialog = new BankBranchDialog(activity, bankBranches, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object obj) {
                onBranchSelected(view, position, (BankBranch) obj);
            }

            @Override
            public void onItemLongClick(View view, int position, Object obj) {
                onBranchLongSelected(view, position, (BankBranch) obj);
            }

            // Nothing depends on the branch, so it only stores the id and label; picking the same
            // branch again changes nothing.
            public void onBranchSelected(View view, int position, BankBranch item) {
                bankBranchId = item.getBranchId();
                mCompleteBankBranch.setText(item.getBranchName());
                Log.d(TAG, "bankBranch: " + item.getBranchName());
            }

            public void onBranchLongSelected(View view, int position, BankBranch item) {
                //not thing
            }
        });

        bankBranchDialog.show();
    }

    private void showProvinceDialog() {
        if (provinceDialog != null && provinceDialog.isShowing()) {
            return;
        }

        provinceDialog = new ProvinceSearchDialog(activity, provinces, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object obj) {
                onProvinceSelected(view, position, (Province) obj);
            }

            @Override
            public void onItemLongClick(View view, int position, Object obj) {
                onProvinceLongSelected(view, position, (Province) obj);
            }

            public void onProvinceSelected(View view, int position, Province item) {
                // Picking the same province again keeps the current branch.
                if (provinceId != null && provinceId.equals(item.getId())) {
                    Log.d(TAG, "re select province");
                    return;
                }
                // A new province invalidates the branch id and the cached branch list, since
                // branches are fetched per bank and province.
                bankBranchId = null;
                bankBranches = null;
                provinceId = item.getId();
                mEdtProvince.setText(item.getName());
                mCompleteBankBranch.setText("");
            }

            public void onProvinceLongSelected(View view, int position, Province item) {
                //not thing
            }
        });

        provinceDialog.show();
    }

    /**
     * Checks run in a fixed order and stop at the first failure: the lookup result for the mode,
     * then the province when the bank needs a branch, then amount and description. Field errors
     * are set on the field and focus moves there.
     */
    private void submitTransfer(final boolean needConfirm) {
        String priceString = mEdtPrice.getText().toString().trim();
        String descString = mEdtDesc.getText().toString().trim();
        boolean atmMode = mRadioGroup.getCheckedRadioButtonId() == R.id.transfer_form_radio_atm;
        if (atmMode && atmInfo == null) {
            mEdtATMNumber.setError(getCachedResources().getString(R.string.transfer_atm_invalid));
            mEdtATMNumber.requestFocus();
        } else if (!atmMode && stkInfo == null) {
            mEdtBankNumber.setError(getCachedResources().getString(R.string.transfer_stk_invalid));
            mEdtBankNumber.requestFocus();
        } else if (!atmMode && branchRequired && TextUtils.isEmpty(provinceId)) {
            activity.showToastById(R.string.transfer_branch_empty);
        } else if (TextUtils.isEmpty(priceString)) {
            mEdtPrice.setError(getCachedResources().getString(R.string.input_empty));
            mEdtPrice.requestFocus();
        } else if (TextUtils.isEmpty(descString)) {
            mEdtDesc.setError(getCachedResources().getString(R.string.input_empty));
            mEdtDesc.requestFocus();
        } else {
            // The formatted price text is parsed with 0 as the fallback, and the result is passed
            // on as returned.
            long amount = NumberParser.parseLongIgnoringDots(priceString, 0);
            String provinceName = "";
            String branchName = "";
            String branchId = "";
            // Province and branch names and the branch id are sent only when the bank requires a
            // branch or a fixed payee has a branch. provinceId is passed whatever the mode.
            if (branchRequired || (payee != null && !TextUtils.isEmpty(bankBranchId))) {
                provinceName = mEdtProvince.getText().toString().trim();
                branchName = mCompleteBankBranch.getText().toString().trim();
                branchId = bankBranchId;
            }
            createTransfer(atmMode, provinceId, provinceName, branchId, branchName, amount, descString, needConfirm);
        }
    }

    /**
     * Sends atmInfo or stkInfo depending on mode. The bankBranchId parameter shadows the field and
     * carries the branchId built in submitTransfer, which is empty unless a branch applies.
     */
    private void createTransfer(boolean atmMode, String provinceId, String provinceName, String bankBranchId, String branchName, long amount, String description, final boolean needConfirm) {
        activity.showProcessing();
        PeltelixApi.createBankTransfer(atmMode ? atmInfo : stkInfo, provinceId, provinceName, bankBranchId, branchName, amount, description, new ResponseHandler() {
            @Override
            public void onFinish() {
                activity.dismissProgressDialog();
                activity.showErrorDialog(getCachedResources().getString(R.string.title_notify), getCachedResources().getString(R.string.msg_e_02_no_internet));
            }

            @Override
            public boolean onResult(JSONObject responseJson) {
                Log.d(TAG, "createTransfer: " + responseJson.toString());
                activity.dismissProgressDialog();
                if (checkLogin(responseJson)) {
                    int statusId = responseJson.optInt("status", -1);
                    String message = responseJson.optString("message", getCachedResources().getString(R.string.msg_e_02_no_internet));
                    if (statusId == 1) {
                        // Marks history and payees as changed in the shared AppFlags singleton
                        // before leaving.
                        AppFlags.getInstance().setHistoryChanged(true);
                        AppFlags.getInstance().setPayeesChanged(true);
                        // Save and transfer both finish the activity; only transfer opens
                        // ConfirmFragment first.
                        if (needConfirm) {
                            ActivityLauncher.startFragment(activity, ConfirmFragment.class.getName());
                        }
                        activity.finish();
                    } else {
                        activity.showErrorDialog(getCachedResources().getString(R.string.title_notify), message);
                    }
                }
                return false;
            }
        });
    }

    /**
     * The empty layout doubles as the lookup status area: showLoading shows only the spinner,
     * showError shows the message with a retry button, and hideEmpty hides the whole layout.
     */
    private void showLoading() {
        mViewEmpty.setVisibility(View.VISIBLE);
        mProgressLoading.setVisibility(View.VISIBLE);
        mTvwEmpty.setVisibility(View.GONE);
        mBtnRetry.setVisibility(View.GONE);
    }

    private void showError(String message) {
        mViewEmpty.setVisibility(View.VISIBLE);
        mProgressLoading.setVisibility(View.GONE);
        mTvwEmpty.setVisibility(View.VISIBLE);
        mBtnRetry.setVisibility(View.VISIBLE);
        mTvwEmpty.setText(message);
    }

    private void hideEmpty() {
        mViewEmpty.setVisibility(View.GONE);
    }

    /**
     * The field initializer runs at construction, so the watcher exists before bindListeners
     * attaches it.
     */
    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //empty
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //empty
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Detached while rewriting so setText below does not re-enter this method; it is
            // attached again at the end even when formatting throws.
            mEdtPrice.removeTextChangedListener(amountWatcher);
            try {
                String originalString = s.toString().trim();
                int curPosition = mEdtPrice.getSelectionStart();
                int curLength = originalString.length();

                String formatString = NumberFormatter.getInstance().formatString(originalString);
                mEdtPrice.setText(formatString);

                // Shifts the cursor by the change in length: a cursor at 5 in "10000", formatted
                // to 6 characters, lands at 6.
                int selectPosition = curPosition + (mEdtPrice.getText().length() - curLength);
                if (selectPosition >= 0 && selectPosition <= mEdtPrice.getText().length()) {
                    mEdtPrice.setSelection(selectPosition);
                } else {
                    // Out-of-range positions fall back: a negative one goes to 0, and one past the
                    // end goes to length minus one, so length 3 and position 5 give 2.
                    mEdtPrice.setSelection(selectPosition < 0 ? 0 : Math.max(0, mEdtPrice.getText().length() - 1));
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception", e);
            }
            mEdtPrice.addTextChangedListener(amountWatcher);
        }
    };
}
