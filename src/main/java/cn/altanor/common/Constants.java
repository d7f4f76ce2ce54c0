/*
 * Collects app-wide fixed values: SharedPreferences keys, broadcast action strings, activity
 * request codes, push, notice and content type codes, notification texts and image size limits.
 * Many preference keys append SysInfo.getUserid(), so each account's values sit under separate
 * keys. Those keys are not compile-time constants, so they are computed once when the class
 * initializes, and a user id set later does not change them. Keys built only from literals are
 * inlined by the compiler, and reading them does not initialize the class.
 */
package cn.altanor.common;

@SuppressWarnings("unused")
public class Constants {

	/**
	 * DEVELOPER_MODE is a compile-time constant, so the compiler can drop code guarded by it while
	 * it stays false.
	 */
	public static class Config {
		/** 开发者模式 **/
		public static final boolean DEVELOPER_MODE = false;
	}

	/** 在某一页最多显示搜索人数 **/
	public static final int DEFAULT_PAGE_SIZE = 15;
	/** 性别 **/
	public static final int MALE = 1;
	/**
	 * With MALE at 1 and FEMALE at 0, a gender int left at 0 reads as FEMALE.
	 */
	public static final int FEMALE = 0;
	/** 左侧消息框TOP_PADDING **/
	public static final int LEFT_MESSAGE_TOP_PADDING = 20;


	/** 右侧消息框TOP_PADDING **/
	public static final int RIGHT_MESSAGE_TOP_PADDING = 20;

	/** 状态消息框分割 **/
	public static final int STATUS_MESSAGE_TOP_PADDING = 23;

	/** 消息每次读取的数目 **/
	public static final int MAX_CHAT_DIVER_TIME = 1;

	/** 所允许加入的最大群数 **/
	public static final int MAX_JOINED_GROUP = 3;

	/** 发送检查最长等待时间（毫秒） **/
	public static final int MAX_SEND_CHECK_WAIT_TIME = 10000;

	/** 位置刷新时间差（分钟） **/
	public static final int LOCATION_REFRESH_THRESHOLD = 60;

	/**
	 * DatePicker的时间格式 YYYYMMDDHHMMSS才是标准的
	 */
	public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** 程序数据存储文件名 **/
	public static final String PREFERENCES_FILENAME = "altanor_setting";

	/** 登录后的状态 **/
	public static final String PREFERENCES_ITEM_LOGIN_STATE = "loginState";

	/**
	 * 本地存储的用户类型 其中位-0 为手机号登录， 位-1为邮箱登录, 位-2为IMEI登录，若值为4, 则为第三方账号登录
	 */
	public static final String PREFERENCES_ITEM_LOGIN_TYPE = "logtype";

	/** 最后刷新位置信息的页面（0：主页面，1：同店页面，2：附近页面） */
	public static final String PREFERENCES_ITEM_LOGIN_STATUS = "loginStatus";

	/** 登录后的状态值 **/
	public static final int PREFERENCES_LOGIN_STATE = 1;

	/** 本地存储的版本号,不能包含下滑线_ **/
	public static final String PREFERENCES_LOCAL_FRIEND_VERSION = "buddyversion"+SysInfo.getUserid();

	/** 本地存储的版本号,不能包含下滑线_ **/
	public static final String PREFERENCES_LOCAL_BLACK_FRIEND_VERSION = "blackversion"+SysInfo.getUserid();


	
	//上次位置更新时间
	public static final String PREFERENCES_ITEM_LAST_LOC_UPDATE_TIME = "last_location_update_time"+SysInfo.getUserid();

	//发现刷新时间
	public static final String PREFERENCES_ITEM_NEARBY_REFRESH_TIME = "nearbyRefreshTime";

	//发现刷新时间
	public static final int PREFERENCES_ITEM_NEARBY_REFRESH_TIME_VALUE = 2 * 60;

	//群好友进店活跃用户刷新时间
	public static final String PREFERENCES_ITEM_USER_INCLUB_REFRESH_TIME = "userInClubRefreshTime";
	//群好友进店活跃用户刷新时间
	public static final int PREFERENCES_ITEM_USER_INCLUB_REFRESH_TIME_VALUE = 2 * 60;
	
	// 最后一次更新的经纬度
	public static final String PREFERENCES_ITEM_LAST_LNG = "last_lng"+SysInfo.getUserid();

