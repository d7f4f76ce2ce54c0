/*
 * Collects app-wide values that other code reads by name: shared-preference keys, activity request
 * codes, int and String codes grouped in nested classes, image sizes and chat padding. Most fields
 * are static final primitives or strings and so act as compile-time constants. A group of
 * non-final String keys instead append SysInfo.getUserid() when the class initializes, which gives
 * per-user keys fixed to the id current at that moment. Class initialization also computes
 * STATUS_MESSAGE_TOP_PADDING through UIHelper.dip2px and AltaNorApplication.getAppContext(), so
 * the first read of any non-constant field depends on both SysInfo and that context being ready.
 * ChatPadding initializes separately, on its own first read, and has the same context requirement.
 */
package cn.tornenia.common;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.util.UIHelper;

/**
 * Only static members are declared, and the private constructor further down stops instances from
 * being made, so every member is reached through the class name.
 */
public class Constants {

    /**shared preference **/
    public static final  String  PREFERENCES_FILENAME = "altanor_setting";
    /**
     * Unlike the per-user keys below, this key carries no user id, so one value is shared by every
     * account that uses the same preferences file.
     */
    public static final  String  PREFERENCES_FIRST_OPEN = "altanor_first_open";

    public static final  String  PREFERENCES_ITEM_LOGIN_TYPE = "logtype";

    /**
     * These account keys have no user id suffix, so one set of values exists per preferences file
     * rather than per user.
     */
    public static final  String  PREFERENCES_ITEM_USER_ID = "userid";
    public static final  String  PREFERENCES_ITEM_LOGIN_STATUS = "loginStatus";
    public static final  String  PREFERENCES_ITEM_USER_NAME = "username";
    public static final  String  PREFERENCES_ITEM_PASSWORD = "password";
    public static final  String  PREFERENCES_ITEM_HAS_PASSWD = "haspasswd";
    public static final  String  PREFERENCES_ITEM_HAS_PAYPASSWD = "haspaypasswd";

    /**第三方登录头像**/
    public static final  String  PREFERENCES_ITEM_LOGIN_THIRD_HEAD = "thirdloginhead";

    /**第三方登录昵称**/
    public static final  String  PREFERENCES_ITEM_LOGIN_THIRD_NICKNAME = "thirdloginnickname";

    /**第三方登录性别**/
    public static final  String  PREFERENCES_ITEM_LOGIN_THIRD_SEX = "thirdloginsex";

    /**
     * The text differs from the loginStatus key above, so a value written under one key is never
     * seen through the other.
     */
    public static final  String  PREFERENCES_ITEM_LOGIN_STATE = "loginState";

    /**
     * Non-final and built by concatenation, so the key is computed once when Constants initializes
     * and keeps the user id SysInfo returned then. A later login leaves it unchanged unless some
     * code assigns the field again.
     */
    public static String PREFERENCES_ITEM_USER_HEADINSAMECLUB_REFRESH_TIME = "queryUserHeadInSameClub" + SysInfo.getUserid();

    // token
    public static final  String  PREFERENCES_ITEM_TOKEN = "token";

    //版本信息
    public static String PREFERENCES_LOCAL_BLACK_FRIEND_VERSION = "blackversion" + SysInfo.getUserid();    /** 黑名单版本*/
    /**
     * Follows the same pattern: for user id 42 the key becomes attentionversion42.
     */
    public static String PREFERENCES_LOCAL_USER_ATTENTION_VERSION = "attentionversion" + SysInfo.getUserid(); /**  关注者版本*/
    public static String PREFERENCES_LOCAL_FRIEND_VERSION = "buddyversion" + SysInfo.getUserid();   /**· 好友版本·*/
    public static String PREFERENCES_LOCAL_GROUP_VERSION =  "groupversion" + SysInfo.getUserid();
    public static String PREFERENCES_LOCAL_GROUPMEMBER_VERSION =  "groupmemberversion" + SysInfo.getUserid();
    public static String PREFERENCES_ITEM_DYNAMIC_COUNT = "dynamiccount" + SysInfo.getUserid();
    /**
     * Has no user id suffix, unlike its neighbours, so this count is kept under one key for all
     * users.
     */
    public static String PREFERENCES_LOCAL_FANS_COUNT = "localfanscount";
    public static String PREFERENCES_NEW_FANS_COUNT = "newfanscount";
    public static String PREFERENCES_OFFLINE = "offline" + SysInfo.getUserid();

