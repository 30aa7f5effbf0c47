/*
 * Shows the comments for the play item passed in the launching intent, lets the user post a
 * comment or a reply, and loads further pages as the list is scrolled to its end. Three task
 * fields each guard one kind of request: a reload of page one, a paging load that is appended, and
 * a send whose result is inserted at the top. The shared comments list, the loadfinish flag and
 * sentCount tie them together. A reload resets the list and the count, a send bumps the count, and
 * the scroll listener uses both to pick the next page and decide whether a request may start. The
 * reply target is set by tapping a comment and cleared after a send, a fling or a back key.
 */
package com.fenmevel.ui;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.adapter.PlayCommentAdapter;
import com.fenmevel.model.PlayBean;
import com.fenmevel.model.PlayComment;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.PlayGetCommentTask;
import com.fenmevel.task.PlaySendCommentTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.util.Constant;
import com.fenmevel.util.Utils;
import com.fenmevel.view.PullToRefreshBase;
import com.fenmevel.view.PullToRefreshListView;

import java.util.ArrayList;

/**
 *   评论中心
 *
 */

public class PlayDetailCommentActivity extends BaseActivity {

	/**
	 * Backing list for the adapter. It is replaced whole on a reload, appended to on paging and
	 * prepended to on a send, and it is handed to the adapter again after each change.
	 */
	private ArrayList<PlayComment> comments = new ArrayList<PlayComment>();
	private PlayCommentAdapter mCommentAdapter;
	private String user_id;
	/**
	 * Together with to_user_name this is the reply target; null in both means a plain comment, and
	 * both are sent with the new comment.
	 */
	private String to_user_id;
	private String to_user_name;
	/**
	 * Stays false until the first page-one load finishes, so the scroll listener cannot start
	 * paging before the list has been filled.
	 */
	private boolean is_ListView_Init_Finished = false;
	private final int ONE_PAGE_DATA_NUM = 10;		// ListView一页的数据个数
	private boolean loadfinish = true;				// 避免用户频繁向下滚动而产生多次请求
	private int sentCount = 0;						// 本次加载后新发表、插入列表顶部的评论数


	private PlayBean playBean;
	
	private Button mBackBtn;
	private TextView mTitleNameTv;
	private PullToRefreshListView mPullToRefreshListView;
	private LinearLayout mNodataRellayout;
	private TextView noDataTv;
	private EditText msgEt;
	private Button sendBtn;
    private ListView commentList;
	private View footer;
	private SharedPreferences userSp;
	/**
	 * Each task field holds the last task of its kind. A new task starts only when the held one is
	 * not RUNNING, so taps or pulls made while a request runs are dropped.
	 */
	private PlayGetCommentTask showCommentsAsynTask;
	private PlayGetCommentTask showCommentsPagingAsynTask;
	private PlaySendCommentTask createCommentsAsynTask;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_send:
			// Sending needs non-empty text, a network and the play item; empty text or no network
			// shows a toast, and a missing play item does nothing.
			if(!TextUtils.isEmpty(msgEt.getText())) {
				if(Utils.hasNetwork(this)) {
					if(playBean != null) {
						createComments(playBean.getId(), user_id, msgEt.getText().toString(), to_user_id, to_user_name);
					}
				} else {
					showToast(getString(R.string.net_unavailable));
				}
			} else {
				showToast("请输入评论内容");
			}
			break;
			
