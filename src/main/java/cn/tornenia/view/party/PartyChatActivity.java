/*
 * Runs the chat screen of one party, whose id, name and unread count come from the starting
 * intent. Stored messages are loaded a page at a time into a LinkedList shown by a ChatAdapter,
 * and the user can send text, emoji, voice, image, location, video and red-packet messages. Each
 * send first saves the message locally with status 3, appends it to the list, then uploads any
 * files and posts it on a background thread. Results return as Messages to mHandler on the UI
 * thread, which renames local files to server names and sets status 4 on success or 5 on failure.
 * Incoming messages and red-packet notices arrive through an EventBus subscriber, a proximity
 * sensor switches between speaker and earpiece, and a location callback wakes a send thread that
 * is waiting for a fix.
 */
package cn.tornenia.view.party;

import android.app.Activity;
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
import android.media.MediaPlayer.OnCompletionListener;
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
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import cn.tornenia.common.util.DateUtility;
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
import cn.tornenia.db.ActivityMessageAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.BaseEntity;
import cn.tornenia.entity.GroupChatEntity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.activity.ActivityChatEntity;
import cn.tornenia.entity.activity.ActivityMessage;
import cn.tornenia.entity.activity.ActivityShortInfo;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.event.EventDataReceiveGetRedPacket;
import cn.tornenia.event.EventDataRmActivity;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;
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

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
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
 * Pull-down refresh loads older pages, the AMap location callback supplies the fix for location
 * messages, and the proximity sensor callback routes voice playback to the speaker or the
 * earpiece.
 */
public class PartyChatActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, AMapLocationListener, SensorEventListener{
	private static final String Tag = "GroupChatActivity";
	
	/**
	 * Private `what` codes that mHandler handles alongside the network Command ids and
	 * Constants.REQUEST_TIME_OUT.
	 */
	private final int INNER_MSG_LOAD_MORE = 100;
	private final int INNER_MSG_SEND_ERROR = 101;
	private final int INNER_MSG_RECORDER_FORRBIDEN = 103;
	/**
	 * Page size for the first load in init; onHeaderRefresh uses the literal 10 for later pages.
	 */
	private final int PAGE_SIZE = 10;
	private long activityid;
	private String activityname;
	/**
	 * Number of unread messages passed in. It decides whether the unread banner shows and how many
	 * pages the banner click loads.
	 */
	private int unreadCount;
	private Context mContext;
	private PullToRefreshView refresh;
	private ImageView btExpress;
	private ImageView btExpress2;
	private UserInfoAdapter userAdapter;
	private UserInfo selfInfo;
	/**
	 * Blocks a second red-packet open while one request is in flight. It is reset when mHandler
	 * gets ID_PrepareGetRedPacket or REQUEST_TIME_OUT, or when the request throws
	 * NetworkException.
	 */
	private boolean isClicked = false;
	/**
	 * Voice uuid of the clip loaded in mp. It is blank or null when nothing is playing, and the
	 * completion listener and onPause clear it.
	 */
	private String playingUuid = "";
	/**
	 * Absolute path of the temp file handed to the camera; onActivityResult reads it back when the
	 * camera returns.
	 */
	private String camaraImagFilePath = null;
	private boolean isTyping = false;
	/**
	 * Name of the recording in progress: a random UUID without dashes, in lower case. It is used
	 * as the file name under the voice folder and as the first half of the type-1 content
	 * "uuid|recTime".
	 */
	private String audioUUID = null;
	//在聊天界面长按消息的时候会保存该messageid
	private long selectedChatEntityId = 0;
	private AnimationDrawable audioAni;
	private final int LimitInputCount = 300;//限定输入长度
	/**
	 * Icons and labels of the tool grid, index for index. Only positions 0 to 3 have a case in the
	 * grid click handler.
	 */
	private int[] chatToolsDrawable=new int[]{R.drawable.chat_gallery, R.drawable.chat_photo,R.drawable.chat_redpaket,R.drawable.chat_position,R.drawable.chat_more,R.drawable.chat_more,R.drawable.chat_more};
    private String chatToolsContent[] = {"相册","拍照","红包","位置","更多","更多","更多"};
    /**
     * Null until mHandler gets ID_getActivityShortInfo, so the red-packet screen is given 0
     * members until then.
     */
    private ActivityShortInfo activityShortInfo;
    
    /**
     * List index of the voice row being played, or -1. onHeaderRefresh shifts it by the number of
     * rows prepended so it keeps pointing at the same message.
     */
    private int currPlayPos = -1;
    /**
     * Count of incoming messages that arrived while the user was scrolled away from the bottom. It
     * is shown on btn_chat_tip.
     */
    private int mTipCount = 0;
    private TextView voiceTextView;
    
    /**
     * The single player shared by every voice row. It is reset before each new clip and released
     * in onDestroy.
     */
    private MediaPlayer mp= new MediaPlayer();
    /**
     * Created in init and handed to VoiceMsgRecord. The recorder posts what 0 when recording must
     * end and what 1 with a level in arg1.
     */
    private Handler refreshHandler  = null;
    /**
     * Holds the delayed panel and keyboard toggles. Every panel button first clears it, so a stale
     * runnable cannot reopen a panel the user just closed.
     */
    private Handler panelHandler = new Handler();
    
    //定位
 	private LocationManagerProxy locationManager = null;
 	/**
 	 * Written by the location callback and read by the send thread's wait loop. The volatile
 	 * keyword and the activity monitor make the new fix visible across threads.
 	 */
 	private volatile Location lastLocation = null;

 	//音频输出的管理器
 	private AudioManager audioManager = null;

	//传感器
	private SensorManager mSensorManager = null;
	/**
	 * Last proximity reading, compared in onSensorChanged against the sensor's maximum range.
	 */
	private float f_proximiny;
	private Sensor mProximiny = null;
	
	private VoiceMsgRecord voiceRecord = null;
	
	//最近记录屏幕亮度的值
	private int lightnessValue = 0; 
	//屏幕的亮度是否是自动调节
	private boolean isAutoLightness = false;
	
	/**
	 * Set by a one-second timer when startRecord has not returned in time. The voice button then
	 * stops the recording and shows the too-short toast.
	 */
	private boolean isForrbidden = false;
    
	private ChatAdapter<ActivityChatEntity> chatAdapter = null;
	private ChatToolAdapter chatToolAdapter = null;
	private ListView chatListView=null;
	private List<ActivityChatEntity> chatList=null;
	private ImageView sendSwitchButton = null;
	private ImageView btnBackToTextInput = null;
	private EditText contentEditText = null;
	//录音部分框类
	private Dialog recodingWindow = null;
	/**
	 * Screen area of the recording dialog, set the first time the dialog is built. Moving the
	 * finger into it arms cancel.
	 */
	private Rect recodingRect = null;
	/**
	 * True while the finger is inside recodingRect. It is copied to the recorder and, on release,
	 * turns the recording into a cancel toast.
	 */
	private boolean isInRect = false;
	
	private ImageView recodingImageView;
	private View btnAddmenu2=null;
	private GridView chat_tool_grid=null;
	private View btnAddMenu=null;
	private ImageView btnVoice=null;
	private View expressionlayout=null;

	/**
	 * Service beans taken from the application context when the activity is constructed.
	 */
	private WSRequest wsReq=(WSRequest)ApplicationContext.getBean("wsRequest");	
	private ActivityRequest activityRequest=(ActivityRequest)ApplicationContext.getBean("activityRequest");
	private ActivityMessageAdapter dbAmAdapter = null;
	private LatestMessageAdapter dbLmAdapter= null;
	
