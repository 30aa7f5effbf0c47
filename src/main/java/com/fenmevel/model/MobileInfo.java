package com.fenmevel.model;

/**
 * 
 * @desc 客户端硬件商城信息
 */
public class MobileInfo {
	public String 	model;							//机器型号
	/**
	 * Width and height default to zero until filled in.
	 */
	public int 		width;							//图片宽
	public int 		height;							//图片高
	public String 	country;						//国家名称：中国
	public String 	language;						//语言版本：中文
	public String 	os_version;						//系统版本号
	public String 	apn;							//当前连接的网络
	/**
	 * Only one of devToken and device_id is expected to be set.
	 */
	public String 	devToken;						//IOS推送使用:push token
	public String	device_id;						//Android客户端使用:IMEI
}
