/*
 * Binds each DynamicInfo feed entry to a list row. The shared header shows the avatar, name,
 * distance, sex and age, medal labels, praise and comment counts, and the address. The body is
 * then chosen by getType(): text only for 0, 11 and 13, an image grid for 2 and 12, and a
 * VideoPlayer for 4. The avatar, the three action buttons, the grid and the row root carry the row
 * position as their tag, so listeners can map a click back to mListItems. The player whose play
 * was last started is kept in mVideoView for getVideoPlayer, and refresh clears it. setVideoInfo
 * must run before any video plays, because onPlay uses the request and handler it stores.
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.ArraysUtils;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.TextViewUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.MedalInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.component.CustomGridView;
import cn.tornenia.view.dynamic.DynamicGalleryViewActivity;

import com.androidquery.AQuery;
import com.landerex.recorder.VideoPlayer;
import com.landerex.recorder.listener.PlayListener;

import java.util.ArrayList;
import java.util.List;

public class DynamicAdapter extends ArrayAdapter<DynamicInfo> {
	/**
	 * Layout inflated for every row; the same id is handed to the superclass.
	 */
	private int resourceId;
	/**
	 * The list given to the constructor; both getView and the grid click listener index it by row
	 * position.
	 */
	private List<DynamicInfo> mListItems;
	private Context mcontext;
	private View.OnClickListener mOnClickListener;
	/**
	 * Null until a video row's onPlay fires, and null again after refresh.
	 */
	private VideoPlayer mVideoView;//动态视频播放view
	/**
	 * Used only inside onPlay; it stays null until setVideoInfo is called.
	 */
	private RecommAndDynamicRequest mRecAndDynReq;
	private Handler mHandler;
	
	public VideoPlayer getVideoPlayer()
	{
		return mVideoView;
	}
	
	/**
	 * Only forgets the remembered player and does nothing else to it, so getVideoPlayer returns
	 * null until another video starts.
	 */
	public void refresh(){
		this.mVideoView=null;
	}

	public DynamicAdapter(Context context, int textViewResourceId,
			List<DynamicInfo> objects) {
		super(context, textViewResourceId, objects);
		this.resourceId = textViewResourceId;
		this.mListItems = objects;
		this.mcontext = context;
	}

	/**
	 * One listener serves the avatar and the praise, comment and share buttons; each of those
	 * views is tagged with its row position as an Integer.
	 */
	public void seOnClickListener(View.OnClickListener OnClickListener) {
		this.mOnClickListener = OnClickListener;
	}
	
	/**
	 * Must be called before any video row can play, since onPlay calls playVideo on dynReq and
	 * passes handler to it.
	 */
	public void setVideoInfo(RecommAndDynamicRequest dynReq, Handler handler){
		mRecAndDynReq = dynReq;
		mHandler = handler;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DynamicInfo dynInfo = mListItems.get(position);
		View layoutView;
		if (convertView == null) {
			layoutView = LayoutInflater.from(mcontext).inflate(resourceId,
					null);
		} else {
			// video items always get a fresh view
			if(dynInfo.getType() == 4){
				layoutView = LayoutInflater.from(mcontext).inflate(resourceId,
						null);
			}else{
				// A reused view keeps whatever the previous row set, so the steps below reset the
				// visibility of the location row, labels, address and media views on every bind.
				layoutView = convertView;
			}
		}
		AQuery aq = new AQuery(layoutView);
		// The distance block is hidden when the post's user id equals the signed-in user's id.
		if(dynInfo.getUserid()==SysInfo.getUserid())
			aq.id(R.id.ll_location).gone();
		else
			aq.id(R.id.ll_location).visible();
		// Distance runs from the last known device location to the post's lng/lat, and
		// LocationUtility turns it into display text.
		Location loc = SysInfo.getLastLocation();
		double dis = LocationUtility.getDistanceBetweenTwoPoint(
				loc.getLongitude(), loc.getLatitude(), dynInfo.getLng(),
				dynInfo.getLat());
		String distance = LocationUtility.formatDistance(dis);
		aq.id(R.id.user_location).text(distance);
		if (!StringUtility.isBlank(dynInfo.getShead())) {
			String headImgUrl = FileUtility.getFileURL(dynInfo.getShead(),
					2);
			ImageLoaderUtil.loadImageWithRound(aq.id(R.id.user_head)
					.getImageView(), dynInfo.getSex(), headImgUrl);
		}
		aq.id(R.id.user_head).getImageView().setOnClickListener(mOnClickListener);
		aq.id(R.id.user_head).getImageView().setTag(position);
		aq.id(R.id.user_name).text(
				UserHelper.unicode2UTF(dynInfo.getUsername()));
		
		//男女性别年龄
		UIHelper.setSexAndAgeWithBg(mcontext,
				aq.id(R.id.buddy_friend_age_tv).getTextView(),
				dynInfo.getSex(), dynInfo.getUserInfo().getBirthday());
		
		//标签
		List<MedalInfo> labelList = dynInfo.getUserInfo().getMedalList();
		// All three labels are hidden first, and each matching medal name reveals its own label.
		// Names other than vehicle, girl and group are ignored, and if a name repeats, the later
		// medal's text and color win.
		aq.id(R.id.buddy_friend_lovecar_tv).gone();
        aq.id(R.id.buddy_friend_partygirl_tv).gone();
        aq.id(R.id.buddy_friend_group_tv).gone();
		for (int i = 0; i < labelList.size(); i++) {
			if ("vehicle".equals(labelList.get(i).getName())) {
				aq.id(R.id.buddy_friend_lovecar_tv).visible();
				UIHelper.setLabelWithBg(mcontext, aq.id(R.id.buddy_friend_lovecar_tv).getTextView(),
						labelList.get(i).getDisplay(),labelList.get(i).getColor());
			}

			if ("girl".equals(labelList.get(i).getName())) {
				aq.id(R.id.buddy_friend_partygirl_tv).visible();
				UIHelper.setLabelWithBg(mcontext, aq.id(R.id.buddy_friend_partygirl_tv).getTextView(),
						labelList.get(i).getDisplay(),labelList.get(i).getColor());
			}
			
			if ("group".equals(labelList.get(i).getName())) {
				aq.id(R.id.buddy_friend_group_tv).visible();
				UIHelper.setLabelWithBg(mcontext, aq.id(R.id.buddy_friend_group_tv).getTextView(),
						labelList.get(i).getDisplay(),labelList.get(i).getColor());
			}
		}

		// A nonzero praiseid selects the liked icon; zero selects the normal one.
		if(dynInfo.getPraiseid() != 0)
			aq.id(R.id.praise_logo).image(R.drawable.dynanic_logo_like_zan);
		else
			aq.id(R.id.praise_logo).image(R.drawable.dynanic_logo_like_normal);
		
		String defineTime = DateUtility.getDefineTimeInDynamic(dynInfo.getTime());
		aq.id(R.id.user_time).text(defineTime);
		aq.id(R.id.btn_praise).tag(position);
		aq.id(R.id.btn_comment).tag(position);
		aq.id(R.id.btn_share).tag(position);
		aq.id(R.id.btn_praise).clicked(mOnClickListener);
		aq.id(R.id.btn_comment).clicked(mOnClickListener);
		aq.id(R.id.btn_share).clicked(mOnClickListener);
		// Counts above 10000 are replaced by "9999+", so 12000 shows as 赞9999+.
		String praiseCount = String.format(mcontext.getString(R.string.lb_dynamic_praised), dynInfo.getNpraise());
		if(praiseCount != null && dynInfo.getNpraise() > 10000)
			praiseCount = "9999+";
		aq.id(R.id.praise_count).text("赞" + praiseCount);
		String commentCount = String.format(mcontext.getString(R.string.lb_dynamic_comment), dynInfo.getNcomment());
		if(commentCount != null )
		{
			if(dynInfo.getNcomment() > 10000)
				commentCount = "9999+";
			aq.id(R.id.comment_count).text("评论" + commentCount);
		}
		// A blank address hides the location line.
		if(StringUtility.isNotBlank(dynInfo.getAddr()))
		{
			aq.id(R.id.dynamic_list_location).visible();
			aq.id(R.id.dynamic_list_location).text("位置：" + dynInfo.getAddr());
		}
		else
			aq.id(R.id.dynamic_list_location).gone();
		
		String content = dynInfo.getContent();
		ImageView dynamicImage = (ImageView)layoutView.findViewById(R.id.dynamic_image);
		VideoPlayer dynamicVideo = (VideoPlayer)layoutView.findViewById(R.id.dynamic_video);
		CustomGridView dynamicGrid = (CustomGridView) layoutView.findViewById(R.id.dynamic_gridView);
		// Every bind, whatever the row type, passes the position being bound to the remembered
		// player through setCurrPos.
		if(mVideoView != null) {
			mVideoView.setCurrPos(position);
			LogUtil.info("DynamicAdapter", "misloading =" + mVideoView.isLoading());
		}
		if(dynamicVideo != null)
			LogUtil.info("DynamicAdapter", "isloading =" + dynamicVideo.isLoading());
		
		// Emoticon codes f:n1 to f:n63 match the pattern. For f:n64, the alternatives 6[0-3] and
		// [1-5][0-9] fail, so [1-9] matches f:n6 and leaves the 4 as text.
		if(dynInfo.getType() == 0 || dynInfo.getType() == 13 ||
			 dynInfo.getType() == 11 ){
			aq.id(R.id.dynamic_list_play_times).gone();
			dynamicImage.setVisibility(View.GONE);
			dynamicVideo.setVisibility(View.GONE);
			dynamicGrid.setVisibility(View.GONE);
			aq.id(R.id.user_dynamic_content)
			.text(ExpressionUtil.getExpressionString(mcontext, UserHelper.unicode2UTF(content), "f:n(6[0-3]|[1-5][0-9]|[1-9])"));
		}else if(dynInfo.getType() == 2 ||	//图片动态
				 dynInfo.getType() == 12)
		{	
			aq.id(R.id.dynamic_list_play_times).gone();
			dynamicVideo.setVisibility(View.GONE);
			dynamicImage.setVisibility(View.GONE);
			dynamicGrid.setVisibility(View.VISIBLE);
			// The two placeholder texts are swapped for localized strings; any other text goes
			// through emoticon parsing.
			if(content.equals("图片"))
				aq.id(R.id.user_dynamic_content).text(mcontext.getString(R.string.lb_photo_content));
			else if(content.equals("更新头像"))
				aq.id(R.id.user_dynamic_content).text(mcontext.getString(R.string.lb_head_content));
			else
				aq.id(R.id.user_dynamic_content)
				.text(ExpressionUtil.getExpressionString(mcontext, UserHelper.unicode2UTF(content), "f:n(6[0-3]|[1-5][0-9]|[1-9])"));
			
			// Grid width follows the image count: one image gives one 180dp column, two give
			// 2×90dp + 3dp, and three or more give 3×90dp + 2×3dp = 276dp with three columns. An
			// empty list matches no branch and keeps the previous width and column count.
			DynamicImgeAdapter dynamicAdapter = new DynamicImgeAdapter(mcontext, dynInfo.getSmallUrlList());
			ViewGroup.LayoutParams params = dynamicGrid.getLayoutParams();
			if(dynInfo.getSmallUrlList().length == 1) {
				int gridviewSize = UIHelper.dip2px(mcontext, (float)(180));
				params.width = gridviewSize;
				dynamicGrid.setLayoutParams(params);
				dynamicGrid.setNumColumns(1);
			}else if(dynInfo.getSmallUrlList().length == 2) {
				int gridviewSize = 2 * UIHelper.dip2px(mcontext, (float)(90)) +
						UIHelper.dip2px(mcontext, (float)(3));
				params.width = gridviewSize;
				dynamicGrid.setLayoutParams(params);
				dynamicGrid.setNumColumns(2);
			}else if(dynInfo.getSmallUrlList().length >= 3) {
				int gridviewSize = 3 * UIHelper.dip2px(mcontext, (float)(90)) +
						2 *UIHelper.dip2px(mcontext, (float)(3));
				params.width = gridviewSize;
				dynamicGrid.setLayoutParams(params);
				dynamicGrid.setNumColumns(3);	
			}
			dynamicGrid.setAdapter(dynamicAdapter);
			dynamicGrid.setOnItemClickListener(dynamicOnItemClickListener);
			// dynamicOnItemClickListener reads this tag to find the row, so the tag must be set
			// whenever the grid listener is set.
			dynamicGrid.setTag(position);
		}else if(dynInfo.getType() == 4) {//视频动态
			aq.id(R.id.dynamic_list_play_times).visible();
			dynamicImage.setVisibility(View.GONE);
			dynamicVideo.setVisibility(View.VISIBLE);
			dynamicGrid.setVisibility(View.GONE);
			// With nplay 25 the text is 播放25次; the span from index 2 to length−1 colors only "25"
			// red.
			String playTimes = "播放" + dynInfo.getNplay() + "次";
			SpannableString tSpannableString = TextViewUtil.setForegroundSpan(aq.id(R.id.dynamic_list_play_times).getTextView(), playTimes, 2, playTimes.length() - 1, Color.RED);
			aq.id(R.id.dynamic_list_play_times).text(tSpannableString);
			dynamicVideo.setVideoUrl(dynInfo.getVideoUrl());
			dynamicVideo.setVideoImageUrl(dynInfo.getVideoCut());
			// A new listener is made on every bind, capturing this row's position and dynInfo.
			dynamicVideo.setPlayListener(new PlayListener() {
				@Override
				public void onPlay() {
					// The player is remembered and its positions set before playVideo runs, so a
					// NetworkException from the request does not leave a previous player in mVideoView.
					mVideoView = dynamicVideo;
					dynamicVideo.setPlayPos(position);
					dynamicVideo.setCurrPos(position);
					try {
						mRecAndDynReq.playVideo(dynInfo.getInfoid(), mHandler);
					} catch (NetworkException e) {
						LogUtil.info("DynamicAdapter", "playVideo failed: " + e.getMessage());
					}
				}
			});
			aq.id(R.id.user_dynamic_content)
			.text(ExpressionUtil.getExpressionString(mcontext, UserHelper.unicode2UTF(content), "f:n(6[0-3]|[1-5][0-9]|[1-9])"));
		}
		// The root view is tagged with its position as well.
		layoutView.setTag(position);
		return layoutView;
	}
	
	/**
	 * One listener serves the grids of all rows. It passes the clicked image index as "position",
	 * together with both URL lists, to DynamicGalleryViewActivity.
	 */
	private AdapterView.OnItemClickListener dynamicOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The grid's tag is the row index set in getView; the image index is the separate
			// position argument.
			int row = (Integer) parent.getTag();
			DynamicInfo dynamicInfo = mListItems.get(row);
			
			// Only a non-null entry opens the gallery.
			if (dynamicInfo != null) {
				ArrayList<String> photoBigList = ArraysUtils.asArrayList(dynamicInfo.getBigUrlList());
				ArrayList<String> photoSmallList = ArraysUtils.asArrayList(dynamicInfo.getSmallUrlList());
				Intent intent = new Intent(mcontext, DynamicGalleryViewActivity.class);
				intent.putExtra("position", position);
				intent.putStringArrayListExtra("photosmalllist", photoSmallList);
				intent.putStringArrayListExtra("photobiglist", photoBigList);
				mcontext.startActivity(intent);
			}
		}
	};
}
