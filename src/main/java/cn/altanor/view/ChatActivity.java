/*
 * Runs a one-to-one chat screen with a single buddy. It loads stored messages from the local
 * database in pages of ten and shows them in a list whose row layout depends on direction and
 * content type. It sends text, voice, image and location messages. A send goes from send to
 * saveDataAndSend, which writes the message and latest-message tables, and then to sendMessage,
 * which uploads any media on a worker thread and hands the result to mHandler on the UI thread to
 * finish the row. Broadcasts registered in onResume and removed in onPause deliver incoming
 * messages, typing state and receipts, and the proximity sensor switches playback between speaker
 * and earpiece.
 */
package cn.altanor.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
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
import android.os.PowerManager;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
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
import cn.altanor.common.util.LightnessController;
import cn.altanor.common.util.NotificationHelper;
import cn.altanor.common.util.StringUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.common.util.UserHelper;
import cn.altanor.common.util.VoiceMsgRecord;
import cn.altanor.db.ClubInfoAdapter;
import cn.altanor.db.LatestMessageAdapter;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.db.UserMessageAdapter;
import cn.altanor.entity.ChatEntity;
import cn.altanor.entity.FriendInfo;
import cn.altanor.entity.UserInfo;
import cn.altanor.entity.UserMessage;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.IMRequest;
import cn.altanor.net.request.WSRequest;
import cn.altanor.view.component.Expression.ExpressionLayout;
import cn.altanor.view.component.Expression.ExpressionLayout.OnFaceOprateListener;
import cn.altanor.view.component.Expression.MsgEmojiModle;
import cn.altanor.view.component.PullToRefresh;
import cn.altanor.view.myview.UserSpaceActivity;
import cn.tornenia.party.R;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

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
 * Pull-to-refresh calls onUpdate to page in older messages, the location listener supplies the fix
 * a location message waits for, and the sensor listener receives proximity readings while the
 * activity is resumed.
 */
@SuppressLint("NewApi")
public class ChatActivity extends BaseActivity implements PullToRefresh.UpdateHandle,AMapLocationListener,SensorEventListener {
	// 常量定义
	private final String Tag = "ChatActivity";
	/**
	 * Used twice: as the character cap of the edit text's LengthFilter, and as the limit given to
	 * UserHelper.calculateLength in afterTextChanged, which deletes the last typed character when
	 * the computed length goes over it.
	 */
	private final int LimitInputCount = 300;

	// 显示用的聊天信息
		private static final int INNER_MSG_LOAD_MORE = 100;	
		private static final int INNER_MSG_SEND_ERROR = 101;
		private static final int INNER_MSG_LOCATION = 102;
		private static final int INNER_MSG_RECORDER_FORRBIDEN = 103;
		/**
		 * Rows read per page, both in onCreate and onUpdate. A page with fewer rows than this sets
		 * isAllLoaded.
		 */
		private static final int PAGE_SIZE = 10;		

	// 显示用的组件
		private Button sendSwitchButton = null;
		private Button btnBackToTextInput = null;
		private EditText contentEditText = null;
		private ListView chatListView = null;
		private View btnAddMenu = null;
		private Button btnVoice = null;
		private PopupWindow addMenuPopup = null;
		private Dialog recodingWindow = null;
		private ImageView recodingImageView = null;
		private View btnAddmenu2 = null;
		private LinearLayout expressionlayout = null;
		private PullToRefresh  refresh = null;
		private GridView  chat_tool_grid = null; 
		private ChatToolAdapter chatToolAdapter = null;
		private ChatAdapter chatAdapter = null;	
	// 显示用的变量
		private MediaPlayer mp = new MediaPlayer();//用来播放语音消息
		private Handler refreshHandler = null;
		/**
		 * Holds only the delayed show and hide runnables for the tool grid and expression panel.
		 * Every panel button clears it first, so only the most recent toggle can fire.
		 */
		private Handler panelHandler = new Handler(); // 面板切换的延时任务
		/**
		 * Once true, onUpdate posts an empty page instead of querying, which only ends the refresh
		 * spinner.
		 */
		private boolean isAllLoaded = false;
		private LocationManagerProxy locationManager = null;
		/**
		 * Written by the location callback and read by the sending thread, hence volatile. null
		 * means no fix yet, and queryLocation sets it back to null before each request.
		 */
		private volatile Location lastLocation = null;
	// 适配器
		private UserInfoAdapter dbUserAdapter = null;
		private UserMessageAdapter dbUmAdapter = null;
		private LatestMessageAdapter dbLmAdapter = null;
		private ClubInfoAdapter dbClubAdapter = new ClubInfoAdapter(this);
		
	// 通讯请求类
		private WSRequest wsReq = (WSRequest)ApplicationContext.getBean("wsRequest");
		private IMRequest imReq = (IMRequest)ApplicationContext.getBean("imRequest");
	
	//	聊天信息
		private List<ChatEntity> chatList = null;
		private List<FriendInfo> mfriendList = null;
		private UserInfo selfInfo = null;
		private UserInfo tuserInfo = null;
		/**
		 * Path of the temp file handed to the camera. Request 1002 reads it back because the
		 * capture writes the image to this file.
		 */
		private String camaraImagFilePath = null;
		/**
		 * 32 lower-case hex characters, the UUID without dashes. It is the voice file name and the
		 * first part of a voice message's content, "uuid|seconds".
		 */
		private String audioUUID = null;
		/**
		 * Empty or null means no clip is active. It is set only after playback has started and
		 * cleared on completion, on pause and when a new recording starts.
		 */
		private String playingUuid = "";
		/**
		 * Set by MenuLis when a row's context menu opens, then read by onContextItemSelected to
		 * find the row to delete, copy, save or resend.
		 */
		private long selectedChatEntityId = 0L;
		/**
		 * Makes the "typing" state 1 go out once per non-empty stretch of text. It is cleared when
		 * the text empties or the field loses focus.
		 */
		private boolean isTyping=false;
		
		/**
		 * 1 when a signed-in club id above zero exists, otherwise 0. It is stored with
		 * latest-message rows and set on every outgoing UserMessage.
		 */
		private int msg_src=0;

	// 屏幕锁（耳机）
		private float f_proximiny;
		private PowerManager mPowerManager;
		
		/**
		 * Created lazily by acquireWakeLock and set back to null by releaseWakeLock, so the next
		 * acquire builds a fresh lock.
		 */
		private PowerManager.WakeLock mProximityWakeLock;
		
		private  int  screenLightness ; 

	// 收件人消息
		private long tuserid = 0;
		private String buddyname = null;
		
	// 动画
		private AnimationDrawable audioAni = null;
		
		// 声音感应器
		private Sensor mProximiny = null;
		private AudioManager audioManager = null;
		private SensorManager mSensorManager = null;

	/**
	 * Static copy of the open conversation's buddy id, assigned in onCreate so that code outside
	 * this instance can read which buddy is on screen.
	 */
	public static long activeBuddyId = 0L;
	
	// 录音控件

	private VoiceMsgRecord voiceRecord = null;

