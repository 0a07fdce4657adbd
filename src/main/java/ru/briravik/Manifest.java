/*
 * Holds permission name strings as constants nested in a permission class.
 */
package ru.briravik;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ru.briravik.permission.C2D_MESSAGE";
        public static final String PRIVATE = "ru.briravik.PRIVATE";
    }
}
