/*
 * Shows the followers of the user whose id arrives in the USER_ID extra, as a pull-to-refresh list
 * that loads more rows as it is scrolled. The first page comes from getFollowed, on a pull or at
 * start-up, and its listener replaces the whole list. Later pages come from getFollowedPaging,
 * started by ScrollListener, and their listener appends to the list. Both loaders share one task
 * field, so only one request runs at a time. The flags loadfinish and is_ListView_Init_Finished
 * decide when scrolling may ask for the next page.
 */
package com.fenmevel.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.adapter.CommonAdapter;
import com.fenmevel.model.UserVo;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.ShowFollowersAsynTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.util.Constant;
import com.fenmevel.util.Utils;
import com.fenmevel.view.PullToRefreshBase;
import com.fenmevel.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注我的人
 */
public class FollowersActivity extends BaseActivity {

	/**
	 * Wraps the real ListView (followedList) and shows the pull and refresh indicator around it.
	 */
	private PullToRefreshListView mPullToRefreshListView;// 下拉刷新
	private ShowFollowersAsynTask mShowFollowersAsynTask;
	private View footer;// 滑到最下面的时候布局;
	/**
	 * Works as a lock for paging: true only when the last page came back full, and cleared before
	 * each page request so repeated scroll callbacks start just one.
	 */
	private boolean loadfinish = true;// 标识是否可以加载;
	/**
	 * A page shorter than this many rows is taken to mean there is nothing more to load.
	 */
	private final int ONE_PAGE_DATA_NUM = 10;// 每页的数据条数
	private TextView noDataTv;// 无关注人时的提示信息
	private LinearLayout mFollowersRellayout;
	private String user_id;// 查看的用户id
	private String current_user_id;// 自己id
	private List<UserVo> userList;// 关注用户列表;
	private CommonAdapter mAdapter;// 关注用户适配器;
	private ListView followedList;// 关注列表
	public static boolean isNeedRefresh = false;
	private SharedPreferences userSp;
	/**
	 * Stays false until the first load has finished, so scroll callbacks fired while the list is
	 * empty or filling never start paging.
	 */
	private boolean is_ListView_Init_Finished = false;// 根据ListView是否初始化完成

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_common);
		footer = LayoutInflater.from(FollowersActivity.this).inflate(
				R.layout.footer_paging, null);
	}

	@Override
	protected void findViewById() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_common);
		mFollowersRellayout = (LinearLayout) findViewById(R.id.without_followers_layout);
		noDataTv = (TextView) findViewById(R.id.tv_no_followers);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic() {
		followedList = mPullToRefreshListView.getRefreshableView();
		user_id = getIntent().getStringExtra("USER_ID");
		userList = new ArrayList<UserVo>();
		/** 初始化适配器 **/
		mAdapter = new CommonAdapter(FollowersActivity.this, userList,
				followedList);
		// The footer is added before setAdapter and then removed at once, because older platform
		// versions let addFooterView be called later only if a footer was present when the adapter
		// was set.
		followedList.addFooterView(footer);// 先加尾部
		followedList.setAdapter(mAdapter);
		followedList.removeFooterView(footer);
		followedList.setOnScrollListener(new ScrollListener());
		// Shows the refreshing state while the first request runs; every path below ends it with
		// onRefreshComplete.
		mPullToRefreshListView.setRefreshing(true);
		userSp = getSharedPreferences(Constant.USERSHAREDPREFERENCES,
				Context.MODE_PRIVATE);
		// Used only to choose between the "you" and "them" wording of the empty-list message.
		current_user_id = userSp.getString("user_id", null);// 当前用户的id
		if (Utils.hasNetwork(this)) {
			getFollowed(user_id, "1");
		} else {
			showToast(getString(R.string.net_unavailable));
			mPullToRefreshListView.onRefreshComplete();
		}

		// 下拉刷新
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					public void onRefresh() {
						getFollowed(user_id, "1");
					}
				});

		// 关注列表点击跳转
		followedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks on rows past the end of the data, such as the footer, are ignored.
				if (position < userList.size()) {
					Intent mIntent = new Intent(FollowersActivity.this,
							GuestHomepageActivity.class);
					mIntent.putExtra("user_id", userList.get(position)
							.getUser_id());
					startActivity(mIntent);
				}
			}
		});
	}

	// 获取关注人的列表;
	private void getFollowed(String user_id, String page) {
		// A new task is started only when none is running; otherwise the refresh indicator is
		// closed so a pull does not spin forever.
		if (mShowFollowersAsynTask == null
				|| mShowFollowersAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			mShowFollowersAsynTask = new ShowFollowersAsynTask();
			mShowFollowersAsynTask.setListener(mShowFollowersAsynTaskListener);
			TaskParams params = new TaskParams();
			params.put("user_id", user_id);
			params.put("page", page);
			mShowFollowersAsynTask.execute(params);
		} else {
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	// 分页获取关注人的列表;
	private void getFollowedPaging(String user_id, String page) {
		// Unlike getFollowed, this never touches the refresh indicator, because paging is shown by
		// the list footer instead.
		if (mShowFollowersAsynTask == null
				|| mShowFollowersAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			mShowFollowersAsynTask = new ShowFollowersAsynTask();
			mShowFollowersAsynTask
					.setListener(mShowFollowersPagingAsynTaskListener);
			TaskParams params = new TaskParams();
			params.put("user_id", user_id);
			params.put("page", page);
			mShowFollowersAsynTask.execute(params);
		}
	}

	private TaskListener mShowFollowersAsynTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, Object result) {
			if (result != null) {
				// The result list itself becomes userList, so later pages are appended to this
				// same object.
				userList = (List<UserVo>) result;
				if (userList.size() == 0) {
					if (user_id.equals(current_user_id)) {
						noDataTv.setText("暂时没有人关注您");
					} else {
						noDataTv.setText("暂时没有人关注TA");
					}
					mFollowersRellayout.setVisibility(View.VISIBLE);
				} else {

					mFollowersRellayout.setVisibility(View.GONE);
				}
				mAdapter.setUserList(userList);
				mAdapter.notifyDataSetChanged();
				if (followedList.getFooterViewsCount() > 0) {
					followedList.removeFooterView(footer);
				}

				// A full page of 10 or more sets loadfinish, letting the scroll listener ask for
				// page 2; a shorter page stops paging.
				if (userList.size() >= ONE_PAGE_DATA_NUM && userList != null) {
					loadfinish = true;
				} else {
					loadfinish = false;
				}
			} else {
				mFollowersRellayout.setVisibility(View.VISIBLE);
			}
			// Set even when the result is null, so scrolling is allowed once any first response
			// has arrived.
			is_ListView_Init_Finished = true;
			mPullToRefreshListView.onRefreshComplete();
		}

		@Override
		public String getName() {
			return null;
		}
	};

	private TaskListener mShowFollowersPagingAsynTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, Object result) {
			if (result != null) {
				List<UserVo> pagingDataList = (List<UserVo>) result;
				// Appends rather than replaces, keeping the rows already loaded from earlier
				// pages.
				userList.addAll(pagingDataList);
				mAdapter.setUserList(userList);
				mAdapter.notifyDataSetChanged();
				if (followedList.getFooterViewsCount() > 0) {
					followedList.removeFooterView(footer);
				}
				if (pagingDataList.size() >= ONE_PAGE_DATA_NUM
						&& pagingDataList != null) {
					loadfinish = true;
				} else {
					loadfinish = false;
				}
			}
		}

		@Override
		public String getName() {
			return null;
		}
	};

	/** 滚动加载 , AbsListView.OnScrollListener */
	private final class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (is_ListView_Init_Finished) {
				// Counted from 0, so lastItemid + 1 equals totalItemCount only when the last row
				// is on screen.
				int lastItemid = followedList.getLastVisiblePosition(); // 获得可视
																		// 底部 最后一行的位置。
																		// 由0开始算起
				if (lastItemid + 1 == totalItemCount && totalItemCount > 0) {
					int listItemCount = totalItemCount;
					// Rounds up to whole pages: 10 rows give page 1, so page 2 is asked for next;
					// 15 rows give 2, so page 3 is asked for next.
					int pagePosition = listItemCount % ONE_PAGE_DATA_NUM == 0 ? listItemCount
							/ ONE_PAGE_DATA_NUM
							: listItemCount / ONE_PAGE_DATA_NUM + 1;
					if (pagePosition > 0) {
						int nextPage = pagePosition + 1;
						if (loadfinish) {
							loadfinish = false;
							// Shows the loading footer; the paging listener removes it when the
							// result arrives.
							followedList.addFooterView(footer);
							getFollowedPaging(user_id, String.valueOf(nextPage));
						}
					}

				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

	}
}
