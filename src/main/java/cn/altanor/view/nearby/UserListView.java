/*
 * Shows a pageable list of nearby users inside a LinearLayout. On construction it fills the list
 * from the local database cache. After that, header pulls, location updates and filter changes
 * call update() to fetch page 1, and footer pulls call loadmore() for the next page. Each request
 * goes through LocationRequest with mHandler as the callback, and the handler replaces or appends
 * rows depending on mode, rewrites the cached nearby users and saves the sex filter. The fields
 * mode, page and isLoadAll are shared between the request methods and the handler, so mode and
 * page must be set before requestPersonNearbyData runs.
 */
package cn.altanor.view.nearby;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.Pagination;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.DateUtility;
import cn.altanor.common.util.FileUtility;
import cn.altanor.common.util.ImageLoaderUtil;
import cn.altanor.common.util.LocationUtility;
import cn.altanor.common.util.SharedPreferencesUtility;
import cn.altanor.common.util.StringUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.common.util.UserHelper;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.entity.UserInfo;
import cn.altanor.entity.UserLocation;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.LocationRequest;
import cn.altanor.view.ChatActivity;
import cn.altanor.view.component.PullToRefreshView;
import cn.altanor.view.myview.UserSpaceActivity;
import cn.tornenia.party.R;

import com.amap.api.location.AMapLocation;
import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

/**
 * @summary 附近的人
 */
public class UserListView extends LinearLayout {
    private final String Tag = "UserListView";

    /**
     * Backing list shared with mUserListAdapter; it is changed in place and followed by
     * notifyDataSetChanged, and never reassigned after initView, so the adapter keeps seeing it.
     */
    private List<UserInfo> mListItems;
    private ListView mListView = null;
    private PullToRefreshView mRefresh;
    private UserListAdapter mUserListAdapter;
    private UserInfoAdapter mdbuserInfoAdapter;

    /**
     * The page number is reset to 1 on refresh and stepped up by one for each load-more.
     */
    private Pagination page = new Pagination(10, 1);
    /**
     * Tells the handler whether a response replaces the list (refresh) or appends to it
     * (increase), and which pull indicator to close.
     */
    private int mode = Constants.REQ_MODE_REFRESH;
    private boolean isLoadAll = false; //加载全部用户的标志
    private boolean isCancled = false;

    private AQuery aq;
    private Context mContext;

    /**
     * Values 0, 1 and 2 match the analytics events in onRefresh(int); it is read from preferences
     * in initData and written back only after a successful response.
     */
    private int userFilterType = 2; //选择男或女

    public UserListView(Context context) {
        super(context);
        // Inflates the layout directly into this view, so findViewById in initView finds the list
        // and the pull wrapper.
        LayoutInflater.from(context).inflate(R.layout.view_nearby, this, true);
        aq = new AQuery(mContext);
        this.mContext = context;
        // initView must run before initData, because initData fills mListItems and notifies
        // mUserListAdapter, and both are created in initView.
        initView();
        initData();
    }

