/*
 * Shows a list of information items under a rotating banner gallery, with pull-to-refresh and
 * paging as the user scrolls. On view creation it first fills the banner and list from JSON cached
 * locally under "PlayInfFcouList" and "PlayInfList", then, if a network is available, starts the
 * banner request and the page-1 request. The banner result is cached and starts a second task
 * whose map decides where a banner click navigates. Page-1 results replace the list, paging
 * results are appended, and both are written back to the cache. A background thread posts a
 * message every 3 seconds that the handler turns into a gallery step.
 */
package com.fenmevel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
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
import com.fenmevel.adapter.ActiveImgAdapter;
import com.fenmevel.application.FenmevelApplication;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.model.FocusImage;
import com.fenmevel.model.PlayActivitysVo;
import com.fenmevel.model.PlayBean;
import com.fenmevel.model.User;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.PlayClickTask;
import com.fenmevel.task.PlayDetailsADTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.ui.PlayActDetailActivity;
import com.fenmevel.ui.PlayDetailActivity;
import com.fenmevel.ui.WebsiteActivity;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.Utils;
import com.fenmevel.view.ActiveGallery;
import com.fenmevel.view.PullToRefreshBase;
import com.fenmevel.view.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers itself as the list's scroll listener, which drives paging, and as its item-click
 * listener. The banner lives in a list header, so list positions are one higher than indexes into
 * list.
 */
public class InformationFragment extends Fragment implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener {
	// lieView
	public View header;
	/**
	 * The beans shown by the adapter, which holds the same reference. A page-1 result replaces it,
	 * a paging result appends to it, and a click sends the whole list to the detail screen.
	 */
	public ArrayList<PlayBean> list;
	public MyListAdapter mAdapter;
	public static HashMap<String, ArrayList<PlayBean>> map;
	/**
	 * The query string is added in MyInfAnsycTask.
	 */
	public static final String URL_list = NetConfig.SERVER_URL + "/games/info_list";
	public static final String URL_FOCUS = NetConfig.SERVER_URL + "/games/focus_img_list";
	private ListView mListView;
	public View listFooter;
	public static int pageIndex = 1;
	public static final int MAX = 5;
	public static boolean flog = true;

	// gallery
	private ActiveImgAdapter imgAdapter;
	public ArrayList<FocusImage> listFocus;
	private LinearLayout dotImgLayout;
	private ImageView dotIv;
	private ImageView[] dotIvs;
	private ActiveGallery showImgGy;
	/**
	 * A raw map filled by the ad task. Its keys have the form "<type>_<id>", and each value is a
	 * PlayBean list or a PlayActivitysVo depending on the type. Banner clicks iterate over it, so
	 * it is set to an empty map in onViewCreated to cover clicks made before the ad data arrives.
	 */
	private Map playADMap;

