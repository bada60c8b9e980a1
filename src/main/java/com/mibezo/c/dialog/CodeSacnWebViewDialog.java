/*
 * Dialog that shows the given text. Tapping the root view with non-empty text reports
 * "setupBrower" to the listener and dismisses the dialog. With empty or null text the tap does
 * nothing and the dialog stays open.
 */
package com.mibezo.c.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mibezo.c.R;

public class CodeSacnWebViewDialog extends Dialog implements View.OnClickListener {

	private OnChooseListener listener;
	private String urlComment;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.include_code_sacn_view);

		findViewById(R.id.include_root).setOnClickListener(this);

		TextView tvTextUrlComment = (TextView) findViewById(R.id.tv_text_url_comment);
		tvTextUrlComment.setText(urlComment);

	}

	public CodeSacnWebViewDialog(Context context, String urlComment, OnChooseListener listener) {
		super(context, R.style.DialogTheme);
		this.mContext = context;
		this.listener = listener;
		this.urlComment = urlComment;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_root:
			// The return skips the dismiss at the end, so an empty text keeps the dialog showing.
			if (!TextUtils.isEmpty(urlComment)) {
				listener.onChoose("setupBrower");
			} else {
				return;
			}
			break;
		case R.id.cancel:
			dismiss();
			break;

		}
		// Reached after a choice or a cancel, so cancel dismisses twice.
		dismiss();

	}

	public interface OnChooseListener {
		void onChoose(String choice);
	}
}
