/*
 * Shows the signed-in user's profile screen: a header filled from cached shared-preference values,
 * and one list that switches between three tabs (recent chats, the user's own articles, favorites)
 * by swapping adapters on a pull-to-refresh list with a pinned copy of the tab bar. Background
 * tasks fetch articles, favorites and profile data; their listeners replace or append list data,
 * remove the paging footer and set the shared `loadfinish` flag, which the scroll listener reads
 * to request the next page once the last row is visible. A pool thread started in onResume reads
 * message and notification counts and recent chats from the DAOs and hands them to `mHandler`,
 * while a broadcast receiver applies incoming messages live. The avatar flow runs camera or
 * gallery, then a crop activity, then re-encodes the bitmap, saves it to the disk cache and
 * uploads it on a pool thread. Static flags here and in Constant, read in onResume, decide whether
 * the screen reinitialises or reloads.
 */
package com.fenmevel.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenmevel.R;
import com.fenmevel.adapter.MessageAdapter;
import com.fenmevel.adapter.UerCenterAdapter;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.db.MessageDao;
import com.fenmevel.db.MessageRecentDao;
import com.fenmevel.model.InfoVo;
import com.fenmevel.model.MessageVo;
import com.fenmevel.model.UserVo;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.ShowMyFavoriteAsynTask;
import com.fenmevel.task.ShowUserInfoAsynTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.task.UserTimelineAsynTask;
import com.fenmevel.util.AnimCommon;
import com.fenmevel.util.Constant;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;
import com.fenmevel.util.ThreadPoolManager;
import com.fenmevel.util.Utils;
import com.fenmevel.view.PullToRefreshBase;
import com.fenmevel.view.PullToRefreshWithPinnedHeaderListView;
import com.fenmevel.view.UserCenterPinnedHeaderListView;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the pinned-header listener so the list view can report through getPinnedHeaderState
 * whether the pinned tab bar should be visible. setListener registers this activity as the click
 * listener for both the header tabs and their pinned copies, so every click lands in onClick.
 */
public class UserCenterActivity extends BaseActivity implements UserCenterPinnedHeaderListView.PinnedHeaderListener

{
    private static final String TAG = UserCenterActivity.class.getSimpleName();
    private static int new_notification_count;// 新通知 红色的0~?
    /**
     * Static, so it outlives this instance. onResume reruns dataInit and drops both content
     * adapters only while this is false; dataInit toggles it at its end.
     */
    public static boolean isInitSuc = false;
    public static boolean isNeedRefresh = false;
    /**
     * When true, onResume reloads the user name and bio from preferences, then toggles it back to
     * false.
     */
    public static boolean isUserInfoUpdated = false;
    /**
     * Created lazily on the first click of the article or favorites tab; onResume resets both to
     * null before it reruns dataInit, so the next tab visit creates a new adapter and refetches
     * page 1.
     */
    private UerCenterAdapter mArticleAdapter, mFavorAdapter;
    private Button mBackBtn, mSettingBtn;
    private TextView mMsgCountTv, mCollectCountTv, mFollowedCountTv, mArticalTv, mAuthorTv, mAuthenticationInfoTv, mTitleNameTv,
            mMsgCountPinnedTv, mCollectCountPinnedTv, mFollowedCountPinnedTv, mArticalPinnedTv;
    private ImageView mAvataIv, mAddvIv;
    private RelativeLayout mNotificationLayout, mContacterLayout, mInviteLayout, mSearchLayout, rl_send_error;
    private LinearLayout mAuthenticationLayout, mMsgLayout, mCreateArticalLayout, mCollectCountLayout, mFollowedCountLayout, mMsgPinnedLayout,
            mCreateArticalPinnedLayout, mCollectCountPinnedLayout, mFollowedCountPinnedLayout;
    private LinearLayout headerMsgLayout, mPinnnedHeaderLayout;
    private TextView mApply4VBtn, tv_send_error;
    private UserCenterPinnedHeaderListView mArticleLv; // 我的文章列表文件
    private PullToRefreshWithPinnedHeaderListView mPullToRefreshWithPinnedHeaderListView;
    private TextView noticeNum; // 上面的通知 有几条
    private MessageAdapter messageAdapter;
    /**
     * Mirrors the visibility of headerMsgLayout, so tab clicks change that view only when the
     * state actually changes.
     */
    private boolean isMsgHeaderShow = true; // 消息header是否显示？
    /**
     * processLogic toggles this from false to true; onResume runs its reload checks only when it
     * is true.
     */
    private boolean isOnRestart = false;
    // 分页
    private boolean loadfinish = true;
    /**
     * This page size must match the server's page size. The paging math in ScrollListener and the
     * full-page checks rely on it.
     */
    private final int ONE_PAGE_DATA_NUM = 10;
    /**
     * Header holds the profile and tab bar and is added as list position 0; footer is the paging
     * indicator, added by the scroll listener while a page loads and removed when a task returns.
     */
    private View header, footer;
    private ShowMyFavoriteAsynTask mMyFavoriteTask;
    private ShowUserInfoAsynTask mShowUserInfoTask;
    private UserTimelineAsynTask mUserTimelineTask;
    /**
     * Loaded from shared preferences in dataInit; user_id is null if it was never stored.
     * need_confication equal to "1" selects the authenticated layout.
     */
    private String user_id, user_avata, user_cover, need_confication;
    /**
     * Rows of the article and favorites tabs. Refresh results replace them, paging results are
     * appended, and onDestroy writes any non-empty list to local JSON.
     */
    private List<InfoVo> createInfoList, favoriteInfoList;
    private SharedPreferences userSp;
    /**
     * Keeps the scroll listener from paging until a first article or favorites result has arrived.
     */
    private boolean is_ListView_Init_Finished = false;
    private ScrollListener mScrollListener;
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to route
     * the camera, gallery and crop results.
     */
    private static final int REQUEST_AVATA_PHOTO = 0;// 相册
    private static final int REQUEST_AVATA_CAMERA = 1;// 照相
    private static final int REQUEST_AVATA_CUT = 4;
    private static final int REQUEST_COVER_CUT = 20;
    private int mobile_width;
    private BitmapUtil bitmapUtil;
    private AlertDialog mAlertDialog;
    /**
     * Absolute path of the saved avatar JPEG; the pool thread uploads this file, and onDestroy
     * deletes it.
     */
    private String file_path;
    private String camera_crop_temp_file = "cover.jpg";
    /**
     * Read from preferences with default "0" and shown as "followers/friends".
     */
    private String friends_count, followers_count;// 关注的数目/粉丝数目
    /**
     * Current tab: 1 messages, 2 articles, 3 favorites. It picks the adapter, the pull-to-refresh
     * action, the meaning of item clicks and whether paging runs. It starts at 1 because dataInit
     * installs the message adapter first.
     */
    private int selectTab = 1;
    private List<MessageVo> msgList;
    /**
     * Maps the other user's id to the latest message shown for that conversation, so the receiver
     * can move a conversation to the top instead of adding a duplicate row.
     */
    private Map<String, MessageVo> map = new HashMap<String, MessageVo>();// 消息对用户
    private int msg_count = 0;// 消息数目
    private int notification_count = 0;// 通知数目

