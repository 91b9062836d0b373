/*
 * Completes an account registration. It fetches a captcha image with a session id, then sends the
 * captcha answer, session id, "userName" argument, new password twice and one-time code through
 * PeltelixApi.registerViettelV2. sessionId is shared state: loadCaptcha overwrites it on each
 * successful fetch, and the register call sends whatever value it holds, which is empty until the
 * first captcha arrives. On success a dialog's close button finishes the activity; on failure a
 * new captcha is fetched and the server's message is shown. All four fields must be non-empty
 * after trimming before anything is sent.
 */
package com.peltelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jiongbull.jlog.JLog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.toankh.roundview.RoundRelativeLayout;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyViettelRegisterFragment extends BaseFragment {
    private BaseActivity activity;
    /**
     * The fields resolvePageName checks. All are EditTexts, so its cast to TextView holds.
     */
    private ArrayList<View> inputViews;
    private ImageView captchaImage;
    private EditText captchaInput;
    private EditText otpInput;
    private EditText passwordInput;
    private EditText repeatPasswordInput;
    private String sessionId="";
    /**
     * The account being registered, read from the fragment arguments in onCreateView.
     */
    private String userName;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_register_my_viettel, container, false);
        // getArguments() must not be null here; "userName" holds the number entered on the
        // code-request screen.
        userName = getArguments().getString("userName");
        captchaImage = (ImageView) rootView.findViewById(R.id.img_captcha);
        captchaInput = (EditText) rootView.findViewById(R.id.edt_captcha);
        otpInput = (EditText) rootView.findViewById(R.id.edt_otp);
        passwordInput = (EditText) rootView.findViewById(R.id.edt_password);
        repeatPasswordInput = (EditText) rootView.findViewById(R.id.edt_repeat_password);
        inputViews = new ArrayList<>();
        inputViews.add(captchaInput);
        inputViews.add(otpInput);
        inputViews.add(passwordInput);
        inputViews.add(repeatPasswordInput);
        // Fetches the first captcha as soon as the view exists; tapping the image fetches another
        // one.
        loadCaptcha();
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptcha();
            }
        });
        RoundRelativeLayout btnRegister = (RoundRelativeLayout) rootView.findViewById(R.id.ripple_view);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless all four fields hold text.
                if (resolvePageName()) {
                    // The user cannot dismiss this dialog, so no second registration can start
                    // while one is pending.
                    MaterialDialog dialog = new MaterialDialog.Builder(activity)
                            .title(getCachedResources().getString(R.string.title_processing))
                            .content(getCachedResources().getString(R.string.msg_waiting))
                            .progress(true, 0)
                            .canceledOnTouchOutside(false).cancelable(false)
                            .show();
                    // Every text value is trimmed before sending, and the password and its repeat
                    // go as separate fields.
                    PeltelixApi.registerViettelV2(captchaInput.getText().toString().trim(), sessionId, userName,
                            passwordInput.getText().toString().trim(), repeatPasswordInput.getText().toString().trim(),
                            otpInput.getText().toString().trim(), new ResponseHandler() {
                                @Override
                                public void onFinish() {
                                    dialog.dismiss();
                                }

                                @Override
                                public boolean onResult(JSONObject result) {
                                    JLog.json(result.toString());
                                    dialog.dismiss();
                                    try {
                                        // errorCode 0 means success; a missing errorCode reads as
                                        // -1 and counts as a failure.
                                        if (result.optInt("errorCode", -1) == 0) {
                                            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                                            builder.title(R.string.success)
                                                    .content("Đăng ký thành công, vui lòng đăng nhập lại để sử dụng chức năng.")
                                                    .negativeText(R.string.close)
                                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(MaterialDialog dialog, DialogAction which) {

                                                            // Only the dialog's close button ends the activity
                                                            // after a successful registration.
                                                            activity.finish();
                                                        }
                                                    })
                                                    .show();
                                        }else{
                                            // A new captcha and session id replace the ones just
                                            // used, so the next attempt does not resend them.
                                            loadCaptcha();
                                            activity.showToast(result.optString("message", ""));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            });
                } else {
                    activity.showToast("Vui lòng nhập đầy đủ thông tin");

                }
            }
        });

        return rootView;
    }

    /**
     * Returns false at the first field whose trimmed text is empty and true when all four have
     * text, so whitespace-only input counts as empty.
     */
    private boolean resolvePageName() {
        boolean state = true;
        for (View view : inputViews) {
            String src = ((TextView) view).getText().toString().trim();
            if (src.length() == 0) {
                state = false;
                break;
            }
        }
        return state;
    }

    /**
     * Requests a captcha. On errorCode 0 it stores data.sid in sessionId and loads data.url into
     * captchaImage; otherwise it shows the server's message.
     */
    private void loadCaptcha() {
        PeltelixApi.getCaptcha(new ResponseHandler() {
            @Override
            public void onFinish() {
                activity.showToast("Vui lòng kiểm tra kết nôi Internet");
            }

            @Override
            public boolean onResult(JSONObject result) {
                try {
                    if (result.optInt("errorCode", -1) == 0) {
                        // getJSONObject throws when "data" is missing; the catch below absorbs
                        // this and leaves the old image and sessionId in place.
                        JSONObject data = result.getJSONObject("data");
                        String url = data.optString("url");
                        sessionId = data.optString("sid");
                        // Both the memory and network caches are bypassed, so each load downloads
                        // a fresh image even when the URL repeats.
                        Picasso.get().load(url).memoryPolicy(MemoryPolicy.NO_CACHE)
                                .networkPolicy(NetworkPolicy.NO_CACHE).into(captchaImage);
                    }else{
                        activity.showToast(result.optString("message", ""));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getPageName() {
        return "ĐĂNG KÝ";
    }
}
