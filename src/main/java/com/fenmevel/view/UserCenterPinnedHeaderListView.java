/*
 * A ListView that tells a registered listener whether a pinned header should show. The decision
 * rests on how far the list's first child has scrolled above the top edge. The caller passes the
 * first visible position to controlPinnedHeader. The limit it compares against is computed once in
 * each constructor.
 */
package com.fenmevel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.fenmevel.util.Utils;

// 对于ListView中指定某一个项位置固定的类
public class UserCenterPinnedHeaderListView extends ListView {

	/**
	 * 监听接口
	 * 
	 */
	public interface PinnedHeaderListener {
		/**
		 * 获得固定头布局的状态
		 */
		void getPinnedHeaderState(boolean isHeaderNeedPinned);
	}

	/**
	 * Must be set before controlPinnedHeader runs, because every branch there calls it without a
	 * null check.
	 */
	private PinnedHeaderListener mPinnedHeaderListener;
	private Context context;
	private static final int LIMIT_HEIGHT = 102; // 102是固定头布局的高度，单位是DP
	/**
	 * Negative pixel offset. If dip2px turns 102 into 204, this is -204, so the header pins once
	 * the first child's top is at or above -204.
	 */
	private int LIMIT_HEIGHT_IN_PX = 0; // 转换后的负LIMIT_HEIGHT对应的像素

	public PinnedHeaderListener getPinnedHeaderListener() {
		return mPinnedHeaderListener;
	}

	public void setPinnedHeaderListener(
			PinnedHeaderListener mPinnedHeaderListener) {
		this.mPinnedHeaderListener = mPinnedHeaderListener;
	}

	public UserCenterPinnedHeaderListView(Context context) {
		super(context);
		this.context = context;
		// 单位转换
		LIMIT_HEIGHT_IN_PX = -Utils.dip2px(context, LIMIT_HEIGHT);
	}

	public UserCenterPinnedHeaderListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// 单位转换
		LIMIT_HEIGHT_IN_PX = -Utils.dip2px(context, LIMIT_HEIGHT);
	}

	public UserCenterPinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// 单位转换
		LIMIT_HEIGHT_IN_PX = -Utils.dip2px(context, LIMIT_HEIGHT);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 把固定头布局是否需要显示的状态通知给监听者
	 * 
	 * @param position
	 *            当前第一个可见的位置，头为0
	 */
	public void controlPinnedHeader(int position) {
		// Only position 0 needs measuring. Any later first-visible position means the top item is
		// already off screen, so the header is pinned.
		if (position == 0) {
			// 获取对应条目的view,第一个可见条目
			View firstVisiblePostionView = getChildAt(0);
			if (firstVisiblePostionView != null) {
				// 对相对屏幕顶端的位置进行记录
				int tempTop = firstVisiblePostionView.getTop();
				// 判断是否相对顶部已经离开limit高度
				boolean isHeaderNeedPinned = tempTop <= LIMIT_HEIGHT_IN_PX ? true
						: false;
				mPinnedHeaderListener.getPinnedHeaderState(isHeaderNeedPinned);
			} else {// 没有子view时，直接显示固定头布局
				mPinnedHeaderListener.getPinnedHeaderState(true);
			}
		} else {
			mPinnedHeaderListener.getPinnedHeaderState(true);
		}
	}

}
