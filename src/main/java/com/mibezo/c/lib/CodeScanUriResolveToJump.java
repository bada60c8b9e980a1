/*
 * Routes scanned text to a destination by testing URL patterns in a fixed order. The intent,
 * dialog and matcher live in static fields, so each scan overwrites the previous one's, and the
 * chooser callback reads the current dialog.
 */
package com.mibezo.c.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.mibezo.c.JccApp;
import com.mibezo.c.dialog.CodeSacnWebViewDialog;
import com.mibezo.c.zxing.CodeScanOtherTextActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CodeScanUriResolveToJump {

	public static Intent intent;
	public static CodeSacnWebViewDialog dialog ;
	public static Matcher matcher ;

	public static void parseCodeScanUri(final Context mContext,final String resultString) {

		matcher = Pattern.compile("(?i)https?://go.app-host.example/capi/(\\S*)").matcher(resultString);
		if (matcher.find()) {
			String replaceStr = "facelikec:///" + matcher.group(1);
			if (!"".equals(replaceStr)) UriResolveToJump.uriResolveWithOutWebView(mContext, replaceStr);
		} else {
			matcher = Pattern.compile("(?i)https?://go.app-host.example/wapi/(\\S*)").matcher(resultString);
			if (matcher.find()) {
				// wapi links only get an alert. Its button casts mContext to Activity and finishes
				// it, so the caller must pass an Activity.
				new AlertDialog.Builder(mContext).setMessage("请技师端扫一扫功能").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((Activity)mContext).finish();
					}
				}).show();
			} else if (resultString.matches("(?i)https?://go.app-host.example/(\\S*[?|&]innersurf=1\\S*)")) {
				// Host links with innersurf=1 in the query pass through unchanged. matches()
				// requires the whole text to fit, unlike find() above.
				UriResolveToJump.uriResolveWithOutWebView(mContext, resultString);
			} else if (resultString.matches("(?i)https?://\\S*")) {
				// Any other http(s) link opens a chooser. "setupBrower" hands it to an external
				// viewer, and any other choice dismisses the dialog held in the static field.
				dialog = new CodeSacnWebViewDialog(mContext, resultString, new CodeSacnWebViewDialog.OnChooseListener() {
					@Override
					public void onChoose(String choice) {
						if ("setupBrower".equals (choice)){
							setupBrower(mContext,resultString);
						} else {
							dialog.dismiss();
						}

					}
				});
				dialog.show();
			} else {
				// Non-URL text goes to a plain text screen under the COMMENT_STR extra.
				intent = new Intent(JccApp.getInstance(), CodeScanOtherTextActivity.class);
				intent.putExtra("COMMENT_STR", resultString);
				mContext.startActivity(intent);
			}
		}
	}


	/**
	 * Opens the text through an ACTION_VIEW intent with it parsed as the data URI.
	 */
	public static void setupBrower(Context mContext,String resultString) {
		intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(resultString);
		intent.setData(content_url);
		mContext.startActivity(intent);
	}
}
