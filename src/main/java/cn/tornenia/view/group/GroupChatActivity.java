/*
 * Group chat screen that keeps an on-screen message list in step with a local message database and
 * a remote group service. Each outgoing message goes through send, then saveDataAndSend, which
 * stores the row and appends it to chatList, then sendMessage, whose worker thread uploads any
 * files and issues the group request. The reply returns to mHandler on the main thread, which
 * renames local files to the server names and marks the row finished. Incoming rows arrive as bus
 * events and are appended the same way, and pulling the header prepends older rows from the
 * database. Voice recording, voice playback with proximity-driven speaker switching, a location
 * wait and several delayed panel toggles share state through the activity's fields.
 */
package cn.tornenia.view.group;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.Constants;
import cn.tornenia.common.ProgressListener;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.InputObject;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.KeyBoardUtils;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.RegexHelper;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.VoiceMsgRecord;
import cn.tornenia.db.GroupMessageAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.BaseEntity;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.GroupChatEntity;
import cn.tornenia.entity.UserGroup;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.entity.group.GroupMessage;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.event.EventDataReceiveGetRedPacket;
import cn.tornenia.event.EventDataRmGroup;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.GroupRequest;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.ChoiseMorePictures.ImgFileListActivity;
import cn.tornenia.view.common.ChatPicPreviewActivity;
import cn.tornenia.view.common.MapPreviewActivity;
import cn.tornenia.view.common.adapter.ChatAdapter;
import cn.tornenia.view.common.redpacket.RedPacketActivity;
import cn.tornenia.view.common.redpacket.RedPacketDetailActivity;
import cn.tornenia.view.common.redpacket.RedPacketSendGroupActivity;
import cn.tornenia.view.component.Expression.ExpressionLayout;
import cn.tornenia.view.component.Expression.ExpressionView;
import cn.tornenia.view.component.Expression.MsgEmojiModle;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.group.adapter.ChatToolAdapter;
import cn.tornenia.view.party.PartyDetailActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 群聊天
 */
