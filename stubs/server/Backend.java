/*
 * Stand-in for the app's backend endpoints (NetConfig URLs, /games/*) and the two Weibo lookups,
 * kept in memory; used by StandInServer.
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

class Backend {

	private final StandInServer server;
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();

	Backend(StandInServer server) {
		this.server = server;
	}

	synchronized String userOfToken(String token) {
		return sessions.get(token);
	}

	synchronized JSONObject userBrief(String id) {
		JSONObject o = new JSONObject();
		o.put("user_id", id);
		return o;
	}

	Object handle(StandInServer.Req r) {
		return null;
	}
}
