/*
 * Pairs one Shop with one Discount under a UUID. The no-argument constructor generates a random
 * UUID, while the other constructor keeps the one it is given. Shop and discount stay null until
 * their setters are called.
 */
package ru.briravik.db.models;

import java.util.UUID;

public class SpecificDiscount {

    private UUID mId;
    private Shop mShop;
    private Discount mDiscount;

    public SpecificDiscount() {
        this(UUID.randomUUID());
    }

    public SpecificDiscount(UUID id) {
        mId = id;
    }

    public UUID getId() {
        return mId;
    }

    public Shop getShop() {
        return mShop;
    }

    public Discount getDiscount() {
        return mDiscount;
    }

    public void setShop(Shop shop) {
        mShop = shop;
    }

    public void setDiscount(Discount discount) {
        mDiscount = discount;
    }
}