public class GroupChatActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, AMapLocationListener,
		SensorEventListener {

	private static final String Tag = "GroupChatActivity";
	private UserInfoAdapter userAdapter;
	private Context mContext;
	private long groupid;
	private String groupname;
	private PullToRefreshView refresh;
	private final int INNER_MSG_LOAD_MORE = 100;
	private final int INNER_MSG_SEND_ERROR = 101;
	private final int INNER_MSG_RECORDER_FORRBIDEN = 103;
	private final int PAGE_SIZE = 10;
	private UserInfo selfInfo;
	/**
	 * Guard against repeated red packet taps: set when a prepare request starts, and cleared when
	 * mHandler gets the reply or a timeout, or when the request throws.
	 */
	private boolean isClicked = false;
	/**
	 * Voice uuid of the clip mp currently holds; blank or null means nothing is loaded for replay,
	 * and a tap on the same uuid toggles pause and resume instead of loading again.
	 */
	private String playingUuid = "";
	/**
	 * Path of the temp file handed to the camera as its output; it is read back when the camera
	 * result arrives, because that result is not used for a path.
	 */
	private String camaraImagFilePath = null;
	private boolean isTyping = false;
	private String audioUUID = null;// 发音频文件对应的uuid，用于某些文件服务器要求先传文件，得到文件对应的uuid
	private AnimationDrawable audioAni;
	/**
	 * Msgid of the row whose context menu was last built; onContextItemSelected acts on this id
	 * because it receives only a MenuItem, not the row view.
	 */
	private long selectedChatEntityId = 0l;
	private final int LimitInputCount = 300;
	private int unreadCount;
	private int[] chatToolsDrawable = new int[] { R.drawable.chat_gallery,
			R.drawable.chat_photo, R.drawable.chat_redpaket,
			R.drawable.chat_position, R.drawable.chat_more,
			R.drawable.chat_more, R.drawable.chat_more };
	private String[] chatToolsContent = new String[] { "相册", "拍照", "红包", "位置",
			"更多", "更多", "更多" };
	/**
	 * Index in chatList of the playing voice row, or -1; onHeaderRefresh shifts it by the number
	 * of rows prepended so that it still points at the same entry.
	 */
	private int currPlayPos = -1;
	private GroupInfo shortGroupInfo;
	/**
	 * Count of incoming rows that arrived while the list was scrolled well above the end; it is
	 * shown on the tip button and reset when the button is tapped or the list is scrolled back
	 * near the end.
	 */
	private int mTipCount = 0;
	private boolean isLongClick = false;// 是否是长按头像进入的评论状态
	private MediaPlayer mp = new MediaPlayer();
	private Handler refreshHandler = null;
	/**
	 * Runs delayed panel and keyboard toggles; the input controls clear its pending callbacks
	 * first, so a stale toggle cannot reopen a panel that was just closed.
	 */
	private Handler panelHandler = new Handler();

	private LocationManagerProxy locationManager = null;
	/**
	 * Written by the location callback and read by the send worker thread, hence volatile;
	 * sendMessage's location branch waits on the activity monitor until it is non-null.
	 */
	private volatile Location lastLocation = null;
	private AudioManager audioManager = null;// 语音控制的

	private SensorManager mSensorManager = null;
	private Sensor mProximiny = null;
	private float f_proximiny;

	// 音频记录对象
	private VoiceMsgRecord voiceRecord = null;

	private int lightnessValue = 0;// 屏幕的亮度
	private boolean isAutoLightness=false;
	/**
	 * Set by a one-second timer when startRecord has not returned by then; the voice button's
	 * touch handler then treats recording as blocked.
	 */
	private boolean isForrbidden = false;
	private ChatEntity mChatEntity = null;

	private ChatAdapter chatAdapter = null;
	private ChatToolAdapter chatToolAdapter = null;

	private ListView chatListView = null;
	/**
	 * Rows shown by chatAdapter in display order; older pages are inserted at index 0 and new rows
	 * are appended, so the list grows at both ends.
	 */
	private List<GroupChatEntity> chatList = null;
	private ImageView sendSwitchButton = null;
	private ImageView btnBackToTextInput=null;
	private EditText contentEditText = null;

	private Dialog recodingWindow = null;

	/**
	 * Screen area of the recording dialog in raw coordinates; a finger moved into it while
	 * recording marks the clip to be cancelled on release.
	 */
	private Rect recodingRect = null;
	/**
	 * True while the finger is inside recodingRect; on release the clip is dropped instead of sent
	 * when this is set.
	 */
	private boolean isInRect = false;
	private ImageView recodingImageView = null;
	private TextView voiceTextView;

	private View btnAddmenu2 = null;// 添加消息类型菜单
	private GridView chat_tool_grid = null;

	private View btnAddMenu = null;// 添加消息类型菜单
	private ImageView btnVoice = null;// 语音热键按钮

	// 定义表情图标
	private ImageView btExpress; // 初始的表情按钮
	private ImageView btExpress2; // 按下文字后的表情按钮
	private View expressionlayout; // 表情总布局

	/**
	 * Service beans looked up by name when the activity is constructed; wsReq uploads files, and
	 * groupRequest sends messages and fetches group info.
	 */
	private WSRequest wsReq = (WSRequest) ApplicationContext.getBean("wsRequest");
	private GroupRequest groupRequest = (GroupRequest) ApplicationContext
			.getBean("groupRequest");
	/**
	 * Database adapters are opened and closed around each use rather than held open; every access
	 * in this class follows open, call, close.
	 */
	private GroupMessageAdapter dbGmAdapter = null;
	private LatestMessageAdapter dbLmAdapter = null;
	private UserGroupAdapter dbUgAdapter = null;

	/**
	 * Runs on the main thread. It takes send replies (10516), group info (10523), red packet open
	 * replies (10903), network failures (1011) and the inner codes posted by the send thread.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// Send reply: msg.obj is the reqMap the worker thread put in its AsynRequest, so
			// "entity" is the same object that sits in chatList, and changing it changes the shown
			// row.
			if (msg.what == Command.ID_sendGroupMessage) {
				int doneCode = msg.arg1;
				if (doneCode == Constants.DONECODE_SUCCESS) {
					Map<String, Object> reqMap = (Map<String, Object>) msg.obj;
					GroupChatEntity entity = (GroupChatEntity) reqMap
							.get("entity");

					if (entity.getType() == 0) {
						dbGmAdapter.open();
						dbGmAdapter.finishSendMessage(entity.getMsgid());
						dbGmAdapter.close();
					} else if (entity.getType() == 2) {
						// Image rows: the worker stored the server names of the small and big
						// pictures; the local files are renamed to them so that content
						// "small|big" names files that exist on disk.
						String small = (String) reqMap.get("newSmallName");
						String big = (String) reqMap.get("newBigName");
						FileUtility.renameFile(entity.getSmallFilePath(),
								FileUtility.getLocalMsgImagePath()
										+ File.separator + small);
						FileUtility.renameFile(entity.getBigFilePath(),
								FileUtility.getLocalMsgImagePath()
										+ File.separator + big);

						entity.setContent(small + '|' + big);

						dbGmAdapter.open();
						dbGmAdapter.finishSendMessage(entity.getMsgid(), small
								+ '|' + big);
						dbGmAdapter.close();
					} else if (entity.getType() == 1) {
						// Voice rows: the recorded file is renamed to the server uuid, and content
						// becomes "uuid|length", which is also what the database keeps.
						String uuid = (String) reqMap.get("uuid");

						FileUtility.renameFile(entity.getVoiceFilePath(),
								FileUtility.getLocalMsgVoicePath()
										+ File.separator + uuid);
						entity.setContent(uuid + "|" + entity.getVoiceLenth());

						dbGmAdapter.open();
						dbGmAdapter.finishSendMessage(entity.getMsgid(),
								entity.getContent());
						dbGmAdapter.close();
					} else if (entity.getType() == 3) {
						// Location rows: content is the "lng|lat" string the worker built, or
						// "0|0" when no usable fix was found.
						String content = (String) reqMap.get("content");
						entity.setContent(content);
						dbGmAdapter.open();
						dbGmAdapter.finishSendMessage(entity.getMsgid(),
								content);
						dbGmAdapter.close();
					} else if (entity.getType() == 6) {
						dbGmAdapter.open();
						dbGmAdapter.finishSendMessage(entity.getMsgid());
						dbGmAdapter.close();
					} else if (entity.getType() == 5) {
						// Video rows: uuids holds "picName|videoName"; both local files move into
						// the video folders under those names.
						String uuids = (String) reqMap.get("uuids");
						String[] split = uuids.split("\\|");
						String videoPicName = split[0];
						String videoName = split[1];

						String videoPicNewName = FileUtility.getVideoPicPath()
								+ File.separator + videoPicName;
						String videoNewName = FileUtility.getVideoPath()
								+ File.separator + videoName;

						FileUtility.renameFile(entity.getVideoPicPath(),
								videoPicNewName);
						FileUtility.renameFile(entity.getVideoPath(),
								videoNewName);
						String content = videoPicName + '|' + videoName;
						entity.setContent(content);

						dbGmAdapter.open();
						dbGmAdapter.finishSendMessage(entity.getMsgid(),
								content);
						dbGmAdapter.close();
					} else if (entity.getType() == 8) {
						dbGmAdapter.open();
						dbGmAdapter.finishSendMessage(entity.getMsgid());
						dbGmAdapter.close();
					}
					// Status 4 is set after the database update for every send reply carrying the
					// success code, so that the adapter redraws the row as finished.
					entity.setStatus(4);
					chatAdapter.notifyDataSetChanged();
				}
			}
			// Older page from onHeaderRefresh. Reversing the page and then inserting each item at
			// index 0 prepends it in the order queryMessageBefore returned it, the same order the
			// first page is added in; for example [r7, r8, r9] ends up as r7, r8, r9 ahead of the
			// old first row.
			if (msg.what == INNER_MSG_LOAD_MORE) {
				List<GroupChatEntity> entitys = (List<GroupChatEntity>) msg
						.obj;
				Collections.reverse(entitys);

				for (GroupChatEntity item : entitys) {
					chatList.add(0, item);
				}
				chatAdapter.notifyDataSetChanged();
				int pageCount = entitys.size();
				if (pageCount > 0) {
					// Puts the last prepended row at the top of the view, so the row that was
					// first before the load sits right below it instead of the view jumping to the
					// oldest row.
					chatListView.setSelection(pageCount - 1);
				} else {
					UIHelper.showToast(mContext,
							R.string.lb_chat_no_message);
				}
				refresh.onHeaderRefreshComplete();
			}

			// Upload or send failure from the worker thread: status 5 is written to the row and to
			// the database, and that status is what makes the context menu offer resend.
			if (msg.what == INNER_MSG_SEND_ERROR) {

				GroupChatEntity chatEntity = (GroupChatEntity) msg.obj;

				chatEntity.setStatus(5);
				dbGmAdapter.open();
				dbGmAdapter.updateMessageStatus(chatEntity.getMsgid(), 5);
				dbGmAdapter.close();

				chatAdapter.notifyDataSetChanged();
			}
			// Posted either with the failed entity (missing file) or with no object (doneCode 1000
			// on the last voice upload attempt), hence the null check; the toast appears in both
			// cases.
			if (msg.what == INNER_MSG_RECORDER_FORRBIDEN) {

				GroupChatEntity chatEntity = (GroupChatEntity) msg.obj;
				if (chatEntity != null) {
					chatEntity.setStatus(5);
					dbGmAdapter.open();
					dbGmAdapter.updateMessageStatus(chatEntity.getMsgid(), 5);
					dbGmAdapter.close();
					chatAdapter.notifyDataSetChanged();
				}
				UIHelper.showToast(mContext, R.string.recorder_disabled);
			}
			// Group info reply: the title becomes the group name followed by the member count in
			// parentheses. When an activity is attached, a button is shown that opens its detail
			// screen, and the ActivityInfo is carried in the view tag.
			if (msg.what == Command.ID_getGroupShortInfo) {
				// 群信息返回
				int doneCode = msg.arg1;
				Bundle bundle = msg.getData();
				String doneMsg = bundle.getString("doneMsg");
				if (StringUtility.isNotBlank(doneMsg)) {
					UIHelper.showToast(mContext, doneMsg);
				}
				if (doneCode == Constants.DONECODE_SUCCESS) {
					shortGroupInfo = (GroupInfo) bundle.get("groupInfo");
					aq.id(R.id.group_chat_view_head_title).text(
							groupname + "(" + shortGroupInfo.getNum() + "人)");
					// hasparty
					final ActivityInfo activityInfo = (ActivityInfo) bundle
							.get("activityInfo");
					if (null != activityInfo) {
						aq.id(R.id.btn_groupchat_hasparty).visible();
						aq.id(R.id.btn_groupchat_hasparty).tag(activityInfo);
						aq.id(R.id.btn_groupchat_hasparty).clicked(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ActivityInfo activityInfo = (ActivityInfo) v
												.getTag();
										Intent intent = new Intent(
												GroupChatActivity.this,
												PartyDetailActivity.class);
										intent.putExtra("activityid",
												activityInfo);
										GroupChatActivity.this
												.startActivity(intent);
									}
								});
					}

				}
			}

			// Reply to redPacketClickListener's prepare request; isClicked and the progress dialog
			// are cleared first, so every path below lets the user tap again.
			if (msg.what == Command.ID_PrepareGetRedPacket) {
				isClicked = false;
				ProgressDialogUtil.closeDefalutProgerss();
				JSONObject body = (JSONObject) msg.obj;
				int doneCode = JSONHelper.getInt(body, "doneCode");
				// A doneCode of 109033 only shows its doneMsg and returns without opening any
				// screen.
				if (doneCode == 109033) {
					String doneMsg = JSONHelper.getString(body, "doneMsg", "");

					if (StringUtility.isNotBlank(doneMsg)) {
						UIHelper.showToast(GroupChatActivity.this, doneMsg);
					}
					return;
				}
				long userid = JSONHelper.getLong(body, "userid", 0);
				String username = JSONHelper.getString(body, "username", "");
				String shead = JSONHelper.getString(body, "shead", "");
				String content = JSONHelper.getString(body, "content", "");
				int type = JSONHelper.getInt(body, "type", 0);
				int money = JSONHelper.getInt(body, "money", 0);
				long packetid = JSONHelper.getLong(body, "packetid", 0);

				Intent intent = new Intent();
				intent.putExtra("userid", userid);
				intent.putExtra("content", content);
				intent.putExtra("shead", shead);
				intent.putExtra("type", type);
				intent.putExtra("username", username);
				intent.putExtra("donecode", doneCode);
				intent.putExtra("packetid", packetid);
				intent.putExtra("msgtype", 2);
				intent.putExtra("targetid", groupid);

				// Type 1 packets open the detail screen for the sender or when money is non-zero,
				// and the open screen otherwise; type 2 opens detail when money is non-zero. Other
				// types open nothing.
				if (type == 1) {// 专属红包
					if (userid == SysInfo.getUserid())
						intent.setClass(GroupChatActivity.this,
								RedPacketDetailActivity.class);
					else if (money != 0)
						intent.setClass(GroupChatActivity.this,
								RedPacketDetailActivity.class);
					else
						intent.setClass(GroupChatActivity.this,
								RedPacketActivity.class);
					startActivity(intent);
				} else if (type == 2) {// 普通红包
					if (money != 0)
						intent.setClass(GroupChatActivity.this,
								RedPacketDetailActivity.class);
					else
						intent.setClass(GroupChatActivity.this,
								RedPacketActivity.class);
					startActivity(intent);
				}

			}
			// Timeout reply from an AsynRequest: the dialog is closed and the toast shown only for
			// the network-failure arg1, but isClicked is cleared in either case.
			if (msg.what == Constants.REQUEST_TIME_OUT) {
				if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					ProgressDialogUtil.closeDefalutProgerss();
					UIHelper.showToast(GroupChatActivity.this,
							R.string.network_disabled);

				}
				isClicked = false;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Bound to red packet rows by the adapter; the row's entity is the view tag, and its content
	 * starts with the packet id before the first "|", so "8801|..." gives 8801.
	 */
	private View.OnClickListener redPacketClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isClicked) {
				isClicked = true;
				ProgressDialogUtil
						.showDefaultProgerss(GroupChatActivity.this,
								GroupChatActivity.this
										.getString(R.string.lb_chat_redpacket_loading));

				GroupChatEntity entity = (GroupChatEntity) v.getTag();
				long packetid = Long.valueOf(entity.getContent().split("\\|")[0]);
				RedPacketRequest redPacketRequest = (RedPacketRequest) ApplicationContext
						.getBean("redPacketRequest");
				try {
					redPacketRequest.prepareGetRedPacket(packetid,
							new AsynRequest(mHandler, packetid));
				} catch (NetworkException e) {
					ProgressDialogUtil.closeDefalutProgerss();
					UIHelper.showToast(GroupChatActivity.this,
							R.string.network_disabled);
					isClicked = false;
				}
			}
		}
	};
	/**
	 * Builds the long-press menu: id 0 delete for every row, id 1 copy for type 0 or save image
	 * for type 2 (told apart later by title), and id 2 resend only for status 5 rows.
	 */
	private View.OnCreateContextMenuListener MenuLis = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			int order = 0;
			menu.add(0, 0, order++,
					v.getContext().getString(R.string.opt_delete));
			GroupChatEntity entity = (GroupChatEntity) v.getTag();
			selectedChatEntityId = entity.getMsgid();
			if (entity.getType() == 0) {
				menu.add(0, 1, order++,
						v.getContext().getString(R.string.opt_copy));
			} else if (entity.getType() == 2) {
				menu.add(0, 1, order++,
						v.getContext().getString(R.string.opt_save_image));
			}
			if (entity.getStatus() == 5) {
				menu.add(0, 2, order++,
						v.getContext().getString(R.string.opt_resend));
			}
		}
	};

	/**
	 * Taps on voice rows (type 1): tapping the playing clip pauses or resumes it, and tapping
	 * another clip stops the current one and plays the new file from the start.
	 */
	private ChatAdapter.OnAduioClickListener audioClickListener = new ChatAdapter.OnAduioClickListener() {
		public void onAduioClick(BaseEntity baseEntity,
				AnimationDrawable animationDrawable) {
			GroupChatEntity entity = (GroupChatEntity) baseEntity;
			if (entity.getType() == 1) {
				if (!StringUtility.isBlank(playingUuid)
						&& playingUuid.equals(entity.getVoiceUuid())) {
					// 当前点击的正是正在播放的
					if (mp.isPlaying()) {
						mp.pause();

						audioAni.stop();
						audioAni.selectDrawable(0);

					} else if (mp.getCurrentPosition() > 0) {
						// Resumes only when paused part way through; a clip that played to the end
						// has playingUuid cleared by the completion listener, so a tap on it takes
						// the other branch and reloads it.
						mp.start();
						audioAni.selectDrawable(0);
						audioAni.start();
					}
				} else {
					// 当前点击的不是正在播放的
					if (entity.getStatus() == 1) {
						// 表示没有播放过,更新标识为1的记录
						dbGmAdapter.open();
						// First playback of an incoming clip moves its status from 1 to 2 in the
						// database and in the row; hasUnreadAfter looks for the same status 1.
						dbGmAdapter.updateMessageStatus(entity.getMsgid(), 2);
						dbGmAdapter.close();
						entity.setStatus(2);
						chatAdapter.notifyDataSetChanged();
					}

					if (audioAni != null && audioAni.isRunning()) {
						audioAni.stop();
						audioAni.selectDrawable(0);
						audioAni = null;
					}
					if (mp.isPlaying() && mp != null) {
						mp.stop();

					}

					audioAni = animationDrawable;
					// reset lets the one MediaPlayer take a new data source whatever state it was
					// left in; prepare runs synchronously on the main thread.
					mp.reset();
					String filePath = entity.getVoiceFilePath();
					try {
						mp.setDataSource(filePath);
						mp.prepare();
						mp.start();
						audioAni.selectDrawable(0);
						audioAni.start();
						playingUuid = entity.getVoiceUuid();
						// The row index is stored so that onHeaderRefresh can shift it. A missing
						// or bad file is only printed and leaves playingUuid unchanged.
						currPlayPos = chatList.indexOf(entity);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
		}
	};

	private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			LogUtil.info(Tag,"---------------------------------");
			GroupChatEntity chatEntity = (GroupChatEntity) v.getTag();

			// The duplicate check looks for the decoded user name, while the inserted text uses
			// the alias when one is set.
			if (chatEntity.getUserid() != SysInfo.getUserid()
					&& !contentEditText.getText().toString()
							.contains("@" + UserHelper.unicode2UTF(chatEntity.getUsername()))) {
				isLongClick = true;
				KeyBoardUtils.openKeybord(contentEditText, GroupChatActivity.this);

				String text;
				if(StringUtility.isNotBlank(UserHelper.unicode2UTF(chatEntity.getGroupalias())))
					text = contentEditText.getText()+"@"+UserHelper.unicode2UTF(chatEntity.getGroupalias())+" ";
				else
					text = contentEditText.getText()+"@"+UserHelper.unicode2UTF(chatEntity.getUsername())+" ";
				
				contentEditText.requestFocus();
				contentEditText.setText(text);
				contentEditText.setSelection(contentEditText.length());
			}
			return true;
		}
	};

	/**
	 * Scans the rows after currPlayPos for a voice row still at status 1 and returns true at the
	 * first one; with currPlayPos at -1 the scan starts at index 0.
	 */
	private boolean hasUnreadAfter(int position) {
		boolean result = true;

		for (int i = 1; (currPlayPos + i) < chatList.size(); i++) {
			GroupChatEntity entity = (GroupChatEntity) this.chatAdapter
					.getItem(currPlayPos + i);
			if (entity.getType() == 1 && entity.getStatus() == 1) {
				return result;
			}

		}
		result = false;
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_chat);
		mContext = this;
		// Reads groupid, groupname and unreadCount from the launching intent's extras; a missing
		// unreadCount reads as 0.
		groupid = getIntent().getExtras().getLong("groupid");
		groupname = getIntent().getExtras().getString("groupname");

		unreadCount = getIntent().getExtras().getInt("unreadCount");

		dbGmAdapter = new GroupMessageAdapter(GroupChatActivity.this);
		dbLmAdapter = new LatestMessageAdapter(GroupChatActivity.this);
		dbUgAdapter = new UserGroupAdapter(GroupChatActivity.this);
		aq.id(R.id.group_chat_view_head_title).text(groupname);
		aq.id(R.id.group_chat_view_head_back).clicked(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GroupChatActivity.this.finish();
						// Leaving by the header's back button also deletes the unread separator
						// row in the database, so the next visit starts without it.
						deleteUnreadSeperateLine();
						KeyBoardUtils.closeKeybord(contentEditText,
								GroupChatActivity.this);
					}
				});
		aq.id(R.id.btn_groupchat_setting).clicked(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GroupInfo groupInfo = new GroupInfo();
						groupInfo.setGroupid(groupid);
						groupInfo.setGroupname(groupname);
						Intent intent = new Intent(GroupChatActivity.this,
								GroupDetailActivity.class);
						intent.putExtra("groupinfo", groupInfo);
						// Passes from 1 to the detail screen; onNewIntent finishes this activity
						// when it is relaunched with from 1.
						intent.putExtra("from", 1);

						startActivity(intent);
					}
				});
		aq.id(R.id.btn_chat_tip).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tip button jumps to the newest row and resets the counter that
				// onReceiveGroupMessage fills.
				mTipCount = 0;
				aq.id(R.id.btn_chat_tip).gone();
				chatListView.setSelection(chatList.size() - 1);
			}
		});
		// init loads the first page from the database; getGroupShortInfo then asks the server, and
		// the reply lands in mHandler under ID_getGroupShortInfo.
		init();
		getGroupShortInfo();
	}

	private void init() {
		userAdapter = new UserInfoAdapter(mContext);
		userAdapter.open();
		// Own profile used to stamp each outgoing row in send and each outgoing message in
		// sendMessage.
		selfInfo = userAdapter.getUserInfoById(SysInfo.getUserid());
		userAdapter.close();
		dbLmAdapter.open();
		// Updates this group's entry in the latest-message table through updateNotifyMessage with
		// value 2; onResume separately clears its unread count.
		dbLmAdapter.updateNotifyMessage(groupid, 2);
		dbLmAdapter.close();
		audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		mSensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		mProximiny = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// Starts on the loudspeaker; onSensorChanged then switches between speaker and earpiece
		// according to the proximity reading.
		audioManager.setSpeakerphoneOn(true);
		audioManager.setMode(AudioManager.MODE_NORMAL);

		contentEditText = (EditText) findViewById(R.id.et_content);

		// 实例控件
		sendSwitchButton = (ImageView) findViewById(R.id.btn_send_or_switch);
		chat_tool_grid = (GridView) findViewById(R.id.add_chat_tool);

		chatToolAdapter = new ChatToolAdapter(this, chatToolsDrawable,
				chatToolsContent);
		chat_tool_grid.setAdapter(chatToolAdapter);

		refresh = (PullToRefreshView) aq.id(R.id.group_chat_listwrap).getView();
		refresh.setOnHeaderRefreshListener(this);
		refresh.setHideFooter(true);
		chatListView = (ListView) findViewById(R.id.group_chat_listview);
		btnAddMenu = findViewById(R.id.btn_add_menu);
		btnBackToTextInput=(ImageView)findViewById(R.id.btn_back_to_txt_input);
		btnAddmenu2 = findViewById(R.id.btn_add_menu2);

		btnVoice = (ImageView) findViewById(R.id.btn_voice);
		expressionlayout = findViewById(R.id.expressionlayout);
		chatList = new LinkedList<GroupChatEntity>();

		// The adapter is built over chatList itself, so each change to the list is followed by
		// notifyDataSetChanged on the main thread.
		chatAdapter = new ChatAdapter<GroupChatEntity>(
				GroupChatActivity.this, chatList);
		chatAdapter.setOnCreateContextMenuListener(MenuLis);
		chatAdapter.setAduioOnClickListener(audioClickListener);
		chatAdapter.setRedPacketOnClickListener(redPacketClickListener);
		chatAdapter.setHeadOnLongClickListener(mOnLongClickListener);
		chatAdapter.setChatCategory(ChatAdapter.ChatCategory.CHAT_GROUP);
		chatListView.setAdapter(chatAdapter);

		// LengthFilter caps the input at 300 chars; afterTextChanged adds a second check that uses
		// UserHelper.calculateLength.
		contentEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				LimitInputCount) });
		contentEditText.clearFocus();

		// With 15 or more unread rows the jump-to-unread button is shown; with fewer, the
		// separator row is deleted at once.
		if (unreadCount >= 15) {
			aq.id(R.id.btn_groupchat_unread).visible();
			String strCount = String.format(
					mContext.getString(R.string.lb_gropchat_unread_count),
					unreadCount);
			aq.id(R.id.unread_count).text(String.valueOf(strCount));
		} else {
			aq.id(R.id.btn_groupchat_unread).gone();
			deleteUnreadSeperateLine();
		}

		aq.id(R.id.btn_groupchat_unread).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Loads whole pages covering the unread rows: with unreadCount 23 and PAGE_SIZE
				// 10, ceil(2.3) is 3, so up to 30 rows older than the current first row are
				// fetched; lTime stays -1 when the list is empty.
				int page = (int) Math.ceil(unreadCount / (double) PAGE_SIZE);
				int pageCount = page * PAGE_SIZE;
				long lTime = -1L;
				if (chatList.size() > 0) {
					GroupChatEntity preousEntity = chatList.get(0);
					lTime = preousEntity.getLtime();
				}

				dbGmAdapter.open();
				List<GroupChatEntity> entitys = dbGmAdapter
						.queryMessageBefore(groupid, lTime, pageCount);
				dbGmAdapter.close();
				Collections.reverse(entitys);

				for (GroupChatEntity item : entitys) {
					chatList.add(0, item);
				}
				chatAdapter.notifyDataSetChanged();
				pageCount = chatList.size();
				if (pageCount > 0) {
					chatListView.setSelection(pageCount - 1);
				}

				refresh.onHeaderRefreshComplete();
				// After the prepend the list jumps to the first type 105 row, or to
				// chatList.size() when none was loaded, as findToSelection returns.
				int id = findToSelection();
				chatListView.setSelection(id);
				aq.id(R.id.btn_groupchat_unread).gone();
			}
		});

		dbGmAdapter.open();

		// First page: up to PAGE_SIZE rows older than the current time, added in query order and
		// scrolled to the last one.
		List<GroupChatEntity> firstPage = dbGmAdapter.queryMessageBefore(
				groupid, SysInfo.getCurrentLTime(), PAGE_SIZE);
		chatList.clear();
		chatList.addAll(firstPage);

		dbGmAdapter.close();

		chatAdapter.notifyDataSetChanged();
		if (chatList.size() > 0) {
			chatListView.setSelection(chatList.size() - 1);
		}
		// When a clip ends, playingUuid is cleared so that the next tap starts it over; the
		// animation and currPlayPos are reset only when an animation is attached.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				playingUuid = null;
				if (audioAni != null) {
					audioAni.stop();
					audioAni.selectDrawable(0);
					currPlayPos = -1;
				}
			}
		});
		// Grid positions follow chatToolsContent: 0 gallery, 1 camera, 2 red packet, 3 location;
		// positions 4 to 6 have no case and do nothing beyond hiding the grid.
		chat_tool_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos,
					long arg3) {
				chat_tool_grid.setVisibility(View.GONE);
				Intent imageIntent;
				switch (pos) {
				case 0:// 相册
					imageIntent = new Intent();
					imageIntent.setClass(mContext, ImgFileListActivity.class);
					// Started without a result request; onNewIntent's from 7 branch is where this
					// class takes a list of chosen files and forwards the first one as an image
					// result.
					imageIntent.putExtra("maxChoice", 1);
					imageIntent.putExtra("activity", 7);
					startActivity(imageIntent);
					break;
				case 1:// 照相
					Intent i = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					File imagePath = FileUtility.getLocalMsgImagePath();
					try {
						// The camera writes into a temp file named after the current time in the
						// message image folder; its path is kept in camaraImagFilePath for the
						// camera result.
						File camaraImagFile = File.createTempFile(
								System.currentTimeMillis() + "", ".jpg",
								imagePath);
						camaraImagFilePath = camaraImagFile.getAbsolutePath();
						i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(camaraImagFile));
						startActivityForResult(i, Constants.REQUEST_CAMERA_ACTIVITY);
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 2:// 红包
					Intent intent_red = new Intent(GroupChatActivity.this,
							RedPacketSendGroupActivity.class);
					intent_red.putExtra("groupname",groupname);
					// The member count passed on is 0 when the group info reply has not arrived
					// yet.
					int num = 0;
					if(shortGroupInfo != null){
						num = shortGroupInfo.getNum();
					}
					intent_red.putExtra("groupnum",num);
					intent_red.putExtra("targetid", groupid);
					intent_red.putExtra("msgtype", 2);
					// Request code 1033 is handled in onActivityResult, which sends the returned
					// "redpacket" string as a type 8 row.
					startActivityForResult(intent_red, 1033);
					break;
				case 3:// 位置

					Intent intent = new Intent(GroupChatActivity.this,
							MapPreviewActivity.class);
					// Falls back to the location stored in SysInfo when no fix has arrived in this
					// activity.
					if (lastLocation == null) {
						lastLocation = SysInfo.getLastLocation();
					}
					intent.putExtra("lng", lastLocation.getLatitude());
					intent.putExtra("lat", lastLocation.getLongitude());
					startActivityForResult(intent, Constants.REQUEST_MAP_PREVIEW);
					break;

				}
			}
		});

		// 切换到语音输入
		sendSwitchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("转换成语音模块");
				// Voice mode hides the text bar, both panels and the keyboard, and drops pending
				// panel toggles.
				aq.id(R.id.txt_input_bottom).gone();
				aq.id(R.id.media_input_bottom).visible();
				chat_tool_grid.setVisibility(View.GONE);
				expressionlayout.setVisibility(View.GONE);
				panelHandler.removeCallbacksAndMessages(null);
				// 关闭软键盘
				if (isSoftInputShow())
					KeyBoardUtils.closeKeybord(contentEditText, mContext);

			}
		});

		//切换到文本模式
		btnBackToTextInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text mode cancels pending toggles, hides both panels and opens the keyboard on
				// the input.
				panelHandler.removeCallbacksAndMessages(null);
				aq.id(R.id.txt_input_bottom).visible();
				aq.id(R.id.media_input_bottom).gone();
				chat_tool_grid.setVisibility(View.GONE);
			    expressionlayout.setVisibility(View.GONE);
			    contentEditText.requestFocus();
			  
			    KeyBoardUtils.openKeybord(contentEditText, mContext);
			}
		});
		
		// 输入"@"时打开群成员选择，并限制输入长度
		contentEditText.addTextChangedListener(new TextWatcher() {

			// Cursor range captured in afterTextChanged so the over-limit branch knows which char
			// to remove.
			private int selectionStart;
			private int selectonsEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(final CharSequence txt, final int start,
					final int before, final int count) {
				LogUtil.info(Tag,
						"txt = " + txt + " arg1 = " + start + " arg2 = "
								+ before + " arg3 = " + count);
				String text = txt.toString();
				if (text.length() >= 1) {
					// Opens the member picker when a single '@' was just typed at the end and it
					// either starts the text or follows a char that RegexHelper does not count as
					// letter or number: "hi @" triggers it, "ab@" does not, and count 1 excludes
					// multi-char inserts.
					if (text.charAt(text.length() - 1) == '@' && count == 1) {
						if (text.length() > 1
								&& (!RegexHelper
										.isLetterAndNumber(String.valueOf(text
												.charAt(text.length() - 2))))) {
							Intent intent = new Intent(mContext,
									GroupMemberActivity.class);
							intent.putExtra("groupid", groupid);
							intent.putExtra("isAt", true);
							startActivityForResult(intent, Constants.REQUEST_AT_ACTIVITY);
						} else if (text.length() == 1) {
							Intent intent = new Intent(mContext,
									GroupMemberActivity.class);
							intent.putExtra("groupid", groupid);
							intent.putExtra("isAt", true);
							startActivityForResult(intent, Constants.REQUEST_AT_ACTIVITY);
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable txt) {
				// The button face follows the text: empty shows the message-type icon, non-empty
				// the send icon, matching btnAddMenu's two branches.
				if (txt.length() == 0) {
					btnAddMenu.setBackgroundResource(R.drawable.bt_chat_msg_type);
				} else {
					btnAddMenu.setBackgroundResource(R.drawable.bt_chat_msg_send);
				}
				int number = UserHelper.calculateLength(txt.toString(),
						LimitInputCount);

				selectionStart = contentEditText.getSelectionStart();
				selectonsEnd = contentEditText.getSelectionEnd();
				// Over the limit, the char just before the cursor is removed; the delete runs this
				// watcher again, which keeps trimming until the text is within the limit.
				if (number > LimitInputCount) {
					txt.delete(selectionStart - 1, selectonsEnd); // 删除光标前一个字符串
					contentEditText.setCursorVisible(true);
					contentEditText.setSelection(selectionStart);
				}
			}
		});

		contentEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(Tag, "contentEditText is  Clicked");
				// Tapping the input hides both panels and drops pending toggles, leaving room for
				// the keyboard.
				panelHandler.removeCallbacksAndMessages(null);
				expressionlayout.setVisibility(View.GONE);
				aq.id(R.id.add_chat_tool).gone();

			}
		});

		contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Log.i(Tag, "contentEditText is  focused");
					panelHandler.removeCallbacksAndMessages(null);
					expressionlayout.setVisibility(View.GONE);
					aq.id(R.id.add_chat_tool).gone();

				}
			}
		});

		// 打开消息类型菜单
		btnAddMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				panelHandler.removeCallbacksAndMessages(null);
				// With an empty input this button toggles the tool grid; otherwise it sends the
				// text as type 0.
				if (contentEditText.getText().length() == 0) {
					// A visibility of 0 is View.VISIBLE. Hiding the grid opens the keyboard 500
					// later, and showing the grid waits 500 after the keyboard is closed, so the
					// two are not switched in the same step.
					if (chat_tool_grid.getVisibility() == 0) {
						chat_tool_grid.setVisibility(View.GONE);
						panelHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// 用户点击发消息按钮后传入文字框
								contentEditText.requestFocus();
								expressionlayout.setVisibility(View.GONE);
								chat_tool_grid.setVisibility(View.GONE);
								KeyBoardUtils.openKeybord(contentEditText,
										GroupChatActivity.this);
							}
						}, 500);

					} else {
						expressionlayout.setVisibility(View.GONE);
						KeyBoardUtils.closeKeybord(contentEditText,
								GroupChatActivity.this);
						panelHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								expressionlayout.setVisibility(View.GONE);
								chat_tool_grid.setVisibility(View.VISIBLE);
							}
						}, 500);
					}

				} else {// 发送消息
					String content = contentEditText.getText().toString();
					// Whitespace-only text is rejected through replaceBlank, and the field is
					// cleared with a prompt.
					if (content != null
							&& !content.equals("")
							&& !""
									.equals(StringUtility.replaceBlank(content))) {
						send(0, content);
						contentEditText.setText("");
						contentEditText.requestFocus();

						aq.id(R.id.txt_input_bottom).visible();
						aq.id(R.id.media_input_bottom).gone();
					} else {
						contentEditText.setText("");
						UIHelper.showToast(GroupChatActivity.this, "请输入内容");
					}

				}
			}
		});
		// Same grid toggle with the same 500 delay as btnAddMenu's empty-text branch, without
		// looking at the input text.
		btnAddmenu2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				panelHandler.removeCallbacksAndMessages(null);
				if (chat_tool_grid.getVisibility() == 0) {
					contentEditText.requestFocus();
					chat_tool_grid.setVisibility(View.GONE);
					panelHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// 用户点击发消息按钮后传入文字框
							expressionlayout.setVisibility(View.GONE);
							chat_tool_grid.setVisibility(View.GONE);
							KeyBoardUtils.openKeybord(contentEditText,
									GroupChatActivity.this);
						}
					}, 500);

				} else {
					expressionlayout.setVisibility(View.GONE);
					KeyBoardUtils.closeKeybord(contentEditText,
							GroupChatActivity.this);
					panelHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							expressionlayout.setVisibility(View.GONE);
							chat_tool_grid.setVisibility(View.VISIBLE);
						}
					}, 500);

				}

			}
		});

		btnVoice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Pending panel toggles are cancelled on every touch event on the voice button.
				panelHandler.removeCallbacksAndMessages(null);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Press: stops any playing clip, picks a new lowercase UUID without dashes as
					// the file name, and starts recording.
					if (!StringUtility.isBlank(playingUuid)) {
						// 有播放的，需要先停止
						if (mp.isPlaying()) {
							currPlayPos = -1;
							mp.stop();
							audioAni.stop();
							audioAni.selectDrawable(0);
						}
						playingUuid = null;
						audioAni = null;
					}

					btnVoice.setBackgroundResource(R.drawable.bt_chat_speak_pressed);
					audioUUID = UUID.randomUUID().toString()
							.replaceAll("-", "").toLowerCase();
					String audioFilePath = FileUtility.getLocalMsgVoicePath()
							.getAbsolutePath()
							+ File.separator
							+ audioUUID;
					boolean isShow = false;
					// The timer sets isForrbidden if startRecord is still running after 1000 and
					// is cancelled once it returns; the finally block then either stops recording
					// and warns, or shows the recording dialog.
					Timer timer = new Timer();
					try {
						isShow =true;
						// 录音启动超过1秒未返回，视为录音被禁止
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								isForrbidden = true;
							}
						}, 1000); 
						voiceRecord.startRecord(audioFilePath);
						timer.cancel();	
					} catch (Exception e) {
						timer.cancel();
						isForrbidden = false;
						isShow =false;
						btnVoice.setBackgroundResource(R.drawable.bt_chat_speak_nor);
						UIHelper.showToast(GroupChatActivity.this,
								R.string.recorder_disabled);
					} finally {
						// isShow is false only after an exception, whose branch has already shown
						// its toast.
						if (isShow) {
							if (isForrbidden) {
								voiceRecord.stopRecord();
								btnVoice
										.setBackgroundResource(R.drawable.bt_chat_speak_nor);
								if (recodingWindow != null
										&&recodingWindow.isShowing()) {
									recodingWindow.dismiss();
								}
								showWarnToast();
								isForrbidden = false;
							} else {
								showVoiceDialog();
							}
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnVoice.setBackgroundResource(R.drawable.bt_chat_speak_nor);
					// Release acts only when the recorder reports status 2, the same value
					// refreshHandler checks before stopping.
					if (2 == voiceRecord.getStatus()) {
						LogUtil.info(Tag,"ACTION_UP");
						voiceRecord.stopRecord();
						if (recodingWindow != null
								&& recodingWindow.isShowing()) {
							recodingWindow.dismiss();
						}

						// Clips shorter than VoiceMsgRecord.MIX_TIME are dropped with the warning
						// toast; longer ones are sent as type 1 with content "uuid|recTime" unless
						// the finger ended in the cancel area.
						int recTime = voiceRecord.getRecordTime();
						if (recTime < VoiceMsgRecord.MIX_TIME) {
							showWarnToast();
						} else {
							// 发送录音消息
							if (isInRect)// 取消操作
								UIHelper.showToast(getApplicationContext(),
										"录音消息已取消");
							else
								send(1, audioUUID + "|" + recTime);
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Move: raw screen coordinates are tested against recodingRect, which is set
					// only once the dialog has been built.
					if (recodingRect != null) {
						int x = (int) event.getRawX();
						int y = (int) event.getRawY();
						LogUtil.debug(Tag,"event.getRawX()>>>"+event.getRawX());
						LogUtil.debug(Tag,"event.getRawY()>>>"+event.getRawY());
						boolean inRect = false;
						// Strict inside test: with a rect of 270,640 to 910,1280, the point
						// (500,700) is inside and (270,700) is not.
						if ((x > recodingRect.left && x < recodingRect.right)
								&& (y > recodingRect.top && y < recodingRect.bottom))
							inRect = true;
						if (inRect) {
							// 取消
							isInRect = true;
							recodingImageView
									.setImageResource(R.drawable.voice_cancle);
							voiceTextView.setText("松开取消");
							LogUtil.debug(Tag,"event.getRawX()>>>inRect   " + inRect);
						} else if (isInRect) {
							recodingImageView
									.setImageResource(R.drawable.record_animate_01);
							voiceTextView.setText("上滑取消");
							isInRect = false;
						}
						// The flag is copied onto voiceRecord's public isInRect field as well.
						voiceRecord.isInRect = isInRect;
					}
				}
				return true;
			}
		});

		// 列表区的处理
		chatListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtil.info(Tag,"setOnTouchListener");
				// Touching the list closes the keyboard and panels; returning false lets the list
				// still scroll and take clicks.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					KeyBoardUtils.closeKeybord(contentEditText, mContext);
					chat_tool_grid.setVisibility(View.GONE);
					expressionlayout.setVisibility(View.GONE);

				}
				return false;
			}
		});
		chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				LogUtil.info(Tag,
						""
								+ (chatList.size() - view.getLastVisiblePosition()));
				if (mTipCount > 0) {
					// Hides the new-message tip once the view is within mTipCount+1 rows of the
					// end: with 40 rows, 3 tips and last visible 37, 40-37 is 3, which is at most
					// 4, so it hides.
					if ((chatList.size() - view.getLastVisiblePosition()) <= (mTipCount + 1)) {
						mTipCount = 0;
						aq.id(R.id.btn_chat_tip).gone();
					}
				}

				if (unreadCount > 0) {
					// Hides the unread button once the first visible row is at least unreadCount+1
					// rows from the end: with 50 rows, 20 unread and first visible 29, 50-29 is
					// 21, which reaches 21.
					if ((chatList.size() - view.getFirstVisiblePosition()) >= (unreadCount + 1)) {
						aq.id(R.id.btn_groupchat_unread).gone();
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int i = firstVisibleItem + visibleItemCount;
			}
		});

		btExpress = (ImageView) findViewById(R.id.btn_add_expression);

		btExpress2 = (ImageView) findViewById(R.id.btn_add_expression2);
		btExpress2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aq.id(R.id.txt_input_bottom).visible();
				aq.id(R.id.media_input_bottom).gone();
				contentEditText.requestFocus();
				// The second face button switches to the text bar and reuses btExpress's click
				// logic.
				btExpress.performClick();
			}
		});

		btExpress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				panelHandler.removeCallbacksAndMessages(null);
				KeyBoardUtils.closeKeybord(contentEditText, mContext);
				chat_tool_grid.setVisibility(View.GONE);

				// Opening the face panel waits 400 after closing the keyboard when the keyboard
				// seems to be up; closing the panel reopens the keyboard.
				if (expressionlayout.getVisibility() == View.GONE) {
					if (isSoftInputShow()) {
						KeyBoardUtils.closeKeybord(contentEditText, mContext);
						panelHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								chat_tool_grid.setVisibility(View.GONE);
								expressionlayout.setVisibility(View.VISIBLE);
							}
						}, 400);

					} else {
						expressionlayout.setVisibility(View.VISIBLE);
					}

				} else {
					expressionlayout.setVisibility(View.GONE);
					KeyBoardUtils.openKeybord(contentEditText, mContext);
				}

			}
		});

		ExpressionView btn_select_expression = (ExpressionView) findViewById(R.id.btn_select_expression);
		// onFaceSelected sends each picked face at once as its own type 6 message with the face's
		// character string as content.
		btn_select_expression.setFaceOpreateListener(contentEditText, 0);
		btn_select_expression
				.setFaceOpreateListener(new ExpressionLayout.OnFaceOprateListener() {

					@Override
					public void onFaceSelected(MsgEmojiModle msgEmoji) {
						LogUtil.info(Tag,"content = " + msgEmoji.getCharacter());
						send(6, msgEmoji.getCharacter());
					}

					@Override
					public void onFaceDeleted() {

					}
				});

		// Handed to VoiceMsgRecord below: what 1 carries a level in arg1 for the recording
		// picture, and what 0 ends recording like a finger release but without the cancel check.
		refreshHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					int voiceValue = msg.arg1;

					// The level is zero-padded to two digits and resolved by reflection, so 7
					// becomes "07" and looks up R.drawable.record_animate_07; a level with no
					// matching drawable is only logged.
					String s = voiceValue < 10 ? "0" + voiceValue : "" + voiceValue;
					int resourceId = 0;
					try {
						resourceId = Integer.parseInt(R.drawable.class.getDeclaredField(
								"record_animate_" + s).get(null).toString());
						recodingImageView.setImageResource(resourceId);
					} catch (Exception e) {
						Log.e("cn.altanor", "error when show status", e);
					}
					break;
				case 0:
					if (2 == voiceRecord.getStatus()) {
						LogUtil.info(Tag,"refreshHandler");
						voiceRecord.stopRecord();
						if (recodingWindow.isShowing()) {
							recodingWindow.dismiss();
						}
						int recTime = voiceRecord.getRecordTime();
						if (recTime < VoiceMsgRecord.MIX_TIME) {
							showWarnToast();
						} else {
							// 发送录音消息
							send(1, audioUUID + "|" + recTime);
						}
					}
					break;
				}
				super.handleMessage(msg);
			}
		};

		// Created last, once refreshHandler exists; btnVoice's listener uses voiceRecord only when
		// touched.
		voiceRecord = new VoiceMsgRecord(refreshHandler);

	}

	/**
	 * Builds the recording dialog on first use and reuses it; its position and recodingRect are
	 * fixed at that first build.
	 */
	private void showVoiceDialog() {
		if (recodingWindow == null) {
			recodingWindow = new Dialog(this, R.style.DialogStyle);
			recodingWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
			recodingWindow.setCanceledOnTouchOutside(false);
			Window dialogWindow = recodingWindow.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();

			dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
			WindowManager mWindowManager = (WindowManager) getApplication()
					.getSystemService("window");

			int width = mWindowManager.getDefaultDisplay().getWidth();

			// Centres a half-width dialog horizontally, a third of the way down: on a 1080 by 1920
			// screen lp.x is (1080-540)/2 = 270 and lp.y is 640.
			lp.x = (width - (width / 2)) / 2;
			lp.y = mWindowManager.getDefaultDisplay().getHeight() / 3;

			LogUtil.debug("showVoiceDialog", "lp.x>>>>>" + lp.x);
			LogUtil.debug("showVoiceDialog", "lp.y>>>>>" + lp.y);

			dialogWindow.setAttributes(lp);

			recodingWindow.setContentView(R.layout.chat_recording);
			recodingImageView = (ImageView) recodingWindow
					.findViewById(R.id.dialog_voice_img);
			voiceTextView = (TextView) recodingWindow
					.findViewById(R.id.dialog_voice_textView);
			recodingWindow.show();
			dialogWindow.setLayout(width / 2, width / 2);
			// The cancel area is the dialog's box grown by 100 to the right and bottom: 270,640 to
			// 910,1280 in the example above.
			recodingRect = new Rect(lp.x, lp.y, lp.x + ((width / 2) + 100), lp.y
					+ ((width / 2) + 100));
		}
		recodingWindow.show();
	}

	/**
	 * Custom centred toast with an image and the too-short text; shown for short clips and for
	 * blocked recording.
	 */
	private void showWarnToast() {
		Toast toast = new Toast(mContext);
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(20, 20, 20, 20);
		ImageView imageView = new ImageView(mContext);
		imageView.setImageResource(R.drawable.voice_to_short);
		TextView mTv = new TextView(mContext);
		mTv.setText(getString(R.string.errmsg_record_too_short));
		mTv.setTextAppearance(this, R.style.context_label_text_style);
		linearLayout.addView(imageView);
		linearLayout.addView(mTv);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundResource(R.drawable.bg_record);
		toast.setView(linearLayout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		return;
	}

	/**
	 * Treats the keyboard as up when the list is more than 300 pixels shorter than the screen: a
	 * 1920 screen and a 1500 list differ by 420, so the result is true.
	 */
	private boolean isSoftInputShow() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;

		if ((screenHeight - chatListView.getHeight()) > 300)
			return true;
		else
			return false;
	}

	/**
	 * 发送消息，先写入到本地数据库，处于等待发送状态
	 * 
	 * @param type
	 * @param content
	 */
	private void send(int type, String content) {
		// Builds an outgoing row from the own profile, with both user and target user set to the
		// own id.
		GroupChatEntity groupChatEntity = new GroupChatEntity();
		groupChatEntity.setGroupid(groupid);
		groupChatEntity.setUserid(SysInfo.getUserid());
		groupChatEntity.setTuserid(SysInfo.getUserid());
		groupChatEntity.setUsername(selfInfo.getUsername());
		groupChatEntity.setSex(selfInfo.getSex());
		groupChatEntity.setShead(selfInfo.getShead());
		groupChatEntity.setBirthday(selfInfo.getBirthday());
		groupChatEntity.setContent(content);
		// Status 3 is also the value resend restores before sending again.
		groupChatEntity.setStatus(3);
		groupChatEntity.setLtime(SysInfo.getCurrentLTime());
		groupChatEntity.setTime(SysInfo.getCurrentTime());
		groupChatEntity.setType(type);
		// Sequence number that sendMessage passes to sendGroupMessage.
		groupChatEntity.setSeq(SysInfo.getSequence());

		saveDataAndSend(groupChatEntity);
	}

	/**
	 * The database rowid becomes msgid before the row is shown and sent, because the reply
	 * handler, the timeout check and the context menu all find the row by msgid.
	 */
	private void saveDataAndSend(GroupChatEntity chatEntity) {
		dbUgAdapter.open();
		UserGroup userGroup = dbUgAdapter.queryUserGroupById(groupid);
		dbUgAdapter.close();

		dbGmAdapter.open();
		long rowid = dbGmAdapter.saveGroupMessage(chatEntity);// 保存数据至本地
		chatEntity.setMsgid(rowid);
		dbGmAdapter.close();

		// 更新最近联系人,本地保存
		dbLmAdapter.open();
		dbLmAdapter.updateGroupMessage(chatEntity, groupname);
		dbLmAdapter.close();

		String alias = "";
		if (userGroup != null) {
			alias = userGroup.getAlias();
		}
		chatEntity.setGroupalias(alias);

		// A time label is shown when the gap to the previous row's ltime is at least 60000, or the
		// gap to the previous label time is at least 300000; otherwise the previous label time is
		// carried over. With previous ltime and label 1000, a new ltime of 61000 shows a label and
		// 50000 does not.
		if (chatList.size() > 0) {
			GroupChatEntity preousEntity = chatList.get(chatList.size() - 1);
			chatEntity.setShowTime(preousEntity.getShowTime());
			if (chatEntity.getLtime() - preousEntity.getLtime() >= 60000L) {
				chatEntity.setShowTime(chatEntity.getLtime());
				chatEntity.setShowTime(true);
			} else if (chatEntity.getLtime() - preousEntity.getShowTime() >= 300000L) {
				chatEntity.setShowTime(chatEntity.getLtime());
				chatEntity.setShowTime(true);
			} else {
				chatEntity.setShowTime(false);
			}
		} else {
			chatEntity.setShowTime(true);
			chatEntity.setShowTime(chatEntity.getLtime());
		}

		chatList.add(chatEntity);
		chatAdapter.notifyDataSetChanged();
		if (chatList.size() > 0) {
			chatListView.setSelection(chatList.size() - 1);
		}

		sendMessage(chatEntity);
	}

	/**
	 * 发送消息
	 * 
	 * @param chatEntity
	 */
	private void sendMessage(final GroupChatEntity chatEntity) {
		// 如果是位置,需要触发发位置操作
		if (chatEntity.getType() == 3) {
			queryLocation();
		}

		// Uploads and the send request run off the main thread; UI changes go back through
		// mHandler.
		new Thread(new Runnable() {
			@SuppressWarnings({ "unused" })
			@Override
			public void run() {
				String content = chatEntity.getContent();

				GroupMessage msg = new GroupMessage();
				msg.setUserInfo(selfInfo);
				msg.setGroupid(groupid);
				msg.setTime(chatEntity.getTime());
				msg.setLtime(chatEntity.getLtime());
				msg.setType(chatEntity.getType());
				msg.setAlias(chatEntity.getGroupalias());
				// Coordinates come from SysInfo's stored location, not from the fix the location
				// branch below waits for.
				msg.setLat(SysInfo.getLastLocation().getLatitude());
				msg.setLng(SysInfo.getLastLocation().getLongitude());
				try {
					Map<String, Object> reqMap = new HashMap<String, Object>();
					reqMap.put("entity", chatEntity);
					// Images: the small and big files are zipped and uploaded together, with their
					// names in the "res" header.
					if (chatEntity.getType() == 2) {
						// 获取大图和小图
						File fbig = new File(chatEntity.getBigFilePath());
						File fsmall = new File(chatEntity.getSmallFilePath());

						File[] srcfile = new File[2];

						srcfile[0] = fsmall;
						srcfile[1] = fbig;

						InputStream bs = null;
						HashMap<String, String> headerParams = new HashMap<String, String>();
						String res = fsmall.getName() + "|" + fbig.getName();
						headerParams.put("res", res);
						headerParams.put("src", "102");

						// 获取文件服务器返回的uuid
						JSONObject ret = null;
						// Up to three attempts; each rebuilds the zip stream and closes it
						// afterwards, and the third failure is rethrown to the outer catch.
						int time = 3;
						while (true) {
							try {
								bs = FileUtility.getZipInputStream(srcfile);
								ret = wsReq.uploadMultifiles(bs, headerParams);

								// 处理返回的数据错误
								int donecode = ret.getInt("doneCode");
								if (donecode != 0)
									throw new RuntimeException("doneCode :"
											+ donecode);
								break;
							} catch (Exception e) {
								if (--time <= 0) {
									throw e;
								}
							} finally {
								if (bs != null) {
									bs.close();
								}
							}
						}
						String uuid = ret.getString("uuids");
						LogUtil.debug("chatEntity>>>>>>>","我发送了-----" + uuid);
						content = uuid;

						// Index 0 is taken as the small name and index 1 as the big one, the same
						// order as the res header.
						String[] uids = uuid.split("\\|");
						reqMap.put("newBigName", uids[1]);
						reqMap.put("newSmallName", uids[0]);
						Log.i(Tag, "uuid" + uuid);
					} else if (chatEntity.getType() == 1) {
						// 先传一个文件到文件服务器，获取uuid,传入聊天消息，
						InputObject bs = FileUtility
								.getInputObject(chatEntity.getVoiceFilePath());
						// Voice: one file upload with up to three attempts, each reusing the same
						// InputObject.
						int time = 3;
						HashMap<String, String> headerParams = new HashMap<String, String>();
						headerParams.put("_piv", "0");
						headerParams.put("restype", "1");
						headerParams.put("src", "101");
						JSONObject ret = null;
						while (true) {
							try {
								ret = wsReq.uploadSinglefile(bs, headerParams);
								// 处理返回的数据错误
								int donecode = ret.getInt("doneCode");
								if (donecode != 0) {
									// time is 1 during the third attempt, so a doneCode of 1000
									// there posts the recorder message before the exception ends
									// the loop.
									if (time == 1 && donecode == 1000) {
										Message errMsg = mHandler
												.obtainMessage(INNER_MSG_RECORDER_FORRBIDEN);
										mHandler.sendMessage(errMsg);
									}
									throw new RuntimeException("doneCode :"
											+ donecode);
								}
								break;
							} catch (Exception e) {
								if (--time <= 0) {
									throw e;
								}
							}
						}
						// 获取文件的UUID，在发送时，也发过去

						reqMap.put("uuid", ret.getString("uuid"));
						content = ret.getString("uuid") + "|"
								+ chatEntity.getVoiceLenth();
					} else if (chatEntity.getType() == 3) {
						// Location: waits up to 30*1000 for the fix queryLocation requested,
						// sleeping on the activity monitor that onLocationChanged notifies;
						// content stays "0|0" if the wait runs out.
						long timeOut = 30 * 1000l;// 等待时间
						long startTime = System.currentTimeMillis();
						content = "0|0";
						waitLocation:
						while (true) {
							// 为了取得最新的位置信息，在这里等待获取
							try {
								// Loops because wait can return before a fix is set; the remaining
								// time is recomputed on each pass.
								while (lastLocation == null) {
									long curTime = System.currentTimeMillis();
									if (timeOut - (curTime - startTime) <= 0) {
										break waitLocation;
									}
									synchronized (GroupChatActivity.this) {
										if (lastLocation == null) {
											GroupChatActivity.this.wait(timeOut
													- (curTime - startTime));
										}
									}
								}
								// A zero latitude or longitude is sent as "0|0"; otherwise content
								// is "lng|lat".
								if (lastLocation.getLatitude() != 0
										&& lastLocation.getLongitude() != 0) {
									content = lastLocation.getLongitude()
											+ "|" + lastLocation.getLatitude();
								} else {
									// 表示位置为空，需要服务器 显示为成无效位置
									content = "0|0";
								}
								reqMap.put("content", content);
								break;
							} catch (Exception e) {
							}
						}

					} else if ((chatEntity.getType() == 0)) {
						// Text is encoded with UTF2Unicode only for the outgoing message; the
						// local row keeps the readable text.
						content = UserHelper.UTF2Unicode(content);
					} else if ((chatEntity.getType() == 5)) {
						// Video: picture and video are zipped to a path and uploaded with their
						// names in the "res" header, and the returned "uuids" becomes the content.
						File imageFile = new File(
								chatEntity.getVideoPicPath());
						File videoFile = new File(chatEntity.getVideoPath());
						try {
							String videoZipPath = FileUtility
									.getZipPath(new File[] { imageFile,
											videoFile });
							WSRequest wsReq = (WSRequest) ApplicationContext
									.getBean("wsRequest");
							HashMap<String, String> headerParams = new HashMap<String, String>();
							headerParams.put("res", imageFile.getName() + "|"
									+ videoFile.getName());
							headerParams.put("src", "101");
							JSONObject result = wsReq.uploadMultifiles(
									videoZipPath, headerParams,
									new ProgressListener() {
										@Override
										public void progress(int progress) {
										}
									});
							LogUtil.info(Tag,result.toString());
							int doneCode = JSONHelper.getInt(result,
									"doneCode");
							if (doneCode != 0)
								throw new RuntimeException("doneCode :"
										+ doneCode);
							String uuids = JSONHelper.getString(result, "uuids");
							content = uuids;

							reqMap.put("uuids", uuids);
						} catch (NetworkException e) {
							e.printStackTrace();
							throw e;
						} catch (IOException e) {
							e.printStackTrace();
							throw e;
						} catch (Exception e) {
							e.printStackTrace();
							throw e;
						}

					} else if ((chatEntity.getType() == 5)) {
						File imageFile = new File(
								chatEntity.getVideoPicPath());
						File videoFile = new File(chatEntity.getVideoPath());
						try {
							String videoZipPath = FileUtility
									.getZipPath(new File[] { imageFile,
											videoFile });
							WSRequest wsReq = (WSRequest) ApplicationContext
									.getBean("wsRequest");
							HashMap<String, String> headerParams = new HashMap<String, String>();
							headerParams.put("res", imageFile.getName() + "|"
									+ videoFile.getName());
							headerParams.put("src", "101");
							JSONObject result = wsReq.uploadMultifiles(
									videoZipPath, headerParams,
									new ProgressListener() {

										@Override
										public void progress(int progress) {
										}
									});
							LogUtil.info(Tag,result.toString());
							int doneCode = JSONHelper.getInt(result,
									"doneCode");
							if (doneCode != 0)
								throw new RuntimeException("doneCode :"
										+ doneCode);
							String uuids = JSONHelper.getString(result, "uuids");
							content = uuids;

							reqMap.put("uuids", uuids);
						} catch (NetworkException e) {
							e.printStackTrace();
							throw e;
						} catch (IOException e) {
							e.printStackTrace();
							throw e;
						} catch (Exception e) {
							e.printStackTrace();
							throw e;
						}

					} else if ((chatEntity.getType() == 8)) {
						// Red packet: content is split on "|" and its third field encoded with
						// UTF2Unicode, so content holding any "|" must hold at least three fields.
						if (StringUtility.isNotBlank(content)
								&& content.contains("|")) {
							String[] split = content.split("\\|");
							split[2] = UserHelper.UTF2Unicode(split[2]);
							content = split[0] + "|" + split[1] + "|"
									+ split[2];
						}
					}

					msg.setContent(content);

					// The reply reaches mHandler with reqMap; 10000 after the request a check runs
					// on the main thread, and if checkMessageSendStatus returns true the row turns
					// status 5.
					groupRequest.sendGroupMessage(chatEntity.getSeq(), msg,
							new AsynRequest(mHandler, reqMap));

					// 超时仍未发送成功则标记为发送失败
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.i(Tag, "STATUS_SENT_FAILD");
							dbGmAdapter.open();
							boolean ret = dbGmAdapter
									.checkMessageSendStatus(chatEntity
											.getMsgid());
							dbGmAdapter.close();
							if (ret) {
								chatEntity.setStatus(5);
								chatAdapter.notifyDataSetChanged();
							}
						}
					}, 10000);

				} catch (Exception e) {
					// A missing file goes to the recorder message with the entity, and other
					// failures to the send-error message; both set status 5.
					if (e instanceof FileNotFoundException) {
						Log.e(Tag, "INNER_MSG_RECORDER_FORRBIDEN");
						// 这个是录音的权限被禁用的问题
						Message msgForr = mHandler.obtainMessage(
								INNER_MSG_RECORDER_FORRBIDEN, chatEntity);
						mHandler.sendMessage(msgForr);
					} else {
						Log.e(Tag, "INNER_MSG_SEND_ERROR");
						Message errMsg = mHandler.obtainMessage(
								INNER_MSG_SEND_ERROR, chatEntity);
						mHandler.sendMessage(errMsg);
					}
				}
			}
		}).start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.debug(Tag,"onNewIntent>>>>>" + (intent == null));
		if (intent == null)
			return;
		// from 7 carries a "files" list; the first path is wrapped as a file Uri and passed to
		// onActivityResult as a gallery result, so it takes the same route to the preview screen.
		int from = intent.getIntExtra("from", -1);
		if (from == 7) {
			Bundle bundle = intent.getExtras();
			if (bundle == null || bundle.getStringArrayList("files") == null) {
				return;
			}
			List<String> photosList = bundle.getStringArrayList("files");

			if (photosList == null || photosList.isEmpty()) {
				return;
			}
			String path = photosList.get(0);
			Uri uri = Uri.parse("file://" + path);

			Intent result = new Intent();
			result.setData(uri);

			onActivityResult(Constants.REQUEST_IMAGE_ACTIVITY, RESULT_OK, result);
			LogUtil.debug(Tag,"onActivityResult running");
		}else if(from == 1){
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Camera and gallery results both go to ChatPicPreviewActivity first; only its
		// REQUEST_IMAGE_PREVIEW result sends anything.
		if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY || requestCode == Constants.REQUEST_IMAGE_ACTIVITY) {// 原照片
			if (resultCode == RESULT_OK) {
				String path = null;// 照片
				if (requestCode == Constants.REQUEST_IMAGE_ACTIVITY) {
					Uri uri = intent.getData();
					LogUtil.debug(Tag,"onActivityResult uri === " + uri);
					if (uri != null) {
						path = uri.getPath();
					} else {
						Log.d(Tag, "无法获取图片");
					}
				} else if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY) {
					path = camaraImagFilePath;
				}

				if (path != null) {// 照片
					Intent intent_target = new Intent(mContext,
							ChatPicPreviewActivity.class);
					intent_target.putExtra("path", path);
					startActivityForResult(intent_target, Constants.REQUEST_IMAGE_PREVIEW);
					return;
				}
			}
		} else if (requestCode == Constants.REQUEST_IMAGE_PREVIEW) {
			if (resultCode == RESULT_OK) {
				String path = intent.getStringExtra("imagepath");

				// Writes a small and a big scaled copy to storage and sends their paths as
				// "small|big"; the send reply later renames them to the server names.
				String small = ImageUtils.generateScaleImageToSD(path,
						Constants.PIC_SMALL_SIZE);
				String big = ImageUtils.generateScaleImageToSD(path,
						Constants.PIC_BIG_SIZE);

				LogUtil.debug("chatEntity>>>>>>>","我得到了图片-----" + small + "|" + big
						+ "\n" + path);
				send(2, small + '|' + big);
			}
		} else if (requestCode == Constants.REQUEST_MAP_PREVIEW) {
			// 地图发送位置
			if (resultCode == RESULT_OK) {
				// Location rows start with null content; sendMessage requests a fix and fills the
				// content in.
				send(3, null);
			}
		} else if (requestCode == Constants.REQUEST_AT_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				// Member picker result: the chosen name and a space are appended after the '@'
				// already typed.
				if (intent != null && intent.hasExtra("userName")) {
					String txt = intent.getStringExtra("userName");
					txt = contentEditText.getText().toString() + txt + " ";
					contentEditText.setText(txt);
					contentEditText.setSelection(contentEditText.getText()
							.length());
				}
			}
		} else if (requestCode == 0) {
			// Request code 0 returning OK closes the keyboard and this chat.
			if (resultCode == RESULT_OK) {
				KeyBoardUtils.closeKeybord(contentEditText, this);
				finish();
			}
		} else if (requestCode == 1033) {
			if (resultCode == RESULT_OK) {
				String redpacket = intent.getStringExtra("redpacket");
				LogUtil.info(Tag,"redpacket = " + redpacket);
				// The returned string becomes a type 8 row, whose third "|" field is encoded
				// before sending.
				send(8, redpacket);
			}
		} else if (requestCode == 1032) {
			if (resultCode == RESULT_OK) {
				String videoPicPath = intent.getStringExtra("imagePath");
				String videoPath = intent.getStringExtra("videoPath");
				LogUtil.info(Tag,"videoPicPath = " + videoPicPath
						+ " videoPath =" + videoPath);
				// Video result sent as type 5 with content "picPath|videoPath".
				send(5, videoPicPath + "|" + videoPath);
			}
		}
	}

	/**
	 * Clears lastLocation before asking for updates, so the send worker waits for a new fix
	 * instead of using an old one; onLocationChanged stops updates after the first fix.
	 */
	private void queryLocation() {
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
		}
		lastLocation = null;
		Criteria cri = new Criteria();
		cri.setAccuracy(Criteria.ACCURACY_COARSE);
		cri.setAltitudeRequired(false);
		cri.setBearingRequired(false);
		cri.setCostAllowed(false);
		String bestProvider = locationManager.getBestProvider(cri, true);

		locationManager.requestLocationData(bestProvider, 60 * 1000l, 10.0f,
				this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key deletes the unread separator; when the face panel is open it only closes
		// the panel and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			deleteUnreadSeperateLine();

			if (expressionlayout.getVisibility() == View.VISIBLE) {
				expressionlayout.setVisibility(View.GONE);
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Proximity readings are received only between onResume and onPause.
		mSensorManager.registerListener(this, mProximiny,
				SensorManager.SENSOR_DELAY_NORMAL);
		dbLmAdapter.open();
		dbLmAdapter.clearGroupUnread(groupid);
		dbLmAdapter.close();
		// Each return to the screen clears this group's unread count and cancels notification id
		// 10.
		NotificationHelper.cancel(10);
	}

	@Override
	protected void onPause() {
		super.onPause();
		contentEditText.clearFocus();
		mSensorManager.unregisterListener(this);

		// Stops any playing clip when the screen is left.
		if (!StringUtility.isBlank(playingUuid)) {
			// 有播放的，需要先停止
			if (mp.isPlaying()) {
				mp.stop();
				audioAni.stop();
				audioAni.selectDrawable(0);
			}
			playingUuid = null;
			audioAni = null;
		}

	}

	@Override
	protected void onDestroy() {
		// Removes pending callbacks, including the 10000 send checks and the panel toggles, so
		// that none run after destroy; mp is released and not used again.
		mHandler.removeCallbacksAndMessages(null);
		panelHandler.removeCallbacksAndMessages(null);
		mp.release();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Delete removes the row from the database and, on success, the first chatList entry with
		// that msgid; breaking right after remove ends the for-each before it moves on over the
		// changed list.
		if (item.getItemId() == 0) {
			dbGmAdapter.open();
			boolean del_success = dbGmAdapter
					.deleteMessage(selectedChatEntityId);
			dbGmAdapter.close();
			if (del_success) {
				for (GroupChatEntity entity : chatList) {
					if (entity.getMsgid() == selectedChatEntityId) {
						chatList.remove(entity);
						break;
					}
				}
			}
			chatAdapter.notifyDataSetChanged();
		} else if (item.getItemId() == 1) {
			dbGmAdapter.open();
			GroupChatEntity chatEntity = dbGmAdapter
					.getChatEntity(selectedChatEntityId);
			dbGmAdapter.close();
			// Copy and save share id 1, and the title decides between them: save writes the small
			// picture to the system gallery under the current time, and copy puts the stored
			// content on the clipboard.
			if (item.getTitle().equals(getString(R.string.opt_save_image))) {
				String turl = chatEntity.getSmallFilePath();

				FileUtility.saveFileToSystemGallery(turl, this, (SysInfo
						.getCurrentTime()) + "");
				UIHelper.showToast(this, R.string.lb_chat_savepic_success);
			} else if (item.getTitle().equals(getString(R.string.opt_copy))) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(chatEntity.getContent());
			}
		} else if (item.getItemId() == 2) {// 重新发送
			dbGmAdapter.open();
			GroupChatEntity chatEntity = dbGmAdapter
					.getChatEntity(selectedChatEntityId);
			dbGmAdapter.close();

			// resend reloads the row from the database itself.
			resend(selectedChatEntityId);
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Resets status 3 in the database and in the shown entity, then sends the shown entity, so
	 * that the reply and the timeout check update the row the adapter draws.
	 */
	private void resend(long entityId) {
		dbGmAdapter.open();
		GroupChatEntity chatEntity = dbGmAdapter.getChatEntity(entityId);
		int status = 3;
		dbGmAdapter.updateMessageStatus(entityId, status);
		dbGmAdapter.close();

		GroupChatEntity chatEntityInView = null;
		for (GroupChatEntity entity : chatList) {
			if (entity.getMsgid() == entityId) {
				chatEntityInView = entity;
				chatEntityInView.setStatus(status);
				break;
			}
		}
		chatAdapter.notifyDataSetChanged();

		sendMessage(chatEntityInView);

	}

	/**
	 * 消除未读分隔线
	 */
	private void deleteUnreadSeperateLine() {
		dbGmAdapter.open();
		dbGmAdapter.deleteSeperateLined(groupid);
		dbGmAdapter.close();
	}

	/**
	 * 查找未读分隔线的位置，没有则返回列表末尾
	 */
	private int findToSelection() {
		// Returns the index of the first type 105 row, or chatList.size() when there is none.
		int tSelection = chatList.size();
		for (int i = 0; i < chatList.size(); i++) {
			if (chatList.get(i).getType() == 105) {
				tSelection = i;
				break;
			}
		}
		return tSelection;
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		f_proximiny = event.values[0];// 获取当前值

		// A reading equal to the sensor's maximum range counts as far, giving speaker and normal
		// mode; any other reading routes audio to the earpiece with MODE_IN_CALL.
		if (f_proximiny == mProximiny.getMaximumRange()) {
			audioManager.setSpeakerphoneOn(true); // 打开扬声器
			audioManager.setMode(AudioManager.MODE_NORMAL);

		} else {
			audioManager.setSpeakerphoneOn(false);
			// 把声音设定成Earpiece（听筒）出来，设定为正在通话中
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// One fix per request: the first fix stops updates and drops the manager, so the next
		// queryLocation builds a new one.
		locationManager.removeUpdates(this);
		locationManager.destroy();
		locationManager = null;
		// Assignment and notifyAll under the activity lock wake the send worker waiting in
		// sendMessage's location branch.
		synchronized (this) {
			lastLocation = location;
			notifyAll();
		}
	}

	/**
	 * Bus handler for two event names, each acting only on this group: a newly stored row given by
	 * rowid, or a red packet grab notice.
	 */
	@Subscriber
	private void onReceiveGroupMessage(EventDataBase data) {
		if (data.getName().equals("EventDataRmGroup")) {
			EventDataRmGroup clubChatData = (EventDataRmGroup) data;
			if (clubChatData.getGroupid() == groupid) {
				dbGmAdapter.open();
				GroupChatEntity chatEntity = dbGmAdapter.getChatEntity(clubChatData.getRowid());
				dbGmAdapter.close();

				if (chatList.size() > 0) {
					GroupChatEntity preousEntity = chatList.get(chatList.size() - 1);
					chatEntity.setShowTime(preousEntity.getShowTime());
					if (chatEntity.getLtime() - preousEntity.getLtime() >= 60000L) {
						chatEntity.setShowTime(chatEntity.getLtime());
						chatEntity.setShowTime(true);
					} else if (chatEntity.getLtime()
							- preousEntity.getShowTime() >= 300000L) {
						chatEntity.setShowTime(chatEntity.getLtime());
						chatEntity.setShowTime(true);
					} else {
						chatEntity.setShowTime(false);
					}
				} else {
					chatEntity.setShowTime(true);
					chatEntity.setShowTime(chatEntity.getLtime());
				}
				// Copies the new row's alias onto every earlier row from the same user, so that a
				// changed alias also shows on old rows.
				for (int i = 0; i < chatList.size(); i++) {
					if(chatList.get(i).getUserid()==chatEntity.getUserid()){
						chatList.get(i).setGroupalias(chatEntity.getGroupalias());
					}
				}
				chatList.add(chatEntity);
				chatAdapter.notifyDataSetChanged();

				// More than 6 rows below the last visible one means older messages are being read,
				// so the tip counter grows instead of the list scrolling.
				if ((chatList.size() - chatListView.getLastVisiblePosition()) > 6) {
					mTipCount++;
					aq.id(R.id.btn_chat_tip).visible();
					aq.id(R.id.tv_chat_count).text(String.valueOf(mTipCount)); 
				} else {
					chatListView.setSelection(chatList.size() - 1);
				}
			}
		}else if (data.getName().equals("EventDataReceiveGetRedPacket")) {
			EventDataReceiveGetRedPacket eventData = (EventDataReceiveGetRedPacket) data;
			if (eventData.getTargettype() == 2
					&& eventData.getTargetid() == groupid) {//收到抢红包信息
				String content = "";
				String username = UserHelper.unicode2UTF(eventData.getUsername());
				// The notice says "你" when the grabber's decoded name equals the own decoded name.
				if(username.equals(UserHelper.unicode2UTF(selfInfo.getUsername()))){
					username = "你";
				}
				if (eventData.getFinished() == 0) {
					content = String.format(getString(R.string.lb_chat_redpacket_rob),username);
				} else if (eventData.getFinished() == 1) {
					content = String.format(
							getString(R.string.lb_chat_redpacket_finish),username);
				}
				// Content is "userid|packetid|text"; text is empty when finished is neither 0 nor
				// 1.
				content = eventData.getUserid() + "|" + eventData.getPacketid()
						+ "|" + content;
				
				GroupChatEntity chatEntity = new GroupChatEntity();
				// Built locally as type 106 and saved to the database, so the notice is still
				// there after a reload.
				chatEntity.setType(106);
				chatEntity.setContent(content);
				chatEntity.setTime(SysInfo.getCurrentTime());
				chatEntity.setGroupid(eventData.getTargetid());
				chatEntity.setUserid(eventData.getUserid());
				chatEntity.setUsername(username);
				chatEntity.setShead("");
				chatEntity.setSeq(0);
				chatEntity.setLtime(SysInfo.getCurrentLTime());
				chatEntity.setSex(0);
				chatEntity.setBirthday("");
				
				dbGmAdapter.open();
				dbGmAdapter.saveGroupMessage(chatEntity);
				dbGmAdapter.close();
				
				if (chatList.size() > 0) {
					GroupChatEntity preousEntity = chatList.get(chatList.size() - 1);
					chatEntity.setShowTime(preousEntity.getShowTime());
					if (chatEntity.getLtime() - preousEntity.getLtime() >= 60000L) {
						chatEntity.setShowTime(chatEntity.getLtime());
						chatEntity.setShowTime(true);
					} else if (chatEntity.getLtime()
							- preousEntity.getShowTime() >= 300000L) {
						chatEntity.setShowTime(chatEntity.getLtime());
						chatEntity.setShowTime(true);
					} else {
						chatEntity.setShowTime(false);
					}
				} else {
					chatEntity.setShowTime(true);
					chatEntity.setShowTime(chatEntity.getLtime());
				 
				}
				chatList.add(chatEntity);
				chatAdapter.notifyDataSetChanged();
				
				if ((chatList.size() - chatListView.getLastVisiblePosition()) > 6) {
					mTipCount++;
					aq.id(R.id.btn_chat_tip).visible();
					aq.id(R.id.tv_chat_count).text(String.valueOf(mTipCount)); 
				} else {
					chatListView.setSelection(chatList.size() - 1);
				}

			}
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull-down loads PAGE_SIZE rows older than the first shown row (lTime -1 when empty) and
		// hands them to mHandler to prepend.
		long lTime = -1L;

		if (chatList.size() > 0) {
			GroupChatEntity preousEntity = chatList.get(0);
			lTime = preousEntity.getLtime();
		}

		dbGmAdapter.open();
		List<GroupChatEntity> entitys = dbGmAdapter.queryMessageBefore(groupid,
				lTime, PAGE_SIZE);
		dbGmAdapter.close();

		// Older rows go in front, so the playing index moves by the page size to stay on the same
		// row.
		if (currPlayPos != -1) {
			currPlayPos += entitys.size();
		}
		// 通知handler处理
		Message chatEntity = mHandler.obtainMessage(INNER_MSG_LOAD_MORE,
				entitys);
		mHandler.sendMessage(chatEntity);
	}

	/**
	 * Asks the server for the group's size and linked activity, with the reply handled in
	 * mHandler; a NetworkException only shows a toast.
	 */
	private void getGroupShortInfo() {
		try {
			groupRequest.getGroupShortInfo(groupid, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}

}
