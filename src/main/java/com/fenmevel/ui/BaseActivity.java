/*
 * Base activity that also serves as its own click listener. It sets context before any setup hook
 * runs and keeps at most one progress dialog per activity.
 */
package com.fenmevel.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.fenmevel.view.CustomProgressDialog;

// 界面基类: 依次调用 loadViewLayout, findViewById, setListener, processLogic
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	protected Context context;
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Subclasses can count on this order: fields found in findViewById are ready before
		// setListener and processLogic run.
		loadViewLayout();
		findViewById();
		setListener();
		processLogic();
	}

	protected abstract void loadViewLayout();

	protected abstract void findViewById();

	protected abstract void setListener();

	protected abstract void processLogic();

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showPD(String message) {
		// The dialog is created on first use and then kept, so repeated calls update its message
		// instead of stacking new dialogs.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dismissPD() {
		// Calling this before any showPD does nothing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public interface ImageCallback {
		void loadImage(String imagePath);
	}
}
