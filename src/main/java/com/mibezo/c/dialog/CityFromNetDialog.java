/*
 * Bottom-anchored sheet that lists cities from the shared Global.areaCitiesList. If that list is
 * still null, the dialog requests it through HttpHelper.getCityList and attaches the adapter and
 * item listener only when the handler is called. Tapping an entry passes its id as a string and
 * its name to the listener, then dismisses the dialog.
 */
package com.mibezo.c.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.mibezo.c.R;
import com.mibezo.c.adapter.CityDialogAdapter;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.util.Global;

public class CityFromNetDialog extends Dialog implements OnItemClickListener {

	private Context context;
	private OnChooseListener listener;
	private ListView mListView;

	public CityFromNetDialog(Context context, OnChooseListener listener) {
		super(context, R.style.MyDialogStyleBottom);
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_city_from_net);

		// Full width with height fitted to the content, placed at the bottom of the screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);

		mListView = (ListView) findViewById(R.id.listView);

		// While the list is still null this starts the request, and its answer sets the adapter and
		// item listener.
		if (Global.areaCitiesList == null) {
			queryAreaCitiesList();
		} else {
			mListView
					.setAdapter(new CityDialogAdapter(context,
							Global.areaCitiesList));
			mListView.setOnItemClickListener(this);
		}

		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void queryAreaCitiesList() {
		// A no-argument Handler binds to the Looper of the thread that creates it, here the UI
		// thread running onCreate, so the list is updated on that thread. The handler ignores the
		// message and reads the shared list.
		HttpHelper.getCityList(context, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mListView.setAdapter(new CityDialogAdapter(context, Global.areaCitiesList));
				mListView.setOnItemClickListener(CityFromNetDialog.this);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores taps while the shared list is missing or empty; otherwise the position indexes
		// it directly.
		if (Global.areaCitiesList != null && Global.areaCitiesList.size() > 0) {
			// The id is turned into a string by concatenating it with "".
			listener.onChoose(Global.areaCitiesList.get(position).city_id + "",
					Global.areaCitiesList.get(position).city_name);
			dismiss();
		}

	}

	public interface OnChooseListener {
		void onChoose(String cityId, String cityName);
	}
}
