/*
 * Edits one text value for the caller. The type and content extras choose the hint, title and
 * limits and prefill the field, and confirming returns the trimmed text as the msg extra with
 * RESULT_OK.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mibezo.c.JccApp;
import com.mibezo.c.R;

/**
 * 修改用户信息
 */
public class ModifyActivity extends Activity implements View.OnClickListener
{
	EditText editText;// 文本
	int type;// 传过来的类型
	String content;// 传过来的内容
	TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify);
		tv_title = (TextView) findViewById(R.id.tv_title);
		editText = (EditText) findViewById(R.id.edite_msg);
		// Opens the soft keyboard as soon as the screen shows.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		type = getIntent().getIntExtra("type", 0);
		content = getIntent().getStringExtra("content");
		// String concatenation turns a missing content extra into the literal text "null".
		editText.setText(""+content);
		editText.setText(editText.getText().toString());
		// With the prefilled text selected, the first keystroke replaces it.
		editText.selectAll();

		findViewById(R.id.modify_exist).setOnClickListener(this);
		findViewById(R.id.modify_ok).setOnClickListener(this);

		// Only types 3 and 4 get a hint, title, single line and 8-character filter; the default
		// type 0 and any other value keep the layout's settings. The filter is set after the
		// prefill, so it limits edits but does not cut existing longer text.
		switch (type)
		{
			case 3:
				editText.setHint("最多8个字");
				editText.setSingleLine(true);
				editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
				editText.setBackgroundResource(R.drawable.group_edite_bg);
				tv_title.setText("昵称");
				break;
			case 4:
				editText.setHint("请说明要兴");
				editText.setSingleLine(true);
				editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
				editText.setBackgroundResource(R.drawable.group_edite_bg);
				tv_title.setText("昵称");
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.modify_ok:
			Intent intent = new Intent();
			// Only type 3 refuses empty input; trim makes whitespace-only text count as empty, so
			// "  " shows the toast and the screen stays open.
			if(type == 3 && TextUtils.isEmpty(editText.getText().toString().trim())){
				Toast.makeText(JccApp.getInstance(), "昵称不能为空", Toast.LENGTH_SHORT).show();
			}else{
				intent.putExtra("msg", editText.getText().toString().trim());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			break;
		case R.id.modify_exist:
			// Closing without setResult leaves the caller with RESULT_CANCELED and no msg extra.
			finish();
			break;
		}
	}
}
