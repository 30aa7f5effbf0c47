/*
 * Process-wide Application that sets up shared state when the app starts. onCreate stores the
 * instance and context in static fields, starts the Baidu map manager with the key, and opens the
 * "ISS" preferences. Its map and list fields and three type ints are plain shared slots that other
 * code reads and writes through getters and setters. The nested listener shows toasts for map
 * network and permission errors, and it clears m_bKeyRight when the key is rejected. getInstance,
 * sp and context stay null until onCreate has run.
 */
package com.fenmevel.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.fenmevel.model.FocusImage;
import com.fenmevel.model.GameInfoVo;

import java.util.ArrayList;
import java.util.HashMap;

public class FenmevelApplication extends Application {
	
	/**
	 * Key passed to BMapManager.init on every initEngineManager call; a rejection arrives as
	 * permission code 300 in MyGeneralListener.
	 */
	public static final String strKey = "YOUR_BAIDU_MAP_KEY"; // 百度地图
	public static SharedPreferences sp;
    private static FenmevelApplication mInstance=null;
    /**
     * Starts true and is set to false only by onGetPermissionState on code 300; nothing in this
     * class sets it back.
     */
    public boolean m_bKeyRight = true;
	public BMapManager mBMapManager = null;
	
	public HashMap<Integer, ArrayList<GameInfoVo>> hashMap;
	public HashMap<Integer, ArrayList<GameInfoVo>> hashMapList;
	public ArrayList<GameInfoVo> list;
	public ArrayList<FocusImage> listFocus;
	public static String rightLablStr;
	public static Context context;
	
	public static StringBuffer trendsStatisticsSB = new StringBuffer();	
	
	public HashMap<Integer, ArrayList<GameInfoVo>> getHashMapList() {
		return hashMapList;
	}

	public void setHashMapList(
			HashMap<Integer, ArrayList<GameInfoVo>> hashMapList) {
		this.hashMapList = hashMapList;
	}
	public int recommType;
	
	
	public int getRecommType() {
		return recommType;
	}
	public void setRecommType(int recommType) {
		this.recommType = recommType;
	}
	public int listType;
	public int playType;

	public int getPlayType() {
		return playType;
	}
	public void setPlayType(int playType) {
		this.playType = playType;
	}
	
	public int getListType() {
		return listType;
	}
	public void setListType(int listType) {
		this.listType = listType;
	}
	
	public SharedPreferences getSp() {
		return sp;
	}
	
@Override
public void onCreate() {
	super.onCreate();   
    // Must be set before initEngineManager, because the failure toast there reaches the
    // application context through getInstance().
    mInstance=this;
    context = this;
    initEngineManager(this);
    sp = getSharedPreferences("ISS", MODE_PRIVATE);
   
}

	public HashMap<Integer, ArrayList<GameInfoVo>> getHashMap() {
		return hashMap;
	}
		public void setHashMap(HashMap<Integer, ArrayList<GameInfoVo>> hashMap) {
		this.hashMap = hashMap;
	}
		public ArrayList<FocusImage> getListFocus() {
			return listFocus;
		}
		public void setListFocus(ArrayList<FocusImage> listFocus) {
			this.listFocus = listFocus;
		}
		public ArrayList<GameInfoVo> getList() {
			return list;
		}
		public void setList(ArrayList<GameInfoVo> list) {
			this.list = list;
		}
		

	/**
	 * Destroying and nulling the manager means a later initEngineManager call builds a new
	 * BMapManager instead of reusing a destroyed one.
	 */
	@Override
	public void onTerminate() {
		if (mBMapManager != null) {
			mBMapManager.destroy();
			mBMapManager = null;
		}
		super.onTerminate();
	}

	public void initEngineManager(Context context) {
		// An existing manager is reused, but init is still called with the key each time this
		// method runs.
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}
		if (!mBMapManager.init(strKey, new MyGeneralListener())) {
			Toast.makeText(getInstance().getApplicationContext(), "BMapManager  初始化错误!",
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Returns null if called before onCreate; the listener callbacks depend on it being set.
	 */
	public static FenmevelApplication getInstance()
    {
        return mInstance;
    }
	
	
	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// Only codes 2 and 3 produce a toast; any other network state code is ignored.
			if (iError == 2) {
				Toast.makeText(FenmevelApplication.getInstance()
						.getApplicationContext(), "您的网络出错啦！",
						Toast.LENGTH_LONG).show();
			} else if (iError == 3) {
				Toast.makeText(FenmevelApplication.getInstance()
						.getApplicationContext(), "输入正确的检索条件！",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Only code 300 is handled; it shows a toast and marks the key as wrong on the shared
			// instance.
			if (iError == 300) {
				// 授权Key错误：
				Toast.makeText(FenmevelApplication.getInstance()
						.getApplicationContext(), 
						"请在 DemoApplication.java文件输入正确的授权Key！",
						Toast.LENGTH_LONG).show();
				FenmevelApplication.getInstance().m_bKeyRight = false;
			}
		}
	}

}
