/*
 * Checks that each launch resumes at the step the user last reached. It also checks that a launch
 * after the first load shows the stored data without loading it again, with restartProcess
 * separating the launches.
 */
package ru.briravik;

import android.app.Activity;

import org.junit.Test;

import ru.briravik.db.storages.ShopStorage;
import ru.briravik.screens.firststart.FirstStartActivity;
import ru.briravik.screens.interests.InterestsActivity;
import ru.briravik.screens.login.LoginActivity;
import ru.briravik.screens.profile.ProfileActivity;
import ru.briravik.screens.sales.SalesActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTest {

    @Test
    public void launchOpensTheSavedStepAndASecondLaunchKeepsTheData() throws Exception {
        host.locate(55.7558, 37.6173);
        assertTrue(host.launch() instanceof LoginActivity);
        Activity login = host.locate(55.7558, 37.6173);
        assertTrue(click(host, login, R.id.entry_button) instanceof ProfileActivity);

        // After the restart, the launch must land on the profile step reached before it.
        restartProcess();
        Activity profile = host.launch();
        assertTrue(profile.getClass().getName(), profile instanceof ProfileActivity);
        assertTrue(click(host, profile, R.id.not_no_button) instanceof InterestsActivity);
        assertTrue(click(host, host.front(), R.id.not_no_button) instanceof FirstStartActivity);
        await(() -> host.front() instanceof SalesActivity);
        int shops = ShopStorage.get(host.front()).getShops().size();
        // The shop and token.php counts taken here are compared after the next restart.
        int tokens = server.posted("token.php").size();

        restartProcess();
        Activity sales = host.launch();
        assertTrue(sales.getClass().getName(), sales instanceof SalesActivity);
        assertEquals(shops, ShopStorage.get(sales).getShops().size());
        // An unchanged token.php count shows that the first load did not run again.
        assertEquals("no first load again", tokens, server.posted("token.php").size());
    }
}