    public static String PREFERENCES_MSG_NOTIFICATION_LIMIT = "setting_msg_nitification" + SysInfo.getUserid();

    public static String PREFERENCES_ITEM_USER_FILTER_BY_SEX = "userFilterBySex" + SysInfo.getUserid();
    public static String PREFERENCES_ITEM_CLUB_MATCH = "club_match" + SysInfo.getUserid();
    public static String PREFERENCES_ITEM_CLUB_CHAT = "club_chat" + SysInfo.getUserid();

    public static String PREFERENCES_ITEM_LAST_LNG = "last_lng" + SysInfo.getUserid();
    public static String PREFERENCES_ITEM_LAST_LAT = "last_lat" + SysInfo.getUserid();
    public static String PREFERENCES_ITEM_LAST_CITYCODE = "last_citycode" + SysInfo.getUserid();
    public static String PREFERENCES_ITEM_SHOW_RECOMMENDCLUB = "recommend_club" + SysInfo.getUserid();

    /** 请求结果为0，表示未获取 */
    public static final  int REQUEST_NO_RESULT = 0;
    /**获取图片请求编码*/
    public static final  int REQUEST_IMAGE_ACTIVITY = 1001;
    /**获取相机请求编码*/
    public static final  int REQUEST_CAMERA_ACTIVITY = 1002;
    /**裁剪图片请求编码*/
    public static final  int REQUEST_PHOTO_CROP = 1003;
    /**裁剪图片大小*/
    public static int PIC_CROP_SIZE = 500;
    /** 动态详情请求编码*/
    public static final  int REQUEST_DYNAMIC_DETAIL_ACTIVITY = 1005;
    /** 主界面 **/
    public static final  int REQUEST_MAIN_ACTIVITY = 1006;
    /** 时间选择 **/
    public static final  int REQUEST_TIME_ACTIVITY = 1007;

    /**
     * The request codes from 1001 to 1035 form one number space with no repeats. 1004 is taken by
     * CUT_PHOTO_REQUEST_CODE near the end of the class, so a new code should start above 1035.
     */
    public static final  int REQUEST_FUNCTION_ACTIVITY = 1008;

    public static final  int REQUEST_IMAGE_PREVIEW = 1009;//图片预览

    public static final  int REQUEST_MAP_PREVIEW = 1010;

    public static final  int REQUEST_TIME_OUT = 1011;

    public static final  int REQUEST_RESULT_LOCATION = 1012;

    public static final  int REQUEST_PREVIEW_IMAGE_ACTIVITY = 1013; //图片选择预览

    /**
     * Despite the RESULT prefix, this value comes from the same 1001 to 1035 range as the request
     * codes, so it has to stay distinct from them.
     */
    public static final  int REQUEST_RESULT_DYNAMIC = 1014; //动态详情返回

    public static final  int REQUEST_GROUP_SELECT_CITY = 1015; //群选择城市

    public static final  int REQUEST_PARTY_SELECT_CITY = 1016; //party选择城市

    public static final  int REQUEST_PARTY_SIGNUP_SELECT_COUPON = 1017;//选择优惠券;

    public static final  int REQUEST_DECK_ACTIVITY = 1018;//牌面查看

    public static final  int REQUEST_AT_ACTIVITY = 1019;//@

    public static final  int REQUEST_GROUP_DETAIL_SETTING = 1020;//群详情设置页

    public static final  int REQUEST_GROUP_DETAIL = 1021;//群详情页用户返回

    public static final  int REQUEST_RANKING_POPUP = 1022;//弹出排名

    public static final  int REQUEST_RANKING_HOT = 1023;//玩家排名热门

    public static final  int REQUEST_RANKING_CONTENT = 1024;//查看排名详情
    public static final  int REQUEST_RESULT_GROUP_EDITINTRO_NOPERMISSION = 1025; //修改群简介无权限

