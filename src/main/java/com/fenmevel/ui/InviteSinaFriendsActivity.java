/*
 * Shows the user's Sina Weibo friends in a paged list, ten per request, under a search header that
 * opens QuerySinaFriendsActivity. If the ShareSDK platform is not yet valid, the invite layout is
 * shown instead, and its button calls showUser. The resulting onComplete with action 8 is relayed
 * through mHandler, which loads page 0 once the platform is valid. Friend pages arrive in
 * onComplete with action 2, are parsed from the users array and applied through handler: the first
 * replaces the list and later ones are appended. ScrollListener asks for the next page when the
 * last row shows, sharing the flags loadfinish, loadfailed and isPaging with the callbacks.
 */
package com.fenmevel.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSONArray;
import com.fenmevel.R;
import com.fenmevel.adapter.InviteSinaFriendsAdapter;
import com.fenmevel.model.SinaUser;
import com.fenmevel.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *邀请新浪微博好友
 */

public class InviteSinaFriendsActivity extends BaseActivity implements Handler.Callback, PlatformActionListener
{
    private static final String TAG = "InviteSinaFriendsActivity";

    private Button mBtnInviteFriends;
    private Button mBtnSearch;
    private RelativeLayout mInviteRelLayout;
    private ListView mListView;
    private InviteSinaFriendsAdapter mInviteSinaFriendsAdapter;
    private View view;
    private Handler handler;
    private Platform sinaWeibo;
    private List<SinaUser> sinaUsers;
    public static boolean isNeedRefresh = false;
    /**
     * True while another page may be requested; it is cleared when a request starts and set again
     * only when a full page of ten arrives or a touch scroll follows a failure.
     */
    private boolean loadfinish = true;

