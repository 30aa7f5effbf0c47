/*
 * Shows the message list of one activity, loaded from the server in pages of ten. processLogic
 * needs the footer from loadViewLayout and mList from findViewById; it binds an adapter over
 * questionList and asks for page 1. Pull-to-refresh also reloads page 1, and that listener
 * replaces the whole list. Scrolling to the last row, once the first load has returned and
 * loadfinish is true, asks for the next page through a second task whose listener appends to
 * questionList. A request of either kind is dropped while the previous task of that kind is still
 * running.
 */
package com.fenmevel.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.adapter.PlayActiveLeaveMsgAdapter;
import com.fenmevel.model.PlayActiveQuestionsVo;
import com.fenmevel.model.PlayActivitysVo;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.PlayActiveCommentsAsynTask;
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
 * 活动留言列表
 * 
 *
 */
public class PlayActiveLeaveMsgListActivity extends BaseActivity {

	private static final String		TAG						= "PlayActiveLeaveMsgListActivity";
	/**
	 * Set true after the first page-1 response arrives, whether or not it carried data; until then
	 * ScrollListener asks for no further pages.
	 */
	private boolean						is_ListView_Init_Finished  = false;								// 初始化数据 变量

	private Button						backBtn;											// 返回按钮
	private TextView					titleTv;											// 标题
	private Button						sendMsgBtn;											// 发送留言按钮
	private PlayActivitysVo				mActivesVo;
	private PlayActiveLeaveMsgAdapter	mLeaveMsgAdapter;
	private PullToRefreshListView		mPullToRefreshListView;								// 刷新
	private ListView					mList;
	private List<PlayActiveQuestionsVo>	 questionList;
	private RelativeLayout 				mNodataRellayout;									// list无数据时的提示文字布局
	private SharedPreferences 			userSp;												// 获取用户登录的id
	private String						active_id;											// 活动ID
	private static final int			LEAVE_MSG_CODE			= 1;								// 发送留言的请求编码，保留
	private PlayActiveCommentsAsynTask		showQuestionsAsynTask;									// 获取留言列表的异步任务
	private PlayActiveCommentsAsynTask		showQuestionsPagingAsynTask;									// 获取留言列表的下一页的异步任务
	/**
	 * Sent as "max" with each request; a response shorter than this is taken as the last page and
	 * stops paging.
	 */
	private final int					ONE_PAGE_DATA_NUM		= 10;								// 一页的数据
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back: {
				finish();
				break;
			}
			// Login is judged only by a non-empty "user_id" in userSp; the editor gets the same
			// PlayActivitysVo this screen was opened with.
			case R.id.btn_leave_msg: {
				// 检验用户是否已经登录，未登录则跳转到登录界面
				if (TextUtils.isEmpty(userSp.getString("user_id", ""))) {
					Intent mIntent = new Intent(PlayActiveLeaveMsgListActivity.this, LoginActivity.class);
					startActivity(mIntent);
					break;
				}
				Intent mIntent = new Intent(this, PlaySendCommentActivity.class);
				mIntent.putExtra("PlaySend", mActivesVo);
				startActivity(mIntent);
				break;
			}
			default:
				break;
		}
	}

	// 分页footer(先添加一个footer，设置适配器后再删除)
	private View	footer;
	//标志位，true表示可以加载下一页，false表示正在加载或已无更多数据
	private boolean loadfinish=true;

	@Override
	protected void loadViewLayout() {
		// The paging footer is inflated here so it exists before processLogic adds it to mList.
		setContentView(R.layout.ui_activeleave_msg_list);
		footer =  LayoutInflater.from(this).inflate(R.layout.footer_paging,
				null);
	}

	@Override
	protected void findViewById() {
		backBtn 					= (Button) findViewById(R.id.btn_back);
		titleTv   					= (TextView) findViewById(R.id.tv_title);
		sendMsgBtn 					= (Button) findViewById(R.id.btn_leave_msg);
		mPullToRefreshListView 		= (PullToRefreshListView) findViewById(R.id.lv_leave_msg);
		mNodataRellayout 			= (RelativeLayout) findViewById(R.id.without_msg_layout);
		// mList is the inner ListView of the pull-to-refresh wrapper; the footer, adapter and
		// scroll listener go on it, while refresh state goes on the wrapper.
		mList						=mPullToRefreshListView.getRefreshableView();
	}

	@Override
	protected void setListener() {
		backBtn.setOnClickListener(this);
		sendMsgBtn.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		userSp 						= getSharedPreferences(Constant.USERSHAREDPREFERENCES, MODE_PRIVATE);
		// Precondition: the starting Intent carries a PlayActivitysVo under "PlaySend"; its id
		// keys every request.
		mActivesVo 					= (PlayActivitysVo) getIntent().getExtras().getSerializable("PlaySend");
		active_id					= mActivesVo.getId();
		questionList 				= new ArrayList<PlayActiveQuestionsVo>();
		mLeaveMsgAdapter 			= new PlayActiveLeaveMsgAdapter(this, questionList);
		
		// On older Android versions a footer must be added before setAdapter for the list to
		// accept footers at all; it is removed straight away so none shows yet.
		mList.addFooterView(footer);
		mList.setAdapter(mLeaveMsgAdapter);
		mList.removeFooterView(footer);
		mList.setOnScrollListener(new ScrollListener());
		// Without a network the list starts empty and nothing loads until the user pulls to
		// refresh.
		if (Utils.hasNetwork(this)&& questionList != null){
			getQuestions(active_id, "1");
			mPullToRefreshListView.setRefreshing(true);
		}
		// 下拉刷新数据加载后的事件监听
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// A refresh asks for page 1 again; if a page-1 task is still running the call is
				// dropped, and that task's completion ends the refresh.
				getQuestions(active_id, "1");
			}
		});
		
	}

	/**
	 * Handles page-1 results: the returned list replaces questionList outright, so a refresh drops
	 * any pages appended before it.
	 */
	private TaskListener	mRankingsTaskListener	= new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, Object result) {
			if (result != null) {
				questionList = (List<PlayActiveQuestionsVo>) result;
				mLeaveMsgAdapter.setQuestionList(questionList);
				mLeaveMsgAdapter.notifyDataSetChanged();
				if (mList.getFooterViewsCount() > 0) {
					mList.removeFooterView(footer);
				}
				// A full page allows the next one; for example 7 rows set loadfinish false, so
				// scrolling loads nothing more.
				if (questionList.size()>=ONE_PAGE_DATA_NUM&&questionList != null) {
					loadfinish=true;
				}else{
					loadfinish=false;
				}
			} 
			// Runs even for a null result, so the spinner stops and paging is enabled after a
			// failed first load as well.
			is_ListView_Init_Finished = true;
			mPullToRefreshListView.onRefreshComplete();
		}

		@Override
		public String getName() {
			return "mRankingsTaskListener";
		}
	};

	/**
	 * Handles next-page results by appending them to questionList, which the adapter is then given
	 * again.
	 */
	private TaskListener mRankingsPagingTaskListener = new TaskAdapter() {
		@SuppressWarnings("unchecked")
		@Override
		public void onPostExecute(GenericTask task, Object result) {
			if (result != null) {
				List<PlayActiveQuestionsVo> mPagingDataList = (List<PlayActiveQuestionsVo>) result;
				questionList.addAll(mPagingDataList);
				mLeaveMsgAdapter.setQuestionList(questionList);
				mLeaveMsgAdapter.notifyDataSetChanged();
				if (mList.getFooterViewsCount() > 0) {
					mList.removeFooterView(footer);
				}
				// A short page ends paging; on a null result loadfinish stays false as onScroll
				// left it, so no more pages load until a page-1 load returns a full page.
				if (mPagingDataList.size()>=ONE_PAGE_DATA_NUM&&mPagingDataList != null) {
					loadfinish=true;
				}else{
					loadfinish=false;
				}

			} 
		}

		@Override
		public String getName() {
			return "mRankingsTaskListener";
		}
	};

	/**
	 * 根据活动的id获取留言列表
	 * 
	 * @param active_id
	 */
	private void getQuestions(String active_id,String page) {
		// A new task object is built for each request because an AsyncTask can be executed only
		// once.
		if (showQuestionsAsynTask == null || showQuestionsAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			showQuestionsAsynTask = new PlayActiveCommentsAsynTask();
			showQuestionsAsynTask.setListener(mRankingsTaskListener);

			TaskParams params = new TaskParams();
			params.put("active_id", active_id);
			params.put("page", page);
			params.put("max", ONE_PAGE_DATA_NUM);

			showQuestionsAsynTask.execute(params);
		}
	}

	/**
	 * 根据活动的id获取留言列表的下一页
	 * 
	 * @param active_id
	 */
	private void getQuestionsPaging(String active_id, String page) {
		// This slot is separate from showQuestionsAsynTask, so a page-1 reload and a next-page
		// load can run at the same time, each reporting to its own listener.
		if (showQuestionsPagingAsynTask == null || showQuestionsPagingAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			showQuestionsPagingAsynTask = new PlayActiveCommentsAsynTask();
			showQuestionsPagingAsynTask.setListener(mRankingsPagingTaskListener);
			TaskParams params = new TaskParams();
			params.put("active_id", active_id);
			params.put("page", page);
			params.put("max", ONE_PAGE_DATA_NUM);
			showQuestionsPagingAsynTask.execute(params);
		}
	}

	private final class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (is_ListView_Init_Finished) {
				int lastItemid = mList.getLastVisiblePosition(); // 获取屏幕最后的项的id
				// True when the last row is on screen; onScroll fires many times in a row, so
				// loadfinish below stops this from sending a request on every call.
				if (lastItemid + 1 == totalItemCount) { // 已滑动到最后一项
					if (totalItemCount > 0) {
						int listItemCount = totalItemCount;
						// Rounds the row count up to whole pages and adds one: 10 rows give 1+1 =
						// 2, and 15 rows give 2+1 = 3.
						int nextPage = (listItemCount % ONE_PAGE_DATA_NUM == 0 ? listItemCount / ONE_PAGE_DATA_NUM
								: listItemCount / ONE_PAGE_DATA_NUM + 1) + 1;
						if(loadfinish){
							// Cleared before the request, so later onScroll calls wait until a
							// paging result sets it again.
							loadfinish=false;
							//加载数据
							getQuestionsPaging(active_id, String.valueOf(nextPage)); // 根据dataSize和pageSize得出是第几页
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
