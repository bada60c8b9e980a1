/*
 * Static helpers for MD5 hex hashing, removing duplicate strings, in-place shuffling of lists and
 * arrays, and converting between dp, sp and px. Each conversion fetches fresh display metrics from
 * the window manager through getDisplay.
 */
package com.mibezo.c.util;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.mibezo.c.JccApp;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class FastMath {
	public static String md5(String s) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so the hash depends on it for
			// non-ASCII input.
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			BigInteger bi = new BigInteger(1, messageDigest);
			// BigInteger drops leading zero digits, so the loop pads back to 32 hex characters; a
			// digest whose first byte is 0x0a yields 31 characters and gets one '0' prepended.
			String h = bi.toString(16);
			while (h.length() < 32) {
				h = '0' + h;
			}
			return h;
		} catch (NoSuchAlgorithmException e) {
		}
		// Reached only when the MD5 algorithm is unavailable.
		return null;
	}

	/**
	 * Returns null for a null array; the result holds each distinct string once, in HashSet
	 * iteration order rather than source order.
	 */
	public static List<String> hashArray(String[] source) {
		List<String> dest = null;
		if (source != null) {
			Set<String> set = new HashSet<String>(source.length);

			for (String s : source) {
				set.add(s);
			}

			dest = new ArrayList<String>();
			Iterator<String> iter = set.iterator();
			while (iter.hasNext()) {
				dest.add(iter.next());
			}
		}
		return dest;
	}

	public static void randomList(List<String> list) {
		int size = list.size();
		String tmp = null;
		Random rand = new Random();
		// Each position i is swapped with a random index anywhere in the list; an empty list
		// leaves the loop without doing anything.
		for (int i = 0; i < size; i++) {
			int index = rand.nextInt(size);
			tmp = list.get(index);
			list.set(index, list.get(i));
			list.set(i, tmp);
		}
	}

	public static void randomArray(String[] list) {
		int size = list.length;
		String tmp = null;
		Random rand = new Random();
		for (int i = 0; i < size; i++) {
			int index = rand.nextInt(size);
			tmp = list[index];
			list[index] = list[i];
			list[i] = tmp;
		}
	}

	public static int getDisplayWidth() {
		DisplayMetrics dm = getDisplay();
		return dm.widthPixels;
	}

	public static int getDisplayHeight() {
		DisplayMetrics dm = getDisplay();
		return dm.heightPixels;
	}

	public static int dp2px(int dp) {
		DisplayMetrics dm = getDisplay();
		// For example, 10 dp at density 2.75 gives 27.5, which rounds to 28 px.
		return Math.round(dp * dm.density);
	}

	public static float sp2px(int sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getDisplay());
	}

	/**
	 * This float overload multiplies by scaledDensity, so it follows the user's font scale, unlike
	 * the int overload.
	 */
	public static float dp2px(float sp) {
		DisplayMetrics dm = getDisplay();
		return sp * dm.scaledDensity;
	}

	public static float dpi() {
		DisplayMetrics dm = getDisplay();
		return dm.densityDpi;
	}

	public static Rect rectF2rect(RectF rf, int width, int height) {
		// Scales fractional coordinates to pixels, rounding right and bottom up and widening them
		// by 1 and 2; right 0.5 with width 100 gives round(50.5) = 51, plus 1 = 52.
		return new Rect((int) (rf.left * width), (int) (rf.top * height), Math.round(rf.right * width + 0.5f) + 1,
				Math.round(rf.bottom * height + 0.5f) + 2);
	}

	public static Rect rectF2rect(RectF rf, int factor) {
		return new Rect((int) (rf.left * factor), (int) (rf.top * factor), Math.round(rf.right * factor + 0.5f),
				Math.round(rf.bottom * factor + 0.5f));
	}

	private static DisplayMetrics getDisplay() {
		// Uses the application context, so it works without an Activity.
		WindowManager wm = (WindowManager) JccApp.getInstance().getSystemService(Activity.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public static int px2sp(float px) {
		// Truncates; for example, 30 px at scaledDensity 3.0 gives 10.
		return (int) (px / getDisplay().scaledDensity);
	}
}
