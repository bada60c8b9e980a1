/*
 * Callbacks to show a progress indicator in a given context and hide it.
 */
package com.mibezo.c.lib;

import android.content.Context;

public interface OnProgressListener {
    void hideProgress();

    void showProgress(Context context);
}
