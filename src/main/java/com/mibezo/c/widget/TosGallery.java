package com.mibezo.c.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * A Gallery that tells its OnEndFlingListener which item it settled on once a scroll or fling
 * has stopped.
 */
public class TosGallery extends Gallery {

	public interface OnEndFlingListener {
		void onEndFling(TosGallery v);
	}

	private OnEndFlingListener mOnEndFlingListener;
	private boolean mScrollCycle;

	public TosGallery(Context context) {
		super(context);
		init();
	}

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TosGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// selection changes are then reported only once the movement has ended
		setCallbackDuringFling(false);
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (mOnEndFlingListener != null) {
					mOnEndFlingListener.onEndFling(TosGallery.this);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void setOnEndFlingListener(OnEndFlingListener listener) {
		mOnEndFlingListener = listener;
	}

	public void setScrollCycle(boolean scrollCycle) {
		mScrollCycle = scrollCycle;
	}
}