	/**
	 * Example: if SysInfo.getUserid() returned 42 when the class was initialized, this key is
	 * last_lat42, beside last_lng42.
	 */
	public static final String PREFERENCES_ITEM_LAST_LAT = "last_lat"+SysInfo.getUserid();

	//同店好友头像刷新时间
	public static final String PREFERENCES_ITEM_USER_HEADINSAMECLUB_REFRESH_TIME = "queryUserHeadInSameClub"+SysInfo.getUserid();

	//用户性别过滤
	public static final String PREFERENCES_ITEM_USER_FILTER_BY_SEX ="userFilterBySex"+SysInfo.getUserid();

	//社区刷新时间
	public static final String PREFERENCES_ITEM_GROUP_REFRESH_TIME = "groupRefreshTime";

	// 社区刷新时间
	public static final int PREFERENCES_ITEM_GROUP_REFRESH_TIME_VALUE = 2 * 60;

	
	//万花筒刷新时间
	public static final String PREFERENCES_ITEM_MAGAZINE_REFRESH_TIME = "magazineRefreshTime";

	//万花筒刷新时间
	public static final int PREFERENCES_ITEM_MAGAZINE_REFRESH_TIME_VALUE = 2 * 60;
	
	//关注店铺刷新时间
	public static final String PREFERENCES_ITEM_CLUB_REFRESH_TIME = "clubRefreshTime";

	//关注店铺刷新时间
	public static final int PREFERENCES_ITEM_CLUB_REFRESH_TIME_VALUE = 5 * 60;

	//朋友圈数量
	public static final String PREFERENCES_ITEM_DYNAMIC_COUNT = "dynamiccount"+SysInfo.getUserid();


	//调取离线消息标记
	public static final String PREFERENCES_OFFLINE = "offline"+SysInfo.getUserid();
	//消息通知设置
	public static final String PREFERENCES_MSG_NOTIFICATION_LIMIT = "setting_msg_nitification"+SysInfo.getUserid();


	/** 用户id **/
	public static final String PREFERENCES_ITEM_USER_ID = "userid";
	/** 客户端id **/
	public static final String PREFERENCES_ITEM_CLIENT_ID = "client_id";


	/** 用户昵称 **/
	public static final String PREFERENCES_ITEM_USER_NAME = "username";

	/** 用户登录密码 **/
	public static final String PREFERENCES_ITEM_PASSWORD = "password";


	/** CM服务器地址 **/
	public static final String PREFERENCES_ITEM_CM_ADDR = "cmAddr";

	/** CM服务器端口 **/
	public static final String PREFERENCES_ITEM_CM_PORT = "cmPort";

	/** token **/
	public static final String PREFERENCES_ITEM_TOKEN = "token";

	/** servaddr **/
	public static final String PREFERENCES_ITEM_SERV_ADDR = "servAddr";

	/** 上传地址 **/
	public static final String PREFERENCES_ITEM_RES_UPADDR = "resUpAddr";

	/** 下载地址 **/
	public static final String PREFERENCES_ITEM_RES_DOWNADDR = "resDownAddr";

	/** 用户标签 **/
	public static final String PREFERENCES_ITEM_USER_TAGS = "splash_user_tags";

	/**
	 * 用户参加过的Club，用于观察用户或客户端是否重新安装，若为新安装，则需要重新填充某些信息后，才能进入客户端
	 * */
	public static final String PREFERENCES_ITEM_CLUB_MATCH = "club_match"+SysInfo.getUserid();

	/** 离线消息通知 **/
	public static final String NOTIFY_OPEN_RECIVE_MSG ="open_recive_msg";

	/**
	 * These notification setting keys have no user-id suffix, unlike
	 * PREFERENCES_MSG_NOTIFICATION_LIMIT, so each holds one value per preferences file whatever
	 * the account.
	 */
	public static final String NOTIFY_OPEN_SHOW_DYNAMIC ="show_dynamic";

	public static final String NOTIFY_OPEN_SHOW_FRIEND ="show_friend";

	public static final String NOTIFY_OPEN_SHOW_VIBER ="show_viber";

	public static final String NOTIFY_OPEN_SHOW_VOICE ="show_voice";

	public static final String NOTIFY_OPEN_EXCUESE_TIME ="excuse_time";

