/*
 * Contract for feeding touch events in, reporting gestures to a listener, and querying active
 * scaling.
 */
package com.mibezo.c.image;

import android.view.MotionEvent;

public interface GestureDetector {
    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling ();

    void setOnGestureListener(OnGestureListener listener);
}
