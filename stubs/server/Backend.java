/*
 * Stand-in for the app's backend endpoints (NetConfig's URLs and the literal /games/* paths) and
 * the two Weibo lookups (/2/users/show.json, /2/search/suggestions/at_users.json), kept in memory.
 * Answers are built from what the app sent and stored, plus the catalogue (types, events, games,
 * shops, covers, puzzles, hotword seed, version) read by StandInServer from catalogue.json.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Backend {

	private final JSONObject cat;
	private final String base;
	/** Notifications (maintype "1") are handed to the chat socket. */
	ChatSocket chat;
	private final Map<String, StandInServer.Handler> routes = new HashMap<String, StandInServer.Handler>();

	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> infos = new LinkedHashMap<String, JSONObject>();
	/** "a>b": a follows b; "u>i": u favourited / joined i. */
	private final Set<String> follows = new HashSet<String>();
	private final Set<String> favorites = new HashSet<String>();
	private final Set<String> joins = new HashSet<String>();
	private final Set<String> gameJoins = new HashSet<String>();
	/** info id -> (user id -> score). */
	private final Map<String, Map<String, String>> flowers = new HashMap<String, Map<String, String>>();
	private final List<JSONObject> comments = new ArrayList<JSONObject>();
	private final List<JSONObject> shopQuestions = new ArrayList<JSONObject>();
	private final List<JSONObject> activeQuestions = new ArrayList<JSONObject>();
	private final List<JSONObject> gameQuestions = new ArrayList<JSONObject>();
	private final List<JSONObject> gameComments = new ArrayList<JSONObject>();
	private final Map<String, Integer> gameClicks = new HashMap<String, Integer>();
	private final Map<String, Integer> searches = new LinkedHashMap<String, Integer>();
	/** Stored records: advice, exceptions, analysis, tracking logs, ad clicks, V applications, resets. */
	final List<JSONObject> records = new ArrayList<JSONObject>();
	private int seq = 1000;

	Backend(StandInServer server) {
		this.cat = server.catalogue;
		this.base = server.base;
		for (Object o : cat.getJSONArray("users")) {
			JSONObject u = (JSONObject) o;
			users.put(u.getString("user_id"), u);
		}
		String now = now();
		for (Object o : cat.getJSONArray("infos")) {
			JSONObject i = (JSONObject) o;
			i.put("timestamp", now);
			infos.put(i.getString("info_id"), i);
		}
		for (Object o : cat.getJSONArray("hotwords")) {
			searches.put((String) o, 0);
		}
		routes();
	}

	// ---- helpers ----

	private static JSONObject ok() {
		return code("200");
	}

	private static JSONObject code(String code) {
		JSONObject o = new JSONObject(new LinkedHashMap<String, Object>());
		o.put("result", code);
		return o;
	}

	private static JSONObject ok(String key, Object value) {
		JSONObject o = ok();
		o.put(key, value);
		return o;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static int timeInt() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	private String newId() {
		return String.valueOf(++seq);
	}

	private String me(StandInServer.Req r) {
		return r.token == null ? null : sessions.get(r.token);
	}

	/** Page (1-based) of a list, max per page (10 when not sent). */
	private static <T> List<T> page(List<T> all, StandInServer.Req r) {
		int max = r.num("max", 10), p = Math.max(1, r.num("page", 1));
		int from = Math.min(all.size(), (p - 1) * max);
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + max)));
	}

	private static boolean has(String s, String part) {
		return part != null && s != null && s.toLowerCase().contains(part.toLowerCase());
	}

	synchronized String userOfToken(String token) {
		return sessions.get(token);
	}

	/** The user as the chat's from/to: id, name, avatar. */
	synchronized JSONObject userBrief(String id) {
		JSONObject u = users.get(id), o = new JSONObject(new LinkedHashMap<String, Object>());
		o.put("user_id", id);
		o.put("username", u == null ? "" : u.getString("username"));
		o.put("avata_url", u == null ? "" : u.getString("avata_url"));
		return o;
	}

	/** Relation of viewer to user: to (viewer follows), from (user follows viewer), both, none. */
	private String state(String viewer, String user) {
		boolean to = follows.contains(viewer + ">" + user), from = follows.contains(user + ">" + viewer);
		return to && from ? "both" : to ? "to" : from ? "from" : "none";
	}

	private int count(Set<String> set, String prefix, String suffix) {
		int n = 0;
		for (String s : set) {
			if ((prefix == null || s.startsWith(prefix)) && (suffix == null || s.endsWith(suffix))) {
				n++;
			}
		}
		return n;
	}

	/** UserVo as the app reads it, counts and relation computed for the viewer. */
	private JSONObject user(String id, String viewer, boolean secret) {
		JSONObject u = users.get(id);
		if (u == null) {
			return null;
		}
		JSONObject o = new JSONObject(new LinkedHashMap<String, Object>());
		for (String k : new String[] {"user_id", "username", "email", "avata_url", "cover_url", "sex", "bio",
				"phone", "born_date", "confirmation", "need_confirmation", "rate", "user_type", "user_tab", "note"}) {
			o.put(k, u.getString(k) == null ? "" : u.getString(k));
		}
		if (secret) {
			o.put("password", u.getString("password"));
		}
		o.put("name", o.getString("username"));
		o.put("username_pinyin", o.getString("username").toLowerCase());
		o.put("username_simple_pinyin", o.getString("username").toLowerCase());
		int infoCount = 0, goods = 0, shops = 0, questions = 0;
		for (JSONObject i : infos.values()) {
			infoCount += id.equals(i.getString("author_id")) ? 1 : 0;
		}
		for (Map<String, String> f : flowers.values()) {
			goods += f.containsKey(id) ? 1 : 0;
		}
		for (Object s : cat.getJSONArray("shops")) {
			shops += id.equals(((JSONObject) s).getString("user_id")) ? 1 : 0;
		}
		for (JSONObject q : shopQuestions) {
			questions += id.equals(q.getString("shop_user_id")) ? 1 : 0;
		}
		o.put("info_count", String.valueOf(infoCount));
		o.put("friends_count", String.valueOf(count(follows, id + ">", null)));
		o.put("followers_count", String.valueOf(count(follows, null, ">" + id)));
		o.put("favourites_count", String.valueOf(count(favorites, id + ">", null)));
		o.put("goods_count", String.valueOf(goods));
		o.put("shops_count", String.valueOf(shops));
		o.put("questions_count", String.valueOf(questions));
		o.put("state", viewer == null ? "none" : id.equals(viewer) ? "self" : state(viewer, id));
		o.put("is_followed", follows.contains(viewer + ">" + id) ? "1" : "0");
		o.put("type_name", typeName(u.getString("type_id")));
		return o;
	}

	private String typeName(String typeId) {
		for (Object c : cat.getJSONArray("categories")) {
			if (((JSONObject) c).getString("type_id").equals(typeId)) {
				return ((JSONObject) c).getString("name");
			}
		}
		return "";
	}

	private JSONArray usersOf(List<String> ids, String viewer) {
		JSONArray a = new JSONArray();
		for (String id : ids) {
			if (users.containsKey(id)) {
				a.add(user(id, viewer, false));
			}
		}
		return a;
	}

	/** InfoVo for the viewer: author, rating, favourite flag, relation. */
	private JSONObject info(JSONObject i, String viewer) {
		JSONObject o = new JSONObject(new LinkedHashMap<String, Object>(i));
		String author = i.getString("author_id");
		JSONObject a = users.get(author);
		o.put("user_id", author);
		o.put("author_name", a == null ? "" : a.getString("username"));
		o.put("author_avata", a == null ? "" : a.getString("avata_url"));
		Map<String, String> f = flowers.get(i.getString("info_id"));
		double sum = 0;
		if (f != null) {
			for (String s : f.values()) {
				sum += Double.parseDouble(s);
			}
		}
		String rate = f == null || f.isEmpty() ? "0" : String.valueOf(sum / f.size());
		o.put("rate", rate);
		o.put("score", f != null && f.containsKey(viewer) ? f.get(viewer) : rate);
		o.put("is_favorite", favorites.contains(viewer + ">" + i.getString("info_id")) ? "1" : "0");
		o.put("state", viewer == null ? "none" : author.equals(viewer) ? "self" : state(viewer, author));
		int n = 0;
		for (JSONObject c : comments) {
			n += i.getString("info_id").equals(c.getString("info_id")) ? 1 : 0;
		}
		o.put("comment_count", String.valueOf(n));
		return o;
	}

	private JSONArray infoList(List<JSONObject> list, String viewer) {
		JSONArray a = new JSONArray();
		for (JSONObject i : list) {
			a.add(info(i, viewer));
		}
		return a;
	}

	/** Newest first. */
	private List<JSONObject> infosWhere(java.util.function.Predicate<JSONObject> p) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject i : infos.values()) {
			if (p.test(i)) {
				l.add(i);
			}
		}
		Collections.reverse(l);
		return l;
	}

	private JSONObject record(String kind, StandInServer.Req r) {
		JSONObject o = new JSONObject(new LinkedHashMap<String, Object>(r.form));
		o.put("kind", kind);
		o.put("user_id", me(r));
		o.put("timestamp", now());
		records.add(o);
		return o;
	}

	synchronized Object handle(StandInServer.Req r) throws Exception {
		String p = r.path;
		if (r.log != null) {
			// the app's tracking log (header fenmeVel-Log) is kept with each request
			JSONObject t = new JSONObject();
			t.put("kind", "tracking");
			t.put("log", r.log);
			t.put("path", p);
			records.add(t);
		}
		if (p.startsWith("/info_share/")) {
			return new StandInServer.Resp("text/html; charset=UTF-8",
					("<html><body>" + p.substring(12) + "</body></html>").getBytes("UTF-8"));
		}
		if (p.length() > 1 && p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		StandInServer.Handler h = routes.get(p);
		return h == null ? null : h.handle(r);
	}

	// ---- endpoints ----

	private void routes() {
		// users
		routes.put("/users/register", r -> {
			String name = r.get("username"), email = r.get("email"), pw = r.get("password");
			if (name == null || email == null || pw == null) {
				return code("21302");
			}
			boolean nameTaken = false, mailTaken = false;
			for (JSONObject u : users.values()) {
				nameTaken |= name.equalsIgnoreCase(u.getString("username"));
				mailTaken |= email.equalsIgnoreCase(u.getString("email"));
			}
			if (nameTaken || mailTaken) {
				return code(nameTaken && mailTaken ? "20035" : nameTaken ? "20033" : "20034");
			}
			JSONObject u = newUser(name, email, pw, "");
			return ok("users", user(u.getString("user_id"), u.getString("user_id"), true));
		});
		StandInServer.Handler login = r -> {
			JSONObject found = null;
			if (r.get("type") != null && r.get("id") != null) {
				String key = r.get("type") + ":" + r.get("id");
				for (JSONObject u : users.values()) {
					found = key.equals(u.getString("platform")) ? u : found;
				}
				if (found == null) {
					String name = r.get("nickname") == null ? key : r.get("nickname");
					found = newUser(name, r.get("id") + "@" + r.get("type"), UUID.randomUUID().toString(),
							r.get("avata_url"));
					found.put("platform", key);
				}
			} else {
				String email = r.get("email"), pw = r.get("password");
				for (JSONObject u : users.values()) {
					if (email != null && pw != null && pw.equals(u.getString("password"))
							&& (email.equalsIgnoreCase(u.getString("email")) || email.equals(u.getString("username")))) {
						found = u;
					}
				}
			}
			if (found == null) {
				return code("21302");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			sessions.put(token, found.getString("user_id"));
			StandInServer.Resp resp = new StandInServer.Resp("application/json; charset=UTF-8", JSON.toJSONString(
					ok("users", user(found.getString("user_id"), found.getString("user_id"), true))).getBytes("UTF-8"));
			resp.cookie = "AccessToken=" + token + "; Path=/";
			return resp;
		};
		routes.put("/users/login", login);
		routes.put("/users/account_login", login);
		routes.put("/users/show", r -> {
			JSONObject u = user(r.get("user_id") == null ? String.valueOf(me(r)) : r.get("user_id"), me(r), false);
			return u == null ? code("21302") : ok("users", u);
		});
		routes.put("/accounts/update_profile", r -> {
			JSONObject u = users.get(me(r));
			if (u == null) {
				return code("21302");
			}
			String name = r.get("name");
			for (JSONObject o : users.values()) {
				if (name != null && o != u && name.equalsIgnoreCase(o.getString("username"))) {
					return code("20003");
				}
			}
			if (name != null) {
				u.put("username", name);
			}
			for (String k : new String[] {"bio", "sex", "phone", "born_date"}) {
				if (r.form.containsKey(k)) {
					u.put(k, r.get(k) == null ? "" : r.get(k));
				}
			}
			return ok("user", user(me(r), me(r), false));
		});
		routes.put("/accounts/update_profile_image", r -> setImage(r, "avata_url"));
		routes.put("/accounts/update_profile_background_image", r -> setImage(r, "cover_url"));
		routes.put("/users/modify_password", r -> {
			JSONObject u = users.get(me(r));
			for (JSONObject o : users.values()) {
				u = u == null && r.get("email") != null && r.get("email").equalsIgnoreCase(o.getString("email")) ? o : u;
			}
			if (u == null || !String.valueOf(r.get("password")).equals(u.getString("password")) || r.get("new_password") == null) {
				return code("21302");
			}
			u.put("password", r.get("new_password"));
			return ok();
		});
		routes.put("/users/forget_password", r -> {
			for (JSONObject u : users.values()) {
				if (r.get("email") != null && r.get("email").equalsIgnoreCase(u.getString("email"))) {
					// The reset mail is recorded with the new password it would carry.
					String pw = UUID.randomUUID().toString().substring(0, 8);
					u.put("password", pw);
					record("password_reset", r).put("new_password", pw);
					return ok();
				}
			}
			return code("21302");
		});
		routes.put("/users/apply_vip", r -> {
			JSONObject u = users.get(me(r));
			if (u == null) {
				return code("21302");
			}
			u.put("apply_vip", record("apply_vip", r));
			return ok();
		});
		routes.put("/accounts/end_session", r -> {
			return sessions.remove(r.token) == null ? code("21302") : ok();
		});
		routes.put("/users/get_shared_info", r -> ok("shareinfo", cat.getJSONObject("shareinfo")));
		routes.put("/users/advice", r -> r.get("advice") == null ? code("400") : ok("advice", record("advice", r)));
		routes.put("/users/exception", r -> ok("exception", record("exception", r)));
		routes.put("/users/analysis", r -> ok("analysis", record("analysis", r)));
		// the stand-in's own view of what it stored (kind = analysis, exception, ...), read by tests
		routes.put("/stand_in/records", r -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject o : records) {
				if (o.getString("kind").equals(r.get("kind"))) {
					l.add(o);
				}
			}
			return ok("records", l);
		});
		routes.put("/users/verify_weibo_account", r -> {
			List<String> found = new ArrayList<String>();
			for (String uid : String.valueOf(r.get("uids")).split(",")) {
				for (JSONObject u : users.values()) {
					if (("weibo:" + uid).equals(u.getString("platform"))) {
						found.add(uid);
					}
				}
			}
			return ok("uids", String.join(",", found));
		});
		routes.put("/admin/version", r -> {
			JSONObject v = cat.getJSONObject("version");
			boolean newer = compareVersion(v.getString("number"), String.valueOf(r.get("number"))) > 0;
			JSONObject o = ok("hasnew", String.valueOf(newer));
			o.put("newversiontips", newer ? v.getString("newversiontips") : "");
			o.put("downloadurl", newer ? v.getString("downloadurl") : "");
			return o;
		});

		// statuses
		routes.put("/statuses/update", r -> {
			String uid = me(r);
			if (uid == null) {
				return code("21302");
			}
			JSONObject i = infos.get(r.get("info_id"));
			if (i == null || !uid.equals(i.getString("author_id"))) {
				i = new JSONObject(new LinkedHashMap<String, Object>());
				i.put("info_id", newId());
				i.put("author_id", uid);
				i.put("timestamp", now());
			}
			for (String k : new String[] {"title", "content", "content2", "img_url", "audio_url", "location", "buy_url"}) {
				if (r.get(k) != null || !i.containsKey(k)) {
					i.put(k, r.get(k) == null ? "" : r.get(k));
				}
			}
			infos.put(i.getString("info_id"), i);
			mention(uid, i);
			return ok("info", info(i, uid));
		});
		routes.put("/statuses/user_timeline", r -> ok("infos", infoList(page(infosWhere(i -> i.getString("author_id").equals(r.get("user_id"))), r), me(r))));
		routes.put("/statuses/user_ext_timeline", routes.get("/statuses/user_timeline"));
		routes.put("/statuses/mysub_timeline", r -> ok("infos", infoList(page(infosWhere(i -> follows.contains(me(r) + ">" + i.getString("author_id"))), r), me(r))));
		routes.put("/statuses/user_goods_timeline", r -> ok("infos", infoList(page(infosWhere(i -> flowers.containsKey(i.getString("info_id"))
				&& flowers.get(i.getString("info_id")).containsKey(r.get("user_id"))), r), me(r))));
		routes.put("/favorites/show", r -> ok("infos", infoList(page(infosWhere(i -> favorites.contains(r.get("user_id") + ">" + i.getString("info_id"))), r), me(r))));
		routes.put("/statuses/show", r -> infos.containsKey(r.get("info_id")) ? ok("info", info(infos.get(r.get("info_id")), me(r))) : code("404"));
		routes.put("/statuses/destroy", r -> {
			JSONObject i = infos.get(r.get("info_id"));
			if (i == null || !i.getString("author_id").equals(me(r))) {
				return code("403");
			}
			infos.remove(r.get("info_id"));
			return ok();
		});
		routes.put("/statuses/flowers", r -> {
			if (me(r) == null || !infos.containsKey(r.get("info_id")) || r.get("score") == null) {
				return code("403");
			}
			flowers.computeIfAbsent(r.get("info_id"), k -> new HashMap<String, String>()).put(me(r), r.get("score"));
			JSONObject rated = infos.get(r.get("info_id"));
			notify(rated.getString("author_id"), me(r), "4", rated);
			return ok("info", info(infos.get(r.get("info_id")), me(r)));
		});
		routes.put("/favorites/create", r -> fav(r, true));
		routes.put("/favorites/destroy", r -> fav(r, false));
		routes.put("/statuses/search", r -> {
			String word = r.get("user_name") != null ? r.get("user_name") : r.get("column_name");
			if (word != null && r.num("page", 1) == 1) {
				searches.merge(word, 1, Integer::sum);
			}
			List<String> ids = new ArrayList<String>();
			for (JSONObject u : users.values()) {
				if (has(u.getString("username"), word) || has(typeName(u.getString("type_id")), r.get("column_name"))) {
					ids.add(u.getString("user_id"));
				}
			}
			return ok("users", usersOf(page(ids, r), me(r)));
		});
		routes.put("/hotword/show", r -> {
			List<Map.Entry<String, Integer>> words = new ArrayList<Map.Entry<String, Integer>>(searches.entrySet());
			words.sort((a, b) -> b.getValue() - a.getValue());
			JSONArray a = new JSONArray();
			for (int i = 0; i < words.size() && i < 10; i++) {
				JSONObject w = new JSONObject();
				w.put("hotword_id", String.valueOf(new ArrayList<String>(searches.keySet()).indexOf(words.get(i).getKey()) + 1));
				w.put("name", words.get(i).getKey());
				a.add(w);
			}
			return ok("hotword", a);
		});
		routes.put("/blinkfeed/list_infos", r -> {
			List<JSONObject> all = infosWhere(i -> true);
			int start = r.num("start", 0), end = r.num("end", 0);
			boolean first = start == 0;
			List<JSONObject> part = first ? all.subList(0, Math.min(15, all.size()))
					: all.subList(Math.min(all.size(), start - 1), Math.min(all.size(), end));
			JSONArray flips = new JSONArray(), templates = new JSONArray();
			for (JSONObject i : part) {
				JSONObject f = new JSONObject();
				f.put("info_id", i.getString("info_id"));
				f.put("title", i.getString("title"));
				f.put("img_url", i.getString("img_url"));
				flips.add(f);
			}
			// A first page comes with its templates (4,4,4,3 items); later pages with none.
			int left = first ? part.size() : 0;
			for (int t = 0; left > 0; t = (t + 1) % 4) {
				JSONObject tp = new JSONObject();
				int n = Math.min(left, t == 3 ? 3 : 4);
				tp.put("template_id", "0000000" + (t + 1));
				tp.put("info_num", String.valueOf(n));
				templates.add(tp);
				left -= n;
			}
			JSONObject o = ok("infos", flips);
			o.put("template", templates);
			return o;
		});
		routes.put("/blinkfeed/get_infos_by_id", r -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (Object id : JSON.parseArray(String.valueOf(r.get("info_ids")))) {
				if (infos.containsKey(String.valueOf(id))) {
					l.add(infos.get(String.valueOf(id)));
				}
			}
			return ok("infos", infoList(l, me(r)));
		});
		routes.put("/label/get_info", r -> ok("infos", infoList(page(infosWhere(i -> (r.get("key") == null
				|| has(i.getString("title"), r.get("key")) || has(i.getString("content"), r.get("key")))
				&& (r.get("folder_id") == null || r.get("folder_id").equals(i.getString("folder_id")))
				&& (r.get("label_id") == null || r.get("label_id").equals(i.getString("label_id")))), r), me(r))));
		routes.put("/statuses/puzzles", r -> {
			JSONObject o = ok("ads", cat.getJSONObject("puzzles").getJSONArray("ads"));
			o.put("users", cat.getJSONObject("puzzles").getJSONArray("users"));
			return o;
		});
		routes.put("/statuses/puzzles_top", r -> ok("puzzles_tops", cat.getJSONObject("puzzles").getJSONArray("ads")));
		routes.put("/statuses/ad_click_count", r -> ok("click", record("ad_click", r)));
		routes.put("/statuses/appcovers", r -> {
			JSONObject o = ok("appcovers", cat.getJSONArray("covers"));
			o.put("shareinfo", cat.getString("share_url"));
			return o;
		});
		routes.put("/statuses/rankings_first", r -> ok("columns", columns(null, r)));

		// comments
		routes.put("/comments/show", r -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject c : comments) {
				if (c.getString("info_id").equals(r.get("info_id"))) {
					l.add(c);
				}
			}
			return ok("comments", page(l, r));
		});
		routes.put("/comments/create", r -> {
			JSONObject u = users.get(me(r));
			if (u == null || !infos.containsKey(r.get("info_id")) || r.get("content") == null) {
				return code("403");
			}
			JSONObject c = new JSONObject(new LinkedHashMap<String, Object>());
			c.put("comment_id", newId());
			c.put("info_id", r.get("info_id"));
			c.put("user_id", me(r));
			c.put("username", u.getString("username"));
			c.put("user_avatar", u.getString("avata_url"));
			c.put("content", r.get("content"));
			c.put("to_user_id", r.get("to_user_id") == null ? "" : r.get("to_user_id"));
			c.put("to_user_name", r.get("to_user_name") == null ? "" : r.get("to_user_name"));
			c.put("timestamp", now());
			comments.add(c);
			JSONObject info = infos.get(r.get("info_id"));
			notify(info.getString("author_id"), me(r), "1", info);
			notify(r.get("to_user_id"), me(r), "6", info);
			return ok("comment", c);
		});
		routes.put("/comments/destroy", r -> {
			for (JSONObject c : comments) {
				if (c.getString("comment_id").equals(r.get("comment_id")) && c.getString("user_id").equals(me(r))) {
					comments.remove(c);
					return ok();
				}
			}
			return code("403");
		});

		// friendships
		routes.put("/friendships/create", r -> follow(r, true));
		routes.put("/friendships/destroy", r -> follow(r, false));
		routes.put("/friendships/friends", r -> ok("users", usersOf(page(related(r.get("user_id"), true), r), me(r))));
		routes.put("/friendships/at_friends", r -> ok("users", usersOf(page(related(r.get("user_id") == null ? me(r) : r.get("user_id"), true), r), me(r))));
		routes.put("/friendships/followers", r -> ok("users", usersOf(page(related(r.get("user_id"), false), r), me(r))));
		routes.put("/friendships/contacts", r -> {
			String uid = r.get("user_id") == null ? me(r) : r.get("user_id");
			List<String> both = related(uid, true);
			both.retainAll(related(uid, false));
			return ok("users", usersOf(both, uid));
		});
		routes.put("/friendships/search_followed", r -> {
			List<String> ids = new ArrayList<String>();
			for (String id : related(me(r), true)) {
				if (has(users.get(id).getString("username"), r.get("username"))) {
					ids.add(id);
				}
			}
			return ok("users", usersOf(ids, me(r)));
		});

		// types, shops, shop questions
		routes.put("/types/home", r -> ok("categories", cat.getJSONArray("categories")));
		routes.put("/types/list", r -> ok("columns", columns(r.get("type_id"), r)));
		routes.put("/types/show_first", routes.get("/statuses/rankings_first"));
		routes.put("/shop/show", r -> {
			JSONArray a = new JSONArray();
			double lat = parse(r.get("lat")), lon = parse(r.get("lon"));
			for (Object o : cat.getJSONArray("shops")) {
				JSONObject s = new JSONObject(new LinkedHashMap<String, Object>((JSONObject) o));
				if (r.get("user_id") == null || r.get("user_id").equals(s.getString("user_id"))) {
					s.put("distance", Math.round(metres(lat, lon, s.getDoubleValue("lat"), s.getDoubleValue("lon"))));
					a.add(s);
				}
			}
			return ok("shops", a);
		});
		routes.put("/questions/show", r -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (int i = shopQuestions.size() - 1; i >= 0; i--) {
				if (shopQuestions.get(i).getString("shop_user_id").equals(r.get("shop_user_id"))) {
					l.add(withUser(shopQuestions.get(i), me(r)));
				}
			}
			return ok("question", page(l, r));
		});
		routes.put("/questions/create", r -> {
			if (me(r) == null || r.get("message") == null || !users.containsKey(r.get("shop_user_id"))) {
				return code("403");
			}
			JSONObject q = new JSONObject(new LinkedHashMap<String, Object>());
			q.put("question_id", newId());
			q.put("shop_user_id", r.get("shop_user_id"));
			q.put("user_id", me(r));
			q.put("message", r.get("message"));
			if (r.get("img_url") != null) {
				q.put("img_url", r.get("img_url"));
			}
			q.put("timestamp", now());
			q.put("reply_question", "[]");
			shopQuestions.add(q);
			JSONArray a = new JSONArray();
			a.add(withUser(q, me(r)));
			return ok("question", a);
		});

		// events (Act tab)
		routes.put("/active/show", r -> {
			JSONArray a = new JSONArray();
			for (Object o : page(cat.getJSONArray("actives"), r)) {
				a.add(active((JSONObject) o, me(r)));
			}
			return ok("active", a);
		});
		routes.put("/active/get_active", r -> {
			JSONArray a = new JSONArray();
			JSONObject act = find(cat.getJSONArray("actives"), "active_id", r.get("active_id"));
			if (act != null) {
				a.add(active(act, me(r)));
			}
			return ok("active", a);
		});
		routes.put("/active/join", r -> {
			if (me(r) == null || find(cat.getJSONArray("actives"), "active_id", r.get("active_id")) == null) {
				return code("403");
			}
			joins.add(me(r) + ">" + r.get("active_id"));
			return ok();
		});
		routes.put("/active/get_message", r -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (int i = activeQuestions.size() - 1; i >= 0; i--) {
				if (activeQuestions.get(i).getString("active_id").equals(r.get("active_id"))) {
					l.add(withUser(activeQuestions.get(i), me(r)));
				}
			}
			return ok("active_questions", page(l, r));
		});
		routes.put("/active/leave_message", r -> {
			if (me(r) == null || r.get("message") == null || find(cat.getJSONArray("actives"), "active_id", r.get("active_id")) == null) {
				return code("403");
			}
			JSONObject q = new JSONObject(new LinkedHashMap<String, Object>());
			q.put("active_question_id", newId());
			q.put("active_id", r.get("active_id"));
			q.put("user_id", me(r));
			q.put("message", r.get("message"));
			if (r.get("img_url") != null) {
				q.put("img_url", r.get("img_url"));
			}
			q.put("timestamp", now());
			q.put("reply_active_question", "[]");
			activeQuestions.add(q);
			JSONArray a = new JSONArray();
			a.add(withUser(q, me(r)));
			return ok("active_question", a);
		});

		// games ("play")
		routes.put("/games/info_list", r -> gameList(r, null, false));
		routes.put("/games/recommend_list", r -> gameList(r, r.get("type"), false));
		routes.put("/games/rank_list", r -> gameList(r, r.get("type"), true));
		routes.put("/games/focus_img_list", r -> {
			JSONArray a = new JSONArray();
			for (Object o : cat.getJSONArray("game_focus")) {
				JSONObject f = new JSONObject(new LinkedHashMap<String, Object>((JSONObject) o));
				JSONObject u = users.get(f.getString("user_id"));
				f.put("user_name", u == null ? "" : u.getString("username"));
				f.put("click_count", gameClicks.getOrDefault(f.getString("skip_url"), 0));
				f.put("timestamp", now());
				f.put("time_int", timeInt());
				a.add(f);
			}
			return ok("list", a);
		});
		routes.put("/games/entity", r -> {
			JSONArray a = new JSONArray();
			JSONObject g = find(cat.getJSONArray("game_infos"), "id", r.get("id"));
			JSONObject act = find(cat.getJSONArray("game_actives"), "id", r.get("id"));
			if (g != null || act != null) {
				a.add(g != null ? game(g, me(r)) : gameActive(act, me(r)));
			}
			return ok("entity", a);
		});
		routes.put("/games/game_add_score", r -> {
			gameClicks.merge(String.valueOf(r.get("id")), 1, Integer::sum);
			return ok();
		});
		routes.put("/games/active_list", r -> {
			JSONArray a = new JSONArray();
			for (Object o : page(cat.getJSONArray("game_actives"), r)) {
				a.add(gameActive((JSONObject) o, me(r)));
			}
			return ok("list", a);
		});
		routes.put("/games/active_is_joined", r -> {
			JSONArray a = new JSONArray();
			JSONObject act = find(cat.getJSONArray("game_actives"), "id", r.get("active_id") == null ? r.get("id") : r.get("active_id"));
			if (act != null) {
				a.add(gameActive(act, me(r)));
			}
			return ok("active", a);
		});
		routes.put("/games/game_active_people_join", r -> {
			if (me(r) == null || find(cat.getJSONArray("game_actives"), "id", r.get("active_id")) == null) {
				return code("403");
			}
			gameJoins.add(me(r) + ">" + r.get("active_id"));
			return ok();
		});
		routes.put("/games/game_active_question", r -> {
			JSONArray a = new JSONArray();
			for (int i = gameQuestions.size() - 1; i >= 0; i--) {
				if (gameQuestions.get(i).getString("active_id").equals(r.get("active_id"))) {
					a.add(withUser(gameQuestions.get(i), me(r)));
				}
			}
			return ok("list", a);
		});
		routes.put("/games/game_active_new_question", r -> {
			if (me(r) == null || r.get("content") == null) {
				return code("403");
			}
			JSONObject q = new JSONObject(new LinkedHashMap<String, Object>());
			q.put("active_question_id", newId());
			q.put("active_id", r.get("active_id"));
			q.put("active_user_id", String.valueOf(r.get("active_user_id")));
			q.put("to_user_id", r.get("to_user_id") == null ? "" : r.get("to_user_id"));
			q.put("from_user_id", me(r));
			q.put("user_id", me(r));
			q.put("is_reply", r.get("to_user_id") == null ? "0" : "1");
			q.put("img_url", r.get("img_url") == null ? "" : r.get("img_url")); // the game parsers require the key
			q.put("message", r.get("content"));
			q.put("timestamp", now());
			q.put("time_int", timeInt());
			q.put("reply_active_question", new JSONArray());
			gameQuestions.add(q);
			JSONArray a = new JSONArray();
			a.add(withUser(q, me(r)));
			return ok("active_question", a);
		});
		routes.put("/games/get_game_comment", r -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (int i = gameComments.size() - 1; i >= 0; i--) {
				if (gameComments.get(i).getString("info_id").equals(r.get("info_id"))) {
					l.add(gameComment(gameComments.get(i), me(r)));
				}
			}
			return ok("list", page(l, r));
		});
		routes.put("/games/game_comment_post", r -> {
			if (me(r) == null || r.get("content") == null || r.get("info_id") == null) {
				return code("403");
			}
			JSONObject c = new JSONObject(new LinkedHashMap<String, Object>());
			c.put("id", newId());
			c.put("info_id", r.get("info_id"));
			c.put("info_author_id", String.valueOf(r.get("info_author_id")));
			c.put("content", r.get("content"));
			c.put("author", me(r));
			c.put("to_user_id", r.get("to_user_id") == null ? "" : r.get("to_user_id"));
			c.put("timestamp", now());
			c.put("time_int", timeInt());
			gameComments.add(c);
			return ok("comment", gameComment(c, me(r)));
		});

		// the two Weibo lookups, answered from this server's own users
		routes.put("/2/search/suggestions/at_users.json", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject u : users.values()) {
				if (has(u.getString("username"), r.get("q")) && a.size() < r.num("count", 10)) {
					JSONObject s = new JSONObject();
					s.put("uid", u.getString("user_id"));
					s.put("nickname", u.getString("username"));
					a.add(s);
				}
			}
			return a;
		});
		// The answer holds only id, idstr, screen_name and profile_image_url, built from this
		// server's own users, and no access token is checked. Weibo's users/show requires an
		// access token and returns a full user object with many more fields.
		routes.put("/2/users/show.json", r -> {
			JSONObject u = users.get(r.get("uid"));
			if (u == null) {
				JSONObject e = new JSONObject();
				e.put("error_code", 20003);
				e.put("error", "User does not exists!");
				return e;
			}
			JSONObject s = new JSONObject(new LinkedHashMap<String, Object>());
			s.put("id", Long.parseLong(u.getString("user_id")));
			s.put("idstr", u.getString("user_id"));
			s.put("screen_name", u.getString("username"));
			s.put("profile_image_url", u.getString("avata_url"));
			return s;
		});
	}

	private JSONObject newUser(String name, String email, String pw, String avatar) {
		JSONObject u = new JSONObject(new LinkedHashMap<String, Object>());
		u.put("user_id", newId());
		u.put("username", name);
		u.put("email", email);
		u.put("password", pw);
		// a new account gets a default picture, as the service gives one
		u.put("avata_url", avatar == null || avatar.isEmpty() ? base + "/img/avatar" + u.getString("user_id") + "_size120x120.png" : avatar);
		u.put("sex", "0");
		u.put("need_confirmation", "0");
		u.put("user_type", "0");
		u.put("user_tab", "[]");
		u.put("rate", "0");
		users.put(u.getString("user_id"), u);
		return u;
	}

	private Object setImage(StandInServer.Req r, String key) {
		JSONObject u = users.get(me(r));
		if (u == null || r.get("img_url") == null) {
			return code("21302");
		}
		u.put(key, r.get("img_url"));
		return ok("user", user(me(r), me(r), false));
	}

	private Object fav(StandInServer.Req r, boolean add) {
		String key = me(r) + ">" + r.get("info_id");
		if (me(r) == null || !infos.containsKey(r.get("info_id")) || (add ? !favorites.add(key) : !favorites.remove(key))) {
			return code("403");
		}
		return ok();
	}

	/** follow/unfollow followed_id; answers the new relation. */
	private Object follow(StandInServer.Req r, boolean add) {
		String other = r.get("followed_id");
		if (me(r) == null || !users.containsKey(other) || other.equals(me(r))) {
			return code("403");
		}
		if (add) {
			if (follows.add(me(r) + ">" + other)) {
				notify(other, me(r), "2", null);
			}
		} else {
			follows.remove(me(r) + ">" + other);
		}
		return ok("state", state(me(r), other));
	}

	/** Users uid follows (out) or who follow uid, newest first. */
	private List<String> related(String uid, boolean out) {
		List<String> l = new ArrayList<String>();
		for (String f : follows) {
			String[] ab = f.split(">");
			if (ab[out ? 0 : 1].equals(uid)) {
				l.add(ab[out ? 1 : 0]);
			}
		}
		Collections.sort(l);
		return l;
	}

	/** @-mentions "@name " in a published text: each named user is notified (subtype 7). */
	private void mention(String uid, JSONObject i) {
		String text = i.getString("title") + " " + i.getString("content");
		for (JSONObject u : users.values()) {
			if (text.contains("@" + u.getString("username"))) {
				notify(u.getString("user_id"), uid, "7", i);
			}
		}
	}

	/**
	 * A notification as the app's NotificationAdapter reads it: maintype "1", subtype 1 comment,
	 * 2 follow, 4 rating, 6 reply to a comment, 7 mention; extra {"info":{InfoVo}}.
	 */
	private void notify(String to, String from, String subtype, JSONObject info) {
		if (to == null || to.equals(from) || !users.containsKey(to)) {
			return;
		}
		JSONObject m = new JSONObject(new LinkedHashMap<String, Object>());
		m.put("msgid", UUID.randomUUID().toString());
		m.put("maintype", "1");
		m.put("subtype", subtype);
		m.put("time", now());
		m.put("text", "");
		JSONObject extra = new JSONObject();
		if (info != null) {
			// for a rating the info carries the score the rater gave
			extra.put("info", info(info, "4".equals(subtype) ? from : to));
		}
		m.put("extra", extra.toJSONString());
		m.put("from", userBrief(from).toJSONString());
		m.put("to", userBrief(to).toJSONString());
		m.put("from_userid", from);
		m.put("to_userid", to);
		m.put("state", "0");
		if (chat != null) {
			chat.deliver(to, m);
		}
	}

	private JSONArray columns(String typeId, StandInServer.Req r) {
		List<String> ids = new ArrayList<String>();
		for (JSONObject u : users.values()) {
			if (u.getString("type_id") != null && (typeId == null || typeId.equals(u.getString("type_id")))) {
				ids.add(u.getString("user_id"));
			}
		}
		return usersOf(page(ids, r), me(r));
	}

	private JSONObject withUser(JSONObject item, String viewer) {
		JSONObject o = new JSONObject(new LinkedHashMap<String, Object>(item));
		o.put("user", user(item.getString("user_id"), viewer, false));
		return o;
	}

	private JSONObject active(JSONObject a, String viewer) {
		JSONObject o = new JSONObject(new LinkedHashMap<String, Object>(a));
		String id = a.getString("active_id");
		o.put("id", id);
		o.put("is_join", joins.contains(viewer + ">" + id) ? "1" : "0");
		o.put("actual_peoples_num", String.valueOf(count(joins, null, ">" + id)));
		o.put("time_stamp", now());
		JSONArray org = new JSONArray();
		for (Object uid : a.getJSONArray("organizers")) {
			org.add(userBrief(String.valueOf(uid)));
		}
		o.put("organizers", org.toJSONString());
		return o;
	}

	private JSONObject game(JSONObject g, String viewer) {
		JSONObject o = new JSONObject(new LinkedHashMap<String, Object>(g));
		int n = 0;
		for (JSONObject c : gameComments) {
			n += c.getString("info_id").equals(g.getString("id")) ? 1 : 0;
		}
		o.put("comment_count", n);
		o.put("click_count", gameClicks.getOrDefault(g.getString("id"), 0));
		o.put("timestamp", now());
		o.put("time_int", timeInt());
		o.put("orgContent", g.getString("org_content"));
		o.put("user", userBrief(g.getString("user_id")));
		return o;
	}

	private JSONObject gameActive(JSONObject a, String viewer) {
		JSONObject o = new JSONObject(new LinkedHashMap<String, Object>(a));
		String id = a.getString("id");
		int joined = count(gameJoins, null, ">" + id), n = 0;
		for (JSONObject q : gameQuestions) {
			n += id.equals(q.getString("active_id")) ? 1 : 0;
		}
		o.put("join_number", joined);
		o.put("actual_peoples_num", String.valueOf(joined));
		o.put("comment_count", n);
		o.put("click_count", gameClicks.getOrDefault(id, 0));
		o.put("timestamp", now());
		o.put("time_int", timeInt());
		o.put("is_join", gameJoins.contains(viewer + ">" + id) ? "1" : "0");
		return o;
	}

	/** Game comment; user_id is its author's id. */
	private JSONObject gameComment(JSONObject c, String viewer) {
		JSONObject o = new JSONObject(new LinkedHashMap<String, Object>(c));
		o.remove("author");
		o.put("user_id", c.getString("author"));
		return o;
	}

	private Object gameList(StandInServer.Req r, String type, boolean byScore) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (Object o : cat.getJSONArray("game_infos")) {
			JSONObject g = (JSONObject) o;
			if (type == null || g.getJSONArray("types").contains(type)) {
				l.add(game(g, me(r)));
			}
		}
		if (byScore) {
			l.sort((a, b) -> Double.compare(parse(b.getString("score")), parse(a.getString("score"))));
		}
		JSONObject out = ok("list", page(l, r));
		return out;
	}

	private static JSONObject find(JSONArray a, String key, String value) {
		for (Object o : a) {
			if (((JSONObject) o).getString(key).equals(value)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static double parse(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	private static double metres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (int) (parse(i < x.length ? x[i] : "0") - parse(i < y.length ? y[i] : "0"));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}
}
