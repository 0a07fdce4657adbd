/*
 * Checks choosing interest categories on the interests screen, reached both at sign-up and from
 * settings, and the selection rules TagSelector applies. Screen tests tap rows and sub-tags
 * through the helpers at the end, then read the saved user's filter categories or the
 * filter_category_ids of the latest token.php body. One of them holds replies back to show a new
 * token is kept after its screen is left. Rule tests skip the screen: Tree builds a fixed tree,
 * tap mimics one tap, and checked prints the checked titles, so each expected string is the whole
 * state.
 */
package ru.briravik;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.arealidea.flowlayout_lib.TagView;
import ru.briravik.db.models.Category;
import ru.briravik.db.models.User;
import ru.briravik.db.utils.CategoryUtils;
import ru.briravik.screens.firststart.FirstStartActivity;
import ru.briravik.screens.interests.InterestsActivity;
import ru.briravik.screens.interests.strategy.TagSelector;
import ru.briravik.screens.sales.SalesActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Interests at sign-up and from settings, and the tag selection rules. */
public class InterestsTest extends AppTest {

    @Test
    public void interestsAtSignUpKeepTheChosenTags() throws Exception {
        host.locate(55.7558, 37.6173);
        host.launch();
        // locate returns the activity in front, so this call repeats the position and hands the
        // login screen to click.
        click(host, host.locate(55.7558, 37.6173), R.id.entry_button);
        Activity interests = click(host, host.front(), R.id.not_no_button);
        assertTrue(interests instanceof InterestsActivity);
        assertTrue(tag(interests, "Все").isChecked());

        // "Все" starts checked. Tapping it clears every row.
        tapRow(interests, "Все");
        assertFalse(tag(interests, "Развлечения").isChecked());
        tapRow(interests, "Еда и напитки");
        // Sub-tags live in the row's flow layout, which the row tap has just shown. The tags at
        // positions 1 and 2 get checked.
        tapSubTag(interests, "Еда и напитки", 1);
        tapSubTag(interests, "Еда и напитки", 2);
        tapRow(interests, "Развлечения");
        // The counter shows how many of the group's sub-tags are checked, here the two just
        // tapped.
        assertEquals("2", counter(interests, "Еда и напитки"));

        assertTrue(click(host, interests, R.id.save_button) instanceof FirstStartActivity);
        // Two sub-tags and the Развлечения row give three ids. After the load, the last token.php
        // body carries the same ids.
        assertEquals(Arrays.asList(11, 12, 40), ids(User.get(interests).getFilterCategories()));
        await(() -> host.front() instanceof SalesActivity);
        List<JSONObject> tokens = server.posted("token.php");
        assertEquals("[11,12,40]", tokens.get(tokens.size() - 1).getJSONArray("filter_category_ids").toString());
    }

