/*
 * Shows one club's group chat inside its host screen. It keeps an in-memory list of chat entries,
 * oldest first, backed by a local database and rendered through a shared list adapter. Older pages
 * are loaded on pull-down, and new entries are appended from incoming notifications or from local
 * sends. Sending writes the entry to the database with status 3, then a background thread uploads
 * any media, builds the message and posts it through the club request. The reply returns on
 * mHandler, which marks the entry 4 or 5 and renames local files to the server's names. The host
 * must be a ClubDetailActivity and must pass on onActivityResult, onPause, onResume and onDestroy.
 */
package cn.tornenia.view.club;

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
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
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
import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.InputObject;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.KeyBoardUtils;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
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
import cn.tornenia.entity.club.ClubUserInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ClubRequest;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.party.R;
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
import cn.tornenia.net.common.Command;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.androidquery.AQuery;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The three interfaces supply pull-down refresh, one-shot location fixes for location messages,
 * and proximity readings that switch voice playback between loudspeaker and earpiece.
 */
public class ClubChatView extends LinearLayout implements PullToRefreshView.OnHeaderRefreshListener, AMapLocationListener, SensorEventListener {

    final private String Tag = "ClubChatView";
    private EditText contentEditText;
    private ImageView sendSwitchButton;
    private ListView chatListView;
    /**
     * Entries are kept in display order, oldest at index 0 and newest at the end, so a list index
     * equals a list view position; the tip, unread and playback checks rely on this. The adapter
     * holds this same list, so every change must be followed by notifyDataSetChanged.
     */
    private List<ChatEntity> chatList = null;
    private Context mContext;
    private boolean isShowLearn = false;
    /**
     * These inner codes share mHandler's dispatch with the Command and Constants codes it also
     * tests, so a new inner code must differ from all of them.
     */
    private static final int INNER_MSG_LOAD_MORE = 100;
    private static final int INNER_MSG_SEND_ERROR = 101;
    private static final int INNER_MSG_LOCATION = 102;
    private static final int INNER_MSG_RECORDER_FORRBIDEN = 103;
    /**
     * Number of entries per database page, for the first load, each pull-down and each reload; it
     * is also the rounding unit when jumping to the unread messages.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * List index of the voice entry now playing, or -1 when none. onHeaderRefresh shifts it when
     * older entries are prepended, so the scroll handler keeps animating the right row.
     */
    private int currPlayPos = -1;
    /**
     * Counts messages that arrived while the user was scrolled up. It resets when they scroll back
     * near the bottom or tap the tip.
     */
    private int mTipCount = 0;
    /**
     * Copied from the host in init; it decides whether the unread button shows, how many entries
     * the jump loads and when scrolling hides the button.
     */
    private int unreadCount;
    /**
     * Set when a red packet request starts and cleared on its reply, on a timeout or on a
     * NetworkException, so repeated taps start at most one request at a time.
     */
    private boolean isClicked = false;
    private ChatAdapter chatAdapter = null;
    private ChatToolAdapter chatToolAdapter = null;
    // 最后一次选中的聊天记录
    private long selectedChatEntityId;
    /**
     * This array and chatToolsContent are parallel, with seven entries each. The grid position of
     * a tapped cell is the index that the tool click switch tests.
     */
    private int[] chatToolsDrawable = {R.drawable.chat_gallery, R.drawable.chat_photo, R.drawable.chat_redpaket, R.drawable.chat_position, R.drawable.chat_seat, R.drawable.chat_more, R.drawable.chat_more};
    private String[] chatToolsContent = {"相册", "拍照", "红包", "位置", "座位", "更多", "更多"};
    private View btnAddMenu = null;
    private ImageView btnVoice = null;
    private ImageView btnBackToTextInput = null;
    private Dialog recodingWindow = null;
    private ImageView recodingImageView = null;
    /**
     * Screen-coordinate box around the recording dialog, built once in showVoiceDialog. A finger
     * moved inside it while holding the voice button marks the recording for cancel.
     */
    private Rect recodingRect = null;
    /**
     * Whether the last move event was inside recodingRect; on release it chooses between
     * cancelling and sending, and it is copied into voiceRecord on every move.
     */
    private boolean isInRect = false;
    private View btnAddmenu2 = null;
    private GridView chat_tool_grid = null;
    private Handler refreshHandler = null;
    private View expressionlayout = null;
    /**
     * Temp file handed to the camera app. The camera result carries only the request code, so the
     * path is read back from here.
     */
    private String camaraImagFilePath = null;
    /**
     * Name of the file being recorded: a random UUID with dashes removed, in lower case. It is
     * reused in the voice message content as "uuid|recTime".
     */
    private String audioUUID = null;
    /**
     * One player shared by all voice entries; starting another entry resets it, so only one voice
     * plays at a time.
     */
    private MediaPlayer mp = new MediaPlayer();
    private AnimationDrawable audioAni;
    /**
     * Voice uuid loaded into mp, or null/blank when nothing is loaded. A click compares against it
     * to choose between pause/resume and new playback.
     */
    private String playingUuid = "";
    private boolean isAllLoaded = false;// 是否加载已经历史聊天记录
    private LocationManagerProxy locationManager = null;
    /**
     * Written by the location callback and read by the sending thread, hence volatile. The wait
     * and notifyAll around it use this view as the monitor.
     */
    private volatile Location lastLocation = null;
    private boolean isTyping = false; // 标识正在输入
    private AudioManager audioManager = null;
    private SensorManager mSensorManager = null;
    public static long activeBuddyId=0L;
    private Sensor mProximiny = null;
    private float f_proximiny;
    private VoiceMsgRecord voiceRecord = null;
    private TextView voiceTextView;
    private String mClubName = null;
    private long mClubId = 0;
    private long mUserId = 0;
    /**
     * selfInfo and mClubUserInfo are loaded from the local database in init. send and sendMessage
     * copy name, avatar, sex, birthday and seat from them, so both must be non-null before any
     * send.
     */
    private UserInfo selfInfo;
    private ClubUserInfo mClubUserInfo;
    // DB的
    private ClubChatAdapter dbClubChatAdapter = new ClubChatAdapter(getContext());
    private LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(getContext());
    private UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(getContext());
    private UserInfoAdapter userAdapter = null;
    private AQuery aqChat = null;
    private ImageView learn_add_seat;
    private PullToRefreshView refresh;
    /**
     * Set from the Timer thread when startRecord has not returned within one second, then read on
     * the touch thread once it returns.
     */
    private boolean isForrbidden = false;
    private WSRequest wsReq = (WSRequest) ApplicationContext.getBean("wsRequest");
    private ClubRequest mclubReq = (ClubRequest) ApplicationContext.getBean("clubRequest");

    // Delayed panel toggles; the panel buttons clear it without touching the replies on mHandler.
    private Handler panelHandler = new Handler();

