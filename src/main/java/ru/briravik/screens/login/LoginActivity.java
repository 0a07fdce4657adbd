/*
 * Full-screen host for LoginFragment. Results that arrive at the activity, such as the answer to
 * the location settings dialog that LoginFragment starts with the activity, are passed to the
 * fragment in the container before the default handling runs.
 */
package ru.briravik.screens.login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import ru.briravik.R;
import ru.briravik.common.FragmentActivity;

public class LoginActivity extends FragmentActivity {
    @Override
    protected Fragment createFragment() {
        return LoginFragment.newInstance();
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The fragment may not be attached yet, in which case only the default handling runs.
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
