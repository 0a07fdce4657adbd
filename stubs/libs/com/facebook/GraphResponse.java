// Stand-in for the Facebook Android SDK's GraphResponse: a Graph API answer (null JSON on error).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final GraphRequest mRequest;
    private final JSONObject mJSONObject;
    private final String mError;

    GraphResponse(GraphRequest request, JSONObject jsonObject, String error) {
        mRequest = request;
        mJSONObject = jsonObject;
        mError = error;
    }

    public GraphRequest getRequest() {
        return mRequest;
    }

    public JSONObject getJSONObject() {
        return mJSONObject;
    }

    /** The error message, or null on success. */
    public String getErrorMessage() {
        return mError;
    }
}
