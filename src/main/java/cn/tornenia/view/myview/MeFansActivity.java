/*
 * Shows either the attention list or the fans list of the user named by the tuserid extra, as two
 * tabs with pull-to-refresh paging. The which_in extra chooses either one fixed list under a title
 * or both tabs with a selector, and the choice is made by calling performClick on a tab view. Each
 * tab builds its adapter on its first click and loads it. Fans and another user's attentions come
 * page by page from IMRequest, while the viewer's own attentions are read from the local database
 * and reread after querySelfAttentionList succeeds. Every reply arrives on mHandler, and
 * selectRadionBtn and isRefresh decide which list and which kind of load it belongs to.
 */
package cn.tornenia.view.myview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.AttentionInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.contact.adpter.UserAttentionAdapter;
import cn.tornenia.view.contact.adpter.UserFansAdapter;

import java.util.ArrayList;
import java.util.List;

public class MeFansActivity extends BaseActivity {
	private PullToRefreshView pull_att_refresh, pull_fan_refresh;
	private View attention;
	private View fans;
	private UserAttentionAdapter userAttentionAdapter;
	private UserFansAdapter userFansAdapter;
	private ListView attentionListview, fansListview;
	/**
	 * Values accepted in the which_in extra; ALL is used when the extra is absent.
	 */
	private static final int ONLY_FANS = 1;
	private static final int ONLY_ATTENTIONS = 2;
	private static final int ALL = 3;
	private final String tag = "MeFansActivity";

	/**
	 * Marks the active tab. The refresh listeners, the item click listener and onResume all branch
	 * on it.
	 */
	private final int RB_ATTENTION = 101;
	private final int RB_FANS = 102;
	private int selectRadionBtn = RB_ATTENTION;

