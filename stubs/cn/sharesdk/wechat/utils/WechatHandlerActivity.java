// Stand-in for ShareSDK's Wechat callback activity (cn.sharesdk.wechat.utils.WechatHandlerActivity): no Wechat app here, so it just closes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
