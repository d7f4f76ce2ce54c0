/*
 * Shows a paged, pull-to-refresh list of popular users and lets the viewer follow or unfollow each
 * one. Header pulls call update, which resets to page 1, and footer pulls call loadmore, which
 * advances the page. Both go through queryPopularUserList, whose reply arrives on mHandler and is
 * merged into mListItems according to refreshMode. A follow tap records its row in selectPos
 * before calling sendAttention, and the handler uses that index to mirror the change into the
 * local database and flip the row's flag. While selectPos is set, further follow taps are ignored,
 * so only one follow request is pending at a time.
 */
package cn.tornenia.view.myview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.AttentionInfo;
import cn.tornenia.entity.PopularUserInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.net.request.VideoRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.myview.adapter.PartyGirlPopuAdapter;

import com.androidquery.AQuery;

import java.util.LinkedList;
import java.util.List;

public class PartyGirlPopuView extends LinearLayout {

	private final String Tag = "PartyGirlPopuView";

	/**
	 * Backing list shared with the adapter; replies are cleared or appended into this same
	 * instance so notifyDataSetChanged picks them up.
	 */
	private List<PopularUserInfo> mListItems = null;
	private ListView mListView = null;
	private PullToRefreshView mRefresh;
	private PartyGirlPopuAdapter mpartyGirlListAdapter;
	private Context mContext;
	/**
	 * Holds the page number and page size sent with each query; loadmore and update move the page,
	 * and failed load-more requests roll it back.
	 */
	private Pagination page = new Pagination(10, 1);
	/**
	 * Set when a page returns fewer rows than the page size; footer pulls then stop with a toast
	 * instead of querying.
	 */
	private boolean isLoadAll = false;

	private AQuery aq = null;
	private Handler mHandler;
	private VideoRequest videoRequest = null;
	private UserRequest userReq = null;
	private IMRequest imReq = null;
	/**
	 * Index of the row whose follow request is pending, or -1 when none.
	 */
	private int selectPos = -1;
	/**
	 * Tells the handler whether the next list reply replaces the list (refresh) or appends to it
	 * (increase).
	 */
	private int refreshMode = Constants.REQ_MODE_REFRESH;
	private UserInfoAdapter dbUserInfoAdapter = null;

