/*
 * Shows a swipeable pager of articles passed in through the launching Intent and runs the
 * bottom-bar actions for whichever item is selected: rating, sharing, commenting, favoriting or
 * unfavoriting, and deleting one's own article. onCreate reads the list and works out its paging
 * state. Each page change then refreshes curruntInfo and rebuilds the favor and comment buttons,
 * and on the last item it may start a background fetch whose result pagingFinished appends to the
 * shared list. Favor, unfavor, delete and grading each run at most one task of their kind and
 * report through a listener's onPostExecute. A successful delete broadcasts "delete_action", and
 * the receiver registered in onCreate answers it by removing the current item and rebuilding the
 * pager.
 */
package com.fenmevel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.fenmevel.R;
import com.fenmevel.adapter.ArticleAdapter;
import com.fenmevel.model.InfoVo;
import com.fenmevel.task.CreateFavoritesAsynTask;
import com.fenmevel.task.DeleteArticleAsynTask;
import com.fenmevel.task.DestroyFavoritesAsynTask;
import com.fenmevel.task.FlowersAsynTask;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.ShowMyFavoriteAsynTask;
import com.fenmevel.task.ShowMySubAsynTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.task.UserTimelineAsynTask;
import com.fenmevel.util.Constant;
import com.fenmevel.util.ThreadPoolManager;
import com.fenmevel.util.Utils;
import com.fenmevel.view.GradingPopMenu;
import com.fenmevel.view.MyMediaPlay;
import com.fenmevel.view.SharePopMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for the grading, share and comment buttons, and receives the score
 * picked in the grading popup through getRatingScore.
 */
public class ArticleActivity extends FragmentActivity implements View.OnClickListener, GradingPopMenu.OnRatingScoreListener {

	private static final String TAG = "ArticleActivity";

	private ViewPager mPager;
	/**
	 * Index of the item to show first, read from the Intent; the receiver reuses it as the page to
	 * return to after a delete.
	 */
	private int initPage = 0;
	/**
	 * Replaced in onCreate by the list from the Intent; the adapter, the paging callback and the
	 * receiver all read or change this same list.
	 */
	private List<InfoVo> articleLists = new ArrayList<InfoVo>();
	private ArticleAdapter articleAdapter;
	/**
	 * Every bottom-bar action works on this item; it is reassigned on each page selection and
	 * after a delete at index 0.
	 */
	private InfoVo curruntInfo;// 当前媒体对象。
	private MediaPlayer mediaPlayer = null;

	/**
	 * Count of server pages already held; it is raised before each paging request and lowered
	 * again when a request returns null.
	 */
	private int currentPageNum = 1;
	/**
	 * Size of one server page; paging continues only while the newest batch held exactly this many
	 * items.
	 */
	private final int ONE_PAGE_DATA_NUM = 10;
	// 每次分页加载的最近一页的数据条数，默认一页最多显示10条数据。
	private int LATELY_PAGING_DATE_NUM = 0;
	/**
	 * Together with isSubsArticle, picks which of the three paging tasks getPagingInfoList starts.
	 */
	private boolean isMyArticle = true;// 来自我的文章
	private boolean isSubsArticle = false;// 来自我订阅的文章
	/**
	 * Blocks a second paging request while one is in flight; it is cleared when a request starts.
	 */
	private boolean isPagingFinished = true;

	public AnimationDrawable audioPlayAnimation;
	public ImageView audioPlayView = null;
	/**
	 * Index of the selected page, updated in onPageSelected; the receiver removes the item at this
	 * index.
	 */
	public int nowPage = 0;

	private SharePopMenu mSharePopMenu;
	private GradingPopMenu mgraPopMenu;
	/**
	 * Last score reported by the grading popup, kept as a string; it is parsed as a float on
	 * dismiss and sent only when greater than zero.
	 */
	private String ratingScore = "0.0";

	private String userID;
	private MyReceiver receiver;

	/**
	 * A non-empty "user_id" entry here counts as logged in; it is also compared with an article's
	 * author id to detect the user's own articles.
	 */
	private SharedPreferences userSp;

