/*
 * Shows the recent conversations, one row per other user, and keeps the list current in two ways:
 * onResume reloads it from MessageRecentDao, and a broadcast receiver registered in processLogic
 * adds rows as messages arrive. userIds holds the other party's id for each row, so the receiver
 * can tell a new sender from a known one. Tapping a row opens ChatActivity for the other user and
 * marks that user's messages read. A long press asks before deleting the conversation. The empty
 * layout and the list view are swapped so that only one of them shows, depending on whether
 * msgList is empty.
 */
package com.fenmevel.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenmevel.R;
import com.fenmevel.adapter.MessageAdapter;
import com.fenmevel.db.MessageDao;
import com.fenmevel.db.MessageRecentDao;
import com.fenmevel.model.MessageVo;
import com.fenmevel.model.UserVo;
import com.fenmevel.util.Constant;
import com.fenmevel.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 消息首页
 * 
 */
public class MessageActivity extends BaseActivity {
    private Button mBackBtn, mContactsBtn;
    private ListView messageLv;
    private MessageAdapter mAdapter;
    private TextView mTitleNameTv;
    private SharedPreferences userSp;
    private MessageRecentDao msgDao;
    private List<MessageVo> msgList;
    private String current_user_id;
    /**
     * Other-party ids of the rows in msgList; onResume rebuilds it and the receiver appends to it,
     * and it decides whether an incoming message adds a row or refreshes the list.
     */
    private List<String> userIds = new ArrayList<String>();
    private RelativeLayout withoutMsgLayout;
    /**
     * Listens for message_receive_action; processLogic registers it through
     * Utils.registerAppReceiver and onDestroy unregisters it.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
	    if (intent.getAction().equals(
		    "message_receive_action")) {
		MessageVo msg = (MessageVo) intent.getSerializableExtra("msg");
		if (msg != null) {
		    String type = msg.getMaintype();
		    // Only maintype "0" is handled; broadcasts of any other maintype change nothing here.
		    if ("0".equals(type)) {// message
			String from = msg.getFrom();
			// The sender is parsed from the JSON in the from field, and its user_id is the key
			// checked against userIds.
			UserVo mUser = JSON.parseObject(from, UserVo.class);
			String user_id = mUser.getUser_id();
			// For a new sender the message itself becomes a new row, and the empty layout is
			// hidden because the list now holds at least one item.
			if (!userIds.contains(user_id)) {
			    userIds.add(user_id);
			    MessageVo current_msg = msg;
			    msgList.add(current_msg);
			    withoutMsgLayout.setVisibility(View.GONE);
			    messageLv.setVisibility(View.VISIBLE);
			    mAdapter.notifyDataSetChanged();
			} else {
			    // For a known sender the whole list is reloaded so that the existing row shows the
			    // latest message; msgList is replaced, so the adapter must get the new list before
			    // the refresh.
			    msgList = MessageRecentDao.queryAll();
			    mAdapter.setMsgList(msgList);
			    mAdapter.notifyDataSetChanged();
			}
		    }
		}
	    }
	}
    };

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btn_back:
	    finish();
	    overridePendingTransition(R.anim.actionless, R.anim.out_to_down);
	    break;
	case R.id.btn_right_function:
	    // add new message
	    Intent mIntent = new Intent(this, ContactsActivity.class);
	    startActivity(mIntent);
	    overridePendingTransition(R.anim.in_from_down, R.anim.actionless);
	    break;
	default:
	    break;
	}
    }

    @Override
    protected void loadViewLayout() {
	setContentView(R.layout.ui_message);
    }

    @Override
    protected void findViewById() {
	messageLv = (ListView) findViewById(R.id.lv_message);
	mBackBtn = (Button) findViewById(R.id.btn_back);
	mContactsBtn = (Button) findViewById(R.id.btn_right_function);
	mTitleNameTv = (TextView) findViewById(R.id.tv_title_name);
	withoutMsgLayout = (RelativeLayout) findViewById(R.id.without_message_layout);
    }

    @Override
    protected void setListener() {
	mBackBtn.setOnClickListener(this);
	mContactsBtn.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
	// The current user's id comes from shared preferences and defaults to an empty string; it
	// decides which side of a message is the other party.
	userSp = getSharedPreferences(Constant.USERSHAREDPREFERENCES, 0);
	current_user_id = userSp.getString("user_id", "");
	msgDao = MessageRecentDao.getInstance(this);
	msgList = new ArrayList<MessageVo>();
	// The adapter starts on an empty list until onResume hands it the stored conversations.
	mAdapter = new MessageAdapter(this, msgList);
	messageLv.setAdapter(mAdapter);
	messageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		    MessageVo messageVo = msgList.get(position);
		    String from_userid = messageVo.getFrom_userid();
		    String from = messageVo.getFrom();
		    String to = messageVo.getTo();
		    UserVo mToUser;
		    // If the current user sent the message, the other party is in to, otherwise in from;
		    // e.g. with current id 7 and from_userid 7, the to user is opened.
		    if(current_user_id.equals(from_userid))
		    {
			mToUser = JSON.parseObject(to,UserVo.class);
		    }
		   else
		    {
			mToUser = JSON.parseObject(from,UserVo.class);
		    }
			Intent mIntent = new Intent(MessageActivity.this,
						ChatActivity.class);
			mIntent.putExtra("to_user", mToUser);
			startActivity(mIntent);
			// That user's messages are marked read after ChatActivity starts, and the adapter is
			// refreshed so the row can show the new state.
			MessageDao.getInstance(MessageActivity.this).updateMsg2Readed(mToUser.getUser_id());//消息状态改为 已读
			mAdapter.notifyDataSetChanged();
		}
	});
	//长按当前的Item时候，显示是否删除会话
	messageLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	    @Override
	    public boolean onItemLongClick(AdapterView<?> parent, View view,
		    final int position, long id) {
		new AlertDialog.Builder(MessageActivity.this)
			.setTitle("提示")
			.setMessage("确定删除本次会话？")
			.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog,
					    int which) {
					MessageVo message = msgList.get(position);
					String from_userid = message.getFrom_userid();
					String to_userid = message.getTo_userid();
					// The conversation is keyed by the other party: from_userid, or to_userid when
					// the current user sent the message.
					String target_user_id = from_userid;
					if(current_user_id.equals(from_userid))
					{
					    target_user_id = to_userid;
					}
					// The stored conversation is deleted first, then the row is removed from
					// msgList, which the adapter shares.
					MessageRecentDao.deteteChat(target_user_id);
					msgList.remove(message);
					// With no rows left the empty layout takes the list's place; otherwise the
					// list is refreshed.
					if(msgList.size() == 0)
					{
					    withoutMsgLayout.setVisibility(View.VISIBLE);
					    messageLv.setVisibility(View.GONE);
					}else
					{
					    withoutMsgLayout.setVisibility(View.GONE);
					    messageLv.setVisibility(View.VISIBLE);
					    mAdapter.notifyDataSetChanged();
					}
					
				    }
				}).setNegativeButton("取消", null).create().show();
		// Returning true consumes the long press so the item click does not also fire.
		return true;
	    }
	});
	// Registered once per creation; onDestroy unregisters the same receiver.
	registerBoradcastReceiver();
    }

    @Override
    protected void onResume() {
	// Each resume replaces msgList with the stored conversations and rebuilds userIds from it, so
	// the list matches the database.
	msgList = MessageRecentDao.queryAll();
	userIds.clear();
	for (MessageVo vo : msgList) {
	    // For a message the current user sent, the other party is to_userid, otherwise
	    // from_userid.
	    userIds.add(current_user_id.equals(vo.getFrom_userid()) ? vo.getTo_userid() : vo.getFrom_userid());
	}
	if(msgList.size() == 0)
	{
	    withoutMsgLayout.setVisibility(View.VISIBLE);
	    messageLv.setVisibility(View.GONE);
	}else
	{
	    withoutMsgLayout.setVisibility(View.GONE);
	    messageLv.setVisibility(View.VISIBLE);
	}
	// msgList is a new list object here, so the adapter must be given it again before it is
	// notified.
	mAdapter.setMsgList(msgList);
	mAdapter.notifyDataSetChanged();
	super.onResume();
    }

    // 注册到接收消息广播
    public void registerBoradcastReceiver() {
	IntentFilter myIntentFilter = new IntentFilter();
	myIntentFilter.addAction("message_receive_action");
	// 注册广播
	Utils.registerAppReceiver(this, mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
	this.unregisterReceiver(mBroadcastReceiver);
	super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back finishes with the same slide-down animation as the back button and consumes the key.
	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	    finish();
	    overridePendingTransition(R.anim.actionless, R.anim.out_to_down);
	    return true;
	} else
	    return super.onKeyDown(keyCode, event);
    }
}
