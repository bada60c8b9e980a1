/*
 * Application that remembers opened activities so exit() can finish every one at once and then
 * clear the list.
 */
package com.mibezo.c.lib;

import android.app.Activity;
import android.app.Application;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BaseApplication extends Application {

	private List<Activity> mActivityList = new LinkedList<Activity>();

	public void addActivity(Activity activity) {
		// Null is ignored. Entries already finishing are pruned before appending, but duplicates
		// are not checked, so one activity added twice is held twice.
		if (activity != null) {
			Iterator<Activity> it = mActivityList.iterator();
			while (it.hasNext())
				if (it.next().isFinishing())
					it.remove();
			mActivityList.add(activity);
		}
	}

	public void exit() {
		Iterator<Activity> it = mActivityList.iterator();

		while (it.hasNext()) {
			Activity activity = it.next();

			if (activity != null) {
				activity.finish();
			}
		}
		mActivityList.clear();
	}
}
