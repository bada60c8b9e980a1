/*
 * Runs an action after login: right away if already logged in, otherwise it stores the listener
 * statically and opens the login activity. That activity should call afterLogin() to run the
 * listener and clear it.
 */
package com.mibezo.c.lib;

import android.content.Context;
import android.content.Intent;

public class LoginManager {
    public interface OnLoginListener {
        void afterLogin();
    }

    private static OnLoginListener onLoginListener;

    public static void execute(Context context, Class<?> loginActivityClass, boolean isLoggedin, OnLoginListener onLoginListener) {
        if (isLoggedin) {
            onLoginListener.afterLogin();
        } else {
            // Only one pending listener is kept. A second execute before login replaces the first.
            LoginManager.onLoginListener = onLoginListener;
            context.startActivity(new Intent(context, loginActivityClass));
        }
    }

    public static void afterLogin() {
        // Cleared after running, so a repeated afterLogin() call does nothing.
        if (null != onLoginListener) {
            onLoginListener.afterLogin();
            onLoginListener = null;
        }
    }
}
