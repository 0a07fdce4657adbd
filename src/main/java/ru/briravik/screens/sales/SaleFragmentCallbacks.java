/*
 * Lets a host receive the CardItem passed to OnClickCardItem.
 */
package ru.briravik.screens.sales;

import ru.briravik.db.wrappers.CardItem;

public interface SaleFragmentCallbacks {
    void OnClickCardItem(CardItem item);
}
