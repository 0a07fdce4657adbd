// Stand-in for the com.redmadrobot:input-mask-android 3.x MaskedTextChangedListener: keeps an
// EditText formatted by a Mask as the user types. With autocomplete, the mask's fixed characters
// up to the next slot are added after typed characters (not after deletions) and when the empty
// field gets focus.
package com.redmadrobot.inputmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.redmadrobot.inputmask.helper.Mask;
import com.redmadrobot.inputmask.model.CaretString;

public class MaskedTextChangedListener implements TextWatcher, View.OnFocusChangeListener {
    public interface ValueListener {
        void onTextChanged(boolean maskFilled, String extractedValue);
    }

    private final Mask mMask;
    private final boolean mAutocomplete;
    private final EditText mField;

    private Mask.Result mResult;
    /** True while this listener rewrites the field, so the rewrite is not handled again. */
    private boolean mEditing;

    public MaskedTextChangedListener(String format, boolean autocomplete, EditText field, TextWatcher listener, ValueListener valueListener) {
        mMask = new Mask(format);
        mAutocomplete = autocomplete;
        mField = field;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mEditing) {
            return;
        }
        boolean added = count > before;
        mResult = mMask.apply(new CaretString(s.toString(), start + count), mAutocomplete && added);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mEditing || mResult == null) {
            return;
        }
        show(mResult);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus && mAutocomplete && mField.getText().length() == 0) {
            show(mMask.apply(new CaretString("", 0), true));
        }
    }

    private void show(Mask.Result result) {
        String text = result.getFormattedText().getString();
        Editable editable = mField.getText();
        mEditing = true;
        if (!text.contentEquals(editable)) {
            editable.replace(0, editable.length(), text);
        }
        mField.setSelection(Math.min(result.getFormattedText().getCaretPosition(), editable.length()));
        mEditing = false;
    }
}
