/*
 * Runs the chat screen for one club group. Stored messages are loaded page by page from the local
 * club chat table and shown through ChatAdapter. Each new message (voice, emoji, image or
 * location) is first written to that table, then prepared and sent on a worker thread. Replies
 * come back through mHandler, which gives each row its final status and content and refreshes the
 * list. A single MediaPlayer, tracked by playingUuid, currPlayPos and audioAni, plays voice clips,
 * while the proximity sensor switches output between loudspeaker and earpiece.
 */
package cn.tornenia.view.club;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.InputObject;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.KeyBoardUtils;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.VoiceMsgRecord;
import cn.tornenia.db.ClubChatAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.BaseEntity;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserMessage;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ClubRequest;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.common.ChatPicPreviewActivity;
import cn.tornenia.view.common.ImageViewerActivity;
import cn.tornenia.view.common.MapPreviewActivity;
import cn.tornenia.view.common.adapter.ChatAdapter;
import cn.tornenia.view.common.redpacket.RedPacketActivity;
import cn.tornenia.view.common.redpacket.RedPacketDetailActivity;
import cn.tornenia.view.component.Expression.ExpressionLayout;
import cn.tornenia.view.component.Expression.ExpressionView;
import cn.tornenia.view.component.Expression.MsgEmojiModle;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.group.adapter.ChatToolAdapter;
import cn.tornenia.view.homeview.overlay.MarkerActivity;
import cn.tornenia.view.myview.UserSpaceActivity;
import cn.tornenia.net.common.Command;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 
 * @ClassName: ClubGroupChatActivity
 * @Description: 聚会群聊天Activity
 */
