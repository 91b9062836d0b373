/*
 * Two callbacks: one takes a parsed JSON object and returns a flag, and one takes nothing.
 */
package com.peltelix.api;

import org.json.JSONObject;

public interface ResponseHandler {
    boolean onResult(JSONObject response);
    void onFinish();
}
