/*
 * Draws page titles for a bound ViewPager. The indicator registers itself as the pager's
 * page-change listener, records the current page and scroll fraction from onPageScrolled and
 * onPageSelected, and forwards every event to an optional listener set through
 * setOnPageChangeListener. onDraw lays out up to five titles around the current page, a third of
 * the width apart and shifted by the scroll fraction, and bolds and underlines the one nearest the
 * centre. setViewPager must run before setCurrentItem, and the pager must already have an adapter.
 */
package com.fenmevel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 在ViewPager上方显示页标题：当前页居中加粗，左右是前后页的标题，随滑动移动，底部有一条线
 */
public class TitlePageIndicator extends View implements PageIndicator {

	private static final int TEXT_COLOR = 0xFF888888;
	private static final int SELECTED_COLOR = Color.BLACK;
	private static final int FOOTER_COLOR = 0xFFCC3333;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Stays -1 until a pager is bound; onDraw draws nothing while it is negative.
	 */
	private int mCurrentPage = -1;
	/**
	 * Fraction of the way from mCurrentPage towards the next page, as reported by the pager.
	 */
	private float mPageOffset;

	private final Paint mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFooter = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mTitlePadding;
	private final float mFooterHeight;
	private final float mPadding;

	public TitlePageIndicator(Context context) {
		this(context, null);
	}

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Text size and the dp paddings are converted to pixels once, using the display metrics.
		mPaintText.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
				getResources().getDisplayMetrics()));
		mTitlePadding = dp(20);
		mFooterHeight = dp(3);
		mPadding = dp(8);
		mPaintFooter.setColor(FOOTER_COLOR);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Rebinding the same pager does nothing, so its listener and current page are left as they
		// are.
		if (mViewPager == view) {
			return;
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		// Replaces the pager's existing page-change listener; callers who need the events get them
		// through this class's forwarding listener.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Takes the new page only when no scroll fraction is pending; during a swipe
		// onPageScrolled keeps mCurrentPage up to date, so the titles do not jump ahead.
		if (mPageOffset == 0) {
			mCurrentPage = position;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height;
		// Without an exact height it asks for one text line plus padding above and below plus the
		// footer, e.g. ascent -14, descent 4, padding 8, footer 3 gives 18 + 16 + 3 = 37 px.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			Paint.FontMetrics fm = mPaintText.getFontMetrics();
			height = (int) Math.ceil(fm.descent - fm.ascent + mPadding * 2 + mFooterHeight);
		}
		setMeasuredDimension(width, height);
	}

	/**
	 * A null title becomes empty so measureText and drawText always get a sequence.
	 */
	private CharSequence getTitle(PagerAdapter adapter, int i) {
		CharSequence title = adapter.getPageTitle(i);
		return title == null ? "" : title;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter.getCount();
		if (count == 0 || mCurrentPage < 0) {
			return;
		}
		int width = getWidth();
		float centerX = width / 2f;
		Paint.FontMetrics fm = mPaintText.getFontMetrics();
		// Ascent is negative, so subtracting it puts the baseline one text height below the top
		// padding.
		float baseline = mPadding - fm.ascent;
		// 页标题按间距排开，整体随滑动偏移
		float spacing = width / 3f;
		// Only pages within two of the current one are visited, clamped to the adapter's range.
		for (int i = Math.max(0, mCurrentPage - 2); i <= Math.min(count - 1, mCurrentPage + 2); i++) {
			// Example: width 300 gives spacing 100; with mCurrentPage 2 and mPageOffset 0.4, page
			// 3 is centred 60 px right of the middle and page 2 at 40 px left.
			float offset = (i - mCurrentPage - mPageOffset) * spacing;
			// A title within half a page of the centre is the selected one, so selection switches
			// at offset 0.5; in the example page 2 (0.4 away) is selected, not page 3 (0.6).
			boolean selected = Math.abs(i - mCurrentPage - mPageOffset) < 0.5f;
			CharSequence title = getTitle(adapter, i);
			mPaintText.setColor(selected ? SELECTED_COLOR : TEXT_COLOR);
			mPaintText.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			float textWidth = mPaintText.measureText(title, 0, title.length());
			float left = centerX + offset - textWidth / 2f;
			// Titles lying wholly outside the view are not drawn.
			if (left + textWidth < 0 || left > width) {
				continue;
			}
			canvas.drawText(title, 0, title.length(), left, baseline, mPaintText);
			if (selected) {
				// The underline spans the title plus half of mTitlePadding on each side and sits
				// on the bottom edge, mFooterHeight tall.
				canvas.drawRect(left - mTitlePadding / 2, getHeight() - mFooterHeight,
						left + textWidth + mTitlePadding / 2, getHeight(), mPaintFooter);
			}
		}
	}
}
