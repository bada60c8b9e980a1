/*
 * Bottom dialog for choosing "male" or "female". current holds the choice: it starts as "male",
 * and the constructor replaces it with a non-empty argument. onCreate styles the two options from
 * it through initSex, and tapping an option restyles the icons, text colors and backgrounds
 * through sex. The ok button reports current to the listener and dismisses the dialog.
 */
package com.mibezo.c.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.c.R;

public class SexDialog2 extends Dialog implements View.OnClickListener {
	
	/**
	 * 
	 * @param sex 男male ，女female
	 * @param listener
	 */
	public SexDialog2(Context context, String sex, OnChooseSexListener listener) {
		super(context, R.style.MyDialogStyleBottom);
		Log.i("00000000000000000","sex="+sex);
		// Field initializers run before this body, so the default "male" is already in place and
		// is only replaced by a non-null, non-empty argument.
		if(sex!=null&&!"".equals(sex)){
			current=sex;
		}
		this.listener = listener;
		this.context=context;
	}
	
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sex);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		
		male = (ImageView)findViewById(R.id.male);
		female = (ImageView)findViewById(R.id.female);
		
		male_layout=(LinearLayout) findViewById(R.id.male_layout);
		male_layout.setOnClickListener(this);
		
		female_layout=(LinearLayout) findViewById(R.id.female_layout);
		female_layout.setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);

		male_text = (TextView)findViewById(R.id.male_text);
		female_text = (TextView)findViewById(R.id.female_text);
		male_layout_bg=(LinearLayout) findViewById(R.id.male_layout_bg);
		female_layout_bg=(LinearLayout) findViewById(R.id.female_layout_bg);
		
		// Must run after every lookup above, since initSex writes to all six views.
		initSex(current);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			ok();
			break;
		case R.id.male_layout:
			sex("male");
			break;
		case R.id.female_layout:
			sex("female");
			break;
		default:
			break;
		}
	}
	
	TextView male_text;
	TextView female_text;
	LinearLayout male_layout;
	LinearLayout female_layout;
	private void sex(String sex) {
		// Tapping the option that is already chosen leaves the views untouched.
		if(current.equals(sex)){
			return;
		}
		// Any value other than "male" takes the female branch.
		if("male".equals(sex)){
			male.setImageResource(R.drawable.modify_sex_male_select);
			female.setImageResource(R.drawable.modify_sex_female_normal);
			male_text.setTextColor(context.getResources().getColor(R.color.white));
			female_text.setTextColor(context.getResources().getColor(R.color.tab_select));
			male_layout_bg.setBackgroundResource(R.drawable.modify_sex_select);
			female_layout_bg.setBackgroundResource(R.drawable.modify_sex_normal);
			current=sex;
		}else{
			male.setImageResource(R.drawable.modify_sex_male_normal);
			female.setImageResource(R.drawable.modify_sex_female_select);
			male_text.setTextColor(context.getResources().getColor(R.color.tab_select));
			female_text.setTextColor(context.getResources().getColor(R.color.white));
			male_layout_bg.setBackgroundResource(R.drawable.modify_sex_normal);
			female_layout_bg.setBackgroundResource(R.drawable.modify_sex_select);
			current=sex;
		}
	}

	/**
	 * Unlike sex, this applies the styling unconditionally, so the views match current on first
	 * display. Any value other than "male", such as "female" or an unknown string, shows the
	 * female option as chosen while current keeps the string as given.
	 */
	private void initSex(String sex){
		if("male".equals(sex)){
			male.setImageResource(R.drawable.modify_sex_male_select);
			female.setImageResource(R.drawable.modify_sex_female_normal);
			male_text.setTextColor(context.getResources().getColor(R.color.white));
			female_text.setTextColor(context.getResources().getColor(R.color.tab_select));
			male_layout_bg.setBackgroundResource(R.drawable.modify_sex_select);
			female_layout_bg.setBackgroundResource(R.drawable.modify_sex_normal);
			current=sex;
		}else{
			male.setImageResource(R.drawable.modify_sex_male_normal);
			female.setImageResource(R.drawable.modify_sex_female_select);
			male_text.setTextColor(context.getResources().getColor(R.color.tab_select));
			female_text.setTextColor(context.getResources().getColor(R.color.white));
			male_layout_bg.setBackgroundResource(R.drawable.modify_sex_normal);
			female_layout_bg.setBackgroundResource(R.drawable.modify_sex_select);
			current=sex;
		}
		
	}
	
	public static interface OnChooseSexListener{
		public void onChoose(String sex);
	}
	
	private OnChooseSexListener listener;
	LinearLayout male_layout_bg;
	LinearLayout female_layout_bg;
	
	private void ok() {
		// With no listener the choice is dropped, and the dialog still closes.
		if(listener!=null){
			listener.onChoose(current);
		}
		dismiss();
	}

	private ImageView male;
	private ImageView female;
	
	private String current = "male";
}
