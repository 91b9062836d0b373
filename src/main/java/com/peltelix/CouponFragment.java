/*
 * Lets the user submit a gift code to the server, share the app, or open a coupon web page. A
 * submit with an empty field shows an inline error. Otherwise it clears the error and sends the
 * code through PeltelixApi behind a progress dialog. The response counts as success only when its
 * "data" object has success equal to 1, and the result is reported in a Toast.
 */
package com.peltelix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.utils.AppUtils;

import org.json.JSONObject;

public class CouponFragment extends BaseFragment {

    private BaseActivity baseActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a BaseActivity; the share
        // and link handlers depend on it.
        baseActivity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_coupon, viewGroup, false);

        final EditText codeInput = (EditText) rootView.findViewById(R.id.code);
        final TextInputLayout inputLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout);

        rootView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected; a code made of spaces is still
                // submitted.
                if (codeInput.getText().toString().equals("")) {
                    inputLayout.setError("Hãy nhập mã");
                    inputLayout.setErrorEnabled(true);
                } else {
                    // Clears any earlier error before submitting, so a stale message doesn't stay
                    // under the field.
                    inputLayout.setErrorEnabled(false);
                    submitCoupon(codeInput.getText().toString());
                }
            }
        });
        rootView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.shareApp(baseActivity);
            }
        });
        rootView.findViewById(R.id.coupon_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws when no app can handle the VIEW intent. The catch turns
                // that into a toast instead of a crash.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://coupon.example/km.php"));
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    baseActivity.showToastById(R.string.msg_e_600_not_support);
                }
            }
        });
        return rootView;
    }

    public void submitCoupon(String code) {
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title("Đang kết nối máy chủ")
                .content(R.string.msg_waiting)
                .progress(true, 0).canceledOnTouchOutside(false).show();
        PeltelixApi.enterCtvCode(code, new ResponseHandler() {
            @Override
            public void onFinish() {
                dialog.dismiss();
                Toast.makeText(getActivity(), "Lỗi, vui lòng thử lại", Toast.LENGTH_LONG).show();
            }

            @Override
            public boolean onResult(JSONObject jsonObject) {
                dialog.dismiss();
                // success starts at 0, so any response without data.success == 1 is reported as a
                // failure.
                int success = 0;
                String error = "";
                // getJSONObject throws when "data" is missing or isn't an object, and the
                // top-level "message" is then shown. If "data" exists without "success", optInt
                // gives 0 and the failure toast has an empty reason.
                try {
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    success = dataJson.optInt("success");
                } catch (Exception ex) {
                    error = jsonObject.optString("message");
                }
                if (success == 1) {
                    Toast.makeText(getActivity(), "Thành công!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Không thành công! " + error, Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });
    }

    @Override
    public String getPageName() {
        return "Nhập mã nhận quà";
    }

}
