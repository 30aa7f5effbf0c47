// Stand-in for ShareSDK's older platform API (cn.sharesdk.framework.AbstractWeibo), run by a Platform stand-in of the same name.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class AbstractWeibo {

	private final Platform platform;

	private AbstractWeibo(Platform platform) {
		this.platform = platform;
	}

	public static void initSDK(Context context) {
		ShareSDK.initSDK(context);
	}

	public static AbstractWeibo getWeibo(Context context, String name) {
		Platform p = ShareSDK.newPlatform(context, name);
		return p == null ? null : new AbstractWeibo(p);
	}

	public static AbstractWeibo[] getWeiboList(Context context) {
		Platform[] list = ShareSDK.getPlatformList(context);
		AbstractWeibo[] weibos = new AbstractWeibo[list.length];
		for (int i = 0; i < list.length; i++) {
			weibos[i] = getWeibo(context, list[i].getName());
		}
		return weibos;
	}

	public String getName() {
		return platform.getName();
	}

	public boolean isValid() {
		return platform.isValid();
	}

	public void showUser(String account) {
		platform.showUser(account);
	}

	public void share(ShareParams params) {
		platform.share(params);
	}

	public void setWeiboActionListener(final WeiboActionListener l) {
		platform.setPlatformActionListener(l == null ? null : new PlatformActionListener() {
			public void onComplete(Platform p, int action, HashMap<String, Object> res) {
				l.onComplete(AbstractWeibo.this, action, res);
			}

			public void onError(Platform p, int action, Throwable t) {
				l.onError(AbstractWeibo.this, action, t);
			}

			public void onCancel(Platform p, int action) {
				l.onCancel(AbstractWeibo.this, action);
			}
		});
	}

	/** Subclass of Platform.ShareParams, so each platform's ShareParams serves both APIs. */
	public static class ShareParams extends Platform.ShareParams {
	}
}
