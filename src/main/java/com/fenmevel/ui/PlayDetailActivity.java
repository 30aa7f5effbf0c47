/*
 * Shows a swipeable detail page for each PlayBean in a list passed through the Intent, starting at
 * a given index. init reads "type" from the extras and picks the matching list extra. It also
 * records in the application which play section, and which sub-type, to use. onCreate then binds a
 * state-saving pager adapter that builds one PlayMo_View per bean. The share and comment buttons
 * act on the bean of the page that is currently shown.
 */
package com.fenmevel.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenmevel.R;
import com.fenmevel.application.FenmevelApplication;
import com.fenmevel.fragment.IListFragment;
import com.fenmevel.fragment.PlayMo_View;
import com.fenmevel.fragment.RecommendationFragment;
import com.fenmevel.model.PlayBean;
import com.fenmevel.view.PlaySharePopMenu;

import java.util.ArrayList;
import java.util.List;

public class PlayDetailActivity extends FragmentActivity implements View.OnClickListener {
	// 点赞、发布评论、分享
	public static ImageView btn_comment, btn_share, grading,imageView1;
	public LinearLayout layout_edit_article, layout_bottombar;
	private ViewPager viewPager;
	private SharedPreferences sp;
	/**
	 * Static like the views above; each init overwrites it with the "type" extra.
	 */
	public static int type = 0;
	private Intent intent;
	private Bundle bundle;
	// 数据源
	private ArrayList<PlayBean> list;
	private int index = 0;

	private FenmevelApplication application;
	private PlayBean playBean;
	private PlaySharePopMenu mPlaySharePopMenu; // 文章详情分享

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_details);
		init();
		MyAdapter myAdapter = new MyAdapter(getSupportFragmentManager(), list);
		viewPager.setAdapter(myAdapter);
		viewPager.setCurrentItem(index);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	private void init() {
		layout_bottombar = (LinearLayout) findViewById(R.id.layout_bottombar);
		viewPager = (ViewPager) findViewById(R.id.play_detail_Pager);
		grading = (ImageView) findViewById(R.id.btn_grading);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		btn_comment = (ImageView) findViewById(R.id.btn_comment);
		btn_share = (ImageView) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);
		btn_comment.setOnClickListener(this);
		grading.setOnClickListener(this);

		intent = getIntent();
		bundle = intent.getExtras();
		type = bundle.getInt("type");

		application = (FenmevelApplication) getApplication();// 获取全局应用变量
		boolean flag = bundle.getBoolean("FLAG", false);
		// With FLAG set, the play screen goes back to section 0; otherwise types 1, 2 and 4 map to
		// sections 0, 1 and 3.
		if (flag) {
			application.setPlayType(0);
		} else {
			application.setPlayType(type - 1);
		}
		// Precondition: type is 1, 2 or 4, its list extra ("infList", "recommList" or "listList")
		// is present, and "index" lies within that list.
		switch (type) {
		case 1:
			// InformationFragment
			index = bundle.getInt("index");
			list = (ArrayList<PlayBean>) intent.getExtras().getSerializable("infList");
			break;
		case 2:
			index = bundle.getInt("index");
			Log.e("detailIndex", index + "");
			// The sub-type currently held as a static on RecommendationFragment is stored in the
			// application along with the list.
			int recommType = RecommendationFragment.type;
			list = (ArrayList<PlayBean>) intent.getExtras().getSerializable("recommList");
			application.setRecommType(recommType);
			break;
		case 4:
			index = bundle.getInt("index");
			int listType = IListFragment.type;
			list = (ArrayList<PlayBean>) intent.getExtras().getSerializable("listList");
			application.setListType(listType);
			break;
		}
		playBean = list.get(index);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View view) {
		// Read again on every click, so share and comment act on the page now visible and not on
		// the one first opened.
		playBean = list.get(viewPager.getCurrentItem());
		switch (view.getId()) {
		case R.id.btn_share:// 分享
			if (playBean != null) {
				// The popup is created once and reused. The share target is the bean of the
				// page currently shown.
				if (mPlaySharePopMenu == null) {
					mPlaySharePopMenu = new PlaySharePopMenu(PlayDetailActivity.this, playBean);
				} else {
					mPlaySharePopMenu.setPlayBean(playBean);
				}
				mPlaySharePopMenu.showAsDropDown(viewPager);
			}
			break;
		case R.id.btn_comment:
			Intent mIntent = new Intent(this, PlayDetailCommentActivity.class);
			// Passes the current page's bean under "playDetail".
			mIntent.putExtra("playDetail", playBean);
			startActivity(mIntent);
			break;
		}

	}

	public class MyAdapter extends FragmentStatePagerAdapter {
		private List<PlayBean> articleLists;

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyAdapter(FragmentManager fm, List<PlayBean> articleLists) {
			super(fm);
			this.articleLists = articleLists;
		}

		@Override
		public Fragment getItem(int position) {

			// Pages are built on demand, and positions are passed to them one-based.
			return PlayMo_View.newInstance(articleLists.get(position), position + 1);
		}

		private int size;

		@Override
		public int getCount() {
			return articleLists.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			PlayMo_View mo_View = (PlayMo_View) object;
			// Stops the page's pending work before the state adapter destroys it, which happens
			// once a page leaves the offscreen range.
			mo_View.cancelWork();
			super.destroyItem(container, position, object);
		}

	}

}