	public static final String NOTIFY_OPEN_SHOW_MSG_CONTENT ="show_msg";

	/**
	 * 用户登录聊天室，用于服务器端统计聊天室人数
	 * */
	public static final String PREFERENCES_ITEM_CLUB_CHAT = "club_chat"+SysInfo.getUserid();

	/** 友邻聊刷新时间 */	
	public static final String PREFERENCES_ITEM_BUDDY_REFRESH_TIME = "buddyRefreshTime";

	/** 友邻聊刷新时间 */
	public static final int PREFERENCES_ITEM_BUDDY_REFRESH_TIME_VALUE = 5 * 60;

	/**锦囊是否第一次显示 **/
	public static final String PREFERENCES_ITEM_GROUP_FIRST_SHOW = "view.group.firstshow";
	
	/**精彩是否第一次显示 **/
	public static final String PREFERENCES_ITEM_MAGAZINE_FIRST_SHOW = "view.magazine.firstshow";
	
	/**本地是否第一次显示 **/
	public static final String PREFERENCES_ITEM_CLUB_FIRST_SHOW = "view.club.firstshow";
	
	/** 麦粒翻页学习 **/
	public static final String PREFERENCES_ITEM_LEARN_CLUB_MATCH = "learn_match";
	/** 麦粒翻页学习2 **/
	public static final String PREFERENCES_ITEM_LEARN_SWIPE_CLUB = "learn_swipe_club";
	/** 签到展示学习 **/
	public static final String PREFERENCES_ITEM_LEARN_SIGN_CLUB = "learn_sign_club";
	/** 发布朋友圈 **/
	public static final String PREFERENCES_ITEM_LEARN_SEND_DYNAMIC = "learn_send_dynamic";
	/** 更多展示 **/
	public static final String PREFERENCES_ITEM_LEARN_LEARN_MORE = "learn_more";
	
	/**
	 * Per-user key, suffixed with the user id in the same way as the club match and club chat
	 * keys.
	 */
	public static final String PREFERENCES_ITEM_SHOW_RECOMMENDCLUB = "recommend_club"+SysInfo.getUserid();

	/**
	 * Both ids are 10000, so comparing a user id with either constant gives the same answer.
	 */
	public static final int TORNENIA_ID = 10000;
	public static final long PARTY_SECRETARY_ID = 10000L;

	/**
	 * These sizes, and the request-mode, result and CLUB_SIGNIN codes below, are not final, so any
	 * code can reassign them at runtime and every later reader sees the new value.
	 */
	public static int PIC_SMALL_SIZE = 400;//照片压缩后的最大尺寸(400)
	public static int PIC_BIG_SIZE = 800;//照片压缩后的最大尺寸（800）
	public static int PIC_CROP_SIZE = 500;//照片剪切的最大尺寸
	public static int PIC_HEAD_SMALL_SIZE = 200;//照片剪辑后的头像大小(100)200
	public static int PIC_HEAD_ROUND_CORNER = 25;//头像剪辑后的圆角(20)25

	/** 向服务器请求时 刷新数据 **/
	public static int REQ_MODE_REFRESH = 1;
	/** 向服务器请求时 请求更多数据 **/
	public static int REQ_MODE_INCREASE = 2;

	/** 请求结果码 **/
	public static int DONECODE_SUCCESS = 0; //成功
	/**
	 * ApplicationContext's send-result handler compares arg1 with DONECODE_SUCCESS; any other code
	 * except 102114 marks the message failed.
	 */
	public static int DONECODE_FAILED_NETWORK = -1; //网络失败


	/** 社区广播注册 **/
	public static final String BROADCAST_BUDDY_INVENT_NOTICE_ACTION = "cn.altanor.msg.action.buddy.invent";


	/** 消息接收广播注册 **/
	public static final String BROADCAST_RECEICE_BUDDY_ACTION = "cn.altanor.msg.action.BUDDY_CHANGE";


	/** 朋友圈回复广播注册 **/
	public static final String BROADCAST_RECEICE_DYNAMIC_REPLY_ACTION = "cn.altanor.msg.action.dynamic_reply";


	
	/** 匹配成功广播注册 */
	public static final String BROADCAST_RECEICE_MATCH_SUCCESS_ACTION = "cn.altanor.msg.action.match_success";



