package com.mibezo.c.dialog;

import android.content.Context;

import com.mibezo.c.R;

/**
 * The WeChat-only share sheet: onChoose gets "tv_sharwx", "tv_sharwxf" or "cancel".
 */
public class ShareWXDialog extends ShareJsInfoDialog {

	public ShareWXDialog(Context context, OnChooseListener listener) {
		super(context, listener, R.layout.dialog_share_wx);
	}
}
