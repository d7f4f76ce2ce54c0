/*
 * Lists groups from the local cache first, then refreshes them over the network, and lets the user
 * switch between all groups near the current location and the groups they have joined. The header
 * button flips queryMode and starts a pull-to-refresh; PullToRefresh then calls onUpdate or
 * onUpdate(Location), which send the matching request. The request kind is kept in mode and the
 * page in page. mHandler reads both when the reply arrives to replace or extend mListItems.
 * Scrolling to the end calls onLoadmore for the next page. joinedGroups, reloaded on every resume,
 * decides which screen a tapped row opens.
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
import android.widget.TextView;
import android.widget.Toast;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.Pagination;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.FileUtility;
import cn.altanor.common.util.SharedPreferencesUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.db.GroupInfoAdapter;
import cn.altanor.entity.GroupInfo;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.GroupRequest;
import cn.altanor.net.request.UserRequest;
import cn.altanor.view.component.LoadMoreListView;
import cn.altanor.view.component.PullToRefresh;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class GroupActivity extends BaseActivity implements PullToRefresh.UpdateHandle,LoadMoreListView.LoadmoreHandle {
	/**
	 * The two query modes toggled by the header button; prequeryMode keeps the previous one so a
	 * failed switch can be undone.
	 */
	private static final int QUERY_MODE_ALL = 1;
	private static final int QUERY_MODE_JOINED = 2;
	
	/**
	 * Read from preferences in onCreate and persisted as false once the intro dialog has been
	 * shown.
	 */
	private boolean isFirstShow = false;
	Dialog firstIntroDialog = null ;
	
    private LoadMoreListView listview = null;
    private Pagination page = new Pagination();
    
    private PartyAdapter adapter;
    private List<GroupInfo> mListItems;
    
    /**
     * Kind of the request in flight, compared in mHandler with the refresh and increase constants;
     * reset to 0 after a successful reply.
     */
    private int mode=0;
    private boolean isLoadAll=false;
    /**
     * Set by onCancel so a reply arriving after the user cancels is ignored; cleared when a new
     * refresh starts.
     */
    private boolean isCancled=false;
    private String cityCode;
    
    private GroupInfoAdapter dbAdapter = new GroupInfoAdapter(this);
    
    /**
     * Compared against a tapped row to choose between the intro and detail screens; replaced with
     * database contents in onResume.
     */
    List<GroupInfo> joinedGroups = new ArrayList<GroupInfo>();
    
    PullToRefresh refresh ;
    private int queryMode = QUERY_MODE_ALL;
    private int prequeryMode = QUERY_MODE_ALL;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        
        // Defaults to true, so the intro dialog appears when the key has never been written.
        isFirstShow = SharedPreferencesUtility.getBoolean("view.group.firstshow", true);
        
        aq.id(R.id.view_head_back).clicked(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        
        aq.id(R.id.bt_context_menu).clicked(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Disabled until mHandler or a network-error path re-enables it, so the mode
				// cannot be flipped again while a request is pending.
				aq.id(R.id.bt_context_menu).enabled(false);
				if(queryMode == QUERY_MODE_ALL){
					prequeryMode = QUERY_MODE_ALL;
					queryMode = QUERY_MODE_JOINED;
					// The joined-groups query needs no location, while the all-groups query reads
					// the city code from the location.
					refresh.setLocationNeed(false);
				}else {
					prequeryMode = QUERY_MODE_JOINED;
					queryMode = QUERY_MODE_ALL;
					refresh.setLocationNeed(true);
				}
				refresh.updateOnStart();
			}        	
        });

        listview = (LoadMoreListView) findViewById(R.id.party_list);
        listview.setLoadmoreHandle(this);
        
        refresh = (PullToRefresh) findViewById(R.id.pullDownSamebarWrap);
        refresh.setUpdateHandle(this);
        refresh.setLocationNeed(true);
        
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The tag is the GroupInfo that PartyAdapter.getView attached to the row.
				GroupInfo gInfo = (GroupInfo)v.getTag();
				
				// contains relies on GroupInfo.equals, so the match depends on how that class
				// defines equality.
				if(!joinedGroups.contains(gInfo)){
					Intent intent = new Intent((Context)v.getContext(),
							GroupIntroActivity.class);
					intent.putExtra("groupid", gInfo.getGroupid());
					intent.putExtra("groupname", gInfo.getGroupname());
					
					v.getContext().startActivity(intent);
				}else {
					Intent intent = new Intent((Context)v.getContext(),
							GroupDetailActivity.class);
					intent.putExtra("groupid", gInfo.getGroupid());
					intent.putExtra("groupname", gInfo.getGroupname());
					
					v.getContext().startActivity(intent);
				}
			}
		});
        
        // Cached groups are added before the adapter is attached, so the list shows data before
        // any network reply.
        mListItems = new LinkedList<GroupInfo>();
        loadInitData();
        adapter = new PartyAdapter(GroupActivity.this,
                R.layout.activity_group_list_item, mListItems);
        listview.setAdapter(adapter);
        
    }
    
    @Override
    protected void onResume() {
    	//更新已加入群信息
        GroupInfoAdapter ugAdapter = new GroupInfoAdapter(this);
        ugAdapter.open();
        joinedGroups = ugAdapter.queryJoinedGroups(SysInfo.getUserid());
        ugAdapter.close();
        
    	adapter.notifyDataSetChanged();
    	
    	// Can start a network refresh, which overwrites the cached rows loaded in onCreate.
    	checkRefresh();
    	
        if(isFirstShow){
			firstIntroDialog = new Dialog(this,R.style.intro_dialog);
			View introLayout = View.inflate(this, R.layout.activity_intro_page, null);
			View btClose = introLayout.findViewById(R.id.bt_close);
			btClose.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(firstIntroDialog!=null && firstIntroDialog.isShowing()){
						firstIntroDialog.dismiss();
					}
				}
				
			});
			TextView txtIntro = (TextView)introLayout.findViewById(R.id.txt_introduce);
			txtIntro.setText(R.string.lb_group_intro_txt);
			
			firstIntroDialog.setContentView(introLayout);
			WindowManager.LayoutParams lp = firstIntroDialog.getWindow().getAttributes();
			lp.alpha = 0.5f; //透明度   
			firstIntroDialog.getWindow().setAttributes(lp);
			firstIntroDialog.show();
			
			// Persisted immediately, so the intro shows once even if the activity is destroyed
			// before the dialog is closed.
			isFirstShow=false;
			SharedPreferencesUtility.putBoolean("view.group.firstshow", isFirstShow);
        }
    	super.onResume();        
    }

	private void checkRefresh() {
		// -1 marks a list that has never been refreshed, which always triggers an update.
		long lupdatetime = SharedPreferencesUtility.getLong("groupRefreshTime",-1);
		Date now = new Date();
		if(lupdatetime != -1){
			Date update = new Date(lupdatetime);
			// Skips the update when the last refresh was under 120000 ms ago; a refresh 90 s old
			// returns here, one 3 minutes old falls through.
			if(now.getTime()-update.getTime()<2*60*1000)
				return;
		}
		// Disabled here for the same reason as in the toggle handler, until a reply or a cancel
		// re-enables it.
		aq.id(R.id.bt_context_menu).enabled(false);
		refresh.updateOnStart();
	}

    
    private void loadInitData(){
        dbAdapter.open();
        List<GroupInfo> items = dbAdapter.queryGroupList();
        mListItems.addAll(items);
		dbAdapter.close();
    }
    
    @Override
    public void onLoadmore(){
    	boolean needReq = false;
		// Once a short page has been received there is nothing further to request, so only a toast
		// is shown and the footer is released.
		if(isLoadAll){
			Toast.makeText(this, getString(R.string.msg_no_more_records), Toast.LENGTH_SHORT)
			.show();
			listview.notifyLoadComplete();
			return;
		}else{
			needReq=true;
		}
		if(needReq){
			// The page is advanced before sending; it is stepped back here on a NetworkException
			// and in mHandler when the reply reports failure.
			page.setPage(page.getPage()+1);
			try {
				requestGroupData(Constants.REQ_MODE_INCREASE);
			} catch (NetworkException e) {
				page.setPage(page.getPage()-1);
				UIHelper.showToast(this, R.string.network_disabled);
				listview.notifyLoadComplete();
			}
		}
    }
    
    private void requestGroupData(int mode) throws NetworkException{
    	// Stored so mHandler knows whether to replace the list or append to it.
    	this.mode = mode;
    	GroupRequest groupReq = (GroupRequest)ApplicationContext.getBean("groupRequest");
    	// Reuses the city code from the last queryAllGroup call, so paging continues the
    	// all-groups query.
    	groupReq.queryGroupList(cityCode,page, mHandler);
    }
    
    private Handler mHandler =new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// 10501: all groups, 10105: joined groups
        	if((msg.what == 10501 || msg.what == 10105) && !isCancled) {
        		aq.id(R.id.bt_context_menu).enabled(true);
        		
                final int doneCode = msg.arg1;
                if(doneCode != Constants.DONECODE_SUCCESS){
                	if(mode == Constants.REQ_MODE_REFRESH){
                		refresh.endUpdate();
                		// A failed refresh restores the previous query mode, so the button label
                		// and mode stay as they were.
                		queryMode = prequeryMode;
                	}else if(mode == Constants.REQ_MODE_INCREASE){
                		// Undoes the page increment from onLoadmore so the same page is requested
                		// next time.
                		page.setPage(page.getPage()-1);
                		listview.notifyLoadComplete();
                	}
                	
                	return;
                }
                //切换查询模式后更新按钮文字
                if(queryMode != prequeryMode){ 
                	// The label names the other mode, the one a tap switches to: in all-groups
                	// mode it offers the joined list.
                	if(queryMode == QUERY_MODE_ALL)
                		aq.id(R.id.bt_context_menu).text(R.string.lb_group_joined);
                	else
                		aq.id(R.id.bt_context_menu).text(R.string.lb_group_all);
                }
                
                List<GroupInfo> partys = (List<GroupInfo>) msg.obj;
                if(mode == Constants.REQ_MODE_REFRESH){
                	mListItems.clear();
                	// Only the all-groups reply is written to the database, so loadInitData
                	// restores that list and not the joined one.
                	if(msg.what == 10501){
                		dbAdapter.open();
                		dbAdapter.saveGroupList(partys);
    					dbAdapter.close();
                	}
                	
                	// Read back by checkRefresh to throttle refreshes on resume.
                	SharedPreferencesUtility.putLong("groupRefreshTime", new Date().getTime());
                }
                mListItems.addAll(partys);
                adapter.notifyDataSetChanged();
                
                if(mode == Constants.REQ_MODE_REFRESH){
                	refresh.endUpdate();
                }else if(mode == Constants.REQ_MODE_INCREASE){
                	listview.notifyLoadComplete();
                }
                
                // A reply shorter than the page size marks the end: with a page size of 10, a
                // reply of 7 sets isLoadAll and further load-more calls only show the toast.
                if(partys.size()<page.getCount()){
                	isLoadAll = true;
                }
                
            	mode = 0;
        	}
            
            super.handleMessage(msg);
        }
    };
	
	@Override
	public void onUpdate() {
		// 1 is the value mHandler compares against the refresh and increase constants to route the
		// reply.
		mode = 1;
		isCancled = false;
		isLoadAll=false;
		// A refresh always restarts from page 1 and re-enables paging.
		page.setPage(1);
		queryJoinedGroup();
	}
	
	@Override
	public void onUpdate(Location loc) {
		mode = 1;
		isCancled = false;
		isLoadAll=false;
		page.setPage(1);
		queryAllGroup(loc);
	}
	
	private void queryJoinedGroup(){
        UserRequest userReq = (UserRequest)ApplicationContext.getBean("userRequest");
        try {
			userReq.queryUserGroupList(SysInfo.getUserid(), mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
			refresh.endUpdate();
			aq.id(R.id.bt_context_menu).enabled(true);
		}
	}
	
	private void queryAllGroup(Location loc){
		GroupRequest groupReq = (GroupRequest)ApplicationContext.getBean("groupRequest");
		
        try {
        	// The city code travels in the location's extras; when there are none, no request is
        	// sent and cityCode keeps its previous value.
        	Bundle locBundle = loc.getExtras();
        	if(locBundle!=null){
        		cityCode = locBundle.getString("citycode");
        		groupReq.queryGroupList(cityCode,page, mHandler);
        	}
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
			refresh.endUpdate();
			aq.id(R.id.bt_context_menu).enabled(true);
		}
	}
	
	@Override
	public void onCancel() {
		aq.id(R.id.bt_context_menu).enabled(true);
		// Only flags the pending reply to be ignored; the request itself is not stopped here.
		isCancled = true;
	}
	
    private class PartyAdapter extends ArrayAdapter<GroupInfo> {
        private int resourceId;

        public PartyAdapter(Context context, int textViewResourceId,
                List<GroupInfo> objects) {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	if(convertView == null){
        		convertView = getLayoutInflater().inflate(
        				R.layout.activity_group_list_item, null);
        	}
        	// A new AQuery bound to the row view, so id lookups resolve within this row.
        	AQuery aq = new AQuery(convertView);
        	GroupInfo groupInfo = getItem(position);
        	
            String imgUrl = FileUtility.getFileURL(groupInfo.getBlogo(), 2);
            // AQuery's image arguments here turn the memory cache off and the file cache on.
            aq.id(R.id.party_item_img).image(imgUrl,false,true);

            // The icon switches once the group is full: 8 of 20 members shows ic_group_user, 20 of
            // 20 shows ic_group_user2.
            if(groupInfo.getNum()<groupInfo.getMaxnum())
            	aq.id(R.id.party_item_users).image(R.drawable.ic_group_user);
            else
            	aq.id(R.id.party_item_users).image(R.drawable.ic_group_user2);
            aq.id(R.id.party_item_num).text(String.valueOf(groupInfo.getNum())+"/"+String.valueOf(groupInfo.getMaxnum()));
            aq.id(R.id.party_item_name).text(groupInfo.getGroupname());
            aq.id(R.id.party_item_intru).text(groupInfo.getIntro());
            
            // The item click listener reads this tag to find the group, so it must be set on every
            // bind, including recycled views.
            convertView.setTag(groupInfo);
            
            return convertView;
        }
    }

}
