/*
 * Shows a list of genres in an Android list, one row per genre name, with the row at the selected
 * index in R.color.text_greed and all others white. The selected index is set by the constructor
 * and replaced through dataChange, which redraws the rows.
 */
package com.mibezo.c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.model.Genre;

import java.util.ArrayList;
import java.util.List;

public class GenreDialogAdapter extends BaseAdapter{
	private Context context;
	private List<Genre> genreList = new ArrayList<Genre>();
	/**
	 * Index into genreList; a value outside 0 to size minus 1 leaves every row white.
	 */
	private int selectPosition;
	
	public GenreDialogAdapter(Context context,List<Genre> genreList,int selectPosition){
		this.context = context;
		this.genreList = genreList;
		this.selectPosition = selectPosition; 
	}
	
	public void dataChange(int selectPosition){
		this.selectPosition = selectPosition;
		// Makes the list call getView again so row colors follow the new index.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return genreList.size();
	}

	@Override
	public Object getItem(int position) {
		return genreList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView.
		View view = LayoutInflater.from(context).inflate(R.layout.genre_item, null);
		
		TextView name = (TextView) view.findViewById(R.id.name);
		
		name.setText(genreList.get(position).name);
		if(position==selectPosition){
			name.setTextColor(context.getResources().getColor(R.color.text_greed));
		}else{
			name.setTextColor(context.getResources().getColor(R.color.white));
		}
		return view;
	}
	

}
