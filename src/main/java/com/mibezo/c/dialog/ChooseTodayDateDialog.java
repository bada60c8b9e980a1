/*
 * The wheels are filled in a fixed order: onCreate builds the hour labels and adapters, then
 * prepareData fills the date entry, prepareHour fills the hours and prepareMinute fills the
 * minutes. prepareMinute parses select_hour, so it must run after prepareHour. The select_* fields
 * hold the labels currently chosen. One fling listener updates them, and a settled hour wheel
 * rebuilds the minute wheel. The commit button strips the unit characters and passes the date as
 * "M-D" and the time as "HH:MM".
 */
package com.mibezo.c.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.util.Tools;
import com.mibezo.c.widget.TosGallery;
import com.mibezo.c.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Dialog with three wheels: one date entry, hours, and minutes in 10-minute steps. With isToday
 * the entry is today (from 23:50 on, the next day) and past hours and minutes are left out.
 * Otherwise the entry is tomorrow's date.
 */
public class ChooseTodayDateDialog extends Dialog {
	// 每月天数(平年)
	private final static int[] DAYS_PER_MONTH = { 31, 28, 31, 30, 31, 30, 31,
			31, 30, 31, 30, 31 };

	private static final String[] MONTH_NAME = new String[] { "1月", "2月", "3月",
			"4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月" };
	/**
	 * Static but filled on each onCreate, so it is shared by every instance of the dialog.
	 */
	private static String[] HOUR_NAME = new String[24];

	/**
	 * Six 10-minute steps; a step's index times 10 is its minute.
	 */
	private static String[] MINUTE_NAME = new String[] { "00分", "10分", "20分",
			"30分", "40分", "50分" };

	ArrayList<TextInfo> mMonths = new ArrayList<TextInfo>();
	ArrayList<TextInfo> mHours = new ArrayList<TextInfo>();
	ArrayList<TextInfo> mTimes = new ArrayList<TextInfo>();
	WheelView mMonthWheel = null;
	WheelView mHourWheel = null;
	WheelView mMinuteWheel = null;

	/**
	 * Values are read from the Calendar in prepareData; mCurMonth is 0-based, as Calendar returns
	 * it.
	 */
	int mCurDate = 0;
	int mCurMonth = 0;
	int mCurYear = 0;
	int mCurHour = 0;
	int mCurTime = 0;

	Context context;

	/**
	 * These hold display labels with their unit character, for example "09时" and "30分".
	 */
	String select_date;
	String select_hour;
	String select_minute;

	OnSelectListener listener;

	private boolean isToday = false;

