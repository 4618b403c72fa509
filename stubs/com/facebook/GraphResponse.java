// Stand-in for the Facebook SDK's com.facebook.GraphResponse (facebook-core): the JSON body of a Graph API
// answer, null when the request failed (the error message is in toString()).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject json;
    private final String errorMessage;

    private GraphResponse(JSONObject json, String errorMessage) {
        this.json = json;
        this.errorMessage = errorMessage;
    }

    static GraphResponse of(JSONObject json) {
        return new GraphResponse(json, null);
    }

    static GraphResponse error(String errorMessage) {
        return new GraphResponse(null, errorMessage);
    }

    public final JSONObject getJSONObject() {
        return json;
    }

    @Override
    public String toString() {
        return "{Response: " + (json != null ? json.toString() : "error: " + errorMessage) + "}";
    }
}
