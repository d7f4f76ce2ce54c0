/*
 * Shows the list of recent conversations in a ListView and lets the user open, inspect or delete
 * each one. doLoadChatFromDB reads LatestMessageVO rows from the database, drops club rows that
 * have no club id, and hands the rest to addAll, which fills in group and activity avatars and
 * moves a club entry to the front. MessageListAdapter draws each row according to its category and
 * stores the entry as the row's tag and the avatar's tag. Taps on a row or an avatar open a screen
 * chosen by category, and a long press deletes the session from the database and from the list.
 */
package cn.tornenia.view.latestmessage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.TextViewUtil;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.ActivityInviteAdapter;
import cn.tornenia.db.ActivityMessageAdapter;
import cn.tornenia.db.ClubChatAdapter;
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.db.GroupMessageAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserActivityAdapter;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.LatestMessageVO;
import cn.tornenia.entity.UserActivity;
import cn.tornenia.entity.UserGroup;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.MainActivity;
import cn.tornenia.view.club.ClubDetailActivity;
import cn.tornenia.view.club.ClubGroupChatActivity;
import cn.tornenia.view.group.GroupChatActivity;
import cn.tornenia.view.group.GroupDetailActivity;
import cn.tornenia.view.group.GroupMasterHelperActivity;
import cn.tornenia.view.myview.UserSpaceActivity;
import cn.tornenia.view.party.PartyChatActivity;
import cn.tornenia.view.party.PartyDetailActivity;
import cn.tornenia.view.party.PartyInviteActivity;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The NewApi suppression covers the setBackground(null) call in getView, which needs API 16.
 */
@SuppressLint("NewApi")
public class ChatListView extends LinearLayout{
	private ListView listview;
	private final String Tag="ChatListView";
	private Context mContext;
	/**
	 * The adapter is built over this same list, so any change here followed by
	 * notifyDataSetChanged is what the ListView shows.
	 */
	private List<LatestMessageVO> mListItems=new LinkedList<LatestMessageVO>();
	private MessageListAdapter msgAdapter;
	/**
	 * Field initializers run after the LinearLayout constructor, so getContext() already returns
	 * the inflating context here.
	 */
	private LatestMessageAdapter dbLmAdapter=new LatestMessageAdapter(getContext());
	private ClubInfoAdapter mClubAdapter=new ClubInfoAdapter(getContext());
	private int deletePosition=-1;
	
	/**
	 * Builds the list only; rows stay empty until doLoadChatFromDB runs, which onResume and
	 * onActivityResult both do.
	 */
	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		LayoutInflater.from(context).inflate(R.layout.activity_main_msg, this,true);
		mContext = context;	
		
		listview=(ListView)findViewById(R.id.msg_list);
		
