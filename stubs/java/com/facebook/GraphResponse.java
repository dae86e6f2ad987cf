/*
 * Stand-in for the Facebook Android SDK's GraphResponse: the JSON answer to one GraphRequest,
 * or null when the Graph file could not be read.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final GraphRequest request;
    private final JSONObject jsonObject;

    GraphResponse(GraphRequest request, JSONObject jsonObject) {
        this.request = request;
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "GraphResponse{path=" + request.getGraphPath() + ", json=" + jsonObject + "}";
    }
}
