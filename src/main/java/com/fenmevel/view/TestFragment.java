/*
 * Shows the paged article list for one TopLabel in a pull-to-refresh list, with a logo header,
 * inline audio playback, and a tap that opens ArticleActivity. onCreate reads the arguments and
 * registers a broadcast receiver. onCreateView builds the views and calls processLogic, which
 * creates the list and adapter, requests page 1, and sets up paging on scroll and pull-to-refresh.
 * showListInfo starts a LiveListArticleTask only when none is running; its listener appends the
 * rows, sets loadfinish, and swaps footers. isFrist decides whether a result replaces the list and
 * is cached locally, and loadfinish decides whether scrolling to the bottom requests the next
 * page.
 */
package com.fenmevel.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenmevel.R;
import com.fenmevel.adapter.LiveListAdapter;
import com.fenmevel.application.FenmevelApplication;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.model.InfoVo;
import com.fenmevel.model.TopLabel;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.Itask;
import com.fenmevel.task.LiveListArticleTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.ui.ArticleActivity;
import com.fenmevel.util.DownloadAudioFileTask;
import com.fenmevel.util.Utils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * newInstance hands the label, logo and key over as arguments, so a fragment the system
 * recreates carries them too.
 */
@SuppressLint("ValidFragment")
public  final class TestFragment extends Fragment implements AdapterView.OnItemClickListener {

	private TopLabel mTopLabel;
	private String logoUrl;
    /**
     * Bundle key under which mContent is saved and restored.
     */
    private final static String KEY_CONTENT = "TestFragment:Content";
    private AnimationDrawable audioPlayAnimation;
    private ImageView audioPlayIv;
    private MediaPlayer mediaPlayer;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private LiveListArticleTask articleTask;// 真实请求的task
	private LiveListAdapter mAdapter;
	private List<InfoVo> infoList;
	/**
	 * Also the end-of-data threshold: a page with fewer rows than this stops further paging.
	 */
	private final int ONE_PAGE_DATA_NUM = 10; // 一页加载多少条数据
	private View footer;
	private ScrollListener mScrollListener;
	private String mKey;
	private BitmapUtil bitmapUtil;
	/**
	 * True means reaching the bottom may request the next page; it is cleared as soon as a request
	 * starts.
	 */
	private boolean loadfinish = true;//加载完毕
	// 是否是第一次加载
	private boolean isFrist;
	private MyBroadcastReciver receiver;

	private View view;
	private View live_list_view;
	/**
	 * Cache key used when the label has no folder id.
	 */
	private final String folderIdALL = "FOLDER_ID_ALL";
	private String rightLabel;
	private View noFooterView;
	
    public static TestFragment newInstance(TopLabel topLabel,String logoUrl, String key) {
    	TestFragment fragment = new TestFragment();
    	Bundle args = new Bundle();
    	args.putSerializable("topLabel", topLabel);
        args.putString("logoUrl", logoUrl);
        args.putString("key", key);
        fragment.setArguments(args);
        // Set only here and not in the arguments, so a fragment the system recreates starts with
        // the field default, false.
        fragment.isFrist = true;
        return fragment;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTopLabel = (TopLabel) getArguments().getSerializable("topLabel");
		logoUrl = getArguments().getString("logoUrl");
		mKey = getArguments().getString("key");
		 if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
	            mContent = savedInstanceState.getString(KEY_CONTENT);
	        }
		bitmapUtil = BitmapUtil.create(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		
		intentFilter.addAction("live_right_update");
		intentFilter.addAction("showcenter");
		intentFilter.addAction("showright");
	
		receiver = new MyBroadcastReciver();
		
		getActivity().registerReceiver(receiver, intentFilter);
		
	}