    public static final  int REQUEST_GROUP_EDITMEMBER = 1026; //群成员编辑

    public static final  int REQUEST_RESULT_GROUP_EDITMEMBER_NOPERMISSION = 1027; //群成员编辑无权限

    public static final  int REQUEST_GROUP_APPLY = 1028; //群申请

    public static final  int REQUEST_REDPACKET_SEND = 1029; //红包发送

    public static final  int REQUEST_REDPACKET_PAYTYPE = 1030; //红包支付方式

    public static final  int REQUEST_REDPACKET_PWD_SET = 1031; //红包设置支付密码

    public static final  int REQUEST_CHAT_VIDEO = 1032; //聊天中视频录像

    public static final  int REQUEST_CHAT_REDPACKET = 1033; //聊天中红包

    public static final  int REQUEST_RESULT_REDPACKET_PAYTYPE_FAIL = 1034; //支付失败

    /**
     * This is the highest code in the range, which leaves 1036 as the next free value.
     */
    public static final  int REQUEST_PWDMANAGER_TO_BINDMOBILE = 1035; //手机密码管理到手机绑定


    /**裁剪图片大小*/
    public static int PIC_SMALL_SIZE = 400;

    /**裁剪图片大小*/
    public static int PIC_BIG_SIZE = 800;

    /** 消息Category 0表示通知*/
    public static class MsgCategory{
        /**
         * Numbering starts at 1 because the class comment reserves 0 for notifications, and that
         * value has no named constant here.
         */
        public static final int Category_Private = 1;
        public static final int  Category_Group = 2;
        public static final int  Category_Activity = 3;
        public static final int  Category_Club = 4;
    }

    /**裁剪图片大小*/
    public static int PIC_HEAD_SMALL_SIZE = 200;

    /** 性别 女*/
    public static final int FEMALE = 0;

    /** 性别 男*/
    public static final int MALE = 1;

    /** 每页显示数据默认量 */
    public static final int DEFAULT_PAGE_SIZE = 15;

    /**
     * Not final, like the PIC sizes, so code elsewhere may reassign it at runtime and readers get
     * whatever value was last stored.
     */
    public static int PIC_HEAD_ROUND_CORNER = 25;

    /** 转换日期格式*/
    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Held as a char rather than a String, so it can go straight to char-taking methods such as
     * String.indexOf(int).
     */
    public static final char PHONE_SPLITE = '-';

    /** 请求模式，刷新*/
    public static int REQ_MODE_REFRESH = 1;

    /** 请求模式，加载更多*/
    public static int REQ_MODE_INCREASE = 2;

    /** 请求模式，当前*/
    public static int REQ_MODE_CURRENT = 3;

    /** 签到*/
    public static int CLUB_SIGNIN = 1;

    /** 签出*/
    public static int CLUB_SIGNOUT = 0;

    /** 兼容表情 1-63 */
    public static final  String EXPRESSION_REG_EXP = "f:n(6[0-3]|[1-5][0-9]|[1-9])";

    /**聊天表情图片大小*/
    public static final int FACE_PIC_SIZE = 55;

    /**
     * A separate, smaller size than FACE_PIC_SIZE: 25 against 55.
     */
    public static final int EDIT_TEXT_FACE_PIC_SIZE = 25;

    public static final  String WEIXIN_APPID = "YOUR_WEIXIN_APPID";

    public static final  String WEIXIN_APPSERECT = "YOUR_WEIXIN_APPSECRET";

    public static final  String QQ_APPID = "YOUR_QQ_APPID";

    public static final  String QQ_APPSERECT = "YOUR_QQ_APPSECRET";

    public static final  String WEIXIN_DESCRIPTOR_LOGIN = "com.umeng.login";

    public static final  String WEIXIN_DESCRIPTOR_SHARE = "com.umeng.share";

    /** 登录时的错误返回码 */
    public static int DONECODE_SUCCESS = 0;

    /** 登录时的错误返回码 */
    public static int DONECODE_FAILED_NETWORK = -2;

    /**
     * Private so that Constants cannot be instantiated. This also means the inner Notify class can
     * only be created from code inside Constants.
     */
    private Constants() {}

