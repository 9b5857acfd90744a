/*
 * Sends a request with the given form parameters and returns the response body untouched as a byte
 * array. Volley calls parseNetworkResponse first and deliverResponse after it, and deliverResponse
 * passes the bytes to the listener. Failures go to the error listener handed to the superclass.
 */
package com.ralmetor.archisnapper5.helpers;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request that hands the raw bytes of the answer (e.g. a downloaded file) to its listener.
 */
public class InputStreamVolleyRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> listener;
    private final Map<String, String> params;

    public InputStreamVolleyRequest(int method, String url, Response.Listener<byte[]> listener,
                                    Response.ErrorListener errorListener, HashMap<String, String> params) {
        super(method, url, errorListener);
        // With caching off, each request goes to the network, and no body is kept in Volley's
        // cache.
        setShouldCache(false);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The body is passed on as raw bytes with no decoding. Cache headers are still parsed into
        // the entry Volley expects.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }
}
