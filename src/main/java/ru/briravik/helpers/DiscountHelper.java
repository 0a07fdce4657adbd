/*
 * Rounds the value to one decimal with the US locale, so the separator is always a dot. It then
 * splits that text into whole and fractional digits, and toString joins them with a comma,
 * dropping a zero fraction.
 */
package ru.briravik.helpers;

import java.util.Locale;

/**
 * Helper class to split the discount amount into two parts. The first part comes before the comma,
 * the second after.
 * */
public class DiscountHelper {
    private String mWholePartDiscountStringValue;
    private String mFractionalPartDiscountStringValue;
    private double mDiscountValue;

    public DiscountHelper(double discountValue) {
        this.mDiscountValue = discountValue;
        format();
    }

    private void format(){
        // Example: 12.34 formats as "12.3", giving "12" and "3"; 7.96 rounds up to "8.0".
        String doubleFormatString = String.format(Locale.US, "%.1f", mDiscountValue);
        mWholePartDiscountStringValue = doubleFormatString.split("\\.")[0];
        mFractionalPartDiscountStringValue = doubleFormatString.split("\\.")[1];
    }

    public String getWholePart() {
        return mWholePartDiscountStringValue;
    }

    public String getFractionalPart() {
        return mFractionalPartDiscountStringValue;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(mWholePartDiscountStringValue);
        // Example: "8" and "0" print as "8", while "12" and "3" print as "12,3".
        if(
                Integer.parseInt(mFractionalPartDiscountStringValue) > 0
                ) {
            stringBuilder.append(",");
            stringBuilder.append(mFractionalPartDiscountStringValue);
        }
        return stringBuilder.toString();
    }
}
