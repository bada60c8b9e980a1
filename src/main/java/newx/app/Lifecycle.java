/*
 * Hook with empty pause and resume methods that the base activities call; subclasses override
 * them.
 */
package newx.app;

import android.content.Context;

public class Lifecycle {
	protected void onPause(Context context){}
	protected void onResume(Context context) {}
}
