/*
 * Shows a pull-to-refresh list of activities, first from a locally cached JSON copy and then from
 * the network via ShowActiveAsynTask. Page 1 loads, at start and on each pull, replace the list
 * and rewrite the cache, while reaching the bottom of the list requests the next page, which is
 * appended. Both kinds of load share one task field and start a new task only when that field
 * holds no running task. The loadfinish flag gates paging and is true only when the last response
 * held a full page. Tapping an item records a statistics click and opens ActDetailActivity with
 * that item.
 */
package com.fenmevel.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenmevel.R;
import com.fenmevel.adapter.ActAdapter;
import com.fenmevel.model.ActivesVo;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.ShowActiveAsynTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.util.Utils;
import com.fenmevel.view.PullToRefreshBase;
import com.fenmevel.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表界面
 * 
 */
public class ActActivity extends BaseActivity {

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mList;
	private List<ActivesVo> activesList;
	private ActAdapter mAdapter;
	private ShowActiveAsynTask mShowActiveAsynTask;
	/**
	 * True when another page may be requested; the scroll listener clears it before paging, and a
	 * listener sets it true again only after a full page.
	 */
	private boolean loadfinish = true;
	private final int ONE_PAGE_DATA_NUM = 10;
	/**
	 * Keeps the scroll listener from paging until the first load has finished or been skipped for
	 * lack of network.
	 */
	private boolean is_ListView_Init_Finished = false;
	/**
	 * Loading row attached at the bottom of the list while a paging request runs.
	 */
	private View footer;
	public static boolean isNeedRefresh = false;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_act_list);
		footer = LayoutInflater.from(this).inflate(R.layout.footer_paging, null);
	}

	@Override
	protected void findViewById() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_common);
		mList = mPullToRefreshListView.getRefreshableView();
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void processLogic() {
		// The cached list is shown first, so the screen has content before the network replies;
		// missing or empty JSON leaves activesList null, which is then replaced by an empty list.
		String activesColumnJson = Utils.readJsonFromLocal(this, "ActivesList");
		if (!TextUtils.isEmpty(activesColumnJson)) {
			activesList = JSON.parseArray(activesColumnJson,ActivesVo.class);
		}
		if (activesList == null) {
			activesList = new ArrayList<ActivesVo>();
		}
		mAdapter = new ActAdapter(this, activesList);
		// Adding a footer before setAdapter makes ListView wrap the adapter so it can hold
		// footers; removing it at once leaves no footer visible but still lets onScroll add one
		// later, which older Android versions forbid after setAdapter.
		mList.addFooterView(footer);
		mList.setAdapter(mAdapter);
		mList.removeFooterView(footer);
		mList.setOnScrollListener(new ScrollListener());
		
		// The spinner shows at once and is cleared by the page-1 listener or, when offline, in the
		// branch below.
		mPullToRefreshListView.setRefreshing(true);

		if (Utils.hasNetwork(this)) {
			getActive("1");
		} else {
			showToast(getString(R.string.net_unavailable));
			is_ListView_Init_Finished = true;
			mPullToRefreshListView.onRefreshComplete();
		}
		
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getActive("1");
			}
		});

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent mIntent = new Intent(ActActivity.this,ActDetailActivity.class);
				ActivesVo av = (ActivesVo) parent.getItemAtPosition(position);
				if (av == null) {
					return;
				}
				mIntent.putExtra("to_active", av);

				Utils.setStatisticsClick("activity", "showClick", av.getActive_id());// iTrends统计
				startActivity(mIntent);
			}
		});

	}

	/**
	 * 获取活动列表
	 * 
	 * @param page
	 */
	private void getActive(String page) {
		// If a task is still running, the pull is ended at once instead of starting a second
		// request.
		if (mShowActiveAsynTask == null|| mShowActiveAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			mShowActiveAsynTask = new ShowActiveAsynTask();
			mShowActiveAsynTask.setListener(mShowActiveAsynTaskListener);
			TaskParams params = new TaskParams();
			params.put("page", page);
			params.put("max", String.valueOf(ONE_PAGE_DATA_NUM));
			mShowActiveAsynTask.execute(params);
		} else {
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * 分页获取活动列表
	 * 
	 * @param page
	 */
	private void getActivePaging(String page) {
		// Unlike getActive, a busy task makes this call do nothing.
		if (mShowActiveAsynTask == null|| mShowActiveAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			mShowActiveAsynTask = new ShowActiveAsynTask();
			mShowActiveAsynTask.setListener(mShowActivePagingAsynTaskListener);
			TaskParams params = new TaskParams();
			params.put("page", page);
			params.put("max", String.valueOf(ONE_PAGE_DATA_NUM));
			mShowActiveAsynTask.execute(params);
		}
	}

	private TaskListener mShowActiveAsynTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPostExecute(GenericTask task, Object result) {
			if (result != null) {
				// The result replaces the whole list, so a refresh drops any pages appended before
				// it.
				activesList = (List<ActivesVo>) result;
				mAdapter.setActivesList(activesList);
				mAdapter.notifyDataSetChanged();

				if (mList.getFooterViewsCount() > 0) {
					mList.removeFooterView(footer);
				}
				if (activesList != null && activesList.size() > 0) {
					// Only a non-empty result is cached, so an empty response keeps the earlier
					// cached copy for the next start.
					String mCategoriesListJson = JSONArray.toJSONString(activesList);
					Utils.saveJsontoLocal(ActActivity.this, mCategoriesListJson,"ActivesList");
				}
				// With ONE_PAGE_DATA_NUM at 10, a response of 10 items keeps paging enabled and
				// one of 7 items turns it off.
				if (activesList.size() >= ONE_PAGE_DATA_NUM&&activesList!=null) {
					loadfinish = true;
				} else {
					loadfinish = false;
				}
			}
			/** 数据刷新成功or失败service结束才更新状态,完成下拉刷新动作 */
			is_ListView_Init_Finished = true;
			mPullToRefreshListView.onRefreshComplete();
		}

	};

	private TaskListener mShowActivePagingAsynTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPostExecute(GenericTask task, Object result) {
			if (result != null) {
				List<ActivesVo> pagingDataList = (List<ActivesVo>) result;
				// New items are appended to activesList, which is handed to the adapter again
				// before notifying it.
				activesList.addAll(pagingDataList);
				mAdapter.setActivesList(activesList);
				mAdapter.notifyDataSetChanged();

				if (mList.getFooterViewsCount() > 0) {
					mList.removeFooterView(footer);
				}
				if (pagingDataList.size() >= ONE_PAGE_DATA_NUM&&pagingDataList!=null) {
					loadfinish = true;
				} else {
					loadfinish = false;
				}
			} else {
				// On a null result only the footer is removed and loadfinish stays false, so
				// scrolling requests no further page until a page-1 load returns a full page.
				if (mList.getFooterViewsCount() > 0) {
					mList.removeFooterView(footer);
				}
			}
		}

	};

	private final class ScrollListener implements AbsListView.OnScrollListener {

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (is_ListView_Init_Finished) {
				// listview最后一个Item的ID
				int lastItemid = mList.getLastVisiblePosition();
				// True when the last adapter row, any footer included, is on screen.
				if ((lastItemid + 1 == totalItemCount)&&totalItemCount > 0) {
					// With 10 items per page, 20 rows give 20/10+1 = 3, and 25 rows (25%10 = 5)
					// give 25/10+2 = 4.
					int page = totalItemCount
							% ONE_PAGE_DATA_NUM == 0 ? totalItemCount
							/ ONE_PAGE_DATA_NUM + 1 : totalItemCount
							/ ONE_PAGE_DATA_NUM + 2;
					// loadfinish is cleared before the request, so repeated onScroll calls at the
					// bottom add no second footer and send no second request.
					if (loadfinish) {
						loadfinish = false;
						mList.addFooterView(footer);
						getActivePaging(String.valueOf(page));
					}
				}
			}
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	/**
	 * Left empty; this screen registers itself as a click listener on no view.
	 */
	@Override
	public void onClick(View v) {
		
	}



}
