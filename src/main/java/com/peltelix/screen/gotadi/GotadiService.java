/*
 * Wraps three server calls for orders: getting a login redirect URL, fetching an order's details
 * and creating an order. Each method puts its arguments in a parameter map and calls
 * PeltelixApi.getApiWithParams with an endpoint path. It then turns the JSON reply into a success
 * or an error on the caller's callback. One shared instance keeps the application controller, used
 * for login checks, and its resources, used for error text.
 */
package com.peltelix.screen.gotadi;

import android.content.res.Resources;

import com.jiongbull.jlog.JLog;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.api.PeltelixApi;
import com.peltelix.api.ResponseHandler;
import com.peltelix.listener.ResponseCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class GotadiService {
    private static final String TAG = "a";
    private static GotadiService instance;
    private ApplicationController appController;
    private Resources resources;

    /**
     * Lazy singleton, synchronized so that concurrent first calls create only one instance; the
     * first caller's controller is kept and later arguments are ignored.
     */
    public synchronized static GotadiService getInstance(ApplicationController appController) {
        if (null == instance) {
            instance = new GotadiService(appController);
        }
        return instance;
    }

    private GotadiService(ApplicationController appController) {
        this.appController = appController;
        resources = this.appController.getResources();
    }

    /**
     * Success needs top-level status 1, a data object and a data.status of 00. The callback then
     * gets data.redirectURL, or an empty string if that key is absent. Status 1 with any other
     * inner code is reported as -3 with the top-level message.
     */
    public void login(String type, final ResponseCallback<String> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        PeltelixApi.getApiWithParams("gotadi/login", params, new ResponseHandler() {
            @Override
            public void onFinish() {
                // onFinish is reported as a connection failure with code -1 and the no-internet
                // message; every method here maps it the same way.
                callback.onError(-1, resources.getString(R.string.msg_e_02_no_internet));
            }

            @Override
            public boolean onResult(JSONObject response) {
                // When handleLoginError returns false, the reply is reported as 401 with the
                // login-failure text, which the detail fragment turns into a trip to the login
                // screen.
                if (PeltelixApi.handleLoginError(appController, response)) {
                    JLog.d(TAG, "login gotadi:" + response.toString());
                    // A missing status reads as 0, so the reply takes the error branch with code
                    // 0.
                    int status = response.optInt("status");
                    String message = response.optString("message");
                    JSONObject dataObject = response.optJSONObject("data");
                    if (status == 1 && dataObject != null) {
                        String code = dataObject.optString("status");
                        if ("00".equals(code)) {
                            String redirectUrl = dataObject.optString("redirectURL");
                            callback.onSuccess(redirectUrl);
                        } else {
                            callback.onError(-3, message);
                        }
                    } else {
                        callback.onError(status, message);
                    }
                } else {
                    callback.onError(401, resources.getString(R.string.msg_e_401_login_fail));
                }
                return false;
            }
        });
    }

    /**
     * Passes the data object itself to onSuccess; any status other than 1, or a missing data
     * object, goes to onError with the server's status and message.
     */
    public void fetchOrderDetail(String type, String orderId, final ResponseCallback<JSONObject> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("order_id", orderId);
        PeltelixApi.getApiWithParams("gotadi/order-detail", params, new ResponseHandler() {
            @Override
            public void onFinish() {
                callback.onError(-1, resources.getString(R.string.msg_e_02_no_internet));
            }

            @Override
            public boolean onResult(JSONObject response) {
                if (PeltelixApi.handleLoginError(appController, response)) {
                    JLog.d(TAG, "orTcderDetail:" + response.toString());
                    int status = response.optInt("status");
                    String message = response.optString("message");
                    JSONObject dataObject = response.optJSONObject("data");
                    if (status == 1 && dataObject != null) {
                        callback.onSuccess(dataObject);
                    } else {
                        callback.onError(status, message);
                    }
                } else {
                    callback.onError(401, resources.getString(R.string.msg_e_401_login_fail));
                }
                return false;
            }
        });
    }

    public void createOrder(String type, String orderId, boolean isPayAuto, String password, final ResponseCallback<JSONObject> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("order_id", orderId);
        params.put("password", password);
        // The boolean is sent as the text true or false under is_hold, and the password is sent
        // together with the type and id.
        params.put("is_hold", String.valueOf(isPayAuto));
        PeltelixApi.getApiWithParams("gotadi/create", params, new ResponseHandler() {
            @Override
            public void onFinish() {
                callback.onError(-1, resources.getString(R.string.msg_e_02_no_internet));
            }

            @Override
            public boolean onResult(JSONObject response) {
                if (PeltelixApi.handleLoginError(appController, response)) {
                    JLog.d(TAG, "payment:" + response.toString());
                    int status = response.optInt("status");
                    String message = response.optString("message");
                    JSONObject dataObject = response.optJSONObject("data");
                    if (status == 1 && dataObject != null) {
                        callback.onSuccess(dataObject);
                    } else {
                        callback.onError(status, message);
                    }
                } else {
                    callback.onError(401, resources.getString(R.string.msg_e_401_login_fail));
                }
                return false;
            }
        });
    }
}
