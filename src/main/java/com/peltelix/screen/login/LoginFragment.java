/*
 * Runs the login screen, where a phone-and-password form and a Facebook button both send
 * credentials to PeltelixApi. Every login reply goes through the same two steps.
 * checkTwoStepVerification first looks for a two-step demand; if it finds one, it keeps the
 * temporary token in tempToken and opens the code dialog built by showTwoStepDialog. Otherwise
 * handleLoginResponse copies the returned account into the current User, saves it and finishes the
 * host LoginActivity. A local broadcast named login_confirmed carries an encoded link, which
 * loginConfirmReceiver sends with tempToken while twoStepDialog is showing. The host must be a
 * LoginActivity, because onAttach casts it and onCreate already uses it.
 */
package com.peltelix.screen.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.jiongbull.jlog.JLog;
import com.peltelix.AppPreferences;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.User;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseFragment;
import com.peltelix.helper.KeyboardUtils;
import com.peltelix.topt.TotpFragment;
import com.peltelix.utils.AppConstants;
import com.peltelix.utils.AppUtils;
import com.peltelix.utils.ResponseHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * bindViews sets txtRegister and txtForgetPass once; the remaining four are reassigned to the
     * views of each new dialog built by showTwoStepDialog.
     */
    private TextView txtRegister, txtForgetPass, txtFirstOption, txtSecondOption, txtLogin, txtGuide;
    private View otpView, rootView;
    private RelativeLayout loginLayout = null;
    private EditText numberInput = null, passwordInput = null;
    /**
     * Created in onCreateView, handed to loginButton in setupListeners and fed by
     * onActivityResult; all three must see the same instance.
     */
    private CallbackManager callbackManager;

    private LoginButton loginButton;
    /**
     * Cast from the attached host in onAttach; every dialog, API call and broadcast registration
     * below uses it as the context.
     */
    private LoginActivity activity;
    /**
     * Written by checkTwoStepVerification when the server asks for two-step verification, and read
     * later by loginConfirmReceiver to complete that login.
     */
    private String tempToken;
    /**
     * Holds the most recently built code dialog; loginConfirmReceiver acts only while this dialog
     * is showing.
     */
    private Dialog twoStepDialog;

    @Override
    public String getPageName() {
        return getCachedResources().getString(R.string.login);
    }

    /**
     * Factory that returns a fresh instance with no arguments set.
     */
    public static LoginFragment resolvePageName() {
        return new LoginFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a LoginActivity.
        this.activity = (LoginActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment, even while its view is destroyed. It depends on activity having been set by
        // onAttach.
        LocalBroadcastManager.getInstance(activity).registerReceiver(loginConfirmReceiver, new IntentFilter("login_confirmed"));
        Log.i("chat","I am in onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialises the Facebook SDK before the layout that holds the LoginButton is inflated.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        View view = inflater.inflate(R.layout.login, container, false);
        // Must exist before setupListeners registers the Facebook callback on it.
        callbackManager = CallbackManager.Factory.create();
        bindViews(view);
        KeyboardUtils.bindHideKeyboardOnTouch(activity, view);
        setupListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(loginConfirmReceiver);
        // Clears the shared ResponseHolder value when this fragment goes away.
        ResponseHolder.getInstance().setValue("");
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // R.id.login is the RelativeLayout used as the sign-in button. Any other clicked id is
        // ignored.
        switch (v.getId()) {
            case R.id.login:
                attemptLogin();
                break;
            case R.id.txt_regiter:
                activity.showRegisterFragment();
                break;
            case R.id.txt_forget_pass:
                showForgotPasswordDialog();
                break;
        }
    }

    private void bindViews(View view) {
        txtRegister = (TextView) view.findViewById(R.id.txt_regiter);
        txtForgetPass = (TextView) view.findViewById(R.id.txt_forget_pass);

        rootView              = view.findViewById(R.id.rootview);
        loginLayout           = (RelativeLayout) view.findViewById(R.id.login);
        numberInput           = (EditText) view.findViewById(R.id.number);
        passwordInput         = (EditText) view.findViewById(R.id.password);

        loginButton = (LoginButton) view.findViewById(R.id.login_button);
        // Asks for the public_profile and email read permissions. setFragment makes the Facebook
        // login activity report back to this fragment's onActivityResult.
        loginButton.setReadPermissions("public_profile", "email");
        loginButton.setFragment(this);
    }

    private void setupListeners() {

        loginLayout.setOnClickListener(this);
        txtRegister.setOnClickListener(this);
        txtForgetPass.setOnClickListener(this);
        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }

            public void handleLoginResult(LoginResult loginResult) {
                if(activity != null){
                    // A result without an access token starts no request.
                    if (loginResult.getAccessToken() == null)
                        return;
                    SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE)
                            .setTitleText(getCachedResources().getString(R.string.title_requesting))
                            .setContentText(getCachedResources().getString(R.string.msg_waiting));
                    dialog.show();
                    // Made non-cancelable after show, so the user cannot close the progress dialog
                    // while the request runs.
                    dialog.setCancelable(false);

                    // The Facebook token string goes to registerUser, and its reply takes the same
                    // two-step-then-account path as the password login.
                    PeltelixApi.registerUser(activity, loginResult.getAccessToken().getToken(), new ResponseHandler() {
                        @Override
                        public void onFinish() {
                            // Skips the dismiss when the fragment has left its activity by the
                            // time the reply arrives.
                            if(getActivity() == null || !isAdded()) return;
                            dialog.dismiss();
                        }

                        @Override
                        public boolean onResult(JSONObject response) {
                            FragmentActivity activity = getActivity();
                            if(activity == null || !isAdded()) return false;
                            dialog.dismiss();
                            // handleLoginResponse runs only when no two-step dialog was opened. It
                            // returns false on every path, so this onResult returns false.
                            if (!checkTwoStepVerification(response)) {
                                if(handleLoginResponse(response)){

                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                }
            }

            @Override
            public void onCancel() {
                Log.i("tag","cancel");
            }

            @Override
            public void onError(FacebookException e) {
                // The device id and build details are attached to the analytics event to describe
                // the failed Facebook login.
                String idDevice = AppUtils.getDeviceId(getApp());

                if(TextUtils.isEmpty(idDevice)){
                    // When the device id is empty, a fixed note is appended to the exception text
                    // instead.
                    getApp().trackEvent(AppConstants.TYPE_APP, AppConstants.MSG_LOGIN_FAILED, e.toString()+"Không lấy đc thông tin thiết bị ");
                }else{
                    // The event text takes the form exception==deviceId==model==brand==sdkInt. For
                    // example, a device on SDK level 28 ends the text with ==28.
                    getApp().trackEvent(AppConstants.TYPE_APP, AppConstants.MSG_LOGIN_FAILED, e.toString()+"=="+ idDevice +"=="+ Build.MODEL + "==" + Build.BRAND + "==" + Build.VERSION.SDK_INT);
                }
                // Every Facebook error is shown to the user as the no-internet message.
                Snackbar.make(rootView, getCachedResources().getString(R.string.msg_e_02_no_internet), Snackbar.LENGTH_LONG).show();
            }

        });
    }

    public void setPhoneNumber(String phone) {
        // A null or empty phone leaves the current text unchanged.
        if (!TextUtils.isEmpty(phone)) {
            final String ph = phone;
            // Posted to the UI thread, so this can be called from a background thread. numberInput
            // must already be bound, which means onCreateView has run.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    numberInput.setText(ph);
                }
            });
        }
    }

    public MaterialDialog createProcessingDialog() {
        // Builds and immediately shows an indeterminate progress dialog that neither back nor an
        // outside touch can close; the caller must dismiss it. loginConfirmReceiver uses it.
        return new MaterialDialog.Builder(activity)
                .title(getCachedResources().getString(R.string.title_processing))
                .content(getCachedResources().getString(R.string.msg_waiting))
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    private void attemptLogin() {
        // Both fields are trimmed, so input made only of spaces counts as empty.
        final String phoneNumber = numberInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        // If either field is empty, a fixed message is shown and no request is sent.
        if(TextUtils.isEmpty(phoneNumber) ||  TextUtils.isEmpty(password)){
            Snackbar.make(rootView, "Sai thông tin đăng nhập, vui lòng kiểm tra và thử lại!", Snackbar.LENGTH_LONG).show();
        } else {
            SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText(getCachedResources().getString(R.string.title_requesting))
                    .setContentText(getCachedResources().getString(R.string.msg_waiting));
            dialog.show();
            dialog.setCancelable(false);
            // The password is passed through AppUtils.md5 before it is sent; the phone number is
            // sent as trimmed.
            PeltelixApi.loginUser(activity, phoneNumber, AppUtils.md5(password), new ResponseHandler() {
                @Override
                public void onFinish() {
                    if(getActivity() == null || !isAdded()) return;
                    dialog.dismiss();
                    // Besides closing the progress dialog, onFinish shows the msg_e_601_not_define
                    // snackbar.
                    Snackbar.make(rootView, getCachedResources().getString(R.string.msg_e_601_not_define), Snackbar.LENGTH_LONG).show();
                }

                @Override
                public boolean onResult(JSONObject response) {
                    FragmentActivity activity = getActivity();
                    if(activity == null || !isAdded()) return false;

                    dialog.dismiss();
                    // Same order as the Facebook path: check for a two-step demand first, then
                    // build the account.
                    if (!checkTwoStepVerification(response)) {
                        if(handleLoginResponse(response)){
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Show dialog to allow user input 2-step verification code
     */
    private void showTwoStepDialog(final String token, final int optionId, final String verifyType) {
        // The progress dialog stays in scope and is shown again when the code is submitted further
        // down.
        final SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(getCachedResources().getString(R.string.title_requesting))
                .setContentText(getCachedResources().getString(R.string.msg_waiting));
        dialog.show();
        dialog.setCancelable(false);
        // Sends the token and chosen option id to verifyLoginRequest. The code dialog is built
        // only when the reply has status 1.
        PeltelixApi.verifyLoginRequest(activity, token, optionId, new ResponseHandler() {
            @Override
            public void onFinish() {
                dialog.dismiss();
            }

            @Override
            public boolean onResult(JSONObject response) {
                dialog.dismiss();
                try {
                    int status = response.optInt("status");
                    String message = response.optString("message");
                    // Any other status shows the server message as a snackbar and opens no dialog.
                    if(status == 1){
                        JSONObject data = response.getJSONObject("data");
                        // data.message must hold at least three strings: the guide text, the retry
                        // label and the alternative label. With fewer, getString throws and the
                        // catch below shows the generic error.
                        JSONArray messageList = data.getJSONArray("message");
                        // A new Dialog is built on every call. The retry and alternative links
                        // dismiss the old one before calling this method again.
                        twoStepDialog = new Dialog(activity);
                        twoStepDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        WindowManager.LayoutParams wmlp = twoStepDialog.getWindow().getAttributes();
                        twoStepDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // A transparent background and zero dim leave the screen behind the dialog
                        // unshaded.
                        wmlp.dimAmount = 0f;
                        twoStepDialog.setContentView(R.layout.two_step_code_dialog);
                        twoStepDialog.getWindow().setAttributes(wmlp);
                        // Not cancelable: only vClose, the option links or a login reply close it.
                        twoStepDialog.setCancelable(false);
                        twoStepDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        final View vClose = twoStepDialog.findViewById(R.id.vClose);
                        txtGuide = (TextView) twoStepDialog.findViewById(R.id.txt_guide);
                        txtFirstOption = (TextView) twoStepDialog.findViewById(R.id.tv_first_option);
                        txtSecondOption = (TextView) twoStepDialog.findViewById(R.id.tv_second_option);
                        otpView = twoStepDialog.findViewById(R.id.v_otp);
                        txtLogin = (TextView) twoStepDialog.findViewById(R.id.tv_login);
                        final EditText phoneNumberInput = (EditText) twoStepDialog.findViewById(R.id.edt_phone_number);

                        vClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Closing also logs out the Facebook LoginManager session before
                                // dismissing.
                                LoginManager.getInstance().logOut();
                                twoStepDialog.dismiss();
                            }
                        });

                        // verifyType is never null here, because both callers read it with an
                        // empty-string default. Only TOTP shows the entry that opens TotpFragment.
                        if (verifyType.equals("TOTP"))
                            otpView.setVisibility(View.VISIBLE);
                        else
                            otpView.setVisibility(View.GONE);

                        // For NOTIFY the code field and submit button are hidden. The dialog can
                        // then be left only through vClose, the option links or
                        // loginConfirmReceiver.
                        if (verifyType.equals("NOTIFY")) {
                            txtLogin.setVisibility(View.GONE);
                            phoneNumberInput.setVisibility(View.GONE);
                            txtLogin.setVisibility(View.GONE);
                        }

                        txtGuide.setText(messageList.getString(0));
                        // The second entry has a fixed suffix appended and becomes the underlined
                        // retry link.
                        txtFirstOption.setText(messageList.getString(1) + "Thử lại");
                        txtSecondOption.setText(messageList.getString(2));
                        txtFirstOption.setPaintFlags(txtFirstOption.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                        otpView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(activity, SingleFragmentActivity.class);
                                intent.putExtra("fragment", TotpFragment.class.getName());
                                activity.startActivity(intent);
                            }
                        });

                        txtLogin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Shows again the same progress dialog used for the first request.
                                dialog.show();
                                // Sends the token, the trimmed code and the same option id to
                                // verifyLogin.
                                PeltelixApi.verifyLogin(activity, token, phoneNumberInput.getText().toString().trim(), optionId, new ResponseHandler() {
                                    @Override
                                    public void onFinish() {
                                        dialog.dismiss();
                                        twoStepDialog.dismiss();
                                    }

                                    @Override
                                    public boolean onResult(JSONObject response) {
                                        dialog.dismiss();
                                        // onResult closes the code dialog only on status 1, while
                                        // onFinish closes both dialogs. handleLoginResponse then
                                        // saves the account or shows its error dialog.
                                        if(response.optInt("status") == 1)
                                            twoStepDialog.dismiss();
                                        handleLoginResponse(response);
                                        return false;
                                    }
                                });
                            }
                        });

                        txtFirstOption.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry repeats the whole request with the same token and option,
                                // which builds a fresh dialog.
                                twoStepDialog.dismiss();
                                showTwoStepDialog(token, optionId, verifyType);
                            }
                        });

                        // A missing alternative_id reads as 0, which falls to the branch that
                        // leaves the second label inactive.
                        final int alternativeId = data.optInt("alternative_id", 0);
                        final String alternativeType = data.optString("alternative_type", "");
                        if (alternativeId > 0) {
                            txtSecondOption.setPaintFlags(txtFirstOption.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            txtSecondOption.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                // Switches only when the label has text.
                                if(txtSecondOption.getText().toString().length() > 0){
                                    twoStepDialog.dismiss();
                                    // Starts over with the alternative option id and its type. For
                                    // example, alternative_id 2 of type TOTP rebuilds the dialog
                                    // with the TOTP entry visible.
                                    showTwoStepDialog(token, alternativeId, alternativeType);
                                }
                                }
                            });
                        } else {
                            txtSecondOption.setPaintFlags(txtSecondOption.getPaintFlags());
                            // No click listener is set in this branch, so tapping the label does
                            // nothing; it is only recoloured grey.
                            txtSecondOption.setTextColor(getCachedResources().getColor(R.color.material_grey_900));
                        }

                        twoStepDialog.show();

                        // The code field is visible for every type except NOTIFY, and gets focus
                        // once the dialog is shown.
                        if (phoneNumberInput.getVisibility() == View.VISIBLE) {
                            phoneNumberInput.requestFocus();
                        }

                    } else {
                        Snackbar.make(rootView,  message, Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                    Snackbar.make(rootView,  "Lỗi trong quá trình đăng nhập", Snackbar.LENGTH_LONG).show();
                }
                return false;
            }
        });

    }

    /**
     * Check 2-step verification and show dialog to get verification code
     */
    public boolean checkTwoStepVerification(JSONObject response) {
        try {
            // Replies that arrive after the fragment has detached are ignored.
            if(!isAdded() || getActivity() == null) return false;
            int status = response.optInt("status");
            String message = response.optString("message");
            if(status == 1){
                JSONObject data = response.optJSONObject("data");
                // two_step_verify defaults to -1, so only an explicit 1 opens the code dialog. Any
                // other value returns false, and the caller then builds the account.
                if (data.optInt("two_step_verify", -1) == 1) {
                    tempToken = data.optString("temp_token");
                    // The first entry of options supplies the option id. A missing array throws
                    // inside the try, and the catch shows the generic snackbar.
                    int optionId = data.optJSONArray("options").getJSONObject(0).optInt("id");
                    // verify_type is read from the top level of the reply, not from data.
                    String verifyType = response.optString("verify_type", "");
                    showTwoStepDialog(tempToken, optionId, verifyType);

                    return true;
                }
            } else {
                // A status other than 1 shows the message here and returns false. The callers then
                // also run handleLoginResponse, which shows its error dialog for the same reply.
                Snackbar.make(rootView,  message, Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Snackbar.make(rootView,  "Lỗi trong quá trình đăng nhập", Snackbar.LENGTH_LONG).show();
        }
        return false;
    }

    public boolean handleLoginResponse(JSONObject response) {
        if(!isAdded() || getActivity() == null) return false;
        int status = response.optInt("status");
        // Falls back to the msg_e_601_not_define text when the reply has no message.
        String message = response.optString("message", getCachedResources().getString(R.string.msg_e_601_not_define));
        JSONObject data = response.optJSONObject("data");
        // Success needs both status 1 and a data object. A status 1 reply without data takes the
        // error branch.
        if (status == 1 && data != null) {
            // Hides the Facebook button once the login has succeeded.
            loginButton.setVisibility(View.GONE);
            Profile profile = Profile.getCurrentProfile();
            User user = getApp().getCurrentUser();
            // The name from a current Facebook profile wins; without one, user_name from the reply
            // is used.
            if(profile != null){
                user.setAccountName(profile.getName());
                if(!TextUtils.isEmpty(profile.getId())){
                    user.setFacebookId(profile.getId());
                }
            }else{
                user.setAccountName(data.optString("user_name"));
            }
            // The server's fb_id then replaces any Facebook id set above, becoming the empty
            // string when the key is absent.
            user.setFacebookId(data.optString("fb_id", ""));
            user.setId(data.optInt("id"));
            user.setToken(data.optString("token"));
            user.setWalletBalance(data.optInt("balance"));
            user.setEmail(data.optString("email"));
            user.setPhone(data.optString("phone"));
            user.setHasPassword(data.optBoolean("password"));
            user.setIsCtv(data.optInt("is_ctv"));
            user.setCtvRefer(data.optInt("ctv_refer"));
            user.setIsAgent(data.optInt("is_agent", 0));
            // The user is saved before the host finishes, so the next screen reads the stored
            // account.
            AppPreferences.saveUser(getApp(), user);
            activity.finishWithResult();
        } else {
            // On failure, a cancelable error dialog shows the message, and the fragment stays open
            // for another attempt.
            SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getCachedResources().getString(R.string.title_notify))
                    .setContentText(message);
            dialog.show();
            dialog.setCancelable(true);
        }
        // Returns false on every path, including success.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook callback registered in setupListeners receives its result only through this
        // forwarding.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public BroadcastReceiver loginConfirmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the fragment is detached are dropped.
            if(!isAdded()) return;
            String encodedUrl = intent.getStringExtra("link");
            // The link extra is Base64-decoded and read as a UTF-8 URL.
            byte[] buffer = Base64.decode(encodedUrl, Base64.DEFAULT);
            try {
                String url = new String(buffer, "UTF-8");
                // Acts only while the code dialog is showing; otherwise the decoded link is
                // discarded.
                if (twoStepDialog.isShowing()) {
                    twoStepDialog.dismiss();
                    final MaterialDialog dialog = createProcessingDialog();
                    // Sends tempToken with the decoded URL, and the reply goes to
                    // handleLoginResponse like any other login reply.
                    PeltelixApi.getWithKeyAndDevice(activity, tempToken, url, new ResponseHandler() {
                        @Override
                        public void onFinish() {
                            dialog.dismiss();
                        }

                        @Override
                        public boolean onResult(JSONObject response) {
                            dialog.dismiss();
                            handleLoginResponse(response);
                            return false;
                        }
                    });
                }
            } catch (Exception ex){
                // Decoding and other failures are only printed; the user sees nothing.
                ex.printStackTrace();
            }
        }
    };

    private void showForgotPasswordDialog() {
        // Opens a dialog that asks for both phone and email and sends them to forgetPassword; the
        // keyboard is hidden whenever the dialog closes.
        new MaterialDialog.Builder(activity)
                .title(R.string.title_forgot_pass)
                .customView(R.layout.dialog_forget_pass, true)
                .positiveText("Lấy lại mật khẩu")
                .canceledOnTouchOutside(false)
                .negativeText(R.string.close)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogAction) {
                        final EditText edtPhone = (EditText) materialDialog.getCustomView().findViewById(R.id.edt_phone_number);
                        EditText edtEmail = (EditText) materialDialog.getCustomView().findViewById(R.id.edt_email);

                        // If either field is blank after trimming, a toast is shown and no request
                        // is sent.
                        if(edtEmail.getText().toString().trim().length() == 0 || edtPhone.getText().toString().trim().length() == 0){
                            Toast.makeText(activity, "Vui lòng kiểm tra lại thông tin", Toast.LENGTH_LONG).show();
                            return;
                        }

                        final MaterialDialog dialog = new MaterialDialog.Builder(activity)
                                .title(getCachedResources().getString(R.string.title_processing))
                                .content(getCachedResources().getString(R.string.msg_waiting))
                                .progress(true, 0)
                                .canceledOnTouchOutside(false)
                                .cancelable(false)
                                .show();
                        PeltelixApi.forgetPassword(edtPhone.getText().toString(), edtEmail.getText().toString(), new ResponseHandler() {
                            @Override
                            public void onFinish() {
                                dialog.dismiss();
                                // onFinish closes the progress dialog and shows a fixed snackbar.
                                Snackbar.make(rootView, "Kiểm tra kết nối Internet và thử lại!", Snackbar.LENGTH_LONG).show();

                            }

                            @Override
                            public boolean onResult(JSONObject response) {
                                dialog.dismiss();
                                JLog.json(response.toString());
                                try {
                                    String message = "";
                                    int status = response.optInt("status");
                                    // Status 1 takes the message from data.message; any other
                                    // status uses the top-level message. A missing data object
                                    // throws, is only printed, and shows no dialog.
                                    if (status == 1) {
                                        message = response.getJSONObject("data").optString("message");
                                    } else {
                                        message = response.optString("message");
                                    }

                                    new MaterialDialog.Builder(activity)
                                            .title(R.string.title_notify)
                                            .content(message)
                                            .positiveText(R.string.close)
                                            .show();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                return false;
                            }
                        });
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        KeyboardUtils.hideKeyboard(activity);
                    }
                }).build().show();
    }
}