	/**
	 * Action strings must match the receivers' intent filters exactly. Message actions share the
	 * "cn.altanor.msg.action." prefix.
	 */
	public static final String BROADCAST_RECEICE_MSG_ACTION = "cn.altanor.msg.action.RECEIVE_NEW";

	public static final String BROADCAST_RECEICE_MSG_UPDATE = "cn.altanor.msg.action.receive.update";

	public static final String BROADCAST_RECEICE_MSG_GROUPCHATINCLUB_ACTION = "cn.altanor.msg.action.groupclubinclub";

	public static final String BROADCAST_RECEICE_CHAT_INPUT_STATUS = "cn.altanor.msg.action.chat.input.status";
	



	/** 通知广播注册 **/
	public static final String NOTIFICATION_ACTION = "cn.altanor.msg.action.process.notification";

	/**
	 * The network-change action uses the message prefix, not the global one.
	 */
	public static final String BROADCAST_RECEICE_NET_CHANGE_ACTION = "cn.altanor.msg.action.new_change";

	/**
	 * Global events use the "cn.altanor.global." prefix instead.
	 */
	public static final String BROADCAST_GLOBAL_SERVER_EXCEPTION = "cn.altanor.global.server.exception";

	/**
	 * Quit and server exception are the two global actions; the sign-in action that follows uses
	 * the message prefix again.
	 */
	public static final String BROADCAST_GLOBAL_ACTION_QUIT = "cn.altanor.global.action.quit";

	public static final String BROADCAST_RECEICE_SIGNIN_CLUB_ACTION = "cn.altanor.msg.action.signin_club";

	/** 签到状态 **/
	public static final int CLUB_SIGN_OUT = 0; //签离
	public static final int CLUB_SIGN_IN = 1; //签到

	/**
	 * Same values as CLUB_SIGN_IN and CLUB_SIGN_OUT, but these can be reassigned.
	 */
	public static int CLUB_SIGNIN = 1; //签到
	public static int CLUB_SIGNOUT = 0; //签离

	/** 拉黑类型 **/
	public static final int BLOCK_TYPE_BLOCK = 0; //拉黑
	/**
	 * Block is 0 and unblock is 1, so 0 here means the restrictive state, while in the sign-in
	 * pair 0 means signed out.
	 */
	public static final int BLOCK_TYPE_UNBLOCK = 1; //取消拉黑

	/** 好友分页请求 **/
	public static final int FRIEND_SRC_NORMAL = 0; //普通
	public static final int FRIEND_SRC_CLUB = 1; //在同店
	/** 好友分页过滤 **/
	public static final int FRIEND_STATUS_FORRBIDDEN = 0; //禁止
	public static final int FRIEND_STATUS_NORMAL = 1; //普通
	/**
	 * -1 marks an unfilled profile and is distinct from both 0 and 1.
	 */
	public static final int FRIEND_STATUS_INFO_NO = -1; //未填写

	/** 消息推送类型 **/
	public static final int NOTIFY_PUBLIC = 1; //官方消息
	/**
	 * Push types run from 1 to 7, then jump to 11 and 12 for joining and leaving a group.
	 */
	public static final int NOTIFY_FRIEND_MSG = 2; //所有的网络friendmsg消息
	public static final int NOTIFY_DYNAMIC_REPLY = 3; //所有的网络dynamic消息
	public static final int NOTIFY_FRIEND_INVITE= 4; //好友申请
	public static final int NOTIFY_ENTER_CLUB= 5; //异性进店
	public static final int NOTIFY_CLUB_GROUP_CHAT = 6; //店内群信息
	public static final int NOTIFY_TEMP_FRIEND_MSG= 7; //临时好友消息
	public static final int NOTIFY_JOIN_GROUP = 11; //用户加入一个群组
	public static final int NOTIFY_LEAVE_GROUP = 12; //用户离开一个群组

	/**
	 * Texts exist for push types 1, 2, 5, 6, 4, 3 and 7; the group join and leave types have none.
	 */
	public static final String NOTIFY_PUBLIC_CONTENT = "您收到一条官方消息";
	public static final String NOTIFY_FRIEND_MSG_CONTENT = "您收到一条好友消息";
	public static final String NOTIFY_ENTER_CLUB_CONTENT = "有新异性进店哦，去看看TA";
	public static final String NOTIFY_CLUB_GROUP_CHAT_CONTENT = "您收到一条同店群聊消息";
	public static final String NOTIFY_FRIEND_INVITE_CONTENT = "您有一条好友申请";
	public static final String NOTIFY_DYNAMIC_REPLY_CONTENT = "您收到一条动态消息";
	public static final String NOTIFY_TEMP_FRIEND_MSG_CONTENT = "您收到一条临时好友消息";


