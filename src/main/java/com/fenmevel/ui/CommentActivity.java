/*
 * Shows the comments of the InfoVo passed as the "info" extra and lets the stored user post new
 * ones. showComments fetches page 1 and replaces the list. Scrolling to the end fetches later
 * pages through showCommentsPaging and appends them, and a comment returned by
 * CreateCommentsAsynTask goes to the top. Reading and paging use separate task fields, so a page
 * load can run beside a reload. Tapping another user's comment sets to_user_id and to_user_name so
 * the next post is a reply; tapping a comment with the stored username, pressing back or flinging
 * the list clears that target.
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
import com.fenmevel.adapter.CommentAdapter;
import com.fenmevel.model.CommentVo;
import com.fenmevel.model.InfoVo;
import com.fenmevel.task.CreateCommentsAsynTask;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.ShowCommentsAsynTask;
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
 * 评论界面
 * 
 * CommentActivity
 * 
 */
public class CommentActivity extends BaseActivity
{
    
    private Button mBackBtn, sendBtn;
    
    private EditText msgEt;
    
    private TextView mTitleNameTv;
    
    private CommentAdapter mCommentAdapter;
    
    /**
     * Kept in two fields, so a first-page reload and a page load are each guarded only against a
     * second run of their own kind.
     */
    private ShowCommentsAsynTask showCommentsAsynTask, showCommentsPagingAsynTask;
    
    private CreateCommentsAsynTask createCommentsAsynTask;
    
    /**
     * The same list is given to the adapter. The first-page listener replaces it, the paging
     * listener appends to it, and a posted comment is inserted at its front.
     */
    private List<CommentVo> comments = new ArrayList<CommentVo>();
    
    private View footer;
    
    private PullToRefreshListView mPullToRefreshListView;
    
    private ListView commentList;
    
    /**
     * Stays false until a first-page or post result arrives, so onScroll starts no paging before
     * then.
     */
    private boolean is_ListView_Init_Finished = false;
    
    private final int ONE_PAGE_DATA_NUM = 10;
    
    /**
     * True only after a result of at least ONE_PAGE_DATA_NUM items, and cleared while a page
     * request is pending.
     */
    private boolean loadfinish = true;
    
    private LinearLayout mNodataRellayout;

    private TextView noDataTv;
    
    private SharedPreferences userSp;
    
    /**
     * to_user_id and to_user_name are the reply target sent with a new comment; both null means a
     * plain comment.
     */
    private String user_name, user_id, to_user_id, to_user_name;
    
    private InfoVo mInfoVo;
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back:
                finish();
                break;
            
            case R.id.btn_send:
                // An empty box only shows a prompt and no network shows the unavailable message.
                // With no InfoVo, nothing is sent and nothing is shown.
                if (!TextUtils.isEmpty(msgEt.getText()))
                {
                    if (Utils.hasNetwork(this))
                    {
                        if (mInfoVo != null)
                        {
                            // The reply target is read at send time, so the comment tapped last is
                            // the one replied to.
                            createComments(mInfoVo.getInfo_id(), user_id, msgEt.getText().toString(), to_user_id, to_user_name);
                        }
                    }
                    else
                    {
                        showToast(getString(R.string.net_unavailable));
                    }
                }
                else
                {
                    showToast("请输入评论内容");
                }
                break;
            
