/*
 * Shows the app's MaterialDialog prompts on a BaseActivity: a set-password prompt, an app-update
 * prompt, a confirmation that cancels a top-up request through PeltelixApi, and the summary shown
 * after a top-up request. Each method builds and shows its dialog immediately and keeps no state
 * of its own. Results go back through the callbacks passed in, and navigation goes through
 * ActivityLauncher or Intents to SingleFragmentActivity.
 */
package com.peltelix.helper;

import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.peltelix.ApplicationController;
import com.peltelix.AppPreferences;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.User;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseActivity;
import com.peltelix.card.DepositFragment;
import com.peltelix.card.PhoneNumberFormatter;
import com.peltelix.card.TopupOrder;
import com.peltelix.listener.ResultCallback;
import com.peltelix.screen.login.ChangePasswordFragment;

import org.json.JSONObject;

public class DialogHelper {

    /**
     * Shows nothing when there is no user, the user already has a password, there is no token, or
     * the saved "don't ask again" preference is set.
     */
    public static void showSetPasswordDialog(ApplicationController appController, final BaseActivity activity, String msg) {
        User user = appController.getCurrentUser();
        if (user == null || user.hasPassword() || user.getToken() == null || AppPreferences.getIsPassWord(activity))
            return;
        Resources resources = appController.getResources();
        MaterialDialog dialog = new MaterialDialog.Builder(activity).title(msg)
                .titleColor(resources.getColor(R.color.colorAccent))
                .iconRes(R.mipmap.ic_wallet)
                .customView(R.layout.set_pass_custom_view, true)
                .positiveText(resources.getString(R.string.set_password_cap))
                .negativeText(resources.getString(R.string.later_cap))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        ActivityLauncher.startFragment(activity, ChangePasswordFragment.class.getName());
                    }
                }).build();

        // The checkbox lives in set_pass_custom_view, so it can be looked up only after build()
        // has inflated the custom view.
        CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.cb_no_ask_again);
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every change writes the current state, so unchecking the box before leaving
                // clears the preference again.
                AppPreferences.saveIsPassWord(isChecked, activity);
            }
        });

        dialog.show();
    }

    public static void showUpdateAppDialog(final BaseActivity activity, int newVersionCode) {

        // The prompt appears only when newVersionCode is larger than this fixed value. For
        // example, 1000002 shows it, while 1000001 or lower returns silently.
        int currentVersion = 1000001;
        boolean shouldUpgrade = currentVersion < newVersionCode;
        if (!shouldUpgrade) {
            return;
        }

        Resources resources = activity.getResources();
        new MaterialDialog.Builder(activity).content(resources.getString(R.string.msg_update_app))
                .title(resources.getString(R.string.title_update_app))
                .positiveText(resources.getString(R.string.yes).toUpperCase())
                .negativeText(resources.getString(R.string.no_).toUpperCase())
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        ActivityLauncher.openInPlayStore(activity, "com.peltelix");
                    }
                }).build().show();
    }

    /**
     * Asks for confirmation, then calls deleteTopupRequest for requestId with a progress dialog
     * showing. The outcome is reported through callback: the response data on success, a message
     * string otherwise.
     */
    public static void showCancelRequestDialog(final BaseActivity activity, String orderNumber, final int requestId, final ResultCallback callback){
        final Resources resources = activity.getResources();
        new MaterialDialog.Builder(activity)
                .content("Bạn có muốn hủy giao dịch này không ? ")
                .negativeText(resources.getString(R.string.no_))
                .positiveText(resources.getString(R.string.yes))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        activity.showProgressDialog(resources.getString(R.string.title_requesting));
                        PeltelixApi.deleteTopupRequest(requestId, new ResponseHandler() {
                            @Override
                            public boolean onResult(JSONObject response) {
                                activity.dismissProgressDialog();
                                Log.d("API", "cancelRequest: " + response);
                                // The result is read only when activity.checkLogin accepts the
                                // response with request code 1003. Success means data.success ==
                                // 1, and missing data counts as 0, so it gets the failure message.
                                if(activity.checkLogin(response, 1003)) {
                                    JSONObject data = response.optJSONObject("data");
                                    int status = data != null ? data.optInt("success", 0) : 0;
                                    if (status == 1) {
                                        callback.onJsonResult(data);
                                    } else {
                                        callback.onStringResult("Không thể hủy lịch!");
                                    }
                                }
                                return false;
                            }

                            @Override
                            public void onFinish() {
                                activity.dismissProgressDialog();
                                callback.onStringResult(resources.getString(R.string.msg_e_02_no_internet));
                            }
                        });
                    }
                }).show();
    }

    /**
     * Fills the top-up summary layout from data. Missing keys read as 0 or an empty string through
     * the opt getters, so an absent prepaid shows the second subscription label.
     */
    public static void showTopupResultDialog(final BaseActivity activity, final JSONObject data,
                                             final MaterialDialog.ButtonCallback listener){
        Resources resources = activity.getResources();

        int price = data.optInt("price");

        String message = data.optString("message");

        int value = data.optInt("value");
        String type = data.optString("type");
        String number = data.optString("number");
        int repeat = data.optInt("repeat");
        int require_deposit = data.optInt("require_deposit");
        int prepaid = data.optInt("prepaid");

        long timeDeposit = data.optLong("time", 0);

        View view = activity.getLayoutInflater().inflate(R.layout.topup_request_result, null, false);
        TextView tvPrice = (TextView) view.findViewById(R.id.price);
        TextView tvIntValue = (TextView) view.findViewById(R.id.ivalue);
        TextView tvNumber = (TextView) view.findViewById(R.id.number);
        TextView tvType = (TextView) view.findViewById(R.id.type);
        TextView tvRepeat = (TextView) view.findViewById(R.id.repeat);
        TextView tvTime = (TextView) view.findViewById(R.id.time);
        TextView tvMessage = (TextView) view.findViewById(R.id.message);
        TextView tvSubsType = (TextView) view.findViewById(R.id.subs_type);

        // Amounts use dot grouping from NumberFormatter; for example, price 50000 becomes "50.000"
        // inside the format_amount string.
        tvPrice.setText(String.format(resources.getString(R.string.format_amount),
                NumberFormatter.getInstance().formatInt(price)));
        tvIntValue.setText(NumberFormatter.getInstance().formatInt(value));
        tvType.setText(TopupOrder.describeType(type));
        tvNumber.setText(PhoneNumberFormatter.format(number));
        tvSubsType.setText(prepaid == 1? "Số trả trước" : "Số trả sau");

        // The monthly-repeat note appears only for a repeating order of type TYPE_DEPOSIT_PROMO.
        if(repeat == 1 && type.equals(TopupOrder.TYPE_DEPOSIT_PROMO)){
            tvRepeat.setText("(lặp lại hàng tháng)");
            tvRepeat.setVisibility(View.VISIBLE);
        }
        else{
            tvRepeat.setVisibility(View.GONE);
        }

        tvMessage.setText(message);

        // A late-deposit order with a non-zero time swaps the type row for a time row and hides
        // the repeat note; the time value goes to formatShortDateTimeFromSeconds.
        if(type.equals(TopupOrder.TYPE_DEPOSIT_LATE) && timeDeposit != 0){
            tvType.setVisibility(View.GONE);
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText("Thời gian nạp trước: " + DateFormatter.formatShortDateTimeFromSeconds(timeDeposit));
            tvRepeat.setVisibility(View.GONE);
        } else {
            tvTime.setVisibility(View.GONE);
        }

        // When a deposit is still owed, no dialog is shown and the views filled above go unused.
        // DepositFragment opens with that amount, for example 20000, and this activity finishes.
        if(require_deposit > 0){
            Intent intent = new Intent(activity, SingleFragmentActivity.class);
            intent.putExtra("fragment", DepositFragment.class.getName());
            intent.putExtra("amount", require_deposit);
            intent.putExtra("title", "Thanh toán");
            activity.startActivity(intent);
            activity.finish();
        } else {
            // The dialog has only negative and neutral buttons, and listener receives their
            // clicks.
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(activity)
                    .title("Yêu cầu nạp thẻ thành công!")
                    .customView(view, true)
                    .negativeText("Nạp cho SĐT khác");
            dialogBuilder.callback(listener);
            dialogBuilder.neutralText("Xem lịch sử giao dịch");
            dialogBuilder.show();
        }
    }
}
