// Stand-in for the Facebook SDK's Graph API request (see StandInFacebook): answered by the
// stand-in, on the main thread as the SDK does.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The answer is worked out at once on the calling thread, and only the callback waits for the
     * main thread. The SDK instead sends the request from a background task and returns that task.
     */
    public void executeAsync() {
        JSONObject json;
        try {
            json = StandInFacebook.graph(accessToken, graphPath, parameters, httpMethod);
        } catch (JSONException e) {
            json = null;
        }
        final GraphResponse response = new GraphResponse(json, json == null
                ? new FacebookException("Graph request failed: " + httpMethod + " " + graphPath) : null);
        StandInFacebook.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onCompleted(response);
            }
        });
    }
}
