/*
 * Lists the users a given user follows, loading them ten per page with ShowFriendsAsynTask.
 * Pull-to-refresh reloads page one, and scrolling to the end asks for the next page. processLogic
 * reads the viewed user from the USER_ID extra and the signed-in user from shared preferences;
 * when the two match, a search header is shown and item positions shift by one. getFollowed and
 * getFollowedPaging share mShowFriendsAsynTask, so a refresh and a page load never run at once,
 * but each has its own listener: one replaces the list and the other appends to it. The flags
 * loadfinish and is_ListView_Init_Finished decide when ScrollListener may request another page.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.adapter.CommonAdapter;
import com.fenmevel.model.UserVo;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.ShowFriendsAsynTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.util.AnimCommon;
import com.fenmevel.util.Constant;
import com.fenmevel.util.Utils;
import com.fenmevel.view.PullToRefreshBase;
import com.fenmevel.view.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @see 关注
 * 
 */
public class FollowedActivity extends BaseActivity {

    /**
     * Owner of the follow list shown here. It is compared with current_user_id to decide whether
     * the header appears, which empty-list text is used and how click positions are offset.
     */
    private String user_id;// 用户ID
    private String current_user_id;// 当前用户ID
    /**
     * Layout shown when the list is empty or the first request returns nothing.
     */
    private LinearLayout mFollowedRellayout;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView followedList;
    private ShowFriendsAsynTask mShowFriendsAsynTask;
    private CommonAdapter mAdapter;
    private List<UserVo> userList;
    /**
     * The header holds the search button and is added only on the user's own list. The footer is a
     * paging indicator, attached only while a page loads.
     */
    private View header;
    private View footer;
    private TextView noDataTv;
    // 搜索栏按钮
    private Button searchBtn;
    /**
     * True when another page may be requested. It is set only when the last reply held a full page
     * of ten and is cleared as soon as a page request is sent.
     */
    private boolean loadfinish = true;
    /**
     * Page size, used both to decide whether more pages exist and to compute the next page number.
     */
    private final int ONE_PAGE_DATA_NUM = 10;
    public static boolean isNeedRefresh = false;
    private SharedPreferences userSp;
    /**
     * Stays false until the first reply arrives, so scroll events raised while the list is first
     * laid out do not trigger paging.
     */
    private boolean is_ListView_Init_Finished = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                // 跳转到搜索页面
                Intent mIntent = new Intent(this, SearchFriendsResultActivity.class);
                // The list loaded so far is passed to the search screen under the key "friends".
                mIntent.putExtra("friends", (Serializable) userList);
                startActivity(mIntent);
                AnimCommon.set(R.anim.in_from_down, R.anim.actionless);
                break;
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.ui_common);
        header = LayoutInflater.from(this).inflate(R.layout.header_search_no_margin, null);
        footer = LayoutInflater.from(this).inflate(R.layout.footer_paging, null);
    }

    @Override
    protected void findViewById() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_common);
        mFollowedRellayout = (LinearLayout) findViewById(R.id.without_followed_layout);
        searchBtn = (Button) header.findViewById(R.id.btn_search);
        noDataTv = (TextView) findViewById(R.id.tv_no_followed);
    }

    @Override
    protected void setListener() {
        searchBtn.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        searchBtn.setHint("搜索我的关注");
        userSp = getSharedPreferences(Constant.USERSHAREDPREFERENCES, Context.MODE_PRIVATE);
        current_user_id = userSp.getString("user_id", null);
        followedList = mPullToRefreshListView.getRefreshableView();
        user_id = getIntent().getStringExtra("USER_ID");
        userList = new ArrayList<UserVo>();
        mAdapter = new CommonAdapter(this, userList, followedList);
        // The header is added only for the signed-in user's own list. A null current_user_id
        // simply means no header.
        if (user_id.equals(current_user_id)) {// 如果是主用户，即自己关注的用户
            followedList.addHeaderView(header);
        }
        // The footer is added before setAdapter and removed right after, so the list is wrapped to
        // accept footers added later; older Android versions allow that only when a footer existed
        // at setAdapter time.
        followedList.addFooterView(footer);
        followedList.setAdapter(mAdapter);
        followedList.removeFooterView(footer);
        followedList.setOnScrollListener(new ScrollListener());
        // The refresh indicator shows during the first load. It is closed here when offline, and
        // otherwise by the listener.
        mPullToRefreshListView.setRefreshing(true);
        if (!Utils.hasNetwork(this)) {
            showToast(getString(R.string.net_unavailable));
            mPullToRefreshListView.onRefreshComplete();
        } else {
            getFollowed(user_id, "1");
        }

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFollowed(user_id, "1");
            }
        });
        // 设置ListView所有Item的点击监听器
        followedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header, so they shift back by one when it is present. The
                // bound check stops taps on the footer from indexing past the list.
                if (user_id.equals(current_user_id)) {// 如果是主用户，即自己关注的用户
                    position -= 1;
                }
                // 跳转到用户详细页面
                if (position < userList.size()) {
                    Intent mIntent = new Intent(FollowedActivity.this, GuestHomepageActivity.class);
                    mIntent.putExtra("user_id", userList.get(position).getUser_id());
                    startActivity(mIntent);
                }
            }
        });
    }

    /**
     * @function 获取关注人员列表
     */
    private void getFollowed(String user_id, String page) {
        // If a fetch is already running, the new request is dropped and the pull-to-refresh
        // indicator is closed at once, so it does not keep spinning.
        if (mShowFriendsAsynTask == null
                || mShowFriendsAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
            mShowFriendsAsynTask = new ShowFriendsAsynTask();
            mShowFriendsAsynTask.setListener(mShowFriendsAsynTaskListener);
            TaskParams params = new TaskParams();
            params.put("user_id", user_id);
            params.put("page", page);
            mShowFriendsAsynTask.execute(params);
        } else {
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    /**
     * @function 获取分页数据
     */
    private void getFollowedPaging(String user_id, String page) {
        // A dropped paging request resets nothing. The caller has already cleared loadfinish, so
        // paging stays stopped until the running task's reply sets it again.
        if (mShowFriendsAsynTask == null
                || mShowFriendsAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
            mShowFriendsAsynTask = new ShowFriendsAsynTask();
            mShowFriendsAsynTask.setListener(mShowFriendsPagingAsynTaskListener);
            TaskParams params = new TaskParams();
            params.put("user_id", user_id);
            params.put("page", page);
            mShowFriendsAsynTask.execute(params);
        }
    }

    /*
     * 异步获取关注人员列表
     */
    private TaskListener mShowFriendsAsynTaskListener = new TaskAdapter() {
        // Replaces the whole list with page one, so a refresh discards pages appended earlier.
        @Override
        public void onPostExecute(GenericTask task, Object result) {
            if(result != null){
                userList = (List<UserVo>) result;
            if (userList.size() == 0) {// 如果没有关注的人信息
                if (user_id.equals(current_user_id)) {// 如果是主用户，即自己关注的用户
                    noDataTv.setText("您还没有关注任何人");
                } else {// 其他用户
                    noDataTv.setText("TA还没有关注任何人");
                }
                mFollowedRellayout.setVisibility(View.VISIBLE);
            } else {// 如果有关注的人信息
                mFollowedRellayout.setVisibility(View.GONE);
            }
            mAdapter.setUserList(userList);
                mAdapter.notifyDataSetChanged();
                // 移除ListView底部Footer
                if (followedList.getFooterViewsCount() > 0) {
                    followedList.removeFooterView(footer);
                }
                // A full page of ten means more may follow, and a shorter one ends paging.
                // Example: a reply of 7 users sets loadfinish to false, so scrolling to the end
                // requests nothing more.
                if (userList.size() >= ONE_PAGE_DATA_NUM && userList != null) {
                    loadfinish = true;
                } else {
                    loadfinish = false;
                }
            } else {
                // 请求数据失败时显示无数据布局
                mFollowedRellayout.setVisibility(View.VISIBLE);
            }
            // Set even when the request returns nothing, so scroll paging is enabled from the
            // first reply onward.
            is_ListView_Init_Finished = true;
            mPullToRefreshListView.onRefreshComplete();
        }

        @Override
        public String getName() {
            return null;
        }
    };

    /*
     * 异步获取分页详细信息
     */
    private TaskListener mShowFriendsPagingAsynTaskListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, Object result) {
            // A null reply leaves loadfinish false and the footer in place, so scrolling requests
            // no further page until a refresh resets both.
            if (result != null) {
                List<UserVo> pagingDataList = (List<UserVo>) result;
                // Each page is appended to the existing list, keeping the items from earlier
                // pages.
                userList.addAll(pagingDataList);
                mAdapter.setUserList(userList);
                mAdapter.notifyDataSetChanged();
                // 移除ListView底部Footer
                if (followedList.getFooterViewsCount() > 0) {
                    followedList.removeFooterView(footer);
                }
                if (pagingDataList.size() >= ONE_PAGE_DATA_NUM && pagingDataList != null) {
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

    /**
     * listview滑动监听类
     */
    private final class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Acts only when the last row of the list is visible, that is, when the user has
            // reached the bottom.
            if (is_ListView_Init_Finished) {
                int lastItemid = followedList.getLastVisiblePosition();
                if ((lastItemid + 1) == totalItemCount) {// 最后一行数据
                    if (totalItemCount > 0) {// 判断是否有数据需要加载
                        // One row is subtracted before the page is computed. Example: 11 rows give
                        // 10, which divides by ten, so nextPage is 2; 15 rows give 14, so nextPage
                        // is 14 / 10 + 2 = 3.
                        int listItemCount = totalItemCount - 1;// 单条数据总数
                        int nextPage = 0;
                        // 计算分页数
                        if (listItemCount % ONE_PAGE_DATA_NUM == 0) {
                            nextPage = listItemCount / ONE_PAGE_DATA_NUM + 1;
                        } else {
                            nextPage = listItemCount / ONE_PAGE_DATA_NUM + 1 + 1;
                        }
                        // loadfinish is cleared before the request so that further scroll events
                        // during the load do not send it again.
                        if (loadfinish) {
                            loadfinish = false;
                            // 添加ListView底部Footer
                            followedList.addFooterView(footer);
                            // 获取数据
                            getFollowedPaging(user_id, String.valueOf(nextPage));
                        }
                    }
                }
            }

        }
    }
}
