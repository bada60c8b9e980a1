package newx.app;

import android.app.Activity;
import android.app.Application;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BaseApplication extends Application {
	
	/**
	 * Entries are added but never removed in this class.
	 */
	private List<Activity> activities = new LinkedList<Activity>();
	
	public void addActivity(Activity activity){
		if (activity != null)
			activities.add(activity);
	}
	
	/**
	 * Finishes every registered activity but leaves the list unchanged.
	 */
	public void exit() {
		Iterator<Activity> iterator = activities.iterator();
		while (iterator.hasNext()) {
			Activity activity = iterator.next();
			
			if(activity != null){
				activity.finish();
			}
		}
	}
}
