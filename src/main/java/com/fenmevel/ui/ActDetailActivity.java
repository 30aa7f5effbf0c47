/*
 * Shows the detail screen for one activity that arrives as the serialized "to_active" extra.
 * Fields are first filled from that object, then three async tasks fetch fresh details, the first
 * comment page and, on tap, a join request. The task listeners either update the join button
 * directly or post messages to mHandler, which rebuilds the organizer avatars and the comment rows
 * on the main thread. Most widgets live in a separately inflated body view, which processLogic
 * fills and then adds to the pull-to-refresh scroll view. findViewById must therefore run before
 * setListener and processLogic. The avlist and comments lists are shared between the task
 * listeners and the handler.
 */
package com.fenmevel.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenmevel.R;
import com.fenmevel.adapter.ActiveImgAdapter;
import com.fenmevel.adapter.ActiveLeaveMsgAdapter;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.model.ActiveQuestionsVo;
import com.fenmevel.model.ActivesVo;
import com.fenmevel.model.InfoVo;
import com.fenmevel.model.OrganizersVo;
import com.fenmevel.model.ReplyActiveQuestionsVo;
import com.fenmevel.model.UserVo;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.GetActiveAsynTask;
import com.fenmevel.task.JoinActiveAsynTask;
import com.fenmevel.task.ShowActiveCommentsAsynTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.util.Constant;
import com.fenmevel.util.LogUtil;
import com.fenmevel.util.Utils;
import com.fenmevel.view.ActSharePopMenu;
import com.fenmevel.view.ActiveGallery;
import com.fenmevel.view.PullToRefreshBase;
import com.fenmevel.view.PullToRefreshScrollView;
import com.squareup.picasso.Picasso;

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

/**
 * onClick overrides a handler inherited from BaseActivity, and setListener registers this activity
 * itself as the click listener for its buttons, so every tap on those controls is routed through
 * the switch in onClick by view id.
 */
public class ActDetailActivity extends BaseActivity {

    private static final int CHANGE_BANNER = 1;
    private static final String TAG = "ActDetailActivity";
    private Button backBtn;
    private Button joininBtn;
    private Button shareBtn;
    private Button commentBtn;
    private ActivesVo mActivesVo;

    private TextView act_explain;
    private TextView titleNameTv;
    private TextView dateTv;
    private TextView priceTv;
    private TextView amountTv;
    private TextView regionTv;
    private TextView watch;
    private LinearLayout watch_all;
    private ImageView watch_iv;
    private TextView org;
    private TextView iv_classify_fangge;
    private LinearLayout layout_1;
    private LinearLayout layout_2;
    private LinearLayout layout_3;
    private LinearLayout layout_4;
    private LinearLayout layout_5;
    private LinearLayout layout_6;
    private LinearLayout layout_03;

    private ActSharePopMenu mSharePopMenu;
    /**
     * Request code passed to SendCommentActivity; onActivityResult matches it to decide that a new
     * comment was posted and the screen should reload.
     */
    private static final int LEAVE_MSG_CODE = 1;

    private ShowActiveCommentsAsynTask showCommentsPagingAsynTask;
    /**
     * Holds the last page returned by the comment task; its size decides whether the button for
     * the full comment list is shown.
     */
    private List<ActiveQuestionsVo> pagingDataList;
    private ActiveLeaveMsgAdapter mActiveLeaveMsgAdapter;

    private JoinActiveAsynTask mJoinActiveAsynTask;
    private GetActiveAsynTask mGetActiveAsynTask;
    private InfoVo mInfoVo;
    /**
     * The comment list shared with the handler via the INFLATE message; it is cleared and refilled
     * on each comment result, so it only ever holds the latest page.
     */
    private List<ActiveQuestionsVo> comments;

    /**
     * Body layout inflated from ui_act_detail02 without a parent; most widgets are looked up
     * through it, and it is attached to the scroll view only at the end of processLogic.
     */
    private View view;

