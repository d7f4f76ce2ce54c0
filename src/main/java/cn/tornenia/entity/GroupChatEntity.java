/*
 * Holds one group chat message as a row of the group_chat table, with columns bound by the @Column
 * annotations and msgid as the auto-increment key. The content column is packed differently for
 * each type. Most helpers split it on "|", pick a field by position, and join that field to a
 * FileUtility directory or URL builder. getSimpleContent reduces a row to a one-line preview:
 * either the text with expression tokens replaced, or a bracketed label from string resources.
 */
package cn.tornenia.entity;

import android.content.Context;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Id;
import cn.tornenia.annotation.Table;
import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.party.R;

import java.io.File;

@Table(name = "group_chat")
public class GroupChatEntity extends BaseEntity{

    /**
     * Codes stored in the type column. getSimpleContent and the video helpers also handle types 5,
     * 6 and 8, which have no named constant here.
     */
    public static final int CONTENT_TYPE_TXT = 0;
    public static final int CONTENT_TYPE_VOICE = 1;
    public static final int CONTENT_TYPE_IMAGE = 2;
    public static final int CONTENT_TYPE_LOCATION = 3;
    public static final int CONTENT_TYPE_DYNAMIC = 4;
    /**
     * The key is marked autoIncrement by its annotation. It stays 0 on a new object until setMsgid
     * is called.
     */
    @Column(name = "msgid", type = ColumnType.INTEGER)
    @Id(autoIncrement = true)
    private long msgid;

    @Column(name = "groupid", type = ColumnType.INTEGER)
    private long groupid;

    @Column(name = "userid", type = ColumnType.INTEGER)
    private long userid;

    @Column(name = "tuserid", type = ColumnType.INTEGER)
    private long tuserid;

    @Column(name = "username", type = ColumnType.TEXT)
    private String username;

    @Column(name = "shead", type = ColumnType.TEXT)
    private String shead;

    @Column(name = "sex", type = ColumnType.INTEGER)
    private int sex;//sec 性别

    /**
     * Packed by type: image is "small|big", voice is "uuid|length" or a bare uuid, location is
     * "lng|lat", and type 5 is "picture|video". Types 4 and 8 carry an integer in their second
     * field.
     */
    @Column(name = "content", type = ColumnType.TEXT)
    private String content;
    @Column(name = "type", type = ColumnType.INTEGER)
    private int type;
    @Column(name = "time", type = ColumnType.INTEGER)
    private long time;
    @Column(name = "ltime", type = ColumnType.INTEGER)
    private long ltime;

    @Column(name = "birthday", type = ColumnType.TEXT)
    private String birthday;

    @Column(name = "seq", type = ColumnType.INTEGER)
    private int seq;

    /**
     * Starts as an empty string rather than null, so reading it before any setter runs gives "".
     */
    @Column(name = "groupalias", type = ColumnType.TEXT)
    private String groupalias = "";

    @Column(name = "lng", type = ColumnType.REAL)
    private double lng;

    @Column(name = "lat", type = ColumnType.REAL)
    private double lat;
    @Column(name = "status", type = ColumnType.INTEGER)
    private int status;

    private long showTime;
    private boolean isShowTime;

    public long getMsgid() {
        return msgid;
    }

    public void setMsgid(long msgid) {
        this.msgid = msgid;
    }

    public long getGroupid() {
        return groupid;
    }

