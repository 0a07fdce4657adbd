/*
 * Handles each fused location update delivered through a PendingIntent. It rebroadcasts the new
 * position, then compares the current and previously stored positions against every shop that has
 * active flagship discounts in the user's filtered categories. Speed chooses between walking and
 * car radii. For each discount, a fresh entry into the small code radius, or failing that into the
 * big discount radius, yields a notification, an entry stat and a new hit time, unless a
 * moratorium on repeats is running; being inside either radius while the discount is still new
 * counts as an entry. Leaving the code radius yields a GetCode stat. Results go to other services
 * and to ordered broadcasts, and the current location is stored for the next comparison.
 */
package ru.briravik.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.gms.location.LocationResult;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.briravik.common.NotificationID;
import ru.briravik.db.models.Discount;
import ru.briravik.db.models.Shop;
import ru.briravik.db.models.Stat;
import ru.briravik.db.storages.RangesPreference;
import ru.briravik.db.storages.SettingsPreference;
import ru.briravik.db.storages.SpecificDiscountStorage;
import ru.briravik.db.storages.UserPreference;
import ru.briravik.db.wrappers.NotificationDiscountWrapper;
import ru.briravik.helpers.DateUtils;
import ru.briravik.utils.DistanceUtils;

public class GeofenceTransitionService extends IntentService {

    /**
     * Extra key for the Location carried by the ACTION_LOCATION_CHANGED broadcast;
     * extractLocationResult reads it back.
     */
    public static final String EXTRA_LOCATION = "location";

    public static final String ACTION_SHOW_NOTIFICATION =
            "ru.briravik.ACTION_SHOW_NOTIFICATION";
    public static final String ACTION_LOCATION_CHANGED =
            "ru.briravik.ACTION_LOCATION_CHANGED";

    public static final String PERM_PRIVATE = "ru.briravik.PRIVATE";

    public static final String REQUEST_CODE = "REQUEST_CODE";
    public static final String NOTIFICATION_DISCOUNT_WRAPPER =
            "NOTIFICATION_DISCOUNT_WRAPPER";
    public static final String TAG = GeofenceTransitionService.class.getCanonicalName();

    /**
     * For receivers of ACTION_LOCATION_CHANGED: returns the Location stored under EXTRA_LOCATION
     * in the intent's extras.
     */
    public static Location extractLocationResult(Intent intent) {
        Bundle locationBundle = intent.getExtras();
        return locationBundle.getParcelable(EXTRA_LOCATION);
    }

    public GeofenceTransitionService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // Intents without a fused location result are ignored, so nothing is broadcast or stored
        // for them.
        if (!LocationResult.hasResult(intent)) {
            return;
        }

        List<Discount> updatedDiscountList = new ArrayList<>();
        List<NotificationDiscountWrapper> notificationDiscountWrapperList =
                new ArrayList<>();
        List<Stat> enterStats = new ArrayList<>();
        List<Stat> enterCodeStats = new ArrayList<>();

        LocationResult locationResult = LocationResult.extractResult(intent);
        Location lastLocation = locationResult.getLastLocation();

        Intent intentLocation = new Intent(ACTION_LOCATION_CHANGED);
        intentLocation.putExtra(EXTRA_LOCATION, lastLocation);
        // Every update is rebroadcast to holders of PERM_PRIVATE before any shop is examined.
        sendBroadcast(intentLocation, PERM_PRIVATE);

        // Location stored by the previous run; null before one has been stored.
        Location previousLocation = SettingsPreference.getLastKnownLocation(this);
        // getSpeed is in metres per second, so multiplying by 3.6 gives km/h. For example, 5 m/s
        // becomes 18 km/h, which against a walk speed limit of 15 selects the car radii below.
        double speedKm = lastLocation.getSpeed() * 3.6;

        double speedLimit = RangesPreference.getWalkSpeedLimit(this);
        double bigDiscountRadius;
        // Only a speed strictly above the limit counts as driving; a speed equal to the limit uses
        // the walking radii.
        if (speedKm > speedLimit) {
            bigDiscountRadius = RangesPreference.getCarDiscountRange(this);
        } else {
            bigDiscountRadius = RangesPreference.getWalkDiscountRange(this);
        }

        double smallDiscountRadius;
        if (speedKm > speedLimit) {
            smallDiscountRadius = RangesPreference.getCarCodeRange(this);
        } else {
            smallDiscountRadius = RangesPreference.getWalkCodeRange(this);
        }

        SpecificDiscountStorage specificDiscountStorage = SpecificDiscountStorage.get(this);
        // Each shop key maps to all of its matching discounts; the size of that group sets the
        // lots flag passed to notifications and stats.
        Multimap<Shop, Discount> multimap =
                specificDiscountStorage.fetchRelatedActiveFlagmanDiscountsForCategoryIds(
                        UserPreference.getFilterCategoryIds(GeofenceTransitionService.this)
                );
        Collection<Shop> shops = multimap.keySet();

