/*
 * Shows a paged, pull-to-refresh list of questions for one activity id and lets the user post a
 * new one. getQuestions loads page 1 through mRankingsTaskListener, which replaces the list.
 * Scrolling to the last row calls getQuestionsPaging, whose listener appends the next page.
 * loadfinish gates paging: a full page of 10 sets it, a short page or an in-flight request clears
 * it. After a failed page, loadfailed lets a touch scroll re-open paging. A question returned by
 * SendCommentActivity is inserted at the top without reloading.
 */
package com.fenmevel.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.adapter.ActiveLeaveMsgAdapter;
import com.fenmevel.model.ActiveQuestionsVo;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.ShowActiveCommentsAsynTask;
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
 * 活动提问界面
 *
 */
public class ActiveLeaveMsgListActivity extends BaseActivity{
	 private static final String TAG = "ActiveLeaveMsgListActivity";
	 
	 private Button backBtn;
	 private TextView titleTv;
	 
	 private Button sendMsgBtn;
	 private PullToRefreshListView mPullToRefreshListView;
	 private ListView mList;
	 private RelativeLayout mNodataRellayout;
	 
	 private ActiveLeaveMsgAdapter mLeaveMsgAdapter;
	 private List<ActiveQuestionsVo> questionList;
	 private ShowActiveCommentsAsynTask showQuestionsAsynTask;
	 private ShowActiveCommentsAsynTask showQuestionsPagingAsynTask;
	 private String active_id;
	 
	 /**
	  * 标识listView是否初始化完成 
	  */
	 private boolean is_ListView_Init_Finished = false; 
	 /**
	  * Page size sent as "max" and also the divisor used to work out the next page number.
	  */
	 private  final int ONE_PAGE_DATA_NUM = 10;
	 
	 private View footer;
	 
	 /**
	  * When loadfinish is true, reaching the bottom may request another page; loadfailed records
	  * that the last page request returned null.
	  */
	 private boolean loadfinish = true;
	 private boolean loadfailed = false;
	 /**
	  * Request code used to recognise SendCommentActivity's result in onActivityResult.
	  */
	 private static final int LEAVE_MSG_CODE = 1;
	 
	 private SharedPreferences userSp;
	 
	 @Override
	 public void onClick(View v) {
	     switch(v.getId()){
	     case R.id.btn_back:
	         finish();
	         break;
	     case R.id.btn_leave_msg:
	    	 Intent mIntent = new Intent(this,SendCommentActivity.class);
	    	 mIntent.putExtra("active_id", active_id);
	    	 startActivityForResult(mIntent, LEAVE_MSG_CODE);
	         break;
	     }
	  }
	
	 @Override
	 protected void loadViewLayout() {
	     setContentView(R.layout.ui_activeleave_msg_list);
	     // Inflated once; it is added while a page loads and removed when that page's result
	     // arrives.
	     footer = LayoutInflater.from(this).inflate(R.layout.footer_paging, null);
	 }
	
