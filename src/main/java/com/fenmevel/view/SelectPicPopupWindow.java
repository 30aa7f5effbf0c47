/*
 * Builds a full-width, content-high popup from the save-drafts layout and gives clicks on its
 * three buttons to the one listener passed in, which must tell them apart by view id; being
 * focusable, the window takes key input.
 */
package com.fenmevel.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.fenmevel.R;

/**
 * 底部弹出的选择窗口（发布页返回时：保存草稿/不保存/取消），按钮点击交给调用者的监听器
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		// Inflated without a parent, so the window's own width and height set below decide its
		// size.
		View menuView = LayoutInflater.from(context).inflate(R.layout.ui_popmenu_save_drafts, null);
		menuView.findViewById(R.id.dialog_save_drafts).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.dialog_no_save).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_cancel).setOnClickListener(itemsOnClick);
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// 有背景才能点外面或按返回键关闭
		setBackgroundDrawable(new ColorDrawable(0x80000000));
	}
}
