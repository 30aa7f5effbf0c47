/*
 * Loads images by URL into ImageViews through three layers: an LRU memory cache, a disk file named
 * by FileNameGenerator, and a download run on the ThreadPoolManager pool. display checks memory on
 * the calling thread. On a miss, a pool task runs loadBitmap, which fills the disk and memory
 * caches and then posts the result to the main looper. mViewUrls records the last URL requested
 * for each view, and the posted step drops any result whose URL no longer matches that view's
 * latest request. create hands out one shared instance.
 */
package com.fenmevel.bitmap.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.fenmevel.bitmap.display.Displayer;
import com.fenmevel.bitmap.display.SimpleDisplayer;
import com.fenmevel.bitmap.download.Downloader;
import com.fenmevel.bitmap.download.SimpleDownloader;
import com.fenmevel.util.ThreadPoolManager;
import com.fenmevel.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 网络图片加载：内存缓存 + 磁盘缓存（fenmeVelCache/original，文件名由 FileNameGenerator 给出），
 * 下载与显示交给 Downloader / Displayer。
 */
public class BitmapUtil {

	private static BitmapUtil mInstance;

	private final File mDiskCacheDir;
	private final LruCache<String, Bitmap> mMemoryCache;
	private final BitmapDisplayConfig mConfig = new BitmapDisplayConfig();
	private final Displayer mDisplayer = new SimpleDisplayer();
	private final Downloader mDownloader = new SimpleDownloader();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** 每个 ImageView 最后一次要显示的 URL，防止列表复用时错位 */
	private final Map<ImageView, String> mViewUrls = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private BitmapUtil(Context context) {
		mDiskCacheDir = Utils.getDiskCacheDir(context, "fenmeVelCache/original");
		mConfig.setBitmapWidth(Utils.getMobileWidth(context));
		mConfig.setBitmapHeight(Utils.getMobileHeight(context));
		// The limit is counted in bytes, because sizeOf returns bytes; a 64 MB heap cap gives an 8
		// MB cache.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Row bytes times height gives the pixel memory; for example, 100 px wide
				// ARGB_8888 rows of 400 bytes times 50 rows is 20000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static synchronized BitmapUtil create(Context context) {
		if (mInstance == null) {
			// Only the application context is used, and the first caller fixes the cache directory
			// and size limits for every later caller.
			mInstance = new BitmapUtil(context.getApplicationContext());
		}
		return mInstance;
	}

	public void display(ImageView imageView, String url) {
		display(imageView, url, 0);
	}

	/** 先显示默认图（defaultImageRes 非 0 时），图片就绪后替换 */
	public void display(final ImageView imageView, final String url, int defaultImageRes) {
		if (imageView == null) {
			return;
		}
		if (defaultImageRes != 0) {
			imageView.setImageResource(defaultImageRes);
		}
		// The URL is recorded before the null check, so a null URL still replaces any earlier
		// entry for this view and makes a pending load for it be dropped.
		mViewUrls.put(imageView, String.valueOf(url));
		if (url == null) {
			return;
		}
		// A memory hit is shown synchronously, with no pool task or post.
		Bitmap cached = mMemoryCache.get(url);
		if (cached != null) {
			mDisplayer.loadCompletedisplay(imageView, cached, mConfig);
			return;
		}
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			public void run() {
				// This runs on a pool thread, so the disk and network work stays off the main
				// thread.
				final Bitmap bitmap = loadBitmap(url);
				mHandler.post(new Runnable() {
					public void run() {
						// The result is dropped if the view was asked for another URL in the
						// meantime, for example when a list cell is reused for URL B before URL A
						// finished.
						if (!url.equals(mViewUrls.get(imageView))) {
							return;
						}
						if (bitmap != null) {
							mDisplayer.loadCompletedisplay(imageView, bitmap, mConfig);
						} else {
							// Failure passes a null bitmap, so SimpleDisplayer leaves the current
							// image, such as the default one, in place.
							mDisplayer.loadFailDisplay(imageView, null);
						}
					}
				});
			}
		});
	}

	public void clearMemoryCache() {
		mMemoryCache.evictAll();
	}

	/** 先查磁盘缓存，没有则下载到磁盘，再解码放入内存缓存 */
	private Bitmap loadBitmap(String url) {
		// The file name depends only on the URL, so the same URL maps to the same cache file
		// across runs.
		File file = new File(mDiskCacheDir, FileNameGenerator.generator(url));
		if (!file.exists()) {
			// The folder is created on first use or after it was cleared, since createTempFile
			// needs it to exist.
			mDiskCacheDir.mkdirs();
			boolean ok = false;
			File tmp = null;
			try {
				// The download goes into a temp file first, and only a full success is renamed to
				// the final name, so a partial download never appears under it.
				tmp = File.createTempFile("img", ".tmp", mDiskCacheDir);
				FileOutputStream out = new FileOutputStream(tmp);
				ok = mDownloader.downloadToLocalStreamByUrl(url, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (!ok) {
				if (tmp != null) {
					tmp.delete();
				}
				return null;
			}
			// If the rename fails but the target file exists anyway, that existing file is decoded
			// instead.
			if (!tmp.renameTo(file)) {
				tmp.delete();
				if (!file.exists()) {
					return null;
				}
			}
		}
		Bitmap bitmap = decode(file.getAbsolutePath());
		if (bitmap != null) {
			// Keyed by the URL, matching the lookup in display.
			mMemoryCache.put(url, bitmap);
		}
		return bitmap;
	}

	private Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the dimensions into options, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The sample doubles while half the current result still reaches the limit on either side.
		// For example, a 4000 px wide image with a 1080 px limit passes at 2000 (sample 2), then
		// fails at 1000, so decoding uses 2 and yields 2000 px.
		int sample = 1;
		while (mConfig.getBitmapWidth() > 0 && options.outWidth / (sample * 2) >= mConfig.getBitmapWidth()
				|| mConfig.getBitmapHeight() > 0 && options.outHeight / (sample * 2) >= mConfig.getBitmapHeight()) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
