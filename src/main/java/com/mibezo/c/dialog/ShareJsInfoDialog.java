package com.mibezo.c.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.mibezo.c.R;

/**
 * Bottom sheet of share targets. onChoose gets the tapped view's id name: "tv_sharwx" (WeChat
 * chat), "tv_sharwxf" (WeChat timeline), "tv_shareqq" (QQ) or "cancel". Every tap closes it.
 */
public class ShareJsInfoDialog extends Dialog implements View.OnClickListener {

	private OnChooseListener listener;
	private int layout;

	public ShareJsInfoDialog(Context context, OnChooseListener listener) {
		this(context, listener, R.layout.dialog_share_jsinfo);
	}

	protected ShareJsInfoDialog(Context context, OnChooseListener listener, int layout) {
		super(context, R.style.MyDialogStyleBottom);
		this.listener = listener;
		this.layout = layout;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		// A layout without the QQ entry simply has no tv_shareqq.
		int[] ids = { R.id.tv_sharwx, R.id.tv_sharwxf, R.id.tv_shareqq, R.id.cancel };
		for (int id : ids) {
			View v = findViewById(id);
			if (v != null) {
				v.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		listener.onChoose(getContext().getResources().getResourceEntryName(v.getId()));
		dismiss();
	}

	public static interface OnChooseListener {
		void onChoose(String str);
	}
}
