/*
 * Lets the signed-in user set or change their account password, and lets them ask for a
 * password-reset mail. onCreateView reads the launch arguments, wires the submit and reset
 * buttons, and shows the old-password field only when the app reports an existing password. Submit
 * checks the new password locally and asks for confirmation. It then sends both passwords through
 * AppUtils.md5 to PeltelixApi.updateInfo and applies the returned account data to the cached user.
 * The argument flags decide whether a follow-up screen opens and whether the reset dialog appears
 * at once.
 */
package com.peltelix.screen.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.peltelix.R;
import com.peltelix.AppPreferences;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.User;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseFragment;
import com.peltelix.card.TopupRequestFragment;
import com.peltelix.helper.KeyboardUtils;
import com.peltelix.utils.AppUtils;

import java.util.Arrays;

import org.json.JSONObject;

public class ChangePasswordFragment extends BaseFragment {
    View rootView;
    /**
     * Matched with exact, case-sensitive equality: "admin" and "Admin" are both listed because
     * "Qwerty" would not match "qwerty".
     */
    String[] weakPasswords = {"123456", "123456789", "qwerty", "12345678", "111111", "000000", "1234567890", "1234567", "anhyeuem", "emyeuanh", "iloveyou", "asdfgh", "asdfghjkl", "222222", "333333", "444444", "555555", "666666", "777777", "888888", "999999", "password", "passw0rd", "login", "password1", "matkhau", "123456a@", "12345678a@", "123123", "987654321", "qwertyuiop", "123321", "1q2w3e4r", "654321",
            "1qaz2wsx", "google", "1q2w3e4r5t", "123qwe", "zxcvbnm", "zxcvbn", "1q2w3e", "admin", "Admin", "abc123", "admin@123", "abc@123", "123abc", "1234abcd"};
    /**
     * Set from the "next_step" argument. openNextScreen opens a follow-up screen only when this is
     * true.
     */
    boolean nextStep = false;
    /**
     * Set from "from_deposit". When true, a successful update skips openNextScreen entirely, even
     * if nextStep is set.
     */
    boolean fromDeposit = false;
    /**
     * Set from "reset_pass". When true, the forgot-password dialog opens as soon as the view is
     * created.
     */
    boolean resetPassword = false;
    /**
     * Class name of the fragment to open after success. It stays null unless the "fragment"
     * argument is present, and openNextScreen then falls back to TopupRequestFragment.
     */
    String targetFragment = null;

