/*
 * Bottom dialog offering three choices: take a photo with a camera app, pick an image, or cancel.
 * Both actions start an activity for result through the hosting Activity, so the constructor's
 * context must be an Activity, and every click then dismisses the dialog.
 */
package com.mibezo.c.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.util.Tools;

import java.io.File;

public class PhotoDialog extends Dialog implements View.OnClickListener {
	/** 使用照相机拍照获取图片 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";

	private Context context;
	
	public static interface OnTakePhotoListener{
		public void onTakePhoto(String uri);
	}
	
	private OnTakePhotoListener listener;
	
	public PhotoDialog(Context context) {
		super(context, R.style.MyDialogStyleBottom);
		this.context=context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_add_picture);
		// Full width and as tall as its content, pinned to the bottom of the screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		
		((TextView)findViewById(R.id.take_photo)).setOnClickListener(this);
		((TextView)findViewById(R.id.select)).setOnClickListener(this);
		((TextView)findViewById(R.id.cancel)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//拍照
		case R.id.take_photo:
			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// When external storage is present, the camera writes to faceImage.jpg in the public
			// DCIM folder; otherwise no output path is given.
			if (Tools.hasSdcard()) {
				File path = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(path, IMAGE_FILE_NAME)));
			}
			((Activity)context).startActivityForResult(intentFromCapture, 1);
			break;
		//选择图片
		case R.id.select:
			Intent i = new Intent();
			i.setType("image/*");
			i.setAction(Intent.ACTION_GET_CONTENT);
			((Activity)context).startActivityForResult(i, 2);
		// The picker case has no break and falls through to this one, which ends the switch.
		case R.id.cancel:
			break;
		default:
			break;
		}
		
		// Reached after any of the three buttons.
		dismiss();
	}

	public void show(OnTakePhotoListener listener) {
		this.listener=listener;
		show();
	}
}
