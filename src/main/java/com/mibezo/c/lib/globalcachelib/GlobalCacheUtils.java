/*
 * Two-level lookup for the logged-in Token and User: the in-memory Global fields are tried first,
 * then LocalCache's stored JSON, and LocalCache's readers refill Global as they parse. The put
 * methods set memory only and write nothing to storage.
 */
package com.mibezo.c.lib.globalcachelib;

import com.mibezo.c.model.Token;
import com.mibezo.c.model.User;
import com.mibezo.c.util.Global;

/**
 * 全局缓存工具类
 * 1.提供Token的内存缓存和SharedPreferences持久化读取
 * 2.提供User的内存缓存和SharedPreferences持久化读取
 */
public class GlobalCacheUtils {

	public static Token getGlobalToken() {
		if (Global.token != null) {
			System.out.println("从内存中取Token");
			return Global.token;
		}else{
			Token token = LocalCache.getGlobalToken();
			if (token != null) {
				System.out.println("从本地中取Token");
				return token;
			}
		}
		// Null when neither memory nor storage holds a token, as before login or after
		// LocalCache.clear.
		return null;
	}

	public static void putGlobalToken(Token token){
		Global.token = token;
	}
	
	public static User getGlobalUser() {
		if (Global.user != null) {
			System.out.println("从内存中取User");
			return Global.user;
		}else{
			User user = LocalCache.getGlobalUser();
			if (user!= null) {
				System.out.println("从本地中取User");
				return user;
			}
		}
		return null;
	}

	public static void putGlobalUser(User user){
		Global.user = user;
	}

}
