/*
 * A dialog for picking a year and a month on two cyclic wheels. For current year Y the years run
 * from Y-70 to Y, and the months run 01 to 12. onCreate reads today's date, wires the wheels and
 * buttons, then calls prepareData to fill both wheels and preselect year Y-20 and the current
 * month. The fling-end listener copies each wheel's settled item into selectYear or selectMonth,
 * and the commit button hands those strings to the OnSelectListener.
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
import android.widget.Button;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.util.Tools;
import com.mibezo.c.widget.TosGallery;
import com.mibezo.c.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

public class YearDateDialog extends Dialog{

	/**
	 * Kept from the constructor; TextInfo colours and the wheel adapters both read resources
	 * through it.
	 */
	Context context;

	Button commit_tv , exist_tv;
	
	/**
	 * The listener is called on every commit tap without a null check, so it must not be null.
	 */
	public YearDateDialog(Context context,OnSelectListener listener,
			int theme) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
	}

	/** class TextInfo
	 *  The TextInfo class make the display text
	 */
	protected class TextInfo {

		public int mIndex;
		public String mText;
		public boolean mIsSelected = false;
		public int mColor =context.getResources().getColor(R.color.tab_select);

		public TextInfo(int index, String text, boolean isSelected) {
			mIndex = index;
			mText = text;
			mIsSelected = isSelected;
			if (isSelected) {
				mColor =context.getResources().getColor(R.color.tab_select);
			}
		}
	}

	/**
	 * class WheelTextAdapter
	 * the TextAdapter implement BaseAdapter
	 *
	 */
	protected class WheelTextAdapter extends BaseAdapter {

		/**
		 * Stays null until setData, and getCount then reports 0, so getView is never asked for a
		 * row.
		 */
		ArrayList<TextInfo> mData = null;
		int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		int mHeight = 40;
		Context mContext =null;

		public WheelTextAdapter(Context context) {
			mContext = context;
			// The 40 default and every setItemSize height go through Tools.pixelToDp before use.
			mHeight = (int)Tools.pixelToDp(mContext, mHeight);
		}

		public void setData(ArrayList<TextInfo> data) {
			mData = data;
			this.notifyDataSetChanged();
		}

		public void setItemSize(int width, int height) {
			mWidth = width;
			mHeight = (int)Tools.pixelToDp(mContext, height);
		}

		@Override
		public int getCount() {
			return (mData == null) ? 0 : mData.size();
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
			// Only a new view gets its layout, gravity and text size; text and colour are set on
			// every call, so recycled views show the right item.
			if (convertView == null){
				convertView = new TextView(mContext);
				convertView
						.setLayoutParams(new TosGallery.LayoutParams(mWidth, mHeight));
				TextView tv = (TextView) convertView;
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				tv.setTextColor(Color.BLACK);
			}

			TextView txt = (TextView) convertView;

			TextInfo textInfo = mData.get(position);
			txt.setText(textInfo.mText);
			txt.setTextColor(textInfo.mColor);
			return convertView;
		}
	}


	public interface OnSelectListener {
		public void selectDate(String year,String month);
	}

	ArrayList<TextInfo> mMonths = new ArrayList<TextInfo>();
	ArrayList<TextInfo> mYears = new ArrayList<TextInfo>();

	WheelView mYearWheel = null;
	WheelView mMonthWheel = null;
	private OnSelectListener listener;

	private final String MONTH_NAME[] = {"01月", "02月", "03月", "04月", "05月", "06月",
		"07月", "08月", "09月", "10月", "11月", "12月"};


	/**
	 * A single listener serves both wheels and tells them apart by reference.
	 */
	private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener() {
				@Override
		public void onEndFling(TosGallery v) {
					// The wheel's position is used directly as an index into mMonths or mYears,
					// which are the lists the adapters hold.
					int pos = v.getSelectedItemPosition();
					if(v == mMonthWheel) {
						TextInfo info = mMonths.get(pos);
						selectMonth = info.mText;
					} else if(v == mYearWheel) {
						TextInfo info = mYears.get(pos);
						selectYear = info.mText;
					} 
				}
	};

	int startYear;
	int endYear ;
	int month;
	String selectYear,selectMonth;
	int year;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.year_date_dialog);
		Calendar calendar = Calendar.getInstance();  
		year = calendar.get(Calendar.YEAR);  
		month = calendar.get(Calendar.MONTH);
		// For current year Y this gives startYear Y-70 and endYear Y, which is 71 entries.
		startYear = year - 70;
		endYear = year;
		// Agrees with the wheel preselection in prepareData, where index 50 holds startYear+50 =
		// Y-20, so committing without a fling returns the shown year.
		selectYear = (year - 20) + "";
		// Calendar.MONTH is zero-based, so it indexes MONTH_NAME directly, with January at 0.
		selectMonth = MONTH_NAME[month];
		
		mYearWheel = (WheelView) findViewById(R.id.wheel_year);
		mMonthWheel = (WheelView)  findViewById(R.id.wheel_month);
		mYearWheel.setScrollCycle(true);
		mMonthWheel.setScrollCycle(true);
		mMonthWheel.setOnEndFlingListener(mListener);
		mYearWheel.setOnEndFlingListener(mListener);

		mMonthWheel.setSoundEffectsEnabled(true);
		mYearWheel.setSoundEffectsEnabled(true);
		// Both adapters start empty; prepareData gives them data.
		mYearWheel.setAdapter(new WheelTextAdapter(context));
		mMonthWheel.setAdapter(new WheelTextAdapter(context));

		commit_tv = (Button) findViewById(R.id.commit_bt);
		commit_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The month suffix is cut, so "03月" is sent as "03"; the dialog stays open after
				// commit.
				listener.selectDate(selectYear, cutSelectString(selectMonth));
			}
		});
		
		findViewById(R.id.date_exist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Must run last, because it casts the wheel adapters and calls setSelection on both
		// wheels.
		this.prepareData();
	}

	private void prepareData() {

		for(int i=0; i<MONTH_NAME.length; i++) {
			mMonths.add(new TextInfo(i, MONTH_NAME[i], (i == month) ? true : false));
		}
		// The bound is inclusive, giving 71 years with index 0 = startYear and index 70 = the
		// current year.
		for(int i=0; i<= endYear - startYear; i++) {
			mYears.add(new TextInfo(i, String.valueOf(startYear+i), (i == endYear - startYear - 20) ? true : false));
		}

		((WheelTextAdapter)mMonthWheel.getAdapter()).setData(mMonths);
		((WheelTextAdapter)mYearWheel.getAdapter()).setData(mYears);

		// Selects the same items that onCreate already stored as selectMonth and selectYear.
		mMonthWheel.setSelection(month);
		mYearWheel.setSelection(endYear - startYear - 20);

	}
	
	// Drops the trailing month suffix character, e.g. "01月" -> "01"
	private String cutSelectString(String str){
		return str.substring(0, str.length() - 1);
	}

}
