/*
 * Defines three gender values; U overrides toString to return an empty string instead of its name.
 */
package ru.briravik.db.models;

public enum Gender {
    M,
    F,
    U { @Override public String toString() { return ""; } }  // unknown
}
