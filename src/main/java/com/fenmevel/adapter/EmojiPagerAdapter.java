/*
 * Pages through a fixed list of prebuilt views. Each page's key object is the view itself, which
 * is added to the container when the pager needs it and removed when it leaves.
 */
package com.fenmevel.adapter;

import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 表情页的ViewPager适配器，每页是一个表情网格
 */
public class EmojiPagerAdapter extends PagerAdapter {

	private final List<View> viewList;

	public EmojiPagerAdapter(List<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This comparison works because instantiateItem returns the view itself as the key object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewList.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is only detached from the container and stays in the list, so it is reused when
		// the page comes back.
		container.removeView((View) object);
	}
}
