/*
 * Fetches the SDK config and the two ad lists on background threads, then stores the JSON and the
 * ad images locally for AdPlatform to read. getConfigDate saves the config, records the fetch time
 * used by AdPlatform's 24-hour check, and then calls getADListData. getADListData fetches the
 * loading-page and main ad lists, saves each list that passes its checks, and hands it to
 * saveImage4Local to download missing images.
 */
package com.fenmevel.adplatformsdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenmevel.adplatformsdk.model.AdModel;
import com.fenmevel.adplatformsdk.model.Config;
import com.fenmevel.adplatformsdk.utils.Constans;
import com.fenmevel.adplatformsdk.utils.ParserJsonUtils;
import com.fenmevel.adplatformsdk.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class OpenConfigService {

	private static SharedPreferences sp;
	/**
	 * 获取SDK的配置参数，从服务器上动拉取
	 * @param context
	 */
	public static synchronized void getConfigDate(final Context context){
		// The synchronized lock covers only starting this thread; the fetch itself runs on the new
		// thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					String params = Utils.getCommonlyParam(context,2,1);
					String configURL = Constans.AD_BASE_URL + params;
					String jsonData = Utils.getJsonStr2Get(configURL);
					sp = context.getSharedPreferences("sp_adsdk", Context.MODE_PRIVATE); 
					if( !TextUtils.isEmpty(jsonData) ){
						Config config = ParserJsonUtils.parserConfigJson(context, jsonData);
						// The config and timestamp are saved only if the JSON parses into a
						// Config, so after a failed parse the stale time stays and the next
						// welcomePage with network tries again.
						if( config != null ){
							Utils.saveJsontoLocal(context, jsonData, "config_json_fn");
							SharedPreferences.Editor edit = sp.edit();
							edit.putLong("sp_recently_time", Constans.CURRENT_TIME);
							edit.commit();
							getADListData(context, config);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 获取广告列表数据数据，从服务器上动拉取
	 * @param context
	 * @param config
	 */
	public static void getADListData(final Context context,Config config){
		// URLs are built on the caller's thread; both lists use the same API URL and parameters
		// and differ only in ag_id.
		String params = Utils.getCommonlyParam(context,10,1);
		final String loadingPageURL = config.getApi_url() + params + "&ag_id=" + "30";
		final String mainPageURL = config.getApi_url() + params + "&ag_id=" + "32";
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String loadingADJson = Utils.getJsonStr2Get(loadingPageURL);
					String mainADJson = Utils.getJsonStr2Get(mainPageURL);
					List<AdModel> loadingADList;
					List<AdModel> mainADList;
					if( !TextUtils.isEmpty(loadingADJson) ){
						loadingADList = ParserJsonUtils.parserADJson(context, loadingADJson);
						// The loading list is kept only if its first ad has an id, because
						// AdPlatform looks up the image by that id.
						if( loadingADList != null && loadingADList.size()>0
								&& loadingADList.get(0).getAd_id()!=null){
							Utils.saveJsontoLocal(context, loadingADJson, "loading_json_filename");
							saveImage4Local(context , loadingADList, 0);
						}
					}
					if( !TextUtils.isEmpty(mainADJson) ){
						mainADList = ParserJsonUtils.parserADJson(context, mainADJson);
						if( mainADList != null && mainADList.size()>0 ){
							Utils.saveJsontoLocal(context, mainADJson, "main_json_filename");
							saveImage4Local(context , mainADList, 1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 保存广告图片到本地
	 * @param context
	 * @param mADList
	 * @param type
	 */
	private static synchronized void saveImage4Local(Context context , List<AdModel> mADList,int type){
		if( mADList != null && mADList.size() > 0 ){
			// The loop ends at the first ad without an id, so the ads after it are skipped as
			// well.
			for( int i = 0; i< mADList.size() && mADList.get(i).getAd_id()!=null; i++){
				String filename ;
				// Type 0 prefixes the name to match AdPlatform.isExistLoadingAD. Main ads use the
				// bare id, which is the name getBannerView reads.
				if( type == 0 ){
					filename = "loading_json_filename" + mADList.get(i).getAd_id();
				}else{
					filename = mADList.get(i).getAd_id();
				}
				if( filename != null && !"".equals(filename) ){
					File cacheDir = Utils.getDiskCacheDir(context, "ImageCache4AD");
					String filePath = cacheDir.getAbsolutePath().concat(File.separator).concat(filename + ".jpg");
					String imgUrl = mADList.get(i).getAd_url();
					File file = new File(filePath);
					if( !isInsideDir(cacheDir, file) ){
						continue;
					}
					// Existing files are not downloaded again, so an image stays cached under its
					// ad id until the file is removed.
					if( !file.exists() ){
						Utils.loadImage(context, imgUrl, filePath);
						}
				}
			}
		}
	}

	/**
	 * Same containment rule as in AdPlatform: the file's canonical path must start with the
	 * directory's canonical path plus a separator, and an IO error counts as outside.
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
}
