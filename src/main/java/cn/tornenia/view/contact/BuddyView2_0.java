/*
 * Shows the contact list as a LinearLayout, built from friend records in the local database by
 * loadDataFromDB and addAll. The list has fixed entry rows, two pinned accounts, letter separators
 * and a count footer. A letter bar on the side scrolls the list and briefly shows the touched
 * letter in an overlay window, and a search panel can take the list's place. Delete and block
 * requests go out through IMRequest. Their replies reach mHandler, which updates the local tables
 * and the rows on success. The host activity must forward onResume, onActivityResult and
 * onDestory; onDestory removes the overlay that the constructor added to the window.
 */
package cn.tornenia.view.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.Match;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.BuddyInventReqAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.FriendInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.net.rest.HttpCMParameter;
import cn.tornenia.net.rest.HttpMethod;
import cn.tornenia.party.R;
import cn.tornenia.view.MainActivity;
import cn.tornenia.view.common.AddBuddyActivity;
import cn.tornenia.view.common.BuddyInventMsgActivity;
import cn.tornenia.view.component.LetterListView2;
import cn.tornenia.view.contact.adpter.UserListAdapter;
import cn.tornenia.view.group.GroupMineActivity;
import cn.tornenia.view.latestmessage.ChatActivity;
import cn.tornenia.view.myview.MeFansActivity;
import cn.tornenia.view.myview.UserSpaceActivity;
import cn.tornenia.view.search.SearchUtil;
import cn.tornenia.net.common.Command;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The Handler is an anonymous inner class holding this view, so posted runnables and pending
 * replies keep the view alive until they run.
 */
@SuppressLint("HandlerLeak")
public class BuddyView2_0 extends LinearLayout{
	private final String Tag = "BuddyView2_0";
	
	/**
	 * Bound to this view, and used in the constructor to register header click listeners by view
	 * id.
	 */
	private AQuery buddyView2_0_aq;
	
	private Context mContext;
	
	/**
	 * These four adapters are built during field initialisation, after the LinearLayout
	 * constructor has run, so getContext() is already set. Each use opens and closes its adapter
	 * around a single call.
	 */
	private UserInfoAdapter mUserinfoAdapter = new UserInfoAdapter(getContext());
	private LatestMessageAdapter lmAdapter = new LatestMessageAdapter(getContext());
	private BuddyInventReqAdapter biAdapter = new BuddyInventReqAdapter(getContext());
	private UserMessageAdapter msgAdapter = new UserMessageAdapter(getContext());
	
	/**
	 * Sends the remove-friend and block requests; their replies are delivered to mHandler.
	 */
	private IMRequest imReq = (IMRequest)ApplicationContext.getBean("imRequest");
	
	private LetterListView2 letterView = null;
	private TextView overlay = null;
	/**
	 * Filled by addAll with the name of every row whose userid is -1.
	 */
	private String[] sections = null;
	/**
	 * Upper-case letters passed to letterView, in list order.
	 */
	private String[] index = null;
	private OverlayThread overlayThread = null;
	/**
	 * Maps an upper-case separator name to that separator's position in the whole displayed list;
	 * read when a letter on the side bar is touched.
	 */
	private HashMap<String, Integer> alphaIndexer= null;
	/**
	 * Separator names in the order addAll first meets them; it is cleared on every rebuild and
	 * then copied into index.
	 */
	private ArrayList<String> indexList ;
	private ListView listview = null;
	private LinearLayout buddy_view_ll;
	private BuddySearchView2_0 search_buddy;
	
	/**
	 * Rows built in addAll are told apart from friends by userid: zero and negative ids mark fixed
	 * rows, separators and the footer, while positive ids are real users. itemClick and the
	 * long-press menu both depend on this split.
	 */
	private final int NEWFRIENDS=0;
	private final int SEPERATELINE=-1;

	private final int MY_GROUP = -2;
	private final int MY_ATTENTION = -3;
	private final int MY_FANS = -4;
	

	private final int FRIENDS_COUNT = -5;
	/**
	 * User ids of the two accounts pinned at the top of the friend section, ahead of the sorted
	 * friends.
	 */
	private final int TorneNiaUid=10000;
	private final int PartyGrilUid=10001;

	
	/**
	 * Created on the first loadDataFromDB; later loads replace its rows with setObjects instead of
	 * making a new adapter.
	 */
	private UserListAdapter buddyAdapter=null;
	/**
	 * Position of the row whose delete or block request is still waiting for a reply, or -1 when
	 * none is pending; mHandler reads it when the reply arrives.
	 */
	private int deletePosition=-1;
	
