// Stand-in for the ua.zabelnikov swipelayout library's SwipeableLayout: a frame that follows a
// horizontal drag. Released past a third of its width, it reports the swipe to its
// OnLayoutSwipedListener; otherwise it springs back.
package ua.zabelnikov.swipelayout.layout.frame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import ua.zabelnikov.swipelayout.layout.listener.OnLayoutSwipedListener;

public class SwipeableLayout extends FrameLayout {
    private static final int SPRING_BACK_DURATION_MS = 200;

    private final int mTouchSlop;
    private OnLayoutSwipedListener mOnSwipedListener;
    private float mDownX;
    private float mDownY;

    public SwipeableLayout(Context context) {
        this(context, null);
    }

    public SwipeableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipedListener(OnLayoutSwipedListener listener) {
        mOnSwipedListener = listener;
    }

    /** Takes the gesture from the children once it turns into a horizontal drag. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getRawX() - mDownX);
                return dx > mTouchSlop && dx > Math.abs(event.getRawY() - mDownY);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(event.getRawX() - mDownX);
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getRawX() - mDownX) > getWidth() / 3f) {
                    setTranslationX(0);
                    if (mOnSwipedListener != null) {
                        mOnSwipedListener.onLayoutSwiped();
                    }
                    return true;
                }
                springBack();
                return true;
            case MotionEvent.ACTION_CANCEL:
                springBack();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void springBack() {
        animate().translationX(0).setDuration(SPRING_BACK_DURATION_MS);
    }
}
