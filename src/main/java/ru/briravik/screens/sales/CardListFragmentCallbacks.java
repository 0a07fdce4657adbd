/*
 * Lets the card list ask its host to move the map to a location.
 */
package ru.briravik.screens.sales;

import com.google.android.gms.maps.model.LatLng;

public interface CardListFragmentCallbacks
{
	void MoveToLocation(LatLng location);
}
