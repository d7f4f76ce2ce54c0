/*
 * Shows a paged, pull-to-refresh list of activities belonging to one user, by default the
 * signed-in user. A header pull resets to page 1 and a footer pull advances one page. Both set
 * isRefresh and then call initData, which sends the query. mHandler ends whichever spinner
 * isRefresh names, then builds the adapter or passes the page to updateData. On failure it steps
 * the page back so the next footer pull asks for the same page. Tapping a row opens the detail
 * screen with that row's ActivityInfo.
 */
package cn.tornenia.view.party;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.group.interf.GroupInitable;
import cn.tornenia.view.party.adapter.PartyAdapter;

import java.util.List;

public class PartyMineActivity extends BaseActivity implements GroupInitable,PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private PullToRefreshView pullToRefreshView;
    private ListView partyListview;
    /**
     * Page counter shared by the refresh callbacks, initData and mHandler. A header pull sets it
     * to 1, a footer pull adds 1, and a failed footer load subtracts 1.
     */
    private Pagination pagination = new Pagination();
    private PartyAdapter partyAdapter;
    /**
     * True for a header pull and false for a footer pull. mHandler reads it to pick the spinner to
     * close and passes it to updateData.
     */
    private boolean isRefresh = true;
    private ActivityRequest activityRequest = (ActivityRequest) ApplicationContext.getBean("activityRequest");
    private long userid=0L;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_mine);
        // Falls back to the signed-in user's id, so a missing "tuserid" extra lists the viewer's
        // own activities.
        userid = getIntent().getLongExtra("tuserid", SysInfo.getUserid());
        LogUtil.debug("PartyMineActivity","\u4f20\u8fc7\u6765\u7684userid==="+userid);
        initView();
        // The title is swapped only when viewing someone else's list.
        if (userid != SysInfo.getUserid()) {
            TextView titleText = (TextView) findViewById(R.id.view_head_title);
            titleText.setText(getString(R.string.the_party));
        }
        // This must follow initView, because pullToRefreshView is assigned there.
        pullToRefreshView.setRefreshing();
    }

    /**
     * Despite its name this sends the network request. If sending throws, the spinner is closed
     * and a footer load's page increment is undone, so page 3 goes to 4 and back to 3.
     */
    @Override
    public void initData() {
        try {
            activityRequest.queryUserActivityList(userid, pagination, mHandler);
        } catch (NetworkException e) {
            e.printStackTrace();
            if (isRefresh)
                pullToRefreshView.onHeaderRefreshComplete();
            else {
                pullToRefreshView.onFooterRefreshComplete();
                pagination.setPage(pagination.getPage() - 1);
            }
        }
    }

    @Override
    public void initView() {
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_party_mine_refresh);
        pullToRefreshView.setLocationNeed(false);
        partyListview = (ListView) findViewById(R.id.party_mine_listview);
        // Listeners are wired from initView, so onCreate does not call setListener itself.
        setListener();

    }

    @Override
    public void setListener() {
        pullToRefreshView.setOnFooterRefreshListener(this);
        pullToRefreshView.setOnHeaderRefreshListener(this);

        partyListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                LogUtil.debug("setListener",
                        "setListener>>>>>>>>>>>>>>>>.." + position);
                ActivityInfo activityInfo = (ActivityInfo)partyAdapter.getItem(position);
                Intent intent = new Intent(PartyMineActivity.this, PartyDetailActivity.class);
                // The whole ActivityInfo object travels under the "activityid" key. putExtra only
                // accepts it because it is Serializable or Parcelable.
                intent.putExtra("activityid", activityInfo);
                startActivity(intent);

            }
        });
        findViewById(R.id.view_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The spinner is closed before the result is checked, so it stops on both success and
            // failure.
            if (isRefresh)
                pullToRefreshView.onHeaderRefreshComplete();
            else
                pullToRefreshView.onFooterRefreshComplete();
            int doneCode = msg.arg1;

            if (doneCode == Constants.DONECODE_SUCCESS) {
                if (msg.what == Command.ID_queryUserActivityList) {
                    List<ActivityInfo> activityList = (List<ActivityInfo>) msg.obj;
                    // The first successful reply builds the adapter from that page. Later replies
                    // go through updateData together with isRefresh.
                    if (partyAdapter == null) {
                        partyAdapter = new PartyAdapter(PartyMineActivity.this,activityList);
                        partyListview.setAdapter(partyAdapter);
                    } else {
                        partyAdapter.updateData(isRefresh, activityList);
                    }
                }
            } else {
                LogUtil.error("PartyMineActivity", "\u8bf7\u6c42\u51fa\u9519");
                // Only footer loads roll back, since a header load always restarts at page 1.
                if (!isRefresh)
                    pagination.setPage(pagination.getPage() - 1);
                UIHelper.showToast(getApplicationContext(), R.string.service_busy);
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        isRefresh = false;
        // The page is advanced before the request, so both failure paths must undo it.
        pagination.setPage(pagination.getPage() + 1);
        initData();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        isRefresh = true;
        pagination.setPage(1);
        initData();
    }
}
