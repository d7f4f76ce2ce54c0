/*
 * Shows the members of one club in a pull-to-refresh list, first from the local database cache and
 * then from the server one page at a time, and offers a sex filter, a match screen, the club group
 * chat and leaving the club. Header and footer pulls and filter taps go through update or loadmore
 * into requestUserListInClub, whose per-request handler passes only the newest reply on to
 * mHandler. mHandler fills mListItems, rewrites the cached members and stops the spinner. These
 * steps share the fields mode, page, requestSeq and isLoadAll. The badges on the match and chat
 * buttons are read from the database on resume and set again by notification callbacks.
 */
package cn.altanor.view.club;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.altanor.db.ClubChatGroupAdapter;
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.db.MatchUserAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.club.ClubUserInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ClubRequest;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.latestmessage.ChatActivity;
import cn.tornenia.view.MainActivity;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.myview.UserSpaceActivity;
import cn.tornenia.party.R;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;
import cn.tornenia.view.club.ClubSettingActivity;
import cn.tornenia.view.club.ClubGroupChatActivity;
import cn.tornenia.view.club.ClubActivity;

public class ClubUserListActivity extends BaseActivity {

    private final String Tag = "ClubUserListActivity";

    private long clubId;
    private String clubName;
    private PullToRefreshView mRefresh;
    private ListView mListView;
    private List<UserInfo> mListItems;
    private ClubUserAdapter mClubListAdapter;
    private RadioGroup mrdClubOperationGroup;
    private RadioGroup mrdUserfilterGroup;
    private RadioButton btn_rd_match;
    private RadioButton btn_club_chat;
    private RadioButton btn_leave_club;
    private Pagination page = new Pagination();
    /**
     * Holds the mode of the most recent list request, either REQ_MODE_REFRESH or
     * REQ_MODE_INCREASE; it is set at the moment a request is sent, not when its reply arrives.
     */
    private int mode = 0;
    /**
     * Counts every list request sent; each reply handler compares its own captured number against
     * this to tell whether it still belongs to the newest request.
     */
    private int requestSeq = 0;
    /**
     * Set once a page comes back shorter than the page size, and cleared by update; while it is
     * set, loadmore only shows a toast and sends no request.
     */
    private boolean isLoadAll = false;
    private boolean isCancled = false;
    /**
     * The sex sent with each member query: 0 for women, 1 for men and 2 for everyone, matching the
     * three filter buttons.
     */
    private int sexFilter = 2;

    private UserInfo mUserInfo;
    private Boolean isListViewMode = true;

    private static final int DIALOG_SEAT_NO = 1;

    private Location lastLocation = SysInfo.getLastLocation();

