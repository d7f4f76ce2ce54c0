/*
 * Runs a club group chat screen on top of a local message database and a club messaging service.
 * On creation it loads stored rows into chatList, which ChatAdapter draws. Pull-to-refresh adds
 * older pages of PAGE_SIZE rows at the head, and onResume appends rows newer than the last one
 * shown. send() first writes each outgoing text, voice, image or location message with status 3
 * and appends it, then sendMessage uploads any media on a worker thread and posts the request.
 * Results come back on mHandler, which sets status 4 or 5, updates the row and redraws. Keyboard,
 * emoji and tool panels are switched through delayed runnables on panelHandler, and the proximity
 * sensor moves voice playback between speaker and earpiece.
 */
package cn.altanor.view.club;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.AsynRequest;
import cn.altanor.common.Constants;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.DateUtility;
import cn.altanor.common.util.ExpressionUtil;
import cn.altanor.common.util.FileUtility;
import cn.altanor.common.util.ImageLoaderUtil;
import cn.altanor.common.util.ImageUtils;
import cn.altanor.common.util.InputObject;
import cn.altanor.common.util.KeyBoardUtils;
import cn.altanor.common.util.StringUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.common.util.UserHelper;
import cn.altanor.common.util.VoiceMsgRecord;
import cn.altanor.db.ClubChatGroupAdapter;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.entity.ChatEntity;
import cn.altanor.entity.UserInfo;
import cn.altanor.entity.UserMessage;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.ClubRequest;
import cn.altanor.net.request.IMRequest;
import cn.altanor.net.request.WSRequest;
import cn.altanor.view.BaseActivity;
import cn.altanor.view.ChatPicPreviewActivity;
import cn.altanor.view.ImageViewerActivity;
import cn.altanor.view.MapPreviewActivity;
import cn.altanor.view.MapViewActivity;
import cn.altanor.view.component.Expression.ExpressionLayout;
import cn.altanor.view.component.Expression.MsgEmojiModle;
import cn.altanor.view.component.PullToRefresh;
import cn.altanor.view.myview.UserSpaceActivity;
import cn.tornenia.party.R;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Activity that owns the chat list and its adapters, handles pull-to-refresh through onUpdate, and
 * receives one-shot location fixes and proximity readings through the listener interfaces it
 * implements.
 */
