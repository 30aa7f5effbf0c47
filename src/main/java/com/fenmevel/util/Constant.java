/*
 * Holds the app's shared values in static fields: request and handler codes, SharedPreferences
 * file and key names, broadcast actions, statistics event and page names, storage paths, and
 * mutable globals such as the cookie, counters, location and screen size. Final fields are fixed
 * at compile time or when the class loads. The non-final statics act as process-wide state that
 * any class can read or overwrite. The path fields are built from one another when the class first
 * loads, so their declaration order matters.
 */
package com.fenmevel.util;

import android.os.Environment;

import java.io.File;

import org.apache.http.cookie.Cookie;

/**
 * Only static members are declared, so callers use Constant.X without creating an instance.
 */
public class Constant {
	
	/**
	 * Shared HTTP cookie, null until some caller stores one; every reader sees the same reference,
	 * so replacing it changes what all later readers get.
	 */
	public static Cookie mCookie = null;
	
	public final static int FACEBOARD_VISIBLE_HANDLER = 10;		//键盘显示隐藏handler
	
	public final static int PREVIEW_TIME_SECONDNUM_REFRESH = 6;
	
	public final static int TIME_SECONDNUM_REFRESH = 5;
	/*
	 *  微信第三方账户，新浪微博第三方登陆成功后的提示及注册成功后的提示
	 * */
	public static final String HAVE_CARD_BTN = "have_card_btn";
	
	/**
	 * The picture codes 0, 1 and 2 differ from the other code constants here (3, 4, 7, 8, 9, 10),
	 * so one handler or result callback can tell them apart.
	 */
	public final static int PIC_REQUEST_CODE_SELECT_CAMERA = 0;	//选中的图片为相机拍摄
	
	public final static int PIC_SELECT_CODE_IMAGEFROMLOACAL = 1;//选中的图片为本地上传
	
	public final static int PHOTO_PICKED_WITH_DATA = 2;
	
	/**
	 * Length is width times this ratio; for a 480-pixel-wide layout that gives 480 × 1.31 = 628.8,
	 * a float until the caller rounds it.
	 */
	public final static float MAGAZINE_LENGTH_WIDTH_RATIO = 1.31f;//杂志的布局长宽比
	
	public final static String DELETE_ACTION = "delete_action";
	
	/**
	 * Not final, so these preference file names can be reassigned at run time, and any
	 * reassignment changes the value every later reader sees.
	 */
	public static String USERSHAREDPREFERENCES = "user_SharedPreferences";
	
	public static String CURRENT_USER_INFO = "current_user_SharedPreferences";
	
	public final static String IS_AUTO_LOGIN = "is_auto_login";//是否自动登录
	
	/**
	 * Evaluated once when the class loads, by appending the fenmeVel folder to the external
	 * storage path; if that path is /sdcard, the result is /sdcard/fenmeVel.
	 */
	public final static String ROOT_DIR = Environment
			.getExternalStorageDirectory().getPath()
			+ File.separator
			+ "fenmeVel";
	
	/**
	 * Static fields initialize in textual order, so ROOT_DIR must stay above this line; with
	 * /sdcard as the storage root, CACHE_DIR is /sdcard/fenmeVel/cache and DOWNLOAD_DIR is
	 * /sdcard/fenmeVel/download.
	 */
	public final static String CACHE_DIR = ROOT_DIR + File.separator + "cache";
	
	public final static String DOWNLOAD_DIR = ROOT_DIR + File.separator + "download";
	
	public final static String TEMP_FIGURE_NAME = "temp_figure.jpg";
	
	public final static String FINAL_FIGURE_NAME = "final_figure.jpg";
	
	/**
	 * Process-wide flag that starts false and keeps whatever value a caller last set until the
	 * process ends.
	 */
	public static boolean IS_EXECUTIVE_DELETE_OPERATION = false;//是否执行了删除操作
	
	/**
	 * Both picture paths sit in CACHE_DIR, which must be initialized first; with /sdcard as the
	 * root they are /sdcard/fenmeVel/cache/temp_figure.jpg and
	 * /sdcard/fenmeVel/cache/final_figure.jpg.
	 */
	public final static String TEMP_PREVIEW_PIC = CACHE_DIR + File.separator + TEMP_FIGURE_NAME;//裁剪图片（临时预览）
	
