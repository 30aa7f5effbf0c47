/*
 * Keeps a websocket chat connection alive as an Android service and tracks outgoing messages until
 * the server acknowledges them. Start, connectivity changes and unexpected closes go through
 * doLogin, which logs in with saved credentials when they exist and then calls initWS. initWS runs
 * the synchronized startWebSocket on a pool thread to rebuild any nulled connection or timer,
 * connect, and send version, device and token lines. sendMessage stores each message in messageMap
 * by msgid; a maintype "5" reply removes it, and MessageSendTask drops it with an error broadcast
 * after ten seconds. PingTask and the isPingOK flag watch for a silent connection.
 */
package com.fenmevel.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenmevel.db.MessageDao;
import com.fenmevel.db.MessageRecentDao;
import com.fenmevel.model.MessageVo;
import com.fenmevel.model.UserVo;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.LoginAsynTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskParams;
import com.fenmevel.util.Constant;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.ThreadPoolManager;
import com.fenmevel.util.Utils;
import com.fenmevel.websocket.WebSocketConnection;
import com.fenmevel.websocket.WebSocketEventHandler;
import com.fenmevel.websocket.WebSocketException;
import com.fenmevel.websocket.WebSocketMessage;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WebsocketService extends Service {
	/**
	 * Prefix for outgoing chat messages; the message JSON follows it directly with no separator.
	 */
	public static final String CHAT_HEAD = "direct_messages/new/2.4/";
	/**
	 * Prefix for the receipt sent back for each incoming non-"5" message, followed by
	 * {"msgid":"..."}.
	 */
	public static final String CONFIRM_HEAD = "direct_messages/confirm/2.4/";
	private final IBinder mBinder = new LocalBinder();

	/**
	 * Shared connection; every path that loses it sets it to null so that startWebSocket builds a
	 * new one.
	 */
	public static WebSocketConnection mWebSocket;

	private static SharedPreferences userSp;
	/**
	 * Set when a send throws or the server answers 403/406; the next "200" text then resends
	 * everything in messageMap and clears this flag.
	 */
	private static boolean isResend = false;

	private String email;
	private String password;

	private LoginAsynTask loginTask;
	private Timer pingTimer = null;
	private PingTask pingTask = null;

	private Timer messageSendTimer = null;
	private MessageSendTask messageSendTask = null;
	/**
	 * Sent messages keyed by msgid that await a maintype "5" reply; MessageSendTask removes
	 * entries older than ten seconds.
	 */
	private Map<String, MessageVo> messageMap = new HashMap<String, MessageVo>();

	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	/**
	 * True while a close is unexpected, so onClose reconnects; onDestroy sets it false before
	 * closing.
	 */
	private boolean isClose = true;
	/**
	 * Cleared before each ping and set again by the "ping2.4.6/" reply; MessageSendTask calls
	 * doLogin while it is false.
	 */
	private boolean isPingOK = false;
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.equals(action, CONNECTIVITY_CHANGE_ACTION)) {
				// An active network triggers a login and reconnect; no network drops the
				// connection and cancels both timers, nulling them so that startWebSocket
				// schedules fresh ones later.
				ConnectivityManager mConnMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo aActiveInfo = mConnMgr.getActiveNetworkInfo();
				if (aActiveInfo != null) {
					doLogin();
				} else {
					mWebSocket = null;
					if (pingTimer != null) {
						pingTimer.cancel();
						pingTimer = null;
						pingTask = null;
					}
					if (messageSendTimer != null) {
						messageSendTimer.cancel();
						messageSendTimer = null;
						messageSendTask = null;
					}
				}
			}
		}
	};

	/** 
     * 绑定的本地服务 
     */
    public class LocalBinder extends Binder {
    	public WebsocketService getService() {  
            return WebsocketService.this;  
        } 
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		userSp = getSharedPreferences(Constant.USERSHAREDPREFERENCES,
				MODE_PRIVATE);
		email = userSp.getString("user_mail", null);
		password = userSp.getString("password", null);
		try {
			URI url = new URI(NetConfig.WEBSOCKET_URL);
			mWebSocket = new WebSocketConnection(url);
			mWebSocket.setEventHandler(new MsgEventHandler());
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		} catch (WebSocketException e) {
			e.printStackTrace();
		}
		// 初始化消息发送定时器
		messageSendTimer = new Timer();
		messageSendTask = new MessageSendTask();
		// 开启定时任务
		messageSendTimer.schedule(messageSendTask, 7 * 1000, 7 * 1000);
		// 初始化pingtask定时器
		pingTimer = new Timer();
		pingTask = new PingTask();
		// 开启定时任务
		pingTimer.schedule(pingTask, 7 * 1000, 5 * 60 * 1000);
		registerNetWorkChangeReceiver();
	}

	@Override
	public void onStart(final Intent intent, int startId) {
		// The first start logs in; later starts only reconnect.
		if (startId == 1) {
			doLogin();
		} else {
			initWS();
		}
	}

	// 发消息
	public boolean sendMessage(MessageVo msg) {
		boolean isSuccess = true;
		try {
			String timetemp = System.currentTimeMillis() + "";
			// The send time stamped here is what MessageSendTask parses back with Utils.conversion
			// to measure the ten-second timeout.
			String time = Utils.convertToStandardTime(Long
					.parseLong(timetemp));
			msg.setTime(time);
			String msgJson = JSON.toJSONString(msg);
			// When extra is set, this removes the character after the first "}" searched from
			// index 1 and the one before the first "{" searched from index 2, both positions taken
			// from the unchanged string, then drops every backslash.
			if (!TextUtils.isEmpty(msg.getExtra())) {
				StringBuilder sb = new StringBuilder(msgJson);
				sb.deleteCharAt(msgJson.indexOf("}", 1) + 1);
				sb.deleteCharAt(msgJson.indexOf("{", 2) - 1);
				msgJson = sb.toString().replace("\\", "");
			}
			if (msgJson != null) {
				String msgStr = CHAT_HEAD
						+ msgJson;
				// Stored before sending so that the message can be resent or timed out; with no
				// connection it is stored but not sent, and the method still returns true.
				messageMap.put(msg.getMsgid(), msg);
				if (mWebSocket != null) {
					mWebSocket.send(msgStr);
				}
			}
		} catch (Exception e) {
			// A failure marks the queue for resend and logs in again, so the next "200" replays
			// messageMap.
			isResend = true;
			doLogin();
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}

	private void initWS() {
		// Any exception from the connect work nulls the connection, so the next attempt rebuilds
		// it.
		ThreadPoolManager.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				try {
					startWebSocket();
				} catch (Exception e) {
					mWebSocket = null;
					e.printStackTrace();
				}
			}
		});
	}

	private class MsgEventHandler implements WebSocketEventHandler {

		public void onOpen() {
		}

		@Override
		public void onMessage(WebSocketMessage message) {
			String current_user_id = userSp.getString("user_id", "");
			String result = message.getText();
			// On "200" after a failure, each queued message is sent again; entries stay in
			// messageMap until acknowledged or timed out.
			if (result.equals("200")) {
				if (isResend) {
					try {
						isResend = false;
						Iterator<String> iterator = messageMap.keySet()
								.iterator();
						while (iterator.hasNext()) {
							MessageVo value = messageMap.get(iterator.next());
							String msgJson = CHAT_HEAD
									+ JSON.toJSONString(value);
							mWebSocket.send(msgJson);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// "401" reconnects when a network is present, "403"/"406" flag a resend, "201" and
				// the version text are ignored, and the ping reply marks the link alive; any other
				// text is parsed as a message.
				if (result.equals("401")) {
					if (Utils.hasNetwork(WebsocketService.this)) {
						initWS();
					}
				} else if (result.equals("403") || result.equals("406")) {
					isResend = true;
				} else if ("201".equals(result)) {

				} else if ("version:2.4.6".equals(result)) {

				} else if ("ping2.4.6/".equals(result)) {
					isPingOK = true;
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Only JSON that carries maintype, msgid and time is handled as a message;
						// other valid JSON is ignored.
						if (!jsonObject.isNull("maintype")
								&& !jsonObject.isNull("msgid")
								&& !jsonObject.isNull("time")) {
							MessageVo msg = JSON.parseObject(result,
									MessageVo.class);
							// Maintype "5" acknowledges one of our sends, so the stored time is
							// updated and the entry leaves messageMap before it can time out; any
							// other type is an incoming message that gets a receipt and is saved
							// with "0".
							if ("5".equals(msg.getMaintype())) {
								MessageDao.getInstance(
										WebsocketService.this).updateMsgTime(
										msg.getMsgid(), msg.getTime());
								messageMap.remove(msg.getMsgid());
							} else {
								String msgJson = CONFIRM_HEAD
										+ "{\"msgid\":\"" + msg.getMsgid()
										+ "\"}";
								mWebSocket.send(msgJson);
								MessageRecentDao
										.getInstance(WebsocketService.this);
								MessageRecentDao.insertMessage(msg, "0",
										current_user_id);
							}
							// 发送广播
							Intent mIntent = new Intent("message_receive_action");
							mIntent.setPackage(WebsocketService.this.getPackageName());
							mIntent.putExtra("msg", msg);
							WebsocketService.this.sendBroadcast(mIntent);
						}
					} catch (JSONException e) {
						// Text that cannot be parsed is reported with the same action and an empty
						// "error" extra.
						Intent mIntent = new Intent("message_receive_action");
						mIntent.setPackage(WebsocketService.this.getPackageName());
						mIntent.putExtra("error", "");
						WebsocketService.this.sendBroadcast(mIntent);
						e.printStackTrace();
					} catch (WebSocketException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onClose() {
			// Reconnects only after an unexpected close while a network is present; the timers are
			// nulled so that startWebSocket schedules new ones.
			if (isClose && Utils.hasNetwork(WebsocketService.this)) {
				mWebSocket = null;
				if (pingTimer != null) {
					pingTimer.cancel();
					pingTimer = null;
				}
				if (messageSendTimer != null) {
					messageSendTimer.cancel();
					messageSendTimer = null;
				}
				doLogin();
			}
		}
	}

	/**
	 * Synchronized because several paths can queue initWS at once. It recreates whatever was
	 * nulled, connects if needed, then sends the version, the device id and, when a cookie exists,
	 * the token, in that order.
	 */
	private synchronized void startWebSocket() throws WebSocketException, IOException {
		if (mWebSocket == null) {
			try {
				URI url = new URI(NetConfig.WEBSOCKET_URL);
				mWebSocket = new WebSocketConnection(url);
				mWebSocket.setEventHandler(new MsgEventHandler());
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
			}
		}
		if (messageSendTimer == null) {
			// 初始化消息发送定时器
			messageSendTimer = new Timer();
			messageSendTask = new MessageSendTask();
			// 开启定时任务
			messageSendTimer.schedule(messageSendTask, 7 * 1000, 7 * 1000);

		}
		if (pingTimer == null) {
			// 初始化pingtask定时器
			pingTimer = new Timer();
			pingTask = new PingTask();
			// 开启定时任务
			pingTimer.schedule(pingTask, 7 * 1000, 5 * 60 * 1000);
		}
		
		if (!mWebSocket.isConnect()) {
			mWebSocket.connect();
		}
		String deviceId = Utils.getDeviceId(getApplicationContext());
		mWebSocket.send("version:" + Utils.getVersionName(getApplicationContext()));
		mWebSocket.sendToken("device_id:" + deviceId);
		if (Constant.mCookie != null && Constant.mCookie.getValue() != null) {
			String tokenId = Constant.mCookie.getValue();
			mWebSocket.sendToken("token:" + tokenId);
			mWebSocket.setEventHandler(new MsgEventHandler());
		}
	}

	private class MyLoginTaskAdapter extends TaskAdapter {

		@Override
		public String getName() {
			return "login";
		}

		@Override
		public void onPreExecute(GenericTask task) {

		}

		@Override
		public void onPostExecute(GenericTask task, Object object) {
			// Only a UserVo result leads to a reconnect.
			if (object != null && object instanceof UserVo) {
				initWS();
			}
		}
	}

	private void doLogin() {
		// Without saved credentials, it reconnects directly with whatever cookie is present.
		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
			initWS();
			return;
		}
		// A new login starts only if none is running, so repeated triggers from the timer, network
		// changes or closes do not stack logins.
		if (loginTask == null
				|| loginTask.getStatus() != AsyncTask.Status.RUNNING) {
			loginTask = new LoginAsynTask();
			loginTask.setListener(new MyLoginTaskAdapter());
			TaskParams params = new TaskParams();
			params.put("email", email);
			params.put("password", password);
			loginTask.execute(params);
		}

	}

	private void registerNetWorkChangeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(CONNECTIVITY_CHANGE_ACTION);
		filter.addAction("stop_service_action");
		filter.setPriority(9999);
		registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		try {
			if (pingTimer != null) {
				pingTimer.cancel();
				pingTimer = null;
				pingTask = null;
			}
			if (messageSendTimer != null) {
				messageSendTimer.cancel();
				messageSendTask = null;
				messageSendTimer = null;
			}
			// Cleared before close so that the resulting onClose does not reconnect.
			isClose = false;
			if (mWebSocket != null) {
				mWebSocket.close();
			}

		} catch (WebSocketException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private class PingTask extends TimerTask {
		@Override
		public void run() {
			// Pings only a connected socket and clears isPingOK first.
			if (mWebSocket != null && mWebSocket.isConnect()) {
				if (mWebSocket.isConnect()) {
					try {
						isPingOK = false;
						mWebSocket.send("ping2.4.6/");
					} catch (WebSocketException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					doLogin();
				}
			}

		}
	}

	private class MessageSendTask extends TimerTask {
		@Override
		public void run() {
			if (messageMap.size() > 0) {
				Iterator<String> iterator = messageMap.keySet().iterator();
				while (iterator.hasNext()) {
					MessageVo value = messageMap.get(iterator.next());
					long currTime = System.currentTimeMillis();
					if (value != null && !TextUtils.isEmpty(value.getTime())) {
						long messTime = Utils.conversion(value
								.getTime());
						// Example: a message stamped at second 0 is still pending at the tick at
						// second 7 (7 is not more than 10), and is removed with an error broadcast
						// at the tick at second 14.
						if (currTime - messTime > 10 * 1000) {
							// 发送广播
							Intent mIntent = new Intent(
									"message_receive_action");
							mIntent.setPackage(WebsocketService.this.getPackageName());
							mIntent.putExtra("error", "\""
									+ value.getText() + "\"");
							// Removing through the iterator avoids the
							// ConcurrentModificationException that a map remove inside this loop
							// would raise.
							iterator.remove();
							WebsocketService.this.sendBroadcast(mIntent);
						}
					}
				}
			}
			// Because isPingOK starts false and is cleared at each ping, every tick until a reply
			// arrives calls doLogin, which allows only one running login.
			if (!isPingOK) {
				doLogin();
			}
		}
	}
}
