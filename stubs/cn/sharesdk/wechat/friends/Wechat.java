// Stand-in for ShareSDK's Wechat friends platform (cn.sharesdk.wechat.friends.Wechat).
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	public static class ShareParams extends AbstractWeibo.ShareParams {
	}
}
