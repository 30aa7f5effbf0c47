/*
 * Shows a paged, pull-to-refresh list of recommended plays for one of three tabs, whose type codes
 * 2, 3 and 4 are kept in the static field type. When the view is created, the list is first filled
 * from a JSON cache stored under "PlayRecomm", and a request for page 1 then replaces it.
 * Pull-to-refresh and tab clicks go through getRecomm, and scrolling to the bottom goes through
 * getRecommPaging. Both paths share the single myRecTask field, and both listeners drop any result
 * whose task is no longer that field, so only the newest request updates the screen. Each
 * successful non-empty result is written back to the cache, and tapping a row opens the detail
 * screen with the whole list.
 */
package com.fenmevel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenmevel.R;
import com.fenmevel.application.FenmevelApplication;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.model.PlayBean;
import com.fenmevel.model.User;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.PlayClickTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.ui.PlayDetailActivity;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.Utils;
import com.fenmevel.view.PullToRefreshBase;
import com.fenmevel.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

//推荐界面
public class RecommendationFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    // url
    public static final String URL = NetConfig.SERVER_URL + "/games/recommend_list";
    private static int pageIndex = 1;
    /**
     * Static, so the selected tab outlives a single instance of this fragment. onViewCreated
     * overrides it with the application's recommendation type when that is above 1, and tab clicks
     * set it to 2, 3 or 4.
     */
    public static int type = 2;
    // 推荐列表
    public ArrayList<PlayBean> list;
    // 适配器
    private MyAdapter myAdapter;
    // activity
    private Activity activity;
    /**
     * The three tab labels. The selected one gets the bg_bt_fl background and opaque black text,
     * and the other two get no background and grey text.
     */
    private TextView mTextViewHand;
    private TextView mTextViewHtml;
    private TextView mTextViewPhone;
    // 下拉刷新listview
    private PullToRefreshListView pullToRefreshListView;
    // listview
    private ListView mListView;
    // 异步任务
    private MyRecAnsycTask myRecTask;
    // 返回
    private Button mButton;
    public FenmevelApplication application;
    /**
     * Holds whichever footer is current: the loading footer footer_paging while another page may
     * exist, or footer_play once a result returns fewer than 10 items. The listeners re-inflate
     * it, so they call removeFooterView before replacing the field, or the old view would stay
     * attached with no reference to remove it by.
     */
    private View footer;
    private View header;
    public SharedPreferences sp;

    private boolean flog = true;

    /**
     * Stays false until the first successful result, so onScroll never pages against the cached
     * rows alone or an empty list.
     */
    private boolean is_ListView_Init_Finished = false;
    /**
     * Starts true. Afterwards only a result with 10 or more items, or a new touch scroll after a
     * failed page, sets it back to true, and onScroll clears it before each page request.
     */
    private boolean loadfinish = true;// 是否可以加载下一页
    /**
     * Set when a page request returns null. onScrollStateChanged reads it and clears it.
     */
    private boolean loadfailed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        map = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragm_recommendation, container, false);
    }

    // 初始化
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTextViewHand = (TextView) view.findViewById(R.id.rec_hand_btn);
        mTextViewHtml = (TextView) view.findViewById(R.id.rec_html_btn);
        mTextViewPhone = (TextView) view.findViewById(R.id.rec_pho_btn);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.recom_list);
        mListView = pullToRefreshListView.getRefreshableView();
        mButton = (Button) view.findViewById(R.id.rec_btn_back);
        activity = getActivity();
        footer = LayoutInflater.from(activity).inflate(R.layout.footer_paging, null);
        sp = activity.getSharedPreferences("type", Context.MODE_PRIVATE);
        mButton.setOnClickListener(new MyOnClickListener());
        mTextViewHtml.setOnClickListener(new MyOnClickListener());
        mTextViewHand.setOnClickListener(new MyOnClickListener());
        mTextViewPhone.setOnClickListener(new MyOnClickListener());
        application = (FenmevelApplication) activity.getApplication();
        String activesColumnJson = Utils.readJsonFromLocal(activity, "PlayRecomm"); // 得到保存在本地中活动栏目json
        // An empty or absent cache leaves list null, and the null check below then gives an empty
        // list, so the adapter is always built with a non-null list.
        if (!TextUtils.isEmpty(activesColumnJson)) {
            list = (ArrayList<PlayBean>) JSON.parseArray(activesColumnJson, PlayBean.class);
        }
        if (list == null) {
            list = new ArrayList<PlayBean>();
        }
        myAdapter = new MyAdapter(list, activity);
        // 先添加后加载
        mListView.addFooterView(footer, null, false);
        // On older Android versions, a ListView only accepts footers later if one was present when
        // setAdapter was called. So the paging footer is attached just for this call and removed
        // right after.
        mListView.setAdapter(myAdapter);
        mListView.removeFooterView(footer);
        // The spinner is shown even when there is no network. It is cleared when the latest task
        // finishes.
        pullToRefreshListView.setRefreshing(true);
        if (Utils.hasNetwork(activity)) {// 如果有网络
            getRecomm(type, 1);
        }
        // Pull-to-refresh always reloads page 1 of the current type. When it succeeds, it discards
        // any pages appended earlier.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRecomm(type, 1);
            }
        });
        // The application's stored type wins only when it is above 1. A value of 0 or 1 keeps the
        // static value from before, which is 2 on first use.
        if (application.getRecommType() > 1) {
            type = application.getRecommType();
        }
        // Highlights the tab that matches type. A value other than 2, 3 or 4 leaves all three
        // labels with their layout defaults.
        switch (type) {
        case 2:
            mTextViewHand.setBackgroundResource(R.drawable.bg_bt_fl);
            mTextViewHtml.setBackgroundResource(0);
            mTextViewPhone.setBackgroundResource(0);
            mTextViewHand.setTextColor(0xff000000);
            mTextViewHtml.setTextColor(0xff686868);
            mTextViewPhone.setTextColor(0xff686868);
            break;
        case 3:
            mTextViewHand.setBackgroundResource(0);
            mTextViewHtml.setBackgroundResource(R.drawable.bg_bt_fl);
            mTextViewPhone.setBackgroundResource(0);
            mTextViewHand.setTextColor(0xff686868);
            mTextViewHtml.setTextColor(0xff000000);
            mTextViewPhone.setTextColor(0xff686868);
            break;
        case 4:
            mTextViewHand.setBackgroundResource(0);
            mTextViewHtml.setBackgroundResource(0);
            mTextViewPhone.setBackgroundResource(R.drawable.bg_bt_fl);
            mTextViewHand.setTextColor(0xff686868);
            mTextViewHtml.setTextColor(0xff686868);
            mTextViewPhone.setTextColor(0xff000000);
            break;
        }
        pullToRefreshListView.setPullToRefreshEnabled(true);
        // This runs even without a network. It replaces any request started above, so the list
        // matches the selected type.
        getRecomm(type, 1);// 默认type=2
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
    }

    // 分页下载
    private void getRecommPaging(int type, int page) {
        // Unlike getRecomm, paging never cancels. If any task is running, refresh or page, this
        // call does nothing, and the running task's own result then resets loadfinish and removes
        // the footer that onScroll added.
        if (myRecTask == null || myRecTask.getStatus() != AsyncTask.Status.RUNNING) {
            myRecTask = new MyRecAnsycTask(type, page);
            myRecTask.setListener(mRecPagingTaskListener);
            myRecTask.execute(new TaskParams());
        }
    }

    // 异步执行请求最新的数据
    private void getRecomm(int type, int page) {
        // A refresh or tab switch cancels any running task and starts a new request, so the
        // second call in onViewCreated replaces the network-check call above.
        if (myRecTask != null && myRecTask.getStatus() == AsyncTask.Status.RUNNING) {
            myRecTask.cancel(true);
        }
        myRecTask = new MyRecAnsycTask(type, page);
        // The refresh listener replaces the list rather than appending to it, which is why page 1
        // always goes through here.
        myRecTask.setListener(mRecAnsycTaskListener);
        myRecTask.execute(new TaskParams());
    }

    // 分页listview回调
    private TaskListener mRecPagingTaskListener = new TaskAdapter() {

        @Override
        public String getName() {
            return null;
        }

        @Override
        public void onPostExecute(GenericTask task, Object result) {
            // A refresh started while this page was loading makes myRecTask a different task, so
            // this stale page is dropped instead of appended to the new list.
            if (task != myRecTask) {
                return;
            }
            // A null result (network or parse failure) removes the loading footer, stops the
            // spinner and lets the next scroll gesture run paging again.
            if (result != null) {
                // The page is appended to the fragment's list, which is the same object the
                // adapter holds, so earlier rows keep their positions.
                ArrayList<PlayBean> l = (ArrayList<PlayBean>) result;
                list.addAll(l);
                myAdapter.setList(list);
                if (mListView.getFooterViewsCount() > 0) {
                    mListView.removeFooterView(footer);
                }
                // Fewer than 10 items means no further page is expected, so the end-of-list footer
                // footer_play takes the place of the loading footer. Example: a page of 4 adds
                // footer_play and sets loadfinish to false, so scrolling stops paging.
                if (l.size() < 10) {
                    footer = LayoutInflater.from(activity).inflate(R.layout.footer_play, null);
                    mListView.addFooterView(footer);
                }
                myAdapter.notifyDataSetChanged();
                if (list != null && list.size() > 0) {
                    // The whole accumulated list is cached, not just this page, so the next launch
                    // shows every row loaded so far.
                    String mCategoriesListJson = JSONArray.toJSONString(list);
                    Utils.saveJsontoLocal(activity, mCategoriesListJson, "PlayRecomm");
                }
                if (l.size() >= 10 && l != null) {
                    loadfinish = true;
                } else {
                    loadfinish = false;
                }
                is_ListView_Init_Finished = true;
                pullToRefreshListView.onRefreshComplete();
            } else {
                if (mListView.getFooterViewsCount() > 0) {
                    mListView.removeFooterView(footer);
                }
                loadfailed = true;
                pullToRefreshListView.onRefreshComplete();
            }

        }
    };

    // 异步回调
    private TaskListener mRecAnsycTaskListener = new TaskAdapter() {

        @Override
        public String getName() {
            return null;
        }

        @Override
        public void onPostExecute(GenericTask task, Object result) {
            // Results from a task that was cancelled or replaced by a later getRecomm or
            // getRecommPaging call are ignored.
            if (task != myRecTask) {
                return;
            }
            if (result != null) {
                // A successful refresh replaces the list object outright, and paging then
                // continues from its size.
                list = (ArrayList<PlayBean>) result;
                if (mListView.getFooterViewsCount() > 0) {
                    mListView.removeFooterView(footer);
                }
                // With 10 or more items, a fresh footer_paging is inflated but not added. onScroll
                // adds it when the bottom is reached.
                if (list.size() < 10) {
                    footer = LayoutInflater.from(activity).inflate(R.layout.footer_play, null);
                    mListView.addFooterView(footer);
                } else {
                    footer = LayoutInflater.from(activity).inflate(R.layout.footer_paging, null);
                }
                myAdapter.setList(list);
                myAdapter.notifyDataSetChanged();
                if (list != null && list.size() > 0) {
                    String mCategoriesListJson = JSONArray.toJSONString(list);
                    Utils.saveJsontoLocal(activity, mCategoriesListJson, "PlayRecomm");
                }
                if (list.size() >= 10 && list != null) {
                    loadfinish = true;
                } else {
                    loadfinish = false;
                }
                is_ListView_Init_Finished = true;
                pullToRefreshListView.onRefreshComplete();
            } else {
                // On failure, the current rows and footers stay as they were and only the spinner
                // stops. loadfinish and is_ListView_Init_Finished keep their earlier values.
                pullToRefreshListView.onRefreshComplete();
            }
        }
    };

    public static HashMap<Integer, ArrayList<PlayBean>> map;

    // 点击监听
    public class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each tab click updates the highlight, stores its type in the static field and
            // reloads page 1 through getRecomm, which cancels any request still running for the
            // previous tab.
            switch (v.getId()) {
            case R.id.rec_btn_back:
                // The back button finishes the hosting activity, not just this fragment.
                activity.finish();
                break;
            case R.id.rec_hand_btn:
                mTextViewHand.setBackgroundResource(R.drawable.bg_bt_fl);
                mTextViewHtml.setBackgroundResource(0);
                mTextViewPhone.setBackgroundResource(0);
                mTextViewHand.setTextColor(0xff000000);
                mTextViewHtml.setTextColor(0xff686868);
                mTextViewPhone.setTextColor(0xff686868);
                type = 2;
                pullToRefreshListView.setRefreshing(true);
                getRecomm(type, 1);
                break;
            case R.id.rec_html_btn:
                mTextViewHand.setBackgroundResource(0);
                mTextViewHtml.setBackgroundResource(R.drawable.bg_bt_fl);
                mTextViewPhone.setBackgroundResource(0);
                mTextViewHand.setTextColor(0xff686868);
                mTextViewHtml.setTextColor(0xff000000);
                mTextViewPhone.setTextColor(0xff686868);
                type = 3;
                pullToRefreshListView.setRefreshing(true);
                getRecomm(type, 1);
                break;
            case R.id.rec_pho_btn:
                mTextViewHand.setBackgroundResource(0);
                mTextViewHtml.setBackgroundResource(0);
                mTextViewPhone.setBackgroundResource(R.drawable.bg_bt_fl);
                mTextViewHand.setTextColor(0xff686868);
                mTextViewHtml.setTextColor(0xff686868);
                mTextViewPhone.setTextColor(0xff000000);
                type = 4;
                pullToRefreshListView.setRefreshing(true);
                getRecomm(type, 1);
                break;

            default:
                break;
            }
        }
    }

    // 适配器
    public class MyAdapter extends BaseAdapter {
        /**
         * After each setList this points to the same object as the fragment's list field, so rows
         * appended through either one are seen by the other.
         */
        private ArrayList<PlayBean> list;
        private Context context;
        private BitmapUtil bitmapUtil;

        // 构造方法
        public MyAdapter(ArrayList<PlayBean> list, Context context) {
            this.list = list;
            this.context = context;
            bitmapUtil = BitmapUtil.create(context);
        }

        // 得到list
        public ArrayList<PlayBean> getList() {
            return list;
        }

        // 设置list
        public void setList(ArrayList<PlayBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            Log.e("size", list.size() + "--------------");
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The row id is just the position; PlayBean ids are not used here.
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (list != null && list.size() > 0) {
                ViewHolder holderRcomm;
                // Rows are recycled: a new view is inflated only when the list offers none, and
                // the ViewHolder tag avoids repeated findViewById calls.
                if (convertView == null) {
                    holderRcomm = new ViewHolder();
                    convertView = LinearLayout.inflate(context, R.layout.recom_item, null);
                    holderRcomm.imageView = (ImageView) convertView.findViewById(R.id.recom_item_img);
                    holderRcomm.tvScore = (TextView) convertView.findViewById(R.id.tv_date);
                    holderRcomm.tv_title = (TextView) convertView.findViewById(R.id.tv_name);
                    convertView.setTag(holderRcomm);
                } else {
                    holderRcomm = (ViewHolder) convertView.getTag();
                }
                String url = list.get(position).getIcon_url();// 专栏封面图片
                // A null or empty icon URL skips the image load entirely.
                if (url != null && !url.equals("")) {
                    Log.e("image1", url);
                    // The icon URL is passed to Utils.getCustomImgUrl together with the image
                    // view's layout width and height, and the URL it returns is what gets loaded.
                    bitmapUtil.display(holderRcomm.imageView, Utils.getCustomImgUrl(url, holderRcomm.imageView.getLayoutParams().width, holderRcomm.imageView
                            .getLayoutParams().height));
                }
                // The score is shown as the raw string from the JSON "score" field.
                holderRcomm.tvScore.setText(list.get(position).getScore());
                holderRcomm.tv_title.setText(list.get(position).getTitle());
            }
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView tvScore;
            TextView tv_title;
        }
    }

    // 异步任务
    public class MyRecAnsycTask extends GenericTask {
        /**
         * These shadow the outer static type and pageIndex, so a tab click after the task starts
         * cannot change what it requests.
         */
        private int type;
        private String strResult;
        private int pageIndex;

        public MyRecAnsycTask(int type, int pageIndex) {
            this.type = type;
            this.pageIndex = pageIndex;
        }

        @Override
        protected Object _doInBackground(TaskParams... params) { // 可变参数
            // Example: type 3 and page 2 request URL?type=3&max=10&page=2. The max of 10 is the
            // page size that the listeners and onScroll compare against.
            strResult = NetUtil.get(URL + "?type=" + type + "&max=10&page=" + pageIndex);
            // The network request and the parsing both run in this background method.
            return getList(strResult);
        }
    }

    // 解析json数据
    private ArrayList<PlayBean> getList(String strResult) {
        ArrayList<PlayBean> list = null;
        // Any exception yields null. That covers an unparsable or null body, or a response without
        // a list array, since optJSONArray then gives null and length() throws. An empty array
        // gives an empty list.
        try {
            JSONObject jsonObject = new JSONObject(strResult);
            org.json.JSONArray jsonArray = jsonObject.optJSONArray("list");
            list = new ArrayList<PlayBean>();
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-object element makes optJSONObject return null and the next call
                    // throw, so one bad item turns the whole page into null.
                    JSONObject jsonObject2 = jsonArray.optJSONObject(i);
                    JSONObject jsonUser = jsonObject2.optJSONObject("user");
                    // Items without a user object get an empty one, so each User field becomes an
                    // empty string instead of failing the parse.
                    if (jsonUser == null) {
                        jsonUser = new JSONObject();
                    }
                    User user = new User();
                    user.setUser_id(jsonUser.optString("user_id"));
                    user.setAvata_url(jsonUser.optString("avata_url"));
                    user.setUsername(jsonUser.optString("username"));
                    // optString and optInt give an empty string and 0 for missing keys, so absent
                    // fields never abort parsing.
                    String title = jsonObject2.optString("title");
                    String id = jsonObject2.optString("id");
                    String content2 = jsonObject2.optString("content2");
                    String content = jsonObject2.optString("content");
                    String img_url = jsonObject2.optString("img_url");
                    // The JSON key icon feeds icon_url, which the adapter displays, and
                    // img_url_first feeds img_first_url.
                    String icon = jsonObject2.optString("icon");
                    String img_url_first = jsonObject2.optString("img_url_first");
                    String audio_url = jsonObject2.optString("audio_url");
                    String video = jsonObject2.optString("video");
                    String timestamp = jsonObject2.optString("timestamp");
                    String url = jsonObject2.optString("url");
                    int time_int = jsonObject2.optInt("time_int");
                    String score = jsonObject2.optString("score");
                    int comment_count = jsonObject2.optInt("comment_count");
                    String user_id = jsonObject2.optString("user_id");
                    String org_content = jsonObject2.optString("org_content");
                    PlayBean playBean = new PlayBean();
                    playBean.setAudio_url(audio_url);
                    playBean.setUrl(url);
                    playBean.setComment_count(comment_count);
                    playBean.setId(id);
                    playBean.setImg_url(img_url);
                    playBean.setImg_first_url(img_url_first);
                    playBean.setScore(score);
                    playBean.setTime_int(time_int);
                    playBean.setTimestamp(timestamp);
                    playBean.setTime_int(time_int);
                    playBean.setUser_id(user_id);
                    playBean.setVideo(video);
                    playBean.setUser(user);
                    playBean.setTitle(title);
                    playBean.setContent2(content2);
                    playBean.setContent(content);
                    playBean.setIcon_url(icon);
                    playBean.setOrg_content(org_content);
                    list.add(playBean);
                }
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    // item列表监听事件
    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
        // Positions at or past list.size(), such as the footer row, are ignored.
        if (position < list.size()) {
            new PlayClickTask(list.get(position).getId()).execute();
            Intent intent = new Intent(activity, PlayDetailActivity.class);
            Bundle bundle = new Bundle();
            // The bundle carries the fixed value 2 under type, not the current tab's type, plus
            // the tapped index. The whole current list travels as the recommList extra, so the
            // detail screen receives every loaded item, not just the tapped one.
            bundle.putInt("type", 2);
            bundle.putInt("index", position);
            intent.putExtras(bundle);
            intent.putExtra("recommList", list);
            activity.startActivity(intent);
        }
    }

    // 滚动监听事件
    @Override
    public void onScrollStateChanged(AbsListView arg0, int scrollState) {
        // A failed page load blocks paging until the user starts a new touch scroll, which re-arms
        // loadfinish. Flings and idle states do not.
        if (loadfailed && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            loadfailed = false;
            loadfinish = true;
        }
    }

    // listview滚动监听事件
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 滚动到底部时加载下一页
        if (is_ListView_Init_Finished) {
            // The bottom is reached when the last visible position is the final index.
            // totalItemCount also counts any footer the list holds.
            int lastItemid = mListView.getLastVisiblePosition();
            if ((lastItemid + 1) == totalItemCount) {
                if (totalItemCount > 0) {
                    // The page number is totalItemCount divided by 10, rounded up, plus one.
                    // Example: 20 rows give 2, so page 3 is requested; 15 rows also give 2, so
                    // page 3 again.
                    int current = totalItemCount;
                    Log.e("curr", current + "");
                    if (current % 10 == 0) {
                        current = current / 10; // 定义current
                    } else {
                        current = current / 10 + 1; // 定义current
                    }
                    Log.e("current", current + "");
                    current++;
                    // loadfinish is cleared before the request so further scroll events at the
                    // bottom do not add the footer or fetch again. A full page of 10 in a result
                    // sets it back to true, and so does the next scroll gesture after a failed one.
                    if (loadfinish == true) {
                        loadfinish = false;
                        // The loading footer is added here and removed when a later result reaches
                        // either listener, whether that result succeeded or failed.
                        mListView.addFooterView(footer);
                        getRecommPaging(type, current);
                    }
                }
            }
        }
    }

    // 销毁方法
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the application's play type is reset. The recommendation type read in onViewCreated
        // and the static type field are left unchanged.
        application.setPlayType(0);
    }

}
