/*
 * Confirmation screen for a TopupOrder before it is sent to the server. It reads the order, the
 * payment type, the phone number and the time from the saved state or the arguments, then shows
 * either the card-purchase rows or the top-up rows. The pay button sends card top-ups through
 * submitRequest and every other type through resolvePageName. Both check the password first, send
 * its MD5 hash, and on success leave this screen. On a successful card purchase the returned data
 * is passed as "json_card" to CardsResultFragment, or the user goes to deposit when more funds are
 * needed. An auto-print checkbox switches the same preference that CardsResultFragment reads.
 */
package com.peltelix.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jiongbull.jlog.JLog;
import com.toankh.roundview.RoundTextView;
import com.peltelix.R;
import com.peltelix.AppPreferences;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.helper.DialogHelper;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.utils.AppConstants;
import com.peltelix.utils.AppUtils;

import org.json.JSONObject;

/**
 * Registers itself as the click listener for the pay button, the reset-password link and the
 * auto-print row, and tells them apart by view id in onClick.
 */
public class RequestConfirmFragment extends BaseFragment implements View.OnClickListener {
    private BaseActivity activity;
    @BindView(R.id.email)
    EditText emailV;
    @BindView(R.id.ll_auto_print_checkbox)
    ImageView mCbxAutoPrint;
    @BindView(R.id.ll_auto_print)
    View mViewAutoPrint;
    @BindView(R.id.password)
    EditText password;
    @BindView(R.id.reset_password)
    View resetPass;
    private View rootView;
    @BindView(R.id.pay_confirm_payment)
    RoundTextView rvPay;
    private TopupOrder request;
    @BindView(R.id.txt_carrier)
    TextView txtCarrier;
    @BindView(R.id.txt_name)
    TextView txtName;
    @BindView(R.id.txt_paid_type)
    TextView txtPaidType;
    @BindView(R.id.txt_phonenumber_name)
    TextView txtPhoneName;
    @BindView(R.id.txt_phone_number)
    TextView txtPhoneNumber;
    @BindView(R.id.txt_total)
    TextView txtPrice;
    @BindView(R.id.txt_quatity)
    TextView txtQuantity;
    @BindView(R.id.txt_request_type)
    TextView txtRequestType;

