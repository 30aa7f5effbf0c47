package com.fenmevel.util;

public class NetConfig {
	
		public static String HOST = System.getProperty("fenmevel.host", "app.example");
		public static String PORT = System.getProperty("fenmevel.port", "80");
		
		public static String SERVER_URL = "http://" + HOST + ":" + PORT;
		public static String WEBSOCKET_URL = "ws://" + HOST + ":" + PORT + "/test";
		
		public static String PIC_HOST = System.getProperty("fenmevel.pic_host", "media.example");
		public static String PIC_PORT = System.getProperty("fenmevel.pic_port", "80");
		
		
		/** 作为Executive删除文章时的标识 */
		public static boolean IS_EXECUTIVE_DELETE_OPERATION = false;
		
		/**
		 * 上传图片所用的 URL
		 */
		public static String PIC_SERVER_URL = "http://" + PIC_HOST + ":" + PIC_PORT;
		public static String PIC_UPLOAD_SERVER_URL = "http://" + PIC_HOST + ":" + PIC_PORT + "/media/pic/";
		public static String AUDIO_UPLOAD_SERVER_URL = "http://" + PIC_HOST + ":" + PIC_PORT + "/media/audio/";
		
		/** 获取用户信息 */
		public final static String USERS_SHOW_URL = SERVER_URL + "/users/show";
		
		/** FENMEVEL 注册 */
	    public static final String REGISTER_URL = SERVER_URL + "/users/register";
	  
	    /** FENMEVEL 登录 */
	    public static final String LOGIN_URL = SERVER_URL + "/users/login";
	    
	    public static final String FLOWERS_URL = SERVER_URL + "/statuses/flowers";
	    
	    /** 新分类 */
	    public static final String TYPES_ALL_URL = SERVER_URL + "/types/home";
	    
	    /** 忘记密码 */
	    public static final String USERS_FORGET_PASSWORD_URL = SERVER_URL + "/users/forget_password";
	    
	    /** 频道 */
	    public static final String TYPES_SHOW_URL = SERVER_URL + "/types/list";
	    
	    /** 搜索 */
	    public static final String SEARCH_URL = SERVER_URL + "/statuses/search"; 
	    
	    /** 发布 */
	    public static final String UPDATE_STATUSES_URL = SERVER_URL + "/statuses/update";
	    
	    /** 个人发布 文字 */
	    public static final String USER_TIMELINE_URL = SERVER_URL + "/statuses/user_timeline"; 
	    
	    /** 个人发布 文章 */
	    public static final String USER_EXT_TIMELINE_URL = SERVER_URL + "/statuses/user_ext_timeline"; 
	    
	    /** 订阅信息 */
	    public static final String SEARCH_FOLLOWED_URL = SERVER_URL + "/friendships/search_followed"; 
	    
	    /** 订阅非关注类频道 */
	    public static final String FRIENDS_URL = SERVER_URL + "/friendships/friends"; 
	    
	    /** 订阅关注类频道 */
	    public static final String  AT_FRIENDS_URL = SERVER_URL + "/friendships/at_friends"; 
	    
	    /** 粉丝 */
	    public static final String FOLLOWERS_URL = SERVER_URL + "/friendships/followers"; 
	    
	    /** 发出的订阅信息 */
	    public static final String MYSUB_TIMELINE_URL = SERVER_URL + "/statuses/mysub_timeline"; 
	    
	    /** 用户通讯录 */
	    public static final String CONTACTS_URL = SERVER_URL + "/friendships/contacts"; 
	    
	    /** 显示用户基本信息 */
	    public static final String SHOW_USERS_URL = SERVER_URL + "/users/show";
	    
	    /** 活动信息显示 */
	    public static final String SHOW_MESSAGE_URL = SERVER_URL + "/active/get_message";
	    
	    /** 添加好友 */
	    public static final String CREATE_FRIENDSHIPS_URL = SERVER_URL + "/friendships/create";
	    
	    /** 取消好友 */
	    public static final String DESTROY_FRIENDSHIPS_URL = SERVER_URL + "/friendships/destroy";
	    