        for (Shop shop : shops) {

            Collection<Discount> discounts = multimap.get(shop);
            // distanceBetween writes the distance in metres into element 0 of the array.
            float[] distanceCurrentLocation = new float[1];
            Location.distanceBetween(
                    lastLocation.getLatitude(), lastLocation.getLongitude(),
                    shop.getLt(), shop.getLn(),
                    distanceCurrentLocation
            );

            float[] distancePreviousLocation = new float[1];
            if (previousLocation == null) {
                // With no stored previous location, the shop is treated as lying just outside the
                // big radius, so the big-radius entry test passes for any shop now inside it; the
                // small-radius test also passes when the small radius does not exceed the big one.
                distancePreviousLocation[0] = (float) bigDiscountRadius + 1;
            } else {
                Location.distanceBetween(
                        previousLocation.getLatitude(), previousLocation.getLongitude(),
                        shop.getLt(), shop.getLn(),
                        distancePreviousLocation
                );
            }

            for (Discount discount : discounts) {

                // Entry into the code radius means the shop is within the small radius now and was
                // outside it at the previous location, or is within it while the discount is
                // marked new. Example: previous 150 m, current 80 m, small radius 100 m gives an
                // entry.
                if (    (distanceCurrentLocation[0] <= smallDiscountRadius &&
                        smallDiscountRadius < distancePreviousLocation[0])
                        ||
                        (distanceCurrentLocation[0] <= smallDiscountRadius &&
                                discount.isNew())
                        ) {

                    // A discount whose moratorium since its last small-radius hit has not ended is
                    // skipped entirely, including the exit check at the end of this loop body.
                    if (!DateUtils.moratoriumIsEnd(discount.getLastHitInSmallRadius())) {
                        continue;
                    }

                    // Recording the hit time starts a new moratorium, and clearing the new flag
                    // stops the isNew alternative from applying once this change is stored.
                    discount.setLastHitInSmallRadius(new Date().getTime());

                    if (discount.isNew()) {
                        discount.setNew(false);
                    }

                    updatedDiscountList.add(discount);

                    notificationDiscountWrapperList.add(
                            getNotificationDiscountWrapperInSmallRadius(
                                    shop, discount, (discounts.size() > 1), distanceCurrentLocation[0]
                            )
                    );

                    Stat stat = new Stat();
                    stat.setDiscountId(discount.getId());
                    stat.setShopId(shop.getId());
                    stat.setDistance(distanceCurrentLocation[0]);
                    stat.setType(Stat.Type.EnterCodeRadius);
                    stat.setLots((discounts.size() > 1));
                    enterStats.add(stat);

                } else if (
                        (distanceCurrentLocation[0] <= bigDiscountRadius &&
                        bigDiscountRadius < distancePreviousLocation[0])
                        ||
                        (distanceCurrentLocation[0] <= bigDiscountRadius &&
                                discount.isNew())
                        ) {

                    // Reached only when the code-radius test fails. The same entry rule is applied
                    // against the big radius, with its own moratorium on the big-radius hit time;
                    // a discount skipped here also misses the exit check below.
                    if (!DateUtils.moratoriumIsEnd(discount.getLastHitInBigRadius())) {
                        continue;
                    }

                    discount.setLastHitInBigRadius(new Date().getTime());

                    if (discount.isNew()) {
                        discount.setNew(false);
                    }

                    updatedDiscountList.add(discount);

                    notificationDiscountWrapperList.add(
                            getNotificationDiscountWrapperInBigRadius(
                                    shop, discount, (discounts.size() > 1), distanceCurrentLocation[0]
                            )
                    );

                    Stat stat = new Stat();
                    stat.setDiscountId(discount.getId());
                    stat.setShopId(shop.getId());
                    stat.setDistance(distanceCurrentLocation[0]);
                    stat.setType(Stat.Type.EnterDiscountRadius);
                    stat.setLots((discounts.size() > 1));
                    enterStats.add(stat);
                }

                // Exit from the code radius means the shop is outside the small radius now but was
                // within it at the previous location. Example: previous 90 m, current 120 m, small
                // radius 100 m. These GetCode stats carry no distance and go to StatUpdateService.
                if (distanceCurrentLocation[0] > smallDiscountRadius &&
                    smallDiscountRadius >= distancePreviousLocation[0]) {

                    Stat codeStat = new Stat();
                    codeStat.setDiscountId(discount.getId());
                    codeStat.setShopId(shop.getId());
                    codeStat.setType(Stat.Type.GetCode);
                    enterCodeStats.add(codeStat);
                }
            }
        }

