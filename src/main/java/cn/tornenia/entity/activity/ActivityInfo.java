/*
 * Describes one activity: schedule, overall and per-sex capacity and sign-up counts, fees and
 * rates, location, club, media, invite text, and raw strings for its groups, participants and
 * JSON. Nearly every member is a getter or setter. getFormatStarttime renders starttime, held in
 * seconds, as date text. getGroupList parses the group string as a JSON array into GroupInfo
 * beans. Several fields start at non-zero values, so unset values differ from a plain 0.
 */
package cn.tornenia.entity.activity;

import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.BaseEntity;
import cn.tornenia.entity.group.GroupInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ActivityInfo extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    private long activityid;
    private String activityname;
    private long starttime;
    private String ticket;//二维码
    private String blogo;//头像
    private int maxnum;//人数限制
    private int maxnummale;//人数限制（男）
    private int maxnumfemale;//人数限制（女）
    private int num;//已参加
    private int nummale;//已参加（男）
    private int numfemale;//已参加（女）
    private String theme;//主题
    private int payonspot;//是否线上支付
    private String preview;//预览图
    private String review;//回顾图
    private String intro;//概述
    /**
     * usecoupons, status and chat start below zero (-1, -2, -1), so fields that were never set
     * hold values distinct from 0 or 1.
     */
    private int usecoupons = -1;//是否优惠券
    private int status = -2;//状态
    private int chat = -1;//是否可以聊天
    private int opentype;//是否并发
    private int sharerebates;//是否享受分享返利
    private String clubname;//俱乐部名称
    private String addr;//地址
    private double lng;//经度
    private double lat;//纬度
    private String ratedesc;//费率描述
    /**
     * Raw JSON array text; getGroupList parses it again on every call instead of caching the
     * result.
     */
    private String group;//群信息列表
    /**
     * Kept as a raw string; nothing in this class parses it.
     */
    private String list;//参加人员列表
    private String cover;//封面图
    private double costmale;// 男士费用
    private double costfemale;// 女士费用
    /**
     * Both rates default to 1, as in ActivityData.
     */
    private double ratemale = 1;// 男士费率
    private double ratefemale = 1;// 女士费率
    private String inviteslogan;//邀请语
    private long orderid;
    /**
     * Stored and returned as is; nothing here reads it.
     */
    private String json;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public int getSharerebates() {
        return sharerebates;
    }

    public void setSharerebates(int sharerebates) {
        this.sharerebates = sharerebates;
    }

    public int getChat() {
        return chat;
    }

    public void setChat(int chat) {
        this.chat = chat;
    }

    public String getRatedesc() {
        return ratedesc;
    }

    public void setRatedesc(String ratedesc) {
        this.ratedesc = ratedesc;
    }

    public String getFormatStarttime() {
        // starttime is in seconds and is multiplied by 1000 as a long before formatting, e.g. 1500
        // becomes 1500000. The pattern puts the short weekday name (EEE) between the date and the
        // time.
        return DateUtility.formatLongDate(starttime * 1000, "yyyy-MM-dd EEE HH:mm");
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public int getUsecoupons() {
        return usecoupons;
    }

    public void setUsecoupons(int usecoupons) {
        this.usecoupons = usecoupons;
    }

    public int getStatus() {
        return status;
    }

    public String getInviteslogan() {
        return inviteslogan;
    }

    public void setInviteslogan(String inviteslogan) {
        this.inviteslogan = inviteslogan;
    }

    public int getOpentype() {
        return opentype;
    }

    public void setOpentype(int opentype) {
        this.opentype = opentype;
    }

    public double getCostfemale() {
        return costfemale;
    }

    public void setCostfemale(double costfemale) {
        this.costfemale = costfemale;
    }

    public double getCostmale() {
        return costmale;
    }

    public void setCostmale(double costmale) {
        this.costmale = costmale;
    }

    /**
     * Overload for int amounts: the value widens to double, so setCostmale(150) stores 150.0. An
     * int literal selects this overload, and a double literal selects the one above.
     */
    public void setCostmale(int costmale) {
        this.costmale = costmale;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    public long getActivityid() {
        return activityid;
    }

    public void setActivityid(long activityid) {
        this.activityid = activityid;
    }

    public String getActivityname() {
        return activityname;
    }

    public void setActivityname(String activityname) {
        this.activityname = activityname;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public String getBlogo() {
        return blogo;
    }

    public void setBlogo(String blogo) {
        this.blogo = blogo;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getMaxnum() {
        return maxnum;
    }

    public void setMaxnum(int maxnum) {
        this.maxnum = maxnum;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public int getPayonspot() {
        return payonspot;
    }

    public void setPayonspot(int payonspot) {
        this.payonspot = payonspot;
    }

    public String getClubname() {
        return clubname;
    }

    public void setClubname(String clubname) {
        this.clubname = clubname;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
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

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getGroup() {
        return group;
    }

    public List<GroupInfo> getGroupList() {
        // Starts empty and is returned on both paths, so the result is never null, and each call
        // builds a new list.
        List<GroupInfo> groupList = new ArrayList<GroupInfo>();
        try {
            // If group is not valid JSON array text, the exception is caught below and the empty
            // list is returned.
            JSONArray list = new JSONArray(group);
            // Only these four keys are passed to json2Bean for each element.
            String[] field = {"groupid", "groupname", "intro", "slogo"};
            for (int i = 0; i < list.length(); i++) {
                GroupInfo groupInfo = JSONHelper.json2Bean(list.getJSONObject(i), GroupInfo.class, field);
                groupList.add(groupInfo);
            }

            return groupList;
        } catch (Exception e) {
            // An exception mid-loop keeps the entries added so far: with three objects and a
            // failure on the third, a list of two is returned.
            e.printStackTrace();
        }
        return groupList;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getNummale() {
        return nummale;
    }

    public void setNummale(int nummale) {
        this.nummale = nummale;
    }

    public int getNumfemale() {
        return numfemale;
    }

    public void setNumfemale(int numfemale) {
        this.numfemale = numfemale;
    }

    public int getMaxnummale() {
        return maxnummale;
    }

    public void setMaxnummale(int maxnummale) {
        this.maxnummale = maxnummale;
    }

    public int getMaxnumfemale() {
        return maxnumfemale;
    }

    public void setMaxnumfemale(int maxnumfemale) {
        this.maxnumfemale = maxnumfemale;
    }

    public double getRatefemale() {
        return ratefemale;
    }

    public void setRatefemale(double ratefemale) {
        this.ratefemale = ratefemale;
    }

    public double getRatemale() {
        return ratemale;
    }

    public void setRatemale(double ratemale) {
        this.ratemale = ratemale;
    }

    public long getOrderid() {
        return orderid;
    }

    public void setOrderid(long orderid) {
        this.orderid = orderid;
    }

    /**
     * Static accessor for the fixed serialVersionUID of 1.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