	    public static final String APPCOVERS_URL = SERVER_URL + "/statuses/appcovers";
	    
	    /** 修改密码 */
	    public static final String USERS_MODIFY_PASSWORD_URL = SERVER_URL + "/users/modify_password";
	    
	    /** 修改头像 */
	    public static final String UPDATE_PROFILE_IMAGE_URL = SERVER_URL + "/accounts/update_profile_image";
	    
	    /** 修改背景 */
	    public static final String UPDATE_PROFILE_BACKGROUND_IMAGE_URL = SERVER_URL + "/accounts/update_profile_background_image";
	    
	    /** 修改个人信息 */
	    public static final String UPDATE_PROFILE_URL = SERVER_URL + "/accounts/update_profile";
	    
	    /** 申请加V */
	    public static final String APPLY_4_VIP_URL = SERVER_URL + "/users/apply_vip";
	    
	    /** 广告 */
	    public static final String PUZZLES_URL = SERVER_URL + "/statuses/puzzles";
	    
	    /** 广告点击 */
	    public static final String PUZZLES_CLICK = SERVER_URL + "/statuses/ad_click_count";
	    
	    /** 新广告 */
	    public static final String PUZZLES_URL_TOP = SERVER_URL + "/statuses/puzzles_top";
	    
	    /** 退出app */
	    public static final String END_SESSION_URL = SERVER_URL + "/accounts/end_session";
	    
	    /** 创建收藏文章 */
	    public static final String CREATE_FAVORITES_URL = SERVER_URL + "/favorites/create";
	    
	    /** 删除收藏文章 */
	    public static final String DESTROY_FAVORITES_URL = SERVER_URL + "/favorites/destroy";
	    
	    /** 微博登录 */
	    public static final String ACCOUNT_LOGIN_URL = SERVER_URL + "/users/account_login";
	    
	    /**热门 */
	    public static final String SHOW_HOTWORD_URL = SERVER_URL + "/hotword/show";
	    
	    /**显示收藏 */
	    public static final String SHOW_FAVORITES_URL = SERVER_URL + "/favorites/show";
	    
	    /**删除文章*/
	    public static final String DELETE_ARTICLE_URL = SERVER_URL + "/statuses/destroy";
	    /**
	     * 获取顶部分类
	     */
	    public static final String RANKINGS_FIRST_URL = SERVER_URL + "/statuses/rankings_first";
	    /**
	     * 获取推荐频道
	     */
	    public static final String TYPES_SHOW_FIRST_URL = SERVER_URL + "/types/show_first";
	    /**
	     * 获取分享信息
	     */
	    public static final String GET_SHARED_INFO_URL = SERVER_URL + "/users/get_shared_info";
	    
	    /**
	     * 获取店铺信息
	     */
	    public static final String GET_SHOP_INFO_URL = SERVER_URL + "/shop/show";
	    /**
	     * 建议反馈
	     */
	    public static final String USERS_ADVICE_URL = SERVER_URL + "/users/advice";
	    /**
	     * 获取最新版本信息
	     */
	    public static final String VERSION_URL = SERVER_URL + "/admin/version";
	    /**
	     * 客户操作信息的提交
	     */
	    public static final String ANALYSIS_URL = SERVER_URL + "/users/analysis";
	    /**
	     * app运行状态提交
	     */
	    public static final String EXCEPTION_URL = SERVER_URL + "/users/exception";
	    /**
	     * 获取FAQ信息
	     */
	    public static final String SHOW_QUESTIONS_URL = SERVER_URL + "/questions/show";
	    /**
	     * 提交FAQ信息
	     */
	    public static final String CREATE_QUESTIONS_URL = SERVER_URL + "/questions/create";
	    
	    /**
	     * 活动留言
	     */
	    public static final String ACTIVE_LEAVE_MESSAGE = SERVER_URL + "/active/leave_message";
	    
	    /**
	     * 参与活动
	     */
	    public static final String JOIN_ACTIVE_URL = SERVER_URL + "/active/join";
	    /**
	     * 参与Play活动
	     */
	    public static final String PLAY_JOIN_ACTIVE_URL = SERVER_URL + "/games/game_active_people_join";
	    
