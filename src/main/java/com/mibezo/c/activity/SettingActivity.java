/*
 * Lets the user edit their profile. It shows the avatar, nickname, gender and birth year of the
 * cached global user from LocalCache, and posts each change to customer URLs built from that
 * user's mid. An avatar comes from PhotoDialog or from result codes 1 and 2, goes through
 * CropActivity, and its cropped path is uploaded by modifyPic. The nickname arrives from
 * ModifyActivity but is sent only when the back view is tapped, and the screen closes after the
 * server accepts it. A gender change is sent at once, and a picked year travels from
 * YearDateDialog through mHandler to modifyAge. Each accepted request calls reloadUser and sets
 * Global.isReloadAvatar; the fields path and nameStr carry values from the start of a step to its
 * later callback.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mibezo.c.JccApp;
import com.mibezo.c.R;
import com.mibezo.c.data.Obj;
import com.mibezo.c.dialog.PhotoDialog;
import com.mibezo.c.dialog.PhotoDialog.OnTakePhotoListener;
import com.mibezo.c.dialog.YearDateDialog;
import com.mibezo.c.dialog.YearDateDialog.OnSelectListener;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.lib.globalcachelib.LocalCache;
import com.mibezo.c.util.Global;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Tools;
import com.mibezo.c.util.Urls;
import newx.util.Utils;
import com.mibezo.c.widget.CustomProgress;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener, so the one onClick below handles every row wired up in
 * init.
 */
