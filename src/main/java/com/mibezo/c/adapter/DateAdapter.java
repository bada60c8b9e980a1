/*
 * Adapter over a Date array supplied by the caller. getView writes each date as a weekday name and
 * MM-dd, and marks the cell whose position equals selection as selected, so the layout's selected
 * state can draw the highlight.
 */
package com.mibezo.c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibezo.c.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * One cell a day for the booking day grid: weekday and date. The selected cell is highlighted;
 * position 0 (today) starts selected.
 */
public class DateAdapter extends BaseAdapter {
	private static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	private Context context;
	private Date[] dates;
	private int selection = 0;
	private SimpleDateFormat format = new SimpleDateFormat("MM-dd");

	public DateAdapter(Context context, Date[] dates) {
		this.context = context;
		this.dates = dates;
	}

	/**
	 * Only stores the index; the caller must notify the adapter before the highlight moves.
	 */
	public void setSeclection(int position) {
		selection = position;
	}

	@Override
	public int getCount() {
		return dates.length;
	}

	@Override
	public Object getItem(int position) {
		return dates[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_calendar, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_calendar);
		Calendar c = Calendar.getInstance();
		c.setTime(dates[position]);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes WEEK. A
		// Monday gives 2, then WEEK[1], which is 周一, over a date such as 03-04.
		tv.setText(WEEK[c.get(Calendar.DAY_OF_WEEK) - 1] + "\n" + format.format(dates[position]));
		tv.setSelected(position == selection);
		return convertView;
	}
}
