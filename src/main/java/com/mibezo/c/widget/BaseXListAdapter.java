/*
 * Base list adapter that holds one list of items and leaves building each row to subclasses
 * through getListView. A null list reports no rows. An existing but empty list reports one row,
 * shown as a shared blank TextView tagged "empty". getView passes null instead of a recycled view
 * carrying that tag, so subclasses never receive the placeholder as convertView.
 */
package com.mibezo.c.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibezo.c.JccApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类
 */
public abstract class BaseXListAdapter<T> extends BaseAdapter
{

	private Context mContext;
	
	private List<T> mList;

	private TextView mTextView;
	
	private LayoutInflater mLayoutInflater;

	public BaseXListAdapter(Context context) {
		mContext = context ;
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	/**
	 * When append is false, the list is replaced. When append is true, the items are appended to the
	 * current list, which must already exist from an earlier call.
	 */
	public void setItems(List<T> list, boolean append) {
		if(!append)
			mList = new ArrayList<T>();
		if (list != null && list.size() > 0) {
			mList.addAll(list);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public boolean isEmpty() {
		if (mList == null || mList.size() == 0) {
			return true;
		}
		return false;
	}

	public void remove(int position) {
		mList.remove(position);
		this.notifyDataSetChanged();
	}

	public abstract View getListView(int position, View convertView,
			ViewGroup parent);

	public List<T> getItems() {
		return mList;
	}
	
	protected View inflate(int resource, ViewGroup root){
		return mLayoutInflater.inflate(resource, root);
	}

	@Override
	public int getCount() {
		// Row count: a null list gives 0, an empty list gives 1 for the placeholder row, any other
		// list gives its size.
		return mList == null ? 0 : (mList.size() == 0 ? 1 : mList.size());
	}

	@Override
	public Object getItem(int position) {
		return (mList == null || mList.size() == 0) ? null : mList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers cannot tell rows apart by id.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Only reached when getCount is positive, so mList is non-null here.
		if (mList.size() == 0) {
			convertView = getEmptyView();
			convertView.setTag(JccApp.empty_key, "empty");
			view = convertView;
		} else {
			// A recycled placeholder is swapped for null so the subclass inflates a real row
			// instead of reusing the blank TextView.
			if(convertView == null || !"empty".equals(convertView.getTag(JccApp.empty_key))){
				view = getListView(position, convertView, parent);
			}else{
				view = getListView(position, null, parent);
			}
		}
		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows can be selected only when real items exist, so the placeholder row never reacts to
		// clicks.
		return (mList != null && mList.size() > 0);
	}

	public View getEmptyView() {
		// The TextView is created once and the same instance is returned for every empty display.
		if (mTextView == null) {
			mTextView = new TextView(mContext);
		}
		return mTextView;
	}

}
