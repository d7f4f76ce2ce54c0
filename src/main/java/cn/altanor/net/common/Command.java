package cn.altanor.net.common;

/**
 *	协议通信ID定义类
 */
public class Command {

	/**
	 *	连接通信ID
	 */
	public static final int ID_appConnect = 10001;
	
	/**
	 *	重新连接通信ID
	 */
	public static final int ID_appReconnect = 10002;
	
	/**
	 *	断开连接通信ID
	 */
	public static final int ID_appDisconnect = 10003;
	
	/**
	 *	注销通信ID
	 */
	public static final int ID_appLogout = 10004;
	
	/**
	 *	心跳通信ID
	 */
	public static final int ID_appPing = 10005;
	
	/**
	 *	查询系统配置通信ID
	 */
	public static final int ID_appQuerySystemConfig = 10006;
	
	/**
	 *	查询版本信息通信ID
	 */
	public static final int ID_appQueryVersion = 10007;
	
	/**
	 *	意见反馈通信ID
	 */
	public static final int ID_appAdvice = 10008;
	
	/**
	 *	代驾日志通信ID
	 */
	public static final int ID_logDaijia = 10009;

	// 用户模块协议通信ID定义
	/**
	 *	获取用户信息通信ID
	 */
	public static final int ID_getUserInfo =  10101;
	
	/**
	 *	修改用户资料通信ID
	 */
	public static final int ID_updateUserInfo = 10102;
	
	/**
	 *	获取用户照片列表通信ID
	 */
	public static final int ID_queryUserPhotoList = 10103;
	
	/**
	 *	删除用户照片通信ID
	 */
	public static final int ID_deleteUserPhoto = 10104;
	
	/**
	 *	获取用户分组列表通信ID
	 */
	public static final int ID_queryUserGroupList = 10105;
	
	/**
	 *	获取用户勋章列表通信ID
	 */
	public static final int ID_queryUserMedalList = 10106;
	
	/**
	 *	获取用户概况通信ID
	 */
	public static final int ID_getUserShortInfo = 10107;
	
	/**
	 *	投诉用户信息通信ID
	 */
	public static final int ID_complainUser = 10108;
	
	/**
	 *	修改用户密码通信ID
	 */
	public static final int ID_updatePasswd = 10109;
	
	/**
	 *	查询用户信息通信ID
	 */
	public static final int ID_queryUserInfo = 10110;
	
	/**
	 *	修改用户注册信息通信ID
	 */
	public static final int ID_updateUserRegisterInfo = 10113;
	
	/**
	 *	获取用户消息通知配置信息通信ID
	 */
	public static final int ID_getUserNotificationConfig = 10114;
	
	/**
	 *  修改用户消息通知配置信息通信ID
	 */
	public static final int ID_updateNotificationConfig = 10115;

	// 通信模块协议通信ID定义
	/**
	 *	获取好友列表通信ID
	 */
	public static final int ID_queryFriendList = 10201;
	
	/**
	 *	获取离线消息列表通信ID
	 */
	public static final int ID_getOfflineMessage = 10202;
	
	/**
	 *	发出邀请通信ID
	 */
	public static final int ID_sendInvite = 10203;
	
	/**
	 *	邀请被接收通信ID
	 */
	public static final int ID_sendInviteAccept = 10205;
	
	/**
	 *	取消好友通信ID
	 */
	public static final int ID_sendRemoveFriend = 10207;
	
	/**
	 *	发出拉黑通信ID
	 */
	public static final int ID_sendForbiddenUser = 10209;
	
	/**
	 *	发出取消拉黑通信ID
	 */
	public static final int ID_removeBlacklist = 10210;
	
	/**
	 *	发出消息通信ID
	 */
	public static final int ID_sendMessage = 10211;
	
	/**
	 *	接收消息通信ID
	 */
	public static final int ID_receiveMessage = 10212;
	
	/**
	 *	发出消息反馈通信ID
	 */
	public static final int ID_sendFeedback = 10213;
	
	/**
	 *	发出状态通信ID
	 */
	public static final int ID_sendTypingState = 10215;
	
	/**
	 *	查询黑名单通信ID
	 */
	public static final int ID_queryBlacklist = 10218;
	