	/**
	 * Item id 0 deletes, id 1 copies text or saves an image (told apart by title because both
	 * share the id), and id 2 resends. The target row is selectedChatEntityId, recorded when the
	 * menu was built.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Log.i(Tag, "groupId = " + item.getGroupId()+"titel = " + item.getTitle());
		if (item.getItemId() == 0) {
			dbUmAdapter.open();
			boolean del_success = dbUmAdapter.deleteMessage(selectedChatEntityId);
			dbUmAdapter.close();
			// The in-memory row is removed only when the database delete succeeded, so the list
			// never drops a row that is still stored.
			if (del_success) {
				for (ChatEntity entity : chatList) {
					if (entity.getId() == selectedChatEntityId) {
						chatList.remove(entity);
						// Breaking right after remove leaves the for-each loop before its iterator
						// touches the changed list, which would otherwise throw
						// ConcurrentModificationException.
						break;
					}
				}
			}
			chatAdapter.notifyDataSetChanged();
		} else if (item.getItemId() == 1) {
			dbUmAdapter.open();
			ChatEntity chatEntity = dbUmAdapter.getChatEntity(selectedChatEntityId);
			dbUmAdapter.close();
			if(item.getTitle().equals(getString(R.string.opt_save_image))) {
				String turl=chatEntity.getSmallFilePath();
				// The copy in the gallery is named after the current time from SysInfo.
				FileUtility.saveFileToSystemGallery(turl,this, SysInfo.getCurrentTime()+"");
				
			}else if (item.getTitle().equals(getString(R.string.opt_copy))){
				android.text.ClipboardManager  clipboard=(ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				clipboard.setText(chatEntity.getContent());
			}
		}else if (item.getItemId() == 2){
			resend(selectedChatEntityId);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the platform rejects the window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		MobclickAgent.onEvent(this, "Event_SingleChat");
		setContentView(R.layout.activity_chat);		
		dbUserAdapter = new UserInfoAdapter(this);				
		// 接收参数：对方id，对方姓名
		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry extras, because getExtras returns null when there are
		// none. "buddyid" gives the conversation partner and "buddyname" the title, decoded from
		// its unicode form.
		tuserid = bundle.getLong("buddyid");
		buddyname = UserHelper.unicode2UTF(bundle.getString("buddyname"));
		// getMsg_Src reaches dbUserAdapter through isFriendBlock, so dbUserAdapter has to be built
		// first, as it is a few lines above.
		msg_src = getMsg_Src(SysInfo.getUserid(), tuserid);	
		screenLightness = LightnessController.getLightness(this);
		Log.i(Tag, "tuserid = " + tuserid);
		Log.i(Tag, "tusername = " + buddyname);
		Log.i(Tag, "msg_src = " + msg_src);
		activeBuddyId = tuserid;
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		mProximiny = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);	
		// Playback starts in speaker mode; onSensorChanged switches to the earpiece while
		// something is close to the sensor.
		audioManager.setSpeakerphoneOn(true);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		// 查询通讯信息
		dbUserAdapter.open();
		// 自己与收件人
		selfInfo = dbUserAdapter.getUserInfoById(SysInfo.getUserid());
		// send reads tuserInfo's name and head image, and the adapter reads both user records for
		// avatars, so both must load before any row is drawn or sent.
		tuserInfo = dbUserAdapter.getUserInfoById(tuserid);
		// 获取好友列表
		mfriendList = dbUserAdapter.queryUserFriends(SysInfo.getUserid());
		dbUserAdapter.close();		
		// 显示标题
		if(buddyname!=null) {
			// Falls back to a generic header string when no buddy name came in the intent.
			aq.id(R.id.view_head_chat).text(buddyname);
		}else{
			aq.id(R.id.view_head_chat).text(R.string.lb_chat_header);
		}
				
		// 初始化gridview控件
		chat_tool_grid= (GridView)findViewById(R.id.add_chat_tool);
		chatToolAdapter = new ChatToolAdapter(this, R.layout.chat_cell);
		chat_tool_grid.setAdapter(chatToolAdapter);
		// 初始化样式		
		contentEditText = (EditText) findViewById(R.id.et_content);
		sendSwitchButton = (Button) findViewById(R.id.btn_send_or_switch);
		btnBackToTextInput = (Button) findViewById(R.id.btn_back_to_txt_input);
		// 加载更多的view
		refresh=(PullToRefresh)aq.id(R.id.chatListWrap).getView();
		refresh.setUpdateHandle(this);
		// 联系人视图
		chatListView = (ListView) findViewById(R.id.listview);
		btnAddMenu = findViewById(R.id.btn_add_menu);
		btnAddmenu2=findViewById(R.id.btn_add_menu2);
		btnVoice = (Button) findViewById(R.id.btn_voice);		
		expressionlayout = (LinearLayout) findViewById(R.id.expressionlayout);		
		// 初始化适配器
		chatList = new LinkedList<ChatEntity>();
		// The adapter keeps a reference to this same list, so every later add, remove or reorder
		// of chatList reaches the screen after notifyDataSetChanged.
		chatAdapter = new ChatAdapter(this, chatList);
		chatListView.setAdapter(chatAdapter);	
		dbUmAdapter = new UserMessageAdapter(this);
		dbLmAdapter = new LatestMessageAdapter(this);		
		contentEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(LimitInputCount) });
		contentEditText.clearFocus();	
		// 加载聊天数量
		dbUmAdapter.open();		
		// An id of -1 asks for the newest page. Rows come back newest first, as the
		// insert-at-front loop in the LOAD_MORE branch also relies on, so they are reversed to run
		// oldest to newest down the list.
		List<ChatEntity> firstPage= dbUmAdapter.queryMessageBefore(tuserid, -1L, PAGE_SIZE);
		Collections.reverse(firstPage);
		chatList.clear();
		chatList.addAll(firstPage);
		dbUmAdapter.close();
		chatAdapter.notifyDataSetChanged();
		if(chatList.size()>0){
			// Jumps to the newest message; an empty conversation skips this.
			chatListView.setSelection(chatList.size()-1);
		}
		// 消息完播监听
		mp.setOnCompletionListener(new OnCompletionListener() {
			// Clears playingUuid so the next tap on any voice row starts fresh playback, and
			// rewinds the row animation to its first frame.
			public void onCompletion(MediaPlayer mp) {
				playingUuid = null;
				if (audioAni != null) {
					audioAni.stop();
					audioAni.selectDrawable(0);
				}
				Log.i(Tag, " mp  stoped ");
			}
		});
	   
	//返回上一个界面
	   aq.id(R.id.view_head_chat_back).clicked(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ChatActivity.this.finish();
			KeyBoardUtils.closeKeybord(contentEditText, ChatActivity.this);
		}
	});
	
	//查看个人主页
	   aq.id(R.id.view_enter_space).clicked(new OnClickListener() {
		
		// Closes the chat and opens the buddy's space page; "isClub" tells that page whether a
		// signed-in club id above zero exists.
		@Override
		public void onClick(View v) {
			ChatActivity.this.finish();
			Intent intent = new Intent(new Intent(ChatActivity.this,
					UserSpaceActivity.class));
			intent.putExtra("userid", tuserid);
			dbClubAdapter.open();
			long clubid= dbClubAdapter.querySigninClubId();
			dbClubAdapter.close();
			if(clubid>0){
				intent.putExtra("isClub",true);
	      }else{
	    	  intent.putExtra("isClub",false);	    	  
	      }
	        ChatActivity.this.startActivity(intent);			
		}
	});
		//相机、相册、位置发送
		chat_tool_grid.setOnItemClickListener(new OnItemClickListener() {

			// Grid cell 0 picks from the gallery (request 1001), cell 1 takes a photo (1002) and
			// cell 2 opens the map picker (1010). Cells 3 to 5 fall through and only hide the
			// grid.
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long arg3) {
				chat_tool_grid.setVisibility(View.GONE);
				if(pos==0){// 打开相册					
					Intent innerIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);	
					innerIntent.setType("image/*");
					innerIntent.putExtra("return-data", true);
					Intent wrapperIntent = Intent.createChooser(innerIntent, null);								
					startActivityForResult(wrapperIntent, 1001);							
					
				}else if(pos==1){ // 打开相机						
					Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);							
					final File imagePath = FileUtility.getLocalMsgImagePath();
					try {
						// The timestamp is the temp-file prefix in the message image folder. The
						// path is kept because onActivityResult for 1002 receives no image data,
						// only this file.
						File camaraImagFile = File.createTempFile("" + System.currentTimeMillis(), ".jpg", imagePath);
						camaraImagFilePath = camaraImagFile.getAbsolutePath();							
						Uri tmpuri = Uri.fromFile(camaraImagFile);
						i.putExtra(MediaStore.EXTRA_OUTPUT, tmpuri);
						startActivityForResult(i, 1002);									
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else if(pos==2){// 位置选择
					Intent intent = new Intent(ChatActivity.this,MapPreviewActivity.class);
					// Before any fix has come in this session, the last location kept by SysInfo
					// is used instead.
					if(lastLocation==null){
						lastLocation=SysInfo.getLastLocation();
					}
					intent.putExtra("lng", lastLocation.getLatitude());
					intent.putExtra("lat", lastLocation.getLongitude());
					startActivityForResult(intent, 1010);
				}
			}

		});

		// Switches the bottom bar to voice mode and hides both panels so that only the
		// hold-to-talk button shows.
		sendSwitchButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				KeyBoardUtils.closeKeybord(contentEditText,ChatActivity.this);
                aq.id(R.id.txt_input_bottom).gone();
                aq.id(R.id.media_input_bottom).visible();
                chat_tool_grid.setVisibility(View.GONE);
                expressionlayout.setVisibility(View.GONE);
				if (isSoftInputShow()) {
					KeyBoardUtils.closeKeybord(contentEditText,ChatActivity.this);
				}
			}
		});

		// Returns to text mode and opens the keyboard on the edit text, hiding both panels first.
		btnBackToTextInput.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                aq.id(R.id.txt_input_bottom).visible();
                aq.id(R.id.media_input_bottom).gone();
                chat_tool_grid.setVisibility(View.GONE);
                expressionlayout.setVisibility(View.GONE);
				contentEditText.requestFocus();
				KeyBoardUtils.openKeybord(contentEditText,ChatActivity.this);
			}
		});

		contentEditText.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectonsEnd;

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			public void afterTextChanged(Editable txt) {
				// btnAddMenu doubles as the menu button with an empty field and as the send button
				// with text, so its icon follows the text length here.
				if (txt.length() == 0) {
					isTyping=false;
					btnAddMenu.setBackgroundResource(R.drawable.bt_chat_msg_type);
					try {
						imReq.sendTypingState(tuserid, 0);
					} catch (NetworkException e) {
						e.printStackTrace();
					}
				} else{
					// isTyping guards the network call, so state 1 is sent once when typing starts
					// rather than on every keystroke.
					if (!isTyping) {
						try {
							imReq.sendTypingState(tuserid, 1);
							isTyping = true;
						} catch (NetworkException e) {
							e.printStackTrace();
						}
					}
					btnAddMenu.setBackgroundResource(R.drawable.bt_chat_msg_send);
		    	}
				// If the computed length passes the limit, the character before the cursor is
				// deleted. For example, with the cursor at 301 the call becomes delete(300, 301),
				// and the cursor goes back to 301, now past the end, only when the field still has
				// that many characters.
				int number = UserHelper.calculateLength(txt.toString(), LimitInputCount);
				selectionStart = contentEditText.getSelectionStart();
				selectonsEnd = contentEditText.getSelectionEnd();
				if (number > LimitInputCount) {
					txt.delete(selectionStart - 1, selectonsEnd);
					contentEditText.setCursorVisible(true);
					contentEditText.setSelection(selectionStart);
				}
			}
		});
		
		contentEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			    // Losing focus clears isTyping, so the next keystroke announces typing again.
			    if(!hasFocus){
				   isTyping=false;
				   try {
					imReq.sendTypingState(selfInfo.getUserid(), 0);
				   } catch (NetworkException e) {
					e.printStackTrace();
				  }
			    }
			}
		});

		contentEditText.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				Log.i(Tag, "contentEditText is  Clicked");
				// removeCallbacksAndMessages(null) clears the delayed panel toggles on panelHandler.
				// Send results and load-more pages on mHandler stay.
				panelHandler.removeCallbacksAndMessages(null);
				expressionlayout.setVisibility(View.GONE);
				aq.id(R.id.add_chat_tool).gone();
			}
		});
		
		btnAddMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 移除handler事件。
				panelHandler.removeCallbacksAndMessages(null);
				KeyBoardUtils.closeKeybord(contentEditText,ChatActivity.this);
				// An empty field makes the button toggle the tool grid. Hiding the grid then
				// reopens the keyboard 500 ms later, while showing it first closes the keyboard
				// and sets the grid visible only after the same delay.
				if(contentEditText.getText().length()==0){					
					if(chat_tool_grid.getVisibility()==View.VISIBLE){
						chat_tool_grid.setVisibility(View.GONE);
						panelHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								contentEditText.requestFocus();
								expressionlayout.setVisibility(View.GONE);
								chat_tool_grid.setVisibility(View.GONE);
								KeyBoardUtils.openKeybord(contentEditText,ChatActivity.this);
								
							}
						}, 500);						
						
					}else{
						expressionlayout.setVisibility(View.GONE);
						KeyBoardUtils.closeKeybord(contentEditText,ChatActivity.this);
						panelHandler.postDelayed(new Runnable() { 
							@Override
							public void run() {
								expressionlayout.setVisibility(View.GONE);
								chat_tool_grid.setVisibility(View.VISIBLE);
							}
						}, 500);
						
					}
				}else{				
				  String content = contentEditText.getText().toString();
				  // Text that is empty after StringUtility.replaceBlank counts as blank; it is
				  // cleared and a toast asks for input, so whitespace-only messages are never
				  // sent.
				  if(content!=null&&!content.equals("")&&!"".equals(StringUtility.replaceBlank(content))){
					  // Type 0 is plain text. The field is emptied right after, and
					  // afterTextChanged then sends typing state 0.
					  send(0, content);
					  contentEditText.setText("");
					  contentEditText.requestFocus();
					  aq.id(R.id.txt_input_bottom).visible();
		              aq.id(R.id.media_input_bottom).gone();
				  }else{
					  contentEditText.setText("");
					  Toast.makeText(ChatActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
				  }
				 }
			}
		});
		
		btnAddmenu2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same grid toggle as btnAddMenu, reached from the voice bar, but with no send
				// path since that bar has no text field.
				panelHandler.removeCallbacksAndMessages(null);
				if(chat_tool_grid.getVisibility()==View.VISIBLE){
					contentEditText.requestFocus();					
					chat_tool_grid.setVisibility(View.GONE);
					 panelHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							expressionlayout.setVisibility(View.GONE);
			                chat_tool_grid.setVisibility(View.GONE);
			                KeyBoardUtils.openKeybord(contentEditText,ChatActivity.this);							
						}
					}, 500);
					 
				}else{
					expressionlayout.setVisibility(View.GONE);
					KeyBoardUtils.closeKeybord(contentEditText,ChatActivity. this);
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

		// Press starts a recording and release stops and sends it. Returning true for every event
		// keeps the button receiving the ACTION_UP that follows ACTION_DOWN.
		btnVoice.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				panelHandler.removeCallbacksAndMessages(null);

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Log.i(Tag, "ACTION_DOWN");

					// Any clip playing is stopped first, and playingUuid and audioAni are cleared
					// so playback state does not point at a row while recording.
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
					// A new file name per recording, also used as the content prefix sent once the
					// clip is long enough.
					audioUUID = UUID.randomUUID().toString().replaceAll("-", "").toLowerCase();
					String audioFilePath = FileUtility.getLocalMsgVoicePath().getAbsolutePath() + File.separator + audioUUID;
					boolean isShow = true;
					try {
						// If startRecord throws, the recorder-disabled toast shows and the finally
						// block skips the recording dialog.
						voiceRecord.startRecord(audioFilePath);
					} catch (Exception e) {
						e.printStackTrace();
						isShow = false;
						// 无麦权限。
						UIHelper.showToast(ChatActivity.this,R.string.recorder_disabled);
					}finally {
						if(isShow){
							showVoiceDialog();
						}
					}

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Log.i(Tag, "ACTION_UP");
					btnVoice.setBackgroundResource(R.drawable.bt_chat_speak_nor);
					// Only a recorder in status 2 is stopped and sent. refreshHandler's what 0
					// branch runs the same block, and both check this status before stopping.
					if (2 == voiceRecord.getStatus()) {
						voiceRecord.stopRecord();
						if (recodingWindow != null && recodingWindow.isShowing()) {
							recodingWindow.dismiss();
						}
						// Clips shorter than VoiceMsgRecord.MIX_TIME show the too-short toast and
						// are not sent; others go as type 1 with content "uuid|seconds".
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

		
		
		View popUpView = getLayoutInflater().inflate(R.layout.pop_char_add_menu, null);
		AQuery aqPopup = new AQuery(popUpView);
		// A popup offering the same gallery, camera and location actions as grid cells 0 to 2,
		// with the same request codes.
		addMenuPopup = new PopupWindow(popUpView, 
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addMenuPopup.setFocusable(true);
		addMenuPopup.setTouchable(true);
		// A background drawable is set together with outside-touchable, and the interceptor below
		// also dismisses the popup on a press outside its content.
		addMenuPopup.setBackgroundDrawable(new BitmapDrawable());
		addMenuPopup.setOutsideTouchable(true);
		addMenuPopup.setAnimationStyle(R.style.AnimationTransIn);
		addMenuPopup.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Coordinates are relative to the popup view. A press outside 0..width by
					// 0..height dismisses the popup and is consumed.
					if (event.getX() < 0 || event.getX() > v.getWidth() || event.getY() < 0|| event.getY() > v.getHeight()) {
						addMenuPopup.dismiss();
						result = true;
					}
				}
				return result;
			}

		});

		aqPopup.id(R.id.btn_add_image).clicked(new OnClickListener() {
			public void onClick(View v) {
				// 关闭菜单
				addMenuPopup.dismiss();
				// 打开相册
				Intent innerIntent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				innerIntent.setType("image/*");
				innerIntent.putExtra("return-data", true);

				Intent wrapperIntent = Intent.createChooser(innerIntent, null);

				startActivityForResult(wrapperIntent,
						1001);
			}
		});

		aqPopup.id(R.id.btn_add_camera).clicked(new OnClickListener() {
			public void onClick(View v) {
				// 关闭菜单
				addMenuPopup.dismiss();
				// 打开相机
				Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

				final File imagePath = FileUtility.getLocalMsgImagePath();
				try {
					// Same temp-file scheme as grid cell 1; camaraImagFilePath is read back when
					// request 1002 returns.
					File camaraImagFile = File.createTempFile(""+ System.currentTimeMillis(), ".jpg", imagePath);

					camaraImagFilePath = camaraImagFile.getAbsolutePath();
					
					Uri tmpuri = Uri.fromFile(camaraImagFile);
					i.putExtra(MediaStore.EXTRA_OUTPUT, tmpuri);
					startActivityForResult(i, 1002);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		aqPopup.id(R.id.btn_add_local).clicked(new OnClickListener() {
			public void onClick(View v) {
				// 关闭菜单
				addMenuPopup.dismiss();
				Intent intent = new Intent(ChatActivity.this,
						MapPreviewActivity.class);	
				if(lastLocation==null){
					lastLocation=SysInfo.getLastLocation();
				}
				intent.putExtra("lng", lastLocation.getLatitude());
				intent.putExtra("lat", lastLocation.getLongitude());
				startActivityForResult(intent,1010);
			}
		});
		
		final Button btExpress = (Button) findViewById(R.id.btn_add_expression);
		final Button btExpress2 = (Button) findViewById(R.id.btn_add_expression2);
		ExpressionLayout btn_select_expression = (ExpressionLayout) this.findViewById(R.id.btn_select_expression);
		// A chosen emoji is added to the edit text as its character code with an ImageSpan drawn
		// over it, so the stored text stays plain while the field shows the picture.
		btn_select_expression.setFaceOpreateListener(
				new OnFaceOprateListener() {
					public void onFaceSelected(MsgEmojiModle msgEmoji) {
						Bitmap bitmap = BitmapFactory.decodeResource(getResources()
								, msgEmoji.getId());
						if (bitmap != null) {
							// Scaled to size 35 through ImageUtils so the picture fits a line of
							// text.
							bitmap = ImageUtils.getScaleBitMap(ChatActivity.this,
									bitmap, 35);
							ImageSpan imageSpan = new ImageSpan(ChatActivity.this, bitmap);
							String str = msgEmoji.getCharacter();
							int position = msgEmoji.getIndex();
							SpannableString spannableString = new SpannableString(str);
							// The span covers leng + 3 characters: 4 for index 1 to 9 and 5 for 10
							// and up, e.g. index 7 gives 4 and index 12 gives 5. This matches the
							// one- or two-digit number in the pattern used by setContentToView.
							int leng = position > 9 ? 2 : 1;
							spannableString.setSpan(imageSpan, 0,
									leng + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		                    contentEditText.append(spannableString);
                        }
					}

					@Override
					public void onFaceDeleted() {
						// Deletes from the end: a whole emoji span when one ends exactly at the
						// end of the text, so its code goes as a unit, otherwise one character. An
						// empty field is left alone.
						int len=contentEditText.getText().length();
						boolean lastIsSpan = false;
						if(len==0) {
								return;
						}
						// getSpans returns every ImageSpan in the field; the last element is
						// compared with the text length to see whether an emoji is the final item.
						ImageSpan spans[] = contentEditText.getText().getSpans(0,len,ImageSpan.class);
	                     
						if(spans!=null&&spans.length>0) {
							ImageSpan lastSpan = spans[spans.length-1];
							int index= contentEditText.getText().getSpanEnd(lastSpan);
			            	if (index==len) {
			            		lastIsSpan = true;
			            	}	
	                    }
			            if (lastIsSpan) {
			            	    int spanStart = contentEditText.getText().getSpanStart(spans[spans.length-1]);			            
			            	    contentEditText.getText().delete(spanStart,len);
			            	
			             } else {	
			            	    contentEditText.getText().delete(len-1,len);
			             }
					}
				});
		
		btExpress.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				panelHandler.removeCallbacksAndMessages(null);
				KeyBoardUtils.closeKeybord(contentEditText,ChatActivity.this);
				chat_tool_grid.setVisibility(View.GONE);
				// Opening the panel while the keyboard is up closes the keyboard and shows the
				// panel after 400 ms. With no keyboard it shows at once. Closing the panel reopens
				// the keyboard.
				if (expressionlayout.getVisibility() == View.GONE) {
					if(isSoftInputShow()){
					    KeyBoardUtils.closeKeybord(contentEditText,ChatActivity.this);
					    panelHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								chat_tool_grid.setVisibility(View.GONE);
								expressionlayout.setVisibility(View.VISIBLE);						
							}
						}, 400);
					}else{
					expressionlayout.setVisibility(View.VISIBLE);
					}
				} else {
					expressionlayout.setVisibility(View.GONE);
					KeyBoardUtils.openKeybord(contentEditText,ChatActivity. this);
				}				
			}
		});
		
		// Same toggle as btExpress for the voice bar. When the panel opens at once, the bottom bar
		// also flips back to text mode so emoji land in a visible field.
		btExpress2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				panelHandler.removeCallbacksAndMessages(null);
				chat_tool_grid.setVisibility(View.GONE);
				if (expressionlayout.getVisibility() == View.GONE) {
					if(isSoftInputShow()){
					    KeyBoardUtils.closeKeybord(contentEditText,ChatActivity.this);
					    panelHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								chat_tool_grid.setVisibility(View.GONE);
								expressionlayout.setVisibility(View.VISIBLE);						
							}
						}, 400);
					}else{
					expressionlayout.setVisibility(View.VISIBLE);
					aq.id(R.id.txt_input_bottom).visible();
	                aq.id(R.id.media_input_bottom).gone();
					}
				} else {
					expressionlayout.setVisibility(View.GONE);
					KeyBoardUtils.openKeybord(contentEditText,ChatActivity. this);
				}
			}
		});

		refreshHandler = new Handler() {
			// 定义了每一次数据读取的句柄
			public void handleMessage(Message msg) {
				// VoiceMsgRecord posts here: what 1 carries the current volume level in arg1, and
				// what 0 reports that recording finished on its own.
				switch (msg.what) {
				case 1:
					// 当前录音音量
					int voiceValue = msg.arg1;
					// Levels under 10 get a leading zero, so 7 becomes "07" and 12 stays "12".
					// Drawable names are record_animate_ followed by two digits.
					String s = voiceValue < 10 ? "0" + voiceValue : voiceValue + "";
					try {
						// The resource id is found by reflection on R.drawable. A level with no
						// matching drawable throws, is caught and logged, and the image stays as
						// it was.
						int resourceId = Integer.parseInt(R.drawable.class.getDeclaredField("record_animate_" + s).get(null).toString());
						recodingImageView.setImageResource(resourceId);
					} catch (Exception e) {
						Log.e("cn.altanor", "error when show status", e);
					}

					break;
				case 0:
					// 录制完成，停止
					if (2 == voiceRecord.getStatus()) {
						// Same stop, length check and send as the button's ACTION_UP branch, for
						// recordings the recorder ended itself.
						voiceRecord.stopRecord();
						if (recodingWindow.isShowing()) {
							recodingWindow.dismiss();
						}
						int recTime = voiceRecord.getRecordTime();
						if (recTime < VoiceMsgRecord.MIX_TIME) {
							showWarnToast();
						} else {
							send(1, audioUUID + "|"+ recTime);
						}
					}
					break;
				}
				super.handleMessage(msg);
			}
		};

		// Built after refreshHandler exists because the recorder reports volume and completion
		// through it. It must exist before the first touch on btnVoice.
		voiceRecord = new VoiceMsgRecord(refreshHandler);
		
		
		// When isFriendBlock reports true the second header is hidden. Otherwise it shows, and its
		// button opens GreetActivity for this buddy.
		if(isFriendBlock(SysInfo.getUserid(),tuserid)){
			aq.id(R.id.pop_second_header).gone();
		}else{
			aq.id(R.id.pop_second_header).visible();
			TextView btn_add_friend=(TextView)findViewById(R.id.btn_friend);
			btn_add_friend.setOnClickListener(new OnClickListener() {						
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ChatActivity.this,GreetActivity.class);
					intent.putExtra("userid", tuserid);
					startActivity(intent);
				}
			});	
		}	
		
		// 录音权限检测
		initMediaPlayer();

	}
	
	/**
	 * Probes the microphone by preparing an AMR recorder on a "test" file in the voice folder. If
	 * prepare succeeds it records for one second, and the stop is posted on mHandler, not
	 * panelHandler. A failed prepare only prints the stack trace and skips start.
	 */
	private void initMediaPlayer(){
		final MediaRecorder mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		String audioFilePath = FileUtility.getLocalMsgVoicePath().getAbsolutePath() + File.separator + "test";
		mMediaRecorder.setOutputFile(audioFilePath);

		// 8000 Hz, the usual rate for AMR narrowband.
		mMediaRecorder.setAudioSamplingRate(8000);
		boolean ispermision = true;
		try {
			mMediaRecorder.prepare();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
			ispermision = false;
		} catch (IOException e1) {
			e1.printStackTrace();
			ispermision = false;
		}finally{
			if(ispermision){
				mMediaRecorder.start();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mMediaRecorder.stop();
					}
				}, 1000);
			}
		}
	}
	
	/**
	 * Gives 1 when a signed-in club id above zero exists. Both other branches leave src at 0, so
	 * the friend check does not change the result.
	 */
	private int getMsg_Src(long userid,long tuserid){
		int src=0;
		dbClubAdapter.open();
		long clubid= dbClubAdapter.querySigninClubId();
		dbClubAdapter.close();
		if(clubid>0){
			//俱乐部
			src=1;
		}else{
			if(isFriendBlock(userid,tuserid)){
				//好友
				src=0;	
			}
		}
		return src;
	}

	private boolean isFriendBlock( long userid,long tuserid) {
		dbUserAdapter.open();
		// The adapter is called with the buddy id first and the own id second.
		boolean isfriend = dbUserAdapter.isFriendBlock(tuserid, userid);
		dbUserAdapter.close();
		return isfriend;
	}
	
	private boolean isBlocked( long userid,long tuserid) {
		dbUserAdapter.open();
		boolean isBlocked = dbUserAdapter.isBlocked(tuserid, userid);
		dbUserAdapter.close();
		return isBlocked;
		
	}
	
	private boolean isFirstChat(long userid,long tuserid) {
		dbUmAdapter.open();
		// A count of 0 or 1 counts as a first chat; sendMessage sends this as 1 or 0 in the
		// message.
		int count = dbUmAdapter.querySevenAfterMessage(userid, tuserid);
		Log.i(Tag, "count = " + count);
		dbUmAdapter.close();
		if (count <= 1) {
			return true;
		}else{
			return false;
		}
	}
	
	 
	private void showVoiceDialog() {
		// A new dialog is built for every recording. It cannot be dismissed by an outside touch,
		// so only release or recorder completion closes it, and refreshHandler updates
		// recodingImageView inside it.
		recodingWindow = new Dialog(this, R.style.DialogStyle);
		recodingWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
		recodingWindow.setCanceledOnTouchOutside(false);
		recodingWindow.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,LayoutParams.FLAG_FULLSCREEN);
		recodingWindow.setContentView(R.layout.chat_recording);
		recodingImageView = (ImageView)recodingWindow.findViewById(R.id.dialog_voice_img);
		recodingWindow.show();
	}

	private void showWarnToast() {
		// A toast with a custom vertical view holding an icon and the "too short" text, shown
		// centred on screen.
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

	protected void onPause() {
		super.onPause();
		// Undoes what onResume set up: sensor listener, playback, typing state and the broadcast
		// receiver, in that order.
		mSensorManager.unregisterListener(this);
		if (!StringUtility.isBlank(playingUuid)) {
			if (mp.isPlaying()) {
				mp.stop();
				audioAni.stop();
				audioAni.selectDrawable(0);
			}
			playingUuid = null;
			audioAni = null;
		}
		try {
			imReq.sendTypingState(tuserid, 0);
		} catch (NetworkException e) {
			e.printStackTrace();
		}
		// One call removes every filter this receiver was registered with in onResume.
		unregisterReceiver(msgReceiver);
		
	}

	protected void onResume() {
		super.onResume();
		// Proximity updates arrive only while the activity is resumed, since onPause unregisters
		// this listener.
		mSensorManager.registerListener(this, mProximiny,
		SensorManager.SENSOR_DELAY_NORMAL);
		// Messages stored while the screen was paused are those with ids after the last shown row.
		// They are fetched, reversed to ascending order and appended. A conversation that was
		// empty is not refreshed here.
		if(chatList.size()>0){
			ChatEntity entity=chatList.get(chatList.size()-1);
		    dbUmAdapter.open();
		    List<ChatEntity> firstPage= dbUmAdapter.queryMessageAfter(tuserid, entity.getId());
		    Collections.reverse(firstPage);
		    chatList.addAll(firstPage);
			Log.i(Tag," resume size = "+chatList.size());
		    dbUmAdapter.close();
		    chatAdapter.notifyDataSetChanged();
		    if(firstPage.size()>0){
			    // Posted so that the jump to the last row happens after the list has laid out the
			    // new rows.
			    chatListView.post(new Runnable() {
					@Override
					public void run() {
						chatListView.setSelection(chatList.size()-1);
					}
				});
		    }
		}
		// 清除用户未读消息
		LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(this);
		// A local adapter that shadows the field. Unread counts for this buddy are cleared each
		// time the screen comes to the front.
		dbLmAdapter.open();
		dbLmAdapter.clearBuddyUnread(tuserid);
		dbLmAdapter.close();
		//聊天接收新消息
		IntentFilter msgReceiveFilter = new IntentFilter("cn.altanor.msg.action.RECEIVE_NEW");  
		// The same receiver gets three separate filters: new messages, the buddy's typing state
		// and delivery updates.
		registerReceiver(msgReceiver, msgReceiveFilter);
		//对方输入状态观察者
		IntentFilter msgInputStautsFilter = new IntentFilter("cn.altanor.msg.action.chat.input.status");
		registerReceiver(msgReceiver, msgInputStautsFilter);
		//receive update observer
	    IntentFilter msgReceiveFeedbackFilter = new IntentFilter("cn.altanor.msg.action.receive.update");
		registerReceiver(msgReceiver, msgReceiveFeedbackFilter);
		// Buddy 10000 cancels notification id 1 and any other buddy cancels id 2.
		if (tuserid==10000L) {
			NotificationHelper.cancel(1);
		}else{
			NotificationHelper.cancel(2);
		}
	}
	
	@Override
	protected void onDestroy(){	
		// Drops pending mHandler work such as the 10-second send-status checks and the
		// microphone-probe stop, so none of it runs after the views are gone.
		mHandler.removeCallbacksAndMessages(null);	
		panelHandler.removeCallbacksAndMessages(null);
		// Released only here; mp must not be used after this call.
		mp.release();
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		super.onDestroy();
	}

	private void resend(long entityId) {
		// The row goes back to status 3 in the database, and the matching in-memory entity is set
		// to 3 too so its progress bar shows again before the same entity is sent.
		dbUmAdapter.open();
		dbUmAdapter.getChatEntity(entityId);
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
		sendMessage(chatEntityInView);
	}

	/**
	 * 发送消息
	 * 
	 * @param type
	 * @param content
	 */
	private void send(int type, String content) {
		// SysInfo.getCurrentTime is in seconds, hence the factor 1000 for Date. sendMessage
		// divides by 1000 again for the wire time.
		Date createDt = new Date(SysInfo.getCurrentTime()*1000L);
		ChatEntity chatEntity = new ChatEntity();
		chatEntity.setContentType(type);
		chatEntity.setContent(content);
		chatEntity.setChatTime(createDt);
		chatEntity.setTargetUserId(tuserid);
		chatEntity.setComeMsg(false);
		chatEntity.setUsername(tuserInfo.getUsername());
		chatEntity.setShead(tuserInfo.getShead());

		// Status 3 is the pending state: setContentToView shows a progress bar until mHandler
		// moves the row to 4 or 5. Content depends on type: text, "uuid|seconds", "small|big"
		// paths, or null for a location still to be found.
		chatEntity.setStatus(3);
		saveDataAndSend(chatEntity);
	}

	private void saveDataAndSend(ChatEntity chatEntity) {
		// 保存到数据库
		dbUmAdapter.open();
		// The database row id becomes the entity's id. Context menus, resend, paging and the send
		// callbacks all find the message by this id.
		long rowid = dbUmAdapter.createMessage(chatEntity);
		chatEntity.setId(rowid);
		dbUmAdapter.close();
		// 保存到最新数据库
		dbLmAdapter.open();
		// Updates the buddy's latest-message entry with this message and msg_src before the
		// network send starts.
		dbLmAdapter.updateChatMessage(tuserid, chatEntity,msg_src);
        dbLmAdapter.close();
		// 保存到集合
		chatList.add(chatEntity);			
		// 显示表格数据
		chatAdapter.notifyDataSetChanged();
		// Scrolls to the new row after 100 ms, giving the adapter time to add it.
		chatListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 移动到最下面
				chatListView.setSelection(chatAdapter.getCount());
			}
		}, 100);
	
		// 发送
		sendMessage(chatEntity);
	}

	/**
	 * 软键盘是否显示
	 * 
	 * @return
	 */
	private boolean isSoftInputShow() {
        // Treats the keyboard as open when the screen height minus the list height is more than
        // 300 px. For example, a 1920 px screen with a 1500 px list gives 420, which counts as
        // open. Bars around the list count toward the difference too.
        DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels ;
        int screenHeight = dm.heightPixels;
        Log.i("ChatActivity", screenHeight + "dd");
		// 列表被键盘挤压时高度明显小于屏幕高度
		return (screenHeight - chatListView.getHeight() > 300);
	}

	/**
	 * 发送消息
	 * 
	 * @param chatEntity
	 */
	private void sendMessage(final ChatEntity chatEntity) {
		// Location sends start a fresh request on the calling thread before the worker thread
		// starts; queryLocation clears lastLocation so the worker waits for the new fix.
		if (chatEntity.getContentType() == 3){
			queryLocation();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {	
				// content starts as the stored content. Every branch below rewrites it into the
				// wire form, and it stays null for a location that has not been found.
				String content = chatEntity.getContent();						
				UserMessage msg = new UserMessage();
				// The own user id is narrowed to int for the message.
				msg.setOwer((int) SysInfo.getUserid());
				msg.setTuserid(tuserid);
				msg.setType(chatEntity.getContentType());
				// The wire time is in seconds, the reverse of the scaling in send.
				msg.setTime(chatEntity.getChatTime().getTime()/1000);                                                                                                                           
				msg.setUsername(selfInfo.getUsername());
				msg.setShead(selfInfo.getShead());
				msg.setSrc(msg_src);
				msg.setSex(selfInfo.getSex());
			      // These database lookups run on the worker thread, each opening and closing its
			      // adapter.
			      if (isFriendBlock(SysInfo.getUserid(),tuserid)) {
					msg.setIsFriend(1);
					}else {
					msg.setIsFriend(0);
				  }
				  if (isFirstChat(SysInfo.getUserid(),tuserid)) {
					msg.setIsFirstChat(1);
					}else {
					msg.setIsFirstChat(0);
				  }
				  try {
					// reqMap goes into AsynRequest with mHandler. mHandler's 10211 branch reads
					// "entity" and the upload results stored here under "newSmallName",
					// "newBigName", "uuid" and "content".
					Map reqMap = new HashMap();
					reqMap.put("entity", chatEntity);
					// Image: both scaled files are zipped and uploaded with header "res" holding
					// "smallname|bigname" and "src" set to "101".
					if (chatEntity.getContentType() == 2) {
						File fbig = new File(chatEntity.getBigFilePath());
						File fsmall = new File(chatEntity.getSmallFilePath());
						InputStream bs = null;
						HashMap<String, String> headerParams = new HashMap();
						String res = fsmall.getName() + "|" + fbig.getName();
						headerParams.put("res", res);
						headerParams.put("src", "101");
						// A three-try budget. Each failure takes one off and loops; the third
						// failure rethrows to the outer catch, which marks the message failed.
						int time=3;
						while(true){
							JSONObject ret;
							try {
								// A new zip stream is built for each try, and the finally block
								// closes it and sets it to null whatever the outcome.
								bs = FileUtility
										.getZipInputStream(new File[] { fsmall, fbig });
								ret = wsReq.uploadMsgPictureZip(bs,headerParams);
								int donecode = ret.getInt("doneCode");
								if (donecode != 0) {
									throw new RuntimeException("doneCode :" + donecode);
								}
							}catch(Exception e){
								time-=1;
								if(time<=0){
									throw e;
								}
								continue;
							} finally {
								if (bs != null) {
									try {
										bs.close();
									} catch (IOException e) {
									}
									bs = null;
								}
							}
							String uuid = ret.getString("uuids");
							content = uuid;
							// The reply's "uuids" is "small|big", so index 0 is the new small name
							// and index 1 the new big name; the local files are renamed to these
							// later.
							String[] uids = uuid.split("\\|");
							reqMap.put("newBigName", uids[1]);
							reqMap.put("newSmallName", uids[0]);
							Log.i(Tag, "uuid" + uuid);
							break;
						}					
					} else if (chatEntity.getContentType() == 1){
						// Voice: the file at the entity's voice path is uploaded with the same
						// three-try budget as images.
						InputObject bs=FileUtility.getInputObject(chatEntity.getVoiceFilePath());
						int time=3;
						while (true) {
							JSONObject ret;
							try {
								ret = wsReq.uploadMsgVoice(bs, null);
								int donecode = ret.getInt("doneCode");
								if (donecode != 0) {
									// doneCode 1000 on the last try also posts
									// INNER_MSG_RECORDER_FORRBIDEN, showing the recorder-disabled
									// toast on the UI thread.
									if(time==1&&donecode==1000){
										Message errMsg = mHandler.obtainMessage(INNER_MSG_RECORDER_FORRBIDEN);
										mHandler.sendMessage(errMsg);
									}
									throw new RuntimeException("doneCode :" + donecode);
								}
							} catch (Exception e) {
								time -= 1;
								if (time <= 0) {
									throw e;
								}
								continue;
							}
							reqMap.put("uuid", ret.getString("uuid"));
							// The wire content swaps the local name for the server uuid and keeps
							// the length: "uuid|seconds".
							content = ret.getString("uuid") + "|"+ chatEntity.getVoiceLenth();
							break;
						}						
					} else if (chatEntity.getContentType() == 3) {
						// Location: waits up to 30 seconds for onLocationChanged to fill
						// lastLocation, for example sleeping 30000 - 12000 = 18000 ms if 12
						// seconds have passed.
						long timeOut = 30000;
						long startTime = System.currentTimeMillis();
						while (true) {
							try {
								if (lastLocation == null) {
									long curTime = System.currentTimeMillis();
									if (timeOut - (curTime - startTime) <= 0) {
										break;
									}
									// lastLocation is checked again under the activity's lock, and
									// onLocationChanged sets it and calls notifyAll under the same
									// lock, so a fix that arrives between the two checks still
									// wakes this wait.
									synchronized (ChatActivity.this) {
										if (lastLocation == null) {
											ChatActivity.this.wait(timeOut - (curTime - startTime));// 等待若干秒
										}
									}
								} else {
									// Wire format for location is "longitude|latitude"; the value
									// also goes into reqMap so the handler can store it.
									content = lastLocation.getLongitude() + "|" + lastLocation.getLatitude();
									reqMap.put("content", content);
									break;
								}
							} catch (Exception e) {

							}
						}
						// content is still null only when the wait ran out with no fix. The
						// exception reaches the outer catch, which marks the message failed.
						if (content == null) {
							throw new RuntimeException("LOCATING TIME OUT");
						}
					} else if (chatEntity.getContentType() == 0) {
						// Text is sent in unicode escape form; setContentToView decodes it with
						// unicode2UTF for display.
						content = UserHelper.UTF2Unicode(content);
					}
					msg.setContent(content);
					// The database row id, narrowed to int, identifies the message in the request.
					imReq.sendMessage((int) chatEntity.getId(), msg,new AsynRequest(mHandler, reqMap));					
					// Ten seconds later, on the UI thread, the row is shown as failed (status 5)
					// whenever checkMessageSendStatus returns true.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							dbUmAdapter.open();
							boolean ret = dbUmAdapter.checkMessageSendStatus(chatEntity.getId());
							dbUmAdapter.close();
							if (ret) {
								chatEntity.setStatus(5);
								chatAdapter.notifyDataSetChanged();
							}
						}
					}, 1000 * 10);
			
				} catch (Exception e) {
					e.printStackTrace();
					// Any upload, locating or send failure ends here and is passed to the UI
					// thread, which marks the row 5 in memory and in the database.
					Message errMsg = mHandler.obtainMessage(INNER_MSG_SEND_ERROR,chatEntity);
					mHandler.sendMessage(errMsg);
				}
				
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;	
		// The first back press with the expression panel open or the keyboard up only hides the
		// panel and is consumed. Otherwise back behaves normally.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& (expressionlayout.getVisibility() == View.VISIBLE
					|| isImeShow())) {				
			expressionlayout.setVisibility(View.GONE);	
			result= true;
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Gallery and camera results both go to ChatPicPreviewActivity (request 1009). The gallery
		// gives a content Uri to resolve, and the camera gives the temp file path kept earlier.
		if (requestCode == 1002
				|| requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				String path = null;
				if (requestCode == 1001) {
					Uri uri = intent.getData();
					if (uri != null) {
						path = FileUtility.pathFromUri(this, uri);
					} else {
						Log.d(Tag, "无法获取图片");
					}
				} else if (requestCode == 1002) {
					path = camaraImagFilePath;
				}
				if (path != null) {
					// 打开预览图片
					Intent intent_target = new Intent(this,ChatPicPreviewActivity.class);
					intent_target.putExtra("path",path);
					startActivityForResult(intent_target,1009);
				}
			}
		} else if (requestCode == 1009) {
			// A confirmed preview yields the image path. A small and a big scaled copy are
			// written, and both paths are sent as type 2 content "small|big".
			if (resultCode == RESULT_OK) {
				String path = intent.getStringExtra("imagepath");
				String small = ImageUtils.generateScaleImageToSD(path,Constants.PIC_SMALL_SIZE);
				String big = ImageUtils.generateScaleImageToSD(path,Constants.PIC_BIG_SIZE);
				send(2, small + '|' + big);
			}
		}else if(requestCode ==1010 ){
			if (resultCode == RESULT_OK) {
				// Location messages are sent with null content; sendMessage starts the fix and
				// fills in the coordinates.
				send(3, null);
			}		
		}
		
	}
	
	private void queryLocation() {
			// The location proxy is created on first use and kept, so onDestroy can remove updates
			// from it.
			if (locationManager == null) {
				locationManager = LocationManagerProxy.getInstance(this);
			}
			lastLocation = null;
			// Asks for a coarse, free provider without altitude or bearing, taking the best
			// enabled one.
			Criteria cri = new Criteria();
			cri.setAccuracy(Criteria.ACCURACY_COARSE);
			cri.setAltitudeRequired(false);
			cri.setBearingRequired(false);
			cri.setCostAllowed(false);

			String bestProvider = locationManager.getBestProvider(cri, true);
			// At most one update per 60 s or 10 m. onLocationChanged removes updates after the
			// first fix, so in practice one reading is taken.
			locationManager.requestLocationData(bestProvider, 60 * 1000, 10, this);
	}
	
	/**
	 * 用于中消息处理
	 */
	private Handler mHandler = new Handler() {
		// Runs on the UI thread and is the only place besides the send path that moves outgoing
		// rows out of status 3.
		public void handleMessage(android.os.Message msg) {			
			// 10211 carries a send result with doneCode in arg1 and reqMap as obj. Success and
			// 102114 are finished the same way.
			if (msg.what == 10211) {
				int doneCode = msg.arg1;
				if (doneCode == Constants.DONECODE_SUCCESS) {
					Map reqMap = (Map) msg.obj;
				    ChatEntity entity = (ChatEntity) reqMap.get("entity");
					
					// Text rows only need marking finished. Image, voice and location rows also
					// get their content rewritten to the server's form before the row is stored.
					if (entity.getContentType() == 0) {
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId());
						dbUmAdapter.close();
					} else if (entity.getContentType() == 2) {
						String small = (String) reqMap.get("newSmallName");
						String big = (String) reqMap.get("newBigName");
						// rename big&small
						FileUtility.renameFile(entity.getSmallFilePath(), FileUtility.getLocalMsgImagePath()+ File.separator + small);
						FileUtility.renameFile(entity.getBigFilePath(),FileUtility.getLocalMsgImagePath()+ File.separator + big);
						entity.setContent(small + '|' + big);
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId(), small + '|' + big);
						dbUmAdapter.close();
					} else if (entity.getContentType() == 1) {
						String uuid = (String) reqMap.get("uuid");
						// rename voice
						FileUtility.renameFile(entity.getVoiceFilePath(),FileUtility.getLocalMsgVoicePath()+ File.separator + uuid);
						entity.setContent(uuid + "|" + entity.getVoiceLenth());
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId(), entity.getContent());
						dbUmAdapter.close();
					} else if (entity.getContentType() == 3) {
						String content = (String) reqMap.get("content");
						entity.setContent(content);
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId(),content);
						dbUmAdapter.close();
					}
					// Status 4 is delivered: the progress bar and error icon hide, and location
					// rows can open the map.
					entity.setStatus(4);
					chatAdapter.notifyDataSetChanged();
				} else if (doneCode == 102111) {
					// 102111 and 102112 mark the row failed in memory and in the database, each
					// with its own toast.
					ChatEntity entity = (ChatEntity) ((Map) msg.obj).get("entity");
					entity.setStatus(5);
					dbUmAdapter.open();
					dbUmAdapter.updateMessageStatus(entity.getId(),5);
					dbUmAdapter.close();
					chatAdapter.notifyDataSetChanged();
					UIHelper.showToast(ChatActivity.this,getString(R.string.lb_sendmessage_errocode_102111));
				} else if (doneCode == 102112) {
					ChatEntity entity = (ChatEntity) ((Map) msg.obj).get("entity");
					entity.setStatus(5);
					dbUmAdapter.open();
					dbUmAdapter.updateMessageStatus(entity.getId(),5);
					dbUmAdapter.close();
					chatAdapter.notifyDataSetChanged();
					UIHelper.showToast(ChatActivity.this,getString(R.string.lb_sendmessage_errocode_102112));
				} else if (doneCode == 102113) {
					// 102113 only shows a toast and leaves the row's status unchanged.
					UIHelper.showToast(ChatActivity.this,getString(R.string.lb_sendmessage_errocode_102113));
				}else if (doneCode == 102114) {
					Map reqMap = (Map) msg.obj;
					ChatEntity entity = (ChatEntity) reqMap.get("entity");
					if (entity.getContentType() == 0) {
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId());
						dbUmAdapter.close();
					} else if (entity.getContentType() == 2) {
						String small = (String) reqMap.get("newSmallName");
						String big = (String) reqMap.get("newBigName");
						// rename big&small
						FileUtility.renameFile(entity.getSmallFilePath(), FileUtility.getLocalMsgImagePath()+ File.separator + small);
						FileUtility.renameFile(entity.getBigFilePath(),FileUtility.getLocalMsgImagePath()+ File.separator + big);
						entity.setContent(small + '|' + big);
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId(), small + '|' + big);
						dbUmAdapter.close();
					} else if (entity.getContentType() == 1) {
						String uuid = (String) reqMap.get("uuid");
						// rename voice
						FileUtility.renameFile(entity.getVoiceFilePath(),FileUtility.getLocalMsgVoicePath()+ File.separator + uuid);
						entity.setContent(uuid + "|" + entity.getVoiceLenth());
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId(), entity.getContent());
						dbUmAdapter.close();
					} else if (entity.getContentType() == 3) {
						String content = (String) reqMap.get("content");
						entity.setContent(content);
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId(),content);
						dbUmAdapter.close();
					}
					entity.setStatus(4);
					chatAdapter.notifyDataSetChanged();
				} else {
					// Every other doneCode marks the row failed (status 5) with no toast.
					ChatEntity entity = (ChatEntity) ((Map) msg.obj).get("entity");
					entity.setStatus(5);
					dbUmAdapter.open();
					dbUmAdapter.updateMessageStatus(entity.getId(),5);
					dbUmAdapter.close();
					chatAdapter.notifyDataSetChanged();
				}

			} else if (msg.what == INNER_MSG_LOAD_MORE){
				List<ChatEntity> entitys=(List<ChatEntity>) msg.obj;
				// Pages arrive newest first, and inserting each at index 0 leaves them oldest
				// first. For example, [e9..e0] becomes e0..e9 above the rows already shown.
				for(ChatEntity item : entitys){
					chatList.add(0,item);
				}
				chatAdapter.notifyDataSetChanged();
				int pageCount=entitys.size();
				if(pageCount>0){
					// Selecting the last inserted row keeps the view where it was instead of
					// jumping to the top.
					chatListView.setSelection(pageCount-1);
				}
				// A short page, including the empty one posted once everything is loaded, ends
				// paging.
				if (pageCount < PAGE_SIZE) {
					isAllLoaded = true;
				}
				// Always called, so the pull-to-refresh spinner stops even when nothing was added.
				refresh.endUpdate();
			}else if (msg.what == INNER_MSG_SEND_ERROR){
				// 输出异常消息
				ChatEntity chatEntity = (ChatEntity) msg.obj;
				// Posted by sendMessage's catch block; the failed row then offers "resend" in its
				// context menu.
				chatEntity.setStatus(5);
				dbUmAdapter.open();
				dbUmAdapter.updateMessageStatus(chatEntity.getId(),5);
				dbUmAdapter.close();
				chatAdapter.notifyDataSetChanged();				
			} else if(msg.what == 10210){
				// On success the friend list is requested again; a network failure shows a toast.
				int doneCode = msg.arg1;
				if (doneCode == Constants.DONECODE_SUCCESS) {
					try {
						 imReq.queryFriendList(null);
					} catch (NetworkException e) {
						UIHelper.showToast(ChatActivity.this, R.string.network_disabled);
					}
				}
			} else if (msg.what == INNER_MSG_RECORDER_FORRBIDEN) {
				// Posted by the voice upload when the last try returns doneCode 1000.
				UIHelper.showToast(ChatActivity.this, R.string.recorder_disabled);
			}
			super.handleMessage(msg);
		};
	};

	
	/**
	 * 消息接收者
	 */
    private BroadcastReceiver msgReceiver = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent) {    
        	// Only messages from this buddy are loaded by id and appended. The friend header is
        	// rechecked for every message, whoever sent it.
        	if(intent.getAction().equals("cn.altanor.msg.action.RECEIVE_NEW")){   
        		Log.i(Tag, "BROADCAST_RECEICE_MSG_ACTION");
                long fromBuddyId=intent.getLongExtra("buddyId", 0);
                if(tuserid==fromBuddyId){
                	long id =intent.getLongExtra("id", 0L);
					dbUmAdapter.open();
					ChatEntity entity=dbUmAdapter.getChatEntity(id);
					dbUmAdapter.close();
					chatList.add(entity);
					chatAdapter.notifyDataSetChanged();
					chatListView.setSelection(chatList.size() - 1);
                }
                if(isFriendBlock(SysInfo.getUserid(),tuserid)){
    				aq.id(R.id.pop_second_header).gone();
    			}else{
    				aq.id(R.id.pop_second_header).visible();
    			}
        	}else if (intent.getAction().equals("cn.altanor.msg.action.chat.input.status")) {             
                // Type 1 replaces the title with the "typing" text and type 0 restores the buddy
                // name. Any other type, including the default -1 for a missing extra, changes
                // nothing.
                long fromBuddyId = intent.getLongExtra("userid",0L);
                int type =intent.getIntExtra("type", -1);                  
                if (tuserid == fromBuddyId) {
                	if(type==1){
                		aq.id(R.id.view_head_chat).text(R.string.msg_chat_inputing);
                	}else if(type==0){
                	    aq.id(R.id.view_head_chat).text(buddyname);
                	}
				}
        	}else if(intent.getAction().equals("cn.altanor.msg.action.receive.update")){
        		// 接受到服务器回执
        		long receiverId=intent.getLongExtra("tuserid", 0);
        		// Delivery updates reload the row and copy its status onto the in-memory entity.
        		// contains and indexOf find that entity through ChatEntity's equals.
        		if(tuserid==receiverId){
        			long id =intent.getLongExtra("id", 0L);
    				dbUmAdapter.open();
    				ChatEntity entity=dbUmAdapter.getChatEntity(id);
    				dbUmAdapter.close();
    				if(chatList.contains(entity)){
    					int index=chatList.indexOf(entity);
    					ChatEntity orgEntity = chatList.get(index);	
    					orgEntity.setStatus(entity.getStatus());
    					chatAdapter.notifyDataSetChanged();
    				}
        		}
        	}
        } 
    }; 

	/**
	 * 图片与位置消息点击
	 */
	private OnClickListener imageClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the entity that setContentToView stored on the content view.
			ChatEntity chatEntity = (ChatEntity) v.getTag();
			// A location opens the map only once it is delivered (status 4) or when it was
			// received. Content "a|b" must split into exactly two parts; the first goes as "lng"
			// and the second as "lat".
			if (chatEntity.getContentType() == 3 && (chatEntity.getStatus() == 4 || chatEntity.isComeMsg())) {
				Intent intent = new Intent(ChatActivity.this, MapViewActivity.class);
				String[] lgnlat = chatEntity.getContent().split("\\|");
				if (lgnlat.length == 2) {
					String lat = lgnlat[1];
					intent.putExtra("lng", Double.valueOf(lgnlat[0]));
					intent.putExtra("lat", Double.valueOf(lat));
					startActivity(intent);
				}
			} else if (chatEntity.getContentType() == 2) {
				// Images open the viewer by the big image's uuid.
				Intent it = new Intent(ChatActivity.this, ImageViewerActivity.class);
				it.putExtra("uuid", chatEntity.getBigUUID());
				startActivity(it);
			}
		}
	};
	
	/**
	 * Eight row types from direction times content type. Each row view is built once by
	 * buildContentView and then only rebound by setContentToView when reused.
	 */
	private class ChatAdapter extends BaseAdapter {
		private Context context = null;
		/**
		 * Shares its list with the activity's chatList field, which the constructor receives,
		 * despite the shadowing name.
		 */
		private List<ChatEntity> chatList = null;
		private LayoutInflater inflater = null;
		private int COME_MSG_TXT = 0;
		private int TO_MSG_TXT = 1;
		private int COME_MSG_IMAGE = 2;
		private int TO_MSG_IMAGE = 3;
		private int COME_MSG_VOICE = 4;
		private int TO_MSG_VOICE = 5;
		private int COME_MSG_LOC = 6;
		private int TO_MSG_LOC = 7;

		/**
		 * 构建方法
		 * 
		 * @param context
		 *            上下文
		 * @param chatList
		 *            数据集
		 */
		public ChatAdapter(Context context, List<ChatEntity> chatList) {
			this.context = context;
			this.chatList = chatList;
			this.inflater = LayoutInflater.from(this.context);
		}

		public int getCount() {
			return chatList.size();
		}

		public Object getItem(int position) {
			return chatList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Incoming rows get even codes and outgoing rows odd codes: 0/1 text, 2/3 image, 4/5
			// voice and 6/7 location, in the range 0..7 that getViewTypeCount allows.
			ChatEntity entity = chatList.get(position);
			if (entity.isComeMsg()) {
				if (entity.getContentType() == 0) {
					return COME_MSG_TXT;
				} else if (entity.getContentType() == 2) {
					return COME_MSG_IMAGE;
				} else if (entity.getContentType() == 1) {
					return COME_MSG_VOICE;
				} else if (entity.getContentType() == 3){
					return COME_MSG_LOC;
				}
			} else {
				if (entity.getContentType() == 0) {
					return TO_MSG_TXT;
				} else if (entity.getContentType() == 2) {
					return TO_MSG_IMAGE;
				} else if (entity.getContentType() == 1) {
					return TO_MSG_VOICE;
				}else if (entity.getContentType() == 3){
					return TO_MSG_LOC;
				}
			}
			// Any other content type, such as 11, returns -1, the value of
			// AdapterView.ITEM_VIEW_TYPE_IGNORE, so such rows are kept out of view recycling.
			return -1;
		}

		@Override
		public int getViewTypeCount() {
			return 8;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			// 获取缓冲记录
			ChatHolder chatHolder = null;			
			// Recycling goes by view type, so a reused view already has the right bubble side and
			// content view, and only its data needs setting.
			if (convertView == null) {
				// Type 11 rows show only the time and a notice built from the row's username, with
				// the message bubble hidden. This view gets no holder or tag.
				if(chatList.get(position).getContentType()==11){
					convertView = inflater.inflate(R.layout.chat_to_item, null);
					convertView.findViewById(R.id.rl_content).setVisibility(View.GONE);
					TextView textTime = (TextView) convertView.findViewById(R.id.tv_time);
					TextView textStart=(TextView) convertView.findViewById(R.id.tv_feedback);
					textStart.setVisibility(View.VISIBLE);
					String defineTime = DateUtility.getDefineTime(chatList.get(position).getChatTime());
					textTime.setText(defineTime);	
					String content=String.format(getString(R.string.lb_pass_invent_content3), chatList.get(position).getUsername());
					textStart.setText(content);
					return convertView;
				}
				chatHolder = new ChatHolder();
				String headImgUrl;
				// 获取新的数据格式
				if (chatList.get(position).isComeMsg()) {
					// 初始化聊天层
					convertView = inflater.inflate(R.layout.chat_from_item, null);
					// 设置用户头像
					chatHolder.userImageView = (ImageView) convertView.findViewById(R.id.iv_user_image);
					if(!StringUtility.isBlank(chatList.get(position).getShead())){
						// Incoming avatars come from tuserInfo's head image. Buddy 10000 always
						// passes 2 as the sex argument, others pass tuserInfo's sex.
						headImgUrl = FileUtility.getFileURL(tuserInfo.getShead(), 2);
						if(tuserid==10000) {
							ImageLoaderUtil.loadImageWithRound(chatHolder.userImageView, 2, headImgUrl);
						}else{
							ImageLoaderUtil.loadImageWithRound(chatHolder.userImageView, tuserInfo.getSex(),headImgUrl);
						}
					}
					
					chatHolder.userImageView.setTag(tuserid);
					chatHolder.userImageView.setOnClickListener(headClickListener);

				} else {
					// 初始化聊天层
					convertView = inflater.inflate(R.layout.chat_to_item, null);
					// 设置用户头像
					chatHolder.userImageView = (ImageView) convertView.findViewById(R.id.iv_user_image);
					if(!StringUtility.isBlank(selfInfo.getShead())){
						headImgUrl = FileUtility.getFileURL(selfInfo.getShead(), 2);
						ImageLoaderUtil.loadImageWithRound(chatHolder.userImageView,selfInfo.getSex(), headImgUrl);
					}
					
					// Outgoing rows start with the feedback line hidden; setContentToView shows it
					// only for status -1 and -2.
					convertView.findViewById(R.id.tv_feedback).setVisibility(View.GONE);
					chatHolder.userImageView.setTag(selfInfo.getUserid());
					chatHolder.userImageView.setOnClickListener(headClickListener);
				}

				// 构建聊天层
				RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.rl_content);
				chatHolder.timeTextView = (TextView) convertView.findViewById(R.id.tv_time);
				chatHolder.feedBackTextView = (TextView) convertView.findViewById(R.id.tv_feedback);
				// 设置内容
				buildContentView(layout, chatHolder, chatList.get(position));
				// The holder is stored as the tag so later reuse skips the layout work.
				convertView.setTag(chatHolder);
			} else {
				chatHolder = (ChatHolder) convertView.getTag();
			}
			// Runs on every call, fresh or reused, so status and content always match the row now
			// at this position.
			setContentToView(chatHolder, chatList.get(position));
			return convertView;
		}

		/**
		 * Shows the time above a row when it is at least 10 minutes (600000 ms) after the row
		 * whose id is one lower, and also when that row is missing or the id is 1 or lower. For
		 * example, 12:00 after 11:52 is 8 minutes, so the time is hidden.
		 */
		private void isShowTime(ChatHolder chatHolder,ChatEntity chatEntity){
			dbUmAdapter.open();			
			if(chatEntity!=null && chatEntity.getId()>1){
				ChatEntity prevousEntity = dbUmAdapter.getChatEntity(chatEntity.getId()-1);
			
				if (chatEntity != null && prevousEntity!= null) {
				int i =(int)(chatEntity.getChatTime().getTime() - prevousEntity.getChatTime().getTime());
				if (chatEntity.getChatTime().getTime() - prevousEntity.getChatTime().getTime() >= 10*60*1000) {
					   chatHolder.timeTextView.setVisibility(View.VISIBLE);
	                   chatHolder.timeTextView.setText(DateUtility.getDefineTime(chatEntity.getChatTime()));									
					} else {
						chatHolder.timeTextView.setVisibility(View.GONE);
					     }
				}else {
						chatHolder.timeTextView.setVisibility(View.VISIBLE);
						chatHolder.timeTextView.setText(DateUtility.getDefineTime(chatEntity.getChatTime()));
				   }
			 }else{
				 chatHolder.timeTextView.setVisibility(View.VISIBLE);
				 chatHolder.timeTextView.setText(DateUtility.getDefineTime(chatEntity.getChatTime()));
			 }
			// The database is opened and closed around every bind, which means once per visible
			// row while the list scrolls.
			dbUmAdapter.close();				
		}
		
		private void setContentToView(ChatHolder chatHolder,
				ChatEntity chatEntity) {
			isShowTime(chatHolder,chatEntity);
			if (chatEntity.getContentType() == 0) {
				TextView v = (TextView) chatHolder.contentTextView;
				// Links in text are made clickable after the text is set.
				v.setAutoLinkMask(Linkify.ALL);
			    // Text is decoded from unicode form, then emoji codes matching the pattern are
			    // swapped for pictures. The number part accepts 1 to 63, e.g. 7 and 63 but not 0
			    // or 64.
			    v.setText(ExpressionUtil.getExpressionString(context,UserHelper.unicode2UTF(chatEntity.getContent()), "f:n(6[0-3]|[1-5][0-9]|[1-9])"));
				v.forceLayout();
			} else if (chatEntity.getContentType() == 2) {
				ImageView v = (ImageView) chatHolder.contentTextView;
				// The small image is decoded from disk on every bind at PIC_SMALL_SIZE.
				Bitmap bitmap = ImageUtils
						.generateScalaInBitmap(
								chatEntity.getSmallFilePath(),
								Constants.PIC_SMALL_SIZE);
				v.setImageBitmap(bitmap);
			} else if (chatEntity.getContentType() == 1) {
				RelativeLayout v = (RelativeLayout) chatHolder.contentTextView;
				// Child 1 is the duration text, because buildContentView adds the play icon first
				// and the text second.
				TextView txtView = (TextView) v.getChildAt(1);
				txtView.setText(chatEntity.getVoiceLenth() + "\"");
			
			} else if (chatEntity.getContentType() == 3) {
				ImageView v = (ImageView) chatHolder.contentTextView;
				// Failed location rows show a failure icon. Others show the map image once
				// getLocationMapUrl returns a URL, and a "locating" image until then.
				if(chatEntity.getStatus()==5){
					v.setImageResource(R.drawable.ic_locate_failed);
				}else{
					String url=chatEntity.getLocationMapUrl();
					if(url != null){
						ImageLoaderUtil.loadImage(v, null, new String[]{chatEntity.getLocationMapUrl()});
					}else{
						v.setImageResource(R.drawable.ic_locating);	
					}
				}
			}
			if (chatEntity.isComeMsg()) {
				// For incoming rows only an unplayed voice clip (status 1) shows the red dot;
				// playing the clip sets status 2 and hides it.
				if (chatEntity.getContentType() == 1&& chatEntity.getStatus() == 1) {
					chatHolder.statusImageView.setVisibility(View.VISIBLE);
				} else {
					chatHolder.statusImageView.setVisibility(View.GONE);
				}
			} else {
				// Outgoing status: 3 shows the progress bar, 4 shows nothing, 5 shows the error
				// icon, and -2 and -1 show a feedback message. The -2 and -1 branches leave the
				// progress bar and icon as they were.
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
				}else if (chatEntity.getStatus() == -2) {
					chatHolder.feedBackTextView.setText(R.string.lb_send_err_reject);
					chatHolder.feedBackTextView.setVisibility(View.VISIBLE);
				}else if(chatEntity.getStatus() == -1){
					chatHolder.feedBackTextView.setText(R.string.lb_send_err_not_friend);
					chatHolder.feedBackTextView.setVisibility(View.VISIBLE);
				}
			}
			// The click listeners and the context-menu listener read the entity back from this
			// tag.
			chatHolder.contentTextView.setTag(chatEntity);
		}

		private View buildContentView(RelativeLayout layout, ChatHolder chatHolder, ChatEntity chatEntity) {
			View view = null;
			// Builds the content view for the row's type and adds it to the layout, then adds the
			// status views beside it; the holder keeps references to all of them.
			if (chatEntity.getContentType() == 0) {
				TextView tview = new TextView(context);
				RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				tview.setSingleLine(false);
				tview.setClickable(true);
				tview.setFocusable(true);
				tview.setTextColor(Color.BLACK);
				tview.setTextSize(14);
				// Incoming bubbles sit right of the avatar with a wide right margin; outgoing
				// bubbles are mirrored.
				if (chatEntity.isComeMsg()) {
					// 添加聊天层
					layParam.addRule(RelativeLayout.RIGHT_OF,R.id.iv_user_image);

					// 设置气泡背景
					tview.setBackgroundResource(R.drawable.chatfrom_bg);
					// 设置聊天主体
					layParam.setMargins(5, 20, 50, 0);

				} else {
					// 添加聊天层
					layParam.addRule(RelativeLayout.LEFT_OF, R.id.iv_user_image);
					// 设置气泡背景
					tview.setBackgroundResource(R.drawable.chatto_bg);
					// 设置聊天主体
					layParam.setMargins(50, 20, 5, 0);
				}
				tview.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				tview.setLayoutParams(layParam);
				view = tview;
			} else if (chatEntity.getContentType() == 2 || chatEntity.getContentType() ==3) {
				// Image and location rows share an ImageView that opens the viewer or the map
				// through imageClickListener.
				ImageView iview = new ImageView(context);
				RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				iview.setClickable(true);
				iview.setFocusable(true);
				// 添加聊天图片
				if (chatEntity.isComeMsg()) {
					// 添加聊天层
					layParam.addRule(RelativeLayout.RIGHT_OF,
							R.id.iv_user_image);
					// 设置气泡背景
					iview.setBackgroundResource(R.drawable.chatfrom_bg);
					// 设置聊天主体
					layParam.setMargins(5, 20, 0, 0);
				} else {
					// 添加聊天层
					layParam.addRule(RelativeLayout.LEFT_OF,R.id.iv_user_image);

					// 设置气泡背景
					iview.setBackgroundResource(R.drawable.chatto_bg);
					// 设置聊天主体
					layParam.setMargins(0, 20, 5, 0);
				}
				iview.setLayoutParams(layParam);
				iview.setOnClickListener(imageClickListener);
				view = iview;

			} else if (chatEntity.getContentType() == 1) {
				RelativeLayout lyAudioView = new RelativeLayout(context);// 音频布局
				// Voice bubbles have a fixed 75 dp width, with the play icon on the left and the
				// seconds on the right.
				RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(UIHelper.dip2px(ChatActivity.this, 75f), LayoutParams.WRAP_CONTENT);
				lyAudioView.setClickable(true);
				lyAudioView.setFocusable(true);

				ImageView playView = new ImageView(context);
				if (chatEntity.isComeMsg()) {
					// 添加聊天层
					layParam.addRule(RelativeLayout.RIGHT_OF,
							R.id.iv_user_image);
					// 设置气泡背景
					lyAudioView.setBackgroundResource(R.drawable.chatfrom_bg);
					// 设置聊天主体
					layParam.setMargins(5, 20, 0, 0);
					playView.setImageResource(R.drawable.voice_left);
				} else {

					// 添加聊天层
					layParam.addRule(RelativeLayout.LEFT_OF,R.id.iv_user_image);
					// 设置气泡背景
					lyAudioView.setBackgroundResource(R.drawable.chatto_bg);
					// 设置聊天主体
					layParam.setMargins(0, 20, 5, 0);
					playView.setImageResource(R.drawable.voice_right);
				}

				// The voice drawables must be AnimationDrawable for this cast. The row's animation
				// is captured by the click listener and becomes audioAni while this row plays.
				AnimationDrawable audioAnimation = (AnimationDrawable) playView.getDrawable();
				audioAnimation.stop();
				RelativeLayout.LayoutParams layParam2 = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				layParam2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layParam2.addRule(RelativeLayout.CENTER_VERTICAL);
				layParam2.setMargins(5, 0, 0, 0);
				playView.setLayoutParams(layParam2);
				lyAudioView.addView(playView);

				TextView tview = new TextView(context);

				RelativeLayout.LayoutParams layParam3 = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				layParam3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layParam3.addRule(RelativeLayout.CENTER_VERTICAL);
				tview.setLayoutParams(layParam3);
				lyAudioView.addView(tview);
				lyAudioView.setLayoutParams(layParam);
				
				lyAudioView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ChatEntity entity = (ChatEntity) v.getTag();
						if (entity.getContentType() == 1) {
							// Tapping the clip now loaded pauses it, or resumes it if it was
							// paused part-way. A clip that finished has playingUuid cleared, so it
							// takes the restart path below.
							if (!StringUtility.isBlank(playingUuid)&& playingUuid.equals(entity.getVoiceUuid())) {
								Log.i(Tag, mp.isPlaying() + "-- "+ mp.getCurrentPosition());
								if (mp.isPlaying()) {
									mp.pause();
									audioAni.stop();
									audioAni.selectDrawable(0);
								}else if(mp.getCurrentPosition()>0){
									mp.start();
									audioAni.selectDrawable(0);
									audioAni.start();
								}
							} else {
								// An unplayed clip becomes played (status 2) in the database and
								// in memory, which hides the red dot.
								if(entity.getStatus()== 1){
									dbUmAdapter.open();
									dbUmAdapter.updateMessageStatus(entity.getId(), 2);
									dbUmAdapter.close();
									entity.setStatus(2);
									chatAdapter.notifyDataSetChanged();
								}
								// The previous row's animation is stopped and rewound before this
								// row takes over audioAni.
								if (audioAni != null&& audioAni.isRunning()) {
									audioAni.stop();
									audioAni.selectDrawable(0);
									audioAni = null;
								}
								if (mp.isPlaying() && mp != null) {
									mp.stop();
								}
								audioAni = audioAnimation;
								// reset returns the player to idle so a new data source can be set
								// whatever state it was in.
								mp.reset();
								String filePath = entity.getVoiceFilePath();
								try {
									// prepare is synchronous. On any failure the trace is printed
									// and playingUuid is not updated, so the next tap tries again
									// from scratch.
									mp.setDataSource(filePath);
									mp.prepare();
									mp.start();
								
									audioAni.selectDrawable(0);
									audioAni.start();
									playingUuid = entity.getVoiceUuid();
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
	
				});
				view = lyAudioView;
			}

			// Generated ids let the status views be placed relative to the content view.
			view.setId(UIHelper.generateViewId());
			layout.addView(view);
			// 接收的消息显示未读标记，发送的消息显示发送状态
			if (chatEntity.isComeMsg()) {
				// Incoming rows get a hidden red dot to the right of the bubble, used for unplayed
				// voice.
				ImageView statusView = new ImageView(context);
				statusView.setId(UIHelper.generateViewId());
				RelativeLayout.LayoutParams statusLayParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				statusView.setVisibility(View.GONE);
				statusView.setImageResource(R.drawable.ic_redpoint);
				statusLayParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				statusLayParam.addRule(RelativeLayout.RIGHT_OF, view.getId());
				statusLayParam.setMargins(5, 23, 0, 0);
				statusView.setLayoutParams(statusLayParam);
				layout.addView(statusView);
				// 获取聊天UI信息
				chatHolder.statusImageView = statusView;
			} else {
				// Outgoing rows get a hidden error icon left of the bubble and a progress bar left
				// of that icon.
				ImageView statusView = new ImageView(context);
				statusView.setId(UIHelper.generateViewId());
				RelativeLayout.LayoutParams statusLayParam = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				statusView.setVisibility(View.GONE);
				statusView.setImageResource(R.drawable.ic_send_err);
				statusLayParam.addRule(RelativeLayout.CENTER_VERTICAL);
				statusLayParam.addRule(RelativeLayout.LEFT_OF, view.getId());
				statusLayParam.setMargins(0, 0, 5, 0);
				statusView.setLayoutParams(statusLayParam);
				layout.addView(statusView);
				chatHolder.statusImageView = statusView;

				ProgressBar probar = new ProgressBar(context, null,
						android.R.attr.progressBarStyleSmall);
				RelativeLayout.LayoutParams probarLayParam = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				probarLayParam.addRule(RelativeLayout.CENTER_VERTICAL);
				probarLayParam.addRule(RelativeLayout.LEFT_OF,statusView.getId());
				probar.setVisibility(View.GONE);
				probar.setLayoutParams(probarLayParam);
				layout.addView(probar);
				chatHolder.progressBar = probar;
			}
			// Long-pressing the content view opens MenuLis's menu, which reads the entity from the
			// same tag.
			view.setOnCreateContextMenuListener(MenuLis);
			chatHolder.contentTextView = view;
			return view;
		}

		/**
		 * 聊天文本信息
		 */
		private class ChatHolder {
			/**
			 * One holder per row view, kept as its tag. contentTextView holds whichever content
			 * view the type needs, not only text.
			 */
			private ImageView userImageView;
			private ImageView statusImageView;// 重发
		
			private View contentTextView;
			private ProgressBar progressBar;// 载入
			private TextView feedBackTextView;
			private TextView timeTextView;
		}
	}


	private View.OnCreateContextMenuListener MenuLis = new View.OnCreateContextMenuListener() {		
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			// Delete (id 0) is always offered. Id 1 is "copy" for text or "save image" for images,
			// and id 2 "resend" appears only for failed rows (status 5).
			menu.add(0, 0, 0, v.getContext().getString(R.string.opt_delete));
			int index = 1;
			ChatEntity entity = (ChatEntity) v.getTag();
			// Recorded here because onContextItemSelected gets only the menu item, not the view.
			selectedChatEntityId = entity.getId();
			if (entity.getContentType() == 0) {
				menu.add(0, 1, index, v.getContext().getString(R.string.opt_copy));
				index++;
			} else if (entity.getContentType() == 2) {
				menu.add(0, 1, index, v.getContext().getString(R.string.opt_save_image));
				index++;
			}
			if (entity.getStatus() == 5) {
				menu.add(0, 2, index, v.getContext().getString(R.string.opt_resend));
			}
		}
	};
	
	/**
	 * Feeds the six-cell tool grid. The label array only sets the count, and cells 3 to 5 show the
	 * "more" icon.
	 */
	private class ChatToolAdapter extends BaseAdapter{
		
		private Context content=null;
		private int resourceId=0;
		private String[] chatTools=null;
		    
		public ChatToolAdapter(Context c,int textViewResourceId) {
			super();
			content=c;
			resourceId=textViewResourceId;
			chatTools = new String[]{"相册",
					"相机",
					"位置",
					"+",
					"+",
					"+"
				    };
			
		}
		 
		@Override
		public Object getItem(int position) {
			// Always null; the grid's click listener works from the position alone.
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
			if(convertView==null){
				convertView=LayoutInflater.from(content).inflate(R.layout.chat_cell, null);
			}
			// Cells 0 to 2 show the gallery, camera and location icons, matching the actions in
			// the grid's click listener.
			if (position<3) {
				ImageView icon = (ImageView)convertView.findViewById(R.id.chat_too_iv);
				if(position==0){
					icon.setImageResource(R.drawable.chat_gallery);
				}else if(position==1){
					icon.setImageResource(R.drawable.chat_photo);
				}
				else if(position==2){
					icon.setImageResource(R.drawable.chat_position);
				}
				
			} else {
				((ImageView)convertView.findViewById(R.id.chat_too_iv)).setImageResource(R.drawable.chat_more);
			}
			return convertView;
		}
		
	}



	/*******************Location listener******************/
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Updates stop on the first fix, so a location message uses one reading.
		locationManager.removeUpdates(this);
		// Sets the fix and calls notifyAll under the activity's lock, waking a sendMessage thread
		// waiting on the same monitor.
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
	

	/**
	 * 加载更早的消息
	 */
	@Override
	public void onUpdate() {	
		// A firstid of -1 asks for the newest page when the list is empty; otherwise the page ends
		// just before the oldest row shown.
		long firstid=-1;
		if(chatList.size()>0){
			firstid=chatList.get(0).getId();
		}
		// The page always goes through mHandler, so list changes and endUpdate run on the UI
		// thread.
		if (!isAllLoaded) {
			dbUmAdapter.open();
			List<ChatEntity> entitys= dbUmAdapter.queryMessageBefore(tuserid, firstid,PAGE_SIZE);
			dbUmAdapter.close();
			Message msg=mHandler.obtainMessage(INNER_MSG_LOAD_MORE,entitys);
			mHandler.sendMessage(msg);
		} else {
			// Once everything is loaded an empty page is still posted, only so the spinner stops.
			List<ChatEntity> entitys =new ArrayList<ChatEntity>();
			Message msg=mHandler.obtainMessage(INNER_MSG_LOAD_MORE,entitys);
			mHandler.sendMessage(msg);
		}
		
	}

	@Override
	public void onUpdate(Location loc) {
		
	}

	@Override
	public void onCancel() {
		
	}
	/**
	 * Restarts the current clip from the start if it is playing. A stopped MediaPlayer must be
	 * prepared again before seekTo and start.
	 */
	private void replayCurentMsg() {
		// 当前一条重播一次
		if (!StringUtility.isBlank(playingUuid)) {
			if (mp.isPlaying()) {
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
	}
	private OnClickListener headClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(v.getContext(),UserSpaceActivity.class);
			// The tag is the user id as a Long, set when the row is built: the buddy's id for
			// incoming rows and the own id for outgoing ones.
			intent.putExtra("userid", ((Long) v.getTag()).longValue());
			dbClubAdapter.open();
			long clubid= dbClubAdapter.querySigninClubId();
			dbClubAdapter.close();
			if(clubid>0){
				intent.putExtra("isClub",true);
			}else{
				intent.putExtra("isClub",false);	    	  
			}
			v.getContext().startActivity(intent);
		}
	};
	/*************************Proximity control **************/	
    private void acquireWakeLock(){		
	  // Only one lock is created and acquired at a time; while it exists, later calls do nothing.
	  if(mProximityWakeLock == null){
	  	mPowerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);      
        mProximityWakeLock = mPowerManager.newWakeLock(
          PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getCanonicalName());
        mProximityWakeLock.acquire();
	}
  }
 	
  private void releaseWakeLock(){
  	 // Checks isHeld before releasing, then drops the reference so acquireWakeLock can create a
  	 // new lock.
  	 if(mProximityWakeLock != null && mProximityWakeLock.isHeld()){
  	 	mProximityWakeLock.release();
		mProximityWakeLock = null;
	   }
  	}
    // 距离感应变化时切换听筒/扬声器
   @Override
   public void onSensorChanged(SensorEvent event) {
		    f_proximiny = event.values[0];
	    Log.v("tag", "-->  "+f_proximiny+"  |  "+mProximiny.getMaximumRange());
		    // A reading equal to the sensor's maximum range means nothing is near, so audio goes
		    // to the speaker in normal mode. Any smaller reading routes it to the earpiece in call
		    // mode, e.g. 0.0 against a maximum of 5.0.
		    if (f_proximiny == mProximiny.getMaximumRange()) {
		     audioManager.setSpeakerphoneOn(true);
			 audioManager.setMode(AudioManager.MODE_NORMAL);	  
		   } else {
		    audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		   }
    }

   @Override
   public void onAccuracyChanged(Sensor arg0, int arg1) {
		
		}
}
