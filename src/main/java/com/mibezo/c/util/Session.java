/*
 * Holds, for the whole process, the user's location and address, the last login name, a shared
 * image-URL list and a DisplayMetrics object. get(Context) lazily creates the instance that
 * getInstance() returns; getInstance() falls back to the application object from
 * JccApp.getInstance() when no context has been given yet. The login name is persisted in the
 * private "facelikelocation" SharedPreferences file.
 */
package com.mibezo.c.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.mibezo.c.JccApp;
import com.mibezo.c.model.Comment;
import com.mibezo.c.model.JsInfo;
import com.mibezo.c.model.MerchantsDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class Session extends Observable{
	private double latitude = 0;//纬度
	private double longitude = 0;//经度
	private String city = null;
	private String district = "";
	private String address = null;
	private Context context;
	private SharedPreferences mSharedPreferences;
	/**
	 * One buffer is reused by every get...List method. Each call clears it, refills it and returns
	 * this same object, so a list obtained earlier changes when any of those methods runs again.
	 */
	private List<String> mList = new ArrayList<String>();
	/**
	 * Starts empty, with heightPixels 0. Nothing in this class fills it, and MyAnimations reads
	 * heightPixels from it.
	 */
	private DisplayMetrics dmSize = new DisplayMetrics();
	//单例
	private static Session mInstance;

	/**
	 * The constructor is public, so calling new Session(...) gives an instance separate from the
	 * one that get and getInstance return.
	 */
	public Session(Context context){
		mSharedPreferences = context.getSharedPreferences("facelikelocation", Context.MODE_PRIVATE);
		this.context = context;
	}
	/**
	 * pwd is never written; the stored password key is removed instead, so after this call
	 * getUserInfo returns null in slot 1. apply() writes to disk asynchronously.
	 */
	public void saveUserInfo(String userName, String pwd) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("login_username", userName);
		// only the mobile is kept for next time; the login token carries the session
		editor.remove("login_password");
		editor.apply();
	}
	public String[] getUserInfo() {
		String[] info = new String[2];
		info[0] = mSharedPreferences.getString("login_username", null);
		info[1] = mSharedPreferences.getString("login_password", null);
		
		return info;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * Only the context from the first call is used; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static synchronized Session get(Context context)
	{
		if (mInstance == null)
			mInstance = new Session(context);
		return mInstance;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	/**
	 * Double.MIN_VALUE, the smallest positive double, is treated as an unset marker and replaced
	 * with 0 before returning.
	 */
	public double getLatitude() {
		if (latitude == Double.MIN_VALUE)
			latitude = 0;
		return latitude;
	}
	public double getLongitude() {
		if (longitude == Double.MIN_VALUE)
			longitude = 0;
		return longitude;
	}
	public static synchronized Session getInstance() {
		if (mInstance == null) {
			get(JccApp.getInstance());
		}
		return mInstance;
	}
	public List<String> getmList() {
		return mList;
	}

	public List<String> getJsList(List<JsInfo.Album> album) {
		this.mList.clear();
		for (int i = 0;i<album.size();i++) {
			this.mList.add(album.get(i).large_image_url);
		}
		return this.mList;
	}
	public List<String> getCommentList(List<Comment.Album> album) {
		this.mList.clear();
		for (int i = 0;i<album.size();i++) {
			this.mList.add(album.get(i).large_image_url);
		}
		return this.mList;
	}
	public List<String> getJsposList(List<JsInfo.Business.merchant_album> org_album) {
		this.mList.clear();
		for (int i = 0;i<org_album.size();i++) {
			this.mList.add(org_album.get(i).large_image_url);
		}
		return this.mList;
	}
	public List<String> getMerchantsDetailPic(List<MerchantsDetail.Merchant_album> org_album) {
		this.mList.clear();
		for (int i = 0;i<org_album.size();i++) {
			this.mList.add(org_album.get(i).large_image_url);
		}
		return this.mList;
	}
	public DisplayMetrics GetDm(){
		return dmSize;
	}

}
