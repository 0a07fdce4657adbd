package ru.briravik.screens.sales;

import android.location.Location;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.Multimap;

import ru.briravik.db.models.Discount;
import ru.briravik.db.models.Shop;

/**
 * Implemented by the card list fragment. SalesActivity forwards every SalesFragmentCallbacks call
 * here.
 */
public interface SalesActivityCallbacksForCardListFragment {
    void ShowNearestLocation();
    void NotShowNearestLocation();
    void OnShopClick(Shop shop);
    /**
     * Null when no nearest shop is known.
     */
    @Nullable LatLng getNearestShopLocation();
    void OnLocationChanged(Location location);
    void OnDiscountsUpdated(Multimap<Shop, Discount> discountShopMap);
}
