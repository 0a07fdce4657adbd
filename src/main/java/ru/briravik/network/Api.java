/*
 * Server constants: a domain, a versioned API base and, in Method, the script name for each server
 * call. endpoint() gives callers the base to build request URLs on.
 */
package ru.briravik.network;

public class Api {

    public static final String DOMAIN = "https://api.example";
    public static final String ENDPOINT = "https://api.example/api/1.0/";

    /** The endpoint in use: system property "ru.briravik.api.endpoint", else ENDPOINT. */
    public static String endpoint() {
        // System.getProperty returns its second argument when the property is unset, so ENDPOINT
        // is the default.
        return System.getProperty("ru.briravik.api.endpoint", ENDPOINT);
    }

    public static class Method {
        public static final String TOKEN = "token.php";
        public static final String LOCATIONS = "locations.php";
        public static final String DISCOUNTS = "discounts.php";
        public static final String STORES = "stores.php";
        public static final String STAT_ENTER_DISCOUNT = "statenterdiscount.php";
        public static final String DICTIONARIES = "dictionaries.php";
        public static final String RANGES = "ranges.php";
        public static final String INFO_AGREEMENT = "infoagreement.php";
        public static final String INFO_ABOUT = "infoabout.php";
        public static final String DISCOUNT_CODE = "discountcode.php";
        public static final String FEEDBACK = "feedback.php";
        public static final String REGISTER_PUSH = "registerpush.php";
        /**
         * The constant name and the script name differ here, as they also do for
         * STAT_VIEW_DISCOUNT and STORIES.
         */
        public static final String INCREASE = "extradiscount.php";
        public static final String STAT_VIEW_DISCOUNT = "statdiscount.php";
        public static final String STAT_ENTER_CODE = "statentercoupon.php";
        public static final String STORIES = "notifications.php";
    }

}
