// Stand-in for android-maps-utils' IconGenerator: draws a content view (by default a TextView)
// over an optional background into a Bitmap for a marker icon.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class IconGenerator {

    private final Context mContext;
    private View mContentView;
    private Drawable mBackground;

    public IconGenerator(Context context) {
        mContext = context;
        mContentView = new TextView(context);
    }

    public void setContentView(View contentView) {
        mContentView = contentView;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    /**
     * Puts the text into the content view's TextView with the app's id "amu_text" (else its first
     * TextView) and draws the icon.
     */
    public Bitmap makeIcon(CharSequence text) {
        int id = mContext.getResources().getIdentifier("amu_text", "id", mContext.getPackageName());
        View found = id != 0 ? mContentView.findViewById(id) : null;
        TextView textView = found instanceof TextView ? (TextView) found : firstTextView(mContentView);
        if (textView != null) textView.setText(text);
        return makeIcon();
    }

    /** Measures and lays out the content view at its own size and draws it into a bitmap. */
    public Bitmap makeIcon() {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mContentView.measure(unspecified, unspecified);
        int width = Math.max(1, mContentView.getMeasuredWidth());
        int height = Math.max(1, mContentView.getMeasuredHeight());
        mContentView.layout(0, 0, width, height);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (mBackground != null) {
            mBackground.setBounds(0, 0, width, height);
            mBackground.draw(canvas);
        }
        mContentView.draw(canvas);
        return bitmap;
    }

    private static TextView firstTextView(View view) {
        if (view instanceof TextView) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = firstTextView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
