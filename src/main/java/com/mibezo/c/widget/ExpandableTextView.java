/*
 * Collapsing rests on a two-pass measure. setText raises mRelayout and requests layout; the next
 * onMeasure hides the toggle, measures the whole text to count its lines and, only when that count
 * is above mMaxCollapsedLines, caps the lines if collapsed, shows the toggle and measures again. A
 * tap flips mCollapsed and changes the line limit directly without measuring anew. In a list, the
 * three-argument setText ties the view to the adapter's SparseBooleanArray so a recycled row gets
 * back its own state. The children are found in onFinishInflate, so setText and taps work only
 * after inflation.
 */
package com.mibezo.c.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.c.R;

/**
 * A text (child expandable_text) shown collapsed to maxCollapsedLines, with a toggle (child
 * expand_collapse) that appears only when the text is longer than that.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
	/**
	 * Used when the layout gives no maxCollapsedLines attribute.
	 */
	private static final int MAX_COLLAPSED_LINES = 8;

	private TextView mTv;
	private ImageView mButton;
	private boolean mRelayout;
	private boolean mCollapsed = true;
	private int mMaxCollapsedLines;
	private Drawable mExpandDrawable;
	private Drawable mCollapseDrawable;
	/** set by the three-argument setText: the state of each list row, kept by the adapter */
	private SparseBooleanArray mCollapsedStatus;
	private int mPosition;

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
		mMaxCollapsedLines = a.getInt(R.styleable.ExpandableTextView_maxCollapsedLines, MAX_COLLAPSED_LINES);
		mExpandDrawable = a.getDrawable(R.styleable.ExpandableTextView_expandDrawable);
		mCollapseDrawable = a.getDrawable(R.styleable.ExpandableTextView_collapseDrawable);
		a.recycle();
		// Fallback icons when the layout names none.
		if (mExpandDrawable == null) {
			mExpandDrawable = getResources().getDrawable(R.drawable.ic_expand_small_holo_light);
		}
		if (mCollapseDrawable == null) {
			mCollapseDrawable = getResources().getDrawable(R.drawable.ic_collapse_small_holo_light);
		}
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTv = (TextView) findViewById(R.id.expandable_text);
		mButton = (ImageView) findViewById(R.id.expand_collapse);
		mButton.setImageDrawable(mCollapsed ? mExpandDrawable : mCollapseDrawable);
		mButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		mCollapsed = !mCollapsed;
		if (mCollapsedStatus != null) {
			// Written back under mPosition so the adapter remembers this row's state.
			mCollapsedStatus.put(mPosition, mCollapsed);
		}
		mButton.setImageDrawable(mCollapsed ? mExpandDrawable : mCollapseDrawable);
		// Integer.MAX_VALUE lifts the line limit.
		mTv.setMaxLines(mCollapsed ? mMaxCollapsedLines : Integer.MAX_VALUE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A normal measure unless the text has changed; a GONE view returns without clearing
		// mRelayout, so the check runs once it is visible again.
		if (!mRelayout || getVisibility() == View.GONE) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// Cleared before measuring so later layouts, such as those after a tap, keep the line
		// limit and toggle state set here.
		mRelayout = false;
		// measure the whole text first to learn its line count
		mButton.setVisibility(View.GONE);
		mTv.setMaxLines(Integer.MAX_VALUE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Text that fits, say 5 lines against a limit of 8, keeps its toggle hidden and shows in
		// full.
		if (mTv.getLineCount() <= mMaxCollapsedLines) {
			return;
		}
		// An expanded row keeps its whole text but still gets the toggle so it can collapse.
		if (mCollapsed) {
			mTv.setMaxLines(mMaxCollapsedLines);
		}
		mButton.setVisibility(View.VISIBLE);
		// Measured again because the line cap and the toggle's visibility change the size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setText(CharSequence text) {
		mRelayout = true;
		mTv.setText(text);
		requestLayout();
	}

	public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
		mCollapsedStatus = collapsedStatus;
		mPosition = position;
		// A row with no entry counts as collapsed.
		mCollapsed = collapsedStatus.get(position, true);
		// The icon is set here because onFinishInflate ran before this row's state was known.
		mButton.setImageDrawable(mCollapsed ? mExpandDrawable : mCollapseDrawable);
		setText(text);
	}
}
