/*
 * Binds chat message entities to ListView rows for private, club, group and activity chats.
 * getView inflates an incoming or outgoing row layout and calls buildContentView once to create
 * the bubble for the message's content type. It keeps the row's subviews in a ChatHolder stored as
 * the row tag, and on every bind it fills the sender header, the avatar and the bubble content.
 * The category field decides which entity class every per-field accessor casts to, so
 * setChatCategory must match the list's element type before any row is drawn. Click listeners read
 * the entity back from view tags to open profile, map, gallery, shared-item or red packet screens.
 */
package cn.tornenia.view.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.LocalWebViewUtil;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.BaseEntity;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.GroupChatEntity;
import cn.tornenia.entity.activity.ActivityChatEntity;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.common.ChatVideoView;
import cn.tornenia.view.common.redpacket.RedPacketDetailActivity;
import cn.tornenia.view.component.GifView2;
import cn.tornenia.view.dynamic.DynamicGalleryViewActivity;
import cn.tornenia.view.dynamic.PublishDynamicDetailActivity;
import cn.tornenia.view.group.GroupDetailActivity;
import cn.tornenia.view.homeview.overlay.MarkerActivity;
import cn.tornenia.view.myview.UserSpaceActivity;
import cn.tornenia.view.party.PartyDetailActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Generic over the entity type, but all reads go through private accessors that cast according to
 * the chosen ChatCategory. Mixing entity classes in one list therefore fails with
 * ClassCastException.
 */
public class ChatAdapter<T extends BaseEntity> extends BaseAdapter {

	/**
	 * Log tag used only by the video download trace messages in setContentToView.
	 */
	private final String Tag = "ChatAdapter";

	/**
	 * Selects which entity class the accessors cast to: ChatEntity for private and club chats,
	 * GroupChatEntity for group chats, ActivityChatEntity for activity chats.
	 */
	public enum ChatCategory {
		CHAT_PRIVATE(0), CHAT_CLUB(1), CHAT_GROUP(2), CHAT_ACTIVITY(3);

		private int innerInt;

		ChatCategory(int inner) {
			innerInt = inner;
		}
	}

	/**
	 * Callback for taps on a voice bubble; it receives the tapped entity and that bubble's frame
	 * animation so the caller can start or stop it during playback.
	 */
	public interface OnAduioClickListener<T extends BaseEntity> {
		public void onAduioClick(T entity, AnimationDrawable animation);
	}

	private Context mContext = null;

	/**
	 * Backing list held by reference; getCount, getItem and the gallery builder in
	 * imageClickListener all read it directly.
	 */
	private List<T> mChatList = null;

	private LayoutInflater mInflater = null;

	/**
	 * Must be set before any voice bubble is tapped, because the voice click handler built in
	 * buildContentView calls it without a null check.
	 */
	private OnAduioClickListener<T> mAudioListener = null;

	/**
	 * Attached to red packet bubbles when their row is first built, so it must be set before the
	 * list is shown to reach the earliest rows.
	 */
	private OnClickListener redPacketClickListener = null;

	private OnLongClickListener headLongClickListener = null;

	/**
	 * Assigned to every content view in buildContentView; changing it later only affects rows
	 * built afterwards.
	 */
	private OnCreateContextMenuListener mMenuLis = null;

	/**
	 * Row view type ids 0 to 15, pairing each content kind with an incoming (COME) and outgoing
	 * (TO) variant; getViewTypeCount returns 16 to cover them.
	 */
	private int COME_MSG_TXT = 0;
	private int TO_MSG_TXT = 1;
	private int COME_MSG_IMAGE = 2;
	private int TO_MSG_IMAGE = 3;
	private int COME_MSG_VOICE = 4;
	private int TO_MSG_VOICE = 5;
	private int COME_MSG_LOC = 6;
	private int TO_MSG_LOC = 7;
	private int COME_MSG_DYNAMIC = 8;
	private int TO_MSG_DYNAMIC = 9;
	private int COME_MSG_VIDEO = 10;
	private int TO_MSG_VIDEO = 11;
	private int COME_MSG_GIF_6 = 12;
	private int TO_MSG_GIF_6 = 13;
	private int COME_MSG_REDPACKET = 14;
	private int TO_MSG_REDPACKET = 15;

	/**
	 * Defaults to private chat, so group and activity lists must call setChatCategory before
	 * binding or every accessor casts to ChatEntity.
	 */
	private ChatCategory category = ChatCategory.CHAT_PRIVATE;
	/**
	 * Indexed by the club entity's seat type (0 to 4); index 0 is never shown because seat type 0
	 * hides the label.
	 */
	private String[] seat_array = { "未设置", "散", "卡", "包", "溜" };
	/**
	 * Background colour for the seat label, indexed by the same seat type as seat_array; both
	 * arrays have five entries.
	 */
	private String[] txtColor = { "#5FBFA8", "#5FBFA8", "#DC697C", "#783583",
			"#E95958" };

