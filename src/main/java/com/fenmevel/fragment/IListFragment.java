/*
 * Shows a ranked list of items in three categories, filled first from a locally cached copy and
 * then from the rank-list endpoint ten items per page. Pull-to-refresh, start-up and tab clicks
 * call getList for page 1, which replaces the list. Reaching the bottom calls getListPaging for
 * the next page, which appends to it. Both methods start a MyListAnsycTask only when no earlier
 * one is still running; otherwise the request is dropped. After each successful load the listeners
 * save the whole list under "PlayList", update the end footer and set loadfinish, which gates the
 * next page request made from onScroll.
 */
package com.fenmevel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenmevel.R;
import com.fenmevel.application.FenmevelApplication;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.model.PlayBean;
import com.fenmevel.model.User;
import com.fenmevel.task.GenericTask;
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

/**
 * Serves as its own list item-click and scroll listener, so paging and opening details both live
 * in this class.
 */
public class IListFragment extends Fragment implements
		android.widget.AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private Activity activity;
	private ListView mListView;
	public static HashMap<Integer, ArrayList<PlayBean>> map;
	private ArrayList<PlayBean> list;
	public MyAdapter myAdapter;
	private MyListAnsycTask myListTask;
	/**
	 * Static, so the chosen category outlives this instance; 2, 3 and 4 select the three tabs.
	 */
	public static int type = 2;
	/**
	 * MyListAnsycTask adds the type, page and page-size query to this base.
	 */
	public static final String URL = NetConfig.SERVER_URL + "/games/rank_list";
	/**
	 * Stays false until the first successful load, so scroll events before then never start
	 * paging.
	 */
	private boolean is_ListView_Init_Finished = false;
	public static int pageIndex = 1;
	/**
	 * Starts as the paging footer; the listeners swap in a newly inflated end footer when a page
	 * comes back short.
	 */
	private View footer;
   private  Button mBtn;
   private   PullToRefreshListView  pullListView;
   private  TextView mTextViewHtml;
   private TextView mTextViewHand;
   private TextView  mTextViewPhone;
