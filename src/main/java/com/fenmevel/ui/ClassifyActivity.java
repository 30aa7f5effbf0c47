/*
 * Shows the columns of one type in a pull-to-refresh list, with type_id and type_name taken from
 * the intent extras. processLogic first fills the list from a locally saved JSON copy, then
 * requests page 1 through TypesShowAsynTask. mTypesShowTaskListener replaces the list and saves
 * it, while scrolling to the last row asks for the next page through mTypesShowPagingTaskListener,
 * which appends. Both kinds of request share the typesShowAsynTask field, so a new request is
 * dropped while either kind is still running. The loadfinish flag gates paging, and the footer row
 * marks a pending page load; tapping a row opens GuestHomepageActivity for that row's user_id.
 */
package com.fenmevel.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenmevel.R;
import com.fenmevel.adapter.ClassifyAdapter;
import com.fenmevel.model.ColumnVo;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.task.TypesShowAsynTask;
import com.fenmevel.util.Utils;
import com.fenmevel.view.PullToRefreshBase;
import com.fenmevel.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类内容显示界面
 * 
 * ClassifyActivity
 *
 */
public class ClassifyActivity extends BaseActivity
{
    public static boolean isNeedRefresh = false;
    
    private PullToRefreshListView mPullToRefreshListView;
    
    private Button mBackBtn;
    
    private TextView mTitleNameTv;
    
    private ListView classifyList;
    
    private ClassifyAdapter mAdapter;
    
    private View footer;
    
    private boolean flag;
    
    private TypesShowAsynTask typesShowAsynTask;
    
    private String type_name;
    
    private List<ColumnVo> mColumnList;
    
    private String type_id;
    
    /**
     * True when a full page came back and no page load is pending. onScroll clears it before
     * requesting a page, and a listener sets it again only when the result holds at least
     * ONE_PAGE_DATA_NUM items.
     */
    private boolean loadfinish = true;
    
    /**
     * Page size expected from the server: a shorter result is taken as the last page, and onScroll
     * derives the next page number from it.
     */
    private final int ONE_PAGE_DATA_NUM = 10;
    
    /**
     * onScroll ignores every scroll event until this is true.
     */
    private boolean is_ListView_Init_Finished = false;
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void loadViewLayout()
    {
        setContentView(R.layout.ui_classify);
        // Inflated without a parent so it can be added to and removed from the list footer as page
        // loads start and end.
        footer = LayoutInflater.from(this).inflate(R.layout.footer_paging, null);
        
    }
    
