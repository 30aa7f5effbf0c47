package com.fenmevel.model;

/**
 * 客户端信息类
 */
public class ClientInfo {
		/**
		 * Plain public fields with no checks; any may be null when unset.
		 */
		public String 	platformId;	//操作系统
	    public String 	productId;	//产品id; 
	    public String 	editionId;	//版本号
	    public String 	subCoopId;
	    public String 	softLanguage;//软件语言,例如:中文
}