	/** 麦粒发布输入框缩放 **/
	public static final int EDIT_TEXT_FACE_PIC_SIZE = 35;
	/**
	 * FACE_PIC_SIZE is 45, against 35 for faces drawn inside the edit box.
	 */
	public static final int FACE_PIC_SIZE = 45;
	/**
	 * 点击进入详情页面请求代码 
	 **/
	/** 选择图片 **/
	public static final int REQUEST_IMAGE_ACTIVITY = 1001;
	/** 照片 **/
	public static final int REQUEST_CAMERA_ACTIVITY = 1002;
	/** 裁剪 **/
	public static final int REQUEST_PHOTO_CROP = 1003;
	/** 裁剪 **/
	public static final int CUT_PHOTO_REQUEST_CODE  = 1004;
	/** 麦粒详情 **/
	public static final int REQUEST_DETAIL_ACTIVITY  = 1005;
	/**
	 * Request codes 1001 to 1012 are all distinct, so a result handler can tell which launch
	 * returned.
	 */
	public static final int REQUEST_MAIN_ACTIVITY  = 1006;
	/** 时间选择页 **/
	public static final int REQUEST_TIME_ACTIVITY  = 1007;
	public static final int REQUEST_FUNCTION_ACTIVITY = 1008;
	public static final int REQUEST_IMAGE_PREVIEW = 1009;//图片预览
	public static final int REQUEST_MAP_PREVIEW = 1010; //地位预览
	public static final int REQUEST_TIME_OUT = 1011;
	/** 图片旋转保存 **/
	public static final int REQUEST_IMAGE_ROTATION = 1012;

	/** 消息抬头 **/
	public static final String NOTICE_ACTION = "NOTICE_ACTION";//通知消息action
	public static final String NOTICE_TYPE = "NOTICE_TYPE";//通知消息type

	/**
	 * Notice types start at 1, so a value of 0 matches none of them.
	 */
	public static final int NOTICE_TYPE_BUDDY = 1;//告示类型：社区
	public static final int NOTICE_TYPE_GROUP = 2;//告示类型：聊天室 
	public static final int NOTICE_TYPE_PUBLIC = 3;//告示类型：公告信息

	public static final String BROADCAST_INVENT_NOTICE_ACTION = "cn.altanor.msg.action.INVENT_NOTICE";
	/** 表情匹配 **/
	public static final String EXPRESSION_REG_EXP = "f:n(6[0-3]|[1-5][0-9]|[1-9])";

	/**
	 * Message source codes 0, 1 and 2, a separate series from the push types above.
	 */
	public static final int MSG_SRC_BUDDY = 0;
	public static final int MSG_SRC_SAMEBAR = 1;
	public static final int MSG_SRC_GROUP = 2;

	/** 麦粒发布类型******** */
	public static final int DYNAMICTYPE_WORD = 0; // 文字
	/**
	 * Codes 0 to 2 line up with the chat content types in ApplicationContext's handler (0 text, 1
	 * voice, 2 picture) and with FileType's VOICE 1 and PICTURE 2.
	 */
	public static final int DYNAMICTYPE_AUDIO = 1; // 音频
	public static final int DYNAMICTYPE_PIC = 2; //图片
	public static final int DYNAMICTYPE_POSTION = 3; // 地址
	public static final int DYNAMICTYPE_VIDEO = 4; // 视频

	/** 麦粒发布类型连接 **/
	public static final int DYNAMICTYPE_SIGN = 11;//俱乐部签到或签离
	/**
	 * Linked dynamic types start at 11, clear of the 0 to 4 range used for plain posts.
	 */
	public static final int DYNAMICTYPE_HEAD = 12; //俱乐部用户头像变化
	public static final int DYNAMICTYPE_CLUB = 13;//发现动态公告
	public static final int DYNAMICTYPE_GROUP = 14;//发布动态群聊

	/**
	 * Private, so Constants is reached only through its static members.
	 */
	private Constants() {
	}

}