    @Override
    protected void findViewById()
    {
        mBackBtn = (Button)findViewById(R.id.btn_back);
        
        mTitleNameTv = (TextView)findViewById(R.id.tv_title_name);
        
        mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.lv_classify);
        
    }
    
    @Override
    protected void setListener()
    {
        mBackBtn.setOnClickListener(this);
    }
    
    @Override
    protected void processLogic()
    {
        // The refreshable view is the inner ListView, so footers, the adapter and listeners all go
        // on it rather than on the pull-to-refresh wrapper.
        classifyList = mPullToRefreshListView.getRefreshableView();
        
        Bundle mBundle = this.getIntent().getExtras();
        type_id = mBundle.getString("type_id");
        type_name = mBundle.getString("type_name");
        flag = mBundle.getBoolean("flag");

        mColumnList = new ArrayList<ColumnVo>();
        is_ListView_Init_Finished = true;
        
        // The footer is added before setAdapter and removed after it, so the ListView wraps its
        // adapter for footer views; on older Android releases a later addFooterView from onScroll
        // would otherwise fail.
        classifyList.addFooterView(footer);
        mTitleNameTv.setText(type_name);
        
        // ClassifyAdapter.FLAG is static, so the value set here holds for every ClassifyAdapter
        // until another ClassifyActivity sets it again.
        if ("榜单".equals(type_name))
        {
            ClassifyAdapter.FLAG = true;
        }
        else
        {
            ClassifyAdapter.FLAG = false;
        }
        
        classifyList.setAdapter(mAdapter);
        
        mPullToRefreshListView.setRefreshing(true);
        
        // Any cached "TypesShow" JSON for this type_id is shown at once while the network request
        // runs. An empty or missing cache leaves the list empty.
        String typeColumnJson = Utils.readJsonFromLocal(this, "TypesShow" + type_id);
        if (!TextUtils.isEmpty(typeColumnJson))
        {
            mColumnList = JSON.parseArray(typeColumnJson, ColumnVo.class);
        }
        
        // Covers a parse that yields no list, so later size() and addAll calls always have a list
        // to work on.
        if (mColumnList == null)
        {
            mColumnList = new ArrayList<ColumnVo>();
        }

        // The adapter is built on the cached list so rows show before the network answer; later
        // results are handed over with setmColumnList.
        mAdapter = new ClassifyAdapter(this, mColumnList, classifyList);

        classifyList.setAdapter(mAdapter);
        
        // Page numbers are sent as strings, and "1" is the first page.
        getColumnsByTypeId(type_id, "1");
        
        classifyList.removeFooterView(footer);
        classifyList.setOnScrollListener(new ScrollListener());
        
        classifyList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                // Positions at or past the list size belong to the paging footer and open nothing.
                if (position < mColumnList.size())
                {
                    Intent mIntent = new Intent(ClassifyActivity.this, GuestHomepageActivity.class);
                    mIntent.putExtra("user_id", mColumnList.get(position).getUser_id());
                    startActivity(mIntent);
                }
            }
        });
        
        // A pull always reloads page 1 and replaces the whole list.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                getColumnsByTypeId(type_id, "1");
                
            }
        });
        
    }
    
    private TaskListener mTypesShowPagingTaskListener = new TaskAdapter()
    {
        private Object listAdapter;
        
        @Override
        public void onPostExecute(GenericTask task, Object result)
        {
            // New rows are appended to the shared mColumnList. On a null result only the footer
            // goes away and loadfinish stays false, so no more paging happens until a first-page
            // load sets it again.
            if (result != null)
            {
                List<ColumnVo> pagingDataList = (List<ColumnVo>)result;
                mColumnList.addAll(pagingDataList);
                mAdapter.setmColumnList(mColumnList);
                
                mAdapter.notifyDataSetChanged();
                
                // The footer was added by onScroll before the request and is removed whether or
                // not rows came back.
                if (classifyList.getFooterViewsCount() > 0)
                {
                    classifyList.removeFooterView(footer);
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
            else
            {
                if (classifyList.getFooterViewsCount() > 0)
                {
                    classifyList.removeFooterView(footer);
                }
            }
        }
        
        @Override
        public String getName()
        {
            return "TypesShow";
        }
    };
    
    /**
     * Handles first-page loads, both the initial one and pull-to-refresh. The new result replaces
     * the whole list, and a non-empty result is saved under "TypesShow" plus type_id for the next start.
     */
    private TaskListener mTypesShowTaskListener = new TaskAdapter()
    {
        private Object listAdapter;
        
        @Override
        public void onPostExecute(GenericTask task, Object result)
        {
            // A null result leaves the cached or earlier rows and loadfinish as they were, while
            // the refresh indicator is still closed below.
            if (result != null)
            {
                // The returned list becomes mColumnList itself, so later paging appends go into
                // the same list the adapter now holds.
                mColumnList = (List<ColumnVo>)result;
                
                mAdapter.setmColumnList(mColumnList);
                
                mAdapter.notifyDataSetChanged();
                
                // Only a non-empty list is saved, so an empty answer never overwrites an earlier
                // cached copy.
                if (mColumnList != null && mColumnList.size() > 0)
                {
                    String mColumnListJson = JSONArray.toJSONString(mColumnList);
                    Utils.saveJsontoLocal(ClassifyActivity.this, mColumnListJson, "TypesShow" + type_id);
                }

                if (classifyList.getFooterViewsCount() > 0)
                {
                    classifyList.removeFooterView(footer);
                }
                
                // 判断listview中是否又更多数据
                if (mColumnList.size() >= ONE_PAGE_DATA_NUM && (mColumnList != null))
                {
                    loadfinish = true;
                }
                else
                {
                    loadfinish = false;
                }
            }
            
            is_ListView_Init_Finished = true;
            
            // Called on every result, null included, so the pull-to-refresh header does not stay
            // spinning after a finished request.
            mPullToRefreshListView.onRefreshComplete();
        }
        
        @Override
        public String getName()
        {
            return "TypesShow";
        }
    };
    
    /**
     * Starts a paging request unless the shared task is still running. In that case the call is
     * dropped silently, loadfinish stays false, and the footer is left for the running task's
     * listener to remove.
     */
    private void getColumnsPaginByTypeId(String type_id, String page)
    {
        if (typesShowAsynTask == null || typesShowAsynTask.getStatus() != AsyncTask.Status.RUNNING)
        {
            typesShowAsynTask = new TypesShowAsynTask();
            typesShowAsynTask.setListener(mTypesShowPagingTaskListener);
            
            TaskParams params = new TaskParams();
            params.put("type_id", type_id);
            params.put("page", page);
            typesShowAsynTask.execute(params);
        }
    }
    
    /**
     * Starts a first-page request unless the shared task is running. If it is, the refresh is
     * ended at once, so the pull gesture does not wait for a result that will not come.
     */
    private void getColumnsByTypeId(String type_id, String page)
    {
        if (typesShowAsynTask == null || typesShowAsynTask.getStatus() != AsyncTask.Status.RUNNING)
        {
            typesShowAsynTask = new TypesShowAsynTask();
            typesShowAsynTask.setListener(mTypesShowTaskListener);
            
            TaskParams params = new TaskParams();
            params.put("type_id", type_id);
            params.put("page", page);
            typesShowAsynTask.execute(params);
        }
        else
        {
            mPullToRefreshListView.onRefreshComplete();
        }
    }
    
    private final class ScrollListener implements AbsListView.OnScrollListener
    {
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            if (is_ListView_Init_Finished)
            {
                int lastItemid = classifyList.getLastVisiblePosition(); // 获取最后显示的索引
                // Triggers only when the last visible position is the final row; totalItemCount
                // counts header and footer rows too.
                if ((lastItemid + 1) == totalItemCount && (totalItemCount > 0))
                {
                    int listItemCount = totalItemCount;
                    // For 10 rows the remainder is 0 and the page is 10 / 10 + 1 = 2. For 15 rows
                    // it is 15 / 10 + 1 + 1 = 3.
                    int nextPage = listItemCount % ONE_PAGE_DATA_NUM == 0
                        ? (listItemCount / ONE_PAGE_DATA_NUM + 1)
                        : (listItemCount / ONE_PAGE_DATA_NUM + 1) + 1;
                    
                    if (loadfinish)
                    {
                        // Cleared before the request, so repeated onScroll calls while the footer
                        // is visible do not start more loads.
                        loadfinish = false;
                        classifyList.addFooterView(footer);
                        
                        getColumnsPaginByTypeId(type_id, String.valueOf(nextPage));
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            
        }
        
    }
    
}
