package com.mibezo.c.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mibezo.c.R;
import com.mibezo.c.dialog.PhotoDialog;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.util.Tools;
import newx.util.Utils;

import java.io.File;

/**
 * The avatar step after AddInfo1Activity: picks a picture (camera or gallery, then CropActivity)
 * and uploads it. HttpHelper.postAvatar closes this screen and AddInfo1Activity on success.
 */
public class AddInfo2Activity extends Activity implements View.OnClickListener {
	protected static final int CROP_PIC = 99;
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	private ImageView pic;
	/** The cropped picture; postAvatar deletes it once uploaded. */
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_info2);
		pic = (ImageView) findViewById(R.id.pic);
		pic.setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic:
			new PhotoDialog(this).show();
			break;
		case R.id.ok:
			if (TextUtils.isEmpty(path)) {
				Utils.showToast(this, "请选择头像！");
				return;
			}
			HttpHelper.postAvatar(this, new File(path));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 is the camera, which wrote faceImage.jpg in DCIM; code 2 the gallery's uri. Both
		// go on to CropActivity, whose result comes back as CROP_PIC.
		if (resultCode == Activity.RESULT_OK && (requestCode == 1 || requestCode == 2)) {
			Uri uri = null;
			if (requestCode == 2) {
				uri = data.getData();
			} else if (Tools.hasSdcard()) {
				uri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), IMAGE_FILE_NAME));
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
			}
			if (uri != null) {
				Intent intent = new Intent(this, CropActivity.class);
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("ratio", 1f);
				startActivityForResult(intent, CROP_PIC);
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == CROP_PIC) {
			path = data.getStringExtra("data");
			pic.setImageBitmap(BitmapFactory.decodeFile(path));
		}
	}
}