    /**
     * Created while the activity is constructed, so it runs on the main thread; the worker started
     * in onResume posts its results here because views may only change on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            // what 1: total message count, written to both the header label and its pinned copy.
            case 1:
                msg_count = (Integer) msg.obj;
                mMsgCountTv.setText(msg_count + "");
                mMsgCountPinnedTv.setText(msg_count + "");
                break;
            case 2:
                notification_count = (Integer) msg.obj;
                // 通知数字
                if (notification_count > 0) {
                    noticeNum.setVisibility(View.VISIBLE);
                    noticeNum.setText(notification_count + "");
                } else {
                    noticeNum.setVisibility(View.GONE);
                }
                break;
            // what 3: the recent conversations queried off the main thread. msgList is reassigned
            // so item clicks index the same list the adapter shows.
            case 3:
                msgList = (List<MessageVo>) msg.obj;
                messageAdapter.setMsgList(msgList);
                messageAdapter.notifyDataSetChanged();
                break;
            }
        };

    };

    /**
     * Each tab has two cases, its header view and its pinned copy, so both behave alike.
     * Navigation cases start an activity and then apply a transition through AnimCommon.
     */
    @Override
    public void onClick(View v)
    {
        Intent mIntent = null;
        switch (v.getId())
        {
        case R.id.btn_back:
            mIntent = new Intent(UserCenterActivity.this, PublishActivity.class);
            startActivity(mIntent);
            AnimCommon.set(R.anim.in_from_down, R.anim.actionless);
            break;
        case R.id.btn_setting:
            Utils.setStatisticsClick("user", "settingShowClick", user_id);
            mIntent = new Intent(this, SettingActivity.class);
            startActivity(mIntent);
            AnimCommon.set(R.anim.in_from_right, R.anim.out_zoomout);
            break;
        case R.id.tv_apply_for_v:
            mIntent = new Intent(this, Apply4VipActivity.class);
            mIntent.putExtra("friends_count", userSp.getString("friends_count", "0"));
            startActivity(mIntent);
            AnimCommon.set(R.anim.in_from_right, R.anim.out_zoomout);
            break;
        case R.id.iv_avata:
            // Ignores repeated taps while the avatar dialog is already open, so dialogs do not
            // stack.
            if (mAlertDialog != null && mAlertDialog.isShowing())
            {
                break;
            }
            mAlertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.modify_headpic))
                    .setItems(new String[] { getString(R.string.headpic_from_photo), getString(R.string.headpic_from_album) },
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    switch (which)
                                    {
                                    case 0: // 拍照
                                        // The camera writes the full image to TEMP_PREVIEW_PIC;
                                        // onActivityResult reads the same path back for cropping.
                                        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                                        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constant.TEMP_PREVIEW_PIC)));
                                        startActivityForResult(getImageByCamera, REQUEST_AVATA_CAMERA);
                                        break;
                                    case 1: // 从相册中选择
                                        // Sends a media-scan broadcast for the temp picture file
                                        // before opening the gallery picker.
                                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(Constant.TEMP_PREVIEW_PIC))));
                                        // If no app can handle the pick intent,
                                        // startActivityForResult throws; the catch shows a toast
                                        // instead of crashing.
                                        try
                                        {
                                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                            startActivityForResult(intent, REQUEST_AVATA_PHOTO);
                                        } catch (Exception e)
                                        {
                                            Toast.makeText(UserCenterActivity.this, "error", Toast.LENGTH_LONG).show();
                                        }
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            }).show();
            break;
        case R.id.layout_msg_count:
        case R.id.layout_msg_count_pin:// 消息
            Constant.MESSAGE_COUNT++;
            // The message header (notification, contacts, invite, search rows) is shown only on
            // the messages tab.
            if (!isMsgHeaderShow)
            {
                headerMsgLayout.setVisibility(View.VISIBLE);
                isMsgHeaderShow = !isMsgHeaderShow;
            }
            // Runs only when switching from another tab, so tapping the active tab again does
            // nothing more.
            if (selectTab != 1)
            {
                // The message list is not paged, so a footer left over from a pending page load is
                // removed.
                if (mArticleLv.getFooterViewsCount() > 0)
                {
                    mArticleLv.removeFooterView(footer);
                }
                // Highlights the selected tab in both the header bar and the pinned bar so the two
                // stay in step.
                mMsgLayout.setBackgroundResource(R.drawable.repeat_center_tab_bj);
                mCreateArticalLayout.setBackgroundResource(R.drawable.tra);
                mCollectCountLayout.setBackgroundResource(R.drawable.tra);

                mMsgPinnedLayout.setBackgroundResource(R.drawable.repeat_center_tab_bj);
                mCreateArticalPinnedLayout.setBackgroundResource(R.drawable.tra);
                mCollectCountPinnedLayout.setBackgroundResource(R.drawable.tra);

                // dataInit creates messageAdapter, so the DB query here runs only if it is still
                // null.
                if (messageAdapter != null)
                {
                    mArticleLv.setAdapter(messageAdapter);
                } else
                {
                    msgList = queryMessage();
                    messageAdapter = new MessageAdapter(this, msgList);
                    mArticleLv.setAdapter(messageAdapter);
                }
                selectTab = 1;
            }
            break;
        case R.id.layout_notification:
            // Opening notifications marks them all read in the DB and clears the badge and
            // counters before NotificationActivity starts.
            Constant.NOTIFICATION_COUNT++;
            new_notification_count = 0;
            noticeNum.setVisibility(View.GONE);
            // getInstance is called and its result discarded before the static update; the DAOs
            // are used with this pattern throughout the class.
            MessageDao.getInstance(this);
            MessageDao.updateNotification2Readed();
            notification_count = 0;

            mIntent = new Intent(this, NotificationActivity.class);
            startActivity(mIntent);
            AnimCommon.set(R.anim.in_from_right, R.anim.out_zoomout);
            break;
        case R.id.layout_article_count:// 文章
        case R.id.layout_article_count_pin:
            // Article and favorites tabs hide the message header and update isMsgHeaderShow to
            // match.
            if (isMsgHeaderShow)
            {
                headerMsgLayout.setVisibility(View.GONE);
                isMsgHeaderShow = !isMsgHeaderShow;
            }
            if (selectTab != 2)
            {
                mMsgLayout.setBackgroundResource(R.drawable.tra);
                mCreateArticalLayout.setBackgroundResource(R.drawable.repeat_center_tab_bj);
                mCollectCountLayout.setBackgroundResource(R.drawable.tra);

                mMsgPinnedLayout.setBackgroundResource(R.drawable.tra);
                mCreateArticalPinnedLayout.setBackgroundResource(R.drawable.repeat_center_tab_bj);
                mCollectCountPinnedLayout.setBackgroundResource(R.drawable.tra);

                // First visit: the spinner starts, the adapter wraps the current list (possibly
                // empty), and a type-1 request for page 1 later fills it through the refresh
                // listener.
                if (mArticleAdapter == null)
                {
                    mPullToRefreshWithPinnedHeaderListView.setRefreshing(true);
                    mArticleAdapter = new UerCenterAdapter(this, createInfoList);
                    showCreateInfo(user_id, "1", 1);
                } else
                {
                    // Returning to the tab: loadfinish is shared, so it is recomputed from this
                    // tab's own list; for example 10 stored articles give true (more pages may
                    // exist) and 7 give false.
                    if (createInfoList.size() >= ONE_PAGE_DATA_NUM && createInfoList != null)
                    {
                        loadfinish = true;
                    } else
                    {
                        loadfinish = false;
                    }
                }
                mArticleLv.setAdapter(mArticleAdapter);
                selectTab = 2;
            }
            break;
        case R.id.layout_collect_count:// 收藏
        case R.id.layout_collect_count_pin:
            if (isMsgHeaderShow)
            {
                headerMsgLayout.setVisibility(View.GONE);
                isMsgHeaderShow = !isMsgHeaderShow;
            }
            if (selectTab != 3)
            {
                mMsgLayout.setBackgroundResource(R.drawable.tra);
                mCreateArticalLayout.setBackgroundResource(R.drawable.tra);
                mCollectCountLayout.setBackgroundResource(R.drawable.repeat_center_tab_bj);

                mMsgPinnedLayout.setBackgroundResource(R.drawable.tra);
                mCreateArticalPinnedLayout.setBackgroundResource(R.drawable.tra);
                mCollectCountPinnedLayout.setBackgroundResource(R.drawable.repeat_center_tab_bj);

                if (mFavorAdapter == null)
                {
                    mPullToRefreshWithPinnedHeaderListView.setRefreshing(true);
                    mFavorAdapter = new UerCenterAdapter(this, favoriteInfoList);
                    // 显示自己的收藏
                    showFavoriteInfo(user_id, "1", 1);
                } else
                {
                    // Same recomputation for favorites: a list of at least one page allows paging,
                    // a shorter one stops it.
                    if (favoriteInfoList.size() >= ONE_PAGE_DATA_NUM && favoriteInfoList != null)
                    {
                        loadfinish = true;
                    } else
                    {
                        loadfinish = false;
                    }
                }
                mArticleLv.setAdapter(mFavorAdapter);
                selectTab = 3;
            }
            break;
        case R.id.layout_subscription_count:// 订阅
        case R.id.layout_subscription_count_pin:
            // The subscriptions screen opens only when a user id was loaded from preferences.
            if (!TextUtils.isEmpty(user_id))
            {
                mIntent = new Intent(this, SubsActivity.class);
                mIntent.putExtra("USER_ID", user_id);
                startActivity(mIntent);
            }
            break;
        case R.id.layout_contact:
            Utils.setStatisticsClick("user", "contactShowClick", "");
            mIntent = new Intent(this, ContactsActivity.class);
            startActivity(mIntent);
            AnimCommon.set(R.anim.in_from_right, R.anim.out_zoomout);
            break;
        case R.id.layout_invite:
            mIntent = new Intent(this, InviteActivity.class);
            startActivity(mIntent);
            AnimCommon.set(R.anim.in_from_right, R.anim.out_zoomout);
            break;
        case R.id.layout_search:
            mIntent = new Intent(this, SearchResultActivity.class);
            mIntent.putExtra("type", "search");
            startActivity(mIntent);
            AnimCommon.set(R.anim.in_from_right, R.anim.out_zoomout);
            break;
        case R.id.rl_send_error:
            mIntent = new Intent(this, DraftsActivity.class);
            startActivity(mIntent);
            AnimCommon.set(R.anim.in_from_right, R.anim.out_zoomout);
            break;
        case R.id.tv_title_name:
            // Tapping the title scrolls the list back to its first row, the header.
            mArticleLv.setSelection(0);
            break;
        }
    }

    @Override
    protected void loadViewLayout()
    {
        // Header and footer are inflated without a parent; processLogic adds the header, and the
        // scroll listener adds the footer only while a page is loading.
        setContentView(R.layout.ui_usercenter);
        header = LayoutInflater.from(this).inflate(R.layout.header_usercenter, null);
        footer = LayoutInflater.from(this).inflate(R.layout.footer_paging, null);
    }

    @Override
    protected void findViewById()
    {
        // Views reached through `header` live in the list header layout; the pinned copies and
        // title bar are looked up in the activity layout, so each ID must exist in its own layout.
        mPullToRefreshWithPinnedHeaderListView = (PullToRefreshWithPinnedHeaderListView) findViewById(R.id.lv_article);
        mArticleLv = mPullToRefreshWithPinnedHeaderListView.getRefreshableView();
        mArticleLv.setPinnedHeaderListener(this);
        mBackBtn = (Button) findViewById(R.id.btn_back);
        mSettingBtn = (Button) findViewById(R.id.btn_setting);
        mTitleNameTv = (TextView) findViewById(R.id.tv_title_name);

        mAuthenticationInfoTv = (TextView) header.findViewById(R.id.authentication_info);
        mAuthorTv = (TextView) header.findViewById(R.id.iv_author_name);
        mApply4VBtn = (TextView) header.findViewById(R.id.tv_apply_for_v);// 申请V认证
        mAuthenticationLayout = (LinearLayout) header.findViewById(R.id.authentication_rellayout);
        mAddvIv = (ImageView) header.findViewById(R.id.iv_addv);
        mAvataIv = (ImageView) header.findViewById(R.id.iv_avata);
        headerMsgLayout = (LinearLayout) header.findViewById(R.id.layout_msg_usercenter);// 消息界面header
        mPinnnedHeaderLayout = (LinearLayout) findViewById(R.id.layout_pinned_header);

        mNotificationLayout = (RelativeLayout) header.findViewById(R.id.layout_notification);
        mContacterLayout = (RelativeLayout) header.findViewById(R.id.layout_contact);
        mInviteLayout = (RelativeLayout) header.findViewById(R.id.layout_invite);
        mSearchLayout = (RelativeLayout) header.findViewById(R.id.layout_search);
        noticeNum = (TextView) header.findViewById(R.id.tv_msgnum);// 新通知的条数

        mMsgCountTv = (TextView) header.findViewById(R.id.tv_msg_count);
        mArticalTv = (TextView) header.findViewById(R.id.tv_article_count);
        mCollectCountTv = (TextView) header.findViewById(R.id.tv_collect_count);
        mFollowedCountTv = (TextView) header.findViewById(R.id.tv_followed_count);

        mMsgLayout = (LinearLayout) header.findViewById(R.id.layout_msg_count);
        mCreateArticalLayout = (LinearLayout) header.findViewById(R.id.layout_article_count);
        mCollectCountLayout = (LinearLayout) header.findViewById(R.id.layout_collect_count);
        mFollowedCountLayout = (LinearLayout) header.findViewById(R.id.layout_subscription_count);

        mMsgCountPinnedTv = (TextView) findViewById(R.id.tv_msg_count_pin);
        mArticalPinnedTv = (TextView) findViewById(R.id.tv_article_count_pin);
        mCollectCountPinnedTv = (TextView) findViewById(R.id.tv_collect_count_pin);
        mFollowedCountPinnedTv = (TextView) findViewById(R.id.tv_followed_count_pin);

        mMsgPinnedLayout = (LinearLayout) findViewById(R.id.layout_msg_count_pin);
        mCreateArticalPinnedLayout = (LinearLayout) findViewById(R.id.layout_article_count_pin);
        mCollectCountPinnedLayout = (LinearLayout) findViewById(R.id.layout_collect_count_pin);
        mFollowedCountPinnedLayout = (LinearLayout) findViewById(R.id.layout_subscription_count_pin);

        tv_send_error = (TextView) header.findViewById(R.id.tv_send_error);// 发送失败
        rl_send_error = (RelativeLayout) header.findViewById(R.id.rl_send_error);
    }

    @Override
    protected void setListener()
    {
        // Every clickable view routes to onClick in this activity; the header and pinned copies of
        // a tab share the same handling.
        mBackBtn.setOnClickListener(this);
        mSettingBtn.setOnClickListener(this);
        mApply4VBtn.setOnClickListener(this);
        mAvataIv.setOnClickListener(this);
        mTitleNameTv.setOnClickListener(this);
        mNotificationLayout.setOnClickListener(this);
        mContacterLayout.setOnClickListener(this);
        mInviteLayout.setOnClickListener(this);
        mSearchLayout.setOnClickListener(this);
        mMsgLayout.setOnClickListener(this);
        mCreateArticalLayout.setOnClickListener(this);
        mCollectCountLayout.setOnClickListener(this);
        mFollowedCountLayout.setOnClickListener(this);

        mMsgPinnedLayout.setOnClickListener(this);
        mCreateArticalPinnedLayout.setOnClickListener(this);
        mCollectCountPinnedLayout.setOnClickListener(this);
        mFollowedCountPinnedLayout.setOnClickListener(this);
        rl_send_error.setOnClickListener(this);

    }

    @Override
    protected void processLogic()
    {
        // Sets up the screen once: bold labels, empty article and favorite lists, the list header,
        // the first data load and the receiver.
        bitmapUtil = BitmapUtil.create(this);
        mobile_width = Utils.getMobileWidth(this);
        mTitleNameTv.setText("名片");
        mBackBtn.setBackgroundResource(R.drawable.btn_publish_selector);

        mArticalTv.getPaint().setFakeBoldText(true);
        mCollectCountTv.getPaint().setFakeBoldText(true);
        mFollowedCountTv.getPaint().setFakeBoldText(true);
        mAuthorTv.getPaint().setFakeBoldText(true);

        mArticalPinnedTv.getPaint().setFakeBoldText(true);
        mCollectCountPinnedTv.getPaint().setFakeBoldText(true);
        mFollowedCountPinnedTv.getPaint().setFakeBoldText(true);
        createInfoList = new ArrayList<InfoVo>();
        favoriteInfoList = new ArrayList<InfoVo>();

        // The header is added before dataInit sets the first adapter; on older platform versions
        // ListView rejects addHeaderView once an adapter is set.
        mArticleLv.addHeaderView(header);
        dataInit();
        registerBoradcastReceiver();
        // Toggles the flag; called once from false, it becomes true, which enables the reload
        // checks in onResume.
        isOnRestart = !isOnRestart ? true : false;
    }

    private void dataInit()
    {
        // Fills the header from cached preference values first, so the screen shows data before
        // any network result, then starts the network loads and installs the list listeners.
        userSp = getSharedPreferences(Constant.USERSHAREDPREFERENCES, Context.MODE_PRIVATE);
        user_id = userSp.getString("user_id", null);
        user_avata = userSp.getString("avata_url", null);
        user_cover = userSp.getString("cover_url", null);
        String username = userSp.getString("username", "");
        need_confication = userSp.getString("need_confication", "");
        String confication = userSp.getString("confication", "");
        String info_count = userSp.getString("info_count", "0");
        followers_count = userSp.getString("followers_count", "0");
        friends_count = userSp.getString("friends_count", "0");
        String favourites_count = userSp.getString("favourites_count", "0");
        userSp.getString("user_bio", null);

        // 本地缓存
        mAuthorTv.setText(username); // 作者名

        mArticalTv.setText(info_count); // 发表文章
        mCollectCountTv.setText(favourites_count); // 收藏
        // For example followers "12" and friends "3" display as "12/3".
        mFollowedCountTv.setText(followers_count + "/" + friends_count); // 订阅

        mArticalPinnedTv.setText(info_count); // 发表文章
        mCollectCountPinnedTv.setText(favourites_count); // 收藏
        mFollowedCountPinnedTv.setText(followers_count + "/" + friends_count); // 订阅

        // "1" shows the authentication block with its text and the V badge and hides the apply
        // button; any other value, including empty, does the reverse.
        if ("1".equals(need_confication))
        {
            mAuthenticationLayout.setVisibility(View.VISIBLE);
            mAddvIv.setVisibility(View.VISIBLE);
            mAuthenticationInfoTv.setText(confication);
            mApply4VBtn.setVisibility(View.GONE);
        } else
        {
            mAuthenticationLayout.setVisibility(View.GONE);
            mAddvIv.setVisibility(View.GONE);
            mApply4VBtn.setVisibility(View.VISIBLE);
        }

        Picasso.with(context).load(user_avata).into(mAvataIv);

        // The messages tab is shown first with an empty list; the handler's case 3, fed by the
        // onResume worker, fills it from the DB.
        msgList = new ArrayList<MessageVo>();
        messageAdapter = new MessageAdapter(this, msgList);
        mArticleLv.setAdapter(messageAdapter);
        if (mArticleLv.getFooterViewsCount() > 0)
        {
            mArticleLv.removeFooterView(footer);
        }
        // With a network, page 1 of articles and favorites is fetched with type 0, whose listeners
        // store the lists without touching any adapter. The getUserInfo call that follows is
        // skipped if the first one is still running, because of the status guard in getUserInfo.
        if (Utils.hasNetwork(UserCenterActivity.this))
        {
            mPullToRefreshWithPinnedHeaderListView.setRefreshing(true);
            showCreateInfo(user_id, "1", 0);// 显示自己发表的文章
            showFavoriteInfo(user_id, "1", 0); // 显示自己的收藏
            getUserInfo(user_id);// 本人的自己的消息，更新
        }
        getUserInfo(user_id);// 本人的自己的消息，更新

        // Pull-to-refresh: the messages tab only stops the spinner, while the article and
        // favorites tabs reload page 1 with type 1, which replaces the list. The profile is
        // refreshed in every case.
        mPullToRefreshWithPinnedHeaderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                if (Utils.hasNetwork(UserCenterActivity.this))
                {

                    if (selectTab == 1)
                    {
                        mPullToRefreshWithPinnedHeaderListView.onRefreshComplete();
                    } else if (selectTab == 2)
                    {
                        showCreateInfo(user_id, "1", 1);
                    } else if (selectTab == 3)
                    {
                        showFavoriteInfo(user_id, "1", 1);
                    }
                    // 更新个人信息
                    getUserInfo(user_id);
                } else
                {
                    showToast(getString(R.string.net_unavailable));
                }

            }
        });

        mScrollListener = new ScrollListener();
        mArticleLv.setOnScrollListener(mScrollListener);
        mArticleLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position 0 is the header view, so data row n sits at list position n + 1, hence
                // position - 1.
                if (selectTab == 1 && position > 0)
                {
                    Intent mIntent;
                    MessageVo messageVo = msgList.get(position - 1);

                    String from_userid = messageVo.getFrom_userid();
                    String from = messageVo.getFrom();
                    String to = messageVo.getTo();
                    UserVo mToUser;
                    // The chat partner is the side that is not the current user: if this user sent
                    // the message, the partner is parsed from `to`, otherwise from `from`.
                    if (user_id.equals(from_userid))
                    {
                        mToUser = JSON.parseObject(to, UserVo.class);
                    } else
                    {
                        mToUser = JSON.parseObject(from, UserVo.class);
                    }
                    mIntent = new Intent(UserCenterActivity.this, ChatActivity.class);
                    mIntent.putExtra("to_user", mToUser);
                    startActivity(mIntent);
                    // Marks this partner's messages read in the DB, then redraws the rows so their
                    // unread state updates.
                    MessageDao.getInstance(UserCenterActivity.this).updateMsg2Readed(mToUser.getUser_id());
                    messageAdapter.notifyDataSetChanged();
                } else
                {
                    List<InfoVo> dataList = null;
                    if (selectTab != 1)
                    {
                        if (selectTab == 2)
                        {
                            dataList = createInfoList;
                        } else if (selectTab == 3)
                        {
                            dataList = favoriteInfoList;
                        }
                        // Excludes the header (position 0) and anything after the data rows; for
                        // example with 10 rows, positions 1 to 10 pass and a footer at 11 does
                        // not.
                        if (position != 0 && position < dataList.size() + 1)
                        {
                            Intent intent = new Intent(UserCenterActivity.this, ArticleActivity.class);
                            // Passes the whole list and the tapped index so the article screen can
                            // show the selected item within that list.
                            intent.putExtra("ARTICLE_POSITION", position - 1);
                            intent.putExtra("ARTICLE_USER_ID", user_id);
                            intent.putExtra("ARTICLE_IS_MY_ARTICLE", selectTab == 2 ? true : false);
                            intent.putExtra("ARTICLE_LISTS", (Serializable) dataList);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        // Long press only acts on message rows; other tabs return false so the platform's normal
        // handling continues.
        mArticleLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
            {
                if (selectTab == 1 && position > 0)
                {
                    new AlertDialog.Builder(UserCenterActivity.this).setTitle("提示").setMessage("确定删除本次会话？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // 删除本地会话记录
                                    MessageVo message = msgList.get(position - 1);
                                    // Picks the other user's id: the sender, unless the sender is
                                    // this user, in which case the recipient.
                                    String target_user_id = message.getFrom_userid();
                                    if (user_id.equals(target_user_id))
                                    {
                                        target_user_id = message.getTo_userid();
                                    }
                                    MessageRecentDao.getInstance(UserCenterActivity.this);
                                    // The chat is deleted in the DB, then removed from the list
                                    // and the map, so the receiver treats the next message from
                                    // this user as a new conversation.
                                    MessageRecentDao.deteteChat(target_user_id);
                                    msgList.remove(message);
                                    map.remove(target_user_id);
                                    messageAdapter.notifyDataSetChanged();

                                }
                            }).setNegativeButton("取消", null).create().show();
                    // Returning true consumes the long press so the item click does not also fire.
                    return true;
                }
                return false;
            }
        });
        Utils.initTempDir();
        // Toggles the flag: from false it becomes true, so onResume skips reinitialising; called
        // while it is true, it returns to false.
        isInitSuc = !isInitSuc ? true : false;
    }

    private void showCreateInfo(String user_id, String page, int type)
    {
        // A request is dropped while a timeline task is still running; for example a second pull
        // during a load starts nothing. `type` picks the listener: 0 initial store, 1 refresh that
        // replaces the list and updates the adapter, 2 paging that appends; any other value
        // behaves like 0.
        if (mUserTimelineTask == null || mUserTimelineTask.getStatus() != AsyncTask.Status.RUNNING)
        {
            mUserTimelineTask = new UserTimelineAsynTask();

            switch (type)
            {
            case 0:
                mUserTimelineTask.setListener(mUserTimelineTaskListener);
                break;
            case 1:
                mUserTimelineTask.setListener(mRefreshUserTimelineTaskListener);
                break;
            case 2:
                mUserTimelineTask.setListener(mUserTimelinePagingTaskListener);
                break;
            default:
                mUserTimelineTask.setListener(mUserTimelineTaskListener);
                break;
            }
            TaskParams params = new TaskParams();
            params.put("user_id", user_id);
            params.put("page", page);
            mUserTimelineTask.execute(params);

        }
    }

    private void showFavoriteInfo(String user_id, String page, int type)
    {
        // Same pattern as showCreateInfo for favorites: one running task at a time, and `type` 0,
        // 1 or 2 picks the initial, refresh or paging listener.
        if (mMyFavoriteTask == null || mMyFavoriteTask.getStatus() != AsyncTask.Status.RUNNING)
        {
            mMyFavoriteTask = new ShowMyFavoriteAsynTask();
            switch (type)
            {
            case 0:
                mMyFavoriteTask.setListener(mMyFavoriteTaskListener);
                break;
            case 1:
                mMyFavoriteTask.setListener(mRefreshMyFavoriteTaskListener);
                break;
            case 2:
                mMyFavoriteTask.setListener(mMyFavoriteTaskPagingListener);
                break;
            default:
                mMyFavoriteTask.setListener(mMyFavoriteTaskListener);
                break;
            }
            TaskParams params = new TaskParams();
            params.put("user_id", user_id);
            params.put("page", page);
            mMyFavoriteTask.execute(params);

        }
    }

    private void getUserInfo(String user_id)
    {
        // One profile fetch at a time; calls made while one is running are skipped.
        if (mShowUserInfoTask == null || mShowUserInfoTask.getStatus() != AsyncTask.Status.RUNNING)
        {
            mShowUserInfoTask = new ShowUserInfoAsynTask();
            mShowUserInfoTask.setListener(mShowUserInfoTaskListener);
            TaskParams params = new TaskParams();
            params.put("user_id", user_id);
            mShowUserInfoTask.execute(params);
        }
    }

    /**
     * then onResume
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // -1 is Activity.RESULT_OK; cancelled or failed results skip the switch and go straight to
        // super.
        switch (resultCode)
        {
        case -1:
            switch (requestCode)
            {
            case REQUEST_AVATA_PHOTO:// 相册
                // The gallery returns a content URI, which goes straight to the crop step.
                doCropPhoto(data.getData());
                break;
            case REQUEST_AVATA_CAMERA:// 相机
                // Creates the grandparent and parent directories of the temp picture before
                // cropping it.
                File picture = new File(Constant.TEMP_PREVIEW_PIC);
                File parentFile = picture.getParentFile().getParentFile();
                if (!parentFile.exists())
                {
                    parentFile.mkdirs();
                }
                File sub_parentFile = picture.getParentFile();
                if (!sub_parentFile.exists())
                {
                    sub_parentFile.mkdirs();
                }
                doCropPhoto(Uri.fromFile(picture));
                break;
            // The crop intent set return-data to true, so the cropped image arrives as a Bitmap in
            // the "data" extra instead of as a file.
            case REQUEST_AVATA_CUT:// 头像截图 4
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                Bitmap bm = compressBitmap(bitmap);
                File diskCacheDir = Utils.getDiskCacheDir(this, "temporary");
                // The file name is the current time to the second in yyyyMMddHHmmss form plus
                // ".jpg".
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                String date = format.format(new Date(System.currentTimeMillis()));
                if (bm != null)
                {
                    // The avatar is shown and uploaded only if saveBitmap returned a path; a null
                    // path leaves the old avatar in place.
                    file_path = saveBitmap(this, bm, diskCacheDir, date + ".jpg");
                    if (!TextUtils.isEmpty(file_path))
                    {
                        mAvataIv.setImageBitmap(bm);
                        // 上传图片，然后提交服务端更新头像
                        ThreadPoolManager.getInstance().addTask(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                String pic_url = NetUtil.uploadFile(file_path);// 上传；并返回相应的网络地址
                                modificationAvata(pic_url);
                            }
                        });
                    }
                } else
                {
                    Toast.makeText(this, getString(R.string.no_pic), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片
     * 
     * @param uri
     */
    private void doCropPhoto(Uri uri)
    {
        // Requests a square crop (aspect 1:1) scaled to 150 by 150 pixels and returned inline; the
        // result comes back under REQUEST_AVATA_CUT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX , outputY : 裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_AVATA_CUT);
    }

    private void modificationAvata(String pic_url)
    {
        // Posts the uploaded image URL to the profile-image endpoint. Only a "result" of "200"
        // stores the returned avatar URL in preferences; an empty response or any other code
        // leaves them unchanged, and a JSONException is printed.
        RequestVo reqVo = new RequestVo();
        reqVo.requestDataMap = new HashMap<String, String>();
        reqVo.requestDataMap.put("img_url", pic_url);
        reqVo.requestUrl = NetConfig.UPDATE_PROFILE_IMAGE_URL;
        String jsonData = NetUtil.post(reqVo);
        String usersJson;
        UserVo mUser;
        if (!TextUtils.isEmpty(jsonData))
        {
            try
            {
                JSONObject object = new JSONObject(jsonData);
                String result = object.getString("result");
                if ("200".equals(result))
                {
                    usersJson = object.getString("user");
                    mUser = JSON.parseObject(usersJson, UserVo.class);
                    SharedPreferences.Editor edit = userSp.edit();
                    edit.putString("avata_url", mUser.getAvata_url());
                    edit.commit();
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据屏幕的大小压缩bitmap
     * 
     * @param bitmap
     */
    private Bitmap compressBitmap(Bitmap bitmap)
    {
        // Re-encodes the bitmap as JPEG at quality 70 into memory, then decodes those bytes with
        // the sample size computed below, so a new Bitmap object is returned.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        int picWidth = options.outWidth;
        int picHeight = options.outHeight;
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        options.inSampleSize = 1;
        // The longer side is compared with the matching screen side; inSampleSize is their integer
        // ratio, and 1 keeps full size.
        if (picWidth > picHeight)
        {
            if (picWidth > screenWidth)
                options.inSampleSize = picWidth / screenWidth;
        } else
        {
            if (picHeight > screenHeight)
                options.inSampleSize = picHeight / screenHeight;
        }
        options.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size(), options);
        System.gc();
        return bm;
    }

    private Bitmap compressBitmap(Uri uri)
    {
        Bitmap bitmap = null;
        try
        {
            // Two passes over the URI: the first decodes bounds only to read the size, and the
            // second decodes pixels with the computed sample size. The stream is opened again
            // because the first pass consumes it.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);

            int picWidth = options.outWidth;
            int picHeight = options.outHeight;
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            options.inSampleSize = 1;
            // For example a 2400x1600 image on a 1080-wide screen gives 2400 / 1080 = 2, halving
            // each side; a 1200x1920 portrait image on a 1920-high screen stays at 1.
            if (picWidth > picHeight)
            {
                if (picWidth > screenWidth)
                    options.inSampleSize = picWidth / screenWidth;
            } else
            {
                if (picHeight > screenHeight)
                    options.inSampleSize = picHeight / screenHeight;
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
            System.gc();
        } catch (Exception e1)
        {
        }
        return bitmap;
    }

    /**
     * 保存图片至临时缓存区
     */
    public String saveBitmap(Context context, Bitmap mBitmap, File pic_file, String mFileName)
    {
        // Returns the absolute path only when flush and close succeed; otherwise it returns null.
        String file_path = null;
        // A directory that cannot be created only produces a toast; the method then continues.
        if (!pic_file.exists())
        {
            if (!pic_file.mkdirs())
            {
                Toast.makeText(context, "Can't make path to save pic.", Toast.LENGTH_LONG).show();
            }
        }
        File pictureFile = new File(pic_file, mFileName);
        if (!pictureFile.exists())
            try
            {
                pictureFile.createNewFile();// 创建文件
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        FileOutputStream fOut = null;
        try
        {
            fOut = new FileOutputStream(pictureFile);
        } catch (IOException e1)
        {
            e1.printStackTrace();
        }
        // Writes the bitmap as JPEG at quality 70 into the file stream opened above.
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
        try
        {
            fOut.flush();
            fOut.close();
            file_path = pictureFile.getAbsolutePath();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return file_path;
    }

    /**
     * Deletes the file if the path is non-empty and the file exists; onDestroy calls it for the
     * saved avatar file.
     */
    private void deleteTempFile(String path)
    {
        if (!TextUtils.isEmpty(path))
        {
            File file = new File(path);
            if (file.exists())
            {
                file.delete();
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs only after processLogic has set isOnRestart; the message counts below load on every
        // resume.
        if (isOnRestart)
        {
            // If a reinit was requested, both adapters are dropped so their tabs recreate and
            // refetch, and performClick runs the message-tab case of onClick, which switches back
            // to messages if another tab was selected.
            if (!isInitSuc)
            {
                mArticleAdapter = null;
                mFavorAdapter = null;
                dataInit();
                mMsgLayout.performClick();
            }
            // A flag set elsewhere requests a reload after a delete: page 1 of the current content
            // tab is fetched again with type 1, and the flag is consumed here.
            if (Constant.IS_EXECUTIVE_DELETE_OPERATION)
            {
                loadfinish = false;
                Constant.IS_EXECUTIVE_DELETE_OPERATION = false;
                if (selectTab == 2)
                {
                    showCreateInfo(user_id, "1", 1);
                } else if (selectTab == 3)
                {
                    showFavoriteInfo(user_id, "1", 1);
                }
                getUserInfo(user_id);
            }
            // Profile edits are read back from preferences; the bio goes into the authentication
            // text only for users who are not authenticated.
            if (isUserInfoUpdated)
            {
                String username = userSp.getString("username", "");
                String bio = userSp.getString("user_bio", null);
                mAuthorTv.setText(username);

                if (!"1".equals(need_confication))
                {
                    mAuthenticationInfoTv.setText(bio);
                }

                isUserInfoUpdated = isUserInfoUpdated ? false : true;
            }
            // The failed-send row is shown once when Constant.IS_OK is set; the flag is consumed,
            // so the next resume hides the row again.
            if (Constant.IS_OK)
            {
                Constant.IS_OK = false;
                rl_send_error.setVisibility(View.VISIBLE);
            } else
            {
                rl_send_error.setVisibility(View.GONE);
            }
        }
        // Counts and recent chats are read from the DAOs off the main thread and posted to
        // mHandler. The notification count is posted only when above zero, and the chat list only
        // when non-empty, so otherwise the views keep their current state.
        ThreadPoolManager.getInstance().addTask(new Runnable()
        {
            android.os.Message message = null;

            @Override
            public void run()
            {
                MessageDao.getInstance(UserCenterActivity.this);
                int msgCount = MessageDao.queryMessageCount();
                message = new android.os.Message();
                message.what = 1;
                message.obj = msgCount;
                mHandler.sendMessage(message);

                MessageDao.getInstance(UserCenterActivity.this);
                int notification_count = MessageDao.queryNotificationCount();
                if (notification_count > 0)
                {
                    message = new android.os.Message();
                    message.what = 2;
                    message.obj = notification_count;
                    mHandler.sendMessage(message);
                }
                // 查询最近的聊天数据
                List<MessageVo> msgList = queryMessage();
                if (msgList != null && msgList.size() > 0)
                {
                    message = new android.os.Message();
                    message.what = 3;
                    message.obj = msgList;
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // Removes the saved avatar file, caches both content lists as JSON under fixed keys for
        // later use, and unregisters the receiver registered in processLogic.
        if (file_path != null)
        {
            deleteTempFile(file_path);
        }
        if (createInfoList != null && createInfoList.size() > 0)
        {
            String myCreateInfoJson = JSONArray.toJSONString(createInfoList);
            Utils.saveJsontoLocal(this, myCreateInfoJson, "myCreateInfo");
        }

        if (favoriteInfoList != null && favoriteInfoList.size() > 0)
        {
            String myFavoriteJson = JSONArray.toJSONString(favoriteInfoList);
            Utils.saveJsontoLocal(this, myFavoriteJson, "myFavoriteInfo");
        }
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Initial article load (type 0): stores the list without touching any adapter, since
     * mArticleAdapter may not exist yet; the article tab wraps this list when first opened. Paging
     * is enabled even when the result is null.
     */
    private TaskListener mUserTimelineTaskListener = new TaskAdapter()
    {
        @Override
        public void onPostExecute(GenericTask task, Object result)
        {
            if (result != null)
            {
                createInfoList = (List<InfoVo>) result;
                mPullToRefreshWithPinnedHeaderListView.onRefreshComplete();
                if (mArticleLv.getFooterViewsCount() > 0)
                {
                    mArticleLv.removeFooterView(footer);
                }
            }
            is_ListView_Init_Finished = true;
        }

        public String getName()
        {
            return "favoritesInfos";
        }
    };

    /**
     * Refresh listener (type 1), used for pull-to-refresh, the first article-tab visit and reloads
     * after a delete; it expects mArticleAdapter to exist when it runs.
     */
    private TaskListener mRefreshUserTimelineTaskListener = new TaskAdapter()
    {
        @Override
        public void onPostExecute(GenericTask task, Object result)
        {
            // The refresh result is stored for the article tab. A null result becomes an
            // empty list, so the adapter and the size check below never see null.
            if (result != null)
            {
                createInfoList = (List<InfoVo>) result;
            } else
            {
                createInfoList = new ArrayList<InfoVo>();
            }
            mArticleAdapter.setInfoList(createInfoList);
            mArticleAdapter.notifyDataSetChanged();

            if (mArticleLv.getFooterViewsCount() > 0)
            {
                mArticleLv.removeFooterView(footer);
            }
            // For example 10 returned items set loadfinish to true so scrolling to the end
            // requests page 2; 4 items set it to false.
            if (createInfoList.size() >= ONE_PAGE_DATA_NUM && createInfoList != null)
            {
                loadfinish = true;
            } else
            {
                loadfinish = false;
            }

            is_ListView_Init_Finished = true;
            mPullToRefreshWithPinnedHeaderListView.onRefreshComplete();
        }

        public String getName()
        {
            return "createInfos";
        }
    };

    /**
     * Paging listener (type 2): appends the new page to the existing list. A page of 10 keeps
     * paging enabled and a shorter page stops it; a null result leaves loadfinish false as the
     * scroll listener set it, so paging halts until a refresh or tab switch.
     */
    private TaskListener mUserTimelinePagingTaskListener = new TaskAdapter()
    {
        @Override
        public void onPostExecute(GenericTask task, Object result)
        {
            if (result != null)
            {
                List<InfoVo> pagingDataList = (List<InfoVo>) result;
                createInfoList.addAll(pagingDataList);
                mArticleAdapter.setInfoList(createInfoList);
                mArticleAdapter.notifyDataSetChanged();
                if (mArticleLv.getFooterViewsCount() > 0)
                {
                    mArticleLv.removeFooterView(footer);
                }
                if (pagingDataList.size() >= ONE_PAGE_DATA_NUM && pagingDataList != null)
                {
                    loadfinish = true;
                } else
                {
                    loadfinish = false;
                }
            }
            mPullToRefreshWithPinnedHeaderListView.onRefreshComplete();
        }

        public String getName()
        {
            return "createInfos";
        }
    };

    /**
     * Initial favorites load (type 0): stores the list only and stops the spinner started in
     * dataInit.
     */
    private TaskListener mMyFavoriteTaskListener = new TaskAdapter()
    {
        @Override
        public void onPostExecute(GenericTask task, Object result)
        {
            if (result != null)
            {
                favoriteInfoList = (List<InfoVo>) result;
                mPullToRefreshWithPinnedHeaderListView.onRefreshComplete();
                if (mArticleLv.getFooterViewsCount() > 0)
                {
                    // 移除footerView
                    mArticleLv.removeFooterView(footer);
                }
            }
        }

        public String getName()
        {
            return "favoritesInfos";
        }
    };

    /**
     * Favorites refresh (type 1): unlike the article refresh, a null result keeps the previous
     * list and the previous loadfinish value.
     */
    private TaskListener mRefreshMyFavoriteTaskListener = new TaskAdapter()
    {
        @Override
        public void onPostExecute(GenericTask task, Object result)
        {
            if (result != null)
            {
                favoriteInfoList = (List<InfoVo>) result;
                mFavorAdapter.setInfoList(favoriteInfoList);
                mFavorAdapter.notifyDataSetChanged();

                if (mArticleLv.getFooterViewsCount() > 0)
                {
                    mArticleLv.removeFooterView(footer);
                }
                if (favoriteInfoList.size() >= ONE_PAGE_DATA_NUM && favoriteInfoList != null)
                {
                    loadfinish = true;
                } else
                {
                    loadfinish = false;
                }
            }
            mPullToRefreshWithPinnedHeaderListView.onRefreshComplete();
            is_ListView_Init_Finished = true;
        }

        public String getName()
        {
            return "favoritesInfos";
        }
    };

    /**
     * Favorites paging (type 2): appends the page and sets loadfinish from the page size, as the
     * article paging listener does.
     */
    private TaskListener mMyFavoriteTaskPagingListener = new TaskAdapter()
    {
        @Override
        public void onPostExecute(GenericTask task, Object result)
        {
            if (result != null)
            {
                List<InfoVo> pagingDataList = (List<InfoVo>) result;
                favoriteInfoList.addAll(pagingDataList);
                mFavorAdapter.setInfoList(favoriteInfoList);
                mFavorAdapter.notifyDataSetChanged();

                if (mArticleLv.getFooterViewsCount() > 0)
                {
                    mArticleLv.removeFooterView(footer);
                }
                if (pagingDataList.size() >= ONE_PAGE_DATA_NUM && pagingDataList != null)
                {
                    loadfinish = true;
                } else
                {
                    loadfinish = false;
                }
            }
        }

        public String getName()
        {
            return "favoritesInfos";
        }
    };
    /**
     * Applies fresh profile data to the header, its pinned copy and the avatar, then writes it to
     * preferences so the next dataInit shows it before the network replies.
     */
    private TaskListener mShowUserInfoTaskListener = new TaskAdapter()
    {
        @Override
        public void onPostExecute(GenericTask task, Object result)
        {
            if (result != null)
            {
                UserVo mUser = (UserVo) result;
                mArticalTv.setText(mUser.getInfo_count());
                mCollectCountTv.setText(mUser.getFavourites_count());
                mFollowedCountTv.setText(mUser.getFollowers_count() + "/" + mUser.getFriends_count());

                mArticalPinnedTv.setText(mUser.getInfo_count());
                mCollectCountPinnedTv.setText(mUser.getFavourites_count());
                mFollowedCountPinnedTv.setText(mUser.getFollowers_count() + "/" + mUser.getFriends_count());

                // The layout choice uses need_confication as read in dataInit, not a value from
                // this result; only the authentication text comes from the result.
                if ("1".equals(need_confication))
                {
                    mAuthenticationLayout.setVisibility(View.VISIBLE);
                    mAddvIv.setVisibility(View.VISIBLE);
                    mAuthenticationInfoTv.setText(mUser.getConfirmation());
                    mApply4VBtn.setVisibility(View.GONE);
                } else
                {
                    mAuthenticationLayout.setVisibility(View.GONE);
                    mAddvIv.setVisibility(View.GONE);
                    mApply4VBtn.setVisibility(View.VISIBLE);
                }

                Picasso.with(context).load(mUser.getAvata_url()).into(mAvataIv);
                SharedPreferences.Editor edit = userSp.edit();
                edit.putString("username", mUser.getUsername());
                edit.putString("avata_url", mUser.getAvata_url());
                edit.putString("cover_url", mUser.getCover_url());
                edit.putString("confication", mUser.getConfirmation());
                edit.putString("user_bio", mUser.getBio());
                edit.putString("info_count", mUser.getInfo_count());
                edit.putString("favourites_count", mUser.getFavourites_count());
                edit.putString("friends_count", mUser.getFriends_count());
                edit.putString("followers_count", mUser.getFollowers_count());
                edit.putString("friends_count", mUser.getFriends_count());
                edit.commit();
            }
        }

        public String getName()
        {
            return "showUserInfo";
        }
    };

    private final class ScrollListener implements AbsListView.OnScrollListener
    {
        /**
         * Each scroll first lets the list update the pinned header from the first visible
         * position, then checks whether the last row is visible so the next page can be requested.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            ((UserCenterPinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);

            if (is_ListView_Init_Finished)
            {
                int lastItemid = mArticleLv.getLastVisiblePosition(); // 获取最后一个可见view的id
                // totalItemCount includes the header row, so the end is reached when the last
                // visible position is its last index.
                if (lastItemid + 1 == totalItemCount) // 总数相等的
                {
                    if (totalItemCount > 0)
                    {
                        int currentPage;
                        int nextPage;
                        // Data rows are totalItemCount - 1, rounded up to whole pages. For example
                        // 21 items mean 20 rows, exactly 2 pages, so page 3 is requested; 16 items
                        // mean 15 rows, which rounds up to page 2, so page 3 is requested.
                        if (((totalItemCount - 1) % ONE_PAGE_DATA_NUM) == 0)
                        {
                            currentPage = (totalItemCount - 1) / ONE_PAGE_DATA_NUM;
                        } else
                        {
                            currentPage = (totalItemCount - 1) / ONE_PAGE_DATA_NUM + 1;
                        }
                        nextPage = currentPage + 1;
                        // Clearing loadfinish before the request keeps further scroll events at
                        // the bottom from sending duplicate requests; the messages tab never
                        // pages.
                        if (loadfinish && selectTab != 1)
                        {
                            loadfinish = false;
                            if (selectTab != 1)
                            {
                                mArticleLv.addFooterView(footer);
                            }
                            if (selectTab == 2)
                            {
                                showCreateInfo(user_id, String.valueOf(nextPage), 2);
                            } else if (selectTab == 3)
                            {
                                showFavoriteInfo(user_id, String.valueOf(nextPage), 2);
                            }

                        }
                    }

                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
        }
    }

    ;

    /**
     * Returns every recent conversation and merges the other-user-id map for user_id into `map`,
     * which the receiver and the delete dialog use to find a conversation's row.
     */
    private List<MessageVo> queryMessage()
    {
        List<MessageVo> msgList;
        MessageRecentDao.getInstance(UserCenterActivity.this);
        msgList = MessageRecentDao.queryAll();
        MessageRecentDao.getInstance(UserCenterActivity.this);
        map.putAll(MessageRecentDao.queryAllretMap(user_id));
        return msgList;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // maintype "0" is a private message that updates the chat list; "1" is a notification
            // that only bumps the badge.
            if (intent.getAction().equals("message_receive_action"))
            {
                MessageVo msg = (MessageVo) intent.getSerializableExtra("msg");
                if (msg != null)
                {
                    String maintype = msg.getMaintype();
                    if ("0".equals(maintype))
                    {// 私信
                        String from = msg.getFrom();
                        UserVo mUser = JSON.parseObject(from, UserVo.class);
                        // The key is the sender's id. For an existing sender the old row is
                        // removed and the new message inserted at index 0, so a conversation shown
                        // at index 3 moves to the top instead of appearing twice.
                        String user_id = mUser.getUser_id();
                        if (!map.containsKey(user_id))
                        {
                            map.put(user_id, msg);
                            msgList.add(0, msg);
                            messageAdapter.notifyDataSetChanged();
                        } else
                        {
                            msgList.remove(map.get(user_id));
                            map.remove(user_id);
                            map.put(user_id, msg);
                            msgList.add(0, msg);// 第一位置
                            messageAdapter.setMsgList(msgList);
                            messageAdapter.notifyDataSetChanged();
                        }
                        // The live count is incremented locally; the next onResume replaces it
                        // with the count read from the DB.
                        msg_count++;
                        mMsgCountTv.setText(msg_count + "");
                        mMsgCountTv.invalidate();

                        mMsgCountPinnedTv.setText(msg_count + "");
                        mMsgCountPinnedTv.invalidate();
                    } else if ("1".equals(maintype))
                    {// 通知
                        // Increments the notification count and shows the badge if it was hidden.
                        notification_count++;
                        if (noticeNum.getVisibility() == View.GONE)
                        {
                            noticeNum.setVisibility(View.VISIBLE);
                        }
                        noticeNum.setText(notification_count + "");
                        noticeNum.invalidate();
                    }
                }
            }
        }
    };

    public void registerBoradcastReceiver()
    {
        // Listens only for "message_receive_action"; onDestroy unregisters this receiver.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("message_receive_action");
        Utils.registerAppReceiver(this, mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void getPinnedHeaderState(boolean isShow)
    {
        // Called by the list view as it scrolls: the pinned copy of the tab bar shows when the
        // header's tab bar has scrolled out of view and hides otherwise.
        if (isShow)
        {
            mPinnnedHeaderLayout.setVisibility(View.VISIBLE);
        } else
        {
            mPinnnedHeaderLayout.setVisibility(View.GONE);
        }
    }

}
