/*
 * Adds a checked flag, false until it is set, on top of the expanded flag from Expandable; toogle
 * flips its current value.
 */
package ru.briravik.db.models;

public class Checkable extends Expandable {

    private boolean checked;

    public void setChecked(boolean c) {
        checked = c;
    }

    public void toogle() {
        checked = !checked;
    }

    public boolean isChecked() {
        return checked;
    }
}
