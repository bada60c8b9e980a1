/*
 * Callback run when an Animation ends, receiving that same animation.
 */
package com.mibezo.c.widget.animationcollection;

public interface AnimationListener {
    public void onAnimationEnd(Animation animation);
}
