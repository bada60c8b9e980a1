/*
 * getAnimatorSet builds the two turns played one after the other, and animate starts that set and
 * reports its end to the listener. flipToView must be set before getAnimatorSet, as both halves
 * use it. The setters return this for chaining.
 */
package com.mibezo.c.widget.animationcollection;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Flips the view away around its horizontal axis, then flips flipToView in: the view turns
 * 0 to 90 degrees and is hidden, flipToView is shown and turns -90 to 0 degrees.
 */
public class FlipVerticalToAnimation extends Animation implements Combinable {
	private View flipToView;
	private TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
	/**
	 * Total time in milliseconds for both halves: 500 gives two turns of 250.
	 */
	private long duration = 500;
	private AnimationListener listener;

	public FlipVerticalToAnimation(View view) {
		this.view = view;
	}

	public FlipVerticalToAnimation setFlipToView(View flipToView) {
		this.flipToView = flipToView;
		return this;
	}

	@Override
	public AnimatorSet getAnimatorSet() {
		ObjectAnimator out = ObjectAnimator.ofFloat(view, View.ROTATION_X, 0f, 90f);
		out.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(View.INVISIBLE);
				// The rotation is reset so the hidden view is upright if it is shown again.
				view.setRotationX(0f);
				// flipToView becomes visible only here, halfway through; until then its visibility
				// is whatever the caller left.
				flipToView.setVisibility(View.VISIBLE);
			}
		});
		// Starts edge-on at -90 degrees so it continues the turn the first view made.
		ObjectAnimator in = ObjectAnimator.ofFloat(flipToView, View.ROTATION_X, -90f, 0f);
		AnimatorSet set = new AnimatorSet();
		set.playSequentially(out, in);
		// An interpolator set on the set goes to each child, so each half eases in and out on its
		// own.
		set.setInterpolator(interpolator);
		// each half takes half of the duration
		set.setDuration(duration / 2);
		return set;
	}

	@Override
	public void animate() {
		AnimatorSet set = getAnimatorSet();
		// The end listener is attached here and not in getAnimatorSet, so a caller that takes the
		// set directly gets no onAnimationEnd.
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (listener != null) {
					listener.onAnimationEnd(FlipVerticalToAnimation.this);
				}
			}
		});
		set.start();
	}

	@Override
	public Animation setDuration(long duration) {
		// Read only when getAnimatorSet runs, so a change does not affect a set already started.
		this.duration = duration;
		return this;
	}

	@Override
	public long getDuration() {
		return duration;
	}

	@Override
	public Animation setListener(AnimationListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public Animation setInterpolator(TimeInterpolator interpolator) {
		this.interpolator = interpolator;
		return this;
	}
}