    /**
     * A compile-time constant, so code that reads it has the value copied in when that code is
     * built. Flipping it requires those readers to be rebuilt as well.
     */
    public static class Config{
        public static final  boolean DEVELOPER_MODE = false;
    }

    /** 登录方式 */
    public static class LoginType{
        /**
         * The two codes are 0 and 1. Any other stored value matches neither.
         */
        public static final  int LOGIN_MOBILE = 0;

        public static final  int LOGIN_PUBLIC = 1;
    }

    /** 第三方分享类型 */
    public static class ThirdPlatformType{

        /** 微信 */
        public static final  int PLATFORM_WEIXIN = 0;

        /** 微信朋友圈 */
        public static final  int PLATFORM_WEIXIN_CIRCLE = 3;

        /** 新浪 */
        public static final  int PLATFORM_SINA = 1;

        /** QQ */
        public static final  int PLATFORM_QQ = 2;

        /** QQZONE */
        public static final  int PLATFORM_QQ_ZONE = 4;

    }

    /**登录状态*/
    public static class LoginStatus{
        /** 登出状态*/
        public static final  int STATUS_LOGINOUT = 0;

        /** 登入状态*/
        public static final  int STATUS_LOGININ = 1;

    }

    /**用户状态*/
    public static class UserStatus{
        /** 资料完备*/
        public static final  int STATUS_PERFECT = 1;

        /** 正常，无约束*/
        public static final  int STATUS_NORMAL = 0;
        /** 不完备*/
        public static final  int STATUS_IMPERFECT = -2;
    }

    /**费用类型*/
    public static class CostType{
        /** 男生花费 */
        public static final  int MALE_COST = 0;

        /** 女生花费*/
        public static final  int FEMALE_COST = 1;

        /** 各花各的*/
        public static final  int ALL_COST = 2;

        /** ALL FREE */
        public static final  int ALL_FREE = 3;

    }

    /**
     * These are String codes rather than ints, so callers must compare them with equals, not ==.
     */
    public static class Medal{
        /** Group Medal */
        public static final  String Group = "group";

        /** LoveCar Medal */
        public static final  String LoveCar = "vehicle";

        /** PartyGirl Medal */
        public static final  String PartyGirl = "girl";


    }

    /** 图片选择返回*/
    public static class SelectImageConstants{

        /** 个人头像 */
        public static final  int ME_PHOTO = 0x1;

        /** 注册页头像 */
        public static final  int REGISTER_PHOTO = 0x2;

        /** 背景墙 */
        public static final  int ME_BG = 0x3;

        /** 动态选择发布图片 */
        public static final  int PUBLISH_DYNAMIC = 0x4;

        /** 单对单聊天 */
        public static final  int SINGLE_CHAT = 0x5;

        /** 群组聊 */
        public static final  int GROUP_CHAT = 0x6;

        /** 俱乐部群组聊 */
        public static final  int CLUB_GROUP_CHAT = 0x7;

        /**我的车*/
        public static final  int CAR_PHOTO = 0x8;

        /** 活动聊天 */
        public static final  int ACTIVITY_CHAT = 0x9;

    }

    /**
     * Holds a single key. Most preference keys sit directly on Constants instead.
     */
    public static class PREFERENCES{
        public static final  String PREFERENCES_CLUB_COMEIN_TIP = "prefences_club_comein_tip";
    }

    /**
     * Declared as a non-static inner class, which may hold static fields only when they are
     * compile-time constants, as every field here is.
     */
    public final class Notify{

        /** 公用内容的push 类型 */
        public static final  int NOTIFY_PUBLIC = 1;
        /**
         * Each int type code is paired with the text constant on the next line. Types 8, 9, 10 and
         * 12 have no text constant.
         */
        public static final  String NOTIFY_PUBLIC_CONTENT = "您收到一条官方消息";

        /** 私信的push 类型 */
        public static final  int NOTIFY_FRIEND_MSG = 2;
        public static final  String NOTIFY_FRIEND_MSG_CONTENT = "您收到一条好友消息";

