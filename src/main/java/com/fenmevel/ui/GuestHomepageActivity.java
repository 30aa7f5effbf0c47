/*
 * Shows another user's homepage: a profile header with counters and a follow button above a list
 * that switches between an articles tab, a goods tab and a shops tab. processLogic reads the
 * profile id and entry type from the Intent, starts the profile request and, with a network, the
 * first articles page. Each show method starts its task only when no task of that kind is running,
 * and picks the listener that either replaces the list or appends a page to it. The scroll
 * listener requests the next page at the list's end while loadfinish is true, and it drives a
 * pinned copy of the tab bar whose views are always updated together with the header's. selectTab,
 * loadfinish and the two init flags are shared by the click handler, the task listeners and the
 * scroll listener.
 */
package com.fenmevel.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenmevel.R;
import com.fenmevel.adapter.UerCenterAdapter;
import com.fenmevel.adapter.ShopAdapter;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.db.UserDao;
import com.fenmevel.model.CustomTab;
import com.fenmevel.model.InfoVo;
import com.fenmevel.model.ShopInfoVo;
import com.fenmevel.model.UserVo;
import com.fenmevel.task.CreateFriendshipsAsynTask;
import com.fenmevel.task.DestroyFriendshipsAsynTask;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.Itask;
import com.fenmevel.task.ShopInfoAsynTask;
import com.fenmevel.task.ShowGoodsAsynTask;
import com.fenmevel.task.ShowUserInfoAsynTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.task.UserTimelineAsynTask;
import com.fenmevel.util.Constant;
import com.fenmevel.util.Utils;
import com.fenmevel.view.PullToRefreshBase;
import com.fenmevel.view.PullToRefreshWithPinnedHeaderListView;
import com.fenmevel.view.UserCenterPinnedHeaderListView;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GuestHomepageActivity extends BaseActivity implements UserCenterPinnedHeaderListView.PinnedHeaderListener{
	protected static final String TAG = "GuestHomepageActivity";
	public static boolean isNeedRefresh = false;
	private UserCenterPinnedHeaderListView mArticleLv;
	private PullToRefreshWithPinnedHeaderListView mPullToRefreshWithPinnedHeaderListView;
	private Button mBackBtn;
	private Button mSettingBtn;
	private TextView mAuthenticationInfoTv;
	private TextView mAuthorTv;
	private ImageView mAddvIv;
	private ImageView mAvataIv;
	private ImageView subscibeIv;
	private ShopAdapter mShopAdapter;
	private TextView mArticalCountTv;
	private TextView mFollowedCountTv;
	private TextView mPurchaseCountTv;
	private TextView mShopCountTv;
	private ImageView sendMsgIv;
	private TextView mCommunityCountTv;
	private TextView articleTabNameTv;
	private TextView purchaseTabNameTv;
	private TextView shopTabNameTv;
	private TextView subsTabNameTv;
	private TextView msgTabNameTv;
	private TextView commTabNameTv;
	private LinearLayout mCreateArticalLayout;
	private LinearLayout mPurchaseLayout;
	private LinearLayout mShopLayout;
	private LinearLayout mFollowedCountLayout;
	private LinearLayout mMessageCountLayout;
	private LinearLayout mCommunityLayout;
	private ImageView divider2Iv;
	private ImageView divider3Iv;
	private ImageView divider4Iv;
	private ImageView divider5Iv;
	private TextView mArticalCountPinnedTv;
	private TextView mFollowedCountPinnedTv;
	private TextView mPurchaseCountPinnedTv;
	private TextView mShopCountPinnedTv;
	private ImageView sendMsgPinnedIv;
	private TextView mCommunityCountPinnedTv;
	private TextView articleTabNamePinnedTv;
	private TextView purchaseTabNamePinnedTv;
	private TextView shopTabNamePinnedTv;
	private TextView subsTabNamePinnedTv;
	private TextView msgTabNamePinnedTv;
	private TextView commTabNamePinnedTv;
	private LinearLayout mCreateArticalPinnedLayout;
	private LinearLayout mPurchasePinnedLayout;
	private LinearLayout mShopPinnedLayout;
	private LinearLayout mFollowedCountPinnedLayout;
	private LinearLayout mMessageCountPinnedLayout;
	private LinearLayout mCommunityPinnedLayout;
	private ImageView divider2PinnedIv;
	private ImageView divider3PinnedIv;
	private ImageView divider4PinnedIv;
	private ImageView divider5PinnedIv;
	private LinearLayout mPinnnedHeaderLayout;
	private UserVo mUser;
	private UerCenterAdapter mPurchaseAdapter;
	private ScrollListener mScrollListener;
	private BitmapUtil bitmapUtil;
	private UerCenterAdapter mAdapter;
	private View header;
	private View footer;
	private List<InfoVo> infoList;
	private List<InfoVo> goodsList;
	private List<ShopInfoVo> shopInfoList;
	private ProgressBar progressBar;
	private TextView mTitleNameTv;
	private RelativeLayout mTitlebarLayout;
	private SharedPreferences userSp;
	private String user_id;
	private String enterType;
	/**
	 * Current tab: 1 is articles (infoList, mAdapter), 2 is goods (goodsList, mPurchaseAdapter), 3
	 * is shops (shopInfoList, mShopAdapter).
	 */
	private int selectTab = 1;
	/**
	 * True means another page may be requested. It is set false while a page request is running
	 * and after a page came back with fewer than ONE_PAGE_DATA_NUM items.
	 */
	private boolean loadfinish = true;
	/**
	 * Page size used both to tell a short, last page from a full one and to work out the current
	 * page number from the list's item count.
	 */
	private final int ONE_PAGE_DATA_NUM = 10;
	/**
	 * Paging on scroll stays off until a first articles or goods load, or a shops refresh, has
	 * finished.
	 */
	private boolean is_ListView_Init_Finished = false;
	
	/**
	 * Task references are kept only so each show method can see whether its previous task is still
	 * running.
	 */
	private UserTimelineAsynTask mUserTimelineTask;
	private ShowGoodsAsynTask mShowGoodsAsynTask;
	private ShopInfoAsynTask mShowShopsAsynTask;
	private ShowUserInfoAsynTask mShowUserInfoTask;
	/**
	 * Set once the profile has arrived. Tab switches and the screens opened from the counters are
	 * ignored until then.
	 */
	private boolean isInitFinished = false;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The avatar and the settings button open the same profile screen, and only after the
		// profile has been loaded.
		case R.id.iv_avata:
		case R.id.btn_setting:
			if(mUser!=null){
				Intent mIntent = new Intent(GuestHomepageActivity.this, UserInfoActivity.class);
				mIntent.putExtra("user", mUser);
				mIntent.putExtra("rating", mUser.getRate());
				startActivity(mIntent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_zoomout);
			}
			break;
		// A login is judged by a non-empty user_id in the shared preferences. Without one, the tap
		// opens the login screen instead.
		case R.id.iv_subscibe:
			if(!TextUtils.isEmpty(userSp.getString("user_id", ""))){
				if(mUser!=null){
					String state = mUser.getState();
					// The button is hidden and the progress bar shown until changeSubscibeState
					// restores both when the task returns.
					progressBar.setVisibility(View.VISIBLE);//显示加载中的horizontal进度条
					subscibeIv.setVisibility(View.INVISIBLE);
					// The server state decides the action: "to" and "both" unfollow, "from" and
					// "none" follow. Only "both" passes isBothFriendShip true, so that the local
					// user record is deleted.
					if("to".equals(state)){//已关注未互粉
						new DestroyFriendshipsAsynTask(context, new Itask() {

							@Override
							public void afterTask(Object obj) {
								changeSubscibeState(obj,mUser,false,false);
							}

							@Override
							public void beforeTask() {
								
							}
						}).execute(user_id);
					}else if("both".equals(state)){//已互粉
						new DestroyFriendshipsAsynTask(context, new Itask() {

							@Override
							public void afterTask(Object obj) {
								changeSubscibeState(obj,mUser,false,true);
							}

							@Override
							public void beforeTask() {
								
							}
						}).execute(user_id);
					}else if("from".equals(state)||"none".equals(state)){//未关注
						new CreateFriendshipsAsynTask(context, new Itask() {

							@Override
							public void afterTask(Object obj) {
								changeSubscibeState(obj,mUser,true,false);
							}

							@Override
							public void beforeTask() {
								
							}
						}).execute(user_id);
					}
				}
			}else{
				Intent mIntent = new Intent(this,LoginActivity.class);
				startActivity(mIntent);
			}
			break;
		case R.id.layout_article_count:
		case R.id.layout_article_count_pin:
			// Acts only when switching away from another tab and after the profile has loaded. The
			// highlight is moved on the header tab bar and on its pinned copy alike.
			if (selectTab != 1 && isInitFinished) {
				mCreateArticalLayout.setBackgroundResource(R.drawable.repeat_center_tab_bj);
				mPurchaseLayout.setBackgroundResource(R.drawable.tra);
				mShopLayout.setBackgroundResource(R.drawable.tra);
				mCreateArticalPinnedLayout.setBackgroundResource(R.drawable.repeat_center_tab_bj);
				mPurchasePinnedLayout.setBackgroundResource(R.drawable.tra);
				mShopPinnedLayout.setBackgroundResource(R.drawable.tra);
				// mAdapter is created in processLogic, so the usual path is the else branch. It
				// recomputes loadfinish from the cached list so that paging resumes: 10 cached
				// items give true, 7 give false.
				if (mAdapter == null) {
					mAdapter = new UerCenterAdapter(this, infoList);
				}else {
					if(infoList.size()<ONE_PAGE_DATA_NUM||infoList==null){
						loadfinish = false;
					}else{
						loadfinish = true;
					}
				}
				// Swapping the adapter is what switches the list's content; the header view stays
				// in place.
				mArticleLv.setAdapter(mAdapter);
				selectTab = 1;
			}
			break;
		case R.id.layout_purchase_count:
		case R.id.layout_purchase_count_pin:
			if (selectTab != 2&& isInitFinished) {
				mCreateArticalLayout.setBackgroundResource(R.drawable.tra);
				mPurchaseLayout.setBackgroundResource(R.drawable.repeat_center_tab_bj);
				mShopLayout.setBackgroundResource(R.drawable.tra);
				mCreateArticalPinnedLayout.setBackgroundResource(R.drawable.tra);
				mPurchasePinnedLayout.setBackgroundResource(R.drawable.repeat_center_tab_bj);
				mShopPinnedLayout.setBackgroundResource(R.drawable.tra);
				// On the first visit the goods adapter is created and page 1 is requested with
				// type 1, whose listener fills this adapter. Later visits only recompute
				// loadfinish from the cached goods.
				if (mPurchaseAdapter == null) {
					mPullToRefreshWithPinnedHeaderListView.setRefreshing(true);
					mPurchaseAdapter = new UerCenterAdapter(this, goodsList);
					showGoodsInfo(user_id, "1", 1);
				}else{
					if(goodsList.size()<ONE_PAGE_DATA_NUM||goodsList==null){
						loadfinish = false;
					}else{
						loadfinish = true;
					}
				}
				mArticleLv.setAdapter(mPurchaseAdapter);
				selectTab = 2;
			}
			break;
		case R.id.layout_shop_count:
		case R.id.layout_shop_count_pin:
			if (selectTab != 3&& isInitFinished) {
				mCreateArticalLayout.setBackgroundResource(R.drawable.tra);
				mPurchaseLayout.setBackgroundResource(R.drawable.tra);
				mShopLayout.setBackgroundResource(R.drawable.repeat_center_tab_bj);
				mCreateArticalPinnedLayout.setBackgroundResource(R.drawable.tra);
				mPurchasePinnedLayout.setBackgroundResource(R.drawable.tra);
				mShopPinnedLayout.setBackgroundResource(R.drawable.repeat_center_tab_bj);
				// The shops adapter is also created on the first visit. loadfinish is left
				// untouched because the scroll listener never pages on tab 3.
				if (mShopAdapter == null) {
					mPullToRefreshWithPinnedHeaderListView.setRefreshing(true);
					mShopAdapter = new ShopAdapter(this, shopInfoList);
					showShopsInfo(user_id, "1", 1);
				}
				mArticleLv.setAdapter(mShopAdapter);
				selectTab = 3;
			}
			break;
		case R.id.layout_subscription_count:
		case R.id.layout_subscription_count_pin:
			// The subscription screen gets the profile's own id from mUser, which is why it waits
			// for the profile.
			if(mUser!=null&&isInitFinished){
				Intent mIntent = new Intent(this, SubsActivity.class);
				mIntent.putExtra("USER_ID", mUser.getUser_id());
				startActivity(mIntent);
			}
			break;
		case R.id.layout_message_count:
		case R.id.layout_message_count_pin:
			// The header's message layout gets its click listener only while the relationship is
			// mutual (see the profile listener and changeSubscibeState), so header taps arrive
			// here only in that state.
			if(mUser!=null&&isInitFinished){
				Intent mIntent = new Intent(this, ChatActivity.class);
				mIntent.putExtra("to_user", mUser);
				startActivity(mIntent);
			}
			break;
		case R.id.layout_community_count:
		case R.id.layout_community_count_pin:
			// The message board needs only the id from the Intent, so isInitFinished is the only
			// gate.
			if(isInitFinished){
				Intent mIntent = new Intent(this, LeaveMsgListActivity.class);
				mIntent.putExtra("shop_user_id", user_id);
				startActivity(mIntent);
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_title_name:
		// Tapping the title bar scrolls the list back to its first row, which is the header.
		case R.id.layout_body:
			mArticleLv.setSelection(0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_guestcenter);
		// Both are inflated without a parent so they can be attached to the list later. The header
		// has to exist before findViewById looks up views inside it.
		header = LayoutInflater.from(this).inflate(R.layout.header_guestcenter, null);
		footer = LayoutInflater.from(this).inflate(R.layout.footer_paging, null);
	}

	@Override
	protected void findViewById() {
		// The list lives inside a pull-to-refresh wrapper, and the real ListView is taken from it
		// in processLogic.
		mPullToRefreshWithPinnedHeaderListView = (PullToRefreshWithPinnedHeaderListView) this.findViewById(R.id.lv_article);
		mBackBtn = (Button) this.findViewById(R.id.btn_back);
		mSettingBtn = (Button) this.findViewById(R.id.btn_setting);
		mTitleNameTv = (TextView) this.findViewById(R.id.tv_title_name);
		mTitlebarLayout = (RelativeLayout) this.findViewById(R.id.layout_body);
		
		// Views from here on are looked up in the inflated list header, which scrolls with the
		// list.
		mAuthenticationInfoTv = (TextView) header.findViewById(R.id.authentication_info);
		mAuthorTv = (TextView) header.findViewById(R.id.iv_author_name);
		mAddvIv = (ImageView) header.findViewById(R.id.iv_addv);
		mAvataIv = (ImageView) header.findViewById(R.id.iv_avata);
		subscibeIv = (ImageView) header.findViewById(R.id.iv_subscibe);
		progressBar = (ProgressBar) header.findViewById(R.id.pb_infolist_foot);
		mArticalCountTv = (TextView) header
				.findViewById(R.id.tv_article_count);
		mFollowedCountTv = (TextView) header
				.findViewById(R.id.tv_followed_count);
		mPurchaseCountTv = (TextView) header
				.findViewById(R.id.tv_purchase_count);
		mShopCountTv = (TextView) header
				.findViewById(R.id.tv_shop_count);
		sendMsgIv = (ImageView) header.findViewById(R.id.iv_send_msg);
		mCommunityCountTv = (TextView) header
				.findViewById(R.id.tv_community_count);
		articleTabNameTv = (TextView) header
				.findViewById(R.id.tv_tab_article);
		purchaseTabNameTv = (TextView) header
				.findViewById(R.id.tv_tab_purchase);
		shopTabNameTv = (TextView) header
				.findViewById(R.id.tv_tab_shop);
		subsTabNameTv = (TextView) header
				.findViewById(R.id.tv_tab_subs);
		msgTabNameTv = (TextView) header
				.findViewById(R.id.tv_tab_msg);
		commTabNameTv = (TextView) header
				.findViewById(R.id.tv_tab_comm);
		mCreateArticalLayout = (LinearLayout) header
				.findViewById(R.id.layout_article_count);
		mPurchaseLayout = (LinearLayout) header
				.findViewById(R.id.layout_purchase_count);
		mShopLayout = (LinearLayout) header
				.findViewById(R.id.layout_shop_count);
		mFollowedCountLayout = (LinearLayout) header
				.findViewById(R.id.layout_subscription_count);
		mMessageCountLayout = (LinearLayout) header
				.findViewById(R.id.layout_message_count);
		mCommunityLayout = (LinearLayout) header
				.findViewById(R.id.layout_community_count);
		// The pinned bar belongs to the activity layout and duplicates the header's tab bar; each
		// tab view has a twin with a _pin id.
		mPinnnedHeaderLayout = (LinearLayout) this.findViewById(R.id.layout_pinned_header);
		divider2Iv = (ImageView) header.findViewById(R.id.iv_cut_line2);
		divider3Iv = (ImageView) header.findViewById(R.id.iv_cut_line3);
		divider4Iv = (ImageView) header.findViewById(R.id.iv_cut_line4);
		divider5Iv = (ImageView) header.findViewById(R.id.iv_cut_line5);
		mArticalCountPinnedTv = (TextView) this.findViewById(R.id.tv_article_count_pin);
		mFollowedCountPinnedTv = (TextView) this.findViewById(R.id.tv_followed_count_pin);
		mPurchaseCountPinnedTv = (TextView) this.findViewById(R.id.tv_purchase_count_pin);
		mShopCountPinnedTv = (TextView) this.findViewById(R.id.tv_shop_count_pin);
		sendMsgPinnedIv = (ImageView) this.findViewById(R.id.iv_send_msg_pin);
		mCommunityCountPinnedTv = (TextView) this.findViewById(R.id.tv_community_count_pin);
		articleTabNamePinnedTv = (TextView)this.findViewById(R.id.tv_tab_article_pin);
		purchaseTabNamePinnedTv = (TextView)this.findViewById(R.id.tv_tab_purchase_pin);
		shopTabNamePinnedTv = (TextView)this.findViewById(R.id.tv_tab_shop_pin);
		subsTabNamePinnedTv = (TextView)this.findViewById(R.id.tv_tab_subs_pin);
		msgTabNamePinnedTv = (TextView)this.findViewById(R.id.tv_tab_msg_pin);
		commTabNamePinnedTv = (TextView)this.findViewById(R.id.tv_tab_comm_pin);
		mCreateArticalPinnedLayout = (LinearLayout) this.findViewById(R.id.layout_article_count_pin);
		mPurchasePinnedLayout = (LinearLayout) this.findViewById(R.id.layout_purchase_count_pin);
		mShopPinnedLayout = (LinearLayout) this.findViewById(R.id.layout_shop_count_pin);
		mFollowedCountPinnedLayout = (LinearLayout) this.findViewById(R.id.layout_subscription_count_pin);
		mMessageCountPinnedLayout = (LinearLayout) this.findViewById(R.id.layout_message_count_pin);
		mCommunityPinnedLayout = (LinearLayout) this.findViewById(R.id.layout_community_count_pin);
		divider2PinnedIv = (ImageView) this.findViewById(R.id.iv_cut_line2_pin);
		divider3PinnedIv = (ImageView) this.findViewById(R.id.iv_cut_line3_pin);
		divider4PinnedIv = (ImageView) this.findViewById(R.id.iv_cut_line4_pin);
		divider5PinnedIv = (ImageView) this.findViewById(R.id.iv_cut_line5_pin);
	}

	@Override
	protected void setListener() {
		// The message layouts are not registered here; their listener is attached or removed
		// according to the follow state.
		mBackBtn.setOnClickListener(this);
		mSettingBtn.setOnClickListener(this);
		subscibeIv.setOnClickListener(this);
		mTitleNameTv.setOnClickListener(this);
		mTitlebarLayout.setOnClickListener(this);
		mAvataIv.setOnClickListener(this);
		mCreateArticalLayout.setOnClickListener(this);
		mPurchaseLayout.setOnClickListener(this);
		mShopLayout.setOnClickListener(this);
		mFollowedCountLayout.setOnClickListener(this);
		mCommunityLayout.setOnClickListener(this);
		mCreateArticalPinnedLayout.setOnClickListener(this);
		mPurchasePinnedLayout.setOnClickListener(this);
		mShopPinnedLayout.setOnClickListener(this);
		mFollowedCountPinnedLayout.setOnClickListener(this);
		mCommunityPinnedLayout.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// These preferences hold the logged-in user's id, which is compared with the profile id
		// and checked before follow actions.
		userSp = context.getSharedPreferences(Constant.USERSHAREDPREFERENCES, MODE_PRIVATE);
		mArticleLv = mPullToRefreshWithPinnedHeaderListView.getRefreshableView();
		// Lets the list report through getPinnedHeaderState when the pinned bar should appear.
		mArticleLv.setPinnedHeaderListener(this);
		bitmapUtil = BitmapUtil.create(this);

		user_id = getIntent().getStringExtra("user_id");//获取店铺的id
		Utils.setStatisticsClick("info", "infolistClick", user_id);
		enterType = getIntent().getStringExtra("type");//获取店铺页面进入的类型
		// Started before the list setup; the tab labels, counters and isInitFinished all wait for
		// this request.
		getUserInfo(user_id);//获取店铺信息
		//修改TextView 字体加粗
		mArticalCountTv.getPaint().setFakeBoldText(true);
		mPurchaseCountTv.getPaint().setFakeBoldText(true);
		mShopCountTv.getPaint().setFakeBoldText(true);
		mCommunityCountTv.getPaint().setFakeBoldText(true);
		mAuthorTv.getPaint().setFakeBoldText(true);
		mFollowedCountTv.getPaint().setFakeBoldText(true);
		//为悬浮条上的文字设置加粗
		mArticalCountPinnedTv.getPaint().setFakeBoldText(true);
		mPurchaseCountPinnedTv.getPaint().setFakeBoldText(true);
		mShopCountPinnedTv.getPaint().setFakeBoldText(true);
		mCommunityCountPinnedTv.getPaint().setFakeBoldText(true);
		mFollowedCountPinnedTv.getPaint().setFakeBoldText(true);
		mSettingBtn.setBackgroundResource(R.drawable.btn_user_card_selector);
		infoList = new ArrayList<InfoVo>();
		goodsList = new ArrayList<InfoVo>();
		shopInfoList = new ArrayList<ShopInfoVo>();
		// The header is added before the adapter is set, and it takes position 0, so every data
		// row is shifted down by one.
		mArticleLv.addHeaderView(header);
		mAdapter = new UerCenterAdapter(this, infoList);
		mArticleLv.setAdapter(mAdapter);
		// The refresh spinner starts only with a network, when the first request is made.
		if(Utils.hasNetwork(this)){
			mPullToRefreshWithPinnedHeaderListView.setRefreshing(true);//自动加载一次手动下拉刷新数据
			// Type 0 uses the listener that replaces infoList instead of appending to it.
			showCreateInfo(user_id, "1", 0);
		}
		//响应手动下拉动作	
		mPullToRefreshWithPinnedHeaderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){
			@Override
			public void onRefresh() {
				if (selectTab == 1) {
					showCreateInfo(user_id,"1", 0);
				} else if (selectTab == 2) {
					showGoodsInfo(user_id, "1", 1);
				}else if (selectTab == 3) {
					mPullToRefreshWithPinnedHeaderListView.onRefreshComplete();
				}
			}
		});
		mScrollListener = new ScrollListener();
		mArticleLv.setOnScrollListener(mScrollListener);
		mArticleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(GuestHomepageActivity.this,
						ArticleActivity.class);
				if (selectTab == 1) {
					//position为0是header，脚丫子那项
					if(position != 0&&position<infoList.size()+1){//InfoList右移1位
						// The whole list goes along with the index so the article screen can move
						// between entries.
						intent.putExtra("ARTICLE_LISTS", (Serializable) infoList);
						intent.putExtra("ARTICLE_POSITION", position - 1);
						intent.putExtra("ARTICLE_USER_ID", user_id);
						intent.putExtra("ARTICLE_IS_MY_ARTICLE", true);
						startActivity(intent);
					}
				} else if (selectTab == 2) {
					//position为0是header，脚丫子那项
					if(position != 0&&position<goodsList.size()+1){//InfoList右移1位
						intent.putExtra("ARTICLE_LISTS", (Serializable) goodsList);
						intent.putExtra("ARTICLE_POSITION", position - 1);
						intent.putExtra("ARTICLE_USER_ID", user_id);
						intent.putExtra("ARTICLE_IS_MY_ARTICLE", true);
						startActivity(intent);
					}
				}else if(selectTab == 3){
					//position为0是header，脚丫子那项
					if(position != 0&&position<shopInfoList.size()+1){
						Intent shopIntent = new Intent(GuestHomepageActivity.this,ShopDetailActivity.class);
						// The tapped shop is sent together with the full list, and the brand name
						// and logo are taken from the loaded profile.
						ShopInfoVo mShopInfoVo =  shopInfoList.get(position-1);
						for(int i = 0;i<shopInfoList.size();i++){
						}
						shopIntent.putExtra("shopInfo", mShopInfoVo);
						shopIntent.putExtra("shopInfoList", (Serializable) shopInfoList);
						shopIntent.putExtra("BRAND_NAME", (mUser.getUsername()));
						shopIntent.putExtra("BRAND_LOGO", (mUser.getAvata_url()));
						startActivity(shopIntent);	
					}
				}
			}
		});
	}
	//改变订阅按钮状态(传入的resultState是服务器返回的新状态)
	private void changeSubscibeState(Object resultState,UserVo mUserVo,boolean isCreateFriendShip, boolean isBothFriendShip) {
		// The task's result is the new relationship state as a string. Null or empty counts as
		// failure, and then only a failure toast is shown.
		String state = (String) resultState;
		if(!TextUtils.isEmpty(state)){
			// The new state is stored so the next tap on the button chooses the right action.
			mUser.setState(state);
			// For "to", only the icon changes, and the message entry is left as it was.
			if("to".equals(state)){//已关注用户
				subscibeIv.setImageResource(R.drawable.person_close);
			}else if("from".equals(state)||"none".equals(state)){//未关注
				subscibeIv.setImageResource(R.drawable.person_add);
				mMessageCountLayout.setOnClickListener(null);
				sendMsgIv.setImageResource(R.drawable.gr_mail_no);
				sendMsgPinnedIv.setImageResource(R.drawable.gr_mail_no);
			}else{//互相关注
				subscibeIv.setImageResource(R.drawable.person_mutual);
				mMessageCountLayout.setOnClickListener(this);
				sendMsgIv.setImageResource(R.drawable.gr_mail);
				sendMsgPinnedIv.setImageResource(R.drawable.gr_mail);
			}
			// The global friends counter is raised on a successful follow and lowered on a
			// successful unfollow.
			if(isCreateFriendShip){
				Constant.user_friends_count++;
				Toast.makeText(context, context.getString(R.string.create_friendship_success), Toast.LENGTH_SHORT).show();
			}else{
				if(isBothFriendShip){//之前的关系是互相关注
					UserDao.getInstance(context);
					UserDao.deteteUser(user_id);//从本地数据库删除该用户 
				}
				Constant.user_friends_count--;
				Toast.makeText(context, context.getString(R.string.destroy_friendship_success), Toast.LENGTH_SHORT).show();
			}
		}else{
			if(isCreateFriendShip){
				Toast.makeText(context, context.getString(R.string.create_friendship_failed), Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(context, context.getString(R.string.destroy_friendship_failed), Toast.LENGTH_SHORT).show();
			}
		}
		// Runs on success and on failure alike, so the button always comes back after a request.
		subscibeIv.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);//停止加载中的horizontal进度条
	}
		//显示动态
	private void showCreateInfo(String user_id, String page,int type) {
		// A call made while the previous timeline task is still running is dropped, so a pull-down
		// during paging starts no second request.
		if(mUserTimelineTask!=null){
			if(mUserTimelineTask.getStatus()==AsyncTask.Status.RUNNING){
				return;
			}
		}
		mUserTimelineTask = new UserTimelineAsynTask();
		// Type 0 replaces the articles (first load and pull-down), while type 1 appends a page
		// (from the scroll listener).
		switch (type) {
		case 0:
			mUserTimelineTask.setListener(mUserTimelineTaskListener);
			break;
		case 1:
			mUserTimelineTask.setListener(mUserTimelinePagingTaskListener);
			break;
		default:
			break;
		}
		TaskParams params = new TaskParams();
		params.put("user_id", user_id);
		params.put("page", page);
		// The entry type from the Intent is sent with every timeline request.
		params.put("type", enterType);
		mUserTimelineTask.execute(params);
	}
	
	private void showGoodsInfo(String user_id, String page,int type) {
		if(mShowGoodsAsynTask!=null){
			if(mShowGoodsAsynTask.getStatus()==AsyncTask.Status.RUNNING){
				return;
			}
		}
		mShowGoodsAsynTask = new ShowGoodsAsynTask();
		// Type 0 only stores the list, type 1 replaces it and refreshes mPurchaseAdapter, and type
		// 2 appends a page. Any other value falls back to type 0.
		switch (type) {
		case 0:
			mShowGoodsAsynTask.setListener(mGoodsTaskListener);
			break;
		case 1:
			mShowGoodsAsynTask.setListener(mRefreshGoodsTaskListener);
			break;
		case 2:
			mShowGoodsAsynTask.setListener(mGoodsPagingListener);
			break;
		default:
			mShowGoodsAsynTask.setListener(mGoodsTaskListener);
			break;
		}
		TaskParams params = new TaskParams();
		params.put("user_id", user_id);
		params.put("page", page);
		mShowGoodsAsynTask.execute(params);
	}
	private void showShopsInfo(String user_id, String page,int type) {
		if(mShowShopsAsynTask!=null){
			if(mShowShopsAsynTask.getStatus()==AsyncTask.Status.RUNNING){
				return;
			}
		}
		mShowShopsAsynTask = new ShopInfoAsynTask();
		switch (type) {
		case 0:
			mShowShopsAsynTask.setListener(mShopsTaskListener);
			break;
		case 1:
			mShowShopsAsynTask.setListener(mRefreshShopsTaskListener);
			break;
		default:
			mShowShopsAsynTask.setListener(mShopsTaskListener);
			break;
		}
		TaskParams params = new TaskParams();
		params.put("user_id", user_id);
		// Shops are requested with the global location and without a page number, so they all come
		// in one request.
		params.put("lon", Constant.myLocationLon);// 经度
		params.put("lat", Constant.myLocationLat);// 纬度
		mShowShopsAsynTask.execute(params);
	}
	private void getUserInfo(String user_id){
		if(mShowUserInfoTask!=null){
			if(mShowUserInfoTask.getStatus()==AsyncTask.Status.RUNNING){
				return;
			}
		}
		// The single listener fills the header from the returned profile.
		mShowUserInfoTask = new ShowUserInfoAsynTask();
		mShowUserInfoTask.setListener(mShowUserInfoTaskListener);
		TaskParams params = new TaskParams();
		params.put("user_id", user_id);
		mShowUserInfoTask.execute(params);
	}
	private TaskListener mUserTimelineTaskListener = new TaskAdapter() {

		@SuppressWarnings("unchecked")
		@Override
		public void onPostExecute(GenericTask task, Object data) {
			// On null data the list is left as it was, but the spinner still stops and paging is
			// enabled.
			if(data!=null){
				// The list object is replaced, not cleared, so the adapter is given the new
				// reference before it is notified.
				infoList = (List<InfoVo>) data;
				mAdapter.setInfoList(infoList);
				mAdapter.notifyDataSetChanged();
				// Removes the paging footer in case this load followed a scroll-triggered request.
				if (mArticleLv.getFooterViewsCount() > 0) {
					mArticleLv.removeFooterView(footer);
				}
				// loadfinish is shared by all tabs, so it is updated only when articles are still
				// on screen. A page of 10 gives true and a page of 6 gives false.
				if (selectTab == 1) {
					if (infoList.size() < ONE_PAGE_DATA_NUM||infoList==null) {// 判断是否一页数据
						loadfinish = false;
					} else {
						loadfinish = true;
					}
				}
			}
			is_ListView_Init_Finished = true;
			mPullToRefreshWithPinnedHeaderListView.onRefreshComplete();//停止刷新
		}

		@Override
		public String getName() {
			return "UserTimeline";
		}

	};
	private TaskListener mUserTimelinePagingTaskListener = new TaskAdapter() {

		@SuppressWarnings("unchecked")
		@Override
		public void onPostExecute(GenericTask task, Object data) {
			if(data!=null){
				List<InfoVo> nextinfoList = (List<InfoVo>) data;
				// Appends to the existing list. loadfinish is judged from the size of this page
				// alone: 10 new items allow a further request, while 3 end the paging.
				infoList.addAll(nextinfoList);
				mAdapter.setInfoList(infoList);
				mAdapter.notifyDataSetChanged();
				if (mArticleLv.getFooterViewsCount() > 0) {
					mArticleLv.removeFooterView(footer);
				}
				if (nextinfoList.size() < ONE_PAGE_DATA_NUM||nextinfoList==null) {// 判断是否一页数据
					loadfinish = false;
				} else {
					loadfinish = true;
				}
			}
			mPullToRefreshWithPinnedHeaderListView.onRefreshComplete();//停止刷新
		}

		@Override
		public String getName() {
			return "UserTimeline";
		}

	};
	private TaskListener mGoodsTaskListener = new TaskAdapter() {

		@SuppressWarnings("unchecked")
		@Override
		public void onPostExecute(GenericTask task, Object data) {
			// Only stores the goods and stops the spinner; no adapter is refreshed here.
			if(data!=null){
				goodsList = (List<InfoVo>) data;
				mPullToRefreshWithPinnedHeaderListView.onRefreshComplete();
				if (mArticleLv.getFooterViewsCount() > 0) {
					mArticleLv.removeFooterView(footer);
				}
			}
		}

		@Override
		public String getName() {
			return "favoritesInfos";
		}

	};
	private TaskListener mRefreshGoodsTaskListener = new TaskAdapter() {

		@SuppressWarnings("unchecked")
		@Override
		public void onPostExecute(GenericTask task, Object data) {
			if(data!=null){
				goodsList = (List<InfoVo>) data;
				// mPurchaseAdapter exists by the time this runs, because the goods tab creates it
				// before the first request, and pull-downs reach goods only while that tab is
				// shown.
				mPurchaseAdapter.setInfoList(goodsList);
				mPurchaseAdapter.notifyDataSetChanged();
				if (mArticleLv.getFooterViewsCount() > 0) {
					mArticleLv.removeFooterView(footer);
				}
				// As with the articles, the shared flag is touched only while the goods tab is
				// shown.
				if (selectTab == 2) {
					if (goodsList.size() < ONE_PAGE_DATA_NUM||goodsList==null) {// 判断是否一页数据
						loadfinish = false;
					} else {
						loadfinish = true;
					}
				}
			}
			mPullToRefreshWithPinnedHeaderListView.onRefreshComplete();
			is_ListView_Init_Finished = true;
		}

		@Override
		public String getName() {
			return "favoritesInfos";
		}

	};
	private TaskListener mGoodsPagingListener = new TaskAdapter() {

		@SuppressWarnings("unchecked")
		@Override
		public void onPostExecute(GenericTask task, Object data) {
			if(data!=null){
				List<InfoVo> nextgoodsList = (List<InfoVo>) data;
				// Appends the next goods page; a page shorter than ONE_PAGE_DATA_NUM ends the
				// paging.
				goodsList.addAll(nextgoodsList);
				mPurchaseAdapter.setInfoList(goodsList);
				mPurchaseAdapter.notifyDataSetChanged();
				if (mArticleLv.getFooterViewsCount() > 0) {
					mArticleLv.removeFooterView(footer);
				}
				if (nextgoodsList.size() < ONE_PAGE_DATA_NUM||nextgoodsList==null) {// 判断是否一页数据
					loadfinish = false;
				} else {
					loadfinish = true;
				}
			}
			mPullToRefreshWithPinnedHeaderListView.onRefreshComplete();//停止刷新
		}

		@Override
		public String getName() {
			return "favoritesInfos";
		}

	};
	private TaskListener mShopsTaskListener = new TaskAdapter() {
		@SuppressWarnings("unchecked")
		@Override
		public void onPostExecute(GenericTask task, Object data) {
			if(data!=null){				
				// Only replaces the stored shop list and removes the footer.
				shopInfoList = (List<ShopInfoVo>) data;
				if (mArticleLv.getFooterViewsCount() > 0) {
					mArticleLv.removeFooterView(footer);
				}
			}
		}

		@Override
		public String getName() {
			return "favoritesInfos";
		}

	};
	private TaskListener mRefreshShopsTaskListener = new TaskAdapter() {

		@SuppressWarnings("unchecked")
		@Override
		public void onPostExecute(GenericTask task, Object data) {
			if(data!=null){
				shopInfoList = (List<ShopInfoVo>) data;
				// The shop adapter is created in the click handler just before this request, so it
				// can be refreshed here.
				mShopAdapter.setShopInfoList(shopInfoList);
				mShopAdapter.notifyDataSetChanged();
			}
			mPullToRefreshWithPinnedHeaderListView.onRefreshComplete();
			is_ListView_Init_Finished = true;
		}

		@Override
		public String getName() {
			return "favoritesInfos";
		}

	};
