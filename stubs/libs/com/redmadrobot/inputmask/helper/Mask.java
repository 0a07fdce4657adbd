// Stand-in for the com.redmadrobot:input-mask-android 3.x Mask: formats a text by a mask. Formats
// here: "[0]" is a mandatory digit; "{x}" and any other character outside brackets are fixed
// characters of the shown text (nothing reads the extracted value, so it is not made).
// E.g. "+{7} [000] [000] [00] [00]" or "[00] {/} [00] {/} [0000]".
package com.redmadrobot.inputmask.helper;

import com.redmadrobot.inputmask.model.CaretString;

import java.util.ArrayList;
import java.util.List;

public class Mask {
    public static class Result {
        private final CaretString mFormattedText;
        private final boolean mComplete;

        Result(CaretString formattedText, boolean complete) {
            mFormattedText = formattedText;
            mComplete = complete;
        }

        public CaretString getFormattedText() {
            return mFormattedText;
        }

        /** True when every mandatory slot of the mask is filled. */
        public boolean getComplete() {
            return mComplete;
        }
    }

    private static final int SLOT = 0, FIXED = 1, FREE = 2;

    /** One entry per mask position: its kind and, for FIXED and FREE, its character. */
    private final List<int[]> mTokens = new ArrayList<>();
    private int mSlotCount;

    public Mask(String format) {
        int kind = FREE;
        for (char c : format.toCharArray()) {
            if (c == '[') {
                kind = SLOT;
            } else if (c == '{') {
                kind = FIXED;
            } else if (c == ']' || c == '}') {
                kind = FREE;
            } else if (kind == SLOT) {
                mTokens.add(new int[]{SLOT, 0});
                mSlotCount++;
            } else {
                mTokens.add(new int[]{kind, c});
            }
        }
    }

    /**
     * Puts the text's digits into the mask's slots, dropping other characters that do not match
     * the mask. Fixed and free characters are taken from the text where they match, else inserted;
     * once the text runs out, they are added up to the next slot only with autocomplete.
     */
    public Result apply(CaretString text, boolean autocomplete) {
        String input = text.getString();
        int inputCaret = text.getCaretPosition();
        StringBuilder shown = new StringBuilder();
        int caret = -1;
        int filled = 0;
        int i = 0;
        for (int[] token : mTokens) {
            if (token[0] == SLOT) {
                if (caret < 0 && i >= inputCaret) {
                    caret = shown.length();
                }
                while (i < input.length() && !Character.isDigit(input.charAt(i))) {
                    i++;
                }
                if (i >= input.length()) {
                    break;
                }
                shown.append(input.charAt(i));
                filled++;
                i++;
            } else {
                char c = (char) token[1];
                if (i < input.length() && input.charAt(i) == c) {
                    if (caret < 0 && i >= inputCaret) {
                        caret = shown.length();
                    }
                    i++;
                } else if (i >= input.length() && !autocomplete) {
                    break;
                }
                shown.append(c);
            }
        }
        if (caret < 0) {
            caret = shown.length();
        }
        return new Result(new CaretString(shown.toString(), caret), filled == mSlotCount);
    }
}