        /** 动态回复的push 类型 */
        public static final  int NOTIFY_DYNAMIC_REPLY = 3;
        public static final  String NOTIFY_DYNAMIC_REPLY_CONTENT = "您收到一条动态消息";

        /** 好友邀请的push 类型 */
        public static final  int NOTIFY_FRIEND_INVITE = 4;
        public static final  String NOTIFY_FRIEND_INVITE_CONTENT = "您有一条好友申请";

        /** 异性进店的push 类型 */
        public static final  int NOTIFY_ENTER_CLUB = 5;
        public static final  String NOTIFY_ENTER_CLUB_CONTENT = "有新异性进店哦，去看看TA";

        /** 俱乐部群聊的push 类型 */
        public static final  int NOTIFY_CLUB_GROUP_CHAT = 6;
        public static final  String NOTIFY_CLUB_GROUP_CHAT_CONTENT = "您收到一条同店群聊消息";

        /** 临时好友消息的push 类型 */
        public static final  int NOTIFY_TEMP_FRIEND_MSG = 7;
        public static final  String NOTIFY_TEMP_FRIEND_MSG_CONTENT = "您收到一条临时好友消息";

        /** 群加入的push 类型 */
        public static final  int NOTIFY_JOIN_GROUP = 8;

        /**群push开关*/
        public static final String NOTIFY_OPEN_SHOW_MSG_CONTENT = "show_msg";//是否接受消息
        /**
         * These seven string keys, starting with show_msg above, sit among the numeric types but
         * are not notification types themselves. They name switch settings.
         */
        public static final String NOTIFY_OPEN_SHOW_VOICE = "show_voice";//消息声音
        public static final String NOTIFY_OPEN_SHOW_VIBER = "show_viber";//消息震动
        public static final String NOTIFY_OPEN_SHOW_FRIEND = "show_friend";//消息通告好友、
        public static final String NOTIFY_OPEN_SHOW_DYNAMIC = "show_dynamic";//消息展示动态
        public static final String NOTIFY_OPEN_EXCUESE_TIME = "excuse_time";//夜间免打扰时间
        public static final String NOTIFY_OPEN_RECIVE_MSG = "open_recive_msg";//夜间免接收

        /**
         * Type numbering continues from 8 above, and the codes run from 1 to 12 with no gaps or
         * repeats.
         */
        public static final int NOTIFY_LEAVE_GROUP = 9;

        /*消息详情 10*/
        public static final int NOTIFY_MSG_GROUP = 10;

        /*邀请 11*/
        public static final int NOTIFY_ACTIVITY_INVITE = 11;
        public static final String NOTIFY_ACTIVITY_INVITE_CONTENT = "你有一条派对邀请函";

        /*申请加入群 12*/
        public static final int NOTIFY_APPLY_JOININGROUP = 12;
    }

    //切换账号发送广播到登录页
    public static final String BROADCAST_GLOBAL_ACTION_QUIT = "cn.altanor.global.action.quit";
    //服务器异常或者连接不上发送广播到登录页
    public static final String BROADCAST_GLOBAL_SERVER_EXCEPTION = "cn.altanor.global.server.exception";

    //断网发送广播到登录页
    public static final String BROADCAST_RECEICE_NET_CHANGE_ACTION = "cn.altanor.msg.action.new_change";

    /**
     * A full-width currency sign, so in mixed text it takes the width of a CJK character.
     */
    public static final String COST_SYMBOL = "￥";

    //朋友类型
    public static final int FRIEND_SRC_NORMAL = 0;
    public static final int FRIEND_SRC_CLUB = 1;

    //朋友状态
    public static final int FRIEND_STATUS_FORRBIDDEN = 0;//非好友不能互发消息
    /**
     * -1, 0 and 1 are each a separate case, so compare them for equality rather than by range.
     */
    public static final int FRIEND_STATUS_NORMAL = 1;//正常
    public static final int FRIEND_STATUS_INFO_NO = -1;//好友资料不能关注

