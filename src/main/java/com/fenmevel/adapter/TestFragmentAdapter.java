/*
 * Pages a view pager over the caller's labels plus one appended "全部" label, creating a
 * TestFragment per page that shares the logo URL and key. Page titles come from a static name
 * array filled in the constructor, and positions wrap by modulo in both getItem and getPageTitle.
 * setCount can change the page count within 1 to 10.
 */
package com.fenmevel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenmevel.model.TopLabel;
import com.fenmevel.view.TestFragment;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class TestFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
	/**
	 * Static, so every instance shares it and the newest constructor overwrites the titles.
	 */
	protected static String[] CONTENT;
	private int mCount;
	private String logoUrl;
	private String key;
	private List<TopLabel> topLabels;
	private TestFragment tf;

	public TestFragmentAdapter(FragmentManager fm, List<TopLabel> topLabels, String logoUrl, String key) {
		super(fm);
		this.topLabels = topLabels;
		this.logoUrl = logoUrl;
		this.key = key;
		TopLabel topLabel = new TopLabel();
		topLabel.setName("全部");
		// Appends to the caller's own list, so constructing twice with one list adds the label
		// twice.
		this.topLabels.add(topLabel);
		CONTENT = new String[topLabels.size()];
		mCount = CONTENT.length;
		for (int i = 0; i < topLabels.size(); i++) {
			CONTENT[i] = topLabels.get(i).getName();
		}
	}

	@Override
	public Fragment getItem(int position) {
		// Example: with three labels, position 4 wraps to label 1.
		tf = TestFragment.newInstance(topLabels.get(position % topLabels.size()), logoUrl, key);
		return tf;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return CONTENT[position % CONTENT.length];
	}

	@Override
	public int getIconResId(int index) {
		return index;
	}

	/**
	 * Counts outside 1 to 10 are ignored without notifying.
	 */
	public void setCount(int count) {
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}
}
