/*
 * Lists two failure outcomes: the code is not available, or the discount is not available.
 */
package ru.briravik.db.models;

public enum CodeError {
    CODE_NOT_AVAILABLE, DISCOUNT_NOT_AVAILABLE
}