    /**
     * HomeGroup has the same text, group, as Medal.Group, so the two can only be told apart by
     * where they are used.
     */
    public static class Banner{
        public static final String HomeGroup = "group";//我的群
        public static final String HomeClub = "club";//我的会所
        public static final String HotVideo = "hotvideo";//热门视频
        public static final String PublishParty = "activity";//派对现场
        public static final String INDEXACTIVITY = "indexactivity";//活动预览项（群）
        public static final String INDEXGROUP = "indexgroup";//客户端潮流地图顶部

    }
    /**
     * Evaluates to 10000. Unlike the pixel values below, it is a compile-time constant.
     */
    public static final int MAX_SEND_CHECK_WAIT_TIME = 10 * 1000;

    /**
     * These are not compile-time constants. The class initializes on the first read of any of its
     * fields, and every value is then computed through UIHelper.dip2px with
     * AltaNorApplication.getAppContext(). That first read must therefore come after the context is
     * available.
     */
    public static class ChatPadding{
        //表情消息

        public static final int imageLeft = UIHelper.dip2px(AltaNorApplication.getAppContext(), 13);

        public static final int imageTop = UIHelper.dip2px(AltaNorApplication.getAppContext(), 14);

        public static final int imageRight = UIHelper.dip2px(AltaNorApplication.getAppContext(), 15);

        public static final int imageBottom = UIHelper.dip2px(AltaNorApplication.getAppContext(), 15);
        //文字消息
        public static final int textLeft = UIHelper.dip2px(AltaNorApplication.getAppContext(), 19);

        /**
         * Static fields initialize in written order, so imageTop is already set at this point. The
         * fallback repeats the same dip2px call with 14 only if imageTop came out as 0. Moving
         * this line above imageTop would make it read the default 0 and always take the fallback.
         */
        public static final int textTop = (imageTop == 0 ? UIHelper.dip2px(AltaNorApplication.getAppContext(), 14) :imageTop );

        public static final int textRight = UIHelper.dip2px(AltaNorApplication.getAppContext(), 19);

        public static final int textBottom = UIHelper.dip2px(AltaNorApplication.getAppContext(), 16);

        //派对分享
        public static final int partyShareLeft = (imageLeft == 0 ? UIHelper.dip2px(AltaNorApplication.getAppContext(), 13) : imageLeft);

        public static final int partyShareTop = (imageTop == 0 ? UIHelper.dip2px(AltaNorApplication.getAppContext(), 14) :imageTop );

        public static final int partyShareRight = (imageRight == 0 ? UIHelper.dip2px(AltaNorApplication.getAppContext(), 15) : imageRight);

        /**
         * Bottom uses a direct call with 15 and no fallback, unlike the three sides above.
         */
        public static final int partyShareBottom = UIHelper.dip2px(AltaNorApplication.getAppContext(), 15);

        //语音消息
        public static final int voiceLeft = UIHelper.dip2px(AltaNorApplication.getAppContext(), 20);
        public static final int voiceTop = (imageTop == 0 ? UIHelper.dip2px(AltaNorApplication.getAppContext(), 14) : imageTop);
        public static final int voiceRight = (imageRight == 0 ? UIHelper.dip2px(AltaNorApplication.getAppContext(), 15) : imageRight);
        /**
         * The bottom edge takes the top value, 14 before scaling, rather than the 15 that
         * imageBottom uses.
         */
        public static final int voiceBottom = (imageTop == 0 ? UIHelper.dip2px(AltaNorApplication.getAppContext(), 14) : imageTop);

        //红包消息
        public static final int RedPacketLeft = (imageLeft == 0 ? UIHelper.dip2px(AltaNorApplication.getAppContext(), 13) : imageLeft);
        public static final int RedPacketTop = (imageTop == 0 ? UIHelper.dip2px(AltaNorApplication.getAppContext(), 14) : imageTop);
        public static final int RedPacketRight = (imageRight == 0 ? UIHelper.dip2px(AltaNorApplication.getAppContext(), 15) : imageRight);
        public static final int RedPacketBottom = UIHelper.dip2px(AltaNorApplication.getAppContext(), 15);

    }

