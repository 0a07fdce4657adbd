// Stand-in for the VK Android SDK's VKCallback: the result of a sign-in step (wakeUpSession, login).
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<RESULT> {
    void onResult(RESULT res);

    void onError(VKError error);
}
