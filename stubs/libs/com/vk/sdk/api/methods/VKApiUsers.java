// Stand-in for the VK Android SDK's VKApiUsers: the "users.*" API methods.
package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

public class VKApiUsers {
    public VKRequest get(VKParameters params) {
        return new VKRequest("users.get", params);
    }
}
