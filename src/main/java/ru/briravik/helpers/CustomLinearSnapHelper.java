/*
 * Picks a snap target exactly one item before or after the item that LinearSnapHelper's
 * findSnapView returns, based on fling direction. It clamps the target to the adapter range,
 * passes it to the optional listener, and returns it as the position the RecyclerView scrolls to.
 */
package ru.briravik.helpers;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * SnapHelper - invoking item selection after scrolling
 * */
public class CustomLinearSnapHelper  extends LinearSnapHelper{
    private Callbacks mCallbacks;

    public CustomLinearSnapHelper(@Nullable Callbacks callbacks) {
      this.mCallbacks = callbacks;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        // Without a snap view there is nothing to aim from, so no target is returned and the
        // listener is not called.
        final View currentView = findSnapView(layoutManager);
        if( currentView == null ){
            return RecyclerView.NO_POSITION;
        }
        int currentPosition = layoutManager.getPosition(currentView);
        int targetPosition = -1;
        if( layoutManager.canScrollHorizontally() ){
            if( velocityX < 0 ){
                targetPosition = currentPosition - 1;
            } else {
                targetPosition = currentPosition + 1;
            }
        }
        // When both axes can scroll, this vertical branch runs last and its result wins. Zero
        // velocity counts as forward. Example: current position 4 with velocityY -300 gives 3.
        if( layoutManager.canScrollVertically() ){
            if( velocityY < 0 ){
                targetPosition = currentPosition - 1;
            } else {
                targetPosition = currentPosition + 1;
            }
        }
        final int firstItem = 0;
        final int lastItem = layoutManager.getItemCount() - 1;

        if (mCallbacks != null) {
            // Clamp to the first and last item: with 5 items, a target of -1 becomes 0 and a
            // target of 5 becomes 4.
            mCallbacks.snapToPosition(Math.min(lastItem, Math.max(targetPosition, firstItem )));
        }
        return Math.min(lastItem, Math.max(targetPosition, firstItem ));

    }

    public interface Callbacks{
         void snapToPosition(int position);
    }
}