    private UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(this);
    private MatchUserAdapter dbMatchUserAdapter = new MatchUserAdapter(this);
    private ClubChatGroupAdapter dbClubChatGropAdapter = new ClubChatGroupAdapter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_users);
        Bundle bundle = this.getIntent().getExtras();
        // The launching intent must carry the "clubid" and "clubname" extras; every query, the
        // title and the screens opened from here use them.
        clubId = bundle.getLong("clubid");
        clubName = bundle.getString("clubname");
        Log.i(Tag, "clubId = " + clubId);
        Log.i(Tag, "clubName = " + clubName);
        // initView must run first, because initData fills the adapter and starts the refresh view
        // that initView creates.
        initView();
        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both badge counts are read from the database on every resume, so counts that changed
        // while another screen was in front are shown here too. This relies on mUserInfo, which
        // initData loads during onCreate.
        queryNoMatchedUserCountInDb();
        queryUnReadMsgInGroupChatInDb();
    }

    protected void onSignInClubNotification(int count, long userid, int type) {
        Log.i(Tag, "userid = " + userid + " type = " + type + " count = " + count);
        // Only a positive user id updates the match badge and fetches the member list again; for
        // zero or a negative id the call does nothing.
        if (userid > 0) {
            setMatchedUserNum(count);
            update();//刷新界面数据
        }
    }

    protected void onClubGroupChatNotification(int unReadMsgCount, long clubid, long rowid) {
        setGroupChatCount(unReadMsgCount);
    }

    private void initView() {
        mListItems = new LinkedList<UserInfo>();
        mListView = (ListView) findViewById(R.id.clubuser_listview);
        mRefresh = (PullToRefreshView) findViewById(R.id.pull_clubuser_refresh);
        mRefresh.setLocationNeed(false);
        mRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                update();
            }
        });
        mRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadmore();
            }
        });

        mClubListAdapter = new ClubUserAdapter(this, R.layout.activity_club_list_item, mListItems);
        mListView.setAdapter(mClubListAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);

        mrdClubOperationGroup = (RadioGroup) findViewById(R.id.rd_club_opreation);
        // The operation group gets the click listener, and so does each child button of both
        // groups, so a tap on any button reaches the single switch in mCheckBoxClickListener.
        mrdClubOperationGroup.setOnClickListener(mCheckBoxClickListener);

        mrdUserfilterGroup = (RadioGroup) findViewById(R.id.rdUserFilter);
        for (int i = 0; i < mrdUserfilterGroup.getChildCount(); i++) {
            mrdUserfilterGroup.getChildAt(i).setOnClickListener(mCheckBoxClickListener);
        }
        for (int i = 0; i < mrdClubOperationGroup.getChildCount(); i++) {
            mrdClubOperationGroup.getChildAt(i).setOnClickListener(mCheckBoxClickListener);
        }

        btn_rd_match = (RadioButton)findViewById(R.id.rd_match);
        btn_club_chat = (RadioButton)findViewById(R.id.rd_club_chat);

        btn_leave_club = (RadioButton)findViewById(R.id.rd_leave_club);

        aq.id(R.id.view_head_title).text(clubName);
        aq.id(R.id.view_head_back).clicked(mClickListener);
        aq.id(R.id.bt_setting).clicked(mClickListener);

    }

    private void initData() {
        dbUserInfoAdapter.open();
        mUserInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
        // The cached members are shown at once, then setRefreshing and update fetch page 1 from
        // the server; a successful reply replaces this cached list.
        List<UserInfo> items = toUsers(dbUserInfoAdapter.queryClubUsersBySex(clubId, sexFilter));
        dbUserInfoAdapter.close();

        mListItems.clear();
        mListItems.addAll(items);
        mClubListAdapter.notifyDataSetChanged();
        mRefresh.setRefreshing();
        update();
    }

    private boolean hasUserInClub(long userid){
        int selfSex = mUserInfo.getSex();
        // The target sex is the other sex: a user of sex 0 targets 1, and a user of any other
        // value targets 0.
        int targetSex = (selfSex == 0) ? 1 : 0;
        boolean isExisted = false;
        for(int i = 0; i < mListItems.size(); i++){
            // Both the id and the target sex must match. A member of the user's own sex with the
            // same id does not count, and a member hidden by the current sex filter is missing
            // from the list and counts as absent.
            if(mListItems.get(i).getUserid() == userid && mListItems.get(i).getSex() == targetSex){
                isExisted = true;
                break;
            }
        }
        return isExisted;
    }

    private void checkUserInClub(){
        //未配对用户如不在本人列表中，标记为已离开
        int selfSex = mUserInfo.getSex();
        int targetSex = (selfSex == 0) ? 1 : 0;

        dbMatchUserAdapter.open();
        List<UserInfo> noMatchedUserList = dbMatchUserAdapter.queryNoMatchedUser(clubId, targetSex);
        for(int i = 0; i < noMatchedUserList.size(); i++){
            // Each unmatched user of the target sex who is missing from the loaded list gets
            // sign-in value 0 in the match store; the badge is then recounted from the database.
            if(!hasUserInClub(noMatchedUserList.get(i).getUserid())){
                //没有在用户列表中
                dbMatchUserAdapter.updateMatchUserSignIn(clubId, noMatchedUserList.get(i).getUserid(),0);
            }
        }
        dbMatchUserAdapter.close();

        queryNoMatchedUserCountInDb();
    }

    private void queryNoMatchedUserCountInDb(){
        int selfSex = mUserInfo.getSex();
        int targetSex = (selfSex == 0) ? 1 : 0;
        dbMatchUserAdapter.open();
        // The count covers users of the target sex in this club who are not yet matched; it drives
        // the badge on the match button, not the list.
        int noMatchedUserCount =  dbMatchUserAdapter.queryNoMatchedUserCount(clubId, targetSex);
        dbMatchUserAdapter.close();
        Log.i(Tag, "noMatchedUserCount = " + noMatchedUserCount);
        setMatchedUserNum(noMatchedUserCount);
    }

    private void queryUnReadMsgInGroupChatInDb(){
        dbClubChatGropAdapter.open();
        int unReadMsgCount = dbClubChatGropAdapter.queryUnReadMessage(clubId);
        dbClubChatGropAdapter.close();
        Log.i(Tag, "unReadMsgCount = " + unReadMsgCount);
        setGroupChatCount(unReadMsgCount);
    }

    // The members' UserInfo, with the sign-in time shown as their time.
    private List<UserInfo> toUsers(List<ClubUserInfo> clubUsers){
        List<UserInfo> users = new LinkedList<UserInfo>();
        for (ClubUserInfo c : clubUsers) {
            c.getUserInfo().setCreatetime(c.getTime());
            users.add(c.getUserInfo());
        }
        return users;
    }

    private void queryClubUserBySexInDb(int sexFilter){
        dbUserInfoAdapter.open();
        // Reads the cached members for the given sex and replaces the shown list with them;
        // nothing is sent to the server.
        List<UserInfo> items = toUsers(dbUserInfoAdapter.queryClubUsersBySex(clubId, sexFilter));
        mListItems.clear();
        mListItems.addAll(items);
        dbUserInfoAdapter.close();
        mClubListAdapter.notifyDataSetChanged();
    }

    private void setMatchedUserNum(int matchedCount){
        // A positive count puts a 70 by 70 count icon above the button text; zero or a negative
        // count removes the icon.
        if(matchedCount > 0){
            Drawable img = ImageUtils.generatorCountIcon1( matchedCount, 70, 70, 1.0);
            btn_rd_match.setCompoundDrawables(null, img, null, null);
        }else{
            btn_rd_match.setCompoundDrawables(null, null, null, null);
        }
    }

    private void setGroupChatCount(int groupChatCount){
        if(groupChatCount > 0){
            Drawable img = ImageUtils.generatorCountIcon1( groupChatCount, 70, 70, 1.0);
            btn_club_chat.setCompoundDrawables(null, img, null, null);
        }else{
            btn_club_chat.setCompoundDrawables(null, null, null, null);
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's UserInfo comes from the tag that getView sets on each row view. Tapping
            // your own row does nothing; any other row opens a chat with that user, with source
            // value 1.
            UserInfo p = (UserInfo) view.getTag();
            Intent intent = new Intent();
            if (p.getUserid() != SysInfo.getUserid()) {
                intent.setClass(ClubUserListActivity.this, ChatActivity.class);
                intent.putExtra("buddyid", p.getUserid());
                intent.putExtra("buddyname", p.getUsername());
                intent.putExtra("SRC", 1);
                startActivity(intent);
            }
        }
    };

    private View.OnClickListener mCheckBoxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rd_female:
                    // Each filter tap changes sexFilter and then calls update, so the list is
                    // fetched again from page 1 with the new sex and any loaded pages are dropped.
                    sexFilter = 0;
                    update();
                    break;
                case R.id.rd_male:
                    sexFilter = 1;
                    update();
                    break;
                case R.id.rd_all:
                    sexFilter = 2;
                    update();
                    break;
                case R.id.rd_match:
                    // The check is cleared before the match screen opens, so the operation buttons
                    // act as one-shot actions and none stays selected after returning.
                    mrdClubOperationGroup.clearCheck();
                    Intent intent = new Intent();
                    intent.setClass(ClubUserListActivity.this, ClubMatchActivity.class);
                    intent.putExtra("clubid", clubId);
                    intent.putExtra("clubname",clubName);
                    ClubUserListActivity.this.startActivity(intent);
                    break;
                case R.id.rd_club_chat:
                    MobclickAgent.onEvent(ClubUserListActivity.this, "Event_SameBarChat");
                    mrdClubOperationGroup.clearCheck();
                    Intent it = new Intent();
                    it.setClass(ClubUserListActivity.this, ClubGroupChatActivity.class);
                    it.putExtra("clubid", clubId);
                    it.putExtra("clubname",clubName);
                    ClubUserListActivity.this.startActivity(it);
                    break;
                case R.id.rd_leave_club:
                    mrdClubOperationGroup.clearCheck();
                    // Leaving happens only after the user confirms in the dialog; cancel just
                    // closes it.
                    new AlertDialog.Builder(ClubUserListActivity.this)
                            .setTitle(R.string.lb_confirm_leave_club)
                            .setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    signOut();
                                }
                            }
                            ).setNegativeButton(R.string.lb_CANCEL, null).create().show();
                    break;
            }
        }
    };

    private void signOut(){
        ClubRequest clubReq = (ClubRequest) ApplicationContext.getBean("clubRequest");
        try {
            if (mUserInfo != null) {
                // Sends the club sign-in request with 0 as its second argument, meaning leave,
                // using mHandler directly rather than a per-request handler; its reply is
                // therefore never filtered by requestSeq and is handled under message code 10402.
                // Nothing is sent when mUserInfo is null.
                clubReq.signInClub(clubId, 0, mUserInfo, mHandler);
            }
        } catch (NetworkException e) {
            UIHelper.showToast(this, R.string.network_disabled);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies are handled against the current value of mode, which records the last
            // request sent; replies to older requests are dropped before they reach here.
            if (msg.what == 10404 && !isCancled) {
                int donecode = msg.arg1;
                if (donecode == 0) {
                    @SuppressWarnings("unchecked")
                    List<ClubUserInfo> clubUsers = (List<ClubUserInfo>) msg.obj;
                    List<UserInfo> users = toUsers(clubUsers);
                    // A refresh reply replaces both the shown list and the cached members of this
                    // club with the new page.
                    if (mode == Constants.REQ_MODE_REFRESH) {
                        mListItems.clear();
                        dbUserInfoAdapter.open();
                        dbUserInfoAdapter.clearClubUsers(clubId);
                        dbUserInfoAdapter.saveClubUsers(clubUsers, clubId);
                        dbUserInfoAdapter.close();
                        mRefresh.onHeaderRefreshComplete();
                    } else if (mode == Constants.REQ_MODE_INCREASE) {
                        dbUserInfoAdapter.open();
                        dbUserInfoAdapter.saveClubUsers(clubUsers, clubId);
                        dbUserInfoAdapter.close();
                        mRefresh.onFooterRefreshComplete();
                    }

                    mListItems.addAll(users);
                    mClubListAdapter.notifyDataSetChanged();
                    // A short page means the server has no more members. For example, with a page
                    // size of 20 and 12 users returned, isLoadAll is set and further footer pulls
                    // stop at the toast.
                    if (users.size() < page.getCount()) {
                        isLoadAll = true;
                    }
                } else {
                    // A refused page stops its spinner, and a load-more page steps back.
                    UIHelper.showToast(ClubUserListActivity.this, R.string.service_busy);
                    if (mode == Constants.REQ_MODE_REFRESH) {
                        mRefresh.onHeaderRefreshComplete();
                    } else if (mode == Constants.REQ_MODE_INCREASE) {
                        page.setPage(page.getPage() - 1);
                        mRefresh.onFooterRefreshComplete();
                    }
                }
            } else if (msg.what == 10402){
                int doneCode = msg.arg1;
                // Only a successful leave reply acts here; any other done code for 10402 leaves
                // the screen as it is.
                if(doneCode == Constants.DONECODE_SUCCESS){
                    NotificationHelper.cancel(6);
                    NotificationHelper.cancel(5);
                    // Both club preference items are set to 1 and notifications 5 and 6 are
                    // cancelled, after the leave succeeds.
                    SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_CLUB_MATCH, 1);
                    SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_CLUB_CHAT, 1);


                    //已退出
                    ClubInfoAdapter clubAdapter = new ClubInfoAdapter(ClubUserListActivity.this);
                    clubAdapter.open();
                    // The club is marked as signed out and its cached members are cleared.
                    // clearAll is then called on the chat group store before the club screen opens
                    // and this one finishes.
                    clubAdapter.setSignOut(clubId);
                    clubAdapter.close();
                    dbUserInfoAdapter.open();
                    dbUserInfoAdapter.clearClubUsers(clubId);
                    dbUserInfoAdapter.close();
                    ClubChatGroupAdapter mClubChatAdapter = new ClubChatGroupAdapter(ClubUserListActivity.this);
                    mClubChatAdapter.open();
                    mClubChatAdapter.clearAll();
                    mClubChatAdapter.close();
                    Intent intent = new Intent(ClubUserListActivity.this, ClubActivity.class);
                    startActivity(intent);
                    ClubUserListActivity.this.finish();
                }
            }else if (msg.what == 1011 && msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
                UIHelper.showToast(ClubUserListActivity.this, R.string.network_disabled);
                if (mode == Constants.REQ_MODE_REFRESH) {
                    mRefresh.onHeaderRefreshComplete();
                } else if (mode == Constants.REQ_MODE_INCREASE) {
                    page.setPage(page.getPage() - 1);
                    mRefresh.onFooterRefreshComplete();
                }
            }
            super.handleMessage(msg);
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.view_head_back: {
                    // Back does not just finish this screen; it opens MainActivity on the
                    // "PUBLISH" tab and then finishes.
                    Intent intent = new Intent(ClubUserListActivity.this, MainActivity.class);
                    intent.putExtra("tab", "PUBLISH");
                    ClubUserListActivity.this.startActivity(intent);
                    ClubUserListActivity.this.finish();
                    break;
                }

                case R.id.near_item_head: {
                    // The avatar click carries the row's UserInfo, which getView sets as the
                    // avatar's tag, and opens that user's space with isClub set to true.
                    UserInfo userInfo = (UserInfo) v.getTag();
                    Intent intent2 = new Intent(ClubUserListActivity.this, UserSpaceActivity.class);
                    intent2.putExtra("userid", userInfo.getUserid());
                    intent2.putExtra("isClub", true);
                    ClubUserListActivity.this.startActivity(intent2);
                    break;
                }

                case R.id.bt_setting: {
                    Intent intent3 = new Intent(ClubUserListActivity.this, ClubSettingActivity.class);
                    intent3.putExtra("clubid", clubId);
                    ClubUserListActivity.this.startActivity(intent3);
                    break;
                }
            }
        }
    };

    public void loadmore() {
        // With everything loaded, the footer spinner is stopped right away, because no reply will
        // come to stop it.
        if (isLoadAll == true) {
            Toast.makeText(this, getString(R.string.msg_no_more_records), Toast.LENGTH_SHORT).show();
            mRefresh.onFooterRefreshComplete();
        } else {
            // The page number moves forward before the request is sent, and every failure path
            // moves it back. For example, page 3 becomes 4, and a failed load returns it to 3 so
            // the next pull asks for 4 again.
            page.setPage(page.getPage() + 1);
            requestUserListInClub(Constants.REQ_MODE_INCREASE);
        }
    }

    public void update() {
        // Pagination starts again at page 1 and the load-all flag is cleared, so a new filter or a
        // pull-down can load every page again.
        isCancled = false;
        isLoadAll = false;
        page.setPage(1);
        requestUserListInClub(Constants.REQ_MODE_REFRESH);
    }

    private void requestUserListInClub(int mode) {
        // The mode field is overwritten before sending, so if an earlier reply is still pending,
        // mHandler handles it under the new mode.
        this.mode = mode;
        final int seq = ++requestSeq;
        final int reqMode = mode;
        // Each request gets its own handler on mHandler's looper, which captures that request's
        // sequence number and mode. It runs on the same thread as mHandler, so reading requestSeq
        // and mode there needs no locking.
        Handler replyHandler = new Handler(mHandler.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only the reply to the newest request is forwarded. For example, if a refresh
                // sent as number 5 is followed by a load-more sent as number 6, the reply to 5 is
                // not forwarded.
                if (seq == requestSeq) {
                    mHandler.handleMessage(msg);
                } else if (reqMode != ClubUserListActivity.this.mode) {
                    if (reqMode == Constants.REQ_MODE_INCREASE) {
                        mRefresh.onFooterRefreshComplete();
                    } else {
                        mRefresh.onHeaderRefreshComplete();
                    }
                }
            }
        };
        ClubRequest clubReq = (ClubRequest) ApplicationContext.getBean("clubRequest");
        try {
            // The shared page object is passed along, so the page number the request asks for is
            // whatever loadmore or update has just set.
            clubReq.queryUserInSomeClub(clubId, sexFilter, 60L, page, replyHandler);
        } catch (NetworkException e) {
            // If the request cannot be sent, the same rollback runs as for a failed reply, so the
            // page number and spinners stay consistent.
            if (mode == Constants.REQ_MODE_REFRESH) {
                mRefresh.onHeaderRefreshComplete();
            } else if (mode == Constants.REQ_MODE_INCREASE) {
                page.setPage(page.getPage() - 1);
                mRefresh.onFooterRefreshComplete();
            }
            UIHelper.showToast(this, R.string.network_disabled);
        }
    }

    private class ClubUserAdapter extends ArrayAdapter<UserInfo> {

        private int resourceId;

        public ClubUserAdapter(Context context, int textViewResourceId, List<UserInfo> objects) {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are reused; every field below is written on each call so a recycled row
            // shows nothing left over from its previous user.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(resourceId, null);
            }

            AQuery aq = new AQuery(convertView);
            UserInfo userInfo = this.getItem(position);

            if (!StringUtility.isBlank(userInfo.getShead())) {
                String headImgUrl = FileUtility.getFileURL(userInfo.getShead(), 2);
                ImageView headView = aq.id(R.id.near_item_head).getImageView();
                ImageLoaderUtil.loadImageWithRound(headView, userInfo.getSex(), headImgUrl);
            } else {
                // With no head image the avatar is cleared, so a reused row does not keep the
                // previous user's picture.
                aq.id(R.id.near_item_head).getImageView().setImageDrawable(null);
            }

            aq.id(R.id.near_item_name).text(UserHelper.unicode2UTF(userInfo.getUsername()));
            // Sex 0 shows the girl icon; every other value, including any unknown one, shows the
            // boy icon.
            if (userInfo.getSex() == 0) {
                aq.id(R.id.near_item_sex).image(R.drawable.logo_girl);
            } else {
                aq.id(R.id.near_item_sex).image(R.drawable.logo_boy);
            }
            aq.id(R.id.near_item_head).tag(userInfo);
            aq.id(R.id.near_item_head).clicked(mClickListener);
            // The time shown is createtime, which toUsers filled with the member's sign-in time
            // rather than the time the account was created.
            aq.id(R.id.club_user_time).text(DateUtility.getDefineTime(userInfo.getCreatetime()));
            int age = UserHelper.getAge(userInfo.getBirthday());
            aq.id(R.id.near_item_age).text(String.valueOf(age));
            aq.id(R.id.near_item_sign).text(UserHelper.unicode2UTF(userInfo.getSign()));

            // The row's tag is what the item click listener reads to find which user was tapped.
            convertView.setTag(userInfo);

            return convertView;
        }
    }
}
