/*
 * Shows a list of users passed in through the "friends" intent extra and lets the user search it
 * or scroll it for more pages. A search runs SearchFollowedAsynTask and replaces the whole list
 * with the result. Reaching the bottom of the list makes ScrollListener start a
 * ShowFriendsAsynTask for the next page, and its listener appends that page to the same list. The
 * loadfinish and loadfailed flags are shared between the scroll listener and the paging listener:
 * loadfinish allows one page request at a time and stops paging after a short page, while
 * loadfailed allows a retry after the next touch scroll.
 */
package com.fenmevel.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.adapter.SearchResultAdapter;
import com.fenmevel.model.UserVo;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.SearchFollowedAsynTask;
import com.fenmevel.task.ShowFriendsAsynTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.util.Constant;
import com.fenmevel.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 已订阅用户查找Activity
 *
 */

public class SearchFriendsResultActivity extends BaseActivity {
    protected static final String TAG = "SearchResultActivity";
    // 上一次从服务器返回的用户数据列表
    private List<UserVo> mUserList;
    // 当前登录用户的user_id
    private String user_id;
    // 列表数据
    private ListView mlist;
    // footer
    private View footer;
    // 已订阅用户搜索结果Adapter
    private SearchResultAdapter resultAdapter;
    // 显示订阅用户任务
    private ShowFriendsAsynTask mShowFriendsTask;
    // 关闭当前Activity
    private Button backBtn;
    // 标题文本
    private TextView titleName;
    // Title右功能按钮
    private Button rightBtn;
    // 搜索按钮
    private Button searchBtn;
    // 自定义ActionBar 搜索框
    private EditText searchET;
    // 清除文本框
    private ImageView clearBtn;
    // 上一次搜索任务
    private SearchFollowedAsynTask mSearchFollowedTask;
    // 用户数据所在的SharedPreferences
    private SharedPreferences userSp;
    // 无搜索结果提示
    private LinearLayout noResultLayout;
    // loadfinish 表示载入状态，true为载入完成，可以继续下一页的载入，false为没有载入完成，当前正在载入中；
    private boolean loadfinish = true;
    // 上一页加载失败，下次滑动时重试
    private boolean loadfailed = false;
    // 每页数据总数
    private final int ONE_PAGE_DATA_NUM = 10;
    // 是否完成ListView的初始化
    private boolean is_ListView_Init_Finished = false;

    /**
     * 是否刷新
     */
    public static boolean isNeedRefresh = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // 关闭当前页面
            case R.id.btn_back:
                finish();
                // Called after finish so that this screen slides out downward instead of using the
                // default exit animation.
                overridePendingTransition(R.anim.actionless, R.anim.out_to_down);
                break;

