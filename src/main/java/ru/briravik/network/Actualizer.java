/*
 * Replaces locally stored reference data with a server payload only when the payload's update
 * stamp passes the stamp already saved for that kind of data. Each method saves the new stamp
 * first, then rewrites its storage. Cities, dictionaries and shops are wiped and refilled.
 * Discounts are merged by id, and their shop links are added as one SpecificDiscount row per shop
 * id.
 */
package ru.briravik.network;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.briravik.db.models.Category;
import ru.briravik.db.models.City;
import ru.briravik.db.models.Discount;
import ru.briravik.db.models.Education;
import ru.briravik.db.models.HavingCar;
import ru.briravik.db.models.HavingProperty;
import ru.briravik.db.models.Increase;
import ru.briravik.db.models.Shop;
import ru.briravik.db.models.SpecificDiscount;
import ru.briravik.db.models.Traveling;
import ru.briravik.db.models.VisitingRestaurant;
import ru.briravik.db.storages.CategoryStorage;
import ru.briravik.db.storages.CityStorage;
import ru.briravik.db.storages.DiscountStorage;
import ru.briravik.db.storages.EducationStorage;
import ru.briravik.db.storages.HavingCarStorage;
import ru.briravik.db.storages.HavingPropertyStorage;
import ru.briravik.db.storages.IncreaseStorage;
import ru.briravik.db.storages.RangesPreference;
import ru.briravik.db.storages.ShopStorage;
import ru.briravik.db.storages.SpecificDiscountStorage;
import ru.briravik.db.storages.TravelingStorage;
import ru.briravik.db.storages.VisitingRestaurantStorage;
import ru.briravik.db.utils.IncreaseUtils;

/**
 * The class for updating local storage
 * */
public class Actualizer {

    private static final String TAG = "ru.briravik.network.Actualizer";

    public static void actualizeCities(Context context,
                                       List<City> cities,
                                       long lastUpdate)
    {
        // The >= lets a payload with the same stamp as the stored one be applied again; shops,
        // dictionaries and ranges use > and skip it.
        if (lastUpdate >= CityStorage.getLastUpdate(context)) {

            // If a write below throws, the new stamp is already stored.
            CityStorage.setLastUpdate(context, lastUpdate);
            CityStorage storage = CityStorage.get(context);
            storage.deleteAll();
            storage.addCities(cities);

        }
    }

    public static void actualizeDictionaries(Context context,
                                             List<Education> educations,
                                             List<HavingCar> havingCars,
                                             List<VisitingRestaurant> visitingRestaurants,
                                             List<Traveling> travelings,
                                             List<HavingProperty> havingProperties,
                                             List<Category> categories,
                                             long lastUpdate)
    {
        // The stamp kept by EducationStorage guards all six dictionaries, so within this method
        // they are replaced together or not at all.
        if (lastUpdate > EducationStorage.getLastUpdate(context)) {

            EducationStorage.setLastUpdate(context, lastUpdate);

            EducationStorage educationStorage = EducationStorage.get(context);
            // Each storage is emptied before its list is added, so items missing from the payload
            // disappear, and an empty list leaves that dictionary empty.
            educationStorage.deleteAll();
            educationStorage.addEducations(educations);

            HavingCarStorage havingCarStorage = HavingCarStorage.get(context);
            havingCarStorage.deleteAll();
            havingCarStorage.addHavingCars(havingCars);

            VisitingRestaurantStorage vrStorage = VisitingRestaurantStorage.get(context);
            vrStorage.deleteAll();
            vrStorage.addVisitingRestaurants(visitingRestaurants);

            TravelingStorage travelingStorage = TravelingStorage.get(context);
            travelingStorage.deleteAll();
            travelingStorage.addTravelings(travelings);

            HavingPropertyStorage havingPropertyStorage = HavingPropertyStorage.get(context);
            havingPropertyStorage.deleteAll();
            havingPropertyStorage.addHavingProperties(havingProperties);

            CategoryStorage categoryStorage = CategoryStorage.get(context);
            categoryStorage.deleteAll();
            categoryStorage.addCategories(categories);
        }
    }