	public final static String FINAL_FIGURE_PIC = CACHE_DIR + File.separator + FINAL_FIGURE_NAME;//最终存储图片
	
	public final static int UPLOAD_PIC_OK = 7;
	
	public final static int UPLOAD_AUDIO_OK = 8;
	
	public final static int USERINFOEDIT_REQUEST_CODE = 9;
	
	public static String ANALYSIS_SHAREDPREFERENCES = "analysis_SharedPreferences";
	
	public static String ANALYSIS_SAVE_TOLOCAL = "analysis";
	
	/**
	 * Starts at 0 and holds whatever height a caller records; code that reads it before that gets
	 * 0.
	 */
	public static int tab_height = 0;
	
	public static String HOTWORD_SHAREDPREFERENCES = "hotword_sharedpreferences";
	
	public static String HOTWORD_NAME = "hotword_name";

	public static String STACK_PREFERENCES = "stack_SharedPreferences";
	
	
	//资讯具体页面是否打开过
	public static boolean IS_OK = false;
	
	
	/**
	 * Null until assigned, since a static String field has no other default.
	 */
	public static String TO_CHAT_USER_ID;//跳转到进入聊天页要聊天的对象ID
		
	public static final int height = 800;
	public static final int weight = 480;
	public static final int HANDLER_OK = 3;
	public static final int HANDLER_ERROR = 4;
	/**
	 * These event names are compile-time constants, so Java inlines them into each class that uses
	 * them; changing a value means those classes must be recompiled too.
	 */
	public final static String EVENT_ADCLICK = "adClick";//广告位点击数
	public final static String EVENT_SHAREWXCLICK = "shareWXClick";//微信点击数
	public final static String EVENT_SHAREWXZONECLICK = "shareWXZoneClick";//微信朋友圈点击数
	public final static String EVENT_SHAREQQZONECLICK = "shareQQZoneclick";//qq空间点击数
	public final static String EVENT_SHAREWBCLICK = "shareWBClick";//新浪微博点击数
	public final static String EVENT_INFOLISTCLICK = "infolistClick";//资讯点击量
	public final static String EVENT_INFOCLICK = "infoClick";//资讯点击量 
	public final static String EVENT_SAVEINFOCLICK = "saveInfoClick";//收藏资讯数
	public final static String EVENT_NEWINFOCLICK = "newInfoClick";//发布资讯数
	public final static String EVENT_SENDMSGCLICK = "sendMSGClick";//发送信息数
	public final static String EVENT_FOLLOWCLICK = "followClick";//关注用户数
	public final static String EVENT_INVITECLICK = "inviteClick";//邀请用户数
	public final static String EVENT_USERCLICK = "userClick";//个人中心点击数(user center  design)
	public final static String EVENT_FAVORITECLICK = "favoriteClick";//(favorite list page)
	public final static String EVENT_BLICKFEEDCLICK = "blinkfeedClick";
	public final static String EVENT_PRIORCLICK = "priorClick";
	public final static String EVENT_ACTIVITYCLICK = "activityClick";
	public final static String EVENT_SHOWCLICK = "showClick";
	public final static String EVENT_UNFOLLOWCLICK = "unfollowClick";
	public final static String EVENT_SCORECLICK = "scoreClick";
	public final static String EVENT_REPLYCLICK = "replyClick";
	public final static String EVENT_JOINCLICK = "joinClick";
	public final static String EVENT_SDK_ADCLICK = "sdk_adClick";
	public final static String EVENT_SETTINGSHOWCLICK = "settingShowClick";//设置界面数据统计
	public final static String EVENT_CONTACTSHOWCLICK = "contactShowClick";//邀请界面数据统计
	
	/**
	 * Gender codes are strings, not ints, so compare them with equals; the three values 0, 1 and 2
	 * are distinct.
	 */
	public final static String MALE = "1";
	public final static String FEMALE = "2";
	public final static String GENDER_UNKNOWN = "0";
	
	public final static int AVATA_WIDTH = 48;	//评论页面 中 头像宽度	
	
	public final static String DEFAULT_SELECT_MAGAZINE = "default_select_magazine";
	
