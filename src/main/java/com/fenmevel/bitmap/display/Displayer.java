/*
 * Callback contract for placing a bitmap in an ImageView once loading completes under a
 * BitmapDisplayConfig, or once it fails.
 */
package com.fenmevel.bitmap.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fenmevel.bitmap.core.BitmapDisplayConfig;

public interface Displayer {
	
	public void loadCompletedisplay(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config);

	public void loadFailDisplay(ImageView imageView,Bitmap bitmap);
	
	
}
