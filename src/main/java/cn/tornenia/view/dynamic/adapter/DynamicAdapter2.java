/*
 * Binds a list of DynamicInfo posts to list rows of three kinds: image or text, video, and shared
 * link, chosen by getItemViewType from each post's type code. getView inflates or reuses the row,
 * then baseView fills the shared parts (avatar, name, distance, labels, praise and comment counts,
 * relation badge), and one of imageView, videoView or linkView fills the body. Avatar, praise,
 * comment and share taps go to the listener passed to seOnClickListener, each tagged with the row
 * position; link taps and grid image taps open activities from this class. setVideoInfo must be
 * called before any video is played, because onPlay sends its request through the stored request
 * object and handler.
 */
package cn.tornenia.view.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.ArraysUtils;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.LocalWebViewUtil;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.TextViewUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.AttentionInfo;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.FriendInfo;
import cn.tornenia.entity.MedalInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.component.CustomGridView;
import cn.tornenia.view.dynamic.DynamicGalleryViewActivity;
import cn.tornenia.view.dynamic.NearDynamicView;
import cn.tornenia.view.homeview.HomeBannerActivity;

import com.androidquery.AQuery;
import com.landerex.recorder.VideoPlayer;
import com.landerex.recorder.listener.PlayListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态信息适配器
 * 
 */
public class DynamicAdapter2 extends BaseAdapter {

	private final String TAG = "DynamicAdapter2";
	
	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * 动态信息列表
	 */
	private List<DynamicInfo> mListItems;

	/**
	 * 注册按钮点击事件
	 */
	private View.OnClickListener mOnClickListener;
	/**
	 * Class name of the hosting view, empty until setUseView runs; relation badges are shown only
	 * when it equals nearView.
	 */
	private String useViewName = "";
	/**
	 * Ids of the current user's friends and attentions, filled by setUseView and null before it
	 * runs. isBuddy and isAttention are only reached when useViewName equals nearView, and that
	 * can only happen after setUseView has built both lists.
	 */
	private List<Long> buddyIdList;
	private List<Long> attentionIdList;
	private final String nearView = NearDynamicView.class.getSimpleName();
	/**
	 * getViewTypeCount returns 3, so TYPE_IMAGE 0, TYPE_VIDEO 1 and TYPE_LINK 2 must stay within 0
	 * to 2 as BaseAdapter requires.
	 */
	private int TYPE_COUNT = 3;
	private final int TYPE_IMAGE = 0, TYPE_LINK= 2;
	public final int TYPE_VIDEO = 1;
	private RecommAndDynamicRequest mRecAndDynReq;
	
	private Handler mHandler;
	/**
	 * Player of the video row started most recently, set in onPlay, returned by getVideoPlayer and
	 * cleared by refresh.
	 */
	private VideoPlayer mVideoView;
	
	public VideoPlayer getVideoPlayer() {
		return mVideoView;
	}
	
	public void refresh() {
		// Only drops the reference; nothing here stops the player.
		mVideoView = null;
	}
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param objects
	 */
	public DynamicAdapter2(Context context, List<DynamicInfo> objects) {
		mContext = context;
		mListItems = objects;
	}
	
	/**
	 * 设置使用当前adapter的molde类别
	 * 
	 * @param className
	 */
	public void setUseView(String className) {
		useViewName = className;
		// Opens the user database, reads the current user's friends and attentions, closes it,
		// then flattens both into id lists for the contains checks in baseView. Each call rebuilds
		// both lists from the database.
		UserInfoAdapter mUserInfoAdapter = new UserInfoAdapter(mContext);
		mUserInfoAdapter.open();
		List<FriendInfo> fiendList = mUserInfoAdapter.queryUserFriends(SysInfo
				.getUserid());
		List<AttentionInfo> attentionList = mUserInfoAdapter
				.queryUserAttentions(SysInfo.getUserid());
		mUserInfoAdapter.close();
		buddyIdList = new ArrayList<Long>();
		int listSize = fiendList.size();
		for (int i = 0; i < listSize; i++) {
			buddyIdList.add(fiendList.get(i).getUserid());
		}

		attentionIdList = new ArrayList<Long>();
		listSize = attentionList.size();
		for (int i = 0; i < listSize; i++) {
			attentionIdList.add(attentionList.get(i).getUserid());
		}
	}

	private boolean isBuddy(long id) {
		// Linear search; the long argument is boxed to Long, so contains compares ids by value.
		return buddyIdList.contains(id);
	}