	public ChooseTodayDateDialog(Context context, OnSelectListener listener,
			int theme, boolean isToday) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.isToday = isToday;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_dialog);

		// Zero-pads hours below 10, so 7 becomes "07时". This must run before prepareData, because
		// prepareHour reads these labels.
		for (int i = 0; i <= 23; i++) {
			if (i <= 9) {
				HOUR_NAME[i] = "0" + i + "时";
			} else {
				HOUR_NAME[i] = i + "时";
			}
		}

		mMonthWheel = (WheelView) findViewById(R.id.wheel_month);
		mHourWheel = (WheelView) findViewById(R.id.wheel_hour);
		mMinuteWheel = (WheelView) findViewById(R.id.wheel_minute);
		mMonthWheel.setOnEndFlingListener(mListener);
		mHourWheel.setOnEndFlingListener(mListener);
		mMinuteWheel.setOnEndFlingListener(mListener);
		mMonthWheel.setSoundEffectsEnabled(true);
		mHourWheel.setSoundEffectsEnabled(true);
		mMinuteWheel.setSoundEffectsEnabled(true);

		// prepareData casts getAdapter() to WheelTextAdapter, so the adapters must be set before
		// it runs.
		mMonthWheel.setAdapter(new WheelTextAdapter(context));
		mHourWheel.setAdapter(new WheelTextAdapter(context));
		mHourWheel.setScrollCycle(true);
		mMinuteWheel.setAdapter(new WheelTextAdapter(context));

		prepareData();

		findViewById(R.id.commit_bt).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// For example, "3月15日" becomes "3-15". Repeating the replace on a second
						// tap changes nothing, because no unit characters remain. This handler
						// does not dismiss the dialog.
						select_date = select_date.replace("月", "-").replace(
								"日", "");
						// "09时" and "30分" become "09:30".
						listener.selectDate(select_date,
								cutSelectString(select_hour) + ":"
										+ cutSelectString(select_minute));
					}
				});

		findViewById(R.id.date_exist).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}

	// 判断是否是闰年
	private boolean isLeapYear(int year) {
		// Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
		return ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0));
	}

	private void prepareData() {
		Calendar calendar = Calendar.getInstance();
		// From 23:50 on today has no 10-minute step left, so the wheels start with the next day.
		if (isToday && calendar.get(Calendar.HOUR_OF_DAY) == 23 && calendar.get(Calendar.MINUTE) >= 50)
			calendar.add(Calendar.MINUTE, 10);
		// After the shift, 23:55 reads as 00:05 of the next day, so the year, month and day below
		// follow the rollover.
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		mCurHour = calendar.get(Calendar.HOUR_OF_DAY);
		mCurTime = calendar.get(Calendar.MINUTE);

		mCurDate = day;
		mCurMonth = month;
		mCurYear = year;

		// The 0-based month indexes the table directly; February is corrected below.
		int days = DAYS_PER_MONTH[month];

		// 判断是不是闰年
		if (Calendar.FEBRUARY == month) {
			if (isLeapYear(year)) {
				days = 29;
			} else {
				days = 28;
			}
		}

		if (isToday) {
			// Every isToday branch yields the calendar's date.
			if (month == Calendar.DECEMBER && mCurDate == 31) {
				mMonths.add(new TextInfo(0, MONTH_NAME[mCurMonth] + mCurDate
						+ "日", true));
			} else {
				if (day >= days) {
					mMonths.add(new TextInfo(0, MONTH_NAME[mCurMonth]
							+ mCurDate + "日", true));
				} else {
					mMonths.add(new TextInfo(0, MONTH_NAME[mCurMonth]
							+ mCurDate + "日", true));
				}
			}
		} else {
			// Tomorrow across the year end: December 31 gives "1月1日".
			if (month == Calendar.DECEMBER && mCurDate == 31) {
				mMonths.add(new TextInfo(0, MONTH_NAME[Calendar.JANUARY] + "1日",
						true));
			} else {
				// On the month's last day the entry is the next month's first day, for example
				// April 30 (30 days) gives "5月1日". December 31 is handled above, so mCurMonth + 1
				// stays within the table.
				if (day >= days) {
					mMonths.add(new TextInfo(0, MONTH_NAME[mCurMonth + 1]
							+ "1日", true));
				} else {
					mCurDate = mCurDate + 1;
					mMonths.add(new TextInfo(0, MONTH_NAME[mCurMonth]
							+ mCurDate + "日", true));
				}
			}
		}

		// 与日期滚轮上显示的唯一一项保持一致
		select_date = mMonths.get(0).mText;
		((WheelTextAdapter) mMonthWheel.getAdapter()).setData(mMonths);
		// The single entry is always at position 0.
		mMonthWheel.setSelection(0);

		// prepareHour sets select_hour, which prepareMinute parses.
		prepareHour();
		prepareMinute();
	}

	private void prepareMinute() {
		mMinuteWheel.setAdapter(new WheelTextAdapter(context));
		mTimes = new ArrayList<TextInfo>();

		// Next step after the current minute: at 14:23, 23 / 10 + 1 = 3, which is "30分". Minutes
		// 50 to 59 give 6, which is past the table, so the full list is used.
		int min_index = mCurTime / 10 + 1;
		int index = 0;
		// Shortens the list only when today's chosen hour is the current hour. The label "14时" is
		// parsed to 14. After :50 the hour wheel already starts one hour later, so this check
		// fails there.
		if (isToday
				&& mCurHour == Integer.valueOf(select_hour.replace("时", ""))
				&& min_index < MINUTE_NAME.length) {
			for (int i = min_index; i < MINUTE_NAME.length; i++) {
				if (i == min_index) {
					mTimes.add(new TextInfo(index, MINUTE_NAME[i], true));
				} else {
					mTimes.add(new TextInfo(index, MINUTE_NAME[i], false));
				}
				index++;
			}
			((WheelTextAdapter) mMinuteWheel.getAdapter()).setData(mTimes);
			mMinuteWheel.setSelection(0);
			// Matches the first entry of the shortened list, which is the one selected.
			select_minute = MINUTE_NAME[min_index];
		} else {
			for (int i = 0; i < MINUTE_NAME.length; i++) {
				if (i == 0) {
					mTimes.add(new TextInfo(i, MINUTE_NAME[i], true));
				} else {
					mTimes.add(new TextInfo(i, MINUTE_NAME[i], false));
				}
			}
			((WheelTextAdapter) mMinuteWheel.getAdapter()).setData(mTimes);
			// At minute 50 to 59 the hour wheel has moved on, so "00分" is chosen; otherwise the
			// default is index 3, "30分".
			if (mCurTime / 10 == 5) {
				mMinuteWheel.setSelection(0);
				select_minute = MINUTE_NAME[0];
			} else {
				mMinuteWheel.setSelection(MINUTE_NAME.length / 2);
				select_minute = MINUTE_NAME[MINUTE_NAME.length / 2];
			}
		}
	}

	private void prepareHour() {
		mHours.clear();
		if (isToday) {
			int index = mCurHour % 24;

			// 比如时间是11:50分:则当前日期小时从12开始
			if ((mCurTime / 10) == 5) {
				// prepareData shifts 23:50 and later into the next day, so mCurHour is 23 here
				// only with minutes under 50, and index stays at most 23.
				index++;
			}

			// j is the position in the shortened list; i is the hour.
			int j = 0;
			for (int i = index; i < HOUR_NAME.length; i++) {
				if (i == index) {
					mHours.add(new TextInfo(j, HOUR_NAME[i], true));
				} else {
					mHours.add(new TextInfo(j, HOUR_NAME[i], false));
				}
				j++;
			}
			((WheelTextAdapter) mHourWheel.getAdapter()).setData(mHours);
			mHourWheel.setSelection(0);
			// Matches position 0, the selected entry.
			select_hour = HOUR_NAME[index];
		} else {
			for (int i = 0; i < HOUR_NAME.length; i++) {
				// Hour 12 is marked so it agrees with the selection at HOUR_NAME.length / 2 = 12.
				if (i == 12) {
					mHours.add(new TextInfo(i, HOUR_NAME[i], true));
				} else {
					mHours.add(new TextInfo(i, HOUR_NAME[i], false));
				}
			}
			((WheelTextAdapter) mHourWheel.getAdapter()).setData(mHours);
			mHourWheel.setSelection(HOUR_NAME.length / 2);
			select_hour = HOUR_NAME[HOUR_NAME.length / 2];
		}
	}

	/**
	 * One wheel entry: its label, its position and a selected flag. Both the field initializer and
	 * the constructor use tab_select, so every entry gets the same colour.
	 */
	protected class TextInfo {
		public boolean mIsSelected = false;
		public int mIndex = 0;
		public String mText = null;
		/**
		 * Reads the outer dialog's context, so entries can only be built after the constructor has
		 * stored it.
		 */
		public int mColor = context.getResources().getColor(
				R.color.tab_select);

		public TextInfo(int index, String text, boolean isSelected) {
			mIndex = index;
			mText = text;
			mIsSelected = isSelected;
			if (isSelected) {
				mColor = context.getResources().getColor(R.color.tab_select);
			}
		}
	}

	/**
	 * Supplies fixed-size centred TextViews for a wheel, one for each TextInfo in mData.
	 */
	protected class WheelTextAdapter extends BaseAdapter {
		ArrayList<TextInfo> mData = null;
		int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		int mHeight = 40;
		Context mContext = null;

		public WheelTextAdapter(Context context) {
			mContext = context;
			// 这里屏幕适配,也就是把高度进行dp处理
			mHeight = (int) Tools.pixelToDp(mContext, mHeight);
		}

		/**
		 * Keeps the caller's list by reference and redraws the wheel.
		 */
		public void setData(ArrayList<TextInfo> data) {
			mData = data;
			notifyDataSetChanged();
		}

		public void setItemSize(int width, int height) {
			mWidth = width;
			mHeight = (int) Tools.pixelToDp(mContext, mHeight);
		}

		@Override
		public int getCount() {
			// Shows no items until setData has been called.
			return (mData != null ? mData.size() : 0);
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = null;
			// New views are styled only when they are created; recycled views keep their gravity
			// and size.
			if (convertView == null) {
				convertView = new TextView(mContext);
				convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth,
						mHeight));
				textView = (TextView) convertView;
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				textView.setTextColor(Color.BLACK);
			}

			if (null == textView)
				textView = (TextView) convertView;
			TextInfo info = mData.get(position);
			textView.setText(info.mText);
			// The entry's colour replaces the black set at creation.
			textView.setTextColor(info.mColor);
			return convertView;
		}
	}

	/**
	 * date is "M-D" and time is "HH:MM", both built by the commit handler.
	 */
	public interface OnSelectListener {
		void selectDate(String date, String time);
	}

	/**
	 * Shared by all three wheels; it finds the wheel by reference and stores the label at the
	 * position where the wheel settled.
	 */
	private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener() {
		@Override
		public void onEndFling(TosGallery v) {
			int pos = v.getSelectedItemPosition();
			try {
				if (v == mMonthWheel) {
					TextInfo info = mMonths.get(pos);
					select_date = info.mText;
				} else if (v == mHourWheel) {
					TextInfo info = mHours.get(pos);
					select_hour = info.mText;
					// Rebuilds the minute wheel because its allowed steps depend on whether the
					// hour is the current one.
					prepareMinute();
				} else if (v == mMinuteWheel) {
					TextInfo info = mTimes.get(pos);
					select_minute = info.mText;
				}
			} catch (Exception e) {

			}
		}
	};

	/**
	 * Drops the trailing unit character, so "09时" gives "09". The value must not be empty.
	 */
	private String cutSelectString(String value) {
		return value.substring(0, value.length() - 1);
	}
}
