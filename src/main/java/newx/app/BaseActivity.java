/*
 * Activity base that registers itself with the BaseApplication while alive and forwards resume and
 * pause to Config.activityLifecycle when one is set; Config.setAppContext must first receive a
 * BaseApplication, or the cast fails.
 */
package newx.app;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((BaseApplication)Config.getAppContext()).addActivity(this);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		((BaseApplication)Config.getAppContext()).removeActivity(this);
	}
	
	protected void onResume() {
		super.onResume();
		if (Config.activityLifecycle != null)
			Config.activityLifecycle.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		if (Config.activityLifecycle != null)
			Config.activityLifecycle.onPause(this);
	}
}
