/*
 * Vertical bar of tag cells that turns touches into tag selections for registered callbacks.
 * initialization must be called with the tags before the first layout, because every onLayout
 * calls resetIndex, which reads the tag array. resetIndex stores each tag's centre y as its index.
 * The touch listener finds the tag whose centre is within half its height of the touch y and
 * reports every event through onIndexBarTouch. It calls onIndexChange only when the tag under the
 * finger differs from currentIndexView. The context must be an Activity, since layouts are
 * inflated through it.
 */
package com.fenmevel.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenmevel.R;

import java.util.ArrayList;

public class IndexBar extends LinearLayout {
	public interface OnIndexBar {
		void onIndexChange(IndexView indexView);

		void onIndexBarTouch(IndexView indexView, MotionEvent event);
	}

	private Context mContext = null;
	public final int ORIENTATION = LinearLayout.VERTICAL;
	private LinearLayout layoutIndex = null;
	private RelativeLayout layoutIndexTouch = null;
	private IndexView[] indexViews = null;
	/**
	 * Holds the centre y stored in the last selected IndexView, not its position in the array, and
	 * is compared with IndexView.getIndex.
	 */
	private int currentIndexView = 0;

	private ArrayList<OnIndexBar> mCallbackList = null;

	/**
	 * Registers an OnIndexBar callback.
	 * 
	 * @param callback
	 * @return true on registered, false if registering failed
	 */
	public boolean registerCallback(OnIndexBar callback) {
		boolean bRet = false;
		if (mCallbackList == null) {
			mCallbackList = new ArrayList<OnIndexBar>();
		}
		// ArrayList.add always returns true and allows duplicates, so a callback registered twice
		// is called twice, and one unregister removes only one copy.
		bRet = mCallbackList.add(callback);
		return bRet;
	}

	public boolean unregisterCallback(OnIndexBar callback) {
		boolean bRet = false;
		if (mCallbackList != null) {
			bRet = mCallbackList.remove(callback);
		}

		return bRet;
	}

	private void onIndexBarTouch(IndexView indexView, MotionEvent event) {
		if (mCallbackList == null) {
			return;
		}
		int size = mCallbackList.size();
		for (int i = 0; i < size; i++) {
			OnIndexBar callback = mCallbackList.get(i);
			callback.onIndexBarTouch(indexView, event);
		}
	}

	private void onIndexChange(IndexView indexView) {
		if (mCallbackList == null) {
			return;
		}
		int size = mCallbackList.size();
		for (int i = 0; i < size; i++) {
			OnIndexBar callback = mCallbackList.get(i);
			callback.onIndexChange(indexView);
		}
	}

	public IndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		setContentView(R.layout.indexbar);

		setupViews();
	}

	public void setContentView(int layoutId) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Casts the context to Activity, so any other context throws ClassCastException.
		RelativeLayout layout = (RelativeLayout) ((Activity) mContext)
				.getLayoutInflater().inflate(layoutId, null);
		addView(layout, lp);
	}

	private void setupViews() {
		layoutIndex = (LinearLayout) findViewById(R.id.layout_index);
		layoutIndex.setOrientation(ORIENTATION);

		layoutIndexTouch = (RelativeLayout) findViewById(R.id.layout_index_touch);
		layoutIndexTouch.setOnTouchListener(layoutIndexTouchListener);
	}

	private OnTouchListener layoutIndexTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			int touchX = (int) event.getX();
			int touchY = (int) event.getY();
			IndexView iView = getIndexView(touchX, touchY);
			// A touch outside every tag, such as a drag past either end, falls back to the tag
			// whose stored centre equals currentIndexView.
			if (iView == null) {
				iView = getIndexView(currentIndexView);
			}
			if (iView != null) {
				onIndexBarTouch(iView, event);
				int index = iView.getIndex();
				// Only a change of tag is reported, so dragging within one tag gives one
				// onIndexChange.
				if (index != currentIndexView) {
					onIndexChange(iView);
					currentIndexView = index;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
			}
			// Returning true consumes the touch, so the move and up events of the same gesture
			// keep arriving here.
			return true;
		}
	};

	private IndexView getIndexView(int index) {
		IndexView rIndexView = null;
		int length = indexViews.length;
		for (int i = 0; i < length; i++) {
			IndexView iView = indexViews[i];
			if (index == iView.getIndex()) {
				rIndexView = iView;
				break;
			}
		}
		return rIndexView;
	}

	private IndexView getIndexView(float x, float y) {
		IndexView rIndexView = null;
		int length = indexViews.length;
		for (int i = 0; i < length; i++) {
			IndexView iView = indexViews[i];
			// Only y is tested, against the half-open range from centre minus half height to
			// centre plus half height, using integer division; with 40 px cells centred at 20, 60
			// and 100, y = 75 falls in [40, 80) and selects the second tag.
			if (iView.getIndex() - iView.getHeight() / 2 <= y
					&& y < iView.getIndex() + iView.getHeight() / 2) {
				rIndexView = iView;
				break;
			}
		}
		return rIndexView;
	}

	public void initialization(String[] indexTagArray) {
		int length = indexTagArray.length;
		indexViews = new IndexView[length];
		for (int i = 0; i < length; i++) {
			IndexView iView = new IndexView(mContext, indexTagArray[i]);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// Weight 1 on each fill-parent child gives every tag an equal share of the bar's
			// height.
			lp.weight = 1.0f;
			layoutIndex.addView(iView, lp);
			indexViews[i] = iView;
		}
	}

	public int getCurrentIndexView() {
		return currentIndexView;
	}

	public IndexView[] getIndexViews() {
		return indexViews;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs after every layout pass so the stored centres follow the measured heights.
		resetIndex();
	}

	public void resetIndex() {
		int length = indexViews.length;
		int index = 0;
		for (int i = 0; i < length; i++) {
			index += indexViews[i].getHeight();
			// Running sum of heights minus half the current height gives each centre: three 40 px
			// tags get 20, 60 and 100.
			indexViews[i].setIndex(index - indexViews[i].getHeight() / 2);
		}
	}
}
