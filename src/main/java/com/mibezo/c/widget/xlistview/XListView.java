/*
 * Adds two pull gestures to a ListView, measured from raw touch Y. At the top, a pull grows a
 * header row whose height follows the finger, and releasing past the header content's height
 * starts a refresh. At the bottom, a pull grows the footer's bottom padding, and releasing past
 * PULL_LOAD_MORE_DELTA, or tapping the footer, starts a load-more. Both report through one
 * IXListViewListener and stay in their loading state until stopRefresh or stopLoadMore ends them.
 * The header slides back with a ValueAnimator; the footer padding drops to 0 at once.
 */
package com.mibezo.c.widget.xlistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mibezo.c.R;

/**
 * A ListView with pull-down refresh and pull-up (or footer tap) load-more. It always holds one
 * header row (position 0) and, from the first setAdapter on, one footer row; neither is
 * selectable, so they never reach onItemClick.
 */
public class XListView extends ListView {

	/**
	 * Called when a refresh or a load-more starts; neither starts again while its own flag,
	 * mPullRefreshing or mPullLoading, is set.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Shared by header and footer: NORMAL while the pull is short of the threshold, READY once a
	 * release would trigger, LOADING until the stop method runs.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	/** a finger move of n pixels pulls the header or the footer by n / OFFSET_RADIO */
	private static final float OFFSET_RADIO = 1.8f;
	/** how far the footer must be pulled up before a release loads more */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	private static final int SCROLL_DURATION = 400;

	private IXListViewListener mListViewListener;
	private ValueAnimator mHeaderAnimator;
	/**
	 * Raw Y of the last touch handled; -1 means no gesture is being tracked, so the next MOVE
	 * starts from its own position with a delta of 0.
	 */
	private float mLastY = -1;

	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Taken from the content's declared layout height, not a measured one; it is both the pull a
	 * release must pass to refresh and the height the header keeps while refreshing.
	 */
	private int mHeaderContentHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	/**
	 * Set from the release that calls onRefresh until stopRefresh; while it is set, pulling no
	 * longer changes the header state.
	 */
	private boolean mPullRefreshing = false;

	private LinearLayout mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Set once the footer is added on the first setAdapter; the touch code only pulls the footer
	 * after that.
	 */
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderContentHeight = mHeaderContent.getLayoutParams().height;
		// the header row is as tall as the pull: hidden until pulled
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only the content is hidden: the header row can still be pulled open, but its state stays
		// NORMAL and a release never refreshes.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			// Re-enabling also clears a running load, so the footer responds again even if
			// stopLoadMore was never called.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void stopRefresh() {
		// mPullRefreshing is cleared before resetHeaderHeight, so the header slides all the way to
		// 0 instead of stopping at its content height.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	private void setHeaderState(int state) {
		if (state == mHeaderState) {
			return;
		}
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		// the arrow points down while pulling and up once a release would refresh
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		if (state == STATE_READY) {
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else if (state == STATE_LOADING) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
		mHeaderState = state;
	}

	private void setFooterState(int state) {
		// Applied on every call, with no check for an unchanged state; LOADING shows only the
		// spinner, while READY and NORMAL show the hint with their own texts.
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Negative heights clamp to 0, so pushing the finger up past the start just closes the
		// header.
		mHeaderView.getLayoutParams().height = Math.max(0, height);
		mHeaderView.requestLayout();
	}

	private void updateHeaderHeight(float delta) {
		cancelHeaderAnimation();
		setHeaderHeight(getHeaderHeight() + (int) delta);
		if (mEnablePullRefresh && !mPullRefreshing) {
			// Example with a content height of 100: a header pulled to 101 is READY, while one at
			// exactly 100 stays NORMAL.
			setHeaderState(getHeaderHeight() > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
		}
		// keep the list at its top while the header is pulled
		setSelection(0);
	}

	/** slides the header back: to its content's height while refreshing, else out of sight */
	private void resetHeaderHeight() {
		int height = getHeaderHeight();
		// Example with a content height of 100: released at 150 while refreshing, it slides from
		// 150 to 100; at 60 it stays at 60; when not refreshing, it slides to 0.
		int finalHeight = mPullRefreshing ? Math.min(height, mHeaderContentHeight) : 0;
		cancelHeaderAnimation();
		mHeaderAnimator = ValueAnimator.ofInt(height, finalHeight).setDuration(SCROLL_DURATION);
		mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		mHeaderAnimator.start();
	}

	private void cancelHeaderAnimation() {
		if (mHeaderAnimator != null) {
			mHeaderAnimator.cancel();
		}
	}

	/** the footer is pulled up by growing its bottom padding */
	private int getFooterPull() {
		return mFooterView.getPaddingBottom();
	}

	private void setFooterPull(int pull) {
		mFooterView.setPadding(0, 0, 0, Math.max(0, pull));
	}

	private void updateFooterPull(float delta) {
		setFooterPull(getFooterPull() + (int) delta);
		if (mEnablePullLoad && !mPullLoading) {
			// Example: a finger moved up 99 px gives a pull of 55 after the 1.8 ratio, which is
			// past 50 and so READY.
			setFooterState(getFooterPull() > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
	}

	private void startLoadMore() {
		// Keeps a tap and a release from calling onLoadMore twice before the load is ended.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes priority at the top: it moves while it is open or the finger goes
			// down, so pushing up first shrinks an open header. getCount includes header and
			// footer, so the footer branch needs the footer itself in view.
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mIsFooterReady && getLastVisiblePosition() == getCount() - 1
					&& (getFooterPull() > 0 || deltaY < 0)) {
				updateFooterPull(-deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// The header is judged only at the top: a release there past the content height starts
			// the refresh, then the header slides to its content height or to 0.
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mHeaderContentHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			// A release with the footer pulled past 50 loads more; either way the padding snaps
			// back to 0 without animation.
			if (getFooterPull() > 0) {
				if (getFooterPull() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				setFooterPull(0);
			}
			break;
		}
		// Passed on in every case, so the ListView's own scrolling and clicks still run.
		return super.onTouchEvent(ev);
	}
}