    // 异步加载完毕之后的处理
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reply to sendMessageInClub: arg1 is the done code and obj is the reqMap the send
            // thread built, holding the entity and any server-assigned names.
            if (msg.what == Command.ID_sendMessageInClub) {
            	Log.i("ID_sendMessageInClub", "10410");
                int doneCode = msg.arg1;
                if (doneCode == Constants.DONECODE_SUCCESS) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> reqMap = (Map<String, Object>) msg.obj;
                    ChatEntity entity = (ChatEntity) reqMap.get("entity");

                    // Finishing depends on content type. Types 0, 6 and 8 are only marked
                    // finished. Types 2, 1 and 5 rename the local files to the server names, so
                    // the files match the new content. Type 3 stores the "lng|lat" text the thread
                    // computed.
                    if (entity.getContentType() == 0) {
                        dbClubChatAdapter.open();
                        dbClubChatAdapter.finishSendMessage(entity.getId());
                        dbClubChatAdapter.close();

                    } else if (entity.getContentType() == 2) {
                        // Example: server uuids "s1|b1" were split in sendMessage into
                        // newSmallName s1 and newBigName b1. Both files move into the message
                        // image directory under those names, and the content becomes "s1|b1".
                        String small = (String) reqMap.get("newSmallName");
                        String big = (String) reqMap.get("newBigName");
                        FileUtility.renameFile(entity.getSmallFilePath(), FileUtility.getLocalMsgImagePath().getAbsolutePath() + File.separator + small);
                        FileUtility.renameFile(entity.getBigFilePath(), FileUtility.getLocalMsgImagePath().getAbsolutePath() + File.separator + big);

                        entity.setContent(small + '|' + big);
                        dbClubChatAdapter.open();
                        dbClubChatAdapter.finishSendMessage(entity.getId(), small + '|' + big);
                        dbClubChatAdapter.close();

                    } else if (entity.getContentType() == 1) {
                        // The voice file is renamed to the server uuid, and the content becomes
                        // "uuid|length" so it names the renamed file.
                        String uuid = (String) reqMap.get("uuid");
                        FileUtility.renameFile(entity.getVoiceFilePath(), FileUtility.getLocalMsgVoicePath() + File.separator + uuid);
                        entity.setContent(uuid + "|" + entity.getVoiceLenth());
                        dbClubChatAdapter.open();
                        dbClubChatAdapter.finishSendMessage(entity.getId(), entity.getContent());
                        dbClubChatAdapter.close();
                    } else if (entity.getContentType() == 3) {
                        String content = (String) reqMap.get("content");
                        entity.setContent(content);
                        dbClubChatAdapter.open();
                        dbClubChatAdapter.finishSendMessage(entity.getId(), content);
                        dbClubChatAdapter.close();
                    }else if(entity.getContentType()== 6){
                    	dbClubChatAdapter.open();
                        dbClubChatAdapter.finishSendMessage(entity.getId());
                        dbClubChatAdapter.close();
                    }else if (entity.getContentType() == 5) {
                        // "uuids" holds "picName|videoName" in that order. Each file is renamed
                        // into its own video picture or video directory.
                        String uuids = (String) reqMap.get("uuids");
                        String[] split = uuids.split("\\|");

                        String videoPicName = split[0];
                        String videoName = split[1];

                        String videoPicNewName = FileUtility.getVideoPicPath() + File.separator + videoPicName;
                        String videoNewName = FileUtility.getVideoPath() + File.separator + videoName;
                        FileUtility.renameFile(entity.getVideoPicPath(), videoPicNewName);
                        FileUtility.renameFile(entity.getVideoPath(), videoNewName);
                        String content = videoPicName + '|' + videoName;
                        entity.setContent(content);
                        dbClubChatAdapter.open();
                        dbClubChatAdapter.finishSendMessage(entity.getId(), content);
                        dbClubChatAdapter.close();
                    }else if(entity.getContentType()== 8){
                    	dbClubChatAdapter.open();
                        dbClubChatAdapter.finishSendMessage(entity.getId());
                        dbClubChatAdapter.close();
                    }
                    // Status 4 is set here only on the in-memory entry; the database side was
                    // updated through finishSendMessage in the branches above.
                    entity.setStatus(4);
                    chatAdapter.notifyDataSetChanged();

                } else {
                    // Any non-success done code marks the entry 5 in both list and database, which
                    // makes MenuLis offer Resend for it.
                    @SuppressWarnings("unchecked")
                    Map<String, Object> reqMap = (Map<String, Object>) msg.obj;
                    ChatEntity entity = (ChatEntity) reqMap.get("entity");
                    entity.setStatus(5);
                    dbClubChatAdapter.open();
                    dbClubChatAdapter.updateMessageStatus(entity.getId(), 5);
                    dbClubChatAdapter.close();
                    chatAdapter.notifyDataSetChanged();
                }

            } else if (msg.what == Command.ID_joinClubChat) {
					Log.i("ID_joinClubChat", "10409");
            } else if (msg.what == INNER_MSG_LOAD_MORE) {
                // Example: the page arrives oldest first as [a,b,c]. Reversed to [c,b,a] and each
                // inserted at index 0, it ends as [a,b,c,...old entries], so ascending order
                // holds.
                @SuppressWarnings("unchecked")
                List<ChatEntity> entitys = (List<ChatEntity>) msg.obj;
                Collections.reverse(entitys);
                for (ChatEntity item : entitys) {
                    chatList.add(0, item);
                }
                chatAdapter.notifyDataSetChanged();
                int pageCount = entitys.size();
                if (pageCount > 0) {
                    // With 10 entries prepended, position 9 is the newest loaded entry, which
                    // keeps the former first entry just below the top instead of jumping to the
                    // start.
                    chatListView.setSelection(pageCount - 1);
                } else {
                    UIHelper.showToast(mContext, R.string.lb_chat_no_message);
                }
                // The refresh header is completed on both paths, including an empty page.
                refresh.onHeaderRefreshComplete();
            } else if (msg.what == INNER_MSG_SEND_ERROR) {
                // obj is the entity passed from the send thread's catch block; it is marked failed
                // in memory and in the database.
                ChatEntity chatEntity = (ChatEntity) msg.obj;
                chatEntity.setStatus(5);
                dbClubChatAdapter.open();
                dbClubChatAdapter.updateMessageStatus(chatEntity.getId(), 5);
                dbClubChatAdapter.close();
                chatAdapter.notifyDataSetChanged();
            } else if (msg.what == INNER_MSG_RECORDER_FORRBIDEN) {
                // This code can arrive with a null obj, because the voice upload posts it without
                // an entity when the last attempt returns doneCode 1000; the toast is shown either
                // way.
                ChatEntity chatEntity = (ChatEntity) msg.obj;
                if (chatEntity != null) {
                    chatEntity.setStatus(5);
                    dbClubChatAdapter.open();
                    dbClubChatAdapter.updateMessageStatus(chatEntity.getId(), 5);
                    dbClubChatAdapter.close();
                    chatAdapter.notifyDataSetChanged();
                }
                UIHelper.showToast(mContext, R.string.recorder_disabled);
            } else if (msg.what == Command.ID_PrepareGetRedPacket) {
            	// Reply to prepareGetRedPacket: the guard and the progress dialog are reset first,
            	// so every path below leaves them cleared.
            	isClicked = false;
            	ProgressDialogUtil.closeDefalutProgerss();
                int doneCode=msg.arg1;
                JSONObject body=(JSONObject)msg.obj;
                // When arg1 is 109033, only the doneMsg from the body is shown, if it is not
                // blank, and no screen opens.
                if(doneCode==109033){
                	String doneMsg =JSONHelper.getString(body, "doneMsg", "");
                	if(StringUtility.isNotBlank(doneMsg)){
                		UIHelper.showToast(mContext, doneMsg);
                	}
                	return;
                }
                // The body fields are forwarded as extras; msgtype 4 and targetid carry the club
                // id, matching the extras used when sending a red packet.
                int donecode = JSONHelper.getInt(body, "doneCode");
				long userid = JSONHelper.getLong(body, "userid", 0L);
				String username= JSONHelper.getString(body, "username", "");
				String shead = JSONHelper.getString(body, "shead", "");
				String content = JSONHelper.getString(body, "content", "");
				int type = JSONHelper.getInt(body, "type", 0);
				int money = JSONHelper.getInt(body, "money", 0);
				long packetid = JSONHelper.getLong(body, "packetid", 0L);
				
				Intent intent = new Intent();
				intent.putExtra("userid", userid);
				intent.putExtra("content", content);
				intent.putExtra("shead", shead);
				intent.putExtra("type", type);
				intent.putExtra("username", username);
				intent.putExtra("donecode", donecode);
				intent.putExtra("packetid", packetid);
				intent.putExtra("msgtype", 4);
				intent.putExtra("targetid", mClubId);
				
				// Type 1: the user's own packet always opens the detail screen, and another user's
				// opens detail when money is non-zero, else RedPacketActivity. Type 2 uses the
				// money rule alone. Any other type opens nothing.
				if (type == 1) {// 个人红包
					if (userid == SysInfo.getUserid()) {
						intent.setClass(mContext, RedPacketDetailActivity.class);
					} else {
						if (money != 0) {
							intent.setClass(mContext, RedPacketDetailActivity.class);
						} else {
							intent.setClass(mContext, RedPacketActivity.class);
						}
					}
					mContext.startActivity(intent);
				} else if (type == 2) {// 群红包	
					if (money != 0) {
						intent.setClass(mContext, RedPacketDetailActivity.class);
					} else {
						intent.setClass(mContext, RedPacketActivity.class);
					}
					mContext.startActivity(intent);
				}
            } else if(msg.what==Constants.REQUEST_TIME_OUT){
            	if(msg.arg1==Constants.DONECODE_FAILED_NETWORK){
            		ProgressDialogUtil.closeDefalutProgerss();
            		UIHelper.showToast(mContext, R.string.network_disabled);
            	}
            	isClicked = false;
            }
            super.handleMessage(msg);

        }
    };

    /**
     * Both constructors run init, which casts the context to ClubDetailActivity, so this view can
     * only be created inside that activity; any other context throws ClassCastException.
     */
    public ClubChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();// 初始化
    }

    public ClubChatView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * Acts on selectedChatEntityId, recorded by MenuLis when the menu opened. Item 0 deletes, item
     * 1 copies or saves depending on its title, and item 2 resends. The host has to call this from
     * its own menu handling.
     */
    public void onContextItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            // 删除选中的聊天记录
            dbClubChatAdapter.open();
            // The entry leaves the list only if the database delete succeeded. The break right
            // after remove stops the iterator before next() could throw
            // ConcurrentModificationException.
            boolean del_success = dbClubChatAdapter.deleteMessage(selectedChatEntityId);
            dbClubChatAdapter.close();
            if (del_success) {
                Iterator<ChatEntity> iterator = chatList.iterator();
                while (iterator.hasNext()) {
                    ChatEntity entity = iterator.next();
                    if (entity.getId() == selectedChatEntityId) {
                        chatList.remove(entity);
                        break;
                    }
                }
            }
            chatAdapter.notifyDataSetChanged();
        } else if (item.getItemId() == 1) {
            dbClubChatAdapter.open();
            // Item 1 re-reads the entry from the database by its row id rather than using the list
            // copy.
            ChatEntity chatEntity = dbClubChatAdapter.getChatEntity(selectedChatEntityId);
            dbClubChatAdapter.close();
            if (item.getTitle().equals(mContext.getString(R.string.opt_save_image))) {
                String turl = chatEntity.getSmallFilePath();
                FileUtility.saveFileToSystemGallery(turl, mContext, String.valueOf(SysInfo.getCurrentTime()));
                UIHelper.showToast(mContext, R.string.lb_chat_savepic_success);
            } else if (item.getTitle().equals(mContext.getString(R.string.opt_copy))) {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(chatEntity.getContent());
            }
        } else if (item.getItemId() == 2) {
            resend(selectedChatEntityId);
        }
    }

    // 收到俱乐部群聊新消息
    public void onClubGroupChatNotification(long clubid, long rowid) {
        // The row was stored by the caller; it is read back here by its local row id and appended.
        dbClubChatAdapter.open();
        ChatEntity chatEntity = dbClubChatAdapter.getChatEntity(rowid);
        dbClubChatAdapter.close();
        // Time header rule: show a time when 60 s or more passed since the previous message, or 5
        // min or more since the previous shown time, which is carried forward otherwise. Example:
        // messages every 50 s from 10:00:00 stay hidden until 10:05:00 (5 min after the shown
        // time), which gets a header.
        if (chatList.size() > 0) {
            ChatEntity preousEntity = chatList.get(chatList.size() - 1);
            chatEntity.setShowTime(preousEntity.getShowTime());
            if (chatEntity.getChatTime().getTime() - preousEntity.getChatTime().getTime() >= 60 * 1000) {
                chatEntity.setShowTime(chatEntity.getChatTime().getTime());
                chatEntity.setShowTime(true);
            } else if (chatEntity.getChatTime().getTime() - preousEntity.getShowTime() >= 5 * 60 * 1000) {
                chatEntity.setShowTime(chatEntity.getChatTime().getTime());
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
        // 不在底部时显示新消息提示
        if (chatList.size() - chatListView.getLastVisiblePosition() > 6 && getVisibility() == VISIBLE) {
            mTipCount++;
            aqChat.id(R.id.btn_chat_tip).visible();
            aqChat.id(R.id.tv_chat_count).text(String.valueOf(mTipCount));
        } else {
            chatListView.setSelection(chatList.size() - 1);
        }
    }

    // 重新加载第一页聊天记录
    public void onClubGroupChatNotification2() {
        Log.i("ClubChatView", "onClubGroupChatNotification2");
        chatList.clear();
        chatAdapter.notifyDataSetChanged();
        Log.i("ClubChatGroupAdapter", "Notific start");
        dbClubChatAdapter.open();
        List<ChatEntity> firstPage = dbClubChatAdapter.queryMessageBefore(SysInfo.getCurrentLTime(), mClubId, PAGE_SIZE);
        Log.i("ClubChatGroupAdapter", "Notific end");
        dbClubChatAdapter.close();
        chatList.addAll(firstPage);
        chatAdapter.notifyDataSetChanged();
        if (chatList.size() > 0) {
            chatListView.setSelection(chatList.size() - 1);
        }
    }

    /**
     * Same header, append and tip logic as onClubGroupChatNotification, but for an entity the
     * caller already holds, with no database read.
     */
    public void onClubGroupChatNotification3(ChatEntity chatEntity) {
        if (chatList.size() > 0) {
            ChatEntity preousEntity = chatList.get(chatList.size() - 1);
            chatEntity.setShowTime(preousEntity.getShowTime());
            if (chatEntity.getChatTime().getTime() - preousEntity.getChatTime().getTime() >= 60 * 1000) {
                chatEntity.setShowTime(chatEntity.getChatTime().getTime());
                chatEntity.setShowTime(true);
            } else if (chatEntity.getChatTime().getTime() - preousEntity.getShowTime() >= 5 * 60 * 1000) {
                chatEntity.setShowTime(chatEntity.getChatTime().getTime());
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
        if (chatList.size() - chatListView.getLastVisiblePosition() > 6 && getVisibility() == VISIBLE) {
            mTipCount++;
            aqChat.id(R.id.btn_chat_tip).visible();
            aqChat.id(R.id.tv_chat_count).text(String.valueOf(mTipCount));
        } else {
            chatListView.setSelection(chatList.size() - 1);
        }
    }

    // 没有未读消息时去除未读分隔线
    public void deleteUnreadSeperateMsg() {
        dbLmAdapter.open();
        int unreadCount = dbLmAdapter.getTotalUnreadByClubid(mClubId);
        dbLmAdapter.close();
        dbClubChatAdapter.open();
        if (unreadCount == 0) {
            deleteUnreadSeperateLine();
        }
        dbClubChatAdapter.close();
    }

    /**
     * Order matters here: the host ids and the user's own records load before the widgets are
     * wired, and voiceRecord is created last, after refreshHandler, which it reports to.
     */
    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_club_chat, this, true);
        aqChat = new AQuery(view);
        userAdapter = new UserInfoAdapter(mContext);
        mUserId = SysInfo.getUserid();
        // Club id and name come from the host activity; every query, send and request below uses
        // them.
        mClubId = ((ClubDetailActivity) mContext).getClubId();
        mClubName = ((ClubDetailActivity) mContext).getClubName();
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        mProximiny = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // DB查询
        userAdapter.open();
        selfInfo = userAdapter.getUserInfoById(SysInfo.getUserid());
        mClubUserInfo = userAdapter.queryClubUserByUserId(SysInfo.getUserid(), mClubId);
        userAdapter.close();

        contentEditText = (EditText) findViewById(R.id.et_content);
        sendSwitchButton = (ImageView) findViewById(R.id.btn_send_or_switch);
        chat_tool_grid = (GridView) findViewById(R.id.add_chat_tool);
        chatToolAdapter = new ChatToolAdapter(mContext, chatToolsDrawable, chatToolsContent);
        chat_tool_grid.setAdapter(chatToolAdapter);

        refresh = (PullToRefreshView) findViewById(R.id.chatListWrap);
        refresh.setOnHeaderRefreshListener(this);
        refresh.setHideFooter(true);

        chatListView = (ListView) findViewById(R.id.listview);
        btnAddMenu = findViewById(R.id.btn_add_menu);
        btnBackToTextInput = (ImageView) findViewById(R.id.btn_back_to_txt_input);
        btnAddmenu2 = findViewById(R.id.btn_add_menu2);
        btnVoice = (ImageView) findViewById(R.id.btn_voice);
        expressionlayout = findViewById(R.id.expressionlayout);

        chatList = new LinkedList<ChatEntity>();
        // The adapter shares chatList itself, so later list edits show after notifyDataSetChanged.
        chatAdapter = new ChatAdapter<ChatEntity>(mContext, chatList);
        chatAdapter.setOnCreateContextMenuListener(MenuLis);
        chatAdapter.setAduioOnClickListener(audioClickListener);
        chatAdapter.setRedPacketOnClickListener(redPacketClickListener);
        chatAdapter.setHeadOnLongClickListener(mOnLongClickListener);  //联系人头像长按事件
        chatAdapter.setChatCategory(ChatAdapter.ChatCategory.CHAT_CLUB);
        chatListView.setAdapter(chatAdapter);

        // Caps typed text at 300 characters.
        contentEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(300) });
        contentEditText.clearFocus();

        // The first page loads only when the host's getSignClubId is non-zero; otherwise the list
        // stays empty until a notification, refresh or send adds entries.
        if (((ClubDetailActivity) mContext).getSignClubId() != 0) {
	        Log.i("ClubChatGroupAdapter", "init start");
	
	        dbClubChatAdapter.open();
	        List<ChatEntity> firstPage = dbClubChatAdapter.queryMessageBefore(SysInfo.getCurrentLTime(), mClubId, PAGE_SIZE);
	        for (int i = 0; i < firstPage.size(); i++) {
	        	LogUtil.info("ClubChatView", " contentType = " + firstPage.get(i).getContentType());
	        }
	        Log.i("ClubChatGroupAdapter", "init end");
	        chatList.clear();
	        chatList.addAll(firstPage);
	        dbClubChatAdapter.close();
	        if (chatList.size() > 0) {
	            chatListView.setSelection(chatList.size() - 1);
	        }
	        chatAdapter.notifyDataSetChanged();
        }
        //显示未读消息
        unreadCount = ((ClubDetailActivity)mContext).getUnReadCount();
        // At 15 unread or more the button shows the formatted count; below that it hides and the
        // separator row is removed at once.
        if(unreadCount >= 15){
        	 aqChat.id(R.id.btn_groupchat_unread).visible();
        	 String strCount = String.format(mContext.getString(R.string.lb_gropchat_unread_count), unreadCount);
        	 aqChat.id(R.id.unread_count).text(strCount);
        }else{
        	aqChat.id(R.id.btn_groupchat_unread).gone();
        	deleteUnreadSeperateLine();
        }
        
       aqChat.id(R.id.btn_groupchat_unread).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example: 23 unread gives ceil(2.3) = 3 pages, so 30 entries older than the
				// current first entry (or from time -1 when the list is empty) are prepended in
				// ascending order.
				int page = (int)Math.ceil((float)unreadCount /(float)PAGE_SIZE);
				int pageCount = page * PAGE_SIZE;
				long lTime = -1;
				if (chatList.size() > 0) {
		            lTime = chatList.get(0).getChatTime().getTime();
		       }
				dbClubChatAdapter.open();
				List<ChatEntity> entitys = dbClubChatAdapter.queryMessageBefore(lTime, mClubId, pageCount);
				dbClubChatAdapter.close();
				Collections.reverse(entitys);
	            for (ChatEntity item : entitys) {
	                chatList.add(0, item);
	            }
	            chatAdapter.notifyDataSetChanged();
	            if (chatList.size() > 0)
	                chatListView.setSelection(pageCount - 1);
	            
	            // The final selection is the first entry of content type 105 found by
	            // findToSelection, which replaces the selection set just before. The host's unread
	            // count is then zeroed.
	            int tSelection = findToSelection();
	            chatListView.setSelection(tSelection);
	            aqChat.id(R.id.btn_groupchat_unread).gone();
	            ((ClubDetailActivity)mContext).setUnReadCount(0);
			}
		});
        
       aqChat.id(R.id.btn_chat_tip).clicked(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				mTipCount = 0;
				aqChat.id(R.id.btn_chat_tip).gone();
				chatListView.setSelection(chatList.size() - 1);
			}
		});
        // Playback ends: the uuid is cleared, and the animation is stopped and reset to its first
        // frame along with currPlayPos when an animation exists.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                playingUuid = null;
                if (audioAni != null) {
                    audioAni.stop();
                    audioAni.selectDrawable(0);
                    currPlayPos = -1;
                }
                Log.i("ClubChatView", " mp  stoped ");
            }
        });

        chat_tool_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> av, View v, int pos, long arg3) {
                // The grid is hidden before any tool action starts.
                chat_tool_grid.setVisibility(View.GONE);
                switch (pos) {
                    case 0:
                        // 跳转到图片列表,或者跳转到相册
                        Intent imageIntent = new Intent();
                        imageIntent.setClass(mContext, ImgFileListActivity.class);
                        imageIntent.putExtra("maxChoice", 1);
                        imageIntent.putExtra("activity", 6);
                        mContext.startActivity(imageIntent);
                        break;
                    case 1:
                        // 只能跳转到系统相机去照相
                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // A temp .jpg named by the current millis is made in the message image
                        // directory, and its path is kept for the camera result. An IOException
                        // only prints, and no camera opens.
                        File imagePath = FileUtility.getLocalMsgImagePath();
                        try {
                            File camaraImagFile = File.createTempFile(System.currentTimeMillis() + "", ".jpg", imagePath);
                            camaraImagFilePath = camaraImagFile.getAbsolutePath();
                            // 将file转换为uri
                            Uri tmpuri = Uri.fromFile(camaraImagFile);
                            i.putExtra(MediaStore.EXTRA_OUTPUT, tmpuri);
                            ((Activity) mContext).startActivityForResult(i, Constants.REQUEST_CAMERA_ACTIVITY);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                    	Intent intent_red = new Intent(mContext, RedPacketSendGroupActivity.class);
                    	intent_red.putExtra("groupname", mClubName);
                    	dbUserInfoAdapter.open();
                    	// The member count passed as groupnum comes from the local user table.
                    	int num = dbUserInfoAdapter.getClubUsersCount();
                    	dbUserInfoAdapter.close();
                    	intent_red.putExtra("groupnum", num);
                    	intent_red.putExtra("targetid", mClubId);
                    	intent_red.putExtra("msgtype", 4);
                    	((Activity) mContext).startActivityForResult(intent_red, Constants.REQUEST_CHAT_REDPACKET);
                       
                        break;
                    case 3:
                        // 打开地图
                        Intent intent = new Intent(mContext, MapPreviewActivity.class);
                        // Falls back to SysInfo's last location when no fix has arrived here.
                        if (lastLocation == null) {
                            lastLocation = SysInfo.getLastLocation();
                        }
                        intent.putExtra("lng", lastLocation.getLatitude());
                        intent.putExtra("lat", lastLocation.getLongitude());
                        ((Activity) mContext).startActivityForResult(intent, Constants.REQUEST_MAP_PREVIEW);
                        break;

                    case 4:
                        // Opens the seat screen; on return, whatever the result code,
                        // onActivityResult reloads the seat.
                        Intent intent_deck = new Intent(mContext, ClubDeckActivity.class);
                        intent_deck.putExtra("clubId", mClubId);
                        ((Activity) mContext).startActivityForResult(intent_deck, Constants.REQUEST_DECK_ACTIVITY);
                        break;
                    default:
                        break;
                }
            }
        });

        sendSwitchButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                // Switches to voice input. Pending panel toggles are cancelled so a delayed toggle
                // cannot reopen the grid over the voice bar, and the keyboard closes only when
                // isSoftInputShow judges it open.
                aqChat.id(R.id.txt_input_bottom).gone();
                aqChat.id(R.id.media_input_bottom).visible();
                chat_tool_grid.setVisibility(View.GONE);
                expressionlayout.setVisibility(View.GONE);
                // This drops the delayed panel toggles posted further down; replies on mHandler
                // are kept.
                panelHandler.removeCallbacksAndMessages(null);
                if(isSoftInputShow()){
                    KeyBoardUtils.closeKeybord(contentEditText, mContext);
                }

            }
        });

        btnBackToTextInput.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                // Returns to text input with both panels hidden and the keyboard opened on the
                // focused field.
                panelHandler.removeCallbacksAndMessages(null);
                aqChat.id(R.id.txt_input_bottom).visible();
                aqChat.id(R.id.media_input_bottom).gone();
                chat_tool_grid.setVisibility(View.GONE);
                expressionlayout.setVisibility(View.GONE);
                contentEditText.requestFocus();
                KeyBoardUtils.openKeybord(contentEditText, mContext);
            }
        });

        contentEditText.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            public void afterTextChanged(Editable txt) {
                // The same button acts as the "+" tool toggle when the field is empty and as send
                // otherwise; its onClick tests the same length.
                if (txt.length() == 0) {
                    isTyping = false;
                    btnAddMenu.setBackgroundResource(R.drawable.bt_chat_msg_type);
                } else {
                    btnAddMenu.setBackgroundResource(R.drawable.bt_chat_msg_send);
                }
            }

            public void onTextChanged(CharSequence txt, int start, int before, int count) {
                String text = txt.toString();
                // Opens the member picker only when the whole text is a single "@" just typed;
                // typing "a@" does not. The pick comes back through REQUEST_AT_ACTIVITY.
                if (text.length() == 1 && "@".equals(text.toString()) && count == 1) {
                    Intent intent = new Intent(mContext, ClubAtActivity.class);
                    intent.putExtra("clubid", mClubId);
                    ((ClubDetailActivity) mContext).startActivityForResult(intent, Constants.REQUEST_AT_ACTIVITY);
                }
            }
        });
        contentEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(Tag, "contentEditText is  Clicked");
                // Tapping the field hides both panels and cancels pending toggles so none of them
                // covers the keyboard later.
                panelHandler.removeCallbacksAndMessages(null);
                expressionlayout.setVisibility(View.GONE);
                aqChat.id(R.id.add_chat_tool).gone();

            }
        });
        contentEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Log.i(Tag, "contentEditText is  focused");
                    // Focus gained by other means gets the same panel clearing as a tap.
                    panelHandler.removeCallbacksAndMessages(null);
                    expressionlayout.setVisibility(View.GONE);
                    aqChat.id(R.id.add_chat_tool).gone();
                }

            }
        });

        btnAddMenu.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                panelHandler.removeCallbacksAndMessages(null);
                // Empty field: toggle the tool grid. Any text: send it.
                if (contentEditText.getText().length() == 0) {
                    // 点击+ 弹出发送信息类型的布局
                    if (chat_tool_grid.getVisibility() == View.VISIBLE) {
                        contentEditText.requestFocus();
                        chat_tool_grid.setVisibility(View.GONE);
                        // The keyboard reopens 500 ms after the grid hides. The grid is shown 500
                        // ms after the keyboard closes, along with the seat hint; the delay lets
                        // the keyboard finish moving.
                        panelHandler.postDelayed(new Runnable() {
                            public void run() {
                                KeyBoardUtils.openKeybord(contentEditText, mContext);
                            }
                        }, 500);
                    } else {
                        // 收起键盘
                        expressionlayout.setVisibility(View.GONE);
                        KeyBoardUtils.closeKeybord(contentEditText, mContext);
                        panelHandler.postDelayed(new Runnable() {
                            public void run() {
                                expressionlayout.setVisibility(View.GONE);
                                chat_tool_grid.setVisibility(View.VISIBLE);
                                learnAddSeat();
                            }
                        }, 500);
                    }
                } else {
                    // 发送信息
                    String content = contentEditText.getText().toString();
                    // Text that is blank once replaceBlank runs is cleared with a prompt.
                    // Otherwise expressions are formatted and it is sent as type 0.
                    if (content != null && !content.equals("") && !"".equals(StringUtility.replaceBlank(content))) {
                    	content = ExpressionUtil.formatExpression(content);
                        send(0, content);
                        contentEditText.setText("");
                        contentEditText.requestFocus();
                        aqChat.id(R.id.txt_input_bottom).visible();
                        aqChat.id(R.id.media_input_bottom).gone();
                    } else {
                        contentEditText.setText("");
                        Toast.makeText(mContext, "请输入内容", Toast.LENGTH_SHORT).show();
                    }
                }

            }

        });

        btnAddmenu2.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // The tool toggle from the voice bar, with the same 500 ms sequencing as the
                // empty-field branch of btnAddMenu.
                panelHandler.removeCallbacksAndMessages(null);

                if (chat_tool_grid.getVisibility() == View.VISIBLE) {
                    contentEditText.requestFocus();
                    chat_tool_grid.setVisibility(View.GONE);
                    panelHandler.postDelayed(new Runnable() {
                        public void run() {
                            KeyBoardUtils.openKeybord(contentEditText, mContext);
                        }
                    }, 500);
                } else {
                    // 收起键盘
                    expressionlayout.setVisibility(View.GONE);
                    KeyBoardUtils.closeKeybord(contentEditText, mContext);
                    panelHandler.postDelayed(new Runnable() {
                        public void run() {
                            expressionlayout.setVisibility(View.GONE);
                            chat_tool_grid.setVisibility(View.VISIBLE);
                            learnAddSeat();
                        }
                    }, 500);

                }

            }
        });

        // 语音发送
        btnVoice.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {

                // Any touch on the voice button cancels pending panel toggles.
                panelHandler.removeCallbacksAndMessages(null);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // 当语音点击的时候，还存在已经播放的语音了，需要将其关闭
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

                    String audioFilePath = FileUtility.getLocalMsgVoicePath().getAbsolutePath() + File.separator + audioUUID;

                    boolean isShow = true;

                    try {

                        // If startRecord is still running after one second, the timer thread sets
                        // isForrbidden; cancelling in finally keeps a quick start from setting it.
                        // A thrown error shows the recorder-disabled toast. A flagged start stops,
                        // warns and resets. A normal start shows the recording dialog.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                isForrbidden = true;
                            }
                        }, 1 * 1000);

                        try {
                            voiceRecord.startRecord(audioFilePath);
                        } finally {
                            timer.cancel();
                        }
                    } catch (Exception e) {
                        isShow = false;
                        isForrbidden = false;
                        btnVoice.setBackgroundResource(R.drawable.bt_chat_speak_nor);
                        UIHelper.showToast(mContext, R.string.recorder_disabled);
                    } finally {
                        if (isShow) {
                            if (isForrbidden) {
                                voiceRecord.stopRecord();
                                btnVoice.setBackgroundResource(R.drawable.bt_chat_speak_nor);
                                if (recodingWindow != null && recodingWindow.isShowing()) {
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

                    // Release acts only when the recorder reports status 2. Recordings shorter
                    // than MIX_TIME show the warning and send nothing. A release inside the cancel
                    // box shows a cancel toast. Otherwise it sends type 1 with "uuid|recTime".
                    if (2 == voiceRecord.getStatus()) {
                        voiceRecord.stopRecord();
                        if (recodingWindow.isShowing()) {
                            recodingWindow.dismiss();
                        }
                        int recTime = voiceRecord.getRecordTime();
                        if (recTime < VoiceMsgRecord.MIX_TIME) {
                            showWarnToast();
                        } else {
                        	if(isInRect){
                        		UIHelper.showToast(mContext, "录音消息已取消");
                        	}else{
                        		send(1, audioUUID + "|" + recTime);
                        	}
                           
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // recodingRect is null until the first dialog exists, so moves are ignored
                    // until then. The comparisons are strict, so points on the edge count as
                    // outside. The image and text reset only when leaving after having been
                    // inside.
                    if (recodingRect != null) {
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        LogUtil.debug(Tag, "event.getRawX()>>>" + event.getRawX());
                        LogUtil.debug(Tag, "event.getRawY()>>>" + event.getRawY());
                        boolean inRect = (x > recodingRect.left && x < recodingRect.right && y > recodingRect.top && y < recodingRect.bottom);
                        if (inRect) {
                        	isInRect = true;
                            recodingImageView.setImageResource(R.drawable.voice_cancle);
                            voiceTextView.setText("松开取消");
                            LogUtil.debug(Tag, "event.getRawX()>>>inRect   " + inRect);
                        }else if(isInRect){
                        	recodingImageView.setImageResource(R.drawable.record_animate_01);
                            voiceTextView.setText("上滑取消");
                            isInRect = false;
                        }
                        voiceRecord.isInRect = isInRect;
                        
                    }
                }
                return true;
            }
        });

        chatListView.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // A press on the list closes the keyboard and both panels. Returning false lets
                // the list still scroll and handle item touches.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    KeyBoardUtils.closeKeybord(contentEditText, mContext);
                    // 点击列表时收起键盘和面板
                    chat_tool_grid.setVisibility(View.GONE);
                    expressionlayout.setVisibility(View.GONE);
                }
                return false;
            }
        });
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            	
            	LogUtil.info("ClubChatView", "" + (chatList.size() - view.getLastVisiblePosition()));
            	
            	// Example: mTipCount 3, 40 entries, last visible 37 gives 3 ≤ 4, so the tip
            	// clears.
            	if(mTipCount >0 && (chatList.size() - view.getLastVisiblePosition()) <= mTipCount + 1){
            		mTipCount = 0;
					aqChat.id(R.id.btn_chat_tip).gone();
            	}
            	// Example: unread 20, 40 entries, first visible 19 gives 21 ≥ 21, so the unread
            	// button hides.
            	if(unreadCount > 0 && chatList.size() - view.getFirstVisiblePosition() >= (unreadCount + 1)){
            		aqChat.id(R.id.btn_groupchat_unread).gone();
            	}
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // lastItemCount is one past the last visible row, and the range check includes it.
                // The playing row's animation restarts while it is in range and stops otherwise,
                // because list rows are reused.
                int lastItemCount = (firstVisibleItem + visibleItemCount);
                if (currPlayPos >= firstVisibleItem && currPlayPos <= lastItemCount) {
                    if (currPlayPos != -1 && audioAni != null) {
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

        ImageView btExpress = (ImageView) findViewById(R.id.btn_add_expression);
        ImageView btExpress2 = (ImageView) findViewById(R.id.btn_add_expression2);
        btExpress2.setOnClickListener(new OnClickListener() {

            // From the voice bar, shows the text bar and focuses it. If the keyboard is up, it
            // closes and the expression panel appears after 400 ms; if not, the voice bar hides
            // and the panel shows at once. A second tap hides the panel and opens the keyboard.
            public void onClick(View v) {
                chat_tool_grid.setVisibility(View.GONE);
                aqChat.id(R.id.txt_input_bottom).visible();
                contentEditText.requestFocus();
                if (expressionlayout.getVisibility() == View.GONE) {
                	if(isSoftInputShow()){
                		KeyBoardUtils.closeKeybord(contentEditText, mContext);
                		expressionlayout.postDelayed(new Runnable() {
    						
    						@Override
    						public void run() {
    							expressionlayout.setVisibility(View.VISIBLE);
    						}
    					}, 400);
                	}else{
                		aqChat.id(R.id.media_input_bottom).gone();
                		expressionlayout.setVisibility(View.VISIBLE);
                	}
                }else {
                    expressionlayout.setVisibility(View.GONE);
                    KeyBoardUtils.openKeybord(contentEditText, mContext);
                }
            }
        });
        btExpress.setOnClickListener(new OnClickListener() {

            // The same expression toggle from the text bar; the delayed step hides the grid again
            // before showing the panel.
            public void onClick(View v) {
                chat_tool_grid.setVisibility(View.GONE);
                if (expressionlayout.getVisibility() == View.GONE) {
                	if(isSoftInputShow()){
                		KeyBoardUtils.closeKeybord(contentEditText, mContext);
                		expressionlayout.postDelayed(new Runnable() {
    						
    						@Override
    						public void run() {
    							chat_tool_grid.setVisibility(View.GONE);
    							expressionlayout.setVisibility(View.VISIBLE);
    						}
    					}, 400);
                	}else{
                		expressionlayout.setVisibility(View.VISIBLE);
                	}
                }else {
                    expressionlayout.setVisibility(View.GONE);
                    KeyBoardUtils.openKeybord(contentEditText, mContext);
                }
            }

        });
        ExpressionView btn_select_expression = (ExpressionView) findViewById(R.id.btn_select_expression);
        // The first call binds the field in mode 0. The listener sends a selected emoji's
        // character at once as a type 6 message.
        btn_select_expression.setFaceOpreateListener(contentEditText, 0);
        btn_select_expression.setFaceOpreateListener(new ExpressionLayout.OnFaceOprateListener() {

            public void onFaceSelected(MsgEmojiModle msgEmoji) {
                LogUtil.info("ClubChatView", "content = " + msgEmoji.getCharacter());
                send(6, msgEmoji.getCharacter());
            }

            public void onFaceDeleted() {

            }
        });

        // 录音面板的处理
        refreshHandler = new Handler() {
            // Messages come from voiceRecord. what 0 stops a recording still at status 2, and
            // sends it as type 1 if it reached MIX_TIME. what 1 updates the level image.
            public void handleMessage(Message msg) {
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
                                send(1, audioUUID + "|" + recTime);
                            }
                        }
                        break;
                    case 1:
                        int voiceValue = msg.arg1;
                        // arg1 is zero-padded to two digits, so 7 becomes "record_animate_07", and
                        // it is resolved by reflection on R.drawable. A missing name is logged and
                        // the image stays as it was.
                        String s = voiceValue < 10 ? "0" + voiceValue : voiceValue + "";
                        try {
                            int resourceId = Integer.parseInt(R.drawable.class.getDeclaredField("record_animate_" + s).get(null).toString());
                            recodingImageView.setImageResource(resourceId);
                        } catch (Exception e) {
                            Log.e("cn.altanor", "error when show status", e);
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        learn_add_seat = (ImageView) findViewById(R.id.learn_add_seat);
        voiceRecord = new VoiceMsgRecord(refreshHandler);
    }
    

    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every press anywhere in this view first closes the seat hint, then dispatches normally.
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			closeLearnAddSeat();
		}
		return super.dispatchTouchEvent(ev);
	}

	private void closeLearnAddSeat() {
        // Runs only if the hint was shown during this view's life; the stored flag keeps it from
        // showing again.
        if(isShowLearn){
        	SharedPreferencesUtility.putBoolean("learn_add_seat", true);
            learn_add_seat.clearAnimation();
            learn_add_seat.setVisibility(GONE);
        }
    }

    private void learnAddSeat() {
        // Shows the hint until the stored flag is set. The animation runs 500 ms with 10 repeats,
        // so 11 passes take 5.5 s, moving 10 px down. Its end hides the hint and stores the flag.
        boolean isLearnedSignClub = SharedPreferencesUtility.getBoolean("learn_add_seat", false);
        if (!isLearnedSignClub) {
        	isShowLearn = true;
            learn_add_seat.setVisibility(VISIBLE);
            TranslateAnimation mlearnAction = new TranslateAnimation(UIHelper.getViewX(learn_add_seat), UIHelper.getViewX(learn_add_seat), UIHelper
                    .getViewY(learn_add_seat), UIHelper.getViewY(learn_add_seat) + 10);
            mlearnAction.setDuration(500);
            mlearnAction.setRepeatCount(10);
            learn_add_seat.startAnimation(mlearnAction);
            mlearnAction.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    learn_add_seat.setVisibility(GONE);
                    SharedPreferencesUtility.putBoolean("learn_add_seat", true);
                }
            });
        }
    }

    private void initMediaPlayer() {
        // Records AMR-NB at 8000 Hz into a fixed file named "test". A failed prepare releases at
        // once; otherwise recording starts and a task on mHandler stops and releases it 1000 ms
        // later.
        final MediaRecorder mMediaRecorder = new MediaRecorder(); // 创建MediaRecorder
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        String audioFilePath = FileUtility.getLocalMsgVoicePath().getAbsolutePath() + File.separator + "test";
        mMediaRecorder.setOutputFile(audioFilePath);
        mMediaRecorder.setAudioSamplingRate(8000); // 设置采样率

        boolean ispermision =true;
        try {
            mMediaRecorder.prepare(); // 准备录制
        } catch (IllegalStateException e) {
            ispermision =false;
            e.printStackTrace();
        } catch (IOException e) {
            ispermision =false;
            e.printStackTrace();
        } finally {
            if(ispermision){
                mMediaRecorder.start(); // 开始录制
                // 1秒之后停止录制
                mHandler.postDelayed(new Runnable() {

                    public void run() {
                        try {
                            mMediaRecorder.stop();
                        } finally {
                            mMediaRecorder.release();
                        }
                    }
                }, 1000);
            } else {
                mMediaRecorder.release();
            }

        }
    }

    // 去除未读消息的分隔线
    public void deleteUnreadSeperateLine() {
        // -2 means no type 105 row exists. Otherwise that row is deleted from the database, and
        // the list entry found by findToSelection, the same first match, is removed.
        long tid = findToSelectionId();
        Log.i("ClubChatView", "tid = " + tid);
        dbClubChatAdapter.open();
        if (tid != -2) {
            dbClubChatAdapter.deleteMessage(tid);
            chatList.remove(findToSelection());
            chatAdapter.notifyDataSetChanged();
        }
        dbClubChatAdapter.close();
    }

    private int findToSelection() {
        // Returns the index of the first entry of content type 105, or chatList.size() when none
        // exists.
        int tSelection = chatList.size();
        for (int i = 0; i < chatList.size(); i++) {
            if (chatList.get(i).getContentType() == 105) {
                tSelection = i;
                break;
            }
        }
        return tSelection;
    }

    private long findToSelectionId() {
        // Returns the row id of the first entry of content type 105, or -2 when none exists.
        long tId = -2;
        for (int i = 0; i < chatList.size(); i++) {
            if (chatList.get(i).getContentType() == 105) {
                tId = chatList.get(i).getId();
                break;
            }
        }
        return tId;
    }

    private void showVoiceDialog() {
        // The dialog is built once and reused. It is a square half the screen width, centred
        // across and a third of the way down. Example: width 1080 gives a 540 px square at x 270.
        if (recodingWindow == null) {
            recodingWindow = new Dialog(mContext, R.style.DialogStyle);
            recodingWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
            recodingWindow.setCanceledOnTouchOutside(false);
            Window dialogWindow = recodingWindow.getWindow();
            // 这边用于修改位置透明度等属性
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.TOP + Gravity.LEFT);
            WindowManager mWindowManager = (WindowManager) mContext.getApplicationContext().getSystemService(mContext.getApplicationContext().WINDOW_SERVICE);
            int width = mWindowManager.getDefaultDisplay().getWidth();
            lp.x = (width - (width / 2)) / 2; // 新位置X坐标
            lp.y = mWindowManager.getDefaultDisplay().getHeight() / 3; // 新位置Y坐标
            LogUtil.debug("showVoiceDialog", "lp.x>>>>>" + lp.x);
            LogUtil.debug("showVoiceDialog", "lp.y>>>>>" + lp.y);
            dialogWindow.setAttributes(lp);
            recodingWindow.setContentView(R.layout.chat_recording);// 要显示的layout
            recodingImageView = (ImageView) recodingWindow.findViewById(R.id.dialog_voice_img);
            voiceTextView = (TextView) recodingWindow.findViewById(R.id.dialog_voice_textView);
            recodingWindow.show();
            dialogWindow.setLayout(width / 2, width / 2);
            // The cancel box starts at the dialog origin and is 100 px larger than the dialog each
            // way, so with width 1080 it spans 640 px from x 270 to 910.
            recodingRect = new Rect(lp.x, lp.y, lp.x + (width / 2 + 100), lp.y + (width / 2 + 100));
        }
        recodingWindow.show();
    }

    private void showWarnToast() {
        // Builds a custom centred toast with an image and the too-short text, shown for short or
        // blocked recordings.
        Toast toast = new Toast(mContext);
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(20, 20, 20, 20);

        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(R.drawable.voice_to_short);
        TextView mTv = new TextView(mContext);
        mTv.setText(mContext.getString(R.string.errmsg_record_too_short));// 错误提示
        mTv.setTextAppearance(mContext, R.style.context_label_text_style);

        linearLayout.addView(imageView);
        linearLayout.addView(mTv);

        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setBackgroundResource(R.drawable.bg_record);
        toast.setView(linearLayout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * View has no such lifecycle callback, so these four methods run only when the host calls
     * them. This one stops proximity updates and any playing voice.
     */
    protected void onPause() {
        mSensorManager.unregisterListener(this);
        contentEditText.clearFocus();
        if (!StringUtility.isBlank(playingUuid)) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            playingUuid = null;
        }
    }

    protected void onResume() {
        // Proximity readings drive speaker routing only while registered here.
        mSensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
    }

    protected void onDestroy() {
    	// Pending replies and panel toggles are dropped, location updates are removed if
    	// requested, and the player is released.
    	mHandler.removeCallbacksAndMessages(null);
    	panelHandler.removeCallbacksAndMessages(null);
    	if (locationManager != null) {
    		locationManager.removeUpdates(this);
    	}
    	mp.release();
    }

    // 重新发送
    private void resend(long entityId) {
        // The entry goes back to status 3 in the database and in the list, then goes through the
        // same sendMessage path as a new send.
        dbClubChatAdapter.open();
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

    /**
     * Builds an outgoing entry from the user's own records and seat, stores it to get its row id,
     * updates the latest-message table, applies the time header rule, appends it, scrolls to the
     * end and starts the background send.
     */
    private void send(int type, String content) {

        ChatEntity chatEntity = new ChatEntity();
        chatEntity.setClubid(mClubId);
    	chatEntity.setUsername(selfInfo.getUsername());
        chatEntity.setTargetUserId(SysInfo.getUserid());
        chatEntity.setShead(selfInfo.getShead());
        chatEntity.setSex(selfInfo.getSex());
        chatEntity.setBirthday(selfInfo.getBirthday());
        chatEntity.setContent(content);
        chatEntity.setContentType(type);
        // The L suffix keeps the seconds-to-milliseconds multiplication in long.
        chatEntity.setChatTime(new Date(SysInfo.getCurrentTime() * 1000L));
        chatEntity.setComeMsg(false);
        chatEntity.setStatus(3);
        
        chatEntity.setSeat(mClubUserInfo.getSeat());
        chatEntity.setSeattype(mClubUserInfo.getSeattype());
        chatEntity.setSeq(SysInfo.getSequence());
        //存数据库
        dbClubChatAdapter.open();
        // The database row id becomes the entity id, which later status updates, context menus and
        // resends look up by.
        long rowid = dbClubChatAdapter.createMessage(chatEntity);
        chatEntity.setId(rowid);
        dbClubChatAdapter.close();
        
        //更新最新联系人
        dbLmAdapter.open();
        dbLmAdapter.updateClubMessage( mClubId, mClubName, chatEntity);
        dbLmAdapter.close();
        
        if (chatList.size() > 0) {// 判断时间不能超过5分钟显示
            ChatEntity preousEntity = chatList.get(chatList.size() - 1);
            chatEntity.setShowTime(preousEntity.getShowTime());
            if (chatEntity.getChatTime().getTime() - preousEntity.getChatTime().getTime() >= 60 * 1000) {
                chatEntity.setShowTime(chatEntity.getChatTime().getTime());
                chatEntity.setShowTime(true);
            } else if (chatEntity.getChatTime().getTime() - preousEntity.getShowTime() >= 5 * 60 * 1000) {
                chatEntity.setShowTime(chatEntity.getChatTime().getTime());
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
        chatListView.setSelection(chatAdapter.getCount() - 1);
        sendMessage(chatEntity);
    }
    
    /**
     * Treats the keyboard as shown when screen height minus list height exceeds 300 px. Example:
     * 1920 − 1400 = 520, so it counts as shown.
     */
    private boolean isSoftInputShow(){
    	DisplayMetrics dm = new DisplayMetrics();
    	((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
    	int widthPixels = dm.widthPixels;
    	int screenHeight = dm.heightPixels;
    	Log.i("cn.altanor", screenHeight + "dd");
        return screenHeight - chatListView.getHeight() > 300;
    }
    
    /**
     * Type 3 first asks for a fresh fix; the network work then runs on a new thread and reports
     * back only through mHandler messages.
     */
    private void  sendMessage(final ChatEntity chatEntity){
        // 如果是自己的地理位置信息，先获得自己的位置信息
        if (chatEntity.getContentType() == 3) {
            // queryLocation clears lastLocation, so the thread below waits for a new fix instead
            // of reusing an old one.
            queryLocation();
        }
        new Thread(new Runnable() {

            public void run() {
                String content = chatEntity.getContent();
                try {
                    Map<String, Object> reqMap = new HashMap<String, Object>();
                    reqMap.put("entity", chatEntity);
                    // 自己的个人信息
                    UserMessage msg = new UserMessage();
                    msg.setTuserid(SysInfo.getUserid());
                    msg.setType(chatEntity.getContentType());
                    // time is sent in seconds and ltime in milliseconds, both from the entry's
                    // chat time.
                    msg.setTime(chatEntity.getChatTime().getTime() / 1000);
                    msg.setLtime(chatEntity.getChatTime().getTime());
                    msg.setUsername(selfInfo.getUsername());
                    msg.setShead(selfInfo.getShead());
                    msg.setSex(selfInfo.getSex());
                    msg.setSeattype(mClubUserInfo.getSeattype());
                    msg.setSeat(mClubUserInfo.getSeat());
                    msg.setBirthday(selfInfo.getBirthday());
                    // Every message carries the last known location from SysInfo.
                    msg.setLat(SysInfo.getLastLocation().getLatitude());
                    msg.setLng(SysInfo.getLastLocation().getLongitude());

                    if (chatEntity.getContentType() == 2) {
                        File fbig = new File(chatEntity.getBigFilePath());
                        File fsmall = new File(chatEntity.getSmallFilePath());
                        File[] srcfile = new File[] { fsmall, fbig };
                        ImageUtils.rotateImage(fbig.getAbsolutePath(), mContext);
                        ImageUtils.rotateImage(fsmall.getAbsolutePath(), mContext);
                        InputStream bs = FileUtility.getZipInputStream(srcfile);
                        HashMap<String, String> headerParams = new HashMap<String, String>();
                        String res = fsmall.getName() + "|" + fbig.getName();
                        headerParams.put("res", res);
                        headerParams.put("src", "103");

                        // Up to 3 attempts. A failed upload has consumed the zip stream, so it is
                        // rebuilt before each retry; the third failure rethrows to the outer
                        // catch.
                        int time = 3;
                        while (true) {
                            JSONObject ret;
                            try {
                                if (time < 3) {
                                    bs = FileUtility.getZipInputStream(srcfile);
                                }
                                ret = wsReq.uploadMultifiles(bs, headerParams);
                                System.out.println("Ret = " + ret);
                                int donecode = ret.getInt("doneCode");
                                if (donecode != 0) { throw new RuntimeException("doneCode :" + donecode); }
                            } catch (Exception e) {
                                e.printStackTrace();
                                time--;
                                if (time <= 0) { throw e; }
                                continue;
                            }
                            // "uuids" comes back as "small|big", the same order as the res header,
                            // and is split into the names the reply handler renames to.
                            String uuid = ret.getString("uuids");
                            content = uuid;
                            String[] uids = uuid.split("\\|");
                            reqMap.put("newBigName", uids[1]);
                            reqMap.put("newSmallName", uids[0]);
                            Log.i("ClubChatView", "uuid" + uuid);
                            break;
                        }

                    } else if (chatEntity.getContentType() == 1) {

                        // Up to 3 attempts. On the last attempt, doneCode 1000 also posts the
                        // recorder message without an entity; the throw that follows still reports
                        // SEND_ERROR with the entity.
                        InputObject bs = FileUtility.getInputObject(chatEntity.getVoiceFilePath());
                        int time = 3;
                        HashMap<String, String> headerParams = new HashMap<String, String>();
                        headerParams.put("_piv", "0");
                        headerParams.put("restype", "1");
                        headerParams.put("src", "103");
                        while (true) {
                            JSONObject ret;
                            try {
                                ret = wsReq.uploadSinglefile(bs, headerParams);
                                System.out.println("Ret = " + ret);
                                int donecode = ret.getInt("doneCode");
                                if (donecode != 0) {
                                    if (time == 1) {
                                        if (donecode == 1000) {
                                            Message errMsg = mHandler.obtainMessage(INNER_MSG_RECORDER_FORRBIDEN);
                                            mHandler.sendMessage(errMsg);
                                        }
                                    }
                                    throw new RuntimeException("doneCode :" + donecode);
                                }
                            } catch (Exception e) {
                                time--;
                                if (time <= 0) { throw e; }
                                continue;
                            }
                            reqMap.put("uuid", ret.getString("uuid"));
                            content = ret.getString("uuid") + "|" + chatEntity.getVoiceLenth();

                            break;
                        }

                    } else if (chatEntity.getContentType() == 3) {
                        // 最多等待30秒获取位置
                        long timeOut = 30000;
                        // Loops until a fix arrives or 30 s pass, waiting for the remaining time.
                        // Checking lastLocation inside the synchronized block closes the gap
                        // before wait, so a notifyAll in between is not missed. Content is
                        // "lng|lat", or "0|0" when a coordinate is zero.
                        long startTime = System.currentTimeMillis();
                        content = "0|0";
                        while (true) {
                            try {
                                if (lastLocation != null) {
                                    if (lastLocation.getLatitude() != 0 && lastLocation.getLongitude() != 0) {
                                        content = lastLocation.getLongitude() + "|" + lastLocation.getLatitude();
                                    } else {
                                        content = "0|0";
                                    }
                                    reqMap.put("content", content);
                                    break;
                                }
                                long curTime = System.currentTimeMillis();
                                if (timeOut - (curTime - startTime) <= 0) {
                                    break;
                                }
                                synchronized (ClubChatView.this) {
                                    if (lastLocation == null) {
                                        ClubChatView.this.wait(timeOut - (curTime - startTime));
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    } else if (chatEntity.getContentType() == 0) {
                        // 现在将内容UTF-8转化为Unicode
                        content = UserHelper.UTF2Unicode(content);
                    }else if (chatEntity.getContentType() == 4) {
                        // Types 0 and 4 send their text converted by UTF2Unicode.
                        content = UserHelper.UTF2Unicode(content);
                    } else if(chatEntity.getContentType()==5){
                        // Video makes a single attempt: picture and video are zipped together and
                        // uploaded, progress is ignored, and a non-zero doneCode throws.
                        File imageFile = new File(chatEntity.getVideoPicPath());
                        File videoFile = new File(chatEntity.getVideoPath());
                        try {
                            String videoZipPath = FileUtility.getZipPath(new File[]{imageFile, videoFile});

                            WSRequest wsReq = (WSRequest) ApplicationContext.getBean("wsRequest");
                            HashMap<String, String> headerParams = new HashMap<String, String>();
                            headerParams.put("res", imageFile.getName()+"|"+videoFile.getName());
                            headerParams.put("src", "101");

                            JSONObject result = wsReq.uploadMultifiles(videoZipPath, headerParams, new ProgressListener() {
                                @Override
                                public void progress(int progress) {
                                }
                            });
                            LogUtil.info("ClubChatView", result.toString());
                            int doneCode = JSONHelper.getInt(result, "doneCode");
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
                    }else if(chatEntity.getContentType() == 8){
                    	// Type 8 content is split on "|", and only its third part is converted.
                    	// Example: "p|t|hi" becomes "p|t|" plus the converted "hi". Content
                    	// without "|" passes unchanged.
                    	if(StringUtility.isNotBlank(content) && content.contains("|")) {
	                    	String[] split = content.split("\\|");
	                    	split[2] = UserHelper.UTF2Unicode(split[2]);
	                    	content = split[0] + "|" + split[1] + "|" + split[2];
                    	}  	
                    }
                    msg.setContent(content);
                    // The reply reaches mHandler as ID_sendMessageInClub with reqMap as obj.
                    mclubReq.sendMessageInClub(chatEntity.getSeq(), mClubId, msg, new AsynRequest(mHandler, reqMap));
                } catch (Exception e) {
                    // A FileNotFoundException is reported as the recorder message; any other
                    // failure as a send error. Both carry the entity so it is marked status 5.
                    if (e instanceof FileNotFoundException) {
                        Log.e("ClubChatView", "INNER_MSG_RECORDER_FORRBIDEN");
                        Message msgForr = mHandler.obtainMessage(INNER_MSG_RECORDER_FORRBIDEN,chatEntity);
                        mHandler.sendMessage(msgForr);
                    } else {
                        Log.e("ClubChatView", "INNER_MSG_SEND_ERROR");
                        Message errMsg = mHandler.obtainMessage(INNER_MSG_SEND_ERROR, chatEntity);
                        mHandler.sendMessage(errMsg);
                    }
                }
            }
        }).start();
    }

	/**
	 * Any positive count shows the button, unlike the 15 threshold in init; the unreadCount field
	 * used by scrolling and the jump is left unchanged.
	 */
	public void showUnreadMsgBtn(int unreadCount){
		if(unreadCount > 0){
            aqChat.id(R.id.btn_groupchat_unread).visible();
            String strCount = String.format(mContext.getString(R.string.lb_gropchat_unread_count), unreadCount);
            aqChat.id(R.id.unread_count).text(strCount);
       }else{
       	aqChat.id(R.id.btn_groupchat_unread).gone();
       }
	}
	
	public void closeKeybord(){
		KeyBoardUtils.closeKeybord(contentEditText, mContext);
	}

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Camera and gallery results both go to the preview screen first; the image is sent only
        // when the preview returns.
        if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY || requestCode == Constants.REQUEST_IMAGE_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                String path = null;
                if (requestCode == Constants.REQUEST_IMAGE_ACTIVITY) {
                    Uri uri = intent.getData();
                    path = uri.getPath();
                } else if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY) {
                    path = camaraImagFilePath;
                }
                if (path != null) {

                    Intent intent_target = new Intent(mContext, ChatPicPreviewActivity.class);
                    intent_target.putExtra("path", path);
                    ((Activity) mContext).startActivityForResult(intent_target, Constants.REQUEST_IMAGE_PREVIEW);
                }

            }
        } else if (requestCode == Constants.REQUEST_IMAGE_PREVIEW) {

            if (resultCode == Activity.RESULT_OK) {

                String path = intent.getStringExtra("imagepath");
                // Small and big scaled copies are written, then sent as type 2 with content
                // "small|big".
                String small = ImageUtils.generateScaleImageToSD(path, Constants.PIC_SMALL_SIZE);
                String big = ImageUtils.generateScaleImageToSD(path, Constants.PIC_BIG_SIZE);
                send(2, small + '|' + big);
            }
        } else if (requestCode == Constants.REQUEST_MAP_PREVIEW) {
            // Location is sent with null content; the send thread fills in "lng|lat" from the fix
            // it waits for.
            if (resultCode == Activity.RESULT_OK) {
                // 发送地图信息
                send(3, null);
            }
        } else if (requestCode == Constants.REQUEST_AT_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK && intent != null && intent.hasExtra("userName")) {
                String txt = intent.getStringExtra("userName");
                // The whole text, including the lone "@" that opened the picker, is replaced with
                // "@name ", and the cursor goes to the end.
                contentEditText.setText("@" + txt + " ");
                contentEditText.setSelection(contentEditText.getText().length());
            }
        } else if (requestCode == Constants.REQUEST_DECK_ACTIVITY) {
            // Runs whatever the result code. The seat is reloaded, and the user's own entries get
            // the new seat in the list and in the database.
            userAdapter.open();
            mClubUserInfo = userAdapter.queryClubUserByUserId(SysInfo.getUserid(), mClubId);
            userAdapter.close();
            LogUtil.info("ClubChatView", "REQUEST_DECK_ACTIVITY = " + (mClubUserInfo == null ? "null" : String.valueOf(mClubUserInfo.getSeattype())));
            if (mClubUserInfo != null) {
                for (int i = 0; i < chatList.size(); i++) {
                    if (!chatList.get(i).isComeMsg()) {
                        chatList.get(i).setSeattype(mClubUserInfo.getSeattype());
                        chatList.get(i).setSeat(mClubUserInfo.getSeat());
                    }
                }
                chatAdapter.notifyDataSetChanged();
                // update
                dbClubChatAdapter.open();
                dbClubChatAdapter.updateMesssageSeat(mClubUserInfo.getSeattype(), mClubUserInfo.getSeat());
                dbClubChatAdapter.close();
            }
        } else if(requestCode == Constants.REQUEST_CHAT_REDPACKET){///发红包
        	if(resultCode == Activity.RESULT_OK){
        		// The returned red packet string is sent as a type 8 message.
        		String redpacket = intent.getStringExtra("redpacket");
                LogUtil.info("ClubChatView", "redpacket = " + redpacket);
                send(8, redpacket);
        	}
        }else if(requestCode == Constants.REQUEST_CHAT_VIDEO){
        	if(resultCode == Activity.RESULT_OK){
        		// The picture and video paths are sent as type 5 with content "pic|video".
        		String videoPicPath = intent.getStringExtra("imagePath");
                String videoPath = intent.getStringExtra("videoPath");
                LogUtil.info("ClubChatView", "videoPicPath = " + videoPicPath + " videoPath =" + videoPath);
                send(5, videoPicPath + "|" + videoPath);
        	}
        }
    }

    private final OnCreateContextMenuListener MenuLis = new OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Delete (id 0) is always offered. Copy or save image (id 1) is offered for types 0
            // and 2, and Resend (id 2) only for status 5. The tapped entry's id is stored for
            // onContextItemSelected.
            menu.add(0, 0, 0, v.getContext().getString(R.string.opt_delete));
            int index = 1;
            ChatEntity entity = (ChatEntity) v.getTag();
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

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

        // Loads the page older than the first entry's time, or from -1 when the list is empty. The
        // list changes on mHandler, which prepends it.
        long lTime = -1;
        if (chatList.size() > 0) {
            lTime = chatList.get(0).getChatTime().getTime();
        }
        Log.i("ClubChatView", "lTime = " + lTime);
        dbClubChatAdapter.open();
        List<ChatEntity> entitys = dbClubChatAdapter.queryMessageBefore(lTime, mClubId, PAGE_SIZE);
        dbClubChatAdapter.close();
        // The playing row's index moves by the number of prepended entries: playing at 4 with 10
        // loaded becomes 14.
        if (currPlayPos != -1) {
            currPlayPos = currPlayPos + entitys.size();
        }
        Message msg = mHandler.obtainMessage(INNER_MSG_LOAD_MORE, entitys);
        mHandler.sendMessage(msg);
    }

    // 请求一次定位
    private void queryLocation() {
        // Requests coarse, no-cost updates every 60 s or 10 m from the best enabled provider; the
        // AMap callback removes them after the first fix.
        if (locationManager == null) {
            locationManager = LocationManagerProxy.getInstance(mContext);
        }
        lastLocation = null;
        Criteria cri = new Criteria();
        cri.setAccuracy(Criteria.ACCURACY_COARSE);
        cri.setAltitudeRequired(false);
        cri.setBearingRequired(false);
        cri.setCostAllowed(false);
        String bestProvider = locationManager.getBestProvider(cri, true);
        locationManager.requestLocationData(bestProvider, 60000L, 10.0F, this);
    }

    /**
     * Only the AMap overload acts on a fix; this one is left empty.
     */
    @Override
    public void onLocationChanged(Location location) {// 在gps中的填充函数

    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Updates stop after the first fix. The fix is stored and all waiters are woken under the
        // same monitor that sendMessage waits on.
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

    private void replayCurentMsg() {
        // Restarts the current voice from the beginning. A stopped MediaPlayer has to be prepared
        // again before seekTo and start.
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
    public void onSensorChanged(SensorEvent event) {
        // A reading equal to the sensor's maximum range means nothing is near: loudspeaker on,
        // normal mode. Any lower reading switches to the earpiece in call mode.
        f_proximiny = event.values[0];
        Log.v("tag", "-->  " + f_proximiny + "  |  " + mProximiny.getMaximumRange());
        // If the full range is reported, then this applies normal loudspeaker
        // volume
        if (f_proximiny == mProximiny.getMaximumRange()) {

            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        // Otherwise the sensor is being covered
        else {

            audioManager.setSpeakerphoneOn(false); // Turn speakerphone off.
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    private final OnClickListener redPacketClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The packet id is the content before the first "|": "123|..." gives 123. A
			// NetworkException releases the guard, closes the dialog and shows a toast.
			if (!isClicked) {
				isClicked = true;
				ProgressDialogUtil.showDefaultProgerss(mContext, mContext.getString(R.string.lb_chat_redpacket_loading));
				ChatEntity entity = (ChatEntity) v.getTag();
				long packetid = Long.valueOf(entity.getContent().split("\\|")[0]);
				RedPacketRequest redPacketRequest = (RedPacketRequest) ApplicationContext.getBean("redPacketRequest");
				try {
					redPacketRequest.prepareGetRedPacket(packetid, new AsynRequest(mHandler,packetid));

				} catch (NetworkException e) {
					isClicked = false;
					ProgressDialogUtil.closeDefalutProgerss();
					UIHelper.showToast(mContext, R.string.network_disabled);
				}
			}
		}
	};
    
    private final OnLongClickListener mOnLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			LogUtil.info("ClubChatView", "---------------------------------");
			ChatEntity chatEntity = (ChatEntity) v.getTag();
			// A long press on another user's avatar appends "@name " when that mention is not
			// already in the text. The name is converted from unicode first, and false is
			// returned.
			if(chatEntity.getTargetUserId()!= SysInfo.getUserid() && !contentEditText.getText().toString().contains("@"+UserHelper.unicode2UTF(chatEntity.getUsername()))){
				KeyBoardUtils.openKeybord(contentEditText, mContext);
				String text = contentEditText.getText() + "@"+UserHelper.unicode2UTF(chatEntity.getUsername())+" ";
				contentEditText.requestFocus();
				contentEditText.setText(text);
				contentEditText.setSelection(contentEditText.length());
			}
			return false;
		}
	};

    private ChatAdapter.OnAduioClickListener audioClickListener = new ChatAdapter.OnAduioClickListener() {

        @Override
        public void onAduioClick(BaseEntity baseEntity, AnimationDrawable animationDrawable) {
        	
        	ChatEntity entity = (ChatEntity)baseEntity;
        	if (entity.getContentType() == 1) {
                // The same uuid toggles pause and resume. Resume happens only when playback has
                // already moved past position 0.
                if (!StringUtility.isBlank(playingUuid) && playingUuid.equals(entity.getVoiceUuid())) {
                    if (mp.isPlaying()) { // 语音在播放
                        mp.pause();
                        audioAni.stop();
                        audioAni.selectDrawable(0);
                    } else { // 语音暂停
                        if (mp.getCurrentPosition() > 0) { // 证明已经播放过了
                            mp.start();
                            audioAni.selectDrawable(0);
                            audioAni.start();
                        }
                    }
                } else {

                    // Status 1 becomes 2 on first play, in the database and in the list.
                    if (entity.getStatus() == 1) {
                        dbClubChatAdapter.updateMessageStatus(entity.getId(), 2);
                        entity.setStatus(2);
                        chatAdapter.notifyDataSetChanged();
                    }
                    if ((audioAni != null) && (audioAni.isRunning())) {

                        audioAni.stop();
                        audioAni.selectDrawable(0);
                        audioAni = null;
                    }
                    if (mp.isPlaying()) {
                        if (mp != null) {
                            mp.stop();
                        }
                    }

                    audioAni = animationDrawable;
                    // reset puts the shared player back to idle before the new source, whatever
                    // its previous state. Failures are only printed, leaving playingUuid and
                    // currPlayPos unchanged.
                    mp.reset();
                    String filePath = entity.getVoiceFilePath();
                    try {
                        mp.setDataSource(filePath);
                        mp.prepare();
                        mp.start();
                        audioAni.selectDrawable(0);
                        audioAni.start();
                        playingUuid = entity.getVoiceUuid();
                        // The playing row is found by indexOf so the scroll handler can match its
                        // position.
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

}