	/**
	 * The steps run in a fixed order: inflate first so that findViewById can resolve children,
	 * then create alphaIndexer and indexList and look up listview and letterView, all of which
	 * loadDataFromDB needs.
	 */
	public BuddyView2_0(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		
		buddyView2_0_aq = new AQuery(this);
		
		// The third argument attaches the inflated layout to this view, so the findViewById calls
		// below search it.
		LayoutInflater.from(context).inflate(R.layout.activity_main_buddy2_0, this, true);
		
		alphaIndexer = new HashMap<String, Integer>();
		indexList = new ArrayList<String>();
		
		//注册添加朋友 头部右上角 按钮
		buddyView2_0_aq.id(R.id.view_head_more).clicked(addFriendClickListener);	
		
		//注册查找朋友事件 头部 查找控件 方式
		buddyView2_0_aq.id(R.id.buddy_search).clicked(searchClickListener);
		
		buddy_view_ll = (LinearLayout) findViewById(R.id.buddy_view_ll);
		search_buddy = (BuddySearchView2_0) findViewById(R.id.search_buddy);
		
		// The cancel button is looked up inside the search panel, not in this view's own layout.
		Button cancel_search = (Button) search_buddy.findViewById(R.id.buddy_cancel_search_btn);
		cancel_search.setOnClickListener(cancelSearchClickListener);
		
		listview = (ListView) findViewById(R.id.buddy_friend_list_view);
		
		letterView = (LetterListView2) findViewById(R.id.buddy_letter_list_view);
		letterView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		overlayThread = new OverlayThread();
		// Adds the overlay to the window manager; onDestory removes it again.
		initOverlay();
		
		//加载朋友列表数据
		loadDataFromDB();
	}
	
	/**
	 * 头部 查找 方式
	 */
	private OnClickListener searchClickListener = new OnClickListener(){
		@Override
		public void onClick(View arg0) {
			MobclickAgent.onEvent(mContext, "Event_SearchFriend");
			
			// Hides the list first, then shows the search panel and opens the keyboard 300 ms
			// later, on the thread that created mHandler.
			buddy_view_ll.setVisibility(View.GONE);
			
			SearchUtil.getInstance().ensureLoaded();
			
			mHandler.postDelayed(new Runnable(){

				@Override
				public void run() {
					search_buddy.setVisibility(View.VISIBLE);
					search_buddy.openKeyBorad();					
				}
				
			}, 300);			
		}		
	};
	
	/**
	 * 头部 取消 方式
	 */
	private OnClickListener cancelSearchClickListener = new OnClickListener(){
		@Override
		public void onClick(View arg0) {
			// Mirrors the search click: the panel is hidden at once, and the keyboard is closed
			// and the list shown 300 ms later.
			search_buddy.setVisibility(View.GONE);
			
			mHandler.postDelayed(new Runnable(){

				@Override
				public void run() {
					search_buddy.closeKeyBorad();
					buddy_view_ll.setVisibility(View.VISIBLE);
				}
				
			}, 300);		
		}		
	};

