/*
 * Lazily creates one static MediaPlayer on the first getInstance call and returns that same
 * instance afterwards.
 */
package com.fenmevel.view;

import android.media.MediaPlayer;

public class MyMediaPlay {
	private static MediaPlayer myMediaPlay = null;
	
	private MyMediaPlay() {

	}
	
	public static MediaPlayer getInstance(){
		if(myMediaPlay==null){
			myMediaPlay = new MediaPlayer();
		}
		return myMediaPlay;
	}

}
