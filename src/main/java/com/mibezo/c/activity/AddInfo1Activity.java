/*
 * Collects a nickname, a sex and a birth year, and next posts them through
 * HttpHelper.postAccountInfo. Tapping a sex row updates current and swaps the two icons. Tapping
 * the age field lazily builds one YearDateDialog; its callback stores the year, shows
 * JcUtil.ageFormat of it and asks mHandler to dismiss the dialog. next sends current and
 * selectDate as those callbacks left them, so untouched fields go out as their defaults (0 and
 * null).
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.dialog.YearDateDialog;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.util.JcUtil;
import newx.util.Utils;

public class AddInfo1Activity extends Activity implements View.OnClickListener {

	/** 昵称 **/
	private EditText name;
	/** 男 **/
	private ImageView male;
	/** 女 **/
	private ImageView female;
	/** 0：男；1：女 **/
	private int current = 0;

	private TextView age;
	private String nicknameStr;

	/**
	 * Set to the most recently created screen in onCreate; nothing here clears it.
	 */
	public static AddInfo1Activity instance = null;
	String selectDate; // 用户选择的某年某月某日日期

	YearDateDialog dateDialog; // 自定义的年月日
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (dateDialog != null && dateDialog.isShowing()) {
					dateDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_info1);

		AddInfo1Activity.instance = this;

		name = (EditText) findViewById(R.id.name);
		// Nicknames are cut to at most 8 characters as they are typed.
		name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		male = (ImageView) findViewById(R.id.male);
		female = (ImageView) findViewById(R.id.female);
		age = (TextView) findViewById(R.id.age);
		age.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dateDialog == null) {
					dateDialog = new YearDateDialog(AddInfo1Activity.this, new YearDateDialog.OnSelectListener() {

						@Override
						public void selectDate(String y,String m) {
							// Only the year is kept and the month argument is ignored, so
							// selectDate holds just a year string.
							selectDate=y;
							age.setText(JcUtil.ageFormat(selectDate));
							mHandler.sendEmptyMessage(1);
						}
					}, R.style.DialogTheme);
				}
				dateDialog.show();
			}
		});
		findViewById(R.id.male_layout).setOnClickListener(this);
		findViewById(R.id.female_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.male_layout:
			sex(0);
			break;
		case R.id.female_layout:
			sex(1);
			break;
		default:
			break;
		}
	}

	/**
	 * The age check reads the visible text, not selectDate, and the post runs only after both the
	 * nickname and age checks pass.
	 */
	public void next(View v) {

		nicknameStr = name.getText().toString();

		if (TextUtils.isEmpty(nicknameStr)) {
			Utils.showToast(this, "请输入昵称！");
			return;
		}

		String strAge = age.getText().toString();
		if (TextUtils.isEmpty(strAge)) {
			Utils.showToast(this, "请输入年龄！");
			return;
		}

		HttpHelper.postAccountInfo(this, nicknameStr, current, selectDate);

	}

	private void sex(int sex) {
		// Tapping the sex that is already chosen changes nothing; the icons swap only when the
		// choice differs.
		if (current != sex) {
			male.setImageResource(sex == 0 ? R.drawable.male_select_press
					: R.drawable.male_select_normal);
			female.setImageResource(sex == 0 ? R.drawable.male_select_normal
					: R.drawable.male_select_press);
			current = sex;
		}
	}
}
