/*
 * Static helpers for an Android client. They parse numeric and cent-amount strings, format dates,
 * ages and elapsed minutes, and map genre, gender and status values to labels and drawables. They
 * also show toasts, light star ratings in ImageView arrays, and log in to the chat SDK. Each
 * network method starts its own thread and sends a GET or DELETE whose query carries the token
 * from GlobalCacheUtils.getGlobalToken(). Results come back as Handler messages, LocalCache
 * updates or activity changes. Those methods read the token's fields without checking for null, so
 * a token must already be cached, and the toast methods share the static toast field.
 */
package com.mibezo.c.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.mibezo.c.JccApp;
import com.mibezo.c.R;
import com.mibezo.c.activity.AccountActivity;
import com.mibezo.c.activity.AddInfo1Activity;
import com.mibezo.c.activity.LoginActivity;
import com.mibezo.c.activity.MainActivity;
import com.mibezo.c.activity.SettingActivity;
import com.mibezo.c.data.CommentData;
import com.mibezo.c.data.HxData;
import com.mibezo.c.data.UserData;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.lib.LoginManager;
import com.mibezo.c.lib.globalcachelib.GlobalCacheUtils;
import newx.util.Utils;
import com.mibezo.c.lib.globalcachelib.LocalCache;
import com.mibezo.c.model.HxUser;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 通用工具方法类
 *  
 */
public class JcUtil {
	/** Toast信息框 */
	public static Toast toast;
	/**
	 * 将字符串数值乘以100，空字符串返回0
	 * 
	 * @param data
	 *            原始数值
	 * @return 乘以100后的数值
	 */
	public static double getDouble100(String data) {
		// Only the exact empty string is special-cased. "12.5" gives 1250.0, while null or
		// non-numeric text reaches Double.valueOf and throws.
		if ("".equals(data))
			return 0;
		else {
			return Double.valueOf(data) * 100;
		}

	}

	/**
	 * Returns 0.0 only for the empty string. Any other text that is not a number still makes
	 * Double.valueOf throw NumberFormatException, and null throws NullPointerException.
	 */
	public static Double getDoubleWithOutNumberFormatException(String data) {
		if ("".equals(data)) {
			return 0.0;
		} else {
			return Double.valueOf(data);
		}
	}
	
	public static ArrayList<EMConversation> getAllConversationsList(){
		// Conversations are loaded from the SDK's local store first so that getAllConversations
		// has entries to return. They are then copied in the Hashtable's key-iteration order,
		// which is unspecified.
		EMChatManager.getInstance().loadAllConversations();
		Hashtable<String, EMConversation>  conversations =  EMChatManager.getInstance().getAllConversations();
		ArrayList<EMConversation> temp = new ArrayList<EMConversation>();
		for (Iterator<String> iter = conversations.keySet().iterator(); iter.hasNext();) {
	         String key = iter.next();
	         temp.add(conversations.get(key));
		}
		return temp;
	}



	/**
	 * 根当前时间获得连续的7个日期
	 * 
	 * @return 日期数组
	 */
	public static Date[] getDates() {
		// The calendar starts at the current moment. Index 0 is now and each later index is one
		// more day ahead at the same time of day, so dates[6] is six days out.
		Calendar cla = Calendar.getInstance();
		SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date[] dates = new Date[7];
		for (int i = 0; i < 7; i++) {
			if (i == 0) {
				dates[i] = cla.getTime();
			} else {
				cla.add(Calendar.DATE, 1);
				dates[i] = cla.getTime();
			}
		}
		String str = sim.format(cla.getTime());
		return dates;
	}

	/**
	 * 根据genreInt不同返回相应的genreStr
	 * 
	 * @param genreInt
	 * @return genreStr
	 */
	public static String getGenreStr(int genreInt) {
		String genreStr;
		// Codes 1 to 5 have fixed labels. Every other value, including 0 and negatives, falls to
		// "未知".
		switch (genreInt) {
		case 1:
			genreStr = "足疗";
			break;
		case 2:
			genreStr = "按摩";
			break;
		case 3:
			genreStr = "SPA";
			break;
		case 4:
			genreStr = "中医推拿";
			break;
		case 5:
			genreStr = "盲人按摩";
			break;
		default:
			genreStr = "未知";
			break;
		}
		return genreStr;
	}

	 public static Drawable getGenreBackgroud(int genreInt){
		 Drawable drawable=null;
		 // Uses the same codes as getGenreStr. Unknown codes reuse the drawable of code 5, so they
		 // look like that genre.
		 switch (genreInt) {
			case 1:
				drawable=JccApp.getInstance().getResources().getDrawable(R.drawable.gener_foot_bg_color);
				break;
			case 2:
				drawable=JccApp.getInstance().getResources().getDrawable(R.drawable.gener_massage_bg_color);
				break;
			case 3:
				drawable=JccApp.getInstance().getResources().getDrawable(R.drawable.gener_spa_bg_color);
				break;
			case 4:
				drawable=JccApp.getInstance().getResources().getDrawable(R.drawable.gener_chinapush_bg_color);
				break;
			case 5:
				drawable=JccApp.getInstance().getResources().getDrawable(R.drawable.gener_blind_massage_bg_color);
				break;
			default:
				drawable=JccApp.getInstance().getResources().getDrawable(R.drawable.gener_blind_massage_bg_color);
				break;
			}
		 return drawable;
	 }
	 
