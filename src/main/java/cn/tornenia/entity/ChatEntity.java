/*
 * Represents one chat message: sender, target and club ids, display fields, and a contentType code
 * that decides how the content string is read. Media messages pack several parts into content,
 * separated by '|'. The derived accessors split content on that character to build local file
 * paths under FileUtility's directories, or remote URLs through FileUtility.getFileURL, and return
 * null when contentType does not match. getSimpleContent turns a message into a one-line preview
 * using string resources from the given Context. Equality and hashing depend only on id.
 */
package cn.tornenia.entity;

import android.content.Context;

import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.party.R;

import java.io.File;
import java.util.Date;

/**
 * 聊天信息对象
 * 
 */
public class ChatEntity extends BaseEntity {

    /**
     * These are the codes held in contentType; each derived accessor checks for one of them before
     * it reads content.
     */
    public static final int CONTENT_TYPE_TXT = 0;
    public static final int CONTENT_TYPE_VOICE = 1;
    public static final int CONTENT_TYPE_IMAGE = 2;
    public static final int CONTENT_TYPE_LOCATION = 3;
    public static final int CONTENT_TYPE_DYNAMIC = 4;
    public static final int CONTENT_TYPE_VIDEO=5;
    /** gif表情类型6,7 */
    public static final int CONTENT_TYPE_GIF_6=6;
    public static final int CONTENT_TYPE_GIF_7=7;
    /**红包消息*/
    public static final int CONTENT_TYPE_REDPACKET = 8;

    public static final int CONTENT_TYPE_OPPOSITE_SEX = 58;

    /** 普通系统消息 */
    public static final int CONTENT_TYPE_MSG_NOTIFY = 59;

    public static final int CONTENT_TYPE_GROUP = 61;
    public static final int CONTENT_TYPE_PARTY = 62;

    public static final int CONTENT_TYPE_WELCOME = 101;

    /** 未读分割消息 */
    public static final int CONTENT_TYPE_UNREAD_SEPERATE = 105;
    /**领取红包通知*/
    public static final int CONTENT_TYPE_GET_RED = 106;
    public static final int CONTENT_TYPE_START = 104;

    private long id;
    private String username;
    private String shead;
    private int status;
    private boolean isComeMsg; // 是否接受的消息
    /**
     * New messages start as text, so the image, voice, video and location accessors return null
     * until the type is changed.
     */
    private int contentType = CONTENT_TYPE_TXT;
    private String content;// 内容存在这里
    // 图片：缩略图与高清图中间用‘|’分割

    private boolean isShowTime;
    private long targetUserId;
    private long clubid;
    private Date chatTime;
    private long showTime = 0;
    private int sex;
    private int seattype;
    private String seat;
    private int seq;
    private String birthday;

    private double lng;
    private double lat;
    private long ltime;
    private int src;

    public int getSrc() {
        return src;
    }

    public void setSrc(int src) {
        this.src = src;
    }

    public long getClubid() {
        return clubid;
    }

