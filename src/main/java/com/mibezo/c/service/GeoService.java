/*
 * Runs a timer that, while a global token is present, measures how far the Session position has
 * moved from the last reported position in Global and posts a new position through HttpHelper when
 * the move exceeds the configured ignorable distance. The task and timer are static, so every
 * instance of the service shares them. onCreate schedules only when no task exists, and onDestroy
 * cancels both and clears the task so that a later creation schedules again.
 */
package com.mibezo.c.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.c.util.Global;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Logger;
import com.mibezo.c.util.Session;

import java.util.Timer;
import java.util.TimerTask;

public class GeoService extends Service {
	private static final String TAG = "GEOService";
	public static TimerTask task;
	public static Timer timer;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service only works when started.
		return null;
	}

	@Override
	public void onCreate() {
		// Because task is static, this check keeps a second onCreate from starting a second timer
		// while one is still live.
		if (task == null)
			schedule();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		cancelTask();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	public void schedule() {
		task = new TimerTask() {
			@Override
			public void run() {
				if (GlobalCacheUtils.getGlobalToken() != null) {
					Logger.i("---------", "----------------GEO_SEVER----------------");
					double distance = JcUtil.getDistance(Session.getInstance().getLongitude(), Session.getInstance().getLatitude(), Global.longitude,
							Global.latitude);
					// The threshold is parsed from Global on every tick, so a changed setting
					// takes effect at the next run.
					if (distance > Double.valueOf(Global.geo_max_ignorable_distance))	// 可忽略的最大距離，移動超過此值則上報位置
						HttpHelper.justPostGeo();
				}
			}
		};
		timer = new Timer();
		// The first check runs after 4 seconds and then repeats every geo_check_time_interval
		// seconds; the default "1800" gives 1,800,000 ms, or 30 minutes.
		timer.schedule(task, 4000, Long.parseLong(Global.geo_check_time_interval) * 1000);
	}

	public static void cancelTask() {
		if (task != null)
			task.cancel();
		if (timer != null)
			timer.cancel();
		// a later start schedules anew
		task = null;
	}
}
