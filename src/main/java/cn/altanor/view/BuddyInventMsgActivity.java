/*
 * Lists the friend invitations stored in the local database and lets the user accept, delete or
 * clear them. The list is reloaded on every start, which also clears the unread invite marks, and
 * each resume cancels notification 1. Pressing accept records the sender in tagetUserid and sends
 * an accept request. On success, the 10205 reply marks that invitation as type 3, sends a greeting
 * to the new friend, adds them to the friend table, writes a chat row and a latest-message row,
 * reloads the list and broadcasts two actions. userInfo, loaded once in onCreate, supplies the
 * signed-in user's name, head and sex to both outgoing requests.
 */
package cn.altanor.view;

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

import cn.altanor.AltaNorApplication;
import cn.altanor.common.ApplicationContext;
import cn.altanor.common.AsynRequest;
import cn.altanor.common.Constants;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.DateUtility;
import cn.altanor.common.util.FileUtility;
import cn.altanor.common.util.ImageLoaderUtil;
import cn.altanor.common.util.NotificationHelper;
import cn.altanor.common.util.StringUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.common.util.UserHelper;
import cn.altanor.db.BuddyInventReqAdapter;
import cn.altanor.db.LatestMessageAdapter;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.db.UserMessageAdapter;
import cn.altanor.entity.BuddyInvent;
import cn.altanor.entity.ChatEntity;
import cn.altanor.entity.FriendInfo;
import cn.altanor.entity.UserInfo;
import cn.altanor.entity.UserMessage;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.IMRequest;
import cn.altanor.view.myview.UserSpaceActivity;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BuddyInventMsgActivity extends BaseActivity {

	private final String Tag = "BuddyInventMsgActivity";
	private List<BuddyInvent> mListItems = new ArrayList<BuddyInvent>();
	private MessageListAdapter adapter;
	private ListView listview = null;
	private IMRequest imReq;
	/**
	 * Sender of the invitation last accepted, written by the accept button and read by the 10205
	 * reply, so only the most recent accept is tracked.
	 */
	private long tagetUserid;
	private UserInfoAdapter dbUserAdapter = new UserInfoAdapter(this);
	/**
	 * Signed-in user's own record, used for the name, head and sex sent with the accept request
	 * and the greeting message.
	 */
	private UserInfo userInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invent_msg);
		imReq = (IMRequest) ApplicationContext.getBean("imRequest");
		listview = (ListView) findViewById(R.id.buddy_invent_msg_list);
		adapter = new MessageListAdapter(this, R.layout.activity_buddy_invent_item, mListItems);
		listview.setOnItemLongClickListener(listItemLongClickListener);
		listview.setAdapter(adapter);
		aq.id(R.id.bt_clear).clicked(mheaderClickListener);
		aq.id(R.id.view_head_back).clicked(mheaderClickListener);
		// userInfo is loaded here because both the accept click and sendMsgToFriend read it.
		this.initData();
	}

	private void initData() {
		dbUserAdapter.open();
		userInfo = dbUserAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserAdapter.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears notification 1 each time the screen comes back to the foreground.
		NotificationHelper.cancel(1);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Cleared first because readInvents appends and onStart runs on every return to the
		// screen, which would otherwise double the rows.
		mListItems.clear();
		readInvents();
		adapter.notifyDataSetChanged();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// invite accepted
			case 10205:
				// Only the success code is handled; any other result does nothing and tagetUserid
				// keeps its value.
				if (msg.arg1 == Constants.DONECODE_SUCCESS) {
					BuddyInventReqAdapter dbAdapter = new BuddyInventReqAdapter(BuddyInventMsgActivity.this);
					dbAdapter.open();
					BuddyInvent invent = dbAdapter.queryInvent(tagetUserid);

					if (invent != null) {
						// Type 3 makes getView show the agreed label instead of the accept button
						// for this row.
						invent.setType(3);
						dbAdapter.update(invent);
					}
					dbAdapter.close();

					// With no stored invitation for that user, the remaining steps are skipped
					// because they read the invitation's name and head.
					if (invent == null)
						break;

					sendMsgToFriend(invent);
					// 同步好友表
					dbUserAdapter.open();

					// The new friend row copies the sender's id, name, head and sex from the
					// invitation, with src 0 and status 1.
					FriendInfo friendInfo = new FriendInfo();
					friendInfo.setUserid(invent.getUserid());
					friendInfo.setUsername(invent.getUsername());
					friendInfo.setShead(invent.getShead());
					friendInfo.setSrc(0);
					friendInfo.setSex(invent.getSex());
					friendInfo.setStatus(1);
					dbUserAdapter.createUserFriend(SysInfo.getUserid(), friendInfo);

					dbUserAdapter.close();
					// 插入一条通过好友添加消息
					String chatMsg = "";

					// The text is filled only when the invitation has no content; otherwise the
					// chat row is stored with an empty string.
					if (StringUtility.isBlank(invent.getContent())) {
						chatMsg = getString(R.string.lb_pass_invent_content2);
					}

					// The time is multiplied by 1000 to get milliseconds, and the cast comes
					// before the multiplication so the product is a long, e.g. 1,000,000,000
					// becomes 1,000,000,000,000.
					Date date = new Date((long) SysInfo.getCurrentTime() * 1000);// 毫秒

					ChatEntity chatEntity = new ChatEntity();
					chatEntity.setContentType(11);
					chatEntity.setContent(chatMsg);
					chatEntity.setChatTime(date);
					chatEntity.setTargetUserId(tagetUserid);
					chatEntity.setComeMsg(false);
					chatEntity.setUsername(UserHelper.unicode2UTF(invent.getUsername()));
					chatEntity.setShead(invent.getShead());
					UserMessageAdapter msgAdapter = new UserMessageAdapter(BuddyInventMsgActivity.this);
					msgAdapter.open();
					// The database row id returned by the insert is copied back into the entity.
					long rowid = msgAdapter.createMessage(chatEntity);
					chatEntity.setId(rowid);
					msgAdapter.close();

					// 通知聊天表刷新
					String latestMsg = "";

					if (StringUtility.isBlank(invent.getContent())) {
						latestMsg = getString(R.string.lb_agree_invent);
					}

					Date latestDate = new Date((long) SysInfo.getCurrentTime() * 1000);// 毫秒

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
					// Updates the conversation entry for tagetUserid so the chat list reflects the
					// acceptance.
					lmAdapter.updateChatMessage(tagetUserid, latestChatEntity, 0);
					lmAdapter.close();

					// The list is reread from the database so the accepted row is drawn with its
					// new type.
					mListItems.clear();
					readInvents();
					adapter.notifyDataSetChanged();

					// The RECEIVE_NEW broadcast carries the new friend's id as buddyId, while
					// BUDDY_CHANGE carries no extras.
					Intent intent = new Intent("cn.altanor.msg.action.RECEIVE_NEW");
					intent.putExtra("buddyId", tagetUserid);
					AltaNorApplication.getAppContext().sendBroadcast(intent);

					Intent intent2 = new Intent("cn.altanor.msg.action.BUDDY_CHANGE");
					AltaNorApplication.getAppContext().sendBroadcast(intent2);
				}
				break;
			}

			super.handleMessage(msg);
		}
	};

	private class MessageListAdapter extends ArrayAdapter<BuddyInvent> {
		private int resourceId;

		public MessageListAdapter(Context context, int textViewResourceId, List<BuddyInvent> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates resourceId, the layout passed to the constructor, only when there is no row
			// to reuse.
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);

			AQuery aq = new AQuery(convertView);
			BuddyInvent messageInfo = getItem(position);

			if (messageInfo.getShead() != null) {
				ImageView headView = (ImageView) aq.id(R.id.msg_item_head).getImageView();
				String imgUrl = FileUtility.getFileURL(messageInfo.getShead(), 2);
				ImageLoaderUtil.loadImageWithRound(headView, messageInfo.getSex(), imgUrl);
			}

			// The head and the accept button both carry the invitation as their tag, which
			// mListItemClickListener reads to know which row was tapped.
			aq.id(R.id.msg_item_head).tag(messageInfo);

			aq.id(R.id.msg_item_head).clicked(mListItemClickListener);

			aq.id(R.id.btn_agree).clicked(mListItemClickListener);

			aq.id(R.id.btn_agree).tag(messageInfo);

			aq.id(R.id.msg_item_title).text(UserHelper.unicode2UTF(messageInfo.getUsername()));

			aq.id(R.id.msg_item_content).text(UserHelper.unicode2UTF(messageInfo.getContent()));

			// Type 2 shows the accept button and type 3 the agreed label.
			if (messageInfo.getType() == 2) {
				aq.id(R.id.btn_agree).visible();
				aq.id(R.id.agreedTV).gone();
			} else if (messageInfo.getType() == 3) {
				aq.id(R.id.btn_agree).gone();
				aq.id(R.id.agreedTV).visible();
			}

			// createtime is divided by 1000 before formatting, e.g. 90,000 becomes 90.
			aq.id(R.id.msg_agreed_time).text(DateUtility.getDefineTime(messageInfo.getCreatetime() / 1000));

			convertView.setTag(messageInfo);

			return convertView;
		}
	}

	private View.OnClickListener mListItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BuddyInvent buddyInventVO = (BuddyInvent) v.getTag();

			// Returns early for views whose tag was never set.
			if (buddyInventVO == null)
				return;

			switch (v.getId()) {
			case R.id.msg_item_head:

				long userId = buddyInventVO.getUserid();
				// 好友资料
				Intent intent = new Intent(v.getContext(), UserSpaceActivity.class);
				intent.putExtra("userid", userId);
				intent.putExtra("isClub", false);
				v.getContext().startActivity(intent);
				break;

			case R.id.btn_agree:
				try {
					Log.i(Tag, "onClick");
					if (buddyInventVO != null) {
						long userid = buddyInventVO.getUserid();
						String username = userInfo.getUsername();
						String shead = userInfo.getShead();
						// Recorded before sending so the 10205 reply can look up this invitation;
						// a second accept before that reply overwrites it.
						tagetUserid = userid;
						Log.i(Tag, "tagetUserid = " + tagetUserid);
						// The request carries the signed-in user's own name and head, and its
						// reply comes back to mHandler as 10205.
						imReq.sendInviteAccept(userid, username, shead, 1, mHandler);
					}
				} catch (NetworkException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	private AdapterView.OnItemLongClickListener listItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
			final CharSequence[] items = { v.getContext().getString(R.string.opt_delete) };
			new AlertDialog.Builder(BuddyInventMsgActivity.this).setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// position was fixed when the long press happened and indexes mListItems
						// as it stood then.
						BuddyInvent messageInfo = mListItems.get(position);

						// 同步到数据库
						BuddyInventReqAdapter dbAdapter = new BuddyInventReqAdapter(BuddyInventMsgActivity.this);
						dbAdapter.open();
						// Deletes from the database by the sender's user id, then removes the same
						// object from the in-memory list.
						dbAdapter.deleteinventByUserId(messageInfo.getUserid());
						dbAdapter.close();

						// 删除到本地列表
						mListItems.remove(messageInfo);
						adapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
			}).show();

			return true;
		}
	};

	private View.OnClickListener mheaderClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_clear:

				// Deletion happens only after the user confirms with OK; cancel just closes the
				// dialog.
				new AlertDialog.Builder(BuddyInventMsgActivity.this).setTitle(R.string.lb_friend_alert)
						.setNegativeButton(R.string.lb_CANCEL, null).setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

								BuddyInventReqAdapter dbAdapter = new BuddyInventReqAdapter(BuddyInventMsgActivity.this);
								dbAdapter.open();
								// Removes all BuddyInvent rows from the table, then empties the
								// list to match.
								dbAdapter.deleteAll(BuddyInvent.class);
								dbAdapter.close();
								mListItems.clear();
								adapter.notifyDataSetChanged();
							}
						}).create().show();

				break;

			case R.id.view_head_back:
				finish();
				break;

			default:
				break;
			}
		}
	};

	private void sendMsgToFriend(BuddyInvent invent) {
		UserMessage msg = new UserMessage();
		// The signed-in user's id is cast to int for setOwer.
		msg.setOwer((int) SysInfo.getUserid());
		msg.setTuserid(invent.getUserid());
		msg.setType(0);
		msg.setTime(SysInfo.getCurrentTime());
		msg.setContent(getString(R.string.lb_chat_addfriend_success));
		msg.setUsername(userInfo.getUsername());
		msg.setShead(userInfo.getShead());
		msg.setSrc(0);
		msg.setSex(userInfo.getSex());
		msg.setIsFriend(1);
		msg.setIsFirstChat(0);

		try {
			// The reply is routed to mHandler, which only acts on message 10205; a network failure
			// shows a toast and leaves the database changes already made in place.
			imReq.sendMessage(1000, msg, new AsynRequest(mHandler, ""));
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
			e.printStackTrace();
		}
	}

	private void readInvents() {
		// Appends to mListItems without clearing it, so callers clear first; unread marks are
		// cleared after the read, so opening this screen marks invitations as seen.
		BuddyInventReqAdapter reqAdapter = new BuddyInventReqAdapter(this);
		reqAdapter.open();
		mListItems.addAll(reqAdapter.queryInvents());
		reqAdapter.clearUnreads();
		reqAdapter.close();
	}
}
