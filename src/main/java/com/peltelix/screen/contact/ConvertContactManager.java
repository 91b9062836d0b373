/*
 * Supports moving phone numbers to new prefixes: it fetches a conversion config from the server,
 * reads the phone numbers of a picked contact, and rewrites a number's old prefix into its new
 * one. The config is a JSON object of keys to long values, turned into TimedToken entries, cached
 * in AppPreferences under one key and read back from there when the request finishes. The instance
 * is a process-wide singleton holding the ApplicationController from its first creation;
 * readPhoneContacts and convertNumberPrefix are static and do not use it.
 */
package com.peltelix.screen.contact;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.jiongbull.jlog.JLog;
import com.peltelix.ApplicationController;
import com.peltelix.AppPreferences;
import com.peltelix.R;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.card.PhoneNumberFormatter;
import com.peltelix.database.model.ChoiceOption;
import com.peltelix.database.model.KeyValue;
import com.peltelix.database.model.TimedToken;
import com.peltelix.listener.ResponseCallback;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class ConvertContactManager {
    private static final String TAG = "b";
    private static ConvertContactManager instance;
    private ApplicationController controller;

    /**
     * Synchronized so that concurrent first calls create a single instance; the controller passed
     * on later calls is ignored.
     */
    public static synchronized ConvertContactManager getInstance(ApplicationController controller) {
        if (instance == null) {
            instance = new ConvertContactManager(controller);
        }
        return instance;
    }

    private ConvertContactManager(ApplicationController controller) {
        this.controller = controller;
    }

    private void saveConfig(String data) {
        AppPreferences.getInstance(controller).putString("pref_config_convert_contacts_1", data);
    }

    /**
     * Returns null when nothing is stored, and an empty list when the stored text is not valid
     * JSON, since the parse failure leaves the initially empty list in place.
     */
    private ArrayList<TimedToken> loadConfig() {
        String data = AppPreferences.getInstance(controller).getString("pref_config_convert_contacts_1", null);
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        ArrayList<TimedToken> results = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(data);
            results = parseConfig(object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Each key becomes one token, and a value that is missing or cannot be read as a long becomes
     * 0.
     */
    private ArrayList<TimedToken> parseConfig(JSONObject object) {
        ArrayList<TimedToken> results = new ArrayList<>();
        String key;
        Iterator<String> iter = object.keys();
        while (iter.hasNext()) {
            key = iter.next();
            long value = object.optLong(key, 0);
            results.add(new TimedToken(key, value));
        }
        return results;
    }

    public void fetchConvertConfig(final ResponseCallback<ArrayList<TimedToken>> callback) {
        PeltelixApi.getApiWithParamsFlag("telecom/get-change-number-config", null, new ResponseHandler() {
            @Override
            public void onFinish() {
                // Answers from the cached copy: a non-empty stored config is reported as success,
                // anything else as a network error.
                ArrayList<TimedToken> config = loadConfig();
                if (config != null && !config.isEmpty()) {
                    callback.onSuccess(config);
                } else {
                    callback.onError(-1, controller.getResources().getString(R.string.msg_e_02_no_internet));
                }
            }

            @Override
            public boolean onResult(JSONObject response) {
                JLog.d(TAG, "loadConfigContacts:" + response.toString());

                JSONObject data = response.optJSONObject("data");

                int status = response.optInt("status", 0);
                // Only status 1 with a data object counts as success; the data is cached first so
                // onFinish can read it back.
                if (status == 1 && data != null) {
                    saveConfig(data.toString());

                    ArrayList<TimedToken> results = parseConfig(data);
                    callback.onSuccess(results);
                } else if (callback != null) {
                    callback.onError(status, controller.getResources().getString(R.string.msg_e_02_no_internet));
                }
                return false;
            }
        }, false);
    }

    /**
     * Works in two queries: the first row of contactUri gives the contact id, then every phone row
     * of that contact is read. Each non-empty number is normalised to digits, formatted, and
     * paired with the row's display name as key. A failure in either query keeps the entries built
     * so far, so the result may be empty but is never null.
     */
    public static ArrayList<KeyValue> readPhoneContacts(ApplicationController controller, Uri contactUri) {
        Cursor cursor = null;
        String contactId = null;
        ArrayList<KeyValue> results = new ArrayList<>();
        try {
            cursor = controller.getContentResolver().query(contactUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The first cursor is closed here before the variable is reused for the phone query.
            closeCursor(cursor);
        }

        if (!TextUtils.isEmpty(contactId)) {
            try {
                cursor = controller.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if (TextUtils.isEmpty(phoneNumber))
                            continue;
                        phoneNumber = AppUtils.normalizePhoneDigits(phoneNumber);
                        phoneNumber = PhoneNumberFormatter.format(phoneNumber);
                        KeyValue c = new KeyValue();
                        c.setKey(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                        c.setValue(phoneNumber);
                        results.add(c);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
            }
        }
        return results;
    }

    /**
     * Close errors are only logged, so cleanup in finally blocks does not throw.
     */
    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches oldPrefix against a fixed table of leading digits and swaps that start for its
     * replacement; since startsWith is checked first, replaceFirst rewrites the leading
     * occurrence. Example: oldPrefix 01201234567 gives newNumber 0701234567, and with a prefix
     * starting +84 newRaw becomes +84701234567. When nothing matches, the option is left
     * unchanged.
     */
    public static void convertNumberPrefix(ChoiceOption c, String prefix, String oldPrefix) {
        String newPrefix = null;
        if (oldPrefix.startsWith("0120")) {
            newPrefix = oldPrefix.replaceFirst("0120", "070");
        } else if (oldPrefix.startsWith("0121")) {
            newPrefix = oldPrefix.replaceFirst("0121", "079");
        } else if (oldPrefix.startsWith("0122")) {
            newPrefix = oldPrefix.replaceFirst("0122", "077");
        } else if (oldPrefix.startsWith("0126")) {
            newPrefix = oldPrefix.replaceFirst("0126", "076");
        } else if (oldPrefix.startsWith("0128")) {
            newPrefix = oldPrefix.replaceFirst("0128", "078");
        } else if (oldPrefix.startsWith("0123")) {
            newPrefix = oldPrefix.replaceFirst("0123", "083");
        } else if (oldPrefix.startsWith("0124")) {
            newPrefix = oldPrefix.replaceFirst("0124", "084");
        } else if (oldPrefix.startsWith("0125")) {
            newPrefix = oldPrefix.replaceFirst("0125", "085");
        } else if (oldPrefix.startsWith("0127")) {
            newPrefix = oldPrefix.replaceFirst("0127", "081");
        } else if (oldPrefix.startsWith("0129")) {
            newPrefix = oldPrefix.replaceFirst("0129", "082");
        } else if (oldPrefix.startsWith("016")) {
            newPrefix = oldPrefix.replaceFirst("016", "03");
        } else if (oldPrefix.startsWith("0186")) {
            newPrefix = oldPrefix.replaceFirst("0186", "056");
        } else if (oldPrefix.startsWith("0188")) {
            newPrefix = oldPrefix.replaceFirst("0188", "058");
        } else if (oldPrefix.startsWith("0199")) {
            newPrefix = oldPrefix.replaceFirst("0199", "059");
        }

        if (!TextUtils.isEmpty(newPrefix)) {
            // keep the international form when the stored number uses it
            String newRaw = prefix.startsWith("+84") ? "+84" + newPrefix.substring(1) : newPrefix;
            c.setNewNumber(newPrefix);
            c.setNewRaw(newRaw);
        }
    }

}
