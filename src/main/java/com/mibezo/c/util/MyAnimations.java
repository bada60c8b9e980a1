/*
 * Slides a menu panel into or out of view with vertical TranslateAnimations. Every method except
 * startAnimationsInPop animates the first child of the given container, not the container itself,
 * and also switches the container's visibility, clickability and focusability. The "in" methods
 * turn these on before the slide starts. The "out" methods turn them off only in onAnimationEnd,
 * so the slide stays visible while it runs. The Type, ForGridView and Pop variants size the slide
 * from the screen height held in Session.getInstance().GetDm(), while the others use fixed pixel
 * distances; duration is in milliseconds.
 */
package com.mibezo.c.util;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class MyAnimations {

	/**
	 * Slides the first child down from 240 px above its laid-out position to rest. The child must
	 * be a LinearLayout or the cast throws ClassCastException, and an empty container gives null
	 * from getChildAt(0) and a NullPointerException at startAnimation.
	 */
	public static void startAnimationsIn(final LinearLayout mLayout, int duration) {
		// The container is shown before the animation starts because a child of a GONE view is not
		// drawn, so the slide would run unseen.
		mLayout.setVisibility(View.VISIBLE);
		mLayout.setClickable(true);
		mLayout.setFocusable(true);
		LinearLayout menuLayout = (LinearLayout) mLayout.getChildAt(0);        
		Animation fadeAnimation = new TranslateAnimation(0, 0, -240, 0);
	        fadeAnimation.setDuration(duration);
	        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					mLayout.setVisibility(View.VISIBLE);
				}
			});
	   menuLayout.startAnimation(fadeAnimation);		 
	}
	/**
	 * Reverse of the LinearLayout startAnimationsIn: the child moves from rest to 240 px up, then
	 * the container is hidden. No fillAfter is set, so the child returns to its laid-out position
	 * when the animation ends; hiding the container in the same callback keeps that jump out of
	 * sight.
	 */
	public static void startAnimationsOut(final LinearLayout mLayout, int duration) {
		LinearLayout menuLayout = (LinearLayout) mLayout.getChildAt(0);
		Animation fadeAnimation = new TranslateAnimation(0, 0, 0, -240);
	        fadeAnimation.setDuration(duration);
	        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					mLayout.setVisibility(View.GONE);
					mLayout.setClickable(false);
					mLayout.setFocusable(false);
				}
			});
	   menuLayout.startAnimation(fadeAnimation);		 
	}

	/**
	 * Same pattern for a RelativeLayout whose first child is a LinearLayout, but the child slides
	 * in from 800 px below (positive Y) instead of from above.
	 */
	public static void startAnimationsIn(final RelativeLayout mLayout, int duration) {
		mLayout.setVisibility(View.VISIBLE);
		mLayout.setClickable(true);
		mLayout.setFocusable(true);
		LinearLayout menuLayout = (LinearLayout) mLayout.getChildAt(0);        
		Animation fadeAnimation = new TranslateAnimation(0, 0, 800, 0);
	        fadeAnimation.setDuration(duration);
	        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					mLayout.setVisibility(View.VISIBLE);
				}
			});
		 menuLayout.startAnimation(fadeAnimation);		 
	}

	/**
	 * Moves the child 800 px downward, then hides the container and stops it from taking clicks
	 * and focus.
	 */
	public static void startAnimationsOut(final RelativeLayout mLayout,int duration) {
		LinearLayout menuLayout = (LinearLayout) mLayout.getChildAt(0);
		Animation fadeAnimation = new TranslateAnimation(0, 0, 0, 800);
	        fadeAnimation.setDuration(duration);
	        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					mLayout.setVisibility(View.GONE);
					mLayout.setClickable(false);
					mLayout.setFocusable(false);
				}
			});
	   menuLayout.startAnimation(fadeAnimation);	
	}

	/**
	 * Drops a ListView, the container's first child, in from above by nearly a full screen height.
	 */
	public static void startAnimationsInType(final RelativeLayout mLayout, int duration) {
		mLayout.setVisibility(View.VISIBLE);
		mLayout.setClickable(true);
		mLayout.setFocusable(true);
		ListView menuLayout = (ListView) mLayout.getChildAt(0);        
		// y falls back to 800 px when the stored height is 120 or less, which includes a
		// DisplayMetrics that was never filled in (heightPixels 0). Otherwise y is the height
		// minus 120: for heightPixels 1920 the list starts 1800 px above its place.
		int y = 800;
	      if (Session.getInstance().GetDm().heightPixels > 120) {
	    	  y = Session.getInstance().GetDm().heightPixels -120 ;
	      }
		Animation fadeAnimation = new TranslateAnimation(0, 0, -y, 0);
	        fadeAnimation.setDuration(duration);
	        fadeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
	        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					mLayout.setVisibility(View.VISIBLE);
				}
			});
		 menuLayout.startAnimation(fadeAnimation);		 
	}

	/**
	 * Mirror of startAnimationsInType: the ListView rises to -y using the same y rule, and the
	 * container is hidden once the animation ends.
	 */
	public static void startAnimationsOutType(final RelativeLayout mLayout,int duration) {
		ListView menuLayout = (ListView) mLayout.getChildAt(0);
		int y = 800;
	      if (Session.getInstance().GetDm().heightPixels > 120) {
	    	  y = Session.getInstance().GetDm().heightPixels -120;
	      }
		Animation fadeAnimation = new TranslateAnimation(0, 0, 0, -y);
	        fadeAnimation.setDuration(duration);
	        fadeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
	        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					mLayout.setVisibility(View.GONE);
					mLayout.setClickable(false);
					mLayout.setFocusable(false);
				}
			});
	   menuLayout.startAnimation(fadeAnimation);	
	}
	
	/**
	 * Same as startAnimationsOutType, but the first child must be a GridView or the cast fails.
	 */
	public static void startAnimationsOutTypeForGridView(final RelativeLayout mLayout,int duration) {
		GridView menuLayout = (GridView) mLayout.getChildAt(0);
		int y = 800;
	      if (Session.getInstance().GetDm().heightPixels > 120) {
	    	  y = Session.getInstance().GetDm().heightPixels -120;
	      }
		Animation fadeAnimation = new TranslateAnimation(0, 0, 0, -y);
	        fadeAnimation.setDuration(duration);
	        fadeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());//在0到0.5之间加速，剩下减速
	        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					mLayout.setVisibility(View.GONE);
					mLayout.setClickable(false);
					mLayout.setFocusable(false);
				}
			});
	   menuLayout.startAnimation(fadeAnimation);	
	}
	
	
	/**
	 * GridView counterpart of startAnimationsInType, with the same y rule and the same visibility
	 * handling.
	 */
	public static void startAnimationsInTypeForGridView(final RelativeLayout mLayout, int duration) {
		mLayout.setVisibility(View.VISIBLE);
		mLayout.setClickable(true);
		mLayout.setFocusable(true);
		GridView menuLayout = (GridView) mLayout.getChildAt(0);        
		int y = 800;
	      if (Session.getInstance().GetDm().heightPixels > 120) {
	    	  y = Session.getInstance().GetDm().heightPixels -120 ;
	      }
		Animation fadeAnimation = new TranslateAnimation(0, 0, -y, 0);
	        fadeAnimation.setDuration(duration);
	        fadeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
	        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					mLayout.setVisibility(View.VISIBLE);
				}
			});
		 menuLayout.startAnimation(fadeAnimation);		 
	}
	
	/**
	 * Animates the passed view itself rather than a child. It leaves visibility, clickability and
	 * focus untouched, and its end callback does nothing, so showing the view is left to the
	 * caller.
	 */
	public static void startAnimationsInPop(final View mLayout, int duration) {
		
		int y = 800;
	      if (Session.getInstance().GetDm().heightPixels > 120) {
	    	  y = Session.getInstance().GetDm().heightPixels -120 ;
	      }
		Animation fadeAnimation = new TranslateAnimation(0, 0, -y, 0);
	        fadeAnimation.setDuration(duration);
	        fadeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
	        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					
				}
			});
		 mLayout.startAnimation(fadeAnimation);		 
	}
}
