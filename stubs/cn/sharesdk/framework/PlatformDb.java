// Stand-in for ShareSDK's per-platform account store (cn.sharesdk.framework.PlatformDb), held in memory.
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformDb {

	private static final Map<String, Account> ACCOUNTS = new HashMap<String, Account>();
	private static final Map<String, Account> OFFERS = new HashMap<String, Account>();

	private final String platformName;

	PlatformDb(String platformName) {
		this.platformName = platformName;
	}

	static synchronized void put(String platformName, String userId, String token, String userName,
			HashMap<String, Object> userInfo) {
		ACCOUNTS.put(platformName, account(userId, token, userName, userInfo));
	}

	/** An account the user will sign in with at the platform's next sign-in page. */
	static synchronized void offer(String platformName, String userId, String token, String userName,
			HashMap<String, Object> userInfo) {
		OFFERS.put(platformName, account(userId, token, userName, userInfo));
	}

	private static Account account(String userId, String token, String userName, HashMap<String, Object> userInfo) {
		Account a = new Account();
		a.userId = userId;
		a.token = token;
		a.userName = userName;
		a.userInfo = userInfo != null ? userInfo : new HashMap<String, Object>();
		return a;
	}

	/** Signs in with the offered account, if any. */
	static synchronized Account signIn(String platformName) {
		Account a = OFFERS.remove(platformName);
		if (a != null) {
			ACCOUNTS.put(platformName, a);
		}
		return ACCOUNTS.get(platformName);
	}

	static synchronized void addFriend(String platformName, HashMap<String, Object> friend) {
		(OFFERS.containsKey(platformName) ? OFFERS : ACCOUNTS).get(platformName).friends.add(friend);
	}

	static synchronized Account get(String platformName) {
		return ACCOUNTS.get(platformName);
	}

	static synchronized void remove(String platformName) {
		ACCOUNTS.remove(platformName);
	}

	public String getUserId() {
		Account a = get(platformName);
		return a == null ? null : a.userId;
	}

	public String getToken() {
		Account a = get(platformName);
		return a == null ? null : a.token;
	}

	public String getUserName() {
		Account a = get(platformName);
		return a == null ? null : a.userName;
	}

	static class Account {
		String userId;
		String token;
		String userName;
		HashMap<String, Object> userInfo;
		List<HashMap<String, Object>> friends = new ArrayList<HashMap<String, Object>>();
	}
}