public class ClubGroupChatActivity extends BaseActivity implements
		PullToRefresh.UpdateHandle, AMapLocationListener, SensorEventListener {
	private final String Tag = "ClubGroupChatActivity";

	/**
	 * Codes for messages this class posts to mHandler itself. They start at 100 and count up, so
	 * they stay apart from the service result codes 10409 and 10410 handled in the same switch.
	 */
	private static final int INNER_MSG_LOAD_MORE = 100;
	private static final int INNER_MSG_SEND_ERROR = INNER_MSG_LOAD_MORE + 1;
	private static final int INNER_MSG_LOCATION = INNER_MSG_SEND_ERROR + 1;
	private static final int INNER_MSG_RECORDER_FORRBIDEN = INNER_MSG_LOCATION + 1;

	/**
	 * Number of rows onUpdate asks for per page. A page that comes back shorter than this tells
	 * the handler that no older rows are left.
	 */
	private static final int PAGE_SIZE = 10;
	private UserInfo selfInfo;

	/**
	 * Row id of the bubble whose context menu was opened last. MenuLis sets it, and
	 * onContextItemSelected reads it because the menu item itself carries no row.
	 */
	private long selectedChatEntityId;
	private UserInfoAdapter userAdapter;
	private ClubChatGroupAdapter mClubChatAdapter;
	private Button sendSwitchButton = null;
	private Button btnBackToTextInput = null;

	private EditText contentEditText = null;
	private ListView chatListView = null;
	private List<ChatEntity> chatList = null;
	private ChatAdapter chatAdapter = null;
	private ChatToolAdapter chatToolAdapter = null;
	private View btnAddMenu = null;
	private Button btnVoice = null;

	private PopupWindow addMenuPopup = null;

	private Dialog recodingWindow = null;
	private ImageView recodingImageView = null;
	private View btnAddmenu2 = null;
	private GridView chat_tool_grid = null;
	private Handler refreshHandler = null;

	private View expressionlayout = null;

	/**
	 * Absolute path of the temp file handed to the camera. The camera result carries no path, so
	 * onActivityResult reads it back for request 1002.
	 */
	private String camaraImagFilePath = null;
	/**
	 * File name of the recording in progress: a random UUID without dashes, e.g. 32 lowercase hex
	 * characters. It becomes the first half of the voice content "uuid|seconds".
	 */
	private String audioUUID = null;

	/**
	 * One player shared by every voice bubble. Starting a new clip resets it, and onDestroy
	 * releases it.
	 */
	private MediaPlayer mp = new MediaPlayer();

	/**
	 * Voice uuid currently loaded in mp. A blank or null value means nothing is playing. The
	 * bubble click handler compares against it to decide between pause/resume and starting a new
	 * clip.
	 */
	private String playingUuid = "";
	/**
	 * Animation of the bubble that is playing. It is stopped and rewound to frame 0 when playback
	 * ends, is paused or is replaced.
	 */
	private AnimationDrawable audioAni;
	/**
	 * Set once a page comes back shorter than PAGE_SIZE. After that, onUpdate skips the database
	 * and posts an empty page so the refresh still ends.
	 */
	private boolean isAllLoaded = false;
	private long muserId;
	private long mclubId;

	private String mclubName;

	private PullToRefresh refresh;

	// Location
	private LocationManagerProxy locationManager = null;
	/**
	 * Latest fix stored by onLocationChanged(AMapLocation). queryLocation clears it before each
	 * location send, and the send thread polls it until it is set again.
	 */
	private Location lastLocation = null;
	/**
	 * Static and public, so other classes can read it without a reference to this activity.
	 * onCreate sets it to the signed-in user's id.
	 */
	public static long activeBuddyId;
	private boolean isTyping = false;
	private AudioManager audioManager;
	private SensorManager mSensorManager;// 实例化传感器的管理者
	private Sensor mProximiny;// 创建一个距离传感器
	/**
	 * Compared with the sensor's maximum range in onSensorChanged to choose between speaker and
	 * earpiece.
	 */
	private float f_proximiny;// 记录距离传感器的值
	private VoiceMsgRecord voiceRecord = null;
	/**
	 * Request helpers looked up by bean name: uploads go through wsReq, club chat calls through
	 * mclubReq, and typing state through imReq.
	 */
	private WSRequest wsReq = (WSRequest) ApplicationContext
			.getBean("wsRequest");
	private ClubRequest mclubReq = (ClubRequest) ApplicationContext
			.getBean("clubRequest");
	private IMRequest imReq = (IMRequest) ApplicationContext
			.getBean("imRequest");

	/**
	 * Holds the delayed panel and keyboard toggles. Every input button first calls
	 * removeCallbacksAndMessages(null), so a toggle queued by an earlier tap cannot fire after a
	 * newer one.
	 */
	private Handler panelHandler = new Handler();

	/**
	 * Main-thread handler. It receives the service results (10410 send result, 10409 join result)
	 * and the inner messages posted from the send thread, so list and database updates from
	 * background work all happen here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// 10410: 俱乐部群聊消息发送结果
			if (msg.what == 10410) {
				Log.i("ID_sendMessageInClub", "10410");
				Map reqMap;
				int doneCode = msg.arg1;
				// On success, msg.obj is the map that sendMessage passed inside its AsynRequest:
				// the entity plus any names the server assigned. Each branch stores the final
				// content in the database with finishSendMessage. Image and voice branches also
				// rename the local files to the server names, so later lookups from the content
				// find them.
				if (doneCode == Constants.DONECODE_SUCCESS) {
					reqMap = (Map) msg.obj;
					ChatEntity entity = (ChatEntity) reqMap.get("entity");
					// 内容类型：0 文本，1 语音，2 图片，3 位置
					if (entity.getContentType() == 0) {

						mClubChatAdapter.open();
						mClubChatAdapter.finishSendMessage(entity.getId());
						mClubChatAdapter.close();
					} else if (entity.getContentType() == 2) {
						// The server names come from the "small|big" uuids string split in
						// sendMessage. For example, "s1|b1" renames the small file to s1 and the
						// big one to b1, and the content becomes "s1|b1".
						String small = (String) reqMap.get("newSmallName");
						String big = (String) reqMap.get("newBigName");
						FileUtility.renameFile(
								entity.getSmallFilePath(),
								FileUtility.getLocalMsgImagePath()
										.getAbsolutePath()
										+ File.separator + small);
						FileUtility.renameFile(
								entity.getBigFilePath(),
								FileUtility.getLocalMsgImagePath()
										.getAbsolutePath()
										+ File.separator + big);

						entity.setContent(small + '|' + big);

						mClubChatAdapter.open();
						mClubChatAdapter.finishSendMessage(
								entity.getId(), small + '|' + big);
						mClubChatAdapter.close();
					} else if (entity.getContentType() == 1) {
						// The recording file is renamed to the server uuid and the content becomes
						// "uuid|seconds", e.g. "ab12|7" for a seven-second clip.
						String uuid = (String) reqMap.get("uuid");
						FileUtility.renameFile(entity.getVoiceFilePath(),
								FileUtility.getLocalMsgVoicePath()
										+ File.separator + uuid);

						entity.setContent(uuid + "|" + entity.getVoiceLenth());

						mClubChatAdapter.open();
						mClubChatAdapter.finishSendMessage(
								entity.getId(), entity.getContent());
						mClubChatAdapter.close();
					} else if (entity.getContentType() == 3) {
						String content = (String) reqMap.get("content");
						entity.setContent(content);

						mClubChatAdapter.open();
						mClubChatAdapter.finishSendMessage(entity.getId(),
								content);
						mClubChatAdapter.close();
					}
					// 4: 发送成功
					entity.setStatus(4);
					// The in-memory status is set after the database call, and the redraw then
					// hides the spinner for this row.
					chatAdapter.notifyDataSetChanged();
				} else {
					// Any other done code marks the row failed (status 5) in memory and in the
					// database. That status shows the error icon and adds the resend item to the
					// context menu.
					ChatEntity entity = (ChatEntity) ((Map) msg.obj)
							.get("entity");
					// 5: 发送失败
					entity.setStatus(5);

					mClubChatAdapter.open();
					mClubChatAdapter.updateMessageStatus(entity.getId(), 5);
					mClubChatAdapter.close();
					chatAdapter.notifyDataSetChanged();
				}
			} else if (msg.what == 10409) {
				// 10409: 加入俱乐部群聊结果
				Log.i("ID_joinClubChat", "10409");
			} else if (msg.what == INNER_MSG_LOAD_MORE) {
				// Each row is inserted at the head in turn. A page returned newest-first, e.g. ids
				// 9, 8, 7, therefore ends up as 7, 8, 9 above the rows already shown.
				List<ChatEntity> entitys = (List<ChatEntity>) msg.obj;
				for (ChatEntity item : entitys) {
					chatList.add(0, item);
				}
				chatAdapter.notifyDataSetChanged();

				// Selecting the last inserted row keeps the view at the seam between the new page
				// and the old top, instead of jumping to the start of the list.
				int pageCount = entitys.size();
				if (pageCount > 0) {
					chatListView.setSelection(pageCount - 1);
				}
				// A short page, including the empty page posted once everything is loaded, marks
				// the history as exhausted. Either way the refresh indicator is closed.
				if (pageCount < PAGE_SIZE)
					isAllLoaded = true;
				refresh.endUpdate();
			} else if (msg.what == INNER_MSG_SEND_ERROR) {
				// Posted from the catch block of the send thread, for example after the third
				// failed upload or a location timeout, so the failure is recorded on the main
				// thread.
				ChatEntity chatEntity = (ChatEntity) msg.obj;
				chatEntity.setStatus(5);

				mClubChatAdapter.open();
				mClubChatAdapter.updateMessageStatus(chatEntity.getId(), 5);
				mClubChatAdapter.close();
				chatAdapter.notifyDataSetChanged();
			} else if (msg.what == INNER_MSG_RECORDER_FORRBIDEN) {
				// Posted by the voice upload loop only on its last attempt, when the server
				// answers with done code 1000.
				UIHelper.showToast(ClubGroupChatActivity.this,
						R.string.recorder_disabled);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onClubGroupChatNotification(int unReadMsgCount, long clubid,
			long rowid) {
		// Called with the row id of a newly stored group message. The row is read back from the
		// database, appended at the bottom and scrolled into view.
		mClubChatAdapter.open();
		ChatEntity entity = mClubChatAdapter.getChatEntity(rowid);
		mClubChatAdapter.close();
		Log.i(Tag, "rowid = " + rowid + " Shead = " + entity.getShead());
		chatList.add(entity);
		chatAdapter.notifyDataSetChanged();
		chatListView.setSelection(chatList.size() - 1);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Item ids match those added in MenuLis: 0 delete, 1 copy or save image, 2 resend. Each
		// acts on selectedChatEntityId.
		boolean del_success = false;
		if (item.getItemId() == 0) {
			mClubChatAdapter.open();
			del_success = mClubChatAdapter
					.deleteMessage(selectedChatEntityId);
			mClubChatAdapter.close();

			// The row leaves chatList only after the database delete succeeds. The loop breaks
			// right after remove, so iteration does not continue over the changed list.
			if (del_success) {
				for (ChatEntity entity : chatList) {
					if (entity.getId() == selectedChatEntityId) {
						chatList.remove(entity);
						break;
					}
				}
			}
			chatAdapter.notifyDataSetChanged();
		} else if (item.getItemId() == 1) {

			mClubChatAdapter.open();
			ChatEntity chatEntity = mClubChatAdapter
					.getChatEntity(selectedChatEntityId);
			mClubChatAdapter.close();

			// Copy and save share item id 1, so the menu title tells them apart.
			if (item.getTitle().equals(getString(R.string.opt_save_image))) {
				String turl = chatEntity.getSmallFilePath();
				// The small image file is copied into the system gallery under a name taken from
				// the current time.
				FileUtility.saveFileToSystemGallery(turl, this, SysInfo
						.getCurrentTime() + "");
			} else if (item.getTitle().equals(getString(R.string.opt_copy))) {

				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(chatEntity.getContent());
			}
		} else if (item.getItemId() == 2) {

			resend(selectedChatEntityId);

		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title bar is removed before setContentView, because window features must be
		// requested before content is set.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_groupchat_insameclub);

		userAdapter = new UserInfoAdapter(this);

		Bundle bundle = getIntent().getExtras();
		mclubId = bundle.getLong("clubid");
		mclubName = bundle.getString("clubname");
		muserId = SysInfo.getUserid();
		// The club id and name must be present in the intent extras. The bundle is read without a
		// null check.
		activeBuddyId = muserId;
		aq.id(R.id.view_head_chat).text(mclubName);

		audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
		mSensorManager = (SensorManager) getSystemService(Service.SENSOR_SERVICE);// 实例化传感器的管理者
		mProximiny = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);// 创建一个距离传感器
		// Playback starts on the speaker in normal mode. onSensorChanged switches to the earpiece
		// when something is near.
		audioManager.setSpeakerphoneOn(true);
		audioManager.setMode(AudioManager.MODE_NORMAL);

		userAdapter.open();
		selfInfo = userAdapter.getUserInfoById(SysInfo.getUserid());
		userAdapter.close();

		contentEditText = (EditText) this.findViewById(R.id.et_content);
		sendSwitchButton = (Button) this.findViewById(R.id.btn_send_or_switch);
		chat_tool_grid = (GridView) this.findViewById(R.id.add_chat_tool);
		chatToolAdapter = new ChatToolAdapter(this, R.layout.chat_cell);
		chat_tool_grid.setAdapter(chatToolAdapter);
		refresh = (PullToRefresh) aq.id(R.id.chatListWrap).getView();
		refresh.setUpdateHandle(this);
		chatListView = (ListView) this.findViewById(R.id.listview);
		btnAddMenu = (View) findViewById(R.id.btn_add_menu);
		btnBackToTextInput = (Button) this
				.findViewById(R.id.btn_back_to_txt_input);
		btnAddmenu2 = (View) this.findViewById(R.id.btn_add_menu2);
		btnVoice = (Button) this.findViewById(R.id.btn_voice);
		expressionlayout = (View) findViewById(R.id.expressionlayout);
		// A linked list, because load-more inserts at the head once per row.
		chatList = new LinkedList<ChatEntity>();
		chatAdapter = new ChatAdapter(this, chatList);
		chatListView.setAdapter(chatAdapter);
		// Typed text is capped at 300 characters.
		contentEditText
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(300) });
		
		contentEditText.clearFocus();

		mClubChatAdapter = new ClubChatGroupAdapter(this);

		mClubChatAdapter.open();
		// First page: rows stored before now, passed in milliseconds (seconds times 1000). The
		// result is reversed into oldest-first order so the newest row sits at the bottom.
		List<ChatEntity> firstPage = mClubChatAdapter.queryMessageBefore(
				muserId, SysInfo.getCurrentTime() * 1000L);
		Collections.reverse(firstPage);
		chatList.clear();
		chatList.addAll(firstPage);

		mClubChatAdapter.close();

		if (chatList.size() > 0) {
			chatListView.setSelection(chatList.size() - 1);
		}
		chatAdapter.notifyDataSetChanged();

		// The unread count is read first, and then the rows are marked read in the database, so
		// the count shown is the one from before this visit.
		int unreadCount = mClubChatAdapter.queryUnReadMessage(mclubId);
		mClubChatAdapter.updateUnReadMessage(mclubId); // 数据库中更新状态

		// With unread rows, the jump button shows the formatted count. Without any, the separator
		// row (content type 12) is removed at once.
		if (unreadCount != 0) {
			aq.id(R.id.btn_groupchat_unread).visible();
			String strCount = String.format(
					getString(R.string.lb_gropchat_unread_count), unreadCount);
			aq.id(R.id.unread_count).text(strCount);
		} else {
			aq.id(R.id.btn_groupchat_unread).invisible();
			deleteUnreadSeperateLine();
		}

		aq.id(R.id.btn_groupchat_unread).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps to the separator. When none is present, findToSelection returns the list
				// size, one past the last row.
				int id = findToSelection();
				Log.i(Tag, " id = " + id);
				chatListView.setSelection(id);
				aq.id(R.id.btn_groupchat_unread).gone();
			}
		});
		mp.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Clearing playingUuid here means the next tap on the same bubble starts the clip
				// from the beginning, instead of trying to resume it.
				playingUuid = null;
				if (audioAni != null) {
					audioAni.stop();
					audioAni.selectDrawable(0);
				}
				Log.i(Tag, " mp  stoped ");
			}
		});

		aq.id(R.id.view_head_chat_back).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving also removes the unread separator and closes the keyboard, then opens
				// the club user list screen.
				finish();
				deleteUnreadSeperateLine();
				KeyBoardUtils
						.closeKeybord(contentEditText, ClubGroupChatActivity.this);

				Intent intent =  new Intent(new Intent(ClubGroupChatActivity.this , ClubUserListActivity.class));
        		startActivity(intent);
			}
		});

		chat_tool_grid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long arg3) {
				// Cell positions map to actions: 0 picks from the gallery (request 1001), 1 takes
				// a photo (1002), 2 previews the location (1010). Positions 3 to 5 fall to default
				// and do nothing.
				chat_tool_grid.setVisibility(View.GONE);
				switch (pos) {
				case 0:
					// 相册
					Intent innerIntent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

					innerIntent.setType("image/*");
					innerIntent.putExtra("return-data", true);
					Intent wrapperIntent = Intent.createChooser(innerIntent,
							null);
					startActivityForResult(wrapperIntent, 1001);
					break;
				case 1:
					// 相机
					Intent i = new Intent(
							android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

					File imagePath = FileUtility.getLocalMsgImagePath();
					File camaraImagFile;// 定义文件名称
					try {
						// The temp file is named after the current milliseconds in the message
						// image folder. If it cannot be created, the camera is not started and
						// camaraImagFilePath keeps its old value.
						camaraImagFile = File.createTempFile(System
								.currentTimeMillis() + "", ".jpg", imagePath);

						camaraImagFilePath = camaraImagFile.getAbsolutePath();
						Uri tmpuri = Uri.fromFile(camaraImagFile);

						i.putExtra(MediaStore.EXTRA_OUTPUT, tmpuri);
						startActivityForResult(i, 1002);
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 2:
					Intent intent = new Intent(ClubGroupChatActivity.this,
							MapPreviewActivity.class);
					// When no fix was taken in this screen, the last location known to SysInfo is
					// used. It must not be null here.
					if (lastLocation == null) {
						lastLocation = SysInfo.getLastLocation();
					}
					intent.putExtra("lng", lastLocation.getLatitude());
					intent.putExtra("lat", lastLocation.getLongitude());
					startActivityForResult(intent, 1010);
					break;
				default:
					break;
				}
			}

		});

		sendSwitchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches to voice input: hides the text row and both panels, cancels any queued
				// toggle, and closes the keyboard if it looks open.
				aq.id(R.id.txt_input_bottom).gone();
				aq.id(R.id.media_input_bottom).visible();
				chat_tool_grid
						.setVisibility(ClubGroupChatActivity.this.chat_tool_grid.GONE);
				expressionlayout.setVisibility(View.GONE);
				panelHandler.removeCallbacksAndMessages(null);
				if (isSoftInputShow()) {
					KeyBoardUtils
							.closeKeybord(contentEditText, ClubGroupChatActivity.this);
				}

			}
		});

		btnBackToTextInput.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back to text input: cancels queued toggles, shows the text row, hides the
				// panels, focuses the field and opens the keyboard.
				panelHandler.removeCallbacksAndMessages(null);
				aq.id(R.id.txt_input_bottom).visible();
				aq.id(R.id.media_input_bottom).gone();
				chat_tool_grid
						.setVisibility(ClubGroupChatActivity.this.chat_tool_grid.GONE);
				expressionlayout.setVisibility(View.GONE);
				contentEditText.requestFocus();
				KeyBoardUtils
						.openKeybord(contentEditText, ClubGroupChatActivity.this);
			}
		});
		
		contentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable txt) {
				// The add-menu button doubles as the send button. Its background shows the tool
				// icon when the field is empty and the send icon otherwise.
				if (txt.length() == 0) {
					isTyping = false;
					btnAddMenu
							.setBackgroundResource(R.drawable.bt_chat_msg_type);
				} else {
					btnAddMenu
							.setBackgroundResource(R.drawable.bt_chat_msg_send);
				}
			}
		});

		contentEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});
		contentEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(Tag, "contentEditText is  Clicked");
				panelHandler.removeCallbacksAndMessages(null);
				expressionlayout.setVisibility(View.GONE);
				aq.id(R.id.add_chat_tool).gone();
			}
		});

		btnAddMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				panelHandler.removeCallbacksAndMessages(null);
				// With text present the button sends. With an empty field it toggles the tool
				// grid.
				if (contentEditText.getText().length() != 0) {
					String content = contentEditText.getText().toString();
					// Text made only of blanks is not sent: the field is cleared and a toast asks
					// for content.
					if (content != null && !content.equals("") && !"".equals(StringUtility.replaceBlank(content))) {
						send(0, content);
						contentEditText.setText("");
						contentEditText.requestFocus();
						aq.id(R.id.txt_input_bottom).visible();
						aq.id(R.id.media_input_bottom).gone();
					} else {
						contentEditText.setText("");
						Toast.makeText(ClubGroupChatActivity.this, "请输入内容",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// Grid visible: hide it and reopen the keyboard after 500 ms. Grid hidden:
					// close the keyboard and show the grid 500 ms later, so the keyboard and panel
					// are not both on screen while the layout resizes.
					if (chat_tool_grid.getVisibility() == View.VISIBLE) {
						contentEditText.requestFocus();
						chat_tool_grid
								.setVisibility(ClubGroupChatActivity.this.chat_tool_grid.GONE);
						panelHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								KeyBoardUtils.openKeybord(
										contentEditText, ClubGroupChatActivity.this);
							}
						}, 500L);
					} else {
						expressionlayout.setVisibility(View.GONE);
						KeyBoardUtils
								.closeKeybord(contentEditText, ClubGroupChatActivity.this);
						panelHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								expressionlayout.setVisibility(View.GONE);
								chat_tool_grid
										.setVisibility(ClubGroupChatActivity.this.chat_tool_grid.VISIBLE);
							}
						}, 500L);
					}
				}
			}
		});

		btnAddmenu2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same grid toggle as the add-menu button when the field is empty, used from the
				// voice input row.
				panelHandler.removeCallbacksAndMessages(null);
				if (chat_tool_grid.getVisibility() == View.VISIBLE) {
					contentEditText.requestFocus();
					chat_tool_grid
							.setVisibility(ClubGroupChatActivity.this.chat_tool_grid.GONE);
					panelHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							KeyBoardUtils.openKeybord(
									contentEditText, ClubGroupChatActivity.this);
						}
					}, 500L);
				} else {
					expressionlayout.setVisibility(View.GONE);
					KeyBoardUtils
							.closeKeybord(contentEditText, ClubGroupChatActivity.this);
					panelHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							expressionlayout.setVisibility(View.GONE);
							chat_tool_grid
									.setVisibility(ClubGroupChatActivity.this.chat_tool_grid.VISIBLE);
						}
					}, 500L);
				}
			}
		});
		
		btnVoice.setOnTouchListener(new View.OnTouchListener() {			 
            @Override  
            public boolean onTouch(View view, MotionEvent event) {  
            	// The touch listener returns true for every event, so the button keeps getting the
            	// events after ACTION_DOWN and the ACTION_UP that stops recording.
            	panelHandler.removeCallbacksAndMessages(null);
            	if(event.getAction() == MotionEvent.ACTION_DOWN) {   
        			// Any playing voice clip is stopped before recording, and its animation
        			// reference is dropped.
        			if (!StringUtility.isBlank(playingUuid)) {
        				if (mp.isPlaying()) {
        					mp.stop();
        					audioAni.stop();
        					audioAni.selectDrawable(0);
        				}
        				playingUuid = null;
        				audioAni = null;

        			}
                	btnVoice.setBackgroundResource(R.drawable.bt_chat_speak_pressed);
                	audioUUID = UUID.randomUUID().toString().replaceAll("-", "").toLowerCase();;
            		String audioFilePath = FileUtility.getLocalMsgVoicePath().getAbsolutePath()
    								+ File.separator + audioUUID;
    				boolean isShow = true;  
    				try {  
    					// The recording dialog is shown only when startRecord did not throw. On
    					// failure a toast is shown instead.
    					voiceRecord.startRecord(audioFilePath);
    				} catch (Exception e) {  
    					e.printStackTrace();  
    					isShow = false;
    					UIHelper.showToast(ClubGroupChatActivity.this,
    							R.string.recorder_disabled); 
    				} finally{
    					if(isShow){
    						showVoiceDialog();  
    					}
    				}
    								
                }else if(event.getAction() == MotionEvent.ACTION_UP) {  
                	// On release, recording is stopped only while the recorder reports status 2.
                	// refreshHandler message 0 runs the same stop-and-send steps.
                	btnVoice.setBackgroundResource(R.drawable.bt_chat_speak_nor);
                	// 发送消息
    				if (2 == voiceRecord.getStatus()) {    		
    					voiceRecord.stopRecord();
    					
    					if (recodingWindow.isShowing())
    						recodingWindow.dismiss();
    					int recTime = voiceRecord.getRecordTime();
    					// Clips shorter than voiceRecord.MIX_TIME are not sent; a warning toast is
    					// shown instead. Longer ones are sent as "uuid|seconds".
    					if (recTime < voiceRecord.MIX_TIME) {
    						showWarnToast();
    						return true;
    					}
    					send(1, audioUUID + "|" + recTime);
    				}
                	
                }   
                
            return true;   
         }  
            
		});

		Button btExpress = (Button) this.findViewById(R.id.btn_add_expression);
		Button btExpress2 = (Button) this
				.findViewById(R.id.btn_add_expression2);

		btExpress2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emoji button of the voice row. It switches back to the text row when the
				// keyboard is closed, or waits 400 ms for the keyboard to close before showing the
				// panel. A second tap hides the panel and opens the keyboard.
				chat_tool_grid.setVisibility(View.GONE);
				if (expressionlayout.getVisibility() == View.GONE) {
					if (isSoftInputShow()) {
						KeyBoardUtils
								.closeKeybord(contentEditText, ClubGroupChatActivity.this);
						expressionlayout.postDelayed(new Runnable() {

									@Override
									public void run() {
										expressionlayout
												.setVisibility(View.VISIBLE);
									}
								}, 400L);
					} else {
						aq.id(R.id.txt_input_bottom).visible();
						aq.id(R.id.media_input_bottom).gone();
						expressionlayout.setVisibility(View.VISIBLE);
					}

				} else {
					expressionlayout.setVisibility(View.GONE);
					KeyBoardUtils.openKeybord(contentEditText, ClubGroupChatActivity.this);
				}
			}
		});

		btExpress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The second runnable line hides the tool grid again, in case it was opened during
				// the 400 ms wait.
				chat_tool_grid.setVisibility(View.GONE);// 隐藏扩展按钮

				if (expressionlayout.getVisibility() == View.GONE) {
					if (isSoftInputShow()) { // 软键盘是否显示？
						KeyBoardUtils
								.closeKeybord(contentEditText, ClubGroupChatActivity.this);
						// 延迟一段时间显示表情框，等待键盘自动收起
						expressionlayout.postDelayed(new Runnable() {
									@Override
									public void run() {
										chat_tool_grid.setVisibility(View.GONE);
										expressionlayout
												.setVisibility(View.VISIBLE);
									}
								}, 400L);
					} else { // 不显示键盘，立即显示表情框
						expressionlayout.setVisibility(View.VISIBLE);
					}
				} else {
					expressionlayout.setVisibility(View.GONE);
					KeyBoardUtils.openKeybord(contentEditText, ClubGroupChatActivity.this);
				}
			}
		});

		ExpressionLayout btn_select_expression = (ExpressionLayout) findViewById(R.id.btn_select_expression);
		btn_select_expression
				.setFaceOpreateListener(new ExpressionLayout.OnFaceOprateListener() {
					public void onFaceSelected(MsgEmojiModle emojiModle) {
						// The emoji drawable is decoded from its resource id and scaled to 35
						// before being wrapped in an ImageSpan. If decoding returns null, nothing
						// is appended.
						Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(), emojiModle.getId());
						if (bitmap != null) {
							bitmap = ImageUtils.getScaleBitMap(ClubGroupChatActivity.this, bitmap,
									35);
							ImageSpan imageSpan = new ImageSpan(
									ClubGroupChatActivity.this, bitmap);
							String str = emojiModle.getCharacter();
							int position = emojiModle.getIndex();
							SpannableString spannableString = new SpannableString(
									str);
							// The span covers the code text: 3 characters for the prefix plus one
							// or two digits. For example, index 7 covers 4 characters and index 12
							// covers 5, matching the f:nN pattern that ChatAdapter parses when
							// drawing text.
							int leng = 1;
							if (position > 9) {
								leng = 2; // 序号两位数它就两位
							}
							spannableString.setSpan(imageSpan, 0, leng + 3,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							
							contentEditText.append(spannableString);
						}
					}

					public void onFaceDeleted() {
						// Deleting after an emoji removes the whole span range, e.g. text "hi"
						// with an emoji at 2..6 deletes 2..6. Otherwise only the last character is
						// removed. An empty field is left unchanged.
						int len = contentEditText.getText().length();
						if (len != 0) {
							ImageSpan[] spans = contentEditText.getText()
									.getSpans(0, len, ImageSpan.class);
							boolean lastIsSpan = false;
							if (spans != null && spans.length > 0) {
								ImageSpan lastSpan = (ImageSpan) spans[spans.length - 1];
								int index = contentEditText.getText().getSpanEnd(
										lastSpan);
								if (index == len) {
									lastIsSpan = true;
								}
							}
							if (lastIsSpan) {
								int spanStart = contentEditText.getText().getSpanStart(
										spans[spans.length - 1]);
								contentEditText.getText().delete(spanStart, len);
							} else {
								contentEditText.getText().delete(len - 1, len);
							}
							return;
						}
					}
				});

		refreshHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Messages from VoiceMsgRecord: what 0 asks to stop and send the recording; what 1
				// carries the current level in arg1.
				switch (msg.what) {

				case 0:
					// Same steps as ACTION_UP on the voice button, so a recording that
					// VoiceMsgRecord ends by itself is still sent or rejected as too short.
					if (2 == voiceRecord.getStatus()) {
						voiceRecord.stopRecord();
						if (recodingWindow.isShowing())
							recodingWindow.dismiss();
						int recTime = voiceRecord.getRecordTime();
						if (recTime < voiceRecord.MIX_TIME) {
							showWarnToast();
							return;
						}
						send(1, audioUUID + "|" + recTime);
					}

					break;

				case 1:
					// The level picks the drawable named record_animate_ plus two digits, e.g.
					// level 7 gives record_animate_07, looked up by reflection on R.drawable. A
					// level with no matching drawable is logged and the image stays unchanged.
					int voiceValue = msg.arg1;
					String s = voiceValue < 10 ? "0" + voiceValue : voiceValue
							+ "";
					try {
						int resourceId = (Integer) R.drawable.class
								.getDeclaredField("record_animate_" + s)
								.get(null);
						recodingImageView.setImageResource(resourceId);
					} catch (Exception e) {
						Log.e("cn.altanor", "error when show status", e);
					}
					break;
				}

				super.handleMessage(msg);
			}
		};

		// The recorder reports to refreshHandler, so it is built after that handler. It must exist
		// before the first touch on the voice button.
		voiceRecord = new VoiceMsgRecord(refreshHandler);

		
		// Joins the club chat with status 1. The answer arrives as message 10409 and is only
		// logged.
		joinClubChat(1);
		initMediaPlayer();
	    
	    
	}
	
	/**
	 * Records one second of microphone input at 8 kHz AMR-NB to a file named "test" in the voice
	 * folder. A 1000 ms callback on mHandler stops and releases the recorder.
	 */
	private void initMediaPlayer() {    //录音前须要配置录音的格式（输出格式，解码方式，输出文件地址等等） 
	    final  MediaRecorder mMediaRecorder = new MediaRecorder();  
	    mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);  
	    mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);  
	    mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);  
	   
	    String audioFilePath = FileUtility.getLocalMsgVoicePath().getAbsolutePath()
								+ File.separator + "test";
	    mMediaRecorder.setOutputFile(audioFilePath);      
	    mMediaRecorder.setAudioSamplingRate(8000);
	    // If prepare fails, the recorder is released at once and start is skipped, so the delayed
	    // stop is never queued.
	    boolean ispermision = true;
        try {  
        		mMediaRecorder.prepare();
        } catch (IllegalStateException | IOException e1) {
				e1.printStackTrace();
				ispermision = false;
				mMediaRecorder.release();
		}finally{
			if(ispermision){
				mMediaRecorder.start();
				mHandler.postDelayed(new Runnable() {
					@Override
			        public void run() { 
						try {
							mMediaRecorder.stop();
						} finally {
							mMediaRecorder.release();
						}
			        }  
			    }, 1000); //延迟1秒后停止
			}
		} //需要先将其prepare()之后才可以调用start()
	}
	
	private void joinClubChat(int status) {

        try {
			// Result comes back on mHandler. A network failure only shows a toast.
			mclubReq.joinClubChat(mclubId, status, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
    }

	private void deleteUnreadSeperateLine() {
		// -2 from findToSelectionId means no separator row is loaded. Otherwise the row is removed
		// from the database, then from the list at the index found by findToSelection, which is
		// still valid because the list has not changed yet.
		long tid = findToSelectionId();
		Log.i(Tag, "tid = " + tid);
		if (tid != -2) {
			mClubChatAdapter.deleteMessage(tid);
			chatList.remove(findToSelection());
			chatAdapter.notifyDataSetChanged();
		}
	}

	// 未读分隔线（内容类型 12）的位置，没有时返回列表长度
	private int findToSelection() {
		// Example: a separator at index 3 of 5 rows returns 3; with no separator the result is 5.
		int tSelection = chatList.size();
		for (int i = 0; i < chatList.size(); i++) {
			if (chatList.get(i).getContentType() == 12) {
				tSelection = i;
				break;
			}
		}
		return tSelection;
	}

	// 未读分隔线的记录 id，没有时返回 -2
	private long findToSelectionId() {
		long tId = -2;
		for (int i = 0; i < chatList.size(); i++) {
			if (chatList.get(i).getContentType() == 12) {
				tId = chatList.get(i).getId();
				break;
			}
		}
		return tId;
	}

	private void showVoiceDialog() {
		// A new dialog is built for each recording. recodingImageView then points at its image,
		// which refreshHandler updates with the level drawables.
		recodingWindow = new Dialog(ClubGroupChatActivity.this,
				R.style.DialogStyle);
		recodingWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
		recodingWindow.setCanceledOnTouchOutside(false);
		recodingWindow.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		recodingWindow.setContentView(R.layout.chat_recording);
		recodingImageView = (ImageView) recodingWindow
				.findViewById(R.id.dialog_voice_img);
		recodingWindow.show();
	}

	private void showWarnToast() {
		// Builds a toast with a custom vertical layout, an icon over the message, because a plain
		// text toast cannot hold the image.
		Toast toast = new Toast(ClubGroupChatActivity.this);

		LinearLayout linearLayout = new LinearLayout(ClubGroupChatActivity.this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(20, 20, 20, 20);

		ImageView imageView = new ImageView(ClubGroupChatActivity.this);
		imageView.setImageResource(R.drawable.voice_to_short);

		TextView mTv = new TextView(ClubGroupChatActivity.this);
		mTv.setText(getString(R.string.errmsg_record_too_short));

		mTv.setTextAppearance(ClubGroupChatActivity.this,
				R.style.context_label_text_style);

		// 添加ImageView和TextView
		linearLayout.addView(imageView);
		linearLayout.addView(mTv);

		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundResource(R.drawable.bg_record);

		// 初始化toast
		toast.setView(linearLayout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
    protected void onPause() {
		super.onPause();
		// The sensor is registered only while the screen is resumed, so the audio route is not
		// switched while it is hidden.
		mSensorManager.unregisterListener(this);// 取消注册
		// 暂停当前的消息播放
		if (!StringUtility.isBlank(playingUuid)) {
			// A playing clip is stopped and playingUuid cleared, so the next tap starts it fresh.
			if (mp.isPlaying()) {
				mp.stop();
			}
			playingUuid = null;
		}
		try {
			// Typing state 0 is sent each time the screen pauses. A network failure only shows a
			// toast.
			imReq.sendTypingState(muserId, 0);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		// 当此Activity运行的时候，就注册监听器
		mSensorManager.registerListener(this, mProximiny,
				SensorManager.SENSOR_DELAY_NORMAL);
		
		// Rows stored after the time of the last shown row, for example ones received while
		// paused, are read, reversed to oldest-first and appended. With an empty list nothing is
		// queried.
		if(chatList.size() > 0){
			ChatEntity entity = chatList.get(chatList.size() - 1);
			mClubChatAdapter.open();
			List<ChatEntity> firstPage = mClubChatAdapter.queryMessageAfter(
					SysInfo.getUserid(), entity.getChatTime().getTime());
			Collections.reverse(firstPage);
			chatList.addAll(firstPage);
			Log.i(Tag, " resume size = " + chatList.size());
			mClubChatAdapter.close();
			chatAdapter.notifyDataSetChanged();
			if (firstPage.size() > 0) {
				// The scroll is posted so it runs after the list has laid out the new rows.
				chatListView.post(new Runnable() {

					@Override
					public void run() {
						chatListView.setSelection(chatList.size() - 1);
					}
				});
			}
		}
		
	}
	

	@Override
	protected void onDestroy() {
		// Location updates are removed only if a location request was ever made. The player is
		// released here and cannot be used afterwards.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		mp.release();
		super.onDestroy();
	}

	// 重新发送指定的消息
	private void resend(long entityId) {
		// The row goes back to status 3 in the database and in the list, so the spinner shows
		// again before the upload restarts.
		mClubChatAdapter.open();
		// 3: 发送中
		int status = 3;
		mClubChatAdapter.updateMessageStatus(entityId, status);
		mClubChatAdapter.close();

		ChatEntity chatEntityInView = null;
		for (ChatEntity entity : chatList) {
			if (entity.getId() == entityId) {
				chatEntityInView = entity;
				chatEntityInView.setStatus(status);
				break;
			}
		}

		chatAdapter.notifyDataSetChanged();

		sendMessage(chatEntityInView);
	}

	// 发送消息
	private void send(int type, String content) {

		// Content depends on type: raw text for 0, "uuid|seconds" for 1, "smallPath|bigPath" for
		// 2, and null for 3 until sendMessage fills in the location.
		final ChatEntity chatEntity = new ChatEntity();
		chatEntity.setClubid(mclubId);
		chatEntity.setUsername(selfInfo.getUsername());
		chatEntity.setTargetUserId(SysInfo.getUserid());
		chatEntity.setShead(selfInfo.getShead());
		chatEntity.setSex(selfInfo.getSex());
		chatEntity.setContent(content);
		chatEntity.setContentType(type);
		chatEntity.setChatTime(new Date(SysInfo.getCurrentTime() * 1000L));
		chatEntity.setComeMsg(false);
		// The time is in milliseconds from SysInfo's seconds. sendMessage divides it by 1000 again
		// for the request.
		chatEntity.setStatus(3);

		mClubChatAdapter.open();
		// The database row id becomes the entity id, and mHandler uses it to update this row when
		// the result arrives.
		long rowid = mClubChatAdapter.createMessage(chatEntity);
		chatEntity.setId(rowid);
		mClubChatAdapter.close();

		chatList.add(chatEntity);
		chatAdapter.notifyDataSetChanged();
		// The scroll waits 100 ms so the adapter has redrawn with the new row.
		chatListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				chatListView.setSelection(chatAdapter.getCount());
			}
		}, 100L);

		sendMessage(chatEntity);
	}

	private boolean isSoftInputShow() {

		// Treats the keyboard as open when the screen height exceeds the list height by more than
		// 300 px. For example, a 1920 px screen with a 1500 px list gives 420, so the keyboard
		// counts as open.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		Log.i("cn.altanor", heightPixels + "dd");
		return heightPixels - chatListView.getHeight() > 300;
	}

	private void sendMessage(final ChatEntity chatEntity) {
		// A location message starts a fresh fix request on the main thread before the worker
		// thread begins waiting for lastLocation.
		if (chatEntity.getContentType() == 3) {
			queryLocation();
		}

		// The network work runs on a new thread. Every outcome goes back through mHandler: the
		// service reply as 10410 carrying reqMap, or INNER_MSG_SEND_ERROR from the catch block.
		new Thread(new Runnable() {
			public void run() {
				String content = chatEntity.getContent();
				try {
					Map reqMap = new HashMap();

					reqMap.put("entity", chatEntity);

					UserMessage msg = new UserMessage();
					msg.setTuserid(SysInfo.getUserid());
					msg.setType(chatEntity.getContentType());
					msg.setTime(chatEntity.getChatTime().getTime());
					msg.setUsername(selfInfo.getUsername());
					msg.setShead(selfInfo.getShead());
					msg.setSex(selfInfo.getSex());
					long startTime;
					if (chatEntity.getContentType() == 2) {
						File fbig = new File(chatEntity.getBigFilePath());
						File fsmall = new File(chatEntity.getSmallFilePath());
						InputStream bs = null;
						JSONObject ret;
						// Up to three attempts: each failure decrements time, and the third
						// failure (time reaches 0) rethrows to the outer catch. The zip stream of
						// both image files is reopened for each attempt and closed in finally.
						int time = 3;
						Map<String, String> headerParams = new HashMap<String, String>();
						String res = fsmall.getName() + "|"
								+ fbig.getName();
						headerParams.put("res", res);
						headerParams.put("src", "103");
						// 上传失败时最多尝试 3 次
						while (true) {
							try {
								bs = FileUtility
										.getZipInputStream(new File[] { fsmall, fbig });
								ret = wsReq.uploadMsgPictureZip(bs,
										headerParams);
								System.out.println("Ret = " + ret);
								int donecode = ret.getInt("doneCode");
								if (donecode != 0) {
									throw new RuntimeException("doneCode :"
											+ donecode);
								}
							} catch (Exception e) {
								e.printStackTrace();
								if (--time <= 0)
									throw e;

								continue;
							} finally {
								if (bs != null) {
									try {
										bs.close();
									} catch (IOException ignored) {
									}
								}
							}
							// The server answers with "small|big" uuids. Index 0 goes to
							// newSmallName and index 1 to newBigName, which mHandler uses to
							// rename the files.
							String uuid = ret.getString("uuids");
							content = uuid;
							String[] uids = uuid.split("\\|");
							reqMap.put("newBigName", uids[1]);
							reqMap.put("newSmallName", uids[0]);
							Log.i("ClubGroupChatActivity", "uuid" + uuid);
							break;
						}
					} else if (chatEntity.getContentType() == 1) {
						// The voice file input is opened once before the loop and passed to every
						// upload attempt.
						InputObject bs = FileUtility.getInputObject(chatEntity
								.getVoiceFilePath());
						JSONObject ret;
						int time = 3;
						while (true) {
							Map<String, String> headerParams = new HashMap<String, String>();
							headerParams.put("_piv", "0");
							headerParams.put("restype", "1");
							headerParams.put("src", "103");
							try {
								ret = wsReq.uploadMsgVoice(bs, headerParams);
								System.out.println("Ret = " + ret);
								int donecode = ret.getInt("doneCode");
								if (donecode != 0) {
									// The recorder-disabled toast is posted only when the third
									// attempt fails with done code 1000. Every nonzero code still
									// counts as a failed attempt.
									if (time == 1 && donecode == 1000) {
										Message errMsg = mHandler
												.obtainMessage(INNER_MSG_RECORDER_FORRBIDEN);
										mHandler.sendMessage(errMsg);
									}
									throw new RuntimeException("doneCode :"
											+ donecode);
								}
							} catch (Exception e) {
								if (--time <= 0)
									throw e;

								continue;
							}
							// The handler renames the recording to this uuid, and the content
							// becomes "uuid|seconds".
							reqMap.put("uuid", ret.getString("uuid"));
							content = ret.getString("uuid") + "|"
									+ chatEntity.getVoiceLenth();
							break;
						}
					} else if (chatEntity.getContentType() == 3) {
						// Waits up to 30 s for onLocationChanged to set lastLocation, then sends
						// "longitude|latitude". For example, after 12 s with no fix the remaining
						// wait is 18000 ms. Exceptions inside the loop are swallowed and the check
						// repeats.
						long timeOut = 30 * 1000; // 30秒
						startTime = System.currentTimeMillis();
						while (true)
							try {
								if (lastLocation != null) {
									content = lastLocation.getLongitude() + "|"
											+ lastLocation.getLatitude();
									reqMap.put("content", content);
									break;
								} else {
									long curTime = System.currentTimeMillis();
									if (timeOut - (curTime - startTime) > 0)
										wait(timeOut - (curTime - startTime));
									else
										break;
								}
							} catch (Exception localException) {
							}
						// If no fix arrived in time, content is still the null set by send(3,
						// null), and the send fails as a timeout.
						if (content == null) {
							throw new RuntimeException("LOCATING TIME OUT");
						}
					} else if (chatEntity.getContentType() == 0) {
						// Text is converted with UTF2Unicode before it goes out. ChatAdapter
						// applies unicode2UTF to content when drawing.
						content = UserHelper.UTF2Unicode(content);
					}

					msg.setContent(content);
					// The time goes out in seconds. The AsynRequest carries mHandler and reqMap,
					// so the reply arrives as 10410 with the entity and new names in msg.obj.
					mclubReq.sendMessageInClub(mclubId, msg.getUsername(),
							msg.getShead(), msg.getSex(), msg.getContent(),
							msg.getType(), msg.getTime() / 1000,
							new AsynRequest(mHandler, reqMap));

				} catch (Exception e) {
					e.printStackTrace();
					Log.i("GroupChatInSameActivity", "INNER_MSG_SEND_ERROR"
							+ INNER_MSG_SEND_ERROR);
					// Any failure above, including the final rethrow of an upload loop, marks the
					// row failed through INNER_MSG_SEND_ERROR.
					Message errMsg = mHandler.obtainMessage(
							INNER_MSG_SEND_ERROR, chatEntity);
					mHandler.sendMessage(errMsg);
				}
			}
		}).start();

	}

	private class ChatToolAdapter extends BaseAdapter {

		private Context content = null;
		private int resourceId = 0;
		private String[] chatTools = null;

		public ChatToolAdapter(Context c, int textViewResourceId) {
			content = c;
			resourceId = textViewResourceId;

			// Six cells. Only the first three have actions in the grid's click handler.
			chatTools = new String[] { "相册", "相机", "位置", "+", "+", "+" };
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return chatTools.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = (LayoutInflater.from(content)).inflate(
						R.layout.chat_cell, null);
			}
			// The first three positions get their own icons, and the rest share one generic icon.
			if (position < 3) {
				ImageView icon = (ImageView) convertView
						.findViewById(R.id.chat_too_iv);
				if (position == 0) {
					icon.setImageResource(R.drawable.chat_gallery);
				} else if (position == 1) {
					icon.setImageResource(R.drawable.chat_photo);
				} else if (position == 2) {
					icon.setImageResource(R.drawable.chat_position);
				}
			} else {
				ImageView icon = (ImageView) convertView
						.findViewById(R.id.chat_too_iv);
				icon.setImageResource(R.drawable.chat_more);
			}
			return convertView;
		}

	}

	/**
	 * Draws chat rows. Views are built per direction and content type by buildContentView and
	 * cached in a ChatHolder tag; bind-time methods then fill in the head, time, content and
	 * status.
	 */
	private class ChatAdapter extends BaseAdapter {

		/**
		 * Ten minutes in milliseconds, 600000: the smallest gap to the previous row that shows a
		 * timestamp.
		 */
		private static final int TIME = 10 * 60 * 1000;// 10分钟
		private Context context = null;
		private List<ChatEntity> chatList = null;
		private LayoutInflater inflater = null;

		/**
		 * View type ids, one for each direction and content type pair. Their count matches
		 * getViewTypeCount's 8, so a recycled view always has the same content view type as the
		 * row that reuses it.
		 */
		private int COME_MSG_TXT = 0;
		private int TO_MSG_TXT = 1;
		private int COME_MSG_IMAGE = 2;
		private int TO_MSG_IMAGE = 3;
		private int COME_MSG_VOICE = 4;
		private int TO_MSG_VOICE = 5;
		private int COME_MSG_LOC = 6;
		private int TO_MSG_LOC = 7;

		/**
		 * Cached child views of a row. statusImageView is built for both directions, while
		 * progressBar is built only for outgoing rows.
		 */
		private class ChatHolder {
			private TextView timeTextView;
			private View contentTextView;
			private ImageView statusImageView;
			private ImageView userImageView;
			private TextView feedBackTextView; // 反馈inline文本
			private ProgressBar progressBar;
		}

		public ChatAdapter(Context context, List<ChatEntity> chatList) {
			this.context = context;
			this.chatList = chatList;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return chatList.size();
		}

		@Override
		public Object getItem(int position) {
			return chatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			ChatEntity entity = chatList.get(position);
			if (entity.isComeMsg()) {
				if (entity.getContentType() == 0)
					return COME_MSG_TXT;
				else if (entity.getContentType() == 2)
					return COME_MSG_IMAGE;
				else if (entity.getContentType() == 1)
					return COME_MSG_VOICE;
				else if (entity.getContentType() == 3)
					return COME_MSG_LOC;
			} else {
				if (entity.getContentType() == 0)
					return TO_MSG_TXT;
				else if (entity.getContentType() == 2)
					return TO_MSG_IMAGE;
				else if (entity.getContentType() == 1)
					return TO_MSG_VOICE;
				else if (entity.getContentType() == 3)
					return TO_MSG_LOC;
			}
			// Rows of any other content type, such as the separator (12), get -1, the platform's
			// ignore type, so their views are not recycled into other rows.
			return -1;
		}

		@Override
		public int getViewTypeCount() {
			return 8;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ChatEntity groupChatEntity = chatList.get(position);
			ChatHolder chatHolder;
			// The separator row is inflated without a holder and returned before binding. Since
			// its type is ignored, it is never handed back as convertView.
			if (convertView == null) {
				// 12: 未读消息分隔线
				if (groupChatEntity.getContentType() == 12) {
					convertView = inflater.inflate(
							R.layout.chat_sepetate_line_item, null);
					return convertView;
				} else {
					chatHolder = new ChatHolder();
					if (groupChatEntity.isComeMsg()) {
						convertView = inflater.inflate(R.layout.chat_from_item,
								null);
						chatHolder.userImageView = (ImageView) convertView
								.findViewById(R.id.iv_user_image);
					} else {
						convertView = inflater.inflate(R.layout.chat_to_item,
								null);
						chatHolder.userImageView = (ImageView) convertView
								.findViewById(R.id.iv_user_image);
					}
					// The avatar click opens the user's space. setHeadToView stores the user id as
					// the tag.
					chatHolder.userImageView
							.setOnClickListener(headClickListener);
					RelativeLayout layout = (RelativeLayout) convertView
							.findViewById(R.id.rl_content);
					chatHolder.timeTextView = (TextView) convertView
							.findViewById(R.id.tv_time);
					chatHolder.feedBackTextView = (TextView) convertView
							.findViewById(R.id.tv_feedback);
					// The content view and status views are built once per recycled view. Later
					// binds reuse them through the holder.
					chatHolder.contentTextView = buildContentView(layout,
							chatHolder, chatList.get(position));
					convertView.setTag(chatHolder);
				}
			} else {
				chatHolder = (ChatHolder) convertView.getTag();
			}
			// Head and content are bound on every call, for new and recycled views alike.
			setHeadToView(chatHolder, chatList.get(position));
			setContentToView(chatHolder, chatList.get(position));

			return convertView;
		}

		/**
		 * Incoming rows with no head show the default drawable. Otherwise the head URL is loaded
		 * with the sender's sex. Outgoing rows load a head only when one is set, using the own
		 * user's sex. Both store the user id as the tag.
		 */
		private void setHeadToView(ChatHolder chatHolder,
				ChatEntity groupChatEntity) {
			if (groupChatEntity.isComeMsg()) {
				if (StringUtility.isBlank(groupChatEntity.getShead())) {
					chatHolder.userImageView
							.setImageResource(R.drawable.head_male);

				} else {
					String headImgUrl = FileUtility.getFileURL(
							groupChatEntity.getShead(), 2);
					ImageLoaderUtil.loadImageWithRound(chatHolder.userImageView,
							groupChatEntity.getSex(), headImgUrl);
				}
				chatHolder.userImageView.setTag(groupChatEntity
						.getTargetUserId());
			} else {
				if (!StringUtility.isBlank(groupChatEntity.getShead())) {
					String headImgUrl = FileUtility.getFileURL(
							groupChatEntity.getShead(), 2);
					ImageLoaderUtil.loadImageWithRound(chatHolder.userImageView,
							selfInfo.getSex(), headImgUrl);
				}
				chatHolder.userImageView.setTag(groupChatEntity
						.getTargetUserId());
			}
		}

		/**
		 * Shows the time unless the previous database row, found by id minus 1 and not by list
		 * position, is less than ten minutes older. For example, 12:00:00 then 12:09:59 is a gap
		 * of 599000 ms, so the time is hidden; 12:10:00 shows it.
		 */
		private void isShowTime(ChatHolder chatHolder, ChatEntity chatEntity) {
			mClubChatAdapter.open();
			chatHolder.timeTextView.setVisibility(View.VISIBLE);
			// Row ids of 1 or less, or a missing previous row, always show the time.
			if (chatEntity.getId() > 1) {
				ChatEntity prevousEntity = mClubChatAdapter
						.getChatEntity(chatEntity.getId() - 1);

				if (prevousEntity != null && chatEntity != null) {
					// gapChat is only logged. The comparison below uses the long difference.
					int gapChat = (int) (chatEntity.getChatTime().getTime() - prevousEntity
							.getChatTime().getTime());
					Log.i(Tag, "id = " + chatEntity.getId() + "gapChat = "
							+ gapChat);
					if ((chatEntity.getChatTime().getTime() - prevousEntity
							.getChatTime().getTime()) >= TIME) {
						chatHolder.timeTextView.setText(DateUtility
								.getDefineTime(chatEntity.getChatTime()));
					} else {
						chatHolder.timeTextView.setVisibility(View.GONE);
					}
				} else {
					chatHolder.timeTextView.setText(DateUtility
							.getDefineTime(chatEntity.getChatTime()));
				}
			} else {
				chatHolder.timeTextView.setText(DateUtility
						.getDefineTime(chatEntity.getChatTime()));
			}
			mClubChatAdapter.close();
		}

		private void setContentToView(ChatHolder chatHolder,
				ChatEntity chatEntity) {
			isShowTime(chatHolder, chatEntity);

			// Text is auto-linked and parsed for emoji codes f:n1 through f:n63, the range the
			// pattern allows.
			if (chatEntity.getContentType() == 0) {
				TextView v = (TextView) chatHolder.contentTextView;
				v.setAutoLinkMask(Linkify.ALL);
				v.setText(ExpressionUtil.getExpressionString(context,
						UserHelper.unicode2UTF(chatEntity.getContent()),
						"f:n(6[0-3]|[1-5][0-9]|[1-9])"));
				v.forceLayout();
			} else if (chatEntity.getContentType() == 2) {
				// The image bubble decodes the small file, scaled to the small picture size, on
				// every bind.
				ImageView v = (ImageView) chatHolder.contentTextView;
				Bitmap bitmap = ImageUtils.generateScalaInBitmap(
						chatEntity.getSmallFilePath(), Constants.PIC_SMALL_SIZE);
				v.setImageBitmap(bitmap);
			} else if (chatEntity.getContentType() == 1) {
				RelativeLayout v = (RelativeLayout) chatHolder.contentTextView;
				// Child 1 is the duration label, added after the play icon in buildContentView. It
				// shows the seconds followed by a double quote mark.
				TextView txtView = (TextView) v.getChildAt(1);
				txtView.setText(chatEntity.getVoiceLenth() + "\"");
			} else if (chatEntity.getContentType() == 3) {
				ImageView v = (ImageView) chatHolder.contentTextView;
				// Location bubbles show a failed icon for status 5, the map image once a map URL
				// is known, and otherwise a locating icon.
				if (chatEntity.getStatus() == 5) {
					v.setImageResource(R.drawable.ic_locate_failed);
				} else {
					String url = chatEntity.getLocationMapUrl();
					if (url != null) {
						ImageLoaderUtil.loadImage(v, null,
								new String[] { chatEntity.getLocationMapUrl() });
					} else {
						v.setImageResource(R.drawable.ic_locating);
					}
				}
			}

			// 更新消息状态显示
			if (chatEntity.isComeMsg()) {
				// Drawing an incoming row marks it read (status 2) in the database and in memory.
				chatHolder.statusImageView.setVisibility(View.GONE);
				// 2: 已读
				mClubChatAdapter.updateMessageStatus(chatEntity.getId(), 2);
				chatEntity.setStatus(2);
			} else {

				// Outgoing status: 3 shows the spinner, 4 nothing, 5 the error icon, -2 the reject
				// text and -1 the not-friend text. Other values leave the views as they were.
				if (chatEntity.getStatus() == 3) {
					chatHolder.statusImageView.setVisibility(View.GONE);
					chatHolder.progressBar.setVisibility(View.VISIBLE);
					chatHolder.feedBackTextView.setVisibility(View.GONE);
				} else if (chatEntity.getStatus() == 4) {
					chatHolder.progressBar.setVisibility(View.GONE);
					chatHolder.statusImageView.setVisibility(View.GONE);
					chatHolder.feedBackTextView.setVisibility(View.GONE);
				} else if (chatEntity.getStatus() == 5) {
					chatHolder.progressBar.setVisibility(View.GONE);
					chatHolder.statusImageView.setVisibility(View.VISIBLE);
					chatHolder.feedBackTextView.setVisibility(View.GONE);
				} else if (chatEntity.getStatus() == -2) {
					chatHolder.feedBackTextView.setText(R.string.lb_send_err_reject);
					chatHolder.feedBackTextView.setVisibility(View.VISIBLE);
				} else if (chatEntity.getStatus() == -1) {
					chatHolder.feedBackTextView.setText(R.string.lb_send_err_not_friend);
					chatHolder.feedBackTextView.setVisibility(View.VISIBLE);
				}
			}

			// The entity is attached to the content view, where click listeners and the context
			// menu read it back.
			chatHolder.contentTextView.setTag(chatEntity);

		}

		/**
		 * Builds the content view for a row and adds it to the rl_content layout with a generated
		 * id, because the status icon and spinner are placed relative to that id.
		 */
		private View buildContentView(RelativeLayout layout,
				ChatHolder chatHolder, ChatEntity chatEntity) {

			View view = null;

			if (chatEntity.getContentType() == 0) {
				// 文本
				TextView tview = new TextView(context);
				RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				tview.setSingleLine(false);
				tview.setClickable(true);
				tview.setFocusable(true);
				tview.setTextColor(Color.BLACK);
				tview.setTextSize(14);
				// Incoming bubbles sit right of the avatar and outgoing ones left of it, each with
				// a wider margin on the far side.
				if (chatEntity.isComeMsg()) {
					layParam.addRule(RelativeLayout.RIGHT_OF,
							R.id.iv_user_image);
					tview.setBackgroundResource(R.drawable.chatfrom_bg);
					layParam.setMargins(5, 20, 50, 0);
				} else {
					layParam.addRule(RelativeLayout.LEFT_OF,
							R.id.iv_user_image);
					tview.setBackgroundResource(R.drawable.chatto_bg);
					layParam.setMargins(50, 20, 5, 0);
				}
				tview.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				tview.setLayoutParams(layParam);
				view = tview;
			} else if (chatEntity.getContentType() == 1) {
				// 语音
				RelativeLayout lyAudioView = new RelativeLayout(context);
				// Voice bubbles have a fixed width of 75 dp, with the play icon at the left edge
				// and the duration at the right.
				RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(
						UIHelper.dip2px(ClubGroupChatActivity.this, 75),
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lyAudioView.setClickable(true);
				lyAudioView.setFocusable(true);

				ImageView playView = new ImageView(context);
				if (chatEntity.isComeMsg()) {
					layParam.addRule(RelativeLayout.RIGHT_OF,
							R.id.iv_user_image);
					lyAudioView.setBackgroundResource(R.drawable.chatfrom_bg);
					layParam.setMargins(5, 20, 0, 0);
					playView.setImageResource(R.drawable.voice_left);
				} else {
					layParam.addRule(RelativeLayout.LEFT_OF,
							R.id.iv_user_image);
					lyAudioView.setBackgroundResource(R.drawable.chatto_bg);
					layParam.setMargins(0, 20, 5, 0);
					playView.setImageResource(R.drawable.voice_right);
				}
				// The voice drawable must be an AnimationDrawable. It is stopped at build time so
				// a recycled bubble does not keep animating.
				final AnimationDrawable audioAnimation = (AnimationDrawable) playView
						.getDrawable();
				audioAnimation.stop();
				RelativeLayout.LayoutParams layParam2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				layParam2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layParam2.addRule(RelativeLayout.CENTER_VERTICAL);
				playView.setLayoutParams(layParam2);
				lyAudioView.addView(playView);

				// The duration label is added second, as child 1, which is the index
				// setContentToView reads.
				TextView tview = new TextView(context);
				RelativeLayout.LayoutParams layParam3 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				layParam3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layParam3.addRule(RelativeLayout.CENTER_VERTICAL);
				tview.setLayoutParams(layParam3);
				lyAudioView.addView(tview);

				lyAudioView.setLayoutParams(layParam);

				// The clicked bubble's entity comes from its tag, so the listener is always up to
				// date with the row currently bound.
				lyAudioView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ChatEntity entity = (ChatEntity) v.getTag();
						if (entity.getContentType() == 1) {
							// A tap on the clip that is loaded toggles pause and resume. Resume
							// needs a position above 0.
							if (!StringUtility.isBlank(playingUuid)
									&& playingUuid.equals(entity
											.getVoiceUuid())) {
								if (mp.isPlaying()) {
									mp.pause();
									audioAni.stop();
									audioAni.selectDrawable(0);
								} else {
									// After completion, playingUuid is cleared, so a finished clip
									// goes down the start-new path instead of this branch.
									if (mp.getCurrentPosition() > 0) {
										mp.start();
										audioAni.selectDrawable(0);
										audioAni.start();
									}
								}
							} else {
								// 1: 未读，2: 已读
								if (entity.getStatus() == 1) {
									// Playing an unread clip (status 1) marks it read in the
									// database and memory and redraws the list.
									mClubChatAdapter.updateMessageStatus(
											entity.getId(), 2);
									entity.setStatus(2);
									// 更新对应AdapterView单元的消息声音已读记录
									chatAdapter.notifyDataSetChanged();
								}

								if (audioAni != null && audioAni.isRunning()) {
									audioAni.stop();
									audioAni.selectDrawable(0);
									audioAni = null;
								}

								// The previous clip and animation are stopped before the player is
								// reset and loaded with the new file.
								if (mp.isPlaying() && mp != null) {
									mp.stop();
								}
								audioAni = audioAnimation;
								mp.reset();
								String filePath = entity.getVoiceFilePath();

								// Prepares synchronously and starts. playingUuid is set only if
								// all of this succeeds; otherwise a toast reports the failure.
								try {
									mp.setDataSource(filePath);
									mp.prepare();
									mp.start();
									audioAni.selectDrawable(0);
									audioAni.start();
									playingUuid = entity.getVoiceUuid();
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
									Toast.makeText(ClubGroupChatActivity.this, "语音播放失败",
											Toast.LENGTH_SHORT).show();
								} catch (IllegalStateException e) {
									e.printStackTrace();
									Toast.makeText(ClubGroupChatActivity.this, "语音播放失败",
											Toast.LENGTH_SHORT).show();
								} catch (IOException e) {
									e.printStackTrace();
									Toast.makeText(ClubGroupChatActivity.this, "语音播放失败",
											Toast.LENGTH_SHORT).show();
								}
							}

						}
					}
				});

				view = lyAudioView;
			} else if (chatEntity.getContentType() == 2
					|| chatEntity.getContentType() == 3) {
				// 图片或位置
				ImageView iview = new ImageView(context);
				RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);

				iview.setClickable(true);
				iview.setFocusable(true);
				if (chatEntity.isComeMsg()) {
					layParam.addRule(RelativeLayout.RIGHT_OF,
							R.id.iv_user_image);
					iview.setBackgroundResource(R.drawable.chatfrom_bg);
					layParam.setMargins(5, 20, 0, 0);
				} else {
					layParam.addRule(RelativeLayout.LEFT_OF,
							R.id.iv_user_image);
					iview.setBackgroundResource(R.drawable.chatto_bg);
					layParam.setMargins(0, 20, 5, 0);
				}
				iview.setLayoutParams(layParam);
				iview.setOnClickListener(imageClickListener);
				view = iview;
			}
			// The generated id lets RelativeLayout rules place the status icon and spinner next to
			// this view.
			view.setId(UIHelper.generateViewId()); // 为了定位
			layout.addView(view);

			// 状态图标
			if (chatEntity.isComeMsg()) {

				// Incoming rows get a red-dot status view right of the content, hidden until
				// needed.
				ImageView statusView = new ImageView(context);
				statusView.setId(UIHelper.generateViewId());
				RelativeLayout.LayoutParams statusLayParam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				statusView.setVisibility(View.GONE);
				statusView.setImageResource(R.drawable.ic_redpoint);
				statusLayParam.addRule(RelativeLayout.CENTER_VERTICAL);
				statusLayParam.addRule(RelativeLayout.RIGHT_OF, view.getId());
				statusLayParam.setMargins(5, 23, 0, 0);
				statusView.setLayoutParams(statusLayParam);

				layout.addView(statusView);
				chatHolder.statusImageView = statusView;
			} else {

				// Outgoing rows get an error icon left of the content and a spinner left of that
				// icon, both hidden until setContentToView shows one by status.
				ImageView statusView = new ImageView(context);
				statusView.setId(UIHelper.generateViewId());
				RelativeLayout.LayoutParams statusLayParam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				statusView.setVisibility(View.GONE);
				statusView.setImageResource(R.drawable.ic_send_err);
				statusLayParam.addRule(RelativeLayout.CENTER_VERTICAL);
				statusLayParam.addRule(RelativeLayout.LEFT_OF, view.getId());
				statusLayParam.setMargins(0, 0, 5, 0);
				statusView.setLayoutParams(statusLayParam);

				layout.addView(statusView);

				statusView.setVisibility(View.GONE);

				chatHolder.statusImageView = statusView;

				ProgressBar probar = new ProgressBar(context, null,
						android.R.attr.progressBarStyleSmall);
				RelativeLayout.LayoutParams probarLayParam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				probarLayParam.addRule(RelativeLayout.CENTER_VERTICAL);
				probarLayParam.addRule(RelativeLayout.LEFT_OF, statusView.getId());
				probarLayParam.setMargins(0, 0, 5, 30);
				probar.setVisibility(View.GONE);
				probar.setLayoutParams(probarLayParam);
				layout.addView(probar);
				chatHolder.progressBar = probar;
			}

			// Long press on any content view opens the menu built by MenuLis.
			view.setOnCreateContextMenuListener(MenuLis);
			chatHolder.contentTextView = view;

			return view;
		}

	}

	private OnClickListener imageClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			ChatEntity chatEntity = (ChatEntity) v.getTag();
			// Location bubbles open the map only when sent (status 4) or received. The content
			// must split into exactly two parts, longitude then latitude; otherwise nothing opens.
			if (chatEntity.getContentType() == 3
					&& (chatEntity.getStatus() == 4 || chatEntity
							.isComeMsg())) {

				Intent intent = new Intent(ClubGroupChatActivity.this,
						MapViewActivity.class);

				String[] lgnlat = chatEntity.getContent().split("\\|");
				if (lgnlat.length == 2) {
					String lat = lgnlat[1];
					intent.putExtra("lng", Double.valueOf(lgnlat[0]));
					intent.putExtra("lat", Double.valueOf(lat));
					startActivity(intent);
				}
			} else if (chatEntity.getContentType() == 2) {
				// Image bubbles open the viewer with the big image's uuid.
				Intent it = new Intent(ClubGroupChatActivity.this,
						ImageViewerActivity.class);// 跳转到看大图的界面
				it.putExtra("uuid", chatEntity.getBigUUID());
				startActivity(it);
			}
		}
	};

	/*
	 * 加入点击属性，加单击头像事件
	 */
	private OnClickListener headClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the Long user id set in setHeadToView. isClub marks the visit as coming
			// from a club chat.
			Intent intent = new Intent(v.getContext(), UserSpaceActivity.class);
			intent.putExtra("userid", ((Long) v.getTag()).longValue());
			intent.putExtra("isClub", true);
			v.getContext().startActivity(intent);

		}
	};

	/**
	 * Builds the menu for the long-pressed bubble and records its row id for
	 * onContextItemSelected.
	 */
	private OnCreateContextMenuListener MenuLis = new OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenuInfo menuInfo) {

			menu.add(0, 0, 0, v.getContext().getString(R.string.opt_delete));
			// Delete (id 0) is always first. Copy for text or save for images (id 1) and resend
			// for failed rows (id 2) follow in order through index.
			int index = 1;
			ChatEntity entity = (ChatEntity) v.getTag();
			selectedChatEntityId = entity.getId();
			if (entity.getContentType() == 0) {
				menu.add(0, 1, index++,
						v.getContext().getString(R.string.opt_copy));
			} else if (entity.getContentType() == 2) {
				menu.add(0, 1, index++, v.getContext().getString(R.string.opt_save_image));
			}

			if (entity.getStatus() == 5) {
				menu.add(0, 2, index++,
						v.getContext().getString(R.string.opt_resend));
			}
		}
	};


    @Override
    public boolean onKeyDown(int keyCode, @SuppressWarnings("NullableProblems") KeyEvent event) {
        boolean consumed;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // The first back press with the emoji panel or keyboard open hides the panel, removes
            // the separator and is consumed. Other presses go to the default handling.
            if (expressionlayout.getVisibility() == View.VISIBLE || isImeShow()) {
                expressionlayout.setVisibility(View.GONE);
                	deleteUnreadSeperateLine();
                consumed = true;
            } else {	
					consumed = super.onKeyDown(keyCode, event);	
            }
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;

    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 1001: 相册，1002: 相机，1009: 图片预览，1010: 位置预览
		if (requestCode == 1002
				|| requestCode == 1001) {
			if (resultCode == Activity.RESULT_OK) {
                                String path = null;
				// Gallery results give a content URI that is turned into a file path. Camera
				// results use the temp path saved before launch. A null path skips the preview.
				if (requestCode == 1001) {
					Uri uri = intent.getData();
                                        path = FileUtility.pathFromUri(this, uri);
				} else if (requestCode == 1002) {
                                        path = camaraImagFilePath;
				}
                                if (path != null) {
                                        Intent intent_target = new Intent(this, ChatPicPreviewActivity.class);
                                        intent_target.putExtra("path", path);
				        startActivityForResult(intent_target, 1009);                                        
                                }
			}
		} else if (requestCode == 1009) {
			if (resultCode == Activity.RESULT_OK) {
				String path = intent.getStringExtra("imagepath");
				// The previewed image is saved as a small and a big scaled copy, and their paths
				// become the content "small|big".
				String small = ImageUtils.generateScaleImageToSD(path,
						Constants.PIC_SMALL_SIZE);
				String big = ImageUtils.generateScaleImageToSD(path,
						Constants.PIC_BIG_SIZE);
				send(2, small + '|' + big);
			}
		} else if (requestCode == 1010) {
			// Location is sent with null content; sendMessage fills it in from a fresh fix.
			if (resultCode == Activity.RESULT_OK) {
				send(3, null);
			}

		}
	}

	private void queryLocation() {
		if (locationManager == null)
			locationManager = LocationManagerProxy.getInstance(this);
		// Clearing lastLocation makes the send thread wait for a new fix instead of reusing an old
		// one.
		lastLocation = null;
		Criteria cri = new Criteria();
		cri.setAccuracy(Criteria.ACCURACY_COARSE);
		cri.setAltitudeRequired(false);
		cri.setBearingRequired(false);
		cri.setCostAllowed(false);

		// Coarse accuracy without altitude, bearing or cost. Updates are requested with a 60000 ms
		// minimum interval and a 10 m minimum distance.
		final String bestProvider = locationManager.getBestProvider(cri, true);
		locationManager.requestLocationData(bestProvider, 60000, 10, this);
	}

	@Override
	public void onCancel() {

	}

	/**
	 * Only onLocationChanged(AMapLocation) below stores a fix. The other location callbacks are
	 * empty.
	 */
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
    public void onUpdate(Location loc) {

    }


    @Override
    public void onLocationChanged(AMapLocation location) {
    	// Updates are removed after the first fix, making each request one-shot. The fix is stored
    	// for the polling send thread.
    	locationManager.removeUpdates(this);
    	lastLocation = location;
    }



    /**
     * Pull-to-refresh callback. The id of the top row is the paging cursor, or -1 when the list is
     * empty.
     */
    @Override
    public void onUpdate() {
        long firstid = -1;
        if (chatList.size() > 0) {
            ChatEntity entity = chatList.get(0);
            firstid = entity.getId();
        }
        // Up to PAGE_SIZE rows older than that id are read, unless everything is already loaded.
        if (!isAllLoaded) {
            mClubChatAdapter.open();
            List<ChatEntity> entitys = mClubChatAdapter.queryMessageBefore(
        		muserId, firstid, PAGE_SIZE);
            mClubChatAdapter.close();

            // The page is always posted as INNER_MSG_LOAD_MORE, even when empty, because that
            // handler branch is what ends the refresh.
            Message msg = mHandler.obtainMessage(INNER_MSG_LOAD_MORE, entitys);
            mHandler.sendMessage(msg);
        } else {
            List<ChatEntity> entitys = new ArrayList<ChatEntity>();
            Message msg = mHandler.obtainMessage(INNER_MSG_LOAD_MORE, entitys);
            mHandler.sendMessage(msg);
        }
    }

    
    
	/**
	 * Restarts the clip that is playing: stop, prepare again, seek to 0 and start. Nothing happens
	 * when no clip is playing.
	 */
	private void replayCurentMsg() {
		if (!StringUtility.isBlank(playingUuid) && mp.isPlaying()) {
			mp.stop();
			try {
				mp.prepare();
				mp.seekTo(0);
				mp.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}



	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		f_proximiny = event.values[0];//获取到距离值
		Log.v("tag", "-->  " + f_proximiny + "  |  " + mProximiny.getMaximumRange());  
		// A reading equal to the maximum range counts as far and uses the speaker in normal mode.
		// Any smaller value uses the earpiece in call mode. For example, with a maximum of 5.0, a
		// reading of 0.0 switches to the earpiece.
		if(f_proximiny == mProximiny.getMaximumRange()){
			audioManager.setSpeakerphoneOn(true);
	        audioManager.setMode(AudioManager.MODE_NORMAL);
		}else {
			audioManager. setSpeakerphoneOn( false );  
            audioManager. setMode( AudioManager. MODE_IN_CALL );
		}
	}

}
