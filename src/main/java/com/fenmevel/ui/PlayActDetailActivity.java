/*
 * Shows one play activity passed in through the launching Intent: its title, area, gift values,
 * description, date range and an image gallery with dot indicators, all placed in a
 * pull-to-refresh scroll view. On start and on each pull, two background tasks run. One fetches
 * the activity again to set the join button's label and click handling. The other fetches its
 * comments, which reach the UI through a Handler message and become at most five inflated rows.
 * The join, comment and more-comments actions send users with no stored user id to the login
 * screen. processLogic relies on the views found in findViewById, so those hooks must run in that
 * order.
 */
package com.fenmevel.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;

import com.fenmevel.R;
import com.fenmevel.adapter.ActiveImgAdapter;
import com.fenmevel.adapter.ActiveLeaveMsgAdapter;
import com.fenmevel.application.FenmevelApplication;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.model.ActiveQuestionsVo;
import com.fenmevel.model.InfoVo;
import com.fenmevel.model.PlayActiveQuestionsVo;
import com.fenmevel.model.PlayActivitysVo;
import com.fenmevel.model.ReplyActiveQuestion;
import com.fenmevel.model.User;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.PlayActiveCommentsAsynTask;
import com.fenmevel.task.PlayGetActiveTask;
import com.fenmevel.task.PlayJoinActiveAsynTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.util.Constant;
import com.fenmevel.util.Utils;
import com.fenmevel.view.ActiveGallery;
import com.fenmevel.view.PullToRefreshBase;
import com.fenmevel.view.PullToRefreshScrollView;
import com.fenmevel.view.SharePopMenu;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlayActDetailActivity extends BaseActivity {
	private static final String TAG = "PlayActDetailActivity";
	private ActiveGallery showImgGy;
	private Button backBtn, joininBtn, shareBtn, commentBtn;
	private TextView dateTv, regionTv, priceTv, amountTv, act_explain,watch;
	private ActiveLeaveMsgAdapter mActiveLeaveMsgAdapter;
	private List<ActiveQuestionsVo> comments;
	private PlayGetActiveTask mGetActiveAsynTask;
	private PlayJoinActiveAsynTask mJoinActiveAsynTask;
	private PlayActiveCommentsAsynTask showCommentsPagingAsynTask;
	private String active_id;
	private ImageView dotIv, watch_iv;
	private LinearLayout dotImgLayout,watch_all,layout_03;
	private ImageView[] dotsIv;
	private PullToRefreshScrollView pullScroll;
	private ScrollView mScrollView;
	FrameLayout.LayoutParams containerLayoutParams;
	private TextView titleNameTv;
	private static final int CHANGE_BANNER = 1;
	private BitmapUtil bitmapUtil;
	private InfoVo mInfoVo;
	private SharedPreferences userSp;
	private String userId;
	private PlayActivitysVo mActivesVo;
	private SharePopMenu mSharePopMenu;
	List<PlayActivitysVo> PlayactivesList;
	private Button btMore;
	private View view;
	private boolean isJoined;
	private String[] img_url;
	private static final int LEAVE_MSG_CODE = 1;
	/**
	 * Row limit for the comment preview, which the handler compares with the list size. The branch
	 * for longer lists uses a literal 5 instead, so changing this alone changes only the
	 * comparison.
	 */
	private int count=5;
	/**
	 * Built with the no-argument constructor in a field initializer, so it binds to the looper of
	 * the thread creating the activity. The comment task's listener posts INFLATE messages here
	 * with the fetched list as msg.obj.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INFLATE:
				// Clears the rows from the previous fetch, so a pull-to-refresh replaces the
				// preview instead of appending to it.
				layout_03.removeAllViews();
				ArrayList<PlayActiveQuestionsVo> playActiveQuestionsList=(ArrayList<PlayActiveQuestionsVo>) msg.obj;
				// With 3 comments, all 3 rows are built. With 7 comments, only positions 0 to 4
				// are shown. The full list is left to the more-messages screen.
				if (playActiveQuestionsList.size() < count) {
					for (int i = 0; i <playActiveQuestionsList.size(); i++) {
						View item = View.inflate(PlayActDetailActivity.this, R.layout.adapter_leave_msg_item, null);
						View view = getView(i, item, playActiveQuestionsList);
						layout_03.addView(view);
					}
				} else {
					for (int i = 0; i < 5; i++) {
						View item = View.inflate(PlayActDetailActivity.this,R.layout.adapter_leave_msg_item, null); 
						View view = getView(i, item, playActiveQuestionsList);
						layout_03.addView(view);

					}
				}
				break;
			default:
				break;
			}	
		}
	};
	private final int FLUSH_ORG=99;
	/**
	 * Because it is final with a constant initializer, it is a compile-time constant, which lets
	 * the handler use it as a case label.
	 */
	private final int INFLATE=98;
    /**
     * Fills one freshly inflated row from lists.get(position), setting avatar, name, date, text,
     * first reply and optional picture, and attaches click handlers. The row is never recycled, so
     * every view starts from its layout defaults.
     */
    public View getView(int position, View view,final List<PlayActiveQuestionsVo> lists) {
        ImageView avataIv = (ImageView) view.findViewById(R.id.iv_avata);
        ImageView picIv = (ImageView) view.findViewById(R.id.iv_pic);
        TextView usernameTv = (TextView) view.findViewById(R.id.tv_username);
        TextView dateTv = (TextView) view.findViewById(R.id.tv_date);
        TextView contentTv = (TextView) view.findViewById(R.id.tv_content);
        TextView replayTv = (TextView) view.findViewById(R.id.tv_reply);
        PlayActiveQuestionsVo questionsVo = lists.get(position);
        final String message = questionsVo.getMessage();
        final String img_url = questionsVo.getImg_url();
        final User user = questionsVo.getUser();
        // When the comment has no user, both values stay null, the avatar and name are left at
        // their layout defaults, and a later avatar tap passes a null user_id extra.
        final String user_id = user != null ? user.getUser_id() : null;
        final String username = user != null ? user.getUsername() : null;
        if (user != null) {
            String avata_url = user.getAvata_url();
            bitmapUtil.display(avataIv, Utils.getCustomWidthImgUrl(avata_url, 100, false), R.drawable.head);
            usernameTv.setText(username);
        }
        String time_stamp = questionsVo.getTimestamp();
        ArrayList<ReplyActiveQuestion> replyQuestionList = questionsVo.getReplays();
        // Shows the first reply whenever the list holds at least one entry.
        if (replyQuestionList !=null && replyQuestionList.size() > 0) {
            ReplyActiveQuestion replyQuestionsVo = replyQuestionList.get(0);
            // If the first reply object is null, neither branch runs and the reply view keeps its
            // visibility from the layout.
            if(replyQuestionsVo != null ) {
                String reply_message = replyQuestionsVo.getMessage();
                if(reply_message !=null){
                    replayTv.setVisibility(View.VISIBLE);
                    replayTv.setText(reply_message);
                }else{
                    replayTv.setVisibility(View.GONE);
                }
            }
        } else {
            replayTv.setVisibility(View.GONE);
        }
        if(time_stamp !=null){
            dateTv.setText(Utils.covertTimeToUsFormat(time_stamp));
        }
        contentTv.setText(message);
        // The literal text "null" is treated the same as a missing URL, so such rows hide the
        // picture.
        if(img_url !=null && !"null".equals(img_url)){
        	Log.i(TAG, "什么"+img_url);
    		picIv.setVisibility(View.VISIBLE);
    		bitmapUtil.display(picIv, Utils.getCustomheightImgUrl(img_url, 200), R.drawable.head);
    		int width =Utils.getImageWidth(img_url);
    		int height =Utils.getImageheight(img_url);
    		// The height is fixed at 200 px and the width is scaled to keep the image's aspect
    		// ratio. For example, a 400 by 300 image gives 400*200/300 = 266 with integer
    		// division.
    		ViewGroup.LayoutParams picLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,200);
    		picLayoutParams.width = width * 200 / height;
    		picIv.setLayoutParams(picLayoutParams);
        }else{
        	picIv.setVisibility(View.GONE);
        }
        avataIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlayActDetailActivity.this, GuestHomepageActivity.class);
  			  intent.putExtra("user_id", user_id);
  			  startActivity(intent);
            }
        });
        // The tapped picture is wrapped in a one-element array for the full-screen viewer. The
        // author name is added only when it is not empty.
        picIv.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
                String[] imgURLarray = {img_url};
                Intent mIntent = new Intent(PlayActDetailActivity.this, BigImgViewPagerActivity.class);
                mIntent.putExtra("IMG_ARRAY", imgURLarray);
                if (!TextUtils.isEmpty(username)) {
                    mIntent.putExtra("AUTHOR_NAME", username);
                }
                mIntent.putExtra("ADD_WATER_MARK", true);
                startActivity(mIntent);
            }
        });
        Log.e("pinlun", "hgafae");
            return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_joinin:
			// An empty stored user_id counts as logged out. In that case the user goes to the
			// login screen and no join request is made.
			if (TextUtils.isEmpty(userSp.getString("user_id", ""))) {
				Intent mIntent = new Intent(PlayActDetailActivity.this,LoginActivity.class);
				startActivity(mIntent);
			} else {
				// Uses the id of the object from the Intent. The fetched copy is never stored in
				// this field.
				joinActiveInfo(mActivesVo.getId());
			}
			break;
		case R.id.btn_share:
			// The local variable shadows the field. Each tap builds fresh share data from the
			// activity's title and image, with an empty author and empty content.
			InfoVo mInfoVo=new InfoVo();
	        mInfoVo.setTitle(mActivesVo.getTitle());
	        mInfoVo.setAuthor_name("");
	        mInfoVo.setContent("");
	        if (!TextUtils.isEmpty(mActivesVo.getImg_url())) {
	            mInfoVo.setImg_url(mActivesVo.getImg_url());
	        } else {
	            mInfoVo.setImg_url("");
	        }
	        if (mInfoVo != null) {
	            // The popup is created on the first share and then reused with new data. It drops
	            // down from the scroll view.
	            if (mSharePopMenu == null) {
	                mSharePopMenu = new SharePopMenu(this, mInfoVo);
	            } else {
	                mSharePopMenu.setInfoVo(mInfoVo);
	            }
	            mSharePopMenu.showAsDropDown(mScrollView);
	        }
			break;
		case R.id.btn_comment:
			if (TextUtils.isEmpty(userSp.getString("user_id", ""))) {
				Intent mIntent = new Intent(PlayActDetailActivity.this,LoginActivity.class);
				startActivity(mIntent);
			} else {
				Intent intent = new Intent(this, PlaySendCommentActivity.class);
				intent.putExtra("PlaySend", mActivesVo);
				startActivity(intent);
			}
			break;

		case R.id.watch_all:
			// A true flag means the description is collapsed. Expanding removes the ellipsis and
			// turns off single-line mode. Collapsing restores an end ellipsis with four lines.
			if (flag) {
				flag = false;
				act_explain.setEllipsize(null);
				act_explain.setSingleLine(flag);
				watch_iv.setBackgroundResource(R.drawable.watch_up);
				watch.setText("收起全部");
			} else {
				flag = true;
				act_explain.setEllipsize(TextUtils.TruncateAt.END);
				act_explain.setLines(4);
				watch_iv.setBackgroundResource(R.drawable.watch_down);
				watch.setText("查看详情");
			}
			
			break;
		
		case R.id.bt_more:
			if (TextUtils.isEmpty(userSp.getString("user_id", ""))) {
				Intent mIntent = new Intent(PlayActDetailActivity.this,LoginActivity.class);
				startActivity(mIntent);
			} else {
				// Passes the whole activity object under the same "PlaySend" key that the comment
				// screen uses.
				Intent mIntent = new Intent(PlayActDetailActivity.this,PlayActiveLeaveMsgListActivity.class);
				mIntent.putExtra("PlaySend", mActivesVo);
				startActivity(mIntent);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.play_act_detail);
	}
	/**
	 * Starts true, meaning collapsed, so the first tap on watch_all expands the description. The
	 * local flag in processLogic is a different variable.
	 */
	Boolean flag = true;
	@Override
	protected void findViewById() {
		// Inflated without a parent. Most detail views are looked up inside it, while back, share
		// and the scroll view come from the activity's own layout. processLogic later adds this
		// view to the scroll view.
		view = LayoutInflater.from(this).inflate(R.layout.play_act_detail02,null);
		showImgGy = (ActiveGallery) view.findViewById(R.id.gallery);
		dotImgLayout = (LinearLayout) view.findViewById(R.id.layout_dot);
		backBtn = (Button) findViewById(R.id.btn_back);
		joininBtn = (Button) view.findViewById(R.id.btn_joinin);
		shareBtn = (Button) findViewById(R.id.btn_share);
		commentBtn = (Button) view.findViewById(R.id.btn_comment);
		dateTv = (TextView) view.findViewById(R.id.tv_date);
		regionTv = (TextView) view.findViewById(R.id.tv_region);
		priceTv = (TextView) view.findViewById(R.id.tv_price);
		amountTv = (TextView) view.findViewById(R.id.tv_amount);
		act_explain = (TextView) view.findViewById(R.id.act_explain);
		pullScroll = (PullToRefreshScrollView) findViewById(R.id.scrollView1);
		// The inner ScrollView of the pull-to-refresh wrapper, which becomes the parent of the
		// detail view.
		mScrollView = pullScroll.getRefreshableView();
		containerLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		titleNameTv = (TextView) view.findViewById(R.id.tv_title);
		watch = (TextView) view.findViewById(R.id.watch_detail);
		watch_all=(LinearLayout) view.findViewById(R.id.watch_all);
		watch_iv = (ImageView) view.findViewById(R.id.watch_iv);
		layout_03=(LinearLayout) view.findViewById(R.id.layout_03);
		btMore = (Button) view.findViewById(R.id.bt_more);
		
	}

	@Override
	protected void setListener() {
		// The join button is left out here. It only gets a listener after the activity fetch
		// finishes, so taps before then do nothing.
		backBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		commentBtn.setOnClickListener(this);
		btMore.setOnClickListener(this);
		watch_all.setOnClickListener(this);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void processLogic() {
		userSp = getSharedPreferences(Constant.USERSHAREDPREFERENCES,
				Context.MODE_PRIVATE);
		// The launching Intent must carry extras with a PlayActivitysVo under "to_active". The
		// screen's text fields and both fetches read from it.
		mActivesVo = (PlayActivitysVo) getIntent().getExtras().getSerializable(
				"to_active");
		int type = getIntent().getExtras().getInt("type");
		FenmevelApplication application = (FenmevelApplication) getApplication();
		// When FLAG is true, the play type becomes 0. Otherwise it is type minus 1, so type 3
		// gives 2, and a missing type, read as 0, gives -1.
		boolean flag = getIntent().getExtras().getBoolean("FLAG", false);
		if (flag) {
			application.setPlayType(0);
		} else {
			application.setPlayType(type - 1);
		}
		mInfoVo = (InfoVo) getIntent().getSerializableExtra("info");
		comments = new ArrayList<ActiveQuestionsVo>();
		bitmapUtil = BitmapUtil.create(this);
		PlayactivesList = new ArrayList<PlayActivitysVo>();
		pullScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (Utils.hasNetwork(PlayActDetailActivity.this)) {
					// 获取活动帖子详情
					getActiveInfo(mActivesVo.getId());
					// 获取回复信息
					showCommentsPaging(mActivesVo.getId(), "1","5");

				} else {
					Toast.makeText(PlayActDetailActivity.this,
							getString(R.string.net_unavailable), Toast.LENGTH_SHORT).show();
					pullScroll.onRefreshComplete();
				}
			}
		});
		// Sets up the sharing SDK before the share popup can be opened.
		AbstractWeibo.initSDK(this);
		titleNameTv.setText(mActivesVo.getTitle());
		
		regionTv.setText(mActivesVo.getActive_area());
		priceTv.setText(mActivesVo.getGift_value());
		amountTv.setText(mActivesVo.getGift_num());
		act_explain.setText(mActivesVo.getContent());
		mActiveLeaveMsgAdapter = new ActiveLeaveMsgAdapter(PlayActDetailActivity.this, comments);
		// The initial load runs the same two fetches as a pull. Without a network it only shows a
		// toast.
		if (Utils.hasNetwork(this)) {
		// 获取活动帖子详情
		getActiveInfo(mActivesVo.getId());
		// 获取回复信息
		showCommentsPaging(mActivesVo.getId(), "1","5");
		} else {
		showToast(getString(R.string.net_unavailable));
		}
		// This replaces the listener set above.
		pullScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (Utils.hasNetwork(PlayActDetailActivity.this)) {
					// 获取活动帖子详情
					getActiveInfo(mActivesVo.getId());
					// 获取回复信息
					showCommentsPaging(mActivesVo.getId(), "1",
							"5");
				} else {
					Toast.makeText(PlayActDetailActivity.this,
							getString(R.string.net_unavailable), Toast.LENGTH_SHORT).show();
					pullScroll.onRefreshComplete();
				}
			}
		});
		if (!TextUtils.isEmpty(mActivesVo.getImg_url())) {
			// The activity's image field is converted to an array of URLs, which feeds both the
			// gallery and the full-screen viewer.
			img_url = Utils.getImageURLarray(mActivesVo.getImg_url());
			initActiveImg(img_url);
			showImgGy.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (img_url != null && img_url.length > 0) {
						Intent intent = new Intent(PlayActDetailActivity.this,
								BigImgViewPagerActivity.class);
						intent.putExtra("IMG_ARRAY", img_url);
						// The position is reduced modulo the image count. With 3 images, position
						// 7 opens image 1.
						intent.putExtra("IMG_POS", position % img_url.length);
						intent.putExtra("AUTHOR_NAME", "");
						intent.putExtra("ADD_WATER_MARK", true);
						startActivity(intent);
					}

				}

			});
		}
		// Start and end are parsed and formatted again with the same pattern. parse reads only the
		// leading part, so trailing text such as a time is dropped. If either date fails to parse,
		// the date line is left unset.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date startTime = format.parse(mActivesVo.getStart_date());
			Date endTime = format.parse(mActivesVo.getEnd_date());
			dateTv.setText(format.format(startTime) + " ~ " + format.format(endTime));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// The detail view is added last, after every field is filled. It becomes the single child
		// of the ScrollView.
		view.setLayoutParams(containerLayoutParams);
		mScrollView.addView(view);
	}

	// 初始化活动图片
	private void initActiveImg(final String[] img_url) {
		// 设置宽高为1：1
		showImgGy.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, Utils.getMobileWidth(this)-Utils.dip2px(this, 24)));

		ActiveImgAdapter mAdapter = new ActiveImgAdapter(this, img_url);
		showImgGy.setAdapter(mAdapter);
		// Dots are made only when there are at least two images. The first dot starts as dot_hui
		// and the rest as dot_hei.
		if (img_url.length > 1) {
			dotsIv = new ImageView[img_url.length];
			for (int i = 0; i < img_url.length; i++) {
				dotIv = new ImageView(this);
				dotIv.setLayoutParams(new ViewGroup.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT));// 设置ImageView宽高
				dotsIv[i] = dotIv;// 将ImageView存入数组，便于Gallery联动
				if (i == 0) {
					dotsIv[i].setBackgroundResource(R.drawable.dot_hui);
				} else {
					dotsIv[i].setBackgroundResource(R.drawable.dot_hei);
				}
				dotImgLayout.addView(dotIv);
			}

			showImgGy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// The selected position is reduced modulo the image count to find the active
					// dot. With 4 images, position 6 marks dot 2 as dot_hui and sets every other
					// dot to dot_hei.
					for (int i = 0; i < dotsIv.length; i++) {
						dotsIv[arg2 % img_url.length]
								.setBackgroundResource(R.drawable.dot_hui);
						if (arg2 % img_url.length != i) {
							dotsIv[i].setBackgroundResource(R.drawable.dot_hei);
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}

	}

	// 加入活动
	private void joinActiveInfo(String active_id) {
		// A new task starts only when none is running, so repeated taps during a request are
		// ignored. A fresh task object is made each time because an AsyncTask runs only once.
		if (mJoinActiveAsynTask == null
				|| mJoinActiveAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			mJoinActiveAsynTask = new PlayJoinActiveAsynTask();
			mJoinActiveAsynTask.setListener(mJoinActiveAsynTaskListener);

			TaskParams params = new TaskParams();
			params.put("active_id", active_id);
			mJoinActiveAsynTask.execute(params);
		}
	}

	private TaskListener mJoinActiveAsynTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			showPD("正在提交...");
		}

		@Override
		public void onPostExecute(GenericTask task, Object result) {
			dismissPD();
			// The task result is cast to Boolean. On success the join button loses its listener
			// and shows "已经参加" (already joined), so it cannot be pressed again.
			boolean tempReturn = (Boolean) result;
			if (tempReturn == true) {
				joininBtn.setOnClickListener(null);
				joininBtn.setText("已经参加");
				Toast.makeText(PlayActDetailActivity.this, "参加成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PlayActDetailActivity.this, "参加失败",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public String getName() {
			return "joinActiveInfos";
		}
	};

	// 获取活动信息
	private void getActiveInfo(String active_id) {
		Log.i(TAG, "getActiveInfo::" + active_id);
		if (mGetActiveAsynTask == null
				|| mGetActiveAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetActiveAsynTask = new PlayGetActiveTask();
			mGetActiveAsynTask.setListener(mGetActiveAsynTaskListener);

			TaskParams params = new TaskParams();
			params.put("id", active_id);
			mGetActiveAsynTask.execute(params);
		}
	}

	private TaskListener mGetActiveAsynTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, Object result) {
			Log.i(TAG, "onPostExecute::");
			// Registers the join listener first. The branches below may remove it again, so an
			// activity that was already joined or has ended keeps a dead button.
			joininBtn.setOnClickListener(PlayActDetailActivity.this);
			if (result != null) {
				PlayactivesList = (List<PlayActivitysVo>) result;
				// Only the first element of the result is read. The local variable shadows the
				// field, so mActivesVo keeps the Intent's copy.
				PlayActivitysVo mActivesVo = PlayactivesList.get(0);
				if ("1".equals(mActivesVo.getIs_join())) {
					joininBtn.setOnClickListener(null);
					joininBtn.setText("已经参加");
				}else{
					// An empty string from Utils.isTimeout for the end date selects the ended
					// state, which shows "已经结束" (ended) with no listener. Any other value shows
					// "立刻参加" (join now).
					if(TextUtils.isEmpty(Utils.isTimeout(mActivesVo.getEnd_date()))){//结束的
						joininBtn.setOnClickListener(null);
						joininBtn.setText("已经结束");
					}else{//未结束
						joininBtn.setText("立刻参加");
					}
						
				}
			}
		}
		@Override
		public String getName() {
			return "activeInfos";
		}
	};

	// 获取活动评论
	private void showCommentsPaging(String active_id, String page,
			String max) {
		// Uses the same single-run guard as the other fetches. Only active_id goes into the task
		// parameters.
		if (showCommentsPagingAsynTask == null
				|| showCommentsPagingAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			showCommentsPagingAsynTask = new PlayActiveCommentsAsynTask();
			showCommentsPagingAsynTask.setListener(mPlayCommentsPagingAsynTaskListener);

			TaskParams params = new TaskParams();
			params.put("active_id", active_id);
			showCommentsPagingAsynTask.execute(params);
		}
	}

	private TaskListener mPlayCommentsPagingAsynTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, Object result) {
			if (result != null) {
				ArrayList<PlayActiveQuestionsVo> pagingDataList=(ArrayList<PlayActiveQuestionsVo>) result;
				// The more button is made visible once a fetch returns five or more comments.
				// Nothing here hides it again.
				if (pagingDataList.size() >= 5) {
					btMore.setVisibility(View.VISIBLE);
				}
				if (pagingDataList != null) {
	                // Hands the list to the Handler, which builds the preview rows.
	                Message msg = Message.obtain();
					msg.obj = pagingDataList;
					msg.what = INFLATE;
					mHandler.sendMessage(msg);
				}
			}

			// Ends the pull-to-refresh spinner whether or not comments arrived, so a failed fetch
			// does not leave it spinning.
			pullScroll.onRefreshComplete();
		}

		@Override
		public String getName() {
			return "showCommentsPaging";
		}
	};

	/**
	 * Opens the URL, connects and decodes the stream into a Bitmap on the calling thread. It
	 * returns null when the URL is malformed, on an I/O failure, or when decoding fails. Because
	 * it blocks on network access, it must not run on the main thread.
	 */
	private Bitmap loadImage(String imgUrl) {
		URL url;
		Bitmap bitmap = null;
		try {
			url = new URL(imgUrl);
			URLConnection conn = url.openConnection();
			conn.connect();
			BufferedInputStream bis = new BufferedInputStream(
					conn.getInputStream());
			bitmap = BitmapFactory.decodeStream(bis);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

}
