// Stand-in for the com.mancj.slideup library's SlideUp: shows or hides a panel view. This
// replacement switches the view between VISIBLE and GONE, without the slide animation or drag
// gestures.
package com.mancj.slideup;

import android.view.View;

public class SlideUp {
    public enum State {
        HIDDEN, SHOWED
    }

    private final View mSliderView;

    SlideUp(View sliderView, State startState) {
        mSliderView = sliderView;
        if (startState == State.SHOWED) {
            show();
        } else {
            hide();
        }
    }

    public void show() {
        mSliderView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mSliderView.setVisibility(View.GONE);
    }
}
