/*
 * Shows one group's detail screen as four tabs (introduction, members, activity photos and chat),
 * switched by a radio group. The tabs are filled by asynchronous GroupRequest calls, and every
 * reply arrives on mHandler, which branches on msg.what. onCreate reads the group id from the
 * intent and wires the views. It then shows chat messages cached in the local GroupMessageAdapter
 * store, or requests them from the server when none are cached. Last it asks for the group info,
 * the first member page and the first photo page. Members and photos page forward through two
 * Pagination objects. Chat either refreshes from message id 0 or loads more after the id of the
 * last row shown, and sending runs on a background thread that reports failure back through
 * mHandler.
 */
package cn.altanor.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.altanor.AltaNorApplication;
import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.Pagination;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.DateUtility;
import cn.altanor.common.util.ExpressionUtil;
import cn.altanor.common.util.FileUtility;
import cn.altanor.common.util.ImageUtils;
import cn.altanor.common.util.StringUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.common.util.UserHelper;
import cn.altanor.db.GroupInfoAdapter;
import cn.altanor.db.GroupMessageAdapter;
import cn.altanor.db.UserGroupAdapter;
import cn.altanor.entity.ActivityInfo;
import cn.altanor.entity.GroupChatEntity;
import cn.altanor.entity.GroupInfo;
import cn.altanor.entity.GroupMessage;
import cn.altanor.entity.PhotoInfo;
import cn.altanor.entity.UserInfo;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.GroupRequest;
import cn.altanor.net.request.WSRequest;
import cn.altanor.view.component.LoadMoreListView;
import cn.altanor.view.component.PullToRefresh;
import cn.altanor.view.myview.UserSpaceActivity;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupDetailActivity extends BaseActivity implements LoadMoreListView.LoadmoreHandle,
		PullToRefresh.UpdateHandle {
	/**
	 * Page size for the member and photo requests and for msgPageCount. A reply with fewer rows
	 * than a page marks that list as fully loaded.
	 */
	private static final int PAGE_SIZE = 15;
	/**
	 * These four tags are used both as tab spec tags and indicators in setupIntent and as targets
	 * of setCurrentTabByTag, so the two places must agree.
	 */
	private static final String INTRODUCE = "INTRODUCE";
	private static final String MEMBERS = "MEMBERS";
	private static final String ACTIVES = "ACTIVES";
	private static final String CHAT = "CHAT";
	public static final int MODE_NO_MEMBER = 0;
	public static final int MODE_MEMBER = 1;
	/**
	 * Stays null until a successful group-info reply arrives. The admin, photo and activity click
	 * handlers check it or actInfo before using it.
	 */
	private GroupInfo groupInfo;
	/**
	 * Taken from groupInfo in updateGroupInfoOnUI. When it is null, the activity title is hidden
	 * and the activity content click does nothing.
	 */
	private ActivityInfo actInfo;
	private long groupId;
	/**
	 * Set once a member page comes back short. After that, onLoadmore only shows the "no more
	 * records" toast.
	 */
	private boolean isLoadAll = false;
	/**
	 * allPhotoLoaded stops further photo paging, and photoLoading keeps a second page request from
	 * starting while one is in flight.
	 */
	private boolean allPhotoLoaded = false;
	private boolean photoLoading = false;
	/**
	 * Both paginations start at page 1. The member page is advanced in onLoadmore and the photo
	 * page in queryPhotos, each before its request is sent.
	 */
	private Pagination page = new Pagination(PAGE_SIZE, 1);
	private Pagination photoPage = new Pagination(PAGE_SIZE, 1);
	private TabHost tabHost;
	private RadioGroup radioGroup;
	private LoadMoreListView memberListview = null;
	private GroupRequest groupReq;

	private GroupInfoAdapter dbAdapter = new GroupInfoAdapter(this);
	private Location lastLocation = SysInfo.getLastLocation();
	private PopupWindow contextMenuWindow;

	private UserListAdapter memberAdapter;
	private GalleryAdapter activeAdapter;

	/** 聊天相关内容 */
	private Button sendSwitchButton = null;
	private EditText contentEditText = null;
	private LoadMoreListView chatListView = null;
	private List<GroupChatEntity> chatList = null;
	private GroupChatAdapter chatAdapter = null;
	private Handler refreshHandler = null;
	private View expressionlayout = null;
	private PullToRefresh chatRefresh;

	/**
	 * Codes this activity posts to its own handler, kept apart from the server reply codes that
	 * mHandler also receives. Only the send-error and download-error codes are acted on there.
	 */
	private static final int INNER_MSG_SEND_ERROR = 101;
	private static final int INNER_VOICE_DOWNLOAD_ERROR = 102;
	private static final int INNER_VOICE_PLAY_REQUEST = 103;
	private static final int INNER_VOICE_STOP_PLAY = 104;

	private GroupMessageAdapter groupMsgAdapter = new GroupMessageAdapter(this);
	private boolean allMsgLoaded = false;
	/**
	 * Records the mode of the latest queryGroupMessage call, so the list reply knows whether to
	 * replace the chat list or append to it. A second query started before the first reply arrives
	 * overwrites it.
	 */
	private int msgQueryMode = 0;
	private int msgPageCount = PAGE_SIZE;

	/**
	 * Backing list of memberAdapter. ArrayAdapter keeps this same list, so the handler adds to it
	 * directly and then calls notifyDataSetChanged.
	 */
	private List<UserInfo> mListMembers = new ArrayList<UserInfo>();
	private WSRequest wsReq = (WSRequest) ApplicationContext
			.getBean("wsRequest");

	/**
	 * Built with the no-argument Handler constructor while the activity is created, so it is bound
	 * to the main looper. Every reply, including those from the send thread, is handled on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Group-info reply: arg1 holds the done code and obj holds the GroupInfo, which
			// replaces the field before the intro tab is redrawn.
			if (msg.what == 10502) {
				int doneCode = msg.arg1;
				if (doneCode == Constants.DONECODE_SUCCESS) {// 提交成功
					groupInfo = (GroupInfo) msg.obj;
					updateGroupInfoOnUI(groupInfo);
				}
			} else if (msg.what == 10511) {
				// The member-page reply is used without checking arg1, and obj is taken to be a
				// list of users.
				List<UserInfo> users = (List<UserInfo>) msg.obj;
				mListMembers.addAll(users);

				memberAdapter.notifyDataSetChanged();
				memberListview.notifyLoadComplete();

				// For example, with a page count of 15, a reply of 9 users means no later page
				// exists.
				if (users.size() < page.getCount()) {
					isLoadAll = true;
				}
			} else if (msg.what == 10507) {
				int doneCode = msg.arg1;
				if (doneCode == Constants.DONECODE_SUCCESS) {// 提交成功
					// 删除本地
					UserGroupAdapter ugAdapter = new UserGroupAdapter(
							AltaNorApplication.getAppContext());
					// After a successful quit, the local user-group row is removed, so the stored
					// membership matches the server.
					ugAdapter.open();
					ugAdapter.removeUserGroup(SysInfo.getUserid(), groupId);
					ugAdapter.close();

					// finish is called before the intro screen is started, so pressing back there
					// does not return to a group the user has just left.
					finish();
					Intent intent = new Intent(GroupDetailActivity.this,
							GroupIntroActivity.class);
					intent.putExtra("groupid", groupId);
					startActivity(intent);
				}
			} else if (msg.what == 10512) {// 查询活动照片
				int doneCode = msg.arg1;
				// Cleared whether or not the request succeeded, so the next time the last photo is
				// drawn, the gallery can ask again.
				photoLoading = false;
				if (doneCode == Constants.DONECODE_SUCCESS) {
					List<PhotoInfo> photos = (List<PhotoInfo>) msg.obj;
					if (photos.size() < photoPage.getCount()) {
						allPhotoLoaded = true;
					}
					for (PhotoInfo photo : photos) {
						activeAdapter.addItem(photo);
					}
					activeAdapter.updateDisplay();
				}
			} else if (msg.what == 10518) {// 收到群消息
				queryGroupMessage(Constants.REQ_MODE_REFRESH);
			} else if (msg.what == 10521) {// 查询群消息列表
				if (msg.arg1 == Constants.DONECODE_SUCCESS) {
					List<GroupChatEntity> msgs = (List<GroupChatEntity>) msg.obj;

					if (msgQueryMode == Constants.REQ_MODE_REFRESH) {
						// A refresh replaces the whole list and stores the fresh page locally,
						// which is the data loadInitChatData shows on the next onCreate.
						chatList.clear();
						groupMsgAdapter.open();
						groupMsgAdapter.saveGroupMessageList(msgs);
						groupMsgAdapter.close();
						chatRefresh.endUpdate();
					} else {
						// 对于加载更多模式来说，不需要先清空
						chatListView.notifyLoadComplete();
					}
					// With msgPageCount 15, a reply of 15 leaves more loading possible, while a
					// reply of 14 or fewer sets allMsgLoaded.
					if (msgs.size() < msgPageCount) {
						allMsgLoaded = true;
					}
					chatList.addAll(msgs);
					chatAdapter.notifyDataSetChanged();
				}
			} else if (msg.what == INNER_MSG_SEND_ERROR) {
				UIHelper.showToast(GroupDetailActivity.this, R.string.errmsg_op_failed);
			} else if (msg.what == INNER_VOICE_DOWNLOAD_ERROR) {
				UIHelper.showToast(GroupDetailActivity.this, R.string.errmsg_voice_download_failed);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Fills the introduction tab from the group: cover image, admin name and intro text, plus the
	 * current activity block when the group has one.
	 */
	private void updateGroupInfoOnUI(GroupInfo groupInfo) {
		String imgUrl = FileUtility
				.getFileURL(groupInfo.getCover(), 2);
		aq.id(R.id.group_intru_image).image(imgUrl, false, true);
		aq.id(R.id.group_admin_name).text(groupInfo.getAdminName());
		aq.id(R.id.group_intru_txt).text(groupInfo.getIntro());

		actInfo = groupInfo.getActivityInfo();
		if (actInfo == null) {
			aq.id(R.id.group_acting_title).visibility(View.GONE);
		} else {
			aq.id(R.id.group_act_intru_txt).text(actInfo.getIntro());
			aq.id(R.id.group_acting_title).visibility(View.VISIBLE);
			// Activity status 1 selects the "acting" title. Any other status selects the "acted"
			// title.
			if (actInfo.getStatus() == 1) {
				aq.id(R.id.group_acting_title).text(R.string.group_acting_title);
			} else {
				aq.id(R.id.group_acting_title).text(R.string.group_acted_title);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_group_detail);

		// Must be set before any request, including the queryGroupMessage call further down in
		// onCreate.
		groupReq = (GroupRequest) ApplicationContext.getBean("groupRequest");
		tabHost = (TabHost) findViewById(R.id.grouptabhost);
		// setup is required before addTab when the TabHost is looked up by id rather than hosted
		// by a TabActivity.
		tabHost.setup();
		setupIntent();

		radioGroup = (RadioGroup) findViewById(R.id.group_radiogroup);
		// Maps each radio button id to its tab tag. Ids not listed leave the current tab
		// unchanged.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tab_intru:
					tabHost.setCurrentTabByTag(INTRODUCE);
					break;

				case R.id.tab_members:
					tabHost.setCurrentTabByTag(MEMBERS);
					break;

				case R.id.tab_actives:
					tabHost.setCurrentTabByTag(ACTIVES);
					break;

				case R.id.tab_chat:
					tabHost.setCurrentTabByTag(CHAT);
					break;
				}
			}
		});

		memberListview = (LoadMoreListView) findViewById(R.id.group_user_list);
		memberListview.setLoadmoreHandle(this);

		// The starting intent must carry extras. A missing "groupid" reads as 0, and the group
		// name is shown as the title.
		Bundle bundle = getIntent().getExtras();
		groupId = bundle.getLong("groupid");
		String groupName = bundle.getString("groupname");
		aq.id(R.id.head_banner_title).text(groupName);

		aq.id(R.id.group_admin).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the admin's user space only after the group info has loaded and carries a
				// nonzero admin id.
				if (groupInfo != null && groupInfo.getAdminId() != 0) {
					Intent intent = new Intent(v.getContext(),
							UserSpaceActivity.class);
					intent.putExtra("userid",
							Long.valueOf(groupInfo.getAdminId()).longValue());
					v.getContext().startActivity(intent);
				}
			}
		});
		// Wires the back button and the click on the activity block shown in the introduction tab.
		initMemberUI();
		memberAdapter = new UserListAdapter(GroupDetailActivity.this,
				R.layout.activity_near_list_item, mListMembers);
		aq.id(R.id.group_user_list).adapter(memberAdapter);
		aq.id(R.id.group_user_list).getListView()
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// Relies on UserListAdapter.getView tagging each row with its UserInfo.
						UserInfo p = (UserInfo) v.getTag();

						Intent intent = new Intent();
						intent.setClass(GroupDetailActivity.this,
								UserSpaceActivity.class);
						intent.putExtra("userid", p.getUserid());// 要查看的userid
						intent.putExtra("username", p.getUsername());
						intent.putExtra("birthday", p.getBirthday());
						intent.putExtra("sign", p.getSign());
						startActivity(intent);
					}
				});

		aq.id(R.id.bt_context_menu).clicked(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Asks for confirmation before sending the quit request. The reply is
						// handled in mHandler, which removes the local membership and switches to
						// the intro screen.
						new AlertDialog.Builder(GroupDetailActivity.this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(R.string.lb_exit)
								.setMessage(R.string.lb_group_quit_confirm)
								.setPositiveButton(R.string.lb_OK,new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														try {
															groupReq.sendQuitGroup(
																			groupId,
																			mHandler);
														} catch (NetworkException e) {
															UIHelper.showToast(
																	GroupDetailActivity.this,
																	R.string.network_disabled);
														}
													}
												}).setNegativeButton(R.string.lb_CANCEL,null).show();
					}
				});

		activeAdapter = new GalleryAdapter(this);
		aq.id(R.id.gridview_actives)
				.adapter(activeAdapter)
				.itemClicked(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						PhotoInfo tag = (PhotoInfo) view.getTag();
						// Taps are ignored until the group info has loaded, because the gallery
						// needs the group id.
						if (groupInfo == null) {
							return;
						}

						// 直接进入大图页面
						Intent it = new Intent(GroupDetailActivity.this,
								ImageGalleryViewActivity.class);
						// Passes every photo loaded so far, the tapped position, the page size and
						// mode 1, so the gallery can open at the tapped photo and continue paging
						// for this group.
						ArrayList<PhotoInfo> photodata = new ArrayList<PhotoInfo>();
						photodata.addAll(activeAdapter.getItems());
						it.putParcelableArrayListExtra("photodata", photodata);
						it.putExtra("position", position);
						it.putExtra("pagesize", PAGE_SIZE);
						it.putExtra("mode", 1);
						it.putExtra("id", groupInfo.getGroupid());
						startActivity(it);
					}
				});

		/** 初始化聊天界面 */
		initChatTab();

		// The local cache comes first. The server is asked only when nothing is stored for this
		// group.
		List<GroupChatEntity> msgs = loadInitChatData();
		if (msgs.size() > 0) {// 如果本地已保存
			chatList.addAll(msgs);
			chatAdapter.notifyDataSetChanged();
		} else { // 第一次加载，需要直接更新
			queryGroupMessage(Constants.REQ_MODE_REFRESH);
		}

		// Starts the group-info, member and photo requests, whose replies fill the other tabs.
		getActivityInfo_2();

	}

	/**
	 * Opens the message store only for the duration of one query and closes it again before
	 * returning.
	 */
	private List<GroupChatEntity> loadInitChatData() {
		List<GroupChatEntity> ret;
		groupMsgAdapter.open();
		ret = groupMsgAdapter.queryGroupChatList(groupId);
		groupMsgAdapter.close();
		return ret;
	}

	/**
	 * Refresh sends msgid 0. Increase sends the id of the last row shown, so increase mode needs
	 * at least one message in chatList.
	 */
	protected void queryGroupMessage(int mode) {
		long msgid;
		msgQueryMode = mode;
		if (msgQueryMode == Constants.REQ_MODE_REFRESH) {// 刷新类型，取第一个
			msgid = 0;
		} else {// 加载更多，取最后一个
			msgid = chatList.get(chatList.size() - 1).getMsgid();
		}

		try {
			groupReq.queryGroupMessageList(groupId, msgid, msgPageCount,
					mHandler);
		} catch (NetworkException e) {
			// On a network failure, the pull-to-refresh or load-more indicator that started this
			// query is ended, so it does not stay spinning.
			Log.e("cn.altanor", "error when query", e);

			if (msgQueryMode == Constants.REQ_MODE_REFRESH) {
				chatRefresh.endUpdate();
			} else {
				chatListView.notifyLoadComplete();
			}
			UIHelper.showToast(GroupDetailActivity.this, R.string.network_disabled);
		}
	}

	/*
	 * 在窗口的界面上按下的是那个键的判断
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果是返回事件
		boolean ret = false;
		// Back first closes the expression panel when it is visible or the soft keyboard is
		// showing, and consumes the key. Otherwise the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (expressionlayout.getVisibility() == View.VISIBLE
					|| isImeShow()) {
				expressionlayout.setVisibility(View.GONE);
				ret = true;
			}
		}
		if (!ret) {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void initChatTab() {
		contentEditText = (EditText) findViewById(R.id.et_content);
		sendSwitchButton = (Button) findViewById(R.id.btn_send_or_switch);

		// Pulling the chat list calls this activity's onUpdate. The activity's own onLoadmore
		// serves the member list, so chat gets a separate handle.
		chatRefresh = (PullToRefresh) aq.id(R.id.chatListWrap).getView();
		chatRefresh.setUpdateHandle(this);
		chatListView = (LoadMoreListView) findViewById(R.id.chatListview);
		chatListView.setLoadmoreHandle(new LoadMoreListView.LoadmoreHandle() {
			@Override
			public void onLoadmore() {
				// Once a short page has been seen, load-more only shows a toast and ends the
				// indicator without another request.
				if (allMsgLoaded) {
					Toast.makeText(
							GroupDetailActivity.this,
							getString(R.string.msg_no_more_records),
							Toast.LENGTH_SHORT).show();
					chatListView.notifyLoadComplete();
				} else {
					queryGroupMessage(Constants.REQ_MODE_INCREASE);
				}
			}
		});

		expressionlayout = findViewById(R.id.expressionlayout);

		// The list is created here and shared with chatAdapter. The list reply in mHandler changes
		// this same object.
		chatList = new ArrayList<GroupChatEntity>();
		chatAdapter = new GroupChatAdapter(this, chatList);
		chatListView.setAdapter(chatAdapter);
		if (chatList.size() > 0) {
			chatListView.setSelection(chatList.size() - 1);
		}
		sendSwitchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Non-empty text is sent as type 0. The field is cleared as soon as the send
				// thread starts, not after the server replies.
				if (!contentEditText.getText().toString().equals("")) {
					// 整合数据
					send(0, contentEditText.getText().toString());
					contentEditText.setText("");
				} else {
					Toast.makeText(GroupDetailActivity.this, "Content is empty",
							Toast.LENGTH_SHORT).show();
				}
			}

		});
		contentEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (expressionlayout.getVisibility() == View.VISIBLE) {
					expressionlayout.setVisibility(View.GONE);
				}
			}
		});
		Button btExpress = (Button) findViewById(R.id.btn_add_expression);
		btExpress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before the panel is shown, so the two do not cover the
				// chat at the same time. A second tap just hides the panel.
				if (expressionlayout.getVisibility() == View.GONE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// 隐藏输入法
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					expressionlayout.setVisibility(View.VISIBLE);
				} else {
					expressionlayout.setVisibility(View.GONE);
				}
			}
		});
		GridView expressiongrid = (GridView) findViewById(R.id.expressiongrid);

		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

		// One grid cell per expression image resource. The "image" key is bound to
		// R.id.expressimage in each cell.
		int[] imageIds = ExpressionUtil.getExpressionImageResIds();

		for (int i = 0; i < imageIds.length; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", imageIds[i]);
			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.expression_cell,

				new String[] { "image" }, new int[] { R.id.expressimage });
		expressiongrid.setAdapter(simpleAdapter);
		expressiongrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				int[] imageIds = ExpressionUtil.getExpressionImageResIds();
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						imageIds[position % imageIds.length]);
				ImageSpan imageSpan = new ImageSpan(GroupDetailActivity.this,
						bitmap);
				// Builds a text token for the picked expression and covers all of it with the
				// image span. Position 0 gives "f:n1", with leng 1 and a span over 0..4. Position
				// 9 gives "f:n10", with leng 2 and a span over 0..5.
				String str = "f:n" + (position + 1);
				SpannableString spannableString = new SpannableString(str);
				int leng = position > 8 ? 2 : 1;
				spannableString.setSpan(imageSpan, 0, leng + "f:n".length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentEditText.append(spannableString);
			}
		});

		Button delExpress = (Button) findViewById(R.id.btexpressiondel);
		delExpress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Deletes the trailing expression as a whole when an image span ends exactly at
				// the end of the text, otherwise one character. With text "hi" followed by
				// "f:n12", all 5 token characters go. With "hi" alone, only "i" goes.
				int len = contentEditText.getText().length();
				if (len == 0)
					return;
				boolean isSpan = false;
				ImageSpan[] spans = contentEditText.getText().getSpans(0, len,
						ImageSpan.class);
				if (spans != null && spans.length > 0) {
					ImageSpan lastSpan = spans[spans.length - 1];
					int index = contentEditText.getText()
							.getSpanEnd(lastSpan);
					if (index == len) {
						isSpan = true;
					}
				}
				if (isSpan) {
					int spanStart = contentEditText.getText()
							.getSpanStart(spans[spans.length - 1]);
					contentEditText.getText().delete(spanStart, len);
				} else {
					contentEditText.getText().delete(len - 1, len);
				}
			}
		});
	}

	/**
	 * 向服务器发送消息
	 * 
	 * @param type
	 *            消息类型
	 * @param content
	 *            内容
	 */
	protected void send(final int type, final String content) {
		// Declared final so the background thread can read it for the voice branch.
		final GroupChatEntity chatEntity = new GroupChatEntity();
		chatEntity.setType(type);
		chatEntity.setContent(content);

		// 发送到服务器
		new Thread(new Runnable() {
			public void run() {
				Date createDt = new Date();
				GroupMessage msg = new GroupMessage();
				msg.setUserid(SysInfo.getUserid());
				msg.setGroupid(groupId);
				msg.setContent(content);
				msg.setType(type);
				// The time is set in milliseconds from Date.getTime.
				msg.setTime(createDt.getTime());

				String newContent = content;
				try {
					Map<String, String> param = new HashMap<String, String>();
					// For voice, the file is uploaded first. The local file is then renamed to the
					// uuid the server returns, and the old uuid in the content is replaced with
					// the new one.
					if (type == 1) {// 语音
						InputStream bs = new FileInputStream(new File(
								chatEntity.getVoiceFilePath()));
						String uuid = wsReq.uploadMsgVoice(bs).getString("uuid");
						FileUtility.renameFile(chatEntity.getVoiceFilePath(),
								FileUtility.getLocalMsgVoicePath()
										+ File.separator + uuid);
						newContent = content.replace(
								chatEntity.getVoiceUuid(), uuid);
					}
					msg.setContent(newContent);
					groupReq.sendGroupMessage(msg, mHandler);
				} catch (Exception e) {
					e.printStackTrace();
					Message errMsg = mHandler
							.obtainMessage(INNER_MSG_SEND_ERROR);
					mHandler.sendMessage(errMsg);
				}
			}
		}).start();
	}

	private void initMemberUI() {
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupDetailActivity.this.finish();
			}
		});
		aq.id(R.id.group_acting_content).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the activity screen only for an activity whose pay value is 0. A null
				// admin name is passed as an empty string.
				if (actInfo != null && actInfo.getPay() == 0) {
					Intent intent = new Intent(v.getContext(),
							GroupActivityActivity.class);
					intent.putExtra("activityid", actInfo.getActivityid());
					intent.putExtra("intro", actInfo.getIntro());
					intent.putExtra("adminid", groupInfo.getAdminId());
					intent.putExtra(
							"adminname",
							(groupInfo.getAdminName() == null) ? "" : groupInfo
									.getAdminName());
					v.getContext().startActivity(intent);
				}
			}
		});
	}

	/**
	 * A NetworkException from any call skips the requests after it, so a failed group-info request
	 * also leaves members and photos unrequested.
	 */
	private void getActivityInfo_2() {
		try {
			groupReq.getGroupInfo(groupId, mHandler);
			groupReq.queryGroupUserList(groupId, page, mHandler);
			groupReq.queryGroupPhotoList(groupId, photoPage, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	private void queryMembers() {
		try {
			groupReq.queryGroupUserList(groupId, page, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	/**
	 * With isFirst false, the page number is advanced before the request, so each call fetches the
	 * next page.
	 */
	private void queryPhotos(boolean isFirst) {
		try {
			if (!isFirst) {
				photoPage.setPage(photoPage.getPage() + 1);
			}
			groupReq.queryGroupPhotoList(groupId, photoPage, mHandler);
		} catch (NetworkException e) {
			// Resetting the flag lets the next draw of the last photo try again.
			photoLoading = false;
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	/**
	 * Each tab's content is an existing view from the layout. The radio group switches tabs by
	 * tag, not by index, so the order here does not matter.
	 */
	private void setupIntent() {
		TabHost.TabSpec tabSpec1 = this.tabHost.newTabSpec(INTRODUCE)
				.setIndicator(INTRODUCE).setContent(R.id.wp_intru);
		tabHost.addTab(tabSpec1);

		TabHost.TabSpec tabSpec2 = this.tabHost.newTabSpec(MEMBERS)
				.setIndicator(MEMBERS).setContent(R.id.group_user_list);
		tabHost.addTab(tabSpec2);

		TabHost.TabSpec tabSpec3 = this.tabHost.newTabSpec(CHAT).setIndicator(CHAT)
				.setContent(R.id.group_chat_wrap);
		tabHost.addTab(tabSpec3);

		TabHost.TabSpec tabSpec4 = this.tabHost.newTabSpec(ACTIVES)
				.setIndicator(ACTIVES).setContent(R.id.gridview_actives);
		tabHost.addTab(tabSpec4);
	}

	@Override
	public void onLoadmore() {
		// Advances the member page before querying, so the first load-more asks for page 2.
		if (isLoadAll) {
			Toast.makeText(this, getString(R.string.msg_no_more_records),
					Toast.LENGTH_SHORT).show();
			memberListview.notifyLoadComplete();
		} else {
			page.setPage(page.getPage() + 1);
			queryMembers();
		}

	}

	@Override
	public void onUpdate(Location loc) {

	}

	@Override
	public void onUpdate() {
		// Pull-to-refresh always reloads from message id 0 and replaces the chat list.
		queryGroupMessage(Constants.REQ_MODE_REFRESH);
	}

	@Override
	public void onCancel() {

	}

	/**
	 * Keeps its own photo list filled page by page from the photo replies. getItem returns null,
	 * so clicks read the photo from the row tag or from getItems.
	 */
	private class GalleryAdapter extends BaseAdapter {
		ArrayList<PhotoInfo> mItems = new ArrayList<PhotoInfo>();
		private Context mContext;

		public GalleryAdapter(Context c) {
			mContext = c;
		}

		public void resetItems(List<PhotoInfo> items) {
			mItems.clear();
			mItems.addAll(items);
		}

		public ArrayList<PhotoInfo> getItems() {
			return mItems;
		}

		public void addItem(PhotoInfo item) {
			mItems.add(item);
		}

		public void updateDisplay() {
			notifyDataSetChanged();
		}

		public void clear() {
			mItems.clear();
		}

		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.gallery_item, null);
			}

			ImageView v = (ImageView) convertView.findViewById(R.id.small_photo);
			PhotoInfo photoInfo = mItems.get(position);
			String imgUrl = FileUtility.getFileURL(photoInfo.getSmall(), 2);
			Bitmap placeholder = aq.getCachedImage(R.drawable.image_ph);
			if (aq.shouldDelay(position, v, parent, imgUrl)) {
				aq.id(v).image(placeholder, 1);
			} else {
				aq.id(v).image(imgUrl, false, true, 0, 0, placeholder, 0, 1);
			}
			// The photo tag is read back by the grid's item click.
			convertView.setTag(photoInfo);

			// 滚动到最后一张时加载下一页
			if (position == mItems.size() - 1 && !allPhotoLoaded && !photoLoading) {
				photoLoading = true;
				queryPhotos(false);
			}
			return convertView;
		}
	}

	/**
	 * Binds each member row from its UserInfo and tags the row with it for the item click.
	 */
	private class UserListAdapter extends ArrayAdapter<UserInfo> {

		private int resourceId;

		public UserListAdapter(Context context, int textViewResourceId,
				List<UserInfo> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.activity_near_list_item, null);// 创建view
			}

			AQuery aq = new AQuery(convertView);
			UserInfo userInfo = getItem(position);
			// A blank head path falls back to a default image chosen by sex, with 0 giving the
			// female image and any other value the male one.
			if (StringUtility.isBlank(userInfo.getShead())) {
				ImageUtils.setHeadImage(aq.id(R.id.near_item_head)
						.getImageView(),
						(userInfo.getSex() == 0) ? R.drawable.head_female
								: R.drawable.head_male);
			} else {
				FileUtility.getFileURL(userInfo.getShead(), 2);
			}
			aq.id(R.id.near_item_name).text(userInfo.getUsername());
			aq.id(R.id.near_item_distance).gone();
			// Age is written only when a birthday is present.
			if (StringUtility.isNotBlank(userInfo.getBirthday())) {
				aq.id(R.id.near_item_age).text(
						String.valueOf(UserHelper.getAge(userInfo
								.getBirthday())));
			}
			aq.id(R.id.near_item_sign).text(userInfo.getSign());

			convertView.setTag(userInfo);
			return convertView;
		}
	}

	/**
	 * 聊天室数据适配器
	 */
	private class GroupChatAdapter extends BaseAdapter {

		private Context context = null;
		private List<GroupChatEntity> chatList = null;
		private LayoutInflater inflater = null;

		private int COME_MSG_TXT = 0;// 接收文本形消息
		private int COME_MSG_VOICE = 1;// 接收语音消息

		/**
		 * 构造方法
		 */
		public GroupChatAdapter(Context context, List<GroupChatEntity> chatList) {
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

		/**
		 * Type 0 maps to the text view type and type 1 to voice.
		 */
		public int getItemViewType(int position) {
			GroupChatEntity entity = chatList.get(position);
			return entity.getType() == 0 ? COME_MSG_TXT : (entity.getType() == 1 ? COME_MSG_VOICE
					: -1);
		}

		@Override
		public int getViewTypeCount() {

			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final GroupChatEntity groupChatEntity = chatList.get(position);

			ChatHolder chatHolder = null;
			if (convertView == null) {
				chatHolder = new ChatHolder();
				convertView = inflater.inflate(R.layout.group_chat_item, null);
				chatHolder.userImageView = (ImageView) convertView
						.findViewById(R.id.iv_user_image);
				chatHolder.nameTextView = (TextView) convertView
						.findViewById(R.id.iv_user_name);
				chatHolder.timeTextView = (TextView) convertView
						.findViewById(R.id.tv_time);
				chatHolder.contentTextView = (View) convertView
						.findViewById(R.id.iv_msg_context);

				// The listener is set once per inflated row and reads the message from the tag
				// when clicked, so a recycled row replies to the message it currently shows. It
				// fills the input with the reply label and the sender's name, and puts the cursor
				// at the end.
				chatHolder.contentTextView
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								GroupChatEntity groupChatEntity = (GroupChatEntity) v
										.getTag();
								String preContext = getString(R.string.lb_replay);
								preContext += (" " + groupChatEntity
										.getUsername() + "：\n");
								contentEditText.setText(preContext);
								contentEditText.setSelection(preContext.length());
							}
						});

				convertView.setTag(chatHolder);
			} else {
				chatHolder = (ChatHolder) convertView.getTag();
			}
			if (StringUtility.isBlank(groupChatEntity.getShead())) {
				ImageUtils.setHeadImage(chatHolder.userImageView,
						(R.drawable.head_female));
			} else {
				FileUtility.getFileURL(groupChatEntity.getShead(), 2);
			}

			setContentToView(chatHolder, chatList.get(position));

			return convertView;
		}

		/**
		 * 设置聊天内容的显示
		 * 
		 * @param chatHolder
		 * @param groupChatEntity
		 */
		private void setContentToView(ChatHolder chatHolder,
				GroupChatEntity groupChatEntity) {

			chatHolder.nameTextView.setText(groupChatEntity.getUsername());
			if (groupChatEntity.getType() == 0) {
				TextView v = ((TextView) chatHolder.contentTextView);

				v.setTag(groupChatEntity);
				// The pattern matches the tokens f:n1 through f:n63, the same form the expression
				// picker inserts, so they are shown as images.
				v.setText(ExpressionUtil.getExpressionString(context,
						groupChatEntity.getContent(),
						"f:n(6[0-3]|[1-5][0-9]|[1-9])"));
				v.forceLayout();
			} else if (groupChatEntity.getType() == 1) {
				// A voice row inflates the same layout, so its content text view shows the
				// duration, as seconds followed by a quote mark.
				TextView txtView = (TextView) chatHolder.contentTextView;
				txtView.setText(groupChatEntity.getVoiceLenth() + "\"");

			}

			chatHolder.contentTextView.setTag(groupChatEntity);
			// The stored time is multiplied by 1000, so it is read as seconds before formatting as
			// month-day and hour:minute.
			CharSequence sDate = DateUtility.format(new Date(
					groupChatEntity.getTime() * 1000L), "MM-dd HH:mm");
			chatHolder.timeTextView.setText(sDate);
		}

		/**
		 * Caches the row's views so recycled rows skip findViewById.
		 */
		private class ChatHolder {
			private ImageView userImageView;
			private TextView nameTextView;
			private TextView timeTextView;
			private ImageView statusImageView;
			private View contentTextView;
			private ProgressBar progressBar;

		}

	}
}
