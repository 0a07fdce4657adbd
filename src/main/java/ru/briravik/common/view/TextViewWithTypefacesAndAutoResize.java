package ru.briravik.common.view;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A TextView that shrinks its text size, down to a minimum, until the text fits its width on one
 * line. The size is worked out from the size given in the layout each time the text or the width
 * changes.
 */
public class TextViewWithTypefacesAndAutoResize extends AppCompatTextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;
    private static final float STEP_PX = 1f;

    /** The text size from the layout (px), the largest size used. */
    private float mMaxTextSize;
    private boolean mNeedsResize = true;

    public TextViewWithTypefacesAndAutoResize(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        mNeedsResize = true;
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            mNeedsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mNeedsResize) {
            mNeedsResize = false;
            resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private void resizeText(int availableWidth) {
        CharSequence text = getText();
        if (availableWidth <= 0 || text == null || text.length() == 0) {
            return;
        }
        float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());

        Paint paint = new Paint(getPaint());
        float size = mMaxTextSize;
        paint.setTextSize(size);
        while (size > minTextSize && paint.measureText(text, 0, text.length()) > availableWidth) {
            size = Math.max(minTextSize, size - STEP_PX);
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
