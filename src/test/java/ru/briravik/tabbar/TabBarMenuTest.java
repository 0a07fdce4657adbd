package ru.briravik.tabbar;

import org.junit.Test;

import static org.junit.Assert.fail;

/** The tab bar's selection rule; SettingsTest drives the tabs from the screens. */
public class TabBarMenuTest {

    @Test
    public void unknownTabIdsAreRejected() {
        for (int id : new int[]{-1, 3}) {
            try {
                TabBarMenu.MenuItem.fromId(id);
                fail("tab id " + id + " taken");
            } catch (IllegalArgumentException expectedError) {
            }
        }
    }
}
