package ru.briravik.common;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewTreeObserver;

import ru.briravik.R;

/**
 * Hosts one fragment (from createFragment()) in R.id.fragment_container of the layout from
 * getLayoutResId(). The content view is set in onCreate, so subclasses can call findViewById
 * right after super.onCreate.
 */
public abstract class FragmentActivity extends FullScreenActivity {

    /**
     * Watches the root view for the soft keyboard. Fragments set their listener in their onCreate.
     */
    public final KeyboardVisibility keyboardVisibility = new KeyboardVisibility();

    protected abstract Fragment createFragment();

    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        View rootView = getActivityRootView();
        // Lets requestFocus() on the root take the focus away from an edit text.
        rootView.setFocusableInTouchMode(true);
        keyboardVisibility.attach(rootView);

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = createFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    /**
     * The content root (a FrameLayout holding the layout), so views added to it lie over the
     * screen.
     */
    public View getActivityRootView() {
        return findViewById(android.R.id.content);
    }

    /**
     * Calls its listener when the visible part of the window shrinks below its full height by more
     * than a quarter of the root view's height (the soft keyboard shows), or grows back (hides).
     */
    public static class KeyboardVisibility {

        private KeyboardVisibilityListener mListener;
        private boolean mKeyboardVisible = false;
        /** The largest visible height seen, taken as the height with no keyboard. */
        private int mFullVisibleHeight = 0;

        public void setListener(KeyboardVisibilityListener listener) {
            mListener = listener;
        }

        void attach(final View rootView) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect visible = new Rect();
                    rootView.getWindowVisibleDisplayFrame(visible);
                    int rootHeight = rootView.getRootView().getHeight();
                    mFullVisibleHeight = Math.max(mFullVisibleHeight, visible.height());
                    boolean keyboardVisible = mFullVisibleHeight - visible.height() > rootHeight / 4;
                    if (keyboardVisible != mKeyboardVisible) {
                        mKeyboardVisible = keyboardVisible;
                        if (mListener != null) {
                            mListener.keyboardVisibilityChanged(keyboardVisible);
                        }
                    }
                }
            });
        }
    }
}
