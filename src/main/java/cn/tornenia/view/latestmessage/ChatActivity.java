/*
 * Runs a one-to-one chat screen for the user named by the "buddyid" extra. It loads the
 * conversation from the local message store one page at a time and shows it through ChatAdapter,
 * and it sends text, emoji, voice, image, location, video and red-packet messages. An outgoing
 * message goes through send, then saveDataAndSend (database row, latest-message row, list append
 * with the time-stamp decision), then sendMessage, which uploads any attached files on a worker
 * thread and passes the message to IMRequest. Replies come back on mHandler, which writes the
 * final status and refreshes the list; incoming messages, typing state, delivery feedback and
 * red-packet notices arrive as event-bus events. panelHandler queues delayed switches between
 * keyboard, tool grid and emoji panel, and the proximity sensor moves audio between speaker and
 * earpiece.
 */
package cn.tornenia.view.latestmessage;

import android.annotation.SuppressLint;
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
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.Constants;
import cn.tornenia.common.ProgressListener;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.InputObject;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.KeyBoardUtils;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.VoiceMsgRecord;
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.BaseEntity;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.FriendInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserMessage;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.event.EventDataRFeedBack;
import cn.tornenia.event.EventDataRTState;
import cn.tornenia.event.EventDataReceiveGetRedPacket;
import cn.tornenia.event.EventDataRmPrivate;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.ChoiseMorePictures.ImgFileListActivity;
import cn.tornenia.view.common.ChatPicPreviewActivity;
import cn.tornenia.view.common.GreetActivity;
import cn.tornenia.view.common.MapPreviewActivity;
import cn.tornenia.view.common.adapter.ChatAdapter;
import cn.tornenia.view.common.redpacket.RedPacketActivity;
import cn.tornenia.view.common.redpacket.RedPacketDetailActivity;
import cn.tornenia.view.common.redpacket.RedPacketSendActivity;
import cn.tornenia.view.component.Expression.ExpressionLayout;
import cn.tornenia.view.component.Expression.ExpressionView;
import cn.tornenia.view.component.Expression.MsgEmojiModle;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.group.adapter.ChatToolAdapter;
import cn.tornenia.view.myview.UserSpaceActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

/**
 * Serves as its own pull-to-refresh header listener (loads older pages), location listener (fills
 * location messages) and proximity sensor listener (audio routing).
 */
@SuppressLint("NewApi")
public class ChatActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,AMapLocationListener, SensorEventListener{
	@SuppressWarnings("unused")
	private final String Tag = "ChatActivity";
	/**
	 * Used twice: as the hard LengthFilter on the input box and as the limit checked against
	 * UserHelper.calculateLength in afterTextChanged.
	 */
	private final int LimitInputCount = 300; // 文本输入最大字符数
	/**
	 * Row count per local query, both for the first screen in onCreate and for each pull-down page
	 * in onHeaderRefresh.
	 */
	private final int PAGE_SIZE = 10; // 分页记录数
	/**
	 * The INNER_MSG_* values are msg.what codes handled by mHandler alongside the Command IDs of
	 * network replies, so they must not collide with those IDs.
	 */
	private final int INNER_MSG_LOAD_MORE = 100; // 加载更多信息
	private final int INNER_MSG_SEND_ERROR = 101; // 点到点聊天消息发送失败
	private final int INNER_MSG_RECORDER_FORRBIDEN = 103;
	private final int INNER_MSG_RECORDE_STOP = 104;
	/**
	 * Blocks repeated red-packet taps while a grab request is pending; the reply, a request
	 * timeout or a network failure clears it again.
	 */
	private boolean isClicked = false;

	private ImageView sendSwitchButton = null; // 发送/语音切换按钮
	private ImageView btnBackToTextInput = null;// 从语音切换回文本输入
	private EditText contentEditText = null; // 输入框
	private ListView chatListView = null; // 聊天内容框
	private View btnAddMenu = null; // 右侧“+”按钮
	private ImageView btnVoice = null; // 录制声音讯息按钮
	private PopupWindow addMenuPopup = null; // 右侧“+”的popWindow
	private Dialog recodingWindow = null; // 录音弹出的页面
	private ImageView recodingImageView = null; // 录音页面的ImageView
	/**
	 * Cancel zone for voice recording in raw screen coordinates, built once in showVoiceDialog;
	 * stays null until the dialog has been shown, and ACTION_MOVE skips the test while it is null.
	 */
	private Rect recodingRect = null; // 录音页面内新月的范围
	/**
	 * Written on ACTION_MOVE and read on ACTION_UP: true there means the recording is dropped
	 * instead of sent. Also copied into voiceRecord.isInRect.
	 */
	private boolean isInRect = false; // 新月内范围内
	private View btnAddmenu2 = null; // 左侧“+”按钮
	// 显示表情布局(按住Voice按钮时隐藏)
	private LinearLayout expressionlayout = null;
	private PullToRefreshView refresh = null;
	// 在输入框中添加图片和表情
	private GridView chat_tool_grid = null;
	private ChatToolAdapter chatToolAdapter = null;
	private ChatAdapter chatAdapter = null;
	/**
	 * One player shared by every voice bubble; a new bubble resets it before loading its file, and
	 * onDestroy releases it.
	 */
	private MediaPlayer mp = new MediaPlayer();
	private Handler refreshHandler = null;
	/**
	 * Kept apart from mHandler so that removeCallbacksAndMessages(null) on panel clicks drops only
	 * pending panel toggles and never send replies or the ten-second send checks.
	 */
	private Handler panelHandler = new Handler(); // 面板切换的延时任务
	private boolean isAllLoaded = false; // 是否加载了所有的数据
	private LocationManagerProxy locationManager = null;// 定位
	/**
	 * Written by the location callback and polled by the sendMessage worker thread, hence
	 * volatile; the activity monitor is also used to wait for it and notify on it.
	 */
	private volatile Location lastLocation = null;
	private UserInfoAdapter dbUserAdapter = null;
	private UserMessageAdapter dbUmAdapter = null;
	private LatestMessageAdapter dbLmAdapter = null;
	private ClubInfoAdapter dbClubAdapter = null;// 俱乐部签到
	private WSRequest wsReq = (WSRequest) ApplicationContext.getBean("wsRequest");
	private IMRequest imReq = (IMRequest) ApplicationContext.getBean("imRequest");
	private UserRequest userReq = (UserRequest) ApplicationContext.getBean("userRequest");
	private List<ChatEntity> chatList = null; // 聊天消息内容列表
	private List<FriendInfo> mfriendList = null;
	private UserInfo selfInfo = null; // 本用户资料	
	private UserInfo tuserInfo = null; // 对方用户资料
	private String camaraImagFilePath = null; // 拍照后图片路径
	/**
	 * Created fresh on each press of the voice button; it names the recording file and becomes the
	 * first field of the voice content "uuid|recTime".
	 */
	private String audioUUID = null; // 语音消息的uuid
	/**
	 * Voice uuid loaded in mp; blank or null means nothing is loaded. Matching the tapped bubble's
	 * uuid turns a tap into pause/resume instead of a new playback.
	 */
	private String playingUuid = ""; // 当前语音消息的uuid
	/**
	 * Set when the context menu is built and read when an item is chosen, so both steps refer to
	 * the long-pressed message by its database id.
	 */
	private long selectedChatEntityId = 0; // 当前选中的消息
	private boolean isTyping = false; // 正在输入
	/**
	 * Fixed once in onCreate by getMsg_Src; passed with every outgoing message and to the
	 * latest-message row.
	 */
	private int msg_src = ConstantValues.MSG_SRC_STRANGER; // 消息来源:0-点到点；1-俱乐部
	private long tuserid = 0L; // 对方用户Id
	private String buddyname = null; // 对方用户昵称
	private Sensor mProximiny = null;
	private ChatEntity mChatEntity = null;
	/**
	 * Set from a Timer thread when startRecord has not returned within one second; the press
	 * handler then treats recording as refused.
	 */
	private boolean isForrbidden = false;
	/**
	 * Index in chatList of the voice message now playing, or -1. onHeaderRefresh shifts it when
	 * older rows are put in front, and onScroll uses it to start or stop the animation.
	 */
	private int currPlayPos = -1;

	private AudioManager audioManager = null;
	private SensorManager mSensorManager = null;
	private VoiceMsgRecord voiceRecord = null;
	private float f_proximiny;
	private TextView voiceTextView;// "手指上滑，取消发送" 或 "松开手指，取消发送"
	private AnimationDrawable audioAni;
	/* start add for globlal keybord show event */
	private RelativeLayout activity_chat_view; // 可以找到键盘大小变化节点

	/**
	 * Source values placed in msg_src and sent as the message's src field.
	 */
	private static class ConstantValues {
		public static final int MSG_SRC_CLUB = 1; // 来自俱乐部的聊天；点到点的聊天值为0。
		public static final int MSG_SRC_STRANGER = 0; // 点到点的聊天
	}

	private ImageView btExpress;
	private ImageView btExpress2;

	// 聊天工具条
	private int[] chatToolsDrawable = new int[] { R.drawable.chat_gallery,
			R.drawable.chat_photo, R.drawable.chat_redpaket,
			R.drawable.chat_position,
			R.drawable.chat_more, R.drawable.chat_more, R.drawable.chat_more };
	private String[] chatToolsContent = new String[] { "相册", "拍照", "红包", "位置",
			"更多", "更多", "更多" };

	/* end add for globlal keybord show event */

