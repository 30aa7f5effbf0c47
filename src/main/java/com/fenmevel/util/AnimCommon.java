/*
 * Static holders for one pending enter and exit animation pair; clear resets both to 0.
 */
package com.fenmevel.util;

/**
 * 记录下一次界面切换要用的进入/退出动画，由 onPause 里的 overridePendingTransition 使用。
 */
public class AnimCommon {

	public static int in = 0;
	public static int out = 0;

	public static void set(int enterAnim, int exitAnim) {
		in = enterAnim;
		out = exitAnim;
	}

	public static void clear() {
		in = 0;
		out = 0;
	}
}