	public static final String DEFAULT_HEAD = "http://dev.example:8080/media/pic/54e_a6d68_7e552_size128x128.jpg";
	public static final String DEFAULT_BG_ZAZHI = "http://dev.example:8080/media/pic/54e_a6bc7_cdd03_size72x72.jpg";
	
	public static int user_friends_count = 0;//第三方平台好友数量
	
	//add  selected   count
	public static int CATEGORY_COUNT = 0;//分类选中总数
	/**
	 * These counters are plain static ints with no persistence, so all of them return to 0 when
	 * the process starts again.
	 */
	public static int RECOMMEND_COUNT = 0;//推荐选中总数
	public static int EVENT_COUNT = 0;//活动选中总数
	public static int USER_CENTER_COUNT = 0;//用户中心点击数
	public static int DOWNLOAD_PIC_COUNT = 0;//下载图片数
	public static int SHARE_WECHAT_COUNT = 0;//分享到微信好友数
	public static int SHARE_WECHATMOMENTS_COUNT = 0;//分享到微信朋友圈数
	public static int SHARE_QZONE_COUNT = 0;//分享到Q Q空间数
	public static int SHARE_SINA_COUNT = 0;//分享到新浪微博数
	public static int MESSAGE_COUNT = 0;//私信数
	public static int NOTIFICATION_COUNT = 0;//tip数
	public static int INVITE_CONTACT_COUNT = 0;//邀请通讯录数
	public static int INVITE_SINA_COUNT = 0;//邀请新浪微博数
	public static int INVITE_WECHAT_COUNT = 0;//邀请微信数
	
	//统计页面类型
	public static final String PAGE_HOME = "home";//首页
	/**
	 * PAGE_BLINKFEED and PAGE_INFO hold different strings even though both stand for information
	 * pages, so they are recorded as separate page types.
	 */
	public static final String PAGE_BLINKFEED = "blinkfeed";//资讯
	public static final String PAGE_PRIOR = "prior";//新闻
	public static final String PAGE_ACTIVITY = "activity";//活动
	public static final String PAGE_USER = "user";//个人中心
	public static final String PAGE_INFO = "info";//资讯
	
	public static final String HELPNAVIGATOR = "helpnavigator";
	
	/**
	 * Longitude and latitude start at 0, which is also a real coordinate, so a value of 0 alone
	 * does not show that no position has been stored.
	 */
	public static double myLocationLon = 0;//用户当前定位经度
	public static double myLocationLat = 0;//用户当前定位纬度
	
	/**
	 * showLocation stays null until a point is chosen, while showLon and showLat start at 0.
	 */
	public static String showLocation = null;//选点后  地名
	public static double showLon = 0;//选点后  经度
	public static double showLat = 0;//选点后  纬度
	
	public static final String LOGIN_STATE = "login_state";//用户的登录状态(0未登录,1已登录)
	
	public static final String FENMEVEL_ADMIN_NAME = "爱时尚小秘书";//系统管理员名称
	public static final String FENMEVEL_ADMIN_ID = "users-3p3J2D93YJVi7mRyWtT3bvm3aZz";//系统管理员ID
	
	/**
	 * Sender and receiver must use exactly the same action string for a broadcast intent to match.
	 */
	public final static String MESSAGE_RECEIVE_ACTION = "message_receive_action";//消息接收广播action
	
	public final static String CLEAR_MESSAGE_ACTION_NAME = "com.android.clear";//清除消息广播action
	
	public final static String CHCHE_CLEAR_ACTION_NAME = "com.android.cache.clear";//CACHE清除广播action
	
	public final static String MAINTAB_TO_MSG = "com.android.maintabToMsg";//当有tip或者私信到来时跳转到私信界面的广播
	
	public final static String MAINTAB_TO_USERCENTER = "com.android.maintabToUsercenter";
	
	public final static String STOP_SERVICE_ACTION = "stop_service_action";//停止消息service
	
	public final static String ONLY_FINISH_SELF = "only_finish_self";//只是当前页面finish掉
	
	public static final String APP_COVER_URL = "app_cover_url";
	
	public static final String GAME_BANNER_JSON = "game_banner_json";
	
	public static final String GAME_INFORMATION_LIST_JSON = "game_information_list_json";
	
	public static final String INFO_ID = "info_id"; 
	