    private void initView() {
        mListItems = new LinkedList<UserInfo>();
        mListView = (ListView) findViewById(R.id.near_person_list);
        mUserListAdapter = new UserListAdapter(mContext, R.layout.activity_near_list_item, mListItems);
        mListView.setAdapter(mUserListAdapter);
        mListView.setOnItemClickListener(personClickListener);

        mRefresh = (PullToRefreshView) findViewById(R.id.pullDownWrap);
        mRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                update();
            }
        });
        mRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                //下载更多数据
                loadmore();
            }
        });

        // A new location triggers a full refresh from page 1, so results and distances follow the
        // new position.
        mRefresh.setLocationListener(new PullToRefreshView.OnUpdateLocationListener() {
                    @Override
                    public void onLocation(AMapLocation location) {
                        update();
                    }
                }
        );

    }

    private void initData() {
        // Defaults to 2 when no filter has been stored.
        userFilterType = SharedPreferencesUtility.getInt(Constants.PREFERENCES_ITEM_USER_FILTER_BY_SEX, 2);

        mdbuserInfoAdapter = new UserInfoAdapter(mContext);
        mdbuserInfoAdapter.open();
        // Shows the cached nearby users for the stored filter before any network request; if the
        // cache is empty, the list stays empty and onRefresh() will fetch.
        List<UserInfo> items = mdbuserInfoAdapter.queryUsersNearby(userFilterType);
        mdbuserInfoAdapter.close();
        mListItems.clear();
        mListItems.addAll(items);
        mUserListAdapter.notifyDataSetChanged();


        this.isCancled = false;
        this.isLoadAll = false;
    }

    /** 点击列表项：好友进入聊天，否则进入个人空间 */
    private AdapterView.OnItemClickListener personClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getView sets each row's tag to its UserInfo, so this is the user shown in the tapped
            // row.
            UserInfo p = (UserInfo) view.getTag();
            Intent intent = new Intent();

            mdbuserInfoAdapter.open();
            // Friendship is checked in the local database against the logged-in user's id.
            boolean isFriend = mdbuserInfoAdapter.isFriend(p.getUserid(), SysInfo.getUserid());
            mdbuserInfoAdapter.close();

            if (isFriend) {
                intent.setClass(mContext, ChatActivity.class);
                intent.putExtra("buddyid", p.getUserid());
                intent.putExtra("buddyname", p.getUsername());
                intent.putExtra("SRC", 0);
            } else {
                intent.setClass(mContext, UserSpaceActivity.class);
                intent.putExtra("userid", p.getUserid());
                intent.putExtra("isClub", false);
            }
            mContext.startActivity(intent);
        }
    };

    /**
     * Logs an analytics event for filter 0, 1 or 2 (other values log nothing), then reloads from
     * page 1 with the new filter.
     */
    public void onRefresh(int filterSex) {
        if (filterSex == 0) {
            MobclickAgent.onEvent(mContext, "Event_SelectNearFemale");
        } else if (filterSex == 1) {
            MobclickAgent.onEvent(mContext, "Event_SelectNearMale");
        } else if (filterSex == 2) {
            MobclickAgent.onEvent(mContext, "Event_SelectNearAll");
        }
        userFilterType = filterSex;
        update();
    }

    /**
     * Fetches only when the list is empty, so rows already shown from the cache or an earlier load
     * are kept.
     */
    public void onRefresh() {
        if (mListItems.size() == 0) {
            mode = Constants.REQ_MODE_REFRESH;
            mRefresh.setRefreshing();
            page.setPage(1);
            requestPersonNearbyData();
        }
    }

    /**
     * Once the handler has seen a short page, isLoadAll stops further requests and only closes the
     * footer with a toast. Otherwise the page is advanced before the request, e.g. from 2 to 3,
     * and it is rolled back on a network failure.
     */
    public void loadmore() {
        if (this.isLoadAll) {
            Toast.makeText(mContext, mContext.getString(R.string.msg_no_more_records), Toast.LENGTH_SHORT).show();
            mRefresh.onFooterRefreshComplete();
            return;
        }
        mode = Constants.REQ_MODE_INCREASE;
        page.setPage(page.getPage() + 1);
        requestPersonNearbyData();
    }

    /**
     * Resets paging and both flags, so the next response replaces the list and load-more works
     * again.
     */
    public void update() {
        mode = Constants.REQ_MODE_REFRESH;
        isCancled = false;
        isLoadAll = false;
        page.setPage(1);
        requestPersonNearbyData();
    }

    /**
     * Queries with the last known location, the current page and the filter, and the result
     * arrives later on mHandler. A thrown NetworkException is handled like a failure message: the
     * matching indicator is closed and, for load-more, the page step is undone so a retry asks for
     * the same page.
     */
    private void requestPersonNearbyData() {
        LocationRequest LocReq = (LocationRequest) ApplicationContext.getBean("locationRequest");
        UserLocation userLoc = UserHelper.getUserLocation(SysInfo.getLastLocation());
        try {
            LocReq.queryUserListNearby(userLoc, page, userFilterType, 0, mHandler);
        } catch (NetworkException e) {
            UIHelper.showToast(mContext, R.string.network_disabled);
            if (mode == Constants.REQ_MODE_REFRESH) {
                mRefresh.onHeaderRefreshComplete();
            } else if (mode == Constants.REQ_MODE_INCREASE) {
                page.setPage(page.getPage() - 1);
                mRefresh.onFooterRefreshComplete();
            }
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 10302：附近用户列表返回；1011：请求失败
            if (msg.what == 10302 && !isCancled) {
                List<UserInfo> userList = (List<UserInfo>) msg.obj;

                // The filter is saved only once a response arrives, so the next initData loads the
                // cache for the filter that was last fetched.
                SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_USER_FILTER_BY_SEX, userFilterType);

                mdbuserInfoAdapter.open();
                // A refresh clears both the shown list and the database cache before the new batch
                // is added.
                if (mode == Constants.REQ_MODE_REFRESH) {
                    mListItems.clear();
                    mdbuserInfoAdapter.clearUsersNearby();
                    mRefresh.onHeaderRefreshComplete();
                } else if (mode == Constants.REQ_MODE_INCREASE) {
                    mRefresh.onFooterRefreshComplete();
                }
                mdbuserInfoAdapter.close();

                // The batch is saved in both modes, so after several load-mores the cache holds
                // every loaded page.
                mdbuserInfoAdapter.saveUsersNearby(userList);

                mListItems.addAll(userList);
                mUserListAdapter.notifyDataSetChanged();

                // A batch smaller than the page count means there are no more pages. For example,
                // with a count of 10, a batch of 7 sets isLoadAll.
                if (userList.size() < page.getCount()) {
                    isLoadAll = true;
                    mode = Constants.REQ_MODE_INCREASE;
                }
            } else if (msg.what == 1011 && msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
                UIHelper.showToast(mContext, R.string.network_disabled);
                if (mode == Constants.REQ_MODE_REFRESH) {
                    mRefresh.onHeaderRefreshComplete();
                } else if (mode == Constants.REQ_MODE_INCREASE) {
                    // Undo the page step from loadmore so the next pull retries the same page.
                    page.setPage(page.getPage() - 1);
                    mRefresh.onFooterRefreshComplete();
                }
            }
            super.handleMessage(msg);
        }
    };

    /** user列表的Adpater */
    private class UserListAdapter extends ArrayAdapter<UserInfo> {

        private int resourceId;
        private AQuery aq;

        public UserListAdapter(Context context, int textViewResourceId, List<UserInfo> objects) {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused, so every field below is rewritten to keep no value from
            // the previous user.
            if (null == convertView) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.activity_near_list_item, null);
            }


            aq = new AQuery(convertView);
            UserInfo userInfo = getItem(position);
            // With an avatar key, the image is loaded as a round picture from the derived URL.
            // Without one, the image is cleared and only the default background shows.
            if (!StringUtility.isBlank(userInfo.getShead())) {
                String headImgUrl = FileUtility.getFileURL(userInfo.getShead(), 2);
                ImageView headView = aq.id(R.id.near_item_head).getImageView();
                // The avatar carries its UserInfo as its tag, so mClickListener can open that
                // user's space.
                headView.setTag(userInfo);
                headView.setOnClickListener(mClickListener);
                Log.e("headView", "headView sex>>>" + userInfo.getSex() + ":::" + userInfo.getUserid());
                // User id 10000 has its sex set to 2 before the image loads. This changes the
                // stored UserInfo, so the sex icon below shows the male logo.
                if (userInfo.getUserid() == 10000L) {
                    userInfo.setSex(2);
                }
                headView.setBackgroundResource(R.drawable.mypic);
                ImageLoaderUtil.loadImageWithRound(headView, userInfo.getSex(), headImgUrl);
            } else {
                ImageView headView = aq.id(R.id.near_item_head).getImageView();
                headView.setTag(userInfo);
                headView.setOnClickListener(mClickListener);
                headView.setImageDrawable(null);
                headView.setBackgroundResource(R.drawable.mypic);
            }
            if (userInfo.getUsername() != null) {
                aq.id(R.id.near_item_name).text(UserHelper.unicode2UTF(userInfo.getUsername()));
            } else {
                aq.id(R.id.near_item_name).text("");
            }
            /** 0:女的   其他:男的 */
            if (userInfo.getSex() == 0) {
                aq.id(R.id.near_item_sex).image(R.drawable.logo_girl);
            } else {
                aq.id(R.id.near_item_sex).image(R.drawable.logo_boy);
            }
            //人的年龄
            if (StringUtility.isNotBlank(userInfo.getBirthday())) {
                // Age is computed from the birthday string; a blank birthday shows a fixed
                // placeholder text.
                aq.id(R.id.near_item_age).text(String.valueOf(UserHelper.getAge(userInfo.getBirthday())));
            } else {
                aq.id(R.id.near_item_age).text("没有年龄");
            }
            //距离
            String dis = LocationUtility.getDefineDistance(SysInfo.getLastLocation().getLongitude(), SysInfo.getLastLocation().getLatitude(), userInfo.getLng(), userInfo.getLat());
            aq.id(R.id.near_item_distance).text(dis);
            //时间
            String timeStr = DateUtility.getDefineTimeInUserBy(userInfo.getCreatetime());
            aq.id(R.id.user_time).text(timeStr);

            aq.id(R.id.near_item_sign).text(UserHelper.unicode2UTF(userInfo.getSign()));

            // personClickListener reads this tag to find the clicked user.
            convertView.setTag(userInfo);
            return convertView;
        }
    }

    private void gotoUserSpace(long tuserid) {
        Intent intent = new Intent();
        intent.setClass(mContext, UserSpaceActivity.class);
        intent.putExtra("userid", tuserid);
        intent.putExtra("isClub", false);
        mContext.startActivity(intent);
    }

    /**
     * Only the avatar id is handled; clicks on other views do nothing.
     */
    private OnClickListener mClickListener = new OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.near_item_head:
                    UserInfo u = (UserInfo) v.getTag();
                    gotoUserSpace(u.getUserid());
                    break;
            }
        }
    };
}
