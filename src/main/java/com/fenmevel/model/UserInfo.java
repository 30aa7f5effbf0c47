package com.fenmevel.model;

/**
 * 用户信息类
 */
public class UserInfo {
	public String 	userId;			//用户ID
	public String 	username;		//用户名称
	public String	birthday;		//用户生日
	/**
	 * Stored as a long, unlike the string time fields around it.
	 */
	public long		useTime;		//app使用时长
	public String	activeTime;		//应用激活时间
	public String	timestamp;		//快照时间
}