	/**
	 * One field per task kind; each action method starts a new task only when the stored one is
	 * absent or not RUNNING, so repeat taps during a request are ignored.
	 */
	private CreateFavoritesAsynTask mFavoritesAsynTask;
	private DestroyFavoritesAsynTask mdDestroyFavoritesAsynTask;
	private UserTimelineAsynTask mShowInfoPagingTask;
	private ShowMyFavoriteAsynTask mMyFavoriteTask;
	private ShowMySubAsynTask mShowMySubAsynTask;
	private FlowersAsynTask mFlowersAsynTask;
	private DeleteArticleAsynTask mDeleteArticleAsynTask;

	/**
	 * Maps each started favor task to the page index it was started for, so the listener marks the
	 * right list item even if the user has swiped away since.
	 */
	private HashMap<CreateFavoritesAsynTask, Integer> mDoFavorHashMap = new HashMap<CreateFavoritesAsynTask, Integer>();
	/**
	 * Same role as mDoFavorHashMap, for unfavor tasks.
	 */
	private HashMap<DestroyFavoritesAsynTask, Integer> mDoUnFavorHashMap = new HashMap<DestroyFavoritesAsynTask, Integer>();

	public ImageView shareIv, gradingIv, commentIv, favorIv;// 底部bar的分享、评分、评论、收藏按钮。
	public LinearLayout bottomBarLayout;// 底部bar。

	/**
	 * Custom centered toast, built on the first successful favor and reused after that.
	 */
	private Toast toast;

	/**
	 * Filled on a pool thread in onCreate with the share platforms left after filtering.
	 */
	private Platform[] weiboList;

	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's id; favorIv is not routed here because initFavorBtn
		// gives it its own listeners.
		switch (v.getId()) {
		case R.id.btn_grading:

			// Items with empty content2 get the deleted-article toast and cannot be rated.
			if (curruntInfo != null) {
				if (TextUtils.isEmpty(curruntInfo.getContent2())) {
					Toast.makeText(this, R.string.article_delelted_garding, Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// Rating needs a login; with no stored user id the login screen opens instead.
			if (TextUtils.isEmpty(userSp.getString("user_id", ""))) {

				Intent mIntent = new Intent(this, LoginActivity.class);
				startActivity(mIntent);

				return;
			}

			// The popup is built once and reused. Its dismiss listener reads curruntInfo when it
			// fires, so it grades whatever item is current at dismiss time.
			if (mgraPopMenu == null) {
				mgraPopMenu = new GradingPopMenu(this, curruntInfo);
				mgraPopMenu.setRatingScoreListener(this);
				mgraPopMenu.setOnPopupWindowDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						// ratingScore arrives through getRatingScore; for example "3.5" parses to
						// 3.5 > 0 and triggers doGrading, while "0.0" or an empty string sends
						// nothing.
						if (!TextUtils.isEmpty(ratingScore) && Float.parseFloat(ratingScore) > 0) {
							String infoID = curruntInfo.getInfo_id();
							Utils.setStatisticsClick("info", "scoreClick", infoID);
							doGrading(curruntInfo, ratingScore);
						}

						// 这里清空上次评分的数据
						mgraPopMenu.clearRatingData();
					}
				});
			}
			// The same popup serves every page, so the current item's rate is loaded before each
			// showing.
			mgraPopMenu.setRatingData(curruntInfo.getRate());
			mgraPopMenu.showAsDropDown(mPager);
			break;
		case R.id.btn_share:
			if (curruntInfo != null) {
				if (TextUtils.isEmpty(curruntInfo.getContent2())) {
					Toast.makeText(this, R.string.article_delelted_share, Toast.LENGTH_SHORT).show();
					return;
				}

				// The share popup is created once, then pointed at the current item with setInfoVo
				// on later taps.
				if (mSharePopMenu == null) {
					mSharePopMenu = new SharePopMenu(this, curruntInfo);
				} else {
					mSharePopMenu.setInfoVo(curruntInfo);
				}
				mSharePopMenu.showAsDropDown(mPager);
			}
			break;
		case R.id.btn_comment:

			// Passes the whole current item to CommentActivity as an extra.
			Intent mIntent = new Intent(this, CommentActivity.class);
			mIntent.putExtra("info", curruntInfo);
			startActivity(mIntent);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_article);
		mPager = (ViewPager) findViewById(R.id.viewpager);