    //登录界面左右的高度
    public static final int STATUS_MESSAGE_TOP_PADDING = UIHelper.dip2px(AltaNorApplication.getAppContext(), 23);
    /**
     * Zero is a compile-time constant, unlike STATUS_MESSAGE_TOP_PADDING above, which is computed
     * through dip2px when the class initializes.
     */
    public static final int LEFT_MESSAGE_TOP_PADDING = 0;
    public static final int RIGHT_MESSAGE_TOP_PADDING = 0;
    //banner缓存版本
    public static final String PREFERENCES_ITEM_VBANNER_VERSION = "vbanner_version";

    //群城市缓存版本
    public static final String PREFERENCES_ITEM_VGROUPCITY_VERSION = "vgroupcity_version";

    //banner缓存内容
    public static final String PREFERENCES_ITEM_BANNER = "banner";
    //启动页vsplash 缓存版本
    public static final String PREFERENCES_ITEM_VSPLASH_VERSION = "vsplash_version";
    //启动页vsplash缓存内容
    public static final String PREFERENCES_ITEM_VSPLASH = "vsplash";

    public final static String PREFERENCES_ITEM_CLIENT_ID = "client_id";
    public final static String PREFERENCES_ITEM_IMEI = "imei";
    //分享链接
    public final static String PREFERENCES_ITEM_SHARE_ADDR = "shareaddr";
    //通讯服务器地址
    public final static String PREFERENCES_ITEM_SERV_ADDR = "servAddr";
    //资源下载地址
    public final static String PREFERENCES_ITEM_RES_DOWNADDR = "resDownAddr";
    //资源上传地址
    public static final String PREFERENCES_ITEM_RES_UPADDR = "resUpAddr";

    /**
     * Each version key is paired with a content key on the next line, as with the medal, industry
     * and impress keys.
     */
    public static final String PREFERENCES_ITEM_VMEDAL_VERSION = "vmedal_version";
    public static final String PREFERENCES_ITEM_MEDAL = "medal";
    public static final String PREFERENCES_ITEM_VINDUSTRY_VERSION = "vindustry_version";
    public static final String PREFERENCES_ITEM_VINDUSTRY = "vindustry";
    public static final String PREFERENCES_ITEM_VIMPRESS_VERSION = "vimpress_version";
    public static final String PREFERENCES_ITEM_VIMPRESS = "vimpress";
    public static final String PREFERENCES_ITEM_ALIPAY_ADDR = "alipayaddr";
    public static final String PREFERENCES_ITEM_TENPAY_ADDR = "tenpayaddr";
    public static final String PREFERENCES_ITEM_HAS_MOBILE = "hasmobile";
    //服务器地址
    public final static String PREFERENCES_ITEM_CM_ADDR = "cmAddr";
    //服务器端口
    public final static String PREFERENCES_ITEM_CM_PORT= "cmPort";
    //举报
    public static final String PREFERENCES_ITEM_CALLCENTER = "callcenter";
    public static final String PREFERENCES_ITEM_CALLCENTER_SHOW = "callcentershow";
    public static final String PREFERENCES_ITEM_GROUPCITY = "groupcity";
    //最大群数
    public final static String PREFERENCES_ITEM_GROUPMAXCOUNT = "groupmaxcount";

    //资源下载地址
    public final static String PREFERENCES_ITEM_RESCDN_ADDR = "rescdnaddr";

    /**
     * Version and content keys come in pairs here, like the banner and splash keys above.
     */
    public static final String PREFERENCES_ITEM_VVEHICLE_VERSION = "vvehicle_version";

    public static final String PREFERENCES_ITEM_VVEHICLE = "vvehicle";


    //导航蒙版
    public static final String PREFERENCES_ITEM_LEARN_LEARN_MORE = "learn_more";
    /**
     * None of these learn keys carries a user id, so each hint state is shared by all accounts in
     * the same file.
     */
    public static final String PREFERENCES_ITEM_LEARN_VIDEO_RECORDER = "learn_video_recorder";
    public static final String PREFERENCES_ITEM_LEARN_SWIPE_CLUB = "learn_swipe_club";
    public static final String PREFERENCES_ITEM_LEARN_ENTER_CLUB = "learn_enter_club";
    public static final String PREFERENCES_ITEM_LEARN_CLUB_MATCH = "learn_match";
    public static final String PREFERENCES_ITEM_LEARN_SIGN_CLUB = "learn_sign_club";
    public static final String PREFERENCES_ITEM_LEARN_ADD_SEAT = "learn_add_seat";
    public static final String PREFERENCES_ITEM_LEARN_SEND_DYNAMIC = "learn_send_dynamic";
    public static final String PREFERENCES_ITEM_LEARN_PRAISE = "learn_praise";