	public ChatAdapter(Context context, List<T> chatList) {
		mContext = context;
		mChatList = chatList;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setOnCreateContextMenuListener(
			OnCreateContextMenuListener menuLis) {
		mMenuLis = menuLis;
	}

	public void setAduioOnClickListener(
			OnAduioClickListener<T> aduioClickListener) {
		mAudioListener = aduioClickListener;
	}

	public void setRedPacketOnClickListener(OnClickListener redPacketclickListener){
		redPacketClickListener = redPacketclickListener;
	}
	
	/**
	 * 设置长按listener
	 * @param headLongClickListener
	 */
	public void setHeadOnLongClickListener(OnLongClickListener headLongClickListener){
		this.headLongClickListener = headLongClickListener;
	}
	/**
	 * Changes how every accessor casts entities; call it before the adapter is attached, since
	 * rows already built keep layouts chosen under the old category.
	 */
	public void setChatCategory(ChatCategory cc) {
		category = cc;
	}

	private ChatCategory getChatCategory() {
		return category;
	}

	@Override
	public int getCount() {
		return mChatList.size();
	}

	@Override
	public Object getItem(int position) {
		return mChatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Combines direction and content type into one of the 16 ids so the ListView only hands back a
	 * recycled row built for the same bubble kind. For example, an incoming message of content
	 * type 3 maps to COME_MSG_LOC (6). Content types other than 0 to 6 and 8 return -1.
	 */
	@Override
	public int getItemViewType(int position) {
		boolean isComeMsg = isComeMsg(mChatList.get(position));
		int type = getContentType(mChatList.get(position));
		if (isComeMsg) {
			if (type == 0) {
				return COME_MSG_TXT;
			} else if (type == 2) {
				return COME_MSG_IMAGE;
			} else if (type == 1) {
				return COME_MSG_VOICE;
			} else if (type == 3) {
				return COME_MSG_LOC;
			} else if (type == 4) {
				return COME_MSG_DYNAMIC;
			} else if (type == 5) {
				return COME_MSG_VIDEO;
			} else if (type == 6) {
				return COME_MSG_GIF_6;
			}else if  (type == 8){
				return COME_MSG_REDPACKET;
			}
		} else {

			if (type == 0) {
				return TO_MSG_TXT;
			} else if (type == 2) {
				return TO_MSG_IMAGE;
			} else if (type == 1) {
				return TO_MSG_VOICE;
			} else if (type == 3) {
				return TO_MSG_LOC;
			} else if (type == 4) {
				return TO_MSG_DYNAMIC;
			} else if (type == 5) {
				return TO_MSG_VIDEO;
			} else if (type == 6) {
				return TO_MSG_GIF_6;
			}else if  (type == 8){
				return TO_MSG_REDPACKET;
			}
		}

		return -1;
	}

	@Override
	public int getViewTypeCount() {
		return 16;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The bubble is created once per row by buildContentView; later binds reuse it and cast it
		// to the type the current message needs, which relies on getItemViewType matching recycled
		// rows to the same content kind.
		ChatHolder chatHolder = null;
		if (convertView == null) {
			// Content type 104 builds a fresh outgoing layout with the content area hidden and
			// shows the formatted feedback line with the sender's name and time. It returns before
			// a ChatHolder is attached, so this row carries no tag.
			if (getContentType(mChatList.get(position)) == 104) {
				convertView = mInflater.inflate(R.layout.chat_to_item, null);
				// 内容不显示
				convertView.findViewById(R.id.rl_content)
						.setVisibility(View.GONE);
				TextView textTime = (TextView) convertView
						.findViewById(R.id.tv_time);
				TextView textStart = (TextView) convertView
						.findViewById(R.id.tv_feedback);
				textStart.setVisibility(View.VISIBLE);
				String defineTime = DateUtility.getDefineTime(getTime(mChatList
						.get(position)));
				textTime.setText(defineTime);
				String content = String.format(mContext
						.getString(R.string.lb_pass_invent_content3),
						getUsername(mChatList.get(position)));
				textStart.setText(content);
				return convertView;
			} else if (getContentType(mChatList.get(position)) == 105) {
				// 未读消息提示
				convertView = mInflater.inflate(
						R.layout.chat_sepetate_line_item, null);
				return convertView;
			}
			chatHolder = new ChatHolder();
			// Incoming rows also expose sex/age and distance views; outgoing rows hide the
			// feedback line, which only type 104 rows use.
			if (isComeMsg(mChatList.get(position))) {
				convertView = mInflater.inflate(R.layout.chat_from_item, null);
				chatHolder.userImageView = (ImageView) convertView
						.findViewById(R.id.iv_user_image);
				chatHolder.tvSexAge = (TextView) convertView
						.findViewById(R.id.tv_user_sex);
				chatHolder.tvDistance = (TextView) convertView
						.findViewById(R.id.tv_distance);
			} else {
				convertView = mInflater.inflate(R.layout.chat_to_item, null);
				chatHolder.userImageView = (ImageView) convertView
						.findViewById(R.id.iv_user_image);
				TextView tv = (TextView) convertView
						.findViewById(R.id.tv_feedback);
				tv.setVisibility(View.GONE);
			}

			RelativeLayout layout = (RelativeLayout) convertView
					.findViewById(R.id.rl_content);
			chatHolder.timeTextView = (TextView) convertView
					.findViewById(R.id.tv_time);
			 
			chatHolder.feedBackTextView = (TextView) convertView
					.findViewById(R.id.tv_feedback);

			chatHolder.tvUsername = (TextView) convertView
					.findViewById(R.id.tv_username);
			chatHolder.tvUserSeat = (TextView) convertView
					.findViewById(R.id.tv_user_seat);
			chatHolder.rl_iv_user = (RelativeLayout) convertView
					.findViewById(R.id.rl_iv_user);
			// Builds the bubble for this message's content type and stores it, plus status and
			// progress icons, in the holder.
			buildContentView(layout, chatHolder, mChatList.get(position));
			convertView.setTag(chatHolder);
		} else {
			chatHolder = (ChatHolder) convertView.getTag();
		}

		// Order matters: the category step shows the username and avatar container, and the
		// content step then hides them again for content type 106. Swapping these calls would
		// leave those views visible on type 106 rows in club chats.
		setCategoryContentToView(chatHolder, mChatList.get(position));
		setHeadToView(chatHolder, mChatList.get(position));
		setContentToView(chatHolder, mChatList.get(position));

		return convertView;
	}

	/**
	 * Private chats show no sender header. Club, group and activity chats show the username, and
	 * for incoming messages also the sex/age badge and distance, which is hidden when getDistance
	 * returns null.
	 */
	private void setCategoryContentToView(ChatHolder chatHolder, T entity) {
		if (getChatCategory() == ChatCategory.CHAT_PRIVATE) {

		} else if (getChatCategory() == ChatCategory.CHAT_CLUB) {
			chatHolder.tvUsername.setVisibility(View.VISIBLE);
			chatHolder.tvUserSeat.setVisibility(View.VISIBLE);
			chatHolder.rl_iv_user.setVisibility(View.VISIBLE);
			if (isComeMsg(entity)) {
				chatHolder.tvSexAge.setVisibility(View.VISIBLE);
				chatHolder.tvUsername.setText(UserHelper
						.unicode2UTF(getUsername(entity)));
				UIHelper.setSexAndAgeWithBg(mContext, chatHolder.tvSexAge,
						getSex(entity), getBirthday(entity));
				if (getDistance(entity) != null) {
					chatHolder.tvDistance.setVisibility(View.VISIBLE);
					chatHolder.tvDistance.setText("|  " + getDistance(entity));
				} else {
					chatHolder.tvDistance.setVisibility(View.GONE);
				}
			}
			// Club chats always hold ChatEntity, so the cast gives access to the seat fields.
			ChatEntity clubEntity = (ChatEntity)entity;
			if(clubEntity.getSeattype() == 0){
				// 不显示状态
				chatHolder.tvUserSeat.setVisibility(View.GONE);
			}else{
				// 按照接口设置
				chatHolder.tvUserSeat.setVisibility(View.VISIBLE);
				// Seat text is appended after a space only when it is not blank; for seat type 2
				// with seat text "A1", the label is seat_array[2] followed by " A1", drawn on
				// txtColor[2].
				String s  = "";
				if (!StringUtility.isBlank(clubEntity.getSeat()))
					s = " "
							+ UserHelper
									.unicode2UTF(clubEntity.getSeat());
				UIHelper.setLabelWithBg(
						mContext,
						chatHolder.tvUserSeat,
						seat_array[clubEntity.getSeattype()]
								+ s, txtColor[clubEntity.getSeattype()]);
			}

		} else if (getChatCategory() == ChatCategory.CHAT_GROUP) {
			chatHolder.tvUsername.setVisibility(View.VISIBLE);
			if (isComeMsg(entity)) {
				chatHolder.tvSexAge.setVisibility(View.VISIBLE);
				chatHolder.tvUsername.setText(UserHelper
						.unicode2UTF(getUsername(entity)));
				UIHelper.setSexAndAgeWithBg(mContext, chatHolder.tvSexAge,
						getSex(entity), getBirthday(entity));
				if (getDistance(entity) != null) {
					chatHolder.tvDistance.setVisibility(View.VISIBLE);
					chatHolder.tvDistance.setText("|  " + getDistance(entity));
				} else {
					chatHolder.tvDistance.setVisibility(View.GONE);
				}
			}
		} else if (getChatCategory() == ChatCategory.CHAT_ACTIVITY) {
			chatHolder.tvUsername.setVisibility(View.VISIBLE);
			if (isComeMsg(entity)) {
				chatHolder.tvSexAge.setVisibility(View.VISIBLE);
				chatHolder.tvUsername.setText(UserHelper
						.unicode2UTF(getUsername(entity)));
				UIHelper.setSexAndAgeWithBg(mContext, chatHolder.tvSexAge,
						getSex(entity), getBirthday(entity));
				if (getDistance(entity) != null) {
					chatHolder.tvDistance.setVisibility(View.VISIBLE);
					chatHolder.tvDistance.setText("|  " + getDistance(entity));
				} else {
					chatHolder.tvDistance.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 设置头像
	 * 
	 * @param chatHolder
	 * @param entity
	 */
	private void setHeadToView(ChatHolder chatHolder, T entity) {

		// The URL is derived before the blank check; a blank head id falls back to the built-in
		// default avatar, otherwise the image loader fetches a rounded image chosen by sex.
		String shead = getShead(entity);
		int sex = getSex(entity);
		String headImgUrl = FileUtility.getFileURL(shead, 2);

		if (StringUtility.isBlank(shead)) {
			chatHolder.userImageView.setImageResource(R.drawable.head_male);
		} else {
			ImageLoaderUtil.loadImageWithRound(chatHolder.userImageView, sex,
					new String[] { headImgUrl });
		}
		// The entity in the tag is what headClickListener reads to find the user to open.
		chatHolder.userImageView.setTag(entity);
		chatHolder.userImageView.setOnClickListener(headClickListener);
		chatHolder.userImageView.setOnLongClickListener(headLongClickListener);
	}

	/**
	 * Sets the time text on every bind, even when the label is hidden, so a recycled row never
	 * keeps another message's time.
	 */
	private void isShowTime(ChatHolder chatHolder, T entity) {
		if (isShowTime(entity)) {
			chatHolder.timeTextView.setVisibility(View.VISIBLE);
		} else {
			chatHolder.timeTextView.setVisibility(View.GONE);
		}
		chatHolder.timeTextView.setText(DateUtility
				.getDefineTimeInChat(getTime(entity)));
	}

	@SuppressWarnings("deprecation")
	private void setContentToView(ChatHolder chatHolder, final T entity) {
		// 时间显示
		isShowTime(chatHolder, entity);

		int contentType = getContentType(entity);
		// Content is decoded with unicode2UTF once here and reused by all branches except the type
		// 106 one, which reads the raw content.
		String content = UserHelper.unicode2UTF(getContent(entity));
		boolean isComeMsg = isComeMsg(entity);
		int status = getStatus(entity);

		// Content type 0 is text: links are auto-detected and expression codes matching "f:n"
		// followed by a number from 1 to 63 are replaced by images.
		if (contentType == 0) {
			TextView v = (TextView) (chatHolder.contentTextView);
			v.setAutoLinkMask(Linkify.ALL); // 可设置链接类型
			v.setText(ExpressionUtil.getExpressionString(mContext, content,
					"f:n(6[0-3]|[1-5][0-9]|[1-9])"));// 表情正则表达式
			// Short texts are centred and longer ones are left-aligned: "hello" (5 chars) is
			// centred, "good night" (10 chars) is left-aligned. Null or empty content keeps the
			// gravity of the recycled view.
			if(!StringUtil.isNullOrEmpty(content)){
				if(content.length()>=7){
				 v.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				}else{
				 v.setGravity(Gravity.CENTER);}
			}  
			v.forceLayout();
		
			LocalWebViewUtil.openLocalUrl(v,false);

			chatHolder.contentTextView.setTag(entity);
		} else if (contentType == 2) {
			// Content type 2 is an image; the bubble shows a bitmap decoded from the locally
			// stored small file, scaled to the small picture size.
			ImageView v = (ImageView) (chatHolder.contentTextView);

			Bitmap bitmap = ImageUtils.generateScalaInBitmap(
					getSmallFilePath(entity), Constants.PIC_SMALL_SIZE);
			v.setImageBitmap(bitmap);

			chatHolder.contentTextView.setTag(entity);
		} else if (contentType == 1) {
			// Content type 1 is voice. Layout params are rebuilt on every bind because the bubble
			// width depends on this message's length, which differs from the recycled row's.
			int width = UserHelper.getMsgWidth(getVoiceLenth(entity));
			RelativeLayout v = (RelativeLayout) (chatHolder.contentTextView);

			RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(
					width, LayoutParams.WRAP_CONTENT);
			v.setClickable(true);
			v.setFocusable(true);
			if (isComeMsg(entity)) {
				layParam.addRule(RelativeLayout.RIGHT_OF, R.id.rl_iv_user);
				layParam.addRule(RelativeLayout.BELOW, R.id.tv_username);
				layParam.setMargins(5, 0, 0, 0);
				// Child 0 is the play icon and child 1 the length text, in the order
				// buildContentView adds them; the padding separates the two on the side facing the
				// avatar.
				v.getChildAt(0).setPadding(0, 0, 10, 0);

			} else {
				layParam.addRule(RelativeLayout.LEFT_OF, R.id.rl_iv_user);
				layParam.setMargins(0, 0, 5, 0);
				v.getChildAt(1).setPadding(10, 0, 0, 0);
			}
			v.setLayoutParams(layParam);
			// 设置文件时长显示
			TextView txtView = (TextView) v.getChildAt(1);
			// Shows the length with a trailing double quote, e.g. a length of 12 shows as 12".
			txtView.setText(getVoiceLenth(entity) + "\"");
			chatHolder.contentTextView.setTag(entity);
		} else if (contentType == 3) {
			// Content type 3 is a location: status 5 shows the failed icon, otherwise a static map
			// image is loaded, or the locating icon is shown while the content is not a "lng|lat"
			// pair.
			ImageView v = (ImageView) (chatHolder.contentTextView);

			if (getStatus(entity) == 5) {
				v.setImageResource(R.drawable.ic_locate_failed);
			} else {
				String url = getLocationMapUrl(entity);
				if (url != null) {
					ImageLoaderUtil.loadImage(v, null, new String[] { url });
				} else {
					v.setImageResource(R.drawable.ic_locating);
				}
			}
			chatHolder.contentTextView.setTag(entity);
		} else if (contentType == 4) {

			// Content type 4 is a shared item encoded as "infoid|type|text" or
			// "infoid|type|uuid|text". For example, "42|2|abc|hello" gives infoid 42, type 2, uuid
			// "abc" and text "hello". With fewer than two parts the split indexing throws.
			View v = (chatHolder.contentTextView);
			String[] split = content.split("\\|");
			int len = split.length;
			long infoid = Long.valueOf(split[0]);
			long dynamicType = Long.valueOf(split[1]);
			String uuid = "";
			String dynamicContent = "";
			if (len == 3) {
				dynamicContent = split[2];
			} else if (len == 4) {
				uuid = split[2];
				dynamicContent = split[3];
			}
			ImageView dynamicImageView = (ImageView) v
					.findViewById(R.id.dynamic_image);
			TextView dynamic_content = (TextView) v
					.findViewById(R.id.dynamic_content);
			ImageView dynamic_video = (ImageView) v
					.findViewById(R.id.dynamic_video_flag);
			TextView dynamic_title = (TextView) v
					.findViewById(R.id.dynamic_title);
			dynamic_title.setText(mContext.getResources().getString(
					R.string.lb_dynamic_share_title));
			// Reset first because the recycled view may have hidden the image for a previous
			// text-only share.
			dynamicImageView.setVisibility(View.VISIBLE);
			// Share type 61 loads the image with file kind 3 and uses the group share title.
			if (dynamicType == 61) {
				dynamic_video.setVisibility(View.GONE);
				dynamic_title.setText(mContext.getResources().getString(
						R.string.lb_group_share_title));
				String image_url = FileUtility.getFileURL(uuid, 3);
				ImageLoaderUtil.loadImage(dynamicImageView, null,
						new String[] { image_url });
				dynamic_content.setText(ExpressionUtil.getExpressionString(
						mContext, dynamicContent, "f:n(6[0-3]|[1-5][0-9]|[1-9])"));
			} else if (dynamicType == 0
					|| dynamicType == 13
					|| dynamicType == 11) {
				// Share types 0, 13 and 11 are text only, so the image and the video flag are
				// hidden.
				dynamicImageView.setVisibility(View.GONE);
				dynamic_video.setVisibility(View.GONE);
				dynamic_content.setText(ExpressionUtil.getExpressionString(
						mContext, dynamicContent, "f:n(6[0-3]|[1-5][0-9]|[1-9])"));
			} else if (dynamicType == 2
					|| dynamicType == 12) {
				// Share types 2 and 12 show the image without the video flag; type 4 below shows
				// it with the flag.
				dynamic_video.setVisibility(View.GONE);
				String image_url = FileUtility.getFileURL(uuid, 2);
				ImageLoaderUtil.loadImage(dynamicImageView, null,
						new String[] { image_url });
				dynamic_content.setText(ExpressionUtil.getExpressionString(
						mContext, dynamicContent, "f:n(6[0-3]|[1-5][0-9]|[1-9])"));
			} else if (dynamicType == 4) {
				dynamic_video.setVisibility(View.VISIBLE);
				String image_url = FileUtility.getFileURL(uuid, 2);
				ImageLoaderUtil.loadImage(dynamicImageView, null,
						new String[] { image_url });
				dynamic_content.setText(ExpressionUtil.getExpressionString(
						mContext, dynamicContent, "f:n(6[0-3]|[1-5][0-9]|[1-9])"));
			} else if (dynamicType == 5) {
				// Share type 5 uses a fixed link icon instead of loading an image.
				dynamic_title.setText(mContext.getResources().getString(
						R.string.lb_publishlink_title));
				dynamicImageView
						.setImageResource(R.drawable.icon_sharelink_default);
				dynamic_video.setVisibility(View.GONE);
				dynamic_content.setText(ExpressionUtil.getExpressionString(
						mContext, dynamicContent, "f:n(6[0-3]|[1-5][0-9]|[1-9])"));
			} else if (dynamicType == 101) {
				// Share type 101 shows fixed welcome strings and the sender's head image when one
				// is set.
				dynamic_video.setVisibility(View.GONE);
				dynamic_title.setText(mContext.getResources().getString(
						R.string.group_welcome_joinin_title));
				dynamic_content.setText(mContext.getResources().getString(
						R.string.group_welcome_joinin));
				String shead = getShead(entity);
				if(StringUtility.isNotBlank(shead)){

					String image_url = FileUtility.getFileURL(shead, 2);
					ImageLoaderUtil.loadImage(dynamicImageView, null,
							new String[] { image_url });
				}
			} else if (dynamicType == 62) {
				// Share type 62 uses the joined-party title, and its image is loaded only when the
				// content carried a uuid part.
				dynamic_video.setVisibility(View.GONE);
				dynamic_title.setText(mContext.getResources().getString(
						R.string.party_joinin_share));
				dynamic_content.setText(content);
				if(StringUtility.isNotBlank(uuid)){
					
					String image_url = FileUtility.getFileURL(uuid, 2);
					ImageLoaderUtil.loadImage(dynamicImageView, null,
							new String[] { image_url });
				}
			}
			v.setTag(entity);
			// Long-press is turned off on share bubbles, so the context menu set in
			// buildContentView does not open from them.
			v.setLongClickable(false);
		} else if (contentType == 6) {

			// Content type 6 maps the content id to a bundled GIF resource and plays it.
			GifView2 gifView2 = (GifView2) (chatHolder.contentTextView);
			int drableId = ExpressionUtil.findGifIdByUUID(content);
			gifView2.setMovieResource(drableId);
			chatHolder.contentTextView.setTag(entity);
		} else if (contentType == 5) {
			// Content type 5 is video; both the local paths and the remote URLs are passed so the
			// view can use local files or fetch remote ones.
			ChatVideoView videoView = (ChatVideoView) (chatHolder.contentTextView);
			videoView.setVideoPic(getVideoPicPath(entity),
					getVideoPicUrl(entity));
			videoView.setVideo(getVideoPath(entity), getVideoUrl(entity));
			chatHolder.contentTextView.setTag(entity);
		}else if(contentType == 8){
			View view  = (chatHolder.contentTextView);
			TextView tv_redpacket_content =(TextView)view.findViewById(R.id.redpacket_content);
			RelativeLayout top = (RelativeLayout)view.findViewById(R.id.top);
			ImageView icon =(ImageView)view.findViewById(R.id.redpacket_icon);
			if(content.contains("|") && content.split("\\|").length==3){
				int type = Integer.valueOf(content.split("\\|")[1]);
				String  redContent = content.split("\\|")[2];
				tv_redpacket_content.setText(redContent);
				if(type ==1){
					top.setBackgroundResource(R.color.color_ff8401);
					icon.setImageResource(R.drawable.chat_redpacket_icon);
				}else if(type==2){
					top.setBackgroundResource(R.color.color_d9596e);
					icon.setImageResource(R.drawable.chat_redpacket_message);
				}
			}
			chatHolder.contentTextView.setTag(entity);
		}else if(contentType == 106){
			// 不显示头像、昵称、性别
			chatHolder.rl_iv_user.setVisibility(View.GONE);
			chatHolder.tvUsername.setVisibility(View.GONE);
			if (isComeMsg(entity)) {
				chatHolder.tvSexAge.setVisibility(View.GONE);
			}
			
			View view  = (chatHolder.contentTextView);
			TextView  tv_content = (TextView)view.findViewById(R.id.chat_redpacket_receive_already_who);
			String con = getContent(entity);
			con= con.split("\\|")[2];
			 String[] arr = con.split(",");
			 SpannableString spstr = new SpannableString(con);
			 spstr.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.redpacket_money_color)),
					 arr[0].length()-2, arr[0].length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			 tv_content.setText(spstr);
			chatHolder.contentTextView.setTag(entity);
		}else{
			TextView v = (TextView) (chatHolder.contentTextView);
			v.setAutoLinkMask(Linkify.ALL); // 可设置链接类型
			v.setText(ExpressionUtil.getExpressionString(mContext, content,
					"f:n(6[0-3]|[1-5][0-9]|[1-9])"));// 表情正则表达式
			if(!StringUtil.isNullOrEmpty(content)){
				if(content.length()>=7){
				 v.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				}else{
				 v.setGravity(Gravity.CENTER);}
			} 
			v.forceLayout();
			LocalWebViewUtil.openLocalUrl(v,false);

			chatHolder.contentTextView.setTag(entity);
		}

		// Incoming messages: a voice message with status 1 shows the red dot, and video messages
		// drive the preview and download states. Every other incoming message hides the dot.
		if (isComeMsg) {
			//  来自他的
			if (contentType == 1
					&& status == 1) {
				chatHolder.statusImageView.setVisibility(View.VISIBLE);
			} else if (contentType == 5) {
				// Status 1 shows the preview and play button while downloadMP4 fetches the file;
				// status 2 switches to the video surface and starts playback if it is not already
				// playing.
				LogUtil.info(Tag, "CONTENT_TYPE_VIDEO --0");
				ChatVideoView videoView = (ChatVideoView) (chatHolder.contentTextView);

				if (status == 1) {
					videoView.getVideoPicIV().setVisibility(View.VISIBLE);
					videoView.getVideoVV().setVisibility(View.INVISIBLE);
					videoView.getVideoloadingPB().setVisibility(View.INVISIBLE);
					videoView.getIvBtnPlay().setVisibility(View.VISIBLE);
					videoView.downloadMP4(new ChatVideoView.ILoadingCallBack() {

						@Override
						public void result(ChatVideoView.LoadingStatus status) {
							if (status == ChatVideoView.LoadingStatus.SUCCESS) {
								LogUtil.info(Tag, "CONTENT_TYPE_VIDEO --1");
								// Only private chats persist the downloaded state: the stored row
								// and the in-memory entity both move to status 2, so the next bind
								// of this row takes the playback branch.
								if (getChatCategory() == ChatCategory.CHAT_PRIVATE) {
									UserMessageAdapter dbUmAdapter = new UserMessageAdapter(
											mContext);

									// The database adapter is opened and closed around the single
									// status update.
									dbUmAdapter.open();
									dbUmAdapter.updateMessageStatus(
											getId(entity),
											2);
									dbUmAdapter.close();
									ChatEntity _entity = (ChatEntity) entity;
									_entity.setStatus(2);
								} else if (getChatCategory() == ChatCategory.CHAT_GROUP
										|| getChatCategory() == ChatCategory.CHAT_ACTIVITY) {

								} else if (getChatCategory() == ChatCategory.CHAT_CLUB) {

								}
							}

						}
					});
				} else if (status == 2) {
					videoView.getVideoPicIV().setVisibility(View.GONE);
					videoView.getVideoVV().setVisibility(View.VISIBLE);
					videoView.getVideoloadingPB().setVisibility(View.GONE);
					videoView.getIvBtnPlay().setVisibility(View.GONE);
					if (!videoView.getVideoVV().isPlaying()) {
						videoView.play();
					}
				}
			} else {
				chatHolder.statusImageView.setVisibility(View.GONE);
			}
		} else {
			
			//  自己的
			chatHolder.feedBackTextView.setVisibility(View.GONE);
			// Outgoing messages: status 3 shows the sending icon (and the loading state for
			// video), status 4 hides both icons and plays the video, and status 5 shows the error
			// icon. Other statuses leave the icons as the recycled row had them.
			if (status == 3) {
				chatHolder.statusImageView.setVisibility(View.GONE);
				chatHolder.progressImageView.setVisibility(View.VISIBLE);

				if (contentType == 5) {
					ChatVideoView videoView = (ChatVideoView) (chatHolder.contentTextView);

					videoView.getVideoPicIV().setVisibility(View.VISIBLE);
					videoView.getVideoVV().setVisibility(View.INVISIBLE);
					videoView.getVideoloadingPB().setVisibility(View.VISIBLE);
					videoView.getIvBtnPlay().setVisibility(View.GONE);
				}

			} else if (status == 4) {
				chatHolder.progressImageView.setVisibility(View.GONE);
				chatHolder.statusImageView.setVisibility(View.GONE);

				if (contentType == 5) {
					ChatVideoView videoView = (ChatVideoView) (chatHolder.contentTextView);

					videoView.getVideoPicIV().setVisibility(View.GONE);
					videoView.getVideoVV().setVisibility(View.VISIBLE);
					videoView.getVideoloadingPB().setVisibility(View.GONE);
					videoView.getIvBtnPlay().setVisibility(View.GONE);

					videoView.play();
				}
			} else if (status == 5) {
				chatHolder.progressImageView.setVisibility(View.GONE);
				chatHolder.statusImageView.setVisibility(View.VISIBLE);
				
				if (contentType == 5) {
					ChatVideoView videoView = (ChatVideoView) (chatHolder.contentTextView);

					videoView.getVideoPicIV().setVisibility(View.VISIBLE);
					videoView.getVideoVV().setVisibility(View.INVISIBLE);
					videoView.getIvBtnPlay().setVisibility(View.GONE);
					videoView.getVideoloadingPB().setVisibility(View.INVISIBLE);
				}
			}
		}

	}

	/**
	 * Opens the sender's profile; the entity comes from the avatar's tag set in setHeadToView, and
	 * getTuserid supplies the user id.
	 */
	private OnClickListener headClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 跳转到该用户的资料页
			Intent intent = new Intent(v.getContext(), UserSpaceActivity.class);
			@SuppressWarnings("unchecked")
			T entity = (T) v.getTag();
			long tuserid = getTuserid(entity);
			intent.putExtra("userid", tuserid);
			v.getContext().startActivity(intent);
		}
	};

	/**
	 * Opens the red packet detail for the notice row; the decoded content's second pipe-separated
	 * part is the packet id passed in the intent, and the first part must also be numeric or
	 * Long.valueOf throws.
	 */
	private OnClickListener getredPacketClickListener =  new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			@SuppressWarnings("unchecked")
			T entity = (T) v.getTag();
			String[] split = UserHelper.unicode2UTF(getContent(entity)).split("\\|");
			final long userid = Long.valueOf(split[0]);
			final long packetid = Long.valueOf(split[1]);
			Intent intent = new Intent(mContext, RedPacketDetailActivity.class);
			intent.putExtra("packetid", packetid);
			mContext.startActivity(intent);
		}
	};
	