		bottomBarLayout = (LinearLayout) findViewById(R.id.layout_bottombar);
		favorIv = (ImageView) findViewById(R.id.btn_collect_article);// 收藏按钮。
		gradingIv = (ImageView) findViewById(R.id.btn_grading);
		commentIv = (ImageView) findViewById(R.id.btn_comment);
		shareIv = (ImageView) findViewById(R.id.btn_share);
		userSp = getSharedPreferences(Constant.USERSHAREDPREFERENCES, Context.MODE_PRIVATE);
		mediaPlayer = MyMediaPlay.getInstance();// 初始化媒体播放对象，采用单态模式。
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter("delete_action");
		// The receiver answers the broadcast this activity sends after a successful delete; it
		// stays registered until onDestroy.
		registerReceiver(receiver, filter);

		initPage = getIntent().getIntExtra("ARTICLE_POSITION", 0);
		userID = getIntent().getStringExtra("ARTICLE_USER_ID");

		articleLists = (List<InfoVo>) getIntent().getSerializableExtra("ARTICLE_LISTS");// 需要展示的文章列表。
		isMyArticle = getIntent().getBooleanExtra("ARTICLE_IS_MY_ARTICLE", true);
		isSubsArticle = getIntent().getBooleanExtra("SUBSCRIBE_ARTICLE_LISTS", false);

		int dataListSize = articleLists.size();
		// Ceiling of size / 10: 23 items give 2 remainder 3, so page 3; 20 items give exactly page
		// 2.
		currentPageNum = (dataListSize % ONE_PAGE_DATA_NUM != 0) ? (dataListSize / ONE_PAGE_DATA_NUM + 1) : (dataListSize / ONE_PAGE_DATA_NUM);

		// Size of the last page held: 23 items give 3, 20 give 10 and 7 give 7. Paging on the last
		// item is only tried when this equals 10.
		if (dataListSize >= ONE_PAGE_DATA_NUM) {
			LATELY_PAGING_DATE_NUM = (dataListSize % ONE_PAGE_DATA_NUM != 0) ? (dataListSize % ONE_PAGE_DATA_NUM)
					: ONE_PAGE_DATA_NUM;
		} else {
			LATELY_PAGING_DATE_NUM = dataListSize;
		}

		String live_index = getIntent().getStringExtra("LIVE_INDEX");

		mPager.setOnPageChangeListener(pageChangeListener);
		articleAdapter = new ArticleAdapter(getSupportFragmentManager(), articleLists, live_index);
		mPager.setAdapter(articleAdapter);
		// The pager already starts at index 0, so an explicit jump is needed only for a nonzero
		// start.
		if (initPage != 0) {
			mPager.setCurrentItem(initPage);
		}

		gradingIv.setOnClickListener(this);
		commentIv.setOnClickListener(this);
		shareIv.setOnClickListener(this);

		if (articleLists != null) {
			// Sets the item the bottom bar describes when the activity opens.
			curruntInfo = articleLists.get(initPage);// 初始化首箱要显示的媒体对象。
			String infoID = curruntInfo.getInfo_id();
			Utils.setStatisticsClick("info", "showClick", infoID);
		}
		initFavorBtn(nowPage);
		// The bottom bar is set up from curruntInfo before any page change happens.
		initCommentBtn();

