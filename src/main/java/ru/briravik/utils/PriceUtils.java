/*
 * Applies a percentage discount to a price and formats prices with two decimals.
 */
package ru.briravik.utils;

public class PriceUtils {
    public static double calculatePriceWithDiscount(double priceBase, double discountPercent) {
        return calculatePriceWithDiscount(priceBase, discountPercent, 1.0);
    }

    /**
     * The discount is scaled by coefficient: 1000 at 15% gives 850 with coefficient 1 and 925 with
     * 0.5.
     */
    public static double calculatePriceWithDiscount(double priceBase, double discountPercent, double coefficient) {
        return priceBase - ((discountPercent * priceBase) / 100) * coefficient;
    }

    /**
     * Uses the default locale, so the decimal separator follows the device settings.
     */
    public static String priceStringFormat(double price) {
        return String.format("%.2f", price);
    }
}
