package com.mibezo.c.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.mibezo.c.util.Constant;
import newx.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops the picture at the intent's uri to float extra "ratio" (width / height) around its
 * centre, scales it down to at most Constant.Photo.WIDTH wide and saves it as a JPEG under
 * Constant.Photo.PATH. Returns RESULT_OK with the file's path in String extra "data".
 */
public class CropActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		float ratio = getIntent().getFloatExtra("ratio", 1f);
		try {
			Bitmap bitmap = decode(Constant.Photo.WIDTH);
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			if (w > h * ratio) {
				w = Math.round(h * ratio);
			} else {
				h = Math.round(w / ratio);
			}
			Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
			if (w > Constant.Photo.WIDTH) {
				cropped = Bitmap.createScaledBitmap(cropped, Constant.Photo.WIDTH, Math.round(Constant.Photo.WIDTH / ratio), true);
			}
			File dir = new File(Constant.Photo.PATH);
			dir.mkdirs();
			File file = new File(dir, System.currentTimeMillis() + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			setResult(RESULT_OK, new Intent().putExtra("data", file.getAbsolutePath()));
		} catch (Exception e) {
			Utils.showToast(this, "图片读取失败");
		}
		finish();
	}

	/**
	 * Decodes the picture with the largest power-of-two subsampling that keeps its shorter side
	 * at least min pixels.
	 */
	private Bitmap decode(int min) throws Exception {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(getIntent().getData());
		BitmapFactory.decodeStream(in, null, opts);
		in.close();
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		while (Math.min(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= min) {
			opts.inSampleSize *= 2;
		}
		in = getContentResolver().openInputStream(getIntent().getData());
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
		in.close();
		if (bitmap == null) {
			throw new Exception("not a picture");
		}
		return bitmap;
	}
}
