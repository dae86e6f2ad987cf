package com.branezo.yome.background;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the app's requests to the backend: each call POSTs a map of form fields to
 * Config.URL + action and hands the JSON object of the reply back on the main thread.
 * All instances share one Volley request queue.
 */
public class YomeVolley {

    /**
     * Called on the main thread with the server's reply. A failed request (network error, timeout,
     * a reply that is not a JSON object) is only logged and this is not called.
     */
    public interface BackGroundObjResponse {
        void onResponse(JSONObject response);
    }

    private static final String TAG = "YomeVolley";
    /**
     * Same policy as GcmService.loadJoinerById: 80 seconds, sent once.
     */
    private static final int SOCKET_TIMEOUT = 80000;

    private static RequestQueue requestQueue;
    private static Context queueContext;

    private final Context context;

    public YomeVolley(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * One queue for the application; a new one is made only when the application context changes.
     */
    public static synchronized RequestQueue getRequestQueue(Context appContext) {
        if (requestQueue == null || queueContext != appContext) {
            if (requestQueue != null) {
                requestQueue.stop();
            }
            requestQueue = Volley.newRequestQueue(appContext);
            queueContext = appContext;
        }
        return requestQueue;
    }

    /**
     * POSTs params as a form to url and passes the parsed reply to backGroundObjResponse.
     * The map is copied now, so callers may change or reuse it right after the call. A param whose
     * value is null is left out of the form.
     *
     * @param url                   Config.URL + action
     * @param params                the form fields
     * @param backGroundObjResponse receives the reply on the main thread
     */
    public void getPostData(final String url, HashMap<String, String> params, final BackGroundObjResponse backGroundObjResponse) {
        final HashMap<String, String> formParams = new HashMap<>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                formParams.put(param.getKey(), param.getValue());
            } else {
                Log.w(TAG, "param " + param.getKey() + " is null, not sent to " + url);
            }
        }
        Log.d(TAG, "post " + url + " " + formParams);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject reply;
                try {
                    reply = new JSONObject(response);
                } catch (JSONException e) {
                    Log.e("getPostData ", "reply of " + url + " is not a JSON object: " + response);
                    return;
                }
                backGroundObjResponse.onResponse(reply);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("getPostData ", "server error " + url + " " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return formParams;
            }
        };
        RetryPolicy policy = new DefaultRetryPolicy(SOCKET_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        // Every action is a POST to the same script, so a cached reply would answer other params.
        request.setShouldCache(false);

        getRequestQueue(context).add(request);
    }
}
