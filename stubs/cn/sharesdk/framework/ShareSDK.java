// Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK): the four platforms the app names, no network.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	private static final Map<String, Platform> platforms = new LinkedHashMap<String, Platform>();

	public static void initSDK(Context context) {
		getPlatformList(context);
	}

	public static synchronized Platform[] getPlatformList(Context context) {
		String[] names = { SinaWeibo.NAME, QZone.NAME, Wechat.NAME, WechatMoments.NAME };
		for (String name : names) {
			getPlatform(context, name);
		}
		return platforms.values().toArray(new Platform[platforms.size()]);
	}

	public static synchronized Platform getPlatform(Context context, String name) {
		Platform p = platforms.get(name);
		if (p == null) {
			p = newPlatform(context, name);
			if (p != null) {
				platforms.put(name, p);
			}
		}
		return p;
	}

	static Platform newPlatform(Context context, String name) {
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(context);
		} else if (QZone.NAME.equals(name)) {
			return new QZone(context);
		} else if (Wechat.NAME.equals(name)) {
			return new Wechat(context);
		} else if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments(context);
		}
		return null;
	}

	/**
	 * For tests only: signs the platform in with the given account. userInfo is what showUser
	 * then answers (e.g. "name"/"avatar_large" for SinaWeibo, "nickname"/"figureurl_qq_2" for QZone).
	 */
	public static void setAccount(String platformName, String userId, String token, String userName,
			HashMap<String, Object> userInfo) {
		PlatformDb.put(platformName, userId, token, userName, userInfo);
	}

	/** For tests only: a friend of the offered (or else the signed-in) account, which listFriend pages through (e.g. "idstr"/"screen_name" for SinaWeibo). */
	public static void addFriend(String platformName, HashMap<String, Object> friend) {
		PlatformDb.addFriend(platformName, friend);
	}

	/**
	 * For tests only: the account the user signs in with when the platform next asks (showUser on
	 * an unbound platform); until then the platform stays unbound.
	 */
	public static void offerAccount(String platformName, String userId, String token, String userName,
			HashMap<String, Object> userInfo) {
		PlatformDb.offer(platformName, userId, token, userName, userInfo);
	}
}
