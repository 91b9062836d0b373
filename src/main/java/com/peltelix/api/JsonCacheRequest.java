/*
 * Runs a Volley request whose response body is decoded into a JSONObject and cached with fixed
 * lifetimes instead of the server's caching headers. parseNetworkResponse decodes the bytes and
 * passes them to Response.success along with the cache entry built by parseCacheHeaders. Any
 * charset or JSON failure becomes a ParseError.
 */
package com.peltelix.api;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class JsonCacheRequest extends JsonRequest<JSONObject> {

    public JsonCacheRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                     Response.ErrorListener errorListener) {
        // A null body object is passed on as a null string, so no request body is sent.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(
            NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            return Response.success(
                    new JSONObject(jsonString),
                    parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        // The soft lifetime is 6 h = 21,600,000 ms and the hard lifetime is 72 h = 259,200,000 ms.
        // Both are counted from the moment of parsing, not from the server Date.
        final long cacheHitButRefreshed = 6 * 60 * 60 * 1000;
        final long cacheExpired = 72 * 60 * 60 * 1000;

        long now = System.currentTimeMillis();

        Map<String, String> headers = response.headers;
        // Stays 0 when the response has no Date header.
        long serverDate = 0;
        String serverEtag;
        String headerValue;

        headerValue = headers.get("Date");
        if (headerValue != null) {
            serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }

        serverEtag = headers.get("ETag");

        // Past softTtl, Volley serves the cached copy and refreshes it. Past ttl, the entry counts
        // as expired and is fetched again.
        final long cacheSoftExpired = now + cacheHitButRefreshed;
        final long cacheHardExpired = now + cacheExpired;

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.softTtl = cacheSoftExpired;
        entry.ttl = cacheHardExpired;
        entry.serverDate = serverDate;
        entry.responseHeaders = headers;

        return entry;
    }
}
