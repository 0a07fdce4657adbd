/*
 * Bundles a shop with an optional discount and an optional stat so the three can be handed between
 * Android components as one Parcelable. Identity rests on the shop alone, and the parcel
 * constructor reads the values back in the order writeToParcel writes them.
 */
package ru.briravik.db.wrappers;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import ru.briravik.db.models.Discount;
import ru.briravik.db.models.Shop;
import ru.briravik.db.models.Stat;

/**
 * Container class for holding {@link Shop}, {@link Discount} and {@link Stat} objects
 */
public class CardItem implements Parcelable {
    private Shop mShop;
    private Discount mDiscount;
    private Stat mStat;

    public CardItem(Shop shop, @Nullable Discount discount, @Nullable Stat stat) {
        mShop = shop;
        mDiscount = discount;
        mStat = stat;
    }

    /**
     * Returns {@link Shop} object
     *
     * @return Object {@link Shop}
     */
    public Shop getShop() {
        return mShop;
    }

    /**
     * Returns {@link Discount} object
     *
     * @return Object {@link Discount}
     */
    @Nullable
    public Discount getDiscount() {
        return mDiscount;
    }

    /**
     * Returns {@link Stat} object
     *
     * @return Object {@link Stat}
     */
    @Nullable
    public Stat getStat() {
        return mStat;
    }

    /**
     * Compares only mShop, so two items with the same shop are equal even when their discounts or
     * stats differ; a null shop equals only another null shop.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CardItem cardItem = (CardItem) o;

        return mShop != null ? mShop.equals(cardItem.mShop) : cardItem.mShop == null;

    }

    /**
     * Hashes only mShop to stay consistent with equals; a null shop gives 0.
     */
    @Override
    public int hashCode() {
        return mShop != null ? mShop.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is shop, discount, stat, and the parcel constructor must read them in this
        // same order. writeParcelable accepts the nullable discount and stat.
        dest.writeParcelable(mShop, flags);
        dest.writeParcelable(mDiscount, flags);
        dest.writeParcelable(mStat, flags);
    }

    private CardItem(Parcel in) {
        // Each read passes its type's class loader so the stored Parcelable class can be found.
        mShop = in.readParcelable(Shop.class.getClassLoader());
        mDiscount = in.readParcelable(Discount.class.getClassLoader());
        mStat = in.readParcelable(Stat.class.getClassLoader());
    }

    public static final Parcelable.Creator<CardItem> CREATOR = new Parcelable.Creator<CardItem>() {
        public CardItem createFromParcel(Parcel in) {
            return new CardItem(in);
        }

        public CardItem[] newArray(int size) {
            return new CardItem[size];
        }
    };
}
