// Stand-in for the com.redmadrobot:input-mask-android 3.x CaretString: a text with a caret position.
package com.redmadrobot.inputmask.model;

public class CaretString {
    private final String mString;
    private final int mCaretPosition;

    public CaretString(String string, int caretPosition) {
        mString = string;
        mCaretPosition = caretPosition;
    }

    public String getString() {
        return mString;
    }

    public int getCaretPosition() {
        return mCaretPosition;
    }
}
