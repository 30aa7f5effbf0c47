/*
 * Sets up a live-activity screen with a sliding menu: a centre view holding a paged set of top
 * labels with a title indicator, and a right-hand list of right labels. onCreate must run
 * processLogic before findView, because findView builds both adapters and the starting page from
 * the config and photo group read out of the launching Intent. Opening or closing the right panel,
 * and picking a right label, are announced to other components by broadcast, and a picked label is
 * stored in a static field of FenmevelApplication.
 */
package com.fenmevel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenmevel.R;
import com.fenmevel.adapter.LiveRightAdapter;
import com.fenmevel.adapter.TestFragmentAdapter;
import com.fenmevel.application.FenmevelApplication;
import com.fenmevel.model.LiveActCon;
import com.fenmevel.model.PhotoGroupVo;
import com.fenmevel.model.RightLabel;
import com.fenmevel.model.TopLabel;
import com.fenmevel.view.COSlidingMenu;
import com.fenmevel.view.COSlidingState;
import com.fenmevel.view.PlayPager;
import com.fenmevel.view.TitlePageIndicator;

import java.util.List;

/**
 * 直播活动Main
 */
public class LiveActActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {
    private COSlidingMenu coSlidingMenu;

    private ImageView btn_back;

    private ImageView btn_right_function;

    private ListView live_right_lv;

    private LiveRightAdapter liveRightAdapter;

    private LiveActCon liveActCon;

    private PhotoGroupVo photoGroupVo;

    public static final String SHOWRIGHT = "showright";

    public static final String SHOWCENTER = "showcenter";
    
    public static final String LIVE_RIGHT_UPDATE = "live_right_update";

    private List<RightLabel> rightLabels;

    private List<TopLabel> topLabels;

    protected TitlePageIndicator mIndicator;

    private TestFragmentAdapter mAdapter;

    protected PlayPager mPager;

    private int currentItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_base);
        // processLogic fills liveActCon, photoGroupVo, both label lists and currentItem; running
        // findView first would read null fields.
        processLogic();
        findView();
    }

    private void findView() {
        coSlidingMenu = (COSlidingMenu) findViewById(R.id.slidingMenu);
        ViewGroup centerView = (ViewGroup) getLayoutInflater().inflate(R.layout.live_main, null);
        coSlidingMenu.setCenterView(centerView);
        ViewGroup rightView = (ViewGroup) getLayoutInflater().inflate(R.layout.live_right, null);
        btn_back = (ImageView) centerView.findViewById(R.id.btn_back);
        live_right_lv = (ListView) rightView.findViewById(R.id.live_right_lv);
        btn_right_function = (ImageView) centerView.findViewById(R.id.btn_right_function);
        btn_back.setOnClickListener(this);
        live_right_lv.setOnItemClickListener(this);
        // getDimension returns the resource in pixels for this screen, and the cast drops any
        // fraction, so the panel width scales with density.
        int rightWidth = (int) getResources().getDimension(R.dimen.rightViewWidth);
        coSlidingMenu.setRightView(rightView, rightWidth);
        btn_right_function.setOnClickListener(this);
        // The adapter and the item-click handler share the same rightLabels list, so a clicked
        // position indexes straight into it.
        liveRightAdapter = new LiveRightAdapter(this, rightLabels);
        live_right_lv.setAdapter(liveRightAdapter);
        // 初始化中间主界面的ViewPager
        mPager = (PlayPager) centerView.findViewById(R.id.pager);
		mAdapter = new TestFragmentAdapter(
				getSupportFragmentManager(), topLabels, liveActCon.getLogo(), photoGroupVo.getWeek_key());
		mPager.setAdapter(mAdapter);

        // currentItem is the index computed in processLogic; it is -1 when no top label matched
        // the default.
        mPager.setCurrentItem(currentItem);
        mIndicator = (TitlePageIndicator) centerView.findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        mIndicator.setOnPageChangeListener(this);
        mPager.setScrollable(true);
    }

    protected void processLogic() {
        // Both extras are required: without an extras bundle or the config entry, the lines below
        // throw a NullPointerException.
        liveActCon = (LiveActCon) getIntent().getExtras().getSerializable("LIVE_CONFIG");
        photoGroupVo = (PhotoGroupVo) getIntent().getExtras().getSerializable("PHOTOGROUPVO");

        topLabels = liveActCon.getTopLabels();
        rightLabels = liveActCon.getRightLabels();
        
        String defaultLabel = liveActCon.getIs_show();
        // The probe label carries only the default folder id; indexOf compares it with each top
        // label through equals and returns the first match's position, or -1 if none matches.
        TopLabel liveTemp = new TopLabel();
        liveTemp.setFolder_id(defaultLabel);
        
        currentItem = topLabels.indexOf(liveTemp);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_right_function) {
            Intent intent = new Intent();
            // The button toggles: from the right panel it returns to the centre, otherwise it
            // opens the right panel, and the broadcast action names the state being entered.
            if (coSlidingMenu.getCurrentUIState() == COSlidingState.SHOWRIGHT) {
                intent.setAction(SHOWCENTER);
                coSlidingMenu.showViewState(COSlidingState.SHOWCENTER);// 切换指定视图
                mPager.setScrollable(true);
            } else {
                intent.setAction(SHOWRIGHT);
                coSlidingMenu.showViewState(COSlidingState.SHOWRIGHT);
                // Paging is switched off while the right panel is open, so horizontal drags don't
                // flip pages underneath it.
                mPager.setScrollable(false);
            }
            sendBroadcast(intent);

        }

        if (v == btn_back) {
            finish();
        }
    }

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intentBroad = new Intent();
        intentBroad.setAction(LIVE_RIGHT_UPDATE);
        // Choosing a label first closes the right panel, restoring paging just as the toggle
        // button does.
        if (coSlidingMenu.getCurrentUIState() == COSlidingState.SHOWRIGHT) {
            coSlidingMenu.showViewState(COSlidingState.SHOWCENTER);// 切换指定视图
            mPager.setScrollable(true);
        }
        
        // The label id "all" is stored as an empty string; any other id is stored unchanged. The
        // broadcast goes out only after the static field is set, so receivers reading it see the
        // new choice.
        if ("all".equals(rightLabels.get(position).getLabel_id())) {
            FenmevelApplication.rightLablStr = "";
        } else {
            FenmevelApplication.rightLablStr = rightLabels.get(position).getLabel_id();
        }
        
        sendBroadcast(intentBroad);
    }
}
