package com.mibezo.c.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel of the date dialogs: a TosGallery, so the dialogs tell wheels apart by identity.
 */
public class WheelView extends TosGallery {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