	// others
	private PullToRefreshListView pullListView;
	private Activity activity;
	private Button mBtn;
	Bitmap imageBitmap;
	/**
	 * These task references let getFocus, getInfList, getInfPaging and getADDate skip starting a
	 * new request while the previous one is still RUNNING.
	 */
	private MyInfAnsycTask mInfTask;
	private MInfAnsycTask2 minfTask2;
	private PlayDetailsADTask adTask;
	private Thread mThread = null;
	private boolean isRunning = false;
	public FenmevelApplication appcation;
	/**
	 * True when the next page may be requested. It is cleared when onScroll starts a request, and
	 * it stays false after a result with fewer than 10 items, meaning the last page has been
	 * reached.
	 */
	private boolean loadfinish = true;
	/**
	 * Paging from onScroll stays off until the first successful page-1 result, so scroll events
	 * during initial layout do not request pages.
	 */
	private boolean is_ListView_Init_Finished = false;
	private static final int CHANGE_BANNER = 1;
	// gallery
	private Handler mHandler = new Handler() {
		// Handles messages from the banner thread on the looper of the thread that created the
		// fragment. A simulated right D-pad key moves the gallery forward one image.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_BANNER:
				// 子线程发送消息, 主线程接收处理
				showImgGy.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replaced with a new empty map each time a fragment instance is created.
		map = new HashMap<String, ArrayList<PlayBean>>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragm_information, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mBtn = (Button) view.findViewById(R.id.inf_btn_back);
		pullListView = (PullToRefreshListView) view.findViewById(R.id.inf_listView);
		// The actual ListView inside the pull-to-refresh wrapper; headers, footers and the adapter
		// are attached to it.
		mListView = pullListView.getRefreshableView();
		activity = getActivity();
		header = LayoutInflater.from(activity).inflate(R.layout.info_list_header, null);
		showImgGy = (ActiveGallery) header.findViewById(R.id.inf_gallery);
		dotImgLayout = (LinearLayout) header.findViewById(R.id.layout_dot);
		listFooter = LayoutInflater.from(activity).inflate(R.layout.footer_paging, null);
		mListView.setOnScrollListener(this);

		// 初始化，，在网络为及返回时读取本地数据，记得返回数据时要保存在本地，，并且为空时初始化
		String activesColumnJson = Utils.readJsonFromLocal(activity, "PlayInfFcouList");
		if (!TextUtils.isEmpty(activesColumnJson)) { // 本地不为空，为集合赋值，根据返回值的情况判断，为空说明请求数据失败，，，，为空时已经初始化过了
			listFocus = (ArrayList<FocusImage>) JSON.parseArray(activesColumnJson, FocusImage.class);
		}
		if (listFocus == null) { // 当为空为集合初始化，避免再次运行其他代码后出错
			listFocus = new ArrayList<FocusImage>();
		}
		// Builds the banner from cached data right away. With an empty list it sets no adapter and
		// creates no dots, and a later network result calls it again.
		initGrally(listFocus);
		appcation = (FenmevelApplication) activity.getApplication();
		// InfList
		String plauInfColumnJson = Utils.readJsonFromLocal(activity, "PlayInfList");
		if (!TextUtils.isEmpty(plauInfColumnJson)) {
			list = (ArrayList<PlayBean>) JSON.parseArray(plauInfColumnJson, PlayBean.class);

		}
		if (list == null) {
			list = new ArrayList<PlayBean>();
		}
		mAdapter = new MyListAdapter(list, activity);
		// The footer is added before setAdapter so the ListView wraps the adapter in a
		// header/footer adapter, which allows footers to be added later on older platform
		// versions. It is removed right after, because paging has not started yet.
		mListView.addHeaderView(header);
		mListView.addFooterView(listFooter, null, false);
		mListView.setAdapter(mAdapter);
		mListView.removeFooterView(listFooter);
		// The refresh indicator is shown only with a network, when the first-page request is made.
		if (Utils.hasNetwork(activity)) {
			pullListView.setRefreshing(true);
			getFocus();
			getInfList(1);
		}
		if (playADMap == null) {
			playADMap = new HashMap();
		}

		// A pull reloads the banner and page 1. The page-1 listener replaces the list rather than
		// appending to it.
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (Utils.hasNetwork(activity)) {
					getFocus();
					getInfList(1);
				}

			}
		});
		mListView.setOnItemClickListener(this);
		// The back button closes the host activity, not just this fragment.
		mBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	/**
	 * Starts the banner request unless one is already running, in which case the call is ignored.
	 */
	private void getFocus() {
		if (minfTask2 == null || minfTask2.getStatus() != AsyncTask.Status.RUNNING) {
			minfTask2 = new MInfAnsycTask2();
			minfTask2.setListener(mFocusTaskListener);
			TaskParams params = new TaskParams();
			minfTask2.execute(params);
		}

	}

	/**
	 * Uses the replacing listener. It shares mInfTask with getInfPaging, so a refresh asked for
	 * while a page request runs is dropped, and the reverse is also true.
	 */
	private void getInfList(int pageindex)
	{
		if (mInfTask == null || mInfTask.getStatus() != AsyncTask.Status.RUNNING) {
			mInfTask = new MyInfAnsycTask(activity, 10, pageindex);
			mInfTask.setListener(mInfTaskListener);
			TaskParams params = new TaskParams();
			mInfTask.execute(params);
		}

	}

	/**
	 * Same guard as getInfList, but results go to the appending listener.
	 */
	private void getInfPaging(int pageindex) {
		if (mInfTask == null || mInfTask.getStatus() != AsyncTask.Status.RUNNING) {
			mInfTask = new MyInfAnsycTask(activity, 10, pageindex);
			mInfTask.setListener(mInfPagingTaskListener);
			mInfTask.execute();
		}

	}

	private TaskListener mInfTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, Object result) {
			// A null result means the request or the parsing failed. The displayed list is kept,
			// and only the refresh indicator is cleared below.
			if (result != null) {
				list = (ArrayList<PlayBean>) result;
				if (mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(listFooter); // 移除前一个Footerview
				}
				// Fewer than 10 items means this is the only page, so the end footer is shown.
				// Example: 7 items adds footer_play and sets loadfinish to false, so onScroll
				// never requests page 2.
				if (list.size() < 10) {
					listFooter = LayoutInflater.from(activity).inflate(R.layout.footer_play, null);
					mListView.addFooterView(listFooter);// 添加footerview
				}
				// Reapplies the banner with the current listFocus, whether it came from the cache
				// or the network.
				initGrally(listFocus);
				mAdapter.setList(list);
				Log.e("hhhh", "tertty");
				mAdapter.notifyDataSetChanged();
				if (list != null && list.size() > 0) {
					String mCategoriesListJson = JSONArray.toJSONString(list);
					Utils.saveJsontoLocal(activity, mCategoriesListJson, "PlayInfList");
				} // 分页加载
				if (list.size() >= 10) {
					if (list != null) {
						loadfinish = true;
					}
				} else {
					loadfinish = false;
				}
				// From now on onScroll may start paging.
				is_ListView_Init_Finished = true;

			}
			// Called for null results too, so the refresh indicator always stops once a request
			// finishes.
			pullListView.onRefreshComplete();
		}

		@Override
		public String getName() {
			return null;
		}
	};

	private TaskListener mInfPagingTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, Object result) {
			if (result != null) {
				// l holds only the new page; it is appended to the shared list that the adapter
				// also references.
				ArrayList<PlayBean> l = (ArrayList<PlayBean>) result;
				list.addAll(l);
				// Removes the loading footer that onScroll added before it started this request.
				if (mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(listFooter); // 移除前一个Footerview
				}
				// Example: with 20 items shown, page 3 returns 4 items, so the list grows to 24,
				// the end footer is added and loadfinish stays false.
				if (l.size() < 10) {
					listFooter = LayoutInflater.from(activity).inflate(R.layout.footer_play, null);
					mListView.addFooterView(listFooter);// 添加footerview
				}
				mAdapter.setList(list);
				mAdapter.notifyDataSetChanged();
				if (list != null && list.size() > 0) {
					String mCategoriesListJson = JSONArray.toJSONString(list);
					Utils.saveJsontoLocal(activity, mCategoriesListJson, "PlayInfList");

				}
				if (l.size() >= 10) {
					if (l != null) {
						loadfinish = true;
					}
				} else {
					loadfinish = false;
				}
			} else if (mListView.getFooterViewsCount() > 0) {
				mListView.removeFooterView(listFooter);
			}
		}

		@Override
		public String getName() {
			return null;
		}
	};
	private TaskListener mFocusTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, Object result) {
			if (result != null) {
				listFocus = (ArrayList<FocusImage>) result;
				// Only a non-empty banner list is cached, shown and used to fetch ad data, so the
				// ad map is always built from the list just received.
				if (listFocus != null && listFocus.size() > 0) {
					String mCategoriesListJson = JSONArray.toJSONString(listFocus);
					Utils.saveJsontoLocal(activity, mCategoriesListJson, "PlayInfFcouList");
					initGrally(listFocus);
					getADDate();
				}
			}
		}

		@Override
		public String getName() {
			return null;
		}

		// Passes the fresh focus list to the ad task, whose map replaces playADMap when it
		// returns.
		private void getADDate() {
			if (adTask == null || adTask.getStatus() != AsyncTask.Status.RUNNING) {
				adTask = new PlayDetailsADTask(listFocus);
				adTask.setListener(playADTaskListener);
				TaskParams params = new TaskParams();
				adTask.execute(params);
			}

		}
	};

	private TaskListener playADTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPostExecute(GenericTask task, Object result) {
			if (result != null) {
				// Replaces the previous map. The result is stored as formatted JSON under
				// "playADJson".
				playADMap = (HashMap) result;
				if (playADMap != null && listFocus.size() > 0) {
					String mCategoriesListJson = JSON.toJSONString(playADMap, true);
					Utils.saveJsontoLocal(activity, mCategoriesListJson, "playADJson");
				}
			}
		}
	};

	/**
	 * Fetches one page on a background thread and returns the parsed list or null. Example:
	 * pageindex 3 requests URL_list + "?max=10&page=3".
	 */
	public class MyInfAnsycTask extends GenericTask {
		private Activity activity;
		private int max;
		private int pageindex;
		private String listJson;

		public MyInfAnsycTask(Activity activity, int max, int pageindex) {
			super();
			this.activity = activity;
			this.max = max;
			this.pageindex = pageindex;
		}

		@Override
		protected Object _doInBackground(TaskParams... params) {
			listJson = NetUtil.getJsonStr2Get(URL_list + "?max=10" + "&page=" + pageindex);
			return getListPlayBean(listJson);
		}
	}

	/**
	 * Fetches the banner JSON and returns the parsed FocusImage list or null.
	 */
	public class MInfAnsycTask2 extends GenericTask {
		private String focusJson;

		@Override
		protected Object _doInBackground(TaskParams... params) {
			focusJson = NetUtil.getJsonStr2Get(URL_FOCUS);
			return getListFocus(focusJson);
		}
	}

	/**
	 * Any parse failure returns null. The application copy is updated only when the whole array
	 * parses.
	 */
	private ArrayList<FocusImage> getListFocus(String json) {
		ArrayList<FocusImage> listFocus = new ArrayList<FocusImage>();
		try {
			// If "list" is missing, optJSONArray returns null and the length call throws. The
			// catch below handles it, so the method returns null in that case as well.
			JSONObject jsonObject = new JSONObject(json);
			org.json.JSONArray jsonArray = jsonObject.optJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject1 = jsonArray.optJSONObject(i);
				FocusImage focusImage = new FocusImage();
				focusImage.setId(jsonObject1.getString("id"));
				focusImage.setName(jsonObject1.getString("name"));
				focusImage.setImg_url(jsonObject1.getString("img_url"));
				focusImage.setOrder(jsonObject1.getString("order"));
				focusImage.setTime_int(jsonObject1.getInt("time_int"));
				focusImage.setTimestamp(jsonObject1.getString("timestamp"));
				focusImage.setUser_id(jsonObject1.getString("user_id"));
				focusImage.setClick_count(jsonObject1.getInt("click_count"));
				focusImage.setUser_name(jsonObject1.getString("user_name"));
				focusImage.setSkip_type(jsonObject1.getString("skip_type"));
				focusImage.setSkip_url(jsonObject1.getString("skip_url"));
				listFocus.add(focusImage);
			}

			// The application object receives the same list instance that is returned to the
			// listener.
			appcation.setListFocus(listFocus);
			return listFocus;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Fields other than the nested user object fall back to defaults through optString and optInt.
	 * A missing "user" object or user field throws, and the method then returns null.
	 */
	private ArrayList<PlayBean> getListPlayBean(String strResult) {
		ArrayList<PlayBean> listPlay = new ArrayList<PlayBean>();
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			org.json.JSONArray jsonArray = jsonObject.optJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject1 = jsonArray.optJSONObject(i);
				JSONObject jsonUser = jsonObject1.optJSONObject("user");
				User user = new User();
				user.setUser_id(jsonUser.getString("user_id"));
				user.setAvata_url(jsonUser.getString("avata_url"));
				user.setUsername(jsonUser.getString("username"));
				String title = jsonObject1.optString("title");
				String id = jsonObject1.optString("id");
				String img_url = jsonObject1.optString("img_url");
				String img_url_first = jsonObject1.optString("img_url_first");

				String content = jsonObject1.optString("content");
				String content2 = jsonObject1.optString("content2");
				Log.e("url2", img_url_first + "+++++++++++++");
				String audio_url = jsonObject1.optString("audio_url");
				String video = jsonObject1.optString("video");
				String timestamp = jsonObject1.optString("timestamp");
				// optInt returns 0 when the field is missing or not numeric.
				int time_int = jsonObject1.optInt("time_int");
				String score = jsonObject1.optString("score");
				String org_content = jsonObject1.optString("org_content");
				int comment_count = jsonObject1.optInt("comment_count");
				String user_id = jsonObject1.optString("user_id");
				PlayBean playInfo = new PlayBean();
				playInfo.setAudio_url(audio_url);
				playInfo.setComment_count(comment_count);
				playInfo.setOrg_content(org_content);
				playInfo.setId(id);
				playInfo.setImg_url(img_url);
				playInfo.setImg_first_url(img_url_first);
				playInfo.setScore(score);
				playInfo.setTime_int(time_int);
				playInfo.setTimestamp(timestamp);
				playInfo.setTime_int(time_int);
				playInfo.setUser_id(user_id);
				playInfo.setVideo(video);
				playInfo.setUser(user);
				playInfo.setTitle(title);
				playInfo.setContent2(content2);
				playInfo.setContent(content);
				listPlay.add(playInfo);
			}
			return listPlay;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;

	}

	/**
	 * Holds a reference to the list rather than a copy, so setList followed by
	 * notifyDataSetChanged is what refreshes the rows. Positions here exclude the header, because
	 * the ListView offsets them.
	 */
	public class MyListAdapter extends BaseAdapter {
		private BitmapUtil bitmapUtil;
		private List<PlayBean> list;
		private Context context;

		public MyListAdapter(ArrayList<PlayBean> list, Context context) {
			super();
			this.list = list;
			this.context = context;
			bitmapUtil = BitmapUtil.create(context);
		}

		public List<PlayBean> getList() {
			return list;
		}

		public void setList(List<PlayBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			Log.e("size", list.size() + "-----");
			return list.size();

		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.e("position", position + "********");
			Log.e("listSize", list.size() + "*////");
			ViewHolder holder;
			// getCount is list.size(), so the ListView only calls getView when this condition
			// holds.
			if (list != null && list.size() > 0) {
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LinearLayout.inflate(context, R.layout.information_item, null);// 拿到视图
					holder.imageView = (ImageView) convertView.findViewById(R.id.inf_item_img);
					holder.textViewDate = (TextView) convertView.findViewById(R.id.tv_date);
					holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
					convertView.setTag(holder);

				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The image is loaded only when the URL is not null and not the literal "[]". Its
				// size is requested from the ImageView's layout width and height.
				String url = list.get(position).getImg_first_url();
				Log.e("ggg", position + "+++++" + url);
				if (url != null) {
					if (!url.equals("[]")) {
						bitmapUtil.display(holder.imageView,
								Utils.getCustomImgUrl(url, holder.imageView.getLayoutParams().width, holder.imageView.getLayoutParams().height));
						Log.e("image", position + "******" + list.get(position).getImg_first_url() + "-----------");
					}
				}
				holder.tv_name.setText(list.get(position).getTitle());
				holder.tv_price.setText(list.get(position).getContent());
				holder.textViewDate.setText(Utils.covertTimeToUsFormat(list.get(position).getTimestamp()));

			}
			return convertView;

		}

		/**
		 * Caches the row's child views in the view tag so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView tv_name, textViewDate, tv_price;
			ImageView imageView;

		}
	}

	private void initGrally(final ArrayList<FocusImage> listFocus) {
		Log.e("initGrally", listFocus.size() + "agad");
		// One URL per banner item, in the same order as listFocus.
		String[] imgUrls = new String[listFocus.size()];
		for (int i = 0; i < listFocus.size(); i++) {
			imgUrls[i] = listFocus.get(i).getImg_url();
		}

		if (listFocus.size() > 0) {
			showImgGy.setAdapter(new ActiveImgAdapter(activity, imgUrls));
		}

		// Dots and listeners are built only while dotIvs is null, which means the first non-empty
		// call after creation or after onPause cleared it. Calls in between only replace the
		// gallery adapter.
		if (listFocus.size() >= 1 && dotIvs == null) {
			dotIvs = new ImageView[listFocus.size()];
			for (int i = 0; i < listFocus.size(); i++) {

				dotIv = new ImageView(activity);
				dotIv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				dotIvs[i] = dotIv;
				// The first dot starts highlighted to match the first image.
				if (i == 0) {
					// 初始化显示第一张
					dotIvs[i].setBackgroundResource(R.drawable.dot_hui);
				} else {

					dotIvs[i].setBackgroundResource(R.drawable.dot_hei);
				}
				dotImgLayout.addView(dotIv);
			}

			// Finds the ad entry whose id part equals the clicked item id, then opens a screen by
			// type. Type 1 opens the detail screen with "infList" and type 1. Type 3 opens it with
			// "recommList" and type 2. Type 4 opens a web page with the item's skip_url, and type
			// 2 opens the activity-detail screen. Example: key "3_2" and a click on id 2 open the
			// detail screen with the recommendation list.
			showImgGy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = null;
					Bundle bundle = new Bundle();
					bundle.putBoolean("FLAG", true);
					Iterator iter = playADMap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();

						// key format: "<type>_<id>"
						String[] flags = String.valueOf(entry.getKey()).split("_");

						// Entries for other banner items are skipped.
						if (!String.valueOf(id).equals(flags[1])) continue;
						System.out.println();

						int type = Integer.parseInt(flags[0]);
						if (type == 1 || type == 3) {
							List<PlayBean> playADList = (List<PlayBean>) entry.getValue();
							intent = new Intent(activity, PlayDetailActivity.class);
							bundle.putInt("index", 0);
							if (type == 3) {
								bundle.putInt("type", 2);
								intent.putExtra("recommList", (Serializable) playADList);
							} else {
								intent.putExtra("infList", (Serializable) playADList);
								bundle.putInt("type", type);
							}

							intent.putExtras(bundle);

						} else if (type == 4) {
							intent = new Intent(activity, WebsiteActivity.class);
							intent.putExtra("URL", listFocus.get((int) id).getSkip_url());

						}

						else if (type == 2) {
							intent = new Intent(activity, PlayActDetailActivity.class);
							bundle.putInt("type", 3);
							intent.putExtras(bundle);
							intent.putExtra("to_active", (PlayActivitysVo) entry.getValue());

						} else {
							// Unknown types do not stop the search; the loop keeps looking for
							// another matching entry.
							continue;
						}
						activity.startActivity(intent);
						// Only the first matching entry starts a screen.
						break;
					}

				}
			});

			showImgGy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// 顶部图片轮播
					if (dotIvs != null) {
						for (int i = 0; i < dotIvs.length; i++) {
							// The position is reduced modulo the item count so each gallery
							// position maps to a dot. Example: 3 images and position 7 highlight
							// dot 1 and darken dots 0 and 2.
							dotIvs[position % listFocus.size()].setBackgroundResource(R.drawable.dot_hui);
							if (position % listFocus.size() != i) {
								dotIvs[i].setBackgroundResource(R.drawable.dot_hei);
							}
						}
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			isRunning = true;
			// Only one banner thread is ever started per fragment instance. It loops until onDestroy
			// interrupts it, and isRunning only mutes its messages. onPause sets that flag to false and a later
			// initGrally sets it back to true.
			if (mThread == null) {
				mThread = new Thread(new Runnable() {

					@Override
					public void run() {
						while (true) {
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								// An interrupt, whether it arrives during the sleep or just before
								// it, ends the loop, because sleep throws as soon as the interrupt
								// flag is set.
								return;
							}
							if (isRunning)
								mHandler.sendEmptyMessage(CHANGE_BANNER);
						}
					}
				});
				mThread.start();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the header view
		if( position >= 1 && position<=list.size())
		{
			// Reports the click for the chosen item. The detail screen then receives the whole
			// list plus the index, so it can move between items.
			new PlayClickTask(list.get(position-1).getId()).execute();
			
			Intent intent=new Intent(activity,PlayDetailActivity.class);
			Bundle bundle=new Bundle();
			bundle.putInt("index", position-1);
			bundle.putInt("type", 1);
			intent.putExtras(bundle);
			intent.putExtra("infList", list);
			activity.startActivity(intent);
		}
		

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (is_ListView_Init_Finished) {

			int lastItemid = mListView.getLastVisiblePosition();
			// Paging triggers when the last adapter position is visible. totalItemCount includes
			// the header and any footer.
			if ((lastItemid + 1) == totalItemCount) {
				if (totalItemCount > 0) {
					int listItemCount = totalItemCount;
					Log.e("curr", listItemCount + "");
					int current = 0;
					// Works out how many pages are loaded, minus the header row, rounding up, and
					// then asks for the next page. Example: header plus 20 items gives 21, so
					// current is 2 and page 3 is requested. Header plus 15 items gives 16, so
					// current is 2 and page 3 is requested.
					if ((listItemCount-1) % 10 == 0) {
						current = (listItemCount-1)/ 10;
					} else {
						current = (listItemCount-1)/ 10 + 1;
					}
					Log.e("current", current + "");
					current = current + 1;
					// onScroll fires many times while the list sits at the bottom. Clearing
					// loadfinish first makes sure only one page request starts, and the paging
					// listener sets it again.
					if (loadfinish == true) {
						loadfinish = false;
						mListView.addFooterView(listFooter);
						getInfPaging(current);

					}

				}
			}

		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Interrupting the thread ends its loop. Removing queued messages stops the gallery from
		// being stepped after the fragment is destroyed.
		if (mThread != null) {
			mThread.interrupt();
		}
		mHandler.removeMessages(CHANGE_BANNER);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Makes the next initGrally rebuild the dots and reattach the gallery listeners.
		dotIvs=null;
		isRunning=false;
	}
}