	private void getUserShortInfo() {
		// The reply arrives asynchronously on mHandler as Command.ID_getUserShortInfo; a
		// NetworkException here only prints its trace, so the distance line keeps its layout
		// state.
		try {
			userReq.getUserShortInfo(tuserid, mHandler);
		} catch (NetworkException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The database adapters must exist before getMsg_Src runs, because it and isFriendBlock
		// open dbClubAdapter and dbUserAdapter.
		super.onCreate(savedInstanceState);
		// 无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//友盟
		MobclickAgent.onEvent(this,"Event_SingleChat");

		setContentView(R.layout.activity_chat);
		dbUserAdapter = new UserInfoAdapter(this);
		dbUmAdapter = new UserMessageAdapter(this);
		dbLmAdapter = new LatestMessageAdapter(this);
		dbClubAdapter = new ClubInfoAdapter(this);
		// 获取上个页面传来的对方用户Id
		Bundle bundle = this.getIntent().getExtras();
		// The starting intent must carry extras with "buddyid"; getExtras() returns null otherwise
		// and this line throws.
		tuserid = bundle.getLong("buddyid");
		buddyname = UserHelper.unicode2UTF(bundle.getString("buddyname"));
		// Called only after tuserid is read and the adapters are built, since both feed the club
		// and friend lookups.
		msg_src = getMsg_Src(SysInfo.getUserid(), tuserid);
		Log.i("ChatActivity", "tuserid = " + tuserid);
		Log.i("ChatActivity", "tusername = " + buddyname);
		Log.i("ChatActivity", "msg_src = " + msg_src);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// 获取SensorManager负责管理传感器
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// 获取距离传感器的实例
		mProximiny = mSensorManager
				.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		// 获取自己的基本资料
		dbUserAdapter.open();
		selfInfo = dbUserAdapter.getUserInfoById(SysInfo.getUserid());
		tuserInfo=dbUserAdapter.getUserInfoById(tuserid);
		mfriendList = dbUserAdapter.queryUserFriends(SysInfo.getUserid());
		dbUserAdapter.close();

		// 设置标题为对方的用户名
		if (buddyname != null) {
			aq.id(R.id.view_head_chat).text(buddyname);
		} else {
			aq.id(R.id.view_head_chat).text(R.string.lb_chat_header);
		}

		chat_tool_grid = (GridView) findViewById(R.id.add_chat_tool);
		chatToolAdapter = new ChatToolAdapter(this, chatToolsDrawable,
				chatToolsContent);
		chat_tool_grid.setAdapter(chatToolAdapter);

		contentEditText = (EditText) findViewById(R.id.et_content);
		sendSwitchButton = (ImageView) findViewById(R.id.btn_send_or_switch);
		btnBackToTextInput = (ImageView) findViewById(R.id.btn_back_to_txt_input);
		refresh = (PullToRefreshView) aq.id(R.id.chatListWrap).getView();
		refresh.setOnHeaderRefreshListener(this);
		refresh.setHideFooter(true);
		chatListView = (ListView) findViewById(R.id.listview);
		btnAddMenu = findViewById(R.id.btn_add_menu);
		btnAddmenu2 = findViewById(R.id.btn_add_menu2);
		btnVoice = (ImageView) findViewById(R.id.btn_voice);
		expressionlayout = (LinearLayout) findViewById(R.id.expressionlayout);
		// 显示聊天信息内容列表
		chatList = new LinkedList<ChatEntity>();
		// Event hooks go to the adapter before it is attached: the long-press menu, voice taps and
		// red-packet taps all resolve their ChatEntity from the row view.
		chatAdapter = new ChatAdapter<ChatEntity>(this, chatList);
		chatAdapter.setOnCreateContextMenuListener(MenuLis);
		chatAdapter.setAduioOnClickListener(audioClickListener);
		chatAdapter.setRedPacketOnClickListener(redPacketClickListener);
		chatAdapter.setChatCategory(ChatAdapter.ChatCategory.CHAT_PRIVATE);
		chatListView.setAdapter(chatAdapter);

		// 设置输入框字符长度限制
		contentEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				LimitInputCount) });

		// 输入框初始清除焦点
		contentEditText.clearFocus();

		// 获取最近的消息记录
		dbUmAdapter.open();
		// The first page is taken before the current time in milliseconds.
		List<ChatEntity> firstPage = dbUmAdapter.queryMessageBefore(
				tuserid, SysInfo.getCurrentLTime(), PAGE_SIZE);
		chatList.clear();
		chatList.addAll(firstPage);
		Log.i("ChatActivity", "size = " + firstPage.size());
		System.out.println(chatList.toString());
		dbUmAdapter.close();
		chatAdapter.notifyDataSetChanged();
		// Scrolls to the newest row; guarded because setSelection(-1) has no row to show on an
		// empty conversation.
		if (chatList.size() > 0) {
			chatListView.setSelection(chatList.size() - 1);
		}

		// 聊天记录中点击语音消息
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

		aq.id(R.id.view_head_chat_back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChatActivity.this.finish();
				KeyBoardUtils.closeKeybord(contentEditText, ChatActivity.this);
			}
		});

		// Closes the chat before opening the other user's space; the "isClub" flag is true only
		// when a club sign-in id greater than zero is stored.
		aq.id(R.id.view_enter_space).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChatActivity.this.finish();
				Intent intent = new Intent(new Intent(ChatActivity.this,
						UserSpaceActivity.class));
				intent.putExtra("userid", tuserid);
				dbClubAdapter.open();
				long clubid = dbClubAdapter.querySigninClubId();
				dbClubAdapter.close();
				if(clubid > 0)
					intent.putExtra("isClub", true);
				else
					intent.putExtra("isClub", false);
				startActivity(intent);
			}
		});
		chat_tool_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long arg3) {
				// The grid is hidden first for every position, including those with no case below.
				chat_tool_grid.setVisibility(View.GONE);
				switch (pos) {
				// Gallery picker for one picture; the result comes back through onNewIntent, not
				// onActivityResult.
				case 0: // 本地相册
					Intent imageIntent = new Intent();
					imageIntent.setClass(ChatActivity.this,
							ImgFileListActivity.class);
					imageIntent
							.putExtra("maxChoice", 1);
					imageIntent.putExtra("activity", 5);
					startActivity(imageIntent);
					break;
				// The camera writes into a temp file in the message image directory. Its path is
				// kept in camaraImagFilePath because onActivityResult reads it from there; if the
				// file cannot be created the camera is not started.
				case 1: // 外接摄像头
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File imagePath = FileUtility.getLocalMsgImagePath(); // 拍照后照片暂存消息图片目录
					try {
						File camaraImagFile = File.createTempFile(System
								.currentTimeMillis() + "", ".jpg", imagePath);
						camaraImagFilePath = camaraImagFile.getAbsolutePath();
						i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(camaraImagFile));
						startActivityForResult(i, Constants.REQUEST_CAMERA_ACTIVITY);
					} catch (IOException e) {

					}
					break;
				// Request code 1033 is matched in onActivityResult, which sends the returned
				// "redpacket" string as a type 8 message.
				case 2: // 发送红包
					Intent redIntent = new Intent(ChatActivity.this,
							RedPacketSendActivity.class);
					redIntent.putExtra("targetid", ChatActivity.this.tuserid);
					redIntent.putExtra("msgtype", 1);
					startActivityForResult(redIntent, 1033);
					break;
				// On RESULT_OK from the map preview, onActivityResult sends a type 3 message with
				// null content, and sendMessage fills in the coordinates.
				case 3:// 位置
					Intent intent = new Intent(ChatActivity.this,
							MapPreviewActivity.class);
					// Falls back to the app-wide last location when no fix has arrived in this
					// screen yet.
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
		// Switches the bottom bar to voice mode and hides both panels; the keyboard is closed once
		// unconditionally and again if isSoftInputShow still reports it open.
		sendSwitchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyBoardUtils.closeKeybord(contentEditText, ChatActivity.this);
				aq.id(R.id.txt_input_bottom).gone();
				aq.id(R.id.media_input_bottom).visible();
				chat_tool_grid.setVisibility(View.GONE);
				expressionlayout.setVisibility(View.GONE);
				if(isSoftInputShow())
					KeyBoardUtils.closeKeybord(contentEditText, ChatActivity.this);//有时候背键点击事件不能cancel
			}
		});

		// Returns to text mode and hands focus and the keyboard back to the input box.
		btnBackToTextInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aq.id(R.id.txt_input_bottom).visible();
				aq.id(R.id.media_input_bottom).gone();
				chat_tool_grid.setVisibility(View.GONE);
				expressionlayout.setVisibility(View.GONE);
				contentEditText.requestFocus();
				KeyBoardUtils.openKeybord(contentEditText, ChatActivity.this);
			}
		});
		
		/* start add for globlal keybord show event */
		activity_chat_view = (RelativeLayout) findViewById(R.id.activity_chat_view);
		// When the root view is over 100 px taller than this layout, the keyboard is taken as
		// shown and the list jumps to its newest row.
		activity_chat_view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (activity_chat_view.getRootView().getHeight()
								- activity_chat_view.getHeight() > 100) { // 说明键盘显示出来了
							chatListView.setSelection(chatList.size() - 1);
						}
					}
				});
		/* end add for globlal keybord show event */

		contentEditText.addTextChangedListener(new TextWatcher() {
			private int selectionStart; // 光标起始位置
			private int selectonsEnd; // 光标结束位置

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Typing state 1 is sent only on the change from not typing to typing, so a stream of
			// keystrokes yields one request; emptying the box sends 0 and resets the flag. The
			// right button's icon also flips between menu and send, matching how btnAddMenu's
			// click reads the text length.
			@Override
			public void afterTextChanged(Editable txt) {
				if (txt.length() == 0) {
					isTyping = false;
					btnAddMenu.setBackgroundResource(R.drawable.bt_chat_msg_type);
					try {
						imReq.sendTypingState(tuserid, 0);
					} catch (NetworkException e) {
						e.printStackTrace();
					}
				} else {
					// 发送正在输入状态
					if (!isTyping) {
						try {
							imReq.sendTypingState(tuserid, 1);
							isTyping = true;
						} catch (NetworkException e) {
						}
					}

					btnAddMenu.setBackgroundResource(R.drawable.bt_chat_msg_send);

				}
				// If the measured length passes the limit, one character before the cursor is
				// removed. Example: with the cursor at 301 and no selection, delete(300, 301)
				// drops the character just typed and the cursor is put back at 301.
				int number = UserHelper.calculateLength(
						txt.toString(), LimitInputCount);
				selectionStart = contentEditText.getSelectionStart();
				selectonsEnd = contentEditText.getSelectionEnd();

				if (number > LimitInputCount) {
					txt.delete(selectionStart - 1, selectonsEnd);
					contentEditText.setCursorVisible(true);
					contentEditText.setSelection(selectionStart);
				}

			}
		});

		// 输入框失去焦点事件
		contentEditText
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							isTyping = false;
							try {
								imReq.sendTypingState(selfInfo.getUserid(), 0);
							} catch (NetworkException e) {
								e.printStackTrace();
							}
						}
					}
				});

		// 点击输入框事件,需要隐藏表情隐藏图片选择界面
		contentEditText.setOnClickListener(new View.OnClickListener() {
			// A tap on the input box cancels any queued panel toggle and hides both panels so only
			// the keyboard remains.
			@Override
			public void onClick(View v) {
				// removeCallbacksAndMessages(null) clears the delayed panel toggles queued on
				// panelHandler. Send replies and the ten-second send checks on mHandler stay.
				panelHandler.removeCallbacksAndMessages(null);
				expressionlayout.setVisibility(View.GONE);
				aq.id(R.id.add_chat_tool).gone();
			}
		});

		// 成为焦点
		contentEditText
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					// On gaining focus the panels close; on losing it typing state 0 goes to the
					// other user.
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							Log.i("ChatActivity", "contentEditText is  focused");
							panelHandler.removeCallbacksAndMessages(null);
							expressionlayout.setVisibility(View.GONE);
							aq.id(R.id.add_chat_tool).gone();
						} else {
							isTyping = false;
							try {
								imReq.sendTypingState(tuserid, 0);
							} catch (NetworkException e) {
								e.printStackTrace();
							}
						}
					}
				});

		btnAddMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* 发消息 */
				panelHandler.removeCallbacksAndMessages(null);
				if (contentEditText.getText().length() == 0) {
					if (chat_tool_grid.getVisibility() == View.VISIBLE) {
						chat_tool_grid.setVisibility(View.GONE);
						// The 500 ms delay gives the keyboard and grid time to swap; the earlier
						// removeCallbacksAndMessages call keeps a double tap from queuing two
						// opposite toggles.
						panelHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								contentEditText.requestFocus();
								expressionlayout.setVisibility(View.GONE);
								chat_tool_grid.setVisibility(View.GONE);
								KeyBoardUtils.openKeybord(contentEditText,
										ChatActivity.this);
							}
						}, 500);
					} else {
						// 隐藏表情
						expressionlayout.setVisibility(View.GONE);
						// 关闭软件盘
						KeyBoardUtils.closeKeybord(contentEditText,
								ChatActivity.this);
						// The keyboard is closed now and the grid shown 500 ms later, after the
						// keyboard has had time to go.
						panelHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								contentEditText.clearFocus();
								expressionlayout.setVisibility(View.GONE);
								chat_tool_grid.setVisibility(View.VISIBLE);
							}
						}, 500);
					}
				} else {
					String content = contentEditText.getText().toString();
					// Content made only of blanks, as judged by StringUtility.replaceBlank, is not
					// sent; the box is cleared and a prompt shown.
					if (content == null || content.equals("")
							|| "".equals(StringUtility.replaceBlank(content))) {
						contentEditText.setText("");
						Toast.makeText(ChatActivity.this, "请输入内容",
								Toast.LENGTH_SHORT).show();
					} else {
						// Emoji text is normalised by ExpressionUtil before going out as type 0.
						content = ExpressionUtil.formatExpression(content);
						send(0, content);
						contentEditText.setText("");
						contentEditText.requestFocus();
						// 设置回文本输入模式
						aq.id(R.id.txt_input_bottom).visible();
						aq.id(R.id.media_input_bottom).gone();
					}
				}
			}
		});

		// Same grid toggle as the empty-text branch of btnAddMenu, without any send path.
		btnAddmenu2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				panelHandler.removeCallbacksAndMessages(null);
				if (chat_tool_grid.getVisibility() == View.VISIBLE) {
					chat_tool_grid.setVisibility(View.GONE);
					panelHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// 隐藏表情
							expressionlayout.setVisibility(View.GONE);
							chat_tool_grid.setVisibility(View.GONE);
							KeyBoardUtils.openKeybord(contentEditText,
									ChatActivity.this);
						}
					}, 500);
				} else {
					// 隐藏表情
					expressionlayout.setVisibility(View.GONE);
					// 关闭软件盘
					KeyBoardUtils.closeKeybord(contentEditText,
							ChatActivity.this);
					panelHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// 隐藏表情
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
				// Panel toggles are cancelled on every touch event of the voice button, not only
				// on press.
				panelHandler.removeCallbacksAndMessages(null);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// A voice clip that is playing is stopped first so the recording does not
					// capture it.
					if (!StringUtility.isBlank(playingUuid)) {
						if (mp.isPlaying()) {
							currPlayPos = -1;
							mp.stop();
							audioAni.stop();
							audioAni.selectDrawable(0);
						}
						playingUuid = null;
						audioAni = null;
					}
					// 触摸添加语音
					btnVoice.setBackgroundResource(R.drawable.bt_chat_speak_pressed);
					// Dashes removed and lower-cased: a 32-character hex name used both as the
					// file name and in the message content.
					audioUUID = UUID.randomUUID().toString()
							.replaceAll("-", "").toLowerCase();
					// 设置文件名
					String audioFilePath = FileUtility.getLocalMsgVoicePath()
							.getAbsolutePath() + File.separator + audioUUID;
					boolean isShow = true;
					try {
						// If startRecord blocks for a full second, the timer sets isForrbidden and
						// the finally block treats recording as refused; a quick return cancels
						// the timer first.
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								isForrbidden = true;
							}
						}, 1000);
						voiceRecord.startRecord(audioFilePath);
						timer.cancel();
					} catch (Exception e) {
						isShow = false;
						btnVoice.setBackgroundResource(R.drawable.bt_chat_speak_nor);
						UIHelper.showToast(ChatActivity.this,
								R.string.recorder_disabled);
					} finally {
						// isShow is false only after an exception, so the refusal check and the
						// dialog run only for a recording that started.
						if (isShow) {
							if (isForrbidden) {
								voiceRecord.stopRecord();
								btnVoice.setBackgroundResource(R.drawable.bt_chat_speak_nor);
								if (recodingWindow != null
										&& recodingWindow.isShowing()) {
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
					if (2 == voiceRecord.getStatus()) {
						// 添加语音讯息 到讯息列表
						voiceRecord.stopRecord();
						if (recodingWindow != null
								&& recodingWindow.isShowing()) {
							recodingWindow.dismiss();
						}
						int recTime = voiceRecord.getRecordTime();
						// Recordings shorter than VoiceMsgRecord.MIX_TIME are dropped with the
						// warning toast; a release inside the cancel zone drops the recording with
						// a toast; otherwise it goes out as type 1 with content audioUUID|recTime.
						if (recTime < VoiceMsgRecord.MIX_TIME) {
							showWarnToast();
						} else {
							if (isInRect) {
								UIHelper.showToast(getApplicationContext(),
										"录音消息已取消");
							} else {
								send(1, audioUUID
										+ "|" + recTime);
							}

						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (recodingRect != null) {
						// 获取手指的X坐标
						int x = (int) event.getRawX();
						int y = (int) event.getRawY();
						LogUtil.debug("ChatActivity",
								"event.getRawX()>>>" + event.getRawX());
						LogUtil.debug("ChatActivity",
								"event.getRawY()>>>" + event.getRawY());
						// Strict comparisons, so a finger exactly on the zone's edge counts as
						// outside.
						boolean inRect = (x > recodingRect.left)
								&& (x < recodingRect.right)
								&& (y > recodingRect.top)
								&& (y < recodingRect.bottom);
						// The cancel image is set while the finger is inside; the normal image is
						// restored only on the step that leaves the zone, so moves outside it do
						// not reset the image each time.
						if (inRect) {
							isInRect = true;
							recodingImageView
									.setImageResource(R.drawable.voice_cancle);
							voiceTextView.setText("松开取消");
							LogUtil.debug("ChatActivity",
									"event.getRawX()>>>inRect   " + inRect);
						} else if (isInRect) {
							// 判断新月是否变化
							recodingImageView
									.setImageResource(R.drawable.record_animate_01);
							voiceTextView.setText("上滑取消");
							isInRect = false;
						}
						voiceRecord.isInRect = isInRect;
					}
				}
				// Consuming every event keeps the button receiving the later MOVE and UP events of
				// the same gesture.
				return true;
			}
		});

		// Returning false lets the list still scroll and handle taps after the keyboard and panels
		// are closed.
		chatListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KeyBoardUtils.closeKeybord(contentEditText, ChatActivity.this);
				chat_tool_grid.setVisibility(View.GONE);
				expressionlayout.setVisibility(View.GONE);
				return false;
			}
		});

		chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 播放语音时，如果语音可见，动画应正常置后播放；不可见时，应停止播放
				int lastItemCount = firstVisibleItem + visibleItemCount;
				if ((currPlayPos >= firstVisibleItem)
						&& (currPlayPos <= lastItemCount)) {

					// currPlayPos of -1 never passes the range test above because firstVisibleItem
					// is at least 0; the null check covers a cleared animation.
					if (currPlayPos == -1 || audioAni == null) {
						return;
					} else {
						audioAni.selectDrawable(0);
						audioAni.start();
					}

				} else {
					if (audioAni != null) {
						audioAni.stop();
						audioAni.selectDrawable(0);
					}
				}
			}
		});

		btExpress = (ImageView) findViewById(R.id.btn_add_expression);
		btExpress2 = (ImageView) findViewById(R.id.btn_add_expression2);
		ExpressionView btn_select_expression = (ExpressionView) findViewById(R.id.btn_select_expression);
		// The emoji view writes into contentEditText, and a picked emoji is also sent at once as
		// its own type 6 message.
		btn_select_expression.setFaceOpreateListener(contentEditText, 0);
		btn_select_expression.setFaceOpreateListener(new ExpressionLayout.OnFaceOprateListener() {
			@Override
			public void onFaceDeleted() {

			}

			@Override
			public void onFaceSelected(MsgEmojiModle msgEmoji) {
				LogUtil.info("ChatActivity", "content = " + msgEmoji.getCharacter());
				send(6, msgEmoji.getCharacter());
			}
		});

		// Toggles the emoji panel. If the keyboard is judged open it is closed and the panel shown
		// 400 ms later; otherwise the panel shows at once. Closing the panel reopens the keyboard.
		btExpress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				panelHandler.removeCallbacksAndMessages(null);
				// 关闭软件盘
				KeyBoardUtils.closeKeybord(contentEditText, ChatActivity.this);
				chat_tool_grid.setVisibility(View.GONE);

				if (expressionlayout.getVisibility() == View.GONE) {
					if (isSoftInputShow()) {
						KeyBoardUtils
								.closeKeybord(contentEditText, ChatActivity.this);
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
					KeyBoardUtils.openKeybord(contentEditText, ChatActivity.this);
				}

			}
		});

		// Moves from voice mode back to text mode and then reuses btExpress's toggle through
		// performClick.
		btExpress2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 设置回文本输入模式
				aq.id(R.id.txt_input_bottom).visible();
				aq.id(R.id.media_input_bottom).gone();
				contentEditText.requestFocus();
				btExpress.performClick();
			}
		});

		// Receives messages from VoiceMsgRecord, which is built with this handler below.
		refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Case 0 finishes a recording like ACTION_UP but without the cancel-zone test, so
				// a recording that ends this way is sent whenever it is long enough.
				case 0:// 发送语音
					if (2 == voiceRecord.getStatus()) {
						voiceRecord.stopRecord();
						if (recodingWindow.isShowing()) {
							recodingWindow.dismiss();
						}
						int recTime = voiceRecord.getRecordTime();
						// 添加语音讯息 到讯息列表
						if (recTime < VoiceMsgRecord.MIX_TIME) {
							showWarnToast();
						} else {
							send(1, audioUUID
									+ "|" + recTime);
						}
					}
					break;
				case 1:// 根据音量设置新月大小
					// The level picks a drawable by name through reflection on R.drawable.
					// Example: arg1 7 gives "record_animate_07", arg1 12 gives
					// "record_animate_12"; a level with no matching field is only logged and the
					// image stays.
					int voiceValue = msg.arg1;
					String s = voiceValue < 10 ? "0" + voiceValue : voiceValue
							+ "";
					try {
						Field f = R.drawable.class.getDeclaredField("record_animate_"
								+ s);
						int resId = Integer.parseInt(f.get(null).toString());
						recodingImageView.setImageResource(resId);
					} catch (Exception e) {
						Log.e("cn.altanor", "error when show status", e);
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		// Built after refreshHandler, which it posts to, and before any touch on btnVoice can
		// reach startRecord.
		voiceRecord = new VoiceMsgRecord(refreshHandler);

		// The add-friend header and its button are shown only when isFriendBlock is false for this
		// pair.
		if (isFriendBlock(SysInfo.getUserid(), tuserid)) {
			aq.id(R.id.pop_second_header).gone();
		} else {
			aq.id(R.id.pop_second_header).visible();		
			TextView btn_add_friend = (TextView) findViewById(R.id.btn_friend);
			btn_add_friend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ChatActivity.this,
							GreetActivity.class);
					intent.putExtra("userid", tuserid);
					startActivity(intent);
				}
			});
		}
		
		//最新消息页进入私聊阻止掉获取对方用户短资料，因为可能存在刚删除对方好友后还能继续查看和对方到最新消息的情况，不应该再获取对方短资料，已获取对方已屏蔽
		if(tuserid!=10000L&&tuserid!=10001L)
			getUserShortInfo();
	}

	/**
	 * 获得消息来源: 已签到俱乐部时为俱乐部，否则为点到点
	 ***/
	private int getMsg_Src(long userid, long tuserid) {
		long clubid;
		int src = ConstantValues.MSG_SRC_STRANGER;
		dbClubAdapter.open();
		clubid = dbClubAdapter.querySigninClubId();
		dbClubAdapter.close();
		if (clubid > 0) {
			src = ConstantValues.MSG_SRC_CLUB;
		} else {
			if (isFriendBlock(userid, tuserid)) {// 自己设置了对方为陌生人
				src = ConstantValues.MSG_SRC_STRANGER;
			}
		}
		return src;
	}

	// 判断好友是否有添加关系
	private boolean isFriendBlock(long userid, long tuserid) {
		// Passes the other user's id first and the own id second to the adapter query.
		dbUserAdapter.open();
		boolean isfriend = dbUserAdapter.isFriendBlock(tuserid, userid);
		dbUserAdapter.close();
		return isfriend;
	}

	private boolean isBlocked(long userid, long tuserid) {
		dbUserAdapter.open();
		boolean isBlocked = dbUserAdapter.isBlocked(tuserid, userid);
		dbUserAdapter.close();
		return isBlocked;
	}

	// 判断是否和对方聊过
	private boolean isFirstChat(long userid, long tuserid) {
		// A count of 0 or 1 returns true, 2 or more returns false.
		dbUmAdapter.open();
		int count = dbUmAdapter.querySevenAfterMessage(userid, tuserid);
		dbUmAdapter.close();
		if (count <= 1) {
			return true;
		}
		return false;
	}

	private void showVoiceDialog() {
		// The dialog is built once and reused for later recordings, so recodingRect is fixed by
		// the first layout.
		if (recodingWindow == null) {
			recodingWindow = new Dialog(this, R.style.DialogStyle);
			recodingWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
			recodingWindow.setCanceledOnTouchOutside(false);
			Window dialogWindow = recodingWindow.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
			WindowManager mWindowManager = (WindowManager) getApplication()
					.getSystemService(Context.WINDOW_SERVICE);
			int width = mWindowManager.getDefaultDisplay().getWidth();
			// Centers a dialog half the screen wide. Example: width 1080 gives x = 270, height
			// 1920 gives y = 640, and the dialog is 540 by 540.
			lp.x = (width - width / 2) / 2; // 新位置X坐标 居中
			lp.y = mWindowManager.getDefaultDisplay().getHeight() / 3;// 新位置Y坐标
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
			// The cancel zone is the dialog area grown by 100 px right and down. With the numbers
			// above it runs from (270, 640) to (910, 1280).
			recodingRect = new Rect(lp.x, lp.y, lp.x + (width / 2 + 100), lp.y
					+ (width / 2 + 100));
		}
		recodingWindow.show();
	}

	private void showWarnToast() {
		// Custom toast view: icon over the too-short text on the record background, centered on
		// screen.
		Toast toast = new Toast(this);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(20, 20, 20, 20);
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.voice_to_short);
		TextView mTv = new TextView(this);
		mTv.setText(getString(R.string.errmsg_record_too_short));
		mTv.setTextAppearance(this, R.style.context_label_text_style);
		linearLayout.addView(imageView);
		linearLayout.addView(mTv);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundResource(R.drawable.bg_record);
		toast.setView(linearLayout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops proximity updates, so audio routing is no longer switched while the screen is not
		// resumed.
		mSensorManager.unregisterListener(this);
		// Playback stops when leaving the screen; clearing playingUuid and audioAni makes the next
		// tap start fresh.
		if (!StringUtility.isBlank(playingUuid)) {
			if (mp.isPlaying()) {
				mp.stop();
				audioAni.stop();
				audioAni.selectDrawable(0);
			}
			playingUuid = null;
			audioAni = null;
		}

		// 清除焦点
		contentEditText.clearFocus();
		try {
			imReq.sendTypingState(tuserid, 0);
		} catch (NetworkException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.info("ChatActivity", "onResume");
		// 注册传感器：注册监听器
		mSensorManager.registerListener(this, mProximiny,
				SensorManager.SENSOR_DELAY_NORMAL);
		// 消除界面未读聊天提醒
		dbLmAdapter.open();
		dbLmAdapter.clearBuddyUnread(tuserid);
		dbLmAdapter.close();
		if (tuserid == 10000L) {
			NotificationHelper.cancel(1);
		} else {
			NotificationHelper.cancel(2);
		}
		// A visibility of 0 is View.VISIBLE; with a panel open and the box focused, the keyboard
		// is kept closed.
		if (contentEditText.hasFocus() && chat_tool_grid.getVisibility() == 0) {
			KeyBoardUtils.closeKeybord(contentEditText, this);
		} else if (contentEditText.hasFocus()
				&& expressionlayout.getVisibility() == View.VISIBLE) {
			KeyBoardUtils.closeKeybord(contentEditText, this);
		}
	}

	@Override
	protected void onDestroy() {
		// 取消待处理的消息和延时任务
		mHandler.removeCallbacksAndMessages(null);
		panelHandler.removeCallbacksAndMessages(null);
		mp.release();
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		super.onDestroy();
	}

	private View.OnCreateContextMenuListener MenuLis = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			// Item 0 (delete) is always added; item 1 is copy for text (type 0) or save image for
			// type 2; item 2 (resend) only for status 5, the status failure paths write. The row
			// view's tag must be its ChatEntity.
			int index = 1;
			// 长按事件
			menu.add(0, 0, 0, v.getContext().getString(R.string.opt_delete));
			ChatEntity entity = (ChatEntity) v.getTag();
			selectedChatEntityId = entity.getId();
			if (entity.getContentType() == 0) {
				menu.add(0, 1, index++,
						v.getContext().getString(R.string.opt_copy));
			} else if (entity.getContentType() == 2) {
				menu.add(0, 1, index++,
						v.getContext().getString(R.string.opt_save_image));
			}
			if (entity.getStatus() == 5) {
				menu.add(0, 2, index,
						v.getContext().getString(R.string.opt_resend));
			}
		}
	};

	// 抢红包
	private View.OnClickListener redPacketClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The progress dialog and isClicked stay set until mHandler handles
			// Command.ID_PrepareGetRedPacket or a timeout, or the request throws.
			if (!isClicked) {
				isClicked = true;
				// 设置缓冲条
				ProgressDialogUtil.showDefaultProgerss(ChatActivity.this,
						getString(R.string.lb_chat_redpacket_loading));
				ChatEntity entity = (ChatEntity) view.getTag();
				// The packet id is the first "|" field of the message content.
				long packetid = Long.valueOf(entity.getContent()
						.split("\\|")[0]);

				// 收到的红包先请求抢红包
				if (entity.isComeMsg()) {
					// 发请求取红包
					RedPacketRequest redPacketRequest = (RedPacketRequest) ApplicationContext
							.getBean("redPacketRequest");
					try {
						redPacketRequest.prepareGetRedPacket(packetid,
								new AsynRequest(mHandler, packetid));
					} catch (NetworkException e) {
						// 网络不可用
						isClicked = false;
						UIHelper.showToast(ChatActivity.this,
								R.string.network_disabled);
						ProgressDialogUtil.closeDefalutProgerss();
					}
				} else { // 发出去的红包根据自己的USERID直接获取
					isClicked = false;
					Intent intent = new Intent(ChatActivity.this,
							RedPacketDetailActivity.class);
					intent.putExtra("userid", SysInfo.getUserid());
					intent.putExtra("packetid", packetid);
					startActivity(intent);
				}
			}
		}
	};

	// 播放音频事件
	private ChatAdapter.OnAduioClickListener audioClickListener = new ChatAdapter.OnAduioClickListener() {
		@Override
		public void onAduioClick(BaseEntity baseEntity,
				AnimationDrawable animationDrawable) {
			ChatEntity entity = (ChatEntity) baseEntity;
			LogUtil.info("ChatActivity",
					"voiceUuid = " + entity.getVoiceUuid() + " playingUuid = "
							+ playingUuid);
			// 播放选中的语音
			if (entity.getContentType() == 1) {
				// A tap on the loaded clip pauses it, or resumes it only when the position is past
				// 0, so a clip that finished is not restarted here.
				if (!StringUtility.isBlank(playingUuid)
						&& playingUuid.equals(entity.getVoiceUuid())) {
					if (mp.isPlaying()) {
						mp.pause();
						audioAni.stop();
						audioAni.selectDrawable(0);
					} else {
						if (mp.getCurrentPosition() > 0) {
							mp.start();
							audioAni.selectDrawable(0);
							audioAni.start();
						}
					}
				} else {

					// Status 1 becomes 2 in the database and in memory the first time a clip is
					// played.
					if (entity.getStatus() == 1) {
						dbUmAdapter.open();
						dbUmAdapter.updateMessageStatus(entity.getId(),
								2);
						dbUmAdapter.close();
						entity.setStatus(2);
						chatAdapter.notifyDataSetChanged();
					}

					// The previous bubble's animation is stopped before audioAni is pointed at the
					// new bubble.
					if (audioAni != null && audioAni.isRunning()) {
						audioAni.stop();
						audioAni.selectDrawable(0);
						audioAni = null;
					}
					if (mp.isPlaying() && mp != null) {
						mp.stop();
					}
					audioAni = animationDrawable;
					// reset() brings the shared player back to its idle state, which setDataSource
					// needs after an earlier clip.
					mp.reset();
					String filePath = entity.getVoiceFilePath();
					try {
						mp.setDataSource(filePath);
						// prepare() runs on the main thread; a failure in any of these calls only
						// prints, leaving playingUuid and currPlayPos as they were.
						mp.prepare();
						mp.start();
						audioAni.selectDrawable(0);
						audioAni.start();
						playingUuid = entity.getVoiceUuid();
						// Uses ChatEntity equality to find the row; onScroll and onHeaderRefresh
						// rely on this index.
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

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The list copy is removed only after the database delete reports success.
		if (item.getItemId() == 0) { // 删除
			dbUmAdapter.open();
			boolean del_success = dbUmAdapter
					.deleteMessage(selectedChatEntityId);
			dbUmAdapter.close();

			if (del_success) {
				for (ChatEntity entity : chatList) {
					if (entity.getId() == selectedChatEntityId) {
						chatList.remove(entity);
						// break right after remove ends the for-each loop before its iterator
						// moves on, which would otherwise throw ConcurrentModificationException.
						break;
					}
				}
			}

			chatAdapter.notifyDataSetChanged();
		} else if (item.getItemId() == 1) { // 复制或保存图片
			dbUmAdapter.open();

			ChatEntity chatEntity = dbUmAdapter
					.getChatEntity(selectedChatEntityId);
			dbUmAdapter.close();

			if (item.getTitle().equals(getString(R.string.opt_save_image))) {
				String turl = chatEntity.getSmallFilePath();
				FileUtility.saveFileToSystemGallery(turl, this,
						SysInfo.getCurrentTime() + "");
				UIHelper.showToast(this, R.string.lb_chat_savepic_success);
			} else if (item.getTitle().equals(getString(R.string.opt_copy))) { // 复制文本文件
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

				clipboard.setText(chatEntity.getContent());
			}
		} else if (item.getItemId() == 2) { // 重发
			// Resend keeps the same row and id; only the status goes back to 3.
			resend(selectedChatEntityId);
		}

		return super.onContextItemSelected(item);
	}

	// 重新发送消息
	private void resend(long entityId) {
		dbUmAdapter.open();
		ChatEntity chatEntity = dbUmAdapter.getChatEntity(entityId);
		// Status 3 is the value new messages start with in send; writing it to the database and
		// the list copy marks the row as sending again.
		int status = 3;
		dbUmAdapter.updateMessageStatus(entityId, status);
		dbUmAdapter.close();

		ChatEntity chatEntityInView = null;
		for (ChatEntity entity : chatList) {
			if (entity.getId() == entityId) {
				chatEntityInView = entity;
				chatEntityInView.setStatus(status);
				break;
			}
		}
		chatAdapter.notifyDataSetChanged();
		// The list copy, not the database copy, goes to sendMessage so status changes from the
		// reply show up in the view.
		sendMessage(chatEntityInView);
	}

	// 发送消息
	private void send(int type, String content) {
		// SysInfo.getCurrentTime() is in seconds and scaled to milliseconds here, while ltime
		// takes SysInfo.getCurrentLTime() directly.
		Date createDt = new Date(SysInfo.getCurrentTime() * 1000L);
		ChatEntity chatEntity = new ChatEntity();
		chatEntity.setContentType(type);
		chatEntity.setContent(content);
		chatEntity.setChatTime(createDt);
		chatEntity.setLtime(SysInfo.getCurrentLTime());
		chatEntity.setTargetUserId(tuserid);
		chatEntity.setComeMsg(false);
		chatEntity.setUsername(selfInfo.getUsername());
		chatEntity.setShead(selfInfo.getShead());
		chatEntity.setSex(selfInfo.getSex());
		// New outgoing messages start at status 3; mHandler later writes 4 or 5.
		chatEntity.setStatus(3);
		// Each message gets a new sequence number, passed to imReq.sendMessage with it.
		chatEntity.setSeq(SysInfo.getSequence());
		saveDataAndSend(chatEntity);
	}

	private void saveDataAndSend(final ChatEntity chatEntity) {
		// 更新db chat message
		dbUmAdapter.open();
		// The row id is stored on the entity before sending, because every reply and check finds
		// the message by this id.
		long rowid = dbUmAdapter.createMessage(chatEntity);
		chatEntity.setId(rowid);
		dbUmAdapter.close();

		dbLmAdapter.open();
		dbLmAdapter.updateChatMessage(tuserid, chatEntity, msg_src);
		dbLmAdapter.close();

		// 如果列表中最后一条记录的时间距离当前发送的消息大于一分钟则显示时间
		if (chatList.size() > 0) {
			// setShowTime(long) holds the base time of the last shown stamp, copied forward from
			// the previous row; setShowTime(boolean) decides whether this row shows a stamp.
			ChatEntity preousEntity = chatList.get(chatList.size() - 1);
			chatEntity.setShowTime(preousEntity.getShowTime());
			// A stamp shows when the gap to the previous message is at least one minute, or the
			// gap to the last stamp is at least five. Example: messages every 50 s after a stamp
			// at 0 s stay unstamped until the one at 300 s, which shows a stamp and becomes the
			// new base.
			if ((chatEntity.getChatTime().getTime() - preousEntity
					.getChatTime().getTime()) >= 1000 * 60) {
				chatEntity
						.setShowTime(chatEntity.getChatTime().getTime());
				chatEntity.setShowTime(true);
			} else if ((chatEntity.getChatTime().getTime() - preousEntity
					.getShowTime()) >= 1000 * 60 * 5) {
				chatEntity
						.setShowTime(chatEntity.getChatTime().getTime());
				chatEntity.setShowTime(true);
			} else {
				chatEntity.setShowTime(false);
			}
		} else {
			// The first message in an empty list always shows its time and starts the base.
			chatEntity.setShowTime(true);
			chatEntity.setShowTime(chatEntity.getChatTime().getTime());
		}

		chatList.add(chatEntity);
		chatAdapter.notifyDataSetChanged();
		if (chatList.size() > 0) {
			chatListView.setSelection(chatList.size() - 1);
		}

		// Sending comes last, after the entity has its id and sits in chatList, so a fast reply
		// can find it.
		sendMessage(chatEntity);
	}

	/**
	 * 1、文本type=0 2、小图片type=2 ，大图片type=2，小图片地址|大图片地址 3、录音文件
	 * type=1，录音文件名|录音时长 4、地址type=3
	 * 
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == Command.ID_sendMessage) {
				int doneCode = msg.arg1;
				// 发送成功
				if (doneCode == Constants.DONECODE_SUCCESS) {
					Map reqMap = (Map) msg.obj;
					ChatEntity entity = (ChatEntity) reqMap.get("entity");

					// 文本
					if (entity.getContentType() == 0) {
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId());
						dbUmAdapter.close();
					} else if (entity.getContentType() == 2) { // 大小图片
						// Example: uploaded names "s1|b1" rename the small file to s1 and the big
						// one to b1 in the image directory, and the content becomes "s1|b1".
						String small = (String) reqMap.get("newSmallName");
						String big = (String) reqMap.get("newBigName");
						// 更名
						FileUtility.renameFile(entity.getSmallFilePath(),
								FileUtility.getLocalMsgImagePath()
										+ File.separator + small);
						FileUtility.renameFile(entity.getBigFilePath(),
								FileUtility.getLocalMsgImagePath()
										+ File.separator + big);
						entity.setContent(small + '|' + big);
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId(), small
								+ '|' + big);
						dbUmAdapter.close();
					} else if (entity.getContentType() == 1) { // 录音文件
						String uuid = (String) reqMap.get("uuid");
						// 更名
						FileUtility.renameFile(entity.getVoiceFilePath(),
								FileUtility.getLocalMsgVoicePath()
										+ File.separator + uuid);
						// Voice content keeps the length as its second field: server uuid plus "|"
						// plus the recorded length.
						entity.setContent(uuid + "|" + entity.getVoiceLenth());
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId(),
								entity.getContent());
						dbUmAdapter.close();
					} else if (entity.getContentType() == 3) { // 地址
						String content = (String) reqMap.get("content");
						entity.setContent(content);
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId(), content);
						dbUmAdapter.close();
					} else if (entity.getContentType() == 6) {// 表情
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId());
						dbUmAdapter.close();
					} else if (entity.getContentType() == 5) { // 视频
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
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId(), content);
						dbUmAdapter.close();
					} else if (entity.getContentType() == 8){ // 红包
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId());
						dbUmAdapter.close();
					}
					entity.setStatus(4);
					chatAdapter.notifyDataSetChanged();
				} else if (doneCode == 102111) { // 102111：收发双方互为陌生人，发消息被屏蔽
					Map reqMap = (Map) msg.obj;
					ChatEntity entity = (ChatEntity) reqMap.get("entity");
					entity.setStatus(5);
					dbUmAdapter.open();
					dbUmAdapter.updateMessageStatus(entity.getId(),
							5);
					dbUmAdapter.close();
					chatAdapter.notifyDataSetChanged();

					UIHelper.showToast(ChatActivity.this,
							getString(R.string.lb_sendmessage_errocode_102111));
				} else if (doneCode == 102112) { // ：发送字符串失败
					Map reqMap = (Map) msg.obj;
					ChatEntity entity = (ChatEntity) reqMap.get("entity");
					entity.setStatus(5);
					dbUmAdapter.open();
					dbUmAdapter.updateMessageStatus(entity.getId(),
							5);
					dbUmAdapter.close();
					chatAdapter.notifyDataSetChanged();

					UIHelper.showToast(ChatActivity.this,
							getString(R.string.lb_sendmessage_errocode_102112));
				} else if (doneCode == 102113) { // ：发送失败，当时没有连接
					Map reqMap = (Map) msg.obj;
					ChatEntity entity = (ChatEntity) reqMap.get("entity");
					entity.setStatus(5);
					dbUmAdapter.open();
					dbUmAdapter.updateMessageStatus(entity.getId(),
							5);
					dbUmAdapter.close();
					chatAdapter.notifyDataSetChanged();

					UIHelper.showToast(ChatActivity.this,
							getString(R.string.lb_sendmessage_errocode_102113));
				} else if (doneCode == 102114) { // ：发送发送超时
					Map reqMap = (Map) msg.obj;
					ChatEntity entity = (ChatEntity) reqMap.get("entity");
					if (entity.getContentType() == 0) {
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId());
						dbUmAdapter.close();
					} else if (entity.getContentType() == 2) { // 大小图片
						String small = (String) reqMap.get("newSmallName");
						String big = (String) reqMap.get("newBigName");
						// 更名
						FileUtility.renameFile(entity.getSmallFilePath(),
								FileUtility.getLocalMsgImagePath()
										+ File.separator + small);
						FileUtility.renameFile(entity.getBigFilePath(),
								FileUtility.getLocalMsgImagePath()
										+ File.separator + big);
						entity.setContent(small + '|' + big);
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId(), small
								+ '|' + big);
						dbUmAdapter.close();
					} else if (entity.getContentType() == 1) { // 录音文件
						String uuid = (String) reqMap.get("uuid");
						// 更名
						FileUtility.renameFile(entity.getVoiceFilePath(),
								FileUtility.getLocalMsgVoicePath()
										+ File.separator + uuid);
						entity.setContent(uuid + "|" + entity.getVoiceLenth());
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId(),
								entity.getContent());
						dbUmAdapter.close();
					} else if (entity.getContentType() == 3) {
						String content = (String) reqMap.get("content");
						entity.setContent(content);
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId(), content);
						dbUmAdapter.close();
					}
					entity.setStatus(4);
					chatAdapter.notifyDataSetChanged();
				} else { // 未知错误
					Map reqMap = (Map) msg.obj;
					ChatEntity entity = (ChatEntity) reqMap.get("entity");
					entity.setStatus(5);
					dbUmAdapter.open();
					dbUmAdapter.updateMessageStatus(entity.getId(),
							5);
					dbUmAdapter.close();
					chatAdapter.notifyDataSetChanged();
				}
			} else if (msg.what == INNER_MSG_LOAD_MORE) {
				// 刷新聊天内容列表
				List<ChatEntity> entitys = (List<ChatEntity>) msg.obj;
				// Rows from queryMessageBefore are reversed and put at index 0 one by one, which
				// keeps them in their original order. Example: [a, b, c] becomes [c, b, a], and
				// inserting c, then b, then a gives a, b, c ahead of the loaded rows.
				Collections.reverse(entitys);
				LogUtil.info("ChatActivity", "size = " + entitys.size());
				for (ChatEntity item : entitys) {
					chatList.add(0, item);
				}
				chatAdapter.notifyDataSetChanged();
				int pageCount = entitys.size();
				if (pageCount > 0) {
					// Selecting index pageCount - 1 keeps the row that was on top near the top
					// instead of jumping to the oldest.
					chatListView.setSelection(pageCount - 1);
				} else {
					UIHelper.showToast(ChatActivity.this, R.string.lb_chat_no_message);
				}
				// Runs for empty pages too, so the pull-down header always closes.
				refresh.onHeaderRefreshComplete();
			} else if (msg.what == INNER_MSG_SEND_ERROR) {
				// Posted from the sendMessage worker when the send throws anything other than
				// FileNotFoundException.
				ChatEntity chatEntity = (ChatEntity) msg.obj;
				chatEntity.setStatus(5);
				dbUmAdapter.open();
				dbUmAdapter.updateMessageStatus(chatEntity.getId(),
						5);
				dbUmAdapter.close();
				chatAdapter.notifyDataSetChanged();
			} else if (msg.what == Command.ID_removeBlacklist) {
				// 获取好友列表
				int doneCode = msg.arg1;
				if (doneCode == Constants.DONECODE_SUCCESS) {
					// 保存好友记录列表至本地
					try {
						imReq.queryFriendList();
					} catch (NetworkException e) {
						UIHelper.showToast(ChatActivity.this,
								R.string.network_disabled);
					}
				}
			} else if (msg.what == INNER_MSG_RECORDER_FORRBIDEN) {// 录音失败
				ChatEntity chatEntity = (ChatEntity) msg.obj;
				// The voice upload loop posts this message without an entity, so msg.obj can be
				// null and only the toast runs.
				if (chatEntity != null) {
					chatEntity.setStatus(5);
					dbUmAdapter.open();
					dbUmAdapter.updateMessageStatus(chatEntity.getId(),
							5);
					dbUmAdapter.close();
					chatAdapter.notifyDataSetChanged();
				}
				UIHelper.showToast(ChatActivity.this,
						R.string.recorder_disabled);
			} else if (msg.what == Command.ID_PrepareGetRedPacket) { /***抢红包***/
				// Cleared before the result is read, so another tap works even when code 109033
				// returns early.
				isClicked = false;
				ProgressDialogUtil.closeDefalutProgerss();
				JSONObject body = (JSONObject) msg.obj;
				int doneCode = msg.arg1;
				if (doneCode == 109033) {
					String doneMsg = JSONHelper.getString(body, "doneMsg", "");
					if (StringUtility.isNotBlank(doneMsg)) {
						UIHelper.showToast(ChatActivity.this, doneMsg);
					}
					return;
				} else {
					int donecode = JSONHelper.getInt(body, "doneCode");
					long userid = JSONHelper.getLong(body, "userid",0);
					String username = JSONHelper.getString(body, "username","");
					String shead = JSONHelper.getString(body, "shead", "");
					String content = JSONHelper.getString(body, "content", "");
					int type = JSONHelper.getInt(body, "type", 0);
					int money = JSONHelper.getInt(body, "money", 0);
					long packetid = JSONHelper.getLong(body, "packetid", 0);
					// A non-zero money field opens the detail page; zero opens RedPacketActivity
					// with the sender as target.
					if (money != 0) {
						Intent intent = new Intent(ChatActivity.this, RedPacketDetailActivity.class);
						intent.putExtra("userid", userid);
						intent.putExtra("content", content);
						intent.putExtra("shead", shead);
						intent.putExtra("type", type);
						intent.putExtra("username", username);
						intent.putExtra("donecode", donecode);
						intent.putExtra("packetid", packetid);
						startActivity(intent);
					} else {
						Intent intent = new Intent(ChatActivity.this, RedPacketActivity.class);
						intent.putExtra("userid", userid);
						intent.putExtra("content", content);
						intent.putExtra("shead", shead);
						intent.putExtra("type", type);
						intent.putExtra("username", username);
						intent.putExtra("donecode", donecode);
						intent.putExtra("packetid", packetid);
						intent.putExtra("msgtype",1);
						intent.putExtra("targetid",userid);
						startActivity(intent);
					}
				}
			} else if (msg.what == Command.ID_getUserShortInfo) {
				int doneCode = msg.arg1;
				if (doneCode == Constants.DONECODE_SUCCESS) {
					UserInfo userInfo = (UserInfo) msg.obj;
					// The distance line shows only when both coordinates are non-zero; any failure
					// code hides it.
					if(userInfo.getLng()!=0.0d&&userInfo.getLat()!=0.0d){
						String distance = LocationUtility.getDefineDistance(SysInfo.getLastLocation().getLongitude(), SysInfo
								.getLastLocation().getLatitude(), userInfo.getLng(), userInfo.getLat());
						String timeStr = DateUtility.getDefineTimeInUserBy(userInfo.getCreatetime());
						aq.id(R.id.tv_distance_chat).visible();
						aq.id(R.id.tv_distance_chat).text(distance + " | " + timeStr);
					}else{
						aq.id(R.id.tv_distance_chat).gone();
					}
				} else {
					aq.id(R.id.tv_distance_chat).gone();
				}
			}else if(msg.what==Constants.REQUEST_TIME_OUT) {
				if(msg.arg1==Constants.DONECODE_FAILED_NETWORK){
					ProgressDialogUtil.closeDefalutProgerss();
					UIHelper.showToast(ChatActivity.this,
							R.string.network_disabled);
				}
				// Cleared on every timeout message, while the dialog closes and the toast shows
				// only for DONECODE_FAILED_NETWORK.
				isClicked=false;
			}
			super.handleMessage(msg);
		}
	};

	@Subscriber
	private void onReceiveMessageFromServer(EventDataBase data) {
		// Events are told apart by the simple class name of each type, then cast.
		if (data.getName().equals(EventDataRmPrivate.class.getSimpleName())) {
			EventDataRmPrivate rmPrivate = (EventDataRmPrivate) data;
			long fromBuddyId = rmPrivate.getTuserId();
			// Only messages from the open conversation are added; the row is already stored and is
			// loaded by the row id in the event.
			if (tuserid == fromBuddyId) {
				// 获取聊天内容
				long id = rmPrivate.getRowId();
				dbUmAdapter.open();
				ChatEntity chatEntity = dbUmAdapter.getChatEntity(id);
				dbUmAdapter.close();

				// 如果列表中最后一条记录的时间距离当前接收的消息大于一分钟则显示时间
				if (chatList.size() > 0) {
					ChatEntity preousEntity = chatList.get(chatList.size() - 1);
					chatEntity.setShowTime(preousEntity.getShowTime());
					if ((chatEntity.getChatTime().getTime() - preousEntity
							.getChatTime().getTime()) >= 1000 * 60) {
						chatEntity
								.setShowTime(chatEntity.getChatTime().getTime());
						chatEntity.setShowTime(true);
					} else if ((chatEntity.getChatTime().getTime() - preousEntity
							.getShowTime()) >= 1000 * 60 * 5) {
						chatEntity
								.setShowTime(chatEntity.getChatTime().getTime());
						chatEntity.setShowTime(true);
					} else {
						chatEntity.setShowTime(false);
					}
				} else {
					chatEntity.setShowTime(true);
					chatEntity.setShowTime(chatEntity.getChatTime().getTime());
				}

				// chat session listview
				chatList.add(chatEntity);
				chatAdapter.notifyDataSetChanged();
				chatListView.setSelection(chatList.size() - 1);
			}
			// Runs for any private message event, not only ones from this user, refreshing the
			// add-friend header.
			if (isFriendBlock(SysInfo.getUserid(), tuserid)) {
				aq.id(R.id.pop_second_header).gone();
			} else {
				aq.id(R.id.pop_second_header).visible();
			}
		} else if (data.getName().equals(EventDataRTState.class.getSimpleName())) {
			EventDataRTState rmPrivate = (EventDataRTState) data;
			long fromBuddyId = rmPrivate.getTuserid();
			if (tuserid == fromBuddyId) {
				int type = rmPrivate.getType();
				// Type 1 shows the typing label in the title, type 0 brings back the nickname;
				// other values change nothing.
				if (type == 1) {
					aq.id(R.id.view_head_chat).text(R.string.msg_chat_inputing);
				} else if (type == 0) {
					aq.id(R.id.view_head_chat).text(buddyname);
				}
			}
		} else if (data.getName().equals(EventDataRFeedBack.class.getSimpleName())) {
			EventDataRFeedBack feedBack = (EventDataRFeedBack) data;
			long fromBuddyId = feedBack.getTuserid();
			if (tuserid == fromBuddyId) {
				// 获取聊天内容
				long id = feedBack.getId();
				dbUmAdapter.open();
				ChatEntity entity = dbUmAdapter.getChatEntity(id);
				dbUmAdapter.close();
				// Matching relies on ChatEntity's equals between the freshly loaded entity and the
				// list copy; only the status is copied over.
				if (chatList.contains(entity)) {
					int index = chatList.indexOf(entity);
					ChatEntity orgEntity = chatList.get(index);
					orgEntity.setStatus(entity.getStatus());
					chatAdapter.notifyDataSetChanged();
				}
			}
		} else if (data.getName().equals(EventDataReceiveGetRedPacket.class.getSimpleName())) {
			EventDataReceiveGetRedPacket eventData = (EventDataReceiveGetRedPacket) data;
			//聊天对象相同时
			if(eventData.getTargettype() == 1 && tuserid == eventData.getUserid()){
				String content = "";
				String username = UserHelper.unicode2UTF(eventData.getUsername());
				//还没有抢完
				if (0 == eventData.getFinished()) {
					content = String.format(getString(R.string.lb_chat_redpacket_rob), username);
				} else if (1 == eventData.getFinished()) {
					content = String.format(getString(R.string.lb_chat_redpacket_rob), username);
				}

				// Stored content has the form userid|packetid|text and is kept locally as type
				// 106, marked as incoming, with the same time-stamp rule as sent messages.
				content = eventData.getUserid() + "|" + eventData.getPacketid() + "|"
				+ content;
				Date createDt = new Date(SysInfo.getCurrentTime() * 1000L);
				ChatEntity chatEntity = new ChatEntity();
				chatEntity.setContentType(106);
				chatEntity.setContent(content);
				chatEntity.setChatTime(createDt);
				chatEntity.setTargetUserId(eventData.getUserid());
				chatEntity.setSrc(0);
				chatEntity.setComeMsg(true);
				chatEntity.setUsername(username);
				chatEntity.setShead("");
				chatEntity.setSeq(0);
				chatEntity.setLtime(SysInfo.getCurrentLTime());
				chatEntity.setSex(0);
				dbUmAdapter.open();
				chatEntity.setId(dbUmAdapter.createMessage(chatEntity));
				dbUmAdapter.close();
					// 如果列表中最后一条记录的时间距离当前发送的消息大于一分钟则显示时间
					if (chatList.size() > 0) {
						ChatEntity preousEntity = chatList.get(chatList.size() - 1);
						chatEntity.setShowTime(preousEntity.getShowTime());
						if ((chatEntity.getChatTime().getTime() - preousEntity
								.getChatTime().getTime()) >= 1000 * 60) {
							chatEntity
									.setShowTime(chatEntity.getChatTime().getTime());
							chatEntity.setShowTime(true);
						} else if ((chatEntity.getChatTime().getTime() - preousEntity
								.getShowTime()) >= 1000 * 60 * 5) {
							chatEntity
									.setShowTime(chatEntity.getChatTime().getTime());
							chatEntity.setShowTime(true);
						} else {
							chatEntity.setShowTime(false);
						}
					} else {
						chatEntity.setShowTime(true);
						chatEntity.setShowTime(chatEntity.getChatTime().getTime());
					}

				chatList.add(chatEntity);
				chatAdapter.notifyDataSetChanged();
				chatListView.setSelection(chatList.size() - 1);
				}
		}

	}

	/**
	 * start add for globlal keybord show event
	 */
	private boolean isSoftInputShow() {
		// 虚拟键盘隐藏 判断view是否显示
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels = dm.widthPixels;
		int screenheight = dm.heightPixels;
		// Treats the keyboard as open when the list is more than 300 px shorter than the screen.
		// Example: heightPixels 1920 and list height 1200 give 720, so true.
		return (screenheight - chatListView.getHeight()) > 300 ? true : false;
	}

	// end add for globlal keybord show event
	/**
	 * 1、文本 2、大小图片 3、录音文件 4、地址
	 * 
	 */
	private void sendMessage(final ChatEntity chatEntity) {
		// The location request starts here on the calling thread; queryLocation clears
		// lastLocation before the worker below starts waiting on it.
		if (chatEntity.getContentType() == 3) {
			queryLocation();
		}

		// Uploads and the send request run off the main thread; every result goes back through
		// mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String content = chatEntity.getContent();
				UserMessage msg = new UserMessage();
				msg.setOwer((int) SysInfo.getUserid());
				msg.setTuserid(tuserid);
				msg.setType(chatEntity.getContentType());
				msg.setTime(chatEntity.getChatTime().getTime() / 1000L);
				msg.setLtime(chatEntity.getChatTime().getTime());
				msg.setUsername(selfInfo.getUsername());
				msg.setShead(selfInfo.getShead());
				msg.setSex(selfInfo.getSex());
				msg.setSrc(msg_src);

				// isFriend and isFirstChat are read from the local database on the worker thread
				// and sent as flags 1 or 0.
				if (isFriendBlock(SysInfo.getUserid(), tuserid)) {
					msg.setIsFriend(1);
				} else {
					msg.setIsFriend(0);
				}

				if (isFirstChat(SysInfo.getUserid(), tuserid)) {
					msg.setIsFirstChat(1);
				} else {
					msg.setIsFirstChat(0);
				}
				try {
					Map reqMap = new HashMap();
					reqMap.put("entity", chatEntity);
					if (chatEntity.getContentType() == 2) {
						File fbig = new File(chatEntity.getBigFilePath());
						File fsmall = new File(chatEntity.getSmallFilePath());
						// 连续上传3次
						InputStream bs = null;
						int time = 3;
						HashMap<String, String> headerParams = new HashMap<String, String>();
						String res = fsmall.getName() + "|" + fbig.getName();
						headerParams.put("res", res);
						headerParams.put("src", "101");
						while (true) {
							try {
								// Both pictures go in one zip stream with their local names in the
								// "res" header; the stream is closed after each attempt in
								// finally.
								bs = FileUtility.getZipInputStream(new File[] {fsmall,fbig});
								JSONObject ret = wsReq.uploadMultifiles(bs,headerParams);
								int donecode = ret.getInt("doneCode");
								if (donecode == 0) {
									// The reply's "uuids" holds small|big server names, which
									// replace the local paths in the content and drive the rename
									// in mHandler.
									String uuid=ret.getString("uuids");
									content=uuid;
									String[] uids = uuid.split("\\|");
									reqMap.put("newBigName", uids[1]);
									reqMap.put("newSmallName", uids[0]);
									Log.i("ChatActivity","uuid"+ uuid);
									break;
								}
								// A non-zero doneCode is turned into an exception so it uses the
								// same retry count as a thrown failure.
								throw new RuntimeException("doneCode :"+ donecode);
							} catch (Exception e) {
								time--;
								if (time <= 0)
									throw e;
							} finally {
								if (bs != null) {
									try {
										bs.close();
									} catch (IOException e) {
									}
									bs = null;
								}
							}
						}
					} else if (chatEntity.getContentType() == 1) {
						// The voice file is opened once before the loop; a missing file throws
						// FileNotFoundException out to the outer catch, which reports
						// INNER_MSG_RECORDER_FORRBIDEN.
						InputObject bs = FileUtility.getInputObject(chatEntity.getVoiceFilePath());
						// 连续上传3次
						int time = 3;
						HashMap<String, String> headerParams = new HashMap<String, String>();
						headerParams.put("_piv", "0");
						headerParams.put("restype", "1");
						headerParams.put("src", "101");
						while (true) {
							try {
								JSONObject ret = wsReq.uploadSinglefile(bs,headerParams);
								int donecode = ret.getInt("doneCode");
								if (donecode == 0) {
									reqMap.put("uuid", ret.getString("uuid"));
									content = ret.getString("uuid") + "|" + chatEntity.getVoiceLenth();
									break;
								}
								// On the third attempt a doneCode of 1000 also posts
								// INNER_MSG_RECORDER_FORRBIDEN without an entity, before the
								// failure is thrown.
								if (time == 1 && donecode == 1000) {
									Message errMsg = mHandler
											.obtainMessage(INNER_MSG_RECORDER_FORRBIDEN);
									mHandler.sendMessage(errMsg);
								}
								throw new RuntimeException("doneCode :" + donecode);
							} catch (Exception e) {
								time--;
								if (time <= 0)
									throw e;
							}
						}
					} else if (chatEntity.getContentType() == 3) {
						// 等待位置信息更新，若经过30秒未更新，返回默认位置信息0|0
						long timeOut = 30000; 
						long startTime = System.currentTimeMillis();
						content = "0|0";
						while (true) {
							// queryLocation cleared lastLocation before this thread started, and
							// onLocationChanged fills it in. Example: a fix arriving after 12 s is
							// sent; with no fix after 30 s the content stays "0|0" and is also put
							// under "content" in reqMap.
							if (lastLocation == null) { // 定位未获取到最新位置
								try {
									long curTime = System.currentTimeMillis();
									if (timeOut - (curTime - startTime) <= 0) {
										reqMap.put("content", content);
										break;
									}
									// lastLocation is checked again under the lock before waiting,
									// so a fix that arrives between the first check and wait() is
									// not missed; the wait lasts only the remaining timeout.
									synchronized (ChatActivity.this) {
										if (lastLocation == null) {
											ChatActivity.this.wait(timeOut
													- (curTime - startTime));
										}
									}
								} catch (Exception e) {
									continue;
								}
							} else {
								// A fix with a zero coordinate is sent as "0|0"; otherwise the
								// content is longitude|latitude.
								if (lastLocation.getLatitude() != 0
										&& lastLocation.getLongitude() != 0) {
									content = lastLocation.getLongitude() + "|"
											+ lastLocation.getLatitude();
								} else {
									content = "0|0";
								}
								reqMap.put("content", content);
								break;
							}
						}
					} else if (chatEntity.getContentType() == 0) { // 文本消息主要是utt8编码
						// Text goes out converted by UserHelper.UTF2Unicode; the stored local
						// content is left unchanged.
						content = UserHelper.UTF2Unicode(content);
					} else if (chatEntity.getContentType() == 4) {
						content = UserHelper.UTF2Unicode(content);
					} else if (chatEntity.getContentType() == 5) { // 视频
						File imageFile = new File(chatEntity.getVideoPicPath());
						File videoFile = new File(chatEntity.getVideoPath());
						try {
							String videoZipPath = FileUtility.getZipPath(new File[]{imageFile,videoFile});
							WSRequest wsReq = (WSRequest) ApplicationContext.getBean("wsRequest");
							HashMap<String, String> headerParams = new HashMap<String, String>();
							headerParams.put("res", imageFile.getName() + "|"+ videoFile.getName());
							headerParams.put("src", "101");
							// The zip of cover picture and video is uploaded in one request; the
							// reply's "uuids" becomes the content and is passed on for the rename
							// in mHandler.
							JSONObject result = wsReq.uploadMultifiles(videoZipPath, headerParams, new ProgressListener() {
								@Override
								public void progress(int progress) {
									
								}
							});
							LogUtil.info("ChatActivity", result.toString());
							int doneCode = JSONHelper.getInt(result,"doneCode");
							if (doneCode != 0) { 
								throw new RuntimeException("doneCode :" + doneCode);
							}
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
					} else if(chatEntity.getContentType() == 8) {	//红包UUID|RedPacketId|content
						// Only the third "|" field, the message text, is converted, and only when
						// the content is not blank and holds a "|".
						if (StringUtility.isNotBlank(content) && content.contains("|")) {
							String[] split = content.split("\\|");
							split[2] = UserHelper.UTF2Unicode(split[2]);
							content = split[0] + "|" + split[1] + "|"+ split[2];
						}
					}
					msg.setContent(content);
					// The reply reaches mHandler as Command.ID_sendMessage with reqMap as msg.obj.
					imReq.sendMessage(chatEntity.getSeq(), msg, new AsynRequest(mHandler, reqMap));
					// 如果服务端10秒内没有返回结果,将消息标记为未发送成功
					mHandler.postDelayed(new Runnable() {
						public void run() {
							Log.i("ChatActivity", "STATUS_SENT_FAILD");
							dbUmAdapter.open();
							boolean ret = dbUmAdapter
									.checkMessageSendStatus(chatEntity.getId());
							dbUmAdapter.close();

							if (ret) {
								chatEntity.setStatus(5);
								chatAdapter.notifyDataSetChanged();
							}
						}
					}, 10 * 1000);
				} catch (Exception e) {
					// FileNotFoundException is reported as a recorder failure with the entity
					// attached; every other exception as a plain send error.
					if (e instanceof FileNotFoundException) {
						Log.e("ChatActivity", "INNER_MSG_RECORDER_FORRBIDEN");
						Message msgForr = mHandler.obtainMessage(INNER_MSG_RECORDER_FORRBIDEN, chatEntity);
						mHandler.sendMessage(msgForr);
					} else {
						Log.e("ChatActivity", "INNER_MSG_SEND_ERROR");
						Message errMsg = mHandler.obtainMessage(INNER_MSG_SEND_ERROR, chatEntity);
						mHandler.sendMessage(errMsg);
					}
				}
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back with no repeat and the emoji panel open only hides the panel and consumes the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)
				&& (expressionlayout.getVisibility() == View.VISIBLE)) {
			expressionlayout.setVisibility(View.GONE);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The gallery picker comes back through a new intent with "from" 5 and a "files" list;
		// only the first path is used.
		if (intent != null && intent.getIntExtra("from", -1) == 5) { // Tag用于判断Activity来源
			Bundle bundle = intent.getExtras();
			if ((bundle == null) || (bundle.getStringArrayList("files") == null))
				return;
			List<String> photosList = bundle.getStringArrayList("files");
			if (photosList == null || photosList.isEmpty())
				return;
			String path = photosList.get(0);
			Uri uri = Uri.parse("file://" + path);
			Intent result = new Intent();
			result.setData(uri);
			onActivityResult(Constants.REQUEST_IMAGE_ACTIVITY, RESULT_OK, result);
			LogUtil.debug("ChatActivity", "onActivityResult running");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Camera and gallery both lead to ChatPicPreviewActivity; its RESULT_OK comes back as
		// REQUEST_IMAGE_PREVIEW.
		if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY || requestCode == Constants.REQUEST_IMAGE_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				String path = null;
				if (requestCode == Constants.REQUEST_IMAGE_ACTIVITY) {
					Uri uri = intent.getData();
					LogUtil.debug("ChatActivity", "onActivityResult uri === "
							+ uri);
					if (uri != null) {
						path = uri.getPath();
					} else {
						Log.d("ChatActivity", "无法获取图片");
					}
				} else if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY) {
					path = camaraImagFilePath;
				}

				LogUtil.debug("ChatActivity", "onActivityResult path === "
						+ path);
				if (path != null) {
					Intent intent_target = new Intent(ChatActivity.this,
							ChatPicPreviewActivity.class);
					intent_target.putExtra("path", path);
					startActivityForResult(intent_target, Constants.REQUEST_IMAGE_PREVIEW);
				}
			}
		} else if (requestCode == Constants.REQUEST_IMAGE_PREVIEW) {
			if (resultCode == RESULT_OK) {
				// The previewed image is scaled into a small and a big copy, sent as type 2 with
				// content small|big.
				String path = intent.getStringExtra("imagepath");
				String small = ImageUtils.generateScaleImageToSD(path,
						Constants.PIC_SMALL_SIZE);
				String big = ImageUtils.generateScaleImageToSD(path,
						Constants.PIC_BIG_SIZE);
				send(2, small + '|' + big);
			}
		} else if (requestCode == Constants.REQUEST_MAP_PREVIEW) {
			if (resultCode == RESULT_OK) {
				// Null content is fine here: sendMessage waits for a fresh fix and sets the
				// location content itself.
				send(3, null);
			}
		} else if (requestCode == 1032) {// 视频
			if (resultCode == RESULT_OK) {
				String videoPicPath = intent.getStringExtra("imagePath");
				String videoPath = intent.getStringExtra("videoPath");
				LogUtil.info("ChatActivity", "videoPicPath = " + videoPicPath
						+ " videoPath =" + videoPath);
				// Video content is cover picture path|video path, which sendMessage zips and
				// uploads.
				send(5, videoPicPath + "|" + videoPath);
			}
		} else if (requestCode == 1033) {
			if (resultCode == RESULT_OK) {
				String redpacket = intent.getStringExtra("redpacket");
				LogUtil.info("ChatActivity","redpacket = " + redpacket);
				send(8, redpacket);
			}
		}
	}

	// 获取最新的定位
	private void queryLocation() {
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
		}
		// Clearing lastLocation makes the sendMessage worker wait for a new fix instead of using
		// an old one.
		lastLocation = null;
		Criteria cri = new Criteria();
		cri.setAccuracy(Criteria.ACCURACY_COARSE);
		cri.setAltitudeRequired(false);
		cri.setBearingRequired(false);
		cri.setCostAllowed(false);
		String bestProvider = locationManager.getBestProvider(cri, true);
		// Coarse accuracy with no cost; updates every 60 s or 10 m until the first fix removes
		// them.
		locationManager
				.requestLocationData(bestProvider, 1000 * 60, 10, this);
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// One fix is enough: updates stop, then lastLocation is set and waiting threads woken
		// under the activity lock that sendMessage waits on.
		locationManager.removeUpdates(this);
		synchronized (this) {
			lastLocation = location;
			notifyAll();
		}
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
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The listener is registered only between onResume and onPause, so routing changes only
		// while the screen is resumed.
		f_proximiny = event.values[0];
		// A reading equal to the sensor's maximum range selects MODE_NORMAL, and any nearer
		// reading selects MODE_IN_CALL. The speakerphone is on only in MODE_NORMAL.
		if (f_proximiny == mProximiny.getMaximumRange()) {
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		} else {
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// With an empty list the cursor is -1 and queryMessageBefore gets that value as its time.
		long time = -1;
		if (chatList.size() > 0) {
			time = chatList.get(0).getLtime();
		}
		LogUtil.info("ChatActivity", "time = " + time);
		dbUmAdapter.open();
		List<ChatEntity> entitys = dbUmAdapter.queryMessageBefore(tuserid, time,
				PAGE_SIZE);
		dbUmAdapter.close();
		for (int i = 0; i < entitys.size(); i++) {
			LogUtil.info("ChatActivity",
					"i = " + i + " = " + entitys.get(i).toString());
		}

		// Keeps currPlayPos on the same entity after older rows go in front. Example: playing at
		// index 3 with 10 rows loaded gives 13.
		if (currPlayPos != -1) {
			currPlayPos += entitys.size();
		}

		// The list is changed in mHandler's INNER_MSG_LOAD_MORE branch, which also closes the
		// refresh header.
		Message msg = mHandler.obtainMessage(INNER_MSG_LOAD_MORE, entitys);
		mHandler.sendMessage(msg);
	}

}