	@Override
	public void onDestroy() {

		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Playback and its animation are stopped whenever the fragment pauses, and the play icon is
	 * restored.
	 */
	@Override
	public void onPause() {
		//停止音频播放
		if(audioPlayAnimation!=null && audioPlayIv!=null && audioPlayAnimation.isRunning()){
			audioPlayAnimation.stop();
			audioPlayIv.setBackgroundResource(R.drawable.voice_play);
		}
		if(mediaPlayer!=null && mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
		super.onPause();
	}

    /**
     * Runs from onCreateView and again on each "live_right_update" broadcast. Every run replaces
     * infoList and the adapter, rereads rightLabel from the application, and requests page 1.
     */
    private void processLogic(){
    	rightLabel = FenmevelApplication.rightLablStr;
    	listView.removeFooterView(noFooterView);
		listView.setOnItemClickListener(this);
		infoList = new ArrayList<InfoVo>();
		noFooterView = View.inflate(getActivity(), R.layout.footer_play, null);
		
		mAdapter = new LiveListAdapter(getActivity(), infoList);
		//音频点击
		mAdapter.setIContent(new LiveListAdapter.IContent() {

			@Override
			public void contentClick(int pos, View v) {
				
				mediaPlayer = MyMediaPlay.getInstance();
				// Relies on the row layout: the clicked view is a LinearLayout whose first child
				// is a LinearLayout whose first child is the play icon.
				audioPlayIv = (ImageView) ((LinearLayout)((LinearLayout)v).getChildAt(0)).getChildAt(0);
				//处理播放逻辑
				if(!mediaPlayer.isPlaying()){		//未在播放时开始播放
	
					audioPlayIv.setBackgroundResource(R.anim.anim_audio_play_black);
					audioPlayAnimation = (AnimationDrawable)audioPlayIv.getBackground();
					audioPlayAnimation.start();
					
					// afterTask receives the downloaded file path. prepare() is synchronous, so
					// playback begins right after it returns.
					new DownloadAudioFileTask(new Itask(){

						@Override
						public void beforeTask() {					

						}

						@Override
						public void afterTask(Object obj) {
				
							try {
				
								mediaPlayer.reset();
								mediaPlayer.setDataSource((String)obj);
								mediaPlayer.prepare();
								mediaPlayer.start();
								mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

									@Override
									public void onCompletion(MediaPlayer mp) {
										// On completion the player is reset and the icon returns
										// to its idle state.
										mp.reset();
										audioPlayIv.setBackgroundDrawable(null);
										audioPlayIv.setBackgroundResource(R.drawable.voice_play);
										if(audioPlayAnimation.isRunning()){					
											audioPlayAnimation.stop();
										}
									}
									
								});
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} 
							
						}
						
					},getActivity()).execute(infoList.get(pos).getAudio_url());
					
				}else{
					
					//正在播放时停止播放
					audioPlayIv.setBackgroundDrawable(null);
					audioPlayIv.setBackgroundResource(R.drawable.voice_play);
					if(audioPlayAnimation!=null){
						if(audioPlayAnimation.isRunning()){					
							audioPlayAnimation.stop();
						} 
					}
					mediaPlayer.stop();
				}			
						
			}		
		});
		
		listView.setAdapter(mAdapter);
		//加入网络判读
		if(Utils.hasNetwork(getActivity())){
			showListInfo(ONE_PAGE_DATA_NUM, "1",rightLabel);
		}
		
		//刷新时判断是否加载完毕
		if (infoList.size() >= ONE_PAGE_DATA_NUM && infoList != null) {
			loadfinish = true;
		} else {
			loadfinish = false;
		}
		
		mScrollListener = new ScrollListener();
		listView.setOnScrollListener(mScrollListener);
		// 设置刷新监听
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {

						if (Utils.hasNetwork(getActivity())) {
							// Refresh restarts from page 1. Any running request is cancelled and the
							// list is cleared first so the new page is not appended to old rows.
							if (articleTask != null) {
								articleTask.cancel(true);
								articleTask = null;
							}
							infoList.clear();
							mAdapter.notifyDataSetChanged();
							// isFrist is set false below before the result arrives, so the
							// refreshed rows go into the cleared list without being cached.
							showListInfo(ONE_PAGE_DATA_NUM, "1",rightLabel);
							
							
						} else {
							Toast.makeText(getActivity(),getString(R.string.net_unavailable),
									Toast.LENGTH_SHORT).show();
							pullToRefreshListView.onRefreshComplete();
						}
						listView.removeFooterView(noFooterView);
						isFrist = false;
					}

				});



    }
    
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	// Inflated without a container, so the fragment attaches the view itself.
    	view=  View.inflate(this.getActivity(), R.layout.live_main_list, null);
       
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.live_main_list_lv);
		live_list_view = view.findViewById(R.id.live_list_view);
		// 底部加载更多
		footer = View.inflate(getActivity(), R.layout.footer_paging, null);
		
		listView = pullToRefreshListView.getRefreshableView();
		//加入头部图片
		View header =  View.inflate(getActivity(), R.layout.live_head_image, null);
		ImageView imageView =  (ImageView) header.findViewById(R.id.live_head_iv);
		Picasso.with(getActivity()).load(Utils.getCustomWidthImgUrl(logoUrl,Utils.getMobileWidth(getActivity()), false)).into(imageView);

		// The header takes list position 0, so every row position is one more than its infoList
		// index.
		listView.addHeaderView(header);
		
		    
		processLogic();
    	return view;
	}
    
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);    
        outState.putString(KEY_CONTENT, mContent);
	}
	
    private String mContent = "";

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		Intent mIntent = new Intent(getActivity(),ArticleActivity.class);
		// 直播使用
		if (position <= infoList.size() && position > 0) {
			mIntent.putExtra("ARTICLE_USER_ID", infoList.get(position - 1).getAuthor_id());
			// The cast succeeds because infoList is the ArrayList created in processLogic.
			mIntent.putExtra("ARTICLE_LISTS", (Serializable) infoList);
			mIntent.putExtra("ARTICLE_POSITION", position - 1);
			mIntent.putExtra("ARTICLE_IS_MY_ARTICLE", false);
			mIntent.putExtra("ARTIVLE_LIVES", false);	
			// Passes the label's name as the "LIVE_INDEX" extra.
			mIntent.putExtra("LIVE_INDEX", mTopLabel.getName());
			startActivity(mIntent);
		}
	}

	private final class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

				// The bottom has been reached when the last visible position is the last item.
				int lastItemid = listView.getLastVisiblePosition();  
	                if ((lastItemid + 1) == totalItemCount) { // 滚动到底部  
                   
                        // Subtracts one for the header. Example: 10 rows plus the header make 11
                        // items, so count is 10, pageCount is 1 and nextPage is 2; 15 rows give
                        // pageCount 2 and nextPage 3.
                        int count = totalItemCount - 1;
                        // 计算有多少页数据
                        
                        int pageCount = count % ONE_PAGE_DATA_NUM == 0 ? (count / ONE_PAGE_DATA_NUM)
                               : (count / ONE_PAGE_DATA_NUM) + 1;  
                        
                        int nextPage = pageCount + 1;
                        // Clearing loadfinish at once stops the repeated onScroll calls at the
                        // bottom from requesting the same page again.
                        if(loadfinish){
                        	isFrist = false;  
                        	loadfinish = false; 
                        	listView.addFooterView(footer);  
                            showListInfo(ONE_PAGE_DATA_NUM,String.valueOf(nextPage),rightLabel);      
                        }
	                }
		
		}
	}
    
	/**
	 * A call made while a task is still RUNNING does nothing; otherwise it sends max, page, key,
	 * folder_id and label_id.
	 */
	private void showListInfo(final int num, String page,String lable) {
		if (articleTask == null	|| articleTask.getStatus() != AsyncTask.Status.RUNNING) {
			articleTask = new LiveListArticleTask();
			articleTask.setListener(articleTaskListener);
			TaskParams params = new TaskParams();
			params.put("max", num);
			params.put("page", page);
			params.put("key", mKey);
			params.put("folder_id", mTopLabel.getFolder_id());
			params.put("label_id", lable);
			articleTask.execute(params);
		}

	}

	private TaskListener articleTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, Object result) {
			// A null result leaves the list untouched, but the refresh indicator is still closed
			// below.
			if (result != null) {
				
				List<InfoVo> infoVoTemp = (List<InfoVo>) result;
				
				// On the first load the page replaces the list and is cached as JSON under the
				// folder id, or under folderIdALL when that id is empty.
				if (isFrist) {
					infoList.clear();
					String infoListStr = JSON.toJSONString(infoVoTemp);
					if (!TextUtils.isEmpty(mTopLabel.getFolder_id())) {
						Utils.saveJsontoLocal(getActivity(), infoListStr, mTopLabel.getFolder_id());
					}else {
						Utils.saveJsontoLocal(getActivity(), infoListStr, folderIdALL);
					}
						
				}
				infoList.addAll(infoVoTemp);
				infoList.size();
				
				mAdapter.setInfoList(infoList);
				mAdapter.notifyDataSetChanged();	
				// Removes the "loading" footer added by the scroll listener before a new footer
				// may be added.
				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footer);
				}	
				// A full page allows the next one; a short page, for example 7 rows, stops paging
				// and shows the end footer.
				if (infoVoTemp.size() >= ONE_PAGE_DATA_NUM && infoVoTemp != null) {
					loadfinish = true;
				}else {
					loadfinish = false;
					listView.addFooterView(noFooterView);
				}
			}
			pullToRefreshListView.onRefreshComplete();

		};

		@Override
		public String getName() {
			return null;
		};

	};

	
	/**
	 * "live_right_update" reloads with the current right label and hides the overlay, and
	 * "showcenter" hides it. "showright" shows it with an empty click listener, which makes the
	 * overlay clickable so it takes the taps aimed at it.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();		
			
			if (action.equals("live_right_update")) {
				
		
				processLogic();
				
				live_list_view.setVisibility(View.GONE);
			
			}
			
			
			if(action.equals("showcenter")){
			
				live_list_view.setVisibility(View.GONE);
			}
			if (action.equals("showright")) {
				
				live_list_view.setVisibility(View.VISIBLE);
				live_list_view.setOnClickListener(new View.OnClickListener() {
					
				
					@Override
					public void onClick(View v) {
						
					
					}
				});
				
			}
			
		}
		
	}

	
}