        // Each hand-off service is started only when its list is non-empty.
        if (!enterCodeStats.isEmpty()) {
            Intent statIntent = StatUpdateService.newIntent(this, enterCodeStats);
            startService(statIntent);
        }

        if (!updatedDiscountList.isEmpty()) {
            Intent discountIntent = DiscountUpdateService.newIntent(
                    GeofenceTransitionService.this, updatedDiscountList
            );
            startService(discountIntent);
        }

        // Stored after all comparisons, so the next update measures transitions from this
        // position.
        SettingsPreference.setLastKnownLocation(GeofenceTransitionService.this, lastLocation);

        if (!notificationDiscountWrapperList.isEmpty()) {
            sendNotificationDiscountWrappers(notificationDiscountWrapperList);
        }

        if (!enterStats.isEmpty()) {
            Intent statIntent = CollectStatService.newIntent(this, enterStats);
            startService(statIntent);
        }

    }

    private NotificationDiscountWrapper getNotificationDiscountWrapperInSmallRadius(
            Shop shop, Discount discount, boolean areLots, float distance
    ) {
        // Formats the value with one decimal and a dot (Locale.US), then rebuilds it as a percent
        // with a comma: 12.5 gives "12,5%", and 10.0 gives "10%" because a zero fraction is
        // dropped.
        String doubleString = String.format(Locale.US, "%.1f", discount.getDiscountValue());
        String[] strings = doubleString.split("\\.");
        String wholePart = strings[0];
        String fractionPart = strings[1];
        if (Integer.parseInt(fractionPart) > 0) {
            fractionPart = "," + fractionPart + "%";
        } else {
            fractionPart = "%";
        }

        doubleString = wholePart + fractionPart;

        String ticker;
        // When the shop has more than one matching discount, the ticker names none of them.
        if (areLots) {
            ticker = "Вы можете получить код на скидку по нашим акциям";
        } else {
            ticker = "Вы можете получить код на скидку " +
                    doubleString + " по акции \"" + discount.getTitle() + "\"";
        }

        return getNotificationDiscountWrapper(
                shop.getId(), discount.getId(),
                ticker,
                discount.getClientTitle(), shop.getAddress(),
                distance, true
        );
    }

    private NotificationDiscountWrapper getNotificationDiscountWrapperInBigRadius(
            Shop shop, Discount discount, boolean areLots, float distance
    ) {
        // Same percent formatting as the small-radius version.
        String doubleString = String.format(Locale.US, "%.1f", discount.getDiscountValue());
        String[] strings = doubleString.split("\\.");
        String wholePart = strings[0];
        String fractionPart = strings[1];
        if (Integer.parseInt(fractionPart) > 0) {
            fractionPart = "," + fractionPart + "%";
        } else {
            fractionPart = "%";
        }

        doubleString = wholePart + fractionPart;

        // The ticker quotes the discount title, the percent, a suffix for one or many offers and
        // the formatted distance to the shop.
        String ticker = "\"" + discount.getTitle() + "\" " +
                doubleString +
                ((areLots) ? " и еще много интересных предложений! Рядом!" : "! Рядом!") +
                " До скидки " + DistanceUtils.distanceStringFormat(distance);
        return getNotificationDiscountWrapper(
                shop.getId(), discount.getId(),
                ticker,
                discount.getClientTitle(), shop.getAddress(),
                distance, false
        );
    }

    private NotificationDiscountWrapper getNotificationDiscountWrapper(
            int shopId, int discountId, String ticker,
            String discountTitle, String shopAddress, float distance,
            boolean hitInSmallRadius
    ) {
        NotificationDiscountWrapper wrapper = new NotificationDiscountWrapper();
        wrapper.setShopId(shopId);
        wrapper.setDiscountId(discountId);
        wrapper.setTicker(ticker);
        wrapper.setTitle(discountTitle);
        wrapper.setAddress(shopAddress);
        wrapper.setDistance(distance);
        // True when the notification comes from the code radius, false when it comes from the
        // discount radius.
        wrapper.setHitInSmallRadius(hitInSmallRadius);
        return wrapper;
    }

    private void sendNotificationDiscountWrappers(
            List<NotificationDiscountWrapper> notificationDiscountList
    ) {
        // One ordered broadcast is sent per notification, each with a request code from
        // NotificationID.getID() beside the wrapper.
        for (NotificationDiscountWrapper notificationDiscount : notificationDiscountList) {

            Intent intent = new Intent(ACTION_SHOW_NOTIFICATION);
            intent.putExtra(REQUEST_CODE, NotificationID.getID());
            intent.putExtra(NOTIFICATION_DISCOUNT_WRAPPER, notificationDiscount);

            sendOrderedBroadcast(
                    intent,
                    PERM_PRIVATE,
                    null, null, Activity.RESULT_OK, null, null
            );
        }
    }
}