	 public static Drawable getGenderBackgroud(String gender){
		 // The literal is the receiver of equals, so null is allowed. Only "male" selects the male
		 // background; null, "female" and anything else get the female one.
		 if("female".equals(gender)){
			 return JccApp.getInstance().getResources().getDrawable(R.drawable.js_list_female_bg);
		 }else if("male".equals(gender)){
			 return JccApp.getInstance().getResources().getDrawable(R.drawable.js_list_male_bg);
		 }else{
			 return JccApp.getInstance().getResources().getDrawable(R.drawable.js_list_female_bg);
		 }
	 }
	 
	 public static Drawable getGenderIcon(String gender){
		 // The fallback is the opposite of getGenderBackgroud: anything other than "female",
		 // including null, gets the male icon.
		 if("female".equals(gender)){
			 return JccApp.getInstance().getResources().getDrawable(R.drawable.female_icon);
		 }else if("male".equals(gender)){
			 return JccApp.getInstance().getResources().getDrawable(R.drawable.male_icon);
		 }else{
			 return JccApp.getInstance().getResources().getDrawable(R.drawable.male_icon);
		 }
	 }

	/**
	 * 利用image实现的吐丝信息提示框.
	 * 
	 * @param caller
	 *            相应的Activity
	 * @param selfDefInfo
	 *            未使用
	 */
	public static void showImageToast(Context caller, String selfDefInfo) {
		// caller is cast to Activity, so passing any other Context throws ClassCastException. The
		// shown text is fixed whatever the arguments are, and the new toast replaces whatever the
		// static field held.
		toast = Toast.makeText(((Activity) caller).getApplicationContext(),
				"关注成功", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		// The default toast view is cast to LinearLayout and the image is inserted at index 0,
		// which places it before the built-in text.
		LinearLayout toastView = (LinearLayout) toast.getView();
		ImageView imageCodeProject = new ImageView(
				((Activity) caller).getApplicationContext());
		imageCodeProject.setImageResource(R.drawable.follow_success);
		toastView.addView(imageCodeProject, 0);
		toast.show();
	}

	/**
	 * 关注的自定义toast
	 * 
	 * @param caller
	 */
	public static void showFollowSuccessCustomToast(Context caller) {
		// When findViewById finds no llToast in the Activity's current hierarchy, the root is null
		// and the newly inflated layout is returned. When it does find one, inflate attaches the
		// layout to that root and returns the root instead.
		LayoutInflater inflater = ((Activity) caller).getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_custom,
				(ViewGroup) ((Activity) caller).findViewById(R.id.llToast));

		ImageView img = (ImageView) layout.findViewById(R.id.iv_toast_img);
		img.setImageResource(R.drawable.follow_success);

		TextView text = (TextView) layout.findViewById(R.id.tv_toast_text);
		text.setText("关注成功");

		// The toast is stored in the static field, and the delayed Runnable cancels whatever toast
		// that field holds when it runs. If another toast method runs within the 500 ms, the newer
		// toast is the one cancelled.
		toast = new Toast(((Activity) caller).getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, normally the main thread. Cancelling after 500 ms ends the toast before
		// LENGTH_SHORT would.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, 500);

	}

	/**
	 * 取消关注的自定义toast
	 * 
	 * @param caller
	 */
	public static void showFollowCancelCustomToast(Context caller) {
		// Same inflate, static-field and delayed-cancel sequence as showFollowSuccessCustomToast,
		// with the cancel image and text, so the same cancel interaction applies.
		LayoutInflater inflater = ((Activity) caller).getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_custom,
				(ViewGroup) ((Activity) caller).findViewById(R.id.llToast));

		ImageView img = (ImageView) layout.findViewById(R.id.iv_toast_img);
		img.setImageResource(R.drawable.follow_cancel);

		TextView text = (TextView) layout.findViewById(R.id.tv_toast_text);
		text.setText("取消关注成功");

		toast = new Toast(((Activity) caller).getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, 500);

	}

