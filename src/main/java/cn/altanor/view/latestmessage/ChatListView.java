/*
 * Shows recent chat sessions from the local latest-message table in a ListView and handles taps
 * and deletes on them. The constructor inflates the layout and wires the adapter and listeners,
 * and onRefresh reloads the rows from the database into mListItems, the list behind the adapter.
 * Tapping a row clears that buddy's unread count and opens ChatActivity. Tapping the head image
 * opens the user space. A long press offers to delete the session, which removes both the
 * latest-message row and the stored messages for that target. Each database call is wrapped in its
 * adapter's own open and close.
 */
package cn.altanor.view.latestmessage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.altanor.AltaNorApplication;
import cn.altanor.common.util.DateUtility;
import cn.altanor.common.util.ExpressionUtil;
import cn.altanor.common.util.FileUtility;
import cn.altanor.common.util.ImageLoaderUtil;
import cn.altanor.common.util.ImageUtils;
import cn.altanor.common.util.StringUtility;
import cn.altanor.common.util.UserHelper;
import cn.altanor.db.ClubInfoAdapter;
import cn.altanor.db.LatestMessageAdapter;
import cn.altanor.db.UserMessageAdapter;
import cn.altanor.entity.LatestMessageVO;
import cn.altanor.view.ChatActivity;
import cn.altanor.view.MainActivity;
import cn.altanor.view.ManageActivity;
import cn.altanor.view.myview.UserSpaceActivity;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.LinkedList;
import java.util.List;

public class ChatListView extends LinearLayout {

	private final String Tag = "ChatListView";

	private Context mContext;
	/**
	 * This same list instance is handed to MessageListAdapter, so loadData and the delete path
	 * change it in place and then call notifyDataSetChanged. Assigning a new list here would cut
	 * it off from the adapter.
	 */
	private List<LatestMessageVO> mListItems = new LinkedList<LatestMessageVO>();
	private MessageListAdapter msgAdapter;
	/**
	 * These field initializers call getContext(), which works because Java runs them after the
	 * LinearLayout super constructor has stored the context.
	 */
	private LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(
			getContext());
	private UserMessageAdapter dbMsgAdapter = new UserMessageAdapter(
			getContext());

	private int deletePosition = -1;

