/*
 * Full-screen dialog that offers four service choices. Tapping one of them passes a fixed key
 * string to the listener and leaves the dialog open. Tapping the background view dismisses the
 * dialog. If image bytes were supplied, they are decoded, blurred with radius 18 and set as the
 * root background.
 */
package com.mibezo.c.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.mibezo.c.R;
import com.mibezo.c.util.Tools;

public class ChooseServicesDialog extends Dialog implements
		android.view.View.OnClickListener {

	private OnChooseListener listener;
	private Context mContext;
	private byte[] mBitmapByte;

	public ChooseServicesDialog(Context context, OnChooseListener listener,
			byte[] bitmapByte) {
		super(context, R.style.DialogTheme);
		this.mContext = context;
		this.listener = listener;
		this.mBitmapByte = bitmapByte;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choose_services);

		// Overrides the theme's window size so the dialog covers the whole screen.
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		findViewById(R.id.massage).setOnClickListener(this);
		findViewById(R.id.chinapush).setOnClickListener(this);
		findViewById(R.id.spa).setOnClickListener(this);
		findViewById(R.id.foot).setOnClickListener(this);
		findViewById(R.id.rl_choose_bg).setOnClickListener(this);

		// With null bytes the layout keeps its own background; decoding and blurring run on the UI
		// thread during onCreate.
		if (mBitmapByte != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(mBitmapByte, 0,
					mBitmapByte.length);
			Bitmap image_bg = Tools.fastblur(mContext, bitmap, 18);
			findViewById(R.id.rl_splash_root1).setBackgroundDrawable(
					new BitmapDrawable(image_bg));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.massage:
			listener.onChoose("massage");
			break;
		case R.id.chinapush:
			listener.onChoose("chinapush");
			break;
		case R.id.spa:
			listener.onChoose("spa");
			break;
		case R.id.foot:
			listener.onChoose("foot");
			break;
		// Only rl_choose_bg reaches this case, because it is the only other view given this
		// listener.
		default:
			mBitmapByte = null;
			dismiss();
			break;
		}
		// Runs after every click, so the bytes are dropped even when a choice is made and the
		// dialog stays open.
		mBitmapByte = null;
	}

	public interface OnChooseListener {
		void onChoose(String choice);
	}
}
