/*
 * Lets the user pick a day, hour and minute on three wheels: today or the next day, hours 00–23,
 * and minutes in 10-minute steps. prepareData reads the clock once into the mCur* fields, and
 * prepareHour and prepareMinute rebuild the later wheels from them so that, for today, choices
 * start after now. Each fling updates the shared select_* strings and index_data and rebuilds the
 * wheels below it. The commit button passes those strings to the listener.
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

// 时间选择对话框
public class DateDialog extends Dialog {
	public interface OnSelectListener {
		public void selectDate(String month, String time);
	}

	Context context;
	OnSelectListener listener;

	public DateDialog(Context context, OnSelectListener listener, int theme) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_dialog);
		for (int i = 0; i <= 23; i++) {
			if (i <= 9)
				HOUR_NAME[i] = "0" + i + "时";
			else
				HOUR_NAME[i] = i + "时";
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
		// Adapters must exist before prepareData, since prepareHour and prepareMinute cast
		// getAdapter() to WheelTextAdapter to give it data.
		mMonthWheel.setAdapter(new WheelTextAdapter(context));
		mHourWheel.setAdapter(new WheelTextAdapter(context));
		mHourWheel.setScrollCycle(true);
		mMinuteWheel.setAdapter(new WheelTextAdapter(context));
		prepareData();

		findViewById(R.id.commit_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: "3月5日", "08时" and "20分" give selectDate("3-5", "08:20");
				// cutSelectString drops the trailing unit character.
				select_date = select_date.replace("月", "-").replace("日", "");
				listener.selectDate(select_date, cutSelectString(select_hour)
						+ ":" + cutSelectString(select_minute));
			}
		});
		findViewById(R.id.date_exist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * A year is leap if divisible by 4, except centuries, which must be divisible by 400: 2000 is
	 * leap, 1900 is not.
	 */
	private boolean isLeapYear(int year) {
		if (year % 4 == 0) {
			if (year % 100 == 0) {
				if (year % 400 == 0)
					return true;
				else
					return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	private String cutSelectString(String select_name) {
		return select_name.substring(0,
				(select_name.length() - 1));
	}

	/**
	 * When today is chosen and the chosen hour is the current one, the list starts at the next
	 * 10-minute step: at 14:37, min_index is 37/10+1 = 4, giving "40分" and "50分". From minute 50
	 * on, min_index is 6 and fails the length check, so all six steps are listed.
	 */
	private void prepareMinute() {
		mMinuteWheel.setAdapter(new WheelTextAdapter(context));
		mTimes = new ArrayList<TextInfo>();
		int min_index = mCurTime / 10 + 1;
		int index = 0;
		if (index_data == 0
				&& mCurHour == Integer.valueOf(select_hour.replace("时", ""))
				&& min_index < MINUTE_NAME.length) {
			for (int i = min_index; i < MINUTE_NAME.length; i++) {
				if (i == min_index)
					mTimes.add(new TextInfo(index, MINUTE_NAME[i], true));
				else
					mTimes.add(new TextInfo(index, MINUTE_NAME[i], false));
				index++;
			}
			((WheelTextAdapter) mMinuteWheel.getAdapter()).setData(mTimes);
			mMinuteWheel.setSelection(0);
			select_minute = MINUTE_NAME[min_index];
		} else {
			for (int i = 0; i < MINUTE_NAME.length; i++) {
				if (i == 0)
					mTimes.add(new TextInfo(i, MINUTE_NAME[i], true));
				else
					mTimes.add(new TextInfo(i, MINUTE_NAME[i], false));
			}
			((WheelTextAdapter) mMinuteWheel.getAdapter()).setData(mTimes);
			// With the full list, the default is "00分" when the current minute is 50–59; otherwise
			// it is MINUTE_NAME[3], "30分".
			if (mCurTime / 10 == 5) {
				mMinuteWheel.setSelection(0);
				select_minute = MINUTE_NAME[0];
			} else {
				mMinuteWheel.setSelection(MINUTE_NAME.length / 2);
				select_minute = MINUTE_NAME[(MINUTE_NAME.length / 2)];
			}
		}
	}

	/**
	 * When index_data is 0 (today), the list runs from the current hour to 23 and selects the
	 * first entry. For any other day it lists all 24 hours and selects index 12, "12时".
	 */
	private void prepareHour() {
		mHours.clear();
		if (index_data == 0) {
			int index = mCurHour % 24;
			// From minute 50 on, this hour has no later 10-minute step, so the list starts at the
			// next hour (never past 23: prepareData moves 23:50-23:59 to the next day).
			if (mCurTime / 10 == 5)
				index++;
			int j = 0;
			for (int i = index; i < HOUR_NAME.length; i++) {
				if (i == index)
					mHours.add(new TextInfo(j, HOUR_NAME[i], true));
				else
					mHours.add(new TextInfo(j, HOUR_NAME[i], false));
				j++;
			}
			((WheelTextAdapter) mHourWheel.getAdapter()).setData(mHours);
			mHourWheel.setSelection(0);
			select_hour = HOUR_NAME[index];
		} else {
			for (int i = 0; i < HOUR_NAME.length; i++) {
				if (i == 12)
					mHours.add(new TextInfo(i, HOUR_NAME[i], true));
				else
					mHours.add(new TextInfo(i, HOUR_NAME[i], false));
			}
			((WheelTextAdapter) mHourWheel.getAdapter()).setData(mHours);
			mHourWheel.setSelection(HOUR_NAME.length / 2);
			select_hour = HOUR_NAME[(HOUR_NAME.length / 2)];
		}
	}

	private void prepareData() {
		Calendar calendar = Calendar.getInstance();
		// From 23:50 on today has no 10-minute step left, so the wheels start with the next day.
		if (calendar.get(Calendar.HOUR_OF_DAY) == 23 && calendar.get(Calendar.MINUTE) >= 50)
			calendar.add(Calendar.MINUTE, 10);
		int year = calendar.get(Calendar.YEAR);
		int mouth = calendar.get(Calendar.MONTH);
		int date = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int time = calendar.get(Calendar.MINUTE);
		mCurHour = hour;
		mCurTime = time;
		mCurDate = date;
		mCurMonth = mouth;
		mCurYear = year;
		// Calendar.MONTH is zero-based, matching this array; February is then set by leap year.
		int days = DAYS_PER_MONTH[mouth];
		if (Calendar.FEBRUARY == mouth) {
			if (isLeapYear(mCurYear)) {
				days = 29;
			} else {
				days = 28;
			}
		}
		// The second entry is the next day: "1月1日" on 31 December, the 1st of the next month on a
		// month's last day (28 February of a non-leap year gives "3月1日"), and otherwise the next
		// date. December is checked first so mCurMonth + 1 stays inside MONTH_NAME.
		if (mouth == Calendar.DECEMBER && mCurDate == 31) {
			mMonths.add(new TextInfo(0, MONTH_NAME[mCurMonth] + mCurDate + "日",
					true));
			mMonths.add(new TextInfo(1, MONTH_NAME[Calendar.JANUARY] + 1 + "日", false));
		} else if (date >= days) {
			mMonths.add(new TextInfo(0, MONTH_NAME[mCurMonth] + mCurDate + "日",
					true));
			mMonths.add(new TextInfo(1,
					MONTH_NAME[(mCurMonth + 1)] + 1 + "日", false));
		} else {
			mMonths.add(new TextInfo(0, MONTH_NAME[mCurMonth] + mCurDate + "日",
					true));
			mMonths.add(new TextInfo(1, MONTH_NAME[mCurMonth] + (mCurDate + 1)
					+ "日", false));
		}
		select_date = MONTH_NAME[mCurMonth] + mCurDate + "日";
		prepareHour();
		prepareMinute();
		((WheelTextAdapter) mMonthWheel.getAdapter()).setData(mMonths);
		mMonthWheel.setSelection(0);
	}

	/**
	 * The selected position indexes the list last given to that wheel. A day change sets
	 * index_data and rebuilds hours, then minutes. An hour change rebuilds only minutes, since the
	 * allowed minutes depend on the hour.
	 */
	private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener() {
		@Override
		public void onEndFling(TosGallery view) {
			int selected = view.getSelectedItemPosition();
			if (view == mMonthWheel) {
				TextInfo info = mMonths.get(selected);
				index_data = info.mIndex;
				select_date = info.mText;
				prepareHour();
				prepareMinute();
			} else if (view == mHourWheel) {
				TextInfo info = mHours.get(selected);
				select_hour = info.mText;
				prepareMinute();
			} else if (view == mMinuteWheel) {
				TextInfo info = mTimes.get(selected);
				select_minute = info.mText;
			}
		}
	};
	private static final int[] DAYS_PER_MONTH = { 31, 28, 31, 30, 31, 30, 31,
			31, 30, 31, 30, 31 };
	private static final String[] MONTH_NAME = { "1月", "2月", "3月", "4月", "5月",
			"6月", "7月", "8月", "9月", "10月", "11月", "12月" };
	private static String[] HOUR_NAME = new String[24];
	private static String[] MINUTE_NAME = { "00分", "10分", "20分", "30分", "40分",
			"50分" };
	ArrayList<TextInfo> mMonths = new ArrayList<TextInfo>();
	ArrayList<TextInfo> mHours = new ArrayList<TextInfo>();
	ArrayList<TextInfo> mTimes = new ArrayList<TextInfo>();
	WheelView mMonthWheel = null;
	WheelView mHourWheel = null;
	WheelView mMinuteWheel = null;
	int mCurDate = 0;
	int mCurMonth = 0;
	int mCurYear = 0;
	int mCurHour = 0;
	/**
	 * Minute of the hour, used in 10-minute steps as mCurTime / 10.
	 */
	int mCurTime = 0;
	String select_hour;
	String select_minute;
	String select_date;
	/**
	 * Position of the chosen day entry; 0 is today, which limits hours and minutes to after now.
	 */
	int index_data = 0;

	/**
	 * Feeds a wheel TextViews built from TextInfo entries; getCount is 0 until setData is called.
	 */
	protected class WheelTextAdapter extends BaseAdapter {
		ArrayList<TextInfo> mData = null;
		int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		int mHeight = 40;
		Context mContext = null;

		public WheelTextAdapter(Context context) {
			this.mContext = context;
			mHeight = (int) Tools.pixelToDp(mContext, mHeight);
		}

		public void setData(ArrayList<TextInfo> data) {
			this.mData = data;
			notifyDataSetChanged();
		}

		public void setItemSize(int width, int height) {
			mWidth = width;
			mHeight = (int) Tools.pixelToDp(mContext, mHeight);
		}

		@Override
		public int getCount() {
			return null != mData ? mData.size() : 0;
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
			// Only new views get size, centring and 20dp text; reused views just get the row's
			// text and colour.
			TextView tv = null;
			if (null == convertView) {
				convertView = new TextView(mContext);
				convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth,
						mHeight));
				tv = (TextView) convertView;
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				tv.setTextColor(Color.BLACK);
			}
			if (null == tv) {
				tv = (TextView) convertView;
			}
			TextInfo info = mData.get(position);
			tv.setText(info.mText);
			tv.setTextColor(info.mColor);
			return convertView;
		}
	}

	/**
	 * One wheel entry; mIndex is its position in its list. The colour initializer reads the
	 * dialog's context, so entries can only be built after the constructor has set it.
	 */
	protected class TextInfo {
		public int mIndex;
		public boolean mIsSelected = false;
		public String mText;
		public int mColor = context.getResources().getColor(R.color.tab_select);

		public TextInfo(int index, String text, boolean selected) {
			mIndex = index;
			mText = text;
			mIsSelected = selected;
			if (mIsSelected)
				mColor = context.getResources().getColor(R.color.tab_select);
		}
	}
}
