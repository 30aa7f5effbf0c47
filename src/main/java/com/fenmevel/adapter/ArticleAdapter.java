/*
 * Pages through InfoVo articles, creating one Mo_View fragment per article, each given the shared
 * live_index. FragmentStatePagerAdapter may destroy fragments that leave view and save their
 * state.
 */
package com.fenmevel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.fenmevel.model.InfoVo;
import com.fenmevel.view.Mo_View;

import java.util.List;

public class ArticleAdapter extends FragmentStatePagerAdapter {
	private List<InfoVo> articleLists;
	private int size;
	private String live_index;

	public void setArticleLists(List<InfoVo> articleLists) {
		this.articleLists = articleLists;
	}

	public ArticleAdapter(FragmentManager fm, List<InfoVo> articleLists,String live_index) {
		super(fm);
		this.articleLists = articleLists;
		this.live_index=live_index;
	}

	@Override
	public int getCount() {
		return articleLists.size();
	}

	@Override
	public Fragment getItem(int position) {
		return Mo_View.newInstance(articleLists.get(position),live_index);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// getItem only ever returns Mo_View instances, so the cast matches. cancelWork runs before
		// the superclass removes the fragment.
		Mo_View mo_View = (Mo_View) object;
		mo_View.cancelWork();
		super.destroyItem(container, position, object);
	}

}
