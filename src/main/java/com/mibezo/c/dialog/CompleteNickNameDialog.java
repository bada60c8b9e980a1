package com.mibezo.c.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.mibezo.c.R;

/**
 * Asks the user to complete the profile (nickname). Confirm calls isNeedNotify(true) and leaves
 * closing to the caller; cancel calls isNeedNotify(false) and closes.
 */
public class CompleteNickNameDialog extends Dialog implements View.OnClickListener {

	public interface OnSelectLinstener {
		void isNeedNotify(Boolean isNotify);
	}

	private OnSelectLinstener listener;

	public CompleteNickNameDialog(Context context, OnSelectLinstener listener, int theme) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complete_nickname_dialog);
		findViewById(R.id.commit).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.commit) {
			listener.isNeedNotify(true);
		} else {
			listener.isNeedNotify(false);
			dismiss();
		}
	}
}
