/*
 * Fills rows of a post's praise and comment list, each showing avatar, name, relative time and
 * either a praise label or the comment text. The caller supplies the row layout, which must
 * contain the buddy_friend view ids used here. getView resets the separator and body visibility on
 * every bind before filling the row.
 */
package cn.tornenia.view.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.ReplyInfoEntity;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.List;

/**
 * 动态信息中评论或点赞用户列表适配器
 * 
 */
public class ReplyAdapter extends ArrayAdapter<ReplyInfoEntity> {

	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 布局ID
	 */
	private int resourceId;
	/**
	 * 评论或点赞列表
	 */
	private List<ReplyInfoEntity> mReplyList;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param resource
	 * @param objects
	 */
	public ReplyAdapter(Context context, int resource,
			List<ReplyInfoEntity> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resourceId = resource;
		this.mReplyList = objects;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of an exception.
		return mReplyList == null ? 0 : mReplyList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resourceId, null);
		}
		ReplyInfoEntity replyInfo = mReplyList.get(position);

		AQuery aq = new AQuery(convertView);
		aq.id(R.id.buddy_friend_sepline_text).gone();
		aq.id(R.id.buddy_friend_body_rl).visible();
		aq.id(R.id.buddy_friend_distanceandtime_tv).visible();
		aq.id(R.id.buddy_friend_content_tv).visible();
		
		if (!StringUtility.isBlank(replyInfo.getShead())) {
			String imageUrl = FileUtility.getFileURL(replyInfo.getShead(), 2);
			ImageLoaderUtil.loadImageWithRound(aq.id(R.id.buddy_friend_head_img).getImageView(), replyInfo.getSex(), imageUrl);
		} else {
			// A missing head image clears the drawable so a recycled row does not keep another
			// user's avatar.
			aq.id(R.id.buddy_friend_head_img).getImageView().setImageDrawable(null);
		}

		String defineTime = DateUtility.getDefineTime(replyInfo.getTime());
		aq.id(R.id.buddy_friend_distanceandtime_tv).text(defineTime);

		aq.id(R.id.buddy_friend_name_tv).text(UserHelper.unicode2UTF(replyInfo.getUsername()));

		// 点赞和评论类型
		if (replyInfo.getType() == 0) {
			aq.id(R.id.buddy_friend_content_tv).text(context.getString(R.string.lb_dynamic_praise));
		} else if (replyInfo.getType() == 1) {
			aq.id(R.id.buddy_friend_content_tv).text(UserHelper.unicode2UTF(replyInfo.getContent().toString()));
		}
		// The row carries its ReplyInfoEntity, so code that holds the view can read the entity
		// back.
		convertView.setTag(replyInfo);
		return convertView;
	}

}
