/*
 * Stand-in for the app backend's chat websocket (path /test, WebsocketService): login lines
 * "version:", "device_id:", "token:" (answered "version:2.4.6", "201", then "200" or "403"),
 * "ping2.4.6/" (echoed), "direct_messages/new/2.4/<json>" (acknowledged to the sender with
 * maintype "5", relayed to the recipient with from/to as user JSON, kept until the recipient
 * sends "direct_messages/confirm/2.4/{"msgid":..}"); a new message before "token:" gets "406".
 * Backend's notifications (maintype "1") go the same way. Backend is never called while the
 * maps' lock is held, so the two never wait on each other.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class ChatSocket extends WebSocketServer {

	private static final String NEW = "direct_messages/new/2.4/";
	private static final String CONFIRM = "direct_messages/confirm/2.4/";

	private final Backend backend;
	private final CountDownLatch started = new CountDownLatch(1);
	/** Logged-in connections by user id, and each user's undelivered messages by msgid. */
	private final Map<String, WebSocket> online = new HashMap<String, WebSocket>();
	private final Map<String, Map<String, String>> kept = new HashMap<String, Map<String, String>>();

	ChatSocket(Backend backend, int port) {
		super(new InetSocketAddress("127.0.0.1", port));
		this.backend = backend;
		setReuseAddr(true);
		start();
		try {
			started.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		if (!"/test".equals(handshake.getResourceDescriptor())) {
			conn.close(1008, "unknown path");
		}
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		String uid = conn.getAttachment();
		synchronized (online) {
			if (uid != null && online.get(uid) == conn) {
				online.remove(uid);
			}
		}
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		if (conn == null) {
			started.countDown();
		}
	}

	@Override
	public void onMessage(WebSocket conn, String text) {
		if (text.startsWith("version:")) {
			conn.send("version:2.4.6");
		} else if (text.startsWith("device_id:")) {
			conn.send("201");
		} else if (text.startsWith("token:")) {
			String uid = backend.userOfToken(text.substring(6));
			if (uid == null) {
				conn.send("403");
				return;
			}
			conn.setAttachment(uid);
			synchronized (online) {
				online.put(uid, conn);
				conn.send("200");
				Map<String, String> box = kept.get(uid);
				if (box != null) {
					for (String m : box.values()) {
						conn.send(m);
					}
				}
			}
		} else if (text.startsWith("ping")) {
			conn.send(text);
		} else if (text.startsWith(NEW)) {
			String from = conn.getAttachment();
			if (from == null) {
				conn.send("406");
				return;
			}
			relay(conn, from, JSON.parseObject(text.substring(NEW.length())));
		} else if (text.startsWith(CONFIRM)) {
			String uid = conn.getAttachment();
			String msgid = JSON.parseObject(text.substring(CONFIRM.length())).getString("msgid");
			synchronized (online) {
				if (uid != null && kept.containsKey(uid)) {
					kept.get(uid).remove(msgid);
				}
			}
		}
	}

	private void relay(WebSocket conn, String from, JSONObject in) {
		String to = in.getString("to_userid");
		if (to == null || to.isEmpty()) {
			String t = in.getString("to");
			to = t != null && t.startsWith("{") ? JSON.parseObject(t).getString("user_id") : t;
		}
		String time = in.getString("time");
		if (time == null || time.isEmpty()) {
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		}
		JSONObject ack = new JSONObject();
		ack.put("msgid", in.getString("msgid"));
		ack.put("maintype", "5");
		ack.put("time", time);
		conn.send(ack.toJSONString());

		JSONObject out = new JSONObject(new LinkedHashMap<String, Object>());
		out.put("msgid", in.getString("msgid"));
		out.put("maintype", in.getString("maintype") == null ? "0" : in.getString("maintype"));
		out.put("subtype", in.getString("subtype"));
		out.put("time", time);
		out.put("text", in.getString("text"));
		Object extra = in.get("extra");
		out.put("extra", extra == null ? "" : extra instanceof String ? extra : JSON.toJSONString(extra));
		out.put("from", backend.userBrief(from).toJSONString());
		out.put("to", backend.userBrief(to).toJSONString());
		out.put("from_userid", from);
		out.put("to_userid", to);
		out.put("state", "0");
		deliver(to, out);
	}

	/** Keeps the message for user to until confirmed, and sends it now if to is connected. */
	void deliver(String to, JSONObject msg) {
		String frame = msg.toJSONString();
		synchronized (online) {
			Map<String, String> box = kept.get(to);
			if (box == null) {
				kept.put(to, box = new LinkedHashMap<String, String>());
			}
			box.put(msg.getString("msgid"), frame);
			WebSocket peer = online.get(to);
			if (peer != null && peer.isOpen()) {
				peer.send(frame);
			}
		}
	}
}
