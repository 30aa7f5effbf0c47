/*
 * RelativeLayout that slides a centre view left to uncover a right-hand menu. The centre view's
 * leftMargin is the single position value: 0 shows the centre, and -rightViewWidth shows the full
 * menu. The right view's margins are always derived from it. On the first pre-draw the widths are
 * measured and the centre is placed at 0, so setCenterView and setRightView must both be called
 * before that draw. showViewState then animates by stepping the margin 20 px on the UI thread
 * every 5 ms, driven from an AsyncTask.
 */
package com.fenmevel.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * 横向滑动显示右侧菜单的自定义控件
 */
public class COSlidingMenu extends RelativeLayout {
	/**
	 * log日志统一的tag
	 */
	public static final String TAG = "COSlidingMenu";

	private ViewGroup rightView;

	/**
	 * Set in onPreDraw to the centre width minus 110; the width passed to setRightView sets only
	 * the menu's layout width.
	 */
	private int rightViewWidth;
	private static final int SPEED = 20;
	private int screenWidth;
	/**
	 * Ensures the measure-and-reset in onPreDraw happens only once, although the listener stays
	 * attached and runs before every draw.
	 */
	private boolean hasMeasured;
	private COSlidingView coSlidingView;
	private COSlidingState currentUIState;

	/**
	 * Signed step per frame: +SPEED moves the centre back right, -SPEED moves it left to reveal
	 * the menu.
	 */
	private int currentSpeed;

	public COSlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);

		coSlidingView = new COSlidingView(context, attrs);
		addView(coSlidingView);
		ViewTreeObserver viewTreeObserver = coSlidingView.getViewTreeObserver();
		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					// screenWidth is really the centre view's measured width, which the right
					// view's margin calculation also uses.
					screenWidth = centerView.getWidth();
					// 右侧菜单宽度比屏幕宽度少110px，中间视图保留一部分可见
					rightViewWidth = screenWidth - 110;
					RelativeLayout.LayoutParams centerLayoutParams = (RelativeLayout.LayoutParams) centerView
							.getLayoutParams();
					centerLayoutParams.leftMargin = 0;

					setMenusLatyouParamsWithCenterLayoutParam(centerLayoutParams);
					hasMeasured = true;

					currentUIState = COSlidingState.SHOWCENTER;
				}
				// Returning true lets the current draw pass continue.
				return true;
			}
		});

	}

	/**
	 * 
	 * @param view
	 * @param rightWidth
	 *            右侧菜单的宽度
	 */
	public void setRightView(ViewGroup view, int rightWidth) {
		rightView = view;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				rightWidth, LayoutParams.MATCH_PARENT);
		this.addView(view, lp);

	}

	public void setCenterView(ViewGroup view) {
		this.centerView = view;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(view, lp);
	}

	public COSlidingState getCurrentUIState() {
		// 打印调试
		log(this.currentUIState.getDesc());
		return this.currentUIState;
	}

	public void showViewState(COSlidingState nextState) {
		// Asking for the current state is a no-op, so repeated taps do not restart the animation.
		if (this.currentUIState == nextState)
			return;
		switch (nextState) {

		case SHOWCENTER:
			currentSpeed = SPEED;
			break;
		case SHOWRIGHT:
			currentSpeed = -SPEED;
			break;
		default:
			break;
		}
		this.currentUIState = nextState;
		// moveX is the distance still to travel. For example, going to SHOWCENTER from margin -250
		// gives 250; going to SHOWRIGHT from 0 with rightViewWidth 610 gives 610.
		int moveX = 0;
		RelativeLayout.LayoutParams centerLayoutParams = (RelativeLayout.LayoutParams) centerView
				.getLayoutParams();
		int currentCenterMarginLeft = centerLayoutParams.leftMargin;
		switch (currentUIState) {
		case SHOWCENTER:
			moveX = Math.abs(currentCenterMarginLeft);
			break;
		case SHOWRIGHT:
			moveX = currentCenterMarginLeft + rightViewWidth;
			break;
		default:
			break;
		}

		// Rounds up so the last partial step is still taken: 610 / 20 leaves 10, so 31 steps, and
		// the clamps in publishProgress stop the final step at the target.
		final int times = moveX % SPEED > 0 ? moveX / SPEED + 1 : moveX / SPEED;
		log("动画的次数是" + times + "|移动的距离是moveX = " + moveX
				+ "|currentCenterMarginLeft=" + currentCenterMarginLeft);
		// The sleeps run on a background task and each step is applied on the UI thread, so the
		// menu animates frame by frame.
		AsynMove asynMove = new AsynMove();
		asynMove.times = times;
		asynMove.execute(new Void[0]);

	}

	/**
	 * 根据中间视图的左边距同步设置右侧菜单的位置
	 * 
	 * @param centerLayoutParams
	 */
	private void setMenusLatyouParamsWithCenterLayoutParam(
			RelativeLayout.LayoutParams centerLayoutParams) {
		RelativeLayout.LayoutParams rightLayoutParams = (android.widget.RelativeLayout.LayoutParams) rightView
				.getLayoutParams();
		// The right view always starts where the centre view ends: with width 720 and centre
		// margin -610, its left margin is 110.
		rightLayoutParams.leftMargin = screenWidth
				+ centerLayoutParams.leftMargin;
		rightLayoutParams.rightMargin = -rightLayoutParams.leftMargin;
		// The negative right margins keep each view at full width while it is shifted, instead of
		// squeezing it against the parent's edge.
		centerLayoutParams.rightMargin = -centerLayoutParams.leftMargin;

		centerView.setLayoutParams(centerLayoutParams);
		rightView.setLayoutParams(rightLayoutParams);
	}

	/**
	 * Only paces the animation: the background thread sleeps between steps, and onProgressUpdate
	 * applies each step on the UI thread.
	 */
	class AsynMove extends AsyncTask<Void, Integer, Void> {

		private int times;

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Calls the outer class's private publishProgress, not AsyncTask's method of the same
			// name; the value passed is ignored.
			COSlidingMenu.this.publishProgress(values[0]);
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < times; i++) {
				publishProgress(0);
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

	}

	/**
	 * Moves the centre margin one step by currentSpeed and clamps it, to 0 when returning to the
	 * centre or to -rightViewWidth when opening the menu. It then re-derives the right view's
	 * position.
	 */
	private void publishProgress(int progress) {
		RelativeLayout.LayoutParams centerLayoutParams = (RelativeLayout.LayoutParams) centerView
				.getLayoutParams();

		switch (currentUIState) {

		case SHOWCENTER:
			// In SHOWCENTER the speed is always +SPEED, so only the Math.min branch is reached
			// from showViewState.
			if (currentSpeed > 0) {
				centerLayoutParams.leftMargin = Math.min(
						centerLayoutParams.leftMargin + currentSpeed, 0);
			} else {
				centerLayoutParams.leftMargin = Math.max(
						centerLayoutParams.leftMargin + currentSpeed, 0);
			}

			break;
		case SHOWRIGHT:
			centerLayoutParams.leftMargin = Math.max(
					centerLayoutParams.leftMargin + currentSpeed,
					-rightViewWidth);
			break;

		default:
			break;
		}
		setMenusLatyouParamsWithCenterLayoutParam(centerLayoutParams);

	}

	private ViewGroup centerView;

	// 控制台打印统一的方法
	private void log(String msg) {
		Log.d(TAG, msg);
	}
}
