/*
 * Checks the helpers under the main screen and the card by calling them directly, without screens:
 * sorting cards by distance and formatting distances; loading shops and discounts through
 * Actualizer and querying them with SpecificDiscountStorage; price and percent formatting; and the
 * working-hours string built from a discount's begin and end. The private builders make shops,
 * cards and discounts with only the fields these checks vary. wallClock and hours turn ISO local
 * times into the Date values the date helpers take.
 */
package ru.briravik;

import android.content.Context;
import android.location.Location;

import com.google.common.collect.Multimap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ru.briravik.db.models.Discount;
import ru.briravik.db.models.Increase;
import ru.briravik.db.models.Shop;
import ru.briravik.db.storages.DiscountStorage;
import ru.briravik.db.storages.SpecificDiscountStorage;
import ru.briravik.db.utils.CardItemDistanceComparator;
import ru.briravik.db.wrappers.CardItem;
import ru.briravik.helpers.DateHelper;
import ru.briravik.helpers.DateUtils;
import ru.briravik.helpers.DiscountHelper;
import ru.briravik.network.Actualizer;
import ru.briravik.utils.DistanceUtils;
import ru.briravik.utils.PriceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules under the main screen and the card: order, distance, queries, prices and hours. */
public class SalesRulesTest extends AppTest {

    @Test
    public void cardsGoNearestFirstAndDistancesReadInMetresOrKilometres() {
        // Shop 2 is about 380 m from here, shop 3 about 420 m and shop 1 about 860 m, so the sort
        // gives 2, 3, 1.
        Location here = new Location("gps");
        here.setLatitude(55.7558);
        here.setLongitude(37.6173);
        List<CardItem> cards = new ArrayList<>(Arrays.asList(
                card(shop(1, 55.7518, 37.629)), card(shop(2, 55.7577, 37.6223)), card(shop(3, 55.7553, 37.624))));
        Collections.sort(cards, new CardItemDistanceComparator(here));
        assertEquals(2, cards.get(0).getShop().getId());
        assertEquals(3, cards.get(1).getShop().getId());

        // 50.6 m reads "50 м", so the metres are cut, not rounded; 1234 m reads "1,2 км" with a
        // comma and one decimal, and 2000 m reads "2 км" with no decimal.
        assertEquals("50 м", DistanceUtils.distanceStringFormat(50.6f));
        assertEquals("1,2 км", DistanceUtils.distanceStringFormat(1234f));
        assertEquals("2 км", DistanceUtils.distanceStringFormat(2000f));
        // With a radius of 100, 80 m lies inside it and is shown as "Вы тут!" instead of a
        // distance; the roughly 380 m to shop 2's point is outside and reads "0,4 км".
        assertEquals("Вы тут!", DistanceUtils.distanceStringFormat(80f, 100));
        assertEquals("0,4 км", DistanceUtils.distanceStringFormat(
                DistanceUtils.distanceBetween(55.7558, 37.6173, 55.7577, 37.6223), 100));
    }

