/*
 * Wraps UserCenterPinnedHeaderListView in the pull-to-refresh base just as the plain list version
 * does: the inner list gets android.R.id.list instead of the id from the shared attributes, and a
 * pull is allowed when the inherited isListAtTop check passes.
 */
package com.fenmevel.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可下拉刷新的UserCenterPinnedHeaderListView（个人主页的文章列表）
 */
public class PullToRefreshWithPinnedHeaderListView extends PullToRefreshBase<UserCenterPinnedHeaderListView> {

	public PullToRefreshWithPinnedHeaderListView(Context context) {
		super(context);
	}

	public PullToRefreshWithPinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected UserCenterPinnedHeaderListView createRefreshableView(Context context, AttributeSet attrs) {
		UserCenterPinnedHeaderListView lv = new UserCenterPinnedHeaderListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected boolean isReadyForPull() {
		return isListAtTop(mRefreshableView);
	}
}