    private AdapterView.OnItemLongClickListener mItemLongClickListener=new AdapterView.OnItemLongClickListener(){

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				final int position, long id) {
			// The clicked row view must carry its FriendInfo as the tag. The dialog, however, acts
			// on buddyAdapter.getItem(position), so both refer to the same row.
			FriendInfo info=(FriendInfo) v.getTag();
			// Fixed rows, separators and the footer all have ids of 0 or below, so only real users
			// reach the menu. The TorneNia account is also excluded. The press is consumed either
			// way.
			if(info.getUserid()>0 && info.getUserid()!=TorneNiaUid){
				// The order of the two items matches the switch below: 0 deletes and 1 blocks.
				CharSequence[] items={v.getContext().getString(R.string.opt_delete),v.getContext().getString(R.string.lb_addto_blocklist)};
			
			
					new AlertDialog.Builder(BuddyView2_0.this.getContext())
							.setItems(items, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									switch (which) {
									case 0:
										// Stored before the request is sent so that mHandler can
										// find the row when the reply comes back.
										deletePosition=position;
										FriendInfo buddyInfo=(FriendInfo) buddyAdapter.getItem(deletePosition);
										deleteBuddy(buddyInfo);
										break;
									case 1:
										deletePosition=position;
										FriendInfo blockUserInfo=(FriendInfo) buddyAdapter.getItem(deletePosition);
										blockBuddy(blockUserInfo);
										break;
									default:
										break;
									}
								}
							}).show();	
			  }
				return true;

		}
    	
    };
    
	/**
	 * Opens the add-friend screen for a result with request code 0; mContext must be an Activity.
	 * The result only reaches onActivityResult if the host forwards it.
	 */
	private OnClickListener addFriendClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "Event_SearchID");
			
			Intent intent = new Intent(v.getContext(),AddBuddyActivity.class);
			((Activity)mContext).startActivityForResult(intent, 0);
		}
	};
	/**
	 * Only redraws the current rows; it does not query the database again.
	 */
	public void onResume(){	
		//刷新联系人列表
		refreshView();
	}
	
	public void onPause(){
		
	}
	
	/**
	 * Removes the overlay added in initOverlay; the window manager throws if the view is not
	 * attached, so this must run only once per view.
	 */
	public void onDestory(){
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(overlay);
	}
	
	public void onNewIntent(Intent intent){
		
	}

	/**
	 * A tap on a row's avatar passes which=1, which opens the user's space page instead of a chat.
	 */
	private OnClickListener headClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			FriendInfo friendInfo = (FriendInfo)v.getTag();
			itemClick(friendInfo,1);
		}		
	};
	
	/**
	 * Ignores all of its arguments; every result starts a server sync through
	 * doLoadBuddyDataFromDB.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent,int RESULT_OK){
		doLoadBuddyDataFromDB();
	}
	
	public void onReceive(Context context, Intent intent) {

	}
	
	/**
	 * Receives request replies, with msg.what naming the command and arg1 the result code. It also
	 * runs the delayed search runnables and overlayThread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==Command.ID_sendRemoveFriend){
				if(msg.arg1==Constants.DONECODE_SUCCESS){
					// Looks up the friend through deletePosition, so it relies on that row still
					// being the chosen friend when the reply arrives.
					FriendInfo friendInfo=(FriendInfo) buddyAdapter.getItem(deletePosition);
					
					// On a successful removal it deletes the friendship, the chat messages, the
					// latest-message entry and the invitation records for that user, then drops
					// the row.
					mUserinfoAdapter.open();
					mUserinfoAdapter.deleteUserFriend(friendInfo.getUserid(), SysInfo.getUserid());
					mUserinfoAdapter.close();
					
					msgAdapter.open();
					msgAdapter.deleteMessageByUserId(friendInfo.getUserid());
					msgAdapter.close();
					
					lmAdapter.open();
					lmAdapter.deleteByTargetId(friendInfo.getUserid());
					lmAdapter.close();
					
					biAdapter.open();
					biAdapter.deleteinventByUserId(friendInfo.getUserid());
					biAdapter.close();
					
					buddyAdapter.removeItem(deletePosition);
				}
				// Reset on failure as well, so the next long press starts clean.
				deletePosition=-1;
			}else if (msg.what==Command.ID_sendForbiddenUser){
				if(msg.arg1==Constants.DONECODE_SUCCESS){
					// Blocking differs from deleting: it marks the friend as blocked instead of
					// deleting the friendship, keeps invitation records and shows a toast.
					FriendInfo friendInfo=(FriendInfo) buddyAdapter.getItem(deletePosition);
					
					msgAdapter.open();
					msgAdapter.deleteMessageByUserId(friendInfo.getUserid());
					msgAdapter.close();
					
					lmAdapter.open();
					lmAdapter.deleteByTargetId(friendInfo.getUserid());
					lmAdapter.close();
					
					mUserinfoAdapter.open();
					mUserinfoAdapter.blockUserFriend(friendInfo.getUserid(), SysInfo.getUserid());
					mUserinfoAdapter.close();
					
					buddyAdapter.removeItem(deletePosition);
					UIHelper.showToast(getContext(), R.string.black_user_success);
				}
				deletePosition=-1;
			}else if (msg.what==Command.ID_queryFriendList){
				// On success the rows are rebuilt from the local database; on failure nothing
				// changes.
				if(msg.arg1==Constants.DONECODE_SUCCESS){
					loadDataFromDB();
				}
			}
		}
	};
	
	/**
	 * The overlay is a 90 dp square, not touchable and not focusable, so touches pass through to
	 * the list beneath. It stays invisible until a letter is touched.
	 */
	private void initOverlay() {
        overlay = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                UIHelper.dip2px(getContext(), 90), UIHelper.dip2px(getContext(), 90), 
                WindowManager.LayoutParams.TYPE_APPLICATION, 
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | 
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
	}
	
	
	/**
	 * Despite its name, this sends a POST to the server carrying the stored local friend version,
	 * or 0 if none is stored. After loadDataFromDB resets the version, the request sends 0. A
	 * NetworkException is only printed, so no reply reaches mHandler.
	 */
	public void doLoadBuddyDataFromDB(){
		try {
				WSRequest wsRequest=(WSRequest) ApplicationContext.getBean("wsRequest");
				JSONObject body = new JSONObject();
				JSONHelper.putInt(body,"version",SharedPreferencesUtility.getInt(Constants.PREFERENCES_LOCAL_FRIEND_VERSION,0));
				wsRequest.excute(new HttpCMParameter("/service/excute",
												 10201, 
												 mHandler, 
												 HttpMethod.POST, 
												 body));
		} catch (NetworkException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets the stored friend version to 0 when the own user record, the friend list or its
	 * activity list is missing, or when the counts differ. For example, 12 friends against an
	 * activity list of 11 gives 0. It then builds the rows and, on the first call only, attaches
	 * the adapter and listeners.
	 */
	private void loadDataFromDB(){
		mUserinfoAdapter.open();
		
		UserInfo userInfo = mUserinfoAdapter.getUserInfoById(SysInfo.getUserid());
		List<FriendInfo> fiendList = mUserinfoAdapter.queryUserFriends(SysInfo.getUserid());
		if(userInfo == null || fiendList == null || userInfo.getActivityList() == null){
			SharedPreferencesUtility.putInt(Constants.PREFERENCES_LOCAL_FRIEND_VERSION, 0);
		}else{
			if(fiendList.size() != userInfo.getActivityList().size()){
				SharedPreferencesUtility.putInt(Constants.PREFERENCES_LOCAL_FRIEND_VERSION, 0);
			}
		}
		
		mUserinfoAdapter.close();
		// addAll changes fiendList in place, removing the pinned accounts and sorting it, and
		// returns a new list of rows.
		fiendList = this.addAll(fiendList);
    	if(buddyAdapter == null){
    		buddyAdapter = new UserListAdapter(mContext, fiendList);
    		buddyAdapter.setHeadClickListener(headClickListener);
    		buddyAdapter.setNewFriendAdapter(biAdapter);
    		listview.setAdapter(buddyAdapter);	
    		listview.setOnItemClickListener(mListvOnItemClickListener);
    		listview.setOnItemLongClickListener(mItemLongClickListener);
    	}else {
			buddyAdapter.setObjects(fiendList);
			buddyAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Does nothing until loadDataFromDB has created the adapter.
	 */
	public void refreshView(){
		if(buddyAdapter != null){
			buddyAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Builds the displayed rows in this order: new friends, my clubs, my attention, my fans, the
	 * "好友" separator, the TorneNia account, the PartyGril account, letter-grouped friends, then a
	 * count footer. It removes the pinned accounts from the caller's list and sorts that list in
	 * place. It also rebuilds index, indexList, sections and the letter view. A null list yields
	 * an empty list with no fixed rows.
	 */
	private List<FriendInfo> addAll(List<FriendInfo> friends){
		List<FriendInfo> mListItems = new ArrayList<FriendInfo>();

		if(friends != null){
			//新的朋友
			FriendInfo newFriends = new FriendInfo();
			newFriends.setUserid((long) NEWFRIENDS);
			newFriends.setUsername("新的朋友");
			mListItems.add(newFriends);
			
			//我的俱乐部
			FriendInfo my_group = new FriendInfo();
			my_group.setUserid((long) MY_GROUP);
			my_group.setUsername("我的俱乐部");
			mListItems.add(my_group);


			//我的关注
			FriendInfo my_attention = new FriendInfo();
			my_attention.setUserid((long) MY_ATTENTION);
			my_attention.setUsername("我的关注");
			mListItems.add(my_attention);
			
			//我的粉丝
			FriendInfo my_fans = new FriendInfo();
			my_fans.setUserid((long) MY_FANS);
			my_fans.setUsername("我的粉丝");
			mListItems.add(my_fans);
			
			//分隔线 好友
			FriendInfo my_friends_seg = new FriendInfo();
			my_friends_seg.setUserid((long) -1);
			my_friends_seg.setUsername("好友");
			mListItems.add(my_friends_seg);
			
			FriendInfo torneNia=null;
			// Index of the TorneNia account in friends, or -1 if it is absent.
			int t=-1;
			int partyGrilIndex=-1;
			for(int j=0;j<friends.size();j++){
				if(TorneNiaUid==friends.get(j).getUserid()){
					t=j;
					break;
				}
			}
			if(t!=-1){
				// Removing the pinned accounts from friends keeps them out of the sort and out of
				// the footer count.
				torneNia=friends.remove(t);
				mListItems.add(torneNia);
			}
			for(int i=0;i<friends.size();i++){
				if(PartyGrilUid==friends.get(i).getUserid()){
					partyGrilIndex=i;
					LogUtil.debug(Tag, "partyGrilIndex>>>"+friends.get(i).getUsername());
					break;
				}
			}
			LogUtil.debug(Tag, "partyGrilIndex>>>"+partyGrilIndex);
			if(partyGrilIndex!=-1){
				mListItems.add(friends.remove(partyGrilIndex));
			}
			LogUtil.debug(Tag,"mListItems>>>"+mListItems.size());
			// Sorts by the value Match.getSpells returns for the first character of the name;
			// blank names compare as "".
			Collections.sort(friends, new Comparator<FriendInfo>()
			{
				public int compare(FriendInfo u1, FriendInfo u2)
				{
					String c1 = StringUtility.isNotBlank(u1.getUsername()) ? Match.getSpells(u1.getUsername().substring(0,1)) : "";
					String c2 = StringUtility.isNotBlank(u2.getUsername()) ? Match.getSpells(u2.getUsername().substring(0,1)) : "";
					return c1.compareTo(c2);
				}
			});
			
			indexList.clear();
			Iterator<FriendInfo> it = friends.iterator();
			List<FriendInfo> copiedfriends = new ArrayList<FriendInfo>();
			while(it.hasNext()){
				FriendInfo item = it.next();		
				if(StringUtility.isNotBlank(item.getUsername())){
					// A separator is added only the first time a key appears. containSepLine scans
					// all of copiedfriends and ignores case, so a key never gets a second
					// separator. Friends with blank names stay in friends but get no row.
					String ch = Match.getSpells(item.getUsername().substring(0,1));
					if(!containSepLine(copiedfriends,ch)){
						FriendInfo seperateLine2 = new FriendInfo();
						seperateLine2.setUserid((long)SEPERATELINE);
						seperateLine2.setUsername(ch.toUpperCase());
						copiedfriends.add(seperateLine2);
						indexList.add(ch.toUpperCase());
						// Stores the separator's index in the full list: the fixed rows and the
						// pinned accounts already in mListItems come before it.
						alphaIndexer.put(ch.toUpperCase(), mListItems.size()+copiedfriends.size()-1);
					}
					copiedfriends.add(item);
				}	
			}
			
			//设置列表右侧索引
			index = new String[indexList.size()];
			for( int i=0; i<indexList.size(); i++){
				index[i] = indexList.get(i);
			}
			// The letter bar is hidden when no friend has a non-blank name.
			if(index.length > 0){
				letterView.setVisibility(VISIBLE);
				letterView.onRefreshB(index);
			}else{
				letterView.setVisibility(GONE);
			}
			
			mListItems.addAll(copiedfriends);
			// Sized one larger than copiedfriends because the "好友" row also has userid -1. Letter
			// separators are themselves inside copiedfriends, so the array never fills past its
			// end. The local counter named index hides the index field here.
			sections = new String[copiedfriends.size() + 1];
			int index = 0;
			
			Iterator<FriendInfo> items = mListItems.iterator();
			while (items.hasNext()) {
				FriendInfo userInfo = items.next();
				if (userInfo.getUserid() == -1) {
					sections[index] = userInfo.getUsername();
					index++;
				}
			}
			
			//底部总共好友数
			FriendInfo my_friends_count = new FriendInfo();
			my_friends_count.setUserid((long) FRIENDS_COUNT);
			// The count is friends.size() after the pinned accounts are removed. For example, 10
			// friends that include both pinned accounts show 8, and friends with blank names are
			// still counted.
			my_friends_count.setUsername(String.format(mContext.getResources().getString(R.string.lb_buddy_friend_count), friends.size()));
			mListItems.add(my_friends_count);
			
		} 
		return mListItems;
	}
	
	
	/**
	 * Returns true when copiedfriends already holds a separator row whose name equals ch, ignoring
	 * case.
	 */
	private boolean containSepLine(List<FriendInfo> copiedfriends,String ch){
		boolean yes=false;
		Iterator<FriendInfo> it = copiedfriends.iterator();
		
		while(it.hasNext()){
			FriendInfo uinfo=it.next();
			if(uinfo.getUserid()==SEPERATELINE && ch.equalsIgnoreCase(uinfo.getUsername())){
				yes=true;
				break;
			}
		}
		return yes;
	}
	
	
	/**
	 * The local data changes only when mHandler receives a success reply. A NetworkException is
	 * only printed, and deletePosition stays set.
	 */
	private void deleteBuddy(FriendInfo buddyInfo){
		try {
				imReq.removeFriend(buddyInfo.getUserid(), mHandler);
		} catch (NetworkException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Works the same way as deleteBuddy, with the block request and the block branch of mHandler.
	 */
	private void blockBuddy(FriendInfo buddyInfo){
		try {
			imReq.forbiddenUser(buddyInfo.getUserid(), mHandler);
		} catch (NetworkException e) {
			e.printStackTrace();
		}
	}
	
	private AdapterView.OnItemClickListener mListvOnItemClickListener=new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			FriendInfo buddy = (FriendInfo)buddyAdapter.getItem(position);
			// A plain row tap passes which=0, which opens a chat for positive ids.
			itemClick(buddy,0);
		}
	};
	
	/**
	 * Dispatches on userid. Positive ids open a chat, or the user space page when which is not 0,
	 * which needs mContext to be a MainActivity. Id 0 opens invitation messages, and -2, -3 and -4
	 * open clubs, attention and fans. Separators (-1), the footer (-5) and null do nothing.
	 */
	private void itemClick(FriendInfo buddy,int which){
		if (buddy != null) {
			///当前是一般用户
			if (buddy.getUserid() > 0) {
				if(which == 0){
					Intent intent = new Intent(mContext,ChatActivity.class);
					intent.putExtra("buddyid", buddy.getUserid());
					intent.putExtra("buddyname",buddy.getUsername());
					intent.putExtra("SRC", 0);
					((Activity)mContext).startActivityForResult(intent, 0);
				}else{
					Long userId = buddy.getUserid();
					
					Intent intent = new Intent(mContext,UserSpaceActivity.class);
					intent.putExtra("userid", userId.longValue());
					intent.putExtra("isClub", false);
					((MainActivity)mContext).startActivityForResult(intent, 0);
				}
			} 
			else if(buddy.getUserid() == 0)
			{
				
				Intent intent = new Intent(mContext, BuddyInventMsgActivity.class);
				((Activity)mContext).startActivityForResult(intent, 0);
			}else if (buddy.getUserid() == MY_GROUP) {
				
				Intent intent_group= new Intent(mContext,GroupMineActivity.class);
				mContext.startActivity(intent_group);
			}
			else if(buddy.getUserid() == MY_ATTENTION )
			{
				Intent intent_attention = new Intent(mContext,MeFansActivity.class);
				intent_attention.putExtra("tuserid", SysInfo.getUserid());
				// The attention page and the fans page share MeFansActivity, told apart by
				// which_in: 2 for attention and 1 for fans.
				intent_attention.putExtra("which_in", 2);
				mContext.startActivity(intent_attention);
			}
			else if(buddy.getUserid() == MY_FANS )
			{
				Intent intent_fans = new Intent(mContext,MeFansActivity.class);
				intent_fans.putExtra("tuserid", SysInfo.getUserid());
				intent_fans.putExtra("which_in", 1);
				mContext.startActivity(intent_fans);
			}
		}
	}
	
	/**
	 * Each touched letter shows the overlay and restarts the 1500 ms hide timer. Removing the
	 * pending runnable first keeps the overlay up while the user drags. A letter with no entry
	 * only updates the overlay.
	 */
	private class LetterListViewListener implements LetterListView2.OnTouchingLetterChangedListener{
		@Override
		public void onTouchingLetterChanged(String s) {
			overlay.setText(s);
			overlay.setVisibility(View.VISIBLE);
			mHandler.removeCallbacks(overlayThread);
			mHandler.postDelayed(overlayThread, 1500);
			if(alphaIndexer.get(s) != null){
				int position = alphaIndexer.get(s);
				// alphaIndexer holds positions in the full list, after the five fixed rows and
				// whichever pinned accounts are present.
				listview.setSelection(position);
			}
		}
	}
	
	/**
	 * 隐藏右侧索引的字母提示浮层
	 */
	private class OverlayThread implements Runnable {
		/**
		 * Runs through mHandler, not on a thread of its own. It hides the overlay with GONE, while
		 * the constructor starts it INVISIBLE and the listener shows it with VISIBLE.
		 */
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}
	
}
