/*
 * Drives the discovery screen: a pull-to-refresh list of user photo groups and ads, filled from
 * PuzzlesAsynTask as a map with "users" and "ads" lists. processLogic shows the copy stored under
 * "photoGroup" at once, starts a network fetch, registers the message receiver and runs the
 * version check, which may offer an update through UpdateService. The first successful fetch in a
 * process overwrites the stored copy. adSDK is created in processLogic and its banner starts in
 * onResume and stops in onPause.
 */
package com.fenmevel.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.galvizo.mobile.tracking.api.Countly;

import com.alibaba.fastjson.JSON;
import com.fenmevel.R;
import com.fenmevel.adapter.DiscoveryAdapter;
import com.fenmevel.adplatformsdk.framework.AdPlatform;
import com.fenmevel.model.MessageVo;
import com.fenmevel.model.PhotoGroupVo;
import com.fenmevel.service.UpdateService;
import com.fenmevel.task.CheckVersion;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.Itask;
import com.fenmevel.task.PuzzlesAsynTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.util.Utils;
import com.fenmevel.view.PullToRefreshBase;
import com.fenmevel.view.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryActivity extends BaseActivity {

	private PullToRefreshListView mPullToRefreshScrollView;
	private ListView discoveryList;

	private PuzzlesAsynTask mPuzzlesAsynTask;

	private List<PhotoGroupVo> mUserList;
	private List<PhotoGroupVo> mPhotoGroupList;
	RelativeLayout.LayoutParams GylayoutParams;

	private DiscoveryAdapter discoveryAdapter;
	/**
	 * Static, so only the first successful fetch in the whole process is written to local storage;
	 * later refreshes only update the screen.
	 */
	public static boolean isfirstload = true;

	private AdPlatform adSDK; // 统一入口

	String img_url[] = { "2130837536", };

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_discovery);
	}

	@Override
	protected void findViewById() {
		mPullToRefreshScrollView =(PullToRefreshListView) findViewById(R.id.sv_discovery);
		discoveryList = mPullToRefreshScrollView.getRefreshableView();
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void processLogic() {

		Countly countly = Countly.sharedInstance();
		countly.init(this);

		adSDK = AdPlatform.initADSdk();

		// Both lists may still be null here; the adapter gets real data later through
		// setUserAndAdList.
		discoveryAdapter = new DiscoveryAdapter(this, adSDK, mUserList,
				mPhotoGroupList);
		discoveryList.setAdapter(discoveryAdapter);
		mPullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						if (Utils.hasNetwork(DiscoveryActivity.this)) {
							getPhotoGroup();
						} else {
							Toast.makeText(DiscoveryActivity.this,
									getString(R.string.net_unavailable), 0)
									.show();
							// No task runs on this path, so the pull indicator has to be closed
							// here.
							mPullToRefreshScrollView.onRefreshComplete();
						}

					}
				});
		if (Utils.hasNetwork(this)) {
			getPhotoGroup();
		} else {
			Toast.makeText(this, getString(R.string.net_unavailable), 0).show();
			mPullToRefreshScrollView.onRefreshComplete();
		}
		// The cached copy is applied in this same main-thread pass, so a fetch result started
		// above can only arrive after it and then overwrites it.
		String jsonData = Utils.readJsonFromLocal(this, "photoGroup");
		if (!TextUtils.isEmpty(jsonData)) {
			try {
				JSONObject object = new JSONObject(jsonData);
				String usersJson = object.getString("users");
				mUserList = JSON.parseArray(usersJson, PhotoGroupVo.class);
				String adsJson = object.getString("ads");
				mPhotoGroupList = JSON.parseArray(adsJson, PhotoGroupVo.class);
				discoveryAdapter.setUserAndAdList(mUserList, mPhotoGroupList);
				discoveryAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		registerBoradcastReceiver();

		// 检查版本更新
		if (Utils.hasNetwork(this)) {
			String version = Utils.getVersionName(this);
			String channelCode = Utils.getChannelCode(this);
			new CheckVersion(new Itask() {

				@Override
				public void beforeTask() {
				}

				@Override
				public void afterTask(Object obj) {
					// A null result means no update dialog is shown.
					if (obj != null) {
						@SuppressWarnings("unchecked")
						final Map<String, String> map = (HashMap<String, String>) obj;
						String newversiontips = map.get("newversiontips");
						final String downloadurl = map.get("downloadUrl");
						new AlertDialog.Builder(DiscoveryActivity.this)
								.setTitle("版本升级")
								.setMessage(newversiontips)
								.setPositiveButton("立即升级",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// UpdateService gets the download URL as the
												// "downloadUrl" extra; "下次再说" only closes the
												// dialog.
												Intent iService = new Intent(
														DiscoveryActivity.this,
														UpdateService.class);
												iService.putExtra(
														"downloadUrl",
														downloadurl);
												startService(iService);
											}
										}).setNegativeButton("下次再说", null)
								.create().show();
					}
				}
			}).execute(version, channelCode);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration made at the end of processLogic.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * 图库
	 */
	private void getPhotoGroup() {
		// Same guard as elsewhere: a pull during a running fetch starts no second task.
		if (mPuzzlesAsynTask == null
				|| mPuzzlesAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			mPuzzlesAsynTask = new PuzzlesAsynTask();
			mPuzzlesAsynTask.setListener(mPuzzlesAsynTaskListener);
			TaskParams params = new TaskParams();
			mPuzzlesAsynTask.execute(params);
		}

	}

	private TaskListener mPuzzlesAsynTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, Object result) {
			// A null result keeps the current lists, yet the refresh indicator below is still
			// closed.
			if (result != null) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> maps = (HashMap<String, Object>) result;
				mUserList = (List<PhotoGroupVo>) maps.get("users");
				mPhotoGroupList = (List<PhotoGroupVo>) maps.get("ads");
				discoveryAdapter.setUserAndAdList(mUserList, mPhotoGroupList);
				discoveryAdapter.notifyDataSetChanged();
				/************************** 存本地 ************************/
				if (isfirstload) {
					if (maps != null) {
						// The whole map, both "users" and "ads", is stored, the same shape the
						// cached read in processLogic expects.
						String photoGroupJson = JSON.toJSONString(maps);
						if (DiscoveryActivity.this != null) {
							Utils.saveJsontoLocal(DiscoveryActivity.this,
									photoGroupJson, "photoGroup");
						}
					}
					isfirstload = false;
				}
				/************************** 存本地 ************************/
			}
			mPullToRefreshScrollView.onRefreshComplete();
		}

		@Override
		public String getName() {
			return "PuzzlesAsyn";
		}

	};
	/**
	 * 广播监听
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Only message type "0" is singled out, and it returns early; other types fall through
			// with no action.
			if (intent.getAction().equals("message_receive_action")) {
				MessageVo msg = (MessageVo) intent
						.getSerializableExtra("msg");
				if(msg!=null){
					String maintype = msg.getMaintype();
					// 如果消息类型为零，则不提示
					if (("0").equals(maintype)) {
						return;
					} else if (("1").equals(maintype)) {
					}
				}
			}
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// The priority takes effect only for ordered broadcasts of this action.
		myIntentFilter.addAction("message_receive_action");
		// 注册广播
		myIntentFilter.setPriority(9999);
		// Registered in processLogic and unregistered in onDestroy.
		Utils.registerAppReceiver(this, mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onPause() {
		// adSDK is set in processLogic, so these banner calls rely on it having run first.
		adSDK.stopBunner();
		super.onPause();
	}

	@Override
	protected void onResume() {
		adSDK.startBunner();
		super.onResume();
	}
}
