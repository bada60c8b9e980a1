/*
 * Dialog for picking an order date and time from three wheels: a month-day wheel with one entry, a
 * 24-hour wheel and a six-step minute wheel. onCreate builds the hour labels and wires the wheels.
 * It then calls prepareData, which fills the date entry from the current Calendar and calls
 * prepareHour and prepareMinute to fill and preselect the other two wheels. Each of these seeds
 * select_date, select_hour and select_minute, and the shared fling listener overwrites them
 * whenever a wheel stops. The commit button turns the three labels into a month-day date and an
 * hour:minute time for the listener, and the dialog stays open until the date_exist view is
 * tapped.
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

public class OrderDateDialog extends Dialog {
	public interface OnSelectListener{
		
		/**
		 * Receives the date as month, hyphen, day (for example "3-15") and the time as hour,
		 * colon, minute (for example "09:30").
		 */
		public void selectDate(String date, String time);
		
	}
	
	Context context;
	
	OnSelectListener listener;
	
	public OrderDateDialog(Context context,
			OnSelectListener listener, int theme, boolean isToday) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		// When true, the date wheel offers today and the hour and minute wheels start near the
		// current time. When false, the date is the next day and the wheels start at hour 12 with
		// minute 30, or with minute 00 when the current minute is 50 or later.
		this.isToday = isToday;
	}

	/**
	 * Adapter for one wheel: each row is a centered TextView sized mWidth by mHeight, taking its
	 * text and color from the TextInfo at that position. getItem and getItemId carry no data, so
	 * selections are resolved by position against the list the adapter was given.
	 */
	protected class WheelTextAdapter extends BaseAdapter
	{
		ArrayList<TextInfo> mData = null;
		int mWidth = ViewGroup.LayoutParams.FILL_PARENT;
		int mHeight = 40;
		Context mContext = null;

		public WheelTextAdapter(Context context)
		{
			mContext = context;
			mHeight=((int) Tools.pixelToDp(mContext, mHeight));
		}
		
		public void setData(ArrayList<TextInfo> data)
		{
			mData = data;
			// The list object is stored, not copied, so the dialog's own list and the rows stay
			// index-aligned; notifying makes the wheel re-query getCount and redraw.
			this.notifyDataSetChanged();
		}
		
		public void setItemSize(int width, int height)
		{
			mWidth = width;
			mHeight =((int) Tools.pixelToDp(mContext, height));
		}
		
		@Override
		public int getCount() {
			// An adapter with no data yet reports zero rows instead of failing.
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

			TextView textView = null;
			if (null == convertView)
			{
				convertView = new TextView(mContext);
				convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth, mHeight));
				((TextView)convertView).setGravity(Gravity.CENTER);
				((TextView)convertView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				((TextView)convertView).setTextColor(Color.BLACK);
				
			}
			
			if (null == textView)
				textView = (TextView)convertView;
			
			TextInfo info= mData.get(position);
			textView.setText(info.mText);
			// The per-item color replaces the black set when the view was first created.
			textView.setTextColor(info.mColor);
			
			return convertView;
		}
	}
	
	protected class TextInfo
	{
		public int mIndex;
		public String mText;
		public boolean mIsSelected = false;
		/**
		 * Initialized from the outer dialog's context, so a TextInfo can only be built after the
		 * constructor has set context. The default and the selected branch both use tab_select, so
		 * every entry gets that color.
		 */
		public int mColor = context.getResources().getColor(R.color.tab_select);
		public TextInfo(int index, String text, boolean isSelected)
		{
			mIndex = index;
			mText = text;
			mIsSelected = isSelected;
			if(mIsSelected){
				mColor =context.getResources().getColor(R.color.tab_select);
			}
		}
	}

	/**
	 * Backing lists for the three wheels; the fling listener indexes them with each wheel's
	 * selected position.
	 */
	ArrayList<TextInfo> mMonths = new ArrayList<TextInfo>();
	// 24 小时
	ArrayList<TextInfo> mHours =new ArrayList<TextInfo>();
	// 6个时间段
	ArrayList<TextInfo> mTimes=new ArrayList<TextInfo>();
	WheelView mMonthWheel = null;
    WheelView mHourWheel = null;
    WheelView mMinuteWheel = null;
	
	/**
	 * Indexed by Calendar.MONTH (0 for January); February's 28 is replaced by the leap-year check
	 * in prepareData.
	 */
	private static final int[] DAYS_PER_MONTH = { 31, 28, 31, 30, 31, 30, 31,
		31, 30, 31, 30, 31 };
	private static final String[] MONTH_NAME={"1月","2月","3月","4月","5月","6月","7月","8月","9月","10月","11月","12月"};
	/**
	 * Static and filled in onCreate, so it is shared by every instance and holds nulls until the
	 * first dialog is created.
	 */
	private static String[] HOUR_NAME=new String [24];
	private static String[] MINUTE_NAME={"00分","10分","20分","30分","40分","50分"};
	
	int mCurDate = 0;
	int mCurMonth = 0;
	int mCurYear = 0;
	int mCurHour = 0;
	int mCurTime = 0;
	int index_data=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_dialog);
		
		//初始化24个小时内容
		for(int i=0;i<=23;i++){
			// Pads single-digit hours so labels run from "00时" to "23时"; cutSelectString later
			// strips the final character, leaving two digits.
			if(i<=9){
				HOUR_NAME[i]="0"+i+"时";
			}else{
				HOUR_NAME[i]=i+"时";
			}
		}

		mMonthWheel = (WheelView) findViewById(R.id.wheel_month);
		mHourWheel = (WheelView) findViewById(R.id.wheel_hour);
		mMinuteWheel = (WheelView) findViewById(R.id.wheel_minute);

		// 添加change事件
		mMonthWheel.setOnEndFlingListener(mListener);
		mHourWheel.setOnEndFlingListener(mListener);
		mMinuteWheel.setOnEndFlingListener(mListener);
		mMonthWheel.setSoundEffectsEnabled(true);
		mHourWheel.setSoundEffectsEnabled(true);
		mMinuteWheel.setSoundEffectsEnabled(true);
		// 添加adapter
		mMonthWheel.setAdapter(new WheelTextAdapter(context));
		mHourWheel.setAdapter(new WheelTextAdapter(context));
		mHourWheel.setScrollCycle(true);
		mMinuteWheel.setAdapter(new WheelTextAdapter(context));

		// Adapters must be attached first, because prepareData and its callees cast each wheel's
		// adapter to WheelTextAdapter to hand over the data.
		prepareData();
		findViewById(R.id.commit_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, "3月15日" becomes "3-15", and the hour "09时" and minute "30分" each
				// lose their last character and join as "09:30".
				select_date=select_date.replace("月", "-").replace("日", "");
				//自定义接口
				listener.selectDate(select_date,cutSelectString(select_hour)+":"+cutSelectString(select_minute));
				
			}
		});
		
		findViewById(R.id.date_exist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
	}

	// 闰年判断
	private boolean isLeapYear(int year) {
		// Gregorian rule: divisible by 4 and not by 100, or divisible by 400; a year divisible by
		// 100 but not by 400 is not leap.
		return ((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0);
	}
	String select_date;
	String select_hour;
	String select_minute;
	private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener()
	{

		@Override
		public void onEndFling(TosGallery v) {
				// The position indexes the same list passed to that wheel's adapter, so the stored
				// label matches the row shown.
				int pos = v.getSelectedItemPosition();
				
				if (v == mMonthWheel)
				{
					TextInfo info = mMonths.get(pos);
					index_data=info.mIndex;
					select_date = info.mText;

				}else if (v == mHourWheel)
				{
					TextInfo info = mHours.get(pos);
					select_hour= info.mText;
				}
				else if (v == mMinuteWheel)
				{
					TextInfo info = mTimes.get(pos);
					select_minute= info.mText;
				}
		}
	};
	private boolean isToday=false;
	
	private void prepareData() {

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		mCurHour = calendar.get(Calendar.HOUR_OF_DAY);
		mCurTime=calendar.get(Calendar.MINUTE);
		mCurDate = day;
		mCurMonth = month;
		mCurYear = year;
		// Month length is looked up before the branch so the not-today case can recognize the last
		// day of a month.
		int days = DAYS_PER_MONTH[month];
		if (Calendar.FEBRUARY == month)
			days = isLeapYear(year) ? 29 : 28;
		
		
		if (isToday) {
			//月日
			mMonths.add(new TextInfo(0, MONTH_NAME[mCurMonth]+mCurDate+"日", true));
			select_date=MONTH_NAME[mCurMonth]+mCurDate+"日";
			
		} else {
			// Checked before the day >= days case because December is month 11, and
			// MONTH_NAME[mCurMonth + 1] would index past the array; 31 December rolls over to
			// "1月1日".
			if (month == Calendar.DECEMBER && mCurDate == 31) {
				//月日
				mMonths.add(new TextInfo(0, MONTH_NAME[Calendar.JANUARY]+"1日", false));
				select_date=MONTH_NAME[Calendar.JANUARY]+"1日";
			} else if (day >= days) {
				//日
				mMonths.add(new TextInfo(0, MONTH_NAME[mCurMonth+1]+"1日", false));
				// The last day of a month rolls into the next month; for example, 28 February in a
				// non-leap year gives "3月1日".
				select_date=MONTH_NAME[mCurMonth+1]+"1日";
			} else {
				//日
				mMonths.add(new TextInfo(0,  MONTH_NAME[mCurMonth]+(mCurDate + 1)+"日", false));
				// Otherwise it is the next day in the same month; for example, the 14th gives the
				// 15th.
				select_date=MONTH_NAME[mCurMonth]+(mCurDate + 1)+"日";
			}
		}
		
		((WheelTextAdapter) mMonthWheel.getAdapter()).setData(mMonths);
		mMonthWheel.setSelection(0);
		// prepareHour and prepareMinute read mCurHour and mCurTime, so they must run after those
		// fields are set above.
		prepareHour();
		prepareMinute();
	}

	/**
	 * 分钟滑动
	 */
	private void prepareMinute() {
		// A fresh adapter and list replace the old ones, and the fling listener reads mTimes, so
		// it sees the same list the wheel shows.
		mMinuteWheel.setAdapter(new WheelTextAdapter(context));
		mTimes =new ArrayList<TextInfo>();
		//是否是今天
		if (isToday) {
			// Selects the next ten-minute step after now, capped at the last step. At minute 37
			// the index is 3 + 1 = 4 ("40分"); at minute 55 it is 6, capped to 5 ("50分").
			int min_index=(mCurTime/10)+1;
			if(min_index>5){
				min_index=5;
			}
			//如果是当天
			for (int i = 0; i < MINUTE_NAME.length; i++) {
				mTimes.add(new TextInfo(i, MINUTE_NAME[i], false));
			}
			((WheelTextAdapter) mMinuteWheel.getAdapter()).setData(mTimes);
			mMinuteWheel.setSelection(min_index);
			select_minute=MINUTE_NAME[min_index];
		} else {
			for (int i = 0; i < MINUTE_NAME.length; i++) {
				if(i==0){
					mTimes.add(new TextInfo(i, MINUTE_NAME[i], true));
				}else{
					mTimes.add(new TextInfo(i, MINUTE_NAME[i], false));
				}
				
			}
			((WheelTextAdapter) mMinuteWheel.getAdapter()).setData(mTimes);
			// From minute 50 on the default is "00分"; otherwise it is index 6 / 2 = 3, "30分".
			if ((mCurTime / 10) == 5) {
				mMinuteWheel.setSelection(0);
				select_minute=MINUTE_NAME[0];
			} else {
				mMinuteWheel.setSelection(MINUTE_NAME.length / 2);
				select_minute=MINUTE_NAME[MINUTE_NAME.length / 2];
			}
		}

	}

	/**
	 * 时间滑动
	 */
	private void prepareHour() {
		// Clearing keeps the same list object the fling listener reads, so repeated calls do not
		// stack another 24 entries.
		mHours.clear();
		if(isToday){
			// HOUR_OF_DAY already runs 0 to 23, so the index is the current hour; for example, 14
			// selects "14时".
			int index=mCurHour%24;
			for (int i = 0; i <HOUR_NAME.length;i++) {
				mHours.add(new TextInfo(i, HOUR_NAME[i],false));
			}
			((WheelTextAdapter) mHourWheel.getAdapter()).setData(mHours);
			mHourWheel.setSelection(index);
			select_hour=HOUR_NAME[index];
		}else{
			for (int i = 0; i < HOUR_NAME.length; i++) {
				if(i==12){
					mHours.add(new TextInfo(i, HOUR_NAME[i],true));
				}else{
					mHours.add(new TextInfo(i, HOUR_NAME[i],false));
				}
				
			}
			((WheelTextAdapter) mHourWheel.getAdapter()).setData(mHours);
			// HOUR_NAME has 24 entries, so the default is index 12, "12时", the same entry flagged
			// as selected above.
			mHourWheel.setSelection(HOUR_NAME.length / 2);
			select_hour=HOUR_NAME[HOUR_NAME.length/2];
		}
		
		
		

	}
	/**
	 * 去掉 时，分的那个字
	 * @param text 12时  ==》12
	 */
	private String cutSelectString(String text){
		// Drops the last character, turning "12时" into "12"; an empty string would make the end
		// index -1 and throw StringIndexOutOfBoundsException.
		return text.substring(0, text.length()-1);
	}

}