    @Test
    public void queriesKeepActiveFlagmanNotEndedDiscountsOfTheShop() {
        Context context = RuntimeEnvironment.getApplication();
        // now counts seconds of local wall time (UTC millis plus the zone's raw offset, divided by
        // 1000), the same scale as wallClock; the discounts below end an hour after it or a minute
        // before.
        long now = (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / 1000;
        // Loads the two shops the discounts below refer to by id.
        Actualizer.actualizeShops(context, Arrays.asList(shop(1, 55.75, 37.61), shop(2, 55.76, 37.62)), 1);
        // Each discount tests one filter: 11 and 15 pass all of them in shop 1, 12 is not flagman,
        // 13 ended a minute ago, 14 is inactive, and 16 passes in shop 2. The empty id array
        // removes nothing.
        Actualizer.actualizeDiscounts(context, new int[0], Arrays.asList(
                discount(11, 1, true, true, now + 3600, "Кофе дня"),
                discount(12, 1, false, true, now + 3600, "Круассан"),
                discount(13, 1, true, true, now - 60, "Вчерашний хлеб"),
                discount(14, 2, true, false, now + 3600, "Открытки"),
                discount(15, 1, true, true, now + 3600, "Пирог"),
                discount(16, 2, true, true, now + 3600, "Кофе с собой")), new ArrayList<Increase>(), 1);
        SpecificDiscountStorage storage = SpecificDiscountStorage.get(context);

        Multimap<Shop, Discount> active = storage.getActiveFlagmanNotEndedDiscounts();
        // Lookups use new Shop objects with the same id and zero coordinates, so the map keys
        // match without regard to coordinates.
        assertEquals("[11, 15]", ids(active.get(shop(1, 0, 0))));
        assertEquals("[16]", ids(active.get(shop(2, 0, 0))));
        // Of 12, 13 and 16 with the argument 1, only 12 comes back; 13 has ended and 16 is in shop
        // 2.
        assertEquals("[12]", ids(storage.getRelatedDiscounts(new int[]{12, 13, 16}, 1)));
        // The given discount 11 is left out of its shop's list, and 12 and 13 are not listed
        // either, leaving 15.
        assertEquals("[15]", ids(storage.getDiscountsInShop(shop(1, 0, 0), discount(11, 1, true, true, now, ""))));
        // Shop 2's only discount is 16 itself, so it has none besides the one given.
        assertFalse(storage.hasDiscountsInShop(shop(2, 0, 0), discount(16, 2, true, true, now, "")));
        // The lowercase query matches the titles "Кофе дня" and "Кофе с собой", so the search
        // ignores case and covers both shops.
        assertEquals("[11, 16]", ids(storage.searchRelationsShopDiscountsForExpression("кофе").values()));

        // A second load whose first argument lists 15 and brings no discounts deletes 15 from
        // storage and from the active query.
        Actualizer.actualizeDiscounts(context, new int[]{15}, new ArrayList<Discount>(), new ArrayList<Increase>(), 2);
        assertNull(DiscountStorage.get(context).getDiscount(15));
        assertEquals("[11]", ids(storage.getActiveFlagmanNotEndedDiscounts().get(shop(1, 0, 0))));
    }

    @Test
    public void pricesAndDiscountsFormat() {
        // 200 less 15% is 170; with the factor 1.1 the 20% becomes 22%, so 180 becomes 140.40,
        // printed with a dot and two decimals.
        assertEquals(170, PriceUtils.calculatePriceWithDiscount(200, 15), 1e-9);
        assertEquals("140.40", PriceUtils.priceStringFormat(PriceUtils.calculatePriceWithDiscount(180, 20, 1.1)));
        // 12.46 splits into "12" and one fractional digit, "5", from rounding; toString joins them
        // with a comma, and a whole 10 shows no fraction.
        DiscountHelper discount = new DiscountHelper(12.46);
        assertEquals("12", discount.getWholePart());
        assertEquals("5", discount.getFractionalPart());
        assertEquals("12,5", discount.toString());
        assertEquals("10", new DiscountHelper(10).toString());
    }

    @Test
    public void workingHoursNameTheEndTime() {
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        // Zone and locale are fixed so month names and times come out the same on any machine; the
        // finally block restores them for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        Locale.setDefault(new Locale("ru", "RU"));
        try {
            // Same day gives one date, same month collapses to "5 - 20 марта", different months
            // name both, different years name both years; in each case the time after "до" is the
            // end's.
            assertEquals("5 марта 2099 до 21:30", hours("2099-03-05T10:00", "2099-03-05T21:30"));
            assertEquals("5 - 20 марта 2099 до 21:30", hours("2099-03-05T10:00", "2099-03-20T21:30"));
            assertEquals("5 марта - 2 апреля 2099 до 08:05", hours("2099-03-05T10:00", "2099-04-02T08:05"));
            assertEquals("30 декабря 2098 - 2 января 2099 до 21:30", hours("2098-12-30T10:00", "2099-01-02T21:30"));
            // A 2020 range is past, so the string says the sale ended, in line with discountIsEnd
            // for a 2020 end but not a 2099 one.
            assertEquals("Акция завершена", hours("2020-03-05T10:00", "2020-03-20T21:30"));
            assertTrue(DateUtils.discountIsEnd(wallClock("2020-03-20T21:30")));
            assertFalse(DateUtils.discountIsEnd(wallClock("2099-03-20T21:30")));
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }

    /** A date as the server sends it: the local wall time in seconds, read as UTC. */
    private static Date wallClock(String time) {
        // The seconds count goes into Date as is, the same seconds-valued Dates the discount
        // builder makes.
        return new Date(LocalDateTime.parse(time).toEpochSecond(ZoneOffset.UTC));
    }

    private static String hours(String begin, String end) {
        return DateUtils.workingTimeString(new DateHelper(wallClock(begin)), new DateHelper(wallClock(end)));
    }

    private static Shop shop(int id, double lt, double ln) {
        Shop shop = new Shop();
        shop.setId(id);
        shop.setTitle("Магазин " + id);
        shop.setLt(lt);
        shop.setLn(ln);
        return shop;
    }

    private static CardItem card(Shop shop) {
        return new CardItem(shop, null, null);
    }

    private static Discount discount(int id, int shopId, boolean flagman, boolean active, long end, String title) {
        // Begin is one day (86400 s) before end, on the same seconds scale; the remaining fields
        // are fixed values these queries don't vary.
        return new Discount(new int[]{shopId}, id, flagman, title, "", "", "", "", 11, "", 100, "шт", 10,
                new Date(end - 86400), new Date(end), active, new int[0], new int[0]);
    }

    private static String ids(Collection<Discount> discounts) {
        List<Integer> ids = new ArrayList<>();
        for (Discount discount : discounts) {
            ids.add(discount.getId());
        }
        // List.toString gives e.g. "[11, 15]" in iteration order, so the assertions check order as
        // well as content.
        return ids.toString();
    }
}