	private ClubInfoAdapter mClubAdapter = new ClubInfoAdapter(getContext());
	private ListView listview = null;

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.activity_main_msg, this,
				true);

		new AQuery(this);
		mContext = context;

		listview = (ListView) findViewById(R.id.msg_list);
		msgAdapter = new MessageListAdapter(getContext(),
				R.layout.activity_msg_item, mListItems);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// The tag is the LatestMessageVO that getView attached to the row, so the click
				// needs no position lookup.
				LatestMessageVO messageInfo = (LatestMessageVO) v.getTag();
				dbLmAdapter.open();
				// Only the database count is cleared here. The row in mListItems keeps its old
				// unread number until loadData runs again.
				dbLmAdapter.clearBuddyUnread(messageInfo.getTargetId());
				dbLmAdapter.close();		
				
				Intent intent = new Intent(v.getContext(), ChatActivity.class);
				intent.putExtra("buddyid", messageInfo.getTargetId());
				intent.putExtra("buddyname", messageInfo.getTargetName());
				intent.putExtra("SRC", 0);
				v.getContext().startActivity(intent);
			}
		});
		listview.setAdapter(msgAdapter);

		listview.setOnItemLongClickListener(mItemLongClickListener);

	}

	private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				final int position, long id) {
			// The dialog has a single option, so index 0 in the click handler below is the delete
			// choice.
			CharSequence items[] = { v.getContext().getString(
					R.string.opt_delete_chat_session) };
			AlertDialog.Builder oDialog = new AlertDialog.Builder(getContext());
			oDialog.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// The position is the one captured when the long press happened, and it
						// indexes mListItems directly.
						deletePosition = position;
						LatestMessageVO lastMessageVO = mListItems
								.get(position);
						// Both database tables are cleared before the in-memory row is removed, so
						// a later reload will not bring the session back.
						deleteLatestMessage(lastMessageVO.getTargetId());
						deleteChatSession(lastMessageVO.getTargetId());
						mListItems.remove(position);
						msgAdapter.notifyDataSetChanged();
						// The registered MainActivity is looked up by its simple class name. Its
						// message count is refreshed only if that activity is currently
						// registered.
						if (ManageActivity.getActivity(MainActivity.class
								.getSimpleName()) != null) {
							MainActivity activity = (MainActivity) ManageActivity
									.getActivity(MainActivity.class
											.getSimpleName());
							activity.setMessageNum();
						}
						break;
					default:
						break;
					}
				}
			})
					.show();
			return true;

		}
	};

	private class MessageListAdapter extends ArrayAdapter<LatestMessageVO> {
		private int resourceId;

		public MessageListAdapter(Context context, int textViewResourceId,
				List<LatestMessageVO> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView is reused as is, so every field below must be set on each
			// call, or values from another row would show.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						resourceId, parent, false);
			}
			AQuery aq = new AQuery(convertView);
			int headSize = (int) AltaNorApplication.getAppContext()
					.getResources()
					.getDimension(R.dimen.default_head_size);

			LatestMessageVO messageInfo = getItem(position);
			// With no head image, the bundled default icon gets the unread count drawn at its
			// top-right corner and is scaled to headSize on both sides.
			if (messageInfo.getShead() == null) {
				Bitmap icon = ImageUtils.getResIcon(getContext()
						.getResources(), R.drawable.mypic);

				Bitmap newIcon = ImageUtils.generatorCountIconOnTopRight(icon,
						messageInfo.getUnread(), headSize, headSize, 1.0);
				aq.id(R.id.msg_item_head).image(newIcon);
			} else {
				int sex = messageInfo.getSex();
				// the system account (id 10000) is shown with the system head style
				if(messageInfo.getTargetId() == 10000L){
					sex = 2;
				}
				String imgUrl = FileUtility.getFileURL(
						messageInfo.getShead(),
						2);
				ImageLoaderUtil.loadImageWithRound(
						aq.id(R.id.msg_item_head).getImageView(),
						sex, imgUrl);
			}
			aq.id(R.id.msg_item_title).text(
					UserHelper.unicode2UTF(messageInfo
							.getTargetName()));

			// The pattern matches expression codes "f:n" followed by 1 to 63. For example, "f:n42"
			// matches through the [1-5][0-9] branch, and "f:n7" matches through [1-9].
			String content = ExpressionUtil.replaceExpressionString(
					getContext(), messageInfo.getContent(),
					"f:n(6[0-3]|[1-5][0-9]|[1-9])");
			content = StringUtility.cutToSingleLine(content);

			// The head ImageView carries its own VO tag because it has a separate click listener
			// from the row.
			aq.id(R.id.msg_item_head).getImageView()
					.setTag(messageInfo);
			aq.id(R.id.msg_item_head).clicked(mOnClickListener);

			aq.id(R.id.msg_item_content).text(
					UserHelper.unicode2UTF(content));
			aq.id(R.id.msg_item_date).text(
					DateUtility.getDefineTime(messageInfo.getCreateTime()));
			
			int unreadCount = messageInfo.getUnread();			
			// A zero count hides the badge. Otherwise it is shown again, since a recycled view may
			// have been hidden for an earlier row.
			if (unreadCount == 0) {
				aq.id(R.id.msg_item_unread).getTextView().setVisibility(
						View.GONE);
			} else {
				aq.id(R.id.msg_item_unread).getTextView().setVisibility(
						View.VISIBLE);
				aq.id(R.id.msg_item_unread).text(
						String.valueOf(messageInfo.getUnread()));
			}
			// The row-level tag is what the item click listener in the constructor reads.
			convertView.setTag(messageInfo);
			return convertView;
		}
	}

	private void gotoUserSpace(long userid) {
		Intent intent = new Intent(mContext, UserSpaceActivity.class);
		intent.putExtra("userid", userid);
		mClubAdapter.open();
		// A signed-in club id above 0 sets isClub to true. An id of 0 or any negative value sets
		// it to false.
		long clubid = mClubAdapter.querySigninClubId();
		mClubAdapter.close();
		if (clubid > 0) {
			intent.putExtra("isClub", true);
		}else{
			intent.putExtra("isClub", false);
		}
		mContext.startActivity(intent);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.msg_item_head:
				// Only the head view is registered with this listener, and getView always sets its
				// tag first.
				LatestMessageVO messageInfo = (LatestMessageVO) v.getTag();
				gotoUserSpace(messageInfo.getTargetId());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The query runs on the calling thread, and the adapter is notified at the end, so callers
	 * should invoke this from the UI thread.
	 */
	private void loadData() {

		dbLmAdapter.open();
		List<LatestMessageVO> msgFriendVo = dbLmAdapter.queryLatestMessages();
		dbLmAdapter.close();

		mListItems.clear();
		mListItems.addAll(msgFriendVo);
		Log.i(Tag, "recentMessage = " + msgFriendVo.size());
		print(msgFriendVo);
		msgAdapter.notifyDataSetChanged();
	}

	/**
	 * This is the only public way to load rows, so the list stays empty until a caller invokes it.
	 */
	public void onRefresh() {
		loadData();
	}

	private void print(List<LatestMessageVO> msgFriendVo) {
		// Logs each row's target id and type for debugging and does not touch the list.
		for (LatestMessageVO latestMessageVO : msgFriendVo) {
			Log.i(Tag, " targetId = " + latestMessageVO.getTargetId()
					+ " type \t= " + latestMessageVO.getType());
		}
	}

	private void deleteChatSession(long targetId) {
		dbMsgAdapter.open();
		// Removes every stored message for this user id, so opening the chat again starts empty.
		dbMsgAdapter.deleteMessageByUserId(targetId);
		dbMsgAdapter.close();
	}

	private void deleteLatestMessage(long targetId) {
		dbLmAdapter.open();
		dbLmAdapter.deleteByTargetId(targetId);
		dbLmAdapter.close();
	}
}