	/**
	 *	离线消息反馈
	 */
	public static final int ID_offlineMessageFeedback = 10219;
	
	// 基础位置服务模块协议通信ID定义
	/**
	 *	位置上报通信ID
	 */
	public static final int ID_reportLocation = 10301;
	
	/**
	 *	获取附近的人列表通信ID
	 */
	public static final int ID_queryUserListNearby = 10302;
	
	/**
	 *	获取附近的酒窝列表通信ID
	 */
	public static final int ID_queryClubListNearby = 10303;
	
	// 酒窝模块协议通信ID定义
	/**
	 *	查询酒窝信息通信ID
	 */
	public static final int ID_queryClubInfo = 10401;
	
	/**
	 *	酒窝签到通信ID
	 */
	public static final int ID_signInClub = 10402;
	
	/**
	 *	接收签到通信ID
	 */
	public static final int ID_receiveSignInClub = 10403;
	
	/**
	 *	查询酒窝用户通信ID
	 */
	public static final int ID_queryUserInSomeClub = 10404;
	
	/**
	 *	获取酒窝签到用户列表通信ID
	 */
	public static final int ID_getClubUserSignIn = 10405;
	
	/**
	 *	匹配共同酒窝的好友头像通信ID
	 */
	public static final int ID_queryUserHeadInSameClub = 10406;
	
	/**
	 *	发出酒窝用户匹配通信ID
	 */
	public static final int ID_SendMatchUserInClub = 10407;
	
	/**
	 *	接收酒窝用户匹配通信ID
	 */
	public static final int ID_ReceiveMatchUserInClub = 10408;
	
	/**
	 *	加入酒窝聊天室通信ID
	 */
	public static final int ID_joinClubChat = 10409;
	
	/**
	 *	发送酒窝聊天消息通信ID
	 */
	public static final int ID_sendMessageInClub = 10410;
	
	/**
	 *	接收酒窝聊天消息通信ID
	 */
	public static final int ID_receiveMessageInClub = 10411;
	
	/**
	 *	获取推荐酒窝列表通信ID
	 */
	public static final int ID_queryClubPreferredList = 10412;
	
	/**
	 *	设置酒窝通知通信ID
	 */
	public static final int ID_setNotificationInClub = 10414;
	
	// 群组模块协议通信ID定义
	/**
	 *	获取群组列表通信ID
	 */
	public static final int ID_queryGroupList = 10501;
	
	/**
	 *	查看群组信息通信ID
	 */
	public static final int ID_getGroupInfo = 10502;
	
	/**
	 *	发出加入群组申请通信ID
	 */
	public static final int ID_sendApplyJoinInGroup = 10503;
	
	/**
	 *	发出离开群组通信ID
	 */
	public static final int ID_sendQuitGroup = 10507;
	
	/**
	 *	查看群组用户列表通信ID
	 */
	public static final int ID_queryGroupUserList = 10511;
	
	/**
	 *	查看群组相册通信ID
	 */
	public static final int ID_queryGroupPhotoList = 10512;
	
	/**
	 *	查询群组当前活动通信ID
	 */
	public static final int ID_getGroupCurrentActivity = 10513;
	
	/**
	 *	查看活动内容信息通信ID
	 */
	public static final int ID_getActivityInfo = 10514;
	
	/**
	 *	发起参加活动申请通信ID
	 */
	public static final int ID_sendApplyTakePartInActivity = 10515;
	
	/**
	 *	查看活动在线支付结果通信ID
	 */
	public static final int ID_getActivityOnlinePayResult = 10517;
	
	/**
	 *	发送群聊通信ID
	 */
	public static final int ID_sendGroupMessage = 10518;
	
	/**
	 *	查看群聊消息列表通信ID
	 */
	public static final int ID_queryGroupMessageList = 10521;
	
	/**
	 *	查看群聊未读消息数通信ID
	 */
	public static final int ID_getGroupMessageCount = 10520;
	
	// 杂志模块协议通信ID定义
	/**
	 *	查看杂志酒侠列表通信ID
	 */
	public static final int ID_queryMagazineStarList = 10704;
	/**
	 *	查看杂志内容信息通信ID
	 */
	public static final int ID_getMagazineInfo = 10703;
	/**
	 *	查看本期杂志酒侠通信ID
	 */
	public static final int ID_queryCurrentMagazineList = 10701;
	
