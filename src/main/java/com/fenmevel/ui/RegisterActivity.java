/*
 * Registers a new account and then signs it in straight away. Input is checked in onClick before
 * RegisterAsynTask runs. On a UserVo result, its data is saved to shared preferences and
 * LoginAsynTask starts with the same email and password. The login's own UserVo result is then
 * saved over the first before the screen closes. The username, email and password fields keep the
 * submitted values so the register listener can pass them to the login step.
 */
package com.fenmevel.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenmevel.R;
import com.fenmevel.model.UserVo;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.LoginAsynTask;
import com.fenmevel.task.RegisterAsynTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.util.Constant;
import com.fenmevel.util.Utils;
import com.fenmevel.util.WordsLimitFilter;

public class RegisterActivity extends BaseActivity {

	/**
	 * Passed to WordsLimitFilter on the username field in processLogic.
	 */
	private static final int USER_NAME_TEXTLIMITCOUNT = 24;// 昵称限制字数
	private EditText usernameEt;
	private EditText emailEt;
	private EditText passwordEt;
	private Button registerBtn;
	private Button loginBtn;
	private Button closeBtn;
	private SharedPreferences userSp;
	private RegisterAsynTask registerTask;
	private LoginAsynTask loginTask;
	private String username;
	private String email;
	private String password;

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_login:
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_register:
			username = usernameEt.getText().toString();
			password = passwordEt.getText().toString();
			email = emailEt.getText().toString();
			// The checks run in order and stop at the first failure: network, username, email,
			// blank password, password length, then email format. Length is measured after
			// trimming, so "  abc  " counts as 3 and is rejected, while the untrimmed password is
			// what gets sent.
			if (Utils.hasNetwork(this)) {
				if (TextUtils.isEmpty(username)) {
					showToast(getString(R.string.note_username_is_empty));
				} else if (TextUtils.isEmpty(email)) {
					showToast(getString(R.string.note_email_is_empty));
				} else if (TextUtils.isEmpty(password.trim())) {
					showToast(getString(R.string.note_password_is_empty));
				} else if (password.trim().length() < 6
						|| password.trim().length() > 16) {
					showToast(getString(R.string.note_password_length_illegal));
				} else if (!Utils.checkEmail(email)) {
					showToast(getString(R.string.note_email_format_error));
				} else {
					doRegister(username, password, email);
				}
			} else {
				showToast(getString(R.string.note_no_network));
			}
			break;
		case R.id.btn_close:
			finish();
			break;
		}
	}

	private void doRegister(String username, String password, String email) {
		// A new task is created only when the previous one is not running, so a second tap during
		// registration is ignored.
		if (registerTask == null
				|| registerTask.getStatus() != AsyncTask.Status.RUNNING) {
			registerTask = new RegisterAsynTask();
			registerTask.setListener(mRegisterTaskListener);
			TaskParams params = new TaskParams();
			params.put("username", username);
			params.put("password", password);
			params.put("email", email);
			registerTask.execute(new TaskParams[] { params });
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_register);
	}

	@Override
	protected void findViewById() {
		usernameEt = (EditText) findViewById(R.id.et_username);
		emailEt = (EditText) findViewById(R.id.et_email);
		passwordEt = (EditText) findViewById(R.id.et_pwd);
		registerBtn = (Button) findViewById(R.id.btn_register);
		loginBtn = (Button) findViewById(R.id.btn_login);
		closeBtn = (Button) findViewById(R.id.btn_close);
	}

	@Override
	protected void setListener() {
		registerBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		userSp = getSharedPreferences(Constant.USERSHAREDPREFERENCES,
				Context.MODE_PRIVATE);
		usernameEt.setFilters(new InputFilter[] { new WordsLimitFilter(
				USER_NAME_TEXTLIMITCOUNT) });
	}

	private TaskListener mRegisterTaskListener = new TaskAdapter() {

		public void onPreExecute(GenericTask task) {
			showPD("正在注册...");
		}

		// On success the progress dialog stays open, because the login step that follows has an
		// empty onPreExecute and dismisses the dialog in its own onPostExecute. Each known error
		// code shows its own message, and any other string only dismisses the dialog.
		public void onPostExecute(GenericTask task, Object result) {
			if (result instanceof UserVo) {
				UserVo mUser = (UserVo) result;
				saveUserInfo(mUser);
				doLogin(email, password);
			} else if (result instanceof String) {
				dismissPD();
				if ("20033".equals((String) result)) {
					showToast("用户名已存在!");
				} else if ("20034".equals((String) result)) {
					showToast("邮箱已存在!");
				} else if ("20035".equals((String) result)) {
					showToast("用户名或邮箱已存在!");
				}
			}
		}

		@Override
		public String getName() {
			return "Register";
		}
	};

	/**
	 * Writes the account under fixed keys. The email and password come from the values captured at
	 * submit time, not from mUser. It also clears the auto-login and platform-login flags. commit
	 * writes synchronously before returning.
	 */
	private void saveUserInfo(UserVo mUser) {
		SharedPreferences.Editor editor = userSp.edit();
		editor.putString("user_id", mUser.getUser_id());
		editor.putString("username", mUser.getUsername());
		editor.putString("cover_url", mUser.getCover_url());
		editor.putString("user_mail", email);
		editor.putString("password", password);
		editor.putString("phone", mUser.getPhone());
		editor.putString("info_count", mUser.getInfo_count());
		editor.putString("favourites_count", mUser.getFavourites_count());
		editor.putString("friends_count", mUser.getFriends_count());
		editor.putString("followers_count", mUser.getFollowers_count());
		editor.putBoolean("is_auto_login", false);
		editor.putBoolean("splatform_login", false);
		editor.commit();
	}

	private TaskListener mLoginTaskListener = new TaskAdapter() {

		public void onPreExecute(GenericTask task) {
		}

		public void onPostExecute(GenericTask task, Object result) {
			dismissPD();
			if (result instanceof UserVo) {
				UserVo mUser = (UserVo) result;
				saveUserInfo(mUser);
				showToast("注册成功!");
				UserCenterActivity.isInitSuc = false;
				finish();
			} else if (result instanceof String) {
				// Only this code gets a message; any other failure string just closes the dialog.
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

	private void doLogin(String email, String password) {
		if (loginTask == null || loginTask.getStatus() != AsyncTask.Status.RUNNING) {
			loginTask = new LoginAsynTask();
			loginTask.setListener(mLoginTaskListener);
			TaskParams params = new TaskParams();
			params.put("email", email);
			params.put("password", password);
			loginTask.execute(new TaskParams[] { params });
		}
	}

}
