/*
 * Passes each scroll change, after ScrollView has handled it, to the one listener set through
 * setOnScrollChangedListener; with no listener it behaves as a plain ScrollView.
 */
package com.mibezo.c.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll change to its listener.
 */
public class NotifyingScrollView extends ScrollView {

	public interface OnScrollChangedListener {
		/**
		 * l and t are the new horizontal and vertical scroll offsets, oldl and oldt the previous
		 * ones.
		 */
		void OnScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);
	}

	private OnScrollChangedListener mOnScrollChangedListener;

	public NotifyingScrollView(Context context) {
		super(context);
	}

	public NotifyingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NotifyingScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		// A later call replaces the listener; null stops the reports.
		mOnScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedListener != null) {
			mOnScrollChangedListener.OnScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
