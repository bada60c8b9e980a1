/*
 * Holds process-wide mutable state in public static fields with no synchronization: the session
 * token and user, chat-user lookups, cached area and genre lists, the selected city, geo check
 * settings, the last reported position and login flags. GeoService reads the geo settings as
 * strings and parses them on every timer run.
 */
package com.mibezo.c.util;

import com.mibezo.c.model.AreaCities;
import com.mibezo.c.model.Genre;
import com.mibezo.c.model.Heartbeat;
import com.mibezo.c.model.HxUser;
import com.mibezo.c.model.HxUserAvatar;
import com.mibezo.c.model.Token;
import com.mibezo.c.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Global {
	public static Token token;
	public static User user;
	public static HxUser hxUser;
	public static String hxUserMid = "-1";
	public static HxUserAvatar hxUserAvatar;
	public static Heartbeat heartBeat;
	public static List<AreaCities> areaCitiesList;
	public static List<Genre> genresList;
	public static HashMap<String,String> genresMap;
	public static HashMap<String, HxUser> hxUsers = new HashMap<String, HxUser>();
	public static HashMap<String, HxUser> hxUsersMid = new HashMap<String, HxUser>();
	public static String city = "1"; //用户所选的城市
	public static String city_name = "北京"; //用户所选的城市名称
	public static boolean isReloadAvatar = true;
	public static boolean isStopHeartBeat = true;			//已经停止heart beat
	
	/**
	 * Interval in seconds; GeoService multiplies it by 1000, so "1800" means 30 minutes between
	 * checks.
	 */
	public static String geo_check_time_interval = "1800";
	/**
	 * Compared by GeoService with the value from JcUtil.getDistance; a larger move triggers a
	 * report.
	 */
	public static String geo_max_ignorable_distance = "500";
	
	public static String TEMP_IMAGE_FILE_NAME;
	
	/**
	 * The position last reported by a successful HttpHelper.postGeo or justPostGeo; GeoService
	 * measures the Session position from it.
	 */
	public static double latitude = 0;
	/**
	 * Both coordinates start at 0, so until a report succeeds GeoService measures from (0, 0).
	 */
	public static double longitude = 0;
	
	public static boolean isPasswordORCode=false; //是否是通过密码登入的
	public static boolean registered;

	public static List<String> consultAccountLists=new ArrayList<String>();
}
