/*
 * Lets a logged-in user change the password through a form with old, new and repeated new password
 * fields. The save button checks the new password locally: both new fields filled, equal, and 6 to
 * 16 characters after trimming. Then, if the network is available, it starts a ChangePasswordTask
 * with the email stored in preferences. The task listener shows a progress dialog while the task
 * runs. On success it stores the new password in preferences and closes the screen with the same
 * slide used by the back button and back key.
 */
package com.fenmevel.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.task.ChangePasswordTask;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.util.Constant;
import com.fenmevel.util.Utils;

public class ChangePasswordActivity extends BaseActivity{
	private Button backBtn,preserveBtn;
	private TextView titleNameTv;
	private EditText oldPWEt,newPWEt,newPWRepeatEt;
	private SharedPreferences userSp;
	private ChangePasswordTask changePasswordTask;
	/**
	 * Filled from the form on each save tap; newPWRepeat is read again by the task listener on
	 * success.
	 */
	private String email,oldPW,newPW,newPWRepeat;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.in_zoomin, R.anim.out_to_right);
			break;
		case R.id.btn_preserve:
			// Values are trimmed, so surrounding spaces are neither sent nor counted toward the
			// length limit; the old password is not checked locally.
			newPW = newPWEt.getText().toString().trim();
			oldPW = oldPWEt.getText().toString().trim();
			newPWRepeat = newPWRepeatEt.getText().toString().trim();
			if(TextUtils.isEmpty(newPW)){
				showToast(getString(R.string.note_new_password_is_empty));
				return;
			}
			if(TextUtils.isEmpty(newPWRepeat)){
				showToast(getString(R.string.note_repeat_password_is_empty));
				return;
			}
			if(!newPW.equals(newPWRepeat)){
				showToast(getString(R.string.note_password_not_match));
				return;
			}
			// Bounds are inclusive: 5 characters is rejected, 6 and 16 pass, 17 is rejected.
			if(newPW.length() < 6 || newPW.length() > 16){
				showToast(getString(R.string.note_password_length_illegal));
				return;
			}
			if(Utils.hasNetwork(ChangePasswordActivity.this)){
				// newPWRepeat equals newPW at this point because of the equality check above.
				changePW(email, oldPW, newPWRepeat);
			}
			else{
				showToast(getString(R.string.net_unavailable));
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_change_password);
	}

	@Override
	protected void findViewById() {
		backBtn = (Button) findViewById(R.id.btn_back);
		preserveBtn = (Button) findViewById(R.id.btn_preserve);
		titleNameTv = (TextView) findViewById(R.id.tv_title_name);
		oldPWEt = (EditText) findViewById(R.id.et_old_password);
		newPWEt = (EditText) findViewById(R.id.et_new_password);
		newPWRepeatEt = (EditText) findViewById(R.id.et_confirm_password);
	}

	@Override
	protected void setListener() {
		backBtn.setOnClickListener(this);
		preserveBtn.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		userSp = getSharedPreferences(Constant.USERSHAREDPREFERENCES, Context.MODE_PRIVATE);
		titleNameTv.setText("修改密码");
		// Falls back to an empty string when no email is stored, and that empty value is then sent
		// to the task.
		email = userSp.getString("user_mail", "");
	}

	/*****************************************************调用修改密码接口 *************************************************************/
    //修改密码的异步任务
	private void changePW(String email, String oldPw, String newPw) {
        // A new task is started only if none exists or the previous one is no longer RUNNING, so
        // taps during an upload are ignored.
        if (changePasswordTask == null||changePasswordTask.getStatus() != AsyncTask.Status.RUNNING) {
        	changePasswordTask = new ChangePasswordTask();
        	changePasswordTask.setListener(mChangePwTaskListener);
            TaskParams params = new TaskParams();
            params.put("email", email);
            params.put("password", oldPw);
            params.put("new_password", newPw);
            changePasswordTask.execute(params);
        }
	}
	// 修改密码的异步任务监听
	private TaskListener mChangePwTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			showPD(getString(R.string.note_data_Uploading));
		}
		
		@Override
		public void onPostExecute(GenericTask task, Object resultObject) {
			dismissPD();
			// Expects the task to deliver a Boolean; a null result would fail on unboxing here.
			boolean result = (Boolean)resultObject;
			if(result){
				showToast("修改成功");
				SharedPreferences.Editor edit = userSp.edit();
     		    // Keeps the stored "password" in step with the one just accepted by the server.
     		    edit.putString("password", newPWRepeat);
     		    edit.commit();
				finish();
				overridePendingTransition(R.anim.in_zoomin, R.anim.out_to_right);
			}
			else{
				showToast("修改失败");
			}
		}
		@Override
		public String getName() {
			return null;
		}

	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same exit path as the back button, and returning true consumes
		// the event.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.in_zoomin, R.anim.out_to_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
   
}
