/*
 * Maps a URL to a cache file name by hashing it with Utils.md5, so equal URLs share one file.
 */
package com.fenmevel.bitmap.core;

import com.fenmevel.util.Utils;

/**
 * 由图片 URL 得到缓存文件名（md5）。
 */
public class FileNameGenerator {

	public static String generator(String key) {
		return Utils.md5(key);
	}
}