    /** 动态类型*/
    public static final int DYNAMICTYPE_WORD = 0x00;
    /**
     * The type codes are not contiguous: 0 to 5, then 0x0B to 0x0D (11 to 13), then 0x3d and 0x3e
     * (61 and 62).
     */
    public static final int DYNAMICTYPE_AUDIO = 0x01;
    public static final int DYNAMICTYPE_PIC = 0x02;
    public static final int DYNAMICTYPE_POSTION = 0x03;
    public static final int DYNAMICTYPE_VIDEO = 0x04;
    public static final int DYNAMICTYPE_LINK = 0x05;
    public static final int DYNAMICTYPE_CLUB = 0x0D;
    public static final int DYNAMICTYPE_HEAD = 0x0C;
    public static final int DYNAMICTYPE_SIGN = 0x0B;
    public static final int DYNAMICTYPE_GROUP = 0x3d;
    public static final int DYNAMICTYPE_PARTY = 0x3e;

    //女神玩家ID
    public static final int PARTYGIRL_ID = 10001;
    //派对官方ID
    public static final int TORNENIA_ID = 10000;

    //我的活动缓存版本
    public static String PREFERENCES_ACTIVITY_PHONE = "activity" + SysInfo.getUserid();
    /**
     * Built once when the class initializes, using the user id of that moment, like the other
     * per-user keys.
     */
    public static String PREFERENCES_ACTIVITY_LIST = "activity_list" + SysInfo.getUserid();

    //微皮城市列表选中的城市
    public static String PREFERENCES_GROUP_SELCITYCODE = "group_selcitycode" + SysInfo.getUserid();
    //微皮城市列表选中的城市
    public static String PREFERENCES_GROUP_SELCITYNAME = "group_selcityname" + SysInfo.getUserid();

    /**红包第三方支付标记*/
    public static String PREFERENCES_REDPACKET_THIRDPAY_FLAG = "redpacket_thirdpay_flag" + SysInfo.getUserid();

    /**
     * Fills the 1004 gap in the 1001 to 1035 request-code range above.
     */
    public static final int CUT_PHOTO_REQUEST_CODE = 1004;

    public static final int MAX_CHAT_DIVER_TIME = 1;

    //视频宽高比
    public static final int VIDEO_WIDTH_RATIO = 300;
    /**
     * Scaling a width of 600 by this ratio gives 600 * 329 / 300 = 657.8.
     */
    public static final int VIDEO_HEIGTH_RATIO = 329;

    //支付方式类型
    public static final int MAX_CHOICE = 6;

    public static final int MAX_JOINED_GROUP = 3;//群限制 1-最大限制

    //user
    public final static String PREFERENCES_ITEM_USER_TAGS = "splash_user_tags";

    //消息来源
    public static final int MSG_SRC_BUDDY = 0x00;
    /**
     * The values 0 to 2 are also used by unrelated codes such as FRIEND_SRC and CLUB_SIGN, so a
     * number only has meaning together with the field it was read into.
     */
    public static final int MSG_SRC_SAMEBAR = 0x01;
    public static final int MSG_SRC_GROUP = 0x02;

    /**未加入俱乐部*/
    public static final int CLUB_SIGN_OUT = 0x00;
    /**加入俱乐部*/
    public static final int CLUB_SIGN_IN = 0x01;

    /**
     * Block is 0 and unblock is 1, so match a value against these names rather than treating it as
     * a boolean.
     */
    public static final int BLOCK_TYPE_BLOCK = 0x00;
    public static final int BLOCK_TYPE_UNBLOCK = 0x01;

    /**
     * Same number as TORNENIA_ID but typed long; an int compared with it widens, so 10000 matches
     * either.
     */
    public static final long PARTY_SECRETARY_ID = 10000;
}
