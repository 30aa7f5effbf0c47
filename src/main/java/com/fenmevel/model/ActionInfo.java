package com.fenmevel.model;

/**
 * 用户行为信息类
 */
public class ActionInfo {
	/**
	 * Counters are plain ints starting at zero; callers increment and reset them.
	 */
	public int 				category_count;			//分类列表的使用次数
	public int 				notification_count;		//通知中心的使用次数
	public int 				share_wechat_count;		//微信分享使用次数
	public int 				user_center_count;		//用户中心的使用次数
	public int 				recommend_count;		//首页改版是为 推荐列表的首页模板曝光次数
	public int 				download_pic_count;		//图片下载使用次数
	public int 				event_count;			//活动使用次数
	public int 				user_count;				//登陆登录使用次数
	public int 				share_wechatmoments_count;	//朋友圈分享使用次数
	public int 				share_qzone_count;		//空间分享使用次数
	public int 				invite_wechat_count;	//微信好友邀请使用次数
	public int 				invite_contact_count;	//邀请手机好友使用次数
	public int 				share_sina_count;		//新浪微博分享使用次数
	public int 				invite_sina_count;		//邀请微博好友使用次数
	public int 				message_count;	//私信和回复条数
}
