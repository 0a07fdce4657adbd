/*
 * End-to-end tests of the main sales screen and the discount card pager, each starting from a real
 * sign-up through openSalesAt or signUp, then driving views through the host and reading the map,
 * the card strip, the pages and the server's posted bodies. cards scrolls the strip position by
 * position to read descriptions, clickCard taps by description or index and returns whatever
 * activity the host settles on, and page takes the current fragment's view from the pager.
 * holdRequests delays replies to test late answers. Reflection reaches a private timer task and
 * the map fragment's location client. noLoaderThread checks thread names to prove the loader's
 * threads end.
 */
package ru.briravik;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import ru.briravik.db.models.Increase;
import ru.briravik.db.models.Stat;
import ru.briravik.db.storages.CodeStorage;
import ru.briravik.db.storages.IncreaseStorage;
import ru.briravik.db.storages.SpecificDiscountStorage;
import ru.briravik.db.storages.StatStorage;
import ru.briravik.db.utils.StatUtils;
import ru.briravik.screens.sales.IncreaseDiscountActivity;
import ru.briravik.screens.sales.OtherOffersActivity;
import ru.briravik.screens.sales.SalesActivity;
import ru.briravik.screens.sales.SalesPagerActivity;
import ru.briravik.services.DiscountPollService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and the discount card, each from a user who has just signed up. */
public class SalesTest extends AppTest {
    /**
     * Starting fix for most tests; from here the coffee shop at 55.7577, 37.6223 is about 380 m
     * away.
     */
    private static final double LAT = 55.7558;
    private static final double LON = 37.6173;

    @Test
    public void mainScreenShowsShopsOnTheMapAndCardsByDistance() throws Exception {
        Activity sales = openSalesAt(LAT, LON);

        GoogleMap map = map(sales);
        // The camera starts centred on the fix passed to openSalesAt.
        assertEquals(new LatLng(LAT, LON), map.getCameraPosition().target);
        List<LatLng> markers = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            markers.add(marker.getPosition());
        }
        // The five Moscow shops with an active flagman discount; 1007 is deleted, 1008 inactive.
        assertEquals(5, markers.size());
        // This is the bookshop's marker, the one left after the search below.
        assertTrue(markers.contains(new LatLng(55.7598, 37.628)));

        // History (the two shops whose radius the user entered) first, then nearest first.
        assertEquals("[Скидка 20% на любой кофе, Хлеб со скидкой 30% до закрытия, "
                + "Скидка 20% на любой кофе, Хлеб со скидкой 30% до закрытия, Кроссовки со скидкой 25%, "
                + "10% на все книги, Букет недели дешевле на 12%]", cards(sales).toString());

        // The map and the strip follow the user to the flower shop.
        sales = host.locate(55.7518, 37.629);
        // The same map object recentres on the new fix, and the bouquet card moves to index 2,
        // just after the two history cards, as now nearest.
        assertEquals(new LatLng(55.7518, 37.629), map.getCameraPosition().target);
        assertEquals("Букет недели дешевле на 12%", cards(sales).get(2));

        // Each toggle goes through the host, so the panel's visibility is settled before it is
        // read.
        View panel = view(sales, R.id.card_fragment_container);
        click(host, sales, R.id.card_toggle_button);
        assertEquals(View.GONE, panel.getVisibility());
        click(host, sales, R.id.card_toggle_button);
        assertEquals(View.VISIBLE, panel.getVisibility());

