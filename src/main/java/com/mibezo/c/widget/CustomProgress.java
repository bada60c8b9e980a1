/*
 * Lazily created singleton that shows and hides one progress dialog for OnProgressListener
 * callers. showProgress builds a new dialog only when none is showing, so repeated calls reuse the
 * visible one. hideProgress cancels it unless setHideable(false) was called. Exceptions from show
 * and cancel are swallowed.
 */
package com.mibezo.c.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.mibezo.c.R;
import com.mibezo.c.lib.OnProgressListener;

public class CustomProgress implements OnProgressListener {

    private boolean hideable = true;
    private CustomProgressDialog dialog;
    /**
     * The holder class is initialised on the first getInstance call, so the singleton is created
     * then and only once, by the JVM's class-initialisation rules.
     */
    private static class CustomProgressFactory{
        private static CustomProgress instance = new CustomProgress();
    }

    private CustomProgress() {
    }

    public static CustomProgress getInstance() {
        return CustomProgressFactory.instance;
    }

    public void hideProgress() {
        if (dialog != null && dialog.isShowing() && hideable) {
            try {
                dialog.cancel();
            } catch (Exception e) {
            }
        }
    }

    public void showProgress(Context context) {
        if (dialog == null || !dialog.isShowing()) {
            // The new dialog is bound to the context passed now; an older context is kept only
            // while its dialog is still showing.
            dialog = new CustomProgressDialog(context);
            dialog.setCancelable(true);
        }
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }
    
    public void setHideable(boolean hideable) {
        this.hideable = hideable;
    }

    private class CustomProgressDialog extends ProgressDialog {

        public CustomProgressDialog(Context context) {
            super(context);
        }

        public CustomProgressDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The custom layout replaces the default ProgressDialog content once its own onCreate
            // has run.
            setContentView(R.layout.widget_dialog_progress);
        }
    }

}