    public void setGroupid(long groupid) {
        this.groupid = groupid;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getLtime() {
        return ltime;
    }

    public void setLtime(long ltime) {
        this.ltime = ltime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTuserid() {
        return tuserid;
    }

    public void setTuserid(long tuserid) {
        this.tuserid = tuserid;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public boolean isShowTime() {
        return isShowTime;
    }

    /**
     * This overloads the long setter above, and Java picks by argument type. setShowTime(true)
     * writes isShowTime, while setShowTime(0L) writes showTime.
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

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getGroupalias() {
        return groupalias;
    }

    public void setGroupalias(String groupalias) {
        this.groupalias = groupalias;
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
     * Only for type 5: joins the first "|" field of content to FileUtility.getVideoPicPath(), so
     * content "p|v" gives that directory plus "/p". Every other type returns null, and a type 5
     * row needs non-null content.
     */
    public String getVideoPicPath(){

        String path = null;
        if ( this.type == 5 ){
            String[] uids = this.content.split("\\|");
        // 如果消息是视屏消息 则返回视屏图片路径
            File picPath = FileUtility.getVideoPicPath();
            File outFile = new File(picPath, uids[0]);
            path = outFile.getAbsolutePath();
        }
        return path;
    }

    /**
     * Works like getVideoPicPath but takes the second field, so type 5 content must hold at least
     * one "|". For example, "p|v" gives the video directory plus "/v".
     */
    public String getVideoPath(){

        String path = null;
        if ( this.type == 5 ){
            String[] uids = this.content.split("\\|");
            // 如果消息是视屏消息 则返回视屏路径
            File videoPath = FileUtility.getVideoPath();
            File outFile = new File(videoPath, uids[1]);
            path = outFile.getAbsolutePath();
        }
        return path;
    }

    /**
     * Builds the list preview. Type 0 gives the text itself with expression tokens replaced; the
     * other handled types give a label in square brackets. Types with no case, such as 7 or
     * anything above 8, return the empty string the method starts with.
     */
    public String getSimpleContent(Context context){
        String msgcontent = "";
        switch ( this.type ){
            case 0:
                msgcontent = this.content;
                // The pattern matches "f:n" followed by a number from 1 to 63.
                msgcontent = ExpressionUtil.replaceExpressionString(context,
                        msgcontent, "f:n(6[0-3]|[1-5][0-9]|[1-9])");
                break;
            case 1:
                msgcontent =  "[" + context.getString(R.string.chat_type_voice) + "]";
                break;
            case 2:
                msgcontent =  "[" + context.getString(R.string.chat_type_image) + "]";
                break;
            case 3:
                msgcontent =  "[" + context.getString(R.string.chat_type_location) + "]";
                break;
            case 4:
                msgcontent =  "[" + context.getString(R.string.chat_type_dynamic) + "]";

                    // The dynamic label is set first, then the decoded content is checked. If it
                    // holds "|", the second field is parsed as an integer and may swap the label:
                    // 61 gives chat_type_group, 101 the welcome title, and 62 party_joinin_share.
                    // Any other number keeps the dynamic label, and a non-numeric field makes
                    // Integer.valueOf throw NumberFormatException.
                    String ncontent = UserHelper.unicode2UTF(getContent());
                    if (StringUtility.isNotBlank(ncontent) && ncontent.contains("|")) {
                        String[] fields = ncontent.split("\\|");
                        int sharedType = Integer.valueOf(fields[1]);
                        if (sharedType == 61) {
                            msgcontent = "[" + context.getString(R.string.chat_type_group) + "]";
                        } else if (sharedType == 101) {
                            // 欢迎消息
                            msgcontent = "[" + context.getString(R.string.group_welcome_joinin_title) + "]";
                        }else if (sharedType == 62) {
                            msgcontent = "[" + context.getString(R.string.party_joinin_share) + "]";
                        }
                    }
                break;
            case 5:
                msgcontent =  "[" + context.getString(R.string.chat_type_vedio) + "]";
                break;
            case 6:
                // The label text comes from ExpressionUtil.findGifDesByUUID, which is given the
                // whole content.
                msgcontent =  "[" + ExpressionUtil.findGifDesByUUID(getContent() ) + "]";
                break;
            case 8:
                // A second "|" field of 1 or 2 picks one of two red packet labels. Any other value
                // leaves the preview empty, and content without "|" has no fields[1] to read.
                String[] fields = getContent().split("\\|");
                int tmptype = Integer.valueOf(fields[1]);
                if ( tmptype == 1){
                    msgcontent =  "[" + context.getString(R.string.chat_type_redpacket) + "]";
                }else if ( tmptype == 2) {
                    msgcontent =  "[" + context.getString(R.string.chat_type_redpacket_msg) + "]";
                }
                break;
            default:

                break;
        }
        return msgcontent;
    }

    /**
     * Returns the integer after "|" for voice rows and 0 for every other type; "abc|12" gives 12.
     * Unlike getVoiceFilePath, this needs the "uuid|length" form, because a bare uuid has no
     * fields[1].
     */
    public int getVoiceLenth(){
      int length = 0;
        if (type == 1){
            String[] fields = content.split("\\|");
            length = Integer.parseInt(fields[1]);
        }
        return length;
    }

    /**
     * Builds a static map image URL only for type 3 content with exactly two fields, read as
     * longitude then latitude; anything else gives null. Locale.US keeps a dot as the decimal
     * separator. %f prints six places, so "116.4|39.9" puts 116.400000,39.900000 into both the
     * location and the marker.
     */
    public String getLocationMapUrl(){
        String url = null;
        if ( type == 3 && content != null){
            String[] lgnlat = content.split("\\|");
            if ( lgnlat.length == 2){
                double lat = Double.parseDouble(lgnlat[1]);
                double lgn = Double.parseDouble(lgnlat[0]);
                url =  String.format(
                        java.util.Locale.US, "http://restapi.amap.com/v3/staticmap?location=%f,%f&zoom=14&size=250*200&markers=mid,,A:%f,%f&key=YOUR_AMAP_KEY",
                        lgn,lat,lgn,lat);
            }
        }

        return url;
    }


    /**
     * For images, joins the first "|" field to the local message image directory. There is no
     * field-count check, so content without "|" becomes the file name as a whole.
     */
    public String getSmallFilePath(){
        String cacheFilePath = null;
        if ( type == 2){
            String[] uuids = content.split("\\|");
                File amrPath = FileUtility.getLocalMsgImagePath();

                cacheFilePath = amrPath.getAbsolutePath() + File.separator + uuids[0];
            }

        return cacheFilePath;
    }

    /**
     * Same as getSmallFilePath but uses the second field, and only when content has exactly two
     * fields; otherwise it returns null.
     */
    public String getBigFilePath(){
        String cacheFilePath = null;
        if ( type == 2){
            String[] uuids = content.split("\\|");
            if (uuids.length == 2) {
                File amrPath = FileUtility.getLocalMsgImagePath();

                cacheFilePath = amrPath.getAbsolutePath() + File.separator + uuids[1];
            }
        }

        return cacheFilePath;
    }

    /**
     * Accepts both voice forms. Exactly two fields uses the first; a bare uuid, or three or more
     * fields, uses the whole content as the file name under the local voice directory.
     */
    public String getVoiceFilePath(){
        String cacheFilePath = null;
        if ( type == 1){
            String uuid = this.content;
            String[] fields = this.content.split("\\|");
            if (fields.length == 2){
                uuid = fields[0];
            }

                File amrPath = FileUtility.getLocalMsgVoicePath();

                cacheFilePath = amrPath.getAbsolutePath() + File.separator + uuid;
            }

        return cacheFilePath;
    }

    /**
     * Applies the same field rule as getVoiceFilePath but adds no directory. "abc|12" gives "abc",
     * "abc" gives "abc", and non-voice types give null.
     */
    public String getVoiceUuid(){
        String uuid = null;
        if ( type == 1){
            uuid = this.content;
            String[] fields = this.content.split("\\|");
            if (fields.length == 2){
                uuid = fields[0];
            }
        }
        return uuid;
    }

    /**
     * These index straight into the split, so a type 2 row needs "small|big" content for the big
     * side. Non-image rows return null.
     */
    public String getBigUUID(){
        return type == CONTENT_TYPE_IMAGE ? this.content.split("\\|")[1] : null;
    }
    public String getSmallUUID(){
        return type == CONTENT_TYPE_IMAGE ? this.content.split("\\|")[0] : null;
    }

    /**
     * Passes the chosen uuid with 2 as the second getFileURL argument, the same value ShareInfo
     * uses for types other than 61.
     */
    public String getBigUrl(){
        return type == CONTENT_TYPE_IMAGE ? FileUtility.getFileURL(this.content.split("\\|")[1], 2) : null;
    }
    public String getSmallUrl(){
        return type == CONTENT_TYPE_IMAGE ? FileUtility.getFileURL(this.content.split("\\|")[0], 2) : null;
    }
}