	@SuppressLint("HandlerLeak")
	public PartyGirlPopuView(Context context) {
		super(context);

		videoRequest = (VideoRequest) ApplicationContext
				.getBean("videoRequest");
		userReq = (UserRequest) ApplicationContext.getBean("userRequest");
		imReq = (IMRequest) ApplicationContext.getBean("imRequest");
		// mContext has not been assigned yet at this point
		dbUserInfoAdapter = new UserInfoAdapter(mContext);
		// Runs on the thread that built the view; msg.what selects the command, msg.arg1 carries
		// the done code and msg.obj the payload.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				int donecode = msg.arg1;
				Log.i(Tag, "" + msg.what);
				// popular user list result
				if (msg.what == Command.ID_queryPopularUserList) {
					if (donecode == Constants.DONECODE_SUCCESS) {
						List<PopularUserInfo> list = (List<PopularUserInfo>) msg.obj;
						// A refresh replaces the whole list and closes the header spinner, while
						// an increase appends and closes the footer.
						if (refreshMode == Constants.REQ_MODE_REFRESH) {
							mListItems.clear();
							mListItems.addAll(list);
							mRefresh.onHeaderRefreshComplete();
						} else if (refreshMode == Constants.REQ_MODE_INCREASE) {
							mListItems.addAll(list);
							mRefresh.onFooterRefreshComplete();
						}
						// With a page size of 10, a reply of 7 rows means there is no further
						// page, so later footer pulls stop.
						if (list.size() < page.getCount()) {
							isLoadAll = true;
							refreshMode = Constants.REQ_MODE_INCREASE;
						}
						mpartyGirlListAdapter.notifyDataSetChanged();
					} else if (refreshMode == Constants.REQ_MODE_REFRESH) {
						mRefresh.onHeaderRefreshComplete();
					} else {
						page.setPage(page.getPage() - 1);
						mRefresh.onFooterRefreshComplete();
					}
				// set attention result
				} else if (msg.what == Command.ID_sendAttention) {
					if (donecode == Constants.DONECODE_SUCCESS) {
						// The row's flag still holds the state from before the request, so a
						// followed row is being unfollowed here.
						if (selectPos != -1) {
							PopularUserInfo userinfo = mListItems
									.get(selectPos);
							Log.i(Tag, "userid = " + userinfo.getUserid());
							// Unfollow removes the local attention record for this user under the
							// current account.
							if (userinfo.isAttention()) {
								dbUserInfoAdapter.open();
								dbUserInfoAdapter.deleteUserAttention(
										userinfo.getUserid(),
										SysInfo.getUserid());
								dbUserInfoAdapter.close();
								UIHelper.showToast(mContext,
										R.string.cancel_attention_success);
							} else {
								// Follow stores both an attention record and a user record
								// locally, with the creation time in seconds.
								AttentionInfo attentioninfo = new AttentionInfo();
								attentioninfo.setUserid(userinfo.getUserid());
								attentioninfo.setContract(userinfo.getType());
								attentioninfo.setStatus(1);
								attentioninfo.setCreatetime(System
										.currentTimeMillis() / 1000);
								attentioninfo.setSex(userinfo.getSex());
								attentioninfo.setShead(userinfo.getShead());
								attentioninfo.setUsername(userinfo
										.getUsername());
								UserInfo userInfo = new UserInfo();
								userInfo.setUserid(userinfo.getUserid());
								userInfo.setContract(userinfo.getType());
								userInfo.setStatus(1);
								userInfo.setCreatetime(System
										.currentTimeMillis() / 1000);
								userInfo.setSex(userinfo.getSex());
								userInfo.setShead(userinfo.getShead());
								userInfo.setUsername(userinfo.getUsername());
								userInfo.setBirthday(userinfo.getUserInfo()
										.getBirthday());
								userInfo.setMedal(userinfo.getUserInfo()
										.getMedal());
								dbUserInfoAdapter.open();
								dbUserInfoAdapter.saveAttentions(attentioninfo,
										SysInfo.getUserid());
								dbUserInfoAdapter.saveUsers(userInfo);
								dbUserInfoAdapter.close();
								UIHelper.showToast(mContext,
										R.string.attention_user_success);
							}
							// The flag is flipped only after the local database is updated, so the
							// next tap sends the opposite status.
							userinfo.setAttention(!userinfo.isAttention());
							mpartyGirlListAdapter.notifyDataSetChanged();
							selectPos = -1;
						}
					} else if (donecode == 102221) {
						UIHelper.showToast(mContext,
								R.string.attention_user_already);
					}
					// Cleared on every attention reply so another follow tap is accepted.
					selectPos = -1;
				}
			}
		};
		mContext = context;
		LayoutInflater.from(context).inflate(
				R.layout.popularly_ranking_list, this, true);
		aq = new AQuery(mContext);
		initView();
		initData();
	}

	/**
	 * 页面跳出返回
	 * 
	 * @param data
	 */
	public void onActivityResult(Intent data) {
		// Called after the user-space screen returns. It reads tuserid, asks the local database
		// whether the current account follows that user, and updates the first matching row. A
		// null intent or a zero id changes nothing.
		if (data != null) {

			long userid = data.getLongExtra("tuserid", 0);
			if (userid != 0) {
				UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(
						AltaNorApplication.getAppContext());
				dbUserInfoAdapter.open();
				boolean isAttention = dbUserInfoAdapter.isAttention(userid,
						SysInfo.getUserid());
				dbUserInfoAdapter.close();
				for (int i = 0; i < mListItems.size(); i++) {
					if (userid == mListItems.get(i).getUserid()) {
						mListItems.get(i).setAttention(isAttention);
						break;
					}
				}
				mpartyGirlListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The clicked view's tag must hold the row position as an Integer, since it is cast and used
	 * to fetch the row from the adapter.
	 */
	private OnClickListener mattentionClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final int position = (Integer) v.getTag();
			PopularUserInfo userinfo = (PopularUserInfo) mpartyGirlListAdapter
					.getItem(position);
			switch (v.getId()) {
			case R.id.btn_attention:
				if (selectPos == -1) {
					selectPos = position;
					// Status 0 is sent for an already followed user and 1 otherwise.
					if (userinfo.isAttention()) {
						setAttention(SysInfo.getUserid(), userinfo.getUserid(),
								0);
					} else {
						setAttention(SysInfo.getUserid(), userinfo.getUserid(),
								1);
					}
				}
				break;
			case R.id.partygirl_small_head:
				// The hosting activity routes this request code back to onActivityResult here;
				// mContext must be an Activity for the cast.
				Intent intent = new Intent(mContext, UserSpaceActivity.class);
				intent.putExtra("userid", userinfo.getUserid());
				((Activity) mContext).startActivityForResult(intent, Constants.REQUEST_RANKING_POPUP);
				break;
			}
		}
	};

	/**
	 * Runs after the layout is inflated; the list is created before the adapter so both hold the
	 * same instance.
	 */
	private void initView() {
		mListItems = new LinkedList<PopularUserInfo>();
		mListView = (ListView) findViewById(R.id.popu_listview);
		mpartyGirlListAdapter = new PartyGirlPopuAdapter(mContext,
				R.layout.activity_popu_ranking_item, mListItems);
		mpartyGirlListAdapter.setAttentionClickListener(mattentionClickListener);

		mListView.setAdapter(mpartyGirlListAdapter);

		mRefresh = (PullToRefreshView) findViewById(R.id.pull_popu_refresh);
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

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

	}

	/**
	 * Clears isLoadAll and puts the pull view into its refreshing state at startup.
	 */
	private void initData() {
		isLoadAll = false;
		mRefresh.setRefreshing();
	}

	private void loadmore() {
		// Once every page is loaded, the footer is closed at once so its spinner does not hang.
		if (isLoadAll) {
			Toast.makeText(mContext,
					mContext.getString(R.string.msg_no_more_records),
					Toast.LENGTH_SHORT).show();
			mRefresh.onFooterRefreshComplete();
		} else {
			// The mode is set before the page moves so the handler appends the reply.
			this.refreshMode = Constants.REQ_MODE_INCREASE;
			page.setPage(page.getPage() + 1);
			queryPopularUserList();
		}
	}

	private void update() {
		// Pulling the header resets paging, so load-more works again after a refresh.
		isLoadAll = false;
		this.refreshMode = Constants.REQ_MODE_REFRESH;
		page.setPage(1);
		queryPopularUserList();
	}

	/**
	 * A network exception means no reply will reach the handler, so a load-more page step is
	 * undone here instead.
	 */
	private void queryPopularUserList() {
		try {
			videoRequest.queryPopularUserList(page.getPage(), page.getCount(),
					mHandler);
		} catch (NetworkException e) {
			if (refreshMode == Constants.REQ_MODE_INCREASE) {
				page.setPage(page.getPage() - 1);
			}
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}

	/**
	 * Clears selectPos on a network exception so the row can be tapped again, since no reply will
	 * arrive to clear it.
	 */
	private void setAttention(long userid, long getUerId, int status) {
		try {
			imReq.sendAttention(userid, getUerId, status, mHandler);
		} catch (NetworkException e) {
			selectPos = -1;
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}

}