    @Override
    public String getPageName() {
        return getCachedResources().getString(R.string.wallet_set_password);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and menu_blank replaces the host's menu items.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_blank, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.change_pass_tnt_layout, container, false);
        // Without arguments, all flags keep their false or null defaults, which means a plain
        // change with no follow-up screen.
        if (getArguments() != null) {
            nextStep = getArguments().getBoolean("next_step", false);
            fromDeposit = getArguments().getBoolean("from_deposit", false);
            resetPassword = getArguments().getBoolean("reset_pass", false);
            if (getArguments().containsKey("fragment"))
                targetFragment = getArguments().getString("fragment");
        }
        final TextView oldPassword = (TextView) rootView.findViewById(R.id.old_password);
        final View oldPasswordLayout = rootView.findViewById(R.id.old_password_layout);
        final TextView password = (TextView) rootView.findViewById(R.id.password);
        final TextView repeatPassword = (TextView) rootView.findViewById(R.id.repeat_password);
        TextView nameTextView = (TextView) rootView.findViewById(R.id.name);
        View resetPasswordButton = rootView.findViewById(R.id.reset_password);
        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgotPasswordDialog(getActivity(), rootView, ChangePasswordFragment.this);
            }
        });
        if (resetPassword) {
            showForgotPasswordDialog(getActivity(), rootView, ChangePasswordFragment.this);
        }
        rootView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextInputLayout repeatPwLayout = (TextInputLayout) rootView.findViewById(R.id.repeat_password_input);
                repeatPwLayout.setError("");
                repeatPwLayout.setErrorEnabled(false);


                // Captured as final so the dialog and network callbacks below use the values typed
                // at submit time.
                final String oldPw = oldPassword.getText().toString();
                final String newPw = password.getText().toString();
                final String newPwRep = repeatPassword.getText().toString();
                // Checks run in order: a blank new password, then a mismatch with the repeat
                // field, then the weak list. Each failure shows an error on its layout and returns
                // before any dialog or request. Whitespace-only input such as "   " trims to empty
                // and stops here.
                if (newPw.trim().equals("")) {
                    TextInputLayout pwLayout = (TextInputLayout) rootView.findViewById(R.id.password_layout);
                    pwLayout.setErrorEnabled(true);
                    pwLayout.setError("Mật khẩu không hợp lệ");
                    return;
                } else {
                    TextInputLayout pwLayout = (TextInputLayout) rootView.findViewById(R.id.password_layout);
                    pwLayout.setErrorEnabled(false);
                }
                if (newPw.length() > 0 && !newPw.equals(newPwRep)) {
                    TextInputLayout repeatPwLayout1 = (TextInputLayout) rootView.findViewById(R.id.repeat_password_input);
                    repeatPwLayout1.setErrorEnabled(true);
                    repeatPwLayout1.setError("Mật khẩu không khớp nhau");
                    return;
                }
                // Exact membership test. "qwerty" is rejected, while "qwerty1" passes.
                if (Arrays.asList(weakPasswords).contains(newPw)) {


                    TextInputLayout repeatPwLayout1 = (TextInputLayout) rootView.findViewById(R.id.repeat_password_input);
                    repeatPwLayout1.setErrorEnabled(true);
                    repeatPwLayout1.setError("Mật khẩu của bạn không đủ mạnh, vui lòng thử lại");


                    return;
                } else {
                    TextInputLayout repeatPwLayout1 = (TextInputLayout) rootView.findViewById(R.id.repeat_password_input);
                    repeatPwLayout1.setErrorEnabled(false);
                }
                new MaterialDialog.Builder(getActivity())
                        .title("Xác nhận")
                        .content("Xác nhận cập nhật thông tin")
                        .positiveText("TIẾP TỤC").negativeText("HỦY").onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The first two arguments go as empty strings. When the old-password field
                        // is hidden, oldPw is empty and its md5 is still sent.
                        PeltelixApi.updateInfo("", "", AppUtils.md5(oldPw), AppUtils.md5(newPw), new ResponseHandler() {

                            @Override
                            public void onFinish() {

                                // Guards against the fragment having lost its view or activity
                                // before the callback runs.
                                if (rootView != null && getActivity() != null)
                                    Snackbar.make(rootView, getCachedResources().getString(R.string.msg_e_601_not_define), Snackbar.LENGTH_LONG).show();

                            }

                            @Override
                            public boolean onResult(JSONObject response) {
                                // The response can arrive after the user has left the screen.
                                // Touching resources or the activity then would fail, so the
                                // response is dropped.
                                if (!isAdded() || getActivity() == null)
                                    return false;

                                try {
                                    // The UI is updated only when checkLogin accepts the response
                                    // with code 1003. Otherwise nothing is shown here.
                                    if (checkLogin(response, 1003)) {
                                        int status = response.optInt("status");
                                        String message = response.optString("message");
                                        if (status == 1) {
                                            // getJSONObject throws when "data" is missing. The
                                            // catch below turns that into a snackbar.
                                            JSONObject data = response.getJSONObject("data");
                                            boolean success = data.optBoolean("success");
                                            if (success) {
                                                String email = data.optString("email");
                                                String phone = data.optString("phone");
                                                boolean isPassword = data.optBoolean("password");
                                                User u = getApp().getCurrentUser();
                                                // When the server reports that a password now
                                                // exists, the stored is-password preference is set
                                                // to false.
                                                if (isPassword) {
                                                    AppPreferences.saveIsPassWord(false, getActivity());
                                                }
                                                u.setEmail(email);
                                                u.setPhone(phone);
                                                u.setHasPassword(isPassword);
                                                // The updated email, phone and password flag are
                                                // saved so they outlive this screen.
                                                AppPreferences.saveUser(getActivity(), u);
                                                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                                                        .title("Thông báo")
                                                        .content("Cập nhật thành công")
                                                        .positiveText(R.string.close).onPositive(new MaterialDialog.SingleButtonCallback() {
                                                            @Override
                                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                                // Closing the success dialog finishes the hosting
                                                                // activity.
                                                                getActivity().finish();
                                                            }
                                                        });
                                                builder.show();
                                                if (!fromDeposit) {
                                                    // This runs right after the dialog is shown, so any
                                                    // next screen is started while the dialog is still
                                                    // up.
                                                    openNextScreen();
                                                }
                                            } else {
                                                Snackbar.make(rootView, message + ". Vui lòng thử lại", Snackbar.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Snackbar.make(rootView, "Lỗi trong quá trình đăng nhập", Snackbar.LENGTH_LONG).show();

                                }
                                // Always returns false, whatever the outcome.
                                return false;
                            }


                        });
                    }
                }).show();
            }
        });
        // The old-password field is needed only when the account already has a password.
        if (getApp().hasPassword()) {
            oldPasswordLayout.setVisibility(View.VISIBLE);

        } else {
            oldPasswordLayout.setVisibility(View.GONE);


        }
        nameTextView.setText(getApp().getCurrentUser().getAccountName());
        KeyboardUtils.bindHideKeyboardOnTouch(getActivity(), rootView);
        return rootView;
    }

    /**
     * Starts SingleFragmentActivity with the chosen fragment class name in the "fragment" extra.
     * With nextStep true and no "fragment" argument, it opens TopupRequestFragment.
     */
    private void openNextScreen() {
        if (nextStep) {
            if (targetFragment == null)
                targetFragment = TopupRequestFragment.class.getName();
            Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
            intent.putExtra("fragment", targetFragment);
            startActivity(intent);
        }
    }

    /**
     * A mail can be requested only when the current user has a non-null, non-empty email.
     * Otherwise a dialog asks the user to get in touch for help. The email is put into the
     * msg_forgot_password format string shown in the confirmation dialog.
     */
    public void showForgotPasswordDialog(final Context context, final View view, final Fragment fragment) {
        if (getApp().getCurrentUser().getEmail() != null && !getApp().getCurrentUser().getEmail().equals("")) {
            String messagerp = String.format(context.getResources().getString(R.string.msg_forgot_password), getApp().getCurrentUser().getEmail());
            new MaterialDialog.Builder(context)
                    .title(context.getString(R.string.forget_pass))
                    .content(messagerp)
                    .negativeText("KHÔNG")
                    .positiveText("GỬI MAIL").callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(@NonNull MaterialDialog dialog) {
                    super.onPositive(dialog);

                    // Shows an indeterminate progress dialog that touches outside cannot close.
                    // Both response callbacks dismiss it, except the early return below.
                    final MaterialDialog waitingDialog = new MaterialDialog.Builder(context)
                            .title(R.string.title_requesting)
                            .content(R.string.msg_waiting)
                            .progress(true, 0)
                            .canceledOnTouchOutside(false).show();

                    PeltelixApi.resetPassword(new ResponseHandler() {
                        @Override
                        public void onFinish() {
                            // The waiting dialog is dismissed and a snackbar is shown on the view
                            // passed in, using the cached msg_e_601_not_define string.
                            waitingDialog.dismiss();
                            Snackbar.make(view, ChangePasswordFragment.this.getCachedResources().getString(R.string.msg_e_601_not_define), Snackbar.LENGTH_LONG).show();

                        }

                        @Override
                        public boolean onResult(JSONObject response) {
                            // If the fragment is gone or not added, this returns before the
                            // waiting dialog is dismissed.
                            if (fragment == null || !fragment.isAdded() || context == null)
                                return false;
                            waitingDialog.dismiss();
                            if (checkLogin(response, 1003)) {
                                JSONObject data = response.optJSONObject("data");
                                // A missing "data" object gives an empty message rather than an
                                // exception.
                                String message = data != null ? data.optString("message") : "";
                                new MaterialDialog.Builder(context).title(R.string.title_notify).content(message).positiveText(R.string.close).show();
                            }
                            return false;
                        }
                    });
                }
            }).show();
        } else {
            new MaterialDialog.Builder(context).title("Opps").content("Bạn không có email. Vui lòng liên hệ với chúng tôi để được hỗ trợ!").
                    positiveText(R.string.close).show();
        }

    }
}
