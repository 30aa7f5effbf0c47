package com.fenmevel.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.fenmevel.R;

// 自定义进度对话框
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setContentView(R.layout.custom_progress_dialog);
		return dialog;
	}

	public CustomProgressDialog setMessage(String message) {
		((TextView) findViewById(R.id.progress_message)).setText(message);
		return this;
	}
}
