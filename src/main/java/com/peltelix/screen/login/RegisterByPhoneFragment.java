/*
 * Completes phone-based registration. It takes the email and phone number passed in through
 * newInstance, asks for a code, a password and its repeat, checks them locally and sends them with
 * PeltelixApi.registerV2. The two identifiers live in fields that restoreArguments fills during
 * onCreateView and onSaveInstanceState writes back, so they survive the fragment being recreated.
 * A blocking progress dialog covers the request, and both response callbacks dismiss it. On
 * success a dialog's button hands the phone number to LoginActivity and leaves the screen.
 */
package com.peltelix.screen.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jiongbull.jlog.JLog;
import com.toankh.roundview.RoundRelativeLayout;
import com.peltelix.R;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseFragment;
import com.peltelix.helper.KeyboardUtils;
import com.peltelix.utils.AppUtils;

import org.json.JSONObject;

public class RegisterByPhoneFragment extends BaseFragment {
    private EditText edtOtp, edtPassword, edtRepeatPassword;
    /**
     * otp, password and repeatPassword are refreshed from the inputs on every submit tap, while
     * email and phoneNumber come only from arguments or saved state and never from the layout.
     */
    private String otp, password, repeatPassword, email, phoneNumber;
    /**
     * Set in onAttach and used as the Context for dialogs and keyboard helpers, and as the target
     * of the success callback.
     */
    private LoginActivity loginActivity;
    private View rootView;

    @Override
    public String getPageName() {
        return "ĐĂNG KÝ";
    }

    /**
     * Stores both identifiers under the same keys that restoreArguments and onSaveInstanceState
     * use, so all three places must keep those key strings in step.
     */
    public static RegisterByPhoneFragment newInstance(String _email, String _phoneNumber) {
        RegisterByPhoneFragment fragment = new RegisterByPhoneFragment();
        Bundle args = new Bundle();
        args.putString("email", _email);
        args.putString("phoneNumber", _phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than LoginActivity.
        loginActivity = (LoginActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_register_by_phone_number, container, false);

        edtOtp = (EditText) rootView.findViewById(R.id.edt_otp);
        edtPassword = (EditText) rootView.findViewById(R.id.edt_password);
        edtRepeatPassword = (EditText) rootView.findViewById(R.id.edt_repeat_password);
        RoundRelativeLayout btnSubmit = (RoundRelativeLayout) rootView.findViewById(R.id.action);

        // Must run before any submit tap, because the click handler sends email and phoneNumber as
        // they stand in the fields.
        restoreArguments(savedInstanceState);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(loginActivity);

                otp = edtOtp.getText().toString().trim();
                password = edtPassword.getText().toString().trim();
                repeatPassword = edtRepeatPassword.getText().toString().trim();

                // Checks run in a fixed order and stop at the first failure: a missing field, then
                // the length, then the match, each with its own Snackbar. Values are trimmed
                // first, so input made only of spaces counts as empty.
                if (TextUtils.isEmpty(otp) || TextUtils.isEmpty(password) || TextUtils.isEmpty(repeatPassword)) {
                    Snackbar.make(rootView, "Nhập thiếu thông tin, vui lòng kiểm tra và thử lại!", Snackbar.LENGTH_LONG).show();
                    return;
                }

                // Length is measured after trimming, so "  abc12  " counts as 5 characters and is
                // rejected.
                if (password.length() < 6) {
                    Snackbar.make(rootView, "Mật khẩu quá ngắn.", Snackbar.LENGTH_LONG).show();
                    return;
                }

                if (!password.equals(repeatPassword)) {
                    Snackbar.make(rootView, "Mật khẩu xác nhận không khớp.", Snackbar.LENGTH_LONG).show();
                    return;
                }

                // It cannot be closed by the back button or by touching outside, so it stays up
                // until one of the two callbacks below dismisses it.
                final com.afollestad.materialdialogs.MaterialDialog dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(loginActivity)
                        .title(getCachedResources().getString(R.string.title_processing))
                        .content(getCachedResources().getString(R.string.msg_waiting))
                        .progress(true, 0)
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .show();

                // The password goes through AppUtils.md5 before it is sent, and the repeat field
                // is used only for the local match check.
                PeltelixApi.registerV2(email, phoneNumber, otp, AppUtils.md5(password), new ResponseHandler() {
                    @Override
                    public void onFinish() {
                        // The screen is gone (e.g. rotated) before the reply, its dialog with it.
                        if (!isAdded()) {
                            return;
                        }
                        // Treated as the failure path: after closing the progress dialog it shows
                        // a connection-problem Snackbar.
                        dialog.dismiss();
                        Snackbar.make(rootView, "Kiểm tra lại kết nối internet!", Snackbar.LENGTH_LONG).show();
                    }

                    @Override
                    public boolean onResult(JSONObject obj) {
                        if (!isAdded()) {
                            return false;
                        }
                        dialog.dismiss();

                        // A reply without a numeric status yields -1, so it takes the error branch
                        // just like any status other than 1.
                        int status = obj.optInt("status", -1);

                        if (status == 1) {
                            new com.afollestad.materialdialogs.MaterialDialog.Builder(loginActivity)
                                    .title("Thành công")
                                    .content("Đăng ký thành công, vui lòng đăng nhập để tiếp tục.")
                                    .negativeText("OK")
                                    .onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                            // The phone number, not the email, is handed to
                                            // LoginActivity, and then the back press leaves this
                                            // screen.
                                            loginActivity.setEmail(phoneNumber);
                                            loginActivity.onBackPressed();
                                        }
                                    }).show();
                        } else {
                            // Shows the reply's top-level message field as the error text.
                            Snackbar.make(rootView, obj.optString("message"), Snackbar.LENGTH_LONG).show();
                        }

                        JLog.json(obj.toString());
                        return false;
                    }
                });
            }
        });

        KeyboardUtils.bindHideKeyboardOnTouch(loginActivity, rootView);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the argument keys so that, on recreation, restoreArguments finds them and
        // prefers them over the original arguments.
        outState.putString("email", email);
        outState.putString("phoneNumber", phoneNumber);
    }

    private void restoreArguments(Bundle savedInstanceState) {
        // Saved state wins over arguments. If there is neither, both fields keep their current
        // values, which are null on a fresh instance.
        if (savedInstanceState != null) {
            email = savedInstanceState.getString("email");
            phoneNumber = savedInstanceState.getString("phoneNumber");
        } else if (getArguments() != null) {
            email = getArguments().getString("email");
            phoneNumber = getArguments().getString("phoneNumber");
        }
    }
}