	/**
	 * Each list has its own page cursor, so paging one list does not move the other.
	 */
	private Pagination mattPage = new Pagination();
	private Pagination mfanPage = new Pagination();
	private long tuserid;
	private UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(this);
	private IMRequest imReq = (IMRequest) ApplicationContext.getBean("imRequest");
	Boolean isFans;
	/**
	 * true for a pull from the top and false for a pull from the bottom. It is set by update and
	 * loadMore, then read when the reply arrives, both for updateData and to choose which pull
	 * animation to end.
	 */
	private boolean isRefresh = true;
	private boolean isSelf = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention_fans);
		pull_att_refresh = (PullToRefreshView) findViewById(R.id.pull_att_refresh);
		pull_fan_refresh = (PullToRefreshView) findViewById(R.id.pull_fan_refresh);
		pull_att_refresh.setLocationNeed(false);
		pull_fan_refresh.setLocationNeed(false);
		attentionListview = (ListView) findViewById(R.id.att_attention_list);
		fansListview = (ListView) findViewById(R.id.att_fan_list);
		attentionListview.setOnItemClickListener(mListvOnItemClickListener);
		fansListview.setOnItemClickListener(mListvOnItemClickListener);
		tuserid = getIntent().getLongExtra("tuserid", 0);
		isFans = getIntent().getBooleanExtra("isFans", false);

		// Own lists take a different path: the attention tab has no pull header or footer and is
		// filled from the local database.
		isSelf = (tuserid == SysInfo.getUserid() ? true : false);
		LogUtil.debug("onCreate>>>>>", "onCreate>>>>>" + isSelf);
		// initView must run before loadData, since loadData clicks the tab views that initView
		// finds and wires.
		int which = getIntent().getIntExtra("which_in", ALL);
		initView();
		loadData(which);
	}

	private void loadData(int which) {

		switch (which) {
		case ONLY_FANS:
			// In the fans-only mode, the preference keyed by PREFERENCES_NEW_FANS_COUNT plus the
			// current user id is set to 0.
			SharedPreferencesUtility.putInt(Constants.PREFERENCES_NEW_FANS_COUNT + SysInfo.getUserid(), 0);
			aq.id(R.id.view_head_title).visibility(android.view.View.VISIBLE);
			aq.id(R.id.rg_fans_attention).visibility(android.view.View.GONE);
			aq.id(R.id.view_head_title).text(getResources().getString(R.string.lb_fans));
			fans.performClick();
			break;
		case ONLY_ATTENTIONS:
			aq.id(R.id.view_head_title).visibility(android.view.View.VISIBLE);
			aq.id(R.id.rg_fans_attention).visibility(android.view.View.GONE);
			aq.id(R.id.view_head_title).text(getResources().getString(R.string.lb_attention));
			attention.performClick();
			break;
		case ALL:
			if (isFans) {
				fans.performClick();
			} else {
				attention.performClick();
			}
			break;
		// An unknown value clicks no tab, so no adapter is set and selectRadionBtn keeps
		// RB_ATTENTION.
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rereads the own attention list each time the screen returns to the front. This relies on
		// userAttentionAdapter having been built by the tab click made in onCreate.
		if (isSelf && selectRadionBtn == RB_ATTENTION) {

			loadAttentionFromDB();
		}

	}

	private void initView() {
		aq.id(R.id.view_head_back).clicked(mClickListener);
		// One pair of listeners serves both pull views; update and loadMore choose the list from
		// selectRadionBtn, not from the view passed in.
		PullToRefreshView.OnHeaderRefreshListener headerRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				update();
			}
		};
		pull_att_refresh.setOnHeaderRefreshListener(headerRefreshListener);
		pull_fan_refresh.setOnHeaderRefreshListener(headerRefreshListener);
		PullToRefreshView.OnFooterRefreshListener footerRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				loadMore();

			}
		};
		pull_att_refresh.setOnFooterRefreshListener(footerRefreshListener);
		pull_fan_refresh.setOnFooterRefreshListener(footerRefreshListener);
		// The default is the two-tab selector, and loadData swaps it for a single title in the
		// fixed modes.
		aq.id(R.id.view_head_title).visibility(android.view.View.GONE);
		aq.id(R.id.rg_fans_attention).visibility(android.view.View.VISIBLE);
		attention = findViewById(R.id.rb_attention);
		fans = findViewById(R.id.rb_fans);
		attention.setOnClickListener(rbClickListener);
		fans.setOnClickListener(rbClickListener);

	}

	/**
	 * Reads the current user's record and attention rows within one open and close of the
	 * database. When the user's activity list size differs from the row count, the stored local
	 * attention version is set to 0. The whole list then goes to the adapter with refresh true.
	 */
	private void loadAttentionFromDB() {
		dbUserInfoAdapter.open();
		UserInfo userInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		List<AttentionInfo> attentionList = dbUserInfoAdapter.queryUserAttentions(SysInfo.getUserid());
		dbUserInfoAdapter.close();
		if (userInfo.getActivityList().size() != attentionList.size()) {
			SharedPreferencesUtility.putInt(Constants.PREFERENCES_LOCAL_USER_ATTENTION_VERSION, 0);
		}
		Log.e(tag, "performClick = attentionList===" + attentionList.size());

		userAttentionAdapter.updateData(true, attentionList);
	}

	/**
	 * Only marks the tab and shows the pull view as refreshing; no query is sent here. Requests
	 * come from update and loadMore, which the pull listeners call.
	 */
	private void loadFansFromNet() {
		selectRadionBtn = RB_FANS;
		pull_fan_refresh.setRefreshing();
	}

	private void loadAttFromNet() {
		selectRadionBtn = RB_ATTENTION;
		pull_att_refresh.setRefreshing();
	}

	/**
	 * Pull from the top asks for page 1 again. For the own attention list no query is sent and the
	 * pull is only ended.
	 */
	private void update() {
		isRefresh = true;
		if (selectRadionBtn == RB_ATTENTION) {
			if (isSelf) {// 去除本地取下方刷新
				pull_att_refresh.onFooterRefreshComplete();
			} else {
				mattPage.setPage(1);
				queryAttentionList();
			}

		} else if (selectRadionBtn == RB_FANS) {
			mfanPage.setPage(1);
			queryFansList();
		}
	}

	/**
	 * Pull from the bottom raises the page number before the request, so page 2 becomes 3 and page
	 * 3 is asked for.
	 */
	private void loadMore() {
		isRefresh = false;
		if (selectRadionBtn == RB_ATTENTION) {
			if (isSelf) {// 去除本地取下方刷新
				pull_att_refresh.onFooterRefreshComplete();
			} else {
				mattPage.setPage(mattPage.getPage() + 1);
				queryAttentionList();
			}
		} else if (selectRadionBtn == RB_FANS) {
			mfanPage.setPage(mfanPage.getPage() + 1);
			queryFansList();
		}
	}

	private void queryFansList() {
		try {
			imReq.queryFansList(tuserid, mfanPage.getPage(), mfanPage.getCount(), mHandler);
		} catch (NetworkException e) {
			e.printStackTrace();
			UIHelper.showToast(MeFansActivity.this, R.string.network_disabled);
			// A failed top pull just ends. A failed bottom pull also undoes the increase made in
			// loadMore, so a failed page 3 goes back to 2 and the next pull asks for 3 again.
			if (isRefresh) {
				pull_fan_refresh.onHeaderRefreshComplete();
			} else {
				mfanPage.setPage(mfanPage.getPage() - 1);
				pull_fan_refresh.onFooterRefreshComplete();
			}
		}
	}

	private void queryAttentionList() {
		try {
			imReq.queryAttentionList(tuserid, mattPage.getPage(), mattPage.getCount(), mHandler);
		} catch (NetworkException e) {
			e.printStackTrace();
			UIHelper.showToast(MeFansActivity.this, R.string.network_disabled);
			if (isRefresh) {
				pull_att_refresh.onHeaderRefreshComplete();
			} else {
				mattPage.setPage(mattPage.getPage() - 1);
				pull_att_refresh.onFooterRefreshComplete();
			}
		}
	}

	/**
	 * Takes no page arguments. On success the handler rereads the local database instead of
	 * reading a list from the message.
	 */
	private void queryselfAttentionList() {
		try {
			imReq.querySelfAttentionList(mHandler);
		} catch (NetworkException e) {
			e.printStackTrace();
			UIHelper.showToast(MeFansActivity.this, R.string.network_disabled);
		}
	}

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Both pull views are ended on every reply, whatever list it belongs to, and the
			// current isRefresh chooses header or footer completion.
			onComplete(pull_att_refresh);
			onComplete(pull_fan_refresh);
			int donecode = msg.arg1;
			// A paged attention result is applied even when the fans tab is showing.
			if (msg.what == Command.ID_queryAttentionList) {

				if (donecode == Constants.DONECODE_SUCCESS) {
					List<AttentionInfo> attentionList = (List<AttentionInfo>) msg.obj;
					userAttentionAdapter.updateData(isRefresh, attentionList);
				}
			} else if (msg.what == Command.ID_querySelfAttentionList) {
				// This reply only signals success; the list itself comes from the local database.
				if (donecode == Constants.DONECODE_SUCCESS) {

					loadAttentionFromDB();
				}
			} else if (msg.what == Command.ID_queryFansList) {
				List<UserInfo> fansList = (List<UserInfo>) msg.obj;
				userFansAdapter.updateData(isRefresh, fansList);

			}
		}

		private void onComplete(PullToRefreshView pull_refresh) {
			if (isRefresh) {

				pull_refresh.onHeaderRefreshComplete();
			} else {

				pull_refresh.onFooterRefreshComplete();
			}
		}

	};

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener rbClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rb_attention:
				// For the own list both pull ends are hidden, since its rows come from the
				// database and querySelfAttentionList rather than from paging.
				if (isSelf) {
					pull_att_refresh.setHideFooter(true);
					pull_att_refresh.setHideHeader(true);
				}
				selectRadionBtn = RB_ATTENTION;
				isFans = false;
				pull_att_refresh.setVisibility(ListView.VISIBLE);
				pull_fan_refresh.setVisibility(ListView.GONE);
				// The adapter is built only on the first click of this tab. Later clicks only swap
				// which pull view is visible, so the loaded rows are kept.
				if (userAttentionAdapter == null) {
					userAttentionAdapter = new UserAttentionAdapter(MeFansActivity.this, new ArrayList<AttentionInfo>(), tuserid);
					userAttentionAdapter.setHeadClickListener(headClickListener);
					isRefresh = true;
					// For the own list, local rows are shown at once and the server list is then
					// requested; a success reply rereads the database.
					if (isSelf) {
						loadAttentionFromDB();
						queryselfAttentionList();
					} else {
						loadAttFromNet();
					}
					Log.e(tag, "performClick = " + userAttentionAdapter.getCount());
					attentionListview.setAdapter(userAttentionAdapter);
				}
				break;
			case R.id.rb_fans:

				isFans = true;
				selectRadionBtn = RB_FANS;
				pull_att_refresh.setVisibility(ListView.GONE);
				pull_fan_refresh.setVisibility(ListView.VISIBLE);
				// Uses the same one-time setup as the attention tab, but fans always load from the
				// network, even for the viewer's own list.
				if (userFansAdapter == null) {
					isRefresh = true;
					userFansAdapter = new UserFansAdapter(MeFansActivity.this, new ArrayList<UserInfo>());
					userFansAdapter.setHeadClickListener(headClickListener);
				
						loadFansFromNet();
					
					fansListview.setAdapter(userFansAdapter);
				}
				break;
			default:
				break;
			}
		}
	};
	private View.OnClickListener headClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view's tag must hold a Long user id, and that user's space is opened
			// with isClub false.
			long userid = (Long) v.getTag();
			Intent intent = new Intent(v.getContext(), UserSpaceActivity.class);
			intent.putExtra("userid", userid);
			intent.putExtra("isClub", false);
			startActivityForResult(intent, 0);
		}
	};
	private AdapterView.OnItemClickListener mListvOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Both lists share this listener. selectRadionBtn tells which adapter the position
			// refers to, and only rows with a positive user id open a user space.
			if (selectRadionBtn == RB_ATTENTION) {
				AttentionInfo buddy = (AttentionInfo) userAttentionAdapter.getItem(position);
				if (buddy != null && buddy.getUserid() > 0) {
					Intent intent = new Intent(v.getContext(), UserSpaceActivity.class);
					intent.putExtra("userid", buddy.getUserid());
					intent.putExtra("isClub", false);
					startActivityForResult(intent, 0);
				}
			} else if (selectRadionBtn == RB_FANS) {
				UserInfo buddy = (UserInfo) userFansAdapter.getItem(position);
				if (buddy != null && buddy.getUserid() > 0) {
					Intent intent = new Intent(v.getContext(), UserSpaceActivity.class);
					intent.putExtra("userid", buddy.getUserid());
					intent.putExtra("isClub", false);
					startActivityForResult(intent, 0);
				}

			}
		}

	};
}
