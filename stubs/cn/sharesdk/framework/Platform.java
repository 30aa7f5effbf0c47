// Stand-in for ShareSDK's platform (cn.sharesdk.framework.Platform): sign-in comes only from ShareSDK.setAccount or offerAccount; answers go to the listener.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_GETTING_FRIEND_LIST = 2;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_WEBPAGE = 4;

	protected final Context context;
	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(Context context) {
		this.context = context;
		this.db = new PlatformDb(getName());
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		this.listener = l;
	}

	public boolean isValid() {
		return PlatformDb.get(getName()) != null;
	}

	public void removeAccount() {
		PlatformDb.remove(getName());
	}

	/** Signs in (with an offered account) if needed, then answers the user's info, or an error when no account was given. */
	public void showUser(String account) {
		PlatformDb.Account a = PlatformDb.signIn(getName());
		if (listener == null) {
			return;
		}
		if (a == null) {
			listener.onError(this, ACTION_USER_INFOR, new IllegalStateException("not signed in"));
		} else {
			listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>(a.userInfo));
		}
	}

	/** A page (from 0) of the friends a test gave the signed-in account. */
	public void listFriend(int count, int page, String account) {
		PlatformDb.Account a = PlatformDb.get(getName());
		if (listener == null) {
			return;
		}
		if (a == null) {
			listener.onError(this, ACTION_GETTING_FRIEND_LIST, new IllegalStateException("not signed in"));
		} else {
			HashMap<String, Object> res = new HashMap<String, Object>();
			int from = Math.min(a.friends.size(), page * count);
			res.put("users", new ArrayList<Object>(a.friends.subList(from, Math.min(a.friends.size(), from + count))));
			listener.onComplete(this, ACTION_GETTING_FRIEND_LIST, res);
		}
	}

	/**
	 * This always reports success with an empty result, whatever the params. The ShareSDK platform
	 * sends the content and can report an error or a cancel.
	 */
	public void share(ShareParams params) {
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	public static class ShareParams {
		public String text;
		public String title;
		public String titleUrl;
		public String url;
		public String imagePath;
		public String imageUrl;
		public String thumbPath;
		public String site;
		public String siteUrl;
		public int shareType;
	}
}
