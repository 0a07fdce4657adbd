package ru.briravik.screens.sales;

import com.google.android.gms.maps.model.LatLng;

/**
 * Implemented by the sales fragment. It is reachable only while SalesActivity is started.
 */
public interface SalesActivityCallbacksForSalesFragment {
    void MoveToLocation(LatLng latLng);
    void startSearch();
    void clearSearch();
    void searchDiscountForExpression(String expression);
}