	 @Override
	 protected void findViewById() {
	     backBtn = (Button) findViewById(R.id.btn_back);
	     titleTv = (TextView) findViewById(R.id.tv_title);
	     sendMsgBtn = (Button) findViewById(R.id.btn_leave_msg);
	     mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_leave_msg);
	     mNodataRellayout = (RelativeLayout) findViewById(R.id.without_msg_layout);
	     mList = mPullToRefreshListView.getRefreshableView();
	 }
	
	 @Override
	 protected void setListener() {
	     backBtn.setOnClickListener(this);
	     sendMsgBtn.setOnClickListener(this);
	 }
	 
	 @Override
	 protected void processLogic() {
		 userSp = getSharedPreferences(Constant.USERSHAREDPREFERENCES, 0);
		 active_id = getIntent().getStringExtra("active_id");
		 questionList = new ArrayList<ActiveQuestionsVo>();
		 mLeaveMsgAdapter = new ActiveLeaveMsgAdapter(this, questionList);
		 // ListView on older platform versions accepts addFooterView only before setAdapter;
		 // adding and removing the footer here lets paging add it again later.
		 mList.addFooterView(footer);
    	 mList.setAdapter(mLeaveMsgAdapter);
		 mList.removeFooterView(footer);
		 mList.setOnScrollListener(new ScrollListener());
    	 
         // Without a network nothing is requested and no indicator is shown, though a pull still
         // calls getQuestions.
         if (Utils.hasNetwork(this)) {
        	 if(questionList != null) {
        		 getQuestions(active_id,"1");
        	 }
        	 // Shows the refresh indicator; mRankingsTaskListener ends it with onRefreshComplete.
        	 mPullToRefreshListView.setRefreshing(true);
         }
         mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				getQuestions(active_id,"1");
			}
         });
	 }
	 
	 private void getQuestions(String active_id,String page){
	    	// A new task starts only when there is none or the previous one is not RUNNING, so a
	    	// refresh during a running load is dropped; refresh always asks for page "1".
	    	if(showQuestionsAsynTask == null || showQuestionsAsynTask.getStatus() != AsyncTask.Status.RUNNING){
	    		 
	    		showQuestionsAsynTask = new ShowActiveCommentsAsynTask();
	    		showQuestionsAsynTask.setListener(mRankingsTaskListener);
	    		 
	    		 TaskParams params = new TaskParams();
	    		 params.put("active_id", active_id);
	    		 params.put("page", page);
	    		 //10条数据
	    		 params.put("max", ONE_PAGE_DATA_NUM);
	    		 
	    		 showQuestionsAsynTask.execute(params);
		    }
	    }
	    
	    private void getQuestionsPaging(String active_id,String page){
	    	// Uses its own task field, so a page load and a refresh can run at the same time.
	    	if(showQuestionsPagingAsynTask == null || showQuestionsPagingAsynTask.getStatus() != AsyncTask.Status.RUNNING){
	    		 
	    		showQuestionsPagingAsynTask = new ShowActiveCommentsAsynTask();
	    		showQuestionsPagingAsynTask.setListener(mRankingsPagingTaskListener);
	    		 
	    		 TaskParams params = new TaskParams();
	    		 params.put("active_id", active_id);
	    		 params.put("page", page);
	    		 //10条数据
	    		 params.put("max", ONE_PAGE_DATA_NUM);
	    		 
	    		 showQuestionsPagingAsynTask.execute(params);
		    }
	    }
	 
	 private TaskListener mRankingsTaskListener = new TaskAdapter() {
	    	
	        @SuppressWarnings("unchecked")
			@Override
	        public void onPostExecute(GenericTask task,  Object result) {
	        	if(result != null) {
	        		// Replaces the list with the result; later page appends and inserted questions
	        		// change this new list.
	        		questionList = (List<ActiveQuestionsVo>) result;
	        		mLeaveMsgAdapter.setQuestionList(questionList);
	        		mLeaveMsgAdapter.notifyDataSetChanged();
	        		
	        		if (mList.getFooterViewsCount() > 0) {
	        			mList.removeFooterView(footer);
	        		}
	        		// A full page (10 or more) means more may exist; 7 results set loadfinish
	        		// false, and paging stays off until a refresh returns a full page.
	        		if (questionList.size() >= ONE_PAGE_DATA_NUM &&  questionList != null) {
	        			loadfinish = true;
	        		} else {
	        			loadfinish = false;
	        		}
	        	}
	        	// Set even when the result is null, so scroll paging is enabled after the first
	        	// attempt and the refresh indicator always ends.
	        	is_ListView_Init_Finished = true;
	        	mPullToRefreshListView.onRefreshComplete();
	        }

	        @Override
	        public String getName() {
	            return "mRankingsTaskListener";
	        }
	        
	    };
	    
	    private TaskListener mRankingsPagingTaskListener = new TaskAdapter() {
	    	
	        @SuppressWarnings("unchecked")
			@Override
	        public void onPostExecute(GenericTask task,  Object result) {
	        	List<ActiveQuestionsVo> pagingDataList = null;
	        	if(result != null) {
	        		pagingDataList = (List<ActiveQuestionsVo>) result;
	        		// Appends the page; a null result removes the footer, and the next scroll gesture
	        		// requests the page again.
	        		questionList.addAll(pagingDataList);
	        		mLeaveMsgAdapter.setQuestionList(questionList);
	        		mLeaveMsgAdapter.notifyDataSetChanged();
	        		if (mList.getFooterViewsCount() > 0) {
	        			mList.removeFooterView(footer);
	        		}
	        		// Same rule as the first page: only a full appended page keeps paging open.
	        		if (pagingDataList.size() >= ONE_PAGE_DATA_NUM && pagingDataList != null) {
	        			loadfinish = true;
	        		} else {
	        			loadfinish = false;
	        		}
	        	} else {
	        		if (mList.getFooterViewsCount() > 0) {
	        			mList.removeFooterView(footer);
	        		}
	        		// loadfinish stays false here, so no page is requested until
	        		// onScrollStateChanged resets it.
	        		loadfailed = true;
	        	}
	        }

	        @Override
	        public String getName() {
	            return "mRankingsTaskListener";
	        }
	        
	    };
	 
	    private final class ScrollListener implements AbsListView.OnScrollListener {
   	 
	        @Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) {
	        	// Only a touch-driven scroll, not a fling, clears loadfailed and re-opens paging.
	        	if (loadfailed && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
	        		loadfailed = false;
	        		loadfinish = true;
	        	}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Ignored until the first page result arrives, so the initially empty list cannot
				// trigger page requests.
				if(is_ListView_Init_Finished) {
					//当前滚动到最后一项可见列表项的索引
					int lastItemid = mList.getLastVisiblePosition();
					if (lastItemid + 1 == totalItemCount) {
						if (totalItemCount > 0) {
							//当前页
							int currentPage;
							//列表数据总数
							int listItemCount = totalItemCount;
							// Pages are rounded down: 10 or 11 items is page 1, so the next
							// request asks for page 2.
							currentPage = listItemCount / ONE_PAGE_DATA_NUM;
							//下一页
							int nextPage = currentPage + 1;
							// loadfinish is cleared before the request, so repeated onScroll calls
							// while at the bottom issue a single request; the footer shows that
							// loading is under way.
							if (loadfinish) {
								loadfinish = false;
								mList.addFooterView(footer);
								getQuestionsPaging(active_id, String.valueOf(nextPage));
							}
						}
					}
				}

			}
	    }

	 @Override
	 protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 
		 // Only a successful result for LEAVE_MSG_CODE counts; the returned question goes to index
		 // 0 so it appears first.
		 if(resultCode == RESULT_OK && requestCode == LEAVE_MSG_CODE) {
			 ActiveQuestionsVo mQuestionsVo = (ActiveQuestionsVo) data.getSerializableExtra("active_question");
			 if(questionList != null) {
				 questionList.add(0, mQuestionsVo);
				 mLeaveMsgAdapter.setQuestionList(questionList);
				 mLeaveMsgAdapter.notifyDataSetChanged();
			 }
		 }
	 }
}
