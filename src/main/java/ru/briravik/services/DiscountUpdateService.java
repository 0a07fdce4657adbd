/*
 * Writes a batch of edited discounts back to DiscountStorage on the IntentService worker thread.
 * The batch travels as a parcelable list extra built by newIntent.
 */
package ru.briravik.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.briravik.db.models.Discount;
import ru.briravik.db.storages.DiscountStorage;

public class DiscountUpdateService extends IntentService {
    private static final String TAG = DiscountUpdateService.class.getName();

    private static final String EXTRA_DISCOUNTS = "discounts";


    public DiscountUpdateService() {
        super(TAG);
    }

    public static Intent newIntent(Context context, List<Discount> discounts) {
        Intent intent = new Intent(context, DiscountUpdateService.class);
        // Copied into an ArrayList, the type the parcelable-list extra needs. An empty list leads
        // to no updates.
        intent.putParcelableArrayListExtra(EXTRA_DISCOUNTS, new ArrayList<>(discounts));

        return intent;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        DiscountStorage discountStorage = DiscountStorage.get(this);

        List<Discount> discounts = intent.getParcelableArrayListExtra(EXTRA_DISCOUNTS);

        // Each discount is written separately, and no broadcast follows.
        for (Discount discount : discounts)
        {
            discountStorage.updateDiscount(discount);
        }
    }
}
