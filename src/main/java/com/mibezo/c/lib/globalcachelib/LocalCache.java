/*
 * Persists the token and the user as JSON strings in the private preferences file GLOBAL_CACHE_SP
 * and mirrors each parsed object into Global through GlobalCacheUtils. Writers store the raw
 * string and then set the parsed object in memory. Readers parse the stored string and refill
 * memory. clear ends the session: it logs out of chat, wipes the preferences, nulls both globals,
 * stops the heartbeat and stops the location service.
 */
package com.mibezo.c.lib.globalcachelib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.easemob.chat.EMChatManager;
import com.mibezo.c.JccApp;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.model.Token;
import com.mibezo.c.model.User;
import com.mibezo.c.service.GeoService;
import com.mibezo.c.util.Global;

/**
 * 本地缓存类
 * 1. 全局属性(例:Token)的持久化缓存
 * 2. 全局属性(例:User)的持久化缓存
 * 3. 清除方法
 */
public class LocalCache {
	/**
	 * Created when the class is first used, so JccApp's instance must already exist by then.
	 */
	public static SharedPreferences mGlobalCacheSP = JccApp.getInstance().getSharedPreferences("GLOBAL_CACHE_SP", Context.MODE_PRIVATE);

	public static Token getGlobalToken(){
		Token token = null;
		// The empty default stands for nothing stored; in that case null is returned and
		// Global.token is left as it is.
		String globalTokenStr = mGlobalCacheSP.getString("global_token", "");
		if (!"".equals(globalTokenStr)) {
			token = HttpHelper.changeGsonToBean(globalTokenStr,Token.class);
			GlobalCacheUtils.putGlobalToken(token);
		}
		return token;
	}

	public static void putGlobalToken(String tokenStr){
		if (!"".equals(tokenStr) ) {
			// commit writes synchronously, so the string is saved before the parsed token is
			// placed in memory. An empty tokenStr skips both steps and keeps the old value.
			mGlobalCacheSP.edit().putString("global_token", tokenStr).commit();
			Token token = HttpHelper.changeGsonToBean(tokenStr,Token.class);
			GlobalCacheUtils.putGlobalToken(token);
		}
	}
	
	public static User getGlobalUser(){
		User user = null;
		String globalUserStr = mGlobalCacheSP.getString("global_user", "");
		if ("".equals(globalUserStr)&& globalUserStr == null ) {
		}else{
			user = HttpHelper.changeGsonToBean(globalUserStr,User.class);
			GlobalCacheUtils.putGlobalUser(user);
		}
		return user;
	}

	public static void putGlobalUser(String userStr){
		if (!"".equals(userStr)) {
			mGlobalCacheSP.edit().putString("global_user", userStr).commit();
			User user = HttpHelper.changeGsonToBean(userStr,User.class);
			GlobalCacheUtils.putGlobalUser(user);
		}
	}

	public static void clear(){
        EMChatManager.getInstance().logout();//退出环信
		mGlobalCacheSP.edit().clear().commit();
		Global.token = null;
		Global.user = null;
		// logged out: the heartbeat and the position reports stop with the session
		if (HttpHelper.timer != null)
			HttpHelper.timer.cancel();
		// Set alongside the timer cancel, so heartbeat code that checks this flag stops too.
		Global.isStopHeartBeat = true;
		JccApp.getInstance().stopService(new Intent(JccApp.getInstance(), GeoService.class));
	}

}
