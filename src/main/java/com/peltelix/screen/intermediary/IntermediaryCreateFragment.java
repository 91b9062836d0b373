/*
 * Lets the user send an intermediary payment from a form with an amount field that reformats
 * itself and spells the sum in words, a receiver field checked on the server, title and
 * description fields, and an optional wallet password. Leaving the receiver field, pressing Done,
 * picking a contact or tapping retry calls loadAccountInfo, which fills the account id, name and
 * fee settings that updateFeeTotal, calculateFee and handleTransfer all read. handleTransfer opens
 * its confirmation dialog only after a successful lookup whose number still matches the field, and
 * confirming calls createIntermediary. Contact picking passes through an explanation dialog, then
 * either the system permission request or the app's Settings page, before the contact picker
 * opens.
 */
package com.peltelix.screen.intermediary;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jiongbull.jlog.JLog;
import com.toankh.roundview.RoundTextView;
import com.peltelix.AppPreferences;
import com.peltelix.R;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.card.AmountWords;
import com.peltelix.card.UpdateProfileFragment;
import com.peltelix.database.model.KeyValue;
import com.peltelix.helper.AppFlags;
import com.peltelix.helper.DeviceHelper;
import com.peltelix.helper.KeyboardUtils;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.helper.NumberParser;
import com.peltelix.helper.PermissionHelper;
import com.peltelix.screen.contact.ConvertContactManager;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The host must be a BaseActivity, since onAttach casts to it. Clicks from the four bound buttons
 * all arrive in onClick.
 */
