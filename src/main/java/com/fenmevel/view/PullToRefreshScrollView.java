/*
 * Supplies a plain ScrollView to the pull-to-refresh base; callers add content to it, and a pull
 * may start only when its scroll offset is exactly zero.
 */
package com.fenmevel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可下拉刷新的ScrollView，内容由调用者addView到getRefreshableView()里
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView sv = new ScrollView(context, attrs);
		// The constructor may pick up the id from the shared XML attributes; clearing it keeps the
		// inner view from sharing the outer widget's id.
		sv.setId(View.NO_ID);
		return sv;
	}

	@Override
	protected boolean isReadyForPull() {
		return mRefreshableView.getScrollY() == 0;
	}
}
