/*
 * Part of the stand-in for the Facebook Android SDK (no counterpart in the real SDK): reads the
 * JSON file of Graph answers that the stand-in login and GraphRequest answer from.
 *
 * Where: the file named by the system property "facebook.graph", else the class-path resource
 * /facebook-graph.json.
 * Shape:
 *   {
 *     "access_token": "...",          (optional; the token given at login, else the user id)
 *     "me": { "id": "...", ... },     (the answer to "me"; its id is the signed-in user)
 *     "paths": {                      (the answer to any other path, keyed without leading "/")
 *       "<user id>/albums": {"data": [...]},
 *       "<album id>/photos": {"data": [...]},
 *       "<photo id>/picture": {"data": {"url": "..."}}
 *     }
 *   }
 * A path the file lacks answers {"data": []}.
 */
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class GraphData {

    public static final String FILE_PROPERTY = "facebook.graph";
    private static final String DEFAULT_RESOURCE = "/facebook-graph.json";

    private GraphData() {
    }

    /** Reads the whole Graph file afresh. */
    public static JSONObject load() throws IOException, JSONException {
        String path = System.getProperty(FILE_PROPERTY);
        InputStream in;
        if (path != null && path.length() > 0) {
            in = new FileInputStream(path);
        } else {
            in = GraphData.class.getResourceAsStream(DEFAULT_RESOURCE);
            if (in == null) {
                throw new FileNotFoundException("class-path resource " + DEFAULT_RESOURCE);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            in.close();
        }
    }

    /** The answer the file gives to a GET of graphPath. */
    static JSONObject answer(JSONObject graph, String graphPath) throws JSONException {
        String key = normalise(graphPath);
        if (key.equals("me")) {
            return graph.getJSONObject("me");
        }
        JSONObject paths = graph.optJSONObject("paths");
        if (paths != null && paths.has(key)) {
            return paths.getJSONObject(key);
        }
        JSONObject empty = new JSONObject();
        empty.put("data", new JSONArray());
        return empty;
    }

    /** "/123/albums?x=y" and "123/albums/" both become "123/albums". */
    private static String normalise(String graphPath) {
        String key = graphPath == null ? "" : graphPath.trim();
        int query = key.indexOf('?');
        if (query >= 0) {
            key = key.substring(0, query);
        }
        while (key.startsWith("/")) {
            key = key.substring(1);
        }
        while (key.endsWith("/")) {
            key = key.substring(0, key.length() - 1);
        }
        return key;
    }
}
