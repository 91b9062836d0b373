/*
 * Builds the app's HTTP calls, queues them on the Volley request queue held by
 * ApplicationController, and reports each JSON reply to a ResponseHandler. A few generic senders
 * do the network work. The GET helpers add os_version, os_name and app_version query parameters,
 * and the API-path variants also prefix the app's API base and attach the token headers from
 * createHeaders. One POST helper sends no body and the other sends a JSON body. Most endpoint
 * methods just assemble a relative path and query string from their arguments, shared preferences,
 * Build fields or app state, then hand it to one of those senders. A reply goes to
 * handler.onResult and a Volley error to handler.onFinish; requests are queued under tags, and
 * some senders cancel pending requests with the same tag first.
 */
package com.peltelix.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.VolleyError;
import com.jiongbull.jlog.JLog;
import com.peltelix.AppPreferences;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.card.TopupOrder;
import com.peltelix.database.Package3g;
import com.peltelix.database.model.CardInfo;
import com.peltelix.notify.GcmManager;
import com.peltelix.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and a single static field, so any screen can call it without an
 * instance; every method either queues a request or builds a string for one.
 */
public class PeltelixApi {

    /**
     * Tag for postRequest, getApiWithDefaultTag, and getWithHeaders or getWithMapHeaders when
     * their tag is empty or null. None of these paths calls cancelPendingRequests before queuing,
     * so requests sharing this tag can be in flight together.
     */
    private static String defaultTag = "PELTELIX_service";