	/**
	 * Runs on the UI thread and receives send results, send failures posted by worker threads,
	 * page loads and red-packet lookups. Every list or status change goes through it.
	 */
	private android.os.Handler mHandler=new android.os.Handler(){
		@Override
		public void handleMessage(Message msg) {
		  // arg1 carries the server done code and obj carries the reqMap built in sendMessage,
		  // including the entity under "entity".
		  if(msg.what==Command.ID_sendActivityMessage){
				int doneCode = msg.arg1;
				if(doneCode == Constants.DONECODE_SUCCESS){
					@SuppressWarnings("unchecked")
					Map<String,Object> reqMap = (Map<String, Object>) msg.obj;
					// This is the same object held in chatList, so setting its status below shows
					// up after notifyDataSetChanged.
					ActivityChatEntity entity = (ActivityChatEntity)reqMap.get("entity");
					//将该条消息的发送标志修改为true
					if (entity.getType() == 0) {
						dbAmAdapter.open();
						dbAmAdapter.finishSendMessage(entity.getMsgid());
						dbAmAdapter.close();
					} else if (entity.getType() == 2) {
	    				String small = (String) reqMap.get("newSmallName");
	    				String big = (String) reqMap.get("newBigName");
	    				FileUtility.renameFile(entity.getSmallFilePath(), FileUtility.getLocalMsgImagePath()
	    						+ File.separator + small);
	    				FileUtility.renameFile(entity.getBigFilePath(), FileUtility.getLocalMsgImagePath()
	    						+ File.separator + big);
	    				entity.setContent(small + '|' + big);
	    				dbAmAdapter.open();
	    				dbAmAdapter.finishSendMessage(entity.getMsgid(), small+'|'+big);
	    				dbAmAdapter.close();
					} else if (entity.getType() == 1) {
			    	  //修改音频文件的名字，并且更新content字段的音频文件名
						
	    				String uuid = (String) reqMap.get("uuid");
	    				FileUtility.renameFile(entity.getVoiceFilePath(), FileUtility.getLocalMsgVoicePath()
	    						+ File.separator + uuid);
	    				entity.setContent(uuid + "|" + entity.getVoiceLenth());
	    				dbAmAdapter.open();
	    				dbAmAdapter.finishSendMessage(entity.getMsgid(), entity.getContent());
	    				dbAmAdapter.close();
	    			} else if (entity.getType() == 3) {
	    				// The content is the "lng|lat" or "0|0" string computed on the send
	    				// thread.
	    				String content = (String) reqMap.get("content");
	    				entity.setContent(content);
	    				dbAmAdapter.open();
	    				dbAmAdapter.finishSendMessage(entity.getMsgid(), content);
	    				dbAmAdapter.close();
	    			}else if(entity.getType() == 6){
	    			    //将数据库状态改为已发送
	    				dbAmAdapter.open();
	    				dbAmAdapter.finishSendMessage(entity.getMsgid());
	    				dbAmAdapter.close();
	    			}else if(entity.getType() == 5){
	    				// uuids is "picName|videoName". split takes a regex, so the pipe is
	    				// escaped. For "p1|v1", index 0 is p1 and index 1 is v1, and both files
	    				// are moved into the video folders under those names.
	    				String uuids =(String) reqMap.get("uuids");
	    				String uuid_split[] = uuids.split("\\|");
	    				String videoPicName = uuid_split[0];
	    				String videoName = uuid_split[1];
	    				String videoPicNewName = FileUtility.getVideoPicPath() + File.separator + videoPicName;
	    				String videoNewName = FileUtility.getVideoPath() + File.separator + videoName;
	    				FileUtility.renameFile(entity.getVideoPicPath(), videoPicNewName);
	    				FileUtility.renameFile(entity.getVideoPath(), videoNewName);
	    				String content = videoPicName + '|' + videoName;
	    				entity.setContent(content);
	    				dbAmAdapter.open();
	    				dbAmAdapter.finishSendMessage(entity.getMsgid(), content);
	    				dbAmAdapter.close();
	    			}else if(entity.getType() == 8){
	    				//将数据库标志已经发送成功
	    				dbAmAdapter.open();
	    				dbAmAdapter.finishSendMessage(entity.getMsgid());
	    				dbAmAdapter.close();
	    			}
					// Status 4 is set for every type, including types with no branch above, once
					// the done code is success.
					entity.setStatus(4);
					chatAdapter.notifyDataSetChanged();
				}else if(doneCode == 106141){
					//表明群聊不能发起
					LogUtil.error(Tag,"");
					UIHelper.showToast(getApplicationContext(), "派对已经结束，不能再发起群聊");
				}else if(doneCode == 106142){
					//表明群聊不能发起
					UIHelper.showToast(getApplicationContext(), "您未报名该派对，不能发起群聊");
				}
			}else if(msg.what==INNER_MSG_LOAD_MORE){
	    		@SuppressWarnings("unchecked")
				List<ActivityChatEntity> entitys=(List<ActivityChatEntity>) msg.obj;
	    		// Reversing and then inserting each item at index 0 keeps the page's own order.
	    		// For [e1,e2,e3] the reversed loop inserts e3, then e2, then e1, which leaves
	    		// [e1,e2,e3] ahead of the old rows.
	    		Collections.reverse(entitys);
	    		for(ActivityChatEntity item : entitys){
	    			chatList.add(0, item);
	    		}
	    		chatAdapter.notifyDataSetChanged();
	    		int pageCount = entitys.size();
	    		if(pageCount>0){
	    			// Selecting pageCount-1 puts the view on the last new row, just above the old
	    			// first row, so the screen does not jump. With 3 new rows, position 2 is
	    			// selected.
	    			chatListView.setSelection(pageCount-1);
	    		}else{
	    			UIHelper.showToast(mContext, R.string.lb_chat_no_message);
	    		}
	    		
	    		refresh.onHeaderRefreshComplete();
	    	}else if(msg.what == Command.ID_getActivityShortInfo){
	    		// The member count and closing time feed the title and the sliding banner.
	    		ActivityShortInfo activityShortInfo = (ActivityShortInfo)msg.obj;
	    		PartyChatActivity.this.activityShortInfo = activityShortInfo;
	    		handlePartyTip(activityShortInfo);
	    	}else if(msg.what == INNER_MSG_SEND_ERROR){
	    		// Posted by sendMessage's catch. The row becomes status 5 in memory and in the
	    		// database, and the context menu then offers resend.
	    		ActivityChatEntity chatEntity = (ActivityChatEntity)msg.obj;
		    	chatEntity.setStatus(5);
		    	dbAmAdapter.open();
		    	dbAmAdapter.updateMessageStatus(chatEntity.getMsgid(), 5);
		    	dbAmAdapter.close();
		    	chatAdapter.notifyDataSetChanged();
	    	}else if(msg.what == INNER_MSG_RECORDER_FORRBIDEN){
	    		ActivityChatEntity chatEntity = (ActivityChatEntity)msg.obj;
	    		// obj is null when the voice upload posts this code on its last try; only the
	    		// toast is shown then.
	    		if(chatEntity != null){
	    			chatEntity.setStatus(5);
	    			dbAmAdapter.open();
	    			dbAmAdapter.updateMessageStatus(chatEntity.getMsgid(), 5);
	    			dbAmAdapter.close();
	    			chatAdapter.notifyDataSetChanged();
	    		}
    			UIHelper.showToast(mContext, R.string.recorder_disabled);
	    	}else if(msg.what == Command.ID_PrepareGetRedPacket){
	    		isClicked = false;
	    		ProgressDialogUtil.closeDefalutProgerss();
	    		JSONObject json=(JSONObject)msg.obj;
	    		int doneCode=JSONHelper.getInt(json, "doneCode");
	    		// For done code 109033 the server message is shown and no red-packet screen opens.
	    		if(doneCode==109033){
	    			String doneMsg = JSONHelper.getString(json, "doneMsg","");
	    			if(StringUtility.isNotBlank(doneMsg)){
	    				UIHelper.showToast(mContext, doneMsg);
	    			}
	    			return;
	    		}
	    		long userid=JSONHelper.getLong(json, "userid", 0L);
	    		String username=JSONHelper.getString(json, "username","");
	    		String shead=JSONHelper.getString(json, "shead","");
	    		String content=JSONHelper.getString(json, "content","");
	    		int type=JSONHelper.getInt(json, "type", 0);
	    		int money=JSONHelper.getInt(json, "money", 0);
	    		long packetid=JSONHelper.getLong(json, "packetid", 0L);
	    		Intent intent=new Intent();
	    		intent.putExtra("userid", userid);
	    		intent.putExtra("content", content);
	    		intent.putExtra("shead", shead);
	    		
	    		intent.putExtra("type", type);
	    		intent.putExtra("username", username);
	    		intent.putExtra("donecode", doneCode);
	    		intent.putExtra("packetid", packetid);
	    		
	    		intent.putExtra("msgtype", 3);
	    		intent.putExtra("targetid", activityid);
	    		// Type 1: the sender, or anyone with a non-zero money field, sees the detail
	    		// screen, and others see the opening screen. Type 2 uses the money test alone. For
	    		// example, type 2 with money 0 opens RedPacketActivity. Other types open nothing.
	    		if(type==1){
	    			if(userid==SysInfo.getUserid()){
	    				intent.setClass(PartyChatActivity.this, RedPacketDetailActivity.class);
	    			}else{
	    				if(money!=0){
	    					intent.setClass(PartyChatActivity.this, RedPacketDetailActivity.class);
	    				}else{
	    					intent.setClass(PartyChatActivity.this, RedPacketActivity.class);
	    				}
	    			}
	    			startActivity(intent);
	    		}else if(type==2){
	    			
	    			if(money!=0){
	    				intent.setClass(PartyChatActivity.this, RedPacketDetailActivity.class);
	    			}else{
	    				intent.setClass(PartyChatActivity.this, RedPacketActivity.class);
	    			}
	    			startActivity(intent);
	    		}
	    		
	    	}else if(msg.what==Constants.REQUEST_TIME_OUT){
	    		// The progress dialog is closed only for the network-failure code, but isClicked
	    		// is always cleared so the packet can be tapped again.
	    		if(msg.arg1==Constants.DONECODE_FAILED_NETWORK){
	    			ProgressDialogUtil.closeDefalutProgerss();
	    			UIHelper.showToast(PartyChatActivity.this, R.string.network_disabled);
	    		}
	    		isClicked=false;
	    		
	    	}
		  super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_chat);
		mContext = this;
		// A missing activityid extra gives 0.
		activityid = this.getIntent().getLongExtra("activityid", 0);
		LogUtil.debug("PartyMemberActivity=====", "PartyMemberActivity===="+activityid);
		activityname = this.getIntent().getStringExtra("activityname");
		unreadCount = this.getIntent().getIntExtra("unreadCount", 0);
		dbAmAdapter = new ActivityMessageAdapter(this);
		dbLmAdapter = new LatestMessageAdapter(this);
		aq.id(R.id.group_chat_view_head_back).clicked(new OnClickListener() {
	
			@Override
			public void onClick(View arg0) {
				// finish only schedules closing, so the separator rows are still removed and the
				// keyboard closed afterwards.
				PartyChatActivity.this.finish();
				deleteUnreadSeperateLine();
				KeyBoardUtils.closeKeybord(contentEditText, PartyChatActivity.this);
			}
		});
		
		aq.id(R.id.btn_groupchat_setting_iamgeview).clicked(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PartyChatActivity.this,PartyChatSettingActivity.class);
				intent.putExtra("activityid", activityid);
				PartyChatActivity.this.startActivity(intent);
			}
		});
		aq.id(R.id.btn_chat_tip).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The new-message tip is cleared and the list jumps to the newest row.
				mTipCount =0;
				aq.id(R.id.btn_chat_tip).gone();
				chatListView.setSelection(chatList.size()-1);
			}
		});
		findViewById(R.id.btn_groupchat_setting_iamgeview).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_groupchat_setting).setVisibility(View.GONE);
		// init must run before the title is set and before the short-info request, since it builds
		// the list and the adapters.
		init();
		aq.id(R.id.group_chat_view_head_title).text(activityname);
		ActivityRequest activityRequest = (ActivityRequest)ApplicationContext.getBean("activityRequest");
		try {
			// The reply reaches mHandler as ID_getActivityShortInfo. On NetworkException the title
			// simply keeps the name without a count.
			activityRequest.getActivityShortInfo(activityid, mHandler);
		} catch (NetworkException e) {
			e.printStackTrace();
		}

	}
	private void handlePartyTip(ActivityShortInfo shortInfo) {
		// The title becomes "name(N人)".
		aq.id(R.id.group_chat_view_head_title).text(activityname+"("+shortInfo.getNum()+"人)");
		// closetime is multiplied by 1000L, so the millisecond value is computed in long.
		String closeTime = DateUtility.formatLongDate(shortInfo.getClosetime()*1000L, "yyyy-MM-dd EEE HH:mm");
		aq.id(R.id.party_tip_content).text(String.format(getString(R.string.party_chat_tip),closeTime));
		
		aq.id(R.id.party_tip_content).visible();
		// Any earlier animation is cleared so that a repeated reply restarts the banner cleanly.
		aq.id(R.id.party_tip_content).getView().clearAnimation();
		ObjectAnimator entry = (ObjectAnimator)AnimatorInflater.loadAnimator(this, R.anim.option_entry_from_top);
		Animator leave = AnimatorInflater.loadAnimator(this, R.anim.option_leave_from_top);
		Animator stop = AnimatorInflater.loadAnimator(this, R.anim.option_stop_from_top);
		List<Animator> items = new ArrayList<Animator>();
		items.add(entry);
		items.add(stop);
		items.add(leave);
		AnimatorSet animatorSet = new AnimatorSet();
		// The entry, stop and leave animators play one after another on the banner view.
		animatorSet.playSequentially(items);
		animatorSet.setTarget(aq.id(R.id.party_tip_content).getView());
		animatorSet.start();
		animatorSet.addListener(new Animator.AnimatorListener() {
			public void onAnimationStart(Animator arg0) {}
			public void onAnimationRepeat(Animator arg0) {}
			// The banner is hidden once the leave animation finishes.
			public void onAnimationEnd(Animator arg0) {
				aq.id(R.id.party_tip_content).gone();
			}
			public void onAnimationCancel(Animator arg0) {}
		});
	}

	private void init() {

		userAdapter = new UserInfoAdapter(mContext);
		userAdapter.open();
		// selfInfo supplies the name, sex, avatar and birthday that send copies into every
		// outgoing message.
		selfInfo = userAdapter.getUserInfoById(SysInfo.getUserid());
		userAdapter.close();
		//进去清除人数
		dbLmAdapter.open();
		dbLmAdapter.updateNotifyMessage(activityid, 4);
		dbLmAdapter.close();
		//初始化用于控制装换扬声器和听筒/
		audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		//获取距离传感器
		mProximiny = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // Playback starts on the speaker. onSensorChanged switches it when the phone is near the
        // ear.
        audioManager.setSpeakerphoneOn(true);
		audioManager.setMode(AudioManager.MODE_NORMAL);		
		
		contentEditText = (EditText) findViewById(R.id.et_content);
		sendSwitchButton = (ImageView)findViewById(R.id.btn_send_or_switch);

		chat_tool_grid=(GridView) findViewById(R.id.add_chat_tool);
		chatToolAdapter=new ChatToolAdapter(this, chatToolsDrawable, chatToolsContent);
		chat_tool_grid.setAdapter(chatToolAdapter);
		
		refresh = (PullToRefreshView) aq.id(R.id.group_chat_listwrap).getView();
		refresh.setOnHeaderRefreshListener(this);
		// Only the header pull is used, to load older pages.
		refresh.setHideFooter(true);

		chatListView=(ListView) findViewById(R.id.group_chat_listview);
		
		btnAddMenu=findViewById(R.id.btn_add_menu);
		btnBackToTextInput=(ImageView) findViewById(R.id.btn_back_to_txt_input);
		btnAddmenu2=findViewById(R.id.btn_add_menu2);
		
		btnVoice=(ImageView) findViewById(R.id.btn_voice);
		expressionlayout=findViewById(R.id.expressionlayout);
		// A LinkedList suits the repeated inserts at index 0 when older pages are loaded.
		chatList=new LinkedList<ActivityChatEntity>();
		chatAdapter = new ChatAdapter<ActivityChatEntity>(this, chatList);
		// The adapter forwards row events: the context menu, voice taps, red-packet taps and
		// avatar long presses.
		chatAdapter.setOnCreateContextMenuListener(MenuLis);
		chatAdapter.setAduioOnClickListener(audioClickListener);
		chatAdapter.setRedPacketOnClickListener(redPacketClickListener);
		chatAdapter.setHeadOnLongClickListener(mOnLongClickListener);
		chatAdapter.setChatCategory(ChatAdapter.ChatCategory.CHAT_ACTIVITY);
		chatListView.setAdapter(chatAdapter);

		
		// The filter caps the raw character count at 300. The text watcher below applies a second
		// check through calculateLength.
		contentEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				LimitInputCount) });
		contentEditText.clearFocus();
		// The unread banner is shown only when unread messages were passed in.
		if(unreadCount > 0){
			aq.id(R.id.btn_groupchat_unread).visible();
			String strCount = String.format(mContext.getString(R.string.lb_gropchat_unread_count),unreadCount);
			aq.id(R.id.unread_count).text(String.valueOf(strCount));
		}else{
			aq.id(R.id.btn_groupchat_unread).gone();
		}
		
		aq.id(R.id.btn_groupchat_unread).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dividing by 10.0 avoids integer division. For 23 unread, ceil(2.3) is 3 pages,
				// so 30 rows are queried.
				int page= (int)Math.ceil(unreadCount/10.0);
				
				int pageCount = page*10;
				long lTime = -1;
				// The query anchors on the oldest loaded row, or on -1 when the list is empty.
				if(chatList.size()>0){
					lTime = chatList.get(0).getLtime();
				}
				
				dbAmAdapter.open();
				List<ActivityChatEntity> entitys=dbAmAdapter.queryMessageBefore(activityid, lTime, pageCount);
				dbAmAdapter.close();
				Collections.reverse(entitys);
				for (ActivityChatEntity item : entitys) {
					chatList.add(0, item);
				}
				chatAdapter.notifyDataSetChanged();
				pageCount = chatList.size();
				if (pageCount > 0) {
					chatListView.setSelection(pageCount - 1);
				}
				refresh.onHeaderRefreshComplete();
				
				// The final selection is the first row whose type is 105, or the list size when
				// none is loaded.
				int id = findToSelection();
				chatListView.setSelection(id);
				aq.id(R.id.btn_groupchat_unread).gone();
			}
		});
		

		// 将当前页消息装载到列表
		dbAmAdapter.open();
		// The first page is the PAGE_SIZE rows before the current time, and the list is scrolled
		// to the last one.
		List<ActivityChatEntity> firstPage = dbAmAdapter.queryMessageBefore(activityid,
				SysInfo.getCurrentLTime(), PAGE_SIZE);
		chatList.clear();
		chatList.addAll(firstPage);
		dbAmAdapter.close();
		chatAdapter.notifyDataSetChanged();
		if (chatList.size() > 0) {
			chatListView.setSelection(chatList.size()-1);
		}
		
		
		// When a clip ends, the playing state is cleared and the animation is reset to frame 0.
		mp.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				playingUuid = null;
				if (audioAni != null) {
					audioAni.stop();
					audioAni.selectDrawable(0);
					currPlayPos = -1;
				}
			}
		});

		chat_tool_grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long arg3) {
				// The grid is hidden before any tool starts.
				chat_tool_grid.setVisibility(View.GONE);
				switch (pos) {
				case 0:
					// The picker is started without a result code. onNewIntent handles an intent
					// whose "from" extra is 9 and takes the first file.
					Intent imageIntent = new Intent();
					imageIntent.setClass(mContext,
							ImgFileListActivity.class);
					//限制只能发送一张图片
					imageIntent.putExtra("maxChoice", 1);
					imageIntent.putExtra("activity",
							9);
					startActivity(imageIntent);
					break;
				case 1:
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);    
					File imagePath = FileUtility.getLocalMsgImagePath();
					try {
						// The temp file is named from the current milliseconds with .jpg, under
						// the message image folder. If it cannot be created, the camera is not
						// started.
						File camaraImagFile = File.createTempFile(System.currentTimeMillis()+"", ".jpg",imagePath);
						camaraImagFilePath = camaraImagFile.getAbsolutePath();
						Uri photoUri = Uri.fromFile(camaraImagFile);
						i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
						startActivityForResult(i, Constants.REQUEST_CAMERA_ACTIVITY);
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 2:
					 // The result comes back under request code 1033 and is sent as type 8.
					 Intent intent_red =new Intent(PartyChatActivity.this,RedPacketSendGroupActivity.class);
					 intent_red.putExtra("groupname", activityname);
					 int num = 0;
					 if(activityShortInfo != null)
					 {
						 num = activityShortInfo.getNum();
					 }
					 intent_red.putExtra("groupnum",num);	
					 intent_red.putExtra("targetid", activityid);
					 intent_red.putExtra("msgtype", 3);
					 startActivityForResult(intent_red, 1033);    				
					 break;
				case 3:
					Intent intent = new Intent(PartyChatActivity.this, MapPreviewActivity.class);
    				// When no fix was taken on this screen, the app-wide last location is used.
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

		sendSwitchButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				System.out.println("转换成语音模块");
				// Switches the bottom bar to voice input and closes the panels and the keyboard.
				aq.id(R.id.txt_input_bottom).gone();
				aq.id(R.id.media_input_bottom).visible();
				chat_tool_grid.setVisibility(View.GONE);
				expressionlayout.setVisibility(View.GONE);
				// This clears the pending delayed panel toggles. The same applies to each
				// removeCallbacksAndMessages call below.
				panelHandler.removeCallbacksAndMessages(null);
				if(isSoftInputShow()){
					KeyBoardUtils.closeKeybord(contentEditText, mContext);
				}
			}
		});

		// Returns to the text bar and opens the keyboard on the editor.
		btnBackToTextInput.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				panelHandler.removeCallbacksAndMessages(null);
				aq.id(R.id.txt_input_bottom).visible();
				aq.id(R.id.media_input_bottom).gone();
				chat_tool_grid.setVisibility(View.GONE);
				expressionlayout.setVisibility(View.GONE);
				contentEditText.requestFocus();
				KeyBoardUtils.openKeybord(contentEditText, mContext);
				
			}
		});
		contentEditText.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectonsEnd;
			 
			@Override
			public void afterTextChanged(Editable txt) {
				// An empty editor shows the tools icon on btnAddMenu, and any text shows the send
				// icon. The click handler below uses the same test.
				if(txt.length() == 0){
					btnAddMenu.setBackgroundResource(R.drawable.bt_chat_msg_type);
				}
				else{
					btnAddMenu.setBackgroundResource(R.drawable.bt_chat_msg_send);
				}
				
				int number = UserHelper.calculateLength(txt.toString(), LimitInputCount);
		    	selectionStart = contentEditText.getSelectionStart();
		    	selectonsEnd = contentEditText.getSelectionEnd();
		        // When calculateLength reports more than 300, the character just before the cursor
		        // is deleted. That deletion runs this watcher again, so it repeats until the text
		        // is within the limit.
		        if(number > LimitInputCount){
		        	txt.delete(selectionStart-1, selectonsEnd);
		        	contentEditText.setCursorVisible(true);
		            contentEditText.setSelection(selectionStart);
		        }
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence txt, int start, int before, int count) {
				LogUtil.info(Tag, "txt = "+txt+" arg1 = "+start+" arg2 = "+before+" arg3 = "+count);
				String text = txt.toString();
				// Typing "@" into an empty editor opens the member picker. The chosen name comes
				// back under REQUEST_AT_ACTIVITY and replaces the text with "@name".
				if(text.length() == 1&&"@".equals(text)&&count==1)
				{
					Intent intent = new Intent(mContext, PartyMemberActivity.class);
					intent.putExtra("activityId", activityid);
					intent.putExtra("isAt", true);
					startActivityForResult(intent, Constants.REQUEST_AT_ACTIVITY);
				}
			}
		});
		contentEditText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(Tag, "contentEditText is  Clicked");
				//防止多次弹输入键盘
				panelHandler.removeCallbacksAndMessages(null);
				
				// Tapping the editor closes the emoji and tool panels so only the keyboard
				// remains.
				expressionlayout.setVisibility(View.GONE);
				aq.id(R.id.add_chat_tool).gone();
			}
		});
		
		contentEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Log.i(Tag, "contentEditText is  focused");
					//防止多次弹输入键盘
					panelHandler.removeCallbacksAndMessages(null);
					expressionlayout.setVisibility(View.GONE);
					aq.id(R.id.add_chat_tool).gone();
				}
			}
		});
		
		// 发送消息按钮事件
		btnAddMenu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				panelHandler.removeCallbacksAndMessages(null);
				// btnAddMenu has two roles. With no text it toggles the tool grid, and with text
				// it sends.
				if (contentEditText.getText().length() == 0) {
					
					
					if(chat_tool_grid.getVisibility()==View.VISIBLE){
						//如果图片面板显示
						chat_tool_grid.setVisibility(View.GONE);
						// The 500 ms delay lets the grid close before the keyboard opens, and in
						// the else branch lets the keyboard close before the grid appears.
						panelHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								contentEditText.requestFocus();
								expressionlayout.setVisibility(View.GONE);
								chat_tool_grid.setVisibility(View.GONE);
								KeyBoardUtils.openKeybord(contentEditText, PartyChatActivity.this);
							}
						}, 500);
					}else{
						expressionlayout.setVisibility(View.GONE);
						KeyBoardUtils.closeKeybord(contentEditText, PartyChatActivity.this);
						panelHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								expressionlayout.setVisibility(View.GONE);
								chat_tool_grid.setVisibility(View.VISIBLE);
								
							}
						}, 500);
						
					}
				} else {
					String content = contentEditText.getText().toString();
					
					// Content that is blank once replaceBlank strips it is rejected with a toast
					// instead of being sent.
					if (content!= null&& !content.equals("")&&!"".equals(StringUtility.replaceBlank(content))) {
						// Text is sent as type 0 and the editor is emptied. Focus stays on the
						// text bar.
						send(0, content);
						contentEditText.setText("");
						
						contentEditText.requestFocus();
						aq.id(R.id.txt_input_bottom).visible();
						aq.id(R.id.media_input_bottom).gone();
						
						
					} else {
						contentEditText.setText("");
						UIHelper.showToast(PartyChatActivity.this, "请输入内容");
					}
				}
			}
		});
		// Performs the same grid or keyboard toggle as btnAddMenu's empty-text branch, from the
		// voice bar.
		btnAddmenu2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				panelHandler.removeCallbacksAndMessages(null);
				if(chat_tool_grid.getVisibility()==View.VISIBLE){
					//如果图片面板显示
					contentEditText.requestFocus();
					chat_tool_grid.setVisibility(View.GONE);
					panelHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							
							expressionlayout.setVisibility(View.GONE);
							chat_tool_grid.setVisibility(View.GONE);
							KeyBoardUtils.openKeybord(contentEditText, PartyChatActivity.this);
						}
					}, 500);
				}else{
					expressionlayout.setVisibility(View.GONE);
					KeyBoardUtils.closeKeybord(contentEditText, PartyChatActivity.this);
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
		// The handler returns true, so it receives the whole down, move and up sequence.
		btnVoice.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				panelHandler.removeCallbacksAndMessages(null);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 如果正在播放语音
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
					audioUUID = UUID.randomUUID().toString().replaceAll("-", "").toLowerCase();
					String audioFilePath = FileUtility.getLocalMsgVoicePath().getAbsolutePath()
							+ File.separator + audioUUID;
					boolean isShow = true;
					// If startRecord has not returned within 1000 ms, the timer sets isForrbidden.
					// The finally block then stops the recording and shows the warning instead of
					// the dialog.
					Timer timer = new Timer();
					try {
						timer.schedule(new TimerTask(){
							@Override
							public void run() {
								isForrbidden = true;
							}
						},1000);
						voiceRecord.startRecord(audioFilePath);
						timer.cancel();
					} catch (Exception e) {
						timer.cancel();
						isForrbidden = false;
						isShow = false;
						btnVoice.setBackgroundResource(R.drawable.bt_chat_speak_nor);
						UIHelper.showToast(PartyChatActivity.this, R.string.recorder_disabled);
					}finally{
						if (isShow) {
							if(isForrbidden){
								voiceRecord.stopRecord();
								btnVoice.setBackgroundResource(R.drawable.bt_chat_speak_nor);
					    		if(recodingWindow != null&&recodingWindow.isShowing()){
					    			recodingWindow.dismiss();
					    		}
					    		showWarnToast();
					    		isForrbidden = false;
							}else{
								showVoiceDialog();
							}
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnVoice.setBackgroundResource(R.drawable.bt_chat_speak_nor);
					// Only status 2 is handled, so a release after a failed start, or after the
					// recorder already stopped itself, does nothing here.
					if (2 == voiceRecord.getStatus()) {
						LogUtil.info(Tag, "ACTION_UP");
						voiceRecord.stopRecord();
						if (recodingWindow != null && recodingWindow.isShowing())
							recodingWindow.dismiss();
						int recTime = voiceRecord.getRecordTime();
						// A recording shorter than MIX_TIME shows the warning. A finger inside the
						// dialog cancels, and anything else is sent as type 1 with "uuid|recTime".
						if (recTime < voiceRecord.MIX_TIME) {//录音时长太短时提示
							showWarnToast();
						} else {
							if(isInRect){
								UIHelper.showToast(getApplicationContext(), "录音消息已取消");
							}else{
								send(1, audioUUID + "|" + recTime);
							}
						}
					}
				}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if(recodingRect!=null){
						//判断手指是否移动到录音框范围内
						int x = (int)event.getRawX();
						int y = (int)event.getRawY();
						// Raw screen coordinates are used because recodingRect is in screen terms,
						// derived from the dialog's window position.
						boolean inRect = (x>recodingRect.left && x<recodingRect.right) && (y>recodingRect.top&&y<recodingRect.bottom);
                        LogUtil.debug(Tag, "event.getRawX()>>>"+event.getRawX());
                        LogUtil.debug(Tag, "event.getRawY()>>>"+event.getRawY());
                        if(inRect){//表示在
                        	isInRect=true;
                        	recodingImageView.setImageResource(R.drawable.voice_cancle);
                        	voiceTextView.setText("松开取消");
                        	LogUtil.debug(Tag, "event.getRawX()>>>inRect   "+inRect);
                        }else if(isInRect){
                        	recodingImageView.setImageResource(R.drawable.record_animate_01);
                        	voiceTextView.setText("上滑取消");
                        	isInRect=false;
                        }
                        // The recorder is given the same flag it shares with this handler.
                        voiceRecord.isInRect = isInRect;
					}
				}
				return true;
			}

		});
		
		chatListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list closes the keyboard and both panels. Returning false still
				// lets the list scroll.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					KeyBoardUtils.closeKeybord(contentEditText, mContext);
					chat_tool_grid.setVisibility(View.GONE);
					expressionlayout.setVisibility(View.GONE);
				}
				return false;
			}
		});
		
		chatListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				LogUtil.info(Tag,""+(chatList.size()-view.getLastVisiblePosition()));
				if(mTipCount>0){
					// The tip hides once the end is near. For example, with 50 rows, last visible
					// 47 and mTipCount 3, 50 - 47 = 3 ≤ 4, so it hides.
					if((chatList.size()-view.getLastVisiblePosition()) <= mTipCount+1){
						mTipCount =0;
						aq.id(R.id.btn_chat_tip).gone();
					}
				}
				if(unreadCount > 0){
					// The unread banner hides once the first visible row is at least unreadCount+1
					// from the end. With 40 rows and 5 unread, first visible 30 gives 10 ≥ 6.
					if((chatList.size()-view.getFirstVisiblePosition()) >= unreadCount+1){
						aq.id(R.id.btn_groupchat_unread).gone();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int lastItemCount = firstVisibleItem+visibleItemCount;
				// The voice animation runs only while the playing row lies within the visible
				// range, and it is stopped and reset otherwise.
				if(currPlayPos>=firstVisibleItem&&currPlayPos<=lastItemCount){
					if (currPlayPos!=-1&&audioAni!= null) {
						audioAni.selectDrawable(0);
						audioAni.start();
					}
				}else{
					if (audioAni != null) {
						audioAni.stop();
						audioAni.selectDrawable(0);
					}
				}
				
			}
		});
		
		btExpress=(ImageView) findViewById(R.id.btn_add_expression);
		btExpress2=(ImageView) findViewById(R.id.btn_add_expression2);
		
		// Switches to the text bar and reuses btExpress's toggle.
		btExpress2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				aq.id(R.id.txt_input_bottom).visible();
				aq.id(R.id.media_input_bottom).gone();
				contentEditText.requestFocus();
				btExpress.performClick();
			}
		});
		

		// 表情按钮事件
		btExpress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				panelHandler.removeCallbacksAndMessages(null);
				KeyBoardUtils.closeKeybord(contentEditText, mContext);
				chat_tool_grid.setVisibility(View.GONE);
				// When the keyboard is up, it is closed first and the emoji panel appears 400 ms
				// later, so the two do not fight for space. A second tap hides the panel and opens
				// the keyboard.
				if(expressionlayout.getVisibility()==View.GONE){
					if(isSoftInputShow()){
						KeyBoardUtils.closeKeybord(contentEditText, mContext);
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
				}else{
					expressionlayout.setVisibility(View.GONE);
					KeyBoardUtils.openKeybord(contentEditText, mContext);
				}
				
			}
		});
		ExpressionView btn_select_expression=(ExpressionView) findViewById(R.id.btn_select_expression);
		// The first call links the emoji picker to the editor. The listener below sends each
		// chosen face at once as type 6.
		btn_select_expression.setFaceOpreateListener(contentEditText, 0);
		btn_select_expression.setFaceOpreateListener(new ExpressionLayout.OnFaceOprateListener(){
			@Override
			public void onFaceSelected(MsgEmojiModle msgEmoji) {
				
				LogUtil.info(Tag, "content = "+msgEmoji.getCharacter());
				send(6, msgEmoji.getCharacter());
			}
			@Override
			public void onFaceDeleted() {
			}
		});
		
		//界面背景录音状态改变
		refreshHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				//录音达到最长时间后结束
				case 0:
					// Status 2 is checked so that a stop already done by the button's release is
					// not repeated.
					if (2 == voiceRecord.getStatus()) {
						LogUtil.info(Tag, "refreshHandler");
						voiceRecord.stopRecord();
						if (recodingWindow.isShowing()){
							recodingWindow.dismiss();
						}
						int recTime = voiceRecord.getRecordTime();
						if (recTime < voiceRecord.MIX_TIME) {//录音时长太短时提示
							showWarnToast();
						}
						else {
							send(1, audioUUID + "|" + recTime);
						}
					}
				break;
    			case 1: // 更新背景图片
    				int voiceValue = msg.arg1;
    				// The level is padded to two digits and the matching drawable is found by
    				// reflection. Level 7 becomes "07", which looks up record_animate_07. A
    				// missing field is only logged.
    				String s = voiceValue<10 ?"0"+voiceValue :voiceValue+"";
    				try {
    			     	int resourceId=Integer.parseInt(R.drawable.class.getDeclaredField("record_animate_"+s).get(null).toString());
    				    recodingImageView.setImageResource(resourceId);
    				}
    				catch (Exception e) {
    					Log.e("cn.altanor", "error when show status", e);
    				}
    			break;
    		    }
    			super.handleMessage(msg);
    		}
		};
		
		// The recorder is built last because it needs refreshHandler.
		voiceRecord = new VoiceMsgRecord(refreshHandler);
	}
	
	private void showVoiceDialog(){
		
        // The dialog is built and positioned once, then reused on each press.
        if (recodingWindow==null) {
        	 recodingWindow = new Dialog(this,R.style.DialogStyle);
		     // 去掉Dialog顶部的title
        	 recodingWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
		     // 用户在点击外边时对话框不会消失
        	 recodingWindow.setCanceledOnTouchOutside(false);
        	 Window dialogWindow = recodingWindow.getWindow();
		     WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		     dialogWindow.setGravity(Gravity.LEFT|Gravity.TOP);
		     WindowManager mWindowManager=(WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);
			 int width=mWindowManager.getDefaultDisplay().getWidth();
		     // For a 1080-pixel width, lp.x = (1080 - 540) / 2 = 270, which centres a half-width
		     // dialog. lp.y is a third of the height down.
		     lp.x = (width-width/2)/2;      // 新位置X坐标
		     lp.y = mWindowManager.getDefaultDisplay().getHeight()/3;  // 新位置Y坐标
		     LogUtil.debug("showVoiceDialog", "lp.x>>>>>"+lp.x);
		     LogUtil.debug("showVoiceDialog", "lp.y>>>>>"+lp.y);

		     dialogWindow.setAttributes(lp);
		     recodingWindow.setContentView(R.layout.chat_recording);
		     recodingImageView = (ImageView) recodingWindow.findViewById(R.id.dialog_voice_img);
		     voiceTextView = (TextView)recodingWindow.findViewById(R.id.dialog_voice_textView);
		     recodingWindow.show();
		     // The layout is applied after show, as a square of half the screen width.
		     dialogWindow.setLayout(width/2,(width)/2);//设置图片布局
		     // The rectangle extends 100 pixels beyond the dialog size. For width 1080 it spans x
		     // 270 to 910 and y from lp.y to lp.y + 640.
		     recodingRect=new Rect(lp.x, lp.y, lp.x+(width/2+100), lp.y+(width/2+100));
		}
		recodingWindow.show();
	}
	/**
	 * Builds a toast with a custom view (image, text and background) that warns the recording was
	 * too short, centred on screen.
	 */
	private void showWarnToast(){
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
	}
	/**
	 * 判断软键盘是否显示
	 */
	private boolean isSoftInputShow() {
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        return screenHeight - chatListView.getHeight() > 300;  
    }

	/**
	 * 发送消息
	 */
	private void send(int type, String content) {
		ActivityChatEntity entity = new ActivityChatEntity();
		entity.setActivityid(activityid);
		entity.setUserid(SysInfo.getUserid());
		entity.setTuserid(SysInfo.getUserid());
		entity.setUsername(selfInfo.getUsername());
		entity.setSex(selfInfo.getSex());
		entity.setShead(selfInfo.getShead());
		entity.setBirthday(selfInfo.getBirthday());
		entity.setContent(content);
		entity.setStatus(3);
		entity.setLtime(SysInfo.getCurrentLTime());
		entity.setTime(SysInfo.getCurrentTime());
		entity.setType(type);
		// seq comes from SysInfo and is passed with the message to sendActivityMessage.
		entity.setSeq(SysInfo.getSequence());
		saveDataAndSend(entity);
	}
	private void saveDataAndSend(ActivityChatEntity chatEntity){
		
		// 首先将要发送的内容放入数据库
		dbAmAdapter.open();
		// The row id becomes msgid. Every later status update, rename and resend finds the message
		// by it.
		long rowid = dbAmAdapter.saveActivityMessage(chatEntity);
		chatEntity.setMsgid(rowid);
		dbAmAdapter.close();

		// 更新最新短消息列表
		dbLmAdapter.open();
		dbLmAdapter.updateActivityMessage(chatEntity,activityname);
		dbLmAdapter.close();
		// A time label is shown when the gap from the previous row is at least 60 s, or when 300 s
		// have passed since the last shown label. For example, previous ltime 100000 with label
		// 40000 and new 130000: 30000 < 60000 and 90000 < 300000, so the label stays 40000 and is
		// hidden.
		if(chatList.size()>0){
			ActivityChatEntity preousEntity = chatList.get(chatList.size()-1);
			chatEntity.setShowTime(preousEntity.getShowTime());
			if((chatEntity.getLtime()-preousEntity.getLtime()) >= 60000L){
				chatEntity.setShowTime(chatEntity.getLtime());
				chatEntity.setShowTime(true);
			}else if((chatEntity.getLtime()-preousEntity.getShowTime()) >= 300000L){
				chatEntity.setShowTime(chatEntity.getLtime());
				chatEntity.setShowTime(true);
			}else{
				chatEntity.setShowTime(false);
			}
		}else{
			chatEntity.setShowTime(true);
			chatEntity.setShowTime(chatEntity.getLtime());
		}
		// 写入列表
		chatList.add(chatEntity);
		chatAdapter.notifyDataSetChanged();
		if (chatList.size() > 0) {
			chatListView.setSelection(chatList.size()-1);
		}
		// Upload and posting happen off the UI thread, after the row is already visible.
		sendMessage(chatEntity);
	}
	/**
	 * 发送消息
	 */
	private void sendMessage(final ActivityChatEntity chatEntity) {
		// For location messages the fix is requested here, on the UI thread, so the worker can
		// wait for it below.
		if (chatEntity.getType() == 3) {
			queryLocation();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String content = chatEntity.getContent();
				ActivityMessage msg = new ActivityMessage();
				msg.setUserInfo(selfInfo);
				msg.setActivityid(activityid);
				msg.setTime(chatEntity.getTime());
				msg.setLtime(chatEntity.getLtime());
				msg.setType(chatEntity.getType());
				// The app-wide last location is attached to every message type.
				msg.setLat(SysInfo.getLastLocation().getLatitude());
				msg.setLng(SysInfo.getLastLocation().getLongitude());
				try {
					JSONObject ret=null;
					// reqMap travels with the request and comes back to mHandler as msg.obj,
					// carrying the entity and any server names.
					Map<String, Object> reqMap = new HashMap<String, Object>();
					reqMap.put("entity", chatEntity);
					//如果是图片
					if(chatEntity.getType()==2){
			            File fbig = new File(chatEntity.getBigFilePath());
			            File fsmall = new File(chatEntity.getSmallFilePath());
			            InputStream bs = null;
			            int time = 3;
			            HashMap<String, String> headerParams = new HashMap<String, String>();
			            String res = fsmall.getName() + "|" + fbig.getName();
			            headerParams.put("res",res);
			            headerParams.put("src", "102");
			            String uuid = null;
			            // Tries the zipped image upload at most three times. Any failure,
			            // including a non-zero doneCode, uses up one try, and the last exception
			            // is rethrown to the outer catch, which marks the message failed. A fresh
			            // stream bs is opened for every try and closed after it.
			            while(true){
			            	try{
			            		bs = FileUtility.getZipInputStream(new File[]{fsmall, fbig});
			            		ret = wsReq.uploadMultifiles( bs,headerParams);
			            		int donecode = ret.getInt("doneCode");
			            		if(donecode!=0){
			            			throw new RuntimeException("doneCode :"+donecode);
			            		}
			            		break;
			            	}catch(Exception e){
			            		 time--;
			            		 if(time<=0){
			            			 throw e;
			            		 }else{
			            			 continue;
			            		 }
			            	}finally{
			            		if(bs != null){
			            			bs.close();
			            		}
			            	}
			            }
			            uuid = ret.getString("uuids");
			            LogUtil.debug("chatEntity>>>>>>>", "我发送了-----"+uuid);
			            content = uuid;
			            String uids[] = uuid.split("\\|");
			            reqMap.put("newBigName", uids[1]);
			            reqMap.put("newSmallName", uids[0]);
			            Log.i(Tag, "uuid"+uuid);
			            
					}else if(chatEntity.getType()==1){
						 // The same InputObject is passed on each of up to three tries. On the
						 // last try, done code 1000 also posts the recorder-disabled message with
						 // no entity before the exception moves on to the outer catch.
						 InputObject bs = FileUtility.getInputObject(chatEntity.getVoiceFilePath());
						 int time = 3;
						 HashMap<String, String> headerParams = new HashMap<String, String>();
						 headerParams.put("_piv", "0");
						 headerParams.put("restype", "1");
						 headerParams.put("src", "101");
						 while(true){
			            	try{
			            		ret = wsReq.uploadSinglefile(bs,headerParams);
			            		int donecode = ret.getInt("doneCode");
			            		if(donecode!=0){
			            			if(time==1){
			            				if(donecode==1000){
			            					//表示没有录音权限
			            					Message errMsg = mHandler.obtainMessage(INNER_MSG_RECORDER_FORRBIDEN);
			            		    		mHandler.sendMessage(errMsg);
			            				}
			            			}
			            			throw new RuntimeException("doneCode :"+donecode);
			            		}
			            		break;
			            	}catch(Exception e){
			            		 time--; 
			            		 if(time<=0){
			            			 throw e;
			            		 }else{
			            			 continue;
			            		 }
			            	}
			            }
			           
			            reqMap.put("uuid", ret.getString("uuid"));
						
						// The content sent is the server uuid plus the recorded length, matching
						// what mHandler stores on success.
						content=ret.getString("uuid")+"|"+chatEntity.getVoiceLenth();
					}else if(chatEntity.getType() == 3){
						// The worker waits up to 30 s for onLocationChanged to fill lastLocation.
						// On timeout the content stays "0|0" and no "content" entry is put in
						// reqMap.
						long timeOut = 30000;//
						long startTime = System.currentTimeMillis();//开始时间
						content = "0|0";
						boolean timedOut = false;
						while (true) {
							try {
								while (lastLocation == null) {
									//超过Timeout时不再等待，内容保持为0|0
									long curTime = System.currentTimeMillis();
									if(timeOut-(curTime-startTime)<=0){
										timedOut = true;
										break;
									}
									synchronized (PartyChatActivity.this) {
										if (lastLocation == null) {
											// Waits only for the time left. If 12 s have passed,
											// it waits 18000 ms. The null check inside the lock
											// keeps a notify that arrived between checks from
											// being missed.
											PartyChatActivity.this.wait(timeOut-(curTime-startTime));
										}
									}
								}
								if (!timedOut) {
									//为0表明定位失败
									if (lastLocation.getLatitude() != 0 && lastLocation
											.getLongitude() != 0) {
										content = lastLocation.getLongitude()+ "|" + lastLocation.getLatitude();
									} else {
										content = "0|0";
									}
									reqMap.put("content", content);
								}
								// An interrupted wait is swallowed and the loop starts again.
								// startTime is unchanged, so the deadline still holds.
								break;
							} catch (Exception e) {
							}
						}
					}else if(chatEntity.getType()==0){
						// Text goes to the server through UTF2Unicode, while the local row keeps
						// the original text.
						content = UserHelper.UTF2Unicode(content);
					}else if(chatEntity.getType() == 5){
						// The video and its preview image are zipped into one file and uploaded,
						// and the reply's "pic|video" names go into reqMap.
						File imageFile =new File(chatEntity.getVideoPicPath());
						File videoFile =new File(chatEntity.getVideoPath());
						try {
							String videoZipPath = FileUtility.getZipPath(new File[]{imageFile,videoFile});
							WSRequest wsReq=(WSRequest)ApplicationContext.getBean("wsRequest");
					        HashMap<String, String> headerParams = new HashMap<String, String>();
					        headerParams.put("res",imageFile.getName()+"|"+videoFile.getName());
					        headerParams.put("src", "101");
					        JSONObject result = wsReq.uploadMultifiles(videoZipPath,headerParams, new ProgressListener() {
								
								@Override
								public void progress(int progress) {
								}
							});
					        LogUtil.info(Tag, result.toString());
					        int doneCode = JSONHelper.getInt(result, "doneCode");
					        if(doneCode!=0){
								throw new RuntimeException("doneCode :"+doneCode);
							}
					        String uuids = JSONHelper.getString(result, "uuids");
					        content = uuids;
					        reqMap.put("uuids", uuids);
						}  catch (NetworkException e) {
							e.printStackTrace();
							throw e;
						} catch (IOException e) {
							e.printStackTrace();
							throw e;
						} catch (Exception e) {
							e.printStackTrace();
							throw e;
						}
					}else if(chatEntity.getType() == 8){
						// Red-packet content has three pipe-separated parts. Only the third is
						// converted, so "12|34|hi" keeps 12 and 34 as they are.
						if(StringUtility.isNotBlank(content)&&content.contains("|")){
							String content_split [] = content.split("\\|");
							content_split[2]=UserHelper.UTF2Unicode(content_split[2]);
							content=content_split[0]+"|"+content_split[1]+"|"+content_split[2];
						}
					}
					msg.setContent(content);
					AsynRequest req = new AsynRequest(mHandler, reqMap);
					// The server reply is delivered to mHandler, where the ID_sendActivityMessage
					// branch reads reqMap.
					activityRequest.sendActivityMessage(chatEntity.getSeq(),msg, req);
					// Ten seconds later, on the UI thread, the row is marked 5 in memory when
					// checkMessageSendStatus returns true for it.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.i(Tag, "STATUS_SENT_FAILD");
							dbAmAdapter.open();
							boolean ret = dbAmAdapter.checkMessageSendStatus(chatEntity.getMsgid());
							dbAmAdapter.close();
							if(ret){
								chatEntity.setStatus(5);
								chatAdapter.notifyDataSetChanged();
							}
						}
					}, 10000L);
					
				} catch (Exception e) {
					// FileNotFoundException, for example from a missing voice file, is reported as
					// a recorder problem. Every other failure becomes a plain send error. Both set
					// status 5.
					if(e instanceof FileNotFoundException){
						Log.e(Tag, "INNER_MSG_RECORDER_FORRBIDEN");
						Message msgForr = mHandler.obtainMessage(INNER_MSG_RECORDER_FORRBIDEN,chatEntity);
						mHandler.sendMessage(msgForr);
					}else{
						Log.e(Tag, "INNER_MSG_SEND_ERROR");
						Message errMsg = mHandler.obtainMessage(INNER_MSG_SEND_ERROR,chatEntity);
			    		mHandler.sendMessage(errMsg);
					}
				}
			}
		}).start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.debug(Tag, "onNewIntent>>>>>"+(intent == null));
		if(intent != null){
			int from = intent.getIntExtra("from", -1);
			// The first chosen file is wrapped in a file URI and fed to onActivityResult under
			// code 1001 with RESULT_OK, so it takes whichever branch that code matches.
			if (from == 9) {
				Bundle bundle = intent.getExtras();
				if(bundle != null){
					if((bundle.getStringArrayList("files")!= null)){
							List<String> photosList = bundle.getStringArrayList("files");
							if (photosList != null && !photosList.isEmpty()) {
								String path = photosList.get(0);
								Uri uri = Uri.parse("file://" + path);
								Intent result = new Intent();
								result.setData(uri);
								onActivityResult(1001, Activity.RESULT_OK, result);
								LogUtil.debug(Tag, "onActivityResult running");
							}
					}
				}
			}else if(from == 1){
				//返回群聊页面
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent intent) {
		String path = null;
		// Gallery and camera results both go to the preview screen. A cancel leaves path null, so
		// nothing opens.
		if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY || requestCode == Constants.REQUEST_IMAGE_ACTIVITY) {
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == Constants.REQUEST_IMAGE_ACTIVITY) {
					Uri uri = intent.getData();
					LogUtil.debug(Tag, "onActivityResult uri === " + uri);

					if (uri != null) {
						path = uri.getPath();
					} else {
						Log.d(Tag, "无法获取图片");
					}
				} else if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY) {
					path = camaraImagFilePath;
				}
			}

			if (path != null) {
				Intent intent_target = new Intent(mContext,
						ChatPicPreviewActivity.class);
				intent_target.putExtra("path", path);
				startActivityForResult(intent_target,
						Constants.REQUEST_IMAGE_PREVIEW);
			}
		} else if (requestCode == Constants.REQUEST_IMAGE_PREVIEW) {
			if (resultCode == Activity.RESULT_OK) {
				String imagePath = intent.getStringExtra("imagepath");
				// Two scaled copies are written. The type-2 content "small|big" is what the image
				// upload later splits and zips.
				String small = ImageUtils.generateScaleImageToSD(imagePath,
						Constants.PIC_SMALL_SIZE);
				String big = ImageUtils.generateScaleImageToSD(imagePath,
						Constants.PIC_BIG_SIZE);

				LogUtil.debug("chatEntity>>>>>>>", "我得到了图片-----" + small + "|" + big
						+ "\n" + imagePath);

				send(2, small + '|' + big);
			}
		}else if (requestCode== Constants.REQUEST_MAP_PREVIEW)
		{
			if (resultCode == Activity.RESULT_OK) {
				// Content is null on purpose, because the send thread computes "lng|lat" after
				// waiting for the fix.
				send(3,null);
			}
		}else if(requestCode == Constants.REQUEST_AT_ACTIVITY){
			// The returned name replaces the whole editor text, and the cursor moves to the end.
			if (resultCode == Activity.RESULT_OK  && intent!=null&& intent.hasExtra("userName")) {
				String txt=intent.getStringExtra("userName");
				contentEditText.setText("@"+txt);
				contentEditText.setSelection(contentEditText.getText().length());
			}
		}else if(requestCode==0){
			if(resultCode==Activity.RESULT_OK){
				KeyBoardUtils.closeKeybord(contentEditText, PartyChatActivity.this);
				finish();
			}
		}else if(requestCode == 1033){
			if(resultCode ==Activity.RESULT_OK){
				String redpacket = intent.getStringExtra("redpacket");
				LogUtil.info(Tag, "redpacket = "+redpacket);
				send(8,redpacket);
			}
		}else if(requestCode == Constants.REQUEST_CHAT_VIDEO){
			if(resultCode ==Activity.RESULT_OK){
				String videoPicPath = intent.getStringExtra("imagePath");
				String videoPath = intent.getStringExtra("videoPath");
				LogUtil.info(Tag, "videoPicPath = "+videoPicPath+" videoPath ="+videoPath);
				send(5,videoPicPath+"|"+videoPath);
			}
		}
	}

	private ChatAdapter.OnAduioClickListener audioClickListener = new ChatAdapter.OnAduioClickListener(){
		@Override
		public void onAduioClick(BaseEntity baseEntity,
				AnimationDrawable animationDrawable) {
			// Rows are cast to GroupChatEntity here, while the rest of the class works with
			// ActivityChatEntity.
			GroupChatEntity entity = (GroupChatEntity) baseEntity;
			if (entity.getType() == 1) {
				// Tapping the clip already loaded toggles pause and resume. Resume happens only
				// when the position is above 0, so a finished clip is not restarted by this
				// branch.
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
					return;
				}

				// Status 1 becomes 2 in the database and in memory the first time the clip is
				// played.
				if (entity.getStatus() == 1) {
					dbAmAdapter.open();
					dbAmAdapter.updateMessageStatus(entity.getMsgid(),
							2);
					dbAmAdapter.close();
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
				// reset lets the shared player take a new source. prepare runs synchronously
				// before start, and any failure is only printed.
				mp.reset();
				String filePath = entity.getVoiceFilePath();
				try {
					mp.setDataSource(filePath);
					mp.prepare();
					mp.start();
					audioAni.selectDrawable(0);
					audioAni.start();
					playingUuid = entity.getVoiceUuid();
					// indexOf gives the row position that the scroll listener compares with the
					// visible range.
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
	};
	
	private OnLongClickListener mOnLongClickListener=new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			LogUtil.info(Tag,"---------------------------------");
			ActivityChatEntity chatEntity = (ActivityChatEntity)v.getTag();
			// A long press on another user's row appends "@name " once. The user's own rows, and
			// names already mentioned, are ignored.
			if(chatEntity.getUserid()!=SysInfo.getUserid()&&!contentEditText.getText().toString().contains("@"+UserHelper.unicode2UTF(chatEntity.getUsername()))){
				KeyBoardUtils.openKeybord(contentEditText,PartyChatActivity.this);
				String text=contentEditText.getText()+"@"+UserHelper.unicode2UTF(chatEntity.getUsername())+" ";
				contentEditText.requestFocus();
				contentEditText.setText(text);
				contentEditText.setSelection(contentEditText.length());
			}
			return true;
		}
	};
	private OnClickListener redPacketClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!isClicked){
				isClicked=true;
				ProgressDialogUtil.showDefaultProgerss(PartyChatActivity.this, getString(R.string.lb_chat_redpacket_loading));
				ActivityChatEntity entity = (ActivityChatEntity)v.getTag();
				// The packet id is the first pipe-separated field of the row content.
				String uids []= entity.getContent().split("\\|");
				long packetid=Long.valueOf(uids[0]);
				LogUtil.info(Tag, "packetid = "+packetid);
				RedPacketRequest redPacketRequest = (RedPacketRequest)ApplicationContext.getBean("redPacketRequest");
				try {
					// The reply reaches mHandler as ID_PrepareGetRedPacket, which closes the
					// progress dialog and opens the matching screen.
					redPacketRequest.prepareGetRedPacket(packetid,new AsynRequest(mHandler,packetid));
				} catch (NetworkException e) {
					ProgressDialogUtil.closeDefalutProgerss();
	    			UIHelper.showToast(PartyChatActivity.this, R.string.network_disabled);
	    			isClicked=false;
				}
			}
		}
	};
	private void queryLocation() {
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
		}
		// lastLocation is cleared so that the send thread waits for a fresh fix instead of using
		// an old one.
		lastLocation = null;
		// 选择位置提供器
		Criteria cri = new Criteria();
		cri.setAccuracy(Criteria.ACCURACY_COARSE);// 低精度
		cri.setAltitudeRequired(false);// 不要求海拔
		cri.setBearingRequired(false);// 不要求方位
		cri.setCostAllowed(false);// 不允许有话费
		String bestProvider = locationManager.getBestProvider(cri, true);
		// Updates are asked for every 60000 ms or 10 m from the provider picked by the coarse,
		// no-cost criteria. The callback removes them after the first fix.
		locationManager.requestLocationData(bestProvider,60000, 10.0f, this);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always removes the separator rows. If the emoji panel is open, back only closes it
		// and is consumed.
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
		// The sensor is registered only while the screen is in front, and onPause unregisters it.
		mSensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
		dbLmAdapter.open();
		// This party's unread count is cleared, and notification 10 is cancelled, each time the
		// screen resumes.
		dbLmAdapter.clearPartyUnread(activityid);
		dbLmAdapter.close();
		
		//清除掉通知
		NotificationHelper.cancel(10);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		contentEditText.clearFocus();
		mSensorManager.unregisterListener(this);
		// Playback stops when leaving the screen, and the playing state is cleared so the next tap
		// starts fresh.
		if (!StringUtility.isBlank(playingUuid)) {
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
		// Pending handler work, including the ten-second status checks and delayed panel toggles,
		// is dropped before the player is released.
		mHandler.removeCallbacksAndMessages(null);
		panelHandler.removeCallbacksAndMessages(null);
		mp.release();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	private OnCreateContextMenuListener MenuLis = new OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			// Item 0 (delete) is always offered. Item 1 is copy for text or save for images, and
			// item 2 is resend, only for status 5.
			menu.add(0, 0, 0, v.getContext().getString(R.string.opt_delete));
			int index = 1;
			ActivityChatEntity entity = (ActivityChatEntity) v.getTag();
			// The message id is kept here because onContextItemSelected receives only the
			// MenuItem.
			selectedChatEntityId = entity.getMsgid();
			if(entity.getType()==0){
				menu.add(0, 1, index++, v.getContext().getString(R.string.opt_copy));
			}else if(entity.getType()==2){
				menu.add(0, 1, index++, v.getContext().getString(R.string.opt_save_image));
			}
			if (entity.getStatus() == 5) {
				menu.add(0, 2, index, v.getContext().getString(R.string.opt_resend));
			}
		}
	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == 0){
			dbAmAdapter.open();
			// The in-memory row is removed only when the database delete succeeds, and the loop
			// stops after the first match.
			boolean del_success = dbAmAdapter.deleteMessage(this.selectedChatEntityId);
			dbAmAdapter.close();
			if (del_success) {
				for (ActivityChatEntity entity : chatList) {
					if (entity.getMsgid() == this.selectedChatEntityId) {
						chatList.remove(entity);
						break;
					}
				}
			}
			chatAdapter.notifyDataSetChanged();
		} else if (item.getItemId() == 1) {
			dbAmAdapter.open();
			ActivityChatEntity chatEntity = dbAmAdapter.getChatEntity(selectedChatEntityId);
			dbAmAdapter.close();
			// Copy and save share id 1, so the title decides which one was picked.
			if(item.getTitle().equals(getString(R.string.opt_save_image))){
				String turl = chatEntity.getSmallFilePath(); 
				// The small image is copied to the gallery under the current time as its name.
				FileUtility.saveFileToSystemGallery(turl,this,SysInfo.getCurrentTime()+"");
				UIHelper.showToast(this, R.string.lb_chat_savepic_success);
			}else if(item.getTitle().equals(getString(R.string.opt_copy))){
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// The raw content of the stored row is copied.
				clipboard.setText(chatEntity.getContent());
			}
		} else if (item.getItemId() == 2) {
			dbAmAdapter.open();
			dbAmAdapter.getChatEntity(selectedChatEntityId);
			dbAmAdapter.close();
			resend(selectedChatEntityId);
		}
		return super.onContextItemSelected(item);
	}

	private void resend(long entityId) {
		dbAmAdapter.open();
		dbAmAdapter.getChatEntity(entityId);
		int status = 3;
		// The row goes back to status 3 in the database and in the list before the same in-memory
		// entity is sent again.
		dbAmAdapter.updateMessageStatus(entityId, status);
		dbAmAdapter.close();

		ActivityChatEntity chatEntityInView = null;
		for (ActivityChatEntity en : chatList) {
			if (en.getMsgid() == entityId) {	
				chatEntityInView = en;
				chatEntityInView.setStatus(status);
				break;
			}
		}

		chatAdapter.notifyDataSetChanged();

		// The existing msgid is reused, so the success or failure handling updates the original
		// row.
		sendMessage(chatEntityInView);
	}

	
	/**
	 * 将未阅读循环标志去除
	 */
	private void deleteUnreadSeperateLine(){
		dbAmAdapter.open();
		dbAmAdapter.deleteSeperateLined(activityid);
		dbAmAdapter.close();
	}
	
	/**
	 * Returns the index of the first row with type 105, or the list size when there is none. For
	 * types [0,0,105,0] it returns 2.
	 */
	private int findToSelection(){
		 int tSelection = chatList.size();
		 for(int i=0;i<chatList.size();i++){
			 if(chatList.get(i).getType()==105){
				 tSelection = i;
				 break;
			 }
		 }
		 return tSelection;
	}
	/**
	 * 位置更新
	 */
	@Override
	public void onLocationChanged(Location arg0) {
		
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		f_proximiny = event.values[0];  //当SensorEvent改变的时候，values[0]会改变
	    
		// A reading equal to the maximum range counts as far, which sends audio to the speaker in
		// normal mode. Any lower reading switches to the earpiece in call mode.
		if (f_proximiny == mProximiny.getMaximumRange()) {//这种情况下表明离屏幕很远
			//当用户进行播放的时候
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_NORMAL);
	    } 
	    else {//离屏幕很近的情况下
	      //设置当前上的声音模式为听筒模式
	      audioManager.setSpeakerphoneOn(false);
		  audioManager.setMode(AudioManager.MODE_IN_CALL);
	    }
	}
	@Override
	public void onLocationChanged(AMapLocation location) {
		//单次定位成功
		locationManager.removeUpdates(this);
		// The fix is set and notifyAll is called under the activity monitor, which wakes the send
		// thread blocked in wait.
		synchronized (this) {
			lastLocation = location;
			notifyAll();
		}
	}
	@Subscriber
	private void onReceiveActivityMessage(EventDataBase data) {
		if(data.getName().equals("EventDataRmActivity")){
			EventDataRmActivity eventData = (EventDataRmActivity) data;
			// Only rows for this party are loaded, fetched by the row id the event carries.
			if (eventData.getActivityid() == activityid) {
				dbAmAdapter.open();
				ActivityChatEntity chatEntity = dbAmAdapter.getChatEntity(eventData.getRowid());
				dbAmAdapter.close();
				if(chatList.size()>0){
					ActivityChatEntity preousEntity = chatList.get(chatList.size()-1);
					// The same time-label rule as saveDataAndSend applies: a 60 s gap from the
					// previous row or 300 s since the last label shows a new one.
					chatEntity.setShowTime(preousEntity.getShowTime());
					if((chatEntity.getLtime()-preousEntity.getLtime()) >= 60000L){
						chatEntity.setShowTime(chatEntity.getLtime());
						chatEntity.setShowTime(true);
					}else if((chatEntity.getLtime()-preousEntity.getShowTime()) >= 300000L){
						chatEntity.setShowTime(chatEntity.getLtime());
						chatEntity.setShowTime(true);
					}else{
						chatEntity.setShowTime(false);
					}
				}else{
					chatEntity.setShowTime(true);
					chatEntity.setShowTime(chatEntity.getLtime());
				}
				chatList.add(chatEntity);
				chatAdapter.notifyDataSetChanged();
				// When more than 6 rows lie below the last visible one, the tip count grows
				// instead of scrolling. For example, with 40 rows and the last visible at 30, 10 >
				// 6.
				if((chatList.size()-chatListView.getLastVisiblePosition()) > 6){
					mTipCount++;
					aq.id(R.id.btn_chat_tip).visible();
					aq.id(R.id.tv_chat_count).text(String.valueOf(mTipCount));
				}else{
					chatListView.setSelection(chatList.size()-1);
				}
			}
		}else if(data.getName().equals("EventDataReceiveGetRedPacket")){
			EventDataReceiveGetRedPacket eventData = (EventDataReceiveGetRedPacket) data;
			// Only notices for target type 3 and this party are handled.
			if(eventData.getTargettype()==3&&eventData.getTargetid()==activityid) {
				//构建出提示语
				String content="";
				String username=UserHelper.unicode2UTF(eventData.getUsername());
				if(eventData.getFinished()==0){
					content=String.format(getString(R.string.lb_chat_redpacket_rob), username);
				}else if(eventData.getFinished()==1){
					content=String.format(getString(R.string.lb_chat_redpacket_finish), username);
				}
				// The notice content is "userid|packetid|text" and is stored locally as type 106.
				content = eventData.getUserid()+"|"+eventData.getPacketid()+"|" + content;
				ActivityChatEntity chatEntity = new ActivityChatEntity();
				chatEntity.setType(106);
				chatEntity.setContent(content);
				chatEntity.setTime(SysInfo.getCurrentTime());
				chatEntity.setActivityid(eventData.getTargetid());
				chatEntity.setUserid(eventData.getUserid());
				chatEntity.setUsername(username);
				chatEntity.setShead("");
				chatEntity.setSeq(0);
				chatEntity.setLtime(SysInfo.getCurrentLTime());
				chatEntity.setSex(0);
				chatEntity.setBirthday("");
				dbAmAdapter.open();
				dbAmAdapter.saveActivityMessage(chatEntity);
				dbAmAdapter.close();
				if(chatList.size()>0){
					ActivityChatEntity preousEntity = chatList.get(chatList.size()-1);
					chatEntity.setShowTime(preousEntity.getShowTime());
					if((chatEntity.getLtime()-preousEntity.getLtime()) >= 60000L){
						chatEntity.setShowTime(chatEntity.getLtime());
						chatEntity.setShowTime(true);
					}else if((chatEntity.getLtime()-preousEntity.getShowTime()) >= 300000L){
						chatEntity.setShowTime(chatEntity.getLtime());
						chatEntity.setShowTime(true);
					}else{
						chatEntity.setShowTime(false);
					}
				}else{
					chatEntity.setShowTime(true);
					chatEntity.setShowTime(chatEntity.getLtime());
				}
				chatList.add(chatEntity);
				chatAdapter.notifyDataSetChanged();
				if((chatList.size()-chatListView.getLastVisiblePosition()) > 6){
					mTipCount++;
					aq.id(R.id.btn_chat_tip).visible();
					aq.id(R.id.tv_chat_count).text(String.valueOf(mTipCount));
				}else{
					chatListView.setSelection(chatList.size()-1);
				}
			}
		}
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		long lTime = -1;
		if (chatList.size() > 0) {
			lTime = chatList.get(0).getLtime();
		}
		dbAmAdapter.open();
		List<ActivityChatEntity> entitys = dbAmAdapter.queryMessageBefore(activityid,lTime, (long) 10);
		dbAmAdapter.close();
		// Older rows are prepended, so the playing row's index moves down by the number loaded.
		if(currPlayPos!=-1){
			currPlayPos+=entitys.size();
		}
		// The list change and the refresh completion go through mHandler's INNER_MSG_LOAD_MORE
		// branch.
		Message chatEntity = mHandler.obtainMessage(INNER_MSG_LOAD_MORE,entitys);
		mHandler.sendMessage(chatEntity);
	}
}