    public static void actualizeShops(Context context,
                                      List<Shop> shops,
                                      long lastUpdate)
    {
        // Strict >: a payload repeating the stored stamp leaves shops untouched.
        if (lastUpdate > ShopStorage.getLastUpdate(context)) {

            ShopStorage.setLastUpdate(context, lastUpdate);

            ShopStorage storage = ShopStorage.get(context);
            storage.deleteAll();
            storage.addShops(shops);
        }
    }

    public static void actualizeDiscounts(Context context,
                                          int[] foundIds,
                                          List<Discount> discounts,
                                          List<Increase> increases,
                                          long lastUpdate)
    {
        // The >= lets a same-stamp payload apply again. Because this is a merge keyed on ids, a
        // repeat deletes and re-adds the same records.
        if (lastUpdate >= DiscountStorage.getLastUpdate(context))
        {
            DiscountStorage.setLastUpdate(context, lastUpdate);

            DiscountStorage discountStorage = DiscountStorage.get(context);
            IncreaseStorage increaseStorage = IncreaseStorage.get(context);
            SpecificDiscountStorage specificDiscountStorage = SpecificDiscountStorage.get(context);

            // Only discounts whose ids are in foundIds are removed here; other stored discounts
            // stay until addOrUpdates replaces entries with matching ids.
            discountStorage.deleteDiscountForIds(foundIds);

            increaseStorage.deleteIncreaseForDiscountIds(foundIds);
            // Increases are also cleared for the discount ids that
            // IncreaseUtils.filterDiscountIdsFromIncreases returns for the incoming list. This
            // makes re-sent increases replace the old ones instead of adding to them.
            increaseStorage.deleteIncreaseForDiscountIds(IncreaseUtils.filterDiscountIdsFromIncreases(increases));
            increaseStorage.addIncreases(increases);

            discountStorage.addOrUpdates(discounts);

            // One link row per discount and shop id pair: a discount with shop ids [3, 8] yields
            // two rows. A discount with no shop ids yields none. Each Shop object carries only its
            // id.
            List<SpecificDiscount> specificDiscounts = new ArrayList<>();

            for (Discount discount : discounts) {
                int[] shopIds = discount.getShopIds();

                for (int i = 0; i < shopIds.length; i++) {
                    SpecificDiscount specificDiscount = new SpecificDiscount();
                    Shop shop = new Shop();
                    shop.setId(shopIds[i]);
                    specificDiscount.setShop(shop);
                    specificDiscount.setDiscount(discount);
                    specificDiscounts.add(specificDiscount);
                }

            }

            specificDiscountStorage.addSpecificDiscounts(specificDiscounts);

        }
    }

    public static void actualizeRanges(Context context,
                                       long lastUpdate,
                                       double walkDistance,
                                       double walkDiscountCode,
                                       double walkMaxSpeed,
                                       double carDistance,
                                       double carDiscountCode,
                                       boolean discountAutoIncrease,
                                       int pushCount,
                                       long pushTime) {
        // All eight settings share one stamp and are written together; strict > skips a repeated
        // stamp.
        if (lastUpdate > RangesPreference.getLastUpdate(context)) {
            RangesPreference.setLastUpdate(context, lastUpdate);
            RangesPreference.setWalkDiscountRange(context, walkDistance);
            RangesPreference.setWalkCodeRange(context, walkDiscountCode);
            RangesPreference.setWalkSpeedLimit(context, walkMaxSpeed);
            RangesPreference.setCarDiscountRange(context, carDistance);
            RangesPreference.setCarCodeRange(context, carDiscountCode);
            RangesPreference.setDiscountIncreases(context, discountAutoIncrease);
            RangesPreference.setNotificationThresholdCount(context, pushCount);
            RangesPreference.setNotificationThresholdDuration(context, pushTime);
        }
    }
}