		// 初始化分享平台，初始化信息
		ShareSDK.initSDK(this);
		// Builds the platform list off the main thread: four named platforms are skipped and the
		// rest are copied into a new array of exactly that size, which replaces the field.
		ThreadPoolManager.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				weiboList = ShareSDK.getPlatformList(ArticleActivity.this);
				if (weiboList != null) {
					ArrayList<Platform> mplatformList = new ArrayList<Platform>();
					for (Platform plat : weiboList) {
						String platName = plat.getName();
						if ("Wechat".equals(platName) || "WechatMoments".equals(platName) || "ShortMessage".equals(platName) || "Email".equals(platName)) {
							continue;
						} else {
							mplatformList.add(plat);
						}
					}

					weiboList = new Platform[mplatformList.size()];
					for (int i = 0; i < weiboList.length; i++) {
						weiboList[i] = mplatformList.get(i);
					}
				}
			}
		});

	}

	// 初始化底部按钮，根据不同的文章类型(自己的文章、别人的文章、收藏过的文章)不同的状态显示不同的按钮。
	private void initFavorBtn(final int pos) {

		// When this extra (default true) is false, the delete button on one's own article shows a
		// toast instead of deleting.
		final boolean isLives = getIntent().getBooleanExtra("ARTIVLE_LIVES", true);

		// Own articles, where the stored user id equals the author id, get a delete button; other
		// articles get a star that reflects is_favorite. The listeners are rebuilt on each call so
		// they act on the current item.
		if (userSp.getString("user_id", "").equals(curruntInfo.getAuthor_id())) {
			favorIv.setImageResource(R.drawable.btn_delete_selector);
			favorIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isLives) {
						deleteArticle(curruntInfo);
					} else {
						Toast.makeText(ArticleActivity.this, R.string.live_not_delete_article, Toast.LENGTH_LONG)
								.show();
					}
				}

			});
		} else if (!userSp.getString("user_id", "").equals(curruntInfo.getAuthor_id())) {
			if ("0".equals(curruntInfo.getIs_favorite())) {// 0->代表未被收藏。
				favorIv.setImageResource(R.drawable.btn_unfavor_selector);// 空心星。
				favorIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Favoriting needs a login.
						if (TextUtils.isEmpty(userSp.getString("user_id", ""))) {
							Intent mIntent = new Intent(ArticleActivity.this, LoginActivity.class);
							startActivity(mIntent);
						} else {
							// pos is captured here, so the favor map records the page this button
							// was built for.
							doFavor(curruntInfo, pos);
						}
					}

				});
			} else {// 1->代表已被收藏。
				// A favorited item with empty content2 shows a fixed pressed star whose tap only
				// shows a toast, so it cannot be unfavorited here.
				if (TextUtils.isEmpty(curruntInfo.getContent2())) {
					favorIv.setImageResource(R.drawable.star_press);
					favorIv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Toast.makeText(ArticleActivity.this, R.string.article_delelted_favor, Toast.LENGTH_SHORT)
									.show();
						}
					});
				} else {
					favorIv.setImageResource(R.drawable.btn_favor_selector);// 实心星。
					favorIv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String infoID = curruntInfo.getInfo_id();
							Utils.setStatisticsClick("info", "favoriteClick", infoID);
							doUnFavor(curruntInfo, pos);
						}

					});
				}
			}
		}

	}

	/**
	 * 初始化“评论”按钮
	 */
	private void initCommentBtn() {
		// 已登录且当前媒体对象状态为 self 或 both 时才显示评论按钮。
		if (!TextUtils.isEmpty(userSp.getString("user_id", ""))) {
			// The icon's parent LinearLayout is hidden, not just the icon, so the whole comment
			// slot collapses.
			if ("self".equals(curruntInfo.getState()) || "both".equals(curruntInfo.getState())) {
				((LinearLayout) commentIv.getParent()).setVisibility(View.VISIBLE);
			} else {
				((LinearLayout) commentIv.getParent()).setVisibility(View.GONE);
			}
		} else {
			((LinearLayout) commentIv.getParent()).setVisibility(View.GONE);
		}

	}

	/**
	 * 翻到最后一页时分页加载更多数据。
	 */
	private void getPagingInfoList(final List<InfoVo> InfoList, int pageNum, String user_id, boolean isMyArticle, boolean isSubsArticle) {

		// The own timeline is used for "mine and not subscribed", favorites for "neither flag",
		// and subscriptions for every other case.
		if (isMyArticle && !isSubsArticle) {// 显示自己的文章：
			if (mShowInfoPagingTask == null || mShowInfoPagingTask.getStatus() != AsyncTask.Status.RUNNING) {
				mShowInfoPagingTask = new UserTimelineAsynTask();
				mShowInfoPagingTask.setListener(new TaskAdapter() {

					@Override
					public void onPostExecute(GenericTask task, Object result) {

						// Each listener hands the raw result to pagingFinished along with the list
						// passed in, which is articleLists.
						pagingFinished(InfoList, result);
					}

					@Override
					public String getName() {
						return null;
					}

				});

				// Sends the userID read from the Intent and the page number the caller has already
				// incremented.
				TaskParams params = new TaskParams();
				params.put("user_id", userID);
				params.put("page", pageNum);
				mShowInfoPagingTask.execute(params);
			}
		} else if (!isMyArticle && !isSubsArticle) {// 显示我收藏的文章。
			if (mMyFavoriteTask == null || mMyFavoriteTask.getStatus() != AsyncTask.Status.RUNNING) {
				mMyFavoriteTask = new ShowMyFavoriteAsynTask();
				mMyFavoriteTask.setListener(new TaskAdapter() {

					@Override
					public void onPostExecute(GenericTask task, Object result) {

						pagingFinished(InfoList, result);
					}

					@Override
					public String getName() {
						return null;
					}

				});

				TaskParams params = new TaskParams();
				params.put("user_id", userID);
				params.put("page", pageNum);
				mMyFavoriteTask.execute(params);
			}
		} else {// 显示我订阅的文章。
			if (mShowMySubAsynTask == null || mShowMySubAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
				mShowMySubAsynTask = new ShowMySubAsynTask();
				mShowMySubAsynTask.setListener(new TaskAdapter() {

					@Override
					public void onPostExecute(GenericTask task, Object result) {

						pagingFinished(InfoList, result);
					}

					@Override
					public String getName() {
						return null;
					}

				});
				TaskParams params = new TaskParams();
				// The subscription request sends only the page number.
				params.put("page", pageNum);
				mShowMySubAsynTask.execute(params);
			}
		}
	}

	/**
	 * 
	 * @param InfoList
	 *            原始数据。
	 * @param obj
	 *            需要添加的增量数据。
	 */
	private void pagingFinished(final List<InfoVo> InfoList, Object obj) {
		// A null result rolls the page counter back, so the same page is requested next time, and
		// paging is allowed again.
		if (obj != null) {
			@SuppressWarnings("unchecked")
			List<InfoVo> pagingDataList = (List<InfoVo>) obj;
			if (pagingDataList.size() > 0) {
				// The batch size decides whether paging goes on: a batch of 10 keeps it going,
				// while a shorter one, such as 4, stops it because the count no longer equals 10.
				LATELY_PAGING_DATE_NUM = pagingDataList.size();// 每次都把最新一页数据显示的条数重置为最新分页的数据条数。
				InfoList.addAll(pagingDataList);
				// The adapter is given the same list again and then notified, so the new items
				// appear after the current last page.
				articleAdapter.setArticleLists(InfoList);
				articleAdapter.notifyDataSetChanged();
				isPagingFinished = true;
			} else {
				Toast.makeText(this, getString(R.string.note_last_page), Toast.LENGTH_SHORT).show();
			}

		} else {
			currentPageNum--;
			isPagingFinished = true;
			Toast.makeText(this, getString(R.string.note_last_page), Toast.LENGTH_SHORT).show();
		}

	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

			nowPage = position;
			curruntInfo = articleLists.get(nowPage);// 切换页面的时候赋值给当前媒体对象。
			String infoID = curruntInfo.getInfo_id();
			Utils.setStatisticsClick("info", "showClick", infoID);
			initFavorBtn(nowPage);
			initCommentBtn();
			// If the voice animation is running, the view is set back to the idle voice icon and
			// the animation stops, so it does not keep playing for an item that is no longer
			// shown.
			if (audioPlayAnimation != null && audioPlayAnimation.isRunning()) {
				audioPlayView.setBackgroundDrawable(null);
				audioPlayView.setBackgroundResource(R.drawable.voice_play);
				audioPlayAnimation.stop();
			}
			// Paging starts only on the last item, when the newest batch was a full page and no
			// load is in flight. isPagingFinished stays false until a non-empty batch or a null
			// result arrives, so an empty result blocks further paging for this activity.
			if (position == articleLists.size() - 1 && LATELY_PAGING_DATE_NUM == ONE_PAGE_DATA_NUM && isPagingFinished) {// 到达设定的临界值需要分页加载余下的数据。
																															// 1.当前页码必须达到该临界值
																															// 2.最新加载的一批数据个数和初始值都是一页的条数。
				getPagingInfoList(articleLists, ++currentPageNum, userID, isMyArticle, isSubsArticle);
				isPagingFinished = false;
			} else if (position == 0) {
				Toast.makeText(ArticleActivity.this, getString(R.string.note_first_page), Toast.LENGTH_SHORT).show();
			} else if (position == articleLists.size() - 1) {
				Toast.makeText(ArticleActivity.this, getString(R.string.note_last_page), Toast.LENGTH_SHORT).show();
			}

			// Any audio still playing stops when the page changes.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();// 翻页后停止当前播放的音频。
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@Override
	protected void onDestroy() {
		// The shared player is stopped and reset only if it is playing.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.reset();
		}

		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Removes the current item after a delete broadcast and rebuilds the pager around the
	 * shortened list.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("delete_action")) {// 如果接收到删除文章通知，重新刷新界面。
				// Raises a static flag in Constant.
				Constant.IS_EXECUTIVE_DELETE_OPERATION = true;
				articleLists.remove(nowPage);
				// If the list is now empty, or the removed item was the last one, nowPage is out
				// of range, so the activity closes.
				if (articleLists.size() == 0 || articleLists.size() == nowPage) {
					finish();
					return;
				}
				// Only for index 0 are curruntInfo and the buttons refreshed here; deleting item 0
				// of [A, B, C] makes B current.
				if (nowPage == 0) {
					curruntInfo = articleLists.get(nowPage);
					initFavorBtn(nowPage);
					initCommentBtn();
				}
				initPage = nowPage;
				articleAdapter.setArticleLists(articleLists);
				articleAdapter.notifyDataSetChanged();
				// Views are cleared and the adapter reattached so pages are rebuilt from the
				// shortened list; the pager then returns to the same index, which now holds the
				// item that followed the deleted one.
				mPager.removeAllViews();
				mPager.setAdapter(articleAdapter);
				mPager.setCurrentItem(initPage);

			}
		}
	}

	// 收藏该文章
	private void doFavor(final InfoVo info, final int pos) {
		if (mFavoritesAsynTask == null || mFavoritesAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			mFavoritesAsynTask = new CreateFavoritesAsynTask();
			mFavoritesAsynTask.setListener(mFavoritesTaskListener);

			TaskParams params = new TaskParams();
			params.put("info_id", info.getInfo_id());
			params.put("author_id", info.getAuthor_id());
			mFavoritesAsynTask.execute(params);

			// Links this task to its page index for the listener below.
			mDoFavorHashMap.put(mFavoritesAsynTask, pos);
		}
	}

	private TaskListener mFavoritesTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPostExecute(GenericTask task, Object result) {
			// The result is a Boolean success flag; null or false shows the failure toast.
			if (result != null) {
				if ((Boolean) result) {
					// 图文媒体，要求收藏图文媒体
					if (mDoFavorHashMap.containsKey(task)) {
						// Runs only for tasks still in the map, and removes the entry after use.
						articleLists.get(mDoFavorHashMap.get(task)).setIs_favorite("1");
						mDoFavorHashMap.remove(task);

						// Switches to the filled star and makes the next tap unfavor the current
						// item.
						favorIv.setImageResource(R.drawable.btn_favor_selector);// 实心星
						favorIv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								doUnFavor(curruntInfo, nowPage);
							}
						});
					}

					View toastItem = LayoutInflater.from(ArticleActivity.this).inflate(R.layout.toast_item, null);
					// The custom toast is set up once; later successes reuse the same Toast.
					if (toast == null) {
						toast = new Toast(ArticleActivity.this);
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.setView(toastItem);
						toast.setGravity(Gravity.CENTER, 0, 0);
					}
					toast.show();

				} else {
					Toast.makeText(ArticleActivity.this, getString(R.string.collect_article_failed), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ArticleActivity.this, getString(R.string.collect_article_failed), Toast.LENGTH_SHORT).show();
			}

		}
	};

	// 取消收藏文章
	private void doUnFavor(final InfoVo info, final int pos) {
		if (mdDestroyFavoritesAsynTask == null || mdDestroyFavoritesAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			mdDestroyFavoritesAsynTask = new DestroyFavoritesAsynTask();
			mdDestroyFavoritesAsynTask.setListener(mUnFavoritesTaskListener);

			TaskParams params = new TaskParams();
			params.put("info_id", info.getInfo_id());
			params.put("author_id", info.getAuthor_id());
			mdDestroyFavoritesAsynTask.execute(params);

			// Links this task to its page index for the listener below.
			mDoUnFavorHashMap.put(mdDestroyFavoritesAsynTask, pos);
		}
	}

	private TaskListener mUnFavoritesTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPostExecute(GenericTask task, Object result) {

			if (result != null) {
				if ((Boolean) result) {

					if (mDoUnFavorHashMap.containsKey(task)) {
						// Mirrors the favor listener: is_favorite becomes "0", the star becomes
						// hollow and the next tap favors the current item.
						articleLists.get(mDoUnFavorHashMap.get(task)).setIs_favorite("0");
						mDoUnFavorHashMap.remove(task);
						favorIv.setImageResource(R.drawable.btn_unfavor_selector);
						favorIv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								doFavor(curruntInfo, nowPage);
							}
						});

					}

				} else {
					Toast.makeText(ArticleActivity.this, getString(R.string.discollect_article_failed),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ArticleActivity.this, getString(R.string.discollect_article_failed), Toast.LENGTH_SHORT)
						.show();
			}

		}
	};

	// 删除文章
	private void deleteArticle(final InfoVo info) {
		if (mDeleteArticleAsynTask == null || mDeleteArticleAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			mDeleteArticleAsynTask = new DeleteArticleAsynTask();
			mDeleteArticleAsynTask.setListener(mDeleteArticleTaskListener);

			TaskParams params = new TaskParams();
			params.put("info_id", info.getInfo_id());
			// Only the item id is sent.
			mDeleteArticleAsynTask.execute(params);

		}
	}

	private TaskListener mDeleteArticleTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPostExecute(GenericTask task, Object result) {

			if (result != null) {
				if ((Boolean) result) {
					// On success the "delete_action" broadcast reaches MyReceiver, which removes
					// the item from the pager.
					Intent intent = new Intent("delete_action");
					sendBroadcast(intent);
					Toast.makeText(ArticleActivity.this, getString(R.string.note_delete_suc), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(ArticleActivity.this, getString(R.string.note_delete_failed), Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(ArticleActivity.this, getString(R.string.note_delete_failed), Toast.LENGTH_SHORT)
						.show();
			}

		}
	};

	// 评分
	private void doGrading(InfoVo info, String score) {
		if (mFlowersAsynTask == null || mFlowersAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			mFlowersAsynTask = new FlowersAsynTask();
			mFlowersAsynTask.setListener(mGradingTaskListener);

			TaskParams params = new TaskParams();
			params.put("info_id", info.getInfo_id());
			params.put("score", score);
			// The score goes out as the same string the popup reported.
			mFlowersAsynTask.execute(params);

		}
	}

	private TaskListener mGradingTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPostExecute(GenericTask task, Object result) {

			// As with the other tasks, the result is a Boolean success flag and null counts as
			// failure.
			if (result != null) {
				if ((Boolean) result) {

					Toast.makeText(ArticleActivity.this, getString(R.string.note_grading_suc), Toast.LENGTH_SHORT)
							.show();

				} else {
					Toast.makeText(ArticleActivity.this, getString(R.string.note_grading_failed), Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(ArticleActivity.this, getString(R.string.note_grading_failed), Toast.LENGTH_SHORT)
						.show();
			}

		}
	};

	@Override
	public void getRatingScore(String ratingScroe) {
		// Only stored here; the request is sent when the popup is dismissed.
		ratingScore = ratingScroe;
	}
}
