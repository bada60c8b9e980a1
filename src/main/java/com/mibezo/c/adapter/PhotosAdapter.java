/*
 * Promo grid adapter using the view-holder pattern. A holder is made once per inflated cell and
 * kept in the cell's tag, so recycled cells skip findViewById. Images load through the shared
 * image loader, which shows a default picture while loading, for an empty url and on failure, and
 * caches in memory and on disk.
 */
package com.mibezo.c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.model.Promo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The home grid of promoted js: each cell shows the avatar and the nickname.
 */
public class PhotosAdapter extends BaseAdapter {
	private Context context;
	private List<Promo> listData;
	private DisplayImageOptions options;

	public PhotosAdapter(Context context, List<Promo> listData) {
		this.context = context;
		this.listData = listData;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	/**
	 * Replaces the list without notifying: call notifyDataSetChanged afterwards.
	 */
	public void setData(List<Promo> listData) {
		this.listData = listData;
	}

	@Override
	public int getCount() {
		// The list is used by reference and never null-checked, so callers must pass a list, even
		// an empty one.
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoViewHolder h;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.photos_item, parent, false);
			h = new PhotoViewHolder();
			h.ivImage = (ImageView) convertView.findViewById(R.id.iv_photos_item);
			h.tvTitle = (TextView) convertView.findViewById(R.id.tv_photos_item);
			convertView.setTag(h);
		} else {
			h = (PhotoViewHolder) convertView.getTag();
		}
		Promo promo = listData.get(position);
		// Displaying into a recycled ImageView replaces the loader's earlier task for that view,
		// so a slower earlier load does not land in the new cell.
		ImageLoader.getInstance().displayImage(promo.avatar_url, h.ivImage, options);
		h.tvTitle.setText(promo.nickname);
		return convertView;
	}
}
