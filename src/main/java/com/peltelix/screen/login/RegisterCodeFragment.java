/*
 * First step of registration: the user enters an email and a phone number, which are trimmed,
 * checked for emptiness and sent with PeltelixApi.requestRegister under a blocking progress
 * dialog. Both response callbacks first check isAdded and then dismiss that dialog. A status of 1
 * opens a dialog that shows the message inside the reply's data object, and its button passes the
 * same email and phone to LoginActivity.showRegisterDetail. Any other status shows the top-level
 * message instead.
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

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCodeFragment extends BaseFragment {

    /**
     * Takes no arguments, because everything this screen sends is read from its input fields at
     * tap time.
     */
    public static RegisterCodeFragment newInstance() {
        return new RegisterCodeFragment();
    }

    @Override
    public String getPageName() {
        return "LẤY MÃ XÁC NHẬN";
    }

    private String email, phoneNumber;
    private EditText edtEmail, edtPhoneNumber;
    private LoginActivity loginActivity;
    private View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the host is any activity other than LoginActivity.
        loginActivity = (LoginActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.get_regiter_code_fragment, container, false);

        edtEmail = (EditText) rootView.findViewById(R.id.edt_email);
        edtPhoneNumber = (EditText) rootView.findViewById(R.id.edt_phone_number);

        KeyboardUtils.bindHideKeyboardOnTouch(loginActivity, rootView);

        RoundRelativeLayout btnSubmit = (RoundRelativeLayout) rootView.findViewById(R.id.action);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read into fields rather than locals, so the success dialog's button can still
                // read the values of the request that succeeded after the callback returns.
                email = edtEmail.getText().toString().trim();
                phoneNumber = edtPhoneNumber.getText().toString().trim();

                // Only emptiness is checked after trimming; this screen makes no format check on
                // the email or the phone number.
                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(phoneNumber)) {
                    Snackbar.make(rootView, "Vui lòng kiểm tra lại thông tin và thử lại!", Snackbar.LENGTH_LONG).show();
                } else {
                    // Blocks the back button and outside touches until a callback dismisses it.
                    final com.afollestad.materialdialogs.MaterialDialog dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(loginActivity)
                            .title(getCachedResources().getString(R.string.title_processing))
                            .content(getCachedResources().getString(R.string.msg_waiting))
                            .progress(true, 0)
                            .canceledOnTouchOutside(false)
                            .cancelable(false)
                            .show();

                    PeltelixApi.requestRegister(email, phoneNumber, new ResponseHandler() {
                        @Override
                        public void onFinish() {
                            // Treated as the failure path. Nothing happens if the fragment is
                            // detached; otherwise the progress dialog closes and a
                            // connection-problem Snackbar appears.
                            if (!isAdded()) return;

                            dialog.dismiss();
                            Snackbar.make(rootView, "Kiểm tra lại kết nối internet!", Snackbar.LENGTH_LONG).show();
                        }

                        @Override
                        public boolean onResult(JSONObject obj) {
                            if (!isAdded()) return false;
                            dialog.dismiss();
                            try {

                                // A missing status becomes -1 and lands in the error branch along
                                // with the top-level message.
                                int status = obj.optInt("status", -1);
                                String message = obj.optString("message");

                                if (status == 1) {

                                    // getJSONObject throws JSONException when data is missing or
                                    // is not an object. The catch below only prints the trace, so
                                    // the user sees no dialog, and the progress dialog is already
                                    // closed by then.
                                    JSONObject data = obj.getJSONObject("data");

                                    // canceledOnTouchOutside(false) keeps this dialog open until
                                    // its next button is pressed, since that button is the only
                                    // way forward.
                                    new com.afollestad.materialdialogs.MaterialDialog.Builder(loginActivity)
                                            .title("Thành công")
                                            .content(data.optString("message"))
                                            .negativeText("TIẾP THEO")
                                            .canceledOnTouchOutside(false)
                                            .onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                                    loginActivity.showRegisterDetail(email, phoneNumber);
                                                }
                                            })
                                            .show();
                                } else {
                                    // Errors use a notice the user can dismiss and that has no
                                    // follow-up action, so the user stays on this form.
                                    new com.afollestad.materialdialogs.MaterialDialog.Builder(loginActivity)
                                            .title(R.string.title_notify)
                                            .content(message)
                                            .negativeText(R.string.close)
                                            .canceledOnTouchOutside(true)
                                            .show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Logged after either branch, including when the JSONException was
                            // caught.
                            JLog.json(obj.toString());
                            return false;
                        }
                    });
                }
            }
        });

        return rootView;
    }
}
