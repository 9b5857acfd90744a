/*
 * Keeps two lazily created, process-wide Volley request queues on the application context: the
 * default one and one built on HurlStack. It also applies a shared retry policy to requests. The
 * getters are synchronized, so concurrent first calls create only one queue of each kind.
 */
package com.ralmetor.archisnapper5.data.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.ralmetor.archisnapper5.App;

@Deprecated
public class VolleyManager {
    private static RequestQueue mRequestQueue;
    private static RequestQueue mRequestQueueHurlStack;

    public static synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(App.getAppContext());
        }
        return mRequestQueue;
    }

    public static synchronized RequestQueue getRequestQueueHurlStack() {
        if (mRequestQueueHurlStack == null) {
            mRequestQueueHurlStack = Volley.newRequestQueue(App.getAppContext(), 
            new HurlStack());
        }
        return mRequestQueueHurlStack;
    }

    /**
     * The initial timeout is 180000 ms (180 s), with 1 retry and a backoff multiplier of 1.0, so
     * the retry also waits 180 s. A null request is ignored.
     */
    public static void addTimeoutToRequestQueue(final Request request) {
        if (request != null) {
            request.setRetryPolicy(new DefaultRetryPolicy(180000,
                    1, 1.0f));
        }
    }

}
