package com.fenmevel.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.bitmap.core.FileNameGenerator;
import com.fenmevel.bitmap.download.SimpleDownloader;
import com.fenmevel.model.MobileContacts;
import com.fenmevel.ui.BaseActivity.ImageCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * App 公共工具。与广告 SDK 同名的方法直接调用 com.fenmevel.adplatformsdk.utils.Utils。
 */
public class Utils {

	/** 消息与统计所用的时间格式 */
	private static final String STANDARD_TIME = "yyyy-MM-dd HH:mm:ss";
	/** 聊天里相隔不超过 5 分钟的消息共用一个时间头 */
	private static final long COMBINE_INTERVAL = 5 * 60 * 1000;

	// ---------------- 网络、设备 ----------------

	public static boolean hasNetwork(Context context) {
		return com.fenmevel.adplatformsdk.utils.Utils.hasNetwork(context);
	}

	public static int getMobileWidth(Context context) {
		return com.fenmevel.adplatformsdk.utils.Utils.getMobileWidth(context);
	}

	public static int getMobileHeight(Context context) {
		return com.fenmevel.adplatformsdk.utils.Utils.getMobileHeight(context);
	}

	/** 屏幕高度相对设计稿高度（Constant.height）的比例 */
	public static float getHeightRatio(Context context) {
		return getMobileHeight(context) / (float) Constant.height;
	}

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Registers a receiver for this app's own broadcasts. From API 33 a runtime receiver must declare
	 * whether it is exported; RECEIVER_NOT_EXPORTED accepts broadcasts only from this app.
	 */
	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/** 设备标识（ANDROID_ID） */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 设备标识经 DES（密钥 Constant.DES_DEVICE_ID_KEY）加密后的十六进制串，失败时为空串 */
	public static String DesDeviceID(Context context) {
		String deviceId = getDeviceId(context);
		if (TextUtils.isEmpty(deviceId)) {
			return "";
		}
		try {
			DESKeySpec keySpec = new DESKeySpec(Constant.DES_DEVICE_ID_KEY.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
			return com.fenmevel.adplatformsdk.utils.Utils.byteToHexString(cipher.doFinal(deviceId.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getPlatform() {
		return "Android" + Build.VERSION.RELEASE;
	}

	/** 当前网络类型：wifi / mobile / 空串 */
	public static String getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return "";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	public static String getVersionName(Context context) {
		if (context == null) {
			return "";
		}
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 渠道号：manifest 中 application 的 meta-data UMENG_CHANNEL，没有时为空串 */
	public static String getChannelCode(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null && ai.metaData.get("UMENG_CHANNEL") != null) {
				return String.valueOf(ai.metaData.get("UMENG_CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static boolean checkEmail(String email) {
		if (TextUtils.isEmpty(email)) {
			return false;
		}
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	// ---------------- 时间 ----------------

	public static String convertToStandardTime(long time) {
		return new SimpleDateFormat(STANDARD_TIME, Locale.CHINA).format(new Date(time));
	}

	/** convertToStandardTime 的逆运算，解析失败返回 0 */
	public static long conversion(String time) {
		try {
			return new SimpleDateFormat(STANDARD_TIME, Locale.CHINA).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	public static String getTime() {
		return convertToStandardTime(System.currentTimeMillis());
	}

	/** 两条消息时间相隔不超过 5 分钟时合并显示时间 */
	public static boolean isTimeCombine(String preTime, String time) {
		long pre = conversion(preTime);
		long cur = conversion(time);
		return pre != 0 && cur != 0 && Math.abs(cur - pre) <= COMBINE_INTERVAL;
	}

	/** 服务器时间转为 "MMM d, yyyy HH:mm"（美式），无法解析时原样返回 */
	public static String covertTimeToUsFormat(String time) {
		Date date = parseDate(time);
		if (date == null) {
			return time;
		}
		return new SimpleDateFormat("MMM d, yyyy HH:mm", Locale.US).format(date);
	}

	/** 活动截止：已结束返回空串，否则返回剩余时间 */
	public static String isTimeout(String endDate) {
		Date end = parseDate(endDate);
		if (end == null) {
			return "";
		}
		long left = end.getTime() - System.currentTimeMillis();
		if (left <= 0) {
			return "";
		}
		long days = left / (24 * 60 * 60 * 1000);
		if (days > 0) {
			return "剩余" + days + "天";
		}
		long hours = left / (60 * 60 * 1000);
		if (hours > 0) {
			return "剩余" + hours + "小时";
		}
		return "剩余" + Math.max(1, left / (60 * 1000)) + "分钟";
	}

	/** 解析 "yyyy-MM-dd HH:mm:ss" 或 "yyyy-MM-dd" */
	private static Date parseDate(String time) {
		if (TextUtils.isEmpty(time)) {
			return null;
		}
		String[] patterns = { STANDARD_TIME, "yyyy-MM-dd" };
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
			} catch (ParseException e) {
				// 试下一个格式
			}
		}
		return null;
	}

	// ---------------- 图片 URL（_size<W>x<H> 约定） ----------------

	public static String getCustomWidthImgUrl(String img_url, int img_width, boolean isLimitHeight) {
		return com.fenmevel.adplatformsdk.utils.Utils.getCustomWidthImgUrl(img_url, img_width, isLimitHeight);
	}

	public static String getCustomImgUrl(String img_url, int width, int height) {
		if (img_url == null) {
			return null;
		}
		return img_url + "?width=" + width + "&height=" + height;
	}

	public static String getCustomheightImgUrl(String img_url, int height) {
		if (img_url == null) {
			return null;
		}
		int[] size = getImageSize(img_url);
		return img_url + "?width=" + (size[0] * height / size[1]) + "&height=" + height;
	}

	public static int getImageWidth(String img_url) {
		return getImageSize(img_url)[0];
	}

	public static int getImageheight(String img_url) {
		return getImageSize(img_url)[1];
	}

	/** 按给定宽度等比例算出的高度 */
	public static int getImageheight(String img_url, int width) {
		int[] size = getImageSize(img_url);
		return width * size[1] / size[0];
	}

	/** 高宽比 */
	public static float getImagelengthWidthRatio(String img_url) {
		int[] size = getImageSize(img_url);
		return size[1] / (float) size[0];
	}

	/** URL 中 _size<W>x<H> 给出的宽高，没有时按 400x400 */
	private static int[] getImageSize(String img_url) {
		int[] size = { 400, 400 };
		if (img_url != null) {
			Matcher matcher = Pattern.compile("_size(\\d+)x(\\d+)", Pattern.CASE_INSENSITIVE).matcher(img_url);
			if (matcher.find()) {
				size[0] = Math.max(1, Integer.parseInt(matcher.group(1)));
				size[1] = Math.max(1, Integer.parseInt(matcher.group(2)));
			}
		}
		return size;
	}

	/** 以 $ 连接的多个 URL 拆成数组 */
	public static String[] getImageURLarray(String urls) {
		if (TextUtils.isEmpty(urls)) {
			return new String[] { urls };
		}
		return urls.split("\\$");
	}

	/** 音频 URL 中 length<秒数> 给出的时长，如 12" */
	public static String getAudioDuration(String audio_url) {
		if (audio_url != null) {
			Matcher matcher = Pattern.compile("length(\\d+)").matcher(audio_url);
			if (matcher.find()) {
				return matcher.group(1) + "\"";
			}
		}
		return "";
	}

	// ---------------- 图片加载 ----------------

	public static void loadImage(String url, ListView listView, ImageView imageView, Context context) {
		BitmapUtil.create(context).display(imageView, url);
	}

	public static void loadSortingImage(String url, ListView listView, ImageView imageView, Context context) {
		BitmapUtil.create(context).display(imageView, url);
	}

	/**
	 * 下载图片（加作者水印）到 fenmeVelCache/FileNameGenerator(url)，返回该路径；
	 * 文件就绪后在后台线程调用 callback.loadImage(路径)。
	 */
	public static String loadImage(final String url, final String authorName, final Context context,
			final ImageCallback callback) {
		if (url == null) {
			return null;
		}
		final File file = new File(getDiskCacheDir(context, "fenmeVelCache"), FileNameGenerator.generator(url));
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			public void run() {
				if (!file.exists()) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					if (new SimpleDownloader().downloadToLocalStreamByUrl(url, out)) {
						byte[] data = out.toByteArray();
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						if (bitmap != null) {
							if (!TextUtils.isEmpty(authorName)) {
								bitmap = addWaterMark(context, bitmap, authorName, 0);
							}
							writeBitmap(bitmap, file);
						}
					}
				}
				if (callback != null) {
					callback.loadImage(file.getAbsolutePath());
				}
			}
		});
		return file.getAbsolutePath();
	}

	/** 在图片右下角写上水印文字 */
	public static Bitmap addWaterMark(Context context, Bitmap src, String text, int position) {
		if (src == null || TextUtils.isEmpty(text)) {
			return src;
		}
		Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(dip2px(context, 14));
		String mark = "@" + text;
		float x = bitmap.getWidth() - paint.measureText(mark) - 10;
		canvas.drawText(mark, Math.max(0, x), bitmap.getHeight() - 10, paint);
		return bitmap;
	}

	/** 保存到目录 dir 下，文件名为当前时间 */
	public static void saveBitmapToFile(Bitmap bitmap, String dir) {
		if (bitmap == null) {
			return;
		}
		writeBitmap(bitmap, new File(dir, System.currentTimeMillis() + ".jpg"));
	}

	private static void writeBitmap(Bitmap bitmap, File file) {
		file.getParentFile().mkdirs();
		try {
			// Written under a temporary name first, so a reader never sees a half-written file.
			File tmp = File.createTempFile("img", ".tmp", file.getParentFile());
			FileOutputStream fos = new FileOutputStream(tmp);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 照片 EXIF 里的旋转角度 */
	public static int getExifOrientation(String path) {
		if (path == null) {
			return 0;
		}
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/** 相册 Uri 对应的文件路径 */
	public static String getPathFromURI(Uri uri, Context context) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	// ---------------- 文件与缓存 ----------------

	public static File getDiskCacheDir(Context context, String uniqueName) {
		return com.fenmevel.adplatformsdk.utils.Utils.getDiskCacheDir(context, uniqueName);
	}

	/** 草稿箱文件目录（不存在时创建） */
	public static File getDraftsCacheDir(Context context, String uniqueName) {
		File dir = getDiskCacheDir(context, "drafts" + File.separator + uniqueName);
		dir.mkdirs();
		return dir;
	}

	/** 建立临时图片目录（Constant.CACHE_DIR） */
	public static void initTempDir() {
		new File(Constant.CACHE_DIR).mkdirs();
	}

	public static String md5(String input) {
		return com.fenmevel.adplatformsdk.utils.Utils.md5(input);
	}

	public static String readJsonFromLocal(Context context, String jsonFileName) {
		return com.fenmevel.adplatformsdk.utils.Utils.readJsonFromLocal(context, jsonFileName);
	}

	public static void saveJsontoLocal(Context context, String jsonData, String jsonFileName) {
		try {
			com.fenmevel.adplatformsdk.utils.Utils.saveJsontoLocal(context, jsonData, jsonFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 读取崩溃日志目录 exception 下的文件内容 */
	public static String readExceptionFromLocal(Context context, String fileName) {
		File file = new File(getDiskCacheDir(context, "exception"), fileName);
		try {
			return readStream(new FileInputStream(file));
		} catch (IOException e) {
			return null;
		}
	}

	private static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copyStream(in, out);
		in.close();
		return out.toString("UTF-8");
	}

	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	public static void copyFile(String from, String to) {
		if (from == null || to == null || !new File(from).exists()) {
			return;
		}
		new File(to).getParentFile().mkdirs();
		try {
			FileInputStream in = new FileInputStream(from);
			FileOutputStream out = new FileOutputStream(to);
			copyStream(in, out);
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 删除目录下的全部内容（保留目录本身） */
	public static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteContents(file);
			}
			file.delete();
		}
	}

	/** 目录（或文件）大小，如 "1.5M" */
	public static String getFileSize(Context context, File file) {
		return String.format(Locale.US, "%.1fM", sizeOf(file) / 1024f / 1024f);
	}

	private static long sizeOf(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += sizeOf(f);
			}
		}
		return size;
	}

	/** 下载音频到 audioCache/md5(url)（已有则不再下载），返回本地路径，失败返回 null */
	public static String downLoadAudio(String url, Context context) {
		if (url == null) {
			return null;
		}
		File file = new File(getDiskCacheDir(context, "audioCache"), md5(url));
		if (file.exists()) {
			return file.getAbsolutePath();
		}
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			boolean ok = new SimpleDownloader().downloadToLocalStreamByUrl(url, out);
			out.close();
			if (ok) {
				return file.getAbsolutePath();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		file.delete();
		return null;
	}

	// ---------------- 通讯录 ----------------

	public static List<MobileContacts> getLoaclContacts(Context context) {
		return queryContactByName(context, null);
	}

	/** 手机通讯录中姓名包含 name 的联系人（name 为 null 时取全部） */
	public static List<MobileContacts> queryContactByName(Context context, String name) {
		List<MobileContacts> list = new ArrayList<MobileContacts>();
		String selection = null;
		String[] args = null;
		if (name != null) {
			selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?";
			args = new String[] { "%" + name + "%" };
		}
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER },
				selection, args, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			MobileContacts contacts = new MobileContacts();
			contacts.setName(cursor.getString(0));
			contacts.setPhoneNumber(cursor.getString(1));
			list.add(contacts);
		}
		cursor.close();
		return list;
	}

	// ---------------- 统计与分享信息 ----------------

	/** 记一条统计（页面、事件、附加信息），随下一次 POST 的 fenmeVel-Log 头发出 */
	public static void setStatisticsClick(String page, String event, String ext) {
		NetUtil.TrendsLog trendsLog = new NetUtil.TrendsLog();
		trendsLog.setPage(page);
		trendsLog.setEvent(event);
		trendsLog.setExt(ext);
		NetUtil.setTrendsLog(trendsLog);
	}

	/** 后台取分享信息，整段回复存为本地缓存 "SHARED_INFO" */
	public static void getSharedInfoFromServer(final Context context) {
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			public void run() {
				RequestVo reqVo = new RequestVo();
				reqVo.requestUrl = NetConfig.GET_SHARED_INFO_URL;
				String jsonData = NetUtil.post(reqVo);
				if (!TextUtils.isEmpty(jsonData)) {
					saveJsontoLocal(context, jsonData, "SHARED_INFO");
				}
			}
		});
	}
}
