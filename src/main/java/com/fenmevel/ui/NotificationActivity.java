/*
 * Lists stored notifications and lets the user either open one or, in an edit mode, tick several
 * and delete them together. onResume reloads the list from MessageDao, clears every delete flag
 * and builds a fresh NotificationAdapter. The right-hand button shows one of three labels: edit
 * enters delete mode, finish leaves it when nothing is ticked, and delete asks for confirmation
 * when deleteNum is not zero. isDeleteBtnShow, deleteNum and each item's delete flag are kept in
 * step by the item click handler and reset after a deletion. Outside edit mode a tap opens a
 * screen chosen by the notification's subtype.
 */
package com.fenmevel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenmevel.R;
import com.fenmevel.adapter.NotificationAdapter;
import com.fenmevel.db.MessageDao;
import com.fenmevel.model.InfoVo;
import com.fenmevel.model.MessageVo;
import com.fenmevel.model.UserVo;
import com.fenmevel.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 通知首页
 * 
 */
public class NotificationActivity extends BaseActivity {
    private Button mBackBtn, mRightFunctionBtn;
    private TextView mTitleNameTv;
    private ListView mNotificationLv;
    private NotificationAdapter notificationAdapter;
    private List<MessageVo> notifications;
    /**
     * True while the list is in delete mode, where taps tick rows instead of opening them.
     */
    private boolean isDeleteBtnShow = false;
    /**
     * Number of ticked rows; the item click handler raises and lowers it and a deletion sets it
     * back to zero, and it decides whether the button reads delete or finish.
     */
    private int deleteNum = 0;
    private MessageDao msgDao;
    private RelativeLayout mWithoutNotificationLayout;

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btn_back:
	    finish();
	    overridePendingTransition(R.anim.in_zoomin, R.anim.out_to_right);
	    break;
	case R.id.btn_right_function:
	    // First press enters delete mode and relabels the button finish, since nothing is ticked
	    // yet.
	    if (!isDeleteBtnShow) {
		isDeleteBtnShow = !isDeleteBtnShow ? true : false;
		notificationAdapter.setDeleteBtnisShow(isDeleteBtnShow);
		mRightFunctionBtn.setText(getString(R.string.finish));
	    } else
		if (isDeleteBtnShow && deleteNum != 0) {
		    new AlertDialog.Builder(this)
			    .setTitle("提示")
			    .setMessage("确定删除所选项目吗？")
			    .setPositiveButton(getString(R.string.delete),
				    new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
						DialogInterface dialog,
						int which) {
					    // An Iterator lets ticked items be removed from notifications during the
					    // walk; removing through the list inside a for-each loop would throw
					    // ConcurrentModificationException.
					    Iterator<MessageVo> iterator = notifications
						    .iterator();
					    while (iterator.hasNext()) {
						MessageVo msg = iterator.next();
						if (msg.isDelete()) {
						     MessageDao.getInstance(NotificationActivity.this);
						    // Each ticked notification is deleted from the database by its msgid
						    // before it leaves the list.
						    MessageDao.deteteMsg(msg
							    .getMsgid());
						    iterator.remove();
						}
					    }
					    // After deleting, the counter, the adapter's selection state and delete
					    // mode are all reset, and the button goes back to edit.
					    deleteNum = 0;
					    notificationAdapter
						    .setNotifications(notifications);
					    notificationAdapter
						    .notifyDataSetChanged();
					    notificationAdapter.initDate();
					    isDeleteBtnShow = !isDeleteBtnShow;
					    notificationAdapter
						    .setDeleteBtnisShow(isDeleteBtnShow);
					    mRightFunctionBtn
						    .setText(getString(R.string.edit));
					    // If every notification was deleted, the empty layout replaces the list
					    // view.
					    if(notifications.size() == 0)
					    {
						mWithoutNotificationLayout.setVisibility(View.VISIBLE);
						mNotificationLv.setVisibility(View.GONE);
					    }else
					    {
						mWithoutNotificationLayout.setVisibility(View.GONE);
						mNotificationLv.setVisibility(View.VISIBLE);
					    }
					}
				    })
			    .setNegativeButton(getString(R.string.label_cancel), null)
			    .create().show();
		} else {
		    // Reached in delete mode with nothing ticked; isDeleteBtnShow is true here, so the
		    // ternary yields false and delete mode ends.
		    isDeleteBtnShow = !isDeleteBtnShow ? true : false;
		    notificationAdapter.setDeleteBtnisShow(isDeleteBtnShow);
		    mRightFunctionBtn.setText(getString(R.string.edit));
		}
	    break;
	default:
	    break;
	}
    }

    @Override
    protected void loadViewLayout() {
	setContentView(R.layout.ui_notification);
    }

    @Override
    protected void findViewById() {
	mNotificationLv = (ListView) findViewById(R.id.lv_notification);
	mBackBtn = (Button) findViewById(R.id.btn_back);
	mRightFunctionBtn = (Button) findViewById(R.id.btn_right_function);
	mTitleNameTv = (TextView) findViewById(R.id.tv_title_name);
	mWithoutNotificationLayout = (RelativeLayout) findViewById(R.id.without_notification_layout);
    }

    @Override
    protected void setListener() {
	mBackBtn.setOnClickListener(this);
	mRightFunctionBtn.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
	mRightFunctionBtn.setBackgroundResource(R.drawable.btn_top_edit_selector);
	mRightFunctionBtn.setText(getString(R.string.edit));
	// A reported width above 768 gives a button 150 wide, otherwise 100; e.g. 1080 gives 150 and
	// 720 gives 100.
	if (Utils.getMobileWidth(this) > 768) {
	    mRightFunctionBtn.setWidth(150);
	} else {
	    mRightFunctionBtn.setWidth(100);
	}
	mRightFunctionBtn.setHeight(46);
	mTitleNameTv.setText("通知");
	msgDao = MessageDao.getInstance(this);
	mNotificationLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		// In delete mode a tap toggles the row's check box through the ViewHolder stored as the
		// view's tag, stores its state by position in the adapter's selection map, and sets the
		// item's delete flag to match.
		if (isDeleteBtnShow) {
		    NotificationAdapter.ViewHolderNotification holder = (NotificationAdapter.ViewHolderNotification) view
			    .getTag();
		    holder.cbBox.toggle();
		    NotificationAdapter.getIsSelected().put(position, holder.cbBox.isChecked());
		    // deleteNum follows the ticks: ticking two rows and then unticking one leaves 1, so
		    // the button reads delete; at 0 it reads finish.
		    if (holder.cbBox.isChecked()) {
			deleteNum += 1;
			notifications.get(position).setDelete(true);
		    } else {
			deleteNum -= 1;
			notifications.get(position).setDelete(false);
		    }
		    if (deleteNum != 0) {
			mRightFunctionBtn.setText(getResources().getString(
				R.string.delete));
		    } else {
			mRightFunctionBtn.setText(getResources().getString(
				R.string.finish));
		    }
		} else {
		    MessageVo messageVo = notifications.get(position);
		    messageVo.getMsgid();
		    String subType = messageVo.getSubtype();// 通知类型
		    UserVo user = null;
		    String from = messageVo.getFrom();
		    // An empty from leaves user null, so from_userid is passed on as null.
		    if (!TextUtils.isEmpty(from)) {
			user = JSON.parseObject(from, UserVo.class);
		    }
		    String from_userid = user != null ? user.getUser_id() : null;
		    String extra = messageVo.getExtra();
		    // Subtype 1 opens ArticleActivity at position 0 with a one-item list built from the
		    // info object in extra; if extra is not JSON or has no info, the JSONException is
		    // printed and nothing opens.
		    if ("1".equals(subType)) {// 喜欢
			List<InfoVo> infoList = new ArrayList<InfoVo>();
			try {
			    JSONObject object = new JSONObject(extra);
			    String infoStr = object.getString("info");
			    InfoVo mInfo = JSON
				    .parseObject(infoStr, InfoVo.class);
			    infoList.add(mInfo);
			    Intent intent = new Intent(NotificationActivity.this,
				    ArticleActivity.class);
			    intent.putExtra("ARTICLE_POSITION", 0);
			    intent.putExtra("ARTICLE_USER_ID", from_userid);
			    intent.putExtra("ARTICLE_CURRENT_PAGE", 0);
			    intent.putExtra("ARTICLE_IS_MY_ARTICLE", true);
			    intent.putExtra("ARTICLE_LISTS",
				    (Serializable) infoList);
			    startActivity(intent);
			} catch (JSONException e) {
			    e.printStackTrace();
			}

		    } else
			if ("2".equals(subType)) {// 关注
			    Intent mIntent = new Intent(NotificationActivity.this,
				    GuestHomepageActivity.class);
			    mIntent.putExtra("user_id", from_userid);
			    startActivity(mIntent);

			} else if ("4".equals(subType) || "6".equals(subType)
				|| "7".equals(subType)) {// 评论
			    List<InfoVo> infoList = new ArrayList<InfoVo>();
			    try {
				JSONObject object = new JSONObject(extra);
				String infoStr = object.getString("info");
				InfoVo mInfo = JSON.parseObject(infoStr,
					InfoVo.class);
				infoList.add(mInfo);
				Intent intent = new Intent(
					NotificationActivity.this,
					ArticleActivity.class);
				intent.putExtra("ARTICLE_POSITION", 0);
				intent.putExtra("ARTICLE_USER_ID", from_userid);
				intent.putExtra("ARTICLE_CURRENT_PAGE", 0);
				intent.putExtra("ARTICLE_IS_MY_ARTICLE", true);
				intent.putExtra("ARTICLE_LISTS",
					(Serializable) infoList);
				startActivity(intent);
			    } catch (JSONException e) {
				e.printStackTrace();
			    }

			} else if ("5".equals(subType)) {// 私信
			    Intent mIntent = new Intent(NotificationActivity.this,
				    LeaveMsgListActivity.class);
			    mIntent.putExtra("shop_user_id", from_userid);
			    startActivity(mIntent);
			}
		}
	    }
	});
    }

    /**
     * Clears every item's delete flag so a reloaded list starts with nothing marked.
     */
    private void initDeleteState() {
	for (int i = 0; i < notifications.size(); i++) {
	    notifications.get(i).setDelete(false);
	}
    }

    @Override
    protected void onResume() {
	// The list and adapter are rebuilt on each resume, so data from the database replaces whatever
	// was shown before.
	notifications = MessageDao.queryNotification();
	// 初始化数据：时刻与原数据同步，仅显示数据
	initDeleteState();
	notificationAdapter = new NotificationAdapter(this, notifications);
	mNotificationLv.setAdapter(notificationAdapter);
	if (notifications.size() == 0) {
	    mWithoutNotificationLayout.setVisibility(View.VISIBLE);
	    mNotificationLv.setVisibility(View.GONE);
	} else {
	    mWithoutNotificationLayout.setVisibility(View.GONE);
	    mNotificationLv.setVisibility(View.VISIBLE);
	}
	super.onResume();
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back finishes with the same zoom and slide-right animation as the back button and consumes
	// the key.
	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	    finish();
	    overridePendingTransition(R.anim.in_zoomin, R.anim.out_to_right);
	    return true;
	} else
	    return super.onKeyDown(keyCode, event);
    }
}
