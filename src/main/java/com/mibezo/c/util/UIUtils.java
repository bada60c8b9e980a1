/*
 * Small UI helpers: date and time picker dialogs that read from and write back to a TextView,
 * screen size lookups, dp/px conversions, a navigation-bar check and a cursor mover. The picker
 * methods parse the TextView's current text to preset the dialog, then overwrite that text with
 * the chosen value.
 */
package com.mibezo.c.util;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UIUtils {
	/**
	 * Cached from the first context passed to dip2px or px2dip, then reused by both methods for
	 * every later call.
	 */
	private static DisplayMetrics mDisplayMetrics;

	/**
	 * 选择日期对话框
	 */
	public static void chooseDate(Context context, final TextView textView,
			String pattern) {

		// The same format object parses the existing text and formats the picked date, so the text
		// stays in the caller's pattern.
		final SimpleDateFormat format = new SimpleDateFormat(pattern);
		Calendar cal = Calendar.getInstance();
		String text = textView.getText().toString();
		if (!TextUtils.isEmpty(text)) {
			try {
				// If the text does not match the pattern, the exception is only printed and the
				// dialog opens on today's date.
				cal.setTime(format.parse(text));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
				// getInstance() carries the current time of day, and set() replaces only year,
				// month and day, so a pattern with time fields would show the moment of picking.
				Calendar calendar = Calendar.getInstance();
				calendar.set(year, month, dayOfMonth);
				textView.setText(format.format(calendar.getTime()));
			}
		};
		DatePickerDialog pickerDialog = new DatePickerDialog(context,
				onDateSetListener, cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		pickerDialog.show();
	}

	/**
	 * 选择时间对话框
	 */
	public static void chooseTime(Context context, final TextView textView) {
		String text = textView.getText().toString();
		if (TextUtils.isEmpty(text)) {
			text = "00:00";
		}
		// The text must have the form hours:minutes. With no colon, indexOf returns -1 and
		// substring throws, and non-digits throw NumberFormatException. For example, "9:05" gives
		// hour 9 and minute 5.
		int hour = Integer.parseInt(text.substring(0, text.indexOf(":")));
		int munite = Integer.parseInt(text.substring(text.indexOf(":") + 1));

		TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
				// Both parts are zero-padded, so picking 9:05 writes "09:05"; the dialog runs in
				// 24-hour mode.
				textView.setText((hourOfDay < 10 ? "0" : "") + hourOfDay + ":"
						+ (minute < 10 ? "0" : "") + minute);
			}
		};
		TimePickerDialog pickerDialog = new TimePickerDialog(context,
				onTimeSetListener, hour, munite, true);
		pickerDialog.show();
	}

	/**
	 * 获取屏幕的宽
	 */
	public static int getScreenW(Context context) {
		return getScreenSize(context).widthPixels;
	}

	/**
	 * 获取屏幕的高
	 */
	public static int getScreenH(Context context) {
		return getScreenSize(context).heightPixels;
	}

	/**
	 * 检查手机是否有虚拟按键
	 */
	public static boolean checkDeviceHasNavigationBar(Context context) {
		boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		// Reports a navigation bar only when the device has neither a permanent menu key nor a
		// hardware back key.
		return !hasMenuKey && !hasBackKey;
	}

	/**
	 * 获取屏幕的宽高
	 */
	public static DisplayMetrics getScreenSize(Context context) {
		WindowManager aWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// A new object is filled on each call, so the result reflects the default display at call
		// time, for example after rotation.
		DisplayMetrics metrics = new DisplayMetrics();
		aWindowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	public static void setCursorEnd(EditText editText) {
		Editable ea = editText.getText();
		if (ea instanceof Spannable) {
			Spannable sa = (Spannable) ea;
			Selection.setSelection(sa, sa.length());
		}
	}

	public static int dip2px(Context context, float dpValue) {
		if (mDisplayMetrics == null) {
			mDisplayMetrics = context.getResources().getDisplayMetrics();
		}
		// Adding 0.5 before the int cast rounds to nearest for positive values: at density 1.5, 15
		// dp gives 22.5 + 0.5, truncated to 23 px.
		return (int) (dpValue * mDisplayMetrics.density + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		if (mDisplayMetrics == null) {
			mDisplayMetrics = context.getResources().getDisplayMetrics();
		}
		// Inverse of dip2px: at density 1.5, 23 px gives 15.33 + 0.5, truncated to 15 dp.
		return (int) (pxValue / mDisplayMetrics.density + 0.5f);
	}
}
