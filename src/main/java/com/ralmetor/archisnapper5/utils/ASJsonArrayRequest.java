package com.ralmetor.archisnapper5.utils;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

/**
 * GET request whose answer is a JSON array (the paged index and summary downloads).
 */
public class ASJsonArrayRequest extends JsonArrayRequest {

    public ASJsonArrayRequest(String url, Response.Listener<JSONArray> listener,
                              Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }
}
