/*
 * Lets the user ask for a password reset by entering an email address. A tap on the send button
 * checks the text, the email format and network access in that order and shows a toast for the
 * first check that fails. Only when all three pass does doRetakePW start a FindPasswordTask with
 * the email. The task's listener turns the outcome into a success or failure toast.
 */
package com.fenmevel.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenmevel.R;
import com.fenmevel.task.FindPasswordTask;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.util.Utils;

/**
 * 重置密码页面
 */
public class RetakePWActivity extends BaseActivity {
	
	/**
	 * 邮件发送button
	 */
	private Button sendBtn;
	/**
	 * 返回button
	 */
	private Button closeBtn;
	/**
	 * email输入框
	 */
	private EditText editText;
	/**
	 * 利用email重新获得密码任务
	 */
	private FindPasswordTask mFindPasswordTask;
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 邮件发送btn
		case R.id.btn_send:
			String email = editText.getText().toString().trim();
			// Each branch shows at most one toast, so an empty field never reaches the format
			// check and a bad format never reaches the network check.
			if(TextUtils.isEmpty(email)){
				showToast(getString(R.string.note_email_is_empty));
			}else if(!Utils.checkEmail(email.trim())){//判断邮箱格式
				showToast(getString(R.string.note_email_format_error));
			}else if(Utils.hasNetwork(RetakePWActivity.this)){
				doRetakePW(email);//找回密码
			}else{
				showToast(getString(R.string.net_unavailable));
			}
			
			break;
			
		// 关闭btn	
		case R.id.btn_close:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_password_retake);
	}

	@Override
	protected void findViewById() {
		sendBtn = (Button)findViewById(R.id.btn_send);
		closeBtn = (Button)findViewById(R.id.btn_close);
		editText = (EditText)findViewById(R.id.et_email);
		
	}

	@Override
	protected void setListener() {
		sendBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);	
	}

	@Override
	protected void processLogic() {
	}
	
	private void doRetakePW(String email){
		// A tap while a request is still RUNNING is ignored, so repeated taps cannot send several
		// reset mails at once. A finished AsyncTask cannot be executed again, which is why a fresh
		// task is created each time.
		if(mFindPasswordTask == null || mFindPasswordTask.getStatus() != AsyncTask.Status.RUNNING){
			mFindPasswordTask = new FindPasswordTask();
			mFindPasswordTask.setListener(mRetakePWTaskListener);
			TaskParams params = new TaskParams();
			// The key "email" is what the task reads its input by; the value is already trimmed.
			params.put("email", email);//传入email参数
			mFindPasswordTask.execute(params);
		}
	}
	
	/**
	 * 利用email重新获得密码任务监听
	 */
	private TaskListener mRetakePWTaskListener = new TaskAdapter() {
		
		@Override
		public String getName() {
			return null;
		}
		
		@Override
		public void onPostExecute(GenericTask task, Object param) {
			// Only a result of Boolean true shows success. A null result and false both show the
			// same failure toast, so the user cannot tell a server refusal from a failed call.
			if(param != null){
				if((Boolean) param ){
					Toast.makeText(context, context.getString(R.string.note_send_suc), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, context.getString(R.string.note_send_failed), Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(context, context.getString(R.string.note_send_failed), Toast.LENGTH_SHORT).show();
			}
		}
		
	};

}
