// Stand-in for the VK Android SDK's VKAccessToken: the token that VKServiceActivity hands back,
// kept in memory as the current one once VKSdk.onActivityResult accepts it.
package com.vk.sdk;

public class VKAccessToken {
    private static VKAccessToken sCurrentToken;

    public String accessToken;
    public String userId;
    /** VK gives the e-mail with the token, not through users.get. */
    public String email;

    public VKAccessToken(String accessToken, String userId, String email) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.email = email;
    }

    public static VKAccessToken currentToken() {
        return sCurrentToken;
    }

    static void setCurrentToken(VKAccessToken token) {
        sCurrentToken = token;
    }
}