public class ClubGroupChatActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, AMapLocationListener,
		SensorEventListener {
	private final String Tag = "ClubGroupChatActivity";
	/**
	 * Club whose messages are loaded and sent, read from the clubid extra in onCreate.
	 */
	private long mClubId;
	private long muserId;
	private String mclubName;
	private ImageView sendSwitchButton = null;
	private ImageView btnBackToTextInput = null;
	private EditText contentEditText = null;
	private ListView chatListView = null;
	/**
	 * Backing list shared with ChatAdapter; older pages are inserted at the front, new sends
	 * appended at the end, and every change is followed by notifyDataSetChanged.
	 */
	private List<ChatEntity> chatList = null;
	private ChatAdapter chatAdapter = null;
	private ChatToolAdapter chatToolAdapter=null;
	/**
	 * Rows per history page; the unread button's divisor of 10.0 uses the same size.
	 */
	private static final int PAGE_SIZE = 10;
	private View btnAddMenu = null;
	private ImageView btnVoice = null;
	private PopupWindow addMenuPopup = null;
	private Dialog recodingWindow = null;
	private ImageView recodingImageView = null;
	private PullToRefreshView refresh;
	private View btnAddmenu2 = null;
    private GridView chat_tool_grid=null;
	/**
	 * Handed to VoiceMsgRecord when it is built, so recorder events arrive on the UI thread.
	 */
	private Handler refreshHandler = null;
    private View expressionlayout=null;
	private String camaraImagFilePath = null;
	/**
	 * Name of the file for the recording in progress, set on press and reused when the finished
	 * clip is sent.
	 */
	private String audioUUID = null;
	private static final int INNER_MSG_LOAD_MORE = 100;
	private  static final int INNER_MSG_SEND_ERROR = 101;
	private  static final int INNER_MSG_LOCATION = 102;
	private  static final int  INNER_MSG_RECORDER_FORRBIDEN=103;
	private AnimationDrawable audioAni;
	private MediaPlayer mp = new MediaPlayer();
	/**
	 * Voice uuid of the clip loaded in mp; blank or null means nothing is loaded, which is how an
	 * audio tap tells a pause or resume from a new clip.
	 */
	private String playingUuid = "";
	/**
	 * Row id of the message whose context menu was opened, set by MenuLis before
	 * onContextItemSelected reads it.
	 */
	private long selectedChatEntityId;
	/**
	 * Static, so it can be read without this instance; onCreate sets it to the signed-in user's
	 * id.
	 */
	public static long activeBuddyId;
	private boolean isAllLoaded = false;
	private LocationManagerProxy locationManager = null;
	/**
	 * Written by onLocationChanged and read by the send thread, hence volatile; null means no
	 * location since the last queryLocation.
	 */
	private volatile Location lastLocation = null;
	private boolean isTyping = false;
	/**
	 * Index in chatList of the playing clip, or -1; onHeaderRefresh shifts it when older rows are
	 * prepended, so onScroll still finds the right row.
	 */
	private int currPlayPos = -1;
	private int mUnreadCount = 0;
	/**
	 * Icons and labels are parallel arrays for the tool grid; a grid position indexes both, and
	 * only positions 0, 1 and 3 start an action.
	 */
	private int[] chatToolsDrawable={R.drawable.chat_gallery,R.drawable.chat_photo,R.drawable.chat_redpaket,R.drawable.chat_position,R.drawable.chat_seat,R.drawable.chat_more,R.drawable.chat_more};
	private String[] chatToolsContent={"相册","拍照","红包","位置","座位","更多","更多"};
	private AudioManager audioManager = null;
	private SensorManager mSensorManager = null;
	private Sensor mProximiny = null;
	private VoiceMsgRecord voiceRecord = null;
	private int lightnessValue = 0;
	private boolean isAutoLightness = false;

	private UserInfo selfInfo;

	/**
	 * Opened and closed around each use rather than held open.
	 */
	private ClubChatAdapter dbClubChatAdapter;
	private UserInfoAdapter userAdapter;

	public ClubGroupChatActivity() {
		super();
	}

	/**
	 * Field initialisers run at construction, so these adapters and request beans exist before
	 * onCreate.
	 */
	private LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(this);
	private WSRequest wsReq = (WSRequest) ApplicationContext.getBean("wsRequest");
	private ClubRequest mclubReq = (ClubRequest) ApplicationContext.getBean("clubRequest");
	private IMRequest imReq = (IMRequest) ApplicationContext.getBean("imRequest");

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Item ids match MenuLis: 0 deletes, 1 is copy or save image (told apart by title), 2
		// resends.
		if (item.getItemId() == 0) {
			boolean del_success = false;
			dbClubChatAdapter.open();
			del_success = dbClubChatAdapter
					.deleteMessage(selectedChatEntityId);
			dbClubChatAdapter.close();
			// The list entry is removed only when the database delete succeeded; breaking right
			// after remove keeps the for-each loop from running on a changed list.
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
			ChatEntity chatEntity;
			dbClubChatAdapter.open();
			// The entity is re-read from the database by the id MenuLis stored, not taken from the
			// view.
			chatEntity = dbClubChatAdapter.getChatEntity(selectedChatEntityId);
			dbClubChatAdapter.close();
			if (item.getTitle().equals(getString(R.string.opt_save_image))) {
				String turl = chatEntity.getSmallFilePath();
				FileUtility.saveFileToSystemGallery(turl, this, ""
						+ SysInfo.getCurrentTime());
				UIHelper.showToast(this, R.string.lb_chat_savepic_success);
			} else if (item.getTitle().equals(getString(R.string.opt_copy))) {
				// 得到剪贴板管理器
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(chatEntity.getContent());
			}
		} else if (item.getItemId() == 2) {
			resend(selectedChatEntityId);
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Message codes checked by mHandler: PR is read as a red packet reply, PR_IM is only logged.
	 */
	private static final int PR = 10903;
	private static final int PR_IM = 10409;

	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.activity_groupchat_insameclub);
	        UIHelper.showToast(this, R.string.lb_club_exit_tip);
	        userAdapter=new UserInfoAdapter(this);
			// The launching intent must carry clubid, clubname and unreadCount extras.
			Bundle bundle = this.getIntent().getExtras();
			mClubId = bundle.getLong("clubid");
			mclubName = bundle.getString("clubname");
			mUnreadCount = bundle.getInt("unreadCount");
			Log.i(Tag, "unreadcount = " + mUnreadCount);
			muserId = SysInfo.getUserid();
			activeBuddyId = muserId;

			aq.id(R.id.view_head_chat).text(mclubName);

			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			mProximiny = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

			// Playback starts on the loudspeaker; onSensorChanged switches it later.
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_NORMAL);


			// Own profile is loaded once and copied into every outgoing message by send and
			// sendMessage.
			userAdapter.open();
		    selfInfo = userAdapter.getUserInfoById(SysInfo.getUserid());
			userAdapter.close();
		   contentEditText = (EditText) findViewById(R.id.et_content);
			sendSwitchButton = (ImageView) findViewById(R.id.btn_send_or_switch);
		   chat_tool_grid=(GridView) findViewById(R.id.add_chat_tool);
		    chatToolAdapter=new ChatToolAdapter(ClubGroupChatActivity.this, chatToolsDrawable, chatToolsContent);
		   chat_tool_grid.setAdapter(chatToolAdapter);
		   refresh = (PullToRefreshView) aq.id(R.id.chatListWrap).getView();
			refresh.setOnHeaderRefreshListener(this);
			refresh.setHideFooter(true);
			chatListView = (ListView) findViewById(R.id.listview);
			btnAddMenu = findViewById(R.id.btn_add_menu);
			btnBackToTextInput = (ImageView) findViewById(R.id.btn_back_to_txt_input);
			btnAddmenu2 = findViewById(R.id.btn_add_menu2);
			btnVoice = (ImageView) findViewById(R.id.btn_voice);
			expressionlayout=findViewById(R.id.expressionlayout);
			chatList = new LinkedList<ChatEntity>();
			chatAdapter = new ChatAdapter(this, chatList);
		     chatAdapter.setOnCreateContextMenuListener(MenuLis);
			chatAdapter.setAduioOnClickListener(audioClickListener);
		   chatAdapter.setRedPacketOnClickListener(redPacketClickListener);
			chatAdapter.setHeadOnLongClickListener(mOnLongClickListener);
			chatAdapter.setChatCategory(ChatAdapter.ChatCategory.CHAT_CLUB);
			chatListView.setAdapter(chatAdapter);
			// Caps typed text at 300 characters.
			contentEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(300) });
			contentEditText.clearFocus();


			dbClubChatAdapter = new ClubChatAdapter(this);
			dbClubChatAdapter.open();
			// First page is the PAGE_SIZE rows before the current time, and the view is scrolled
			// to the last of them.
			List<ChatEntity> firstPage = dbClubChatAdapter.queryMessageBefore(
					SysInfo.getCurrentLTime(), mClubId, PAGE_SIZE);
			chatList.clear();
			chatList.addAll(firstPage);
			dbClubChatAdapter.close();
			
			if (chatList.size() > 0) {
				chatListView.setSelection(chatList.size() - 1);
			}
			chatAdapter.notifyDataSetChanged();
			// With unread messages the jump button shows the count; otherwise the unread separator
			// row is removed at once.
			if (mUnreadCount != 0) {
				aq.id(R.id.btn_groupchat_unread).visible();
				String strCount = String.format(getString(R.string.lb_gropchat_unread_count), mUnreadCount);
				aq.id(R.id.unread_count).text(strCount);
			} else {
				aq.id(R.id.btn_groupchat_unread).invisible();
				deleteUnreadSeperateLine();
			}
			// The club's unread count is cleared in the latest-message table as soon as the screen
			// opens.
			dbLmAdapter.open();
			dbLmAdapter.clearClubUnread(mClubId);
			dbLmAdapter.close();

			aq.id(R.id.btn_groupchat_unread).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Loads enough pages to cover the unread messages: 23 unread gives ceil(2.3) =
					// 3 pages, so 30 rows before the oldest loaded message are fetched.
					int page = (int) Math.ceil(mUnreadCount / 10.0);// 应该加载页数
					int pageCount = page * PAGE_SIZE;
					// -1 is passed when nothing is loaded yet.
					long lTime = -1L;
					if (chatList.size() > 0) {
						lTime = chatList.get(0).getChatTime().getTime();
					}
					dbClubChatAdapter.open();
					List<ChatEntity> entitys = dbClubChatAdapter
							.queryMessageBefore(lTime, mClubId, pageCount);
					dbClubChatAdapter.close();

					// Reversing and then inserting each at index 0 leaves the batch in query order
					// ahead of the existing rows: [a, b, c] becomes [c, b, a], and a ends up
					// first.
					Collections.reverse(entitys);
					for (ChatEntity item : entitys) {
						chatList.add(0, item);
					}
					chatAdapter.notifyDataSetChanged();
					pageCount = chatList.size();
					if (pageCount > 0) {
						chatListView.setSelection(pageCount - 1);
					}
					refresh.onHeaderRefreshComplete();

					// 查找
					int id = findToSelection();
					Log.i("ClubGroupChatActivity", " id = " + id);
					// 定位
					chatListView.setSelection(id);
					// 移除标签
					aq.id(R.id.btn_groupchat_unread).gone();
				}
			});

			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// Clearing playingUuid makes the next tap on the same bubble start a new
					// playback rather than try to resume.
					playingUuid = null;
					if (audioAni != null) {
						audioAni.stop();
						audioAni.selectDrawable(0);
						currPlayPos = -1;
					}
					Log.i("ClubGroupChatActivity", " mp  stoped ");
				}
			});

			aq.id(R.id.view_head_chat_back).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// finish only schedules teardown, so the separator cleanup and keyboard close
					// after it still run.
					finish();
					deleteUnreadSeperateLine();
					KeyBoardUtils.closeKeybord(contentEditText,
							ClubGroupChatActivity.this);

				}
			});
		   chat_tool_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View v, int pos, long arg3) {
					        // The grid is hidden before any tool starts.
					        chat_tool_grid.setVisibility(View.GONE);
					       switch (pos) {
						case 0:
							Intent innerIntent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							innerIntent.setType("image/*");
							innerIntent.putExtra("return-data", true);
							Intent wrapperIntent = Intent.createChooser(innerIntent, null);
							startActivityForResult(wrapperIntent, Constants.REQUEST_IMAGE_ACTIVITY);
							break;
						case 1:
							// 相机
							Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes into a temp file in the message image directory;
							// its path is kept in camaraImagFilePath because the camera result
							// carries no path.
							File imagePath = FileUtility.getLocalMsgImagePath();
							try {
								File camaraImagFile = File.createTempFile(
										"" + System.currentTimeMillis(), ".jpg",
										imagePath);
								camaraImagFilePath = camaraImagFile.getAbsolutePath();
								Uri tmpuri = Uri.fromFile(camaraImagFile);
								i.putExtra(MediaStore.EXTRA_OUTPUT, tmpuri);
								startActivityForResult(i, Constants.REQUEST_CAMERA_ACTIVITY);
							} catch (IOException e) {
								e.printStackTrace();
							}
							break;
						case 3:
							// 位置
							Intent intent = new Intent(ClubGroupChatActivity.this,
									MapPreviewActivity.class);
							// Falls back to the app-wide last known location when this screen has
							// none yet.
							if (lastLocation == null) {
								lastLocation = SysInfo.getLastLocation();
							}
							intent.putExtra("lng", lastLocation.getLatitude());
							intent.putExtra("lat", lastLocation.getLongitude());
							startActivityForResult(intent, Constants.REQUEST_MAP_PREVIEW);
							break;
						default:
							break;
						}
				}
			});
			sendSwitchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			btnBackToTextInput.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			contentEditText.setEnabled(false);
			contentEditText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i(Tag, "contentEditText is  Clicked");
					// Cancelling pending panelHandler runnables stops a delayed toggle from
					// reopening a panel after this click.
					panelHandler.removeCallbacksAndMessages(null);
				    expressionlayout.setVisibility(View.GONE);
				  aq.id(R.id.add_chat_tool).gone();
				}
			});
			
			contentEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable txt) {
					// Empty text resets isTyping and shows the type icon on the menu button; any
					// text shows the send icon.
					if (txt.length() == 0) {
						isTyping = false;
						btnAddMenu
								.setBackgroundResource(R.drawable.bt_chat_msg_type);
					} else {
						btnAddMenu
								.setBackgroundResource(R.drawable.bt_chat_msg_send);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {

				}

				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}
			});
			contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				}
			});

			btnAddMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			btnAddmenu2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					panelHandler.removeCallbacksAndMessages(null);

					// Toggles the tool grid; the 500 ms delays let the soft keyboard open or close
					// before the panel changes.
					if(chat_tool_grid.getVisibility() ==View.VISIBLE){
						contentEditText.requestFocus();
						chat_tool_grid.setVisibility(View.GONE);
						panelHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								KeyBoardUtils.openKeybord(contentEditText,ClubGroupChatActivity.this);
							}
						},500);
					}
					else{
						expressionlayout.setVisibility(View.GONE);
						KeyBoardUtils.closeKeybord(contentEditText,ClubGroupChatActivity.this);
						panelHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								expressionlayout.setVisibility(View.GONE);
								chat_tool_grid.setVisibility(View.VISIBLE);
							}
						},500);
					}
				}
			});
			chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView arg0, int arg1) {

				}

				@Override
				public void onScroll(AbsListView arg0, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Restarts the playing bubble's animation when its row is in view and stops it
					// otherwise: first 4 and 6 visible gives 10, so currPlayPos 7 restarts it and
					// 12 stops it.
					int lastItemCount = firstVisibleItem + visibleItemCount;

					if (currPlayPos >= firstVisibleItem
							&& currPlayPos <= lastItemCount) {
						if (currPlayPos != -1) {
							if (audioAni != null) {
								audioAni.selectDrawable(0);
								audioAni.start();
							}
						}
					} else {
						if (audioAni != null) {
							audioAni.stop();
							audioAni.selectDrawable(0);
						}
					}
				}
			});

			btnVoice.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// Pending panel toggles are cancelled on every touch event.
					panelHandler.removeCallbacksAndMessages(null);
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Pressing to record first stops any clip being played and drops its
						// animation.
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
						btnVoice.setBackgroundResource(R.drawable.bt_chat_speak_pressed);
						// A random UUID with dashes removed, lower-cased, names the recording file
						// and later the message content.
						audioUUID = UUID.randomUUID().toString()
								.replaceAll("-", "").toLowerCase();
						String audioFilePath = FileUtility.getLocalMsgVoicePath()
								.getAbsolutePath()
								+ File.separator + audioUUID;
						boolean isShow = true;
						// If recording can't start, the dialog is skipped and a toast is shown
						// instead.
						try {
							voiceRecord.startRecord(audioFilePath);
						} catch (Exception e) {
							e.printStackTrace();
							isShow = false;
							UIHelper.showToast(ClubGroupChatActivity.this,
									R.string.recorder_disabled);
						} finally {
							if (isShow) {
								showVoiceDialog();
							}
						}

					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						btnVoice.setBackgroundResource(R.drawable.bt_chat_speak_nor);
						// Only when the recorder reports status 2 is the clip stopped and judged:
						// shorter than MIX_TIME shows the warning, otherwise it goes out as type 1
						// with content uuid|recTime.
						if (2 == voiceRecord.getStatus()) {
							voiceRecord.stopRecord();
							if (recodingWindow.isShowing()) {
								recodingWindow.dismiss();
							}
							int recTime = voiceRecord.getRecordTime();
							if (recTime < VoiceMsgRecord.MIX_TIME) {
								showWarnToast();
							} else {
								send(1, audioUUID + "|" + recTime);
							}
						}
					}
					return true;
				}
			});

			ExpressionView btn_select_expression = (ExpressionView) findViewById(R.id.btn_select_expression);
			btn_select_expression.setFaceOpreateListener(contentEditText,0);
			// Picking an emoji sends it straight away as a type 6 message.
			btn_select_expression.setFaceOpreateListener(new ExpressionLayout.OnFaceOprateListener() {
				@Override
				public void onFaceSelected(MsgEmojiModle msgEmoji) {
					LogUtil.info(Tag,"content = "+msgEmoji.getCharacter());
					 send(6,msgEmoji.getCharacter());
				}
				@Override
				public void onFaceDeleted() {

				}
			});
			refreshHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// What 0 runs the same stop-and-send as releasing the voice button; what 1
					// updates the level image in the recording dialog.
					switch (msg.what) {
					case 0:
						if (2 == voiceRecord.getStatus()) {
							voiceRecord.stopRecord();
							if (recodingWindow.isShowing()) {
								recodingWindow.dismiss();
							}
							int recTime = voiceRecord.getRecordTime();
							if (recTime < VoiceMsgRecord.MIX_TIME) {
								showWarnToast();
							} else {
								 send(1,
								 audioUUID
								 + "|"
								 + recTime);
							}
						}
						break;
					case 1:
						int voiceValue = msg.arg1;
						// The level in arg1 is zero-padded to two digits and the field
						// record_animate_NN is looked up by reflection, so arg1 7 gives
						// record_animate_07; a missing field is only logged.
						String s = (voiceValue < 10 ? "0" + voiceValue : ""+voiceValue);
						try {
							java.lang.reflect.Field anim = R.drawable.class
									.getDeclaredField("record_animate_" + s);
							int id = Integer.parseInt(anim.get(null).toString());
							recodingImageView.setImageResource(id);
						} catch (Exception e) {
							Log.e("cn.altanor", "error when show status", e);
						}
						break;
					}
					super.handleMessage(msg);
				}
			};

			// Built last, after refreshHandler exists; the voice button only uses it once touched.
			voiceRecord = new VoiceMsgRecord(refreshHandler);
		}


	/**
	 * Deletes the content-type-105 row from both the database and the list; -2 from
	 * findToSelectionId means there is none. findToSelection scans the same list, so the index
	 * removed is that row's, and the int argument selects remove by index.
	 */
	private void deleteUnreadSeperateLine() {
		long tid = findToSelectionId();
		Log.i(Tag, "tid = " + tid);
		if (tid != -2) {
			dbClubChatAdapter.open();
			dbClubChatAdapter.deleteMessage(tid);
			dbClubChatAdapter.close();
			chatList.remove(findToSelection());
			chatAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Index of the first content-type-105 row, or chatList.size() when none is present.
	 */
	private int findToSelection() {
		int tSelection = chatList.size();
		for (int i = 0; i < chatList.size(); i++) {
			if (chatList.get(i).getContentType() == 105) {
				tSelection = i;
				break;
			}
		}
		return tSelection;
	}

	/**
	 * Same scan as findToSelection, but returns the row id, or -2 when none is present.
	 */
	private long findToSelectionId() {
		long tId = -2;
		for (int i = 0; i < chatList.size(); i++) {
			if ((chatList.get(i).getContentType() == 105)) {
				tId = chatList.get(i).getId();
				break;
			}
		}
		return tId;
	}

	/**
	 * A new full-screen, titleless dialog is made for each recording, and recodingImageView is
	 * re-bound to it so level updates reach the one shown.
	 */
	private void showVoiceDialog() {
		recodingWindow = new Dialog(this, R.style.DialogStyle);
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

	/**
	 * Custom centred toast with an icon and the too-short text.
	 */
	private void showWarnToast() {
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
		mSensorManager.unregisterListener(this);// 注销传感器监听
		if (!StringUtility.isBlank(playingUuid)) {
			if (mp.isPlaying()) {
				mp.stop();
			}
			playingUuid = null;
		}
		try {
			imReq.sendTypingState(muserId, 0);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	@Override
	protected void onResume() {
		// Pairs with onPause by re-registering the proximity listener, and cancels notification id
		// 6.
		super.onResume();
		mSensorManager.registerListener(this, mProximiny,
				SensorManager.SENSOR_DELAY_NORMAL);
		NotificationHelper.cancel(6);
	}

	@Override
	protected void onDestroy() {
		// Pending replies and panel toggles are dropped so no handler touches views after
		// teardown, location updates stop, and mp is released and must not be used afterwards.
		mHandler.removeCallbacksAndMessages(null);
		panelHandler.removeCallbacksAndMessages(null);
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		mp.release();
		super.onDestroy();
	}

	// Delayed panel toggles; the panel buttons clear it without touching the replies on mHandler.
	private Handler panelHandler = new Handler();

	// 发送在聚会群里面的消息的返回信息
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Send reply: msg.obj is cast to the map that sendMessage builds and hands to
			// AsynRequest, whose entity key holds the sent row.
			if (msg.what == Command.ID_sendMessageInClub) {
				Log.i("ID_sendMessageInClub", "10410");
				int doneCode = msg.arg1;
				if (doneCode == Constants.DONECODE_SUCCESS) {
					@SuppressWarnings("unchecked")
					Map<String, Object> reqMap = (Map<String, Object>) msg.obj;
					ChatEntity entity = (ChatEntity) reqMap.get("entity");
					// On success each type gets its final content: text only closes the row, image
					// and voice files are renamed to the server names so later lookups by uuid
					// find them, and location stores its lng|lat string.
					if (entity.getContentType() == 0) {
						dbClubChatAdapter.open();
						dbClubChatAdapter.finishSendMessage(entity.getId());
						dbClubChatAdapter.close();
					} else if (entity.getContentType() == 2) {
						String small = (String) reqMap.get("newSmallName");
						String big = (String) reqMap.get("newBigName");
						// Server names arrive as small|big, matching the order sendMessage split
						// them in.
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
						dbClubChatAdapter.open();
						dbClubChatAdapter.finishSendMessage(entity.getId(),
								small + '|' + big);
						dbClubChatAdapter.close();
					} else if (entity.getContentType() == 1) {
						String uuid = (String) reqMap.get("uuid");
						FileUtility.renameFile(
								entity.getVoiceFilePath(),
								FileUtility.getLocalMsgVoicePath()
										+ File.separator + uuid);
						entity.setContent(uuid + "|" + entity.getVoiceLenth());
						dbClubChatAdapter.open();
						dbClubChatAdapter.finishSendMessage(entity.getId(),
								entity.getContent());
						dbClubChatAdapter.close();
					} else if (entity.getContentType() == 3) {
						String content = (String) reqMap.get("content");
						entity.setContent(content);
						dbClubChatAdapter.open();
						dbClubChatAdapter.finishSendMessage(entity.getId(),
								content);
						dbClubChatAdapter.close();
					}	
					// Every successful send ends with status 4 in memory, whatever the type.
					entity.setStatus(4);
					chatAdapter.notifyDataSetChanged();
				} else {
					//消息发送失败处理
					@SuppressWarnings("unchecked")
					Map<String, Object> reqMap=(Map<String, Object>) msg.obj;
					ChatEntity entity = (ChatEntity) reqMap.get("entity");
					// Failure sets status 5 in memory and in the database, which is the status
					// that makes MenuLis offer resend.
					entity.setStatus(5);
					dbClubChatAdapter.open();
					dbClubChatAdapter.updateMessageStatus(entity.getId(), 5);
					dbClubChatAdapter.close();
					chatAdapter.notifyDataSetChanged();
				}

			} else if (msg.what == PR_IM) {// 应该是不需要考虑的
				Log.i("ID_joinClubChat", "10409");
			} else if (msg.what == INNER_MSG_LOAD_MORE) {// 刷新
				// Older page from onHeaderRefresh, inserted with the same front-insert as the
				// unread button; a page shorter than PAGE_SIZE sets isAllLoaded, so 4 rows back
				// means all history is in.
				List<ChatEntity> entitys = (List<ChatEntity>) msg.obj;
				Collections.reverse(entitys);
				for (ChatEntity item : entitys) {
					chatList.add(0, item);
				}
				chatAdapter.notifyDataSetChanged();
				int pageCount = entitys.size();
				if (pageCount > 0) {
					chatListView.setSelection(pageCount - 1);
				}
				if (pageCount < PAGE_SIZE) {
					// 已经加载完了，所有的都加载进来了
					isAllLoaded = true;
				}
				refresh.onHeaderRefreshComplete();
			} else if (msg.what == INNER_MSG_SEND_ERROR) {
				// Posted by sendMessage when upload, locating or the send call throws.
				ChatEntity chatEntity = (ChatEntity) msg.obj;
				chatEntity.setStatus(5);
				dbClubChatAdapter.open();
				dbClubChatAdapter.updateMessageStatus(chatEntity.getId(), 5);
				dbClubChatAdapter.close();
				chatAdapter.notifyDataSetChanged();
			} else if(msg.what==INNER_MSG_RECORDER_FORRBIDEN){
					UIHelper.showToast(ClubGroupChatActivity.this, R.string.recorder_disabled);
			}else if (msg.what == PR) {
				// Red packet reply: the progress shown by redPacketClickListener is closed and the
				// body's fields are forwarded as extras.
				ProgressDialogUtil.closeDefalutProgerss();
				int arg1 = msg.arg1;
				JSONObject body = (JSONObject) msg.obj;
				int donecode = JSONHelper.getInt(body, "doneCode");
				long userid=JSONHelper.getLong(body, "userid",0);
				String username=JSONHelper.getString(body, "username", "");
				String shead=JSONHelper.getString(body, "shead", "");
				String content=JSONHelper.getString(body, "content", "");
				int type=JSONHelper.getInt(body, "type", 0);
				int money=JSONHelper.getInt(body, "money", 0);
				long packetid=JSONHelper.getLong(body, "packetid", 0);
				Intent intent=new Intent();
					intent.putExtra("userid",userid);
					intent.putExtra("content",content);
					intent.putExtra("shead",shead);
					intent.putExtra("type",type);
					intent.putExtra("username",username);
					intent.putExtra("donecode",donecode);
					intent.putExtra("packetid",packetid);
				// Type 1 opens the detail screen for the sender or when money is non-zero,
				// otherwise RedPacketActivity; type 2 uses only the money test, and any other type
				// opens nothing.
				if (type==1) {
					if (userid==SysInfo.getUserid()) {
						intent.setClass(ClubGroupChatActivity.this, RedPacketDetailActivity.class );
					}else{
						if (money!=0) {
							intent.setClass(ClubGroupChatActivity.this, RedPacketDetailActivity.class );
						} else {
							intent.setClass(ClubGroupChatActivity.this, RedPacketActivity.class );
						}
					}
					startActivity(intent);
				}else if(type==2)
				{
					if (money!=0) {
						intent.setClass(ClubGroupChatActivity.this, RedPacketDetailActivity.class );
					} else {
						intent.setClass(ClubGroupChatActivity.this, RedPacketActivity.class );
					}
					startActivity(intent);
				}
			}

			super.handleMessage(msg);
		}
	};

	private View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ChatEntity chatEntity = (ChatEntity) v.getTag();
			if (chatEntity.getContentType() == 3
					&& (chatEntity.getStatus() == 4 || chatEntity.isComeMsg())) {
				Intent intent = new Intent(ClubGroupChatActivity.this,
						MarkerActivity.class);
				String[] lgnlat = chatEntity.getContent().split("\\|");
				if (lgnlat.length == 2) {
					String lat = lgnlat[1];
					String lng = lgnlat[0];
					intent.putExtra("destination", "目的地");
					intent.putExtra("lng", Double.valueOf(lng));
					intent.putExtra("lat", Double.valueOf(lat));
					startActivity(intent);
				}
			} else if (chatEntity.getContentType() == 2) {
				 Intent it = new Intent(ClubGroupChatActivity.this, ImageViewerActivity.class);
		            it.putExtra("uuid_big", chatEntity.getBigUUID());
		            it.putExtra("uuid_small", chatEntity.getSmallUUID());
		         startActivity(it);
			}
		}
	};

	private View.OnCreateContextMenuListener MenuLis = new View.OnCreateContextMenuListener() {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {

			// Delete is always offered; copy for type 0, save image for type 2, and resend only
			// for status 5.
			menu.add(0, 0, 0,
					v.getContext().getString(R.string.opt_delete));

			int index = 1;
			ChatEntity entity = (ChatEntity) v.getTag();
			// Stores the id for onContextItemSelected, which runs after the menu is chosen.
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

	private ChatAdapter.OnAduioClickListener audioClickListener = new ChatAdapter.OnAduioClickListener() {
		public void onAduioClick(BaseEntity baseEntity,
				AnimationDrawable animationDrawable) {
			ChatEntity entity = (ChatEntity) baseEntity;
			// Tapping the loaded clip toggles pause and resume, and resume needs a position above
			// 0; another clip marks a status-1 row as 2, resets mp and plays the new file.
			if (entity.getContentType() == 1) {
				if (!StringUtility.isBlank(playingUuid)
						&& playingUuid.equals(entity.getVoiceUuid())) {
					if (mp.isPlaying()) {
						mp.pause();
						audioAni.stop();
						audioAni.selectDrawable(0);
					} else {
						if(mp.getCurrentPosition() > 0){
							mp.start();
							audioAni.selectDrawable(0);
							audioAni.start();
						}
					}	
				} else {
					if (entity.getStatus() == 1) {
						dbClubChatAdapter.open();
						dbClubChatAdapter.updateMessageStatus(entity.getId(), 2);
						dbClubChatAdapter.close();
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
					// reset is needed before setDataSource can be called again on the shared
					// player.
					mp.reset();
					String filePath = entity.getVoiceFilePath();
					try {
						mp.setDataSource(filePath);
						mp.prepare();
						mp.start();
						audioAni.selectDrawable(0);
						audioAni.start();
						playingUuid = entity.getVoiceUuid();
						// indexOf gives the row onScroll animates; exceptions are only printed and
						// leave playingUuid as it was.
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
			LogUtil.info("ClubGroupChatActivity", "---------------------------------");
			ChatEntity chatEntity = (ChatEntity) v.getTag();
		   // Only messages whose target user differs from the signed-in user get a mention; send
		   // sets that field to the own id.
		   if (chatEntity.getTargetUserId() != SysInfo.getUserid()) {
				// Appends "@name " once, skipping names already in the text, and puts the cursor
				// at the end.
				if(!contentEditText.getText().toString().contains("@"+UserHelper.unicode2UTF(chatEntity.getUsername()))){
					KeyBoardUtils.openKeybord(contentEditText,ClubGroupChatActivity.this);
					String  text=contentEditText.getText()+"@"+UserHelper.unicode2UTF(chatEntity.getUsername())+" ";
					contentEditText.requestFocus();
					contentEditText.setText(text);
					contentEditText.setSelection(contentEditText.length());
				}
			}
			// Returning false leaves the long press unconsumed, so other long-press handling still
			// runs.
			return false;
		}
	};

	private View.OnClickListener redPacketClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			ProgressDialogUtil.showDefaultProgerss(ClubGroupChatActivity.this, getString(R.string.lb_chat_redpacket_loading));
			ChatEntity entity = (ChatEntity) v.getTag();
			// The packet id is the part of the content before the first '|'; mHandler's PR branch
			// reads the reply, and a NetworkException closes the progress here.
			long packetid=Long.valueOf(entity.getContent().split("\\|")[0]);
			LogUtil.info("ClubGroupChatActivity", "packetid = "+packetid);
			RedPacketRequest redPacketRequest = (RedPacketRequest) ApplicationContext.getBean("redPacketRequest");
			try {
				redPacketRequest.prepareGetRedPacket(packetid, new AsynRequest(mHandler, packetid));
			} catch (NetworkException e) {
				ProgressDialogUtil.closeDefalutProgerss();
			}
		}
	};


	 private  View.OnClickListener headClickListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(v.getContext(),UserSpaceActivity.class);
				intent.putExtra("userid",((Long)v.getTag()).longValue());
				intent.putExtra("isClub", true);
				v.getContext().startActivity(intent);
			}
		};
		
	
	private void resend(long entityId) {
		dbClubChatAdapter.open();
		// Puts the row back to status 3 in the database and in the list, then sends it again.
		int status = 3;
		dbClubChatAdapter.updateMessageStatus(entityId, status);
		dbClubChatAdapter.close();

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

	private void send(int type, String content) {
		// Creates the outgoing row with status 3 and the own profile, stores it to get its row id,
		// appends it and then hands it to sendMessage.
		final ChatEntity chatEntity = new ChatEntity();
		chatEntity.setClubid(mClubId);
		chatEntity.setUsername(selfInfo.getUsername());
		chatEntity.setTargetUserId(SysInfo.getUserid());
		chatEntity.setShead(selfInfo.getShead());
		chatEntity.setSex(selfInfo.getSex());
		chatEntity.setContent(content);
		chatEntity.setContentType(type);
		// SysInfo.getCurrentTime is multiplied by 1000 for Date; sendMessage divides by 1000 again
		// for the server.
		chatEntity.setChatTime(new Date(SysInfo.getCurrentTime() * 1000L));
		chatEntity.setComeMsg(false);
		chatEntity.setStatus(3);

		dbClubChatAdapter.open();
		long rowid = dbClubChatAdapter.createMessage(chatEntity);
		chatEntity.setId(rowid);
		dbClubChatAdapter.close();
		chatList.add(chatEntity);
		chatAdapter.notifyDataSetChanged();
		// The 100 ms delay lets the list lay out the new row before scrolling to the end.
		chatListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				chatListView.setSelection(chatAdapter.getCount());
			}
		}, 100);
		//发送消息
		sendMessage(chatEntity);
	}
	
	//判断键盘是否显示
	private boolean isSoftInputShow() {
		// Treats the keyboard as open when the list is more than 300 px shorter than the screen:
		// 1920 minus 1500 is 420, so true.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w_screen = dm.widthPixels;
		int h_screen = dm.heightPixels;

		Log.i("cn.altanor", h_screen + "dd");
		return h_screen - chatListView.getHeight() > 300;
	}


	private void sendMessage(final ChatEntity chatEntity) {
		// Location updates are requested on the calling thread before the worker starts waiting
		// for them.
		if (chatEntity.getContentType() == 3) {
			queryLocation();
		}
		//发送消息的线程
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The worker turns each type into its server content, then calls
				// sendMessageInClub; any exception posts INNER_MSG_SEND_ERROR.
				String content = chatEntity.getContent();

				try {
					Map<String, Object> reqMap = new HashMap<String, Object>();
					reqMap.put("entity", chatEntity);

					UserMessage msg = new UserMessage();
					msg.setTuserid(SysInfo.getUserid());
					msg.setType(chatEntity.getContentType());
					msg.setTime(chatEntity.getChatTime().getTime());
					msg.setUsername(selfInfo.getUsername());
					msg.setShead(selfInfo.getShead());
					msg.setSex(selfInfo.getSex());
					if (chatEntity.getContentType() == 2) {
						File fbig = new File(chatEntity.getBigFilePath());
						File fsmall = new File(chatEntity.getSmallFilePath());
						// Image upload zips the small and big files together and tries three
						// times; a non-zero doneCode counts as a failure, and the third failure is
						// rethrown.
						int time = 3;
						JSONObject ret;
						while (true) {
							try {
								
								HashMap<String, String> headerParams = new HashMap<String, String>();
								String res = fsmall.getName() + "|" + fbig.getName();
								headerParams.put("res", res);
								InputStream bs = FileUtility.getZipInputStream(new File[] { fsmall,
										fbig });
								headerParams.put("src", "103");
								ret = wsReq.uploadMultifiles(bs, headerParams);
								System.out.println("Ret = " + ret);
								int donecode = ret.getInt("doneCode");
								if (donecode != 0) {
									throw new RuntimeException("doneCode :"
											+ donecode);
								}
								break;
							} catch (Exception e) {
								e.printStackTrace();
								time--;
								if (time <= 0) {
									throw e;
								}
							}
						}
						// The returned uuids come as small|big and become both the message content
						// and the rename targets.
						String uuid = ret.getString("uuids");
						content = uuid;
						String[] uids = uuid.split("\\|");
						reqMap.put("newBigName", uids[1]);
						reqMap.put("newSmallName", uids[0]);
						Log.i(Tag, "uuid" + uuid);
					} else if (chatEntity.getContentType() == 1) {
						InputObject bs = FileUtility.getInputObject(chatEntity
								.getVoiceFilePath());
						int time = 3;
						JSONObject ret;
						while (true) {
							try {
								HashMap<String, String> headerParams = new HashMap<String, String>();
								headerParams.put("_piv", "0");
								headerParams.put("restype", "1");
								headerParams.put("src", "103");
								ret = wsReq.uploadSinglefile(bs, headerParams);
								System.out.println("Ret = " + ret);
								int donecode = ret.getInt("doneCode");
								if (donecode != 0) {
									// doneCode 1000 on the last of three tries also posts
									// INNER_MSG_RECORDER_FORRBIDEN for a toast before failing:
									// time is 3, 2, then 1 on the third try.
									if (time == 1 && donecode == 1000) {
										Message errMsg = mHandler.obtainMessage(INNER_MSG_RECORDER_FORRBIDEN);
										mHandler.sendMessage(errMsg);
									}
									throw new RuntimeException("doneCode :"
											+ donecode);
								}
								break;
							} catch (Exception e) {
								time--;
								if (time <= 0) {
									throw e;
								}
							}
						}
						reqMap.put("uuid", ret.getString("uuid"));
						// Voice content becomes uuid|length.
						content = ret.getString("uuid") + "|"
								+ chatEntity.getVoiceLenth();
					} else if (chatEntity.getContentType() == 3) {
						// Waits up to 30 s for onLocationChanged, waiting on the activity monitor
						// for the remaining time and rechecking under the lock so a location that
						// arrives in between isn't missed.
						long timeOut = 30 * 1000;
						long startTime = System.currentTimeMillis();
						while (true) {
							try {
								if (lastLocation != null) {
									// Location content is longitude|latitude.
									content = lastLocation.getLongitude() + "|"
											+ lastLocation.getLatitude();
									reqMap.put("content", content);
									break;
								} else {
									long curTime = System.currentTimeMillis();
									if (timeOut - (curTime - startTime) > 0) {
										synchronized (ClubGroupChatActivity.this) {
											if (lastLocation == null) {
												ClubGroupChatActivity.this.wait(timeOut - (curTime - startTime));
											}
										}
									} else {
										break;
									}
								}
							} catch (Exception e) {
							}
						}
						// send passes null content for location, so null here means no location
						// arrived in time.
						if (content == null) {
							throw new RuntimeException("LOCATING TIME OUT");
						}
					} else if (chatEntity.getContentType() == 0) {
						// Types 0 and 4 are converted with UTF2Unicode; other types such as 6 keep
						// their content.
						content = UserHelper.UTF2Unicode(content);
					}else if (chatEntity.getContentType() == 4) {
						content = UserHelper.UTF2Unicode(content);
					}
					msg.setContent(content);
				 //调用发送接口
					mclubReq.sendMessageInClub(mClubId, msg.getUsername(), msg.getShead(), msg.getSex(), msg.getContent(), msg.getType(), msg.getTime()/1000 , new AsynRequest(mHandler, reqMap));
				
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("GroupChatInSameActivity", "INNER_MSG_SEND_ERROR101");
					Message errMsg = mHandler.obtainMessage(
							INNER_MSG_SEND_ERROR,
							chatEntity);
					mHandler.sendMessage(errMsg);
				}
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back closes the expression panel first and removes the separator row; with the panel
		// hidden, the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& expressionlayout.getVisibility() == View.VISIBLE) {
			expressionlayout.setVisibility(View.GONE);
			deleteUnreadSeperateLine();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.debug("ClubGroupChatActivity", "onNewIntent>>>>>"+(intent==null));
		// An intent with from 5 and a files list is handled as a gallery pick of its first path,
		// reusing the preview flow in onActivityResult.
		if (intent != null && intent.getIntExtra("from", -1) == 5) {
			Bundle bundle = intent.getExtras();
			if (null != bundle && null != bundle.getStringArrayList("files")) {
				List<String> photosList = bundle.getStringArrayList("files");
				if (photosList != null && !photosList.isEmpty()) {
					String path = photosList.get(0);
					Uri uri = Uri.parse("file://" + path);
					Intent result = new Intent();
					result.setData(uri);
					onActivityResult(Constants.REQUEST_IMAGE_ACTIVITY, RESULT_OK, result);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Gallery and camera results go to ChatPicPreviewActivity; its OK result is scaled into
		// small and big copies and sent as type 2 with content small|big, and an OK from the map
		// preview sends a location message.
		if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY || requestCode == Constants.REQUEST_IMAGE_ACTIVITY) {
			// 返回图像后处理
			if (resultCode == RESULT_OK) {
				String path = null;
				if (requestCode == Constants.REQUEST_IMAGE_ACTIVITY) {
					Uri uri = intent.getData();
					path = uri.getPath();
				} else if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY) {
					// The camera returns no path, so the one saved before launch is used.
					path = camaraImagFilePath;
				}
				if (path != null) {
					Intent intent_target = new Intent(this,ChatPicPreviewActivity.class);
					intent_target.putExtra("path", path);
					startActivityForResult(intent_target, Constants.REQUEST_IMAGE_PREVIEW);
				}
			}
		} else if (requestCode == Constants.REQUEST_IMAGE_PREVIEW) {
			// 处理图片选择,而且压缩
			if (resultCode == RESULT_OK) {
				// 转化后的小文件和大文件地址
				String path = intent.getStringExtra("imagepath");
				String small = ImageUtils.generateScaleImageToSD(path, Constants.PIC_SMALL_SIZE);
				String big = ImageUtils.generateScaleImageToSD(path, Constants.PIC_BIG_SIZE);
				// 发送图片
				send(2, small + '|' + big);
			}
		} else if (requestCode == Constants.REQUEST_MAP_PREVIEW) {
			if (resultCode == RESULT_OK) {
				// 发送位置
				send(3, null);
			}
		}
	}

	private void queryLocation() {
		// Clears lastLocation so sendMessage waits for a fresh location, then asks for updates
		// from the best enabled low-accuracy provider with 60 s and 10 m thresholds.
		if (locationManager == null) {
			locationManager = LocationManagerProxy
					.getInstance(ClubGroupChatActivity.this);
		}
		lastLocation = null;
		Criteria cri = new Criteria();
		cri.setAccuracy(Criteria.ACCURACY_LOW);
		cri.setAltitudeRequired(false);
		cri.setBearingRequired(false);
		cri.setCostAllowed(false);
		String bestProvider = locationManager.getBestProvider(cri, true);
		locationManager.requestLocationData(bestProvider, 60 * 1000, 10, this);
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Updates stop after the first location; notifyAll under the same lock wakes the send
		// thread waiting in sendMessage.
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

	private float f_proximiny;

	@Override
	public void onSensorChanged(SensorEvent event) {
		f_proximiny = event.values[0];
		Log.v("tag", "-->  " + f_proximiny + "  |  "
				+ mProximiny.getMaximumRange());

		// A reading at the sensor's maximum range means nothing is near, so sound uses the
		// loudspeaker in normal mode; any nearer value routes it to the earpiece in call mode.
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
		// Loads the PAGE_SIZE rows before the oldest loaded one and hands them to mHandler;
		// currPlayPos is shifted by the batch size because those rows go ahead of it, so playing
		// index 3 with 10 new rows becomes 13.
		long lTime = -1L;
		if (chatList.size() > 0) {
			lTime = chatList.get(0).getChatTime().getTime();
		}
		dbClubChatAdapter.open();
		List<ChatEntity> entitys = dbClubChatAdapter.queryMessageBefore(lTime,
				mClubId, PAGE_SIZE);
		dbClubChatAdapter.close();
		if (currPlayPos != -1) {
			currPlayPos += entitys.size();
		}
		Message msg = mHandler.obtainMessage(INNER_MSG_LOAD_MORE, entitys);
		mHandler.sendMessage(msg);
	}
}