public class SettingActivity extends Activity implements OnClickListener {
	/**
	 * Request code for CropActivity. Its result holds the cropped file path in the "data" extra,
	 * which onActivityResult passes to modifyPic.
	 */
	protected static final int CROP_PIC = 99;
	private SharedPreferences isNotifySP;
	private DisplayImageOptions options;
	private TextView text_female, text_male,age;
	private Map<String, TextView> textMap = new HashMap<String, TextView>();
	private CircularImageView pic;
	private EditText name;
	/**
	 * nameStr is reused by several flows. It holds the nickname in modifyName and after
	 * ModifyActivity returns, the picture path in modifyPic, and the year in modifyAge. Callbacks
	 * read it back when their request returns, so the last flow to write it wins. path holds the
	 * chosen or cropped image; selectYear and selectMonth hold the last date picked.
	 */
	private String nameTag, sexTag, yearTag, photoTag, sex_name, nameStr,path,selectYear,selectMonth;
	private ImageView msg;
	/**
	 * Name of the file looked up in the public DCIM directory when result code 1 comes back.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	private YearDateDialog dateDialog;
	private final int MODIFY_NAME_CODE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		findViewById(R.id.back).setVisibility(View.VISIBLE);
		
		init();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back doubles as save for the nickname. The screen closes only through handler message 2
		// on a successful reply, so an empty name or a rejected request keeps the user here.
		case R.id.back:
			modifyName();
			break;
		case R.id.pic_layout:
			loadImg();
			break;
		case R.id.name_layout:
			Intent modify = new Intent(this, ModifyActivity.class);
			modify.putExtra("type", 3); // 3: nickname
			modify.putExtra("content", name.getText().toString());
			startActivityForResult(modify, MODIFY_NAME_CODE);
			break;
		case R.id.sex_female:
			// Only a real change sends a request. The check marks switch right away, before the
			// server answers, and are not switched back if the request fails.
			if (!"female".equals(sex_name)) {
				sex_name = "female";
				modifySex();
				
				text_male.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_null, 0);
				text_female.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_femal, 0);
			}
			break;
		case R.id.sex_male:
			if (!"male".equals(sex_name)) {
				sex_name = "male";
				modifySex();
				text_male.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_male, 0);
				text_female.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_null, 0);
			}
			break;
		case R.id.age_layout:
				// The dialog is built once and then reused. Its listener stores the picked year
				// and month and posts message 1, so the update runs through mHandler.
				if(dateDialog == null){
					dateDialog = new YearDateDialog(SettingActivity.this, new OnSelectListener() {
						
						@Override
						public void selectDate(String year, String date) {
							selectMonth = date;
							selectYear = year;
							mHandler.sendEmptyMessage(1);
						}
					},R.style.DialogTheme);
				}
				
			dateDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1 and 2 both lead to CropActivity with ratio 1 (a square crop). Code 2 crops the
		// URI returned in data. Code 1 crops IMAGE_FILE_NAME in DCIM, and only when
		// Tools.hasSdcard reports storage.
		if (resultCode == Activity.RESULT_OK && (requestCode == 1 || requestCode == 2)) {
			if (requestCode == 2 && data.getData() != null) {
				Intent intent = new Intent(SettingActivity.this, CropActivity.class);
				intent.setDataAndType(data.getData(), "image/*");
				intent.putExtra("ratio", 1f);
				startActivityForResult(intent, CROP_PIC);
			} else if (requestCode == 1) {
				if (Tools.hasSdcard()) {
					File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					File tempFile = new File(path, IMAGE_FILE_NAME);
					Intent intent = new Intent(SettingActivity.this,  CropActivity.class);
					intent.setDataAndType(Uri.fromFile(tempFile), "image/*");
					intent.putExtra("ratio", 1f);
					startActivityForResult(intent, CROP_PIC);
				} else {
					Toast.makeText(SettingActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
				}
			}
		}else if(resultCode == Activity.RESULT_OK && requestCode == MODIFY_NAME_CODE){
			// ModifyActivity returns the edited nickname in "msg". It is only shown in the field
			// here and reaches the server when back is tapped.
			nameStr = data.getStringExtra("msg");
			name.setText(nameStr);
		} else if (resultCode == Activity.RESULT_OK && requestCode == CROP_PIC) {
			path = data.getExtras().getString("data");
			modifyPic();
		}
	}

	/**
	 * Message 1 applies a picked year and message 2 ends the screen after a nickname save. The
	 * Handler binds to the looper of the thread that builds the activity, so both run on the UI
	 * thread.
	 */
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// modifyAge skips an unchanged year, while the label below always shows
				// selectYear, whether or not the request succeeds.
				modifyAge(selectYear);
				age.setText(JcUtil.ageFormatNoText(selectYear));
				if(dateDialog != null && dateDialog.isShowing()){
					dateDialog.dismiss();
				}
				break;
			case 2:
				// Hides the progress that modifyName's onStart showed, just before finishing.
				CustomProgress.getInstance().hideProgress();
				SettingActivity.this.finish();
				break;
			default:
				break;
			}
		}
	}

	private Handler mHandler = new MyHandler();

	private void init() {
		// The same default drawable covers loading, an empty URI and failure. Memory and disk
		// caching are off, so every visit loads the avatar from the URL again.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.setting_default_img).showImageForEmptyUri(R.drawable.setting_default_img).showImageOnFail(R.drawable.setting_default_img)
				.cacheInMemory(false).cacheOnDisk(false).build();

		pic = (CircularImageView) findViewById(R.id.pic);
		ImageLoader.getInstance().displayImage(LocalCache.getGlobalUser().avatar.small_image_url, pic, options);
		findViewById(R.id.pic_layout).setOnClickListener(this);
		name = (EditText) findViewById(R.id.name);
		name.setText(LocalCache.getGlobalUser().nickname);
		findViewById(R.id.name_layout).setOnClickListener(this);

		text_male = (TextView) findViewById(R.id.sex_male);
		text_male.setOnClickListener(this);
		text_female = (TextView) findViewById(R.id.sex_female);
		text_female.setOnClickListener(this);
		// Any gender other than "male", including null, shows the female mark.
		if ("male".equals(LocalCache.getGlobalUser().gender)) {
			text_male.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_male, 0);
			text_female.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_null, 0);
		} else {
			text_male.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_null, 0);
			text_female.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_femal, 0);
		}
		findViewById(R.id.age_layout).setOnClickListener(this);
		age = (TextView) findViewById(R.id.age);
		// A year of "0" means no year is set, so the age label keeps its layout text. Any other
		// value is formatted by JcUtil.ageFormatNoText.
		if(!"0".equals(LocalCache.getGlobalUser().year)){
			age.setText(JcUtil.ageFormatNoText(LocalCache.getGlobalUser().year));
		}
		
		findViewById(R.id.back).setOnClickListener(this);
		
	}

	//头像单击
	private void loadImg() {
		// PhotoDialog reports the chosen image path. A null or empty path does nothing; any other
		// path is parsed as a URI and cropped square in CropActivity.
		PhotoDialog dialog = new PhotoDialog(SettingActivity.this);
		dialog.show(new OnTakePhotoListener() {

			@Override
			public void onTakePhoto(String pathName) {
				path = pathName;
				if(pathName != null && !"".equals(pathName)){
					Intent intent = new Intent(SettingActivity.this, CropActivity.class);
					intent.setDataAndType(Uri.parse(path), "image/*");
					intent.putExtra("ratio", 1f);
					startActivityForResult(intent, CROP_PIC);
				}
			}
		});
	}
	
	private void modifyPic() {
		String picPath = path;
		// Copying the path into nameStr lets onSuccess decode the same file for the preview.
		// Nothing is sent when the path is empty.
		nameStr = picPath;
		String url = Urls.post_avatar.replace("{customer_id}", LocalCache.getGlobalUser().mid);
		if (!TextUtils.isEmpty(picPath)) {
			HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
			RequestParams params = HttpHelper.getTokenParams(true);
			params.addBodyParameter("avatar", new File(picPath));
			httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<Object>() {

				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					// Only HTTP 200 is handled. Its body is parsed into Obj, where code 0 means
					// success. Any other code shows the text from HttpHelper.getError.
					if (responseInfo.statusCode == 200) {
						Obj obj = HttpHelper.changeGsonToBean(responseInfo.result.toString(), Obj.class);
						if (obj != null && obj.code == 0) {
							// The preview is decoded from the local cropped file rather than
							// downloaded from the server.
							pic.setImageBitmap(BitmapFactory.decodeFile(nameStr));
							reloadUser();
							Global.isReloadAvatar = true;
						} else {
							Utils.showToast(JccApp.getInstance(), HttpHelper.getError(obj).toString());
						}
					}
				}

				@Override
				public void onFailure(HttpException e, String msg) {
					JcUtil.showToast(JccApp.getInstance(), HttpHelper.getErrorString(SettingActivity.this, e));
				}
			});
		}
	}
	
	/** Caches the server's copy of the user after an edit. */
	private void reloadUser() {
		HttpHelper.getAccountInfo(this, LocalCache.getGlobalUser().mid, null, true);
	}

	//修改性别
	private void modifySex(){
		// Uses the same post_customers URL as the name and year updates, but posts only the
		// "gender" field.
		String url = Urls.post_customers.replace("{customer_id}", LocalCache.getGlobalUser().mid);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = HttpHelper.getTokenParams(true);
		params.addBodyParameter("gender", sex_name);
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				// The progress shown here is hidden in both onSuccess and onFailure.
				CustomProgress.getInstance().showProgress(SettingActivity.this);
			}
			
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				CustomProgress.getInstance().hideProgress();
				if(responseInfo.statusCode == 200){
					Obj obj = HttpHelper.changeGsonToBean(responseInfo.result.toString(), Obj.class);
					if (obj != null && obj.code == 0) {
						reloadUser();
						Global.isReloadAvatar = true;
					} else {
						Utils.showToast(JccApp.getInstance(), HttpHelper.getError(obj).toString());
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				CustomProgress.getInstance().hideProgress();
				JcUtil.showToast(JccApp.getInstance(), HttpHelper.getErrorString(SettingActivity.this, e));
			}
		});
	}
	
	//修改姓名
	private void modifyName(){
		// The name is trimmed before the empty check, so a name of only spaces counts as empty and
		// triggers the toast.
		nameStr = name.getText().toString().trim();
		if ("".equals(nameStr)) {
			JcUtil.showToast(JccApp.getInstance(), "请输入昵称");
		}else{
			// The trimmed name is cut to 8 chars, e.g. "abcdefghij" becomes "abcdefgh" before it
			// is sent.
			if(nameStr.length() > 8){
				nameStr = nameStr.substring(0, 8);
			}
			String url = Urls.post_customers.replace("{customer_id}", LocalCache.getGlobalUser().mid);
			HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
			RequestParams params = HttpHelper.getTokenParams(true);
			params.addBodyParameter("nickname", nameStr);
			httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<Object>() {
				@Override
				public void onStart() {
					super.onStart();
					CustomProgress.getInstance().showProgress(SettingActivity.this);
				}
				
				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					if (responseInfo.statusCode == 200) {
						Obj obj = HttpHelper.changeGsonToBean(responseInfo.result.toString(), Obj.class);
						if (obj != null && obj.code == 0) {
							reloadUser();
							// Writes the name back into the field, possibly cut to 8 chars, before
							// message 2 finishes the activity.
							name.setText(nameStr);
							Global.isReloadAvatar = true;
							mHandler.sendEmptyMessage(2);
						} else {
							// On a non-zero code the progress must be hidden here, because message
							// 2, which would otherwise hide it, is never sent.
							CustomProgress.getInstance().hideProgress();
							JcUtil.showToast(SettingActivity.this,HttpHelper.getError(obj));
						}
					}
				}

				@Override
				public void onFailure(HttpException e, String msg) {
					CustomProgress.getInstance().hideProgress();
					JcUtil.showToast(JccApp.getInstance(), HttpHelper.getErrorString(SettingActivity.this, e));
				}
			});
		}
	}
	
	//修改年龄
	private void modifyAge(String year) {
		// Compares with the cached year, so picking the year already stored posts nothing. For
		// example, a cached "1990" and a pick of "1990" skip the request.
		if(!LocalCache.getGlobalUser().year.equals(year)){
			nameStr = year;
			HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
			RequestParams params = HttpHelper.getTokenParams(true);
			params.addBodyParameter("year", year);
			httpUtils.send(HttpMethod.POST, Urls.post_customers.replace("{customer_id}", LocalCache.getGlobalUser().mid), params, new RequestCallBack<Object>() {

				@Override
				public void onStart() {
					super.onStart();
					CustomProgress.getInstance().showProgress(SettingActivity.this);
				}
				
				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					CustomProgress.getInstance().hideProgress();
					// Unlike the name update, a non-zero code here shows no toast; only a
					// transport failure is reported, through onFailure.
					if (responseInfo.statusCode == 200) {
						Obj obj = HttpHelper.changeGsonToBean(responseInfo.result.toString(), Obj.class);
						if (obj != null && obj.code == 0) {
							reloadUser();
							Global.isReloadAvatar = true;
						}
					}

				}

				@Override
				public void onFailure(HttpException e, String msg) {
					CustomProgress.getInstance().hideProgress();
					JcUtil.showToast(JccApp.getInstance(), HttpHelper.getErrorString(SettingActivity.this, e));
				}
			});
		}
	}
	
}
