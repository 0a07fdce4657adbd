package ru.briravik.db.utils;

import ru.briravik.db.models.Discount;

public class DiscountUtils {

    private static final String TAG = DiscountUtils.class.getName();

    /**
     * Despite the parameter names, oldDiscount is the source: its data fields are copied onto
     * fromDiscount.
     */
    public static void swapDiscountProperties(Discount oldDiscount, Discount fromDiscount) {

        // Must be computed before setActive below overwrites fromDiscount's flag. The discount is
        // marked new only when oldDiscount is active and fromDiscount is not; in that case both
        // last-hit values are reset to 0.
        boolean isNew = !fromDiscount.isActive() && oldDiscount.isActive();
        fromDiscount.setNew(isNew);

        if (isNew) {
            fromDiscount.setLastHitInSmallRadius(0);
            fromDiscount.setLastHitInBigRadius(0);
        }

        fromDiscount.setShopIds(oldDiscount.getShopIds());
        fromDiscount.setFlagman(oldDiscount.isFlagman());
        fromDiscount.setTitle(oldDiscount.getTitle());
        fromDiscount.setClientTitle(oldDiscount.getClientTitle());
        fromDiscount.setAnons(oldDiscount.getAnons());
        fromDiscount.setBannerUrl(oldDiscount.getBannerUrl());
        fromDiscount.setTag(oldDiscount.getTag());
        fromDiscount.setCategoryId(oldDiscount.getCategoryId());
        fromDiscount.setDescription(oldDiscount.getDescription());
        fromDiscount.setPrice(oldDiscount.getPrice());
        fromDiscount.setMeasurement(oldDiscount.getMeasurement());
        fromDiscount.setDiscountValue(oldDiscount.getDiscountValue());
        fromDiscount.setDiscountBeginTime(oldDiscount.getDiscountBeginTime());
        fromDiscount.setDiscountEndTime(oldDiscount.getDiscountEndTime());
        fromDiscount.setActive(oldDiscount.isActive());
        fromDiscount.setRelatedDiscountIds(oldDiscount.getRelatedDiscountIds());
        fromDiscount.setIncreaseIds(oldDiscount.getIncreaseIds());
    }
}
