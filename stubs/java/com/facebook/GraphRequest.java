/*
 * Stand-in for the Facebook Android SDK's GraphRequest. Instead of calling graph.facebook.com it
 * answers from the JSON file of Graph answers (see GraphData): "me" gives the file's me object,
 * any other path its entry under "paths", and a path the file lacks {"data": []}. The answer is
 * delivered asynchronously on the main thread, as the real executeAsync does. The parameters
 * (fields, type, redirect) are kept but do not change the answer.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class GraphRequest {

    private static final String TAG = "GraphRequest";

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken,
                                            final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    String getGraphPath() {
        return graphPath;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                try {
                    answer = GraphData.answer(GraphData.load(), graphPath);
                } catch (IOException | JSONException e) {
                    Log.e(TAG, httpMethod + " " + graphPath + " " + parameters
                            + ": cannot answer from the Graph file: " + e.getMessage());
                }
                GraphResponse response = new GraphResponse(GraphRequest.this, answer);
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    @Override
    public String toString() {
        return "GraphRequest{" + httpMethod + " " + graphPath + ", token=" + accessToken
                + ", parameters=" + parameters + "}";
    }
}
