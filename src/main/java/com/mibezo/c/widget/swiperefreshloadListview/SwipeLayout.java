package com.mibezo.c.widget.swiperefreshloadListview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of two children: the bottom view (first child) sits at the right edge under the surface
 * view (last child). Dragging the surface to the left reveals the bottom view. A tap that is no
 * drag is handed to the enclosing list as an item click; vertical moves are left to the list.
 */
public class SwipeLayout extends FrameLayout {

	public interface SwipeListener {
		void onOpen(SwipeLayout layout);

		void onClose(SwipeLayout layout);
	}

	private static final int ANIMATION_DURATION = 200;

	private final List<SwipeListener> mSwipeListeners = new ArrayList<SwipeListener>();
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mDownOffset;
	private boolean mDragging;
	private boolean mOpen;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void addSwipeListener(SwipeListener l) {
		mSwipeListeners.add(l);
	}

	private View getSurfaceView() {
		return getChildAt(getChildCount() - 1);
	}

	private View getBottomView() {
		return getChildAt(0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View b = getBottomView();
		int w = right - left;
		b.layout(w - b.getMeasuredWidth(), b.getTop(), w, b.getTop() + b.getMeasuredHeight());
	}

	/** how far the surface is slid to the left */
	private float getOffset() {
		return -getSurfaceView().getTranslationX();
	}

	private void setOffset(float offset) {
		float max = getBottomView().getWidth();
		getSurfaceView().setTranslationX(-Math.max(0, Math.min(max, offset)));
	}

	public void open() {
		slideTo(getBottomView().getWidth(), true);
	}

	public void close(boolean animate) {
		slideTo(0, animate);
	}

	private void slideTo(float offset, boolean animate) {
		final boolean open = offset > 0;
		View surface = getSurfaceView();
		// a cancelled slide reports nothing
		surface.animate().setListener(null).cancel();
		if (!animate) {
			surface.setTranslationX(-offset);
			mOpen = open;
			return;
		}
		surface.animate().translationX(-offset).setDuration(ANIMATION_DURATION)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (open == mOpen) {
							return;
						}
						mOpen = open;
						for (SwipeListener l : mSwipeListeners) {
							if (open) {
								l.onOpen(SwipeLayout.this);
							} else {
								l.onClose(SwipeLayout.this);
							}
						}
					}
				});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			checkDragStart(ev);
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			checkDragStart(ev);
			if (mDragging) {
				setOffset(mDownOffset + mDownX - ev.getX());
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				settle();
			} else if (mOpen) {
				close(true);
			} else {
				performAdapterViewItemClick();
			}
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				settle();
			}
			mDragging = false;
			return true;
		}
		return true;
	}

	private void startTouch(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDragging = false;
	}

	/** a move that is more horizontal than vertical and past the slop starts a drag */
	private void checkDragStart(MotionEvent ev) {
		if (mDragging) {
			return;
		}
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		if (dx > mTouchSlop && dx > dy) {
			mDragging = true;
			getSurfaceView().animate().setListener(null).cancel();
			mDownX = ev.getX();
			mDownOffset = getOffset();
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	/** after a drag: open when more than half of the bottom view shows, else close */
	private void settle() {
		if (getOffset() > getBottomView().getWidth() / 2f) {
			open();
		} else {
			close(true);
		}
	}

	private void performAdapterViewItemClick() {
		View row = this;
		ViewParent p = getParent();
		while (p instanceof View && !(p instanceof AdapterView)) {
			row = (View) p;
			p = p.getParent();
		}
		if (p instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) p;
			int position = list.getPositionForView(row);
			if (position != AdapterView.INVALID_POSITION) {
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			}
		}
	}
}