	/**
	 *	报名参加杂志酒侠通信ID
	 */
	public static final int ID_joinInMagazineStar = 10706;
	
	/**
	 *	给杂志酒侠投票通信ID
	 */
	public static final int ID_voteForMagazineStar = 10705;

	/**
	 *	查看杂志的全部历史通信ID
	 */
	public static final int ID_queryHistoryMagazineList = 10702;
	

	/**
	 *	从我的相册中选取照片参与本期杂志酒侠通信ID
	 */
	public static final int ID_putPhoto2MagazineStarFromSpace = 10707;
	/**
	 *	获取单张照片的投票列表通信ID
	 */
	public static final int ID_queryMagazineVoteListByPhoto = 10708;
	
	// 推荐动态模块协议通信ID定义
	/**
	 *	推荐用户列表通信ID
	 */
	public static final int ID_queryPreferredList = 10801;
	
	/**
	 *	获取动态信息通信ID
	 */
	public static final int ID_getDynamicInfo = 10803;
	
	/**
	 *	获取动态信息列表通信ID
	 */
	public static final int ID_queryDynamicInfoList = 10802;
	
	/**
	 *	发送动态信息通信ID
	 */
	public static final int ID_createDynamicInfo = 10804;
	
	/**
	 *	删除动态信息通信ID
	 */
	public static final int ID_deleteDynamicInfo = 10805;
	
	/**
	 *	发送动态评论通信ID
	 */
	public static final int ID_sendDynamicReply = 10806;
	
	/**
	 *	接收评论通信ID
	 */
	public static final int ID_receiveDynamicReply = 10807;
	
	/**
	 *	删除评论通信ID
	 */
	public static final int ID_deleteDynamicReply = 10808;
	
	/**
	 *	查看最新动态评论通信ID
	 */
	public static final int ID_queryNewDynamicReplyList = 10809;
	
	/**
	 *	查看最近点评列表通信ID
	 */
	public static final int ID_queryCommentReplyList = 10812;
	
	/**
	 *	查看最近赞列表通信ID
	 */
	public static final int ID_queryPraiseReplyList = 10811;
	
	/**
	 *	获取指定对象动态信息列表通信ID
	 */
	public static final int ID_queryDynamicInfoList_Target = 10813;

	// URI定义
	/**
	 *	获取最新版本请求URI
	 */
	public static final String URI_latestversion = "/sys/version";
	
	/**
	 *	获取验证码请求URI
	 */
	public static final String URI_captcha = "/sys/captcha";
	
	/**
	 *	登录请求URI
	 */
	public static final String URI_login = "/account/login";
	
	/**
	 *	公众注册或登录URI
	 */
	public static final String URI_publiclogin = "/account/publiclogin";
	
	/**
	 *	重新连接请求URI
	 */
	public static final String URI_reconnect = "/service/reconnect";
	
	/**
	 *	注册请求URI
	 */
	public static final String URI_register = "/account/register";
	
	/**
	 *	找回密码请求URI
	 */
	public static final String URI_fetchpassword = "/account/fetchpassword";
	
	/**
	 *	修改密码请求URI
	 */
	public static final String URI_updatepassword = "/account/updatepassword";
	
	/**
	 *	获取标签信息列表请求URI
	 */
	public static final String URI_usertaginfo = "/sys/usertaginfo";
	
	/**
	 *	头像上传请求URI
	 */
	public static final String URI_uploadhead = "/service/upload/head";
	
	/**
	 *	照片上传请求URI
	 */
	public static final String URI_uploadphoto = "/service/upload/photo";
	
	/**
	 *	聊天图片上传请求URI
	 */
	public static final String URI_uploadmsgpicture = "/service/upload/msgpicture";
	
	/**
	 *	普通文件上传请求URI
	 */
	public static final String URI_uploadmsgvoice = "/upload/singlefile";
	
	/**
	 *	照片打包上传请求URI
	 */
	public static final String URI_uploadmsgpicturezip = "/upload/multifiles";
		
	/**
	 *	星秀照片上传
	 */
	public static final String URI_uploadstar = "/service/upload/star";
	// 参数定义
	/**
	 *	请求版本属性
	 */
	public static final String URI_version = "version";

}
