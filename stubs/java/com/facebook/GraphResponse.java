// Stand-in for the Facebook SDK's Graph API answer (see StandInFacebook): its JSON, or an error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;
    private final FacebookException error;

    GraphResponse(JSONObject json, FacebookException error) {
        this.json = json;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    public FacebookException getError() {
        return error;
    }
}