    /**
     * Payment type passed on to requestTopup; bindDetails shows the first label only when it is 1.
     */
    private int paidType;
    /**
     * Read only together with paidType, so it keeps its empty default when paidType is not
     * provided.
     */
    private String phoneNumber = "";
    /**
     * Only shown, in the time row, for the late deposit type.
     */
    private String time;
    /**
     * Server error code that makes the reset-password link appear.
     */
    private final String passwordErrorCode = "PWERR";


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pay_confirm_layout, container, false);
        ButterKnife.bind(this, rootView);
        readArguments(savedInstanceState);
        // Without an order there is nothing to show, so the screen closes itself and its views
        // stay unbound.
        if (request != null) {
            bindDetails();
            bindClickListeners();
        } else {
            activity.onBackPressed();
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // All four values are saved so that readArguments can restore the same screen after
        // recreation, using the same keys as the arguments.
        outState.putSerializable("request", request);
        outState.putInt("paidType", paidType);
        outState.putString("phoneNumber", phoneNumber);
        outState.putString("time", time);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_auto_print:
                // The icon shows the new state, the opposite of the stored one: if the preference
                // was on, the box becomes unchecked, and the negated value is then written back.
                boolean isPrinterAutoEnable = AppPreferences.getInstance(getApp()).getBoolean("pref_print_bluetooth_auto_1", true);
                if (isPrinterAutoEnable) {
                    mCbxAutoPrint.setImageResource(R.drawable.ic_checkbox);
                } else {
                    mCbxAutoPrint.setImageResource(R.drawable.ic_checkbox_selected);
                }

                AppPreferences.getInstance(getApp()).putBoolean("pref_print_bluetooth_auto_1", !isPrinterAutoEnable);

                break;
            case R.id.pay_confirm_payment:
                // The order type decides which server call is made; only card top-ups go through
                // submitRequest.
                if (TopupOrder.TYPE_CARD_TOPUP.equals(request.type)) {
                    submitRequest();
                } else {
                    resolvePageName();
                }
                return;
            case R.id.reset_password:
                // The link is hidden at first and only appears after the server returns the
                // password error code.
                UpdateProfileFragment.showForgotPasswordDialog(getActivity(), rootView, this);
                break;
        }
    }

    private void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("request")) {
                this.request = (TopupOrder) savedInstanceState.getSerializable("request");
            }
            // The phone number is read only when paidType is present, so a bundle without paidType
            // leaves both at their defaults.
            if (savedInstanceState.containsKey("paidType")) {
                this.paidType = savedInstanceState.getInt("paidType");
                this.phoneNumber = savedInstanceState.getString("phoneNumber");
            }
            if (savedInstanceState.containsKey("time")) {
                this.time = savedInstanceState.getString("time");
            }
        } else if (getArguments() != null) {
            if (getArguments().containsKey("request")) {
                this.request = (TopupOrder) getArguments().getSerializable("request");
            }
            if (getArguments().containsKey("paidType")) {
                this.paidType = getArguments().getInt("paidType");
                this.phoneNumber = getArguments().getString("phoneNumber");
            }
            if (getArguments().containsKey("time")) {
                this.time = getArguments().getString("time");
            }
        }
    }

    private void bindClickListeners() {
        this.rvPay.setOnClickListener(this);
        this.resetPass.setOnClickListener(this);
        this.mViewAutoPrint.setOnClickListener(this);
    }

    @Override
    public String getPageName() {
        // The title is a fixed string, not a string resource.
        return "Xác nhận";
    }

    /**
     * Sends a top-up that is not a card purchase, after checking the password, and shows the
     * server's reply.
     */
    public void resolvePageName() {
        TextInputLayout layoutPass = (TextInputLayout) rootView.findViewById(R.id.password_input);

        String pass = password.getText().toString();
        // The empty password is rejected only when the app requires a password; otherwise an empty
        // string is hashed and sent.
        if (getApp().isPasswordRequired() && pass.equals("")) {
            layoutPass.setErrorEnabled(true);
            layoutPass.setError("Bạn chưa nhập mật khẩu");
            return;
        }
        layoutPass.setErrorEnabled(false);

        activity.showProcessing();
        // The chosen type becomes the default in both the in-memory app state and the stored
        // preferences before the request is sent.
        getApp().getAppState().setDefaultTopupType(request.getType());
        AppPreferences.saveDefaultTopupType(getActivity(), request.getType());

        // The repeat flag is sent as 1 or 0, and the password is sent as an MD5 hash, never as
        // plain text.
        PeltelixApi.requestTopup(request.getType(), request.getValue(), request.isRepeat() ? 1 : 0, phoneNumber, paidType, AppUtils.md5(pass), new ResponseHandler() {
            @Override
            public void onFinish() {
                // This handler dismisses the progress dialog and shows the generic error snackbar,
                // but only while the fragment is still attached.
                if (isAdded()) {
                    activity.dismissProgressDialog();
                    Snackbar.make(rootView, getCachedResources().getString(R.string.msg_e_601_not_define), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public boolean onResult(JSONObject response) {
                JLog.json(response.toString());
                try {
                    // The progress dialog is dismissed before the attached check, so it is cleared
                    // even when the rest of the reply is ignored.
                    activity.dismissProgressDialog();
                    if (!isAdded() || getActivity() == null) {
                        return false;
                    }
                    if (checkLogin(response)) {
                        int status = response.optInt("status");
                        String message = response.optString("message");
                        if (status == 1) {
                            // The password field is cleared after success so the entered value
                            // does not stay on screen behind the result dialog.
                            password.setText("");
                            JSONObject data = response.getJSONObject("data");
                            // Read once and captured for the dialog, so the positive button can
                            // send the deposit screen the amount the server asked for.
                            final int requireDeposit = data.optInt("require_deposit");
                            DialogHelper.showTopupResultDialog(activity, data, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    dialog.dismiss();
                                    Intent intent = new Intent(activity, SingleFragmentActivity.class);
                                    intent.putExtra("fragment", DepositFragment.class.getName());
                                    intent.putExtra("amount", requireDeposit);
                                    intent.putExtra("title", "Thanh toán");
                                    activity.startActivity(intent);
                                    activity.finish();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    activity.finish();
                                }

                                @Override
                                public void onNeutral(MaterialDialog dialog) {
                                    Intent intent = new Intent(activity, SingleFragmentActivity.class);
                                    intent.putExtra("fragment", BalanceManagerFragment.class.getName());
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            });
                        } else {
                            // Only the password error code reveals the reset link; the server's
                            // message is shown as a snackbar for every failed status.
                            if (RequestConfirmFragment.this.passwordErrorCode.equals(response.optString("code"))) {
                                resetPass.setVisibility(View.VISIBLE);
                            }
                            Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    // A missing "data" object or any other failure while handling the reply ends
                    // here with the generic error toast.
                    e.printStackTrace();
                    activity.showToastById(R.string.msg_e_601_not_define);
                }
                return true;
            }
        });
        // The event is logged with the order details as soon as the request is sent, whatever the
        // server answers.
        getApp().trackEvent(AppConstants.TYPE_CARD, AppConstants.TYPE_SCHEDULE_TOPUP, request.getType() + " " + request.getValue() + " " + request.isRepeat() + " " + phoneNumber + " " + paidType);
    }

    /**
     * Sends a card purchase with the optional email and the hashed password, then moves to the
     * deposit screen or the card result screen.
     */
    public void submitRequest() {
        TextInputLayout layoutPass = (TextInputLayout) rootView.findViewById(R.id.password_input);
        String pass = password.getText().toString();

        if (getApp().isPasswordRequired() && pass.equals("")) {
            layoutPass.setErrorEnabled(true);
            layoutPass.setError("Bạn chưa nhập mật khẩu");
            return;
        }
        layoutPass.setErrorEnabled(false);

        String email = emailV.getText().toString();
        activity.showProcessing();
        // Only an address that contains "@" is kept; any other input, including blank, is sent as
        // an empty email.
        if (!TextUtils.isEmpty(email) && email.contains("@"))
            request.setEmail(email);
        else request.setEmail("");


        PeltelixApi.requestCardTopup(request, AppUtils.md5(pass), new ResponseHandler() {
            @Override
            public void onFinish() {
                // This handler shows the retry error dialog while the fragment is attached.
                if (isAdded()) {
                    activity.dismissProgressDialog();
                    activity.showErrorDialogById(R.string.msg_retry);
                }
            }

            @Override
            public boolean onResult(JSONObject response) {
                try {
                    activity.dismissProgressDialog();
                    if (!isAdded() || getActivity() == null) {
                        return false;
                    }
                    if (checkLogin(response)) {
                        int status = response.optInt("status");
                        String message = response.optString("message");
                        if (status == 1) {
                            JSONObject data = response.getJSONObject("data");

                            int requireDeposit = data.optInt("require_deposit");
                            // A positive require_deposit means the purchase needs more funds, so
                            // the deposit screen opens with that amount instead of the card result
                            // screen.
                            if (requireDeposit > 0) {

                                final Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                                intent.putExtra("fragment", DepositFragment.class.getName());
                                intent.putExtra("amount", requireDeposit);
                                intent.putExtra("title", getCachedResources().getString(R.string.pay));
                                startActivity(intent);
                            } else {

                                final Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                                intent.putExtra("fragment", CardsResultFragment.class.getName());
                                // The whole "data" object is passed on as a JSON string;
                                // CardsResultFragment reads its id, price, quantity, value, telco
                                // and type fields.
                                intent.putExtra("json_card", data.toString());
                                intent.putExtra("title", getCachedResources().getString(R.string.title_card_detail));
                                startActivity(intent);
                            }
                            // This activity is closed on both success paths, so going back does
                            // not return to the confirmation screen.
                            activity.finish();

                        } else {
                            // A failed status shows the server's own message in an error dialog.
                            activity.showErrorDialog(getCachedResources().getString(R.string.title_notify), message);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.showToastById(R.string.msg_e_601_not_define);
                }
                return false;
            }
        });
        // The purchase is logged with its value, provider and quantity when the request is sent,
        // not when it succeeds.
        getApp().trackEvent(AppConstants.TYPE_CARD, AppConstants.TYPE_BUY_CARD, request.getValue() + " " + request.getProvider() + " " + request.getQuantity());

    }

    public void bindDetails() {
        // The whole password section is hidden when the app does not require a password, which
        // matches the skipped check in both send methods.
        if (!getApp().isPasswordRequired()) {
            LinearLayout passwordLayout = (LinearLayout) rootView.findViewById(R.id.password_layout);
            passwordLayout.setVisibility(View.GONE);
        }


        // The auto-print row only appears for card top-ups with the printer enabled, and its icon
        // starts from the stored preference, which counts as on when never set.
        if (getApp().isPrinterEnabled() && TopupOrder.TYPE_CARD_TOPUP.equals(request.type)) {
            mViewAutoPrint.setVisibility(View.VISIBLE);
            boolean printAuto = AppPreferences.getInstance(getApp()).getBoolean("pref_print_bluetooth_auto_1", true);
            if (printAuto) {
                mCbxAutoPrint.setImageResource(R.drawable.ic_checkbox_selected);
            } else {
                mCbxAutoPrint.setImageResource(R.drawable.ic_checkbox);
            }
        } else {
            mViewAutoPrint.setVisibility(View.GONE);
        }

        // An order without a type stops here with a generic toast, before any of the type-specific
        // rows or amounts are filled in.
        if (request == null || request.getType() == null) {
            activity.showToastById(R.string.msg_e_601_not_define);
            return;
        }

        // Card top-ups hide the payment type, request type and phone rows, and show the carrier,
        // quantity and email instead.
        if (request.getType().equals(TopupOrder.TYPE_CARD_TOPUP)) {
            ((LinearLayout) rootView.findViewById(R.id.ll_paid_type)).setVisibility(View.GONE);
            ((LinearLayout) rootView.findViewById(R.id.ll_request_type)).setVisibility(View.GONE);
            ((LinearLayout) rootView.findViewById(R.id.ll_phonenumber_name)).setVisibility(View.GONE);
            ((LinearLayout) rootView.findViewById(R.id.ll_phone_number)).setVisibility(View.GONE);

            // The email field is pre-filled from the current user only when one is known;
            // otherwise it is left as the layout provides it.
            if (getApp().getCurrentUser().getEmail() != null)
                emailV.setText(getApp().getCurrentUser().getEmail());

            txtCarrier.setText(request.getTelcoName());
            txtQuantity.setText("" + request.getQuantity());
        } else {
            // Other top-ups hide the quantity, carrier and email rows; the label depends on
            // whether the type is the fast or the late deposit, and any other type gets a third
            // label.
            LinearLayout timeLayout = (LinearLayout) rootView.findViewById(R.id.ll_time);
            ((LinearLayout) rootView.findViewById(R.id.ll_quatity)).setVisibility(View.GONE);
            ((LinearLayout) rootView.findViewById(R.id.ll_carrier)).setVisibility(View.GONE);
            ((LinearLayout) rootView.findViewById(R.id.ll_email)).setVisibility(View.GONE);

            if (request.getType().equals(TopupOrder.TYPE_DEPOSIT_FAST)) {
                txtRequestType.setText("Nạp ngay");
            } else if (request.getType().equals(TopupOrder.TYPE_DEPOSIT_LATE)) {
                txtRequestType.setText("Nạp chậm");
                // Only the late deposit type shows the time row, filled with the time from the
                // arguments.
                timeLayout.setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.txt_time)).setText(time);
            } else {
                txtRequestType.setText("Nạp vào khuyến mại");
            }
        }

        // The name row shows the order's value and the total row shows its amount, both formatted
        // through the same full amount pattern.
        txtName.setText(String.format(getCachedResources().getString(R.string.format_amount_full),
                NumberFormatter.getInstance().formatInt(request.getValue()))
        );
        txtPrice.setText(String.format(getCachedResources().getString(R.string.format_amount_full),
                NumberFormatter.getInstance().formatLong(request.getAmount()))
        );
        txtPhoneNumber.setText(phoneNumber);
        // paidType 1 shows the prepaid label; any other value, including the default 0, shows the
        // postpaid one.
        if (paidType == 1) {
            txtPaidType.setText("Trả trước");
        } else {
            txtPaidType.setText("Trả sau");
        }
    }

}