		msgAdapter=new MessageListAdapter(getContext(), R.layout.activity_msg_item,mListItems);
    	listview.setOnItemClickListener(mOnItemClickListener);
    	listview.setAdapter(msgAdapter);
    	listview.setOnItemLongClickListener(mItemLongClickListener);
	}
	
	/**
	 * Offers a single "delete session" option; on choice it removes the latest-message row, the
	 * stored history, and the list entry, then refreshes the unread count.
	 */
	private AdapterView.OnItemLongClickListener mItemLongClickListener= new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,final int position, long id) {
			String[] operationItems= new String[1];
			operationItems[0] = v.getContext().getString(R.string.opt_delete_chat_session);
			
			new AlertDialog.Builder(ChatListView.this.getContext()).setItems(operationItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					switch (which) {
					case 0://删除会话
						deletePosition=position;
						// The entry must be read before the remove call below, because both the
						// database deletes and the list removal use the same captured position.
						LatestMessageVO lastMessageVO=mListItems.get(position);
						deleteLatestMessage(lastMessageVO);
						deleteChatSession(lastMessageVO);
						
						mListItems.remove(position);
						// The cast that follows needs the view to live inside a MainActivity, or
						// it throws ClassCastException.
						msgAdapter.notifyDataSetChanged();
						
						//更新消息状态
						((MainActivity)mContext).setMessageNum();
						break;
					}
				}
			}).show();
			// Returning true consumes the long press, so the ordinary item click does not also
			// fire.
			return true;
		}
	};
	
	/**
	 * Handles taps on a row's avatar, whose tag getView sets to that row's entry; unlike a row
	 * tap, categories 0, 2 and 4 open a profile or detail screen, not the chat.
	 */
	private OnClickListener  mOnClickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.msg_item_head:
				LatestMessageVO messageVO=(LatestMessageVO)v.getTag();				
				Intent intent=new Intent();
				if(messageVO.getCategory()==0){
					intent.setClass(mContext, UserSpaceActivity.class);
					intent.putExtra("userid", messageVO.getTargetId());
				}else if(messageVO.getCategory()==1){
					// Club taps go to ClubDetailActivity only while mSignClubId is positive; with
					// 0 or a negative value they open ClubGroupChatActivity instead.
					if(mSignClubId>0){
						intent.setClass(mContext, ClubDetailActivity.class);
						intent.putExtra("clubid", messageVO.getAbstractid());
						intent.putExtra("clubname", messageVO.getAbstractname());
						intent.putExtra("unreadCount", messageVO.getUnread());	
						intent.putExtra("from", "chatlistview");
					}else{
						intent.setClass(mContext, ClubGroupChatActivity.class);
						intent.putExtra("clubid", messageVO.getAbstractid());
						intent.putExtra("clubname", messageVO.getAbstractname());
						intent.putExtra("unreadCount", messageVO.getUnread());	
					}
				}else if(messageVO.getCategory()==2){
					intent.setClass(mContext, GroupDetailActivity.class);
					GroupInfo groupInfo=new GroupInfo();
					groupInfo.setGroupid(messageVO.getAbstractid());
					groupInfo.setGroupname(messageVO.getAbstractname());
					groupInfo.setBlogo(messageVO.getShead());
					intent.putExtra("groupinfo", groupInfo);
				}else if(messageVO.getCategory()==3){
					// Categories 3 and 5 open their screens with no extras.
					intent.setClass(mContext, PartyInviteActivity.class);
				}else if(messageVO.getCategory()==5){
					intent.setClass(mContext, GroupMasterHelperActivity.class);
				}else if(messageVO.getCategory()==4){
					ActivityInfo activityInfo=new ActivityInfo();
					activityInfo.setActivityid(messageVO.getAbstractid());
					activityInfo.setActivityname(messageVO.getAbstractname());
					intent.setClass(mContext, PartyDetailActivity.class);
					// The whole ActivityInfo object travels under the key "activityid", holding
					// only the id and name.
					intent.putExtra("activityid", activityInfo);
				}
				((Activity)mContext).startActivityForResult(intent, 0);
				break;
			}
		}
	};
	
	/**
	 * Opens the conversation for a tapped row; the entry comes from the tag that getView puts on
	 * the row view.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener =new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
			LatestMessageVO messageVO=(LatestMessageVO)v.getTag();
			Intent intent=new Intent();
			if(messageVO.getCategory()==0){
				intent.setClass(mContext, ChatActivity.class);				
				intent.putExtra("buddyid", messageVO.getTargetId());
				intent.putExtra("buddyname", messageVO.getTargetName());
			}else if(messageVO.getCategory()==1){
				if(mSignClubId>0){
					intent.setClass(mContext, ClubDetailActivity.class);
					intent.putExtra("clubid", messageVO.getAbstractid());
					intent.putExtra("clubname", messageVO.getAbstractname());
					intent.putExtra("unreadCount", messageVO.getUnread());	
					intent.putExtra("from", "chatlistview");
				}else{
					intent.setClass(mContext, ClubGroupChatActivity.class);
					intent.putExtra("clubid", messageVO.getAbstractid());
					intent.putExtra("clubname", messageVO.getAbstractname());
					intent.putExtra("unreadCount", messageVO.getUnread());	
				}
			}else if(messageVO.getCategory()==2){
				intent.setClass(mContext, GroupChatActivity.class);
				intent.putExtra("groupid", messageVO.getAbstractid());
				intent.putExtra("groupname", messageVO.getAbstractname());
				intent.putExtra("unreadCount", messageVO.getUnread());					
			}else if(messageVO.getCategory()==3){
				intent.setClass(mContext, PartyInviteActivity.class);
			}else if(messageVO.getCategory()==4){
				intent.setClass(mContext, PartyChatActivity.class);				
				intent.putExtra("activityid", messageVO.getAbstractid());
				intent.putExtra("activityname", messageVO.getAbstractname());
				intent.putExtra("unreadCount", messageVO.getUnread());	
			}else if(messageVO.getCategory()==5){
				intent.setClass(mContext, GroupMasterHelperActivity.class);
			}
			((Activity)mContext).startActivityForResult(intent, 0);
		}
	};
	/**
	 * Deletes the stored message history for the entry's category, opening and closing a fresh
	 * table adapter each time. Category 5 has no branch, so for it only the latest-message row
	 * goes.
	 */
	private void deleteChatSession(LatestMessageVO lastMessageVO){
		if(lastMessageVO.getCategory()==0){
			UserMessageAdapter dbMsgAdapter = new UserMessageAdapter(this.getContext());
			dbMsgAdapter.open();
			dbMsgAdapter.deleteMessageByUserId(lastMessageVO.getTargetId());
			dbMsgAdapter.close();
		}else if(lastMessageVO.getCategory()==1){
			ClubChatAdapter dbClubChatAdapter = new ClubChatAdapter(this.getContext());
			dbClubChatAdapter.open();
			dbClubChatAdapter.deleteMessageByClubId(lastMessageVO.getAbstractid());
			dbClubChatAdapter.close();
		}else if(lastMessageVO.getCategory()==2){
			GroupMessageAdapter dbGroupMessageAdapter = new GroupMessageAdapter(this.getContext());
			dbGroupMessageAdapter.open();
			dbGroupMessageAdapter.deleteMessageByGroupId(lastMessageVO.getAbstractid());
			dbGroupMessageAdapter.close();
		}else if(lastMessageVO.getCategory()==3){
			// Category 3 clears every activity invite, not just one.
			ActivityInviteAdapter dbActivityInvite = new ActivityInviteAdapter(AltaNorApplication.getAppContext());
			dbActivityInvite.open();
			dbActivityInvite.removeAllActivityInvite();
			dbActivityInvite.close();
		}else if(lastMessageVO.getCategory()==4){
			ActivityMessageAdapter dbaAMAdapter=new ActivityMessageAdapter(AltaNorApplication.getAppContext());
			dbaAMAdapter.open();
			dbaAMAdapter.deleteMessageByActivityId(lastMessageVO.getAbstractid());
			dbaAMAdapter.close();
		}
	}
	
	/**
	 * Removes the entry's row from the latest-message table: category 0 by target id, categories
	 * 1, 2 and 4 by abstract id plus category.
	 */
	private void deleteLatestMessage(LatestMessageVO latestMessageVO){
		dbLmAdapter.open();
		if(latestMessageVO.getCategory()==0){
			dbLmAdapter.deleteByTargetId(latestMessageVO.getTargetId());
		}else if(latestMessageVO.getCategory()==1 || latestMessageVO.getCategory()==2){
			dbLmAdapter.deleteByCategory(latestMessageVO.getAbstractid(), latestMessageVO.getCategory());
		}else if(latestMessageVO.getCategory()==3){
			// Categories 3 and 5 pass fixed ids (-10 and -11) instead of the entry's abstract id.
			dbLmAdapter.deleteByCategory(-10, latestMessageVO.getCategory());
		}else if(latestMessageVO.getCategory()==4){
			dbLmAdapter.deleteByCategory(latestMessageVO.getAbstractid(), latestMessageVO.getCategory());
		}else if(latestMessageVO.getCategory()==5){
			dbLmAdapter.deleteByCategory(-11, latestMessageVO.getCategory());
		}
		dbLmAdapter.close();
	}
		
	/**
	 * Reloads every time the host forwards its resume.
	 */
	public void onResume(){
        doLoadChatFromDB();
	}
	public void onPause(){
	}
	public void onDestory(){
	}
	public void onNewIntent(Intent intent){}
	/**
	 * All arguments are ignored; any result just triggers a full reload.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent,int RESULT_OK){
		doLoadChatFromDB();
	}
	public void onReceive(Context context, Intent intent){
	}

	/**
	 * Rebuilds the list from the database and refreshes it. The signed-in club id is read before
	 * notifyDataSetChanged because getView and both click handlers branch on it.
	 */
	public void doLoadChatFromDB(){
		dbLmAdapter.open();
		List<LatestMessageVO> msgFriendVo=dbLmAdapter.queryLatestMessages();
		dbLmAdapter.close();	
		
		// 过滤掉没有俱乐部id的俱乐部会话
		List<LatestMessageVO> filterFriends=new ArrayList<LatestMessageVO>();
		// For example, rows with (category 1, id 0), (category 1, id 8) and (category 2, id 3)
		// keep only the last two.
		for(int i=0;i<msgFriendVo.size();i++){
			if(msgFriendVo.get(i).getCategory()==1){//俱乐部
				if(msgFriendVo.get(i).getAbstractid()!=0){
					filterFriends.add(msgFriendVo.get(i));
				}
			}else{
				filterFriends.add(msgFriendVo.get(i));
			}
		}		
		// Clearing is needed because addAll only appends.
		mListItems.clear();
		addAll(filterFriends);
		
		// Logs the unfiltered rows, including club rows dropped above.
		for(int i=0;i<msgFriendVo.size();i++){
			LogUtil.info(Tag,msgFriendVo.get(i).getAbstractid() + " -- " + msgFriendVo.get(i).getAbstractname() + " -- " + msgFriendVo.get(i).getCategory());
		}	
		
		mClubAdapter.open();
		mSignClubId=mClubAdapter.querySigninClubId();
		mClubAdapter.close();
		
		msgAdapter.notifyDataSetChanged();		
	}
	
	/**
	 * Fills in avatars and appends the entries to mListItems, without clearing it first. The
	 * passed list is changed: one element is removed from it. An empty list adds nothing.
	 */
	public void addAll(List<LatestMessageVO> msgFriendVo){
		if(msgFriendVo.size()>0){
			UserGroupAdapter dbUgAdapter = new UserGroupAdapter(mContext);
			UserActivityAdapter dbUAdapter = new UserActivityAdapter(mContext);
			dbUgAdapter.open();
			dbUAdapter.open();
			int i=0;
			// i ends as the index of the last category-1 entry, or stays 0 if there is none. Group
			// (2) and activity (4) entries get their avatar from the user's stored group or
			// activity, and keep their old one if no record is found.
			for(int j=0;j<msgFriendVo.size();j++){
				if(msgFriendVo.get(j).getCategory()==1){ //俱乐部
					i=j;
				}else if(msgFriendVo.get(j).getCategory()==2){
					UserGroup userGroup=dbUgAdapter.queryUserGroupById(msgFriendVo.get(j).getAbstractid());
					if(userGroup!=null)msgFriendVo.get(j).setShead(userGroup.getBlogo());
				}else if(msgFriendVo.get(j).getCategory()==4){
					UserActivity userActivity=dbUAdapter.queryUserActivityById(msgFriendVo.get(j).getAbstractid());
					if(userActivity!=null)msgFriendVo.get(j).setShead(userActivity.getBlogo());
				}
			}
			dbUgAdapter.close();
			dbUAdapter.close();
			
			// 俱乐部会话排在最前
			mListItems.add(msgFriendVo.remove(i));
			mListItems.addAll(msgFriendVo);
		}
	}
	
	/**
	 * Draws one conversation row. Recycled row views keep earlier state, so every branch resets
	 * the views it depends on.
	 */
	private class MessageListAdapter extends ArrayAdapter<LatestMessageVO> { 
		private int resourceId;

		public MessageListAdapter(Context context, int textViewResourceId,
				List<LatestMessageVO> objects) {
			super(context, textViewResourceId, objects);
			resourceId=textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		     // A new row is inflated only when there is no recycled view to reuse.
		     if (convertView == null) {  
		    	 convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);  
		     } 
		     
		     AQuery aq=new AQuery(convertView);			 
		     
		     LatestMessageVO messageInfo = getItem(position);  
		      
		     // Each category sets the title, the avatar, and the visibility of the club and sex
		     // views, so recycled rows never show stale values. A category above 5 leaves them as
		     // they were.
		     if(messageInfo.getCategory()==0){//用户
		    	 aq.id(R.id.msg_item_inclub).gone();
		    	 aq.id(R.id.msg_item_sex).gone();
		    	 // Users and activity chats pass 2 to getFileURL, groups pass 3.
		    	 String imgUrl=FileUtility.getFileURL(messageInfo.getShead(), 2);
			     ImageLoaderUtil.loadImageWithRound(aq.id(R.id.msg_item_head).getImageView(),messageInfo.getSex(),imgUrl);
			     aq.id(R.id.msg_item_title).text(UserHelper.unicode2UTF(messageInfo.getTargetName()));
		     }else if(messageInfo.getCategory()==1){//俱乐部
		    	 aq.id(R.id.msg_item_title).text(messageInfo.getAbstractname());
		    	 aq.id(R.id.msg_item_head).getImageView().setBackground(null);
				 aq.id(R.id.msg_item_sex).gone();
		    	 // Matches the tap rule only for zero: mSignClubId of 0 hides the club badge and
		    	 // uses chat_club2, while any other value, even a negative one, shows the badge.
		    	 if(mSignClubId==0){
		    		 aq.id(R.id.msg_item_inclub).gone();
		    		 aq.id(R.id.msg_item_head).getImageView().setImageResource(R.drawable.chat_club2);
		    	 }else{
		    		 aq.id(R.id.msg_item_inclub).visible();
		    		 aq.id(R.id.msg_item_head).getImageView().setImageResource(R.drawable.chat_club);
		    	 }
		     }else if(messageInfo.getCategory()==2){//群
		    	 aq.id(R.id.msg_item_inclub).gone();
		    	 aq.id(R.id.msg_item_sex).gone();
		    	 aq.id(R.id.msg_item_title).text(messageInfo.getAbstractname());
		    	 String imgUrl=FileUtility.getFileURL(messageInfo.getShead(), 3);
			     ImageLoaderUtil.loadImageWithRound(aq.id(R.id.msg_item_head).getImageView(),messageInfo.getSex(),imgUrl);
		     }else if(messageInfo.getCategory()==3){//活动邀请
		    	 aq.id(R.id.msg_item_inclub).gone();
		    	 aq.id(R.id.msg_item_sex).gone();
		    	 aq.id(R.id.msg_item_title).text(messageInfo.getAbstractname());
		    	 aq.id(R.id.msg_item_head).getImageView().setImageResource(R.drawable.chat_activity_invte);
		     }else if(messageInfo.getCategory()==4){//活动聊天
		    	 aq.id(R.id.msg_item_inclub).gone();
		    	 aq.id(R.id.msg_item_sex).gone();
		    	 aq.id(R.id.msg_item_title).text(messageInfo.getAbstractname());
		    	 String imgUrl=FileUtility.getFileURL(messageInfo.getShead(), 2);
			     ImageLoaderUtil.loadImageWithRound(aq.id(R.id.msg_item_head).getImageView(),messageInfo.getSex(),imgUrl);
		     }else if(messageInfo.getCategory()==5){//群主助手
		    	 aq.id(R.id.msg_item_inclub).gone();
		    	 aq.id(R.id.msg_item_sex).gone();
		    	 aq.id(R.id.msg_item_title).text(messageInfo.getAbstractname());
		    	 aq.id(R.id.msg_item_head).getImageView().setImageResource(R.drawable.chat_group_apply);
		     }
		     
		     // The pattern matches "f:n" followed by 1 to 63: "f:n63" matches whole, while "f:n64"
		     // matches "f:n6" and leaves "4", and "f:n0" does not match. The text is then cut to
		     // one line and converted by unicode2UTF.
		     String content=ExpressionUtil.replaceExpressionString(getContext(),messageInfo.getContent(),"f:n(6[0-3]|[1-5][0-9]|[1-9])");
		     content=UserHelper.unicode2UTF(StringUtility.cutToSingleLine(content));
		     String notify=messageInfo.getNotification();
		     if(StringUtility.isBlank(notify)){
		    	 aq.id(R.id.msg_item_content).text(content);
		     }else{
		    	 // A non-blank notification is put in front of the text and only its own
		    	 // characters turn red; "abc" before "hi" colours positions 0 to 3 of "abchi".
		    	 content=notify + content;
		    	 
		    	 SpannableString spannableContent=TextViewUtil.setForegroundSpan(aq.id(R.id.msg_item_content).getTextView(), content, 0,notify.length(),Color.RED);
		    	 aq.id(R.id.msg_item_content).text(spannableContent);
		     }
		     
		    // The avatar carries the current entry so mOnClickListener sees this row, even on a
		    // recycled view. The date line below passes createTime in seconds (getTime()/1000), so
		    // createTime must not be null.
		    aq.id(R.id.msg_item_head).getImageView().setTag(messageInfo);
		    aq.id(R.id.msg_item_head).clicked(mOnClickListener);
		      
		     //时间文本 
		     aq.id(R.id.msg_item_date).text(DateUtility.getDefineTimeInMsgList(messageInfo.getCreateTime().getTime()/1000)); 
		    
		     int unreadCount=messageInfo.getUnread();
		     if(unreadCount==0){
		    	 // INVISIBLE, not GONE, keeps the badge's space so the row layout does not shift.
		    	 aq.id(R.id.msg_item_unread).getTextView().setVisibility(View.INVISIBLE);
		     }else{
		    	 aq.id(R.id.msg_item_unread).getTextView().setVisibility(View.VISIBLE);
		    	 // Counts above 99 show "99+"; 150 shows "99+" and 7 shows "7".
		    	 aq.id(R.id.msg_item_unread).text( unreadCount>99 ? "99+": String.valueOf(messageInfo.getUnread()) );		    	  
		     }
		     
		     // Read back by mOnItemClickListener to find the tapped entry.
		     convertView.setTag(messageInfo);
		     
		     return convertView;  
		}
	}
	
	/**
	 * Signed-in club id, refreshed on every doLoadChatFromDB; it starts at 0, so club rows show
	 * the not-signed-in look until the first load.
	 */
	private long mSignClubId=0;
}
