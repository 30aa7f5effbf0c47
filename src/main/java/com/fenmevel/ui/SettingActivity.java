/*
 * Settings screen: it shows the image cache size, the drafts count and the QQ and Sina Weibo
 * binding state, and routes each row click to another screen or to a local action. The view fields
 * are filled in findViewById and must be set before setListener and processLogic use them.
 * processLogic also creates the handler and reads the login preferences. ShareSDK authorization
 * results arrive in onComplete, onError and onCancel, are posted as messages to that handler, and
 * handleMessage switches the binding button labels. Logout clears preferences, the database, both
 * platform accounts and the JSON cache, then returns to MainTabActivity.
 */
package com.fenmevel.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.fenmevel.R;
import com.fenmevel.db.DraftsDao;
import com.fenmevel.db.HotwordsDao;
import com.fenmevel.service.WebsocketService;
import com.fenmevel.task.DeleteCacheTask;
import com.fenmevel.task.EndSessionAsynTask;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.Itask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.util.Constant;
import com.fenmevel.util.Utils;

import java.io.File;
import java.util.HashMap;

/**
 * Acts as its own click listener, ShareSDK listener and Handler callback, so every event path ends
 * in a method of this class.
 */
public class SettingActivity extends BaseActivity implements Handler.Callback,PlatformActionListener{
	private Button cancelBtn;// 退出登录
	private Button backBtn;// 返回按钮
	private TextView titleNameTv;
	private TextView mCachSizeTv;
	private TextView bindingQQBtn;
	private TextView bindingWeiboBtn;
	private RelativeLayout mUserInfoRellayout;
	private RelativeLayout mChangePwdRellayout;
	private RelativeLayout mClearCacheRellayout;
	private RelativeLayout mClearSearchCacheRellayout;
	private RelativeLayout mFeedbackRellayout;
	private RelativeLayout mHelpRellayout;
	private RelativeLayout mDraftsRellayout;
	private RelativeLayout mAboutRellayout;
	private String user_id;//用户ID
	/**
	 * Image cache directory, resolved in processLogic and measured there for the size label.
	 */
	private File file ;
	/**
	 * Created in processLogic, so ShareSDK callbacks that post to it must not arrive before then.
	 */
	private Handler handler;
	private boolean isQQBinding = false;
	private SharedPreferences userSp;
	/**
	 * Read from the "splatform_login" preference; when true, the change-password row shows a toast
	 * instead of opening a screen.
	 */
	private boolean isplatform_login;
	private boolean isWeiboBinding = false;
	/**
	 * Kept so endSession can tell whether a logout request is still running.
	 */
	private EndSessionAsynTask mEndSessionAsynTask;// 异步任务
	private TextView drafts_num;
	
