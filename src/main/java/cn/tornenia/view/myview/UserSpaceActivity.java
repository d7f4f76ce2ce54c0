/*
 * Shows one user's profile page for the id in the "userid" extra. From it the viewer can follow,
 * unfollow, block, unblock, report, unfriend, greet or chat with that user. initData reads the
 * relationship flags from the local database, and onCreate then draws the page from the cached
 * UserInfo. onResume asks the server for fresh data, and mHandler stores the reply in userInfo and
 * redraws. Button handlers read the shared flags to pick a request; mHandler updates the flags and
 * local tables on success, then calls resetRelationView to re-lay the bottom buttons.
 */
package cn.tornenia.view.myview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.InputObject;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StreamUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.BuddyInventReqAdapter;
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.AttentionInfo;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.MedalInfo;
import cn.tornenia.entity.UserIndustry;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserSpaceImpress;
import cn.tornenia.entity.UserVehicle;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.common.ChecbigHeadActivity;
import cn.tornenia.view.common.GreetActivity;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.dynamic.TargetDynamicActivity;
import cn.tornenia.view.latestmessage.ChatActivity;
import cn.tornenia.view.myview.adapter.MeViewGroupAdapter;
import cn.tornenia.view.myview.adapter.MeViewPartyAdapter;

import com.amap.api.location.AMapLocation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户空间
 */
public class UserSpaceActivity extends BaseActivity {
    private final String Tag = "UserSpaceActivity";
    private final int BLOCK = 1;
    private final int BLOCKANDREPORTER = 2;
    /**
     * TorneNiaUid and PartyGrilUid are fixed account ids that get their own rules throughout this
     * page: no add-friend, no cars, groups or parties, and a reduced settings menu.
     */
    private final int TorneNiaUid = 10000;
    private final int PartyGrilUid = 10001;
    /**
     * Profile currently on screen; null when no cached row exists and no server reply has arrived
     * yet. mHandler replaces it on every successful user-info reply, and several click handlers do
     * nothing while it is null.
     */
    private UserInfo userInfo = null;
    // 自己
    private boolean isYourSelf = false;
    /**
     * Result of dbUserInfoAdapter.isBlocked for tuserid and the signed-in user, read in initData;
     * mHandler sets it true after a successful block reply and false after a successful unblock
     * reply.
     */
    private boolean isBlocked = false;
    /**
     * Read from the local friend table in initData and cleared by mHandler after a successful
     * remove-friend reply; resetRelationView and the settings menu treat it together with
     * isFriendBlocked.
     */
    private boolean isFriend = false;
    /**
     * True only when the signed-in user has a club (querySigninClubId above 0) and the local table
     * places tuserid in that same club; club members never get the add-friend button.
     */
    private boolean isClub = false;
    /**
     * Looked up only while isBlocked is true and forced false otherwise, so it can only be true
     * for a blocked user; it counts as a friendship for the buttons and for the unfriend menu
     * entry.
     */
    private boolean isFriendBlocked = false;
    /**
     * Whether the viewer follows tuserid. mHandler flips it after each successful follow or
     * unfollow reply, and its value at reply time decides whether the local follow row is saved or
     * deleted.
     */
    private boolean isAttention = false;
    /**
     * Set to this in onCreate before any other step; dialogs, resources and analytics events all
     * take it as their Context.
     */
    private Context mContext = null;
    /**
     * Id of the profile being shown, read once in onCreate; it is also handed back to the caller
     * by finishActivity.
     */
    private long tuserid;
    /**
     * The two rows of impression tag views; initView copies their children into tagsTvList, first
     * row then second, so tag index i maps to a fixed slot.
     */
    private LinearLayout tagFirst = null;
    private LinearLayout tagSecond = null;
    /**
     * Tag TextViews in display order; updateUI writes impression i into entry i and hides entries
     * past the impression count.
     */
    private List<TextView> tagsTvList = new ArrayList<TextView>();
    /**
     * The five car slots in order lovecar_1 to lovecar_5; slot i shows vehicle i of the profile's
     * vehicle list.
     */
    private List<RelativeLayout> vehicleRelaList = new ArrayList<RelativeLayout>();
    /**
     * Header background image; it is handed to PullToRefreshView in initView and updateUI sets its
     * picture from the profile or a default by sex.
     */
    private ImageView scaleBg;
    private TextView userNameView;
    /**
     * The database adapters below are opened just before each query or update in this class and
     * closed right after it.
     */
    private LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(this);
    private BuddyInventReqAdapter dbBiAdapter = new BuddyInventReqAdapter(this);
    private UserMessageAdapter bdMsgAdapter = new UserMessageAdapter(this);