	public static final String SEARCH_RESULT = "search_result"; //模糊搜索资讯结果
	
	public static final String FRIENDS_ADD_ACTION = "friends_add_action";  //好友增加广播
	
	public static final String TO_USER = "to_user"; //激活账号后要聊天的对象
	
	public static final String TO_ACTIVE = "to_active";//用于判断是否是激活账号后自动给其发送消息
	
	public static final String CHAT_MSG = "chat_msg";//用于判断是激活账号自动发的消息还是用户自己手动行为
	
	public static final String USER_ID = "user_id";
	
	public static final String MO_ISFIRST_USE = "mo_isFirstUse";//move选点页面跳转（只是把选点定位放到此页面）
		
	public static final String USERTYPE = "usertype";//true已经登录了 false没有登录
	
	public static final String USER = "USER";//USER_AVATA_URL,USER_NAME,DES_DEVICE_ID_KEY,USER_PASSWORD注册表名称
	
	public static final String DES_DEVICE_ID_KEY = "D6D2402F1C98E208FF2E863AA29334BD65AE1932A821502D9E5673CDE3C713ACFE53E2103CD40ED6BEBB101B484CAE83D537806C6CB611AEE86ED2CA8C97BBE95CF8476066D419E8E833376B850172107844D394016715B2E47E0A6EECB3E83A361FA75FA44693F90D38C6F62029FCD8EA395ED868F9D718293E9C0E63194E87";
	
	public static final String USER_AVATA_URL = "avata_url";
	
	public static final String USER_NAME = "username";
	
	public static final String USER_SEX = "sex";
	
	public static final String USER_BIRTHDAY = "birth";
	
	public static final String USER_INFO_COUNT = "info_count";
	
	public static final String USER_FLOWER = "user_flower";
	
	public static final String USER_BIO = "user_bio";
	
	public static final String USER_CONFICATION = "confication";
	
	public static final String USER_NEED_CONFICATION = "need_confication";
	
	public static final String USER_COVER_URL = "cover_url";
	
	public static final String USER_PASSWORD = "password";
	
	public static final String USER_PHONE = "phone";
	
	public static final String USER_MAIL = "user_mail";
	
	public static final String USER_FRIENDS_COUNT = "friends_count";
	
	public static final String USER_FAVOURITES_COUNT = "favourites_count";
	
	public static final String USER_FOLLOWERS_COUNT = "followers_count";
	
	public static final String USER_ISPLATFORM_LOGIN = "splatform_login";//第三方平台登陆成功..用来判断是否跳转到注册界面
	
	public static final String USER_IS_FIRST_LOGIN = "user_is_first_login";//是否第一次登陆
	
	/**
	 * USER_IS_FIRST_LOGIN and USER_FIRST_LOGIN hold different strings, so they name two separate
	 * entries.
	 */
	public static final String USER_FIRST_LOGIN = "user_first_login";
	
	/**
	 * USER_PHONE and EXT_PHONE both equal "phone", so when they are used against the same map or
	 * preferences file they read and write the same entry.
	 */
	public static final String EXT_PHONE = "phone";//第三方平台登录是否成功后返回ext字段对应的手机号
	
	public static final String EXT_WEIXIN = "weixin";//第三方平台登录是否成功后返回ext字段对应的微信号
	
	public static final String EXT_SINAWEIBO = "sinaweibo";//第三方平台登录是否成功后返回ext字段对应的新浪微博ID
	
	/**
	 * Each JSON save name is a distinct string, so the logged-in and logged-out home page data
	 * never overwrite each other when stored under these names in one store.
	 */
	public static final String HOMEPAGE_JSON_SAVENAME = "homepage_column_data";
	public static final String PIROR_JSON_SAVENAME = "piror_column_data";
	public static final String MYFAVOURITE_INFO_JSON_SAVENAME = "myfavourite_info_data";
	public static final String MYCREATE_INFO_JSON_SAVENAME = "mycreate_info_data";
	public static final String UNLOGIN_HOMEPAGE_JSON_SAVENAME = "unlogin_homepage_column_data";
	public static final String ARTICLE_AUDIO_NAME = "article_audio.amr";
	/**
	 * Both start at 0 until a caller stores the real screen size; integer division by either of
	 * them before then throws ArithmeticException.
	 */
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;
}
