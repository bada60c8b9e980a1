package newx.app;

import android.app.Activity;
import android.app.Application;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BaseApplication extends Application {
	
	/**
	 * Entries are added when an activity is created and removed when it is destroyed.
	 */
	private List<Activity> activities = new LinkedList<Activity>();
	
	public void addActivity(Activity activity){
		if (activity != null)
			activities.add(activity);
	}
	
	public void removeActivity(Activity activity){
		activities.remove(activity);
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
