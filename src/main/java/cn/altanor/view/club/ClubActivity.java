/*
 * Shows nearby clubs in a swipeable, pull-to-refresh list. It first fills the list from the local
 * club table, then asks the server for pages of clubs near the last known location.
 * requestSambarData sets the page number for a mode and sends the query. Replies arrive in
 * mHandler, which uses the shared refreshMode field to choose between replacing and appending,
 * both in mListItems and in the local table. A short page marks the list as fully loaded. Tapping
 * a row opens the club match screen only when the club is within 3 km, and an animated hint shown
 * once teaches the swipe gesture.
 */
package cn.altanor.view.club;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.Pagination;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.LocationUtility;
import cn.altanor.common.util.SharedPreferencesUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.common.util.UserHelper;
import cn.altanor.db.ClubInfoAdapter;
import cn.altanor.entity.ClubInfo;
import cn.altanor.entity.UserLocation;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.LocationRequest;
import cn.altanor.view.BaseActivity;
import cn.altanor.view.MainActivity;
import cn.altanor.view.component.PullToRefreshView;
import cn.tornenia.party.R;

import com.amap.api.location.AMapLocation;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ClubActivity extends BaseActivity {
    private final String Tag = "ClubActivity";
    private ImageView mlearn_swipe_club;
    private SwipeListView mSwipeListView;
    private SameBarAdapter mSameBarAdapter;
    /**
     * The same list instance is handed to SameBarAdapter in initView, so it is changed in place
     * and followed by notifyDataSetChanged, never replaced.
     */
    private List<ClubInfo> mListItems; // 列表显示的集合
    private PullToRefreshView mPullToRefreshView;
    /**
     * Paging state shared by requests and the reply handler: the page number is reset to 1 on
     * refresh and stepped on load-more, and getCount() is compared with each reply's size.
     */
    private Pagination page = new Pagination(10, 1);
    /**
     * Read by mHandler when a reply arrives to decide between replacing and appending, so it must
     * match the mode of the request that was sent; requestSambarData's parameter shadows it.
     */
    private int refreshMode = Constants.REQ_MODE_REFRESH;
    /**
     * Once true, footer pulls only show a toast; it is cleared only when the pull view reports a
     * new location.
     */
    private boolean isLoadAll = false;
    private LocationRequest LocReq = (LocationRequest) ApplicationContext.getBean("locationRequest");
    /**
     * Local club table, opened and closed around every query or write.
     */
    private ClubInfoAdapter clubInfoAdapter = new ClubInfoAdapter(this);
    private RelativeLayout mNo_mathch_ui;

    /**
     * Must stay public and keep this name, because initView binds the four buttons to it by the
     * string "menuClicked".
     */
    public void menuClicked(View btn) { // 跳转
        switch (btn.getId()) {
            case R.id.view_head_back:
                // 发布活动
                Intent intent_publick = new Intent(ClubActivity.this, MainActivity.class);
                intent_publick.putExtra("tab", "PUBLISH");
                startActivity(intent_publick);
                break;
            case R.id.btn_find_nearby:// 附近的人
                Intent intent_head1 = new Intent(ClubActivity.this, MainActivity.class);
                intent_head1.putExtra("tab", "HOME");
                // subTab picks which HOME sub-page opens: 0 here for nearby people, 1 below for
                // nearby posts.
                intent_head1.putExtra("subTab", 0);
                startActivity(intent_head1);
                break;
            case R.id.btn_find_dynamic:// 附近的动态
                Intent intent_head0 = new Intent(ClubActivity.this, MainActivity.class);
                intent_head0.putExtra("tab", "HOME");
                intent_head0.putExtra("subTab", 1);
                startActivity(intent_head0);
                break;
            case R.id.btn_colse:
                finish();
                break;
        }
    }

    /** 列表项依次使用的背景颜色 ***/
    private int[] mFrontBgList = {R.color.bar_1, R.color.bar_2, R.color.bar_3, R.color.bar_4, R.color.bar_5,
            R.color.bar_6, R.color.bar_7, R.color.bar_8,};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_samebar);
        // initView must run first: it creates mListItems, mSameBarAdapter and the pull view, and
        // loadlocalData uses all three.
        initView();
        initData();
        learnSwipeClub();// 学习同好滑动
    }

    /***** 学习滑动界面 ****/
    private void learnSwipeClub() {
        // The flag is set either when the hint animation ends or on the first touch anywhere (see
        // dispatchTouchEvent), so the hint shows at most until one of those happens.
        boolean isLearnedSignClub = SharedPreferencesUtility.getBoolean("learn_swipe_club", false);
        if (!isLearnedSignClub) {
            mlearn_swipe_club.setVisibility(View.VISIBLE);// 显示滑动提示
            // Moves the hint down by 10 pixels; with a repeat count of 10 it plays 11 times at 500
            // ms each, about 5.5 s in total.
            TranslateAnimation mlearnAction = new TranslateAnimation(0f, 0f, 0f, 10f);
            mlearnAction.setDuration(500);
            mlearnAction.setRepeatCount(10);
            mlearn_swipe_club.startAnimation(mlearnAction);
            mlearnAction.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hides the hint and stores the flag so later launches skip it.
                    mlearn_swipe_club.setVisibility(View.GONE);
                    SharedPreferencesUtility.putBoolean("learn_swipe_club", true);
                }
            });
        }
    }

    private void initData() {
        loadlocalData();
    }

    private void initView() {
        mlearn_swipe_club = ((ImageView) findViewById(R.id.learn_swipe_club));
        mNo_mathch_ui = (RelativeLayout) findViewById(R.id.no_mathch_ui);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_club_refresh);
        mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A header pull only selects refresh mode; the request itself is sent from
                // onLocation once the pull view delivers a location.
                refreshMode = Constants.REQ_MODE_REFRESH;
            }
        });
        mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // With everything loaded, the footer indicator is closed at once, so no request is
                // made and the page number stays put.
                if (isLoadAll) {
                    Toast.makeText(ClubActivity.this, getString(R.string.msg_no_more_records), Toast.LENGTH_SHORT)
                            .show();
                    mPullToRefreshView.onFooterRefreshComplete();
                } else {
                    refreshMode = Constants.REQ_MODE_INCREASE; // 底部
                    requestSambarData(refreshMode);
                }
            }
        });
        mPullToRefreshView.setLocationListener(new PullToRefreshView.OnUpdateLocationListener() {
            @Override
            public void onLocation(AMapLocation aMapLocation) {
                // A location update clears the end-of-list flag and requests again in whatever
                // mode the last pull set, so after a header pull this fetches page 1.
                isLoadAll = false;
                requestSambarData(refreshMode);
            }
        });
        mSwipeListView = (SwipeListView) findViewById(R.id.samebar_listview);
        mListItems = new ArrayList<ClubInfo>();
        mSameBarAdapter = new SameBarAdapter(this, R.layout.activity_samebar_list_item, mListItems);
        // Tapping either the front or the back of a row enters that club.
        mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                enterClub(position);
            }

            @Override
            public void onOpened(int position, boolean toRight) {
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
            }

            @Override
            public void onListChanged() {
            }

            @Override
            public void onMove(int position, float x) {
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
            }

            @Override
            public void onStartClose(int position, boolean right) {
            }

            @Override
            public void onClickBackView(int position) {
                enterClub(position);
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
                // Positions arrive highest first, so removing them in order leaves lower indexes
                // valid; for [5, 2], removing 5 does not shift item 2.
                for (int position : reverseSortedPositions) {
                    mListItems.remove(position);
                }
                mSameBarAdapter.notifyDataSetChanged();
            }
        });
        mSwipeListView.setAdapter(mSameBarAdapter);
        mSwipeListView.setSwipeMode(1);
        mSwipeListView.setOffsetLeft(40);
        mSwipeListView.setOffsetRight(40);

        // AQuery binds each click by method name through reflection, which is why menuClicked must
        // be public.
        aq.id(R.id.view_head_back).clicked(this, "menuClicked");
        aq.id(R.id.btn_colse).clicked(this, "menuClicked");// 关闭
        aq.id(R.id.btn_find_nearby).clicked(this, "menuClicked");// 附近的人
        aq.id(R.id.btn_find_dynamic).clicked(this, "menuClicked");// 附近的动态
    }

    private void loadlocalData() {
        // Cached clubs are shown immediately, before the server answers.
        clubInfoAdapter.open();

        List<ClubInfo> items = clubInfoAdapter.queryClubInfoList();// 获取本地数据
        clubInfoAdapter.close();
        mListItems.clear();
        mListItems.addAll(items);
        mSameBarAdapter.notifyDataSetChanged();
        // 加载数据
        mPullToRefreshView.setRefreshing();
        // refreshMode is not set here; it is still REFRESH from its initializer, so the first
        // reply replaces the cached rows.
        requestSambarData(Constants.REQ_MODE_REFRESH);// 获取服务器数据
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // 数据回掉消息类型
            if (msg.what == 10303) {
                int doneCode = msg.arg1;
                if (doneCode == 0) {
                    @SuppressWarnings("unchecked")
                    List<ClubInfo> clubs = (List<ClubInfo>) msg.obj;
                    // On refresh, both the on-screen list and the local table are cleared, so the
                    // table mirrors the newest first page; on load-more the page is appended to
                    // both.
                    if (refreshMode == Constants.REQ_MODE_REFRESH) {
                        mListItems.clear();
                        clubInfoAdapter.open();
                        clubInfoAdapter.clearClubsNearby();
                        clubInfoAdapter.saveClubsNearby(clubs);
                        clubInfoAdapter.close();
                        mPullToRefreshView.onHeaderRefreshComplete();
                        Log.i(Tag, "REQ_MODE_REFRESH");
                    } else if (refreshMode == Constants.REQ_MODE_INCREASE) {
                        clubInfoAdapter.open();
                        clubInfoAdapter.saveClubsNearby(clubs);
                        clubInfoAdapter.close();
                        mPullToRefreshView.onFooterRefreshComplete();
                        Log.i(Tag, "REQ_MODE_INCREASE");
                    }
                    mListItems.addAll(clubs);
                    mSameBarAdapter.notifyDataSetChanged();
                    // isLoadAll is set when the returned page holds fewer items than page.getCount().
                    // It is cleared only on a location update.
                    if (clubs.size() < page.getCount()) {
                        // With a page count of 10, a reply of 7 clubs sets this; a reply of
                        // exactly 10 does not, so the next footer pull sends one more request.
                        isLoadAll = true;
                    }
                }
            }
            // 如果是网络连接异常
            else if (msg.what == 1011 && msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
                UIHelper.showToast(ClubActivity.this, R.string.network_disabled);
                if (refreshMode == Constants.REQ_MODE_REFRESH) {
                    mPullToRefreshView.onHeaderRefreshComplete();
                } else if (refreshMode == Constants.REQ_MODE_INCREASE) {
                    mPullToRefreshView.onFooterRefreshComplete();
                }
            }
            super.handleMessage(msg);
        }

        ;
    };

    /** Dispatch incoming touch events. */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any first touch anywhere in the activity counts as having learned the swipe, so the hint
        // is stopped and hidden even mid-animation.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            SharedPreferencesUtility.putBoolean("learn_swipe_club", true); // 标记已学习滑动
            // clearAnimation stops the running hint; the later onAnimationEnd writes the same flag
            // again, which is harmless.
            mlearn_swipe_club.clearAnimation();
            mlearn_swipe_club.setVisibility(View.GONE);
        }
        return super.dispatchTouchEvent(ev);
    }

    /******* 进入俱乐部 ******/
    private void enterClub(int positon) {
        ClubInfo club = mListItems.get(positon);
        // Assumes SysInfo already has a last location, because its coordinates are read without a
        // check.
        Location loc = SysInfo.getLastLocation();
        double dis = LocationUtility.getDistanceBetweenTwoPoint(loc.getLongitude(), loc.getLatitude(), club.getLng(),
                club.getLat());
        int tdis;
        // The distance is divided by 1000 to get kilometres. Up to 3000 it is rounded down and
        // above that it is rounded up, so 2999 gives 2 and 3000 gives 3, both allowed, while 3001
        // gives ceil(3.001) = 4 and is refused.
        if (dis <= 3000) {
            tdis = (int) Math.floor(dis / 1000);
        } else {
            tdis = (int) Math.ceil(dis / 1000);
        }
        if (tdis > 3) {// 大于3公里
            UIHelper.showToast(ClubActivity.this, getString(R.string.lb_club_beyond_3km));
        } else {
            // 跳转
            gotoClub(club.getClubid(), club.getClubname());
        }
    }

    /**
     * Passes the club's id and name as the extras "clubid" and "clubname", then finishes, so this
     * list is not left below the club screen.
     */
    private void gotoClub(long clubId, String clubName) {
        Intent intent = new Intent();
        intent.setClass(this, ClubMatchActivity.class);
        intent.putExtra("clubid", clubId);
        intent.putExtra("clubname", clubName);
        startActivity(intent);
        finish();
    }

    /*** 加载了数据 ***/
    private void requestSambarData(int refreshMode) {
        if (refreshMode == Constants.REQ_MODE_REFRESH) {
            page.setPage(1);
        } else if (refreshMode == Constants.REQ_MODE_INCREASE) {
            page.setPage(page.getPage() + 1);
        }
        UserLocation userLocation = UserHelper.getUserLocation(SysInfo.getLastLocation());
        try {
            // The reply comes back asynchronously through mHandler, which reads the refreshMode
            // field rather than this parameter.
            LocReq.queryClubListNearBy(userLocation, page, mHandler);
        } catch (NetworkException e) {
            // On a send failure, the indicator for this mode is closed, so the pull view does
            // not keep spinning, and an unsent page is stepped back.
            if (refreshMode == Constants.REQ_MODE_REFRESH) {
                mPullToRefreshView.onHeaderRefreshComplete();
            } else if (refreshMode == Constants.REQ_MODE_INCREASE) {
                page.setPage(page.getPage() - 1);
                mPullToRefreshView.onFooterRefreshComplete();
            }
            UIHelper.showToast(this, R.string.network_disabled);
        }
    }

    /** 同好适配器 */
    private class SameBarAdapter extends ArrayAdapter<ClubInfo> {
        private Context context; // 声明上下文对象
        private int resourceId;

        /**** 自定义SamebarAdapter ***/
        public SameBarAdapter(Context context, int resource, List<ClubInfo> objects) {
            super(context, resource, objects);
            resourceId = resource;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {// 如果缓存为空,就新从布局中加载
                // Inflating with a null parent attaches nothing; the list view adds the returned
                // view itself.
                convertView = LayoutInflater.from(context).inflate(resourceId, null);
                viewHolder = new ViewHolder();
                // 找到每一个控件
                viewHolder.frontBgLayout = (RelativeLayout) convertView.findViewById(R.id.front);
                viewHolder.clubname = (TextView) convertView.findViewById(R.id.club_name);// 俱乐部的名称
                viewHolder.clubdistance = (TextView) convertView.findViewById(R.id.club_distance);
                viewHolder.signin_count = (TextView) convertView.findViewById(R.id.signin_count);
                viewHolder.match_success_count = (TextView) convertView.findViewById(R.id.match_success_count);
                viewHolder.dasan_success_count = (TextView) convertView.findViewById(R.id.dasan_success_count);
                viewHolder.sum_dashan_success_count = (TextView) convertView.findViewById(R.id.sum_dashan_success_count); // 搭讪
                viewHolder.sum_sigin_success_count = (TextView) convertView.findViewById(R.id.sum_signin_count);
                viewHolder.sum_match_success_count = (TextView) convertView.findViewById(R.id.sum_match_succcess_count);
                // The tag lets a recycled convertView return its holder without repeating the
                // findViewById lookups.
                convertView.setTag(viewHolder);
            } else {// 否则复用缓存的viewholder对象
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // 找到当前的俱乐部信息
            ClubInfo clubInfo_item = mListItems.get(position);
            // 设置每个item的颜色
            int currColor = mFrontBgList[position % mFrontBgList.length];
            viewHolder.frontBgLayout.setBackgroundResource(currColor);// 每条数据设置每条不同的颜色

            if (clubInfo_item.getClubname() != null)// 设置俱乐部名称
                viewHolder.clubname.setText(clubInfo_item.getClubname());

            // The distance is recomputed for every bound row from the current last location, so
            // values shift as the location updates.
            Location loc = SysInfo.getLastLocation();
            double dis = LocationUtility.getDistanceBetweenTwoPoint(loc.getLongitude(), loc.getLatitude(),
                    clubInfo_item.getLng(), clubInfo_item.getLat());
            String distance = LocationUtility.formatDistance(dis);
            if (distance != null)// 设置到俱乐部的距离
                viewHolder.clubdistance.setText(distance);
            // Appending "" turns each count into text, so setText does not take it as a string
            // resource id when the getter returns an int.
            viewHolder.signin_count.setText(clubInfo_item.getSigninnow() + "");// 当前签到的人数
            viewHolder.match_success_count.setText(clubInfo_item.getMatched() + "");// 当前匹配成功
            viewHolder.dasan_success_count.setText(clubInfo_item.getSaysth() + "");// 当前搭讪成功
            viewHolder.sum_dashan_success_count.setText(clubInfo_item.getSaysthmore() + ""); // 搭讪
            viewHolder.sum_sigin_success_count.setText(clubInfo_item.getSigninmore() + "");// 签到
            viewHolder.sum_match_success_count.setText(clubInfo_item.getMatchedmore() + "");// 匹配
            viewHolder.clubInfo = clubInfo_item;
            return convertView;
        }

        /******** 缓存模板 ***/
        class ViewHolder {
            /**
             * Holds the child views found once per inflated row, along with the club last bound to
             * it.
             */
            ClubInfo clubInfo;
            RelativeLayout frontBgLayout; // 整个layout
            TextView clubname = null; // 俱乐部的名字
            TextView clubdistance = null; // 俱乐部的距离
            TextView signin_count;// 签到人数
            TextView match_success_count;// 匹配成功人数
            TextView dasan_success_count;// 搭讪成功人数
            TextView sum_dashan_success_count;// 上次搭讪成功
            TextView sum_sigin_success_count;// 上次签到
            TextView sum_match_success_count;// 上次匹配成功
        }
    }
}