		default:
			break;
		}
		
	}

	@Override
	protected void loadViewLayout() {
		
		setContentView(R.layout.ui_comment);
		// Inflated once with no parent and reused as the paging indicator, added when a page is
		// requested and removed when it arrives.
		footer = LayoutInflater.from(this).inflate(R.layout.footer_paging, null);
	}

	@Override
	protected void findViewById() {
		
		mBackBtn = (Button) findViewById(R.id.btn_back);
		mTitleNameTv = (TextView) findViewById(R.id.tv_title_name); 
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_comment);
		mNodataRellayout = (LinearLayout) findViewById(R.id.without_comment_layout);
		noDataTv = (TextView) findViewById(R.id.tv_no_comment);
		msgEt = (EditText) findViewById(R.id.et_message);
		sendBtn = (Button) findViewById(R.id.btn_send);
		// The inner ListView of the pull-to-refresh wrapper; the footer, adapter and listeners are
		// all set on it.
		commentList = mPullToRefreshListView.getRefreshableView();

	}

	@Override
	protected void setListener() {

		sendBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {

		userSp=getSharedPreferences((Constant.USERSHAREDPREFERENCES), 0);
		// May be null when nothing is stored; it is sent with each new comment and compared
		// against comment authors.
		user_id = userSp.getString("user_id", null);
		
		playBean = (PlayBean)getIntent().getSerializableExtra("playDetail");

		mTitleNameTv.setText("评论");
		SpannableStringBuilder builder = new SpannableStringBuilder(mTitleNameTv.getText().toString());
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xFF026FC3);
		builder.setSpan(blueSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		noDataTv.setText("暂时没有评论");
		mCommentAdapter = new PlayCommentAdapter(this, comments);
		// 在这里添加footer，就能在显示下拉的“正在加载”的footer，否则需要先有数据才能添加footer。
		commentList.addFooterView(footer);
		commentList.setAdapter(mCommentAdapter);
		commentList.removeFooterView(footer);
	
		commentList.setOnScrollListener(new ScrollListener());
		
		// The first load starts only when there is a network and a play item; otherwise the list
		// stays empty until the user pulls to refresh.
		if(Utils.hasNetwork(this) && playBean != null) {
			showComments(playBean.getId(), "1");
			mPullToRefreshListView.setRefreshing(true);
		}
		
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {

				showComments(playBean.getId(), "1");
			}
		});

		commentList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Position is used directly as the list index, as no header rows come before the
				// comments; the paging footer has no comment.
				if (position >= comments.size()) {
					return;
				}
				PlayComment commentVo = comments.get(position);
				String comment_username = commentVo.getUser_id();
				// Tapping one's own comment clears the reply target, so one does not reply to
				// oneself; any other comment makes its author the target. A game comment carries
				// no names, so the author's id stands for the name.
				if(!comment_username.equals(user_id)) {
					to_user_name = commentVo.getUser_id();
					to_user_id = commentVo.getUser_id();
					msgEt.setHint("回复" + to_user_name);
				} else {
					to_user_name = null;
					to_user_id = null;
					msgEt.setHint("写评论");
				}

			}
		});
	}

	private void showComments(final String info_id, final String page) {

		// The info id and page go both to the task constructor and into the params.
		if (showCommentsAsynTask == null
				|| showCommentsAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			showCommentsAsynTask = new PlayGetCommentTask(info_id, page);
			showCommentsAsynTask.setListener(mShowCommentsAsynTaskListener);
			TaskParams params = new TaskParams();
			params.put("info_id", info_id);
			params.put("page", page);
			showCommentsAsynTask.execute(params);
		}
	}
	
	private void showCommentsPaging(final String info_id, final String page) {
		
		if (showCommentsPagingAsynTask == null
				|| showCommentsPagingAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			showCommentsPagingAsynTask = new PlayGetCommentTask(info_id, page);
			showCommentsPagingAsynTask.setListener(mShowCommentsPagingAsynTaskListener);
			TaskParams params = new TaskParams();
			params.put("info_id", info_id);
			params.put("page", page);
			showCommentsPagingAsynTask.execute(params);
		}
	}

	private void createComments(final String info_id,final String user_id, final String content, final String to_user_id, final String to_user_name) {

		if (createCommentsAsynTask == null
				|| createCommentsAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			createCommentsAsynTask = new PlaySendCommentTask();
			createCommentsAsynTask.setListener(mCreateCommentsAsynTaskListener);
			TaskParams params = new TaskParams();
			params.put("info_id", info_id);
			params.put("user_id", user_id);
			params.put("content", content);
			params.put("to_user_id", to_user_id);
			params.put("to_user_name", to_user_name);
			createCommentsAsynTask.execute(params);
		}

	}

	private TaskListener mShowCommentsAsynTaskListener = new TaskAdapter() {

		@Override
		public String getName() {

			return "showCommentsAsynTask";
		}

		@Override
		public void onPostExecute(GenericTask task, Object result) {

			// A null result leaves the list unchanged, but the lines after the block still mark
			// the list ready and end the refresh indicator.
			if (result != null) {
				comments = (ArrayList<PlayComment>)result;
				// Reset because the list now holds only rows from this load, with no posted
				// comments on top.
				sentCount = 0;
				mCommentAdapter.setComments(comments);
				mCommentAdapter.notifyDataSetChanged();
				if(commentList.getFooterViewsCount() > 0) {
					commentList.removeFooterView(footer);
				}
				// A full page of 10 or more suggests more may follow, so paging stays allowed;
				// fewer means the end was reached, and loadfinish stays false until the next
				// reload.
				if (comments != null && comments.size() >= ONE_PAGE_DATA_NUM) {
					loadfinish = true;
				} else {
					loadfinish = false;
				}
			}
			is_ListView_Init_Finished = true;
			mPullToRefreshListView.onRefreshComplete();
		}

	};
	
	private TaskListener mShowCommentsPagingAsynTaskListener = new TaskAdapter() {

		@Override
		public String getName() {

			return "showCommentsPaging";
		}

		@Override
		public void onPostExecute(GenericTask task, Object result) {

			if (result != null) {
				ArrayList<PlayComment> pagingDataList = (ArrayList<PlayComment>)result;
				// Appended after the rows already shown; the paging decision looks only at this
				// page's size, so a page of 7 stops paging.
				comments.addAll(pagingDataList);
				mCommentAdapter.setComments(comments);
				mCommentAdapter.notifyDataSetChanged();
				if(commentList.getFooterViewsCount() > 0) {
					commentList.removeFooterView(footer);
				}
				if (pagingDataList != null && pagingDataList.size() >= ONE_PAGE_DATA_NUM) {
					loadfinish = true;
				} else {
					loadfinish = false;
				}
			}
		}

	};

	private TaskListener mCreateCommentsAsynTaskListener = new TaskAdapter() {

		@Override
		public String getName() {

			return "createCommentsAsynTask";
		}

		@Override
		public void onPreExecute(GenericTask task) {

			showPD("正在提交...");
		}
		
		@Override
		public void onPostExecute(GenericTask task, Object result) {
			// The reply target is cleared whether the send succeeded or failed.
			dismissPD();
			to_user_id = null;
			to_user_name = null;
			if(result != null) {

				PlayComment mCommentVo = (PlayComment)result;
				// The new comment goes on top and is counted in sentCount, so the scroll listener
				// can leave it out of the row count. For example, 10 loaded plus 1 sent gives 11
				// rows, and 11 - 1 = 10 gives page 2 rather than 3.
				comments.add(0, mCommentVo);
				sentCount++;
				mCommentAdapter.setComments(comments);
				mCommentAdapter.notifyDataSetChanged();
				showToast("评论成功");
				msgEt.setText("");
				msgEt.setHint("写评论");
				if(commentList.getFooterViewsCount() > 0) {
					commentList.removeFooterView(footer);
				}
				// Here the whole list size counts, so a post that brings the list to 10 rows
				// re-enables paging.
				if (comments != null && comments.size() >= ONE_PAGE_DATA_NUM) {
					loadfinish = true;
				} else {
					loadfinish = false;
				}
				is_ListView_Init_Finished = true;
				mPullToRefreshListView.onRefreshComplete();
			} else {
				showToast("评论失败");
			}
		}
	};

	private final class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			if (is_ListView_Init_Finished) {
				int lastItemid = commentList.getLastVisiblePosition();
				// Fires once the last row is visible. onScroll is called repeatedly, so loadfinish
				// is cleared before the request, which lets only one paging request start until
				// the result comes back.
				if ((lastItemid + 1) == totalItemCount && totalItemCount>0) {
					int acturalPage = totalItemCount - sentCount;
					// The page after those already loaded, rounding a partial page up: 20 rows
					// gives 20/10+1 = 3, 25 rows gives 25/10+1+1 = 4. The count includes any
					// footer row present, but not comments posted since the last load.
					int page = (acturalPage % ONE_PAGE_DATA_NUM == 0 ? acturalPage / ONE_PAGE_DATA_NUM
							: acturalPage / ONE_PAGE_DATA_NUM + 1) + 1;
					if (loadfinish) {
						loadfinish = false;
						commentList.addFooterView(footer);
						showCommentsPaging(playBean.getId(), String.valueOf(page));
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// A fling drops the reply target and restores the plain hint.
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				to_user_id = null;
				to_user_name = null;
				msgEt.setHint("写评论");
			}
		}
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Both down and up events of the back key clear the reply target before normal handling,
        // which may then close the activity.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	to_user_id = null;
        	to_user_name = null;
        	msgEt.setHint("写评论");
        }
        return super.dispatchKeyEvent(event);
    }
	
}
