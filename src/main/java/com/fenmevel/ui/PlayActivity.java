/*
 * Hosts the four play sections in a PlayPager, with a bottom bar of four clickable tabs. Each
 * onStart reads the section to show from the application's play type. It then binds the views
 * again, builds a fresh set of four fragments and a new adapter, and jumps to that section.
 * Tapping a tab only moves the pager. MyOnPageChangeListener then restyles the bar for the page
 * that becomes selected, so the pager position and the bar styling stay linked through that
 * listener.
 */
package com.fenmevel.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.application.FenmevelApplication;
import com.fenmevel.fragment.ActFragment;
import com.fenmevel.fragment.IListFragment;
import com.fenmevel.fragment.InformationFragment;
import com.fenmevel.fragment.RecommendationFragment;
import com.fenmevel.view.PlayPager;

import java.util.ArrayList;

/**
 * 玩板块
 * 
 *
 */
public class PlayActivity extends FragmentActivity {
    
 	private SharedPreferences          sp;
	private PlayPager 				   mPager;
	// 最底部菜单控件
	private ImageView                  imageInformation,imageRecommendation,imageAct,ImageList;
	private LinearLayout               linInformation,linRecommendation,linAct,linList;
	private TextView                   tvInformation,tvRecommendation,tvAct,tvList;
	
	private ArrayList<Fragment>  fragmentsList;
	
