/*
 * Supplies a ListView to the pull-to-refresh base, which asks createRefreshableView for the inner
 * list and isReadyForPull whether a pull may start; here that defers to the inherited isListAtTop
 * check. Any setEmptyView call, on this wrapper or on the inner list, puts the empty view into the
 * base's holder frame over the list.
 */
package com.fenmevel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * 可下拉刷新的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new InternalListView(context, attrs);
		// 不和外层共用xml里的id
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected boolean isReadyForPull() {
		return isListAtTop(mRefreshableView);
	}

	/**
	 * 空视图放在列表所在的容器里，盖在列表上
	 */
	public void setEmptyView(View emptyView) {
		// A view that already has a parent cannot be added again, so it is detached from its old
		// one first.
		if (emptyView.getParent() instanceof ViewGroup) {
			((ViewGroup) emptyView.getParent()).removeView(emptyView);
		}
		mRefreshableViewHolder.addView(emptyView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		((EmptyViewMethodAccessor) mRefreshableView).setEmptyViewInternal(emptyView);
	}

	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Redirects to the outer method so the empty view goes into the holder frame;
			// ListView's own handling is reached only through setEmptyViewInternal, which keeps
			// the two methods from calling each other.
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