public class IntermediaryCreateFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "IntermediaryCreateFragment";

    @BindView(R.id.intermediary_amount_value)
    EditText mEdtInputAmount;
    @BindView(R.id.intermediary_amount_format)
    TextView mTvwAmountFormat;
    @BindView(R.id.intermediary_fee_total)
    TextView mTvwFeeTotal;

    @BindView(R.id.intermediary_input_receiver)
    EditText mEdtAccountNumber;
    @BindView(R.id.intermediary_pick_contact)
    ImageView mBtnPickContact;
    @BindView(R.id.intermediary_user_name)
    TextView mTvwAccountName;
    @BindView(R.id.intermediary_empty_layout)
    View mViewEmptyAccount;
    @BindView(R.id.empty_progress)
    ProgressBar mEmptyProgress;
    @BindView(R.id.empty_text)
    TextView mEmptyNote;
    @BindView(R.id.empty_retry_button)
    RoundTextView mEmptyRetry;

    @BindView(R.id.intermediary_title)
    EditText mEdtTitle;
    @BindView(R.id.intermediary_description)
    EditText mEdtDescription;

    @BindView(R.id.intermediary_password_layout)
    View mViewPassword;
    @BindView(R.id.wallet_password)
    EditText mEdtPassword;
    @BindView(R.id.wallet_reset_password)
    TextView mBtnPasswordReset;

    @BindView(R.id.intermediary_btn_transfer)
    RoundTextView mBtnTransfer;

    /**
     * Host activity cast in onAttach, used for dialogs, toasts and the progress indicator.
     */
    private BaseActivity activity;
    private View rootView;
    /**
     * Receiver number of the last successful lookup, or null. loadAccountInfo skips a repeat
     * request for the same number, and handleTransfer requires it to equal the current field text.
     */
    private String queriedAccount;
    /**
     * Server id and display name of the looked-up receiver. Both come from the lookup data and are
     * cleared together with queriedAccount in showAccountError.
     */
    private String accountId;
    private String accountName;
    /**
     * Fixed part of the fee from the lookup. -1 means no lookup has succeeded yet, which keeps
     * updateFeeTotal blank, and a response without the key stores 0.
     */
    private long feeFixed = -1;
    /**
     * Fraction of the amount added to the fee, also from the lookup, e.g. 0.01 adds one percent.
     */
    private double feePercent = 0;

    @Override
    public String getPageName() {
        return getCachedResources().getString(R.string.intermediary_create_title);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_intermediary_create, container, false);
        ButterKnife.bind(this, rootView);
        bindListeners();
        // Starts with neither the account name nor the loading/error panel visible until a lookup
        // runs.
        hideAccountInfo();
        // The row is shown only when the app requires a password, and handleTransfer checks the
        // same flag, so a hidden field is never demanded.
        mViewPassword.setVisibility(getApp().isPasswordRequired() ? View.VISIBLE : View.GONE);
        KeyboardUtils.bindHideKeyboardOnTouch(activity, rootView);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.intermediary_btn_transfer:
                handleTransfer();
                break;
            case R.id.intermediary_pick_contact:
                requestContactPermission();
                break;
            case R.id.empty_retry_button:
                // Retry forces the loading panel. After an error queriedAccount is null, so the
                // request is sent again.
                loadAccountInfo(true);
                break;
            case R.id.wallet_reset_password:
                UpdateProfileFragment.showForgotPasswordDialog(getActivity(), rootView, this);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 103 is the code passed to requestPermissions in requestContactPermission, and the picker
        // opens only if every requested permission was granted.
        if (requestCode == 103 && PermissionHelper.isAllGranted(grantResults)) {
            pickContact();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the code of the contact picker started in pickContact. A cancelled pick or a
        // result without data is ignored.
        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                loadContactFromUri(data.getData());
            }
        } else if (requestCode == 103) {
            // 103 also comes back from the app's Settings page opened by requestContactPermission,
            // which carries no permission result, so both contact permissions are checked again
            // here.
            if (ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                pickContact();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These tags are the same strings used as endpoints in loadAccountInfo and
        // createIntermediary.
        getApp().cancelPendingRequests("intermediary-payment/transfer");
        getApp().cancelPendingRequests("intermediary-payment/get-user-info");
    }

    private void bindListeners() {
        mEmptyRetry.setOnClickListener(this);
        mBtnPickContact.setOnClickListener(this);
        mBtnPasswordReset.setOnClickListener(this);
        mBtnTransfer.setOnClickListener(this);
        mEdtInputAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Remove listener to prevent recursive call of #afterTextChanged
                    mEdtInputAmount.removeTextChangedListener(this);

                    // Keeps only digits and plus signs, so separators inserted by the previous
                    // reformat are dropped; e.g. a field reading "1x2345" yields "12345", then
                    // parsing falls back to 0.
                    String amountStr = mEdtInputAmount.getText().toString().replaceAll("[^\\d+]", "");
                    long amount = NumberParser.parseLongOrDefault(amountStr, 0);
                    // Setting the text fires text watchers again, which is why this one was
                    // removed first.
                    mEdtInputAmount.setText(NumberFormatter.getInstance().formatLong(amount));

                    String word = AmountWords.toWords(amount, " đồng");
                    // Upper-cases the first letter of the spelled-out amount. An empty result
                    // would make substring throw, which the catch below absorbs.
                    word = word.substring(0, 1).toUpperCase() + word.substring(1);
                    mTvwAmountFormat.setText(word);
                    // Replacing the text moves the cursor, so it is put back at the end of the
                    // reformatted number.
                    mEdtInputAmount.setSelection(mEdtInputAmount.getText().length());

                    updateFeeTotal(amount);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Re-added in finally so an exception never leaves the field without its
                    // formatter.
                    mEdtInputAmount.addTextChangedListener(this);
                }
            }
        });

        mEdtAccountNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus starts a lookup without the loading panel. An unchanged number is
                // skipped inside loadAccountInfo.
                if (!hasFocus) {
                    loadAccountInfo(false);
                }
            }
        });

        mEdtAccountNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loadAccountInfo(false);
                }
                // Returning false leaves the event unconsumed, so the keyboard's default Done
                // handling still runs.
                return false;
            }
        });
    }

    private void requestContactPermission() {
        MaterialDialog.Builder builder;
        // The picker opens directly only when both read and write contact permissions are already
        // granted.
        if (ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            pickContact();
        } else {
            builder = new MaterialDialog.Builder(activity)
                    .content(R.string.msg_permission_contact)
                    .positiveText(R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (DeviceHelper.isMarshmallowOrAbove()) {
                                // The flag defaults to true and is set false just before the first
                                // system request, telling a never-asked state apart from one the
                                // system will no longer prompt for.
                                boolean isFirstTime = AppPreferences.getInstance(getApp()).getBoolean("permission_contact_1", true);
                                // After the first request, if neither permission has a rationale
                                // the system dialog will not appear again, so the user is sent to
                                // this app's details page in Settings, and onActivityResult
                                // rechecks on return.
                                if (!isFirstTime && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)
                                        && !shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                                    try {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", "com.peltelix", null);
                                        intent.setData(uri);
                                        startActivityForResult(intent, 103);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        activity.showToastById(R.string.msg_e_601_not_define);
                                    }
                                } else {
                                    if (isFirstTime) {
                                        AppPreferences.getInstance(getApp()).putBoolean("permission_contact_1", false);
                                    }
                                    // The answer arrives in onRequestPermissionsResult under code
                                    // 103.
                                    requestPermissions(PermissionHelper.contactsPermissions(), 103);
                                }
                            } else {
                                // Below Marshmallow permissions cannot be requested at runtime, so
                                // only a toast is shown.
                                activity.showToastById(R.string.msg_e_601_not_define);
                            }
                        }
                    });
            builder.build().show();
        }
    }

    private void pickContact() {
        try {
            Intent pickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            // The result returns to onActivityResult under 1002. If no app can handle the pick,
            // the catch shows a toast.
            startActivityForResult(pickIntent, 1002);
        } catch (Exception e) {
            e.printStackTrace();
            activity.showToastById(R.string.msg_e_600_not_support);
        }
    }

    private void loadContactFromUri(Uri uri) {
        // Reads the chosen contact's phone entries as key/value pairs, where the value is what
        // goes into the receiver field.
        final ArrayList<KeyValue> results = ConvertContactManager.readPhoneContacts(getApp(), uri);
        if (results == null || results.isEmpty()) {
            // Notthing to do
            Log.d(TAG, "error getContacts from intent data");
        } else if (results.size() == 1) {
            // A single number is used directly and looked up with the loading panel.
            KeyValue keyValue = results.get(0);
            mEdtAccountNumber.setText(keyValue.getValue());
            loadAccountInfo(true);
        } else {
            // Create new dialog to choice multi contacts
            String title = results.get(0).getKey();

            // The dialog is titled with the first entry's key and lists every entry's value in the
            // same order as results, so position maps back directly.
            final ArrayList<String> names = new ArrayList<>();
            for (KeyValue elem : results) {
                names.add(elem.getValue());
            }

            new MaterialDialog.Builder(activity)
                    .title(title)
                    .items(names)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                            mEdtAccountNumber.setText(names.get(position));
                            loadAccountInfo(true);
                        }
                    })
                    .show();
        }
    }

    private void loadAccountInfo(boolean showLoading) {
        // Trimmed so that surrounding spaces don't make an already looked-up number look new.
        final String accountNumber = mEdtAccountNumber.getText().toString().trim();
        // Skips the request when this exact number already has a successful lookup. After any
        // error queriedAccount is null and the request goes out again.
        if (queriedAccount != null && queriedAccount.equals(accountNumber)) {
            return;
        }

        // true shows the progress panel, while false hides the whole account area until the answer
        // arrives.
        if (showLoading) {
            showAccountLoading();
        } else {
            hideAccountInfo();
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("id", accountNumber);
        PeltelixApi.getApiWithParams("intermediary-payment/get-user-info", params, new ResponseHandler() {
            @Override
            public boolean onResult(JSONObject object) {
                JLog.d(TAG, "loadAccountInfo: " + object);
                // If checkLogin rejects the response, the generic error is shown and the stored
                // account cleared.
                if (checkLogin(object)) {
                    int status = object.optInt("status", 0);
                    JSONObject data = object.optJSONObject("data");
                    // Success needs status 1 and a data object. Anything else shows the server's
                    // message, or the generic one when it has none.
                    if (status == 1 && data != null) {
                        // The number is recorded only on success, which is what later lets
                        // handleTransfer accept it.
                        queriedAccount = accountNumber;
                        accountId = data.optString("id");
                        accountName = data.optString("user_name");
                        feeFixed = data.optLong("ip_fee_fixed", 0);
                        feePercent = data.optDouble("ip_fee_percent", 0);
                        showAccountInfo();

                        // The fee settings just changed, so the fee line is recomputed for
                        // whatever amount is already typed.
                        String amountStr = mEdtInputAmount.getText().toString().replaceAll("[^\\d+]", "");
                        long amount = NumberParser.parseLongOrDefault(amountStr, 0);
                        updateFeeTotal(amount);
                    } else {
                        showAccountError(object.optString("message", getCachedResources().getString(R.string.msg_e_601_not_define)));
                    }
                } else {
                    showAccountError(getCachedResources().getString(R.string.msg_e_601_not_define));
                }
                return false;
            }

            @Override
            public void onFinish() {
                JLog.d(TAG, "loadAccountInfo: fail");
                // This path also clears the stored account and shows retry.
                showAccountError(getCachedResources().getString(R.string.msg_e_601_not_define));
            }
        });
    }

    private void handleTransfer() {
        // amountStr keeps its formatted text for the confirmation message, while amount holds the
        // parsed digits.
        String amountStr = mEdtInputAmount.getText().toString().trim();
        final long amount = NumberParser.parseLongOrDefault(amountStr.replaceAll("[^\\d+]", ""), 0);
        final String title = mEdtTitle.getText().toString().trim();
        final String description = mEdtDescription.getText().toString().trim();
        final String password = mEdtPassword.getText().toString().trim();
        Log.d(TAG, "handlerTransfer amount: " + amount);

        // Checks run in order and stop at the first failure, focusing that field: a positive
        // amount, a looked-up receiver still matching the field, a description, then a password if
        // required. The title is not checked.
        if (amount <= 0) {
            mEdtInputAmount.setError(getCachedResources().getString(R.string.msg_required_amount));
            mEdtInputAmount.requestFocus();
        } else if (TextUtils.isEmpty(queriedAccount) || TextUtils.isEmpty(accountId)
                || !queriedAccount.equals(mEdtAccountNumber.getText().toString().trim())) {
            mEdtAccountNumber.setError(getCachedResources().getString(R.string.msg_required_wallet));
            mEdtAccountNumber.requestFocus();
        } else if (TextUtils.isEmpty(description)) {
            mEdtDescription.setError(getCachedResources().getString(R.string.msg_required_input));
            mEdtDescription.requestFocus();
        } else if (getApp().isPasswordRequired() && TextUtils.isEmpty(password)) {
            mEdtPassword.setError(getCachedResources().getString(R.string.msg_required_input));
            mEdtPassword.requestFocus();
        } else {
            // e.g. feeFixed 1000, feePercent 0.01 and an amount of 250000 give 1000 + 2500 = 3500.
            String formatFee = NumberFormatter.getInstance().formatLong(calculateFee());
            String message = String.format(getCachedResources().getString(R.string.intermediary_confirm_create), amountStr, accountName, accountId, formatFee);
            new MaterialDialog.Builder(activity)
                    .title(R.string.transfer_money_confirm)
                    .content(message)
                    .negativeText(R.string.cancel)
                    .positiveText(R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Sends the values captured when the dialog was built, even if the
                            // fields change while it is open.
                            createIntermediary(amount, title, description, password);
                        }
                    })
                    .build().show();
        }
    }

    private void createIntermediary(long amount, String title, String message, String password) {
        // Progress is shown before the request and dismissed in both callbacks.
        activity.showProcessing();

        HashMap<String, String> params = new HashMap<>();
        // The receiver is sent by the server id from the lookup, not by the typed number.
        params.put("id", accountId);
        params.put("amount", String.valueOf(amount));
        params.put("title", title);
        // The description field travels under the message key.
        params.put("message", message);
        // The password goes through AppUtils.md5 even when none is required, in which case the
        // empty trimmed text is hashed.
        params.put("password", AppUtils.md5(password));
        PeltelixApi.getApiWithParams("intermediary-payment/transfer", params, new ResponseHandler() {
            @Override
            public boolean onResult(JSONObject object) {
                JLog.d(TAG, "createIntermediary: " + object);
                activity.dismissProgressDialog();
                if (checkLogin(object)) {
                    int status = object.optInt("status", 0);
                    // On status 1 a flag in AppFlags records the new payment and the screen closes
                    // with a back press. Other statuses toast the server message or the generic
                    // one.
                    if (status == 1) {
                        AppFlags.getInstance().setIntermediaryCreated(true);
                        activity.onBackPressed();
                    } else {
                        String msg = object.optString("message", getCachedResources().getString(R.string.msg_e_601_not_define));
                        activity.showToast(msg);
                    }
                }
                return false;
            }

            @Override
            public void onFinish() {
                activity.dismissProgressDialog();
                JLog.d(TAG, "createIntermediary: fail");
                // Reporting through showAccountError also clears the looked-up receiver, so
                // handleTransfer refuses another attempt until a new lookup succeeds.
                showAccountError(getCachedResources().getString(R.string.msg_e_601_not_define));
            }
        });
    }

    private void updateFeeTotal(long amount) {
        // Blank when there is no positive amount or no lookup has succeeded yet, because feeFixed
        // is still -1.
        if (amount <= 0 || feeFixed <= -1) {
            mTvwFeeTotal.setText("");
        } else {
            String formatFee = NumberFormatter.getInstance().formatLong(calculateFee());
            mTvwFeeTotal.setText(String.format(getCachedResources().getString(R.string.intermediary_fee), formatFee));
        }
    }

    private long calculateFee() {
        String amountStr = mEdtInputAmount.getText().toString().trim();
        // Re-reads the field instead of taking a parameter, so the amount text must already be in
        // place. Empty text counts as 0.
        long amount = !TextUtils.isEmpty(amountStr) ? NumberParser.parseLongOrDefault(amountStr.replaceAll("[^\\d+]", ""), 0) : 0;
        // The cast truncates the percentage part, e.g. 12345 × 0.01 = 123.45 becomes 123, and with
        // feeFixed 500 the fee is 623.
        return feeFixed + (long) (amount * feePercent);
    }

    private void showAccountLoading() {
        mTvwAccountName.setVisibility(View.GONE);
        mViewEmptyAccount.setVisibility(View.VISIBLE);
        mEmptyProgress.setVisibility(View.VISIBLE);
        mEmptyNote.setText(getCachedResources().getString(R.string.msg_waiting));
        mEmptyNote.setVisibility(View.VISIBLE);
        mEmptyRetry.setVisibility(View.GONE);
    }

    private void showAccountError(String msg) {
        // Clearing these three makes loadAccountInfo resend and handleTransfer reject until the
        // next success. The fee settings are left as they were.
        queriedAccount = null;
        accountId = null;
        accountName = null;

        mTvwAccountName.setVisibility(View.GONE);
        mViewEmptyAccount.setVisibility(View.VISIBLE);
        mEmptyProgress.setVisibility(View.GONE);
        mEmptyNote.setText(msg);
        mEmptyNote.setVisibility(View.VISIBLE);
        mEmptyRetry.setVisibility(View.VISIBLE);
    }

    private void showAccountInfo() {
        mTvwAccountName.setVisibility(View.VISIBLE);
        // Shows the name and id through the intermediary_user_info format and hides the
        // loading/error panel.
        mTvwAccountName.setText(String.format(getCachedResources().getString(R.string.intermediary_user_info), accountName, accountId));

        mViewEmptyAccount.setVisibility(View.GONE);
    }

    private void hideAccountInfo() {
        mTvwAccountName.setVisibility(View.GONE);
        mViewEmptyAccount.setVisibility(View.GONE);
    }

}
