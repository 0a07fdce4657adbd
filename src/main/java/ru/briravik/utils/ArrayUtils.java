/*
 * Static helpers that join string arrays and turn a comma-separated list of numbers into an int
 * array.
 */
package ru.briravik.utils;

public class ArrayUtils {

    @SuppressWarnings("unused")
    private static final String TAG = ArrayUtils.class.getName();

    /**
     * Elements of first come before those of second; a null argument throws because its length is
     * read.
     */
    public static String[] concat(String[] first, String[] second) {
        int firstSize = first.length;
        int secondSize = second.length;
        String[] result = new String[firstSize + secondSize];
        System.arraycopy(first, 0, result, 0, firstSize);
        System.arraycopy(second, 0, result, firstSize, secondSize);
        return result;
    }

    /**
     * "3,5,7" gives {3,5,7} and "4" is wrapped into a single-element array. An empty string gives
     * an empty array, and a null string throws.
     */
    public static int[] getIntArrayFromString(String string) {
        if (!string.isEmpty()) {
            if (string.contains(",")) {
                String[] stringArray = string.split(",");
                return convertStringArrayToIntArray(stringArray);
            } else {
                return convertStringArrayToIntArray(new String[]{string});
            }
        } else {
            return new int[]{};
        }
    }

    /**
     * Integer.parseInt rejects blanks and spaces, so "3, 5" or "3,,5" throws NumberFormatException
     * instead of skipping the bad item.
     */
    public static int[] convertStringArrayToIntArray(String[] stringArray) {
        int[] intArray = new int[stringArray.length];
        for (int i = 0; i < stringArray.length; i++) {
            intArray[i] = Integer.parseInt(stringArray[i]);
        }
        return intArray;
    }
}
