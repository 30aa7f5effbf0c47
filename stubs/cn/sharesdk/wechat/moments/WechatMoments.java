// Stand-in for ShareSDK's Wechat moments platform (cn.sharesdk.wechat.moments.WechatMoments).
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	public WechatMoments(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	public static class ShareParams extends AbstractWeibo.ShareParams {
	}
}
