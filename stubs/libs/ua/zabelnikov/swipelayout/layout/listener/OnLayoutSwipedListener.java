// Stand-in for the ua.zabelnikov swipelayout library's OnLayoutSwipedListener: told when a
// SwipeableLayout has been swiped away.
package ua.zabelnikov.swipelayout.layout.listener;

public interface OnLayoutSwipedListener {
    void onLayoutSwiped();
}
