package ru.briravik.common;

/**
 * Told when the soft keyboard appears or disappears (see FragmentActivity.keyboardVisibility).
 */
public interface KeyboardVisibilityListener {
    void keyboardVisibilityChanged(boolean keyboardVisible);
}
