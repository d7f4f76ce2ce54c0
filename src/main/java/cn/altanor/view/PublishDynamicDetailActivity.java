/*
 * Shows one posted dynamic with its praises and comments, and lets the viewer praise it, comment
 * or reply, delete comments, and delete the dynamic when they are its author. onCreate loads the
 * cached dynamic and the logged-in user from local adapters, then getDynamicInfo sends three
 * network requests whose results arrive in mHandler, keyed by msg.what. The handler draws the
 * header through updateUIHeadView, fills mReplyList and mPraiseList behind ReplayAdapter and
 * GridAdapter, and writes successful changes into the local DB adapters, each opened and closed
 * around its call. Outgoing actions record their kind in mOprateFlag, and a reply target in
 * mReplyInfoEntity. The handler reads the flag to apply a result, then resets it to 0 after every
 * message.
 */
package cn.altanor.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Pagination;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.DateUtility;
import cn.altanor.common.util.ExpressionUtil;
import cn.altanor.common.util.FileUtility;
import cn.altanor.common.util.ImageLoaderUtil;
import cn.altanor.common.util.LocationUtility;
import cn.altanor.common.util.StringUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.common.util.UserHelper;
import cn.altanor.db.DynamicListAdapter;
import cn.altanor.db.DynamicReplyAdapter;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.entity.DynamicInfo;
import cn.altanor.entity.ReplyInfoEntity;
import cn.altanor.entity.UserInfo;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.common.NetworkHelper;
import cn.altanor.net.request.RecommAndDynamicRequest;
import cn.altanor.view.myview.UserSpaceActivity;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishDynamicDetailActivity extends BaseActivity {
	/**
	 * Log tag used by the Log.i calls in onCreate, updateUIHeadView and praiseDynamicInfo.
	 */
	private final String Tag = "PublishDynamicDetailActivity";
	// 请求的reques
	private RecommAndDynamicRequest mRecAndDynReq = (RecommAndDynamicRequest) ApplicationContext
			.getBean("reommAndDynaRequest");
	// 动态信息
	private DynamicInfo mDynamicInfo = null;
	private UserInfo userInfo = null;
	// 动态列表适配器
	private DynamicListAdapter mDynamicListAdapter;
	// 动态评论的适配器
	private DynamicReplyAdapter mDynamicReplyAdapter;
	// 当前用户的适配器
	private UserInfoAdapter mUserInfoAdapter;
	// 要回复对象
	private ReplyInfoEntity mReplyInfoEntity = null;
	// 当前登录用户信息
	private UserInfo mUserInfo = null;
	// 评论 很多人赞
	private Pagination mCommPagination = new Pagination(1000, 1);
	/**
	 * Both paginations feed getPage() and getCount() into the comment and praise list requests in
	 * getDynamicInfo.
	 */
	private Pagination mPraisePagination = new Pagination(2000, 1);
	// 动态的赞，回复，取消赞，取消动态的操作标记
	private int mOprateFlag = 0;
	/**
	 * Values stored in mOprateFlag. 0 means no pending action, and mHandler restores 0 at the end
	 * of each message.
	 */
	private final int PRAISE_OPRATION = 1;
	private final int REPLY_OPRATION = 2;
	private final int DELETE_PRAISE_OPRATION = 3;
	private final int DELETE_REPLY_OPRATION = 4;
	// 评论list
	private List<ReplyInfoEntity> mReplyList;
	/**
	 * Backs GridAdapter by reference. The handler appends the server's praises and the viewer's
	 * own new praise to it.
	 */
	private List<ReplyInfoEntity> mPraiseList;
	private ListView mReplyListView;
	private View mListViewheadVW;
	/**
	 * Wraps the same mReplyList object, so sorting or editing mReplyList and then calling
	 * notifyDataSetChanged redraws the rows.
	 */
	private ReplayAdapter mReplyAdapter;
	// 频幕宽
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	// 是否已经加载完成
	private boolean isLoaded = false;
	private GridView mPraiseGV;
	private GridAdapter mGridAdapter;
	private long minfoid;
	/**
	 * Author of the dynamic, taken from the intent. It decides whether the delete button shows and
	 * whose avatar taps open a user space.
	 */
	private long muserid;
	private String musername;
	/**
	 * Text of the last sent comment, kept so the handler can build the local reply entity once the
	 * server confirms it.
	 */
	private String mSendContent;
	private View praiseView;
	private boolean mIsOpenSoftInput;
	/**
	 * When true, tapping any other user's avatar opens their space. When false, the dynamic's
	 * author is excluded from this.
	 */
	private boolean isEnterSpace;

	/**
	 * Opens UserSpaceActivity for the given user, passing isClub as false.
	 */
	private void gotoUserSpace(long userid) {
		Intent intent = new Intent(PublishDynamicDetailActivity.this,
				UserSpaceActivity.class);
		intent.putExtra("userid", userid);
		intent.putExtra("isClub", false);
		startActivity(intent);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_dynamic_detail);
		mScreenWidth = UIHelper.getScreenWidth(this);
		mScreenHeight = UIHelper.getScreenHeight(this);
		mDynamicListAdapter = new DynamicListAdapter(this);
		mDynamicReplyAdapter = new DynamicReplyAdapter(this);
		mUserInfoAdapter = new UserInfoAdapter(this);
		mUserInfoAdapter.open();
		// The logged-in user's name, head and sex are copied into reply entities built locally
		// after a praise or comment succeeds.
		mUserInfo = mUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		mUserInfoAdapter.close();
		
		Intent intent = getIntent();
		minfoid = intent.getLongExtra("infoid", 0l);
		muserid = intent.getLongExtra("userid", 0l);
		// A missing username becomes "" so the string can be passed on to initReplyUI.
		musername = intent.getStringExtra("username") == null ? ""
				: intent.getStringExtra("username");
		mIsOpenSoftInput = intent.getBooleanExtra("isOpenSoftInput", false);
		isEnterSpace = intent.getBooleanExtra("isEnterSpace", false);
		Log.i(Tag, "infoid = " + minfoid);
		Log.i(Tag, "muserid = " + muserid);
		Log.i(Tag, "musername = " + musername);
		Log.i(Tag, "mIsOpenSoftInput = " + mIsOpenSoftInput);
		// 返回
		AQuery aqPublishDetail = (AQuery) aq.id(R.id.view_head_back);
		aqPublishDetail.clicked(mDynamicInfoClickListener);
		mReplyList = new ArrayList<ReplyInfoEntity>();
		mReplyListView = (ListView) this.findViewById(R.id.replylistview);
		mReplyListView.setOnItemLongClickListener(mReplyItemLongClickListener);
		mReplyListView.setOnItemClickListener(mItemReplyClickListener);
		mListViewheadVW = LayoutInflater.from(this).inflate(
				R.layout.activity_home_dynamic_detail_item, null);

		// The dynamic itself is the list's header row. It is added before setAdapter because older
		// ListView versions reject addHeaderView once an adapter is set.
		mReplyListView.addHeaderView(mListViewheadVW);
		mReplyAdapter = new ReplayAdapter(this,
				R.layout.activity_dynamic_detail_item, mReplyList);
		mReplyListView.setAdapter(mReplyAdapter);

		mListViewheadVW.findViewById(R.id.praise_rela).setVisibility(
				View.VISIBLE);
		// The praise strip becomes visible when a non-empty praise list arrives or the viewer's
		// own praise succeeds.
		praiseView = (View) mListViewheadVW.findViewById(R.id.praise_list);
		mPraiseList = new ArrayList<ReplyInfoEntity>();
		mGridAdapter = new GridAdapter(this, 0, mPraiseList);
		mPraiseGV = (GridView) mListViewheadVW.findViewById(R.id.grid_praise);
		mPraiseGV.setAdapter(mGridAdapter);

		mDynamicListAdapter.open();
		// The cached copy is not drawn here; the header is drawn only from the server result in
		// mHandler, which replaces this object. If nothing is cached this stays null, and the null
		// checks in the praise, gallery and delete paths cover that.
		mDynamicInfo = mDynamicListAdapter.getDynamicInfoByInfoid(minfoid);
		mDynamicListAdapter.close();

		getDynamicInfo();
		// Opens the comment dialog at once when the caller asks for it. Target 0 means a comment
		// on the dynamic, not a reply to a person.
		if (mIsOpenSoftInput) {
			initReplyUI(musername, 0);
		}

		// Only the author sees the delete button. INVISIBLE keeps its space in the layout.
		if (muserid != SysInfo.getUserid()) {
			mListViewheadVW.findViewById(R.id.bt_delete_dynamic)
					.setVisibility(View.INVISIBLE);
		}
		else {
			mListViewheadVW.findViewById(R.id.bt_delete_dynamic)
			.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends three independent requests whose results return to mHandler as separate messages. A
	 * NetworkException from an earlier call skips the later calls and shows a single toast.
	 */
	private void getDynamicInfo() {
		try {
			mRecAndDynReq.getDynamicInfo(minfoid, 15, mHandler);
			mRecAndDynReq.queryCommentReplyList(minfoid,
					mCommPagination.getPage(), mCommPagination.getCount(),
					mHandler);
			mRecAndDynReq.queryPraiseReplyList(minfoid,
					mPraisePagination.getPage(), mPraisePagination.getCount(),
					mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(PublishDynamicDetailActivity.this,
					R.string.network_disabled);
		}
	}

	/**
	 * Called after the first load and after each praise, comment or deletion, to redraw counts and
	 * icons. A null dynamic is ignored.
	 */
	private void updateUIHeadView(DynamicInfo dynInfo) {
		if (dynInfo != null) {
			AQuery aq = new AQuery(mListViewheadVW);
			Location loc = SysInfo.getLastLocation();

			// Distance from the last known location to the dynamic's coordinates. Both points are
			// passed longitude first.
			double dis = LocationUtility.getDistanceBetweenTwoPoint(loc
					.getLongitude(), loc.getLatitude(), dynInfo.getLng(),
					dynInfo.getLat());
			String distance = LocationUtility.formatDistance(dis);
			aq.id(R.id.user_location).text(distance);

			// The avatar is clickable only when the dynamic has a non-blank head path.
			if (!StringUtility.isBlank(dynInfo.getShead())) {
				String imageUrl = FileUtility.getFileURL(dynInfo.getShead(),
						2);
				aq.id(R.id.user_head).clicked(mDynamicInfoClickListener);
				ImageLoaderUtil.loadImageWithRound(aq.id(R.id.user_head)
						.getImageView(), dynInfo.getSex(), imageUrl);
			}

			// praiseid 0 means the viewer has not praised. Any other value is the id of their
			// praise reply, set when a praise succeeds.
			if (dynInfo.getPraiseid() == 0) {
				aq.id(R.id.praise_logo).image(
						R.drawable.dynanic_logo_like_normal);
			} else {
				aq.id(R.id.praise_logo).image(R.drawable.dynanic_logo_like_zan);
			}
			aq.id(R.id.user_name).text(
					UserHelper.unicode2UTF(dynInfo.getUsername()));
			String defineTime = DateUtility.getDefineTime(dynInfo.getTime());
			aq.id(R.id.user_time).text(defineTime);
			aq.id(R.id.btn_praise).clicked(mDynamicInfoClickListener);
			aq.id(R.id.btn_comment).clicked(mDynamicInfoClickListener);
			aq.id(R.id.bt_delete_dynamic).clicked(mDynamicInfoClickListener);
			String praiseCount = String.format(
					getString(R.string.lb_dynamic_praised), dynInfo.getPraise());

			// The whole praise section is hidden while the praise count is 0.
			if (dynInfo.getPraise() == 0) {
				mListViewheadVW.findViewById(R.id.praise_rela).setVisibility(
						View.GONE);
			} else {
				mListViewheadVW.findViewById(R.id.praise_rela).setVisibility(
						View.VISIBLE);
			}

			// Counts above 10000 replace the formatted label with the literal "9999+". For
			// example, 12000 shows "9999+".
			if (dynInfo.getPraise() > 10000) {
				praiseCount = "9999+";
			}

			aq.id(R.id.praise_count).text(praiseCount);
			String commentCount = String.format(
					getString(R.string.lb_dynamic_comment), dynInfo
							.getComment());

			if (dynInfo.getComment() > 10000) {
				commentCount = "9999+";
			}

			aq.id(R.id.comment_count).text(commentCount);

			String resource = dynInfo.getResource();
			String content = dynInfo.getContent();
			// An empty resource means a text dynamic. Its content is rendered with emoticon codes
			// f:n1 to f:n63 turned into images. With a resource, the placeholder contents "图片" and
			// "更新头像" become localized labels, and other content is rendered like text.
			if (resource.equals("")) {
				aq.id(R.id.user_dynamic_content)
						.text(
								ExpressionUtil
										.getExpressionString(
												this,
												UserHelper.unicode2UTF(content),
												"f:n(6[0-3]|[1-5][0-9]|[1-9])"));
			} else if (content.equals("图片")) {
				aq.id(R.id.user_dynamic_content).text(
						getString(R.string.lb_photo_content));
			} else if (content.equals("更新头像")) {
				aq.id(R.id.user_dynamic_content).text(
						getString(R.string.lb_head_content));
			} else {
				aq.id(R.id.user_dynamic_content)
						.text(
								ExpressionUtil
										.getExpressionString(
												this,
												UserHelper.unicode2UTF(content),
												"f:n(6[0-3]|[1-5][0-9]|[1-9])"));
			}

			// Only the first big image is shown. The total number of images appears in parentheses
			// beside it.
			String[] urlList = dynInfo.getBigUrlList();
			if (urlList != null) {
				aq.id(R.id.dynamic_image).visible();
				aq.id(R.id.photos_count).text("(" + urlList.length + ")");
				ImageView imageView = aq.id(R.id.dynamic_image).getImageView();
				String resize = dynInfo.getRessize();
				if (resize != null) {
					// The resize string is split on "|". The code reads the first field as height
					// and the second as width. Without exactly two fields the image keeps its
					// layout size.
					String[] withAndHeight = resize.split("\\|");
					if (withAndHeight.length == 2) {
						Log.i(Tag, " mScreenWidth = " + mScreenWidth);
						float imageHeight = Integer.parseInt(withAndHeight[0]);
						float imageWidth = Integer.parseInt(withAndHeight[1]);
						int gap = UIHelper.dip2px(this, 10);
						int layoutWidth = mScreenWidth - gap * 2;

						// The width fills the screen minus a 10dp gap on each side, and the height
						// is scaled to match. For example, with 1080px width and a 30px gap,
						// layoutWidth is 1020; "600|800" gives scale 1.275 and height 765.
						float scaleX = layoutWidth / imageWidth;
						float layoutHeight = imageHeight * scaleX;

						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								layoutWidth, (int) layoutHeight);

						imageView.setLayoutParams(params);
					}
				}
				// Loaded after the layout params are set, so the image fills the scaled box.
				ImageLoaderUtil.loadImage(imageView, null, 0, new String[] {
						urlList[0]
				});

				aq.id(R.id.dynamic_image).clicked(mDynamicInfoClickListener);
				aq.id(R.id.btn_photoCount).clicked(mDynamicInfoClickListener);
			} else {
				aq.id(R.id.dynamic_image).gone();
				aq.id(R.id.photos_count).text("(0)");
			}
		}
	}

	/**
	 * 跳转到相册大图页面
	 */
	private void gotoGalleryViewActivty() {
		if (mDynamicInfo != null) {

			// Copies every big URL into an ArrayList, because putStringArrayListExtra takes an
			// ArrayList. The gallery receives it under "photolist".
			String[] photoArray = mDynamicInfo.getBigUrlList();
			ArrayList<String> photoList;
			photoList = new ArrayList<String>();
			for (int i = 0; i < photoArray.length; i++) {
				photoList.add(photoArray[i]);
			}
			Intent intent = new Intent(this, DynamicGalleryViewActivity.class);

			intent.putStringArrayListExtra("photolist", photoList);

			startActivity(intent);
		}

	}

	/**
	 * 回复评论UI
	 * 
	 * @param username
	 */
	private void initReplyUI(String username, final long userid) {
		// Builds a new bottom dialog on each call. userid is sent as the target of the comment,
		// with 0 meaning the dynamic itself.
		final Dialog dlg = new Dialog(this, R.style.MMTheme_DataReply);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		View replyView = (View) inflater.inflate(R.layout.view_reply, null);
		// The oversized minimum width makes the content ask for the widest size the dialog window
		// allows.
		replyView.setMinimumWidth(10000);

		final EditText replyInfoEditText = (EditText) replyView
				.findViewById(R.id.user_reply);
		// 设置编辑长度
		replyInfoEditText
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(300) });
		ImageView btn_add_expression = (ImageView) replyView
				.findViewById(R.id.btn_add_expression);
		TextView btn_send_reply = (TextView) replyView
				.findViewById(R.id.btn_send_reply);
		final LinearLayout expressionlayout = (LinearLayout) replyView
				.findViewById(R.id.expressionlayout);
		GridView expressiongrid = (GridView) replyView
				.findViewById(R.id.expressiongrid);
		replyInfoEditText.setHint(R.string.lb_dynamic_commit_hint);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// One map per emoticon drawable, under the key "image", bound to expressimage in each grid
		// cell.
		int[] imageIds = ExpressionUtil.getExpressionImageResIds();
		for (int i = 0; i < imageIds.length; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", imageIds[i]);
			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.expression_cell, new String[] { "image" },
				new int[] { R.id.expressimage });
		expressiongrid.setAdapter(simpleAdapter);

		expressiongrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int[] imageIds = ExpressionUtil.getExpressionImageResIds();
				Bitmap bitmap = BitmapFactory
						.decodeResource(getResources(), imageIds[position
								% imageIds.length]);
				ImageSpan imageSpan = new ImageSpan(
						PublishDynamicDetailActivity.this, bitmap);
				// Cell p inserts the code "f:n" + (p+1). Position 0 gives "f:n1" (4 chars, leng 1)
				// and position 9 gives "f:n10" (5 chars, leng 2). The span covers the whole code,
				// so the image hides it while the code stays in the sent text.
				String str = "f:n"+(position+1);

				SpannableString spannableString = new SpannableString(str);
				int leng = 1;
				if(position > 8){
					leng = 2;
				}
				
				spannableString.setSpan(imageSpan, 0, leng + 3,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				replyInfoEditText.append(spannableString);
			}

		});
		
		Button delExpress = (Button)replyView.findViewById(R.id.btexpressiondel);
		
		delExpress.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View view){
				// Backspace for the emoticon panel. If the last ImageSpan ends exactly at the end
				// of the text, the whole code is removed, otherwise one character. For example,
				// "hi" plus f:n12 spans 2..7 with len 7, so 2..7 is deleted.
				int len = replyInfoEditText.getText().length();
				if (len == 0) {
					return;
				}
				boolean lastIsSpan = false;
				ImageSpan[] spans = replyInfoEditText.getText().getSpans(0,
						len, ImageSpan.class);
				if (spans != null && spans.length > 0) {
					ImageSpan lastSpan = spans[spans.length - 1];
					int i = replyInfoEditText.getText().getSpanEnd(lastSpan);
					if (i == len) {
						lastIsSpan = true;
					}
				}

				// 仅删除经测试仅显示了图片的图片Span标签
				if (lastIsSpan) {
					int spanStart = replyInfoEditText.getText().getSpanStart(
							spans[spans.length - 1]);
					replyInfoEditText.getText().delete(spanStart, len);
				} else {
					replyInfoEditText.getText().delete(len - 1, len);
				}
			}
			
		});

		btn_add_expression.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The panel appears after a 400 ms delay but hides at once.
				if (expressionlayout.getVisibility() == View.GONE) {
					expressionlayout.postDelayed(new Runnable() {

						@Override
						public void run() {
							expressionlayout.setVisibility(View.VISIBLE);
						}
					}, 400);
				} else {
					expressionlayout.setVisibility(View.GONE);
				}
			}
		});
		Window w = dlg.getWindow();
		// The keyboard is forced open with the dialog. The window sits at the bottom, dims what is
		// behind to 0.2, and is cancelled by an outside touch.
		w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.dimAmount = 0.2f;
		w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(replyView);
		dlg.show();

		// 设置宽度为屏幕
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		lp.width = display.getWidth(); // 设置宽度        
		dlg.getWindow().setAttributes(lp);

		btn_send_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Trimmed empty text clears the field and asks for a comment without sending.
				// Otherwise the dialog closes and a type 1 reply is sent, then the flag and
				// mSendContent are stored for the handler.
				String sendContent = replyInfoEditText.getText().toString()
						.trim();
				if (sendContent.equals("") || sendContent == null) {
					replyInfoEditText.setText("");

					UIHelper.showToast(PublishDynamicDetailActivity.this, "评论一下吧");

				} else {
					try {

						
						if(dlg.isShowing()){
							dlg.cancel();
						}

						mRecAndDynReq.sendDynamicReply(minfoid, userid, 1,
								sendContent, mHandler);
						mOprateFlag = REPLY_OPRATION;
						mSendContent = sendContent;
					} catch (NetworkException e) {
						UIHelper.showToast(
								PublishDynamicDetailActivity.this,
								R.string.network_disabled);
					}
				}
			}
		});
	}

	/**
	 * 回复动态信息
	 */
	private void replyDynamicInfo(String username, long userid) {
		// Opens the dialog for a comment on the dynamic (userid 0) or a reply to another user.
		// Replying to one's own comment does nothing.
		if (userid == 0) {
			initReplyUI(username, userid);
		} else if (userid != SysInfo.getUserid()) {
			initReplyUI(username, userid);
		}

	}

	/**
	 * 点赞
	 */
	private void praiseDynamicInfo() {
		// A praise is sent as a reply of type 0 with empty content, addressed to the author. The
		// flag is set only after the send call returns without an exception.
		if (mDynamicInfo != null) {
			try {
				Log.i(Tag, " PRAISE_OPRATION --- 0 ");
				mRecAndDynReq.sendDynamicReply(mDynamicInfo.getInfoid(),
						mDynamicInfo.getUserid(), 0, "", mHandler);
				mOprateFlag = PRAISE_OPRATION;
				Log.i(Tag, " PRAISE_OPRATION --- 1 ");
			} catch (NetworkException e) {
				UIHelper.showToast(PublishDynamicDetailActivity.this,
						R.string.network_disabled);
			}
		}
	}

	/**
	 * 删除动态
	 */
	private void deleteDynamicInfo() {
		// Only the OK button sends the delete request. The result arrives in mHandler, which
		// clears local data and closes the screen.
		new AlertDialog.Builder(PublishDynamicDetailActivity.this).setIcon(0)
				.setTitle(R.string.delete_dynamic_dialog_title).setMessage(
						R.string.delete_dynamic_dialog_message).setPositiveButton(
						R.string.lb_OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								if (mDynamicInfo != null) {
									try {
										mRecAndDynReq.deleteDynamicInfo(
												mDynamicInfo.getInfoid(), mHandler);
									} catch (NetworkException e) {
										UIHelper.showToast(
												PublishDynamicDetailActivity.this,
												R.string.network_disabled);
									}
								}
							}
						}).setNegativeButton(R.string.lb_CANCEL, null).create().show();

	}

	/**
	 * 获取本地动态的praiseid
	 * 
	 * @param infoid
	 * @return
	 */
	private int getPraiseid(long infoid) {
		// Returns the cached praiseid: 0 when cached but not praised, -1 when the dynamic is not
		// cached at all.
		mDynamicListAdapter.open();
		DynamicInfo dynamicInfo = mDynamicListAdapter
				.getDynamicInfoByInfoid(infoid);
		mDynamicListAdapter.close();
		if (dynamicInfo != null) {
			return dynamicInfo.getPraiseid();
		} else {
			return -1;
		}
	}

	private AdapterView.OnItemLongClickListener mReplyItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View v, int arg2,
				long arg3) {

			// Rows carry their ReplyInfoEntity as tag, set in ReplayAdapter.getView. A view
			// without that tag yields null and nothing happens. Connectivity is checked before the
			// menu is offered.
			final ReplyInfoEntity replyInfoEntity = (ReplyInfoEntity) v
					.getTag();
			if (NetworkHelper.checkPhoneNetWork(PublishDynamicDetailActivity.this)) {
				if (replyInfoEntity != null) {
					mReplyInfoEntity = replyInfoEntity;
					final CharSequence[] items = { v.getContext().getString(
							R.string.opt_delete) };
					new AlertDialog.Builder(PublishDynamicDetailActivity.this)
							.setItems(items,
									new DialogInterface.OnClickListener() {
										// 点击事件
										public void onClick(
												DialogInterface dialog, int which) {
											try {

												// Here the flag is set before the request, and the
												// handler uses mReplyInfoEntity stored above to find
												// the deleted row. The server refuses others'
												// replies with code 108081.
												mOprateFlag = DELETE_REPLY_OPRATION;
												mRecAndDynReq.deleteDynamicReply(
														replyInfoEntity
																.getReplyid(),
														mHandler);

											} catch (NetworkException e) {
												UIHelper
														.showToast(
																PublishDynamicDetailActivity.this,
																R.string.network_disabled);
											}

										}
									}).show();
				}
			} else {
				UIHelper.showToast(PublishDynamicDetailActivity.this,
						R.string.network_disabled);
			}

			// Returning true consumes the long press.
			return true;
		}
	};

	private AdapterView.OnItemClickListener mItemReplyClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
			// Tapping another user's comment opens a reply to that user, and that comment becomes
			// the reply target. Tapping one's own comment does nothing.
			ReplyInfoEntity replyInfoEntity = (ReplyInfoEntity) v.getTag();
			if (replyInfoEntity != null
					&& replyInfoEntity.getUserid() != SysInfo.getUserid()) {
				replyDynamicInfo(replyInfoEntity.getUsername(), replyInfoEntity
						.getUserid());

				mReplyInfoEntity = replyInfoEntity;
				mOprateFlag = REPLY_OPRATION;
			}
		}

	};

	/**
	 * Created as a field of the activity, so it uses the main looper. Every branch and posted
	 * Runnable therefore runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 10803) {// 获取动态信息
				System.out.println("ID_getDynamicInfo");
				// arg1 carries the result code. 0 stores the server copy, draws the header and
				// enables praising.
				int donecode = Integer.valueOf(msg.arg1);
				if (donecode == 0) {
					mDynamicInfo = (DynamicInfo) msg.obj;

					updateUIHeadView(mDynamicInfo);
					isLoaded = true;

				} else if (donecode == 108031) {
					UIHelper.showToast(PublishDynamicDetailActivity.this,
							getString(R.string.lb_dynamic_not_exist));
				} else if (donecode == 108032) {
					UIHelper.showToast(PublishDynamicDetailActivity.this,
							getString(R.string.lb_dynamic_deleted));
				}
			} else if (msg.what == 10811) {// 获取赞列表
				// The praise list is saved to the local DB, then appended to the grid. Posting
				// defers this until handleMessage returns.
				final List<ReplyInfoEntity> praiseList = (ArrayList<ReplyInfoEntity>) msg.obj;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mDynamicReplyAdapter.open();
						mDynamicReplyAdapter.saveNewDynamicMsg(praiseList);
						mDynamicReplyAdapter.close();
						if (praiseList != null && !praiseList.isEmpty()) {
							praiseView.setVisibility(View.VISIBLE);
							mPraiseList.addAll(praiseList);
							mGridAdapter.notifyDataSetChanged();
						}
					}
				});

			} else if (msg.what == 10812) {// 获取评论列表
				final List<ReplyInfoEntity> replyInfoList = (ArrayList<ReplyInfoEntity>) msg.obj;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mDynamicReplyAdapter.open();
						mDynamicReplyAdapter.saveNewDynamicMsg(replyInfoList);
						mDynamicReplyAdapter.close();
						if (replyInfoList != null) {
							mReplyList.addAll(replyInfoList);
							// Sorts newest first, for example times 100 and 200 end up as 200,
							// 100.
							Collections.sort(mReplyList,
									new Comparator<ReplyInfoEntity>() {
										@Override
										public int compare(ReplyInfoEntity u1,
												ReplyInfoEntity u2) {
											long t1 = u1.getTime();
											long t2 = u2.getTime();
											return t2 > t1 ? 1 : (t2 < t1 ? -1 : 0);
										}
									});

							mReplyAdapter.notifyDataSetChanged();
						}
					}
				});

			} else if (msg.what == 10805) {// 删除动态
				// On success the dynamic and all its replies are removed from the local DB, a
				// toast is shown and the screen finishes. Code 108051 means it is not the viewer's
				// own dynamic.
				int donecode = Integer.valueOf(msg.arg1);
				if (donecode == 0) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// 为保证mDynamicInfo不为空
							if (mDynamicInfo != null) {
								mDynamicListAdapter.open();
								mDynamicListAdapter
										.deleteDynamicInfo(mDynamicInfo
												.getInfoid());
								mDynamicListAdapter.close();

								mDynamicReplyAdapter.open();
								mDynamicReplyAdapter
										.deleteDynamicReplyByInfoid(mDynamicInfo
												.getInfoid());
								mDynamicReplyAdapter.close();

								mGridAdapter.notifyDataSetChanged();

								UIHelper
										.showToast(
												PublishDynamicDetailActivity.this,
												getString(R.string.lb_publish_delete_dynamic));
								finish();
							}
						}
					});
				} else if (donecode == 108051) {
					UIHelper
							.showToast(
									PublishDynamicDetailActivity.this,
									getString(R.string.lb_publish_delete_dynamic_not_self));
				}

			} else if (msg.what == 10806) {// 执行评论
				System.out.println("ID_sendDynamicReply");
				int donecode = Integer.valueOf(msg.arg1);
				if (donecode == 0) {
					int replyid = msg.arg2;
					// arg2 is the new reply id. A praise success builds a local type 0 entity,
					// stores its id as praiseid, adds one to the count, saves both locally,
					// redraws the header and appends to the grid.
					if (mOprateFlag == PRAISE_OPRATION) {
						praiseView.setVisibility(View.VISIBLE);
						ReplyInfoEntity replyInfo = new ReplyInfoEntity();
						replyInfo.setInfoid(minfoid);
						replyInfo.setUserid(SysInfo.getUserid());
						replyInfo.setTuserid(muserid);
						replyInfo.setUsername(mUserInfo.getUsername());
						replyInfo.setShead(mUserInfo.getShead());
						replyInfo.setSex(mUserInfo.getSex());
						replyInfo.setContent("");
						replyInfo.setTime(SysInfo.getCurrentTime());
						replyInfo.setType(0); // 0表示赞
						replyInfo.setInterfaceflag(1);
						replyInfo.setReplyid(replyid);
						if (mDynamicInfo != null) {
							mDynamicInfo.setPraiseid(replyid);
							mDynamicInfo
									.setPraise(mDynamicInfo.getPraise() + 1);

							mDynamicListAdapter.open();
							mDynamicListAdapter.updateDynamicInfo(minfoid,
									replyid);
							mDynamicListAdapter.close();

							mDynamicReplyAdapter.open();
							mDynamicReplyAdapter.saveNewDynamicMsg(replyInfo);
							mDynamicReplyAdapter.close();

							updateUIHeadView(mDynamicInfo);
							mPraiseList.add(replyInfo);
							mGridAdapter.notifyDataSetChanged();

						}
					} else if (mOprateFlag == REPLY_OPRATION) {
						// 回复
						final ReplyInfoEntity replyInfo = new ReplyInfoEntity();
						replyInfo.setReplyid(replyid);
						// With no target the entity records tuserid 0, which ReplayAdapter shows
						// as a plain comment without the reply prefix.
						if (mReplyInfoEntity == null) {
							replyInfo.setTuserid(0);
						} else {
							replyInfo.setTuserid(mReplyInfoEntity.getUserid());
						}
						replyInfo.setInfoid(minfoid);
						replyInfo.setUserid(SysInfo.getUserid());
						replyInfo.setUsername(mUserInfo.getUsername());
						replyInfo.setShead(mUserInfo.getShead());
						replyInfo.setSex(mUserInfo.getSex());
						replyInfo.setContent(mSendContent);
						replyInfo.setTime(SysInfo.getCurrentTime());
						replyInfo.setType(1); // 0表示赞,1表示评论
						replyInfo.setInterfaceflag(1);

						// The branch is chosen before handleMessage resets the flag, so the
						// deferred Runnable does not depend on it. It clears mReplyInfoEntity when
						// done.
						mHandler.post(new Runnable() {
							@Override
							public void run() {

								mDynamicListAdapter.open();
								mDynamicListAdapter
										.updateDynamicInfo(minfoid, true);
								mDynamicListAdapter.close();

								mDynamicReplyAdapter.open();
								mDynamicReplyAdapter
										.saveNewDynamicMsg(replyInfo);
								mDynamicReplyAdapter.close();

								mDynamicInfo.setComment(mDynamicInfo
										.getComment() + 1);
								updateUIHeadView(mDynamicInfo);
								// Sorting oldest first, appending the new entry and reversing puts
								// the new reply first. For example [300,100,200] becomes
								// [100,200,300], then [...,400], then [400,300,200,100].
								Collections.sort(mReplyList,
										new Comparator<ReplyInfoEntity>() {
											@Override
											public int compare(
													ReplyInfoEntity u1,
													ReplyInfoEntity u2) {
												long t1 = u1.getTime();
												long t2 = u2.getTime();
												return t1 > t2 ? 1 : (t1 < t2 ? -1 : 0);
											}
										});

								mReplyList.add(replyInfo);
								Collections.reverse(mReplyList); // 逆序

								mReplyAdapter.notifyDataSetChanged();
								mReplyInfoEntity = null;
							}
						});

					}
				} else if (donecode == 108061) {
					UIHelper.showToast(PublishDynamicDetailActivity.this,
							getString(R.string.lb_dynamic_not_exist));
				} else if (donecode == 108062) {
					UIHelper.showToast(PublishDynamicDetailActivity.this,
							getString(R.string.lb_dynamic_deleted));
				} else if (donecode == 108063) {

				} else if (donecode == 108064) {
					UIHelper
							.showToast(
									PublishDynamicDetailActivity.this,
									getString(R.string.lb_publish_dynamic_illgal));
				}
			} else if (msg.what == 10808) {// 删除赞或删除回复
				System.out.println("ID_deleteDynamicReply");
				int donecode = Integer.valueOf(msg.arg1);
				if (donecode == 0) {
					// A praise deletion clears praiseid to 0 locally, deletes the matching reply
					// from the DB and the grid list, lowers the count and redraws the header.
					if (mOprateFlag == DELETE_PRAISE_OPRATION) {// 删除赞

						mDynamicListAdapter.open();
						mDynamicListAdapter.updateDynamicInfo(mDynamicInfo
								.getInfoid(), 0);
						mDynamicListAdapter.close();

						mDynamicReplyAdapter.open();
						mDynamicReplyAdapter.deleteDynamicReplyByInfoid(minfoid,
								mDynamicInfo.getPraiseid());
						mDynamicReplyAdapter.close();

						for (ReplyInfoEntity replyInfo : mPraiseList) {
							if (replyInfo.getReplyid() == mDynamicInfo
									.getPraiseid()) {
								mPraiseList.remove(replyInfo);
							}
						}

						mDynamicInfo.setPraiseid(0);
						mDynamicInfo.setPraise(mDynamicInfo.getPraise() - 1);
						updateUIHeadView(mDynamicInfo);

					} else if (mOprateFlag == DELETE_REPLY_OPRATION) {
						// Depends on mReplyInfoEntity set by the long-press menu. The deferred
						// Runnable reads it, removes that entry from the list, then nulls it.
						if (mReplyInfoEntity != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mDynamicListAdapter.open();
									mDynamicListAdapter.updateDynamicInfo(
											minfoid, false);
									mDynamicListAdapter.close();

									mDynamicReplyAdapter.open();
									mDynamicReplyAdapter
											.deleteDynamicReplyByInfoid(minfoid,
													mReplyInfoEntity
															.getReplyid());
									mDynamicReplyAdapter.close();

									mDynamicInfo.setComment(mDynamicInfo
											.getComment() - 1);
									updateUIHeadView(mDynamicInfo);
									if (mReplyList
											.contains(mReplyInfoEntity)) {
										mReplyList.remove(mReplyInfoEntity);
									}

									mReplyInfoEntity = null;

									// The adapter is set again before notifying, so the list is
									// rebuilt with the header and the remaining rows.
									mReplyListView
											.setAdapter(mReplyAdapter);
									mReplyAdapter.notifyDataSetChanged();

									UIHelper
											.showToast(
													PublishDynamicDetailActivity.this,
													getString(R.string.lb_publish_delete_dynamic_replay));
								}
							});

						}
					}
				} else if (donecode == 108081) {
					UIHelper
							.showToast(
									PublishDynamicDetailActivity.this,
									getString(R.string.lb_publish_delete_dynamic_not_self));
				}
			}

			// Reset after every message of any kind, so each stored flag is consumed by the first
			// message handled after it is set.
			mOprateFlag = 0;
		}
	};

	private View.OnClickListener mDynamicInfoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// One listener serves the header buttons, the back button and the row avatars,
			// dispatched by view id.
			switch (v.getId()) {

			case R.id.view_head_back:
				PublishDynamicDetailActivity.this.finish();
				break;
			case R.id.user_head_image:
				// Row avatars carry their entity as tag. Another user's space opens when
				// isEnterSpace is true, or else only if that user isn't the author. With
				// isEnterSpace false, tapping the author's row avatar does nothing.
				ReplyInfoEntity replyInfoEntity = (ReplyInfoEntity) v.getTag();
				if (replyInfoEntity.getUserid() != SysInfo
						.getUserid()) {

					if(isEnterSpace) {
						
						gotoUserSpace(replyInfoEntity.getUserid());
					}else if (muserid != replyInfoEntity.getUserid()) {
						gotoUserSpace(replyInfoEntity.getUserid());
					}
				}
				break;

			case R.id.user_head:
				// The header avatar opens the author's space only when isEnterSpace is true and
				// the author isn't the viewer.
				if (muserid != SysInfo.getUserid()) {
					if (isEnterSpace) {

						gotoUserSpace(muserid);
					}
				}
				break;
			case R.id.dynamic_image:
				gotoGalleryViewActivty();
				break;
			case R.id.bt_delete_dynamic:
				deleteDynamicInfo();
				break;
			case R.id.btn_comment:
				// Clearing the target makes the result handler record a comment on the dynamic
				// with tuserid 0.
				mReplyInfoEntity = null;
				replyDynamicInfo(musername, 0);
				break;
			case R.id.btn_praise:
				// Ignored until the server copy has loaded.
				if (isLoaded) {
					praiseDynamicInfo();
				}
				break;
			case R.id.btn_photoCount:
				gotoGalleryViewActivty();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 回复适配器
	 * 
	 */
	private class ReplayAdapter extends ArrayAdapter<ReplyInfoEntity> {
		private Context context;
		private int resourceId;

		public ReplayAdapter(Context context, int textViewResourceId,
				List<ReplyInfoEntity> objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
			resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused. Only a missing view is inflated from the row layout.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(resourceId,
						null);
			}

			AQuery aqRep = new AQuery(convertView);
			// Reads mReplyList directly. It is the same list given to the ArrayAdapter, so
			// positions agree.
			ReplyInfoEntity replyInfo = mReplyList.get(position);

			
			if (!StringUtility.isBlank(replyInfo.getShead())) {
				String imageUrl = FileUtility.getFileURL(
						replyInfo.getShead(), 2);
				ImageView imageView = aqRep.id(R.id.user_head_image).getImageView();
				imageView.setTag(replyInfo);
				imageView.setOnClickListener(mDynamicInfoClickListener);

				ImageLoaderUtil.loadImageWithRound(aqRep
						.id(R.id.user_head_image).getImageView(), replyInfo
						.getSex(), imageUrl);
				
			}
			
			if (replyInfo.getUsername() != null) {
				aqRep.id(R.id.user_name).text(
						UserHelper.unicode2UTF(replyInfo.getUsername()));
			}
			String defineTime = DateUtility.getDefineTime(replyInfo.getTime());

			aqRep.id(R.id.user_time).text(defineTime);

			String content = "";
			// A reply to someone is prefixed with "回复   name :" when the target user is found in
			// the local user DB. An unknown user gets the plain content, and the DB is opened and
			// closed per row.
			long tuserid = replyInfo.getTuserid();
			if (tuserid != 0) { // 回复别人
				if (mUserInfoAdapter != null) {
					mUserInfoAdapter.open();
					UserInfo tUserInfo = mUserInfoAdapter
							.getUserInfoById(tuserid);
					mUserInfoAdapter.close();
					if (tUserInfo != null) {
						String tusername = tUserInfo.getUsername();
						content = "回复   "
								+ UserHelper.unicode2UTF(tusername)
								+ " :"
								+ UserHelper.unicode2UTF(replyInfo
										.getContent());
					} else {
						content = UserHelper.unicode2UTF(replyInfo
								.getContent());
					}
				}

			} else {
				content = UserHelper.unicode2UTF(replyInfo.getContent());
			}
			// Text is set only when the raw content is non-null, with emoticon codes rendered as
			// images.
			if (replyInfo.getContent() != null) {
				aqRep.id(R.id.user_content).text(
						ExpressionUtil.getExpressionString(
								PublishDynamicDetailActivity.this, content,
								"f:n(6[0-3]|[1-5][0-9]|[1-9])"));
			}

			// The row tag is what the item click and long-click listeners read back.
			convertView.setTag(replyInfo);

			return convertView;
		}
	}

	/**
	 * 赞列表
	 */
	private class GridAdapter extends BaseAdapter {

		/**
		 * Holds mPraiseList by reference, so the handler's additions appear after
		 * notifyDataSetChanged.
		 */
		private int resourceId;
		private Context mContext;
		private List<ReplyInfoEntity> praiseList;

		public GridAdapter(Context c, int textViewResourceId,
				List<ReplyInfoEntity> replyInfoEntitie) {
			mContext = c;
			resourceId = textViewResourceId;
			praiseList = replyInfoEntitie;
		}

		@Override
		public int getCount() {
			return praiseList.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads praiseList itself, so nothing here relies on getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each cell shows a praiser's round avatar, loaded by sex and head path.
			final ReplyInfoEntity replyInfo = praiseList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.view_praise_cell, null);
			}

			String imageUrl = FileUtility.getFileURL(replyInfo.getShead(),
					2);
			ImageView praise_head = (ImageView) convertView
					.findViewById(R.id.praise_head);
			// A new listener is bound each time, so a recycled cell opens the space of the praiser
			// it now shows. It follows the same rules as the comment avatars.
			praise_head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (replyInfo.getUserid() != SysInfo.getUserid()) {
						
						if(isEnterSpace) {
							gotoUserSpace(replyInfo.getUserid());
						}
						else if (replyInfo.getUserid() != muserid) {
							
								gotoUserSpace(replyInfo.getUserid());
					
						}
					}

				}
			});

			ImageLoaderUtil
					.loadImageWithRound(praise_head, replyInfo.getSex(),
							imageUrl);
			return convertView;
		}

	}

}
