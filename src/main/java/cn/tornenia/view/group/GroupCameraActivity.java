/*
 * Shows a group's photo albums in a list with pull-down refresh and pull-up paging. onCreate reads
 * "groupid" from the intent, binds cameralist to the adapter and starts a refresh. Each query goes
 * through GroupRequest to mHandler. The handler replaces or appends cameralist according to
 * mEnumRefresh, ends the matching pull indicator and sets isLoadAll when the data runs short.
 * Failures, whether thrown or reported by result code, go to onQueryFailed, which rolls back the
 * page number for load-more.
 */
package cn.tornenia.view.group;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.group.GroupAlbum;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.GroupRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.group.adapter.GroupCameraAdapter;
import cn.tornenia.view.group.interf.GroupInitable;

import java.util.ArrayList;

/**
 * 圈子图片的浏览
 */
public class GroupCameraActivity extends BaseActivity implements GroupInitable {

	/**
	 * Page number and page size (getCount) sent with each query.
	 */
	private Pagination mPage = new Pagination();
	private enum EnumRefresh {
		REFRESH, REFRESH_INCREASE
	}
	/**
	 * Mode of the request in flight; the handler and onQueryFailed use it to choose between
	 * replacing and appending, and to pick which indicator to stop.
	 */
	private EnumRefresh mEnumRefresh;

	private long groupid;
	private Context context;
	/**
	 * Once set, load-more only shows a toast; a header refresh clears it.
	 */
	private boolean isLoadAll = false;
	private GroupCameraAdapter groupCameraAdapter;
	private ArrayList<GroupAlbum> cameralist;
	private GroupRequest mGroupRequest = (GroupRequest) ApplicationContext.getBean("groupRequest");

	private PullToRefreshView pull_group_refresh;
	private ListView group_camera_list;
	private ImageView view_head_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_camera);

		initData();
		initView();
		setListener();

		pull_group_refresh.setRefreshing();
	}

	@Override
	public void initData() {
		context = GroupCameraActivity.this;
		groupid = getIntent().getExtras().getLong("groupid");

	}

	@Override
	public void initView() {

		pull_group_refresh = (PullToRefreshView) findViewById(R.id.pull_group_refresh);
		group_camera_list = (ListView) findViewById(R.id.group_list);
		view_head_back = (ImageView) findViewById(R.id.view_head_back);

		cameralist = new ArrayList<GroupAlbum>();
		groupCameraAdapter = new GroupCameraAdapter(context, cameralist);
		group_camera_list.setAdapter(groupCameraAdapter);
	}

	@Override
	public void setListener() {

		view_head_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 下拉刷新最新状态
		pull_group_refresh
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						onUpdate();
					}
				});
		// 上拉加载更早的数据
		pull_group_refresh
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						onLoadMore();
					}
				});

	}

	private void onUpdate() {
		mEnumRefresh = EnumRefresh.REFRESH;
		// A refresh always restarts at page 1 and allows paging again.
		mPage.setPage(1);
		isLoadAll = false;

		queryGroupAlbumList();
	}

	private void onLoadMore() {
		if (isLoadAll) {
			// Nothing is requested; the footer indicator is simply stopped.
			UIHelper.showToast(this, getString(R.string.msg_no_more_records));
			pull_group_refresh.onFooterRefreshComplete();
		} else {
			mEnumRefresh = EnumRefresh.REFRESH_INCREASE;
			// The page number advances before the request and is rolled back if the request
			// fails.
			mPage.setPage(mPage.getPage() + 1);
			queryGroupAlbumList();
		}
	}

	private void queryGroupAlbumList() {
		try {
			mGroupRequest.queryGroupAlbumList(groupid, mPage, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(context, e.getMessage());
			onQueryFailed();
		}
	}

	private void onQueryFailed() {
		// Only load-more changed the page number, so only that mode undoes it.
		if (mEnumRefresh == EnumRefresh.REFRESH_INCREASE) {
			mPage.setPage(mPage.getPage() - 1);
			pull_group_refresh.onFooterRefreshComplete();
		} else {
			pull_group_refresh.onHeaderRefreshComplete();
		}
	}

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			int doneCode = msg.arg1;
			// Other message ids are ignored; a non-success code stops the indicator through
			// onQueryFailed without a toast.
			if (msg.what == Command.ID_queryGroupAlbumList) {
				if (doneCode == Constants.DONECODE_SUCCESS) {
					ArrayList<GroupAlbum> list = (ArrayList<GroupAlbum>) msg.obj;
					switch (mEnumRefresh) {
					case REFRESH:
						pull_group_refresh.onHeaderRefreshComplete();
						if (cameralist.size() > 0) {
							// The same ArrayList stays bound to the adapter, so it is cleared and
							// refilled in place before notifying.
							cameralist.clear();
						}
						cameralist.addAll(list);
						groupCameraAdapter.notifyDataSetChanged();

						// Example: with a page size of 20, a refresh returning 15 items marks
						// everything loaded.
						if (cameralist.size() < mPage.getCount()) {
							isLoadAll = true;
						}

						break;
					case REFRESH_INCREASE:
						pull_group_refresh.onFooterRefreshComplete();
						cameralist.addAll(list);
						groupCameraAdapter.notifyDataSetChanged();

						// Example: with a page size of 20 on page 3, a total of 55 is below 60, so
						// paging stops; a full 60 keeps it open.
						if (cameralist.size() < mPage.getCount()*mPage.getPage()) {
							isLoadAll = true;
						}
						break;

					default:
						break;
					}

				} else {
					onQueryFailed();
				}
			}

		}
	};

}
