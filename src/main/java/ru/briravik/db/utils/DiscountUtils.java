package ru.briravik.db.utils;

import ru.briravik.db.models.Discount;

public class DiscountUtils {

    private static final String TAG = DiscountUtils.class.getName();

    /**
     * newDiscount is the source: its data fields are copied onto discountFromDb.
     */
    public static void copyDiscountProperties(Discount newDiscount, Discount discountFromDb) {

        // Must be computed before setActive below overwrites discountFromDb's flag. The discount is
        // marked new only when newDiscount is active and discountFromDb is not; in that case both
        // last-hit values are reset to 0.
        boolean isNew = !discountFromDb.isActive() && newDiscount.isActive();
        discountFromDb.setNew(isNew);

        if (isNew) {
            discountFromDb.setLastHitInSmallRadius(0);
            discountFromDb.setLastHitInBigRadius(0);
        }

        discountFromDb.setShopIds(newDiscount.getShopIds());
        discountFromDb.setFlagman(newDiscount.isFlagman());
        discountFromDb.setTitle(newDiscount.getTitle());
        discountFromDb.setClientTitle(newDiscount.getClientTitle());
        discountFromDb.setAnons(newDiscount.getAnons());
        discountFromDb.setBannerUrl(newDiscount.getBannerUrl());
        discountFromDb.setTag(newDiscount.getTag());
        discountFromDb.setCategoryId(newDiscount.getCategoryId());
        discountFromDb.setDescription(newDiscount.getDescription());
        discountFromDb.setPrice(newDiscount.getPrice());
        discountFromDb.setMeasurement(newDiscount.getMeasurement());
        discountFromDb.setDiscountValue(newDiscount.getDiscountValue());
        discountFromDb.setDiscountBeginTime(newDiscount.getDiscountBeginTime());
        discountFromDb.setDiscountEndTime(newDiscount.getDiscountEndTime());
        discountFromDb.setActive(newDiscount.isActive());
        discountFromDb.setRelatedDiscountIds(newDiscount.getRelatedDiscountIds());
        discountFromDb.setIncreaseIds(newDiscount.getIncreaseIds());
    }
}
