/*
 * Posts a runnable on the view after 16 ms, from integer 1000 / 60.
 */
package com.fenmevel.lib.photoview;

import android.view.View;

public class Compat {
	private static final int SIXTY_FPS_INTERVAL = 1000 / 60;
	
	public static void postOnAnimation(View view, Runnable r){
		view.postDelayed(r, SIXTY_FPS_INTERVAL);
	}
}