	/**
	 * 退出登录
	 */
	private TaskListener mEndSessionAsynTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
		}

		@Override
		public void onPostExecute(GenericTask task, Object result) {
		}

		@Override
		public String getName() {
			return "EndSession";
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回按钮
			finish();
			overridePendingTransition(R.anim.in_zoomin,R.anim.out_to_right);
			break;
		case R.id.btn_cancel:
			// Without a network nothing local is cleared; only the toast is shown.
			if (Utils.hasNetwork(this)) {
				endSession();
				// 清空用户信息，只保留非首次登录标志
				SharedPreferences userSp = getSharedPreferences(
						Constant.USERSHAREDPREFERENCES, 0);
				SharedPreferences.Editor editor = userSp.edit();// 获取编辑器
				// Clear first, then write the flag back, so the only value left in the preferences
				// is user_is_first_login = false.
				editor.clear();
				editor.putBoolean("user_is_first_login", false);   
				editor.commit();
				Constant.user_friends_count = 0;
				deleteDatabase("fenmeVel.db");
				// Both platform accounts are removed so the next user does not inherit a stored
				// authorization.
				Platform mWeibo = ShareSDK.getPlatform(this,"QZone");
				if(mWeibo.isValid()){
					mWeibo.removeAccount();
				}
				Platform mSinaWeibo = ShareSDK.getPlatform(this,"SinaWeibo");
				if(mSinaWeibo.isValid()){
					mSinaWeibo.removeAccount();
				}
				//删除本地json缓存
				DeleteCacheTask mWebsocketDelCacheTask = new DeleteCacheTask(this, new Itask() {
					
					@Override
					public void beforeTask() {
						
					}
					
					@Override
					public void afterTask(Object result) {
					}
				});
				mWebsocketDelCacheTask.execute("jsonCache");
				Intent mIntent = new Intent(this, MainTabActivity.class);
				// CLEAR_TOP closes any activities above an existing MainTabActivity instead of
				// stacking a new one on top.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Static flags are set before startActivity so the target screens see the
				// logged-out state when they resume.
				MainTabActivity.isLogout = true;//标记已退出登录
				UserCenterActivity.isInitSuc = false;// 用户中心页面标志为false
				startActivity(mIntent);
				Constant.mCookie = null;
				Intent mService = new Intent(this, WebsocketService.class);
				stopService(mService);
				finish();
			} else {
				showToast(getString(R.string.net_unavailable));
			}
			break;
		case R.id.user_info_rellayout://用户信息设置
			Intent intent = new Intent(this,UserInfoActivity.class);
			intent.putExtra("type", "host");
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_zoomout);
			break;
		case R.id.change_pwd_rellayout://修改密码
			// Accounts that logged in through a platform have no password here, so the screen only
			// opens for normal logins.
			if(!isplatform_login){
				Intent intent1 = new Intent(this,ChangePasswordActivity.class);
				startActivity(intent1);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_zoomout);
			}else{
				Toast.makeText(this, R.string.login_platform, Toast.LENGTH_SHORT).show();
			}
			
			
			break;
		case R.id.drafts_rellayout://草稿箱
			Intent intent2 = new Intent(this,DraftsActivity.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_zoomout);
			break;
		case R.id.tv_binding_qq://QQ绑定
			// Acts as a toggle. A valid account is unbound at once. Otherwise showUser(null)
			// starts authorization, and the result reaches onComplete; the label changes only
			// after handleMessage runs.
			Platform weibo = ShareSDK.getPlatform(this, "QZone");
			if (weibo.isValid()) {
				weibo.removeAccount();
				bindingQQBtn.setText(getString(R.string.binding));
				bindingQQBtn.setBackgroundResource(R.drawable.btn_binding_selector);
			} else {
				weibo.setPlatformActionListener(this); 
				weibo.showUser(null);  
			}
			break;
		case R.id.tv_binding_weibo://绑定微博
			Platform sinaWeibo = ShareSDK.getPlatform(this, "SinaWeibo");
			if (sinaWeibo.isValid()) {
				sinaWeibo.removeAccount();
				bindingWeiboBtn.setText(getString(R.string.binding));
				bindingWeiboBtn.setBackgroundResource(R.drawable.btn_binding_selector);
			} else {
				sinaWeibo.setPlatformActionListener(this); 
				sinaWeibo.showUser(null);  
			}
			break;
		// Clears the same directory that processLogic measured. afterTask sets the label to 0.0M
		// and dismisses the dialog without checking the result.
		case R.id.clear_cache_rellayout:
			//清除图片缓存
			DeleteCacheTask mDelCacheTask = new DeleteCacheTask(this, new Itask() {
				
				@Override
				public void beforeTask() {
					showPD("正在清除，请稍后");
				}
				
				@Override
				public void afterTask(Object result) {
					mCachSizeTv.setText("当前大小:"+"0.0M");
					showToast("清理完成");
					dismissPD();
				}
			});
			mDelCacheTask.execute("fenmeVelCache/original");
			break;
		case R.id.clear_search_cache_rellayout:
			//清除搜索记录
			HotwordsDao.getInstance(this);
			HotwordsDao.deleteAllData();
			showToast("清理完成");
			break;
		case R.id.feedback_rellayout:
			Intent intent3 = new Intent(this,FeedbackActivity.class);
			startActivity(intent3);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_zoomout);
			break;
		case R.id.help_rellayout:
			Intent intent4 = new Intent(this,HelpNavigatorActivity.class);
			// Passed so the help screen knows it was opened from settings.
			intent4.putExtra("only_finish_self", true);
			startActivity(intent4);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_zoomout);
			break;
		case R.id.about_rellayout:
			Intent intent5 = new Intent(this,AboutActivity.class);
			startActivity(intent5);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_zoomout);
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_setting);
	}

	@Override
	protected void findViewById() {
		cancelBtn = (Button) this.findViewById(R.id.btn_cancel);
		backBtn = (Button) this.findViewById(R.id.btn_back);
		titleNameTv  = (TextView)this.findViewById(R.id.tv_title_name);
		mCachSizeTv = (TextView)this.findViewById(R.id.tv_cach_size);
		mUserInfoRellayout = (RelativeLayout)this.findViewById(R.id.user_info_rellayout);
		mChangePwdRellayout = (RelativeLayout)this.findViewById(R.id.change_pwd_rellayout);
		mClearCacheRellayout = (RelativeLayout)this.findViewById(R.id.clear_cache_rellayout);
		mClearSearchCacheRellayout = (RelativeLayout)this.findViewById(R.id.clear_search_cache_rellayout);
		mFeedbackRellayout = (RelativeLayout)this.findViewById(R.id.feedback_rellayout);
		mHelpRellayout = (RelativeLayout)this.findViewById(R.id.help_rellayout);	
		mDraftsRellayout = (RelativeLayout)this.findViewById(R.id.drafts_rellayout);
		mAboutRellayout = (RelativeLayout)this.findViewById(R.id.about_rellayout);
		bindingQQBtn = (TextView)this.findViewById(R.id.tv_binding_qq);
		bindingWeiboBtn = (TextView)this.findViewById(R.id.tv_binding_weibo);
		drafts_num = (TextView)this.findViewById(R.id.tv_draftsnum);
	}

	@Override
	protected void setListener() {
		backBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		mUserInfoRellayout.setOnClickListener(this);
		mChangePwdRellayout.setOnClickListener(this);
		mClearCacheRellayout.setOnClickListener(this);
		mClearSearchCacheRellayout.setOnClickListener(this);
		mFeedbackRellayout.setOnClickListener(this);
		mHelpRellayout.setOnClickListener(this);
		mAboutRellayout.setOnClickListener(this);
		bindingQQBtn.setOnClickListener(this);
		bindingWeiboBtn.setOnClickListener(this);
		mDraftsRellayout.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// Must run before any ShareSDK.getPlatform call below or in onClick.
		ShareSDK.initSDK(this);
		 // Handler(Callback) uses the calling thread's looper, so handleMessage runs on the thread
		 // that ran processLogic.
		 handler = new Handler(this); 
		titleNameTv.setText("设 置");
		file = Utils.getDiskCacheDir(this,
				"fenmeVelCache/original");
		String cacheSize = Utils.getFileSize(this, file);
		mCachSizeTv.setText("当前大小:"+cacheSize);
		
		Platform sinaWeibo = ShareSDK.getPlatform(this, "SinaWeibo");
		userSp = getSharedPreferences(Constant.USERSHAREDPREFERENCES, 0);
		// May be null when no user is stored; onResume passes it straight to the drafts count
		// query.
		user_id = userSp.getString("user_id", null);
		isplatform_login = userSp.getBoolean("splatform_login", false);
		if (sinaWeibo.isValid()) {
			bindingWeiboBtn.setText(getString(R.string.unbinding));
			bindingWeiboBtn.setBackgroundResource(R.drawable.btn_unbinding_selector);
		} else {
			bindingWeiboBtn.setText(getString(R.string.binding));
			bindingWeiboBtn.setBackgroundResource(R.drawable.btn_binding_selector);
		}
		Platform qZoneweibo = ShareSDK.getPlatform(this, "QZone");
		if (qZoneweibo.isValid()) {
			bindingQQBtn.setText(getString(R.string.unbinding));
			bindingQQBtn.setBackgroundResource(R.drawable.btn_unbinding_selector);
		} else {
			// An invalid QZone account is also removed, which clears any leftover stored data; the
			// Sina Weibo branch above does not do this.
			qZoneweibo.removeAccount();
			bindingQQBtn.setText(getString(R.string.binding));
			bindingQQBtn.setBackgroundResource(R.drawable.btn_binding_selector);
		}
	}
	// 退出登录
	private void endSession() {
		// An AsyncTask can be executed only once, so a new one is built each time. A second tap
		// while the previous request is RUNNING starts nothing.
		if (mEndSessionAsynTask == null
				|| mEndSessionAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			mEndSessionAsynTask = new EndSessionAsynTask();
			mEndSessionAsynTask.setListener(mEndSessionAsynTaskListener);
			TaskParams params = new TaskParams();
			mEndSessionAsynTask.execute(params);
		}
	}
	
	/**
	 * Back key uses the same finish and animation as the title back button and returns true to
	 * consume the event; other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.in_zoomin,R.anim.out_to_right);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	@Override
	public void onComplete(Platform weibo, int action,
			HashMap<String, Object> res) {
		// Only the user-info action that showUser requests is forwarded; other actions are
		// dropped.
		if (action == Platform.ACTION_USER_INFOR) {
			 // Message codes: arg1 is 1 for success, 2 for error and 3 for cancel; arg2 carries
			 // the action and obj the platform, which handleMessage reads back.
			 Message msg = new Message();  
			  msg.arg1 = 1;  
			  msg.arg2 = action;  
			  msg.obj = weibo;  
			  handler.sendMessage(msg);  
		}
	}

	@Override
	public void onError(Platform weibo, int action, Throwable t) {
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
	@Override
	public boolean handleMessage(Message msg) {
		// The button to update is chosen by platform name. For example, a successful "SinaWeibo"
		// result sets the Weibo button to the unbind text and drawable, while errors and cancels
		// leave both buttons as they were.
		Platform weibo = (Platform) msg.obj;  
		switch (msg.arg1) {  
		  case 1: { // 成功  
		  		 if ("QZone".equals(weibo.getName())) {
		  			bindingQQBtn.setText(getString(R.string.unbinding));
		  			bindingQQBtn.setBackgroundResource(R.drawable.btn_unbinding_selector);
		  		}else if("SinaWeibo".equals(weibo.getName())){
		  			bindingWeiboBtn.setText(getString(R.string.unbinding));
		  			bindingWeiboBtn.setBackgroundResource(R.drawable.btn_unbinding_selector);
		  		}
		  		break;
		  	}  
		  case 2: { // 失败  
		  		break;
		  	}  
		  case 3: { // 取消  
		  		break;  
		  	}  
		  }
		  // Returning false lets Handler also call its own handleMessage after this callback.
		  return false;  
	}
	 
	@Override
	protected void onResume() {
		DraftsDao.getInstance(this);
           // The count is reread on every resume, so drafts saved in DraftsActivity are shown on
           // return; for example, 3 drafts sets the badge text to "3".
           int num = DraftsDao.queryDraftsCount(user_id);
           if(num!=0){
        	   drafts_num.setText(num+ "");
           }else{
        	   // With no drafts the badge is hidden rather than showing 0.
        	   drafts_num.setVisibility(View.GONE);
           }
           super.onResume();
	}

}
