/*
 * Shows a pull-to-refresh list of play activities. The list is first filled from a locally cached
 * JSON copy, then replaced by page 1 fetched through PlayActiveAsynTask. Pulling down refetches
 * page 1 through getActive. Scrolling to the bottom makes ScrollListener fetch the next page
 * through getActivePaging. Both paths share one task field, so a new request starts only when no
 * request is running, and each non-empty result is written back to the "PlayActivesList" cache.
 * The flags loadfinish, loadfailed and is_ListView_Init_Finished are set by the two task listeners
 * and the scroll callbacks, and they decide when another page may be requested.
 */
package com.fenmevel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenmevel.R;
import com.fenmevel.application.FenmevelApplication;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.model.PlayActivitysVo;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.PlayActiveAsynTask;
import com.fenmevel.task.PlayClickTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.ui.PlayActDetailActivity;
import com.fenmevel.util.Utils;
import com.fenmevel.view.PullToRefreshBase;
import com.fenmevel.view.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActFragment extends Fragment {

	private Activity activity;
	FenmevelApplication application;
	private ListView mList;
	private PullToRefreshListView mPullToRefreshListView;
	private List<PlayActivitysVo> activesList;
	private Button act_btn_back;
	/**
	 * True when the last response held a full page of ONE_PAGE_DATA_NUM items, so another page may
	 * exist; ScrollListener requests more only while it is true.
	 */
	private boolean loadfinish = true;
	/**
	 * Set when a paging request returns null; the next touch scroll clears it and sets loadfinish
	 * again, so loading can be retried.
	 */
	private boolean loadfailed = false;
	/**
	 * The loading footer shown while a next page is fetched; when page 1 comes back short,
	 * mShowActiveAsynTaskListener points this field at a footer_play view instead.
	 */
	private View footer;
	private PlayActAdapter mAdapter;
	/**
	 * Page size sent as "max" with every request; it is also used to decide whether more pages
	 * exist and to compute the next page number.
	 */
	private final int ONE_PAGE_DATA_NUM = 10;
	private PlayActiveAsynTask mShowActiveAsynTask; // 查询活动AsynTask

	public static boolean isNeedRefresh = false;

	/**
	 * Stays false until the first load finishes or is skipped without network, so onScroll ignores
	 * scroll events during the initial refresh.
	 */
	private boolean is_ListView_Init_Finished = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragm_act, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = getActivity();
		application = (FenmevelApplication)activity.getApplication();
		footer = LayoutInflater.from(activity).inflate(
				R.layout.footer_paging, null);
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.lv_common);
		mList = mPullToRefreshListView.getRefreshableView();
		act_btn_back = (Button) view.findViewById(R.id.act_btn_back);
		act_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		});
		// The cached list is shown at once; a missing or empty cache leaves activesList null, and
		// it is then replaced by an empty list so the adapter never receives null.
		String activesColumnJson = Utils.readJsonFromLocal(activity, "PlayActivesList");
		if (!TextUtils.isEmpty(activesColumnJson)) {
			activesList = JSON.parseArray(activesColumnJson,
					PlayActivitysVo.class);
		}
		if(activesList == null) {
			activesList = new ArrayList<PlayActivitysVo>();
		}
		mAdapter = new PlayActAdapter(activity, activesList);
		// On older Android versions, ListView accepts footers later only if one was added before
		// setAdapter, because that wraps the adapter in a HeaderViewListAdapter; the footer is
		// removed again until a page load shows it.
		mList.addFooterView(footer);
		mList.setAdapter(mAdapter);
		mList.removeFooterView(footer);
		mList.setOnScrollListener(new ScrollListener());
		// The indicator is cleared by mShowActiveAsynTaskListener when page 1 arrives, or by the
		// no-network branch below.
		mPullToRefreshListView.setRefreshing(true);
		// Without a network no request is made, and the refresh indicator is turned off again.
		if(Utils.hasNetwork(activity)){
			getActive("1");
		} else {
			is_ListView_Init_Finished = true;
			mPullToRefreshListView.onRefreshComplete();
		}
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					// 下拉刷新
					@Override
					public void onRefresh() {
						getActive("1");
					}
				});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps at or past activesList.size(), such as on the footer row, are ignored.
				if (position < activesList.size()) {
					new PlayClickTask(activesList.get(position).getId()).execute();
					Intent mIntent = new Intent(activity,
							PlayActDetailActivity.class);
					Bundle bundle = new Bundle();
					// The detail screen receives type 3 and the whole item as a Serializable under
					// "to_active", after PlayClickTask has been started with the item's id.
					bundle.putInt("type", 3);
					mIntent.putExtras(bundle);
					mIntent.putExtra("to_active", (Serializable) activesList.get(position));
					startActivity(mIntent);
				}

			}
		});
	}

	// 载入更多活动
	private void getActivePaging(String page) {
		// Starts a next-page request only when no request is running; its result goes to
		// mShowActivePagingAsynTaskListener, which appends it to the current list.
		if (mShowActiveAsynTask == null
				|| mShowActiveAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			mShowActiveAsynTask = new PlayActiveAsynTask(false);
			mShowActiveAsynTask
					.setListener(mShowActivePagingAsynTaskListener);
			TaskParams params = new TaskParams();
			params.put("page", page);
			// Page number and size are sent as strings, for example page "3" with max "10".
			params.put("max", String.valueOf(ONE_PAGE_DATA_NUM));

			mShowActiveAsynTask.execute(params);
		}
	}

	// 获得活动
	private void getActive(String page) {
		// Loads page 1 to replace the list; when a request is already running, it only ends the
		// pull-to-refresh indicator so that the indicator does not keep spinning.
		if (mShowActiveAsynTask == null
				|| mShowActiveAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			mShowActiveAsynTask = new PlayActiveAsynTask(false);
			mShowActiveAsynTask
					.setListener(mShowActiveAsynTaskListener);
			TaskParams params = new TaskParams();
			params.put("page", page);
			params.put("max", String.valueOf(ONE_PAGE_DATA_NUM));

			mShowActiveAsynTask.execute(params);
		} else {
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	// 查询活动更多的监听方法
	private TaskListener mShowActivePagingAsynTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, Object result) {
			if (result != null) {
				@SuppressWarnings("unchecked")
				List<PlayActivitysVo> pagingDataList = (List<PlayActivitysVo>) result;
				activesList.addAll(pagingDataList);
				// addAll changed activesList in place; notifyDataSetChanged then redraws the rows
				// from it.
				mAdapter.setActivesList(activesList);
				mAdapter.notifyDataSetChanged();
				if (activesList != null && activesList.size() > 0) {
					String mCategoriesListJson = JSONArray
							.toJSONString(activesList);
					Utils.saveJsontoLocal(activity, mCategoriesListJson,
							"PlayActivesList");
				}
				if (mList.getFooterViewsCount() > 0) {
					mList.removeFooterView(footer);
				}
				// 如果小于ONE_PAGE_DATA_NUM 说明已经加载完全
				if (pagingDataList.size() >= ONE_PAGE_DATA_NUM
						&& pagingDataList != null) {
					loadfinish = true;
				} else {
					loadfinish = false;
				}
			} else {
				mList.removeFooterView(footer);
				loadfailed = true;
			}

		}

		@Override
		public String getName() {
			return null;
		}
	};

	/**
	 * Replaces the list with page 1. Init is marked finished and the indicator is ended even when
	 * the result is null, so the cached rows stay visible after a failed request.
	 */
	private TaskListener mShowActiveAsynTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, Object result) {
			if (result != null) {
				activesList = (List<PlayActivitysVo>) result;
				mAdapter.setActivesList(activesList);
				if (mList.getFooterViewsCount() > 0) {
					mList.removeFooterView(footer);
				}
				// A short first page means no more pages exist, so a footer_play view replaces the
				// loading footer; later footer additions and removals use this new view.
				if (activesList.size() < ONE_PAGE_DATA_NUM) {
					footer = LayoutInflater.from(activity).inflate(R.layout.footer_play, null);
					mList.addFooterView(footer);
				}
				mAdapter.notifyDataSetChanged();
				Log.e("gafeg", activesList.size()+"/////");
				// The cache is written only when the list is non-empty, so an empty response never
				// overwrites the stored list.
				if (activesList != null && activesList.size() > 0) {
					String mCategoriesListJson = JSONArray
							.toJSONString(activesList);
					Utils.saveJsontoLocal(activity, mCategoriesListJson,
							"PlayActivesList");
				}
				if (activesList.size() >=ONE_PAGE_DATA_NUM && activesList!=null) {
					loadfinish=true;
				}
				else {
					loadfinish=false;
				}
			}
			is_ListView_Init_Finished = true;
			mPullToRefreshListView.onRefreshComplete();
		}

		@Override
		public String getName() {
			return null;
		}
	};

	/**
	 * Binds items to adapter_activity_item rows and reuses row views through a ViewHolder kept in
	 * the row tag. It holds its own reference to the list, so when the fragment replaces
	 * activesList, setActivesList must be called before notifyDataSetChanged.
	 */
	public class PlayActAdapter extends BaseAdapter {
		private Context context;
		private List<PlayActivitysVo> activesList;
		private BitmapUtil bitmapUtil;

		public PlayActAdapter(Context context,
				List<PlayActivitysVo> activesList) {
			this.context = context;
			this.activesList = activesList;
			bitmapUtil = BitmapUtil.create(context);
		}

		public List<PlayActivitysVo> getActivesList() {
			return activesList;
		}

		public void setActivesList(List<PlayActivitysVo> activesList) {
			this.activesList = activesList;
		}

		@Override
		public int getCount() {
			return activesList.size();
		}

		@Override
		public Object getItem(int position) {
			return activesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_activity_item, null);
				holder.mProductIv = (ImageView) convertView
						.findViewById(R.id.iv_product_pic);
				holder.deadlineLayout = (RelativeLayout) convertView
						.findViewById(R.id.layout_act_deadline);
				holder.deadlineTv = (TextView) convertView
						.findViewById(R.id.tv_deadline);
				holder.deadlineOverLayout = (TextView) convertView
						.findViewById(R.id.tv_act_over);
				holder.titleTv = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.locationTv = (TextView) convertView
						.findViewById(R.id.tv_location);
				holder.priceTv = (TextView) convertView
						.findViewById(R.id.price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String img_url = activesList.get(position).getImg_url();
			// Only the first URL from Utils.getImageURLarray is shown, requested at the
			// ImageView's layout width and height.
			if (!TextUtils.isEmpty(img_url)) {
				String first_url = Utils.getImageURLarray(img_url)[0];
				bitmapUtil.display(holder.mProductIv, 
						Utils.getCustomImgUrl(first_url, holder.mProductIv.getLayoutParams().width, holder.mProductIv.getLayoutParams().height));
			} else {
				// Displaying null and clearing the drawable keep a recycled row from showing the
				// picture of a previous item.
				bitmapUtil.display(holder.mProductIv, null);
				holder.mProductIv.setImageDrawable(null);
			}
			holder.titleTv.setText(activesList.get(position).getTitle());
			holder.locationTv.setText(activesList.get(position)
					.getActive_area());
			holder.priceTv.setText(activesList.get(position).getGift_value());
			String deadLine = Utils.isTimeout(activesList.get(position)
					.getEnd_date());
			// An empty string from Utils.isTimeout shows the ended label and hides the deadline
			// block; any other text is shown as the deadline.
			if (TextUtils.isEmpty(deadLine)) {
				holder.deadlineOverLayout.setVisibility(View.VISIBLE);
				holder.deadlineLayout.setVisibility(View.GONE);
			} else {
				holder.deadlineOverLayout.setVisibility(View.GONE);
				holder.deadlineLayout.setVisibility(View.VISIBLE);
				holder.deadlineTv.setText(deadLine);
			}
			return convertView;
		}

		class ViewHolder {
			public ImageView mProductIv;
			public RelativeLayout deadlineLayout;
			public TextView deadlineTv;
			public TextView deadlineOverLayout;
			public TextView titleTv;
			public TextView locationTv;
			public TextView priceTv;
		}

	}

	private final class ScrollListener implements AbsListView.OnScrollListener {
		public ScrollListener() {
		}

		public void onScroll(AbsListView lw, final int firstVisibleItem,
				final int visibleItemCount, final int totalItemCount) {
			// 滑到底部后自动加载：最后可视的条目等于总条目数时加载下一页
			if(!is_ListView_Init_Finished) return;
			int lastItemid = mList.getLastVisiblePosition();
			if ((lastItemid + 1 == totalItemCount) && (totalItemCount > 0)) {
				int listItemCount = totalItemCount;
				// Worked example: with 20 rows, 20 % 10 == 0 gives 2 pages, so page 3 is
				// requested; with 25 rows, the partial page counts as page 3, so page 4 is
				// requested. totalItemCount is the ListView's count, which includes footer rows.
				int nextPage = (listItemCount % ONE_PAGE_DATA_NUM == 0 ? listItemCount
						/ ONE_PAGE_DATA_NUM
						: listItemCount / ONE_PAGE_DATA_NUM + 1) + 1;
				// loadfinish is cleared before the request so that the repeated onScroll calls at
				// the bottom start only one load. It becomes true again when a full page comes
				// back, or at the next scroll gesture after a failed page.
				if (loadfinish) {
					loadfinish = false;
					// The footer shows while the page loads; the paging listener removes it when a
					// result or a failure comes back.
					mList.addFooterView(footer);
					getActivePaging(String.valueOf(nextPage));
				}
			}
		}

		public void onScrollStateChanged(AbsListView arg0, int scrollState) {
			// After a failed page, the next scroll gesture allows the request again.
			if (loadfailed && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				loadfailed = false;
				loadfinish = true;
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the application's play type to 0 when the fragment is destroyed.
		application.setPlayType(0);
	}
}