    private ClubInfoAdapter mClubAdapter = new ClubInfoAdapter(this);
    private UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(this);
    /**
     * Request objects come from ApplicationContext by bean name; calls that pass mHandler send
     * their replies back to it as Messages.
     */
    private UserRequest userReq = (UserRequest) ApplicationContext.getBean("userRequest");
    private IMRequest imReq = (IMRequest) ApplicationContext.getBean("imRequest");
    private WSRequest wsReq = (WSRequest) ApplicationContext.getBean("wsRequest");
    /**
     * Shows a dialog with the medal's display text as title and its intro as message; the OK
     * button just cancels it. The MedalInfo comes from the view tag set in updateUI.
     */
    private void showMedalInfo(MedalInfo info) {
        Dialog builder = new AlertDialog.Builder(mContext)
                .setTitle(info.getDisplay())
                .setMessage(info.getIntro())
                .setPositiveButton(R.string.lb_OK, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.cancel();
                    }
                })
                .create();
        builder.show();
    }
    /**
     * The header back button and onBackPressed both finish through here, so the caller gets
     * RESULT_OK with the viewed id under "tuserid" on either path.
     */
    private void finishActivity() {
        Intent result = new Intent();
        result.putExtra("tuserid", tuserid);
        setResult(RESULT_OK, result);
        this.finish();
    }
    /**
     * Order matters here. initData must set the relationship flags before initView, because
     * initView ends by calling resetRelationView. The page is then drawn right away from the
     * cached row, which may be null, and onResume later fetches fresh data from the server.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_space2);
         mContext = this;
        // The launching Intent must carry extras, otherwise getExtras() returns null; a missing
        // "userid" key reads as 0.
        tuserid = getIntent().getExtras().getLong("userid");
        Log.i(Tag, "tuserid = " + tuserid);
        initData();
        initView();
        // The cached row can be null for a user never stored locally; updateUI(null) then hides
        // the profile sections until the server reply arrives.
        userInfo = getUserInfoFromDb(tuserid);
        updateUI(userInfo);
    }

    /**
     * Requests the profile from the server every time the page comes to the front, so changes made
     * on screens opened from here show after returning.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getUserInfo(tuserid);
    }

    /**
     * Clears the cached view lists; initView would fill them again if the Activity were built
     * anew.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        tagsTvList.clear();
        vehicleRelaList.clear();
    }

    // 转义聊天记录中的HTML字符
    private static String escapeHtml(String text) {
        // Names and chat text are placed inside HTML markup in getReportContent, so characters
        // such as < and & are encoded to stay plain text; null passes through, and String.format
        // then prints "null".
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Builds the chat evidence attached to a report. It reads the earlier messages with tuserid,
     * writes one HTML block per message into a page, saves the page through StreamUtil, and
     * returns the saved file as an InputObject. It runs on the report worker thread, because it
     * reads the database and writes a file.
     */
    private InputObject getReportContent() {
        StringBuffer html_buffer = new StringBuffer();
        String html_start = "<head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'></head> <body>";
        String html_end = "</body>";
        html_buffer.append(html_start);
        // Template with three %s slots, filled in order with the escaped sender name, the message
        // time in whole seconds and the escaped content.
        String div = "<div class='log-div'><ul><li><div class='log-time'><span class='fl'>%s</span><span class='fr fs13'> %s</span><div class='cl'></div></div><div class='log-info'><p><font >%s</font></p></div></li></ul></div>";
        bdMsgAdapter.open();
        List<ChatEntity> chatList = bdMsgAdapter.queryMessageBefore(tuserid);
        bdMsgAdapter.close();
        String format_div;
        for (int i = 0; i < chatList.size(); i++) {
            // Only entries with content type 0 are written to the page; entries of any other type
            // are skipped.
            if (chatList.get(i).getContentType() == 0) {
                // Milliseconds are cut to seconds by integer division, for example 1500000000123
                // becomes "1500000000".
                format_div = String.format(div, escapeHtml(UserHelper.unicode2UTF(chatList.get(i).getUsername())), String.valueOf(chatList.get(i).getChatTime().getTime() / 1000),
                        escapeHtml(chatList.get(i).getContent()));
                html_buffer.append(format_div);
            }
        }
        html_buffer.append(html_end);
        // The page must be written before it is read back; readHtmlToInputStream takes no argument
        // and reads what writeStrToHtml stored.
        StreamUtil.writeStrToHtml(html_buffer.toString());
        return StreamUtil.readHtmlToInputStream();
    }
    /**
     * Looks up the views, gathers the tag and car slots into lists, registers one click listener
     * for every clickable view, and adjusts the header for self versus others before laying out
     * the relation buttons.
     */
    private void initView() {
        scaleBg = (ImageView) findViewById(R.id.big_scale_bg);

        // The pull view is used only for its header-image scaling: header and footer are hidden,
        // and scaleBg is the image it scales.
        PullToRefreshView pull_space = (PullToRefreshView) findViewById(R.id.pull_space_refresh);
        pull_space.setHideFooter(true);
        pull_space.setHideHeader(true);
        pull_space.setScaleBg(scaleBg);
        tagFirst = (LinearLayout) findViewById(R.id.tag_first);
        tagSecond = (LinearLayout) findViewById(R.id.tag_second);
        // Every child of both tag rows is cast to TextView, so the layout must hold only TextViews
        // there.
        for (int i = 0; i < tagFirst.getChildCount(); i++) {
            TextView tv = (TextView) tagFirst.getChildAt(i);
            tagsTvList.add(tv);
        }
        for (int i = 0; i < tagSecond.getChildCount(); i++) {
            TextView tv = (TextView) tagSecond.getChildAt(i);
            tagsTvList.add(tv);
        }
        // The add order fixes the slot index that updateUI matches against the vehicle list.
        vehicleRelaList.add((RelativeLayout) aq.id(R.id.btn_lovecar_1).getView());
        vehicleRelaList.add((RelativeLayout) aq.id(R.id.btn_lovecar_2).getView());
        vehicleRelaList.add((RelativeLayout) aq.id(R.id.btn_lovecar_3).getView());
        vehicleRelaList.add((RelativeLayout) aq.id(R.id.btn_lovecar_4).getView());
        vehicleRelaList.add((RelativeLayout) aq.id(R.id.btn_lovecar_5).getView());
        aq.id(R.id.view_head_back).clicked(mClickListener);
        aq.id(R.id.bt_setting).clicked(mClickListener);
        aq.id(R.id.btn_addFriend).clicked(mClickListener);
        aq.id(R.id.btn_sendmsg).clicked(mClickListener);
        aq.id(R.id.btn_attention).clicked(mClickListener);
        aq.id(R.id.btn_user_dynamic).clicked(mClickListener);
        aq.id(R.id.btn_user_small_head).clicked(mClickListener);
        aq.id(R.id.tv_lable_sign_relative).clicked(mClickListener);
        aq.id(R.id.lbv_fans).clicked(mClickListener);
        aq.id(R.id.lbv_fans_num).clicked(mClickListener);
        aq.id(R.id.lbv_attention).clicked(mClickListener);
        aq.id(R.id.lbv_attention_num).clicked(mClickListener);
        // On someone else's page the settings button gets the "more" icon instead of its default
        // image.
        if (tuserid != SysInfo.getUserid()) {
            aq.id(R.id.bt_setting).image(R.drawable.userspace_more);
        }
        // The account button is shown and clickable only on the viewer's own page.
        if (tuserid == SysInfo.getUserid()) {
            aq.id(R.id.btn_my_account).visible();
            aq.id(R.id.btn_my_account).clicked(mClickListener);
        } else {
            aq.id(R.id.btn_my_account).gone();
        }


        // Leaves room beside the name: screen width minus 148dp minus 8 px. For example, if dip2px
        // turns 148 into 444 on a 1080 px wide screen, the name may use 628 px.
        int userNameMaxWidth = UIHelper.getScreenWidth(mContext) - UIHelper.dip2px(mContext, 148) - 8;
        aq.id(R.id.lbv_username).getTextView().setMaxWidth(userNameMaxWidth);

        // First layout of the bottom buttons, using the flags initData just read.
        resetRelationView();
    }

    /**
     * Lays out the bottom buttons from isYourSelf, the two fixed ids, isClub, isFriend,
     * isFriendBlocked and isAttention. It runs once from initView and again from mHandler after
     * each successful relationship change. It only toggles visibility, so each branch sets every
     * button it depends on.
     */
    private void resetRelationView() {
        if (isYourSelf) {
            aq.id(R.id.bottom_operation).gone();
            aq.id(R.id.bt_setting).gone();
        } else if (tuserid == TorneNiaUid || tuserid == PartyGrilUid) {
            // The fixed accounts show follow only while not followed, and settings only while
            // followed, because their menu offers nothing but unfollow; add-friend is always
            // hidden and send-message always shown.
            if (isAttention) {
                aq.id(R.id.btn_attention).gone();
                aq.id(R.id.bt_setting).visible();
            } else {
                aq.id(R.id.btn_attention).visible();
                aq.id(R.id.bt_setting).gone();
            }
            aq.id(R.id.btn_addFriend).gone();
            aq.id(R.id.btn_sendmsg).visible();
        } else {
            // For every other user the bottom bar is shown. Club members skip add-friend and can
            // always be messaged, with follow shown only while not followed.
            aq.id(R.id.bottom_operation).visible();
            if (isClub) {
                aq.id(R.id.btn_addFriend).gone();
                if (isAttention) {
                    aq.id(R.id.btn_sendmsg).visible();
                    aq.id(R.id.btn_attention).gone();
                } else {
                    aq.id(R.id.btn_sendmsg).visible();
                    aq.id(R.id.btn_attention).visible();
                }
            } else {
                // 已关注 ，未添加好友
                if ((!isFriend && !isFriendBlocked) && isAttention) {
                    aq.id(R.id.btn_sendmsg).gone();
                    aq.id(R.id.btn_addFriend).visible();
                    aq.id(R.id.btn_attention).gone();
                }
                // 未关注，未添加好友
                else if ((!isFriend && !isFriendBlocked) && !isAttention) {
                    aq.id(R.id.btn_sendmsg).gone();
                    aq.id(R.id.btn_addFriend).visible();
                    aq.id(R.id.btn_attention).visible();
                }
                // 已添加好友 ，未关注
                else if ((isFriend || isFriendBlocked) && !isAttention) {
                    aq.id(R.id.btn_sendmsg).visible();
                    aq.id(R.id.btn_addFriend).gone();
                    aq.id(R.id.btn_attention).visible();
                }
                // 已添加好友 ，已关注
                else if ((isFriend || isFriendBlocked) && isAttention) {
                    aq.id(R.id.btn_sendmsg).visible();
                    aq.id(R.id.btn_addFriend).gone();
                    aq.id(R.id.btn_attention).gone();
                }
            }
        }
    }

    /**
     * Reads the signed-in club id and the relationship flags from the local database, then records
     * an analytics event for own or other's space. It must run before initView, which lays out
     * buttons from these flags.
     */
    private void initData() {
        mClubAdapter.open();
        long clubid = mClubAdapter.querySigninClubId();
        mClubAdapter.close();
        dbUserInfoAdapter.open();
        // A club id of 0 or less means no signed-in club, so isClub stays false without a
        // membership lookup.
        if (clubid > 0) {
            isClub = dbUserInfoAdapter.isInTargetClub(tuserid, clubid);
        } else {
            isClub = false;
        }

        // Each lookup passes tuserid first and the signed-in user's id second.
        isBlocked = dbUserInfoAdapter.isBlocked(tuserid, SysInfo.getUserid());
        isFriend = dbUserInfoAdapter.isFriend(tuserid, SysInfo.getUserid());
        // The blocked-friend lookup runs only for blocked users, so isFriendBlocked can be true
        // only when isBlocked is.
        if (isBlocked)
            isFriendBlocked = dbUserInfoAdapter.isFriendBlock(tuserid, SysInfo.getUserid());
        else
            isFriendBlocked = false;
        isAttention = dbUserInfoAdapter.isAttention(tuserid, SysInfo.getUserid());
        dbUserInfoAdapter.close();
        // Viewing one's own id hides the bottom bar and settings in resetRelationView, and turns
        // on the edit arrows and group counter in updateUI.
        isYourSelf = (tuserid == SysInfo.getUserid());
        // Separate MobclickAgent events count visits to one's own space and to other users'
        // spaces.
        if (isYourSelf) {
            MobclickAgent.onEvent(mContext, "Event_MySpace");
        } else {
            MobclickAgent.onEvent(mContext, "Event_OtherDynamicList");
        }
        Log.i(Tag, "tuserid " + tuserid);
        Log.i(Tag, "userid " + SysInfo.getUserid());
        Log.i(Tag, "isBlocked " + isBlocked);
        Log.i(Tag, "isFriend " + isFriend);
        Log.i(Tag, "isYourSelf " + isYourSelf);
        Log.i(Tag, "isFriendBlocked " + isFriendBlocked);
        Log.i(Tag, "isClub = " + isClub);
        Log.i(Tag, "isAttention = " + isAttention);
    }

    // 从数据库读取用户信息
    private UserInfo getUserInfoFromDb(long userid) {
        // Returns null when no row exists for the id; callers pass that straight to updateUI.
        dbUserInfoAdapter.open();
        UserInfo userInfo = dbUserInfoAdapter.getUserInfoById(userid);
        dbUserInfoAdapter.close();
        return userInfo;
    }

    /**
     * Draws the whole page from one UserInfo. It is called with the cached row in onCreate and
     * with each server reply in mHandler, so views may still hold values from an earlier call.
     * With null it hides the profile sections and returns early. Otherwise it fills header,
     * impressions, personal fields, counts, medals, sign, job, cars, groups and parties in that
     * order.
     */
    private void updateUI(UserInfo user) {
        // Only sections and edit arrows are hidden here; name, id and other fields keep whatever
        // they showed before.
        if (user == null) {
            aq.id(R.id.btn_user_dynamic_linear).gone();
            aq.id(R.id.ll_dynamic).gone();
            aq.id(R.id.tv_lovecar_tips).gone();
            aq.id(R.id.lbv_lovecar_ll).gone();
            aq.id(R.id.lbv_impress).gone();
            aq.id(R.id.user_impress_group).gone();
            aq.id(R.id.lbv_medal_rl).gone();
            aq.id(R.id.img_sign_arrow_right).gone();
            aq.id(R.id.img_age_arrow_right).gone();
            aq.id(R.id.img_state_arrow_right).gone();
            aq.id(R.id.img_address_arrow_right).gone();
            aq.id(R.id.img_job_arrow_right).gone();
            return;
        } else {
            aq.id(R.id.btn_user_dynamic_linear).visible();
            aq.id(R.id.ll_dynamic).visible();
            aq.id(R.id.tv_lovecar_tips).visible();
            aq.id(R.id.lbv_lovecar_ll).visible();
            aq.id(R.id.lbv_impress).visible();
            aq.id(R.id.user_impress_group).visible();
            aq.id(R.id.lbv_medal_rl).visible();
        }
         //加载动态
        if (user.getDynamicPhotoList().size() != 0) {
            // Each child of ll_dynamic is a RelativeLayout with the photo at index 0 and a flag
            // image at index 1. Child i shows photo item i, and children beyond the list become
            // INVISIBLE so the row keeps its spacing; for example, with 2 items and 4 children,
            // children 2 and 3 are blank.
            aq.id(R.id.btn_user_dynamic).visible();
            String photoUrl = "";
            LinearLayout ll_dynamic = (LinearLayout) aq.id(R.id.ll_dynamic).getView();
            for (int i = 0; i < ll_dynamic.getChildCount(); i++) {
                RelativeLayout reLayout = (RelativeLayout) ll_dynamic.getChildAt(i);
                ImageView video_flag_image = (ImageView)reLayout.getChildAt(1);
                ImageView dynamic_image = (ImageView) reLayout.getChildAt(0);
                dynamic_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (i < user.getDynamicPhotoList().size()) {
                    int type = JSONHelper.getInt(user.getDynamicPhotoList().get(i), "type");
                    String uuid = JSONHelper.getString(user.getDynamicPhotoList().get(i), "uuid");
                    // Items whose "type" is 4 show the flag image over the photo; every other type
                    // hides it.
                    if(type == 4){
                        video_flag_image.setVisibility(View.VISIBLE);
                    }else{
                        video_flag_image.setVisibility(View.GONE);
                    }
                    reLayout.setVisibility(View.VISIBLE);
                    photoUrl = FileUtility.getFileURL(uuid, 2);
                    ImageLoaderUtil.loadImage(dynamic_image, null, new String[]{photoUrl});
                } else {
                    reLayout.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            aq.id(R.id.btn_user_dynamic).gone();
        }
        // Blank head uuid falls back to the bundled picture. Otherwise status 0 shows the
        // forbidden picture with its background removed, status 1 loads the round head by URL, and
        // any other status leaves the image as it was.
        if (StringUtility.isBlank(user.getShead())) {
            //没有加载默认头像
            aq.id(R.id.btn_user_small_head).image(R.drawable.mypic);
        } else {
            //加载头像
            String headImgUrl = FileUtility.getFileURL(user.getShead(), 2);
            int sex = userInfo.getSex();
            if(userInfo.getStatus() == 0){
                ImageView imageView = aq.id(R.id.btn_user_small_head).getImageView();
                imageView.setBackgroundResource(0);
                imageView.setImageResource(R.drawable.space_user_forbbien);
            }else if(userInfo.getStatus() == 1){
                ImageLoaderUtil.loadImageWithRound(aq.id(R.id.btn_user_small_head).getImageView(), sex, new String[]{headImgUrl});
            }
        }
        // Sex 1 shows male and 0 female; any other value leaves the label unchanged.
        if (user.getSex() == 1) {
            aq.id(R.id.lbv_sex).text(R.string.lb_male);
        } else if (user.getSex() == 0) {
            aq.id(R.id.lbv_sex).text(R.string.lb_female);
        }

        //加载印象
        List<UserSpaceImpress> userimpressList = user.getSpaceImpresses();
        // With no impressions, a default sentence replaces the tag group, worded differently for
        // one's own page. With three or fewer tags the second tag row is hidden, and with four or
        // more it is shown.
        if(userimpressList.size() == 0){
            aq.id(R.id.lbv_impress).visible();
            aq.id(R.id.user_impress_group).gone();
            if(tuserid == SysInfo.getUserid()){
                aq.id(R.id.lbv_impress).text(R.string.lb_my_default_impress);
            }else{
                aq.id(R.id.lbv_impress).text(R.string.lb_other_default_impress);
            }
        }else{
            aq.id(R.id.lbv_impress).gone();
            aq.id(R.id.user_impress_group).visible();
            if(userimpressList.size() <= 3 ){
            	tagSecond.setVisibility(View.GONE);
            } else {
                tagSecond.setVisibility(View.VISIBLE);
            }
        }
        //Tornenia 官方账号
        if (user.getUserid() == TorneNiaUid) {
            // The TorneNiaUid account gets fixed strings for every personal field, tags shown from
            // the raw tag id without lookup, the male background and no edit arrows. Every id
            // other than the two fixed ones falls to the last branch, which computes fields from
            // the profile.
            aq.id(R.id.lbv_user_sex).gone();
            aq.id(R.id.lbv_age).text(R.string.lb_tornenia_age);
            aq.id(R.id.lbv_xingzuo).text(R.string.lb_tornenia_xingzuo);
            aq.id(R.id.lbv_sex).text(R.string.lb_tornenia_sex);
            aq.id(R.id.lbv_state).text(R.string.lb_tornenia_status);
            aq.id(R.id.lbv_job).text(R.string.lb_tornenia_jop);
            aq.id(R.id.lbv_address).text(R.string.lb_tornenia_address);
            for (int i = 0; i < tagsTvList.size() && i < userimpressList.size(); i++) {
                tagsTvList.get(i).setVisibility(View.VISIBLE);
                UserSpaceImpress useImpress = userimpressList.get(i);
                tagsTvList.get(i).setText(useImpress.getTagid());
            }
            scaleBg.setImageResource(R.drawable.space_bg_male);
            aq.id(R.id.img_sign_arrow_right).gone();
            aq.id(R.id.img_age_arrow_right).gone();
            aq.id(R.id.img_state_arrow_right).gone();
            aq.id(R.id.img_address_arrow_right).gone();
            aq.id(R.id.img_job_arrow_right).gone();
        } else if (user.getUserid() == PartyGrilUid) {
            //Party GrilS官方账号
            aq.id(R.id.lbv_user_sex).gone();
            // Same fixed layout as the other official account, but with its own strings and the
            // female default background.
            aq.id(R.id.lbv_age).text(R.string.lb_partygril_age);
            aq.id(R.id.lbv_xingzuo).text(R.string.lb_partygril_xingzuo);
            aq.id(R.id.lbv_sex).text(R.string.lb_partygril_sex);
            aq.id(R.id.lbv_state).text(R.string.lb_partygril_status);
            aq.id(R.id.lbv_job).text(R.string.lb_partygril_jop);
            aq.id(R.id.lbv_address).text(R.string.lb_partygril_address);
            for (int i = 0; i < tagsTvList.size() && i < userimpressList.size(); i++) {
                tagsTvList.get(i).setVisibility(View.VISIBLE);
                UserSpaceImpress useImpress = userimpressList.get(i);
                tagsTvList.get(i).setText(useImpress.getTagid());
            }
            scaleBg.setImageResource(R.drawable.space_bg_femal);
            aq.id(R.id.img_sign_arrow_right).gone();
            aq.id(R.id.img_age_arrow_right).gone();
            aq.id(R.id.img_state_arrow_right).gone();
            aq.id(R.id.img_address_arrow_right).gone();
            aq.id(R.id.img_job_arrow_right).gone();
        } else {
            //普通用户
            if(StringUtility.isBlank(user.getBirthday()))
            {
                // A blank birthday shows "--"; otherwise the age from UserHelper.getAge is
                // followed by the suffix 岁.
                aq.id(R.id.lbv_age).text("--");
            } else
                aq.id(R.id.lbv_age).text(UserHelper.getAge(user.getBirthday()) + "岁");
            aq.id(R.id.lbv_xingzuo).text(UserHelper.getConstellation(user.getBirthday()));
            // 情感状态
            int state = user.getEmotion();
            // The emotion value indexes state_array; a negative or too large value leaves the
            // previous state text in place.
            String[] state_array = getResources().getStringArray(R.array.state_array);
            if (state >= 0 && state < state_array.length){
                aq.id(R.id.lbv_state).text(state_array[state]);
            }
            aq.id(R.id.lbv_user_sex).visible();
            UIHelper.setSexAndAgeWithBg(mContext, aq.id(R.id.lbv_user_sex).getTextView(), user.getSex(), user.getBirthday());
            // Child TextView i of ll_ofen_club gets club name i, and children past the end of the
            // array are hidden; a null array leaves the children untouched.
            String[] clubList =  user.getClubList();
            LinearLayout ll_ofen_club = (LinearLayout)aq.id(R.id.ll_ofen_club).getView();
            ll_ofen_club.setVisibility(View.INVISIBLE);
            if (clubList != null) {
                for (int i = 0; i < ll_ofen_club.getChildCount(); i++) {
                    TextView tv = (TextView)ll_ofen_club.getChildAt(i);
                    if (clubList.length > i){
                        tv.setText(clubList[i]);
                    }else{
                        tv.setVisibility(View.GONE);
                    }
                }
            }
            // 背景图
            if (StringUtility.isNotBlank(user.getBgpic())) {
                // A custom background uuid is loaded by URL; without one the default picture
                // follows sex, and any sex other than 0 or 1 keeps the current image.
                String bigpicUrl = FileUtility.getFileURL(user.getBgpic(), 2);
                ImageLoaderUtil.loadImage(scaleBg, null, new String[]{bigpicUrl});
            } else {
                if (user.getSex() == 1)// 男
                {
                    scaleBg.setImageResource(R.drawable.space_bg_male);
                } else if (user.getSex() == 0)// 女
                {
                    scaleBg.setImageResource(R.drawable.space_bg_femal);
                }
            }
            // 个性标签
            for (int i = 0; i < tagsTvList.size(); i++) {
                // Tag ids are parsed as integers and mapped to label text by SysInfo, so getTagid
                // must hold a decimal number here. A count above 1 is appended, for example label
                // "X" tagged 3 times reads "X(3)".
                if (userimpressList.size() > i) {
                    tagsTvList.get(i).setVisibility(View.VISIBLE);
                    UserSpaceImpress useImpress = userimpressList.get(i);
                    String tag = SysInfo.getUserImpressById(Integer.parseInt(useImpress.getTagid()));
                    if(useImpress.getNtag() > 1){
                        tag = tag + "(" + useImpress.getNtag() + ")";
                    }
                    tagsTvList.get(i).setText(tag);
                } else {
                	tagsTvList.get(i).setVisibility(View.GONE);
                }
            }
            // The own-page branch shows the stored province text, with the literal "null-null"
            // replaced by the default address. A blank province is built from the last location as
            // "city-district" and also written into userInfo. It then shows the edit arrows and
            // the group counter, and hides the distance line.
            if (tuserid == SysInfo.getUserid()) {
                if (!StringUtility.isBlank(user.getProv())) {
                    aq.id(R.id.lbv_address).text(user.getProv());
                    if("null-null".equals(user.getProv())){                    
                    	aq.id(R.id.lbv_address).text(mContext.getResources().getString(R.string.lb_address_default));
                    }
                } else {
                    String address;
                    AMapLocation location = SysInfo.getLastLocation();
                    if (StringUtility.isNotBlank(location.getCity()) && StringUtility.isNotBlank(location.getDistrict())) {
                        address = location.getCity() + "-" + location.getDistrict();
                        userInfo.setProv(location.getCity() + "-" + location.getDistrict());
                    } else {
                        address = mContext.getResources().getString(R.string.lb_address_default);
                    }
                    aq.id(R.id.lbv_address).text(address);
                }
                aq.id(R.id.img_sign_arrow_right).visible();
                aq.id(R.id.img_age_arrow_right).visible();
                aq.id(R.id.img_state_arrow_right).visible();
                aq.id(R.id.img_address_arrow_right).visible();
                aq.id(R.id.img_job_arrow_right).visible();
                aq.id(R.id.tv_label_mygroup).text(getResources().getString(R.string.lb_mygroup));
                // Free group slots are the stored maximum minus groups held, clamped at 0. For
                // example, maximum 5 with 2 groups formats 2 and 3, while 6 groups with maximum 5
                // formats 6 and 0; a missing preference counts as maximum 0.
                int maxSize = SharedPreferencesUtility.getInt("groupmaxcount",0);
                int size;
                if(user.getGroupList() == null)
                    size = 0;
                else
                    size = user.getGroupList().size();
                String counttv = String.format(mContext.getString(R.string.userspace_group_count), size, (maxSize -size) <= 0 ? 0 : (maxSize -size) );
                aq.id(R.id.tv_label_mygroup_count).text(counttv);
                aq.id(R.id.tv_label_mygroup_count).visible();
                aq.id(R.id.btn_myparty).text(getResources().getString(R.string.lb_myparty));
                aq.id(R.id.userspace_disandtime_tv).gone();
            }else{
                // On someone else's page the group counter and edit arrows are hidden, and a blank
                // province shows the default address.
                aq.id(R.id.tv_label_mygroup_count).gone();
                aq.id(R.id.lbv_impress).text(R.string.lb_other_default_impress);
                if(StringUtility.isBlank(user.getProv())){
                	aq.id(R.id.lbv_address).text(mContext.getResources().getString(R.string.lb_address_default));
                }else{
                    aq.id(R.id.lbv_address).text((user.getProv()));
                }
                aq.id(R.id.img_sign_arrow_right).gone();
                aq.id(R.id.img_age_arrow_right).gone();
                aq.id(R.id.img_state_arrow_right).gone();
                aq.id(R.id.img_address_arrow_right).gone();
                aq.id(R.id.img_job_arrow_right).gone();

                // The distance and last-active line appears only when both coordinates are
                // non-zero. Distance is measured from the viewer's last known location and joined
                // to the time text with " | ".
                if(user.getLat() != 0 && user.getLng() != 0){
                    aq.id(R.id.userspace_disandtime_tv).visible();
                    StringBuffer dis_time = new StringBuffer();
                    String dis = LocationUtility.getDefineDistance(SysInfo.getLastLocation().getLongitude(),
                            SysInfo.getLastLocation().getLatitude(), userInfo.getLng(), userInfo.getLat());
                    dis_time.append(dis);
                    dis_time.append(" | ");
                    String timeStr = DateUtility.getDefineTimeInUserBy(userInfo.getLatesttime());
                    dis_time.append(timeStr);
                    aq.id(R.id.userspace_disandtime_tv).text(dis_time);
                }else{
                    aq.id(R.id.userspace_disandtime_tv).gone();
                }
            }
        }
        // A null username shows as an empty name rather than failing in unicode2UTF.
        aq.id(R.id.lbv_id).text("ID:" + user.getUserid());
        aq.id(R.id.lbv_username).text(UserHelper.unicode2UTF(user.getUsername() == null ? "" : user.getUsername()));
        // 关注数
        aq.id(R.id.lbv_attention_num).text(user.getNattention()+"");
        // 粉丝数
        aq.id(R.id.lbv_fans_num).text(user.getNfans()+"");
        // 赞
        aq.id(R.id.tv_video_zan_num).text(user.getNpraise() + "");
        // 加载勋章
        List<MedalInfo> labelList = user.getMedalList();
        // Three fixed medal labels match the names "vehicle", "girl" and "group"; names that match
        // none are ignored. Each shown label stores its MedalInfo as the view tag, so a click can
        // open showMedalInfo, and a later medal with the same name overwrites the earlier one.
        if (labelList.size() > 0) {
            aq.id(R.id.btn_user_medal).visible();
            aq.id(R.id.lbv_medal_lovecar_tv).gone();
            aq.id(R.id.lbv_medal_partygirl_tv).gone();
            aq.id(R.id.lbv_medal_group_tv).gone();
            for (int i = 0; i < labelList.size(); i++) {
                if ("vehicle".equals(labelList.get(i).getName())) {
                    aq.id(R.id.lbv_medal_lovecar_tv).visible();
                    UIHelper.setLabelWithBg(mContext, aq.id(R.id.lbv_medal_lovecar_tv).getTextView(), labelList.get(i).getDisplay(), labelList.get(i).getColor());
                    aq.id(R.id.lbv_medal_lovecar_tv).tag(labelList.get(i));
                    aq.id(R.id.lbv_medal_lovecar_tv).clicked(mClickListener);
                }
                if ("girl".equals(labelList.get(i).getName())) {
                    aq.id(R.id.lbv_medal_partygirl_tv).visible();
                    UIHelper.setLabelWithBg(mContext, aq.id(R.id.lbv_medal_partygirl_tv).getTextView(), labelList.get(i).getDisplay(), labelList.get(i).getColor());
                    aq.id(R.id.lbv_medal_partygirl_tv).tag(labelList.get(i));
                    aq.id(R.id.lbv_medal_partygirl_tv).clicked(mClickListener);
                }
                if ("group".equals(labelList.get(i).getName())) {
                    aq.id(R.id.lbv_medal_group_tv).visible();
                    UIHelper.setLabelWithBg(mContext, aq.id(R.id.lbv_medal_group_tv).getTextView(), labelList.get(i).getDisplay(), labelList.get(i).getColor());
                    aq.id(R.id.lbv_medal_group_tv).tag(labelList.get(i));
                    aq.id(R.id.lbv_medal_group_tv).clicked(mClickListener);
                }
            }
        } else {
            aq.id(R.id.btn_user_medal).gone();
        }
        // 签名
        if (StringUtility.isNotBlank(user.getSign())) {
            // The sign is stored in escaped unicode form and converted before display; a blank
            // sign shows the default prompt.
            aq.id(R.id.lbv_sign).text(UserHelper.unicode2UTF(user.getSign()));
        } else {
            aq.id(R.id.lbv_sign).text(mContext.getString(R.string.lb_sign_default));
        }
        // 工作
        if (user.getIndustry() == 0) {
                // Industry 0 means no industry. Then a blank job hides the whole job row, and a
                // non-blank job is shown alone in the lbv_job_default view.
                aq.id(R.id.job_icon).gone();
            if (StringUtility.isBlank(user.getJob())) {
                aq.id(R.id.lbv_address_segline).gone();
                aq.id(R.id.btn_edit_job).gone();
            } else {
                aq.id(R.id.lbv_address_segline).visible();
                aq.id(R.id.btn_edit_job).visible();
                aq.id(R.id.lbv_job).gone();
                aq.id(R.id.lbv_job_default).visible();
                aq.id(R.id.lbv_job_default).text(UserHelper.unicode2UTF(user.getJob()));
            }
        } else {
            // A non-zero industry is looked up in SysInfo for its icon and description; the job
            // text, when present, goes on a second line under the description.
            aq.id(R.id.lbv_address_segline).visible();
            aq.id(R.id.btn_edit_job).visible();
            aq.id(R.id.job_icon).visible();
            UserIndustry userIndustry = SysInfo.getUserIndustryById(user.getIndustry());
            String iconUrl = FileUtility.getFileURL(userIndustry.getIcon(), 3);
            ImageLoaderUtil.loadImage(aq.id(R.id.job_icon).getImageView(), null, new String[]{iconUrl});
            String job;
            if (StringUtility.isBlank(user.getJob())) {
                job = userIndustry.getDesc();
            } else {
                job = userIndustry.getDesc() + "\n" + UserHelper.unicode2UTF(user.getJob());
            }
            aq.id(R.id.lbv_job).visible();
            aq.id(R.id.lbv_job_default).gone();
            aq.id(R.id.lbv_job).text(job);
        }

        // The car section is shown first and then pruned by vehicleshow: 1 shows only approved
        // cars, 0 hides all slots, and any other value keeps the current state.
        List<UserVehicle> userVehicleList = user.getVerhicleList();
        aq.id(R.id.tv_lovecar_tips).gone();
        aq.id(R.id.btn_lovecar).visible();
        int vehicleshow = user.getVehicleshow();
        LogUtil.debug("UserSpaceActivity-------------->", String.valueOf(vehicleshow)+ "------" + userVehicleList.size());
        if(vehicleshow == 1)
        {
            aq.id(R.id.btn_lovecar).visible();
            aq.id(R.id.btn_lovecar_1).visible();
            aq.id(R.id.btn_lovecar_2).visible();
            aq.id(R.id.btn_lovecar_3).visible();
            aq.id(R.id.btn_lovecar_4).visible();
            aq.id(R.id.btn_lovecar_5).visible();
            int vehicleCount = 0;
            for (int i = 0; i < vehicleRelaList.size(); i++) {
                RelativeLayout child = vehicleRelaList.get(i);
                // A slot shows vehicle i only when that vehicle exists and has status 1; every
                // other slot is hidden. For example, statuses 1, 0, 1 fill slots 0 and 2 and hide
                // slots 1, 3 and 4, giving a count of 2. The slot's children at 1, 2 and 3 are
                // icon, name and approval label.
                if(i < userVehicleList.size() && userVehicleList.get(i).getStatus() == 1)
                {
                    ImageView vehicelIcon = (ImageView) child.getChildAt(1);
                    TextView vehicelName = (TextView) child.getChildAt(2);
                    TextView approveCarTv = (TextView) child.getChildAt(3);
                    String vehicelUrl = FileUtility.getFileURL(userVehicleList.get(i).getIcon(), 3);
                    ImageLoaderUtil.loadImage(vehicelIcon, null, new String[]{vehicelUrl});
                    vehicelName.setSingleLine(true);
                    // The name stays on one line and at most ten ems wide, so long brand and model
                    // text cannot push the approval label out.
                    vehicelName.setMaxEms(10);
                    vehicelName.setText(userVehicleList.get(i).getBrand() + " " + userVehicleList.get(i).getVehicleModel());
                    approveCarTv.setText(R.string.lb_approved_car);
                    approveCarTv.setBackgroundResource(R.drawable.btn_car_approved);
                    vehicleCount ++;
                }else{
                    child.setVisibility(View.GONE);
                }
            }
            // When no car passes the status check, the whole car section is hidden instead of
            // leaving an empty header.
            if(vehicleCount == 0)
            {
                aq.id(R.id.btn_lovecar).gone();
            }
        }else if(vehicleshow == 0)
        {
            aq.id(R.id.btn_lovecar).gone();
            aq.id(R.id.btn_lovecar_1).gone();
            aq.id(R.id.btn_lovecar_2).gone();
            aq.id(R.id.btn_lovecar_3).gone();
            aq.id(R.id.btn_lovecar_4).gone();
            aq.id(R.id.btn_lovecar_5).gone();
        }
        // The fixed accounts never show a car section, whatever vehicleshow says.
        if (tuserid == TorneNiaUid || tuserid == PartyGrilUid) {
            aq.id(R.id.btn_lovecar).gone();
        }

        ArrayList<GroupInfo> groupList = (ArrayList<GroupInfo>) user.getGroupList();
        // The cast requires getGroupList to return an ArrayList or null. Groups are listed for
        // ordinary users with at least one group.
        if (tuserid != TorneNiaUid && tuserid != PartyGrilUid && groupList != null && groupList.size() > 0) {
            aq.id(R.id.btn_mygroup).visible();
            ListView userspace_mygroup = aq.id(R.id.userspace_mygroup).getListView();
            MeViewGroupAdapter newAdapter = new MeViewGroupAdapter(mContext, groupList, user);
            userspace_mygroup.setAdapter(newAdapter);
            // Each group row is counted as 70dp, so the list is sized to show every row without
            // scrolling inside the page.
            setListViewHeightBasedOnChildren(userspace_mygroup,70);
        } else {
            aq.id(R.id.btn_mygroup).gone();
        }

        ArrayList<ActivityInfo> partyList = (ArrayList<ActivityInfo>) user.getActivityList();
        if (tuserid != TorneNiaUid && tuserid != PartyGrilUid && partyList != null && partyList.size() > 0) {
            aq.id(R.id.btn_myparty).visible();
            ListView userspace_myparty = aq.id(R.id.userspace_myparty).getListView();
            MeViewPartyAdapter newAdapter = new MeViewPartyAdapter(mContext,partyList, user);
            userspace_myparty.setAdapter(newAdapter);
            // Party rows are taller, so each is counted as 110dp.
            setListViewHeightBasedOnChildren(userspace_myparty, 110);

        } else {
            aq.id(R.id.btn_myparty).gone();
        }
        // The separator shows only while at least one of the group and party sections is visible.
        if(aq.id(R.id.btn_mygroup).getView().getVisibility() == View.GONE && aq.id(R.id.btn_myparty).getView().getVisibility() == View.GONE){
            aq.id(R.id.user_space_segline).gone();
        }else{
            aq.id(R.id.user_space_segline).visible();
        }
    }

    /**
     * Gives a ListView a fixed height for all its rows, so it lays out fully inside the scrolling
     * page. Height is itemHeight dp times the row count, minus 1dp, plus one divider per row. For
     * example, with 3 rows, 70dp mapping to 140 px, 1dp to 2 px and a 1 px divider: 140 × 3 - 2 +
     * 3 = 421 px.
     */
    private void setListViewHeightBasedOnChildren(ListView listView,int itemHeight) {
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there is nothing to measure, so the height stays as the layout set
        // it.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = UIHelper.dip2px(mContext, itemHeight) *  listAdapter.getCount() - UIHelper.dip2px(mContext, 1);

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * One listener serves every clickable view on the page and branches on the view id. Most
     * actions first refuse users with status 0 by showing the errmsg_101012 toast.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.view_head_back:
                    finishActivity();
                    break;
                // The menu is built from the current flags, so item positions shift. For ordinary
                // users: 0 is block or unblock, 1 is report, then unfriend if friends, then
                // unfollow if followed. For the fixed accounts the only possible item is unfollow,
                // at position 0. The switch below decodes positions under the same rules.
                case R.id.bt_setting:
                    if (userInfo == null)
                        break;
                    ArrayList<String> settingList = new ArrayList<String>();
                    // The fixed accounts cannot be blocked, reported or unfriended, so those
                    // entries are added only for other users.
                    if (tuserid != TorneNiaUid && tuserid != PartyGrilUid) {
                        if (isBlocked)
                            settingList.add(mContext.getString(R.string.lb_block_cancle));
                        else
                            settingList.add(mContext.getString(R.string.lb_block));
                        settingList.add(mContext.getString(R.string.lb_reporting));
                        if (isFriend || isFriendBlocked)
                            settingList.add(mContext.getString(R.string.lb_cancle_friend));
                    }
                    if(isAttention){
                        settingList.add(mContext.getString(R.string.lb_cancle_attention));
                    }
                    String[] settingArray = settingList.toArray(new String[settingList.size()]);
                   // The length is copied into a final local so the anonymous callback can check
                   // the selected position against it.
                   final  int len = settingArray.length;
                    CustomAlert.showAlert(UserSpaceActivity.this, mContext.getResources().getString(R.string.lb_select), settingArray, null,
                            new CustomAlert.OnAlertSelectId() {

                                @Override
                                public void onClick(int which) {
                                    Log.i(Tag, "which = " + which);
                                    // Positions outside the built array, such as a cancel reported
                                    // with another index, are ignored.
                                    if (which + 1 <= len) {
                                        switch (which) {
                                            case 0:
                                                //tornenia 官方推送关注取消
                                                if (tuserid == TorneNiaUid || tuserid == PartyGrilUid) {
                                                    // For the fixed accounts, position 0 is the follow
                                                    // entry; a status-0 account that is not yet followed
                                                    // cannot be followed.
                                                    if(!isAttention && userInfo.getStatus() == 0){
                                                        UIHelper.showToast(UserSpaceActivity.this, R.string.errmsg_101012);
                                                        break;
                                                    }
                                                    if(isAttention){
                                                        sendAttention(userInfo, 0);
                                                    }else{
                                                        sendAttention(userInfo, 1);
                                                    }
                                                    break;
                                                }

                                                // For ordinary users, position 0 toggles the block
                                                // according to isBlocked; only the blocking
                                                // direction refuses status-0 users.
                                                if (isBlocked) {
                                                    MobclickAgent.onEvent(mContext, "Event_RemoveFromBlackList");
                                                    removeBlacklist(userInfo);
                                                } else {
                                                    if(userInfo.getStatus() == 0){
                                                        UIHelper.showToast(UserSpaceActivity.this, R.string.errmsg_101012);
                                                        break;
                                                    }
                                                    MobclickAgent.onEvent(mContext, "Event_PutInBlackList");
                                                    blacklistUser(userInfo);
                                                }
                                                break;
                                            // Position 1 is always report for ordinary users; the
                                            // event is logged before the status check, then a
                                            // reason dialog opens.
                                            case 1:
                                                MobclickAgent.onEvent(mContext, "Event_PutInBlackListAndReport");
                                                if(userInfo.getStatus() == 0){
                                                    UIHelper.showToast(UserSpaceActivity.this, R.string.errmsg_101012);
                                                    break;
                                                }
                                                reportAlert();
                                                break;
                                            case 2:
                                                // Position 2 is unfriend whenever a friend entry was
                                                // added; otherwise it is the unfollow entry.
                                                if(isFriend || isFriendBlocked){
                                                    deleteBuddy(userInfo);
                                                    break;
                                                }
                                                // 用户自动注销
                                                if (!isAttention && userInfo.getStatus() == 0) {
                                                    UIHelper.showToast(UserSpaceActivity.this, R.string.errmsg_101012);
                                                    break;
                                                }
                                                if (isAttention){
                                                    sendAttention(userInfo, 0);
                                                } else {
                                                    sendAttention(userInfo, 1);
                                                }
                                                break;
                                            case 3:
                                                //用户自动注销
                                                if (!isAttention && userInfo.getStatus() == 0) {
                                                    // Position 3 exists only when both the unfriend and
                                                    // unfollow entries were added, so it always means
                                                    // unfollow here.
                                                    UIHelper.showToast(UserSpaceActivity.this, R.string.errmsg_101012);
                                                    break;
                                                }
                                                if (isAttention)
                                                    sendAttention(userInfo, 0);
                                                else {
                                                    sendAttention(userInfo, 1);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }, null);

                    break;
                case R.id.btn_attention:
                    // Type 1 asks the server to follow; mHandler records the follow once the reply
                    // succeeds.
                    if (userInfo != null) {
                        if(userInfo.getStatus() == 0){
                            UIHelper.showToast(UserSpaceActivity.this, R.string.errmsg_101012);
                            break;
                        }

                        sendAttention(userInfo, 1);
                    }
                    break;

                case R.id.btn_user_small_head:
                    // Opens the large head view with the head picture's URL; users with status 0
                    // are refused.
                    if (userInfo != null) {
                        if(userInfo.getStatus() == 0){
                            UIHelper.showToast(UserSpaceActivity.this, R.string.errmsg_101012);
                            break;
                        }
                        Intent intent1 = new Intent(UserSpaceActivity.this, ChecbigHeadActivity.class);
                        intent1.putExtra("url", FileUtility.getFileURL(userInfo.getShead(), 2));
                        UserSpaceActivity.this.startActivity(intent1);
                    }
                    break;
                // Both the fans label and its number open the same list screen, with isFans true;
                // the attention case below opens it with isFans false.
                case R.id.lbv_fans:
                case R.id.lbv_fans_num:
                    intent = new Intent(mContext, MeFansActivity.class);
                    intent.putExtra("tuserid", tuserid);
                    intent.putExtra("which_in", 3);
                    intent.putExtra("isFans", true);
                    ((Activity)mContext).startActivityForResult(intent, 0);
                    break;
                case R.id.lbv_attention:
                case R.id.lbv_attention_num:
                    intent = new Intent(mContext, MeFansActivity.class);
                    intent.putExtra("tuserid", tuserid);
                    intent.putExtra("which_in", 3);
                    intent.putExtra("isFans", false);
                    ((Activity)mContext).startActivityForResult(intent, 0);
                    break;
                // The MedalInfo was stored as the view tag in updateUI when the label was shown.
                case R.id.lbv_medal_lovecar_tv:
                case R.id.lbv_medal_partygirl_tv:
                case R.id.lbv_medal_group_tv:
                    MedalInfo medal_info = (MedalInfo) v.getTag();
                    showMedalInfo(medal_info);
                    break;
                case R.id.btn_user_dynamic: {
                    // Opens the user's posts, except for users with status 0 and for the
                    // TorneNiaUid account when its photo list is null. When followed, the follow
                    // row's viewed time is updated first.
                    if(userInfo.getStatus() == 0){
                        UIHelper.showToast(UserSpaceActivity.this, R.string.errmsg_101012);
                        break;
                    }
                    if (tuserid == TorneNiaUid && userInfo.getPhotoList() == null) {
                        break;
                    }
                    if(isAttention){
                        dbUserInfoAdapter.open();
                        dbUserInfoAdapter.updateUserAttentionOldTime(tuserid, SysInfo.getUserid());
                        dbUserInfoAdapter.close();
                    }
                    intent = new Intent(UserSpaceActivity.this, TargetDynamicActivity.class);
                    intent.putExtra("tuserid", tuserid);
                    startActivity(intent);
                }
                break;
                // Opens the praise screen for ordinary users only; status 0 and the fixed accounts
                // do nothing.
                case R.id.tv_lable_sign_relative: {
                    if (userInfo == null)
                        break;
                    if(userInfo.getStatus() == 0){
                        UIHelper.showToast(UserSpaceActivity.this, R.string.errmsg_101012);
                        break;
                    }
                    if (tuserid == TorneNiaUid || tuserid == PartyGrilUid) {
                        break;
                    }
                    intent = new Intent(UserSpaceActivity.this, UserPraiseActivity.class);
                    intent.putExtra("tuserid", tuserid);
                    intent.putExtra("which_in", 3);
                    startActivity(intent);
                }
                break;
                case R.id.btn_addFriend:
                    if (userInfo != null) {
                        // If already friends, this button removes the friend; otherwise it opens
                        // GreetActivity for a new request, except for status-0 users.
                        if(isFriend){
                            deleteBuddy(userInfo);
                            break;
                        }
                        if(userInfo.getStatus() == 0){
                            UIHelper.showToast(UserSpaceActivity.this, R.string.errmsg_101012);
                            break;
                        }

                        greet(userInfo);
                    }
                    break;
                case R.id.btn_sendmsg:
                    if (userInfo != null) {
                        if(userInfo.getStatus() == 0){
                            UIHelper.showToast(UserSpaceActivity.this, R.string.errmsg_101012);
                            break;
                        }
                        MobclickAgent.onEvent(mContext, "Event_SendMessage");
                        intent = new Intent(UserSpaceActivity.this, ChatActivity.class);
                        intent.putExtra("buddyid", userInfo.getUserid());
                        intent.putExtra("buddyname", userInfo.getUsername());
                        // "SRC" is 0 for blocked users and 1 for club members, and left out
                        // otherwise; a blocked club member gets 0 because the blocked test comes
                        // first.
                        if (isBlocked) {
                            intent.putExtra("SRC", 0);
                        } else if (isClub) {
                            intent.putExtra("SRC", 1);
                        }
                        startActivity(intent);
                    }
                    break;
            	default:
                    break;
            }
        }
    };

    /**
     * The hardware back key returns the same result as the header back button.
     */
    @Override
    public void onBackPressed() {
        finishActivity();
    }
    /**
     * Shows the report reasons from array_reporter and sends the chosen position plus one as the
     * reason code, so the third item reports reason 3.
     */
    private void reportAlert() {
        final String[] items = getResources().getStringArray(R.array.array_reporter);
        CustomAlert.showAlert(this, mContext.getResources().getString(R.string.lb_select), items, null, new CustomAlert.OnAlertSelectId() {
            @Override
            public void onClick(int which) {
                // Positions outside the reason list are ignored.
                if (which >= 0 && which < items.length) {
                    reportUser(userInfo, which + 1);
                }

            }
        }, null);
    }

    /**
     * Receives the replies to the requests that pass it, with msg.what as the Command id and arg1
     * as the done code. It is created with the Activity on the main thread, so it may update views
     * directly. Each success branch updates flags and local tables before redrawing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int doneCode = msg.arg1;
            // 获取用户信息
            if (msg.what == Command.ID_getUserInfo) {
                // A successful fetch replaces userInfo, saves the new status and contract to the
                // local row, and redraws; the relationship flags are not read again here.
                if (doneCode == Constants.DONECODE_SUCCESS) {
                    UserInfo newUserInfo = (UserInfo) msg.obj;
                    userInfo = newUserInfo;
                    dbUserInfoAdapter.open();
                    dbUserInfoAdapter.updateUserStatusAndContract(newUserInfo.getUserid(), SysInfo.getUserid(), newUserInfo.getStatus(), newUserInfo.getContract());
                    dbUserInfoAdapter.close();
                    updateUI(newUserInfo);
                } else if (doneCode == 101011) {
                    // The two listed failure codes each show their own message resource; any other
                    // failure code is silent.
                    UIHelper.showToast(UserSpaceActivity.this, R.string.errmsg_101011);
                } else if (doneCode == 101012) {
                    UIHelper.showToast(UserSpaceActivity.this, R.string.errmsg_101012);
                }
            }
            // 取消黑名单
            else if (msg.what == Command.ID_removeBlacklist && doneCode == Constants.DONECODE_SUCCESS) {
                // Only a successful unblock is handled. The flag is cleared, the server friend
                // list and blacklist are queried again without a handler, and the buttons are
                // re-laid.
                isBlocked = false;
                queryFriendList();
                queryBlackList();
                resetRelationView();
                UIHelper.showToast(UserSpaceActivity.this, getString(R.string.unblack_user_success));
            }
            // 向用户投诉
            else if (msg.what == Command.ID_complainUser) {
                if (doneCode == Constants.DONECODE_SUCCESS) {
                    UIHelper.showToast(UserSpaceActivity.this, R.string.lb_report_success);
                }
            }
            // 添加黑名单
            else if (msg.what == Command.ID_sendForbiddenUser) {
                // After a successful block, local chat messages and the latest-message entry for
                // this user are deleted, and the friend row is marked blocked; isFriend keeps its
                // value.
                if (doneCode == Constants.DONECODE_SUCCESS) {
                    isBlocked = true;
                    bdMsgAdapter.open();
                    bdMsgAdapter.deleteMessageByUserId(tuserid);
                    bdMsgAdapter.close();

                    dbLmAdapter.open();
                    dbLmAdapter.deleteByTargetId(tuserid);
                    dbLmAdapter.close();

                    dbUserInfoAdapter.open();
                    dbUserInfoAdapter.blockUserFriend(tuserid, SysInfo.getUserid());
                    dbUserInfoAdapter.close();
                    resetRelationView();
                    queryFriendList();
                    queryBlackList();
                    UIHelper.showToast(UserSpaceActivity.this, getString(R.string.black_user_success));
                }
            }
            // 删除好友
            else if(msg.what == Command.ID_sendRemoveFriend){
                // After a successful unfriend, both friendship flags clear, and the friend row,
                // chat messages, latest-message entry and pending invitations for this user are
                // deleted before the buttons are re-laid.
                if(doneCode == Constants.DONECODE_SUCCESS){
                    isFriend = false;
                    isFriendBlocked = false;
                    dbUserInfoAdapter.open();
                    dbUserInfoAdapter.deleteUserFriend(tuserid, SysInfo.getUserid());
                    dbUserInfoAdapter.close();

                    bdMsgAdapter.open();
                    bdMsgAdapter.deleteMessageByUserId(tuserid);
                    bdMsgAdapter.close();
                    dbLmAdapter.open();
                    dbLmAdapter.deleteByTargetId(tuserid);
                    dbLmAdapter.close();
                    dbBiAdapter.open();
                    dbBiAdapter.deleteinventByUserId(tuserid);
                    dbBiAdapter.close();

                    resetRelationView();
                    queryFriendList();
                    queryBlackList();
                    UIHelper.showToast(UserSpaceActivity.this, R.string.unremove_user_success);
                }

            }
            // 关注/取消关注
            else if(msg.what == Command.ID_sendAttention){
                if(doneCode == Constants.DONECODE_SUCCESS){
                    // The follow state before the flip decides what the reply meant: followed
                    // means the unfollow succeeded, so the local row is deleted.
                    if(isAttention){
                        dbUserInfoAdapter.open();
                        dbUserInfoAdapter.deleteUserAttention(tuserid, SysInfo.getUserid());
                        dbUserInfoAdapter.close();
                        UIHelper.showToast(UserSpaceActivity.this, R.string.cancel_attention_success);
                    }else{
                        // A new follow row is saved from the current userInfo, with the creation
                        // time in whole seconds.
                        AttentionInfo attentionInfo = new AttentionInfo();
                        attentionInfo.setUserid(tuserid);
                        attentionInfo.setContract(userInfo.getContract());
                        attentionInfo.setStatus(userInfo.getStatus());
                        attentionInfo.setCreatetime(System.currentTimeMillis() / 1000);
                        attentionInfo.setSex(userInfo.getSex());
                        attentionInfo.setShead(userInfo.getShead());
                        attentionInfo.setUsername(userInfo.getUsername());
                        dbUserInfoAdapter.open();
                        dbUserInfoAdapter.saveAttentions(attentionInfo, SysInfo.getUserid());
                        dbUserInfoAdapter.close();
                        UIHelper.showToast(UserSpaceActivity.this, R.string.attention_user_success);
                    }
                    // The flip happens only after the local table was updated, keeping isAttention
                    // and the table in step for the next request.
                    isAttention = !isAttention;
                    resetRelationView();
                }else if(doneCode == 102221){
                    // This code shows the matching "already following" message; isAttention is
                    // left unchanged.
                    UIHelper.showToast(UserSpaceActivity.this, R.string.attention_user_already);
                }
            }
            super.handleMessage(msg);
        }
    };

    // 获取用户信息
    private void getUserInfo(long tuserid) {
        // Sends the profile request; the reply arrives at mHandler as ID_getUserInfo. A
        // NetworkException shows the network-disabled toast, and the page keeps its cached data.
        try {
            userReq.getUserInfo(tuserid, mHandler);
        } catch (NetworkException e) {
            UIHelper.showToast(this, R.string.network_disabled);
        }
    }

    // 查询好友列表
    private void queryFriendList() {
        // Passing null means no reply reaches this page; it only asks the server for the friend
        // list again after a relationship change.
        try {
            imReq.queryFriendList(null);
        } catch (NetworkException e) {
            UIHelper.showToast(this, R.string.network_disabled);
        }
    }

    // 查询黑名单
    private void queryBlackList() {
        // Also sent with a null handler, after block, unblock and unfriend replies.
        try {
            imReq.queryBlacklist(null);
        } catch (NetworkException e) {
            UIHelper.showToast(this, R.string.network_disabled);
        }
    }

    // 加入黑名单
    private void blacklistUser(UserInfo buddyInfo) {
        // The block reply comes back to mHandler as ID_sendForbiddenUser; a null user sends
        // nothing.
        if (buddyInfo != null) {
            try {
                imReq.forbiddenUser(buddyInfo.getUserid(), mHandler);
            } catch (NetworkException e) {
                UIHelper.showToast(this, R.string.network_disabled);
            }
        }
    }

    // 取消黑名单
    private void removeBlacklist(UserInfo buddyInfo) {
        // The unblock reply comes back to mHandler as ID_removeBlacklist; a null user sends
        // nothing.
        if (buddyInfo != null) {
            try {
                imReq.removeBlacklist(buddyInfo.getUserid(), mHandler);

            } catch (NetworkException e) {
                UIHelper.showToast(this, R.string.network_disabled);
            }
        }
    }

    // 打招呼
    private void greet(UserInfo buddyInfo) {
        // Sends no request itself; GreetActivity receives the target id under "userid".
        if (buddyInfo != null) {
            Intent intent = new Intent(this, GreetActivity.class);
            intent.putExtra("userid", buddyInfo.getUserid());
            startActivity(intent);
        }
    }

    // 删除好友
    private void deleteBuddy(UserInfo buddyInfo) {
        // The reply comes back to mHandler as ID_sendRemoveFriend.
        try {
            imReq.removeFriend(buddyInfo.getUserid(), mHandler);
        } catch (NetworkException e) {
            UIHelper.showToast(this, R.string.network_disabled);
        }
    }

    // 举报
    private void reportUser(final UserInfo buddyInfo, final int reportReason) {
        // Reporting runs on a new thread, because building the chat page and uploading it block.
        // The complaint is sent only after the upload returns the success done code, and it
        // carries the returned uuid. Its reply reaches mHandler, which shows the toast on the main
        // thread.
        Runnable reportRun = new Runnable() {
            @Override
            public void run() {
                try {
                    if (buddyInfo != null) {
                        InputObject inputObject = getReportContent();
                        HashMap<String, String> headerParams = new HashMap<String, String>();
                        headerParams.put("restype", "4");
                        headerParams.put("src", "51");
                        // Uploads the chat page synchronously and returns the server's JSON reply;
                        // the two header values are passed as given.
                        JSONObject ret = wsReq.uploadSinglefile(inputObject, headerParams);
                        int donecode = ret.getInt("doneCode");
                        System.out.println("ret = " + ret);
                        if (donecode == Constants.DONECODE_SUCCESS) {
                            String uuid = ret.getString("uuid");

                            // The complaint carries the user id, the reason code from reportAlert
                            // and the uploaded file's uuid.
                            userReq.complainUser(buddyInfo.getUserid(), reportReason, uuid, mHandler);
                        }
                    }
                } catch (NetworkException e) {
                    // Failures here are only printed; the viewer gets no message, and no complaint
                    // is sent.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // The thread is started and never joined; the page can close while the report is still
        // running.
        new Thread(reportRun).start();
    }

    // 关注或取消关注
    private void sendAttention(UserInfo buddyInfo, int type) {
        // Type 1 follows and type 0 unfollows, as the callers choose from isAttention; the reply
        // reaches mHandler as ID_sendAttention. A null user sends nothing.
        if (buddyInfo != null) {
            try {
                imReq.sendAttention(SysInfo.getUserid(), buddyInfo.getUserid(), type, mHandler);
            } catch (NetworkException e) {
                UIHelper.showToast(this, R.string.network_disabled);
            }
        }
    }
}