	/**
	 * Decodes the same "infoid|type|…" content as the share bubble and opens a screen by share
	 * type; other types open the dynamic detail screen with the infoid.
	 */
	private OnClickListener dynamicClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			@SuppressWarnings("unchecked")
			T entity = (T) v.getTag();

			String[] split = UserHelper.unicode2UTF(getContent(entity)).split(
					"\\|");
			long infoid = Long.valueOf(split[0]);
			long dynamicType = Long.valueOf(split[1]);
			// For a group share, part 2 becomes the logo and the first line of part 3 becomes the
			// group name, so the content must have at least four parts.
			if (dynamicType == 61) {
				GroupInfo groupInfo = new GroupInfo();
				groupInfo.setGroupid(infoid);
				groupInfo.setBlogo(split[2]);
				groupInfo.setGroupname(split[3].split("\n")[0]);
				Intent intent = new Intent(mContext, GroupDetailActivity.class);
				intent.putExtra("groupinfo", groupInfo);
				mContext.startActivity(intent);
			}else if(dynamicType == 62){
				ActivityInfo activityInfo= new ActivityInfo();
				activityInfo.setActivityid(infoid);
				Intent intent = new Intent(mContext, PartyDetailActivity.class);
				intent.putExtra("activityid", activityInfo);
				mContext.startActivity(intent);
			}
			else if (dynamicType == 101) {
				// 加入群组欢迎语
				Intent intent = new Intent(mContext, UserSpaceActivity.class);
				// A welcome share treats infoid as a user id and opens that user's profile.
				intent.putExtra("userid", infoid);
				mContext.startActivity(intent);
			}else{
				Intent intent = new Intent(mContext,
						PublishDynamicDetailActivity.class);
				intent.putExtra("infoid", infoid);
				intent.putExtra("isEnterSpace", true);
				intent.putExtra("isOpenSoftInput", false);
				intent.putExtra("isCache", false);
				mContext.startActivity(intent);
			}
		}
	};

	/**
	 * Handles taps on image and location bubbles; entities come from the tag set during binding,
	 * and a missing tag does nothing.
	 */
	private OnClickListener imageClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			@SuppressWarnings("unchecked")
			T entity = (T) v.getTag();

			if (entity != null) {
				int contentType = getContentType(entity);
				int status = getStatus(entity);
				boolean isComeMsg = isComeMsg(entity);
				String content = getContent(entity);

				// A location opens the map only once it was sent (status 4) or if it was received.
				// Content "116.4|39.9" gives lng 116.4 and lat 39.9; any other shape starts
				// nothing.
				if (contentType == 3
						&& (status == 4 || isComeMsg)) {
					// 执行地图跳转动作
					Intent intent = new Intent(mContext, MarkerActivity.class);
					if (content != null) {
						String[] lgnlat = content
								.split("\\|");
						if (lgnlat.length == 2) {
							String lat = lgnlat[1];
							String lng = lgnlat[0];
							intent.putExtra("destination", "目的地");
							intent.putExtra(
									"lng",
									Double.valueOf(lng));
							intent.putExtra(
									"lat",
									Double.valueOf(lat));
							mContext.startActivity(intent);
						}
					}
				} else if (contentType == 2) {
					// Collects every image message in the list, in list order, so the gallery can
					// page through all of them. If images sit at list positions 1, 4 and 7 and the
					// one at 4 is tapped, position becomes 1. When several share the tapped id,
					// the last match wins.
					List<String> photoBigList = new ArrayList<String>();
					List<String> photoSmallList = new ArrayList<String>();
					int position = 0;
					for (int i = 0; i < mChatList.size(); i++) {
						T _entity = mChatList.get(i);
						if (getContentType(_entity) == 2) {
							photoBigList.add(getBigUrl(_entity));
							photoSmallList.add(getSmallUrl(_entity));
							if (getId(_entity) == getId(entity)) {
								position = photoBigList.size() - 1;
							}
						}
					}

					Intent intent = new Intent(mContext,
							DynamicGalleryViewActivity.class);
					intent.putExtra("position", position);
					intent.putStringArrayListExtra(
							"photosmalllist",
							(ArrayList<String>) photoSmallList);
					intent.putStringArrayListExtra(
							"photobiglist",
							(ArrayList<String>) photoBigList);
					mContext.startActivity(intent);
				}
			}
		}
	};

	/**
	 * Creates the bubble view for one content type inside the row's content layout, anchored right
	 * of the avatar and below the username for incoming messages, or left of the avatar for
	 * outgoing ones. It then adds status icons anchored to the bubble and records everything in
	 * the holder. Paddings swap left and right values with direction so the bubble tail side gets
	 * the matching inset.
	 */
	private View buildContentView(RelativeLayout layout,
			ChatHolder chatHolder, T entity) {

		View view = null;

		int contentType = getContentType(entity);
		String content = UserHelper.unicode2UTF(getContent(entity));
		boolean isComeMsg = isComeMsg(entity);

		if (contentType == 0) {
			TextView tview = null;// 是消息文本

			tview = new TextView(mContext);

			RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tview.setSingleLine(false);
			tview.setClickable(true);
			tview.setFocusable(true);
			tview.setTextSize(17);
			tview.setTextColor(Color.WHITE);
			if (isComeMsg) {
				layParam.addRule(RelativeLayout.RIGHT_OF, R.id.rl_iv_user);
				layParam.addRule(RelativeLayout.BELOW, R.id.tv_username);
				tview.setBackgroundResource(R.drawable.chatfrom_bg);
				// Margins are in pixels; the 50 on the side away from the avatar keeps long text
				// bubbles from running to the opposite edge.
				layParam.setMargins(5, 0, 50, 0);
				tview.setPadding(Constants.ChatPadding.textRight,
						Constants.ChatPadding.textTop,
						Constants.ChatPadding.textLeft,
						Constants.ChatPadding.textBottom);
			
			} else {
				layParam.addRule(RelativeLayout.LEFT_OF, R.id.rl_iv_user);
				tview.setBackgroundResource(R.drawable.chatto_bg);
				layParam.setMargins(50, 0, 5, 0);
				tview.setPadding(Constants.ChatPadding.textLeft,
						Constants.ChatPadding.textTop,
						Constants.ChatPadding.textRight,
						Constants.ChatPadding.textBottom);
				
			}
			if(!StringUtil.isNullOrEmpty(content)){
			if(content.length()>=7){
			 tview.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);	
			}else{
			  tview.setGravity(Gravity.CENTER);}
			}
			tview.setLayoutParams(layParam);
			view = tview;

			// A generated id lets the status icons below anchor to this bubble with RIGHT_OF or
			// LEFT_OF.
			view.setId(UIHelper.generateViewId());

			layout.addView(view);
		} else if ((contentType == 2)
				|| contentType == 3) {
			// Image and location bubbles share one ImageView capped at 150dp on each side, with
			// adjustViewBounds keeping the aspect ratio within that cap.
			ImageView iview = new ImageView(mContext);
			RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			iview.setMaxHeight(UIHelper.dip2px(mContext, 150));
			iview.setMaxWidth(UIHelper.dip2px(mContext, 150));
			iview.setAdjustViewBounds(true);

			iview.setClickable(true);
			iview.setFocusable(true);

			if (isComeMsg) {
				layParam.addRule(RelativeLayout.RIGHT_OF, R.id.rl_iv_user);
				layParam.addRule(RelativeLayout.BELOW, R.id.tv_username);
				iview.setBackgroundResource(R.drawable.chatfrom_bg);
				layParam.setMargins(5, 0, 0, 0);
				iview.setPadding(Constants.ChatPadding.imageLeft,
						Constants.ChatPadding.imageTop,
						Constants.ChatPadding.imageRight,
						Constants.ChatPadding.imageBottom);
			} else {
				layParam.addRule(RelativeLayout.LEFT_OF, R.id.rl_iv_user);
				iview.setBackgroundResource(R.drawable.chatto_bg);
				layParam.setMargins(0, 0, 5, 0);
				iview.setPadding(Constants.ChatPadding.imageRight,
						Constants.ChatPadding.imageTop,
						Constants.ChatPadding.imageLeft,
						Constants.ChatPadding.imageBottom);
			}

			iview.setLayoutParams(layParam);
			iview.setOnClickListener(imageClickListener);
			view = iview;
			view.setId(UIHelper.generateViewId());
			layout.addView(view);

		} else if (contentType == 1) {
			// The voice bubble is a RelativeLayout holding the play icon first and the length text
			// second; setContentToView addresses them by those child indexes.
			RelativeLayout lyAudioView = new RelativeLayout(mContext);
			int width = UserHelper.getMsgWidth(getVoiceLenth(entity));
			RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(
					width, LayoutParams.WRAP_CONTENT);

			lyAudioView.setClickable(true);
			lyAudioView.setFocusable(true);

			ImageView playView = new ImageView(mContext);

			if (isComeMsg) {
				layParam.addRule(RelativeLayout.RIGHT_OF, R.id.rl_iv_user);
				layParam.addRule(RelativeLayout.BELOW, R.id.tv_username);
				lyAudioView.setBackgroundResource(R.drawable.chatfrom_bg);
				layParam.setMargins(5, 0, 0, 0);
				playView.setImageResource(R.drawable.voice_left);
				lyAudioView.setPadding(Constants.ChatPadding.voiceLeft,
						Constants.ChatPadding.voiceTop,
						Constants.ChatPadding.voiceRight,
						Constants.ChatPadding.voiceBottom);
			} else {
				layParam.addRule(RelativeLayout.LEFT_OF, R.id.rl_iv_user);
				lyAudioView.setBackgroundResource(R.drawable.chatto_bg);
				layParam.setMargins(0, 0, 5, 0);
				playView.setImageResource(R.drawable.voice_right);
				lyAudioView.setPadding(Constants.ChatPadding.voiceRight,
						Constants.ChatPadding.voiceTop,
						Constants.ChatPadding.voiceLeft,
						Constants.ChatPadding.voiceBottom);
			}

			// The voice drawables must be frame animations or this cast fails; the animation is
			// stopped so a new row starts idle.
			final AnimationDrawable audioAnimation = (AnimationDrawable) playView
					.getDrawable();
			audioAnimation.stop();

			RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			playParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			playParams.addRule(RelativeLayout.CENTER_VERTICAL);
			playParams.setMargins(5, 0, 0, 0);
			playView.setLayoutParams(playParams);
			lyAudioView.addView(playView);

			TextView tview = new TextView(mContext);
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			textParams.addRule(RelativeLayout.CENTER_VERTICAL);
			tview.setLayoutParams(textParams);
			tview.setTextColor(Color.WHITE);
			lyAudioView.addView(tview);

			lyAudioView.setLayoutParams(layParam);
			// The entity is read from the tag on each click, since recycling changes which message
			// this bubble shows.
			lyAudioView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					@SuppressWarnings("unchecked")
					T _entity = (T) v.getTag();
					mAudioListener.onAduioClick(_entity, audioAnimation);
				}
			});

			view = lyAudioView;
			view.setId(UIHelper.generateViewId());
			layout.addView(view);
		} else if (contentType == 4) {
			// Share bubbles inflate a layout whose child views setContentToView looks up by id on
			// every bind.
			RelativeLayout dynamicView = (RelativeLayout) mInflater.inflate(
					R.layout.view_chat_share, null);
			RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			dynamicView.setClickable(true);
			dynamicView.setFocusable(true);
			if (isComeMsg) {
				layParam.addRule(RelativeLayout.RIGHT_OF, R.id.rl_iv_user);
				layParam.addRule(RelativeLayout.BELOW, R.id.tv_username);
				dynamicView.setBackgroundResource(R.drawable.chatfrom_bg);
				layParam.setMargins(5, 0, 0, 0);
				dynamicView.setPadding(Constants.ChatPadding.partyShareLeft,
						Constants.ChatPadding.partyShareTop,
						Constants.ChatPadding.partyShareRight,
						Constants.ChatPadding.partyShareBottom);
			}  else {
				layParam.addRule(RelativeLayout.LEFT_OF, R.id.rl_iv_user);
				dynamicView.setBackgroundResource(R.drawable.chatto_bg);
				layParam.setMargins(0, 0, 5, 0);
				dynamicView.setPadding(Constants.ChatPadding.partyShareRight,
						Constants.ChatPadding.partyShareTop,
						Constants.ChatPadding.partyShareLeft,
						Constants.ChatPadding.partyShareBottom);
			}

			dynamicView.setLayoutParams(layParam);

			dynamicView.setOnClickListener(dynamicClickListener);
			view = dynamicView;
			layout.addView(dynamicView);

		} else if (contentType == 6) {
			// GIF bubbles have a fixed 100dp square size and no bubble background.
			GifView2 iview = new GifView2(mContext);
			RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(
					UIHelper.dip2px(mContext, 100),
					UIHelper.dip2px(mContext, 100));
			iview.setFocusable(true);

			if (isComeMsg) {
				layParam.addRule(RelativeLayout.RIGHT_OF, R.id.rl_iv_user);
				layParam.addRule(RelativeLayout.BELOW, R.id.tv_username);
				layParam.setMargins(UIHelper.dip2px(mContext, 10),
						UIHelper.dip2px(mContext, 10), 0, 0);
				iview.setPadding(Constants.ChatPadding.imageLeft,
						Constants.ChatPadding.imageTop,
						Constants.ChatPadding.imageRight,
						Constants.ChatPadding.imageBottom);
			} else {
				layParam.addRule(RelativeLayout.LEFT_OF, R.id.rl_iv_user);
				layParam.setMargins(0, UIHelper.dip2px(mContext, 10), 5, 0);
				iview.setPadding(Constants.ChatPadding.imageRight,
						Constants.ChatPadding.imageTop,
						Constants.ChatPadding.imageLeft,
						Constants.ChatPadding.imageBottom);
			}

			iview.setLayoutParams(layParam);
			view = iview;
			view.setId(UIHelper.generateViewId());
			layout.addView(view);
		} else if (contentType == 5) {
			// Video bubbles use 10dp margins converted to pixels.
			ChatVideoView videoView = new ChatVideoView(mContext);

			RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			videoView.setFocusable(true);
			int margin = UIHelper.dip2px(mContext, 10);

			if (isComeMsg) {
				layParam.addRule(RelativeLayout.RIGHT_OF, R.id.rl_iv_user);
				layParam.addRule(RelativeLayout.BELOW, R.id.tv_username);
				videoView.setBackgroundResource(R.drawable.chatfrom_bg);
				layParam.setMargins(margin, margin, 0, 0);
				videoView.setPadding(Constants.ChatPadding.imageLeft,
						Constants.ChatPadding.imageTop,
						Constants.ChatPadding.imageRight,
						Constants.ChatPadding.imageBottom);
			} else {
				layParam.addRule(RelativeLayout.LEFT_OF, R.id.rl_iv_user);
				videoView.setBackgroundResource(R.drawable.chatto_bg);
				layParam.setMargins(0, margin, margin, 0);
				videoView.setPadding(Constants.ChatPadding.imageRight,
						Constants.ChatPadding.imageTop,
						Constants.ChatPadding.imageLeft,
						Constants.ChatPadding.imageBottom);
			}

			videoView.setLayoutParams(layParam);

			view = videoView;
			view.setId(UIHelper.generateViewId());
			layout.addView(view);
		}else if( contentType == 8){
			// Red packet bubbles take the listener set by setRedPacketOnClickListener at build
			// time.
			RelativeLayout redpaketView = (RelativeLayout)mInflater.inflate(R.layout.view_chat_redpacket, null);
			LayoutParams layParam = new RelativeLayout.LayoutParams(
					 RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			int margin = UIHelper.dip2px(mContext, 5);
			if(isComeMsg){
				layParam.addRule(RelativeLayout.RIGHT_OF, R.id.rl_iv_user);
				layParam.addRule(RelativeLayout.BELOW, R.id.tv_username);
				redpaketView.setBackgroundResource(R.drawable.chatfrom_bg);
				redpaketView.setPadding(Constants.ChatPadding.RedPacketLeft,Constants.ChatPadding.RedPacketTop,Constants.ChatPadding.RedPacketRight,
						Constants.ChatPadding.RedPacketBottom);
			}else{
				redpaketView.setBackgroundResource(R.drawable.chatto_bg);
				layParam.addRule(RelativeLayout.LEFT_OF, R.id.rl_iv_user);
				redpaketView.setPadding(Constants.ChatPadding.RedPacketRight,Constants.ChatPadding.RedPacketTop,Constants.ChatPadding.RedPacketLeft,
						Constants.ChatPadding.RedPacketBottom);
			}
			redpaketView.setLayoutParams(layParam);
			redpaketView.setOnClickListener(redPacketClickListener);
			view = redpaketView;
			layout.addView(redpaketView);
		}else if (contentType == 106){
			//你领取了XXX个红包
			RelativeLayout getRedView = (RelativeLayout) mInflater.inflate(
					R.layout.view_chat_redpacket_receive_already, null);
			// The type 106 notice is centred horizontally with 25dp side margins and opens the red
			// packet detail when tapped.
			RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			layParam.setMargins(UIHelper.dip2px(mContext, 25), 0,
					UIHelper.dip2px(mContext, 25), 0);

			getRedView.setLayoutParams(layParam);

			getRedView.setOnClickListener(getredPacketClickListener);
			
			view = getRedView;
			layout.addView(getRedView);
		}else{
			// Unknown content types get the same text bubble as type 0, matching the fallback
			// branch in setContentToView.
			TextView tview = null;// 是消息文本

			tview = new TextView(mContext);

			RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tview.setSingleLine(false);
			tview.setClickable(true);
			tview.setFocusable(true);
			tview.setTextSize(17);
			tview.setTextColor(Color.WHITE);
			if (isComeMsg) {
				layParam.addRule(RelativeLayout.RIGHT_OF, R.id.rl_iv_user);
				layParam.addRule(RelativeLayout.BELOW, R.id.tv_username);
				tview.setBackgroundResource(R.drawable.chatfrom_bg);
				layParam.setMargins(5, 0, 50, 0);
				tview.setPadding(Constants.ChatPadding.textRight,
						Constants.ChatPadding.textTop,
						Constants.ChatPadding.textLeft,
						Constants.ChatPadding.textBottom);
			
			} else {
				layParam.addRule(RelativeLayout.LEFT_OF, R.id.rl_iv_user);
				tview.setBackgroundResource(R.drawable.chatto_bg);
				layParam.setMargins(50, 0, 5, 0);
				tview.setPadding(Constants.ChatPadding.textLeft,
						Constants.ChatPadding.textTop,
						Constants.ChatPadding.textRight,
						Constants.ChatPadding.textBottom);
				
			}
			if(!StringUtil.isNullOrEmpty(content)){
			if(content.length()>=7){
			 tview.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);	
			}else{
			  tview.setGravity(Gravity.CENTER);}
			}
			tview.setLayoutParams(layParam);
			view = tview;

			view.setId(UIHelper.generateViewId());

			layout.addView(view);
		}

		// Incoming rows get a 10dp red dot to the right of the bubble, lowered by
		// getStatusViewMarginTop; only these rows leave progressImageView null, and
		// setContentToView reads it only for outgoing messages.
		if (isComeMsg) {
			ImageView statusView = new ImageView(mContext);
			statusView.setId(UIHelper.generateViewId());

			RelativeLayout.LayoutParams statusLayParam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			statusView.setVisibility(View.GONE);
			statusView.setImageResource(R.drawable.ic_redpoint);
			statusLayParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			statusLayParam.addRule(RelativeLayout.RIGHT_OF, view.getId());
			statusLayParam.addRule(RelativeLayout.BELOW, R.id.tv_username);
			statusLayParam.setMargins(5, getStatusViewMarginTop(), 0, 0);
			statusLayParam.width = UIHelper.dip2px(mContext, 10);
			statusLayParam.height = UIHelper.dip2px(mContext, 10);
			statusView.setLayoutParams(statusLayParam);
			layout.addView(statusView);
			
			chatHolder.statusImageView = statusView;
		}  else {
			// Outgoing rows get an error icon left of the bubble and a sending icon left of that,
			// both hidden until setContentToView shows one by status.
			ImageView statusView = new ImageView(mContext);
			statusView.setId(UIHelper.generateViewId());

			RelativeLayout.LayoutParams statusLayParam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			statusLayParam.addRule(RelativeLayout.CENTER_VERTICAL);
			statusView.setVisibility(View.GONE);
			statusView.setImageResource(R.drawable.ic_send_err);
			statusLayParam.addRule(RelativeLayout.LEFT_OF, view.getId());
			statusLayParam.setMargins(0, 0, 5, 0);
			statusView.setLayoutParams(statusLayParam);
			layout.addView(statusView);
			chatHolder.statusImageView = statusView;

			ImageView progresssImageView = new ImageView(mContext);
			RelativeLayout.LayoutParams progressParam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			progressParam.addRule(RelativeLayout.CENTER_VERTICAL);
			progressParam.addRule(RelativeLayout.LEFT_OF, statusView.getId());
			progresssImageView.setVisibility(View.GONE);
			progresssImageView.setImageResource(R.drawable.ic_sending);
			progresssImageView.setLayoutParams(progressParam);
			layout.addView(progresssImageView);

			chatHolder.progressImageView = progresssImageView;
		}

		// The context menu listener is attached to the bubble, not the whole row.
		view.setOnCreateContextMenuListener(mMenuLis);

		chatHolder.contentTextView = view;
		return view;
	}

	/**
	 * Each accessor below picks the entity class by category; an entity of another class throws
	 * ClassCastException. A category with no branch returns the default 0, null or false.
	 */
	private long getId(T entity) {

		long id = 0;

		// Private and club messages use the entity id; group and activity messages use msgid. The
		// gallery compares these to find the tapped image.
		if (category == ChatCategory.CHAT_PRIVATE) {
			ChatEntity _entity = (ChatEntity) entity;
			id = _entity.getId();
		} else if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			id = _entity.getId();
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			id = _entity.getMsgid();
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			id = _entity.getMsgid();
		}

		return id;
	}

	/**
	 * Yields the numeric content type that selects the row type and bubble kind; group and
	 * activity entities expose it as type.
	 */
	private int getContentType(T entity) {

		int contentType = 0;

		if (category == ChatCategory.CHAT_PRIVATE) {
			ChatEntity _entity = (ChatEntity) entity;
			contentType = _entity.getContentType();
		} else if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			contentType = _entity.getContentType();
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			contentType = _entity.getType();
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			contentType = _entity.getType();
		}

		return contentType;
	}

	/**
	 * The profile to open: the target user for private and club chats, the message's user id for
	 * group and activity chats.
	 */
	private long getTuserid(T entity) {

		long tuserid = 0;

		if (category == ChatCategory.CHAT_PRIVATE) {
			ChatEntity _entity = (ChatEntity) entity;
			tuserid = _entity.getTargetUserId();
		} else if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			tuserid = _entity.getTargetUserId();
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			tuserid = _entity.getUserid();
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			tuserid = _entity.getUserid();
		}

		return tuserid;
	}

	private long getTime(T entity) {

		long time = 0;

		if (category == ChatCategory.CHAT_PRIVATE) {
			ChatEntity _entity = (ChatEntity) entity;
			// The chat date in milliseconds is divided by 1000 into seconds, e.g. 1700000 ms gives
			// 1700; group and activity times are passed through as stored.
			time = _entity.getChatTime().getTime() / 1000;
		} else if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			time = _entity.getChatTime().getTime() / 1000;
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			time = _entity.getTime();
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			time = _entity.getTime();
		}

		return time;
	}

	/**
	 * Reads the ltime value by category in the same way as getTime, without the millisecond
	 * conversion.
	 */
	private long getLtime(T entity) {

		long ltime = 0;

		if (category == ChatCategory.CHAT_PRIVATE) {
			ChatEntity _entity = (ChatEntity) entity;
			ltime = _entity.getLtime();
		} else if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			ltime = _entity.getLtime();
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			ltime = _entity.getLtime();
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			ltime = _entity.getLtime();
		}

		return ltime;
	}

	/**
	 * The numeric status that setContentToView maps to icons and video states.
	 */
	private int getStatus(T entity) {

		int status = 0;

		if (category == ChatCategory.CHAT_PRIVATE) {
			ChatEntity _entity = (ChatEntity) entity;
			status = _entity.getStatus();
		} else if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			status = _entity.getStatus();
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			status = _entity.getStatus();
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			status = _entity.getStatus();
		}

		return status;
	}

	private String getUsername(T entity) {

		String username = null;
		if (category == ChatCategory.CHAT_PRIVATE) {
			ChatEntity _entity = (ChatEntity) entity;
			username = _entity.getUsername();
		} else if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			username = _entity.getUsername();
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			username = _entity.getUsername();
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			username = _entity.getUsername();
		}

		return username;
	}

	private String getShead(T entity) {

		String shead = null;
		if (category == ChatCategory.CHAT_PRIVATE) {
			ChatEntity _entity = (ChatEntity) entity;
			shead = _entity.getShead();
		} else if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			shead = _entity.getShead();
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			shead = _entity.getShead();
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			shead = _entity.getShead();
		}

		return shead;
	}

	/**
	 * Defaults to 0 for an unmatched category; the avatar loader and the sex/age badge both use
	 * this value.
	 */
	private int getSex(T entity) {

		int sex = 0;
		if (category == ChatCategory.CHAT_PRIVATE) {
			ChatEntity _entity = (ChatEntity) entity;
			sex = _entity.getSex();
		} else if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			sex = _entity.getSex();
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			sex = _entity.getSex();
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			sex = _entity.getSex();
		}

		return sex;
	}

	/**
	 * Private chats always get null, which hides the distance label. Other categories return null
	 * when the entity's longitude or latitude is 0, otherwise a formatted distance from the last
	 * known device location.
	 */
	private String getDistance(T entity) {

		String distance = null;
		if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			if (_entity.getLng() != 0 && _entity.getLat() != 0) {
				distance = LocationUtility.getDefineDistance(SysInfo
						.getLastLocation().getLongitude(), SysInfo
						.getLastLocation().getLatitude(), _entity.getLng(),
						_entity.getLat());
			}
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			if (_entity.getLng() != 0 && _entity.getLat() != 0) {
				distance = LocationUtility.getDefineDistance(SysInfo
						.getLastLocation().getLongitude(), SysInfo
						.getLastLocation().getLatitude(), _entity.getLng(),
						_entity.getLat());
			}
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			if (_entity.getLng() != 0 && _entity.getLat() != 0) {
				distance = LocationUtility.getDefineDistance(SysInfo
						.getLastLocation().getLongitude(), SysInfo
						.getLastLocation().getLatitude(), _entity.getLng(),
						_entity.getLat());
			}
		}

		return distance;
	}

	private String getBirthday(T entity) {

		String birthday = null;
		if (category == ChatCategory.CHAT_PRIVATE) {
			ChatEntity _entity = (ChatEntity) entity;
			birthday = _entity.getBirthday();
		} else if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			birthday = _entity.getBirthday();
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			birthday = _entity.getBirthday();
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			birthday = _entity.getBirthday();
		}

		return birthday;
	}

	/**
	 * Returns the stored content without decoding; callers that display it pass it through
	 * unicode2UTF first.
	 */
	private String getContent(T entity) {

		String content = null;

		if (category == ChatCategory.CHAT_PRIVATE) {
			ChatEntity _entity = (ChatEntity) entity;
			content = _entity.getContent();
		} else if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			content = _entity.getContent();
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			content = _entity.getContent();
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			content = _entity.getContent();
		}

		return content;
	}

	/**
	 * Image content is "small|big"; the small id becomes a URL with file kind 2. Non-image
	 * entities get null.
	 */
	private String getSmallUrl(T entity) {

		String smallUrl = null;

		if (getContentType(entity) == 2) {
			String[] uids = getContent(entity).split("\\|");
			smallUrl = FileUtility.getFileURL(uids[0], 2);
		}
		return smallUrl;
	}

	/**
	 * Uses the second part of the image content, so content without a pipe throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String getBigUrl(T entity) {

		String bigUrl = null;

		if (getContentType(entity) == 2) {
			String[] uids = getContent(entity).split("\\|");
			bigUrl = FileUtility.getFileURL(uids[1], 2);
		}
		return bigUrl;
	}

	/**
	 * Resolves the small image id inside the local message image folder; null means the id did not
	 * resolve inside that folder.
	 */
	private String getSmallFilePath(T entity) {

		String smallPath = null;

		if (getContentType(entity) == 2) {
			String[] uids = getContent(entity).split("\\|");
			File path = FileUtility.getLocalMsgImagePath();
			smallPath = resolveInFolder(path, uids[0]);
		}
		return smallPath;
	}

	/**
	 * Returns the absolute path of name inside folder only when its canonical path stays under the
	 * folder's canonical path; a separator is appended first so a sibling folder whose name starts
	 * the same way does not match. A name such as "../x" resolves outside and yields null, as does
	 * any IOException.
	 */
	private static String resolveInFolder(File folder, String name) {
		File target = new File(folder, name);
		try {
			String folderPath = folder.getCanonicalPath();
			if (!folderPath.endsWith(File.separator)) {
				folderPath = folderPath + File.separator;
			}
			if (target.getCanonicalPath().startsWith(folderPath)) {
				return target.getAbsolutePath();
			}
		} catch (IOException e) {
			return null;
		}
		return null;
	}

	/**
	 * Video content is "pic|video"; the picture id becomes a URL with file kind 2.
	 */
	public String getVideoPicUrl(T entity) {

		String picUrl = null;

		if (getContentType(entity) == 5) {
			String[] uids = getContent(entity).split("\\|");
			picUrl = FileUtility.getFileURL(uids[0], 2);
		}
		return picUrl;
	}

	/**
	 * The video id, the second part, becomes a URL with file kind 4.
	 */
	public String getVideoUrl(T entity) {

		String videoUrl = null;

		if (getContentType(entity) == 5) {
			String[] uids = getContent(entity).split("\\|");
			videoUrl = FileUtility.getFileURL(uids[1], 4);
		}
		return videoUrl;
	}

	/**
	 * Resolves the picture id inside the local video picture folder, with null when it falls
	 * outside.
	 */
	public String getVideoPicPath(T entity) {

		String picPath = null;

		if (getContentType(entity) == 5) {
			String[] uids = getContent(entity).split("\\|");
			File path = FileUtility.getVideoPicPath();
			picPath = resolveInFolder(path, uids[0]);
		}
		return picPath;
	}

	/**
	 * Resolves the video id inside the local video folder, with null when it falls outside.
	 */
	public String getVideoPath(T entity) {

		String videoPath = null;

		if (getContentType(entity) == 5) {
			String[] uids = getContent(entity).split("\\|");
			File path = FileUtility.getVideoPath();
			videoPath = resolveInFolder(path, uids[1]);
		}
		return videoPath;
	}

	/**
	 * Voice content is "id|length"; the second part is parsed as an int and drives the bubble
	 * width and the length label. A non-numeric part throws NumberFormatException.
	 */
	private int getVoiceLenth(T entity) {
		int voiceLenth = 0;

		if (getContentType(entity) == 1) {
			String[] items = getContent(entity).split("\\|");
			voiceLenth = Integer.parseInt(items[1]);
		}
		return voiceLenth;
	}

	/**
	 * Builds a static map image URL centred on and marked at the message's position. Content must
	 * be "lng|lat"; any other shape returns null, which shows the locating icon.
	 */
	private String getLocationMapUrl(T entity) {
		String mapUrl = null;

		if (getContentType(entity) == 3
				&& getContent(entity) != null) {
			String content = getContent(entity);
			String[] lgnlat = content.split("\\|");
			if (lgnlat.length == 2) {
				double lat = Double.parseDouble(lgnlat[1]);
				double lng = Double.parseDouble(lgnlat[0]);

				// Locale.US makes %f use a dot as the decimal mark on every device locale; %f
				// writes six decimals, so 116.4 becomes 116.400000.
				mapUrl = String
						.format(java.util.Locale.US, "http://restapi.amap.com/v3/staticmap?location=%f,%f&zoom=14&size=250*200&markers=mid,,A:%f,%f&key=YOUR_AMAP_KEY",
								lng, lat, lng, lat);
			}
		}

		return mapUrl;
	}

	/**
	 * Private and club entities carry the flag directly. Group and activity messages count as
	 * incoming when userid differs from tuserid: userid 5 with tuserid 5 is the user's own
	 * message.
	 */
	private boolean isComeMsg(T entity) {

		boolean isComeMsg = false;
		if (category == ChatCategory.CHAT_PRIVATE) {
			ChatEntity _entity = (ChatEntity) entity;
			isComeMsg = _entity.isComeMsg();
		} else if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			isComeMsg = _entity.isComeMsg();
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			if (_entity.getUserid() != _entity.getTuserid()) {
				isComeMsg = true;
			} else {
				isComeMsg = false;
			}
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			if (_entity.getUserid() != _entity.getTuserid()) {
				isComeMsg = true;
			} else {
				isComeMsg = false;
			}
		}

		return isComeMsg;
	}

	/**
	 * Reads the per-entity flag that decides whether the time label is visible above the bubble.
	 */
	private boolean isShowTime(T entity) {

		boolean isShowTime = false;

		if (category == ChatCategory.CHAT_PRIVATE) {
			ChatEntity _entity = (ChatEntity) entity;
			isShowTime = _entity.isShowTime();
		} else if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			isShowTime = _entity.isShowTime();
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			isShowTime = _entity.isShowTime();
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			isShowTime = _entity.isShowTime();
		}

		return isShowTime;
	}

	/**
	 * Non-private chats show a username line above the bubble, so the red dot is pushed 20dp
	 * further down to stay level with the bubble.
	 */
	private int getStatusViewMarginTop() {
		int marginTop = Constants.STATUS_MESSAGE_TOP_PADDING;
		if (category == ChatCategory.CHAT_PRIVATE) {
			marginTop = Constants.STATUS_MESSAGE_TOP_PADDING;
		}else {
			marginTop = Constants.STATUS_MESSAGE_TOP_PADDING
					+ UIHelper.dip2px(mContext, 20);
		}

		return marginTop;
	}

	/**
	 * Per-row view cache stored as the row tag by getView and read back on reuse.
	 */
	private class ChatHolder {
		/**
		 * The bubble view; its concrete class depends on the row's content type, and
		 * setContentToView casts it accordingly.
		 */
		private View contentTextView;
		private ProgressBar progressBar;
		/**
		 * The red dot on incoming rows or the error icon on outgoing rows.
		 */
		private ImageView statusImageView;
		/**
		 * Only created for outgoing rows; null on incoming rows.
		 */
		private ImageView progressImageView;
		private ImageView userImageView;
		private TextView tvUsername;
		/**
		 * Only found in incoming rows; outgoing rows leave it null, and all uses sit behind
		 * isComeMsg checks.
		 */
		private TextView tvSexAge;
		private TextView tvDistance;
		private TextView tvUserSeat;
		private TextView timeTextView;
		private TextView feedBackTextView;
		private RelativeLayout rl_iv_user;
	}
}
