/*
 * Shows a bottom-docked menu with report and cancel. Report passes "report" to the listener, which
 * is called without a null check. Every click ends by dismissing the dialog.
 */
package com.mibezo.c.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.mibezo.c.R;

public class MoreOptionDialog extends Dialog implements View.OnClickListener {
	
	private OnChooseListener listener;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_option_dialog);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		findViewById(R.id.report).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}
	
	public MoreOptionDialog(Context context, OnChooseListener listener){
		super(context, R.style.MyDialogStyleBottom);
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Both branches also reach the dismiss after the switch.
		switch (v.getId()){
		case R.id.report :
			listener.onChoose("report");
			break;
		case R.id.cancel :
			dismiss();
			break;
		}
		dismiss();
	}
	
	public static interface OnChooseListener{
		void onChoose(String type);
	}
}
