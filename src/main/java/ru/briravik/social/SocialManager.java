package ru.briravik.social;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

/**
 * The class manager for authorization of networks
 */
public class SocialManager {
    private static HashMap<String, Social> sSocials = new HashMap<>();

    public static void addSocial(Social social, String type) {
        sSocials.put(type, social);
    }

    /**
     * Start login to the social network
     *
     * @param activity  activity context is needed for correct receipt of data
     * @param socialTag tag social network
     */
    public static void loginInSocial(Activity activity, String socialTag) {
        Social social = sSocials.get(socialTag);
        if (social != null) {
            social.login(activity);
        }
    }

    /**
     * The main method which should be invoked with the activity if has to be implemented
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Social value : sSocials.values())
            value.onActivityResult(requestCode, resultCode, data);
    }
}
