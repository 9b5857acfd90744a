package com.ralmetor.archisnapper5.utils;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Request with a JSON object body and a JSON object answer. Without a method it is a POST when
 * there is a body, else a GET.
 */
public class ASJsonObjectRequest extends JsonObjectRequest {

    public ASJsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }

    public ASJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                               Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
}