    @Test
    public void interestsFromSettingsSendTheTokenRequestAndSaySo() throws Exception {
        Activity settings = click(host, signUp(), R.id.settings_image_button);
        Activity interests = click(host, settings, R.id.percent_relative_layout_6);
        assertTrue(interests instanceof InterestsActivity);
        assertTrue(tag(interests, "Все").isChecked());

        tapRow(interests, "Все");
        tapRow(interests, "Развлечения");
        // Counting first means the assertions below look at exactly the one request that the check
        // button adds.
        int sent = server.posted("token.php").size();
        assertTrue(click(host, interests, R.id.check_button_wrapper) == interests);

        List<JSONObject> tokens = server.posted("token.php");
        assertEquals(sent + 1, tokens.size());
        // Only Развлечения is left after clearing, so the body holds the single id [40].
        assertEquals(new JSONArray().put(40).toString(), tokens.get(sent).getJSONArray("filter_category_ids").toString());
        assertEquals(interests.getString(R.string.interests_updated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void interestsFromSettingsLeftBeforeTheReplyKeepTheNewToken() throws Exception {
        Activity settings = click(host, signUp(), R.id.settings_image_button);
        Activity interests = click(host, settings, R.id.percent_relative_layout_6);
        String token = User.get(interests).getToken();
        // Replies wait until reply.run(), so the screen can be left before the answer arrives. The
        // old token is read first for comparison.
        Runnable reply = holdRequests();
        click(host, interests, R.id.check_button_wrapper);
        assertEquals(settings, host.back());

        reply.run();
        // The late reply still replaces the saved token, although the screen that sent the request
        // is gone.
        assertNotEquals(token, User.get(settings).getToken());
    }

    @Test
    public void theAllTagChecksAndClearsEverything() {
        Tree tree = new Tree();
        // Checking "all" checks every tag, including the group's own a* and b. Unchecking it
        // clears the whole tree.
        tree.tap(0, null, true);
        assertEquals("all a a* a1 a2 b", tree.checked());
        tree.tap(0, null, false);
        assertEquals("", tree.checked());
    }

    @Test
    public void groupTagsFollowTheirChildren() {
        Tree tree = new Tree();
        // One child alone leaves its group unchecked. The second child completes the group and
        // checks a and a* too, but not "all", since b is off.
        tree.tap(1, 1, true);
        assertEquals("a1", tree.checked());
        tree.tap(1, 2, true);
        assertEquals("a a* a1 a2", tree.checked());
        // Losing a child unchecks a and a* but keeps the other child. Tapping a*, at position 0 in
        // the group, checks or clears the whole group.
        tree.tap(1, 1, false);
        assertEquals("a2", tree.checked());
        tree.tap(1, 0, true);
        assertEquals("a a* a1 a2", tree.checked());
        tree.tap(1, 0, false);
        assertEquals("", tree.checked());
    }

    @Test
    public void singleTagsCompleteOrBreakTheAllTag() {
        Tree tree = new Tree();
        tree.tap(1, 0, true);
        // A full group plus b covers every tag, so "all" turns on by itself. Unchecking b turns
        // "all" off again and leaves the group intact.
        tree.tap(2, null, true);
        assertEquals("all a a* a1 a2 b", tree.checked());
        tree.tap(2, null, false);
        assertEquals("a a* a1 a2", tree.checked());
        // With the group broken, only a1 stays. Adding b then leaves both a and "all" off.
        tree.tap(1, 2, false);
        tree.tap(2, null, true);
        assertEquals("a1 b", tree.checked());
    }

    /** "all", group "a" with its own "all" (a*), a1 and a2, and the single tag "b". */
    private static class Tree {
        final List<Category> main = new ArrayList<>();
        final Map<Category, List<Category>> groups = new HashMap<>();
        final TagSelector selector;

        Tree() {
            // Only a1, a2 and b carry non-zero ids (11, 12, 40), the same ids that the sign-up
            // test expects to be saved.
            main.addAll(Arrays.asList(new Category(0, "", "all"), new Category(0, "1", "a"), new Category(40, "", "b")));
            groups.put(main.get(1), Arrays.asList(new Category(0, "", "a*"), new Category(11, "1", "a1"),
                    new Category(12, "1", "a2")));
            // The selector gets these same lists, so its changes land on the categories that
            // checked later reads.
            selector = new TagSelector(main, groups);
        }

        /** As the screen does: the tapped tag takes the new state, then the selector applies the rules. */
        void tap(int position, Integer groupPosition, boolean checked) {
            (groupPosition == null ? main.get(position) : groups.get(main.get(position)).get(groupPosition))
                    .setChecked(checked);
            // position indexes main. A null groupPosition means the top-level tag itself;
            // otherwise it is the index in that group's list.
            selector.modifySelectedPosTag(position, groupPosition, checked);
        }

        /**
         * Walks main in order, with each group's sub-tags right after their parent, and joins the
         * checked titles with spaces. trim drops the leading space, and nothing checked gives "".
         */
        String checked() {
            StringBuilder titles = new StringBuilder();
            for (Category category : main) {
                append(titles, category);
                if (groups.containsKey(category)) {
                    for (Category sub : groups.get(category)) {
                        append(titles, sub);
                    }
                }
            }
            return titles.toString().trim();
        }

        private static void append(StringBuilder titles, Category category) {
            if (category.isChecked()) {
                titles.append(' ').append(category.getTitle());
            }
        }
    }

    private static List<Integer> ids(List<Category> categories) {
        List<Integer> ids = new ArrayList<>();
        for (int id : CategoryUtils.getFilterCategoryIds(categories)) {
            ids.add(id);
        }
        return ids;
    }

    /**
     * Searches only the rows laid out as children. A missing title fails the test with that title
     * rather than with a null pointer.
     */
    private static View row(Activity interests, String title) {
        RecyclerView list = view(interests, R.id.category_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tag_text_view)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static TagView tag(Activity interests, String title) {
        return row(interests, title).findViewById(R.id.tag_view);
    }

    private static String counter(Activity interests, String title) {
        return ((TextView) row(interests, title).findViewById(R.id.tags_counter_text_view)).getText().toString();
    }

    private void tapRow(Activity interests, String title) {
        row(interests, title).findViewById(R.id.tag_text_view).performClick();
        host.settle();
    }

    /**
     * Asserting the flow layout visible first makes a tap on a collapsed group fail here.
     */
    private void tapSubTag(Activity interests, String group, int position) {
        ViewGroup tags = row(interests, group).findViewById(R.id.tag_flow_layout);
        assertEquals(View.VISIBLE, tags.getVisibility());
        tags.getChildAt(position).performClick();
        host.settle();
    }
}
