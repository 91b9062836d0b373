/*
 * Delivers a result as a raw string or as a JSON object.
 */
package com.peltelix.listener;

import org.json.JSONObject;

public interface ResultCallback {
    void onStringResult(String result);
    void onJsonResult(JSONObject jsonResult);
}
