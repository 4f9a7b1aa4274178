// Stand-in for Facebook's Graph server (part of the sign-in service, which is not rebuilt here):
// an in-memory graph of JSON objects by path, filled by whoever plays the server's data.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class GraphServer {
    private static final Map<String, JSONObject> objects = new HashMap<String, JSONObject>();
    private static int lastId = 0;

    /** Puts an object at a path such as "/me" or "/me/friends", as the server's data. */
    public static synchronized void put(String path, JSONObject object) {
        objects.put(normalize(path), object);
    }

    private static String normalize(String path) {
        return path.startsWith("/") ? path : "/" + path;
    }

    /**
     * GET answers the object at the path; POST keeps the parameters as a new object and answers
     * its id; DELETE removes the object at the path. Each needs an open session.
     */
    static synchronized Response answer(Session session, String path, Bundle parameters, HttpMethod method) {
        if (session == null || !session.isOpened()) {
            return error("An open session is required");
        }
        path = normalize(path);
        try {
            if (method == HttpMethod.GET) {
                return objects.containsKey(path) ? answer(objects.get(path)) : error("No object at " + path);
            } else if (method == HttpMethod.POST) {
                JSONObject posted = new JSONObject();
                if (parameters != null) {
                    for (String key : parameters.keySet()) {
                        posted.put(key, parameters.get(key));
                    }
                }
                String id = String.valueOf(++lastId);
                objects.put("/" + id, posted.put("id", id));
                return answer(new JSONObject().put("id", id));
            }
            return objects.remove(path) != null ? answer(new JSONObject().put("success", true))
                    : error("No object at " + path);
        } catch (JSONException e) {
            return error(e.getMessage());
        }
    }

    private static Response answer(final JSONObject object) {
        return new Response(new GraphObject() {
            public JSONObject getInnerJSONObject() {
                return object;
            }
        }, null);
    }

    private static Response error(String message) {
        return new Response(null, new FacebookRequestError(message));
    }
}
