/*
 * An empty subclass that inherits all WeChat callback handling from the ShareSDK handler activity.
 */
package com.fenmevel.wxapi;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

}