	    /**
	     * 获取活动文章信息
	     */
	    public static final String SHOW_ACTIVE_URL = SERVER_URL + "/active/show";
	    
	    /**
	     * 显示所有Play活动的具体信息
	     */
	    public static final String GET_ACTIVE_URL = SERVER_URL + "/active/get_active";
	    
	    /**
	     * 获取Play活动是否参加
	     */
	    public static final String IS_JOINED = SERVER_URL + "/games/active_is_joined";
	    
	    /**
	     * 验证微博账号
	     */
	    public static final String VERIFY_WEIBO_ACCOUNT_URL = SERVER_URL + "/users/verify_weibo_account";
	    
	    /**
	     * 新分类2、3级
	     */
	    public static final String TYPES_ALL_2_3_URL = SERVER_URL + "/types/all_2_3";
	    
	    /**获取发出的GOOD文章列表 */
	    public static final String GOODS_URL =  SERVER_URL + "/statuses/user_goods_timeline";
	    
	    /**显示评论 */
	    public static final String SHOW_COMMENTS_URL =  SERVER_URL + "/comments/show";
	    
	    /**显示Play评论 */
	    public static final String SHOW_PLAY_COMMENTS_URL =  SERVER_URL + "/games/get_game_comment";
	    
	    /**根据ID显示文章 */
	    public static final String SHOW_INFO_URL =  SERVER_URL + "/statuses/show";
	    
	    /**根据ID显示文章 flipboard*/
	    public static final String SHOW_INFOS_URL =  SERVER_URL + "/blinkfeed/get_infos_by_id";
	    
	    /**进行Play的评论 */
	    public static final String CREATE_PLAY_COMMENTS_URL =  SERVER_URL + "/games/game_comment_post";
	    
	    /**进行评论 */
	    public static final String CREATE_COMMENTS_URL =  SERVER_URL + "/comments/create";
	    
	    /**删除评论 */
	    public static final String DESTROY_COMMENTS_URL =  SERVER_URL + "/comments/destroy";

	    /**Play的Banner页面显示图片列表 */
	    public static final String GAME_BANNER_URL =  SERVER_URL + "/games/focus_img_list";
	    
	    /**Play的广告图片 */
	    public static final String GAME_AD_CONTENT_URL =  SERVER_URL + "/games/entity?id=";
	    
	    /**Play的游戏信息 */
	    public static final String GAME_INFORMATION_LIST_URL =  SERVER_URL + "/games/info_list?max=10&page=";
	    
	    /**Play的游戏详情 */
	    public static final String PLAY_AD_CONTENT_URL =  SERVER_URL + "/games/entity";
	    
	    /**直播列表*/
	    public static final String LIVE_LIST_URL = SERVER_URL + "/label/get_info";
	    
	    /**flipboard feed文章列表*/
	    public static final String FLIP_URL = SERVER_URL + "/blinkfeed/list_infos";
	    
	    
	    /**
	     * 新浪微博API 
	     */
	    
	    /** 获取新浪用户信息 */
		public final static String SINA_SHOW_USER = System.getProperty("fenmevel.weibo_url", "https://api.weibo.com") + "/2/users/show.json";
		
		/** 在撰写微博时@联想搜索*/
		public final static String SINA_FIND_FRIEND = System.getProperty("fenmevel.weibo_url", "https://api.weibo.com") + "/2/search/suggestions/at_users.json";
	    
	    /**
	     * 帐号已存在
	     */
	    public static final String USER_EXIST = "20033";
	    public static final String USER_UPDATE_EXIST = "20003";
	    /**
	     * 邮箱和用户名均已存在
	     */
	    public static final String USER_AND_EMAIL_EXIST = "20035";
	    
	    /**
	     * 无效的用户名和邮箱
	     */
	    public static final String USER_OR_EMAIL_ERROR = "21302";
	    /**
	     * 邮箱已存在
	     */
	    public static final String EMAIL_EXIST = "20034";
	    
	    /**
	     * 正常返回状态码
	     */
	    public static final String OK = "200";
}