	/**
	 * 简单Toast提示框
	 * 
	 * @param caller
	 *            相应的Activity
	 * @param message
	 *            吐丝信息内容
	 */
	public static void showToast(Context caller, String message) {
		// Leaves the static toast field untouched and accepts any Context, not only an Activity.
		Toast.makeText(caller, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * 利用生日计算年龄
	 * 
	 * @param strDate
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String age(String strDate) {
		// Only the first four characters of each date are compared as years. A birth string
		// starting with 1990 gives the current year minus 1990 whether or not the birthday has
		// passed yet. A string shorter than four characters throws
		// StringIndexOutOfBoundsException.
		if (TextUtils.isEmpty(strDate))
			return "";
		String pattern = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		Date d = new Date();
		String curDay = sdf.format(d);
		curDay = curDay.substring(0, 4);

		String birth = strDate.substring(0, 4);
		return (Integer.parseInt(curDay) - Integer.parseInt(birth)) + "";
	}

	/**
	 * 通过时间戳date获取和当前时间的差 单位：分钟
	 * 
	 * @param last_offline_time
	 * @return
	 */
	public static int remain(int last_offline_time) {
		// Both values are in seconds and the result is last_offline_time minus now. A past
		// timestamp gives a negative count, and integer division truncates toward zero, so 90
		// seconds ahead gives 1.
		long nowDate = System.currentTimeMillis() / 1000;
		return (int) ((last_offline_time - nowDate) / 60);
	}

	/**
	 * 4,按比例获得1~5的星级
	 * 
	 * @param value
	 * @param serve_level
	 *            显示星级的View
	 * @param middle_star
	 * @param middle_star_half
	 * @param middle_star_gray
	 */
	public static void judeRatingLevel(String value, ImageView[] serve_level,
			int middle_star, int middle_star_half, int middle_star_gray) {
		// 先把数组中的所有ImageView全变灰
		for (int i = 0; i < serve_level.length; i++) {
			// Greying every star first means each branch below only has to light the leading
			// stars; the rest stay grey.
			serve_level[i].setImageResource(middle_star_gray);
		}
		// Any exception, such as NumberFormatException for a non-numeric value or
		// NullPointerException for null, is swallowed and leaves all stars grey. Trace for "3.74":
		// round(37.4)=37 gives 3.7, round(7.4)=7 gives 3.5, so three full stars and a half star at
		// index 3. For "3.76", 3.8 doubles to 7.6, rounds to 8 and gives 4.0.
		try {
			// 将评价的分数格式化一下保留1位小数，这里有一个小九九：先扩大10倍数-小数四舍五入-再缩小10倍数
			float comment_star = (float) (Math
					.round(Float.valueOf(value) * 10)) / 10;

			// 然后第一次四舍五入为了使5颗星根据比例显示
			float result = Math.round(comment_star * 2) / 2f;
			// 然后将将小数保留1位小数，这里如果有2位的话，需要开销更大的内容在这里
			result = ((float) Math.round(result * 10)) / 10;
			// Results are matched by exact equality on halves from 1.0 to 5.0. A result of 0.5, a
			// negative one or one above 5.0 matches no branch, so every star stays grey.
			if (0.0 == result) {
				// 因为全变灰了，所以结果为-0的话就不显示

			} else if (1.0 == result) {
				// Indices are tested one by one, so an array shorter than the star count lights
				// fewer stars and entries past index 4 are never touched.
				for (int i = 0; i < serve_level.length; i++) {
					if (i == 0) {
						serve_level[i].setImageResource(middle_star);
					}
				}
			} else if (1.5 == result) {
				for (int i = 0; i < serve_level.length; i++) {
					if (i == 0) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 1) {
						serve_level[i].setImageResource(middle_star_half);
					}
				}
			} else if (2.0 == result) {
				for (int i = 0; i < serve_level.length; i++) {
					if (i == 0) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 1) {
						serve_level[i].setImageResource(middle_star);
					}
				}
			} else if (2.5 == result) {
				for (int i = 0; i < serve_level.length; i++) {
					if (i == 0) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 1) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 2) {
						serve_level[i].setImageResource(middle_star_half);
					}
				}
			} else if (3.0 == result) {
				for (int i = 0; i < serve_level.length; i++) {
					if (i == 0) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 1) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 2) {
						serve_level[i].setImageResource(middle_star);
					}
				}
			} else if (3.5 == result) {
				for (int i = 0; i < serve_level.length; i++) {
					if (i == 0) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 1) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 2) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 3) {
						serve_level[i].setImageResource(middle_star_half);
					}
				}
			} else if (4.0 == result) {
				for (int i = 0; i < serve_level.length; i++) {
					if (i == 0) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 1) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 2) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 3) {
						serve_level[i].setImageResource(middle_star);
					}
				}
			} else if (4.5 == result) {
				for (int i = 0; i < serve_level.length; i++) {
					if (i == 0) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 1) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 2) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 3) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 4) {
						serve_level[i].setImageResource(middle_star_half);
					}
				}
			} else if (5.0 == result) {
				// Only the full five-star branch also forces each star VISIBLE; other branches
				// leave visibility as the caller set it.
				for (int i = 0; i < serve_level.length; i++) {
					if (i == 0) {
						serve_level[i].setImageResource(middle_star);
						serve_level[i].setVisibility(View.VISIBLE);
					} else if (i == 1) {
						serve_level[i].setImageResource(middle_star);
						serve_level[i].setVisibility(View.VISIBLE);
					} else if (i == 2) {
						serve_level[i].setImageResource(middle_star);
						serve_level[i].setVisibility(View.VISIBLE);
					} else if (i == 3) {
						serve_level[i].setImageResource(middle_star);
						serve_level[i].setVisibility(View.VISIBLE);
					} else if (i == 4) {
						serve_level[i].setImageResource(middle_star);
						serve_level[i].setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Unlike judeRatingLevel, there is no grey reset and no grey resource. Any star not lit by a
	 * branch keeps its previous image, and results of 0.0 or 0.5 change nothing.
	 */
	public static void judeRatingLevelForList(String value, ImageView[] serve_level,
			int middle_star, int middle_star_half) {
		// Uses the same rounding as judeRatingLevel, for example "4.3" becomes 4.5. Every
		// exception is swallowed, leaving the images as they were.
		try {
			// 将评价的分数格式化一下保留1位小数，这里有一个小九九：先扩大10倍数-小数四舍五入-再缩小10倍数
			float comment_star = (float) (Math
					.round(Float.valueOf(value) * 10)) / 10;

			// 然后第一次四舍五入为了使5颗星根据比例显示
			float result = Math.round(comment_star * 2) / 2f;
			// 然后将将小数保留1位小数，这里如果有2位的话，需要开销更大的内容在这里
			result = ((float) Math.round(result * 10)) / 10;
			if (1.0 == result) {
				for (int i = 0; i < serve_level.length; i++) {
					if (i == 0) {
						serve_level[i].setImageResource(middle_star);
					}
				}
			} else if (1.5 == result) {
				for (int i = 0; i < serve_level.length; i++) {
					if (i == 0) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 1) {
						serve_level[i].setImageResource(middle_star_half);
					}
				}
			} else if (2.0 == result) {
				for (int i = 0; i < serve_level.length; i++) {
					if (i == 0) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 1) {
						serve_level[i].setImageResource(middle_star);
					}
				}
			} else if (2.5 == result) {
				for (int i = 0; i < serve_level.length; i++) {
					if (i == 0) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 1) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 2) {
						serve_level[i].setImageResource(middle_star_half);
					}
				}
			} else if (3.0 == result) {
				for (int i = 0; i < serve_level.length; i++) {
					if (i == 0) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 1) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 2) {
						serve_level[i].setImageResource(middle_star);
					}
				}
			} else if (3.5 == result) {
				for (int i = 0; i < serve_level.length; i++) {
					if (i == 0) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 1) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 2) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 3) {
						serve_level[i].setImageResource(middle_star_half);
					}
				}
			} else if (4.0 == result) {
				for (int i = 0; i < serve_level.length; i++) {
					if (i == 0) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 1) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 2) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 3) {
						serve_level[i].setImageResource(middle_star);
					}
				}
			} else if (4.5 == result) {
				for (int i = 0; i < serve_level.length; i++) {
					if (i == 0) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 1) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 2) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 3) {
						serve_level[i].setImageResource(middle_star);
					} else if (i == 4) {
						serve_level[i].setImageResource(middle_star_half);
					}
				}
			} else if (5.0 == result) {
				for (int i = 0; i < serve_level.length; i++) {
					if (i == 0) {
						serve_level[i].setImageResource(middle_star);
						serve_level[i].setVisibility(View.VISIBLE);
					} else if (i == 1) {
						serve_level[i].setImageResource(middle_star);
						serve_level[i].setVisibility(View.VISIBLE);
					} else if (i == 2) {
						serve_level[i].setImageResource(middle_star);
						serve_level[i].setVisibility(View.VISIBLE);
					} else if (i == 3) {
						serve_level[i].setImageResource(middle_star);
						serve_level[i].setVisibility(View.VISIBLE);
					} else if (i == 4) {
						serve_level[i].setImageResource(middle_star);
						serve_level[i].setVisibility(View.VISIBLE);
					}
				}
			} else if (result > 5.0) {
				// Results above 5.0 are drawn like exactly 5.0, with all five stars full and
				// VISIBLE; judeRatingLevel has no such branch.
				for (int i = 0; i < serve_level.length; i++) {
					if (i == 0) {
						serve_level[i].setImageResource(middle_star);
						serve_level[i].setVisibility(View.VISIBLE);
					} else if (i == 1) {
						serve_level[i].setImageResource(middle_star);
						serve_level[i].setVisibility(View.VISIBLE);
					} else if (i == 2) {
						serve_level[i].setImageResource(middle_star);
						serve_level[i].setVisibility(View.VISIBLE);
					} else if (i == 3) {
						serve_level[i].setImageResource(middle_star);
						serve_level[i].setVisibility(View.VISIBLE);
					} else if (i == 4) {
						serve_level[i].setImageResource(middle_star);
						serve_level[i].setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	public static String getStatus(String statusStr){
		// "idle" maps to index 1 and "busy" to index 2. Everything else, including null, maps to
		// index 0.
		String[] s={"下班","空闲","上钟"};
		if("idle".equals(statusStr)){
			return s[1];
		}else if("busy".equals(statusStr)){
			return s[2];
		}
		return s[0];
	}

	/**
	 * 设置店主性别与年龄
	 * 
	 * @param t
	 * @param age
	 * @param sex
	 *            0-男 1-女
	 */
	public static void setAge(TextView t, String age, int sex) {
		// age() keeps only the first four characters as a year. A sex of 0 selects the male icon
		// and any other int the female one.
		t.setText(age(age));
		t.setCompoundDrawablesWithIntrinsicBounds(
				sex == 0 ? R.drawable.ic_user_male : R.drawable.ic_user_famale,
				0, 0, 0);
	}

	@SuppressLint("SimpleDateFormat")
	public static String ageFormat(String strDate) {
		// Here strDate is a bare year. "1990" gives the current year minus 1990, and a non-numeric
		// string throws NumberFormatException.
		if (TextUtils.isEmpty(strDate))
			return ""; 
		int nowYear = Calendar.getInstance().get(Calendar.YEAR);
		int age = nowYear - Integer.parseInt(strDate);
		return age + "";
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String ageFormatNoText(String strDate) {
		// Performs the same computation as ageFormat: the current year minus the given year, or ""
		// for empty input.
		if (TextUtils.isEmpty(strDate))
			return ""; 
		int nowYear = Calendar.getInstance().get(Calendar.YEAR);
		int age = nowYear - Integer.parseInt(strDate);
		return  age + "";
	}
	
	/****
	 * 确认是否登录
	 * 
	 * @param ctx
	 * @param listener
	 */
	public static void startActivityNeedLogin(Context ctx,
			LoginManager.OnLoginListener listener) {
		// There are three outcomes. A cached user whose passport_state is set and not "register"
		// goes through LoginManager.execute. A user with a null or "register" state opens
		// AddInfo1Activity directly without touching the listener. No cached user also goes
		// through LoginManager.execute.
		if (null != LocalCache.getGlobalUser()) {
			if (null != LocalCache.getGlobalUser().passport_state
					&& !LocalCache.getGlobalUser().passport_state
							.equals("register")) {
				// hasToken only reports whether a token object is cached; its contents are not
				// checked.
				boolean hasToken = false;
				if (null != GlobalCacheUtils.getGlobalToken()) {
					hasToken = true;
				}
				LoginManager.execute(ctx, LoginActivity.class, hasToken,
						listener);
			} else {
				Intent i = new Intent(ctx, AddInfo1Activity.class);
				ctx.startActivity(i);
			}
		} else if (null == LocalCache.getGlobalUser()) {
			boolean hasToken = false;
			if (null != GlobalCacheUtils.getGlobalToken()) {
				hasToken = true;
			}
			LoginManager.execute(ctx, LoginActivity.class, hasToken, listener);
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static String convertDate(String lcc_time, String format) {
		// lcc_time is in seconds, and empty or "0" yields "". A non-numeric value throws
		// NumberFormatException. "60" with the default pattern renders one minute after the epoch
		// in the device's time zone.
		if (TextUtils.isEmpty(lcc_time) || "0".equals(lcc_time))
			return "";
		if (TextUtils.isEmpty(format)) {
			format = "yyyy-MM-dd HH:mm";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		String re_StrTime = sdf.format(new Date(Long.valueOf(lcc_time) * 1000));
		return re_StrTime;
	}

	public static void loginHX() {
		// The app key must be set before login. All three credentials come from the cached token's
		// chat block, so that block must be present.
		EMChatConfig.getInstance().APPKEY = GlobalCacheUtils.getGlobalToken().chat.appkey;
		EMChatManager.getInstance().login(
				GlobalCacheUtils.getGlobalToken().chat.username,
				GlobalCacheUtils.getGlobalToken().chat.password,
				new EMCallBack() {

					@Override
					public void onSuccess() {
						Logger.d("main", "登陆聊天服务器成功！");
						EMChatManager.getInstance().loadAllConversations();
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					// Failure is only logged; nothing retries the login or tells the caller.
					@Override
					public void onError(int code, String message) {
						Logger.d("main", "登陆聊天服务器失败！");
					}
				});
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel. At density
		// 1.5, 11 dp gives 16.5 + 0.5 = 17.0, so 17 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		// This is the inverse of dip2px with the same rounding. At density 1.5, 25 px gives 16.67
		// + 0.5, which truncates to 17 dp.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static void logoutAll(Context context) {
		// Local logout only: the chat session ends and the cache is cleared without a server call,
		// whereas logout() sends a DELETE and logs no chat session out.
		EMChatManager.getInstance().logout();
		LocalCache.clear();
	}

	public static void getAccountInfo(final Context ctx) {
		// The request runs on a new thread. On HTTP 200 with code 0, data.data is re-serialised to
		// JSON, stored as the global user, and ctx is finished as a SettingActivity, so ctx must
		// be one. Any other status, a non-zero code or an IO error produces no callback.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("token",
						GlobalCacheUtils.getGlobalToken().token));
				// The token is URL-encoded as UTF-8. The {customer_id} placeholder is filled with
				// the token's mid.
				String param = URLEncodedUtils.format(params, HTTP.UTF_8);
				String baseUrl = Urls.get_customersByCustomerId.replace(
						"{customer_id}", GlobalCacheUtils.getGlobalToken().mid);
				HttpGet getMethod = new HttpGet(baseUrl + "?" + param);
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse response = httpClient.execute(getMethod);
					if (response.getStatusLine().getStatusCode() == 200) {
						String josnStr = EntityUtils.toString(
								response.getEntity(), "utf-8");
						Gson gson = new Gson();
						UserData data = HttpHelper.changeGsonToBean(josnStr,
								UserData.class);
						if (null != data && data.code == 0) {
							LocalCache.putGlobalUser(gson.toJson(data.data));
							((SettingActivity)ctx).finish();
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The client is created per call, so shutting down its connection manager in
					// finally releases connections on both success and failure.
					httpClient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	public static void getChatInfo(final Context context,
			final String chatUsername, final Handler handler) {
		// chatUsername is sent unchanged as the users parameter, so whatever list format the
		// server expects must already be in it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("token",
						GlobalCacheUtils.getGlobalToken().token));
				params.add(new BasicNameValuePair("users", chatUsername));
				String param = URLEncodedUtils.format(params, HTTP.UTF_8);
				String baseUrl = Urls.get_chatUserInfo;
				HttpGet getMethod = new HttpGet(baseUrl + "?" + param);
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse response = httpClient.execute(getMethod);
					if (response.getStatusLine().getStatusCode() == 200) {
						String josnStr = EntityUtils.toString(
								response.getEntity(), "utf-8");
						Gson gson = new Gson();
						HxData obj = gson.fromJson(josnStr, HxData.class);
						// A non-empty list is indexed by chat_username, with a later duplicate
						// overwriting an earlier one. The map replaces Global.hxUsers wholesale,
						// and then what=1 is sent.
						if (obj.code == 0 && null != obj.data
								&& obj.data.list.size() > 0) {
							HashMap<String, HxUser> h = new HashMap<String, HxUser>();
							for (HxUser u : obj.data.list) {
								h.put(u.chat_username, u);
							}
							Global.hxUsers = h;
							handler.sendEmptyMessage(1);
						} else {
							// This runs for a non-zero code and also for code 0 with an empty
							// list, showing obj.error from this worker thread.
							Utils.showToast(context, obj.error);
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	public static void getCommentId(final String order_id,
			final Handler handler) {
		// The token's mid fills {customer_id} and order_id fills {order_id} in the URL template.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("token",
						GlobalCacheUtils.getGlobalToken().token));
				final String param = URLEncodedUtils.format(params, HTTP.UTF_8);
				String baseUrl = Urls.get_postOrdersComments.replace(
						"{customer_id}", GlobalCacheUtils.getGlobalToken().mid)
						.replace("{order_id}", order_id);
				HttpGet getMethod = new HttpGet(baseUrl + "?" + param);

				HttpClient httpClient = new DefaultHttpClient();
				try {
					final HttpResponse response = httpClient
							.execute(getMethod);
					// On a non-200 status or an IO error, the handler gets neither a message nor a
					// posted toast.
					if (response.getStatusLine().getStatusCode() == 200) {
						final String josnStr = EntityUtils.toString(
								response.getEntity(), "utf-8");
						Gson gson = new Gson();
						final CommentData obj = gson.fromJson(josnStr,
								CommentData.class);
						if (obj.code == 0) {
							// obtainMessage() with no arguments leaves what at 0, so the receiver
							// has to read the "comment_id" string from the Bundle.
							Message message = handler.obtainMessage();
							Bundle bundle = new Bundle();
							bundle.putString("comment_id", obj.data.comment_id);
							message.setData(bundle);
							handler.sendMessage(message);
						} else {
							// a toast needs the main thread
							handler.post(new Runnable() {
								@Override
								public void run() {
									Utils.showToast(JccApp.getInstance(), obj.error);
								}
							});
						}
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	/**
	 * 带登录 token 的请求参数, 调用者可继续 put
	 */
	public static Map<String, Object> getLoginParams() {
		// A new HashMap is built on each call, so entries callers add never leak into other
		// callers' maps. It needs a cached token.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", GlobalCacheUtils.getGlobalToken().token);
		return params;
	}

	public static void registerLogin(Context context, String mobile, String password, Handler handler) {
		// Delegates directly to HttpHelper with the same arguments.
		HttpHelper.registerLogin(context, mobile, password, handler);
	}

	public static void logout(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The URL template gets the token's mid, and the token also goes in the query of
				// the DELETE.
				String baseUrl = Urls.delete_logout.replace("{customer_id}",
						GlobalCacheUtils.getGlobalToken().mid);
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("token",
						GlobalCacheUtils.getGlobalToken().token));
				String param = URLEncodedUtils.format(params, HTTP.UTF_8);
				HttpDelete deleteMethod = new HttpDelete(baseUrl + "?" + param);
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse response = httpClient.execute(deleteMethod);
					// Only HTTP 200 clears the local cache, starts MainActivity from the given
					// context and finishes the static AccountActivity.accountActivity. Any other
					// status or error leaves the session untouched.
					if (response.getStatusLine().getStatusCode() == 200) {
						LocalCache.clear();
						Intent i = new Intent(context,MainActivity.class);
						context.startActivity(i);
						AccountActivity.accountActivity.finish();
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	private void openGPSSettings(Context context) {
		// Reports whether the GPS provider is enabled with a short toast and returns; nothing else
		// is started.
		LocationManager alm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			Toast.makeText(context, "GPS is already on", Toast.LENGTH_SHORT)
					.show();
			return;
		} else {
			Toast.makeText(context, "Please turn on GPS", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 取消关注师傅
	 * 
	 * @param waiter_id
	 * @param handler
	 */
	public static void delFollow(final String waiter_id, final Handler handler) {
		// A DELETE for the follow between the cached customer and waiter_id. Only HTTP 200 sends
		// what=99; other statuses and IO errors send nothing.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("token",
						GlobalCacheUtils.getGlobalToken().token));
				String param = URLEncodedUtils.format(params, HTTP.UTF_8);
				String baseUrl = Urls.delete_following.replace("{customer_id}",
						GlobalCacheUtils.getGlobalToken().mid).replace(
						"{waiter_id}", waiter_id);
				HttpDelete deleteMethod = new HttpDelete(baseUrl + "?" + param);
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse response = httpClient.execute(deleteMethod);
					if (response.getStatusLine().getStatusCode() == 200) {
						handler.sendEmptyMessage(99);
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
	
	/**
	 * 取消关注师傅
	 * 
	 * @param waiter_id
	 * @param handler
	 */
	public static void delFollow(final String waiter_id, final Handler handler,final View view) {
		// The view is disabled on the caller's thread before the request starts. It is re-enabled
		// through view.post only when an exception is thrown. After HTTP 200 or any other status
		// it stays disabled, so the receiver of what=99 or the caller has to enable it again.
		view.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("token",
						GlobalCacheUtils.getGlobalToken().token));
				String param = URLEncodedUtils.format(params, HTTP.UTF_8);
				String baseUrl = Urls.delete_following.replace("{customer_id}",
						GlobalCacheUtils.getGlobalToken().mid).replace(
						"{waiter_id}", waiter_id);
				HttpDelete deleteMethod = new HttpDelete(baseUrl + "?" + param);
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse response = httpClient.execute(deleteMethod);
					if (response.getStatusLine().getStatusCode() == 200) {
						handler.sendEmptyMessage(99);
					}

				} catch (ClientProtocolException e) {
					view.post(() -> view.setEnabled(true));
					e.printStackTrace();
				} catch (IOException e) {
					view.post(() -> view.setEnabled(true));
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	/**
	 * 距离
	 * @param distance
	 */
	public static void setDistance(TextView view, String distance) {
		// Only the exact string "999999" shows as empty text. Any other value gets " km" appended,
		// and null shows as "null km".
		view.setText("999999".equals(distance) ? "" : distance + " km");
	}

	/**
	 * Equatorial Earth radius in metres (WGS-84), so the raw distance below is in metres.
	 */
	private static final double EARTH_RADIUS = 6378137.0;

	/**
	 * 两点间的正确距离，单位：公里，保留1位小数
	 * 
	 * @param longitude1
	 * @param latitude1
	 * @param longitude2
	 * @param latitude2
	 * @return
	 */
	public static double getDistance(double longitude1, double latitude1,
			double longitude2, double latitude2) {
		// Longitude comes before latitude in the parameters. The haversine formula gives the
		// central angle s in radians from the latitude and longitude differences.
		double Lat1 = rad(latitude1);
		// 纬度
		double Lat2 = rad(latitude2);
		double a = Lat1 - Lat2;
		double b = rad(longitude1) - rad(longitude2);
		double s = 2 * Math
				.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
						+ Math.cos(Lat1) * Math.cos(Lat2)
						* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Math.round yields millimetres as a long, and /1000 on a long truncates to whole metres
		// before /1000.0 turns them into kilometres. For example, 1234.56 m becomes 1234560, then
		// 1234, then 1.234.
		s = Math.round(s * 1000) / 1000 / 1000.0;
		// Rounds the kilometres to one decimal place, so 1.234 becomes 12.34, rounds to 12 and
		// ends as 1.2.
		s = ((double) (Math.round(s * 10)) / 10);
		return s;
	}

	private static double rad(double d) {
		// Converts degrees to radians, as the trigonometric functions require.
		return d * Math.PI / 180.0;
	}

	public static long getTimeStamp() {
		// Current Unix time in whole seconds, the same unit the other timestamp helpers here
		// expect.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Description: 获取当前时间与传入时间戳的差，单位：分钟
	 */
	public static long getTimeDifference(String timeStampOrigin) {
		// Appending "000" turns a seconds string into milliseconds. A non-numeric input makes
		// parseLong throw NumberFormatException, which is not caught.
		String timeStamp = timeStampOrigin + "000";
		Date date = new Date();
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String now_date = sdf.format(date);
		// Both instants are formatted and parsed back at one-second precision, so any milliseconds
		// on the current time are dropped before subtracting.
		String old_data = sdf.format(Long.parseLong(timeStamp));

		long minutes = 0;
		try {
			// The result is now minus the timestamp, so past times are positive and truncated
			// toward zero: 90 seconds ago gives 1. A ParseException leaves the result at 0.
			Date d1 = sdf.parse(now_date);
			Date d2 = sdf.parse(old_data);
			// 毫秒ms
			minutes = (d1.getTime() - d2.getTime()) / 60000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return minutes;// 分钟
	}

	/**
	 * 金额格式转换,不保留小数位
	 * 
	 * **/
	public static String formatZreodecimals(String total, boolean addSign) {
		String returnStr;
		// total is in hundredths, so "1998" becomes 19.98 and formats as "20", or "+20" with
		// addSign. String.format uses the default locale.
		Double returnDou = Double.parseDouble(total) * 0.01;
		if (addSign)
			returnStr = String.format("%1$+.0f", returnDou);
		else
			returnStr = String.format("%1$.0f", returnDou);
		return returnStr;
	}

	/**
	 * 金额格式转换保留两位小数位
	 * 
	 * @param total
	 * @param addSign
	 *            is true add "+" head
	 * @return a string "1998" to "+19.98"
	 * */
	public static String formatTWOdecimals(String total, boolean addSign) {
		String returnStr;
		// Same scaling by 0.01 as formatZreodecimals. "-505" with addSign gives "-5.05", and the
		// decimal separator follows the default locale.
		Double returnDou = Double.parseDouble(total) * 0.01;
		if (addSign)
			returnStr = String.format("%1$+.2f", returnDou);
		else
			returnStr = String.format("%1$.2f", returnDou);
		return returnStr;
	}

	/**
	 * Description: 获取传入时间戳与当前时间的差，单位：分钟
	 */
	public static long getTimeDifference2(String timeStampOrigin) {
		// Same steps as getTimeDifference with the subtraction reversed, so future timestamps are
		// positive and past ones negative.
		String timeStamp = timeStampOrigin + "000";
		Date date = new Date();
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String now_date = sdf.format(date);
		String old_data = sdf.format(Long.parseLong(timeStamp));

		long minutes = 0;
		try {
			Date d1 = sdf.parse(now_date);
			Date d2 = sdf.parse(old_data);
			// 毫秒ms
			minutes = (d2.getTime() - d1.getTime()) / 60000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return minutes;// 分钟
	}

	/**
	 * 返回传入时间戳与当前时间相差的小时数
	 * **/
	public static long getTimeDiffHours(String timeStamp) {
		// Minutes from getTimeDifference2 are divided by 60 with truncation toward zero: 150
		// minutes ahead gives 2, and 150 minutes past gives -2.
		long time = getTimeDifference2(timeStamp);
		if (time != 0) {
			return time / 60;
		}

		return 0;
	}

	/**
	 * datatime转为时间戳
	 * 
	 * @param user_time1
	 * @return
	 */
	public static String dateToTimestamp(String user_time1) {
		// The input is parsed as "yyyy-MM-dd HH:mm" in the device's time zone. A ParseException
		// leaves the result null.
		String re_time = null;
		String user_time=user_time1;// "2014-03-13 01:26";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date d;
		try {
			d = sdf.parse(user_time);
			String str = String.valueOf(d.getTime());
			// The first ten characters of the millisecond count equal the seconds value while that
			// count has 13 digits.
			re_time = str.substring(0, 10);
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		return re_time;
	}

	/**
	 * 上次在线时间 一周前 6天前 5天前 4天前 3天前 2天前 1天前 12小时前 6小时前 3小时前 1小时前
	 * 30分钟前 15分钟前 在线
	 * */
	public static String getLastAT(long time) {
		// time is in minutes, and each bucket is chosen by its lower bound: 45 gives "30分钟前" and
		// 200 gives "3小时前". Negative values count as online, and anything of a week or more gives
		// "一周前".
		if (time < 15)
			return "在线";
		if (time >= 15 && time <30)
			return "15分钟前";
		if (time >= 30 && time < 60)
			return "30分钟前";
		if (time >= 60 && time < 60 * 3)
			return "1小时前";
		if (time >= 60 * 3 && time < 60 * 6)
			return "3小时前";
		if (time >= 60 * 6 && time < 60 * 12)
			return "6小时前";
		if (time >= 60 * 12 && time < 60 * 24)
			return "12小时前";
		if (time >= 60 * 24 && time < 60 * 24 * 2)
			return "1天前";
		if (time >= 60 * 24 * 2 && time < 60 * 24 * 3)
			return "2天前";
		if (time >= 60 * 24 * 3 && time < 60 * 24 * 4)
			return "3天前";
		if (time >= 60 * 24 * 4 && time < 60 * 24 * 5)
			return "4天前";
		if (time >= 60 * 24 * 5 && time < 60 * 24 * 6)
			return "5天前";
		if (time >= 60 * 24 * 6 && time < 60 * 24 * 7)
			return "6天前";

		if (time >= 60 * 24 * 7 && time < 60 * 24 * 7 * 2)
			return "一周前";

		return "一周前";
	}

	/**
	 * 检查字符串是否包含电话号码
	 * 
	 * @param resourec
	 */
	public static boolean checkISPhoneNum(String resourec) {
		// Digits accumulate across any characters until more than six have collected, because the
		// buffer is cleared only past that length. So "ab 12 34 567" builds 1234567 and returns
		// true, while an empty string returns false.
		StringBuffer stringBuffer = new StringBuffer();
		ArrayList<String> arrayList = new ArrayList<String>();
		char[] numbers = resourec.toCharArray();
		for (int i = 0; i < numbers.length; i++) {
			if (Character.isDigit(numbers[i])) {
				stringBuffer.append(numbers[i]);
			} else {
				if (stringBuffer.length() > 6) {
					Log.i("---------", stringBuffer.toString());
					arrayList.add(stringBuffer.toString());
					stringBuffer.delete(0, stringBuffer.length());
				}
			}
			// Checked on the last character so that a long digit run ending the string is counted
			// too.
			if (i == numbers.length - 1 && stringBuffer.length() > 6) {
				Log.i("------------", stringBuffer.toString());
				arrayList.add(stringBuffer.toString());
			}
		}
		if (arrayList.size() >= 1) {
			return true;
		}
		return false;
	}

	/**
	 * 提取字符串中的所有数字
	 * 
	 * @param resourec
	 */
	public static String getPhoneNum(String resourec) {
		// Every digit is kept in order and everything else is dropped, so "a1b2-3" gives "123".
		StringBuffer stringBuffer = new StringBuffer();
		char[] numbers = resourec.toCharArray();
		for (int i = 0; i < numbers.length; i++) {
			if (Character.isDigit(numbers[i])) {
				stringBuffer.append(numbers[i]);
			}
		}
		return stringBuffer.toString();
	}

	/**
	 * 判断GPS是否打开
	 * **/
	public static final boolean isOpenGPS(final Context context) {
		// Reports only whether the GPS provider is switched on in settings, not whether a location
		// fix is available.
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		return gps;
	}

	public static String getIntentStr(String total, boolean addSign) {
		String returnStr;
		// The value is used as given, with no scaling by 0.01 as in formatZreodecimals. "%.0f"
		// rounds half up, so "2.5" gives "3", or "+3" with addSign.
		Double returnDou = Double.parseDouble(total);
		if (addSign)
			returnStr = String.format("%1$+.0f", returnDou);
		else
			returnStr = String.format("%1$.0f", returnDou);
		return returnStr;
	}
}