    public void setClubid(long clubid) {
        this.clubid = clubid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getShead() {
        return shead;
    }

    public void setShead(String shead) {
        this.shead = shead;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(long targetUserId) {
        this.targetUserId = targetUserId;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getSeattype() {
        return seattype;
    }

    public void setSeattype(int seattype) {
        this.seattype = seattype;
    }

    public String getSeat() {
        return seat;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public boolean isShowTime() {
        return isShowTime;
    }

    /**
     * This shares its name with setShowTime(long): the boolean overload sets the isShowTime flag,
     * and the long overload sets the separate showTime field.
     */
    public void setShowTime(boolean isShowTime) {
        this.isShowTime = isShowTime;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    /**
     * Image content is "small|big". The part before the first '|' is joined to the local message
     * image directory, so "a1|b2" gives that directory plus "/a1". content must be non-null here,
     * because split is called on it directly.
     */
    public String getSmallFilePath() {
        String smallFilePath = null;
        if (contentType == CONTENT_TYPE_IMAGE) {// 发送图片路径
            String[] uids = content.split("\\|");
            smallFilePath = FileUtility.getLocalMsgImagePath().getAbsolutePath() + File.separator + uids[0];
        }
        return smallFilePath;
    }

    /**
     * Video content is "picture|video"; the first part is resolved as a file name inside
     * FileUtility.getVideoPicPath().
     */
    public String getVideoPicPath(){
        String vpFilePath=null;
        if(contentType == CONTENT_TYPE_VIDEO){
            String[] uids = content.split("\\|");
            File vp=new File(FileUtility.getVideoPicPath(),uids[0]);

            vpFilePath=vp.getAbsolutePath();

        }

        return vpFilePath;
    }

    /**
     * Reads the second part, so video content must contain both parts; with no '|', uids[1] is out
     * of bounds.
     */
    public String getVideoPath(){
        String videoPath=null;
        if(contentType==CONTENT_TYPE_VIDEO){
            String[] uids = content.split("\\|");
            File vp=new File(FileUtility.getVideoPath(),uids[1]);
            videoPath=vp.getAbsolutePath();
        }
        return  videoPath;
    }

    public  String getVideoPicUrl(){
        String vpUrl=null;
        if(contentType ==CONTENT_TYPE_VIDEO){
            vpUrl= FileUtility.getFileURL(content.split("\\|")[0],2);
        }
        return vpUrl;
    }

    /**
     * Builds the URL from the second part and passes 4 as the second argument, where the picture
     * and image URLs pass 2.
     */
    public String getVideoUrl(){
        String videoUrl=null;
        if(contentType==CONTENT_TYPE_VIDEO){
            videoUrl=FileUtility.getFileURL(content.split("\\|")[1],4);
        }
        return  videoUrl;
    }


    public String getSmallUrl() {
        String smallUrl = null;
        if (contentType == CONTENT_TYPE_IMAGE) {
            smallUrl = FileUtility.getFileURL(content.split("\\|")[0],2);
        }
        return smallUrl;
    }

    /**
     * Uses the part after the '|', the big-image uuid, so image content needs both parts here.
     */
    public String getBigUrl() {
        String bitUrl = null;
        if (contentType == CONTENT_TYPE_IMAGE) {
            bitUrl = FileUtility.getFileURL(content.split("\\|")[1],2);
        }
        return bitUrl;
    }

    public String getBigUUID() {
        String bitUUID = null;
        if (contentType == CONTENT_TYPE_IMAGE) {
            bitUUID = content.split("\\|")[1];
        }
        return bitUUID;
    }

    public String getSmallUUID() {
        String smallUUID = null;
        if (contentType == CONTENT_TYPE_IMAGE) {
            smallUUID = content.split("\\|")[0];
        }
        return smallUUID;
    }

    /**
     * Unlike getSmallFilePath, this returns null unless content splits into exactly two parts, so
     * "a1" alone gives no big path.
     */
    public String getBigFilePath() {
        String bigPath = null;
        if (contentType == CONTENT_TYPE_IMAGE) {
            String uids[] = content.split("\\|");
            if (uids.length == 2) {
                bigPath = FileUtility.getLocalMsgImagePath().getAbsolutePath() + File.separator + uids[1];
            }
        }
        return bigPath;
    }

    /**
     * Voice content is either a bare uuid or "uuid|seconds". With exactly two parts the first is
     * used; otherwise the whole string is used. So "v7|12" and "v7" both resolve to the voice
     * directory plus "/v7".
     */
    public String getVoiceFilePath() {
        String voicePath = null;
        if (contentType == CONTENT_TYPE_VOICE) {
            String uuid = content;
            String[] vies = content.split("\\|");
            if (vies.length == 2) {
                uuid = vies[0];
            }
            voicePath = FileUtility.getLocalMsgVoicePath().getAbsolutePath() + File.separator + uuid;
        }

        return voicePath;
    }

    /**
     * Picks the uuid the same way as getVoiceFilePath, but without adding the directory.
     */
    public String getVoiceUuid() {
        String uuid = null;
        if (contentType == CONTENT_TYPE_VOICE) {
            uuid = content;
            String[] vies = content.split("\\|");
            if (vies.length == 2) {
                uuid = vies[0];
            }
        }

        return uuid;
    }

    /**
     * "v7|12" gives 12, and a bare "v7" gives 0. A non-numeric second part makes Integer.parseInt
     * throw NumberFormatException.
     */
    public int getVoiceLenth() {
        int time = 0;
        if (contentType == CONTENT_TYPE_VOICE) {
            String[] vies = content.split("\\|");
            // 内容可能只有uuid，没有时长
            if (vies.length == 2) {
                time = Integer.parseInt(vies[1]);
            }
        }
        return time;
    }

    /**
     * 获取高德静态地图位置--
     * 
     * @return
     */
    public String getLocationMapUrl() {
        String mapUrl = null;
        // Returns null for other types, for null content, or when content does not split into
        // exactly two parts. Double.parseDouble throws on a non-numeric part.
        if ((contentType == CONTENT_TYPE_LOCATION) && (content != null)) {
            String[] lgnlat = content.split("\\|");
            if (lgnlat.length == 2) {
                double lng = Double.parseDouble(lgnlat[0]);
                double lat = Double.parseDouble(lgnlat[1]);

                // Each value goes through double and %f, so it prints with six decimals:
                // "116.25|39.5" gives 116.250000,39.500000. Longitude comes first in both location
                // and markers.
                mapUrl = String
                        .format(java.util.Locale.US, "http://restapi.amap.com/v3/staticmap?location=%f,%f&zoom=14&size=250*200&markers=mid,,A:%f,%f&key=YOUR_AMAP_KEY",
                                lng, lat, lng, lat);
            }
        }
        return mapUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getChatTime() {
        return chatTime;
    }

    public void setChatTime(Date chatTime) {
        this.chatTime = chatTime;
    }

    public boolean isComeMsg() {
        return isComeMsg;
    }

    public void setComeMsg(boolean isComeMsg) {
        this.isComeMsg = isComeMsg;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public long getLtime() {
        return ltime;
    }

    public void setLtime(long ltime) {
        this.ltime = ltime;
    }

    /**
     * 获取消息内容的简要描述
     * 
     * @param ctx
     */
    public String getSimpleContent(Context ctx) {
        // Starts empty; types with no case below, such as CONTENT_TYPE_GIF_7 and the system types,
        // return this empty string.
        String lmContent = "";
        switch (contentType) {
            case ChatEntity.CONTENT_TYPE_TXT:
                lmContent = content;

                // The pattern matches "f:n" followed by a number from 1 to 63. The alternation
                // tries 60–63 first, then 10–59, then 1–9, so "f:n12" matches as 12 rather than 1.
                lmContent = ExpressionUtil.replaceExpressionString(ctx, lmContent, "f:n(6[0-3]|[1-5][0-9]|[1-9])");

                break;
            case ChatEntity.CONTENT_TYPE_IMAGE:
                lmContent = "[" + ctx.getString(R.string.chat_type_image) + "]";
                break;
            case ChatEntity.CONTENT_TYPE_VOICE:
                lmContent = "[" + ctx.getString(R.string.chat_type_voice) + "]";
                break;
            case ChatEntity.CONTENT_TYPE_VIDEO:
                lmContent = "[" + ctx.getString(R.string.chat_type_vedio) + "]";
                break;
            case ChatEntity.CONTENT_TYPE_LOCATION:
                lmContent = "[" + ctx.getString(R.string.chat_type_location) + "]";
                break;
            case ChatEntity.CONTENT_TYPE_DYNAMIC:
                lmContent = "[" + ctx.getString(R.string.chat_type_dynamic) + "]";
                break;
            case ChatEntity.CONTENT_TYPE_GIF_6:
                // The preview comes from ExpressionUtil.findGifDesByUUID, which uses the whole
                // content as the lookup key.
                lmContent = "[" + ExpressionUtil.findGifDesByUUID(getContent()) + "]";
                break;
            case ChatEntity.CONTENT_TYPE_REDPACKET:
                // Red packet content needs at least two '|'-separated parts, and the second must
                // be numeric or Integer.valueOf throws. A value of 1 selects the red packet label,
                // 2 selects the red packet message label, and any other number leaves the preview
                // empty.
                int type = Integer.valueOf(getContent().split("\\|")[1]);
                if(type == 1){
                    lmContent = "["+ctx.getString(R.string.chat_type_redpacket)+"]";
                }else if(type == 2){
                    lmContent="["+ctx.getString(R.string.chat_type_redpacket_msg)+"]";
                }

                break;
            default:
                break;
        }
        return lmContent;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int by XORing its high and low halves, as Long.hashCode
        // does, then adds 31. For example, id 5 gives 31 + 5 = 36.
        result = prime * result + (int)(id ^ (id >>>32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Starts true, so comparing an object with itself skips every check. A null argument, a
        // different runtime class (subclasses included) or a different id makes it false. Only id
        // is compared, so messages whose id was never set all hold 0 and compare equal.
        boolean isequal=true;
        if (this != obj){
            if (obj == null){
               isequal= false;
            }else if (getClass() != obj.getClass()){
                isequal= false;
            }
            else{
                ChatEntity other = (ChatEntity) obj;
                if (id != other.id){
                    isequal= false;
                }
            }
        }

        return isequal;
    }

    @Override
    public String toString(){
        // Prints only ltime and targetUserId; ltime 1700 with target 42 gives "[1700---42]".
        return "["+ltime+"---"+targetUserId+"]";
    }
}