            default:
                break;
        }
        
    }
    
    @Override
    protected void loadViewLayout()
    {
        setContentView(R.layout.ui_comment);
        // Inflated without a parent so it can be attached to and detached from the list as page
        // loads start and end.
        footer = LayoutInflater.from(this).inflate(R.layout.footer_paging, null);
    }
    
    @Override
    protected void findViewById()
    {
        mBackBtn = (Button)findViewById(R.id.btn_back);
        
        mTitleNameTv = (TextView)findViewById(R.id.tv_title_name);
        
        mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.lv_comment);
        
        mNodataRellayout = (LinearLayout)findViewById(R.id.without_comment_layout);
        
        noDataTv = (TextView)findViewById(R.id.tv_no_comment);
        
        msgEt = (EditText)findViewById(R.id.et_message);
        
        sendBtn = (Button)findViewById(R.id.btn_send);
        
        // The adapter, footer and scroll and click listeners go on this inner ListView, not on the
        // pull-to-refresh wrapper.
        commentList = mPullToRefreshListView.getRefreshableView();
        
    }
    
    @Override
    protected void setListener()
    {
        sendBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
    }
    
    @Override
    protected void processLogic()
    {
        // Mode 0 is Context.MODE_PRIVATE. user_id and user_name stay null when the preferences
        // hold no such keys.
        userSp = this.getSharedPreferences(Constant.USERSHAREDPREFERENCES, 0);
        user_id = userSp.getString("user_id", null);
        user_name = userSp.getString("username", null);
        
        // The whole InfoVo travels as a Serializable extra, and its getInfo_id() keys every load
        // and post below.
        mInfoVo = (InfoVo)this.getIntent().getSerializableExtra("info");
        
        mTitleNameTv.setText("评论");
        mInfoVo.getAuthor_name();
        
        SpannableStringBuilder builder = new SpannableStringBuilder(mTitleNameTv.getText().toString());
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xFF026FC3);
        builder.setSpan(blueSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        noDataTv.setText("暂时没有评论");
        mCommentAdapter = new CommentAdapter(this, comments);
        
        // Adding a footer before setAdapter makes the ListView wrap the adapter for footers, so
        // onScroll can add the paging footer later on older Android releases. It is then removed
        // until needed.
        commentList.addFooterView(footer);
        commentList.setAdapter(mCommentAdapter);
        commentList.removeFooterView(footer);
        commentList.setOnScrollListener(new ScrollListener());
        
        // Without network or an InfoVo no first load starts and the refresh indicator is not
        // shown. is_ListView_Init_Finished then stays false, so scrolling fetches nothing either.
        if (Utils.hasNetwork(this) && mInfoVo != null)
        {
            showComments(mInfoVo.getInfo_id(), "1");
            mPullToRefreshListView.setRefreshing(true);
        }
        
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                showComments(mInfoVo.getInfo_id(), "1");
            }
        });
        
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // 点击分页的footer时没有对应的评论
                if (position >= comments.size())
                {
                    return;
                }
                CommentVo commentVo = comments.get(position);
                String comment_username = commentVo.getUsername();
                
                // When no username is stored, user_name is null and equals returns false, so any
                // tapped comment becomes the reply target.
                if (!comment_username.equals(user_name))
                {
                    to_user_name = commentVo.getUsername();
                    to_user_id = commentVo.getUser_id();
                    msgEt.setHint("回复" + to_user_name);
                }
                else
                {
                    to_user_name = null;
                    to_user_id = null;
                    msgEt.setHint("写评论");
                }
            }
            
        });
        
    }
    
    private TaskListener mShowCommentsAsynTaskListener = new TaskAdapter()
    {
        @Override
        public void onPostExecute(GenericTask task, Object result)
        {
            // A null result leaves the current comments and loadfinish unchanged, but the flag and
            // refresh indicator below are still reset.
            if (result != null)
            {
                // The result replaces comments, so later appends and inserts go into the list the
                // adapter now holds.
                comments = (List<CommentVo>)result;
                mCommentAdapter.setComments(comments);
                mCommentAdapter.notifyDataSetChanged();
                
                if (commentList.getFooterViewsCount() > 0)
                {
                    commentList.removeFooterView(footer);
                }
                // 判断listview中是否又更多数据
                if (comments.size() >= ONE_PAGE_DATA_NUM && (comments != null))
                {
                    loadfinish = true;
                }
                else
                {
                    loadfinish = false;
                }
                
            }
            // Set on every result, null included; this is what first lets onScroll page.
            is_ListView_Init_Finished = true;
            mPullToRefreshListView.onRefreshComplete();
        }
        
        @Override
        public String getName()
        {
            return "showCommentsAsynTask";
        }
    };
    
    private TaskListener mShowCommentsPagingAsynTaskListener = new TaskAdapter()
    {
        @Override
        public void onPostExecute(GenericTask task, Object result)
        {
            // On a null result nothing here runs: the footer stays and loadfinish stays false, so
            // no more pages are asked for until a reload returns a full page.
            if (result != null)
            {
                
                List<CommentVo> pagingDataList = (List<CommentVo>)result;
                comments.addAll(pagingDataList);
                mCommentAdapter.setComments(comments);
                mCommentAdapter.notifyDataSetChanged();
                
                if (commentList.getFooterViewsCount() > 0)
                {
                    commentList.removeFooterView(footer);
                }
                // 判断listview中是否又更多数据
                if (pagingDataList.size() >= ONE_PAGE_DATA_NUM && (pagingDataList != null))
                {
                    loadfinish = true;
                }
                else
                {
                    loadfinish = false;
                }
                
            }
        }
        
        @Override
        public String getName()
        {
            return "showCommentsPaging";
        }
    };
    
    private TaskListener mCreateCommentsAsynTaskListener = new TaskAdapter()
    {
        @Override
        public void onPreExecute(GenericTask task)
        {
            // Shows a progress dialog while the comment is sent, and onPostExecute dismisses it
            // first.
            showPD("正在提交...");
        }
        
        @Override
        public void onPostExecute(GenericTask task, Object result)
        {
            dismissPD();
            // The reply target is cleared whether the post succeeded or failed, so after a failure
            // the next send is a plain comment unless a comment is tapped again.
            to_user_id = null;
            to_user_name = null;
            
            if (result != null)
            {
                CommentVo mCommentVo = (CommentVo)result;
                
                // Index 0 puts the new comment at the top of the list.
                comments.add(0,mCommentVo);
                mCommentAdapter.setComments(comments);
                mCommentAdapter.notifyDataSetChanged();
                showToast("评论成功");
                msgEt.setText("");
                msgEt.setHint("写评论");
                
                if (commentList.getFooterViewsCount() > 0)
                {
                    commentList.removeFooterView(footer);
                }
                
                // 判断listview中是否又更多数据
                if (comments.size() >= ONE_PAGE_DATA_NUM && (comments != null))
                {
                    // The whole list counts here: nine loaded comments plus the new one make 10,
                    // which turns paging on.
                    loadfinish = true;
                }
                else
                {
                    loadfinish = false;
                }
                is_ListView_Init_Finished = true;
                mPullToRefreshListView.onRefreshComplete();
            }
            else
            {
                showToast("评论失败");
            }
        }
        
        @Override
        public String getName()
        {
            return "createCommentsAsynTask";
        }
    };
    
    /**
     * A call while the previous page-1 load still runs is ignored and does not end the refresh
     * indicator.
     */
    private void showComments(String info_id, String page)
    {
        if (showCommentsAsynTask == null || showCommentsAsynTask.getStatus() != AsyncTask.Status.RUNNING)
        {
            showCommentsAsynTask = new ShowCommentsAsynTask();
            showCommentsAsynTask.setListener(mShowCommentsAsynTaskListener);
            
            TaskParams params = new TaskParams();
            params.put("info_id", info_id);
            params.put("page", page);
            showCommentsAsynTask.execute(params);
        }
    }
    
    /**
     * A dropped call leaves loadfinish false and the footer in place.
     */
    private void showCommentsPaging(String info_id, String page)
    {
        if (showCommentsPagingAsynTask == null || showCommentsPagingAsynTask.getStatus() != AsyncTask.Status.RUNNING)
        {
            showCommentsPagingAsynTask = new ShowCommentsAsynTask();
            showCommentsPagingAsynTask.setListener(mShowCommentsPagingAsynTaskListener);
            
            TaskParams params = new TaskParams();
            params.put("info_id", info_id);
            params.put("page", page);
            showCommentsPagingAsynTask.execute(params);
        }
    }
    
    private void createComments(String info_id, String user_id, String content, String to_user_id, String to_user_name)
    {
        // A second tap while a post is running is ignored and the text stays in the box. The reply
        // fields are passed even when null for a plain comment.
        if (createCommentsAsynTask == null || createCommentsAsynTask.getStatus() != AsyncTask.Status.RUNNING)
        {
            createCommentsAsynTask = new CreateCommentsAsynTask();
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
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Runs for both the down and up events of the back key, before the default handling, so
        // the reply target is cleared even if the screen then closes.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            to_user_id = null;
            to_user_name = null;
            msgEt.setHint("写评论");
        }
        return super.dispatchKeyEvent(event);
    }
    
    private final class ScrollListener implements AbsListView.OnScrollListener
    {
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            if (is_ListView_Init_Finished)
            {
                int lastItemid = commentList.getLastVisiblePosition(); // 获取最后显示的索引
                // Fires only when the final row, footer included, is the last visible position.
                if ((lastItemid + 1) == totalItemCount && (totalItemCount > 0))
                {
                    int listItemCount = totalItemCount;
                    // Ten rows gives page 2, and 15 rows also gives 2. totalItemCount includes
                    // any header or footer views.
                    int nextPage = listItemCount % ONE_PAGE_DATA_NUM == 0
                        ? (listItemCount / ONE_PAGE_DATA_NUM + 1)
                        : (listItemCount / ONE_PAGE_DATA_NUM + 1);

                    if (loadfinish)
                    {
                        // Cleared before the request, so repeated onScroll calls while the footer
                        // shows start no further loads.
                        loadfinish = false;
                        commentList.addFooterView(footer);
                        showCommentsPaging(mInfoVo.getInfo_id(), String.valueOf(nextPage));
                    }
                }
            }
        }
        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // A fling drops the reply the same way the back key does, and the hint returns to a
            // plain comment.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
            {
                to_user_id = null;
                to_user_name = null;
                msgEt.setHint("写评论");
            }
        }
        
    }
    
}