public FenmevelApplication  application;
	/**
	 * A fresh map is created on every creation of this fragment.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		map = new HashMap<Integer, ArrayList<PlayBean>>();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragm_list, container, false);
		return view;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		  mBtn = (Button) view.findViewById(R.id.list_btn_back);
		 pullListView = (PullToRefreshListView) view.findViewById(R.id.list_listView);
		 mListView = pullListView.getRefreshableView();
		 mTextViewHtml = (TextView) view.findViewById(R.id.list_html_btn);
		  mTextViewHand = (TextView) view.findViewById(R.id.list_hand_btn);
		  mTextViewPhone = (TextView) view
				.findViewById(R.id.list_pho_btn);
		activity = getActivity();
		footer = LayoutInflater.from(activity).inflate(R.layout.footer_paging,
				null);
		application = (FenmevelApplication) activity.getApplication();
		// Each view gets its own listener instance; the handler tells them apart by view id.
		mBtn.setOnClickListener( new  MyOnClickListener());
		mTextViewHtml.setOnClickListener(new  MyOnClickListener());
		mTextViewHand.setOnClickListener( new  MyOnClickListener());
		mTextViewPhone.setOnClickListener(new  MyOnClickListener());
		// 读取缓存资讯列表
		String activesColumnJson = Utils.readJsonFromLocal(activity, "PlayList");
		if (!TextUtils.isEmpty(activesColumnJson)) {
			list = (ArrayList<PlayBean>) JSON.parseArray(activesColumnJson,
					PlayBean.class);
		}
		// MyAdapter calls size() on the list it is given, so it must not be null here.
		if (list == null) {
			list = new ArrayList<PlayBean>();
		}
		// An empty list is not stored by the adapter, which then shows nothing until setList is
		// called.
		myAdapter = new MyAdapter(list, activity);
		// On older platform versions a footer added before setAdapter makes the ListView wrap the
		// adapter, so footers can be added later; it is removed at once so nothing shows at start.
		mListView.addFooterView(footer, null, false);
		mListView.setAdapter(myAdapter);
		mListView.removeFooterView(footer);
		pullListView.setRefreshing(true);
		if(Utils.hasNetwork(activity)){
			// A list type above 1 from the application wins over the static default. If this
			// request is still running, the getList call further down is dropped.
			getList(application.getListType() > 1 ? application.getListType() : type, 1);
		}
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Always reloads page 1 of the current type, replacing any pages already appended.
				getList(type, 1);

			}
		});
		
		// A list type above 1 means the tab is taken from the application instead of the
		// static default.
		if(application.getListType() >1){

			type=application.getListType();
		}
		
// Highlights the tab for the type: 2 is the hand tab, 3 the html tab, 4 the phone tab. The others
// lose their background and get the dimmer text color. Other values leave the tabs as laid out.
switch (type) {
case 2:
	mTextViewHand.setBackgroundResource(R.drawable.bg_bt_fl);
	mTextViewHtml.setBackgroundResource(0);
	mTextViewPhone.setBackgroundResource(0);
	mTextViewHand.setTextColor(Color.BLACK);
	mTextViewHtml.setTextColor(0xFF686868);
	mTextViewPhone.setTextColor(0xFF686868);
	break;
case 3:
	mTextViewHand.setBackgroundResource(0);
	mTextViewHtml.setBackgroundResource(R.drawable.bg_bt_fl);
	mTextViewPhone.setBackgroundResource(0);
	mTextViewHand.setTextColor(0xFF686868);
	mTextViewHtml.setTextColor(Color.BLACK);
	mTextViewPhone.setTextColor(0xFF686868);
	break;
case 4:
	mTextViewHand.setBackgroundResource(0);
	mTextViewHtml.setBackgroundResource(0);
	mTextViewPhone.setBackgroundResource(R.drawable.bg_bt_fl);
	mTextViewHand.setTextColor(0xFF686868);
	mTextViewHtml.setTextColor(0xFF686868);
	mTextViewPhone.setTextColor(Color.BLACK);
	break;

default:
	break;
}
		pullListView.setRefreshing(true);
		getList(type, 1);
		
		
		// Registered last, after the adapter and first request are in place.
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);

	}
	/**
	 * Listener for scroll paging. It appends the new page to list instead of replacing it. A null
	 * result (failed task) keeps the list, removes the loading footer, lets the next scroll gesture
	 * retry and ends the refresh spinner.
	 */
	private TaskListener mListPagingTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, Object result) {
			if (result == null) {
				if (mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(footer);
				}
				loadfailed = true;
				pullListView.onRefreshComplete();
			}
			if (result != null) {
				ArrayList<PlayBean> pageList = (ArrayList<PlayBean>) result;
				// Appends to the same list object the adapter holds, so setList only re-points the
				// adapter to it.
				list.addAll(pageList);
				myAdapter.setList(list);

				if (mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(footer);

				}
				// Fewer than ten items means the server has no more, so the end footer is shown.
				if (pageList.size() < 10) {
					footer = LayoutInflater.from(activity).inflate(
							R.layout.footer_play, null);
					mListView.addFooterView(footer);
				}

				myAdapter.notifyDataSetChanged();
				if (list != null && list.size() > 0) {

					// The whole accumulated list is cached, so the next start shows every page
					// loaded so far.
					String mCategoriesListJson = JSONArray.toJSONString(list);
					Utils.saveJsontoLocal(activity, mCategoriesListJson,
							"PlayList");
					
				}
				// Tests the total size, not this page's size: 10 items plus a 3-item page gives
				// 13, which keeps paging on.
				if(list.size()>=10&&list!=null){
					loadfinish=true;
				}else{
					loadfinish=false;
				}
				is_ListView_Init_Finished = true;
				pullListView.onRefreshComplete();
			}
		}

		@Override
		public String getName() {

			return null;
		}

	};
	/**
	 * Cleared by onScroll before each page request and set again by the listeners from the list
	 * size, or by a touch scroll after a failure.
	 */
	private boolean loadfinish=true;
	/**
	 * Set when a page request returns null; onScrollStateChanged uses it to allow a retry.
	 */
	private boolean loadfailed=false;
	/**
	 * Listener for page-1 loads. A null result only stops the spinner and keeps the shown list and
	 * loadfinish as they were.
	 */
	private TaskListener mListAnsycTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, Object result) {
			if (result == null) {
				pullListView.onRefreshComplete();
			}
			if (result != null) {
				// Replaces the field, so onItemClick and later paging work on the new result.
				list = (ArrayList<PlayBean>) result;
				myAdapter.setList(list);
				if (mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(footer);

				}
				// A first page under ten items means there is nothing more to load, so the end
				// footer is added.
				if (list.size() < 10) {
					footer = LayoutInflater.from(activity).inflate(
							R.layout.footer_play, null);
					mListView.addFooterView(footer);
				}
				myAdapter.notifyDataSetChanged();
				if (list != null && list.size() > 0) {

					String mCategoriesListJson = JSONArray.toJSONString(list);
					Utils.saveJsontoLocal(activity, mCategoriesListJson,
							"PlayList");
					
				}
				// With fewer than ten items loadfinish turns false, so onScroll never asks for
				// page 2.
				if(list.size()>=10&&list!=null){
					loadfinish=true;
				}else{
					loadfinish=false;
				}
				is_ListView_Init_Finished = true;
				pullListView.onRefreshComplete();
			}
		}

		@Override
		public String getName() {

			return null;
		}

	};

	/**
	 * Differs from getList only in the listener, which appends instead of replacing. A request
	 * made while a task is running is dropped.
	 */
	private void getListPaging(int type, int page) {

		if (myListTask == null
				|| myListTask.getStatus() != AsyncTask.Status.RUNNING) {
			myListTask = new MyListAnsycTask(type, page);
			myListTask.setListener(mListPagingTaskListener);
			TaskParams params = new TaskParams();
			myListTask.execute(params);
		}
	}

	private void getList(int type, int page) {
		if (myListTask == null
				|| myListTask.getStatus() != AsyncTask.Status.RUNNING) {
			myListTask = new MyListAnsycTask(type, page);
			myListTask.setListener(mListAnsycTaskListener);
			TaskParams params = new TaskParams();
			myListTask.execute(params);
		}
	}

	/**
	 * Keeps its own type and page, copied at construction, so later tab clicks don't change a
	 * request already in flight. These fields shadow the outer static type and pageIndex.
	 */
	public class MyListAnsycTask extends GenericTask {
		private int type;
		private int pageIndex;
		private String strResult;

		public MyListAnsycTask(int type, int pageIndex) {
			this.type = type;
			this.pageIndex = pageIndex;
		}

		@Override
		protected Object _doInBackground(TaskParams... params) {
			// Runs off the main thread. For example, type 3, page 2 requests URL +
			// "/?type=3&page=2&max=10"; the page size of 10 matches the size checks in the
			// listeners.
			strResult = NetUtil.getJsonStr2Get(URL + "/?type=" + type
					+ "&page=" + pageIndex + "&max=" + 10);
			return getList(strResult);
		}

	}

	/**
	 * Parses the "list" array of the reply into beans. An unreadable reply, or a missing "list"
	 * or "user" object, gives null. Other errors are caught and the items parsed so far, which may
	 * be none, are returned.
	 */
	private ArrayList<PlayBean> getList(String strResult) {
		// Local list, separate from the fragment's field.
		ArrayList<PlayBean> list = new ArrayList<PlayBean>();
		try {
			
			JSONObject jsonObject = new JSONObject(strResult);
			org.json.JSONArray jsonArray = jsonObject.optJSONArray("list");
			// An empty array shows a long toast and returns an empty, non-null list. The listeners
			// treat that as success, so a refresh empties the screen and paging adds nothing but
			// the end footer.
			if(jsonArray.length()<1){
	            Toast.makeText(activity,
	                    "泉币完毕",1).show();
			}else{

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.optJSONObject(i);
				JSONObject jsonUser = obj.optJSONObject("user");
				User user = new User();
				// getString, unlike the optString calls below, throws when a key is absent. So an
				// item with no user_id, avata_url or username makes the whole reply null.
				user.setUser_id(jsonUser.getString("user_id"));
				user.setAvata_url(jsonUser.getString("avata_url"));
				user.setUsername(jsonUser.getString("username"));

				
				// Missing fields become "" through optString and 0 through optInt, so the item is
				// still added.
				String title = obj.optString("title");

				String id = obj.optString("id");

				String content2 = obj.optString("content2");

				String content = obj.optString("content");

				String img_url = obj.optString("img_url");
				String orgContent = obj.optString("orgContent");
				String icon = obj.optString("icon");
				String img_url_first = obj.optString("img_url_first");
				String audio_url = obj.optString("audio_url");
				String video = obj
						.optString("video");
				String timestamp = obj.optString("timestamp");		
				String url = obj.optString("url");
				int time_int = obj
						.optInt("time_int");
				String score = obj.optString("score");
				int comment_count = obj.optInt("comment_count");
				String user_id = obj.optString("user_id");		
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
			playBean.setOrg_content(orgContent);
			list.add(playBean);
			}
		  }
			
		} catch (org.json.JSONException e) {
			e.printStackTrace();
			return null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Binds each PlayBean to a row showing image, score, title and rank number.
	 */
	public class MyAdapter extends BaseAdapter {
		private ArrayList<PlayBean> list;
		private Context context;
		private BitmapUtil bitmapUtil;

		public MyAdapter(ArrayList<PlayBean> list, Context context) {
			// An empty list leaves the field null; getCount and getView both check for null.
			if (list.size() < 1) {

			} else {
				this.list = list;
			}
			this.context = context;
			bitmapUtil = BitmapUtil.create(context);
		}

		public ArrayList<PlayBean> getList() {
			return list;
		}

		public void setList(ArrayList<PlayBean> list) {
			this.list = list;
		}

		/**
		 * 返回数量
		 */
		@Override
		public int getCount() {
			return list != null && list.size() > 0 ? list.size() : 0;
		}

		/**
		 * 得到元素
		 */
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * 得到position
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 得到view
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder listHolder;
			// With no items getCount is 0, so this guard only skips binding.
			if (list != null && list.size() > 0) {
				if (convertView == null) {
					listHolder = new ViewHolder();
					convertView = LinearLayout.inflate(context,
							R.layout.list_item, null);
					listHolder.imageView = (ImageView) convertView
							.findViewById(R.id.list_item_img);
					listHolder.textViewDate = (TextView) convertView
							.findViewById(R.id.list_tv_date);
					listHolder.tv_name = (TextView) convertView
							.findViewById(R.id.list_tv_name);
					listHolder.tv_price = (TextView) convertView
							.findViewById(R.id.list_tv);
					convertView.setTag(listHolder);
				} else {
					listHolder = (ViewHolder) convertView.getTag();
				}
				String url = list.get(position).getImg_first_url();
				// Rows with no first image clear the image the recycled view last showed.
				if (url == null || url.equals("")) {
					bitmapUtil.display(listHolder.imageView, null);
					listHolder.imageView.setImageDrawable(null);
				} else {
					// The view's layout width and height are passed into the image URL.
					bitmapUtil.display(
							listHolder.imageView,
							Utils.getCustomImgUrl(url,
									listHolder.imageView.getLayoutParams().width,
									listHolder.imageView.getLayoutParams().height));
				}
				listHolder.textViewDate.setText(list.get(position).getScore());
				listHolder.tv_name.setText(list.get(position).getTitle());
				
				 // In lists of more than nine items only positions 0 to 9 show a rank, 1 to 10.
				 // For example, position 4 shows "5" and position 12 is hidden. VISIBLE is set
				 // again because recycled rows may have been hidden.
				 if(list.size()>9){
                    if(position>9){
                    	listHolder.tv_price.setVisibility(View.INVISIBLE);
                    	
                    }else{
                    	listHolder.tv_price.setText((position + 1)+"");
     					listHolder.tv_price.setVisibility(View.VISIBLE);
                    }
				 }else{
				listHolder.tv_price.setText((position + 1)+"");
					listHolder.tv_price.setVisibility(View.VISIBLE);
				 }
			}
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			TextView tv_name;
			TextView textViewDate;
			TextView tv_price;

		}
	}

	/**
	 * Resets the application's play type when this fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		application.setPlayType(0);
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Footer rows sit at positions at or past list.size(), so tapping them opens nothing.
		if (position < list.size()) {
			Intent intent = new Intent(activity, PlayDetailActivity.class);
			Bundle bundle = new Bundle();
			// Sends the whole list and the tapped index so the detail screen can move through the
			// items.
			bundle.putInt("type", 4);
			bundle.putInt("index", position);
			intent.putExtras(bundle);
			intent.putExtra("listList", list);
			activity.startActivity(intent);

		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Ignores scroll events until a load has finished once.
		if (is_ListView_Init_Finished) {
			int lastItemid = mListView.getLastVisiblePosition();
			// Fires when the last visible row is the final one. totalItemCount counts footer rows
			// too.
			if (lastItemid + 1 == totalItemCount) {
				if (totalItemCount > 0) {
					
					int listItemCount=totalItemCount;
					Log.e("curr", listItemCount+"");
					
					int i =0;
					// Rounds up to the pages already shown: 10 rows gives 1 and nextPage 2, 13
					// rows gives 2 and nextPage 3.
					if((listItemCount%10)==0){
						i=listItemCount/10;
					}else{
						i=(listItemCount/10)+1;
					}
					Log.e("current", i+"");
					  int nextPage=i+1;
				
					
					// Cleared before the request, so repeated onScroll calls during the same
					// scroll start at most one page.
					if(loadfinish){
						loadfinish=false;
						mListView.addFooterView(footer);
						getListPaging(type,nextPage);
					}
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		// After a failed page, the next touch scroll turns paging back on.
		if(loadfailed && scrollState==SCROLL_STATE_TOUCH_SCROLL){
			loadfailed=false;
			loadfinish=true;
		}
	}
	  /**
	   * Back finishes the host activity. Each tab repaints the tabs, sets the shared type and
	   * reloads page 1.
	   */
	  public class   MyOnClickListener implements View.OnClickListener {
		         
		  

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.list_btn_back:
				activity.finish();
				break;
			case R.id.list_hand_btn:
				mTextViewHand.setBackgroundResource(R.drawable.bg_bt_fl);
				mTextViewHtml.setBackgroundResource(0);
				mTextViewPhone.setBackgroundResource(0);
				mTextViewHand.setTextColor(Color.BLACK);
				mTextViewHtml.setTextColor(0xFF686868);
				mTextViewPhone.setTextColor(0xFF686868);
				type=2;
				pullListView.setRefreshing(true);
				getList(type, 1);
				break;
			case R.id.list_html_btn:
				mTextViewHand.setBackgroundResource(0);
				mTextViewHtml.setBackgroundResource(R.drawable.bg_bt_fl);
				mTextViewPhone.setBackgroundResource(0);
				mTextViewHand.setTextColor(0xFF686868);
				mTextViewHtml.setTextColor(Color.BLACK);
				mTextViewPhone.setTextColor(0xFF686868);
				type=3;
				pullListView.setRefreshing(true);
				getList(type,1);
				break;
			case R.id.list_pho_btn:
				mTextViewHand.setBackgroundResource(0);
				mTextViewHtml.setBackgroundResource(0);
				mTextViewPhone.setBackgroundResource(R.drawable.bg_bt_fl);
				mTextViewHand.setTextColor(0xFF686868);
				mTextViewHtml.setTextColor(0xFF686868);
				mTextViewPhone.setTextColor(Color.BLACK);
				type=4;
				pullListView.setRefreshing(true);
				getList(type,1);
				break;

			default:
				break;
			}
			
		}
		  
	  }
}
