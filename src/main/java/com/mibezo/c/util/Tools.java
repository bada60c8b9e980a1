/*
 * Static helpers: a user agent and a device id, screen sizes and density, a box blur and scaling
 * for bitmaps, a call prompt and a location lookup through Baidu's LocationClient. The only shared
 * state is the static locationClient: getLocation stops the previous client before starting a new
 * one, and each location it receives is written into the Session singleton. The listener never
 * stops the client, so it keeps running until stopSearchLocation or the next getLocation.
 */
package com.mibezo.c.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mibezo.c.JccApp;

import java.util.UUID;

import newx.util.Utils;

public class Tools {
	private static LocationClient locationClient;

	public static String getUserAgentString() {
		// Yields "JCC/", the app version, then the Android release and device model in
		// parentheses.
		return "JCC/" + getVersion(JccApp.getInstance()) + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	public static String getVersion(Context context) {
		return Utils.getAppVersion(context);
	}

	/** 安装渠道 */
	public static String getInstallChannel() {
		return "official";
	}

	/** 本机的唯一标识, 首次使用时生成并保存 */
	public static String getUUID() {
		// The id is kept in the "device" preferences under "uuid", so every later call returns the
		// same value until the app's data is cleared.
		SharedPreferences sp = JccApp.getInstance().getSharedPreferences("device", Context.MODE_PRIVATE);
		String uuid = sp.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is saved before it is returned.
			sp.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}

	public static int getScreenW(Context context) {
		return UIUtils.getScreenW(context);
	}

	public static int getScreenH(Context context) {
		return UIUtils.getScreenH(context);
	}

	public static int getDeviceWidth(Context context) {
		return UIUtils.getScreenW(context);
	}

	public static int getDeviceHeight(Context context) {
		return UIUtils.getScreenH(context);
	}

	/** 按屏幕密度换算的像素值 */
	public static float pixelToDp(Context context, int value) {
		// Turns dp into pixels: 10 at density 2.0 gives 20.0.
		return value * context.getResources().getDisplayMetrics().density;
	}

	/** 服务时长(分钟) */
	public static String formatTime(String time) {
		try {
			// "45.0" and "45.9" both give "45", since the cast truncates; a null or non-numeric
			// string comes back unchanged.
			return String.valueOf((int) Double.parseDouble(time));
		} catch (Exception e) {
			return time;
		}
	}

	/** 盒式模糊, 做背景用 */
	public static Bitmap fastblur(Context context, Bitmap source, int radius) {
		// The blur works on a mutable ARGB_8888 copy and returns it, so source is left as it was.
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		// Horizontal pass: each of the h rows is w pixels long with step 1, and rows start w
		// apart.
		blur(pix, w, h, radius, 1, w);
		// Vertical pass: each of the w columns is h pixels long with step w, and columns start 1
		// apart.
		blur(pix, h, w, radius, w, 1);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Replaces each pixel with the average of the window from i - radius to i + radius, clipped to
	 * the line; n counts only the pixels inside it, so at i = 0 with radius 2 three pixels are
	 * averaged, and radius 0 leaves the line unchanged.
	 */
	private static void blur(int[] pix, int len, int lines, int radius, int step, int lineStep) {
		// Results go to a separate buffer because writing them in place would feed pixels that
		// were already averaged into their neighbours.
		int[] out = new int[len];
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++, n++) {
					int c = pix[base + k * step];
					// Alpha uses the unsigned shift so a set top bit is not sign-extended into the
					// sum.
					a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
				}
				out[i] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
			for (int i = 0; i < len; i++)
				pix[base + i * step] = out[i];
		}
	}

	public static Bitmap zoomImage(Bitmap bitmap, double width, double height) {
		// Sizes are truncated and kept at least 1, since createScaledBitmap rejects zero; 99.7 by
		// 0.4 becomes 99 by 1.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) width), Math.max(1, (int) height), true);
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 询问是否拨打商户电话 */
	public static void dialogPhone(final Context context, final String phone) {
		new AlertDialog.Builder(context).setMessage("拨打 " + phone + " ?")
				.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL places the call directly without opening the dialer, which
						// requires the CALL_PHONE permission.
						context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 定位, 结果写入 Session */
	public static void getLocation(Context context) {
		// Stopping first keeps at most one client running across repeated calls.
		stopSearchLocation();
		locationClient = new LocationClient(context.getApplicationContext());
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null location is ignored, and Session keeps its earlier values.
				if (location == null)
					return;
				Session session = Session.getInstance();
				session.setLatitude(location.getLatitude());
				session.setLongitude(location.getLongitude());
				session.setCity(location.getCity());
				session.setDistrict(location.getDistrict());
				session.setAddress(location.getAddrStr());
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		// bd09ll is Baidu's own latitude/longitude system, so the coordinates put into Session are
		// in that system.
		option.setCoorType("bd09ll");
		locationClient.setLocOption(option);
		locationClient.start();
		locationClient.requestLocation();
	}

	public static void stopSearchLocation() {
		if (locationClient != null) {
			locationClient.stop();
			locationClient = null;
		}
	}
}
