/*
 * Shows the messages for one shop_user_id in a pull-to-refresh list, ten per page. A refresh, and
 * the first load when a network is present, fetch page 1 and replace the list. Scrolling to the
 * last row fetches the next page and appends it, with a footer row shown while it loads. Paging is
 * gated by is_ListView_Init_Finished, set once a first fetch returns, and by loadfinish, true
 * while the last fetched page was full. Leaving a message needs a stored user_id and opens the
 * edit screen, whose returned question is inserted at the top.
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
import com.fenmevel.adapter.LeaveMsgAdapter;
import com.fenmevel.model.QuestionsVo;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.ShowQuestionsAsynTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.util.Constant;
import com.fenmevel.util.Utils;
import com.fenmevel.view.PullToRefreshBase;
import com.fenmevel.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class LeaveMsgListActivity extends BaseActivity {
	private Button backBtn,sendMsgBtn;
	private TextView titleTv;
	private ListView mList;
	private String shop_user_id;
	private LeaveMsgAdapter mLeaveMsgAdapter;
	private List<QuestionsVo> questionList;
	private PullToRefreshListView mPullToRefreshListView;
	private RelativeLayout mNodataRellayout;
	private View footer;
	private ShowQuestionsAsynTask showQuestionsAsynTask,showQuestionsPagingAsynTask;
	private boolean 
	is_ListView_Init_Finished=false, loadfinish;
	/**
	 * Sent as "max" with each request and compared with each result's size to decide whether more
	 * pages may exist.
	 */
	private final int ONE_PAGE_DATA_NUM=10;
	private static final int LEAVE_MSG_CODE=1;
	private SharedPreferences userSp;

	public LeaveMsgListActivity(){
		this.loadfinish = true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_leave_msg:
			// A missing or empty user_id opens the login screen instead of the edit screen.
			if(TextUtils.isEmpty(userSp.getString("user_id", ""))){
				Intent mIntent=new Intent(LeaveMsgListActivity.this,LoginActivity.class);
				startActivity(mIntent);
			}else{
				Intent mIntent=new Intent(LeaveMsgListActivity.this,LeaveMsgEditActivity.class);
				mIntent.putExtra("shop_user_id", shop_user_id);
				// LEAVE_MSG_CODE is matched in onActivityResult to pick up the new question.
				startActivityForResult(mIntent, LEAVE_MSG_CODE);
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_leave_msg_list);
		// The footer is inflated once and reused for every paging load.
		footer = LayoutInflater.from(this).inflate(R.layout.footer_paging, null);

	}

	@Override
	protected void findViewById() {
		backBtn= (Button) findViewById(R.id.btn_back);
		titleTv= (TextView) findViewById(R.id.tv_title);
		sendMsgBtn=(Button) findViewById(R.id.btn_leave_msg);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_leave_msg);
		mNodataRellayout=(RelativeLayout) findViewById(R.id.without_msg_layout);
		mList = mPullToRefreshListView.getRefreshableView();
		
	}

	@Override
	protected void setListener() {
		backBtn.setOnClickListener(this);
		sendMsgBtn.setOnClickListener(this);
		
	}

	@Override
	protected void processLogic() {
		userSp = this.getSharedPreferences(Constant.USERSHAREDPREFERENCES, MODE_PRIVATE);
		shop_user_id=getIntent().getStringExtra("shop_user_id");
		questionList=new ArrayList<QuestionsVo>();
		mLeaveMsgAdapter=new LeaveMsgAdapter(this, questionList);
		
		// Adding the footer before setAdapter and removing it right after lets the ListView wrap
		// the adapter, so later addFooterView calls during paging take effect on older platform
		// versions.
		mList.addFooterView(footer);
		mList.setAdapter(mLeaveMsgAdapter);
		mList.removeFooterView(footer);
		mList.setOnScrollListener(new ScrollListener());

		// The first page is requested only with a network, and the refresh indicator is shown
		// only then.
		if (Utils.hasNetwork(this)) {
			if(questionList!=null){
				getQuestions(shop_user_id, "1");
			}
			mPullToRefreshListView.setRefreshing(true);
		}
		// A pull always refetches page 1, replacing any pages appended so far.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getQuestions(shop_user_id, "1");

			}
		});

		
	}
	

	
	
	private void getQuestions(String shop_user_id, String page) {
		// A refresh started while one is RUNNING is dropped.
		if (null == showQuestionsAsynTask
				|| showQuestionsAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			showQuestionsAsynTask = new ShowQuestionsAsynTask();
			showQuestionsAsynTask.setListener(mRankingsTaskListener);
			TaskParams mTaskParams = new TaskParams();
			mTaskParams.put("shop_user_id", shop_user_id);
			mTaskParams.put("page", page);
			mTaskParams.put("max", ONE_PAGE_DATA_NUM);
			showQuestionsAsynTask.execute(mTaskParams);
		}
	}

	private TaskListener mRankingsTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, Object result) {
			if (result != null) {
				// The list reference is replaced by the fetched list, so later paging appends and
				// inserted questions change this new list.
				questionList = (List<QuestionsVo>) result;
				mLeaveMsgAdapter.setQuestionList(questionList);
				mLeaveMsgAdapter.notifyDataSetChanged();
				if(mList.getFooterViewsCount()>0){
					mList.removeFooterView(footer);
				}
				// A full page means more may follow: 10 results set loadfinish to true, while 7
				// set it to false, and paging stops until a refresh brings a full page.
				if (questionList.size() >= ONE_PAGE_DATA_NUM
						&& questionList != null)
					loadfinish = true;
				else
					loadfinish = false;
			} 
			// Set whatever the result, so scroll paging is possible after any first fetch returns.
			is_ListView_Init_Finished=true;
			mPullToRefreshListView.onRefreshComplete();
		}

		@Override
		public String getName() {
			return "mRankingsTaskListener";
		}
	};

	/**
	 * Uses its own task field, so a running refresh does not block paging and paging does not
	 * block a refresh.
	 */
	private void getQuestionsPaging(String shop_user_id, String page) {
		if (null == showQuestionsPagingAsynTask
				|| showQuestionsPagingAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			showQuestionsPagingAsynTask = new ShowQuestionsAsynTask();
			showQuestionsPagingAsynTask
					.setListener(mRankingsPagingTaskListener);
			TaskParams mTaskParams = new TaskParams();
			mTaskParams.put("shop_user_id", shop_user_id);
			mTaskParams.put("page", page);
			mTaskParams.put("max", ONE_PAGE_DATA_NUM);
			showQuestionsPagingAsynTask.execute(mTaskParams);
		}
	}

	private TaskListener mRankingsPagingTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, Object result) {
			if (result != null) {
				List<QuestionsVo> pagingDataList = (List<QuestionsVo>) result;
				// Appends to the list the adapter already holds, keeping earlier pages.
				questionList.addAll(pagingDataList);
				mLeaveMsgAdapter.setQuestionList(questionList);
				mLeaveMsgAdapter.notifyDataSetChanged();
				if(mList.getFooterViewsCount()>0){
					mList.removeFooterView(footer);
				}
				if (pagingDataList.size() >= ONE_PAGE_DATA_NUM
						&& pagingDataList != null)
					loadfinish = true;
				else
					loadfinish = false;
			} 
			
		}

		@Override
		public String getName() {
			return "mRankingsTaskListener";
		}
	};

	// 滚动到列表底部时加载下一页
	private final class ScrollListener implements AbsListView.OnScrollListener {

		/**
		 * 
		 * 滑动状态改变时触发这个方法
		 * 
		 * SCROLL_STATE_FLING 用户手指猛烈拨动屏幕，猜测是因为此时视图滑动会有惯性，所以命名为“轻抛” 
		 * SCROLL_STATE_IDLE
		 * 视图处于静止状态 SCROLL_STATE_TOUCH_SCROLL 手指按在屏幕上并开始滚动
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			

		}

		/**
		 * 
		 * firstVisibleItem 表示在当前屏幕显示的第一个listitem在整个listView的位置（下标从0开始）
		 * 
		 * visibleItemCount 表示在现时屏幕可以见到的ListItem(部分显示的ListItem也算)总数
		 * 
		 * totalItemCount 表示ListView的ListItem总数
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			if(is_ListView_Init_Finished){
				int lastItemid =mList.getLastVisiblePosition();
				// The last visible position plus one equals the total only when the final row,
				// including the footer if attached, is on screen.
				if ((lastItemid + 1 == totalItemCount) && totalItemCount > 0) {

					int lastItemCount=totalItemCount;
					// The next page is derived from rows shown: 20 rows gives page 3, and 21 rows (a
					// message left here added on top) also gives page 3.
					int nextPage = lastItemCount / ONE_PAGE_DATA_NUM + 1;

					// loadfinish is cleared before the request, so further onScroll calls during
					// the same scroll start no duplicate loads; the footer signals the load until
					// the result removes it.
					if (loadfinish) {
						loadfinish = false;
						mList.addFooterView(footer);
						getQuestionsPaging(shop_user_id, String.valueOf(nextPage));
						
					}
					
				}
			}
			
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK&&requestCode==LEAVE_MSG_CODE){
			// The returned question goes to index 0, so it appears first without a refetch.
			QuestionsVo mQuestionsVo=(QuestionsVo) data.getSerializableExtra("question");
			if(questionList!=null){
				questionList.add(0, mQuestionsVo);
				mLeaveMsgAdapter.setQuestionList(questionList);
				mLeaveMsgAdapter.notifyDataSetChanged();
			}
		}
	}
}
