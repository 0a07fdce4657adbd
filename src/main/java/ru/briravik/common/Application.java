package ru.briravik.common;

import ru.briravik.network.RequestApi;
import ru.briravik.social.VkSocial;

/**
 * The app's Application: keeps itself for get() and sets up the request layer and the VK SDK.
 */
public class Application extends android.app.Application {

    private static Application sApplication;

    public static Application get() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;

        RequestApi.initialize(this);
        VkSocial.initSDK(this);
    }
}
