package com.mibezo.c.widget.animationcollection;

import android.view.View;

/**
 * An animation of one view, started by animate().
 */
public abstract class Animation {
	protected View view;

	public abstract void animate();
}
