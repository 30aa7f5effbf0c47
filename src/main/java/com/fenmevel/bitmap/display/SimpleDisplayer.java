/*
 * Sets a loaded bitmap on the view unchanged and ignores the display config. On failure, it
 * changes the view only when it is given a fallback bitmap.
 */
package com.fenmevel.bitmap.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fenmevel.bitmap.core.BitmapDisplayConfig;

/**
 * 直接把图片设到 ImageView 上。
 */
public class SimpleDisplayer implements Displayer {

	public void loadCompletedisplay(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config) {
		imageView.setImageBitmap(bitmap);
	}

	public void loadFailDisplay(ImageView imageView, Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