    /**
     * Sends a POST (Volley method 1) with no JSON body to an absolute URL, so every value must
     * already be in the query string. No device parameters and no token headers are added here. A
     * null handler is accepted and simply gets no callbacks.
     */
    public static void postRequest(String url, final ResponseHandler handler) {
        JsonObjectRequest jsObjRequest =
                new JsonObjectRequest(1, url, (JSONObject) null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (handler != null)
                                    handler.onResult(response);
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a Volley error only onFinish reaches the handler and onResult is not
                        // called, so callers treat onFinish as the failure path.
                        if (handler != null)
                            handler.onFinish();
                        error.printStackTrace();
                    }
                });
        // Queued under the default tag without any cancellation, so repeated calls all go out.
        ApplicationController.getInstance().addToRequestQueue(jsObjRequest, defaultTag);
    }

    /**
     * POSTs jsonData as a UTF-8 JSON body with the caller's headers. The constructor gets a null
     * JSON object because the body comes from the getBody override below. The headers map is
     * returned as-is by getHeaders, so the caller's map is what Volley sends.
     */
    public static void postJsonWithHeaders(String url, final Map<String, String> headers, final JSONObject jsonData, final ResponseHandler handler, final String tag) {
        // Runs before the new request is created, so only requests queued earlier under the same
        // tag are affected. For example, a second createBankTransfer while the first is still
        // pending asks to cancel the first under tag transfer_create.
        ApplicationController.getInstance().cancelPendingRequests(tag);

        JsonObjectRequest jsObjRequest =
                new JsonObjectRequest(1, url, (JSONObject) null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (handler != null)
                                    handler.onResult(response);
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (handler != null)
                            handler.onFinish();
                        error.printStackTrace();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

            @Override
            public byte[] getBody() {
                // The object is serialised when Volley asks for the body, not when this method is
                // called. If encoding throws, the stack trace is printed and null is returned.
                try {
                    return jsonData.toString().getBytes("UTF-8");
                } catch (Exception uee) {
                    uee.printStackTrace();
                }
                return null;
            }

            @Override
            public String getBodyContentType() {
                // Matches the UTF-8 bytes produced by getBody so the server decodes the body with
                // the right charset.
                return "application/json; charset=UTF-8";
            }

        };

        ApplicationController.getInstance().addToRequestQueue(jsObjRequest, tag);
    }

    /**
     * Plain GET that keeps Volley's default headers and falls back to the default tag, because
     * getWithHeaders receives null for both. The URL still gets the device query parameters.
     */
    public static void getRequest(String url, final ResponseHandler handler) {
        getWithHeaders(url, null, handler, null);
    }

    /**
     * GET to an absolute URL with device parameters appended. An empty or null tag switches to
     * defaultTag and skips cancellation, while any other tag first cancels pending requests under
     * it. Example: getBankTransfers(2, h) uses tag transfer_get_transfers2, so a second status-2
     * call cancels the first while status-1 requests keep running.
     */
    public static void getWithHeaders(String url, final HashMap<String, String> headers, final ResponseHandler handler, String tag) {
        if (TextUtils.isEmpty(tag)) {
            tag = defaultTag;
        } else {
            ApplicationController.getInstance().cancelPendingRequests(tag);
        }
        JsonObjectRequest jsObjRequest =
                new JsonObjectRequest(0, appendDeviceParams(url), (JSONObject) null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (handler != null)
                                    handler.onResult(response);
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (handler != null)
                            handler.onFinish();
                        error.printStackTrace();
                    }
                }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A null map keeps the headers from super.getHeaders(); a non-null map replaces
                // them entirely, so it must contain every header the request needs.
                if (headers == null)
                    return super.getHeaders();
                else
                    return headers;
            }
        };
        ApplicationController.getInstance().addToRequestQueue(jsObjRequest, tag);
    }

    /**
     * GET to a path under the API base, with device parameters and token headers. The tag is the
     * caller's relative url, query included, and nothing is cancelled first. Two identical calls
     * can therefore run at once and both reach the handler.
     */
    public static void getApi(String url, final ResponseHandler handler) {
        String absUrl = "https://paymentapp.example/api/" + url;
        absUrl = appendDeviceParams(absUrl);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(0, absUrl, (JSONObject) null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (handler != null)
                                    handler.onResult(response);
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (handler != null)
                            handler.onFinish();
                        error.printStackTrace();
                    }
                }) {


            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are rebuilt each time Volley asks for them, so the token sent is the one
                // current when the request runs, not when it was queued.
                return PeltelixApi.createHeaders();
            }
        };
        // The tag is the relative url rather than absUrl, so the appended device parameters are
        // not part of it.
        ApplicationController.getInstance().addToRequestQueue(jsObjRequest, url);
    }

    /**
     * Same tag and header rules as getWithHeaders, but builds a JsonCacheRequest instead of a
     * plain JsonObjectRequest. Its extra behaviour comes from that class. Used by the bank,
     * province and branch lookups, and by getApiWithParamsFlag when reset is true.
     */
    public static void getWithMapHeaders(String url, final Map<String, String> headers, final ResponseHandler handler, String tag) {
        if (TextUtils.isEmpty(tag)) {
            tag = defaultTag;
        } else {
            ApplicationController.getInstance().cancelPendingRequests(tag);
        }
        JsonCacheRequest jsObjRequest =
                new JsonCacheRequest(0, appendDeviceParams(url), null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (handler != null)
                                    handler.onResult(response);
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (handler != null)
                            handler.onFinish();
                        error.printStackTrace();
                    }
                }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers == null)
                    return super.getHeaders();
                else
                    return headers;
            }
        };
        ApplicationController.getInstance().addToRequestQueue(jsObjRequest, tag);
    }

    /**
     * Like getApi but built as a JsonCacheRequest and queued under the shared default tag. Used
     * for list-style reads such as promotions, banners, bank lists, data packages and provider
     * lists.
     */
    public static void getApiWithDefaultTag(String url, final ResponseHandler handler) {
        String absUrl = "https://paymentapp.example/api/" + url;
        absUrl = appendDeviceParams(absUrl);
        JsonCacheRequest jsObjRequest = new JsonCacheRequest(0, absUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (handler != null)
                            handler.onResult(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (handler != null)
                    handler.onFinish();
                error.printStackTrace();
            }
        }) {


            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Token headers are rebuilt per send, as in getApi.
                return PeltelixApi.createHeaders();
            }
        };
        ApplicationController.getInstance().addToRequestQueue(jsObjRequest, defaultTag);
    }

    /**
     * Adds os_version, os_name and app_version as query parameters via Uri.Builder, which encodes
     * each value and keeps any existing query. Example: a URL ending in lixi/list becomes
     * lixi/list?os_version=5.1.1&os_name=android&app_version=1000001 on a device reporting release
     * 5.1.1. If parsing or building throws, the stack trace is printed and the original URL is
     * returned, so the request still goes out without these parameters.
     */
    public static String appendDeviceParams(String url) {
        try {
            Uri parse = Uri.parse(url);
            Uri.Builder builder = parse.buildUpon();
            String os_version = android.os.Build.VERSION.RELEASE; // e.g. 5.1.1
            String os_name = "android";
            // Fixed number sent as app_version; the same number appears as versionCode or version
            // in several endpoint URLs below, so changing it means updating those too.
            String app_version = String.valueOf(1000001);

            try {
                builder.appendQueryParameter("os_version", os_version);
                builder.appendQueryParameter("os_name", os_name);
                builder.appendQueryParameter("app_version", app_version);
                return builder.build().toString();

            } catch (Exception e) {
                e.printStackTrace();
                return url;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return url;
        }
    }

    /**
     * Returns a new map on each call, so callers may hold or change it without affecting other
     * requests. apptoken is added only when the current user's token is non-null, while
     * Content-Type is always set. A user without a token therefore sends just the content type.
     */
    private static HashMap<String, String> createHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        if (ApplicationController.getInstance().getCurrentUser().getToken() != null)
            headers.put("apptoken", ApplicationController.getInstance().getCurrentUser().getToken());
        headers.put("Content-Type", "application/json; charset=utf-8");
        // only the header names are logged, the app token stays out of the log
        Log.d("PAYAPP", "createHeader: " + headers.keySet());
        return headers;
    }

    // ===========================================
    // Client
    // ===========================================
    public static void getPromotions(String telco, ResponseHandler handler) {
        // telco is concatenated without encoding, so it must already be a URL-safe value.
        getApiWithDefaultTag("promotions/get-promotion?network=" + telco, handler);
    }

    public static void getBillPayingServices(final ResponseHandler handler) {
        getApiWithDefaultTag("bill-paying-service/get-all", handler);
    }

    /**
     * Asks for home banners with ads=1 only once more than two days have passed since the app's
     * recorded first start, and with ads=0 before that. Token and push registration id also go
     * into the query unencoded.
     */
    public static void getHomeBanners(Context context, String telco, ResponseHandler handler) {
        SharedPreferences prefs = context.getSharedPreferences(
                "GCMSharedPreferences", Context.MODE_PRIVATE);
        String regId = prefs.getString(
                "registration_id", "");
        // A missing token becomes an empty string, so the query then carries an empty token value
        // rather than the text null.
        String tt = ApplicationController.getInstance().getCurrentUser().getToken();
        if (tt == null) tt = "";
        // Strictly greater than two days: a first start 50 hours ago gives 50 > 48 and ads=1,
        // while exactly 48 hours or 47 hours still give ads=0.
        if (System.currentTimeMillis() - ApplicationController.getInstance().getAppState().getAppFirstTime() > 2 * DateUtils.DAY_IN_MILLIS) {
            getApiWithDefaultTag("banner/homev2?ads=1&token=" + tt + "&versionCode=1000001"
                    + "&reg_id=" + regId, handler);
        } else {
            getApiWithDefaultTag("banner/homev2?ads=0&token=" + tt + "&versionCode=1000001"
                    + "&reg_id=" + regId, handler);
        }
    }

    public static void getHome(Context context, ResponseHandler handler) {
        String url = buildHomeUrl(context);
        getApiWithDefaultTag(url, handler);
    }

    /**
     * Returns a relative path for getApiWithDefaultTag with ads fixed at 1, unlike getHomeBanners.
     * The registration id is read from the same preference file and key as buildDeviceParams and
     * saveDevice and is inserted without encoding; it is empty if nothing was stored.
     */
    public static String buildHomeUrl(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "GCMSharedPreferences", Context.MODE_PRIVATE);
        String regId = prefs.getString(
                "registration_id", "");
        return "home?ads=1&versionCode=1000001"
                + "&reg_id=" + regId;
    }

    public static void getTwoStepVerification(Context context, final ResponseHandler handler) {
        // buildDeviceParams returns a fragment without a leading separator, so it sits straight
        // after the '?' here.
        getApi("user-security/get-two-step-verification?" + buildDeviceParams(context), handler);
    }

    public static void verifyLogin(Context context, String deviceKey, String otp, int providerId, final ResponseHandler handler) {
        // key, code and id are placed unencoded ahead of the device fragment, so they must already
        // be URL-safe.
        getApi("user/verify-login?key=" + deviceKey + "&code=" + otp + "&id=" + providerId + "&" + buildDeviceParams(context), handler);
    }

    /**
     * api must already contain a '?' and at least one parameter, because key is joined with '&'.
     * Example: api some/path?x=1 with key K becomes some/path?x=1&key=K&reg_id=... followed by the
     * rest of the device fragment.
     */
    public static void getWithKeyAndDevice(Context context, String deviceKey, String api, final ResponseHandler handler) {
        getApi(api + "&key=" + deviceKey + "&" + buildDeviceParams(context), handler);
    }

    public static void verifyLoginRequest(Context context, String deviceKey, int providerId, final ResponseHandler handler) {
        // Unlike verifyLogin, no device fragment is appended; only key and id are sent, besides
        // what getApi adds.
        getApi("user/verify-login-request?key=" + deviceKey + "&id=" + providerId, handler);
    }

    public static void addTwoStepVerification(String type, String secret, int isDefault, ResponseHandler handler) {
        // isDefault is sent under the priority key and secret under identification, both
        // unencoded.
        getApi("user-security/add-two-step-verification?type=" + type + "&identification=" + secret + "&priority=" + isDefault, handler);
    }

    public static void getTotpKey(ResponseHandler handler) {
        getApi("user-security/get-totp-key", handler);
    }

    public static void enableTwoStepVerify(int enable, ResponseHandler handler) {
        getApi("user-security/enable-two-steps-verify?enable=" + enable, handler);
    }

    public static void setDefaultSecurityType(String securityType, ResponseHandler handler) {
        getApi("user-security/set-default-security-type?type=" + securityType, handler);
    }

    public static void requestConfirm(int id, ResponseHandler handler) {
        getApi("user-security/request-confirm?id=" + id, handler);
    }

    public static void validateTwoStepVerify(int id, String secret, ResponseHandler handler) {
        getApi("user-security/validate-two-steps-verify?id=" + id + "&code=" + secret, handler);
    }

    public static void getUrl(String url, ResponseHandler handler) {
        // url is relative to the API base and also becomes the request tag, as with every getApi
        // call.
        getApi(url, handler);
    }

    public static void setDefaultItemSecurity(int id, ResponseHandler handler) {
        getApi("user-security/set-default-item-security?id=" + id, handler);
    }

    public static void deleteItemSecurity(int id, ResponseHandler handler) {
        getApi("user-security/delete-item-security?id=" + id, handler);
    }

    /**
     * Returns a query fragment with no leading '?' or '&', so callers join it themselves. Null
     * manufacturer or model become empty strings before encoding. The registration id is empty
     * when never stored, and each value passes through Uri.encode.
     */
    public static String buildDeviceParams(Context context) {
        String mnf = Build.MANUFACTURER; // Samsung
        String model = Build.MODEL; // SCH-I545 V
        String imei = AppUtils.getDeviceId(context);

        SharedPreferences prefs = context.getSharedPreferences(
                "GCMSharedPreferences", Context.MODE_PRIVATE);
        String regId = prefs.getString(
                "registration_id", "");

        if (mnf == null) mnf = "";
        if (model == null) model = "";

        return "reg_id=" + Uri.encode(regId, "UTF-8")
                + "&manufacturer=" + Uri.encode(mnf, "UTF-8")
                + "&model=" + Uri.encode(model, "UTF-8")
                + "&imei=" + Uri.encode(imei, "UTF-8")
                + "&os=android";
    }

    /**
     * Registers this device for push with values from app state: device id, network, package name
     * and, when present, average spend and data package. The encoded URL is built inside the try.
     * If any step throws, a shorter URL with raw values and without manufacturer and model is used
     * instead.
     */
    public static void saveDevice(Context context, String other_network, ResponseHandler handler) {
        String mnf = Build.MANUFACTURER; // Samsung
        String model = Build.MODEL; // SCH-I545 V
        String imei = AppUtils.getDeviceId(context);

        SharedPreferences prefs = context.getSharedPreferences(
                "GCMSharedPreferences", Context.MODE_PRIVATE);
        String regId = prefs.getString(
                "registration_id", "");

        String api;
        try {
            api = "push-notify/save-device?reg_id=" + Uri.encode(regId, "UTF-8")
                    + "&device_id=" + Uri.encode(ApplicationController.getInstance().getAppState().getDeviceId(), "UTF-8")
                    + "&network=" + Uri.encode(ApplicationController.getInstance().getAppState().getNetwork(), "UTF-8")
                    + "&os=android"
                    + "&package=" + Uri.encode(ApplicationController.getInstance().getAppState().getPackageName(), "UTF-8")
                    + "&other_network=" + Uri.encode(other_network, "UTF-8")
                    + "&manufacturer=" + Uri.encode(mnf, "UTF-8")
                    + "&model=" + Uri.encode(model, "UTF-8")
                    + "&imei=" + Uri.encode(imei, "UTF-8")
                    + "&os=android";
        } catch (Exception e) {
            e.printStackTrace();
            api = "push-notify/save-device?reg_id=" + regId
                    + "&imei=" + imei
                    + "&device_id=" + ApplicationController.getInstance().getAppState().getDeviceId()
                    + "&network=" + ApplicationController.getInstance().getAppState().getNetwork()
                    + "&os=android"
                    + "&package=" + ApplicationController.getInstance().getAppState().getPackageName()
                    + "&other_network=" + other_network;
        }

        // Appended only when the average is greater than zero, so zero or negative values are left
        // out of the query.
        if (ApplicationController.getInstance().getAppState().getAverageSpent() > 0)
            api += "&average_spent=" + ApplicationController.getInstance().getAppState().getAverageSpent();

        // Appended when the stored data package name differs from the empty string;
        // getPackage3gById is one place that sets the data package in app state.
        if (!"".equals(ApplicationController.getInstance().getAppState().getDataPackageName()))
            api += "&dataPackage=" + ApplicationController.getInstance().getAppState().getDataPackageName();
        getApi(api, handler);
    }

    /**
     * Sends mobile and password, both encoded, with the registration id from GcmManager, the
     * referral code and device fields. The referral code comes from its own preference file and is
     * empty when absent. If anything in the first call throws, the catch sends a second call
     * without manufacturer, model and imei.
     */
    public static void loginUser(Context context, String mobile, String pass, ResponseHandler handler) {
        String mnf = Build.MANUFACTURER; // Samsung
        String model = Build.MODEL; // SCH-I545 V
        String imei = AppUtils.getDeviceId(context);

        SharedPreferences mPrefs = context.getSharedPreferences("my_prefs_refcode", Context.MODE_PRIVATE);
        String refCode = mPrefs.getString("refcode", "");
        try {
            getApi("user/loginv2?mobile=" + Uri.encode(mobile) + "&password=" + Uri.encode(pass) + "&reg_id=" + (GcmManager.getStoredRegistrationId(context))
                    + "&ref=" + refCode
                    + "&manufacturer=" + Uri.encode(mnf, "UTF-8")
                    + "&model=" + Uri.encode(model, "UTF-8")
                    + "&imei=" + Uri.encode(imei, "UTF-8")
                    + "&os=android", handler);
        } catch (Exception e) {
            // Fallback request without device fields; the stack trace is printed only after it is
            // queued.
            getApi("user/loginv2?mobile=" + Uri.encode(mobile) + "&password=" + Uri.encode(pass) + "&reg_id=" + (GcmManager.getStoredRegistrationId(context))
                    + "&ref=" + refCode
                    + "&os=android", handler);
            e.printStackTrace();
        }
    }

    /**
     * Same shape as loginUser: userName fills the first query value unencoded. If the full URL or
     * its call throws, a shorter request without device fields is sent.
     */
    public static void registerUser(Context context, String userName, ResponseHandler handler) {
        String mnf = Build.MANUFACTURER; // Samsung
        String model = Build.MODEL; // SCH-I545 V
        String imei = AppUtils.getDeviceId(context);

        SharedPreferences mPrefs = context.getSharedPreferences("my_prefs_refcode", Context.MODE_PRIVATE);
        String refCode = mPrefs.getString("refcode", "");
        try {
            getApi("user/register?facebook_token=" + userName + "&reg_id=" + (GcmManager.getStoredRegistrationId(context))
                    + "&ref=" + refCode
                    + "&manufacturer=" + Uri.encode(mnf, "UTF-8")
                    + "&model=" + Uri.encode(model, "UTF-8")
                    + "&imei=" + Uri.encode(imei, "UTF-8")
                    + "&os=android", handler);
        } catch (Exception e) {
            getApi("user/register?facebook_token=" + userName + "&reg_id=" + (GcmManager.getStoredRegistrationId(context))
                    + "&ref=" + refCode
                    + "&os=android", handler);
            e.printStackTrace();
        }
    }

    public static void forgetPassword(String phone, String email, ResponseHandler handler) {
        // email is encoded but phone is placed raw, so phone must contain only URL-safe
        // characters.
        getApi("user/forget-password?email=" + Uri.encode(email) + "&mobile=" + phone, handler);
    }

    public static void requestRegister(String email, String phone, ResponseHandler handler) {
        getApi("user/request-register?email=" + Uri.encode(email) + "&mobile=" + phone, handler);
    }

    public static void registerV2(String email, String phone, String otp, String pass, ResponseHandler handler) {
        // All four values are encoded here, unlike requestRegister where mobile is placed raw.
        getApi("user/registerv2?email=" + Uri.encode(email) + "&mobile=" + Uri.encode(phone) + "&password=" + Uri.encode(pass) + "&code=" + Uri.encode(otp), handler);
    }

    public static void updateInfo(String email, String phone, String oldpass, String newpass, ResponseHandler handler) {
        getApi("user/update-info?email=" + Uri.encode(email) + "&phone=" + Uri.encode(phone) + "&old_password=" + Uri.encode(oldpass) + "&new_password=" + Uri.encode(newpass), handler);
    }

    /**
     * Returns false when the reply's code is LOGIN_FAIL, after showing the login-failed toast and
     * clearing the session. It also returns false when the check throws, for example on a null
     * response. Otherwise it returns true, so {"code":"LOGIN_FAIL"} gives false while
     * {"code":"OK"} or a reply with no code gives true.
     */
    public static boolean handleLoginError(Context context, JSONObject response) {
        try {
            if (response.has("code") && response.optString("code").equals("LOGIN_FAIL")) {
                Toast.makeText(context, context.getResources().getString(R.string.msg_e_401_login_fail),
                        Toast.LENGTH_LONG).show();
                // The toast and clearSession both happen here, so a caller only needs to stop on
                // the returned false.
                ApplicationController.getInstance().clearSession();
                return false;
            }
        } catch (Exception ex) {
            // Any exception counts as a failed check, and the session is not cleared on this path.
            return false;
        }
        return true;
    }

    public static void getConfigPrice(String service, int face, int isPrepaid, ResponseHandler handler) {
        // Parameter names differ from query keys: isPrepaid goes out as repeat and face as value.
        getApi("topup/get-config-price?type=" + service + "&repeat=" + isPrepaid + "&value=" + face, handler);
    }

    public static void requestTopup(String service, int face, int isPrepaid, String phone, int isOrder, String orderData, ResponseHandler handler) {
        // isPrepaid maps to repeat and isOrder to prepaid. orderData is sent encoded under the
        // password key, along with the encoded phone number and the fixed version value.
        getApi("topup/request-topup?type=" + service + "&repeat=" + isPrepaid + "&value=" + face + "&number=" + Uri.encode(phone) + "&prepaid=" + isOrder + "&password=" + Uri.encode(orderData) + "&version=1000001", handler);
    }

    /**
     * Only email and body are encoded. Type, value, provider and quantity come straight from the
     * order, so they must already be URL-safe.
     */
    public static void requestCardTopup(TopupOrder order, String body, ResponseHandler handler) {
        String email = Uri.encode(order.getEmail(), "UTF-8");
        String api = "buy-card/request-topup?type=" + order.getType()
                + "&value=" + order.getValue()
                + "&telco=" + order.getProvider()
                + "&quantity=" + order.getQuantity()
                + "&email=" + email
                + "&password=" + Uri.encode(body);
        getApi(api, handler);
    }

    public static void getTopupRequestList(int desc, ResponseHandler handler) {
        // desc is sent as the active flag.
        getApi("topup/topup-request-list?active=" + desc, handler);
    }

    public static void getCardTopupRequestList(int desc, ResponseHandler handler) {
        getApi("buy-card/topup-request-list?active=" + desc, handler);
    }

    public static void getCardTopupListByScheduler(long schedulerId, ResponseHandler handler) {
        // Same endpoint as getCardTopupListByTransaction, filtered by scheduler id instead of
        // transaction id.
        getApi("buy-card/card-topup-list?scheduler_id=" + schedulerId, handler);
    }

    public static void getCardTopupListByTransaction(long transId, ResponseHandler handler) {
        getApi("buy-card/card-topup-list?trans_id=" + transId, handler);
    }


    public static void getDepositTopupList(ResponseHandler handler) {
        getApi("topup/deposit-topup-list", handler);
    }

    public static void getTransactionHistory(int page, ResponseHandler handler) {
        getApi("transaction/history", handler);
    }

    public static void deleteTopupRequest(int requestId, ResponseHandler handler) {
        getApi("topup/delete-topup-request?id=" + requestId, handler);
    }

    public static void getBankList(ResponseHandler handler) {
        getApiWithDefaultTag("banner/get-banks", handler);
    }

    public static void getPackages3g(ResponseHandler handler) {
        getApiWithDefaultTag("package3g", handler);
    }

    /**
     * Fetches the whole package list and keeps the first entry whose id equals packageId. On a
     * match it fills a Package3g, stores it in app state, and passes the full list reply, not only
     * the match, to handler.onResult. No match or a JSON error ends in handler.onFinish, and so
     * does a failed request through the wrapper's onFinish. handler is called without a null
     * check.
     */
    public static void getPackage3gById(final int packageId, final ResponseHandler handler) {
        getApiWithDefaultTag("package3g", new ResponseHandler() {
            @Override
            public boolean onResult(JSONObject obj) {
                try {
                    JSONArray packageArray = obj.getJSONArray("packages");
                    for (int i = 0; i < packageArray.length(); i++) {
                        JSONObject packageObj = packageArray.getJSONObject(i);
                        // A new Package3g is created for every entry, but only the matching one is
                        // filled and kept.
                        Package3g pk3g = new Package3g();

                        // optInt yields 0 when id is missing or not a number, so a packageId of 0
                        // would match such an entry.
                        int id = packageObj.optInt("id");
                        if (id != packageId) continue;
                        pk3g.setName(packageObj.optString("name"));
                        pk3g.setNetwork(packageObj.optString("network"));
                        pk3g.setServiceNumber(packageObj.optString("service_number"));
                        pk3g.setUnregServiceNumber(packageObj.optString("unreg_service_number"));

                        pk3g.setRegSms(packageObj.optString("mo_reg"));
                        pk3g.setUnregSms(packageObj.optString("mo_unreg"));
                        pk3g.setPrice(packageObj.optInt("cost"));
                        pk3g.setBlockPrice(packageObj.optInt("cost_extra"));
                        pk3g.setPeriodDays(packageObj.optInt("period"));
                        pk3g.setBlockKb(packageObj.optInt("block"));
                        // The server key is spelled volumn and must stay that way to read this
                        // field.
                        pk3g.setDataMb(packageObj.optInt("volumn"));
                        pk3g.setId(packageObj.optInt("id"));

                        // Stored before the handler runs, so handler code can read the package
                        // back from app state.
                        ApplicationController.getInstance().getAppState().setDataPackage(pk3g);
                        handler.onResult(obj);
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached when no entry matched or parsing threw; false is returned in both cases.
                handler.onFinish();
                return false;
            }

            @Override
            public void onFinish() {
                handler.onFinish();
            }
        });
    }

    public static void getBalance(int useLimit, String userId, boolean reset, ResponseHandler handler) {
        // the app token is kept out of the log
        JLog.d("Token", "russia useCache: " + reset);
        // userId is sent under the type key and useLimit under last_id.
        getApi("user/get-balance-v2?type=" + userId + "&last_id=" + useLimit, handler);
    }


    public static void logout(ResponseHandler handler) {
        getApi("user/logout", handler);
    }

    public static void resetPassword(ResponseHandler handler) {
        getApi("user/reset-password", handler);
    }

    // CTV
    public static void enterCtvCode(String number, ResponseHandler handler) {
        // number is placed unencoded as id; getCtvUserInfo below does the same.
        getApi("ctv/enter-ctv-code?id=" + number, handler);
    }

    public static void getCtvUserInfo(String number, ResponseHandler handler) {
        getApi("ctv/get-user-info?id=" + number, handler);
    }

    public static void ctvTransfer(int amount, String receiverId, String userPass, String message, ResponseHandler handler) {
        // Text values are encoded; amount is an int and needs no encoding.
        getApi("ctv/transfer?id=" + Uri.encode(receiverId) + "&amount=" + amount + "&password=" + Uri.encode(userPass) + "&message=" + Uri.encode(message), handler);
    }

    // end CTV

    // ADS

    public static void getAdsBanner(Context context, ResponseHandler handler) {
        String params = buildDeviceParams(context);
        // The device fragment from buildDeviceParams follows the fixed parameters and is sent
        // through the shared cached path.
        getApiWithDefaultTag("ads/get-banner?imei=&" + params, handler);
    }

    public static void getBannerUtil(ResponseHandler handler) {
        getApiWithDefaultTag("banner/util", handler);
    }

    // end ADS


    // Bill

    public static void queryBill(String customerCode, String customerId, int serviceId, ResponseHandler handler) {
        // customerCode fills service_code unencoded, while customerId fills customer_code encoded;
        // sub_service_id and version=1 follow.
        getApi("bill-paying-service/query?service_code=" + customerCode + "&customer_code=" + Uri.encode(customerId, "UTF-8") + "&sub_service_id=" + serviceId + "&version=1", handler);
    }

    public static void getBillService(String serviceCode, ResponseHandler handler) {
        getApiWithDefaultTag("bill-paying-service/get-service?service_code=" + serviceCode, handler);
    }

    public static void payBill(String serviceCode, String customerCode, int subServiceId, int amount, String body, int isRemind, String key, ResponseHandler handler) {
        // Every text value is encoded, including body under password and key; isRemind goes out as
        // remind.
        getApi("bill-paying-service/pay?service_code=" + Uri.encode(serviceCode) + "&customer_code=" + Uri.encode(customerCode)
                + "&sub_service_id=" + subServiceId + "&amount=" + amount + "&password=" + Uri.encode(body) + "&remind=" + isRemind + "&key=" + Uri.encode(key), handler);
    }

    // end Bill

    public static void updateCard(int schedulerId, int isRead, int isDel, ResponseHandler handler) {
        // schedulerId is sent under the card_id key.
        getApi("buy-card/update-card?card_id=" + schedulerId + "&is_read=" + isRead + "&is_deleted=" + isDel, handler);
    }

    public static void sendCardMail(int id, ResponseHandler handler) {
        getApi("buy-card/send-mail?scheduler_id=" + id, handler);
    }

    public static void getDualSimConfig(String mnf, String model, String uriCall, String uriSms, ResponseHandler handler) {
        // All four values are encoded, and the request uses the cached path with the default tag.
        String api = "dual-sim/get-config?manufacturer=" + Uri.encode(mnf, "UTF-8") + "&model=" + Uri.encode(model, "UTF-8") + "&call_log=" + Uri.encode(uriCall, "UTF-8") + "&sms_log=" + Uri.encode(uriSms, "UTF-8");
        getApiWithDefaultTag(api, handler);
    }

    // Viettel

    public static void signinViettel(String username, String password, ResponseHandler handler) {
        // Calls an outside service on its own host through postRequest, so no app token headers or
        // device parameters are attached; username and password are encoded into the query.
        postRequest("https://apivtp.vietteltelecom.vn:6768/apiv2.php/getSignin3?username=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&device_id=&device_name=", handler);
    }

    public static void getViettelAccountInfo(Context context, ResponseHandler handler) {
        // The token is read from AppPreferences on each call, so a token saved after reToken is
        // used by the next call.
        postRequest("https://apivtp.vietteltelecom.vn:6768/apiv2.php/viewAccountInfo?token=" + AppPreferences.getMyVietteltoken(context), handler);
    }

    public static void get3gInfo(Context context, ResponseHandler handler) {
        postRequest("https://apivtp.vietteltelecom.vn:6768/apiv2.php/get3gInfo?token=" + AppPreferences.getMyVietteltoken(context), handler);
    }

    public static void getDataList(Context context, ResponseHandler handler) {
        postRequest("https://apivtp.vietteltelecom.vn:6768/apiv2.php/getDataList?token=" + AppPreferences.getMyVietteltoken(context), handler);
    }

    public static void buyData(Context context, String dataServiceNumber, ResponseHandler handler) {
        // dataServiceNumber is placed raw as package_name after the stored token.
        postRequest("https://apivtp.vietteltelecom.vn:6768/apiv2.php/buyData?token=" + AppPreferences.getMyVietteltoken(context) + "&package_name=" + dataServiceNumber, handler);
    }

    public static void getOtp(String phoneNumber, ResponseHandler handler) {
        // phoneNumber is sent unencoded as msisdn.
        postRequest("https://apivtp.vietteltelecom.vn:6768/apiv2.php/getOtp?msisdn=" + phoneNumber, handler);
    }

    public static void getCaptcha(ResponseHandler handler) {
        // Goes through getRequest as a GET, so appendDeviceParams adds os_version, os_name and
        // app_version to this outside URL as well.
        getRequest("https://apivtp.vietteltelecom.vn:6768/apiv2.php/getCaptcha", handler);
    }

    /**
     * keyRefresh is read from the stored JSON and stays an empty string when nothing is stored or
     * the key is absent; the request is still sent in that case.
     */
    public static void reToken(Context context, ResponseHandler handler) {
        JSONObject userAndpass = AppPreferences.getUserAndPass(context);
        String keyRefresh = "";
        if (userAndpass != null && userAndpass.has("keyRefresh")) {
            keyRefresh = userAndpass.optString("keyRefresh");
        }
        postRequest("https://apivtp.vietteltelecom.vn:6768/apiv2.php/reToken?keyRefresh=" + keyRefresh, handler);
    }

    public static void registerViettelV2(String captcha, String sid, String username, String password1, String password2, String otpCode, ResponseHandler handler) {
        // Every value is encoded, including both password fields and the OTP code.
        postRequest("https://apivtp.vietteltelecom.vn:6768/apiv2.php/registerV2?captcha=" + Uri.encode(captcha) + "&sid=" + Uri.encode(sid) + "&username=" + Uri.encode(username) + "&password=" + Uri.encode(password1) + "&password_again=" + Uri.encode(password2) + "&otp_code=" + Uri.encode(otpCode), handler);
    }

    // end Viettel


    public static void getCardProviderList(ResponseHandler handler) {
        // Read through the cached path under the default tag.
        getApiWithDefaultTag("buy-card/get-provider-list-v2?os=android", handler);
    }

    public static void getTopupConfig(ResponseHandler handler) {
        getApiWithDefaultTag("topup/get-config-v3", handler);
    }

    public static void getLixiList(ResponseHandler handler) {
        getApi("lixi/list", handler);
    }

    public static void getDepositTopupHistory(ResponseHandler handler) {
        getApi("topup/deposit-topup-list", handler);
    }

    public static void confirmScheduler(String data, String body, ResponseHandler handler) {
        // Encodes with AppUtils.urlEncode instead of Uri.encode for both values.
        getApi("topup/confirm-scheduler?data=" + AppUtils.urlEncode(data) + "&password=" + AppUtils.urlEncode(body), handler);
    }

    public static void getBankTransfers(int status, ResponseHandler handler) {
        // The status is part of the tag, so calls for different statuses do not cancel each other.
        getWithHeaders("https://paymentapp.example/api/" + "bank-transfer/list?status=" + status, createHeaders(), handler, "transfer_get_transfers" + status);
    }

    public static void getTransferHistory(ResponseHandler handler) {
        // Three statuses are sent as one comma-separated value, under a tag separate from every
        // getBankTransfers tag.
        String param = "1,2,10";
        getWithHeaders("https://paymentapp.example/api/" + "bank-transfer/list?status=" + AppUtils.urlEncode(param), createHeaders(), handler, "transfer_get_transfers_history");
    }

    public static void getTransferPayees(final ResponseHandler handler) {
        // Each bank-transfer lookup below has its own tag, so a new call only cancels a pending
        // call of the same lookup.
        getWithHeaders("https://paymentapp.example/api/" + "bank-transfer/list-payee", createHeaders(), handler, "transfer_get_payees");
    }

    public static void getTransferBanks(final ResponseHandler handler) {
        // Uses getWithMapHeaders, so this list and the province and branch lookups go through
        // JsonCacheRequest.
        getWithMapHeaders("https://paymentapp.example/api/" + "bank-transfer/list-bank", createHeaders(), handler, "transfer_get_banks");
    }

    public static void getTransferProviders(final String bankId, final ResponseHandler handler) {
        // Province lookup keyed by bank; a new call cancels a pending one under
        // transfer_get_provider even for a different bank.
        getWithMapHeaders("https://paymentapp.example/api/" + "bank-transfer/list-province?bank_id=" + AppUtils.urlEncode(bankId), createHeaders(), handler, "transfer_get_provider");
    }

    public static void getTransferBranches(final String bankId, final String provinceId, final ResponseHandler handler) {
        getWithMapHeaders("https://paymentapp.example/api/" + "bank-transfer/list-branch?bank_id=" + AppUtils.urlEncode(bankId)
                + "&province_id=" + AppUtils.urlEncode(provinceId), createHeaders(), handler, "transfer_get_branchs");
    }

    public static void getTransferAtmCardName(final String cardNumber, final ResponseHandler handler) {
        // Card name lookup through the non-cache path; the card number is encoded with
        // AppUtils.urlEncode.
        getWithHeaders("https://paymentapp.example/api/" + "bank-transfer/card-name?card_number=" + AppUtils.urlEncode(cardNumber), createHeaders(), handler, "transfer_get_atm");
    }

    public static void getTransferAccountInfo(String cardNumber, final String bankId, final ResponseHandler handler) {
        // Account lookup by card number and bank, both encoded, under tag transfer_get_stk.
        getWithHeaders("https://paymentapp.example/api/" + "bank-transfer/get-info?card_number=" + AppUtils.urlEncode(cardNumber)
                + "&bank_id=" + AppUtils.urlEncode(bankId), createHeaders(), handler, "transfer_get_stk");

    }

    /**
     * Builds the JSON body and posts it with token headers under tag transfer_create. Account
     * number, bank id, type, amount and description are put unconditionally, while the province
     * and branch fields are put only when non-empty. If a put throws, the error is printed and
     * whatever was already added is still posted.
     */
    public static void createBankTransfer(final CardInfo cardInfo, final String provinceId, final String provinceName, final String branchId,
                                          final String branchName, final long amount, final String desc, final ResponseHandler handler) {

        JSONObject params = new JSONObject();
        try {
            params.put("account_number", cardInfo.getAccountNumber());
            params.put("bank_id", cardInfo.getBankId());
            if (!TextUtils.isEmpty(provinceId))
                params.put("province_id", provinceId);
            if (!TextUtils.isEmpty(provinceName))
                params.put("province_name", provinceName);
            if (!TextUtils.isEmpty(branchId))
                params.put("branch_id", branchId);
            if (!TextUtils.isEmpty(branchName))
                params.put("branch_name", branchName);
            params.put("type", cardInfo.getType());
            params.put("amount", amount);
            params.put("description", desc);


        } catch (Exception e) {
            e.printStackTrace();
        }
        // The whole body is written to the debug log before sending.
        Log.d("PAYAPP", "params: " + params.toString());
        postJsonWithHeaders("https://paymentapp.example/api/" + "bank-transfer/create", createHeaders(), params, handler, "transfer_create");
    }

    public static void cancelTransfer(String transferId, final ResponseHandler handler) {
        JSONObject params = new JSONObject();
        try {
            // The body holds only transfer_id; a failed put is printed and an empty object is
            // still posted.
            params.put("transfer_id", transferId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        postJsonWithHeaders("https://paymentapp.example/api/" + "bank-transfer/cancel", createHeaders(), params, handler, "transfer_cancel");
    }

    public static void confirmTransfer(String code, final ResponseHandler handler) {
        JSONObject params = new JSONObject();
        try {
            // The confirmation code travels in the body under the key password.
            params.put("password", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        postJsonWithHeaders("https://paymentapp.example/api/" + "bank-transfer/confirm", createHeaders(), params, handler, "transfer_confirm");
    }

    public static void deleteTransferPayee(String transferId, final ResponseHandler handler) {
        JSONObject params = new JSONObject();
        try {
            // The id is sent as payee_id under tag transfer_cancel_payee, separate from
            // cancelTransfer's tag.
            params.put("payee_id", transferId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        postJsonWithHeaders("https://paymentapp.example/api/" + "bank-transfer/delete-payee", createHeaders(), params, handler, "transfer_cancel_payee");
    }


    public static void getApiWithParams(String api, Map<String, String> params, ResponseHandler handler) {
        // Non-cache variant; see getApiWithParamsFlag.
        getApiWithParamsFlag(api, params, handler, false);
    }

    /**
     * Appends each map entry as an encoded query parameter to the API path. The absolute URL then
     * goes to getWithMapHeaders when reset is true, or to getWithHeaders otherwise. Both append
     * device parameters and use api as the tag, so a new call for the same non-empty api cancels
     * one still pending. Example: api lixi/list with {page=2} becomes lixi/list?page=2 plus device
     * parameters. A null map adds nothing, and if building throws the bare path is used and the
     * params are dropped.
     */
    public static void getApiWithParamsFlag(final String api, Map<String, String> params, final ResponseHandler handler, boolean reset) {
        String absUrl;
        try {
            Uri parse = Uri.parse("https://paymentapp.example/api/" + api);
            Uri.Builder builder = parse.buildUpon();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }

            try {
                absUrl = builder.build().toString();

            } catch (Exception e) {
                e.printStackTrace();
                absUrl = "https://paymentapp.example/api/" + api;
            }
        } catch (Exception e) {
            e.printStackTrace();
            absUrl = "https://paymentapp.example/api/" + api;
        }
        if (reset) {
            getWithMapHeaders(absUrl, createHeaders(), handler, api);
        } else {
            getWithHeaders(absUrl, createHeaders(), handler, api);
        }
    }
}
