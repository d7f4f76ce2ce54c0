/*
 * Shows a list of magazines in two modes, current issues and paged history, with one backing list
 * and one adapter shared by two list views, only one of which is visible at a time. Switching mode
 * first fills the list from the local database cache, then sends a network request whose reply
 * arrives in mHandler. The handler saves the reply to the database and either replaces the list or
 * appends to it. Pull-to-refresh and load-more callbacks send the requests again, and page, mode
 * and isLoadAll carry the paging state from request to reply. Tapping a row opens a detail screen,
 * and an intro dialog appears on the first resume.
 */
package cn.altanor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.MagazineInfoAdapter;
import cn.tornenia.entity.MagazineInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.MagazineRequest;
import cn.tornenia.view.component.LoadMoreListView;
import cn.tornenia.view.component.PullToRefresh;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import cn.tornenia.view.BaseActivity;

public class MagazineActivity extends BaseActivity implements
		PullToRefresh.UpdateHandle, LoadMoreListView.LoadmoreHandle {
	
	/**
	 * These two values set magType and also tell dbAdapter.queryMagazneList which cached list to
	 * read.
	 */
	private final static int CONTENT_TYPE_CUR = 1;
	private final static int CONTENT_TYPE_HIS = 2;
	
	/**
	 * Backs both currentListView and historyListView over the same magItems list, so whichever
	 * view is visible shows the same rows.
	 */
	private LadyAdapter currentAdapter;
	
	private ListView currentListView;
	
	private PullToRefresh currentRefreshView;
	
	private PullToRefresh historyRefreshView;
	
	/**
	 * 是否第一次启动该页面
	 */
	private boolean isFirstShow = false;
	
	/**
	 * Kept as a field so the dialog's close button can dismiss the dialog built in onResume.
	 */
	Dialog firstIntroDialog = null;
	
	/**
	 * 要显示的杂志数据
	 */
	private List<MagazineInfo> magItems = new ArrayList<MagazineInfo>();
	
	/**
	 * Opened before and closed after each database read or write in this class.
	 */
	private MagazineInfoAdapter dbAdapter = new MagazineInfoAdapter(this);
	
	/**
	 * 显示历史杂志的视图
	 */
	private LoadMoreListView historyListView = null;
	
	/**
	 * Page number sent with each history request; its count is compared with the reply size to
	 * detect the last page.
	 */
	private Pagination page = new Pagination();
	
	/**
	 * 是否取消
	 */
	private boolean isCancled = false;
	
	/**
	 * Set when a history reply is short, and reset on every history refresh or switch to history,
	 * so onLoadmore knows whether to stop requesting.
	 */
	private boolean isLoadAll = false;
	
	/**
	 * 请示模式
	 */
	private int mode = 0;
	
	/**
	 * 显示是当前杂志还是历史杂志
	 */
	private int magType = CONTENT_TYPE_CUR;
	
	/**
	 * 接收后台返回的杂志列表
	 */
	private Handler mHandler = new Handler() {
		// A reply is applied only when its what code matches the mode now shown, so a late reply
		// for the other mode is dropped instead of being mixed into magItems.
		@Override
		public void handleMessage(Message msg) {
			// cn.tornenia sends the magazine requests under 11111111, whose reply carries one MagazineInfo.
			List<MagazineInfo> mags = msg.obj instanceof List ? (List<MagazineInfo>) msg.obj : null;
			if (msg.what == 10701
					&& !isCancled && magType == CONTENT_TYPE_CUR) {
				// A current-list reply replaces the cache and the whole list, then ends the
				// pull-to-refresh spinner.
				dbAdapter.open();
				dbAdapter.saveCurrentMagazineList(mags);
				dbAdapter.close();
				magItems.clear();
				magItems.addAll(mags);
				currentAdapter.notifyDataSetChanged();
				currentRefreshView.endUpdate();
				SharedPreferencesUtility.putLong(
						"magazineRefreshTime",
						new Date().getTime());
			} else if (msg.what == 10702
					&& !isCancled && magType == CONTENT_TYPE_HIS) {
				// Only a refresh, which always starts at page 1, clears the list and rewrites the
				// history cache; a load-more reply is only appended, so the cache keeps just the
				// first page.
				if (mode == Constants.REQ_MODE_REFRESH) {
					magItems.clear();
					dbAdapter.open();
					dbAdapter.saveHistoryMagazine(mags);
					dbAdapter.close();
				}
				magItems.addAll(mags);
				currentAdapter.notifyDataSetChanged();
				if (mode == Constants.REQ_MODE_REFRESH) {
					historyRefreshView.endUpdate();
				} else if (mode == Constants.REQ_MODE_INCREASE) {
					historyListView.notifyLoadComplete();
				}
				// With page.getCount() at 10, a reply of 7 sets isLoadAll; a reply of exactly 10
				// leaves it false, so one more load-more may come back empty.
				if (mags.size() < page.getCount()) {
					isLoadAll = true;
				}
				// Cleared after each history reply; the next queryHistoryMagz call sets it again.
				mode = 0;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onUpdate() {
		// Called by whichever pull-to-refresh wrapper is visible; a history refresh restarts at
		// page 1 and clears isLoadAll before asking again.
		try {
			if (magType == CONTENT_TYPE_CUR) {
				queryCurrentMagz();
			} else {
				isCancled = false;
				isLoadAll = false;
				page.setPage(1);
				queryHistoryMagz(Constants.REQ_MODE_REFRESH);
			}
		} catch (NetworkException e) {
			UIHelper.showToast(this,R.string.network_disabled);
			// No reply will come after the exception, so the visible spinner is ended here.
			if (magType == CONTENT_TYPE_CUR) {
				currentRefreshView.endUpdate();
			} else {
				historyRefreshView.endUpdate();
			}
		}
	}

	@Override
	public void onUpdate(Location loc) {
		
	}

	@Override
	public void onCancel() {
		
	}

	@Override
	public void onLoadmore() {
		// Once the last page has arrived, no request is sent and the footer is reset at once.
		if (isLoadAll) {
			Toast.makeText(this, getString(R.string.msg_no_more_records),
					Toast.LENGTH_SHORT).show();
			historyListView.notifyLoadComplete();
		} else {
			// The page is advanced before the request and moved back if the request throws, so a
			// later attempt asks for the same page, e.g. 3 to 4 and back to 3.
			page.setPage(page.getPage() + 1);
			try {
				queryHistoryMagz(Constants.REQ_MODE_INCREASE);
			} catch (NetworkException e) {
				page.setPage(page.getPage() - 1);
				UIHelper.showToast(this,R.string.network_disabled);
				historyListView.notifyLoadComplete();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magazine);
		// Defaults to true when the key has never been stored.
		this.isFirstShow = SharedPreferencesUtility.getBoolean(
				"view.magazine.firstshow", true);
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener(){
			public void onClick(View v){
				finish();
			}
		});
		// Toggles between the two modes; changeContentType relabels this button with the other
		// mode's name.
		aq.id(R.id.bt_context_menu).clicked(new View.OnClickListener(){
			public void onClick(View v){
				try {
					if (magType == CONTENT_TYPE_CUR) {
						changeContentType(CONTENT_TYPE_HIS);
					} else {
						changeContentType(CONTENT_TYPE_CUR);
					}
				} catch (NetworkException e) {
					UIHelper.showToast(MagazineActivity.this,R.string.network_disabled);
				}
			}
		});
		// Must exist before changeContentType below, because loadInitData notifies this adapter.
		currentAdapter = new LadyAdapter(this,
				R.layout.activity_magazine_list_item, magItems);
		currentRefreshView = (PullToRefresh) findViewById(R.id.pullDownCurrentWrap);
		currentRefreshView.setUpdateHandle(this);
		historyRefreshView = (PullToRefresh) findViewById(R.id.pullDownHistoryWrap);
		historyRefreshView.setUpdateHandle(this);
		
		currentListView = (ListView)findViewById(R.id.current_list);
		currentListView.setAdapter(currentAdapter);
		currentListView.setOnItemClickListener(magzItemClickListener);
		historyListView = (LoadMoreListView) findViewById(R.id.history_list);
		historyListView.setAdapter(currentAdapter);
		historyListView.setLoadmoreHandle(this);
		historyListView.setOnItemClickListener(magzItemClickListener);
		try {
			// Starts in current mode; cached rows stay on screen even if the request throws.
			changeContentType(CONTENT_TYPE_CUR);
		} catch (NetworkException e) {
			UIHelper.showToast(this,R.string.network_disabled);
		}
	}
	
	@Override
	protected void onResume() {
		// The flag is stored as false as soon as the dialog is shown, so the dialog appears only
		// once however it is closed.
		if (isFirstShow) {
			firstIntroDialog = new Dialog(this, R.style.intro_dialog);
			View introLayout = View.inflate(this, R.layout.activity_intro_page, null);
			View btClose = introLayout.findViewById(R.id.bt_close);
			btClose.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(firstIntroDialog != null && firstIntroDialog.isShowing()){
						firstIntroDialog.dismiss();
					}
				}
			 });
			 TextView introTxt = (TextView)introLayout.findViewById(R.id.txt_introduce);
			 introTxt.setText(R.string.lb_magazine_intro_txt);
			 firstIntroDialog.setContentView(introLayout);
			 WindowManager.LayoutParams lp = firstIntroDialog.getWindow().getAttributes(); 
			 // Makes the dialog window half transparent.
			 lp.alpha = 0.5f;
			 firstIntroDialog.getWindow().setAttributes(lp);
			 firstIntroDialog.show();
			 isFirstShow = false;
			 SharedPreferencesUtility.putBoolean(
					 "view.magazine.firstshow", isFirstShow);
		}
		super.onResume();
	}
	
	/**
	 * 判断杂志是否需要更新
	 */
	private void checkRefresh() {
		
		long lupdatetime = SharedPreferencesUtility.getLong(
				"magazineRefreshTime", -1L);
		Date now = new Date();
		if (lupdatetime != -1) {
			Date update = new Date(lupdatetime);
			if ((now.getTime() - update.getTime()) < 120000) {
				return;
			}
		}
		
		if (magType == CONTENT_TYPE_CUR) {
			currentRefreshView.updateOnStart();
		} else {
			historyRefreshView.updateOnStart();
		}
	}
	
	/**
	 * 改变视图的显示
	 * @param newtype
	 * @throws NetworkException 
	 */
	private void changeContentType(int newtype) throws NetworkException {
		magItems.clear();
		loadInitData(newtype);
		// Set before the query call, so a NetworkException from the query still leaves magType
		// matching the view shown.
		magType = newtype;
		if (newtype == CONTENT_TYPE_CUR) {
			findViewById(R.id.pullDownHistoryWrap).setVisibility(View.GONE);
			findViewById(R.id.pullDownCurrentWrap).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.bt_context_menu)).setText(R.string.lb_mgz_history);
			queryCurrentMagz();
		} else {
			findViewById(R.id.pullDownCurrentWrap).setVisibility(View.GONE);
			findViewById(R.id.pullDownHistoryWrap).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.bt_context_menu)).setText(R.string.lb_mgz_current);
			// History paging restarts from page 1 on every switch to history mode.
			isLoadAll = false;
			page.setPage(1);
			queryHistoryMagz(Constants.REQ_MODE_REFRESH);
		}
	}
	
	/**
	 * 加载初始化数据
	 * @param type
	 */
	private void loadInitData(int type) {
		// Replaces magItems with the cached list for the given type and redraws before any network
		// reply arrives.
		dbAdapter.open();
		List<MagazineInfo> items = null;
		if (type == CONTENT_TYPE_CUR) {
			items = dbAdapter.queryMagazneList(CONTENT_TYPE_CUR);
		} else {
			items = dbAdapter.queryMagazneList(CONTENT_TYPE_HIS);
		}
		dbAdapter.close();
		magItems.clear();
		magItems.addAll(items);
		currentAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 查询最新发行的杂志列表
	 * @throws NetworkException 
	 */
	private void queryCurrentMagz() throws NetworkException {
		// The request object is looked up by name from ApplicationContext on each call.
		MagazineRequest magazineRequest = (MagazineRequest) ApplicationContext
				.getBean("magazineRequest");
		magazineRequest.queryCurrentMagazineList(mHandler);
	}
	
	/**
	 * 查询杂志历史列表
	 * @param mode
	 * @throws NetworkException 
	 */
	private void queryHistoryMagz(int mode) throws NetworkException {
		// Stored before the request is sent, so the handler can tell whether the reply replaces
		// the list or is appended.
		this.mode = mode;
		MagazineRequest magazineRequest = (MagazineRequest) ApplicationContext
				.getBean("magazineRequest");
		magazineRequest.queryHistoryMagazineList(page, mHandler);
	}
	
	private AdapterView.OnItemClickListener magzItemClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Reads the MagazineInfo that LadyAdapter.getView stored as the row's tag, not the
			// item at position.
			MagazineInfo magInfo = (MagazineInfo)v.getTag();
			Intent intent = new Intent(v.getContext(),MagazineDetailActivity.class);
			intent.putExtra("magazineid", magInfo.getMagid());
			intent.putExtra("magazinename", magInfo.getMagname());
			v.getContext().startActivity(intent);
		}
	};
	
	/**
	 * Each row shows only the magazine logo and carries its MagazineInfo as the view tag for the
	 * click listener.
	 */
	private class LadyAdapter extends ArrayAdapter<MagazineInfo> {

		private int resourceId;

		public LadyAdapter(Context context, int textViewResourceId,
				List<MagazineInfo> objects) {
			super(context, textViewResourceId, objects);
			this.resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AQuery aq = null;
			// A recycled row is reused as is; in both branches a new AQuery wraps the row.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.activity_magazine_list_item, null);
				aq = new AQuery(convertView);
			} else {
				aq = new AQuery(convertView);
			}
			MagazineInfo magazineInfo = getItem(position);
			String imgUrl = FileUtility.getFileURL(magazineInfo.getLogo(), 2);
			// AQuery loads the image with memory caching off and file caching on.
			aq.id(R.id.magazine_item_img).image(imgUrl, false, true);
			convertView.setTag(magazineInfo);
			return convertView;
		}
	}
}
