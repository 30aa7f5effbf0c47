/*
 * Device and network probing, building the request query string, HTTP GET, on-disk caching of JSON
 * and images, date expiry checks, and image URL sizing for the ad SDK. getCommonlyParam gathers
 * values from the other probes, many of them Base64-encoded, into a "?..." suffix for a request
 * URL, and getJsonStr2Get fetches the response. saveJsontoLocal and readJsonFromLocal store and
 * load text under jsonCache, keyed by the MD5 of a logical name. loadImage downloads on a
 * background thread and hands the bitmap to saveImage. Shared state is the cached root probe
 * result and Constans.mCookie.
 */
package com.fenmevel.adplatformsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Utils {

    /**
     * Three-state cache for isRootSystem: unknown until the first call, then enabled or disabled
     * for the rest of the process.
     */
    private static final int kSystemRootStateUnknow = -1;
    private static final int kSystemRootStateDisable = 0;
    private static final int kSystemRootStateEnable = 1;
    private static int systemRootState = kSystemRootStateUnknow;
	/**
	 * True only when there is an active network and it reports itself available; having no active
	 * network counts as false.
	 */
	public static boolean hasNetwork(final Context context) {        
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);         
		NetworkInfo workinfo = con.getActiveNetworkInfo();        
		if (workinfo == null || !workinfo.isAvailable()) {            
			return false;        
			} 
		return true;
	} 
	
    /**
     * Returns null when the permission is missing (the SecurityException is swallowed) or when no
     * ID exists; string concatenation in getCommonlyParam then sends "tid=null".
     */
    public static String getDeviceID(final Context context) {
  	  TelephonyManager tpm =  (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
  	  String deviceID = null;
  	  try {
  		  deviceID = tpm.getDeviceId();
  	  } catch (SecurityException e) {
  		  // Without access to the device id, none is sent.
  	  }
  	  if(null != deviceID){
  		  deviceID.replaceAll(" ", "");
  	  }
  	  return deviceID;
    }
    
   public static int getMobileWidth(final Context context) {
	  DisplayMetrics dm = context.getResources().getDisplayMetrics();
	  int width = (int) Math.floor(dm.widthPixels);
	  return width;
   }
   
   public static int getMobileHeight(final Context context) {
	  DisplayMetrics dm = context.getResources().getDisplayMetrics();
	  int height = (int) Math.floor(dm.heightPixels);
 	  return height;
   }
   
   /**
    * getNetworkOperator gives a numeric operator code. A five-character code such as "12345"
    * becomes "123-45" and is then Base64-encoded; other lengths are returned unencoded, and null
    * becomes "".
    */
   public static String getMobileCode(final Context context) {
	  TelephonyManager tpm =  (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
	  String code = tpm.getNetworkOperator();
	  if(null != code) {
		  if(code.length() == 5) {
			  code = Base64.encodeToString((code.substring(0, 3) + "-" + code.substring(3).replaceAll(" ", "")).getBytes(), Base64.NO_WRAP);
		  }
	  }
	  else
		  code ="";
	  return code;
   }
   
   /**
    * The first call checks the five directories below for an "su" file; later calls return the
    * cached answer without touching the file system.
    */
   public static boolean isRootSystem() {
	  if (systemRootState == kSystemRootStateEnable) {
	            return true;
	  } else {
		  if (systemRootState == kSystemRootStateDisable) {
			   return false;
	       }
	  }

      File f = null;
      final String kSuSearchPaths[] = { "/system/bin/", "/system/xbin/",
	                "/system/sbin/", "/sbin/", "/vendor/bin/" };
	    try {
	          for (int i = 0; i < kSuSearchPaths.length; i++) {
	                f = new File(kSuSearchPaths[i] + "su");
	                if (f != null && f.exists()) {
	                      systemRootState = kSystemRootStateEnable;
	                      return true;
	                }
	          }
	    } catch (Exception e) {
	    }
	    // Reached when no su file was found or the probe threw; the negative result is cached as
	    // well.
	    systemRootState = kSystemRootStateDisable;
        return false;
   }
   
   /**
    * Spaces are removed first. Only strings longer than 8 characters are encoded, so "Android9" is
    * sent plain while "Android10" is sent as Base64.
    */
   public static String getMobileVersion(final Context context) {
	  String version = "Android" + Build.VERSION.RELEASE;
	  String result = version.replaceAll(" ", "");
	  if(result.length() > ("Android".length() + 1)) {
		  result = Base64.encodeToString(result.getBytes(), Base64.NO_WRAP);
	  }
	  return result;
   }
   
   /**
    * Returns "" when there is no Wi-Fi service, no connection info or no MAC; otherwise returns
    * the MAC with its colons removed, unencoded.
    */
   public static String getMobileMAC(final Context context) {
	  String result = "";
      WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
      if (null != info && null != info.getMacAddress()) {
            result = info.getMacAddress();
      }
      if ((result.length() != 0) && (true == result.contains(":"))) {
            result = result.replaceAll(":", "");
      }
      return result;
   }
   
   public static String getAppPackageName(final Context context) {
	  String result = "";
	  String path = context.getPackageName();
	  result = path;
	  result = result.replaceAll(" ", "");
	  result = Base64.encodeToString(result.getBytes(), Base64.NO_WRAP);
	  return result;
   }
   
   /**
    * Mobile, Wi-Fi and Ethernet map to the strings below, which are then Base64-encoded; other
    * network types, or no active network, give "" without encoding.
    */
   public static String getMobileConnectivity(final Context context) {
	  ConnectivityManager connectivityManager = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
	  NetworkInfo mobNetInfoActivity = connectivityManager.getActiveNetworkInfo();  
	  String conn = "";
	  
	  if(null != mobNetInfoActivity) {
		  switch(mobNetInfoActivity.getType()) {
		      case ConnectivityManager.TYPE_MOBILE:
		    	   conn = "gprs";
		           break;
		      case ConnectivityManager.TYPE_WIFI:
		    	   conn = "wifi";
		           break;
		      case ConnectivityManager.TYPE_ETHERNET:
		    	   conn = "ethernet";
		           break;
		      default:
		    	   break;
		   }
	  }
	  if(conn.length() > 0){
		  conn = Base64.encodeToString(conn.getBytes(), Base64.NO_WRAP);
	  }
	  return conn;
   }
   
   /**
    * The result starts with "?", so it is meant to be appended to a base URL that has no query of
    * its own. Screen size is sent twice (tw/th and w/h), jb is the text "true" or "false", and
    * mRqt and mRet pass through unchanged.
    */
   public static String getCommonlyParam(final Context context, int mRqt, int mRet) {
	  StringBuilder sb = new StringBuilder();
	  String rpt = "" + "?rqt="+ mRqt;
	  sb.append(rpt);
	  String tid = "" + "&tid=" + Utils.getDeviceID(context);
	  sb.append(tid);
	  String m = "" + "&m=false";
	  sb.append(m);
	  String v = "" + "&v=" + Constans.INTERFACE_VERSION;
	  sb.append(v);
	  String st = "" + "&st=" + Constans.SDK_TYPE;
	  sb.append(st);
	  String sv = "" + "&sv=" + Constans.SDK_VERSION;
	  sb.append(sv);
	  String tt = "" + "&tt=" + Constans.MOBILE_TYPE;
	  sb.append(tt);
	  String tw = "" + "&tw=" + Utils.getMobileWidth(context);
	  sb.append(tw);
	  String th = "" + "&th=" + Utils.getMobileHeight(context);
	  sb.append(th);
	  String u = "" + "&u=" + Constans.USER_AGENT;
	  sb.append(u);
	  String ca = "" + "&ca=" + Utils.getMobileCode(context);
	  sb.append(ca);
	  String ac = "" + "&ac=" + Utils.getMobileConnectivity(context);
	  sb.append(ac);
	  String sat = "" + "&sat=" + 1;
	  sb.append(sat);
	  String jb = "" + "&jb=" + Utils.isRootSystem();
	  sb.append(jb);
	  String ret = "" + "&ret=" + mRet;
	  sb.append(ret);
	  String w = "" + "&w=" + Utils.getMobileWidth(context);
	  sb.append(w);
	  String h = "" + "&h=" + Utils.getMobileHeight(context);
	  sb.append(h);
	  String o = "" + "&o=" + Utils.getMobileVersion(context);
	  sb.append(o);
	  String mac = "" + "&mac=" + Utils.getMobileMAC(context);
	  sb.append(mac);
	  String said = "" + "&said=" + Utils.getAppPackageName(context);  
	  sb.append(said);
	  return String.valueOf(sb);
   }
   
   /**
    * Each call creates a new client with 10-second connect and read timeouts. Only a 200 response
    * yields the body, decoded as UTF-8; any other status, or any exception, is logged and gives
    * null.
    */
   public static String getJsonStr2Get(String destUrl){
	   String result = null;
		try {

			DefaultHttpClient httpclient = new DefaultHttpClient();
			
			HttpParams params =httpclient.getParams();
			
			//设置连接超时和 Socket 超时 
			params.setParameter("http.connection.timeout", 10000);   
			params.setParameter("http.socket.timeout", 10000);  
			HttpProtocolParams.setUseExpectContinue(httpclient.getParams(), false);
			HttpClientParams.setCookiePolicy(httpclient.getParams(),CookiePolicy.BROWSER_COMPATIBILITY);
			 
			HttpGet httpGet = new HttpGet(destUrl);
			// The cookie store is replaced only when a shared cookie exists; otherwise the client
			// keeps its own default store.
			if(com.fenmevel.adplatformsdk.utils.Constans.mCookie != null){
				CookieStore mCookieStore  = new BasicCookieStore();
				mCookieStore.addCookie(com.fenmevel.adplatformsdk.utils.Constans.mCookie);
				httpclient.setCookieStore(mCookieStore);
			}
			
			HttpResponse httpResponse = httpclient.execute(httpGet);
						
			// Check if server response is valid
			StatusLine status = httpResponse.getStatusLine();
			if (status.getStatusCode() == 200) {
				 result= EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
   }
	
	/**
	 * 缓存json到本地
	 * @param jsonData
	 * @param jsonFileName
	 * @throws Exception
	 */
	public static void saveJsontoLocal(Context context, String jsonData, String jsonFileName) throws Exception{
		// Null or empty data writes nothing and leaves any earlier file in place.
		if(!TextUtils.isEmpty(jsonData)){
			String cacheDir = getDiskCacheDir(context, "jsonCache").getAbsolutePath().concat( File.separator);
			// Hashing the logical name gives a fixed 32-character hex file name, whatever
			// characters the name contains.
			String filePath = cacheDir.concat(md5(jsonFileName));
			File file = new File(filePath);
			File parentFile = file.getParentFile().getParentFile();
			if(!parentFile.exists()){
				parentFile.mkdirs();
			}	
			File sub_parentFile = file.getParentFile();
			if(!sub_parentFile.exists()){
				sub_parentFile.mkdirs();
			}
			file.createNewFile();
			// Lines are written back without their separators. JSON stays valid because line
			// breaks can only occur as whitespace between tokens, never inside a string.
			BufferedReader reader = new BufferedReader(new StringReader(jsonData));
			// getBytes uses the platform default charset, the same one readJsonFromLocal uses to
			// decode.
			FileOutputStream outStream = new FileOutputStream(filePath);
			while(true){
				String lineContent = reader.readLine();
				if(lineContent ==null){
					break;
				}
				outStream.write(lineContent.getBytes());
			}
			outStream.flush();
			outStream.close();
		}
		
	}
	
	/** 
	 * md5加密
	 * @param input
	 * @return
	 */
	public static String md5(String input) {
		String hash;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			if (input != null) {
				digest.update(input.getBytes());
			}
			hash = byteToHexString(digest.digest());
		} catch (Exception e) {
			hash = input;
		}
		return hash;
	}
	
	/**
	 * byte[]转换为字符串(加密用)
	 * @param bytes
	 * @return
	 */
	public static String byteToHexString(byte[] bytes) {
	   StringBuffer hexString = new StringBuffer();
	   for (int i = 0; i < bytes.length; i++) {
		   // Masking with 0xFF turns negative bytes into 0..255: byte -1 becomes 255, which gives
		   // "ff".
		   String hex = Integer.toHexString(0xFF & bytes[i]);
		   if (hex.length() == 1) {
			   // Pads to two digits, for example 0x0A goes "a" to "0a" and is then upper-cased to
			   // "0A", so a 16-byte digest always gives 32 characters.
			   hex = '0' + hex;
		   }
		   hexString.append(hex.toUpperCase());
	   }
	   return hexString.toString();
	}
	
	/**
	 * 获取缓存地址
	 * @param context
	 * @param uniqueName
	 * @return
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {   
	    String cachePath;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	        cachePath = getExternalCacheDir(context).getPath();
	    } else {
	        cachePath = context.getCacheDir().getPath();
	    }
		return new File(cachePath + File.separator + uniqueName);
	}
	
	/**
	 * 设置缓存sd目录下
	 * @param context
	 * @return
	 */
	public static File getExternalCacheDir(Context context) {
		// Builds a fixed directory path under the external storage root and does not create it.
		if(context == null){
			return new File(Environment.getExternalStorageDirectory().getPath()
					+ "/Android/data/"+"com.fenmevel"+"/ADPlatform/cache/");
		}
		return new File(Environment.getExternalStorageDirectory().getPath()
				+ "/Android/data/com.fenmevel/ADPlatform/cache/");
	}
	
	/**
	 * 从本地读入json对象
	 * @param json_file_name
	 * @return
	 */
	public static String readJsonFromLocal(Context context, String json_file_name){
		String jsonData = null;
		String cacheDir = getDiskCacheDir(context, "jsonCache").getAbsolutePath().concat( File.separator);
		String filePath = cacheDir.concat(md5(json_file_name));
		File file = new File(filePath);
		if(!file.exists()){
			jsonData =  null;
		}else{
			ByteArrayOutputStream outputStream =  new ByteArrayOutputStream(512);
			try {
				FileInputStream inputStream = new FileInputStream(filePath);
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = inputStream.read(buffer)) !=-1) {
					outputStream.write(buffer, 0, len);
				}
				byte[] data = outputStream.toByteArray();
				outputStream.close();
				inputStream.close();
				jsonData = new String(data);
			} catch (FileNotFoundException e) { 
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();	
			}
		     
		}
		
		return jsonData;
	}
	
	/**
	 * 检查时间是否已超时 -- 是否不晚于当前时间
	 * @param cache_date
	 * @return
	 */
	public static boolean isTimeOutCurrent(String cache_date){
		
		Date specificTimeDateMode = null;

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {

			specificTimeDateMode = df.parse(cache_date);

		} catch (ParseException e) {

			e.printStackTrace();
			return true;

		}
		
		Calendar cal = Calendar.getInstance();

		Date dnow = cal.getTime();
		
		return specificTimeDateMode.getTime() - dnow.getTime() <=0;
		
	}
	
	/**
	 * 
	 * <br/>功能简述:在后台线程中根据图片网络url拉取图片，存储到本地文件（sd卡）
	 * <br/>参数说明: @param context
	 * <br/>参数说明: @param imgUrl
	 * <br/>参数说明: @param imagePath
	 */
	public static void loadImage(final Context context, final String imgUrl, final String imagePath) { 

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// 加载网络图片   
					URL url = new URL(imgUrl);
					URLConnection conn = url.openConnection();
					conn.connect();
					BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
					Bitmap bitmap = BitmapFactory.decodeStream(bis);
					// 保存到本地缓存文件夹
					if (null != bitmap) {
						Utils.saveImage(imagePath, bitmap);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}
	
	/**
	 * 保存BitMap为指定名字的文件
	 * @param imagePath
	 * @param bm
	 */
	public static void saveImage(String imagePath, Bitmap bm) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality of 70; the data is PNG whatever
		// extension imagePath carries.
		bm.compress(Bitmap.CompressFormat.PNG, 70, baos);
		byte[] buffer = baos.toByteArray();
		File f = new File(imagePath);
		// 判断文件夹是否存在
		// 获得父目录
		File parentFile = f.getParentFile();
		// Creates the missing parent directories before createNewFile, which fails without them.
		if (!parentFile.exists())
			parentFile.mkdirs();
		try {
			// 创建文件
			f.createNewFile();
			// 保存的路径
			FileOutputStream fos = new FileOutputStream(imagePath);
			// 写到本地
			fos.write(buffer);
			fos.flush();
			// 关闭流
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * <br/>功能简述: 获取本地广告栏图片，缓存在SDcard目录上
	 * <br/>参数说明: @param img_url
	 * <br/>参数说明: @return
	 * <br/>返   回 值: Drawable
	 */
	public static Drawable getLocalPic(String img_url) {
		
		File file = new File(img_url);

        // Gives null when no file exists at the path; createFromPath may also return null for a
        // file it cannot decode.
        return file.exists() ? Drawable.createFromPath(file.getPath()) : null;
    }
	
	/**
	 * 
	 * <br/>功能简述:根据自定义宽度生成带宽高参数的图片url
	 * <br/>参数说明: @param img_url
	 * <br/>参数说明: @param img_width
	 * <br/>参数说明: @param isLimitHeight
	 * <br/>参数说明: @return
	 * <br/>返   回 值: String
	 */
	public static String getCustomWidthImgUrl(String img_url, int img_width, boolean isLimitHeight) {
		
		// Reads the size from a "_sizeWxH" tag and defaults to 400x400 when there is none. With no
		// tag, urlImgWidth stays 0, so any non-negative width appends "?width=400&height=400".
		if (null != img_url) {
			int urlImgWidth = 0;
			String regstr = "_size[\\d]+x[\\d]+";
			String[] sizeParts = { "400", "400" };
			Pattern patternForImg = Pattern.compile(regstr,	Pattern.CASE_INSENSITIVE);
			Matcher matcher = patternForImg.matcher(img_url);
			if (matcher.find()) {
				sizeParts = matcher.group(0).replace("_size", "").split("x");
				urlImgWidth = Integer.valueOf(sizeParts[0]);
			}
			// Caps the requested width at 640.
			img_width = img_width >= 640 ? 640 : img_width;
			if (urlImgWidth <= img_width) {
				img_url += "?width=" + sizeParts[0] + "&" + "height=" + sizeParts[1];
			} else {
				// Scales the height by the URL's aspect ratio. For "_size800x600" with img_width
				// 720: the width is capped to 640, 800 > 640, so height = 600/800 * 100 * 640 /
				// 100 = 480, or 838 when isLimitHeight is set.
				int height = (int) (Float.valueOf(sizeParts[1]) / Float
						.valueOf(sizeParts[0])
						* 100.0F
						* img_width
						/ 100.0F);
				if (isLimitHeight) {
					img_url += "?width=" + img_width + "&" + "height="
							+ (int) (img_width * Constans.MAGAZINE_LENGTH_WIDTH_RATIO);
				} else {
					img_url += "?width=" + img_width + "&" + "height=" + height;
				}
			}
		}
		return img_url;
	}
	
}
