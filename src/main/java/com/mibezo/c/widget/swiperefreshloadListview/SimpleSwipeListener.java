package com.mibezo.c.widget.swiperefreshloadListview;

/**
 * A SwipeListener that does nothing: override the callbacks that are wanted.
 */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

	public SimpleSwipeListener() {
	}

	@Override
	public void onOpen(SwipeLayout layout) {
	}

	@Override
	public void onClose(SwipeLayout layout) {
	}
}
