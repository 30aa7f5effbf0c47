/*
 * Lazily creates one MediaPlayer on the first getInstance call and returns that same instance on
 * every later call.
 */
package com.fenmevel.util;

import android.media.MediaPlayer;

/**
 * 全局共享的MediaPlayer单例
 */
public class MyMediaPlay {

	private static MediaPlayer myMediaPlay = null;
	
	private MyMediaPlay() {}
	
	public static MediaPlayer getInstance() {
		if(myMediaPlay == null) {
			myMediaPlay = new MediaPlayer();
		}
		return myMediaPlay;
	}
	
}