private TaskListener mShowUserInfoTaskListener = new TaskAdapter() {
		
		@Override
		public void onPostExecute(GenericTask task, Object data) {
			if(data!=null){
				// Set first, so that tab clicks and the screens opened from the counters work from
				// now on.
				isInitFinished  = true;
				mUser = (UserVo) data;
				String user_type = mUser.getUser_type();
				// Only user_type "1" carries custom tabs, sent as a JSON array in user_tab. For
				// other users the tab bar keeps its layout defaults.
				if("1".equals(user_type)){
					String user_tab = mUser.getUser_tab();
					List<CustomTab> tabs = null;
					if(user_tab!=null){
						tabs = JSON.parseArray(user_tab,CustomTab.class);
						userTabInit(tabs);
					}
				}
				mArticalCountTv.setText(mUser.getInfo_count());
				// Shown as followers/friends, for example "12/34" for 12 followers and 34 friends.
				mFollowedCountTv.setText(mUser.getFollowers_count()+"/"+mUser.getFriends_count());
				mPurchaseCountTv.setText(mUser.getGoods_count());
				mShopCountTv.setText(mUser.getShops_count());
				mCommunityCountTv.setText(mUser.getQuestions_count());
				
				mArticalCountPinnedTv.setText(mUser.getInfo_count());
				mFollowedCountPinnedTv.setText(mUser.getFollowers_count()+"/"+mUser.getFriends_count());
				mPurchaseCountPinnedTv.setText(mUser.getGoods_count());
				mShopCountPinnedTv.setText(mUser.getShops_count());
				mCommunityCountPinnedTv.setText(mUser.getQuestions_count());
				// A need_confirmation of "1" shows the badge and the confirmation text; otherwise
				// the bio takes that line.
				if("1".equals(mUser.getNeed_confirmation())){
					mAddvIv.setVisibility(View.VISIBLE);
					mAuthenticationInfoTv.setText(mUser.getConfirmation());
				}else{
					mAddvIv.setVisibility(View.GONE);
					mAuthenticationInfoTv.setText(mUser.getBio());
				}
				mAuthorTv.setText(mUser.getUsername());
				//是本人时，隐藏添加关注按钮	
				if(!userSp.getString("user_id","").equals(mUser.getUser_id())){
					subscibeIv.setVisibility(View.VISIBLE);
					String state = mUser.getState();
					if("to".equals(state)){//已关注未互粉
						subscibeIv.setImageResource(R.drawable.person_close);
						// Only the header's message layout loses or gains its listener; the mail
						// icons on both bars show whether messaging is possible.
						mMessageCountLayout.setOnClickListener(null);
						sendMsgIv.setImageResource(R.drawable.gr_mail_no);
						sendMsgPinnedIv.setImageResource(R.drawable.gr_mail_no);
					}else if("from".equals(state)||"none".equals(state)){//未关注
						subscibeIv.setImageResource(R.drawable.person_add);
						mMessageCountLayout.setOnClickListener(null);
						sendMsgIv.setImageResource(R.drawable.gr_mail_no);
						sendMsgPinnedIv.setImageResource(R.drawable.gr_mail_no);
					}else{//互相关注
						subscibeIv.setImageResource(R.drawable.person_mutual);
						mMessageCountLayout.setOnClickListener(GuestHomepageActivity.this);
						sendMsgIv.setImageResource(R.drawable.gr_mail);
						sendMsgPinnedIv.setImageResource(R.drawable.gr_mail);
					}
				}else{
					subscibeIv.setVisibility(View.GONE);
				}
				
				// Picasso loads the avatar into the header image.
				Picasso.with(context).load(mUser.getAvata_url()).into(mAvataIv);
			}
		}

		@Override
		public String getName() {
			return "showUserInfo";
		}
	};
	private void userTabInit(List<CustomTab> user_tab) {
		// A null or empty tab list leaves the whole tab bar as the layout defines it.
		if(user_tab!=null&&user_tab.size()>0){
			Iterator<CustomTab> iter = user_tab.iterator(); 
			// 初始化为默认隐藏
			mFollowedCountLayout.setVisibility(View.GONE);
			mMessageCountLayout.setVisibility(View.GONE);
			divider4Iv.setVisibility(View.GONE);
			divider5Iv.setVisibility(View.GONE);

			mFollowedCountPinnedLayout.setVisibility(View.GONE);
			mMessageCountPinnedLayout.setVisibility(View.GONE);
			divider4PinnedIv.setVisibility(View.GONE);
			divider5PinnedIv.setVisibility(View.GONE);
			while(iter.hasNext()){
				CustomTab mCustomTab = iter.next();
				String tabName = mCustomTab.getName();
				String tabURL  = mCustomTab.getUrl();
				// Tabs are matched by their url key, and the label comes from the server, so the
				// same tab can carry a different name for each user.
				if("user_goods_timeline".equals(tabURL)){
					mPurchaseLayout.setVisibility(View.VISIBLE);
					divider2Iv.setVisibility(View.VISIBLE);
					purchaseTabNameTv.setText(tabName);
					
					mPurchasePinnedLayout.setVisibility(View.VISIBLE);
					divider2PinnedIv.setVisibility(View.VISIBLE);
					purchaseTabNamePinnedTv.setText(tabName);
				}else if("shop/show".equals(tabURL)){
					mShopLayout.setVisibility(View.VISIBLE);
					divider3Iv.setVisibility(View.VISIBLE);
					shopTabNameTv.setText(tabName);
					
					mShopPinnedLayout.setVisibility(View.VISIBLE);
					divider3PinnedIv.setVisibility(View.VISIBLE);
					shopTabNamePinnedTv.setText(tabName);
				}else if("friendships".equals(tabURL)){
					mFollowedCountLayout.setVisibility(View.VISIBLE);
					divider4Iv.setVisibility(View.VISIBLE);
					subsTabNameTv.setText(tabName);
					
					mFollowedCountPinnedLayout.setVisibility(View.VISIBLE);
					divider4PinnedIv.setVisibility(View.VISIBLE);
					subsTabNamePinnedTv.setText(tabName);
				}else if("direct_message".equals(tabURL)){
					mMessageCountLayout.setVisibility(View.VISIBLE);
					divider5Iv.setVisibility(View.VISIBLE);
					msgTabNameTv.setText(tabName);
					
					mMessageCountPinnedLayout.setVisibility(View.VISIBLE);
					divider5PinnedIv.setVisibility(View.VISIBLE);
					msgTabNamePinnedTv.setText(tabName);
				}else if("question/show".equals(tabURL)){
					mCommunityLayout.setVisibility(View.VISIBLE);
					commTabNameTv.setText(tabName);
					
					mCommunityPinnedLayout.setVisibility(View.VISIBLE);
					commTabNamePinnedTv.setText(tabName);
				}
			}
		}
	}
	private final class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			((UserCenterPinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
			if (is_ListView_Init_Finished) {
				int lastItemid = mArticleLv.getLastVisiblePosition();
				// Paging starts only when the last visible position is the last index, that is,
				// when the list's end is on screen.
				if (lastItemid + 1 == totalItemCount) {
					if (totalItemCount > 0) {
						// 减去header后按每页条数计算当前页
						int currentPage;
						// totalItemCount includes the header, hence the minus one. Header plus 20
						// items gives 21: 20 % 10 is 0, so currentPage is 2 and nextPage is 3.
						// Header plus 15 gives 16: 15 / 10 + 1 is 2, so nextPage is also 3.
						if ((totalItemCount - 1) % ONE_PAGE_DATA_NUM == 0) {
							currentPage = (totalItemCount - 1)
									/ ONE_PAGE_DATA_NUM;
						} else {
							currentPage = (totalItemCount - 1)
									/ ONE_PAGE_DATA_NUM + 1;
						}
						int nextPage = currentPage + 1;
						// The shops tab never pages, and a false loadfinish means the last page
						// was short or a request is already running.
						if (!loadfinish || selectTab == 3) {
							return;
						} else {
							// Clearing the flag first stops repeated scroll callbacks from
							// starting duplicate requests. The paging listeners set it again, and
							// they also remove the footer added below.
							loadfinish = false;
							mArticleLv.addFooterView(footer);
							if (selectTab == 1) {
								// Type 1 for articles and type 2 for goods choose the listeners
								// that append the page.
								showCreateInfo(user_id, String.valueOf(nextPage), 1);
							} else if (selectTab == 2) {
								showGoodsInfo(user_id, String.valueOf(nextPage), 2);
							}
						}
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

	}

	@Override
	public void getPinnedHeaderState(boolean isShow) {
		// The list view decides when the in-list tab bar has scrolled away; this only toggles the
		// pinned copy.
		if (isShow) {
			mPinnnedHeaderLayout.setVisibility(View.VISIBLE);
		} else {
			mPinnnedHeaderLayout.setVisibility(View.GONE);
		}
	}
	
}
