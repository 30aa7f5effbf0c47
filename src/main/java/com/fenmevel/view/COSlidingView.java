package com.fenmevel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * COSlidingMenu最底层的视图：菜单在它的绘制前回调里摆放中间和右边的视图
 */
public class COSlidingView extends View {

	public COSlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
