/*
 * Lists District names and highlights the single row whose index equals flagPosition. For lists
 * longer than nine, every row gets a 20 dp top margin, and the items of the final group of three
 * also get a 22 dp bottom margin. How many items form that final group depends on size % 3.
 * setFlagPosition moves the highlight by redrawing the list.
 */
package com.mibezo.c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.model.District;
import com.mibezo.c.util.JcUtil;

import java.util.ArrayList;
import java.util.List;

public class DistrictSelectAdapter extends BaseAdapter {

	private List<District> listData = new ArrayList<District>();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * -1 matches no index, so no row is highlighted until a valid position is set.
	 */
	private int flagPosition = -1;

	public DistrictSelectAdapter(
			List<District> listData, Context context, int flagPosition) {
		this.listData = listData;

		this.context = context;
		inflater = LayoutInflater.from(context);
		this.flagPosition = flagPosition;
	}

	public void setFlagPosition(int flagPosition) {
		this.flagPosition = flagPosition;
		// Redraws every visible row so that both the old and the new highlight update.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int i) {
		return listData.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		Holder h = null;
		View v = view;
		if (v == null) {
			v = inflater.inflate(R.layout.district_list_item, null);
			h = new Holder();
			h.title = (TextView) v.findViewById(R.id.title);
			h.layout = (LinearLayout) v.findViewById(R.id.layout);
			v.setTag(h);
		} else {
			h = (Holder) v.getTag();
		}
		h.title.setText(listData.get(i).district_name);
		// Both backgrounds are set on every bind, so a reused view never keeps another row's
		// highlight.
		if (i == flagPosition) {
			h.layout.setBackgroundResource(R.drawable.district_select_item_bg);
		} else {
			h.layout.setBackgroundResource(R.drawable.district_no_bg);
		}
		// Lists of nine or fewer leave the margins as the layout sets them.
		if(listData.size() > 9){
			// The remainder counts the items in the final group. For example, 11 items give 2, so
			// indexes 9 and 10 get the bottom margin; 12 items give 0, so indexes 9 to 11 get it.
			switch(listData.size()%3){
			case 1:
				if(i == listData.size() - 1){
					// The cast requires the parent of the layout view to be a RelativeLayout. The
					// params are edited in place and then set again, which makes the view lay
					// itself out anew.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)h.layout.getLayoutParams();
					// dip2px converts the dp values to pixels for the context's screen density.
					params.setMargins(0, JcUtil.dip2px(context, 20), 0, JcUtil.dip2px(context, 22));
					h.layout.setLayoutParams(params);
				} else {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)h.layout.getLayoutParams();
					params.setMargins(0, JcUtil.dip2px(context, 20), 0, 0);
					h.layout.setLayoutParams(params);
				}
				break;
			case 2:
				if(i == listData.size() - 1 || i == listData.size() - 2){
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)h.layout.getLayoutParams();
					params.setMargins(0, JcUtil.dip2px(context, 20), 0, JcUtil.dip2px(context, 22));
					h.layout.setLayoutParams(params);
				}  else {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)h.layout.getLayoutParams();
					params.setMargins(0, JcUtil.dip2px(context, 20), 0, 0);
					h.layout.setLayoutParams(params);
				}
				break;
			case 0:
				if(i == listData.size() - 1 || i == listData.size() - 2 || i == listData.size() - 3){
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)h.layout.getLayoutParams();
					params.setMargins(0, JcUtil.dip2px(context, 20), 0, JcUtil.dip2px(context, 22));
					h.layout.setLayoutParams(params);
				} else {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)h.layout.getLayoutParams();
					params.setMargins(0, JcUtil.dip2px(context, 20), 0, 0);
					h.layout.setLayoutParams(params);
				}
				break;
			}
		}


		return v;
	}

	/**
	 * Caches the title and the layout whose background and margins change per row.
	 */
	class Holder {
		TextView title;
		LinearLayout layout;
	}
}
