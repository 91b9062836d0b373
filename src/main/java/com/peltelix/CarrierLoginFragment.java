/*
 * Signs the user into a carrier account with a number and password, then fetches account info and
 * keeps two balance snapshots in preferences, "new" and "old". A successful login stores the token
 * and an account record, then calls checkBalance. checkBalance decides whether the cached "new"
 * snapshot dates from an earlier day: if so, that snapshot becomes "old" and the fresh data
 * becomes "new"; otherwise both are set to the fresh data. resolvePageName runs at view creation
 * and after each stored balance. Once both snapshots exist, it opens the day-compare screen and
 * finishes the host activity.
 */
package com.peltelix;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jiongbull.jlog.JLog;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseFragment;
import com.peltelix.helper.DateFormatter;
import com.peltelix.utils.AppConstants;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CarrierLoginFragment extends BaseFragment {

    private Resources resources;
    View actionView = null;
    TextView numberText = null;
    TextView passwordText = null;
    Button compareButton = null;
    View registerView = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Resources are cached here because the lambdas in onCreateView read strings from them
        // when the user taps.
        resources = context.getResources();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_carrier_login, viewGroup, false);
        actionView = rootView.findViewById(R.id.action);
        numberText = rootView.findViewById(R.id.number);
        passwordText = rootView.findViewById(R.id.password);
        compareButton = rootView.findViewById(R.id.btn_compare);
        registerView = rootView.findViewById(R.id.regiter);
        // Prefills the fields from the stored record. The record written at login holds only "acc"
        // and "keyRefresh", so after such a login the password field gets optString's empty
        // default.
        if(AppPreferences.getUserAndPass(getActivity()) != null) {
            JSONObject userAndPass = AppPreferences.getUserAndPass(getActivity());
            if(userAndPass != null){
                numberText.setText(userAndPass.optString("acc"));
                passwordText.setText(userAndPass.optString("pass"));
            }
        }

        registerView.setOnClickListener(view -> {
            // Opens the OTP fragment inside SingleFragmentActivity by passing its class name as
            // the "fragment" extra.
            Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
            intent.putExtra("fragment", MyViettelOtpFragment.class.getName());
            startActivity(intent);
        });


        actionView.setOnClickListener(view -> {
            // The progress dialog can't be cancelled, so it blocks further taps until one of the
            // callbacks below dismisses it.
            MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .title(resources.getString(R.string.title_processing))
                    .content(resources.getString(R.string.msg_waiting))
                    .progress(true, 0).canceledOnTouchOutside(false).cancelable(false)
                    .show();

            PeltelixApi.signinViettel(numberText.getText().toString(), passwordText.getText().toString(), new ResponseHandler() {
                @Override
                public void onFinish() {
                    dialog.dismiss();
                    // The fragment may have detached while the request ran; without this check the
                    // Toast would get a null context.
                    if (getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(), "Vui lòng kiểm tra lại kết nối internet", Toast.LENGTH_SHORT).show();
                }

                @Override
                public boolean onResult(JSONObject jsonObject) {
                    JLog.json(jsonObject.toString());
                    dialog.dismiss();
                    if (getActivity() == null) {
                        return false;
                    }

                    try {
                        // A missing errorCode defaults to -1, so a response without it counts as a
                        // failed login.
                        int errorCode = jsonObject.optInt("errorCode",-1);
                        if (errorCode == 0) {
                            // getJSONObject throws when "data" is absent. The catch below then
                            // only prints the trace and shows no message.
                            JSONObject data = jsonObject.getJSONObject("data");
                            String token = data.optString("token");
                            JLog.d(jsonObject.toString());
                            AppPreferences.saveMyVietteltoken(getActivity(), token);

                            // Builds the record that onCreateView later reads back. The trimmed
                            // number goes under "acc" and the server's refresh key under
                            // "keyRefresh".
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("acc", numberText.getText().toString().trim());
                            jsonObj.put("keyRefresh", data.optString("keyRefresh"));

                            AppPreferences.saveUserAndPass(getActivity(), jsonObj.toString());
                            Toast.makeText(getActivity(), "Đăng nhập thành công", Toast.LENGTH_SHORT).show();
                            // The balance fetch runs only after the token is saved, so the
                            // account-info request can read it from preferences.
                            checkBalance(getActivity());
                        }else {
                            Toast.makeText(getActivity(), "Đã có lỗi xảy ra khi đăng nhập, vui lòng kiểm tra lại thông tin", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });

        });

        getApp().trackEvent(AppConstants.TYPE_APP, AppConstants.MSG_LOGIN_VIETTEL_PORTAL, "Đăng nhập viettel portal");
        // Runs before the view is shown. With both snapshots already stored, it can replace this
        // screen with the compare screen right away.
        resolvePageName();
        return rootView;
    }

    /**
     * When both snapshots exist, opens the compare screen and finishes the current activity. When
     * only "new" exists, copies it into "old", so the next call takes the first branch. With no
     * "new" snapshot it does nothing.
     */
    private void resolvePageName() {
        if(AppPreferences.getNewValue(getActivity()) != null) {
            if(AppPreferences.getOldValue(getActivity()) != null) {
                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                intent.putExtra("fragment", DayCompareFragment.class.getName());
                startActivity(intent);
                getActivity().finish();
            }else {
                AppPreferences.saveOldValue(getActivity(), AppPreferences.getNewValue(getActivity()).toString());
            }
        }
    }

    private void checkBalance(Context context) {
        // true when the cached balance was stored on an earlier day
        boolean isSameDay = false;
        if (AppPreferences.getNewValue(context) != null) {
            JSONObject balanceJson = AppPreferences.getNewValue(context);
            try {
                // getLong throws when "time" is missing; the catch leaves the flag false, so both
                // snapshots are overwritten with fresh data.
                long getCacheTime = balanceJson.getLong("time");
                long todayTime = System.currentTimeMillis();
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date(todayTime));
                // Days are compared through their formatted date strings. Example: a cache stamped
                // yesterday and the current time format to different strings, so the flag becomes
                // true.
                String cacheTimeDate = DateFormatter.formatDateMillis(getCacheTime);
                String todayDate = DateFormatter.formatDateMillis(todayTime);
                isSameDay = !cacheTimeDate.equals(todayDate);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else {
            if(AppPreferences.getUserAndPass(context) != null && AppPreferences.getUserAndPass(context).length() > 0){
                isSameDay = false;
            }else {
                isSameDay = false;
            }
        }

        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title("Đang kiểm tra số dư")
                .content("Vui lòng đợi")
                .progress(true, 0).canceledOnTouchOutside(false).cancelable(false)
                .show();

        // The anonymous handler can capture only an effectively final local, so the flag is copied
        // here.
        boolean finalIsSameDay = isSameDay;
        PeltelixApi.getViettelAccountInfo(context, new ResponseHandler() {
            @Override
            public void onFinish() {
                dialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "Vui lòng kiểm tra lại kết nối internet", Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean onResult(JSONObject jsonObject) {
                JLog.json(jsonObject.toString());
                dialog.dismiss();
                try {
                    // Unlike the login check, optInt defaults to 0 here, so a response without
                    // errorCode is handled as success.
                    int errorCode = jsonObject.optInt("errorCode");
                    if (errorCode == 0) {
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        // Stamps the snapshot with the fetch time; the next checkBalance reads it
                        // back as "time" to compare days.
                        dataJson.put("time", System.currentTimeMillis());
                        if(finalIsSameDay) {
                            // The flag is true only when getNewValue returned a snapshot, so the
                            // value copied into "old" here is non-null.
                            AppPreferences.saveOldValue(context, AppPreferences.getNewValue(context).toString());
                            AppPreferences.saveNewValue(context, dataJson.toString());

                        }else {
                            AppPreferences.saveNewValue(context, dataJson.toString());
                            AppPreferences.saveOldValue(context, dataJson.toString());

                        }
                        // Both snapshots are now stored, so when still attached, resolvePageName
                        // moves on to the compare screen.
                        if (getActivity() != null) {
                            resolvePageName();
                        }

                    } else {
                        // Uses the context passed in rather than getActivity, so the server
                        // message is shown even after the fragment detaches.
                        Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_LONG).show();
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
        return "ĐĂNG NHẬP";
    }
}