	//记住选择
	private int type = 0; 										
	private InformationFragment  fragment1;
	private RecommendationFragment fragment2;
	private ActFragment fragment3;
	private IListFragment fragment4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_play);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FenmevelApplication ia = (FenmevelApplication) getApplication();
	    // The play type is held application-wide; PlayDetailActivity sets it from the type it was
	    // opened with, so this screen opens on the matching section (0 to 3).
	    type = ia.getPlayType();
		//绑定控件
        initView();
        //绑定数据源
        initViewPager();
	}
	
	/**
	 * 绑定控件
	 */
	private void initView() {
        mPager 			     = (PlayPager) findViewById(R.id.play_Pager);
        imageInformation     = (ImageView) findViewById(R.id.img_information);
        imageRecommendation  = (ImageView) findViewById(R.id.img_recommendation);
        imageAct             = (ImageView) findViewById(R.id.img_act);
        ImageList            = (ImageView) findViewById(R.id.img_list);
        
        linInformation       = (LinearLayout) findViewById(R.id.lin_information);
        linRecommendation    = (LinearLayout) findViewById(R.id.lin_recommendation);
        linAct               = (LinearLayout) findViewById(R.id.lin_act);
        linList              = (LinearLayout) findViewById(R.id.lin_list);
    
        tvInformation        = (TextView)findViewById(R.id.tv_information);
		tvRecommendation     = (TextView)findViewById(R.id.tv_recommendation);
		tvAct                = (TextView)findViewById(R.id.tv_act);
		tvList               = (TextView)findViewById(R.id.tv_list);
		
		// Indexes 0 to 3 follow the order in which initViewPager adds the fragments to
		// fragmentsList.
		linInformation.setOnClickListener(new MyOnClickListener(0));
		linRecommendation.setOnClickListener(new MyOnClickListener(1));
		linAct.setOnClickListener(new MyOnClickListener(2));
		linList.setOnClickListener(new MyOnClickListener(3));
		
	}
	
	/**
	 * 绑定数据源
	 */
	private void initViewPager() {
		// Uses the section index as the offscreen page limit; ViewPager raises values below 1 to
		// 1, so section 0 still keeps one neighbour alive.
		mPager.setOffscreenPageLimit(type);
		    fragmentsList = new ArrayList<Fragment>();
		    fragment1 = new InformationFragment();
		    fragment2 = new RecommendationFragment();
		    fragment3 = new ActFragment();
		    fragment4 = new IListFragment();
		    
		    fragmentsList.add(fragment1);
		    fragmentsList.add(fragment2);
		    fragmentsList.add(fragment3);
		    fragmentsList.add(fragment4);
		    // This runs from onStart, so new fragment instances and a new adapter are created
		    // every time the activity starts.
		    mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),fragmentsList));
			// Jumps straight to the remembered section without a scroll animation.
			mPager.setCurrentItem(type, false);
		    if (type == 0) {
		    	linInformation.setBackgroundResource(R.drawable.bg_game_tb_press);
			}
	        //绑定一个监听器
		    mPager.setOnPageChangeListener(new MyOnPageChangeListener());	
	}
	
	/**
	 * 导航栏的点击绑定事件
	 */
	public class MyOnClickListener implements View.OnClickListener {
		
		/**
		 * The page index this tab moves the pager to, fixed when the listener is built.
		 */
		private int index = 0;
		
		public MyOnClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			// Only moves the pager; the tab styling follows from onPageSelected.
			mPager.setCurrentItem(index, false);
		}
	}
	
	/**
	 * fragment的绑定适配器
	 */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    	
    	/**
    	 * Fragments are kept in this list and returned as they are, so each position always maps
    	 * to the same instance.
    	 */
    	private ArrayList<Fragment> list;
    	
    	public MyFragmentPagerAdapter(FragmentManager fm) {
    		super(fm);
    	}
    	
    	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
    		super(fm);
    		this.list = list;
    	}
    	
    	@Override
    	public Fragment getItem(int position) {
    		return list.get(position);
    	}

    	@Override
    	public int getCount() {
    		return list.size();
    	}
    	
    	@Override
    	public int getItemPosition(Object object) {
    		// The default result keeps every page where it is, so the pager does not recreate
    		// fragments after notifyDataSetChanged.
    		return super.getItemPosition(object);
    	}
    	
    	@Override
    	public void destroyItem(ViewGroup container, int position, Object object) {
    		// The superclass detaches the fragment rather than removing it, so the instance
    		// survives leaving the offscreen range.
    		super.destroyItem(container, position, object);
    	}
    }
	
    /**
     * ViewPager的监听器
     * 滑动之后选中当前页对应菜单栏按钮
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
    	
    	@Override
    	public void onPageScrollStateChanged(int arg0) {
    		
    	}
    	
    	@Override
    	public void onPageScrolled(int arg0, float arg1, int arg2) {
    		
    	}
    	
    	@Override
    	public void onPageSelected(int arg0) {
    		// Each case gives its own tab the pressed background and icon and resets the other
    		// three; background resource 0 clears a background.
    		switch (arg0) {
    		case 0: {
    			linInformation.setBackgroundResource(R.drawable.bg_game_tb_press);
    			linRecommendation.setBackgroundResource(0);
    			linAct.setBackgroundResource(0);
    			linList.setBackgroundResource(0);
    			imageInformation.setImageResource(R.drawable.zx_icon_press);
    			imageRecommendation.setImageResource(R.drawable.tj_icon);
    			imageAct.setImageResource(R.drawable.hd_icon);
    			ImageList.setImageResource(R.drawable.bd_icon);
    			break;
    		}
    		case 1: {
    			linRecommendation.setBackgroundResource(R.drawable.bg_game_tb_press);
    			linInformation.setBackgroundResource(0);
    			linAct.setBackgroundResource(0);
    			linList.setBackgroundResource(0);
    			imageInformation.setImageResource(R.drawable.zx_icon);
    			imageRecommendation.setImageResource(R.drawable.tj_icon_press);
    			imageAct.setImageResource(R.drawable.hd_icon);
    			ImageList.setImageResource(R.drawable.bd_icon);
    			break;
    		}
    		case 2: {
    			linRecommendation.setBackgroundResource(0);
    			linInformation.setBackgroundResource(0);
    			linAct.setBackgroundResource(R.drawable.bg_game_tb_press);
    			linList.setBackgroundResource(0);
    			imageInformation.setImageResource(R.drawable.zx_icon);
    			imageRecommendation.setImageResource(R.drawable.tj_icon);
    			imageAct.setImageResource(R.drawable.hd_icon_press);
    			ImageList.setImageResource(R.drawable.bd_icon);
    			break;
    		}
    		// Index 3 is the IListFragment page, the last one added in initViewPager.
    		case 3: {
    			linRecommendation.setBackgroundResource(0);
    			linInformation.setBackgroundResource(0);
    			linAct.setBackgroundResource(0);
    			linList.setBackgroundResource(R.drawable.bg_game_tb_press);
    			imageInformation.setImageResource(R.drawable.zx_icon);
    			imageRecommendation.setImageResource(R.drawable.tj_icon);
    			imageAct.setImageResource(R.drawable.hd_icon);
    			ImageList.setImageResource(R.drawable.bd_icon_press);
    			break;
    		}
    		default:
    			break;
    		}
    	}
    }
}