        click(host, sales, R.id.search_button);
        ((EditText) view(sales, R.id.search_edit_text)).setText("книг");
        // Settling lets the search text take effect on the map; only the bookshop's marker is
        // left.
        host.settle();
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(55.7598, 37.628), map.getMarkers().get(0).getPosition());
        // The bookshop's card opens the pager on its discount page.
        Activity pager = clickCard(sales, "10% на все книги");
        assertTrue(pager instanceof SalesPagerActivity);
        assertEquals("Книжная неделя", text(page(pager), R.id.title_text_view));
    }

    @Test
    public void cardShowsTheDiscountAndPagesThroughViewedOnes() throws Exception {
        Activity sales = openSalesAt(LAT, LON);
        // Opening by description takes the last match, so the nearest copy is tapped, not the
        // history one.
        Activity pager = clickCard(sales, "Скидка 20% на любой кофе");
        View page = page(pager);
        assertEquals("Кофе дня", text(page, R.id.title_text_view));
        // 180 at 20% gives 144.00; the full price is shown next to it.
        assertEquals("144.00", text(page, R.id.price_with_discount_text_view));
        assertEquals("180.00", text(page, R.id.price_text_view));
        // About 380 m from LAT, LON, shown as "0,4 км".
        assertEquals("0,4 км", text(page, R.id.distance_text_view));
        assertTrue(text(page, R.id.working_time_text_view).endsWith(" до 22:00"));
        RecyclerView related = page.findViewById(R.id.related_discount_recycler_view);
        assertEquals(1, related.getAdapter().getItemCount());
        assertEquals("Круассан со скидкой 15%", text(related.getChildAt(0), R.id.description_text_view));
        // Opening the card leaves a ViewDiscount stat for discount 1001.
        assertTrue(StatStorage.get(pager).getStats().stream().anyMatch(stat ->
                stat.getType() == Stat.Type.ViewDiscount && stat.getDiscountId() == 1001));

        page.findViewById(R.id.route_image_button).performClick();
        // The route button starts an activity whose data is a navigation URI built from the shop's
        // coordinates, read from the shadow application.
        assertEquals("google.navigation:q=55.7577,37.6223",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        sales = host.back();
        // A tap on the bakery's marker brings its card to the front of the strip.
        GoogleMap map = map(sales);
        // Markers are matched by LatLng equality; get() throws if no marker sits on the bakery.
        map.clickMarker(map.getMarkers().stream()
                .filter(marker -> marker.getPosition().equals(new LatLng(55.7553, 37.624))).findFirst().get());
        host.settle();
        RecyclerView strip = view(sales, R.id.card_recycler_view);
        // After the marker tap, the first fully visible position must be the bakery card; that
        // index is then used to open it.
        int first = ((LinearLayoutManager) strip.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        assertEquals("Хлеб со скидкой 30% до закрытия", text(card(strip, first), R.id.description_text_view));
        pager = clickCard(sales, first);
        assertEquals("Хлеб к ужину", text(page(pager), R.id.title_text_view));
        // Left goes back to the coffee page viewed before and right returns, so the pager keeps
        // viewed discounts in order.
        click(host, pager, R.id.left_button_wrapper);
        assertEquals("Кофе дня", text(page(pager), R.id.title_text_view));
        click(host, pager, R.id.right_button_wrapper);
        assertEquals("Хлеб к ужину", text(page(pager), R.id.title_text_view));
    }

    @Test
    public void codeIsIssuedNearTheShopOrItsRefusalShown() throws Exception {
        Activity sales = openSalesAt(55.7518, 37.629);
        Activity pager = clickCard(sales, "Букет недели дешевле на 12%");
        // percent_relative_layout_9 asks for a code; percent_relative_layout_12 is the code panel,
        // kept hidden after the refusal.
        tap(page(pager), R.id.percent_relative_layout_9);
        assertEquals("Исчерпан лимит доступных купонов", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page(pager).findViewById(R.id.percent_relative_layout_12).getVisibility());

        host.back();
        // Moving the fix onto the coffee shop's coordinates before opening its card gets the code
        // issued.
        sales = host.locate(55.7577, 37.6223);
        pager = clickCard(sales, "Скидка 20% на любой кофе");
        tap(page(pager), R.id.percent_relative_layout_9);
        View page = page(pager);
        assertEquals(View.VISIBLE, page.findViewById(R.id.percent_relative_layout_12).getVisibility());
        String code = text(page, R.id.code_text_view);
        // Eight characters of capitals and digits 2 to 9; the first argument shows the code if the
        // match fails.
        assertTrue(code, code.matches("[A-Z2-9]{8}"));
        // The code stat for discount 1001 and store 101 points by id to the stored code, which
        // must equal the one shown.
        Stat stat = StatUtils.getCodeStat(pager, 1001, 101);
        assertEquals(code, CodeStorage.get(pager).getCode(stat.getCodeId()).getCode());
    }

    @Test
    public void chosenIncreaseIsSentAndRaisesTheDiscount() throws Exception {
        Activity sales = openSalesAt(55.7577, 37.6223);
        Activity pager = clickCard(sales, "Скидка 20% на любой кофе");
        tap(page(pager), R.id.percent_relative_layout_9);
        // The increase screen is opened from the page after the code request;
        // percent_relative_layout_10 leads there.
        Activity increase = tap(page(pager), R.id.percent_relative_layout_10);
        assertTrue(increase instanceof IncreaseDiscountActivity);
        assertEquals("от 500 до 1500 руб.", text(increase, R.id.increase_sum_text_view_2));
        assertEquals("+10", text(increase, R.id.increase_percent_text_view_2));
        assertEquals("+15", text(increase, R.id.increase_percent_text_view_3));

        // A check with no tier chosen changes nothing.
        pager = click(host, increase, R.id.check_button_wrapper);
        assertTrue(server.posted("extradiscount.php").isEmpty());
        increase = tap(page(pager), R.id.percent_relative_layout_10);
        // percent_relative_layout_6 picks the tier posted as increase_id 2.
        view(increase, R.id.percent_relative_layout_6).performClick();
        pager = click(host, increase, R.id.check_button_wrapper);
        assertTrue(pager instanceof SalesPagerActivity);
        JSONObject posted = server.posted("extradiscount.php").get(0);
        assertEquals(1001, posted.getInt("discount_id"));
        assertEquals(101, posted.getInt("store_id"));
        assertEquals(2, posted.getInt("increase_id"));
        // "22" and 140.40 match 180 at 20% times 1.1, that is 22%.
        assertEquals("22", text(page(pager), R.id.fractional_part_discount_text_view));
        assertEquals("140.40", text(page(pager), R.id.price_with_discount_text_view));
    }

    @Test
    public void pickedTierOutlivesARotation() throws Exception {
        signUp();
        // Starts the increase screen directly from its intent with the first tier of discount
        // 1001, without the pager.
        Increase first = IncreaseStorage.get(RuntimeEnvironment.getApplication()).getIncrease(1001, 1);
        ActivityController<IncreaseDiscountActivity> increase = Robolectric.buildActivity(IncreaseDiscountActivity.class,
                IncreaseDiscountActivity.newIntent(RuntimeEnvironment.getApplication(), 1001, first)).setup();
        view(increase.get(), R.id.percent_relative_layout_6).performClick();
        // recreate rebuilds the activity as a rotation does; the result intent must still carry
        // tier 2.
        increase.recreate();
        view(increase.get(), R.id.check_button_wrapper).performClick();
        assertEquals(2, IncreaseDiscountActivity.getExtra(shadowOf(increase.get()).getResultIntent()).getId());
    }

    @Test
    public void codeThatComesAfterTheUserLeftIsKept() throws Exception {
        Activity sales = openSalesAt(55.7577, 37.6223);
        Activity pager = clickCard(sales, "Скидка 20% на любой кофе");
        // The request waits while the user goes back; its reply comes after.
        Runnable reply = holdRequests();
        // A direct performClick without settling, so the held request is still open when the user
        // goes back.
        page(pager).findViewById(R.id.percent_relative_layout_9).performClick();
        host.back();
        reply.run();
        // Read through the main screen's context, since the pager is gone when the reply is
        // applied.
        Stat stat = StatUtils.getCodeStat(sales, 1001, 101);
        assertTrue(CodeStorage.get(sales).getCode(stat.getCodeId()).getCode().matches("[A-Z2-9]{8}"));
    }

    @Test
    public void cardsShownAgainByTheTimerRaiseTheBandAsATapDoes() throws Exception {
        Activity sales = signUp();
        View band = view(sales, R.id.view3);
        int shown = band.getLayoutParams().height;
        click(host, sales, R.id.card_toggle_button);
        // Idling the main looper for a second lets the band's change after the toggle finish
        // before its height is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(band.getLayoutParams().height < shown);
        // What the timer does after 60 s.
        ReflectionHelpers.<TimerTask>getField(sales, "mSlideUpTimerTask").run();
        // Another second lets the timer task's work run on the main thread; the panel returns and
        // the band regains its first height, as after a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, view(sales, R.id.card_fragment_container).getVisibility());
        assertEquals(shown, band.getLayoutParams().height);
    }

    @Test
    public void rotationLeavesOneLocationClientConnected() throws Exception {
        signUp();
        ActivityController<SalesActivity> main = Robolectric.buildActivity(SalesActivity.class).setup();
        host.settle();
        Fragment map = main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The map fragment's mClient is read by reflection before and after the recreate.
        GoogleApiClient before = ReflectionHelpers.getField(map, "mClient");
        main.recreate();
        host.settle();
        // The same fragment instance is still in fragment_container after the recreate.
        assertSame(map, main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        GoogleApiClient after = ReflectionHelpers.getField(map, "mClient");
        assertTrue(after.isConnected());
        // Either the client was kept, or the old one is disconnected, so only one stays connected.
        assertTrue(before == after || !before.isConnected());
    }

    @Test
    public void discountUpdatesLeaveNoLoaderThreadRunning() throws Exception {
        Activity sales = openSalesAt(LAT, LON);
        for (int i = 0; i < 3; i++) {
            // Three broadcasts of new discounts in a row, each sent with the private permission.
            sales.sendBroadcast(new Intent(DiscountPollService.ACTION_GOT_DISCOUNTS), DiscountPollService.PERM_PRIVATE);
        }
        // await waits until no thread named after the loader's handler is left.
        await(SalesTest::noLoaderThread);
    }

    @Test
    public void leavingTheMainScreenBeforeALoadOrASearchEndsIsNoCrash() throws Exception {
        Activity sales = openSalesAt(LAT, LON);
        Runnable search;
        // New data's load waits on the database, and the search's task waits, while the user leaves.
        synchronized (SpecificDiscountStorage.get(sales)) {
            sales.sendBroadcast(new Intent(DiscountPollService.ACTION_GOT_DISCOUNTS), DiscountPollService.PERM_PRIVATE);
            host.settle();
            click(host, sales, R.id.search_button);
            search = holdRequests();
            ((EditText) view(sales, R.id.search_edit_text)).setText("книг");
            host.back();
        }
        // The held search reply is let through after leaving; no crash, and the loader threads
        // must still end.
        search.run();
        await(SalesTest::noLoaderThread);
    }

    @Test
    public void otherOfferInTheShopOpensAsANewPage() throws Exception {
        // A start in another city, where the business-lunch card is.
        Activity sales = openSalesAt(59.9365, 30.3225);
        Activity pager = clickCard(sales, "Бизнес-ланч дешевле на 10%");
        Activity offers = tap(page(pager), R.id.other_offers_button);
        assertTrue(offers instanceof OtherOffersActivity);
        RecyclerView list = view(offers, R.id.other_offers_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Капучино со скидкой 15%", text(list.getChildAt(0), R.id.title_text_view));

        list.getChildAt(0).performClick();
        pager = host.settle();
        assertTrue(pager instanceof SalesPagerActivity);
        assertEquals("Капучино", text(page(pager), R.id.title_text_view));
        // The chosen offer is opened as a second page added to the pager, not in place of the
        // first.
        assertEquals(2, ((ViewPager) view(pager, R.id.sales_view_pager)).getAdapter().getCount());
    }

    /**
     * The real sign-up path of a new user at the given place (common info, profile and interests
     * "not now", first load), up to the main screen with its discounts loaded and a location fix.
     */
    private Activity openSalesAt(double latitude, double longitude) throws Exception {
        signUpAt(latitude, longitude);
        // The main screen is ready once its progress view is gone; only then is the fix given.
        await(() -> view(host.front(), R.id.progress_view).getVisibility() == View.GONE);
        return host.locate(latitude, longitude);
    }

    /** No thread of the main screen's data loader is running. */
    private static boolean noLoaderThread() {
        // A suffix match on the nested class name finds the loader's threads whatever prefix their
        // names carry.
        return Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().endsWith("SalesFragment$UpdateItemsThreadHandler"));
    }

    private GoogleMap map(Activity sales) {
        // The one-element array lets the callback hand the map out; settle runs the callback
        // before it is returned, else null comes back.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) view(sales, R.id.map_view)).getMapAsync(googleMap -> map[0] = googleMap);
        host.settle();
        return map[0];
    }

    /** The descriptions on the strip's cards, in the strip's order. */
    private List<String> cards(Activity sales) {
        RecyclerView strip = view(sales, R.id.card_recycler_view);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++) {
            cards.add(((TextView) card(strip, i).findViewById(R.id.description_text_view)).getText().toString());
        }
        return cards;
    }

    private View card(RecyclerView strip, int position) {
        // Scrolling first lays out the card, since findViewByPosition gives null for positions
        // with no view laid out.
        strip.scrollToPosition(position);
        host.settle();
        return ((LinearLayoutManager) strip.getLayoutManager()).findViewByPosition(position);
    }

    /** Taps the last card on the strip with the given description (the nearest, not history). */
    private Activity clickCard(Activity sales, String description) {
        // History cards come first, so the last match is the nearest copy; with no match the index
        // is -1.
        return clickCard(sales, cards(sales).lastIndexOf(description));
    }

    /** The page of the card pager in front. */
    private View page(Activity pager) {
        ViewPager viewPager = view(pager, R.id.sales_view_pager);
        // instantiateItem for the current index gives the fragment already shown there, and its
        // view is the visible page.
        return ((Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Activity tap(View page, int id) {
        page.findViewById(id).performClick();
        // Returns the activity in front after settling, either a newly opened one or the same
        // screen.
        return host.settle();
    }

    private Activity clickCard(Activity sales, int position) {
        card(view(sales, R.id.card_recycler_view), position).performClick();
        return host.settle();
    }
}
