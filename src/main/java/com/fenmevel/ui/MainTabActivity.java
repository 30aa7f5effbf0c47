/*
 * Hosts a four-tab main screen whose tabs each show an activity started from an Intent, keeps the
 * WebsocketService running, and records usage figures for each session. onCreate builds the tab
 * indicators and attaches them to the TabHost, then starts the service. It logs in automatically
 * when a stored email and password exist and the network is up. It also queues background jobs
 * that resend a saved analysis record and upload saved exception text. The tab listener counts
 * visits in static Constant counters and sends the user tab to LoginActivity when credentials are
 * missing. Message broadcasts show a red dot and either a toast with a beep or a notification.
 * onDestroy saves the session record locally and ends the process.
 */
package com.fenmevel.ui;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenmevel.R;
import com.fenmevel.db.MessageDao;
import com.fenmevel.model.ActionInfo;
import com.fenmevel.model.ClientInfo;
import com.fenmevel.model.MessageVo;
import com.fenmevel.model.MobileInfo;
import com.fenmevel.model.UserInfo;
import com.fenmevel.model.UserVo;
import com.fenmevel.service.WebsocketService;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.LoginAsynTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.util.AnimCommon;
import com.fenmevel.util.Constant;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;
import com.fenmevel.util.StatisticsUtils;
import com.fenmevel.util.ThreadPoolManager;
import com.fenmevel.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主activity 包含广场  推荐 事件 和用户四个模块
 */
