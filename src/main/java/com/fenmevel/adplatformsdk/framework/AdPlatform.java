/*
 * A single shared instance turns cached ad JSON and cached images into views for a host app.
 * welcomePage uses a timestamp in shared preferences to choose between a network refresh through
 * OpenConfigService and reuse of the saved config. isExistLoadingAD loads the first loading-page
 * ad and its image into fields that getLoadingPageImageView reads, so it must be called first.
 * getBannerView builds an endlessly scrolling gallery with one dot per cached image, and
 * startBunner/stopBunner drive its auto-advance through a Timer that posts to a Handler.
 */
package com.fenmevel.adplatformsdk.framework;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenmevel.adplatformsdk.adapter.ActiveImgAdapter;
import com.fenmevel.adplatformsdk.cusview.ActiveGallery;
import com.fenmevel.adplatformsdk.model.AdModel;
import com.fenmevel.adplatformsdk.model.Config;
import com.fenmevel.adplatformsdk.utils.Constans;
import com.fenmevel.adplatformsdk.utils.ParserJsonUtils;
import com.fenmevel.adplatformsdk.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdPlatform {

	/**
	 * Created with the class, together with its Handler field, so the handler binds to the looper
	 * of the thread that first loads this class.
	 */
	private static AdPlatform adPlatform = new AdPlatform();
	private String mainADJsonData;
	private static List<AdModel> mainADList;
	private static List<AdModel> loadingADList;
	private static SharedPreferences sp;
	private String loadingADJsonData;
	private static final int CHANGE_BANNER = 1;
	private Timer timer;
	private ActiveGallery showImgGy;
	public static boolean isRunning;
	//空白图片的点 
	ImageView[] dotsIv;
	//点
	ImageView dotIv;
	/**
	 * Set by isExistLoadingAD; getLoadingPageImageView returns a view only while it is non-null.
	 */
	private Drawable drawable;
	
	private AdPlatform(){}
	
	public static AdPlatform initADSdk(){
		return adPlatform;
	}
	
	public void welcomePage(Context context){
		try {
			sp = context.getSharedPreferences("sp_adsdk", Context.MODE_PRIVATE); 
			long recentlyTime = sp.getLong("sp_recently_time", 0);
			if ( Utils.hasNetwork(context) ) {
				// A stored time of 0 means never fetched or reset below. Either that or a time
				// more than TIME_24_HOURS_MILLIS old triggers a full refresh; otherwise the saved
				// config is reused and only the ad lists are requested again.
				if( recentlyTime==0 || Constans.CURRENT_TIME > (recentlyTime + Constans.TIME_24_HOURS_MILLIS) ){
					OpenConfigService.getConfigDate(context);
				}else{
					String jsonData = Utils.readJsonFromLocal(context, "config_json_fn");
					if( jsonData != null && !"".equals(jsonData) ){
						Config config = ParserJsonUtils.parserConfigJson(context, jsonData);
						OpenConfigService.getADListData(context, config);
					} else {
						// With no usable saved config, the image cache path is removed and the
						// timestamp is reset to 0, so the next call with network fetches the
						// config again.
						String cachePath = "";
						if ("mounted".equals(android.os.Environment.getExternalStorageState())) {
							cachePath = Utils.getExternalCacheDir(context).getPath() + "/ImageCache4AD" ;
						} else {
							cachePath = context.getCacheDir().getPath() + "/ImageCache4AD";
						}
						File file = new File(cachePath);
						if( file.exists() )file.delete();
						SharedPreferences.Editor edit = sp.edit();
						edit.putLong("sp_recently_time", 0);
						edit.commit();
					}
				}
			} else {
				// When offline, the main ad list is restored from the last saved JSON; this local
				// variable shadows the field of the same name.
				String mainADJsonData = Utils.readJsonFromLocal(context, "main_json_filename");
				if( mainADJsonData != null && !"".equals(mainADJsonData) ){
					mainADList = ParserJsonUtils.parserADJson(context, mainADJsonData);
				}
				if( loadingADJsonData != null && !"".equals(loadingADJsonData) ){
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("null")
	public boolean isExistLoadingAD(Context context){
		try {
			loadingADJsonData = Utils.readJsonFromLocal(context, "loading_json_filename");
			if( loadingADJsonData != null && !"".equals(loadingADJsonData) ){
				loadingADList = ParserJsonUtils.parserADJson(context, loadingADJsonData);
				if( loadingADList != null ){
					File cacheDir = Utils.getDiskCacheDir(context, "ImageCache4AD");
					String path = cacheDir.getAbsolutePath().concat(File.separator).concat("loading_json_filename" + loadingADList.get(0).getAd_id() + ".jpg");
					// Canonical-path containment stops an ad id that contains segments such as
					// ".." from reading outside the cache directory.
					drawable = isInsideDir(cacheDir, new File(path)) ? Utils.getLocalPic(path) : null;
					if( drawable!=null )return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@SuppressWarnings("null")
	public ImageView getLoadingPageImageView(final Context context, final Class<?> webViewClass, final String urlExtraKey, final String fromLoadingAdExtraKey, final Handler mHandler){
		try {
			if( loadingADJsonData != null && !"".equals(loadingADJsonData) && drawable!=null){
				final AdModel adModel = loadingADList.get(0);
				int width = Utils.getMobileWidth(context);
				int height = Utils.getMobileHeight(context);
				ImageView imageView = new ImageView(context);
				imageView.setImageDrawable(drawable);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A click on an ad with no link does nothing. With a link, it opens
						// webViewClass with the URL and a flag value of 1 under the caller's extra
						// keys, then sends what 101 with arg1 -1 to the caller's handler.
						if( adModel.getAd_link()!=null && !"".equals(adModel.getAd_link())){
							Intent it = new Intent(context,webViewClass);
							it.putExtra(urlExtraKey, adModel.getAd_link());
							it.putExtra(fromLoadingAdExtraKey, 1);
							context.startActivity(it);
							Message msg = new Message();
							msg.what = 101;//点击图片消失
							msg.arg1 = -1;
							mHandler.sendMessage(msg);
						}
					}
				});
				return imageView;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns null when there is no saved main JSON, when none of its images are cached, or when
	 * an exception is thrown.
	 */
	public View getBannerView(final Context context, final Class<?> webViewClass, final String urlExtraKey) {
		RelativeLayout bannerLayout = null;
		try {
			mainADJsonData = Utils.readJsonFromLocal(context, "main_json_filename");
			if( mainADJsonData != null && !"".equals(mainADJsonData) ){
				mainADList = ParserJsonUtils.parserADJson(context, mainADJsonData);
				final List<Drawable> imagList = new ArrayList<Drawable>();
				final List<AdModel> shownADList = new ArrayList<AdModel>();
				String cachePath = "";
				if ("mounted".equals(android.os.Environment.getExternalStorageState())) {
					cachePath = Utils.getExternalCacheDir(context).getPath() + "/ImageCache4AD/" ;
				} else {
					cachePath = context.getCacheDir().getPath() + "/ImageCache4AD/";
				}
				// Only ads whose image file exists are shown. imagList and shownADList are filled
				// together, so index i in one matches index i in the other.
				for(int i = 0; i< mainADList.size(); i++){
					String adID = mainADList.get(i).getAd_id();
					String imagePath = cachePath + adID + ".jpg";
					File file = new File(imagePath);
					if( file.exists() && isInsideDir(new File(cachePath), file) ){
						Drawable img = Utils.getLocalPic(imagePath);
						imagList.add(img);
						shownADList.add(mainADList.get(i));
					}
				}
				showImgGy = new ActiveGallery(context);
				//显示在自动轮换窗口添加的图片
				ActiveImgAdapter mAdapter = new ActiveImgAdapter(context,imagList);
				//为轮换窗口设置Adapter
				showImgGy.setAdapter(mAdapter);
				if( mainADList.size() > 1 ){
					// Starts deep in the endless range so the user can also swipe left. With 3
					// images this gives position 1500, and 1500 % 3 = 0 keeps the first image and
					// the first dot in step.
					showImgGy.setSelection(imagList.size() * 500, false);
					isRunning = true;
				}
				// This return comes before any listener that divides by imagList.size() is
				// attached.
				if( imagList.size() < 1 ){
					return null;//没有可显示的图片
				}
				bannerLayout = new RelativeLayout(context);
				LinearLayout dotLayout = new LinearLayout(context);
				dotsIv = new ImageView[imagList.size()];//动态空白点数组
				for (int i = 0; i < imagList.size(); i++) {
					dotIv = new ImageView(context);
					dotIv.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, 
							ViewGroup.LayoutParams.WRAP_CONTENT));
					dotsIv[i] = dotIv;
					// Dot drawables are looked up by name in the host app's package, so the host
					// must ship ad_dot_hui and ad_dot_hei. The first dot starts out as the
					// selected one.
					if( i == 0 ){
						dotsIv[i].setBackgroundResource(context.getResources().getIdentifier("ad_dot_hui", "drawable", context.getPackageName()));
					}else{
						dotsIv[i].setBackgroundResource(context.getResources().getIdentifier("ad_dot_hei", "drawable", context.getPackageName()));
					}
					dotLayout.addView(dotIv);
				}
				showImgGy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Wrapping positions map back to shownADList; e.g. position 1501 with 3
						// images is ad 1.
						AdModel adModel = shownADList.get(position % imagList.size());
						String url = adModel.getAd_link();
						String ssn_id = adModel.getSsn_id();
						String ad_id = adModel.getAd_id();
						String task_id = adModel.getTask_id();
						String ad_position = adModel.getAd_position();
						if( url!=null && !"".equals(url)){
							Intent mIntent = new Intent(context, webViewClass);
							mIntent.putExtra(urlExtraKey, url);
							context.startActivity(mIntent);
						}
					}
				});
				showImgGy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Every dot is first set to the selected drawable, then every dot other
						// than position % count is switched back, which leaves exactly one
						// highlighted.
						for (int i = 0; i < dotsIv.length; i++) {
							dotsIv[i].setBackgroundResource(context.getResources().getIdentifier("ad_dot_hui", "drawable", context.getPackageName()));
			                if(position % imagList.size() != i){
			                	dotsIv[i].setBackgroundResource(context.getResources().getIdentifier("ad_dot_hei", "drawable", context.getPackageName()));
			                }
			            }
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				showImgGy.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch(event.getAction()){
						case MotionEvent.ACTION_DOWN:
							break;
						case MotionEvent.ACTION_MOVE:
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							break;
						}
						return false;
					}
					
					
				});
				
				// The height is integer math on the screen width: 1080 gives 1080/3*2 = 720, and
				// 1000 gives 333*2 = 666.
				RelativeLayout.LayoutParams gylayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (Utils.getMobileWidth(context)/3*2)); 
				RelativeLayout.LayoutParams dotlayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
				showImgGy.setLayoutParams(gylayoutParams);
				bannerLayout.addView(showImgGy);
				
				dotlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				dotlayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				dotLayout.setPadding(5, 5, 5, 5);
				dotLayout.setLayoutParams(dotlayoutParams);
				bannerLayout.addView(dotLayout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bannerLayout;
	}
	
	/**
	 * The directory path gets a trailing separator, so a file in a sibling such as
	 * "ImageCache4ADx" does not count as inside "ImageCache4AD". An IO failure counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	public void stopBunner(){
	    if(timer != null){
	     timer.cancel();
	     timer = null;
	    }
	}

	/**
	 * Advances the banner every 4500 ms, starting after 4500 ms. Ticks are ignored until
	 * getBannerView has created the gallery.
	 */
	public void startBunner(){
	    timer = new Timer();
	    timer.schedule(new MyTask(), 4500, 4500);
	}
	
	class MyTask extends TimerTask{
	    @Override
	    public void run() {
	     // This runs on the Timer's thread, so it only posts a message, and the gallery is moved
	     // on the handler's thread.
	     mHandler.sendEmptyMessage(CHANGE_BANNER);  
	    }
	}
	 
	private Handler mHandler = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
	     switch (msg.what) {
	     case CHANGE_BANNER:
	      // A right D-pad key event moves the gallery one item forward, and the selection change
	      // updates the dots.
	      if(showImgGy != null)showImgGy.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,null);
	      break;
	     }
	    }
	};

}
