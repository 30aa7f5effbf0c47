/*
 * Base long-press listener: each long press vibrates the device for 30 milliseconds, then runs the
 * subclass's no-argument onLongClick().
 */
package com.fenmevel.util;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

/**设置长按后震动*/

public abstract class OnMyLongClickListener implements View.OnLongClickListener{

	 private Context context;
	 public OnMyLongClickListener(Context context) {
		this.context = context;
	  }

	@Override
	public boolean onLongClick(View v) {

		 Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		 vibrator.vibrate(30);
		 onLongClick();
		// Returning true marks the long press as consumed, so no ordinary click follows it.
		return true;
	}
	protected abstract void onLongClick();
	
}
