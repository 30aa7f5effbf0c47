/*
 * Declares postOnAnimation taking a view and runnable, marked for API 16.
 */
package com.fenmevel.lib.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
	public static void postOnAnimation(View view, Runnable r){
	}
}
