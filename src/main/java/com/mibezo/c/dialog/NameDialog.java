/*
 * Shows a bottom-docked text field with an OK button; OK passes the typed text to the listener and
 * closes the dialog.
 */
package com.mibezo.c.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;

import com.mibezo.c.R;

public class NameDialog extends Dialog implements View.OnClickListener {

	private EditText name;

	public interface OnChangeListener {
		void onChange(String name);
	}

	private OnChangeListener listener;

	public NameDialog(Context context, OnChangeListener listener) {
		super(context, R.style.MyDialogStyleBottom);
		this.listener = listener;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_name);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		name = (EditText) findViewById(R.id.name);
		findViewById(R.id.ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			ok();
			break;

		}
	}

	/**
	 * Empty text skips the callback but still closes the dialog. Text is passed as typed, with
	 * spaces kept, and the listener must be non-null whenever text is present.
	 */
	private void ok() {
		String s = name.getText().toString();
		if (!TextUtils.isEmpty(s))
			listener.onChange(s);
		dismiss();
	}

}
