/*
 * Contract for animations configured through setters that return Animation for chaining, which
 * expose an AnimatorSet so they can be combined with others and are started by animate().
 */
package com.mibezo.c.widget.animationcollection;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;

public interface Combinable {
    Animation setDuration(long duration);
    long getDuration();
    Animation setListener(AnimationListener listener);
    Animation setInterpolator(TimeInterpolator interpolator);
    AnimatorSet getAnimatorSet();
    void animate();
}
