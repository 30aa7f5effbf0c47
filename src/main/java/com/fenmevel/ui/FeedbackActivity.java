/*
 * Collects a feedback message from the user and sends it through FeedBackAsynTask, closing the
 * screen on success. The send button checks for non-empty text and a network before feedback()
 * starts the task. The task listener shows a progress dialog while sending and, in onPostExecute,
 * dismisses it and reads the task's Boolean result.
 */
package com.fenmevel.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.task.FeedBackAsynTask;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.util.Utils;

public class FeedbackActivity extends BaseActivity{
	
	private TextView titleNameTv;
	private Button confirmBtn;
	private Button backBtn;
	private EditText editText;
	private FeedBackAsynTask mFeedBackAsynTask;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			overridePendingTransition(R.anim.in_zoomin,R.anim.out_to_right);
			break;
		case R.id.btn_preserve:
			// Surrounding whitespace is trimmed, so input of only spaces counts as empty.
			String advice = editText.getText().toString().trim();
			if(!TextUtils.isEmpty(advice)){
				if(Utils.hasNetwork(context)){
					feedback(advice);
				}else{
					showToast(getString(R.string.net_unavailable));
				}
			}else{
				showToast(getString(R.string.advie_empty));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_feedback);
	}

	@Override
	protected void findViewById() {
		titleNameTv = (TextView) this.findViewById(R.id.tv_title_name);
		confirmBtn = (Button) this.findViewById(R.id.btn_preserve);
		backBtn = (Button) this.findViewById(R.id.btn_back);
		editText = (EditText) this.findViewById(R.id.editText);
	}

	@Override
	protected void setListener() {
		confirmBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		titleNameTv.setText(getString(R.string.feedback));
	}

	/**联网反馈意见*/
	private void feedback(String advice) {
		// A new task starts only when none is running, so repeated taps during an upload send
		// nothing extra.
		if (mFeedBackAsynTask == null || mFeedBackAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			mFeedBackAsynTask = new FeedBackAsynTask();
			mFeedBackAsynTask.setListener(mFeedbackTaskListener);
			TaskParams params = new TaskParams();
			// The text is passed to the task under the key "advice".
			params.put("advice", advice);
			mFeedBackAsynTask.execute(params);
		}
	}
	
	private TaskListener mFeedbackTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {			
			showPD(getString(R.string.note_data_Uploading));	
		}

		@Override
		public void onPostExecute(GenericTask task, Object result) {
			dismissPD();
			// The task's result must be a Boolean: true closes the screen, false keeps the text so
			// the user can retry.
			if ((Boolean)result) {
				showToast(getString(R.string.make_advie_success));
				FeedbackActivity.this.finish();
				overridePendingTransition(R.anim.in_zoomin,R.anim.out_to_right);
			}else{
				showToast(getString(R.string.make_advie_failed));
			}
		}

		@Override
		public String getName() {
			return null;
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res=false;
		// Back closes the screen with the same transition as the back button.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){//退出
			finish();
			overridePendingTransition(R.anim.in_zoomin,R.anim.out_to_right);
			res=true;
		}else{
			res=super.onKeyDown(keyCode, event);
		}
		return res;
	}
}
