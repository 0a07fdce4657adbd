/*
 * Builds a comma-separated list of SQL "?" placeholders: length 3 gives "?, ?, ?", and any length
 * below 2 gives a single "?".
 */
package ru.briravik.db.utils;

public class DbUtils {

    private static final String TAG = DbUtils.class.getName();

    public static String makePlaceHolders(int length) {
        StringBuilder sb = new StringBuilder();

        sb.append("?");

        for (int i = 1; i < length; i++) {
            sb.append(", ?");
        }
        return sb.toString();
    }
}
