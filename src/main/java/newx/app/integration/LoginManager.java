/*
 * Runs a post-login action either at once or after a login screen. When the user is already logged
 * in, execute calls the listener immediately. Otherwise it stores the listener in a static field
 * and starts the given activity. The login screen must then call afterLogin, which runs the stored
 * listener once.
 */
package newx.app.integration;

import android.content.Context;
import android.content.Intent;

/**
 * 功能：检测是否已经登录，如果未登录，则触发登录流程；如果已登录，则直接进行后续操作！
 */
public class LoginManager {

    /**
     * Holds at most one pending action. A second execute while logged out replaces the first, so
     * only the latest one runs.
     */
    private static OnLoginListener onLoginListener;

    public static interface OnLoginListener {
        void afterLogin();
    }

    public static void execute(Context context, Class<?> loginActivity, boolean isLoggedIn, OnLoginListener onLoginListener) {
        if (isLoggedIn) {
            // The listener runs synchronously on the caller's thread and is not stored, so a later
            // afterLogin() call will not run it.
            onLoginListener.afterLogin();
            // 如果已经登录，立刻完成后续的流程
        } else {
            // 如果未登录，记录流程，跳转到登录界面开始登录功能！
            LoginManager.onLoginListener = onLoginListener;

            Intent intent = new Intent(context, loginActivity);
            context.startActivity(intent);

        }
    }

    /**
     * 应该在登陆界面完成登陆之后，调用一次本方法，完成后续任务
     */
    public static void afterLogin() {
        // 尝试执行之前登录意图，如果执行了一次之后，清空本类的任务连；
        if(onLoginListener != null) {
            onLoginListener.afterLogin();
            onLoginListener = null;
        }

    }
}
