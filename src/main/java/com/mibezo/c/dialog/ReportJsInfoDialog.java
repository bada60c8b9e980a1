package com.mibezo.c.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.mibezo.c.R;

/**
 * Bottom sheet of report reasons. The tapped entry's text goes to onChoose: a reason, or "取消"
 * for the cancel entry. Every tap closes the sheet.
 */
public class ReportJsInfoDialog extends Dialog implements View.OnClickListener {

	private OnChooseListener listener;

	public ReportJsInfoDialog(Context context, OnChooseListener listener) {
		super(context, R.style.MyDialogStyleBottom);
		this.listener = listener;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_report_js_info);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		int[] ids = { R.id.type1, R.id.type2, R.id.type3, R.id.type4,
				R.id.type5, R.id.type6, R.id.cancel };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		listener.onChoose(((TextView) v).getText().toString());
		dismiss();
	}

	public static interface OnChooseListener {
		void onChoose(String str);
	}
}
