/*
 * Asks for a phone number and requests a one-time code for it through PeltelixApi.getOtp, blocking
 * the screen with a non-cancelable progress dialog until a callback arrives. When the response's
 * errorCode is 0, it opens SingleFragmentActivity hosting MyViettelRegisterFragment, passes the
 * entered number as "userName", and finishes the current activity. The server's message is shown
 * as a toast in both cases.
 */
package com.peltelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jiongbull.jlog.JLog;
import com.toankh.roundview.RoundRelativeLayout;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;

import org.json.JSONObject;

public class MyViettelOtpFragment extends BaseFragment {
    /**
     * Host activity, set in onAttach; the cast throws ClassCastException if the host is not a
     * BaseActivity.
     */
    private BaseActivity activity;
    /**
     * Read twice: once to send the request and again to build the next screen's extras.
     */
    private EditText accountNumberInput;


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

        View rootView = inflater.inflate(R.layout.fragment_get_otp_my_viettel, container, false);
        RoundRelativeLayout btnGetOtp = (RoundRelativeLayout) rootView.findViewById(R.id.ripple_view);
        accountNumberInput = (EditText) rootView.findViewById(R.id.account_number);

        btnGetOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; whitespace or any other non-empty text is sent
                // exactly as typed.
                if (accountNumberInput.getText().toString().length() > 0) {
                    // The user cannot dismiss this dialog, so no second request can be started
                    // while one is pending; both callbacks dismiss it.
                    MaterialDialog dialog = new MaterialDialog.Builder(activity)
                            .title(getCachedResources().getString(R.string.title_processing))
                            .content(getCachedResources().getString(R.string.msg_waiting))
                            .progress(true, 0)
                            .canceledOnTouchOutside(false).cancelable(false)
                            .show();
                    PeltelixApi.getOtp(accountNumberInput.getText().toString(), new ResponseHandler() {
                        @Override
                        public void onFinish() {
                           dialog.dismiss();
                            Toast.makeText(getActivity(), "Vui lòng kiểm tra kết nối Internet", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public boolean onResult(JSONObject result) {
                            dialog.dismiss();
                            JLog.json(result.toString());
                            // errorCode 0 means success; a response without errorCode reads as -1
                            // and counts as a failure.
                            if (result.optInt("errorCode", -1) == 0) {
                                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                                // The hosted fragment is named by class name, and the number goes
                                // under "userName", the key MyViettelRegisterFragment reads from
                                // its arguments.
                                intent.putExtra("fragment", MyViettelRegisterFragment.class.getName());
                                intent.putExtra("userName",accountNumberInput.getText().toString());
                                startActivity(intent);
                                // Finishing here removes this screen from the back stack, so
                                // leaving the registration form does not return to it.
                                activity.finish();
                            }
                            // Runs on success and failure alike, so the message is shown even
                            // while the next screen opens.
                            activity.showToast(result.optString("message", ""));
                            return false;
                        }
                    });
                } else {
                    activity.showToast("Vui lòng nhập số điện thoại");

                }
            }
        });
        return rootView;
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
