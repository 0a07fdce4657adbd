/*
 * Checks phone numbers and birth dates against fixed input masks and turns them into compact
 * strings, returning "" when the input does not complete the mask.
 */
package ru.briravik.db.utils;

import com.redmadrobot.inputmask.helper.Mask;
import com.redmadrobot.inputmask.model.CaretString;

public class UserUtils {

    private static final String TAG = UserUtils.class.getName();

    public static String formatPhone(String phone) {

        Mask mask = new Mask("+{7} [000] [000] [00] [00]");
        CaretString caretString = new CaretString(phone, phone.length());

        // The mask only decides whether the input is complete; the result is built from the input
        // itself, so "+7 123 456 78 90" gives "71234567890".
        if (!mask.apply(caretString, true).getComplete()) {
            return "";
        }

        phone = phone.replaceAll("\\s+", "");
        phone = phone.replace("+", "");
        return phone;
    }

    public static String formatBirthDate(String birthDate) {

        Mask mask = new Mask("[00] {/} [00] {/} [0000]");
        CaretString caretString = new CaretString(birthDate, birthDate.length());

        if (!mask.apply(caretString, true).getComplete()) {
            return "";
        }

        // After whitespace is removed, "DD / MM / YYYY" splits on "/" into day, month and year,
        // which are joined as "YYYY-MM-DD".
        birthDate = birthDate.replaceAll("\\s+", "");

        String[] birthDateArray = birthDate.split("/");

        return birthDateArray[2] + "-" + birthDateArray[1] + "-" + birthDateArray[0];
    }
}