    /**
     * Set by onError when a paging request fails while the footer is shown; the next touch scroll
     * clears it and reopens loading.
     */
    private boolean loadfailed = false;
    private final int ONE_PAGE_DATA_NUM = 10;
    private View footer;
    /**
     * Scroll-triggered paging stays off until the first page has been applied.
     */
    private boolean is_ListView_Init_Finished = false;
    /**
     * False until onScroll starts a request or the first friend page is applied; while false a
     * result replaces the list, afterwards each result is appended.
     */
    private boolean isPaging = false;
    /**
     * Created in a field initializer without a Looper argument, so it uses the looper of the
     * thread constructing the activity.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                // sent by onComplete
                case 4:
                    // Validity is checked again here: only a valid platform leads to loading page
                    // 0, otherwise the invite layout stays visible.
                    if (sinaWeibo.isValid())
                    {
                        mInviteRelLayout.setVisibility(View.GONE);
                        sinaWeibo.listFriend(ONE_PAGE_DATA_NUM, 0, null);
                    } else
                    {
                        mInviteRelLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                default:
                    break;
            }
        };

    };

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_search:

                Intent mIntent = new Intent(InviteSinaFriendsActivity.this,
                        QuerySinaFriendsActivity.class);
                startActivity(mIntent);

                break;
            case R.id.btn_invite_sina_friends:
                sinaWeibo.showUser(null);
                break;
            default:
                break;
        }

    }

    @Override
    protected void loadViewLayout()
    {
        setContentView(R.layout.ui_invite_sina_friends);
        // Header and footer are inflated without a parent so they can be added to the ListView
        // later; the footer is attached only while a page is loading.
        view = LayoutInflater.from(this).inflate(R.layout.header_search, null);
        footer = LayoutInflater.from(this).inflate(R.layout.footer_paging, null);
    }

    @Override
    protected void findViewById()
    {
        mListView = (ListView) findViewById(R.id.lv_sina);
        mInviteRelLayout = (RelativeLayout) findViewById(R.id.rellayout_invite);
        mBtnInviteFriends = (Button) findViewById(R.id.btn_invite_sina_friends);

        // The search button lives in the header, so loadViewLayout must have inflated view before
        // this lookup.
        mBtnSearch = (Button) view.findViewById(R.id.btn_search);
    }

    @Override
    protected void setListener()
    {
        mBtnInviteFriends.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
    }

    @Override
    protected void processLogic()
    {
        mBtnSearch.setHint("搜索好友");
        // The header is added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(view);
        handler = new Handler(this);
        sinaWeibo = ShareSDK.getPlatform(this, "SinaWeibo");
        sinaWeibo.setPlatformActionListener(this);
        if (sinaUsers == null)
        {
            sinaUsers = new ArrayList<SinaUser>();
        }
        mInviteSinaFriendsAdapter = new InviteSinaFriendsAdapter(InviteSinaFriendsActivity.this,
                sinaUsers, mListView);
        mListView.setAdapter(mInviteSinaFriendsAdapter);
        mListView.setOnScrollListener(new ScrollListener());
        // 已授权通过新浪认证，前往获取好友列表，否则，请邀请新浪好友
        if (sinaWeibo.isValid())
        {
            mInviteRelLayout.setVisibility(View.GONE);
            // 查询新浪微博好友
            sinaWeibo.listFriend(ONE_PAGE_DATA_NUM, 0, null);
        } else
        {
            mInviteRelLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // msg.obj is cast to Platform, so any message sent to handler must carry one; the switch
        // has only a default branch, so arg1 plays no part.
        Platform weibo = (Platform) msg.obj;
        switch (msg.arg1)
        {
            default:
                if ("SinaWeibo".equals(weibo.getName()))
                {
                    mInviteRelLayout.setVisibility(View.GONE);
                    sinaWeibo.listFriend(ONE_PAGE_DATA_NUM, 0, null);
                } else
                {
                    mInviteRelLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
        return false;
    }

    private final class ScrollListener implements AbsListView.OnScrollListener
    {

        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // After a failed page, the next scroll gesture allows the request again.
            if (loadfailed && scrollState == SCROLL_STATE_TOUCH_SCROLL)
            {
                loadfailed = false;
                loadfinish = true;
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount)
        {
            if (is_ListView_Init_Finished)
            {
                int lastItemid = mListView.getLastVisiblePosition();
                // Fires only when the last row is visible and the list is not empty; onScroll
                // repeats during a fling, and loadfinish keeps that to a single request.
                if ((lastItemid + 1 == totalItemCount) && (totalItemCount > 0))
                {
                    int listItemCount = totalItemCount - mListView.getHeaderViewsCount()
                            - mListView.getFooterViewsCount();
                    // totalItemCount includes the header and footer rows, which are left out here.
                    // Pages start at 0, so 10 users loaded gives page 1 and 20 users gives page 2.
                    int pageIndex = listItemCount / ONE_PAGE_DATA_NUM;
                    if (loadfinish)
                    {
                        // The flag is cleared and the footer shown before the request, so further
                        // scroll events cannot start the same page twice.
                        loadfinish = false;
                        mListView.addFooterView(footer);
                        isPaging = true;
                        sinaWeibo.listFriend(ONE_PAGE_DATA_NUM, pageIndex, null);
                    }
                }
            }
        }
    }

    @Override
    public void onCancel(Platform arg0, int arg1)
    {

    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res)
    {
        // user info returned by showUser
        if (action == 8)
        {
            mHandler.sendEmptyMessage(4);
        // friend list page returned by listFriend
        } else if (action == 2 && res != null)
        {
            try
            {
                String json = JsonUtils.fromHashMap(res);
                // getString throws when the result has no users key; that is caught below and
                // leaves the list and footer as they are.
                String userJson = new JSONObject(json).getString("users");
                // An empty users string returns early, so the footer stays attached and loadfinish
                // keeps its current value.
                if (TextUtils.isEmpty(userJson))
                    return;
                final List<SinaUser> pagingDataList = JSONArray.parseArray(userJson, SinaUser.class);
                // The parsed page is applied through handler.post, so the adapter and ListView
                // change on handler's thread rather than on the callback thread.
                handler.post(new Runnable()
                {
                    public void run()
                    {

                        if (!isPaging)
                        {
                            sinaUsers = pagingDataList;
                            // setSinaFriendsList is called in both branches, but only this
                            // first-page branch also calls notifyDataSetChanged.
                            mInviteSinaFriendsAdapter.setSinaFriendsList(sinaUsers);
                            mInviteSinaFriendsAdapter.notifyDataSetChanged();
                            is_ListView_Init_Finished = true;
                            isPaging = true;
                        } else
                        {
                            sinaUsers.addAll(pagingDataList);
                            mInviteSinaFriendsAdapter.setSinaFriendsList(sinaUsers);
                        }
                        if (mListView.getFooterViewsCount() > 0)
                        {
                            mListView.removeFooterView(footer);
                        }
                        // A full page of ten may have more after it; a shorter one, say seven
                        // users, ends paging by leaving loadfinish false.
                        if (pagingDataList.size() >= ONE_PAGE_DATA_NUM && pagingDataList != null)
                        {
                            loadfinish = true;
                        } else
                        {
                            loadfinish = false;
                        }
                    }
                });
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2)
    {
        handler.post(new Runnable()
        {
            public void run()
            {
                // The footer is present only during a paging request, so loadfailed is set only
                // when such a request failed; a failed first load just shows the toast.
                if (mListView.getFooterViewsCount() > 0)
                {
                    mListView.removeFooterView(footer);
                    loadfailed = true;
                }
                Toast.makeText(InviteSinaFriendsActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
