// Stand-in for the VK Android SDK's VKResponse: the parsed answer of an API method.
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {
    public VKRequest request;
    public JSONObject json;
    public String responseString;

    VKResponse(VKRequest request, JSONObject json) {
        this.request = request;
        this.json = json;
        this.responseString = json.toString();
    }
}
