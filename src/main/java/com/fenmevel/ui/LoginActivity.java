/*
 * Signs a user in either with email and password or through a QQ Zone or Sina Weibo account via
 * ShareSDK, then saves the profile to shared preferences, starts WebsocketService and closes. Both
 * login paths run as asynchronous tasks whose listeners act on the result. Third-party callbacks
 * are turned into Handler messages: the platform arrives in one message and its profile in the
 * next, and that order lets the second look up the platform by name. The first third-party result
 * also posts share text, built from locally cached sharing info, to that platform.
 */
package com.fenmevel.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.alibaba.fastjson.JSON;
import com.fenmevel.R;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.bitmap.core.FileNameGenerator;
import com.fenmevel.model.SharedInfoVo;
import com.fenmevel.model.UserVo;
import com.fenmevel.service.WebsocketService;
import com.fenmevel.task.AccountLoginAsynTask;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.LoginAsynTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.util.Constant;
import com.fenmevel.util.ThreadPoolManager;
import com.fenmevel.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements Handler.Callback, PlatformActionListener {
	@SuppressWarnings("unused")
	private static final String TAG = "LoginActivity";
	private EditText emailTv;
	private EditText pwdTv;
	private Button loginBtn;
	private Button registerBtn;
	private TextView retakePWTv;
	private Button closeBtn;
	private String email;
	private String password;
	private SharedPreferences userSp;
	private BitmapUtil bitmapUtil;
	private LoginAsynTask loginTask;
	private AccountLoginAsynTask mAccountLoginAsynTask;
	private LinearLayout qqLoginBtn;
	private LinearLayout weiboLoginBtn;

	/**
	 * Filled on a pool thread in processLogic with every ShareSDK platform except Wechat,
	 * WechatMoments, ShortMessage and Email.
	 */
	private Platform[] weiboList;

	/**
	 * Becomes true once the first third-party result is handled; after that, later results neither
	 * log in nor share.
	 */
	private boolean platform_flag = false;

	private StringBuilder sBuilder;

	private Handler handler;

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		Platform qZone;
		switch (v.getId()) {
		case R.id.tv_pw_retake:
			intent.setClass(this, RetakePWActivity.class);
			startActivity(intent);
			break;

		case R.id.btn_login:
			// Checks run in order and stop at the first failure: network, empty account, empty
			// password, email format, then a trimmed password length of 6 to 16. For example
			// "abc12" has length 5 and shows only the password error.
			if (Utils.hasNetwork(this)) {
				email = emailTv.getText().toString();
				password = pwdTv.getText().toString();
				// Emptiness and length are tested on the trimmed text, but the untrimmed email and
				// password are what get sent and saved.
				if (TextUtils.isEmpty(email.trim())) {
					showToast(getString(R.string.note_account_is_empty));
					return;
				}
				if (TextUtils.isEmpty(password.trim())) {
					showToast(getString(R.string.note_password_is_empty));
					return;
				}
				if (!(Utils.checkEmail(email))){
					showToast(getString(R.string.note_email_format_error));
					return;
				}
				if ((password.trim().length() < 6) || (password.trim().length() > 16)) {
					showToast(getString(R.string.password_error));
				} else {
					doLogin(email, password);
				}
			} else {
				showToast(getString(R.string.note_no_network));
			}
			break;

		case R.id.btn_register:
			intent.setClass(this, RegisterActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.layout_qq_login:
			qZone = ShareSDK.getPlatform(this, "QZone");
			qZone.setPlatformActionListener(this);
			// showUser starts authorisation and a profile fetch; the outcome comes back through
			// onComplete, onError or onCancel.
			qZone.showUser(null);
			break;

		case R.id.layout_weibo_login:
			Platform sinaWeibo = ShareSDK.getPlatform(this, "SinaWeibo");
			sinaWeibo.setPlatformActionListener(this);
			sinaWeibo.showUser(null);
			break;

		case R.id.btn_close:
			finish();
			break;
		default:
			break;
		}
	}

	private void doLogin(String email, String password) {
		// A new task starts only when none exists or the previous one is no longer running, so
		// repeated taps during a login don't send parallel requests.
		if ((loginTask == null) || (loginTask.getStatus() != AsyncTask.Status.RUNNING)) {
			loginTask = new LoginAsynTask();
			loginTask.setListener(mLoginTaskListener);
			TaskParams params = new TaskParams();
			params.put("email", email);
			params.put("password", password);
			loginTask.execute(params);
		}
	}

	private TaskListener mLoginTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			showPD("正在登录...");
		}

		@Override
		public void onPostExecute(GenericTask task, Object result) {
			dismissPD();
			// A UserVo means success; a String is a server code, and only "21302" shows a message,
			// while other codes just close the progress dialog.
			if (result instanceof UserVo) {
				UserVo mUser = (UserVo) result;
				saveUserInfo(mUser);
				showToast("登录成功!");
				// 启动后台Service进行长连接
				Intent mService = new Intent(LoginActivity.this, WebsocketService.class);
				startService(mService);
				UserCenterActivity.isInitSuc = false;
				finish();
			} else if (result instanceof String) {
				if ("21302".equals((String) result)) {
					showToast("用户名或密码错误!");

				}
			}
		}

		@Override
		public String getName() {
			return "login";
		}
	};

	private TaskListener mAccountLoginAsynTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			showPD("正在登录...");
		}

		@Override
		public void onPostExecute(GenericTask task, Object result) {
			dismissPD();
			if (result instanceof UserVo) {
				UserVo mUser = (UserVo) result;
				saveUserInfoByPlatform(mUser);
				// 启动后台Service进行长连接
				Intent mService = new Intent(LoginActivity.this, WebsocketService.class);
				startService(mService);
				UserCenterActivity.isInitSuc = false;
				finish();
			} else if (result instanceof String) {
				// The same code "21302" here reports an account problem rather than wrong
				// credentials.
				if ("21302".equals((String) result)) {
					showToast("账号异常，请重试!");
				}
			}
		}

		@Override
		public String getName() {
			return "accountLogin";
		}
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_login);
	}

	@Override
	protected void findViewById() {
		emailTv = (EditText) findViewById(R.id.et_email);
		pwdTv = (EditText) findViewById(R.id.et_pwd);
		loginBtn = (Button) findViewById(R.id.btn_login);
		registerBtn = (Button) findViewById(R.id.btn_register);
		retakePWTv = (TextView) findViewById(R.id.tv_pw_retake);
		closeBtn = ((Button) findViewById(R.id.btn_close));
		qqLoginBtn = (LinearLayout) findViewById(R.id.layout_qq_login);
		weiboLoginBtn = (LinearLayout) findViewById(R.id.layout_weibo_login);

	}

	@Override
	protected void setListener() {
		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		retakePWTv.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		qqLoginBtn.setOnClickListener(this);
		weiboLoginBtn.setOnClickListener(this);
		bitmapUtil = BitmapUtil.create(this);
	}

	@Override
	protected void processLogic() {
		userSp = getSharedPreferences(Constant.USERSHAREDPREFERENCES, MODE_PRIVATE);
		handler = new Handler(this);
		ShareSDK.initSDK(this);
		// The platform list is fetched and filtered off the calling thread; the filtered platforms
		// are copied in their original order into a new, shorter array that replaces the field.
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				weiboList = ShareSDK.getPlatformList(LoginActivity.this);
				if (weiboList != null) {
					ArrayList<Platform> list = new ArrayList<Platform>();
					for (Platform weibo : weiboList) {
						String name = weibo.getName();
						if (!"Wechat".equals(name) && !"WechatMoments".equals(name) && !"ShortMessage".equals(name)
								&& !"Email".equals(name)) {
							list.add(weibo);
						}
					}
					weiboList = new Platform[list.size()];
					for (int i = 0; i < weiboList.length; i++) {
						weiboList[i] = list.get(i);
					}
				}
			}
		});

		// Fetching sharing info is skipped when there is no network connection.
		if (Utils.hasNetwork(LoginActivity.this)) {
			Utils.getSharedInfoFromServer(LoginActivity.this);
		}
	}

	private void doLoginByPlatform(String id, String nickname, String avata_url, String type) {
		if ((mAccountLoginAsynTask == null) || (mAccountLoginAsynTask.getStatus() != AsyncTask.Status.RUNNING)) {
			mAccountLoginAsynTask = new AccountLoginAsynTask();
			mAccountLoginAsynTask.setListener(mAccountLoginAsynTaskListener);
			TaskParams params = new TaskParams();
			params.put("id", id);
			params.put("nickname", nickname);
			params.put("avata_url", avata_url);
			params.put("type", type);
			mAccountLoginAsynTask.execute(params);
		}
	}

	private void saveUserInfo(UserVo mUser) {
		SharedPreferences.Editor edit = userSp.edit();
		edit.putString("user_id", mUser.getUser_id());
		edit.putString("username", mUser.getUsername());
		// Email and password come from the fields captured in onClick, not from the server reply,
		// so this belongs to the password path only.
		edit.putString("user_mail", email);
		edit.putString("password", password);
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
		// Both save methods turn on auto-login; splatform_login records which path was used, false
		// here and true after a third-party login.
		edit.putBoolean("is_auto_login", true);
		edit.putBoolean("splatform_login", false);
		edit.commit();
	}

	private void saveUserInfoByPlatform(UserVo mUser) {
		// 保存用户信息
		SharedPreferences.Editor edit = userSp.edit();
		edit.putString("user_id", mUser.getUser_id());
		edit.putString("username", mUser.getUsername());
		// Unlike saveUserInfo, email and password come from the server's UserVo, since nothing was
		// typed in for a third-party login.
		edit.putString("user_mail", mUser.getEmail());
		edit.putString("avata_url", mUser.getAvata_url());
		edit.putString("cover_url", mUser.getCover_url());
		edit.putString("password", mUser.getPassword());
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
		edit.putBoolean("splatform_login", true);

		edit.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onComplete(Platform weibo, int action, HashMap<String, Object> res) {
		// 执行图文分享

		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = weibo;
		handler.sendMessage(msg);

		Message msg2 = new Message();
		msg2.what = 1;
		msg2.obj = res;
		handler.sendMessage(msg2);

	}

	@Override
	public void onError(Platform weibo, int action, Throwable t) {
		// Errors and cancels reach the default branch of handleMessage with arg1 2 or 3, where
		// nothing is done.
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = weibo;
		handler.sendMessage(msg);
	}

	@Override
	public void onCancel(Platform weibo, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = weibo;
		handler.sendMessage(msg);
	}

	private String weiboName;

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			@SuppressWarnings("unchecked")
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			// weiboName was set by the preceding message from onComplete; the user id comes from
			// the platform's stored authorisation data.
			Platform weibo = ShareSDK.getPlatform(this, weiboName);
			String weiboId = weibo.getDb().getUserId();
			String platform;
			// Profile keys differ per platform: QQ Zone gives "nickname" and "figureurl_qq_2",
			// Sina Weibo gives "name" and "avatar_large", and the type string tells the login task
			// which platform it is.
			if (QZone.NAME.equals(weiboName)) {
				String nickname = (String) res.get("nickname");
				String avata_url = (String) res.get("figureurl_qq_2");
				platform = "qq";
				if (Utils.hasNetwork(LoginActivity.this) && !platform_flag) {
					doLoginByPlatform(weiboId, nickname, avata_url, platform);
				}
			} else if (SinaWeibo.NAME.equals(weiboName)) {
				String nickname = (String) res.get("name");
				String avata_url = (String) res.get("avatar_large");
				platform = "weibo";
				if (Utils.hasNetwork(LoginActivity.this) && !platform_flag) {
					doLoginByPlatform(weiboId, nickname, avata_url, platform);
				}
			}

			// 判断网络是否连接
			if (Utils.hasNetwork(context) && !platform_flag) {
				final Platform sharePlatform = weibo;
				ThreadPoolManager.getInstance().addTask(new Runnable() {

					@Override
					public void run() {
						String shared_infoStr = Utils.readJsonFromLocal(LoginActivity.this, "SHARED_INFO");
						if (!TextUtils.isEmpty(shared_infoStr)) {
							try {
								JSONObject json = new JSONObject(shared_infoStr);
								String shareinfo = json.getString("shareinfo");
								SharedInfoVo mSharedInfoVo = JSON.parseObject(shareinfo, SharedInfoVo.class);
								if (mSharedInfoVo != null) {
									share(sharePlatform, mSharedInfoVo);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				});
			}

			// Set whether or not a network was available, so only the first completed third-party
			// result ever logs in or shares.
			platform_flag = true;
			break;
		default:
			weibo = (Platform) msg.obj;
			// arg1 1 comes from onComplete; 2 and 3, from onError and onCancel, leave everything
			// unchanged.
			switch (msg.arg1) {
			case 1:
				this.weiboName = weibo.getName();
				break;
			}
			break;
		}
		return false;
	}

	private void share(Platform weibo, SharedInfoVo mSharedInfoVo) {

		String platform = weibo.getName();
		Platform.ShareParams shareParams = null;
		String imagePath = null;
		if (mSharedInfoVo != null) {
			String img_url = mSharedInfoVo.getImg_url();
			// The local path is the "fenmeVelCache" disk cache directory plus a file name
			// generated from the image URL resized to the screen width.
			String new_url = Utils.getCustomWidthImgUrl(img_url, Utils.getMobileWidth(context), false);
			imagePath = Utils.getDiskCacheDir(context, "fenmeVelCache").getAbsolutePath().concat("/")
					.concat(FileNameGenerator.generator(new_url));
		}

		sBuilder = new StringBuilder();
		// The text is the content, a space, "iOS:" with the iPhone link, a space, then "安卓:" with
		// the Android link.
		if (mSharedInfoVo != null) {
			sBuilder.append(mSharedInfoVo.getContent());
			sBuilder.append(" ");
			sBuilder.append("iOS:");
			sBuilder.append(mSharedInfoVo.getIphone_url());
			sBuilder.append(" ");
			sBuilder.append("安卓:");
			sBuilder.append(mSharedInfoVo.getAphone_url());
		}

		// QQ Zone gets the image as a remote URL and Sina Weibo as the local cached path; any
		// other platform leaves shareParams null, so nothing is shared.
		if (QZone.NAME.equals(platform)) {
			QZone.ShareParams qZoneParams = new QZone.ShareParams();
			qZoneParams.title = "i时尚";
			qZoneParams.titleUrl = "http://brand.example/"; // 标题的超链接
			qZoneParams.text = sBuilder.toString();
			
			if (mSharedInfoVo != null) {
				String img_url = mSharedInfoVo.getImg_url();
				qZoneParams.imageUrl = img_url;
			}
			
			qZoneParams.site = "i时尚";
			qZoneParams.siteUrl = mSharedInfoVo.getImg_url();
			
			shareParams = qZoneParams;
		} else if (SinaWeibo.NAME.equals(platform)) {
			SinaWeibo.ShareParams swParams = new SinaWeibo.ShareParams();
			swParams.text = sBuilder.toString();
			swParams.imagePath = imagePath;
			shareParams = swParams;
		}

		if (shareParams != null) {
			weibo.share(shareParams);
		}
	}

}
