package com.peltelix.screen.exchange;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.jiongbull.jlog.JLog;
import com.peltelix.AppPreferences;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.api.PeltelixApi;
import com.peltelix.api.ResponseHandler;
import com.peltelix.database.model.CardDenomination;
import com.peltelix.database.model.CardTelco;
import com.peltelix.database.model.ExchangeModel;
import com.peltelix.listener.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The card exchange (card-exchange/*): the carriers whose SIM airtime buys a phone card, an
 * exchange order and the USSD that sends its airtime from the chosen SIM, the order's card once the
 * airtime has arrived (refreshCardDetail, on a CARD_EXCHANGE push), the history, and the sale of a
 * card for wallet money. Each call reports through its callback with these codes: -1 from onFinish,
 * 401 when handleLoginError returns false, and otherwise the server's "status".
 */
public class ExchangeCardManager {
    private static final String TAG = "ExchangeCardManager";
    private static final String PREF_CURRENT_MODEL = "pref_exchange_current_model";
    private static final String PREF_SERVICE_NUMBERS = "pref_exchange_service_numbers";
    private static final String CHANNEL_ID = "card_exchange";
    private static ExchangeCardManager instance;
    private ApplicationController appController;
    private Resources resources;

    /** The one shared instance, holding the caller's controller (as GcmManager holds the caller's context). */
    public static synchronized ExchangeCardManager getInstance(ApplicationController appController) {
        if (instance == null || instance.appController != appController) {
            instance = new ExchangeCardManager(appController);
        }
        return instance;
    }

    private ExchangeCardManager(ApplicationController appController) {
        this.appController = appController;
        resources = appController.getResources();
    }

    /**
     * Runs the call and hands its "data" object (status 1) to onData. Failures go to the
     * callback.
     */
    private void call(String api, HashMap<String, String> params, final ResponseCallback<?> callback, final DataHandler onData) {
        PeltelixApi.getApiWithParams(api, params, new ResponseHandler() {
            @Override
            public void onFinish() {
                callback.onError(-1, resources.getString(R.string.msg_e_02_no_internet));
            }

            @Override
            public boolean onResult(JSONObject response) {
                JLog.d(TAG, response.toString());
                if (PeltelixApi.handleLoginError(appController, response)) {
                    int status = response.optInt("status");
                    JSONObject dataObject = response.optJSONObject("data");
                    if (status == 1 && dataObject != null) {
                        onData.onData(dataObject);
                    } else {
                        callback.onError(status, response.optString("message"));
                    }
                } else {
                    callback.onError(401, resources.getString(R.string.msg_e_401_login_fail));
                }
                return false;
            }
        });
    }

    private interface DataHandler {
        void onData(JSONObject data);
    }

    /** The carriers, each with its service number, USSD and denominations. */
    public void loadTelcos(final ResponseCallback<ArrayList<CardTelco>> callback) {
        call("card-exchange/get-config", null, callback, new DataHandler() {
            @Override
            public void onData(JSONObject data) {
                ArrayList<CardTelco> telcos = new ArrayList<>();
                JSONArray array = data.optJSONArray("telcos");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject json = array.optJSONObject(i);
                    if (json != null) {
                        telcos.add(new CardTelco(json));
                    }
                }
                callback.onSuccess(telcos);
            }
        });
    }

    /** The carrier whose code (VTT, VMS, VNP...) is given, or null. */
    public CardTelco findTelco(ArrayList<CardTelco> telcos, String code) {
        if (telcos == null || TextUtils.isEmpty(code)) {
            return null;
        }
        for (CardTelco telco : telcos) {
            if (code.equals(telco.getCode())) {
                return telco;
            }
        }
        return null;
    }

    public CardDenomination findSelectedDenomination(ArrayList<CardDenomination> denominations) {
        if (denominations == null) {
            return null;
        }
        for (CardDenomination denomination : denominations) {
            if (denomination.isSelected()) {
                return denomination;
            }
        }
        return null;
    }

    public void clearDenominationSelection(ArrayList<CardDenomination> denominations) {
        if (denominations == null) {
            return;
        }
        for (CardDenomination denomination : denominations) {
            denomination.setSelected(false);
        }
    }

    /**
     * Places the order: a card of the model's carrier (telco) and value, paid with the
     * airtime of the SIM in the model's slot (payType 1 prepaid, 0 postpaid). The password is
     * the wallet password's md5, or null. On success the USSD of the order is dialled on that SIM
     * to send the airtime, and the callback gets the order (id, message, amount, ussd).
     */
    public void submitExchange(final ExchangeModel model, String password, final ResponseCallback<JSONObject> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("telco", model.getTelco());
        params.put("value", String.valueOf(model.getValue()));
        params.put("type", String.valueOf(model.getPayType()));
        params.put("sim", model.getSimLabel());
        params.put("sim_slot", String.valueOf(model.getSimSlot()));
        if (password != null) {
            params.put("password", password);
        }
        call("card-exchange/buy-card", params, callback, new DataHandler() {
            @Override
            public void onData(JSONObject data) {
                dialUssd(data.optString("ussd"), model.getSimSlot());
                callback.onSuccess(data);
            }
        });
    }

    /** Dials the USSD code on the SIM of the slot (0 or 1); the default SIM when that one can't be named. */
    private void dialUssd(String ussd, int simSlot) {
        if (TextUtils.isEmpty(ussd)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(ussd)));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.android.phone.extra.slot", simSlot);
        intent.putExtra("simSlot", simSlot);
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                TelecomManager telecom = (TelecomManager) appController.getSystemService(Context.TELECOM_SERVICE);
                List<PhoneAccountHandle> accounts = telecom == null ? null : telecom.getCallCapablePhoneAccounts();
                if (accounts != null && simSlot < accounts.size()) {
                    intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, accounts.get(simSlot));
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        try {
            appController.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Keeps the order whose card is awaited, for refreshCardDetail. */
    public void setCurrentModel(ExchangeModel model) {
        AppPreferences.getInstance(appController).putString(PREF_CURRENT_MODEL, model == null ? "" : model.toJson());
    }

    public ExchangeModel getCurrentModel() {
        String json = AppPreferences.getInstance(appController).getString(PREF_CURRENT_MODEL, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new ExchangeModel(new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Keeps the service numbers that receive the SIM airtime of the exchanges. */
    public void setServiceNumbers(String serviceNumbers) {
        AppPreferences.getInstance(appController).putString(PREF_SERVICE_NUMBERS, serviceNumbers);
    }

    public String getServiceNumbers() {
        return AppPreferences.getInstance(appController).getString(PREF_SERVICE_NUMBERS, "");
    }

    /**
     * Asks for the awaited order. Once its card is issued (status 1) the order is no longer
     * awaited and, when notify is set, a notification shows the card and opens the history.
     */
    public void refreshCardDetail(final boolean notify) {
        final ExchangeModel model = getCurrentModel();
        if (model == null || TextUtils.isEmpty(model.getExchangeId())) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("id", model.getExchangeId());
        call("card-exchange/detail", params, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onError(int code, String message) {
                JLog.d(TAG, "refreshCardDetail: " + code + " " + message);
            }
        }, new DataHandler() {
            @Override
            public void onData(JSONObject data) {
                if (data.optInt("status") != 1) {
                    return;
                }
                setCurrentModel(null);
                if (notify) {
                    showCardNotification(data);
                }
            }
        });
    }

    private void showCardNotification(JSONObject exchange) {
        NotificationManager manager = (NotificationManager) appController.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    resources.getString(R.string.exchange_buy_card_title), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(appController, SingleFragmentActivity.class);
        intent.putExtra("fragment", ExchangeHistoryFragment.class.getName());
        intent.putExtra("type", "coin_card");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int id = exchange.optInt("id");
        PendingIntent contentIntent = PendingIntent.getActivity(appController, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        String text = exchange.optString("message");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appController, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(resources.getString(R.string.exchange_buy_card_title))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        manager.notify(CHANNEL_ID, id, builder.build());
    }

    /** The user's exchanges of the type ("coin_card" bought with airtime, "sell_card" sold), newest first. */
    public void loadHistory(String type, int page, final ResponseCallback<JSONArray> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type == null ? "" : type);
        params.put("page", String.valueOf(page));
        call("card-exchange/history", params, callback, new DataHandler() {
            @Override
            public void onData(JSONObject data) {
                JSONArray items = data.optJSONArray("items");
                callback.onSuccess(items == null ? new JSONArray() : items);
            }
        });
    }

    /**
     * Sells a phone card for wallet money: the callback gets the exchange with the amount credited
     * ("amount") and the wallet balance after it ("balance").
     */
    public void sellCard(String telco, int value, String serial, String code, final ResponseCallback<JSONObject> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("telco", telco);
        params.put("value", String.valueOf(value));
        params.put("serial", serial);
        params.put("code", code);
        call("card-exchange/sell-card", params, callback, new DataHandler() {
            @Override
            public void onData(JSONObject data) {
                callback.onSuccess(data);
            }
        });
    }
}
