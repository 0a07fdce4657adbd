package ru.briravik.screens.sales;

import android.location.Location;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.Multimap;

import ru.briravik.db.models.Discount;
import ru.briravik.db.models.Shop;

/**
 * Implemented by SalesActivity for the sales fragment. It has the same methods as
 * SalesActivityCallbacksForCardListFragment, which receives each call.
 */
public interface SalesFragmentCallbacks {
    void ShowNearestLocation();
    void NotShowNearestLocation();
    void OnShopClick(Shop shop);
    /**
     * May return null when no nearest shop is known.
     */
    @Nullable LatLng getNearestShopLocation();
    void OnLocationChanged(Location location);
    void OnDiscountsUpdated(Multimap<Shop, Discount> discountShopMap);
}
