package ru.briravik.social;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;

/**
 * Login in social network
 */
public interface Social {
    /**
     * The callback to work with information about user
     */
    interface UserInfoCallback {
        /**
         * Called when gets information about user
         *
         * @param profile {@link ru.briravik.social.Profile}
         */
        void getUserInfoCompleted(@Nullable Profile profile);
    }

    /**
     * Start login
     *
     * @param activity needs for branch web page for entering data
     */
    void login(Activity activity);

    /**
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
