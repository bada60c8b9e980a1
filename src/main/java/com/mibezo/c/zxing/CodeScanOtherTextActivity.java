package com.mibezo.c.zxing;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.mibezo.c.R;

/**
 * Shows a scanned code's text that is neither a link nor an app address (String extra
 * "COMMENT_STR").
 */
public class CodeScanOtherTextActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code_scan_other_text);
		TextView tv_comment = (TextView) findViewById(R.id.comment);
		tv_comment.setText(getIntent().getStringExtra("COMMENT_STR"));
	}
}