    private PullToRefreshScrollView pullScroll;
    private ScrollView mScrollView;
    private Button btMore;
    private BitmapUtil bitmapUtil;
    private ActiveGallery showImgGy;

    private SharedPreferences userSp;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        // The join button has no listener until the activity details arrive, so this branch is
        // reachable only after that task has finished. A missing user_id in preferences sends the
        // user to log in instead of joining.
        case R.id.btn_joinin:
            if (TextUtils.isEmpty(userSp.getString("user_id", ""))) {
                Intent mIntent = new Intent(this, LoginActivity.class);
                startActivity(mIntent);
            } else {
                Utils.setStatisticsClick("activity", "joinClick", mActivesVo.getActive_id());
                joinActiveInfo(mActivesVo.getActive_id());
            }
            break;
        // Posting a comment is started for a result, so a successful post comes back through
        // onActivityResult with LEAVE_MSG_CODE and triggers a reload.
        case R.id.btn_comment:
            LogUtil.i("user", userSp.getString("user_id", ""));
            if (TextUtils.isEmpty(userSp.getString("user_id", ""))) {
                Intent mIntent = new Intent(this, LoginActivity.class);
                startActivity(mIntent);
            } else {
                Utils.setStatisticsClick("activity", "replyClick", mActivesVo.getActive_id());
                Intent intent = new Intent(this, SendCommentActivity.class);
                intent.putExtra("active_id", mActivesVo.getActive_id());
                startActivityForResult(intent, LEAVE_MSG_CODE);
            }
            break;
        // Builds a share payload from the current activity: title and id are copied, author and
        // content are left empty, and the image URL falls back to an empty string. The popup is
        // created once and reused, with setInfoVo swapping in the new payload before it is shown
        // under the scroll view.
        case R.id.btn_share:
                InfoVo mInfoVo = new InfoVo();
                mInfoVo.setTitle(mActivesVo.getActive_name());
                mInfoVo.setInfo_id(mActivesVo.getActive_id());
                mInfoVo.setAuthor_name("");
                mInfoVo.setContent("");
                if (!TextUtils.isEmpty(mActivesVo.getImg_url())) {
                    mInfoVo.setImg_url(mActivesVo.getImg_url());
                } else {
                    mInfoVo.setImg_url("");
                }
                if (mInfoVo != null) {
                    if (mSharePopMenu == null) {
                        mSharePopMenu = new ActSharePopMenu(this, mInfoVo);
                    } else {
                        mSharePopMenu.setInfoVo(mInfoVo);
                    }
                    mSharePopMenu.showAsDropDown(mScrollView);
                }
            break;
        // Toggles the description between collapsed and expanded; flag true means collapsed.
        // Expanding clears the ellipsis, and setSingleLine(false) lets the text use as many lines
        // as it needs. Collapsing restores the four-line clamp with an ellipsis at the end.
        case R.id.watch_all:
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
        // Opens the full comment list for this activity, but only for a logged-in user; otherwise
        // the login screen is shown.
        case R.id.bt_more:
            if (TextUtils.isEmpty(userSp.getString("user_id", ""))) {
                Intent mIntent = new Intent(this, LoginActivity.class);
                startActivity(mIntent);
            } else {
                Intent mIntent = new Intent(this, ActiveLeaveMsgListActivity.class);
                mIntent.putExtra("active_id", mActivesVo.getActive_id());
                startActivity(mIntent);
            }
            break;
        }
    }

    /**
     * Image URLs split out of the activity's image field; the gallery click handler uses its
     * length to map the gallery position back to an image index.
     */
    private String[] img_url;

    private List<ActivesVo> ActivesList;
    /**
     * One dot per gallery image; created only when there is more than one image.
     */
    private ImageView[] dotsIv;
    private LinearLayout dotImgLayout;
    private ImageView dotIv;
    /**
     * Message codes for mHandler: FLUSH_ORG redraws the organizer avatars, INFLATE rebuilds the
     * comment rows.
     */
    private final int FLUSH_ORG = 99;
    private final int INFLATE = 98;

    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main thread's looper. The listeners send their results here so that view changes run in
     * handleMessage.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case FLUSH_ORG:
                // Replaces avlist with the list carried by the message before redrawing, so
                // showOrg always draws what the listener parsed.
                avlist = (List<OrganizersVo>) msg.obj;
                showOrg();
                break;
            case INFLATE:
                // Old rows are removed first so that repeated refreshes do not stack duplicate
                // comments. Each row is then freshly inflated and filled by getView with its
                // index.
                layout_03.removeAllViews();
                List<ActiveQuestionsVo> activeQuestionsList = (List<ActiveQuestionsVo>) msg.obj;
                for (int i = 0; i < activeQuestionsList.size(); i++) {
                    View item = View.inflate(ActDetailActivity.this, R.layout.actdetail_leave_msg_item, null);
                    View view = getView(i, item, activeQuestionsList);
                    layout_03.addView(view);
                }

                break;
            }
        };
    };
    private List<OrganizersVo> avlist;



    /**
     * Clears the six organizer slots and creates one avatar per non-null organizer. Each avatar is
     * a square of one eighth of the screen width, so a 1080-pixel-wide screen gives 135-pixel
     * avatars. The head drawable shows until Picasso loads the sized URL. Only indexes 0 to 5 are
     * attached to a slot, and a null entry still uses up its index, which leaves that slot empty.
     */
    private void showOrg() {
        layout_1.removeAllViews();
        layout_2.removeAllViews();
        layout_3.removeAllViews();
        layout_4.removeAllViews();
        layout_5.removeAllViews();
        layout_6.removeAllViews();
        if (avlist != null && avlist.size()>0) {

        for (int i = 0; i < avlist.size(); i++) {
            OrganizersVo organizersVo = avlist.get(i);

            if (organizersVo != null) {
                String avata_url = organizersVo.getAvata_url();
                final String user_id = organizersVo.getUser_id();
                ImageView image = new ImageView(this);
                image.setImageResource(R.drawable.head);
                int screenWidth = Utils.getMobileWidth(this);
                int itemWidth = screenWidth / 8;
                int screenHeight = Utils.getMobileHeight(this);
                int i1 = screenHeight / 13;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, itemWidth);
                image.setLayoutParams(lp);
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if (avata_url != null) {
                    Picasso.with(context).load(Utils.getCustomheightImgUrl(avata_url, itemWidth)).into(image);
                }
                // the first six organizers each go into their own slot
                if (i == 0) {
                    layout_1.addView(image, lp);
                } else if (i == 1) {
                    layout_2.addView(image, lp);
                } else if (i == 2) {
                    layout_3.addView(image, lp);
                } else if (i == 3) {
                    layout_4.addView(image, lp);
                } else if (i == 4) {
                    layout_5.addView(image, lp);
                } else if (i == 5) {
                    layout_6.addView(image, lp);
                }

                // The organizer's user_id is captured as a final local, so each avatar opens the
                // guest homepage of its own organizer.
                image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ActDetailActivity.this, GuestHomepageActivity.class);
                        intent.putExtra("user_id", user_id);
                        startActivity(intent);

                    }
                });
            }
        }
        }


    }

    /**
     * Starts true because the description begins clamped to four lines in processLogic.
     */
    Boolean flag = true;

    /**
     * Shows a progress dialog while joining. A true result removes the button listener so the user
     * cannot join twice and switches the label; any other result only shows a failure toast.
     */
    private TaskListener mJoinActiveAsynTaskListener = new TaskAdapter() {

        @Override
        public void onPreExecute(GenericTask task) {
            showPD("正在提交...");
        }

        @Override
        public void onPostExecute(GenericTask task, Object result) {
            dismissPD();
            Boolean result2 = (Boolean) result;
            if (result2) {
                joininBtn.setOnClickListener(null);
                joininBtn.setText("已经参加");
                Toast.makeText(ActDetailActivity.this, "参加成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ActDetailActivity.this, "参加失败", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public String getName() {
            return "joinActiveInfos";
        }

    };

    /**
     * Receives the fresh activity details; only the first element of the result list is read. The
     * join listener is attached first, and the branches below may remove it again. The organizers
     * JSON is parsed into avlist, saved locally under "activeInfos" when non-empty, and posted as
     * FLUSH_ORG. If the organizers field is empty, avlist keeps its previous contents.
     */
    private TaskListener mGetActiveAsynTaskListener = new TaskAdapter() {

        @Override
        public void onPostExecute(GenericTask task, Object result) {
            joininBtn.setOnClickListener(ActDetailActivity.this);
            if (result != null) {
                ActivesList = (List<ActivesVo>) result;
                // This local shadows the mActivesVo field. The fresh copy decides the end state
                // and the joined state below, while the field keeps the object from the intent,
                // which is still used for ids and sharing.
                ActivesVo mActivesVo = ActivesList.get(0);

                String organizers = mActivesVo.getOrganizers();
                if (!TextUtils.isEmpty(organizers)) {
                    avlist = JSON.parseArray(organizers, OrganizersVo.class);
                }
                if (avlist != null && avlist.size() > 0) {
                    String mColumnListJson = JSONArray.toJSONString(avlist);
                    Utils.saveJsontoLocal(ActDetailActivity.this, mColumnListJson, "activeInfos");
                }
                Message msg = Message.obtain();
                msg.obj = avlist;
                msg.what = FLUSH_ORG;
                mHandler.sendMessage(msg);

                // 判断是否超时
                if (TextUtils.isEmpty(Utils.isTimeout(mActivesVo.getEnd_date()))) {
                    joininBtn.setOnClickListener(null);
                    joininBtn.setText("已经结束");
                } else {
                    // An is_join value of "1" marks the current user as already joined, so the
                    // button becomes inert. Otherwise it keeps the listener attached above and
                    // offers to join.
                    if ("1".equals(mActivesVo.getIs_join())) {
                        joininBtn.setOnClickListener(null);
                        joininBtn.setText("已经参加");
                    } else {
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

    /**
     * Fills comments with the latest page and posts INFLATE. A page of five or more, which matches
     * the page size of "5" that callers request, reveals the button for the full comment list;
     * once shown it stays visible on later refreshes. The pull-to-refresh spinner is stopped even
     * when the result is null.
     */
    private TaskListener mShowCommentsPagingAsynTaskListener = new TaskAdapter() {

        @Override
        public void onPostExecute(GenericTask task, Object result) {
            if (result != null) {
                pagingDataList = (List<ActiveQuestionsVo>) result;
                if (pagingDataList.size() >= 5) {
                    btMore.setVisibility(View.VISIBLE);
                }
                comments.clear();
                comments.addAll(pagingDataList);
                Message msg = Message.obtain();
                msg.obj = comments;
                msg.what = INFLATE;
                mHandler.sendMessage(msg);

            }
            pullScroll.onRefreshComplete();
        }

        @Override
        public String getName() {
            return "showCommentsPaging";
        }

    };

    /**
     * Fills one inflated comment row from lists.get(position) and wires its clicks. It is called
     * directly by the INFLATE branch of mHandler, not by an adapter. The returned view is the same
     * one that was passed in.
     */
    public View getView(final int position, View view, List<ActiveQuestionsVo> lists) {
        final ImageView avataIv;
        final ImageView picIv;
        final TextView usernameTv;
        final TextView dateTv;
        final TextView contentTv;
        final TextView replayTv;

        avataIv = (ImageView) view.findViewById(R.id.iv_avata);
        picIv = (ImageView) view.findViewById(R.id.iv_pic);
        usernameTv = (TextView) view.findViewById(R.id.tv_username);
        dateTv = (TextView) view.findViewById(R.id.tv_date);
        contentTv = (TextView) view.findViewById(R.id.tv_content);
        replayTv = (TextView) view.findViewById(R.id.tv_reply);
        ActiveQuestionsVo questionsVo = lists.get(position);
        final String message = questionsVo.getMessage();
        final String img_url = questionsVo.getImg_url();
        // A comment without a user leaves the avatar and name untouched, and tapping the avatar
        // then passes a null user_id to the guest homepage.
        final String user_id = questionsVo.getUser() != null ? questionsVo.getUser().getUser_id() : null;
        UserVo user = questionsVo.getUser();
        String reply_questionStr = questionsVo.getReply_active_question();
        final String username = user != null ? user.getUsername() : null;
        if (user != null) {
            String avata_url = user.getAvata_url();
            Picasso.with(context).load(Utils.getCustomWidthImgUrl(avata_url, 100, false)).into(avataIv);
            usernameTv.setText(username);

        }

        String time_stamp = questionsVo.getTimestamp();
        // reply_active_question is a JSON array string, and only its first reply is shown. When
        // the array is empty or its first entry is null, the reply view keeps the visibility it
        // had in the inflated layout.
        if (!TextUtils.isEmpty(reply_questionStr)) {
            List<ReplyActiveQuestionsVo> replyQuestionList = JSON.parseArray(reply_questionStr, ReplyActiveQuestionsVo.class);
            if (replyQuestionList != null && replyQuestionList.size() > 0) {
                ReplyActiveQuestionsVo replyQuestionsVo = (ReplyActiveQuestionsVo) replyQuestionList.get(0);
                if (replyQuestionsVo != null) {
                    String reply_message = replyQuestionsVo.getMessage();
                    if (reply_message != null) {
                        replayTv.setVisibility(View.VISIBLE);
                        replayTv.setText(reply_message);
                    } else {
                        replayTv.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            replayTv.setVisibility(View.GONE);
        }
        if (time_stamp != null) {
            // The raw timestamp is converted by Utils.covertTimeToUsFormat; a null timestamp
            // leaves the date view as inflated.
            dateTv.setText(Utils.covertTimeToUsFormat(time_stamp));
        }
        contentTv.setText(message);

        if (img_url != null) {
            picIv.setVisibility(View.VISIBLE);
            Picasso.with(context).load(Utils.getCustomheightImgUrl(img_url, 200)).into(picIv);
            int width = Utils.getImageWidth(img_url);
            int height = Utils.getImageheight(img_url);

            // fixed height of 200, width scaled to keep the aspect ratio
            LinearLayout.LayoutParams picLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200);
            // Width and height are read from the image URL by Utils, and the height is fixed at
            // 200. For an 800 by 600 image, 800 * 200 / 600 gives 266 with integer division.
            picLayoutParams.width = width * 200 / height;
            picIv.setLayoutParams(picLayoutParams);
        } else {
            picIv.setVisibility(View.GONE);
        }
        avataIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActDetailActivity.this, GuestHomepageActivity.class);
                intent.putExtra("user_id", user_id);
                startActivity(intent);
            }
        });
        // Opens the picture in the full-screen viewer as a one-element array. The author name is
        // added only when present, and the watermark flag is always set.
        picIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] imgURLarray = { img_url };
                Intent mIntent = new Intent(ActDetailActivity.this, BigImgViewPagerActivity.class);
                mIntent.putExtra("IMG_ARRAY", imgURLarray);
                if (!TextUtils.isEmpty(username)) {
                    mIntent.putExtra("AUTHOR_NAME", username);
                }
                mIntent.putExtra("ADD_WATER_MARK", true);
                startActivity(mIntent);
            }
        });

        return view;
    }

    /**
     * The activity root holds the back and share buttons and the pull-to-refresh scroll view; the
     * body is inflated separately in findViewById.
     */
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.ui_act_detail);
    }

    @Override
    protected void findViewById() {
        // Back, share and the scroll view come from the activity layout through the activity's
        // findViewById, while every other widget is searched inside the detached body view.
        view = LayoutInflater.from(this).inflate(R.layout.ui_act_detail02, null);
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
        titleNameTv = (TextView) view.findViewById(R.id.tv_title);
        watch = (TextView) view.findViewById(R.id.watch_detail);
        watch_all = (LinearLayout) view.findViewById(R.id.watch_all);
        watch_iv = (ImageView) view.findViewById(R.id.watch_iv);
        org = (TextView) view.findViewById(R.id.org);
        iv_classify_fangge = (TextView) view.findViewById(R.id.iv_classify_fangge);
        // Draws this label in bold through the paint, without needing a bold typeface.
        iv_classify_fangge.getPaint().setFakeBoldText(true);
        layout_1 = (LinearLayout) view.findViewById(R.id.layout_1);
        layout_2 = (LinearLayout) view.findViewById(R.id.layout_2);
        layout_03 = (LinearLayout) view.findViewById(R.id.layout_03);
        layout_3 = (LinearLayout) view.findViewById(R.id.layout_3);
        layout_4 = (LinearLayout) view.findViewById(R.id.layout_4);
        layout_5 = (LinearLayout) view.findViewById(R.id.layout_5);
        layout_6 = (LinearLayout) view.findViewById(R.id.layout_6);

        btMore = (Button) view.findViewById(R.id.bt_more);
        pullScroll = (PullToRefreshScrollView) findViewById(R.id.scrollView1);
        // The inner ScrollView hosts the body view and also anchors the share popup.
        mScrollView = pullScroll.getRefreshableView();
        // Applied to the body just before it is added, so it fills the width and wraps its height.
        containerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    FrameLayout.LayoutParams containerLayoutParams;

    @Override
    protected void setListener() {
        backBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        commentBtn.setOnClickListener(this);
        btMore.setOnClickListener(this);
        watch_all.setOnClickListener(this);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void processLogic() {

        // User preferences are kept in a field because every login check in onClick reads user_id
        // from them.
        userSp = getSharedPreferences(Constant.USERSHAREDPREFERENCES, MODE_PRIVATE);

        // getExtras() must be non-null and carry "to_active", since every later step reads
        // mActivesVo.
        mActivesVo = (ActivesVo) getIntent().getExtras().getSerializable("to_active");
        mInfoVo = (InfoVo) getIntent().getSerializableExtra("info");
        comments = new ArrayList<ActiveQuestionsVo>();
        bitmapUtil = BitmapUtil.create(this);
        ActivesList = new ArrayList<ActivesVo>();
        avlist=new ArrayList<OrganizersVo>();
        // Pull-to-refresh reloads the details and the first page of five comments by active id.
        // Without network the spinner is stopped here at once; otherwise the comment listener
        // stops it when its task finishes.
        pullScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Utils.hasNetwork(ActDetailActivity.this)) {
                    long timeStart = System.currentTimeMillis();
                    getActiveInfo(mActivesVo.getActive_id());
                    showCommentsPaging(mActivesVo.getActive_id(), "1", "5");
                    long timeEnd = System.currentTimeMillis();
                    if (timeEnd - timeStart >= 10000) {
                        Toast.makeText(ActDetailActivity.this, "网络不给力~~", Toast.LENGTH_SHORT).show();
                        pullScroll.onRefreshComplete();
                    }
                } else {
                    Toast.makeText(ActDetailActivity.this, ActDetailActivity.this.getString(R.string.net_unavailable), Toast.LENGTH_SHORT)
                            .show();
                    pullScroll.onRefreshComplete();
                }
            }
        });

        // ShareSDK is initialised here so that the share popup can be used later.
        ShareSDK.initSDK(this);

        titleNameTv.setText(mActivesVo.getActive_name());
        regionTv.setText(mActivesVo.getActive_area());
        priceTv.setText(mActivesVo.getGift_value());
        amountTv.setText(mActivesVo.getGift_num());
        act_explain.setText(mActivesVo.getActive_desc());
        // Posted so that it runs after layout, when getLineCount reflects the real wrapping. With
        // four lines or fewer the expand control is hidden; longer text is clamped to four lines
        // to match flag's collapsed state.
        act_explain.post(new Runnable() {
            @Override
            public void run() {
                int lineCount = act_explain.getLineCount();
                if (lineCount <= 4) {
                    watch_all.setVisibility(View.GONE);
                } else {
                    act_explain.setLines(4);
                }
            }
        });
        mActiveLeaveMsgAdapter = new ActiveLeaveMsgAdapter(this, comments);

        // The first load prefers getActive_id and falls back to getId when that is null or empty.
        // Later refreshes and the reload after a comment use getActive_id only.
        if (Utils.hasNetwork(this)) {
            // 加载活动详情
            if (mActivesVo.getActive_id() != null && !TextUtils.isEmpty(mActivesVo.getActive_id())) {
                getActiveInfo(mActivesVo.getActive_id());
                showCommentsPaging(mActivesVo.getActive_id(), "1", "5");
            } else {
                getActiveInfo(mActivesVo.getId());
                showCommentsPaging(mActivesVo.getId(), "1", "5");
            }

        } else {
            showToast(getString(R.string.net_unavailable));
        }

        // 加载活动展示图片
        if (!TextUtils.isEmpty(mActivesVo.getImg_url())) {
            img_url = Utils.getImageURLarray(mActivesVo.getImg_url());
            initActiveImg(img_url);
            showImgGy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (img_url != null && img_url.length > 0) {
                        Intent intent = new Intent(ActDetailActivity.this, BigImgViewPagerActivity.class);
                        intent.putExtra("IMG_ARRAY", img_url);
                        // Positions start far into the gallery, so the index wraps by the image
                        // count; with 3 images, position 1502 opens image 2.
                        intent.putExtra("IMG_POS", position % img_url.length);
                        intent.putExtra("AUTHOR_NAME", "");
                        intent.putExtra("ADD_WATER_MARK", true);
                        startActivity(intent);
                    }
                }
            });

        }
         // Both dates are parsed as yyyy-MM-dd and formatted back the same way. Any text after the
         // day is ignored by parse and dropped from the display, and a parse failure leaves the
         // date view unchanged.
         SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
         try {
         if (mActivesVo != null && mActivesVo.getStart_date() != null && mActivesVo.getEnd_date() != null) {
         Date startTime = format.parse(mActivesVo.getStart_date());
         Date endTime = format.parse(mActivesVo.getEnd_date());
         dateTv.setText(format.format(startTime) + " ~ " +
         format.format(endTime));
         }
         } catch (ParseException e1) {
         e1.printStackTrace();
         }
        // The body is attached last, after all of its widgets have been filled.
        view.setLayoutParams(containerLayoutParams);
        mScrollView.addView(view);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sizes the gallery to the screen width minus 24 dp, converted by Utils.dip2px, which makes it
     * nearly square, then installs the image adapter. With several images it adds the dots and
     * starts in the middle of the gallery.
     */
    private void initActiveImg(String[] img_url) {
        showImgGy.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getMobileWidth(this) - Utils.dip2px(this, 24)));
        ActiveImgAdapter mAdapter = new ActiveImgAdapter(this, img_url);
        showImgGy.setAdapter(mAdapter);

        if (img_url.length > 1) {
            dotsIv = new ImageView[img_url.length];
            for (int i = 0; i < img_url.length; i++) {
                dotIv = new ImageView(this);
                dotIv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                dotsIv[i] = dotIv;
                // 设置选中图片
                if (i == 0) {
                    // The first dot starts in the selected look because the initial selection
                    // below lands on image 0.
                    dotsIv[i].setBackgroundResource(R.drawable.dot_hui);
                } else {
                    // 初始化未选中图片
                    dotsIv[i].setBackgroundResource(R.drawable.dot_hei);
                }
                dotImgLayout.addView(dotIv);
            }
            showImgGy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Marks the dot at arg2 modulo the image count as selected and resets every
                    // other dot. With 3 images, position 1501 selects dot 1.
                    for (int i = 0; i < dotsIv.length; i++) {
                        dotsIv[arg2 % img_url.length].setBackgroundResource(R.drawable.dot_hui);
                        if ((arg2 % img_url.length) != i) {
                            dotsIv[i].setBackgroundResource(R.drawable.dot_hei);
                        }
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // start far into the list so the gallery can be scrolled both ways
            showImgGy.setSelection(img_url.length * 500, false);
        }
    }

    /**
     * A new task is created for every run because an AsyncTask can execute only once. A call made
     * while the previous join task is still RUNNING is dropped.
     */
    private void joinActiveInfo(String active_id) {
        if (mJoinActiveAsynTask == null || mJoinActiveAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
            mJoinActiveAsynTask = new JoinActiveAsynTask();
            mJoinActiveAsynTask.setListener(mJoinActiveAsynTaskListener);
            TaskParams params = new TaskParams();
            params.put("active_id", active_id);
            mJoinActiveAsynTask.execute(new TaskParams[] { params });
        }
    }

    /**
     * Same guard as the join task: a refresh requested while a details fetch is running is
     * ignored, and the running task's result is used instead.
     */
    private void getActiveInfo(String active_id) {
        if (mGetActiveAsynTask == null || mGetActiveAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
            mGetActiveAsynTask = new GetActiveAsynTask();
            mGetActiveAsynTask.setListener(mGetActiveAsynTaskListener);
            TaskParams params = new TaskParams();
            params.put("active_id", active_id);
            mGetActiveAsynTask.execute(new TaskParams[] { params });
        }
    }

    /**
     * Page and page size are passed as strings; every caller here requests page "1" with "5"
     * items, which is the threshold the comment listener compares against.
     */
    private void showCommentsPaging(String active_id, String page, String max) {
        if (showCommentsPagingAsynTask == null || showCommentsPagingAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
            showCommentsPagingAsynTask = new ShowActiveCommentsAsynTask();
            showCommentsPagingAsynTask.setListener(mShowCommentsPagingAsynTaskListener);
            TaskParams params = new TaskParams();
            params.put("active_id", active_id);
            params.put("page", page);
            params.put("max", max);
            showCommentsPagingAsynTask.execute(new TaskParams[] { params });
        }
    }

    /**
     * Opens a network connection and decodes the stream synchronously, so it belongs off the main
     * thread. A malformed URL or an I/O failure is logged and yields null, as does a stream that
     * BitmapFactory cannot decode.
     */
    private Bitmap loadImage(String imgUrl) {
        URL url;
        Bitmap bitmap = null;
        try {
            url = new URL(imgUrl);
            URLConnection conn = url.openConnection();
            conn.connect();
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
            bitmap = BitmapFactory.decodeStream(bis);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Reloads the details and the first comment page only when SendCommentActivity returns
     * RESULT_OK with a non-null "active_question" extra; without network it shows a toast and
     * stops the spinner instead.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case LEAVE_MSG_CODE:
                ActiveQuestionsVo ActivesVo = (ActiveQuestionsVo) data.getSerializableExtra("active_question");
                if (ActivesVo != null) {
                    if (Utils.hasNetwork(this)) {
                        getActiveInfo(mActivesVo.getActive_id());
                        showCommentsPaging(mActivesVo.getActive_id(), "1", "5");
                    } else {
                        Toast.makeText(this, getString(R.string.net_unavailable), Toast.LENGTH_SHORT).show();
                        pullScroll.onRefreshComplete();
                    }
                }
                break;
            }
        }
    }
}
