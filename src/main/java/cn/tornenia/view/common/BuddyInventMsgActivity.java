/*
 * Lists the friend-invite requests stored in a local table and lets the user accept one, delete
 * one, clear them all or open a sender's profile. Each onStart reloads the list through
 * readInvents, which also clears the table's unread marks. The agree button sends an accept
 * request through IMRequest and stores the sender's id in tagetUserid, which holds off further
 * accepts and tells mHandler which invite the reply is about. On a successful reply mHandler marks
 * the invite as type 3, sends a greeting, stores the new friend, writes a start-of-chat record and
 * a latest-message entry, then reloads the list. The user's own profile, read once in initData,
 * supplies the name, head and sex used in outgoing data.
 */
package cn.tornenia.view.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.BuddyInventReqAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.BuddyInvent;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.FriendInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserMessage;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.myview.UserSpaceActivity;
import cn.tornenia.net.common.Command;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BuddyInventMsgActivity extends BaseActivity{
	
	private final String Tag = "BuddyInventMsgActivity";
	private MessageListAdapter adapter;
	private List<BuddyInvent> mListItems = new ArrayList<BuddyInvent>();
	private ListView listview = null;
	/**
	 * Created in the field initializer; each use opens and closes it around its own queries.
	 */
	private UserInfoAdapter dbUserAdapter = new UserInfoAdapter(this);
	private UserInfo userInfo = null;
	/**
	 * Zero means no accept is waiting for a reply. A tap on agree sets it to the sender's id. It
	 * goes back to zero on a network failure and on every reply to the accept command. While it is
	 * nonzero, later taps on agree do nothing.
	 */
	private long tagetUserid = 0;
	private IMRequest imReq;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invent_msg);
		
		// Fetched from the ApplicationContext bean registry; the click listeners and
		// sendMsgToFriend depend on it being set here.
		imReq = (IMRequest)ApplicationContext.getBean("imRequest");
	
		listview = (ListView) findViewById(R.id.buddy_invent_msg_list);
		
		// The adapter is backed by mListItems itself, so any change to that list appears once
		// notifyDataSetChanged is called.
		adapter = new MessageListAdapter(this,R.layout.activity_buddy_invent_item,mListItems);
		
		listview.setOnItemLongClickListener(listItemLongClickListener);
		listview.setAdapter(adapter);
		
		aq.id(R.id.bt_clear).clicked(mheaderClickListener);
		aq.id(R.id.view_head_back).clicked(mheaderClickListener);
		
		initData();
	}
	private void initData(){
		dbUserAdapter.open();
		// Loads the current user's own record; its name, head and sex go into the accept request,
		// the greeting and nothing else here.
		userInfo = dbUserAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserAdapter.close();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Removes the posted notification with id 4 whenever this screen comes to the front.
		NotificationHelper.cancel(4);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// readInvents appends with addAll, so without this clear every restart of the activity
		// would add a second copy of each row.
		mListItems.clear();
		readInvents();
		adapter.notifyDataSetChanged();
	}
	private class MessageListAdapter extends ArrayAdapter<BuddyInvent> {
		private int resourceId;	 
		public MessageListAdapter(Context context, int textViewResourceId,
				List<BuddyInvent> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}
			/**
			 * Reuses convertView when given. Both the head image and the agree button are tagged
			 * with the row's BuddyInvent, so the shared mListItemClickListener reads the item from
			 * the clicked view and needs no position.
			 */
			@Override
        public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                        convertView = LayoutInflater.from(getContext()).inflate(resourceId,parent,false);
                }
                
                AQuery aq = new AQuery(convertView);
               
                BuddyInvent messageInfo = getItem(position);
                
                if(messageInfo.getShead() != null){
                	ImageView headView = aq.id(R.id.msg_item_head).getImageView();	
                    String imgUrl = FileUtility.getFileURL(messageInfo.getShead(), 2);
                    ImageLoaderUtil.loadImageWithRound(headView,messageInfo.getSex(),imgUrl);
                }
                aq.id(R.id.msg_item_head).tag(messageInfo);
                aq.id(R.id.msg_item_head).clicked(mListItemClickListener);
                aq.id(R.id.btn_agree).clicked(mListItemClickListener);
                aq.id(R.id.btn_agree).tag(messageInfo);
                aq.id(R.id.msg_item_title).text(UserHelper.unicode2UTF(messageInfo.getUsername()));
                aq.id(R.id.msg_item_content).text(UserHelper.unicode2UTF(messageInfo.getContent()));
                // Type 2 is a pending invite and shows the agree button. Type 3 is set by mHandler
                // after a successful accept and shows the agreed label instead. Other types change
                // neither view.
                if(messageInfo.getType() == 2){
                	aq.id(R.id.btn_agree).visible();
                	aq.id(R.id.agreedTV).gone();
                }else if (messageInfo.getType() == 3){
                	aq.id(R.id.btn_agree).gone();
                	aq.id(R.id.agreedTV).visible();
                }
                LogUtil.info("BuddyInventMsgActivity", "time = " +messageInfo.getCreatetime());
                // The stored createtime is divided by 1000 before formatting, so a stored
                // 1,500,000 is passed on as 1,500.
                aq.id(R.id.msg_agreed_time).text(DateUtility.getDefineTime(messageInfo.getCreatetime()/1000L));
                aq.id(R.id.msg_item_label).gone();
                convertView.setTag(messageInfo);
                return convertView;
        }	 
	}
	private View.OnClickListener mListItemClickListener 	= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Reads the tag that getView put on the head image or the agree button.
			BuddyInvent  buddyInventVO = (BuddyInvent)v.getTag();
			if(buddyInventVO == null){
				return;
		 	}
			switch (v.getId()) {
				case R.id.msg_item_head:{
					long userId = buddyInventVO.getUserid();
					Intent intent = new Intent(v.getContext(),
							UserSpaceActivity.class);
					intent.putExtra("userid", userId);
					intent.putExtra("isClub", false);
	                v.getContext().startActivity(intent);
				}
					break;

				case R.id.btn_agree: {
					try {
						Log.i("BuddyInventMsgActivity", "onClick");
						// Only one accept can be waiting at a time: while tagetUserid is nonzero,
						// this tap is ignored.
						if(buddyInventVO != null && tagetUserid == 0){
							long userid = buddyInventVO.getUserid();
							String username = userInfo.getUsername();
							String shead = userInfo.getShead();
							// Set before sending, because mHandler uses this field, not the reply
							// message, to find the invite to update.
							tagetUserid = userid;
							imReq.sendInviteAccept(userid, username, shead,1,mHandler);
							
						}
					} catch (NetworkException e) {
						// Reset so the user can tap agree again after the failed send.
						tagetUserid = 0;
						UIHelper.showToast(BuddyInventMsgActivity.this, R.string.network_disabled);
					}
				}
					break;
			default:
				break;
			}

		}
	};
	/**
	 * 消息项长按监听，用于删除一条消息
	 */
	private AdapterView.OnItemLongClickListener listItemLongClickListener = new AdapterView.OnItemLongClickListener(){

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				final int position, long id) {
			// A one-entry menu, so the only choice is index 0, which deletes.
			final CharSequence[] items = {
					v.getContext().getString(R.string.opt_delete)};
			new AlertDialog.Builder(BuddyInventMsgActivity.this)
					.setItems(items, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch(which)
							{
							case 0: {
								// Uses the position captured at the long press to pick the item.
								BuddyInvent messageInfo = mListItems.get(position);
								BuddyInventReqAdapter dbAdapter = new BuddyInventReqAdapter(BuddyInventMsgActivity.this);
								dbAdapter.open();
								// The row is deleted by the sender's user id; only the tapped
								// object is then removed from the in-memory list.
								dbAdapter.deleteinventByUserId(messageInfo.getUserid());
								dbAdapter.close();
								mListItems.remove(messageInfo);
								adapter.notifyDataSetChanged();
							} break;
							}
						}
			
					}).show();

			// Returning true consumes the long press, so no ordinary item click follows it.
			return true;
		}
		
	};
	private View.OnClickListener mheaderClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.view_head_back:
				BuddyInventMsgActivity.this.finish();
				break;
			case R.id.bt_clear:
				// Asks for confirmation first. OK empties both the BuddyInvent table and the shown
				// list; cancel does nothing.
				new AlertDialog.Builder(BuddyInventMsgActivity.this).setTitle(R.string.lb_friend_alert)
		    	.setNegativeButton(R.string.lb_CANCEL,null)
		    	.setPositiveButton(R.string.lb_OK,new DialogInterface.OnClickListener() {  
		         @Override  
		         public void onClick(DialogInterface arg0, int arg1) { 
		        	BuddyInventReqAdapter dbAdapter = new BuddyInventReqAdapter(BuddyInventMsgActivity.this);
		     		dbAdapter.open();
		     		dbAdapter.deleteAll(BuddyInvent.class);
		     		dbAdapter.close();
		     		mListItems.clear();
		     		adapter.notifyDataSetChanged();
		         }  
		     }).create().show();
				break;
			}
		}
		
	};
	/**
	 * Builds a UserMessage from the user's own profile, addressed to the invite's sender, with a
	 * fixed text resource. It sends the message as command 1000, and the reply goes to mHandler.
	 * If the network is unavailable, a toast is shown instead.
	 */
	private void sendMsgToFriend(BuddyInvent invent){
		 	// 发送加好友成功的消息
		 	UserMessage msg = new UserMessage();
		 	msg.setOwer((int)SysInfo.getUserid());
		 	msg.setTuserid(invent.getUserid());
		 	msg.setType(0);
		 	msg.setTime(SysInfo.getCurrentTime());
		 	msg.setLtime(SysInfo.getCurrentLTime());
		 	msg.setContent(getString(R.string.lb_chat_addfriend_success));
		 	msg.setUsername(userInfo.getUsername());
		 	msg.setShead(userInfo.getShead());
		 	msg.setSrc(0);
		 	msg.setSex(userInfo.getSex());
		 	msg.setIsFriend(1);
		 	msg.setIsFirstChat(0);
		 	
			try {
				imReq.sendMessage(1000, msg, new AsynRequest(mHandler, ""));
			} catch (NetworkException e1) {
				UIHelper.showToast(this, R.string.network_disabled);
				e1.printStackTrace();
			}
		}
	/**
	 * Created with the no-argument constructor while the activity is being built, so it is bound
	 * to the main looper and handleMessage runs on the UI thread. That is why it can touch the
	 * adapter and views directly.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Only a successful 10205 reply updates the records; any other 10205 reply just frees
			// the pending id. Every other message goes straight to super.
			if (msg.what == Command.ID_sendInviteAccept){
				if(msg.arg1 == Constants.DONECODE_SUCCESS){
					BuddyInventReqAdapter dbAdapter = new BuddyInventReqAdapter(BuddyInventMsgActivity.this);
					dbAdapter.open();
					// Looks the invite up again by tagetUserid, because the reply carries no id
					// that is read here.
					BuddyInvent invent	=	dbAdapter.queryInvent(tagetUserid);
					if(invent != null){
						invent.setType(3);
						dbAdapter.update(invent);
					}
						
					dbAdapter.close();
					// The invite can be gone by now, for example after a delete or a clear-all
					// before the reply came. In that case the id is freed and nothing else is
					// written.
					if(invent == null){
						tagetUserid = 0;
						super.handleMessage(msg);
						return;
					}
					// The greeting is sent before the friend record and the chat records are
					// written locally.
					sendMsgToFriend(invent);
					
					/*
					 * 加好友
					 */
					dbUserAdapter.open();
					FriendInfo friendInfo = new FriendInfo();
				 	friendInfo.setUserid(invent.getUserid());
				 	friendInfo.setUsername(invent.getUsername());
				 	friendInfo.setShead(invent.getShead());
				 	friendInfo.setSrc(0);
				 	friendInfo.setSex(invent.getSex());
				 	friendInfo.setStatus(1);
					
				 	// Stores the sender as a friend of the current user, with status 1.
				 	dbUserAdapter.createUserFriend(SysInfo.getUserid(),friendInfo);
					dbUserAdapter.close();

					/*
					 * 创建历史会话消息
					 */
					String chatMsg = "";
					if(StringUtility.isBlank(invent.getContent())){
						chatMsg = getString(R.string.lb_pass_invent_content2);
					}
					// SysInfo.getCurrentTime() is multiplied by 1000 to build the Date, so a value
					// of 1,000 becomes 1,000,000 milliseconds.
					Date date = new Date(SysInfo.getCurrentTime() * 1000L);
					
					ChatEntity chatEntity = new ChatEntity();
					chatEntity.setContentType(104);
					chatEntity.setContent(chatMsg);
					chatEntity.setChatTime(date);
					chatEntity.setLtime(SysInfo.getCurrentLTime());
					chatEntity.setTargetUserId(tagetUserid);
					chatEntity.setComeMsg(false);
					chatEntity.setStatus(4);
					chatEntity.setUsername(UserHelper.unicode2UTF(invent.getUsername()));
					chatEntity.setShead(invent.getShead());
					
					UserMessageAdapter msgAdapter = new UserMessageAdapter(BuddyInventMsgActivity.this);
					msgAdapter.open();
					// Keeps the row id returned by the insert on the entity.
					long rowid = msgAdapter.createStartMessage(chatEntity);
					chatEntity.setId(rowid);
					msgAdapter.close();
					/*
					 * 创建最后会话消息
					 */
					
					String latestMsg = "";
					if(StringUtility.isBlank(invent.getContent())){
						latestMsg = getString(R.string.lb_agree_invent);
					}
					Date latestDate = new Date(SysInfo.getCurrentTime() * 1000L);
					
					
					ChatEntity latestChatEntity = new ChatEntity();
					latestChatEntity.setContentType(0);
					latestChatEntity.setContent(latestMsg);
					latestChatEntity.setChatTime(latestDate);
					latestChatEntity.setTargetUserId(tagetUserid);
					latestChatEntity.setComeMsg(false);
					latestChatEntity.setUsername(UserHelper.unicode2UTF(invent.getUsername()));
					latestChatEntity.setShead(invent.getShead());
					LatestMessageAdapter lmAdapter = new LatestMessageAdapter(BuddyInventMsgActivity.this);
					lmAdapter.open();
					// Updates the latest-message entry for this target, using the same tagetUserid
					// as the chat record above.
					lmAdapter.updateChatMessage(tagetUserid, latestChatEntity, 0);
					lmAdapter.close();
					// Reloads from the table so the accepted row now shows the agreed label.
					mListItems.clear();
					readInvents();
					adapter.notifyDataSetChanged();
					// Freed only after all the writes above have finished, so no second accept can
					// start in the middle of them.
					tagetUserid = 0;
				}else{
					tagetUserid = 0;
				}
			}
			super.handleMessage(msg);
		}
		
	};
	/**
	 * Appends every stored invite to mListItems and marks them read. Callers clear the list first
	 * and call notifyDataSetChanged afterwards.
	 */
	private void readInvents(){
		BuddyInventReqAdapter reqAdapter = new BuddyInventReqAdapter(this);
     	reqAdapter.open();
     	mListItems.addAll(reqAdapter.queryInvents());
     	reqAdapter.clearUnreads();
     	reqAdapter.close();

	}
	
}
