/*
 * Searches users by name and shows either saved hot words or search results in one ListView. At
 * start, a background task loads the hot words. Tapping a hot word or the search button starts a
 * search task, and its listener swaps the first page of results into the list. Scrolling to the
 * bottom asks for the next page through a second listener, which appends to the results. The
 * shared fields flag, loadfinish, loadfailed and is_ListView_Init_Finished decide what a tap does
 * and whether another page may be requested, and mSearchTask lets only one search run at a time.
 */
package com.fenmevel.ui;

import android.content.Intent;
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
import com.fenmevel.adapter.HotwordsAdapter;
import com.fenmevel.adapter.SearchResultAdapter;
import com.fenmevel.db.HotwordsDao;
import com.fenmevel.model.HotwordVo;
import com.fenmevel.model.UserVo;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.SearchAsynTask;
import com.fenmevel.task.ShowHotwordsTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity {

  protected static final String TAG = "SearchResultActivity";

  /**
   * One list serves both modes; whichever adapter is attached decides whether it shows hot words
   * or users.
   */
  private ListView mlist;

  /**
   * Current results: a first-page search replaces this list and a paging search appends to it.
   */
  private List<UserVo> userList;

  /**
   * Stays null until hot words are loaded; the item click indexes it whenever flag is false.
   */
  private List<HotwordVo> hotwordList = null;

  private SearchResultAdapter resultAdapter;

  private LinearLayout noResultLayout;

  private HotwordsAdapter mHotwordsAdapter;

  private TextView titleName;

  private Button backBtn, rightBtn, searchBtn;

  private ImageView clearBtn;

  private String searchStr;

  private String type;

  private EditText searchET;

  private TextView textView1;

  /**
   * True once results are on screen, so a tap opens a user; false means a tap runs a search on the
   * tapped hot word.
   */
  private boolean flag = false;

  /**
   * Paging is allowed only while this is true; a page shorter than ONE_PAGE_DATA_NUM sets it false
   * because no more data follows.
   */
  private boolean loadfinish = true;

  /**
   * Set when a paging request returns null; the next touch scroll clears it and lets paging run
   * again.
   */
  private boolean loadfailed = false;

  /**
   * Page size used both to detect the last page and to compute the next page number.
   */
  private final int ONE_PAGE_DATA_NUM = 10;

  /**
   * Gates the scroll listener so it requests no page before a first search has finished, or while
   * hot words are shown.
   */
  private boolean is_ListView_Init_Finished = false;

  public static boolean isNeedRefresh = false;

  /**
   * Loading row, inflated once and added or removed around each paging request.
   */
  private View footer;

  /**
   * Shared by the first-page search and paging, so each kind of request is dropped while the other
   * runs.
   */
  private SearchAsynTask mSearchTask;

  private ShowHotwordsTask mShowHotwordsTask;

  /**
   * Handles a first-page search: shows a progress dialog, then replaces the list with the results.
   */
  private TaskListener mSearchTaskListener = new TaskAdapter() {

    @Override
    public void onPreExecute(GenericTask task) {
      showPD("正在搜索...");
      super.onPreExecute(task);
    }

    @Override
    public void onPostExecute(GenericTask task, Object result) {

      dismissPD();

      if (result != null) {

        userList = (List<UserVo>) result;

        if (userList.size() > 0) {
          noResultLayout.setVisibility(View.GONE);
        } else {
          noResultLayout.setVisibility(View.VISIBLE);
        }

        if (resultAdapter == null) {
          // Adding the footer before setAdapter makes the list wrap the adapter so the footer can
          // be added again later while paging; it is removed at once so it does not show now.
          mlist.addFooterView(footer);
          resultAdapter = new SearchResultAdapter(SearchResultActivity.this, userList, mlist,
              false);
          mlist.setAdapter(resultAdapter);
          mlist.removeFooterView(footer);
        } else {
          resultAdapter.setmUserList(userList);
          resultAdapter.notifyDataSetChanged();
        }

        if (mlist.getFooterViewsCount() > 0) {
          mlist.removeFooterView(footer);;
        }

        // A short page means the last page: 7 results set loadfinish false and stop paging, while
        // 10 results keep it true.
        if (userList.size() < ONE_PAGE_DATA_NUM || userList == null) {
          loadfinish = false;
        } else {
          loadfinish = true;
        }

        flag = true;

      } else {
        // On a null result the no-result layout shows and flag keeps its old value.
        noResultLayout.setVisibility(View.VISIBLE);
      }

      // Set even on failure, so scrolling can still try to page.
      is_ListView_Init_Finished = true;
    }

    @Override
    public String getName() {
      return "search";
    }

  };

  /**
   * Handles a next-page search, appending to userList instead of replacing it.
   */
  private TaskListener mSearchPagingTaskListener = new TaskAdapter() {

    @Override
    public void onPreExecute(GenericTask task) {
      super.onPreExecute(task);
    }

    @Override
    public void onPostExecute(GenericTask task, Object result) {

      if (result != null) {

        List<UserVo> pagingDataList = (List<UserVo>) result;

        // userList is never null here because processLogic creates it and the first-page listener
        // replaces it.
        userList.addAll(pagingDataList);

        if (resultAdapter == null) {
          resultAdapter = new SearchResultAdapter(SearchResultActivity.this, userList, mlist, false);
          mlist.setAdapter(resultAdapter);
        } else {
          resultAdapter.setmUserList(userList);
          resultAdapter.notifyDataSetChanged();
        }

        if (mlist.getFooterViewsCount() > 0) {
          mlist.removeFooterView(footer);;
        }

        // Same rule as the first page: 4 new entries end paging and 10 allow another request.
        if (pagingDataList.size() < ONE_PAGE_DATA_NUM || pagingDataList == null) {
          loadfinish = false;
        } else {
          loadfinish = true;
        }

        flag = true;

      } else {
        if (mlist.getFooterViewsCount() > 0) {
          mlist.removeFooterView(footer);
        }
        // loadfinish stays false from onScroll; this flag lets the next touch scroll set it true
        // again.
        loadfailed = true;
      }

    }

    @Override
    public String getName() {
      return "search";
    }

  };

  /**
   * Shows hot words loaded by ShowHotwordsTask; it leaves flag unchanged.
   */
  private TaskListener mShowHotwordsTaskListener = new TaskAdapter() {

    @Override
    public void onPostExecute(GenericTask task, Object result) {

      if (result != null) {

        hotwordList = (List<HotwordVo>) result;

        if (mHotwordsAdapter == null) {
          mHotwordsAdapter = new HotwordsAdapter(SearchResultActivity.this, hotwordList);
          // Attaching this adapter replaces the result adapter set in processLogic.
          mlist.setAdapter(mHotwordsAdapter);
        } else {
          mHotwordsAdapter.setHotwordVoList(hotwordList);
          mHotwordsAdapter.notifyDataSetChanged();
        }


      }

    }

    @Override
    public String getName() {
      return "ShowHotwords";
    }

  };

  @Override
  public void onClick(View v) {

    switch (v.getId()) {

      case R.id.btn_back:

        finish();
        overridePendingTransition(R.anim.actionless, // 定义退出时动画效果
            R.anim.out_to_down);
        break;

      case R.id.btn_search: // 搜索

        searchStr = searchET.getText().toString();

        // Blank input only shows a toast; it saves nothing and starts no search.
        if (!TextUtils.isEmpty(searchStr)) {// 把搜索关键字保存到本地数据库中

          HotwordVo mHotwordVo = new HotwordVo();
          mHotwordVo.setName(searchStr);

          // getInstance is called with this context before each static insert or query, and the
          // code keeps that order each time.
          HotwordsDao.getInstance(this);

          HotwordsDao.insertHotword(mHotwordVo);

          // Dropping the result adapter makes the search listener build a new one and set it on
          // the list, replacing the hot words.
          if (resultAdapter != null) {
            resultAdapter = null;
          }

          if (Utils.hasNetwork(this)) {
            // A new search always asks for page "1", with the "user_name" flag and a null column
            // name.
            doSearch("user_name", searchStr, null, "1");
          } else {
            showToast(getString(R.string.net_unavailable));
          }

        } else {
          showToast("请输入搜索内容");
        }

        break;


      // No break follows, so clearing the text goes on into the hot-words case below.
      case R.id.iv_text_empty: // 清除按钮，清空输入框内容
        searchET.setText("");
        textView1.setVisibility(View.GONE);


      case R.id.ev_search:// 显示热门搜索词

        // Both adapters are dropped, so a new hot-words adapter is always built and set on the
        // list below.
        if (mHotwordsAdapter != null || resultAdapter != null) {
          mHotwordsAdapter = null;
          resultAdapter = null;
        }

        flag = false;

        HotwordsDao.getInstance(this);
        // Reads the hot words directly on this thread, not through ShowHotwordsTask.
        hotwordList = HotwordsDao.queryHotwords();

        if (mHotwordsAdapter != null) {
          mHotwordsAdapter.setHotwordVoList(hotwordList);
          mHotwordsAdapter.notifyDataSetChanged();
        } else {
          mHotwordsAdapter = new HotwordsAdapter(this, hotwordList);
          mlist.setAdapter(mHotwordsAdapter);
        }

        if (mlist.getFooterViewsCount() > 0) {
          mlist.removeFooterView(footer);;
        }

        // Stops scroll paging while hot words are on screen.
        is_ListView_Init_Finished = false;

      default:
        break;
    }

  }

  @Override
  protected void loadViewLayout() {
    setContentView(R.layout.ui_searchlist);
    footer = LayoutInflater.from(this).inflate(R.layout.footer_paging, null);
  }

  @Override
  protected void findViewById() {
    titleName = (TextView) findViewById(R.id.tv_title_name);
    backBtn = (Button) findViewById(R.id.btn_back);
    rightBtn = (Button) findViewById(R.id.btn_right_function);
    searchBtn = (Button) findViewById(R.id.btn_search);
    mlist = (ListView) findViewById(R.id.lv_friendslist);

    rightBtn.setVisibility(View.GONE);

    titleName.setText(getString(R.string.search));

    searchET = (EditText) findViewById(R.id.ev_search);

    clearBtn = (ImageView) findViewById(R.id.iv_text_empty);
    noResultLayout = (LinearLayout) findViewById(R.id.layout_no_result);
    textView1 = (TextView) findViewById(R.id.textView1);

  }

  @Override
  protected void setListener() {
    backBtn.setOnClickListener(this);
    clearBtn.setOnClickListener(this);
    searchBtn.setOnClickListener(this);
    // Tapping the input field runs the hot-words case in onClick.
    searchET.setOnClickListener(this);
  }

  @Override
  protected void processLogic() {

    mlist.setVisibility(View.VISIBLE);
    // Starts with an empty list and adapter, so userList and resultAdapter are set before any task
    // returns.
    userList = new ArrayList<UserVo>();
    resultAdapter = new SearchResultAdapter(this, userList, mlist, false);
    mlist.setAdapter(resultAdapter);
    showHotwords();


    mlist.setOnScrollListener(new ScrollListener());

    mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (flag) {

          // The bound check skips taps on the footer row or on positions past the data.
          if (position < userList.size()) {
            String user_id = userList.get(position).getUser_id();

            Intent mIntent = new Intent(SearchResultActivity.this, GuestHomepageActivity.class);
            mIntent.putExtra("user_id", user_id);
            startActivity(mIntent);

          }

        } else {

          if (position < hotwordList.size()) {

            HotwordVo hotwordVo = hotwordList.get(position);
            String name = hotwordVo.getName();

            searchStr = name;
            searchET.setText(searchStr);

            // Both adapters are reset so the search listener builds a new result adapter and sets
            // it on the list.
            if (mHotwordsAdapter != null || resultAdapter != null) {
              mHotwordsAdapter = null;
              resultAdapter = null;
            }

            flag = false;

            // If a search is already running, doSearch does nothing and this tap is lost.
            doSearch("user_name", name, null, "1");

          }



        }
      }
    });

    searchET.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void afterTextChanged(Editable s) {

        if (s.length() == 0) {
          clearBtn.setVisibility(View.GONE);
        } else {
          clearBtn.setVisibility(View.VISIBLE);
        }

      }

    });

  }

  /**
   * The flag parameter hides the field of the same name. A new task starts only when none is
   * running; otherwise the request is dropped.
   */
  private void doSearch(String flag, String user_name, String column_name, String page) {
    if (mSearchTask == null || mSearchTask.getStatus() != AsyncTask.Status.RUNNING) {
      mSearchTask = new SearchAsynTask();
      mSearchTask.setListener(mSearchTaskListener);
      TaskParams params = new TaskParams();
      params.put("flag", flag);
      params.put("user_name", user_name);
      params.put("column_name", column_name);
      params.put("page", page);

      mSearchTask.execute(params);
    }
  }

  /**
   * Same as doSearch, but its results go to the paging listener, which appends them.
   */
  private void doSearchPaging(String flag, String user_name, String column_name, String page) {
    if (mSearchTask == null || mSearchTask.getStatus() != AsyncTask.Status.RUNNING) {
      mSearchTask = new SearchAsynTask();
      mSearchTask.setListener(mSearchPagingTaskListener);
      TaskParams params = new TaskParams();
      params.put("flag", flag);
      params.put("user_name", user_name);
      params.put("column_name", column_name);
      params.put("page", page);

      mSearchTask.execute(params);
    }
  }

  /**
   * The hot-words task runs with empty params, and a call made while one is running is ignored.
   */
  private void showHotwords() {
    if (mShowHotwordsTask == null || mShowHotwordsTask.getStatus() != AsyncTask.Status.RUNNING) {
      mShowHotwordsTask = new ShowHotwordsTask();
      mShowHotwordsTask.setListener(mShowHotwordsTaskListener);
      TaskParams params = new TaskParams();
      mShowHotwordsTask.execute(params);
    }
  }


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // 设置回退按钮操作
    boolean flag = false;
    // Back key leaves with the same exit animation as the back button and returns true so the key
    // is consumed.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      finish();
      overridePendingTransition(R.anim.actionless, R.anim.out_to_down);
      flag = true;
    } else {
      flag = super.onKeyDown(keyCode, event);
    }
    return flag;
  }



  /**
   * Detects when the last row is visible and requests the page after the ones already loaded.
   */
  private final class ScrollListener implements AbsListView.OnScrollListener {

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
        int totalItemCount) {

      if (is_ListView_Init_Finished) {

        int lastItemid = mlist.getLastVisiblePosition();

        // The last visible position plus one equals the item count only when the bottom row is on
        // screen.
        if ((lastItemid + 1) == totalItemCount) {
          if (totalItemCount > 0) {

            // 计算页码
            int listItemCount = totalItemCount;
            // The page number is the count of pages loaded plus one: 10 items give mod 0 and page
            // 1, so page 2 is requested; 20 items give page 3.
            int mod = listItemCount % ONE_PAGE_DATA_NUM;

            int currPage = (mod == 0) ? (listItemCount / ONE_PAGE_DATA_NUM) : ((listItemCount / ONE_PAGE_DATA_NUM) + 1);
            currPage = currPage + 1;

            // loadfinish is cleared before the request so later scroll callbacks can't fire the
            // same page again. The paging listener sets it back to true after a full page arrives,
            // and the next scroll gesture does after a failed request.
            if (loadfinish) {
              loadfinish = false;
              // The footer shows loading until one of the paging listener's branches removes it.
              mlist.addFooterView(footer);
              doSearchPaging("user_name", searchStr, null, String.valueOf(currPage));
            }

          }
        }

      }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
      // Only a new finger drag after a failure re-enables paging, so a plain fling does not retry
      // the same page.
      if (loadfailed && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
        loadfailed = false;
        loadfinish = true;
      }
    }

  }

}