	private boolean isAttention(long id) {
		return attentionIdList.contains(id);
	}

	/**
	 * 设置点击事件监听器
	 * 
	 * @param mOnClickListener
	 */
	public void seOnClickListener(View.OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}

	/**
	 * 设置播放动态视频请求所需要的对象
	 * 
	 * @param mRecAndDynReq
	 * @param mHandler
	 */
	public void setVideoInfo(RecommAndDynamicRequest mRecAndDynReq, Handler mHandler) {
		// Kept for onPlay, which passes the handler to playVideo with the post id.
		this.mRecAndDynReq = mRecAndDynReq;
		this.mHandler = mHandler;
	}
	
	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type code 4 maps to the video layout, 5 to the link layout and every other code to the
		// image layout; a post of type 12, for example, is bound as TYPE_IMAGE.
		int type = mListItems.get(position).getType();
		if (type == 4) {
			return TYPE_VIDEO;
		} else if(type == 5){
			return TYPE_LINK;
		} else {
			return TYPE_IMAGE;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int type = getItemViewType(position);
		LogUtil.debug(TAG, "动态类型：" + type);
		DynamicInfo dynInfo = mListItems.get(position);
		
		switch (type) {
		
		case TYPE_IMAGE:
			
			// ListView only hands back a convertView that was built for the same view type, so a
			// reused view always has the image layout here.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_dynamic_listitem_image, null);
			}
			
			AQuery aq_image = new AQuery(convertView);
			baseView(aq_image, dynInfo, position);
			imageView(aq_image, dynInfo, position);
			break;
			
		case TYPE_VIDEO:
			
			// Video rows ignore convertView and inflate a new layout on every bind, so each bind
			// gets a new VideoPlayer instance.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_dynamic_listitem_video, null);
			
			AQuery aq_video = new AQuery(convertView);
			baseView(aq_video, dynInfo, position);
			videoView(aq_video, dynInfo, position);
			break;
			
		case TYPE_LINK:
			
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_dynamic_listitem_link, null);
			}
			
			AQuery aq_link = new AQuery(convertView);
			baseView(aq_link, dynInfo, position);
			linkView(aq_link, dynInfo, position);
			
			break;
		}
		
		// The row view itself is tagged with its position.
		convertView.setTag(position);
		return convertView;
	}
	
	/**
	 * 设置 用户信息，距离，点赞评论转发 等信息
	 * 
	 * @param aq
	 * @param dynInfo
	 * @param position
	 */
	private void baseView(AQuery aq, DynamicInfo dynInfo, int position) {
		// 自己的动态没有位置信息
		if (dynInfo.getUserid() == SysInfo.getUserid()) {
			// The else branch re-shows the location bar, because a recycled row may still have it
			// hidden from one of the user's own posts.
			aq.id(R.id.ll_location).gone();
		} else {
			aq.id(R.id.ll_location).visible();
		}
		
		// 计算距离
		Location loc = SysInfo.getLastLocation();
		// Distance from the device's last known location to the post's coordinates, formatted by
		// LocationUtility into display text.
		double dis = LocationUtility.getDistanceBetweenTwoPoint(
				loc.getLongitude(), loc.getLatitude(), dynInfo.getLng(),
				dynInfo.getLat());
		String distance = LocationUtility.formatDistance(dis);
		aq.id(R.id.user_location).text(distance);
		
		// 头像
		if (!StringUtility.isBlank(dynInfo.getShead())) {
			String headImgUrl = FileUtility.getFileURL(dynInfo.getShead(), 2);// 规定图片格式
			ImageLoaderUtil.loadImageWithRound(aq.id(R.id.user_head)
					.getImageView(), dynInfo.getSex(), headImgUrl);
		}
		// Tagged with the row position so the shared click listener can find the post; the
		// listener is attached even when the post has no head image URL.
		aq.id(R.id.user_head).getImageView().setOnClickListener(mOnClickListener);
		aq.id(R.id.user_head).getImageView().setTag(position);
		
		// 用户名
		aq.id(R.id.user_name).text(UserHelper.unicode2UTF(dynInfo.getUsername()));
		UIHelper.setSexAndAgeWithBg(mContext, aq.id(R.id.buddy_friend_age_tv)
				.getTextView(), dynInfo.getSex(), dynInfo.getUserInfo()
				.getBirthday());
		
		// 标签
		List<MedalInfo> labelList = dynInfo.getUserInfo().getMedalList();
		// All three label views are hidden first and re-shown only for medals named vehicle, girl
		// or group, so labels from a recycled row never linger; other medal names are ignored.
		aq.id(R.id.buddy_friend_lovecar_tv).gone();
		aq.id(R.id.buddy_friend_partygirl_tv).gone();
		aq.id(R.id.buddy_friend_group_tv).gone();
		for (int i = 0; i < labelList.size(); i++) {
			
			if ("vehicle".equals(labelList.get(i).getName())) {
				aq.id(R.id.buddy_friend_lovecar_tv).visible();
				UIHelper.setLabelWithBg(mContext, aq.id(
						R.id.buddy_friend_lovecar_tv).getTextView(),
						labelList.get(i).getDisplay(), labelList.get(i)
								.getColor());
			}
			
			if ("girl".equals(labelList.get(i).getName())) {
				aq.id(R.id.buddy_friend_partygirl_tv).visible();
				UIHelper.setLabelWithBg(mContext, aq.id(
						R.id.buddy_friend_partygirl_tv).getTextView(),
						labelList.get(i).getDisplay(), labelList.get(i)
								.getColor());
			}
			
			if ("group".equals(labelList.get(i).getName())) {
				aq.id(R.id.buddy_friend_group_tv).visible();
				UIHelper.setLabelWithBg(mContext, aq.id(
						R.id.buddy_friend_group_tv).getTextView(),
						labelList.get(i).getDisplay(), labelList.get(i)
								.getColor());
			}
		}
		
		// A non-zero praise id selects the filled like icon; zero selects the normal one.
		if (dynInfo.getPraiseid() != 0) {
			aq.id(R.id.praise_logo).image(R.drawable.dynanic_logo_like_zan);
		} else {
			aq.id(R.id.praise_logo).image(R.drawable.dynanic_logo_like_normal);
		}
		
		// 时间
		String defineTime = DateUtility.getDefineTimeInDynamic(dynInfo.getTime());
		aq.id(R.id.user_time).text(defineTime);
		
		// Praise, comment and share buttons carry the row position and share one listener, which
		// can tell them apart by view id.
		aq.id(R.id.btn_praise).tag(position);
		aq.id(R.id.btn_comment).tag(position);
		aq.id(R.id.btn_share).tag(position);
		
		aq.id(R.id.btn_praise).clicked(mOnClickListener);
		aq.id(R.id.btn_comment).clicked(mOnClickListener);
		aq.id(R.id.btn_share).clicked(mOnClickListener);

		// Counts above 10000 are replaced by 9999+: 12000 praises show as 赞9999+, while exactly
		// 10000 keeps the formatted string.
		String praiseCount = String.format(mContext
				.getString(R.string.lb_dynamic_praised), dynInfo
				.getNpraise());
		if (praiseCount != null) {
			if (dynInfo.getNpraise() > 10000) {
				praiseCount = "9999+";
			}
		}
		aq.id(R.id.praise_count).text("赞" + praiseCount);
		
		String commentCount = String.format(mContext
				.getString(R.string.lb_dynamic_comment), dynInfo
				.getNcomment());
		if (commentCount != null) {
			if (dynInfo.getNcomment() > 10000) {
				commentCount = "9999+";
			}
			aq.id(R.id.comment_count).text("评论" + commentCount);
		}
		
		
		// 地址
		if (StringUtility.isNotBlank(dynInfo.getAddr())) {
			aq.id(R.id.dynamic_list_location).visible();
			aq.id(R.id.dynamic_list_location).text("位置：" + dynInfo.getAddr());
		}else{
			aq.id(R.id.dynamic_list_location).gone();
		}
		
		// 动态类型的显示style
		if (StringUtility.isNotBlank(useViewName)
				&& nearView.equals(useViewName)) {
			aq.id(R.id.dynamic_userrelation_withme).visible();
			if (SysInfo.getUserid() == dynInfo.getUserid()) {
				aq.id(R.id.dynamic_userrelation_withme).gone();
			} else {
				if (isBuddy(dynInfo.getUserid())) {
					aq.id(R.id.dynamic_userrelation_withme).text(
							R.string.lb_dynamic_relation_buddy);
				} else if (isAttention(dynInfo.getUserid())) {
					aq.id(R.id.dynamic_userrelation_withme).text(
							R.string.lb_dynamic_relation_attention);
				} else {
					aq.id(R.id.dynamic_userrelation_withme).text(
							R.string.lb_dynamic_relation_near);
				}
			}
		} else {
			aq.id(R.id.dynamic_userrelation_withme).gone();
		}
	}
	
	/**
	 * 视频播放view
	 * 
	 * @param aq
	 * @param dynInfo
	 * @param position
	 */
	private void videoView(AQuery aq, final DynamicInfo dynInfo, final int position) {
		// videoView belongs to the row just inflated; mVideoView, if set, is the player started
		// earlier, and it is told the position now being bound.
		final VideoPlayer videoView = (VideoPlayer) aq.id(R.id.dynamic_video).getView();
		if (mVideoView != null) {
			mVideoView.setCurrPos(position);
			LogUtil.info("DynamicAdapter" , "misloading =" + mVideoView.isLoading());
		}
		
		if (videoView != null) {
			LogUtil.info("DynamicAdapter" , "isloading =" + videoView.isLoading());
		}
		aq.id(R.id.dynamic_list_play_times).visible();
		String text = "播放" + dynInfo.getNplay() + "次";
		// Colours only the count red: 35 plays give 播放35次, length 5, so the span runs from index 2
		// to 4 and covers 35.
		SpannableString tSpannableString = TextViewUtil.setForegroundSpan(
				aq.id(R.id.dynamic_list_play_times).getTextView(), text, 2, text.length()-1, Color.RED);
		aq.id(R.id.dynamic_list_play_times).text(tSpannableString);
		
		// The player gets the video URL and cover image; onPlay runs when the player reports
		// playback.
		videoView.setVideoUrl(dynInfo.getVideoUrl());
		videoView.setVideoImageUrl(dynInfo.getVideoCut());
		videoView.setPlayListener(new PlayListener() {
			@Override
			public void onPlay() {
				// mVideoView and the play positions are set before the play request is sent.
				mVideoView = videoView;
				videoView.setPlayPos(position);
				videoView.setCurrPos(position);
				// A NetworkException from the play request is only logged; mVideoView and the
				// positions stay as already set.
				try {
					mRecAndDynReq.playVideo(dynInfo.getInfoid(), mHandler);
				} catch (NetworkException e) {
					LogUtil.info(TAG, "playVideo failed: " + e.getMessage());
				}
			}
		});
		
		// Content is decoded by unicode2UTF, then ExpressionUtil handles codes matching f:n
		// followed by a number from 1 to 63.
		aq.id(R.id.user_dynamic_content).text(ExpressionUtil.getExpressionString(mContext,
				UserHelper.unicode2UTF(dynInfo.getContent()), "f:n(6[0-3]|[1-5][0-9]|[1-9])"));
	}
	
	/**
	 * Opens the post's link in HomeBannerActivity with sharing turned off; the post is read from
	 * the tag that linkView put on the clicked container.
	 */
	private View.OnClickListener linkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DynamicInfo dynInfo = (DynamicInfo) v.getTag();
			Intent intent = new Intent(mContext, HomeBannerActivity.class);
			intent.putExtra("webUrl", dynInfo.getLinkUrl());
			intent.putExtra("isShare", false);
			mContext.startActivity(intent);
		}
	};
	
	/**
	 * 普通图片/头像更新，链接/text，view
	 * 
	 * @param aq
	 * @param dynInfo
	 * @param position
	 */
	private void linkView(AQuery aq, DynamicInfo dynInfo, int position) {
		aq.id(R.id.dynamic_sharelink_txt).text(dynInfo.getLinkTitle());
		aq.id(R.id.dynamic_sharelink_rl).tag(dynInfo);
		aq.id(R.id.dynamic_sharelink_rl).clicked(linkClickListener);
		
		// Blank content falls back to the default publish-link title string.
		if (StringUtility.isBlank(dynInfo.getContent())) {
			aq.id(R.id.user_dynamic_content).text(R.string.lb_publishlink_title);
		} else {
			aq.id(R.id.user_dynamic_content).text(dynInfo.getContent());
		}
	}
	
	/**
	 * 普通图片/头像更新，链接/text， GridView 特殊处理
	 * 
	 * @param aq
	 * @param dynInfo
	 * @param position
	 */
	private void imageView(AQuery aq, DynamicInfo dynInfo, int position) {
		
		// Only type codes 0, 13 and 11 (grid hidden) and 2 and 12 (grid shown) change the body;
		// other codes leave the grid and content text as they were.
		CustomGridView gridView = (CustomGridView) aq.id(R.id.dynamic_gridView).getView();
		String content = dynInfo.getContent();
		
		if (dynInfo.getType() == 0
				|| dynInfo.getType() == 13
				|| dynInfo.getType() == 11) {
			
			aq.id(R.id.dynamic_list_play_times).gone();
			// 影藏显示图片的gridView
			gridView.setVisibility(View.GONE);
			aq.id(R.id.user_dynamic_content).text(
					ExpressionUtil.getExpressionString(mContext,
							UserHelper.unicode2UTF(content),
							"f:n(6[0-3]|[1-5][0-9]|[1-9])"));
			LocalWebViewUtil.openLocalUrl(aq.id(R.id.user_dynamic_content)
					.getTextView(), false);
			
		} else {
			
			if (dynInfo.getType() == 2
					|| dynInfo.getType() == 12) {
				
				// 不同表情的替换
				aq.id(R.id.dynamic_list_play_times).gone();
				gridView.setVisibility(View.VISIBLE);
				
				// Content must be non-null here because equals is called on it; the literals 图片
				// and 更新头像 become localized strings, and any other text goes through the emoticon
				// pass.
				if (content.equals("图片")) {
					aq.id(R.id.user_dynamic_content).text(
							mContext.getString(R.string.lb_photo_content));
				} else if (content.equals("更新头像")) {
					aq.id(R.id.user_dynamic_content).text(
							mContext.getString(R.string.lb_head_content));
				} else {
					aq.id(R.id.user_dynamic_content).text(
							ExpressionUtil.getExpressionString(mContext,
									UserHelper.unicode2UTF(content),
									"f:n(6[0-3]|[1-5][0-9]|[1-9])"));
					LocalWebViewUtil.openLocalUrl(aq
							.id(R.id.user_dynamic_content).getTextView(), false);
				}
				
				// 特别处理GridView
				DynamicImgeAdapter dynamicAdapter = new DynamicImgeAdapter(
						mContext, dynInfo.getSmallUrlList());
				// Grid width follows the image count: 1 gives 180dp and one column, 2 give
				// 2×90dp+3dp = 183dp and two columns, 3 or more give 3×90dp+2×3dp = 276dp and
				// three columns, matching DynamicImgeAdapter's cell sizes. An empty array hits no
				// branch and keeps the previous width and column count.
				ViewGroup.LayoutParams params = gridView.getLayoutParams();
				if (dynInfo.getSmallUrlList().length == 1) {
					int size = UIHelper.dip2px(mContext, 180);
					params.width = size;
					gridView.setLayoutParams(params);
					gridView.setNumColumns(1);
				} else if (dynInfo.getSmallUrlList().length == 2) {
					int size = UIHelper.dip2px(mContext, 90) * 2
							+ UIHelper.dip2px(mContext, 3);
					params.width = size;
					gridView.setLayoutParams(params);
					gridView.setNumColumns(2);
				} else if (dynInfo.getSmallUrlList().length >= 3) {
					int size = UIHelper.dip2px(mContext, 90) * 3
							+ UIHelper.dip2px(mContext, 3) * 2;
					params.width = size;
					gridView.setLayoutParams(params);
					gridView.setNumColumns(3);
				}
				gridView.setAdapter(dynamicAdapter);
				gridView.setOnItemClickListener(dynamicOnItemClickListener);
				// The grid carries the row position, which dynamicOnItemClickListener reads back
				// with parent.getTag().
				gridView.setTag(position);
			}
		}
	}
	
	private AdapterView.OnItemClickListener dynamicOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// parent is the grid, tagged with the row position in imageView; position is the
			// tapped image's index, sent as the position extra with both URL lists.
			int pos = (Integer) parent.getTag();
			DynamicInfo dynamicInfo = mListItems.get(pos);
			if (dynamicInfo == null) {
				return;
			}
			ArrayList<String> photoBigList = ArraysUtils.asArrayList(dynamicInfo.getBigUrlList());
			ArrayList<String> photoSmallList = ArraysUtils.asArrayList(dynamicInfo.getSmallUrlList());
			
			Intent intent = new Intent(mContext, DynamicGalleryViewActivity.class);
			intent.putExtra("position", position);
			intent.putStringArrayListExtra("photosmalllist", photoSmallList);
			intent.putStringArrayListExtra("photobiglist", photoBigList);
			mContext.startActivity(intent);
		}
	};
}
