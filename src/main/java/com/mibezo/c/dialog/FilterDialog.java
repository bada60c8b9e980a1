/*
 * Shows a bottom-docked filter with three single-choice rows: sex, status and distance. A tap
 * calls sex, status or distance with the cell's position, which stores that row's code and
 * highlights only that cell. OK hands the three codes to the listener and dismisses. The view
 * arrays must be filled before the first of these calls, since each one loops over its whole row.
 */
package com.mibezo.c.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.mibezo.c.R;

public class FilterDialog extends Dialog implements View.OnClickListener {
	
	private TextView[] sex = new TextView[3];
	private TextView[] status = new TextView[4];
	private TextView[] distance = new TextView[4];
	/**
	 * The codes start as the first cell of each row; onCreate then sets them again through sex(0),
	 * status(0) and distance(0).
	 */
	private String sexStr = "-1", statusStr = "0", disStr = "";
	
	public interface OnChooseListener {
		void onChoose(String type, String status, String dis);
	}

	private OnChooseListener listener;

	public FilterDialog(Context context, OnChooseListener listener) {
		super(context, R.style.MyDialogStyleBottom);
		this.listener = listener;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_filter);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);

		sex[0] = (TextView) findViewById(R.id.sex);
		sex[0].setOnClickListener(this);
		sex[1] = (TextView) findViewById(R.id.male);
		sex[1].setOnClickListener(this);
		sex[2] = (TextView) findViewById(R.id.female);
		sex[2].setOnClickListener(this);
		status[0] = (TextView) findViewById(R.id.status);
		status[0].setOnClickListener(this);
		status[1] = (TextView) findViewById(R.id.free);
		status[1].setOnClickListener(this);
		status[2] = (TextView) findViewById(R.id.off_work);
		status[2].setOnClickListener(this);
		status[3] = (TextView) findViewById(R.id.busy);
		status[3].setOnClickListener(this);
		distance[0] = (TextView) findViewById(R.id.distance);
		distance[0].setOnClickListener(this);
		distance[1] = (TextView) findViewById(R.id.distance1);
		distance[1].setOnClickListener(this);
		distance[2] = (TextView) findViewById(R.id.distance2);
		distance[2].setOnClickListener(this);
		distance[3] = (TextView) findViewById(R.id.distance3);
		distance[3].setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);

		// 初始值
		sex(0);
		status(0);
		distance(0);
	}

	@Override
	public void onClick(final View v) {
		// Each cell id maps to its row and position; ids not listed here do nothing.
		switch (v.getId()) {
		case R.id.ok:
			ok();
			break;
		case R.id.distance:
			distance(0);
			break;
		case R.id.male:
			sex(1);
			break;
		case R.id.female:
			sex(2);
			break;
		case R.id.status:
			status(0);
			break;
		case R.id.sex:
			sex(0);
			break;
		case R.id.free:
			status(1);
			break;
		case R.id.off_work:
			status(2);
			break;
		case R.id.busy:
			status(3);
			break;
		case R.id.distance1:
			distance(1);
			break;
		case R.id.distance2:
			distance(2);
			break;
		case R.id.distance3:
			distance(3);
			break;
		}
	}
	
	/**
	 * Maps position to code: 0 gives "-1", 1 gives "0" and 2 gives "1". The chosen cell gets a
	 * tab_select background and white text; the others get a border and a fixed text colour.
	 */
	private void sex(int id) {
		String[] s = new String[] { "-1", "0", "1" };
		sexStr = s[id];
		for (int i = 0; i < 3; i++) {
			sex[i].setBackgroundResource(id == i ? R.color.tab_select
					: R.drawable.textview_border);
			sex[i].setTextColor(id == i ? Color.WHITE : Color
					.parseColor("#a8608d"));
		}
	}

	/**
	 * The code is the position itself as text, "0" to "3".
	 */
	private void status(int id) {
		statusStr = id + "";
		for (int i = 0; i < 4; i++) {
			status[i].setBackgroundResource(id == i ? R.color.tab_select
					: R.drawable.textview_border);
			status[i].setTextColor(id == i ? Color.WHITE : Color
					.parseColor("#a8608d"));
		}
	}

	/**
	 * Codes by position are "0", "3", "1" and "0.5"; position 0 is the row's first cell.
	 */
	private void distance(int id) {
		String[] s = new String[] { "0", "3", "1", "0.5" };
		disStr = s[id];
		for (int i = 0; i < 4; i++) {
			distance[i].setBackgroundResource(id == i ? R.color.tab_select
					: R.drawable.textview_border);
			distance[i].setTextColor(id == i ? Color.WHITE : Color
					.parseColor("#a8608d"));
		}
	}

	/**
	 * The listener is optional here; the dialog closes whether or not one is set.
	 */
	private void ok() {
		if (null != listener) {
			listener.onChoose(sexStr, statusStr, disStr);
		}
		dismiss();
	}

}
