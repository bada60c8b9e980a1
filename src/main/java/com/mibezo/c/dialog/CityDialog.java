/*
 * Dialog pinned to the top of the screen at full width, with three fixed city buttons and a cancel
 * button. Tapping a city passes its name to the listener. Every click, including one on a city,
 * ends by dismissing the dialog.
 */
package com.mibezo.c.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.mibezo.c.R;

public class CityDialog extends Dialog implements android.view.View.OnClickListener {

	private OnChooseListener listener;

	public CityDialog(Context context, OnChooseListener listener) {
		super(context, R.style.DialogTheme);
		this.listener = listener;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_city);

		// Places the window at the top-left corner, full width, with the platform's default window
		// animation.
		WindowManager.LayoutParams para = getWindow().getAttributes();
		para.x = 0;
		para.y = 0;
		para.width = WindowManager.LayoutParams.MATCH_PARENT;
		para.windowAnimations = android.R.style.Animation;
		para.gravity = Gravity.TOP | Gravity.LEFT;

		findViewById(R.id.bj).setOnClickListener(this);
		findViewById(R.id.sz).setOnClickListener(this);
		findViewById(R.id.hz).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bj:
			listener.onChoose("北京");
			break;
		case R.id.sz:
			listener.onChoose("深圳");
			break;
		case R.id.hz:
			listener.onChoose("杭州");
			break;
		case R.id.cancel:
			dismiss();
			break;
		}
		// Runs after every case, so cancel leads to a second dismiss call.
		dismiss();

	}

	public interface OnChooseListener {
		void onChoose(String choice);
	}
}