            // 执行查询操作
            case R.id.btn_search:
                // The text is not trimmed, so a query made only of spaces passes the empty check
                // and is sent.
                String searchStr = searchET.getText().toString();
                if (!TextUtils.isEmpty(searchStr)) {
                    if (Utils.hasNetwork(this)) {
                        // 查询她的订阅
                        doSearchFollowed(searchStr);
                    } else {
                        showToast(getString(R.string.net_unavailable));
                    }
                } else {
                    showToast("请输入搜索内容");
                }
                break;
            // 清除搜索框
            case R.id.iv_text_empty:
                searchET.setText("");
                break;

        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.ui_searchlist);
        // The footer is inflated without a parent so that it can be added to and removed from the
        // list repeatedly as a loading indicator.
        footer = LayoutInflater.from(this).inflate(R.layout.footer_paging, null);
    }

    @Override
    protected void findViewById() {
        titleName = (TextView) this.findViewById(R.id.tv_title_name);
        backBtn = (Button) this.findViewById(R.id.btn_back);
        rightBtn = (Button) this.findViewById(R.id.btn_right_function);
        searchBtn = (Button) this.findViewById(R.id.btn_search);
        mlist = (ListView) this.findViewById(R.id.lv_friendslist);
        // 隐藏右边按钮
        rightBtn.setVisibility(View.GONE);
        titleName.setText(getString(R.string.search));
        // 得到搜索用编辑框
        searchET = (EditText) this.findViewById(R.id.ev_search);
        // 得到清除搜索框图片
        clearBtn = (ImageView) this.findViewById(R.id.iv_text_empty);
        noResultLayout = (LinearLayout) findViewById(R.id.layout_no_result);
    }

    @Override
    protected void setListener() {
        backBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        // A click on the search field reaches onClick but matches no case, so nothing happens.
        searchET.setOnClickListener(this);
        mlist.setOnScrollListener(new ScrollListener());
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void processLogic() {
        mlist.setVisibility(View.VISIBLE);
        userSp = getSharedPreferences(Constant.USERSHAREDPREFERENCES, MODE_PRIVATE);
        // Falls back to null when no user_id is stored, and that value is sent as-is with every
        // page request.
        user_id = userSp.getString("user_id", null);

        // 设置搜索框的提示文字
        searchET.setHint("搜索我的订阅");

        // 得到传入的用户列表
        mUserList = (List<UserVo>) getIntent().getSerializableExtra("friends");
        if (mUserList == null) {
            mUserList = new ArrayList<UserVo>();
        }
        // 当前这页加载出来满10条，默认next页还有数据；
        if (mUserList.size() >= ONE_PAGE_DATA_NUM && mUserList != null) {
            loadfinish = true;
        } else {
            loadfinish = false;
        }

        // From this point onScroll is allowed to act, so any scroll event that fires earlier is
        // ignored.
        is_ListView_Init_Finished = true;

        // 实例化Adapter
        resultAdapter = new SearchResultAdapter(this, mUserList, mlist,true);
        // A footer is added before setAdapter and removed at once. On older Android releases a
        // ListView accepts footers later only if one was present when the adapter was set, and the
        // scroll listener adds the footer again while a page loads.
        mlist.addFooterView(footer);
        mlist.setAdapter(resultAdapter);
        mlist.removeFooterView(footer);
        mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header, so the click position maps directly to an index in
                // mUserList.
                String user_id = mUserList.get(position).getUser_id();
                Intent mIntent = new Intent(SearchFriendsResultActivity.this, GuestHomepageActivity.class);
                mIntent.putExtra("user_id", user_id);
                startActivity(mIntent);
            }
        });

        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            /**
             * 根据editview的长度显示和隐藏删除空格的点击图片
             */
            @Override
            public void afterTextChanged(Editable s) {

                // The clear icon is shown only while the search field holds text.
                if (s.length() == 0) {
                    clearBtn.setVisibility(View.GONE);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * 查询用户订阅
     *
     * @param username
     */
    private void doSearchFollowed(String username) {
        // 当查询任务为空，或者不在执行时，可增加查询任务
        if (mSearchFollowedTask == null || mSearchFollowedTask.getStatus() != AsyncTask.Status.RUNNING) {
            // Same rule as for paging: a search started while another is RUNNING is ignored.
            mSearchFollowedTask = new SearchFollowedAsynTask();
            mSearchFollowedTask.setListener(mSearchFollowedTaskListener);
            TaskParams params = new TaskParams();
            params.put("username", username);
            mSearchFollowedTask.execute(params);
        }
    }


    /**
     * 显示订阅的用户
     *
     * @param user_id
     * @param page
     */
    private void showFriends(String user_id, String page) {
        // 当查询任务为空，或者不在执行时，可增加查询任务
        if (mShowFriendsTask == null || mShowFriendsTask.getStatus() != AsyncTask.Status.RUNNING) {

            mShowFriendsTask = new ShowFriendsAsynTask();
            mShowFriendsTask.setListener(mShowFriendsTaskListener);
            TaskParams params = new TaskParams();
            params.put("user_id", user_id);
            params.put("page", page);

            mShowFriendsTask.execute(params);
        }
    }

    /**
     * 分页加载订阅的用户
     *
     * @param user_id
     * @param page
     */
    private void showFriendsPaging(String user_id, String page) {
        // 当查询任务为空，或者不在执行时，可增加查询任务
        if (mShowFriendsTask == null || mShowFriendsTask.getStatus() != AsyncTask.Status.RUNNING) {

            // Shares mShowFriendsTask with showFriends, so a refresh and a page load never run at
            // the same time.
            mShowFriendsTask = new ShowFriendsAsynTask();
            mShowFriendsTask.setListener(mShowFriendsPagingTaskListener);
            TaskParams params = new TaskParams();
            params.put("user_id", user_id);
            params.put("page", page);

            mShowFriendsTask.execute(params);
        }
    }

    /**
     * 搜索已订阅用户监听
     */
    private TaskListener mSearchFollowedTaskListener = new TaskAdapter() {

        @Override
        public String getName() {

            return "SearchFollowed";
        }

        @Override
        public void onPreExecute(GenericTask task) {
            showPD("正在搜索...");
            super.onPreExecute(task);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onPostExecute(GenericTask task, Object result) {
            dismissPD();
            // 如果返回不为空，则初始化列表
            if (result != null) {
                // The search result replaces the current list. The paging flags are left as they
                // were, so later scrolling can still append server pages after the search results.
                mUserList = (List<UserVo>) result;
                if (mUserList.size() > 0) {
                    noResultLayout.setVisibility(View.GONE);
                } else {
                    // An empty result shows the no-result hint but still clears the list through
                    // the adapter.
                    noResultLayout.setVisibility(View.VISIBLE);
                }
                resultAdapter.setmUserList(mUserList);
                resultAdapter.notifyDataSetChanged();
            } else {

                // 显示没有结果提示
                noResultLayout.setVisibility(View.VISIBLE);
            }

        }

    };

    /**
     * 显示已关注用户监听，用于刷新
     */
    private TaskListener mShowFriendsTaskListener = new TaskAdapter() {

        @Override
        public String getName() {

            return "showFriends";
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onPostExecute(GenericTask task, Object result) {

            // 如果返回不为空，则初始化列表
            if (result != null) {
                mUserList = (List<UserVo>) result;
                resultAdapter.setmUserList(mUserList);
                resultAdapter.notifyDataSetChanged();
            }
        }

    };

    /**
     * 显示已关注用户监听，用于加载
     */
    private TaskListener mShowFriendsPagingTaskListener = new TaskAdapter() {

        @Override
        public String getName() {

            return "showFriends";
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onPostExecute(GenericTask task, Object result) {

            // 如果返回不为空，则初始化列表
            if (result != null) {
                List<UserVo> pagingDataList = (List<UserVo>) result;
                // New users are appended to the same list the adapter already holds, so the
                // existing rows keep their positions.
                mUserList.addAll(pagingDataList);
                resultAdapter.setmUserList(mUserList);
                resultAdapter.notifyDataSetChanged();
                // remove footer
                if (mlist.getFooterViewsCount() > 0) {
                    // The footer only shows that a page is loading, so it is removed as soon as
                    // any result arrives.
                    mlist.removeFooterView(footer);
                }
                // A full page of 10 turns loadfinish back on for the next page. A shorter page
                // leaves it false, which ends paging for good unless a later failure resets it.
                if (pagingDataList.size() >= ONE_PAGE_DATA_NUM && pagingDataList != null) {
                    loadfinish = true;// 表示本次加载数据已经完成，等待下次滑动触底时加载下一页数据
                } else {
                    loadfinish = false;// 表示本次加载数据尚未完成，不再加载下一页数据
                }
            } else {
                if (mlist.getFooterViewsCount() > 0) {
                    // On failure loadfinish stays false, since onScroll already cleared it, so
                    // reaching the bottom again does not retry by itself; loadfailed marks the
                    // retry.
                    mlist.removeFooterView(footer);
                }
                loadfailed = true;
            }

        }

    };

    /**
     * 判断listView 是否触底，即自动加载下一页
     */
    private final class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A retry needs a fresh touch drag. Clearing loadfailed and setting loadfinish lets
            // the next onScroll at the bottom request the same page again.
            if (loadfailed && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                loadfailed = false;
                loadfinish = true;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            if (is_ListView_Init_Finished) {

                int lastItemid = mlist.getLastVisiblePosition();
                // The list is at the bottom when the last visible position is the final item;
                // totalItemCount also counts the footer while it is attached.
                if (((lastItemid + 1) == totalItemCount) && totalItemCount > 0) {
                    int listItemCount = totalItemCount;
                    // 直接从list中获取数据量计算当前页数
                    int nextPage = (listItemCount % ONE_PAGE_DATA_NUM == 0) ? (listItemCount / ONE_PAGE_DATA_NUM) : (listItemCount / ONE_PAGE_DATA_NUM + 1);
                    if (loadfinish) {
                        // Cleared before the request because onScroll fires many times while the
                        // list stays at the bottom. Without this, each call would try to add the
                        // footer again and start another load.
                        loadfinish = false;
                        mlist.addFooterView(footer);
                        showFriendsPaging(user_id, String.valueOf(nextPage + 1));
                    }
                }
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key gets the same slide-down exit as the back button, and returning
        // true stops the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.actionless, R.anim.out_to_down);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
}
