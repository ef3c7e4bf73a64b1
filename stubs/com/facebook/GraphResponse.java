// Stand-in for the Facebook SDK's response (see cloudgaming.InAppPurchaseClient): an object, an
// array or an error.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject object;
    private final JSONArray array;
    private final FacebookRequestError error;

    /**
     * Holds no request, connection or raw text, which the Facebook SDK's response also carries.
     */
    public GraphResponse(JSONObject object, JSONArray array, FacebookRequestError error) {
        this.object = object;
        this.array = array;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    public JSONArray getJSONArray() {
        return array;
    }

    @Override
    public String toString() {
        return "GraphResponse{object=" + object + ", array=" + array + ", error=" + error + '}';
    }
}
