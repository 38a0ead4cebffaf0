/*
 * Callback contract for double-tap and swipe gestures; onSwipe receives an integer direction.
 */
package com.ralviria.econocheck.util;

public interface SimpleGestureListenerI {

    // Tap Interactions
    void onDoubleTap();

    void onSwipe(int direction);

}
