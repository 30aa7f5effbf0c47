/*
 * Adds zoom and pan to an ImageView by switching it to matrix scaling and drawing with the base
 * matrix followed by the supplementary one. The base matrix fits the drawable, centered, into the
 * view and is rebuilt on every update or size change. Pinch, drag and animated double-tap zoom
 * change only the supplementary matrix; getScale reads its scale, and pinching keeps it between 1
 * and 3. After each change, checkAndDisplayMatrix shifts the image so it is either centered or
 * fills the view edge to edge, then applies the product. Touch handling stops the parent from
 * intercepting at touch down and hands control back at the image edges.
 */
package com.fenmevel.lib.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * 给ImageView加上缩放：双击在三档缩放间切换，双指捏合缩放，放大后拖动；单击回调OnViewTapListener。
 * 图片先按居中适应放好（基础矩阵），用户的缩放/平移记在附加矩阵里。
 */
public class PhotoViewAttacher implements View.OnTouchListener,
		GestureDetector.OnDoubleTapListener, View.OnLayoutChangeListener {

	/** 单击图片所在视图时回调，x、y是点击位置 */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	/**
	 * Scales are relative to the fitted image, so 1.0 is the centered fit and 3.0 is three times
	 * that.
	 */
	static final float DEFAULT_MIN_SCALE = 1.0f;
	static final float DEFAULT_MID_SCALE = 1.75f;
	static final float DEFAULT_MAX_SCALE = 3.0f;
	/**
	 * Length of the zoom animation, in milliseconds.
	 */
	static final int ZOOM_DURATION = 200;

	private final ImageView mImageView;
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	/**
	 * A scratch buffer that getScale reuses, so no array is allocated per touch event.
	 */
	private final float[] mMatrixValues = new float[9];
	private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
	private OnViewTapListener mViewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		// Takes over the view's touch listener and scale type; setting another listener, or a
		// scale type other than MATRIX, afterwards undoes the zoom handling.
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		imageView.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						float scale = getScale();
						// The pinch is applied only if it moves toward the allowed range: at 3.0
						// only shrinking passes, and at 1.0 only growing does.
						if ((scale < DEFAULT_MAX_SCALE || factor < 1f)
								&& (scale > DEFAULT_MIN_SCALE || factor > 1f)) {
							// The step is clamped so the result stays within the limits; for
							// example, at scale 2.5 a factor of 1.5 becomes 3.0 / 2.5 = 1.2.
							factor = Math.max(DEFAULT_MIN_SCALE / scale,
									Math.min(factor, DEFAULT_MAX_SCALE / scale));
							// Scaling happens around the gesture's focus point, so the spot
							// between the fingers stays under them.
							mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
							checkAndDisplayMatrix();
						}
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						// Drags are ignored while a pinch is in progress, so a two-finger move
						// does not also pan.
						if (mScaleDetector.isInProgress()) {
							return false;
						}
						// Scroll distances are the finger's movement reversed, so they are negated
						// to move the image along with the finger.
						mSuppMatrix.postTranslate(-dx, -dy);
						checkAndDisplayMatrix();
						// 拖到左右边缘时把触摸交还给父视图（如ViewPager）
						RectF rect = getDisplayRect();
						ViewParent parent = mImageView.getParent();
						// The gesture is handed back when the image already touches an edge and
						// the finger keeps going past it. That means the left edge is at or right
						// of 0 while dragging right (dx < 0), or the right edge is at or left of
						// the view width while dragging left.
						if (parent != null && rect != null
								&& (rect.left >= 0 && dx < 0 || rect.right <= mImageView.getWidth() && dx > 0)) {
							parent.requestDisallowInterceptTouchEvent(false);
						}
						return true;
					}
				});
		mGestureDetector.setOnDoubleTapListener(this);
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		// The scale is taken as the length of the matrix's first column, which is just the x scale
		// under plain scaling.
		return (float) Math.sqrt(mMatrixValues[Matrix.MSCALE_X] * mMatrixValues[Matrix.MSCALE_X]
				+ mMatrixValues[Matrix.MSKEW_Y] * mMatrixValues[Matrix.MSKEW_Y]);
	}

	/** 图片换了或视图大小变了：重新按居中适应放好，清除用户缩放 */
	public void update() {
		updateBaseMatrix(mImageView.getDrawable());
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Without a drawable nothing is handled, and the event goes on to other handlers.
		if (mImageView.getDrawable() == null) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			ViewParent parent = v.getParent();
			if (parent != null) {
				// The gesture is claimed at touch down so that a parent, such as a pager, does not
				// take the first drag; onScroll releases it again at an edge.
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		// Both detectors see every event, the scale detector first, so onScroll can check
		// isInProgress for the same event.
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		int action = ev.getActionMasked();
		// When a gesture ends below the fitted size, the image animates back to 1.0 around the
		// view center.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& getScale() < DEFAULT_MIN_SCALE) {
			zoomTo(DEFAULT_MIN_SCALE, v.getWidth() / 2f, v.getHeight() / 2f);
		}
		// Returning true keeps the rest of the event stream, including the later up event, coming
		// to this listener.
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (mViewTapListener != null) {
			mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
			return true;
		}
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		float scale = getScale();
		float target;
		// Double tap cycles by the current scale: below 1.75 it goes to 1.75, below 3.0 it goes to
		// 3.0, and otherwise back to 1.0. For example, 2.0 steps to 3.0.
		if (scale < DEFAULT_MID_SCALE) {
			target = DEFAULT_MID_SCALE;
		} else if (scale < DEFAULT_MAX_SCALE) {
			target = DEFAULT_MAX_SCALE;
		} else {
			target = DEFAULT_MIN_SCALE;
		}
		zoomTo(target, e.getX(), e.getY());
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
			int oldTop, int oldRight, int oldBottom) {
		// The image is refit only on a real size change, so a move without a resize keeps the
		// user's zoom.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}

	/** 一帧一帧地缩放到目标倍数 */
	private void zoomTo(float scale, float focalX, float focalY) {
		// The animation starts from the current scale, so it runs from wherever the image is now.
		Compat.postOnAnimation(mImageView, new AnimatedZoomRunnable(getScale(), scale, focalX, focalY));
	}

	private class AnimatedZoomRunnable implements Runnable {
		private final float mFocalX, mFocalY;
		private final long mStartTime;
		private final float mZoomStart, mZoomEnd;

		AnimatedZoomRunnable(float currentZoom, float targetZoom, float focalX, float focalY) {
			mFocalX = focalX;
			mFocalY = focalY;
			mStartTime = System.currentTimeMillis();
			mZoomStart = currentZoom;
			mZoomEnd = targetZoom;
		}

		@Override
		public void run() {
			// Progress is clamped to 1, so the last frame lands exactly on the target scale.
			float t = Math.min(1f, (System.currentTimeMillis() - mStartTime) / (float) ZOOM_DURATION);
			float scale = mZoomStart + mInterpolator.getInterpolation(t) * (mZoomEnd - mZoomStart);
			// Turns the wanted absolute scale into a step relative to the current one, since
			// postScale multiplies; for example, a current 1.5 and a wanted 2.0 give 1.333.
			float factor = scale / getScale();
			mSuppMatrix.postScale(factor, factor, mFocalX, mFocalY);
			checkAndDisplayMatrix();
			// Each frame reposts until the duration is over, and every frame is computed from
			// elapsed time, so skipped frames do not slow the zoom.
			if (t < 1f) {
				Compat.postOnAnimation(mImageView, this);
			}
		}
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		// The drawable's own bounds are mapped through the full draw matrix to get where it lands
		// in the view. The returned rect is a shared field that the next call overwrites.
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	private Matrix getDrawMatrix() {
		// The base matrix comes first and the supplementary one second, so user zoom and pan act
		// in view coordinates on top of the fit.
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	/** 不让图片留出空边：比视图小就居中，比视图大就贴边 */
	private void checkAndDisplayMatrix() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		float w = mImageView.getWidth(), h = mImageView.getHeight();
		float dx = 0, dy = 0;
		// Vertically, an image no taller than the view is centered. For example, a 300 tall image
		// in a 500 tall view with its top at 50 moves by 100 - 50 = 50. A taller image is pulled
		// so that no gap shows at the top or bottom.
		if (rect.height() <= h) {
			dy = (h - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < h) {
			dy = h - rect.bottom;
		}
		// The same rule applies horizontally.
		if (rect.width() <= w) {
			dx = (w - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < w) {
			dx = w - rect.right;
		}
		// The correction goes into the supplementary matrix, so later gestures start from the
		// corrected position.
		mSuppMatrix.postTranslate(dx, dy);
		mImageView.setImageMatrix(getDrawMatrix());
	}

	private void updateBaseMatrix(Drawable d) {
		// Both matrices are reset, so any zoom and pan is lost on each update.
		mSuppMatrix.reset();
		mBaseMatrix.reset();
		int viewWidth = mImageView.getWidth(), viewHeight = mImageView.getHeight();
		// Until the view is laid out and the drawable has a size, the base matrix stays identity
		// and the image draws at its own size. onLayoutChange runs update again once the size is
		// known.
		if (d != null && viewWidth > 0 && viewHeight > 0
				&& d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			// CENTER keeps the aspect ratio and fits the whole image. For example, 1000 by 500 in
			// a 500 by 500 view scales by 0.5 to 500 by 250, leaving 125 px above and below.
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		mImageView.setImageMatrix(getDrawMatrix());
	}
}
