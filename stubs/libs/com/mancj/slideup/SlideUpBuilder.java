// Stand-in for the com.mancj.slideup library's SlideUpBuilder: configures a SlideUp for a view.
// The gravity and gestures settings are accepted for the callers; this replacement does not
// animate or drag (see SlideUp).
package com.mancj.slideup;

import android.view.View;

public class SlideUpBuilder {
    private final View mSliderView;
    private SlideUp.State mStartState = SlideUp.State.HIDDEN;

    public SlideUpBuilder(View sliderView) {
        mSliderView = sliderView;
    }

    public SlideUpBuilder withStartGravity(int gravity) {
        return this;
    }

    public SlideUpBuilder withGesturesEnabled(boolean enabled) {
        return this;
    }

    public SlideUpBuilder withStartState(SlideUp.State startState) {
        mStartState = startState;
        return this;
    }

    public SlideUp build() {
        return new SlideUp(mSliderView, mStartState);
    }
}
