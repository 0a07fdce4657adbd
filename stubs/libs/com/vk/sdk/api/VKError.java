// Stand-in for the VK Android SDK's VKError: why a sign-in step or an API request failed.
package com.vk.sdk.api;

public class VKError {
    /** The user left the sign-in screen (here: no account was given). */
    public static final int VK_CANCELED = -102;
    /** The API answered with an error. */
    public static final int VK_API_ERROR = -101;

    public int errorCode;
    public String errorMessage;

    public VKError(int errorCode) {
        this(errorCode, null);
    }

    public VKError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "VKError{" + errorCode + (errorMessage != null ? ", " + errorMessage : "") + "}";
    }
}