public class MainTabActivity extends TabActivity {
	/**
	 * 1-based number of the selected tab; it starts at 2 to match setCurrentTab(1), whose
	 * zero-based index 1 is TAB2.
	 */
	private int CURRENT_TAB = 2;
	/**
	 * Tag to fall back to when the user tab is refused; it is never set to TAB4, so after a visit
	 * to TAB4 it still names the tab shown before.
	 */
	private String LAST_TAB = "TAB2";
	private LoginAsynTask loginTask;
	private String email;
	private String password;
	private Intent mService;
	private TabHost mTabHost;
	private Intent tab1Intent;
	private Intent tab2Intent;
	private Intent tab3Intent;
	private Intent tab4Intent;
	private TabWidget tabWidget;
	private LinearLayout tabIndicator1;
	private LinearLayout tabIndicator2;
	private LinearLayout tabIndicator3;
	private LinearLayout tabIndicator4;
	/**
	 * Must equal the app's process name exactly, because isAppOnForeground compares it with
	 * running process names.
	 */
	private static final String packageName = "com.fenmevel";
	private ImageView redotIv;
	//用户sharepreferences
	private SharedPreferences userSp;
	/**
	 * Holds the lastCallstack file name and the isUploaded flag that the upload job in onCreate
	 * reads and sets.
	 */
	private SharedPreferences callstack_sp;
	TabHost.OnTabChangeListener mTabChangeListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			// An unknown tag leaves CURRENT_TAB at its previous value, so the switch below acts on
			// the last known tab.
			if (tabId.equals("TAB1")) {
				Utils.setStatisticsClick("home", "blinkfeedClick", "");
				CURRENT_TAB = 1;
			} else if (tabId.equals("TAB2")) {
				Utils.setStatisticsClick("home", "priorClick", "");
				CURRENT_TAB = 2;
			} else if (tabId.equals("TAB3")) {
				Utils.setStatisticsClick("home", "activityClick", "");
				CURRENT_TAB = 3;
			} else if (tabId.equals("TAB4")) {
				Utils.setStatisticsClick("home", "userClick", "");
				CURRENT_TAB = 4;
			}
			switch (CURRENT_TAB) {
			case 1:
				mTabHost.setCurrentTabByTag("TAB1");
				LAST_TAB = tabId;
				Constant.CATEGORY_COUNT++;
				break;
			case 2:
				mTabHost.setCurrentTabByTag("TAB2");
				LAST_TAB = tabId;
				Constant.RECOMMEND_COUNT++;
				break;
			case 3:
				mTabHost.setCurrentTabByTag("TAB3");
				LAST_TAB = tabId;
				Constant.EVENT_COUNT++;
				break;
			case 4:
				// Credentials are read fresh on every tap, so a login or logout done on another
				// screen takes effect on the next tap; null is the default here and
				// TextUtils.isEmpty treats null and "" alike.
				email = userSp.getString("user_mail", null);
				password = userSp.getString("password", null);
				if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
					mTabHost.setCurrentTabByTag("TAB4");
					Constant.USER_CENTER_COUNT++;
				} else {
					// Switching back to LAST_TAB fires this listener again with that tag, which
					// logs and counts it as a visit. Example: on TAB3 without credentials, a tap
					// on the user tab returns to TAB3, adds one to EVENT_COUNT and opens
					// LoginActivity.
					mTabHost.setCurrentTabByTag(LAST_TAB);
					Intent mIntent = new Intent(MainTabActivity.this,
							LoginActivity.class);
					startActivity(mIntent);
				}
				break;
			default:
				mTabHost.setCurrentTabByTag("TAB2");
				LAST_TAB = tabId;
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken first, so useTime in analysis() covers the whole setup.
		app_start_time = System.currentTimeMillis();
		setContentView(R.layout.ui_maintab);
		userSp = getSharedPreferences(
				Constant.USERSHAREDPREFERENCES, Context.MODE_PRIVATE);
		// user_id and birthday are read only here, so a later auto-login that rewrites them in
		// preferences does not change the analysis record for this session.
		user_id = userSp.getString("user_id", null);
		birthday = userSp.getString("birth", null);
		callstack_sp = getSharedPreferences(Constant.STACK_PREFERENCES, MODE_PRIVATE);
		tab1Intent = new Intent(this, FlipActivity.class);
		tab2Intent = new Intent(this, DiscoveryActivity.class);
		tab3Intent = new Intent(this, ActActivity.class);
		tab4Intent = new Intent(this, UserCenterActivity.class);
		// findTabView must run before setupIntent, because buildTabSpec needs the indicator views
		// and setupIntent assigns mTabHost, which later lines use.
		findTabView();
		setupIntent();
		// The listener is never removed, so Constant.tab_height is refreshed on every layout pass
		// of the tab bar.
		ViewTreeObserver vto = tabWidget.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Constant.tab_height = tabWidget.getMeasuredHeight();
			}
		});
		// Set before the change listener is attached, so this first selection is neither logged
		// nor counted.
		mTabHost.setCurrentTab(1);
		mTabHost.setOnTabChangedListener(mTabChangeListener);
		email = userSp.getString("user_mail", "");
		password = userSp.getString("password", "");
		// The service starts whether or not a login follows; a successful login starts it again in
		// mLoginTaskListener.
		mService = new Intent(this, WebsocketService.class);
		startService(mService);
		if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)
				&& Utils.hasNetwork(this)) {
			doLogin(email, password);

		}
		registerBoradcastReceiver();
		// Resends the analysis record saved by the last onDestroy; the result of
		// sendAnalysisToServer is ignored, so the local record is not cleared here.
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				String json = Utils.readJsonFromLocal(MainTabActivity.this,
						Constant.ANALYSIS_SAVE_TOLOCAL);
				if (!TextUtils.isEmpty(json)) {
					sendAnalysisToServer(json);

				}

			}
		});
		// Queued only when a network is present at creation; otherwise the saved exception waits
		// for a later launch.
		if (Utils.hasNetwork(this)) {
			ThreadPoolManager.getInstance().addTask(new Runnable() {
				@Override
				public void run() {
					// isUploaded turns true only when the reply's "result" field is the string
					// "200". An empty reply leaves it false, and a reply that is not JSON or has
					// no such key throws a JSONException that is printed, so the upload is tried
					// again on the next launch.
					boolean isUploaded=callstack_sp.getBoolean("isUploaded", false);
					if(!isUploaded){
						String uploadFileName=callstack_sp.getString("lastCallstack", null);
						if(uploadFileName!=null){
							String uploadData=Utils.readExceptionFromLocal(MainTabActivity.this, uploadFileName);
							RequestVo reqVo=new RequestVo();
							reqVo.requestDataMap=new HashMap<String,String>();
							reqVo.requestDataMap.put("exception", uploadData);
							reqVo.requestUrl=NetConfig.EXCEPTION_URL;
							String jsonData=NetUtil.post(reqVo);
							if (!TextUtils.isEmpty(jsonData)) {
								try {
									JSONObject jsonObj = new JSONObject(jsonData);
									String code = jsonObj.getString("result");
									if("200".equals(code)){
										Editor edit = callstack_sp.edit();
										edit.putBoolean("isUploaded", true);
										edit.commit();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

				}
			});
		}
	}

	/**
	 * Adding the tabs in order TAB1 to TAB4 gives them indexes 0 to 3, which setCurrentTab(1) in
	 * onCreate relies on.
	 */
	private void setupIntent() {
		this.mTabHost = getTabHost();
		mTabHost.addTab(buildTabSpec("TAB1", tabIndicator1, tab1Intent));
		mTabHost.addTab(buildTabSpec("TAB2", tabIndicator2, tab2Intent));
		mTabHost.addTab(buildTabSpec("TAB3", tabIndicator3, tab3Intent));
		mTabHost.addTab(buildTabSpec("TAB4", tabIndicator4, tab4Intent));

	}

	/**
	 * Combines a tag, a custom indicator view and an Intent whose activity TabHost shows as the
	 * tab's content.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, View indicator,
			Intent content) {
		return this.mTabHost.newTabSpec(tag)
				.setIndicator(indicator)
				.setContent(content);
	}

	/**
	 * The indicators are inflated with tabWidget as parent only for layout params, without
	 * attaching, because TabHost adds them itself. The getChildAt indexes depend on the layouts:
	 * tab_indicator has the image at 0 and the text at 1. The with_line layouts nest a
	 * LinearLayout at 1 holding image 0 and text 1. The redot layout has a RelativeLayout at 1
	 * whose child 1 is the red dot. Reordering those layouts breaks these casts. The fourth
	 * indicator gets no icon or text here.
	 */
	private void findTabView() {
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		tabIndicator1 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tabWidget, false);
		TextView tvTab1 = (TextView) tabIndicator1.getChildAt(1);
		ImageView ivTab1 = (ImageView) tabIndicator1.getChildAt(0);
		ivTab1.setBackgroundResource(R.drawable.selector_1);
		tvTab1.setText(getString(R.string.classify));

		tabIndicator2 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator_with_line, tabWidget, false);
		LinearLayout linear2 = (LinearLayout) tabIndicator2.getChildAt(1);
		TextView tvTab2 = (TextView) linear2.getChildAt(1);
		ImageView ivTab2 = (ImageView) linear2.getChildAt(0);
		ivTab2.setBackgroundResource(R.drawable.selector_2);
		tvTab2.setText(getString(R.string.recommend_magaz));

		tabIndicator3 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator_with_line, tabWidget, false);
		LinearLayout linear3 = (LinearLayout) tabIndicator3.getChildAt(1);
		TextView tvTab3 = (TextView) linear3.getChildAt(1);
		ImageView ivTab3 = (ImageView) linear3.getChildAt(0);
		ivTab3.setBackgroundResource(R.drawable.selector_3);
		tvTab3.setText(getString(R.string.activity));

		tabIndicator4 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator_with_redot, tabWidget, false);
		RelativeLayout linear4 = (RelativeLayout) tabIndicator4.getChildAt(1);
		redotIv = (ImageView) linear4.getChildAt(1);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every Back event returns true, both down and up, so the framework never finishes the
		// activity on its own; only a first, non-repeated down press counts toward exitApp.
		boolean flag = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				exitApp();
			}
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	/**
	 * Starts at 0, so the first Back press always shows the toast, since the current time minus 0
	 * exceeds 2000 ms.
	 */
	private long exitTime = 0;

	/**
	 * 双击退出
	 */
	private void exitApp() {
		// Two presses within 2000 ms exit. Example: a press at t shows the toast; a press at
		// t+1500 finishes, while one at t+2500 shows the toast again and restarts the window.
		if ((System.currentTimeMillis() - this.exitTime) > 2000) {
			Toast.makeText(this,
					this.getString(R.string.note_click_again_to_quit_app),
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			this.finish();
		}
	}

	@Override
	protected void onRestart() {
		// isLogout is set outside this class; after jumping to TAB2 it is turned back to false so
		// the jump happens once.
		if (isLogout) {
			mTabHost.setCurrentTabByTag("TAB2");
			isLogout = !isLogout;
		}
		// The red dot is shown when at least one message or notification is counted in MessageDao
		// and hidden at zero.
		int msgAndNotificationCount = MessageDao.getInstance(this)
				.queryMsgAndNotificationCount();
		if (msgAndNotificationCount >= 1)
			redotIv.setVisibility(View.VISIBLE);
		else
			redotIv.setVisibility(View.GONE);
		super.onRestart();
	}

	/**
	 * Public and static so other screens can ask for the jump to TAB2 on the next onRestart.
	 */
	public static boolean isLogout = false;

	/**
	 * 自动登陆
	 * 
	 * @param email
	 * @param password
	 */
	private void doLogin(String email, String password) {
		// Keeps to one login at a time: a new task starts only when none exists or the last one is
		// no longer RUNNING.
		if (loginTask == null
				|| loginTask.getStatus() != AsyncTask.Status.RUNNING) {
			loginTask = new LoginAsynTask();
			loginTask.setListener(mLoginTaskListener);
			TaskParams params = new TaskParams();
			params.put("email", email);
			params.put("password", password);
			loginTask.execute(params);
		}
	}

	/**
	 * A UserVo result means success: user data is saved and the service is started again. Any
	 * other result leaves stored data as it is.
	 */
	private TaskListener mLoginTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
		}

		@Override
		public void onPostExecute(GenericTask task, Object result) {
			if (result instanceof UserVo) {
				UserVo mUser = (UserVo) result;
				saveUserInfo(mUser);
				mService = new Intent(MainTabActivity.this,
						WebsocketService.class);
				startService(mService);
			} else if (result instanceof String) {
				if ("21302".equals((String) result)) {
				}
			}
		}

		@Override
		public String getName() {
			return "login";
		}

	};

	/**
	 * 保存登陆用户信息
	 * 
	 * @param mUser
	 */
	private void saveUserInfo(UserVo mUser) {
		// Keys are written exactly as spelled here, and any reader must use the same spellings;
		// email and password are not written. commit writes synchronously on the calling thread,
		// and is_auto_login is set to true.
		SharedPreferences.Editor edit = userSp.edit();
		edit.putString("user_id", mUser.getUser_id());
		edit.putString("username", mUser.getUsername());
		edit.putString("avata_url", mUser.getAvata_url());
		edit.putString("cover_url", mUser.getCover_url());
		edit.putString("need_confication", mUser.getNeed_confirmation());
		edit.putString("confication", mUser.getConfirmation());
		edit.putString("birth", mUser.getBorn_date());
		edit.putString("sex", mUser.getSex());
		edit.putString("user_bio", mUser.getBio());
		edit.putString("phone", mUser.getPhone());
		edit.putString("info_count", mUser.getInfo_count());
		edit.putString("favourites_count", mUser.getFavourites_count());
		edit.putString("friends_count", mUser.getFriends_count());
		edit.putString("followers_count", mUser.getFollowers_count());
		edit.putString("user_flower", mUser.getRate());
		edit.putBoolean("is_auto_login", true);
		edit.commit();
	}

	/**
	 * A transition stored in AnimCommon is applied only when both ids are nonzero, then cleared so
	 * it is used once.
	 */
	@Override
	protected void onPause() {
		if (AnimCommon.in != 0 && AnimCommon.out != 0) {
			super.overridePendingTransition(AnimCommon.in, AnimCommon.out);
			AnimCommon.clear();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Order matters: the receiver and service are released and the analysis record is saved
		// before killProcess, because the process ends there and later lines may not run.
		unregisterReceiver(mBroadcastReceiver);
		Intent mService = new Intent(this, WebsocketService.class);
		stopService(mService);
		// analysis
		app_end_time = System.currentTimeMillis();
		analysis();
		System.gc();
		Process.killProcess(Process.myPid());
		super.onDestroy();
	}

	/**
	 * Handles only "message_receive_action". Maintype "0" or "1" shows the red dot, and only "0"
	 * goes on to chat handling.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("message_receive_action")) {
				MessageVo msg = (MessageVo) intent.getSerializableExtra("msg");
				if (msg != null) {
					String maintype = msg.getMaintype();
					if ("0".equals(maintype) || "1".equals(maintype)) {
						if (redotIv.getVisibility() == View.GONE)
							redotIv.setVisibility(View.VISIBLE);
					}
					if ("0".equals(maintype)) {
						String from = msg.getFrom();
						// The sender is a JSON text parsed into a UserVo with fastjson.
						UserVo mUser = JSON.parseObject(from, UserVo.class);
						// Messages from the user currently open in chat (Constant.TO_CHAT_USER_ID)
						// return here with no toast or notification.
						String username = mUser.getUsername();
						String from_user_id = mUser.getUser_id();
						// 判断该消息是否是接收者和发送者之间的消息
						if (Constant.TO_CHAT_USER_ID != null
								&& from_user_id.equals(Constant.TO_CHAT_USER_ID)) {
							// 若两者相等 则进入聊天室时收到的消息处理
							return;
						}
						// 判断程序是否处于后台状态
						if (isAppOnForeground()) {
							// 程序处于前台 则只弹出toast 并播放提示音
							Toast.makeText(MainTabActivity.this,
									getString(R.string.receive_message),
									Toast.LENGTH_SHORT).show();
							playBeepSoundAndVibrate();
						} else {
							// 发送通知
							NotificationManager nm = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
							// This first Notification only carries the ticker, time and sound into
							// the Builder below, which builds the object actually posted.
							Notification n = new Notification(R.drawable.icon,
									getString(R.string.note_msg),
									System.currentTimeMillis());
							Intent mIntent = new Intent(MainTabActivity.this,
									MainTabActivity.class);
							// SINGLE_TOP with FLAG_ONE_SHOT opens this activity through the
							// notification, and the PendingIntent can be sent only once.
							mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							PendingIntent contentIntent = PendingIntent
									.getActivity(context, 0, mIntent,
											PendingIntent.FLAG_ONE_SHOT);
							n.flags = Notification.FLAG_AUTO_CANCEL;
							n.sound = Uri.parse("android.resource://"
									+ getPackageName() + "/2131034112");
							n = new Notification.Builder(MainTabActivity.this).setSmallIcon(R.drawable.icon)
									.setTicker(n.tickerText).setWhen(n.when).setSound(n.sound).setAutoCancel(true)
									.setContentTitle(getString(R.string.note_new_msg))
									.setContentText(new StringBuilder(String.valueOf(username)).append(
											context.getString(R.string.send_message))
											.toString()).setContentIntent(contentIntent).build();
							// Every chat notification uses the same id, R.string.app_name, so a
							// new one replaces the one already shown.
							nm.notify(R.string.app_name, n);
						}
					} else if ("5".equals(maintype)) {
					}
				}
			}
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("message_receive_action");
		// Priority affects only the order among receivers of an ordered broadcast.
		myIntentFilter.setPriority(9999);
		// 注册广播
		Utils.registerAppReceiver(this, mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Returns true only when a running process named exactly packageName has
	 * IMPORTANCE_FOREGROUND; a null process list gives false.
	 */
	private boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 接收到消息 手机播放提示音
	 */
	private void playBeepSoundAndVibrate() {
		// The first call creates the player and plays through initBeepSound. Later calls restart
		// the same player, which beepListener rewinds to 0 when it completes. If creation failed,
		// mediaPlayer stays null and the next message tries again.
		if (mediaPlayer != null) {
			mediaPlayer.start();
		} else {
			initBeepSound();
		}
	}

	/** 声音 */
	private MediaPlayer mediaPlayer;

	private final OnCompletionListener beepListener = new OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};
	private float BEEP_VOLUME = 10.0f;

	/**
	 * A raw resource lives inside the APK, so the player gets the file descriptor with its start
	 * offset and length. The descriptor is closed once the data source is set. On IOException the
	 * player is dropped and set to null.
	 */
	private void initBeepSound() {
		if (mediaPlayer == null) {
			// play on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.msg);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/************************** analysis *************************/
	private String user_id;
	/**
	 * Filled from preferences in onCreate and used only in analysis(); app_start_time and
	 * app_end_time are in milliseconds.
	 */
	private String birthday;
	private long app_start_time;
	private long app_end_time;

	/**
	 * 上传 analysis 记录，有回复时返回 true
	 */
	private boolean sendAnalysisToServer(String json) {
		// Any non-empty reply counts as success, whatever it contains; with no network nothing is
		// sent and false is returned.
		if (Utils.hasNetwork(this)) {
			RequestVo vo = new RequestVo();
			vo.requestUrl = NetConfig.ANALYSIS_URL;
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("analysis", json);
			return !TextUtils.isEmpty(NetUtil.post(vo));
		}
		return false;
	}

	/**
	 * 信息保存到本地
	 */
	private void analysis() {
		// Builds device, client, user and action records and saves them as JSON for the next
		// launch to send. Email serves as the username. The action counts are static Constant
		// fields that add up over the process's lifetime. useTime is in whole seconds: start
		// 1,000,000 and end 1,125,500 give 125500 / 1000 = 125.
		String deviceModel = Utils.getDeviceModel();
		String platform = Utils.getPlatform();
		int mobileHeight = Utils.getMobileHeight(this);
		int mobileWidth = Utils.getMobileWidth(this);
		String netType = Utils.getNetType(this);
		String platformId = Utils.getChannelCode(this);
		String versionName = Utils.getVersionName(this);
		MobileInfo mobileInfo = new MobileInfo();
		mobileInfo.model = deviceModel;
		mobileInfo.apn = netType;
		mobileInfo.os_version = platform;
		mobileInfo.device_id = Utils.getDeviceId(this);
		mobileInfo.width = mobileWidth;
		mobileInfo.height = mobileHeight;
		ClientInfo clientInfo = new ClientInfo();
		clientInfo.platformId = platformId;
		clientInfo.editionId = versionName;
		UserInfo userInfo = new UserInfo();
		userInfo.userId = user_id;
		userInfo.username = email;
		userInfo.birthday = birthday;
		userInfo.activeTime = Utils.convertToStandardTime(app_start_time);
		userInfo.timestamp = Utils.convertToStandardTime(app_end_time);
		userInfo.useTime = (app_end_time - app_start_time) / 1000;
		ActionInfo actionInfo = new ActionInfo();
		actionInfo.category_count = Constant.CATEGORY_COUNT;
		actionInfo.recommend_count = Constant.RECOMMEND_COUNT;
		actionInfo.event_count = Constant.EVENT_COUNT;
		actionInfo.user_center_count = Constant.USER_CENTER_COUNT;
		actionInfo.download_pic_count = Constant.DOWNLOAD_PIC_COUNT;
		actionInfo.share_wechat_count = Constant.SHARE_WECHAT_COUNT;
		actionInfo.share_wechatmoments_count = Constant.SHARE_WECHATMOMENTS_COUNT;
		actionInfo.share_sina_count = Constant.SHARE_SINA_COUNT;
		actionInfo.share_qzone_count = Constant.SHARE_QZONE_COUNT;
		actionInfo.invite_contact_count = Constant.INVITE_CONTACT_COUNT;
		actionInfo.invite_sina_count = Constant.INVITE_SINA_COUNT;
		actionInfo.invite_wechat_count = Constant.INVITE_WECHAT_COUNT;
		actionInfo.message_count = Constant.MESSAGE_COUNT;
		actionInfo.notification_count = Constant.NOTIFICATION_COUNT;
		String jsonData = StatisticsUtils.javaBeantoJson(mobileInfo, clientInfo,
				userInfo, actionInfo);
		Utils.saveJsontoLocal(this, jsonData, Constant.ANALYSIS_SAVE_TOLOCAL);
	}
}
