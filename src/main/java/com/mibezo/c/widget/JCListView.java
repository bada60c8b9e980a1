/*
 * Pull-to-refresh list view that supplies its own header, footer and arrow art by filling the view
 * fields XListView declares when it asks initView to build them.
 */
package com.mibezo.c.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mibezo.c.R;

import newx.widget.XListView;

public class JCListView extends XListView{
	public JCListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initView(LayoutInflater inflater) {
		// Both layouts use the same child ids, so each lookup runs on its own inflated view rather
		// than on the list.
		headerView = (LinearLayout)inflater.inflate(R.layout.pull_refresh_header, null);
		headerViewText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		headerViewProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		headerViewLastUpdated = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);
		headerViewImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		
		footerView = (LinearLayout)inflater.inflate(R.layout.pull_load_footer, null);
		footerViewProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_progress);
		footerViewText = (TextView) footerView.findViewById(R.id.pull_to_refresh_text);
		
		// The arrow is given as a drawable resource id for the base view to use.
		refreshArrowRes = R.drawable.pullrefresh_arrow;
	}
}
