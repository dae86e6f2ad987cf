/*
 * Stand-in for the Facebook Android SDK's LoginManager. A login signs in the account described by
 * the JSON file of Graph answers (see com.facebook.GraphData): it sets the current AccessToken
 * (the file's "access_token", else the me object's id) and hands a LoginResult to the callback
 * registered last. If the file cannot be read the callback gets onError.
 */
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashSet;

public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager,
                                 FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Called by the stand-in LoginButton on a tap (not a method of the real SDK). */
    public void logInFromGraphFile(Collection<String> permissions) {
        AccessToken accessToken;
        try {
            JSONObject graph = GraphData.load();
            String userId = graph.getJSONObject("me").getString("id");
            String token = graph.has("access_token") ? graph.getString("access_token") : userId;
            accessToken = new AccessToken(token, userId);
        } catch (IOException | JSONException e) {
            if (callback != null) {
                callback.onError(new FacebookException("cannot read the Graph file: " + e.getMessage()));
            }
            return;
        }
        AccessToken.setCurrentAccessToken(accessToken);
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken, new LinkedHashSet<String>(permissions)));
        }
    }
}
