package com.fenmevel.view;

import android.graphics.Canvas;
import android.widget.EdgeEffect;

/**
 * 越界时页面不动，在顶部或底部显示发光边缘
 */
public class GlowOverFlipper implements OverFlipper {

	private final FlipView mFlipView;
	private final EdgeEffect mTopEdgeEffect;
	private final EdgeEffect mBottomEdgeEffect;
	private float mTotalOverFlip;

	public GlowOverFlipper(FlipView flipView) {
		mFlipView = flipView;
		mTopEdgeEffect = new EdgeEffect(flipView.getContext());
		mBottomEdgeEffect = new EdgeEffect(flipView.getContext());
	}

	@Override
	public float calculate(float overFlip, float delta, float maxOverFlip) {
		mTotalOverFlip += delta;
		float pull = delta / FlipView.FLIP_DISTANCE_PER_PAGE;
		if (mTotalOverFlip < 0) {
			mTopEdgeEffect.onPull(-pull);
		} else {
			mBottomEdgeEffect.onPull(pull);
		}
		mFlipView.invalidate();
		// 页面不跟着越界
		return 0;
	}

	@Override
	public float getTotalOverFlip() {
		return mTotalOverFlip;
	}

	@Override
	public void overFlipEnded() {
		mTopEdgeEffect.onRelease();
		mBottomEdgeEffect.onRelease();
		mTotalOverFlip = 0;
		mFlipView.invalidate();
	}

	@Override
	public boolean draw(Canvas canvas) {
		if (mTopEdgeEffect.isFinished() && mBottomEdgeEffect.isFinished()) {
			return false;
		}
		int w = mFlipView.getWidth();
		int h = mFlipView.getHeight();
		boolean needsInvalidate = false;
		if (!mTopEdgeEffect.isFinished()) {
			canvas.save();
			mTopEdgeEffect.setSize(w, h);
			needsInvalidate |= mTopEdgeEffect.draw(canvas);
			canvas.restore();
		}
		if (!mBottomEdgeEffect.isFinished()) {
			canvas.save();
			canvas.rotate(180, w / 2f, h / 2f);
			mBottomEdgeEffect.setSize(w, h);
			needsInvalidate |= mBottomEdgeEffect.draw(canvas);
			canvas.restore();
		}
		if (needsInvalidate) {
			mFlipView.invalidate();
		}
		return true;
	}
}
