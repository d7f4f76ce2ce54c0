/*
 * Shows DynamicInfo posts, each row holding a video frame, a rounded avatar, a name, praise and
 * comment counts, a hot badge, and content text with expression images. The list can be swapped
 * whole, appended to, spliced page by page, or patched for praise and comment counts, and each
 * change ends with notifyDataSetChanged. Rows are recycled, and each image view's tag holds the
 * key it last loaded, so the same image is not requested again.
 */
package cn.tornenia.view.homeview.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class HomePartyGirlAdapter extends BaseAdapter {
	
	private Context mContext;
	
	private LayoutInflater inflater;
	
	private List<DynamicInfo> videoList;
	
	private String Tag = "HomePartyGirlAdapter";
	
	public HomePartyGirlAdapter( Context context,List<DynamicInfo> videoList ) {
		super();
		// With a null context the inflater stays unset, so getView requires a non-null context.
		if (context != null) {
			this.mContext = context;
			inflater = LayoutInflater.from( mContext );
		}
		
		this.videoList = videoList;
	}
	
	public void updateData(List<DynamicInfo> videoList ) {
		// Clears the old list before adopting the new reference, so the previous list object is
		// left empty.
		this.videoList.clear();
		this.videoList = videoList;
		notifyDataSetChanged();
	}
	/**
	 * 添加数据
	 * @param videoList
	 */
	public void addData(List<DynamicInfo> videoList ) {
		this.videoList.addAll(videoList);
		notifyDataSetChanged();
	}
	/**
	 * 更新点赞等数据;
	 * @param dynamicInfo
	 */
	public void refreshData(DynamicInfo dynamicInfo){
		// Every item with a matching infoid is updated, not just the first, and nothing is added
		// when none match.
		for (int i = 0; i < videoList.size(); i++) {
			if(videoList.get(i).getInfoid() == dynamicInfo.getInfoid()){
				videoList.get(i).setPraiseid(dynamicInfo.getPraiseid());
				videoList.get(i).setNpraise(dynamicInfo.getNpraise());
				videoList.get(i).setNcomment(dynamicInfo.getNcomment());
			}
		}
		notifyDataSetChanged();
	}
	public void replaceData(List<DynamicInfo> videoList , Pagination page ) {
		// For page 3 with count 10, the first 20 items are kept and the new page is appended after
		// them. The current list must hold at least that many items, or get throws. Page 1 or
		// lower replaces everything.
		if( page.getPage() > 1 ){
			List<DynamicInfo> videoTempList = new ArrayList<DynamicInfo>();
			int len = (page.getPage()-1) * page.getCount();
			Log.i( Tag, "len = " + len);
			for (int i = 0; i < len ; i++) {
				videoTempList.add( this.videoList.get(i) );
			}
			this.videoList.clear();
			this.videoList.addAll( videoTempList );
			this.videoList.addAll( videoList );
		}else{
			this.videoList.clear();
			this.videoList.addAll( videoList );
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return videoList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return videoList.get(position);
	}
	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parentGroup) {
		
		// A recycled view still carries tags from the row it showed before, and the image checks
		// below compare against them.
		if( convertView == null ){
			convertView = inflater.inflate( R.layout.activity_home_partygirl_item, parentGroup ,false);
		}
		DynamicInfo videoInfo = videoList.get( position );
		
		AQuery aq_rank = new AQuery( convertView );
		
		ImageView video_cut = aq_rank.id( R.id.video_cut ).getImageView();
		// Reloads only when this row's key differs from the tag. getVideoCut() and getShead() must
		// be non-null, since equals is called on them.
		if(!videoInfo.getVideoCut().equals(video_cut.getTag())){
			ImageLoaderUtil.loadImage(video_cut,null, videoInfo.getVideoCut());
     		video_cut.setTag( videoInfo.getVideoCut() );
        }
	     
		ImageView user_head_image = aq_rank.id( R.id.user_head_image ).getImageView();
		if(!videoInfo.getShead().equals(user_head_image.getTag())){
			ImageLoaderUtil.loadImageWithRound(user_head_image, 2, FileUtility.getFileURL(videoInfo.getShead(), 2));
			user_head_image.setTag(videoInfo.getShead());
        }
	      // 昵称
		aq_rank.id(R.id.user_name).text(UserHelper.unicode2UTF(videoInfo.getUsername()));
	      
	        // 赞次数
		aq_rank.id(R.id.praise_count).text(String.valueOf(videoInfo.getNpraise()));
	      
	        // 评论数
	    aq_rank.id(R.id.comment_count).text(String.valueOf(videoInfo.getNcomment()));
	      
	        // 是否是热门
		if (videoInfo.getHot() == 1) {
			aq_rank.id( R.id.partygirl_hot ).visibility(View.VISIBLE);
		} else {
			aq_rank.id( R.id.partygirl_hot ).visibility(View.GONE);
		}
	        // 内容 
		aq_rank.id( R.id.tv_partygirl_content )
				.text(ExpressionUtil.getExpressionString(mContext,
	     				UserHelper.unicode2UTF(videoInfo.getContent()),"f:n(6[0-3]|[1-5][0-9]|[1-9])"));
        // 点赞图标
		if (videoInfo.getPraiseid() != 0) {
	    	 // Any non-zero praiseid shows the liked icon.
	    	 aq_rank.id( R.id.praise_logo).image(R.drawable.dynanic_logo_like_zan);
	     }else{
	    	 aq_rank.id( R.id.praise_logo ).image(R.drawable.dynanic_logo_like_normal);
	     }
		return convertView;
	}
	
}
