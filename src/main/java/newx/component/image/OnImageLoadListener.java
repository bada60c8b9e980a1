/*
 * Receives the bitmap of an image once it has loaded.
 */
package newx.component.image;

import android.graphics.Bitmap;

public interface OnImageLoadListener {
	void onLoadSuccess(Bitmap bitmap);
}
