/*
 * Builds each nearby-user row from a UserInfo: head image, name, age, sex, distance and time,
 * signature, and up to three labels. Rows are recycled, so getView sets visibility, image and
 * labels again on every call. The row and its head image both carry the UserInfo as their tag, and
 * the head image uses the listener passed in through setHeadClickListener.
 */
package cn.tornenia.view.nearby;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.MedalInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.List;

/**
 * 内容样式:头像，名字/性别，签名.
 */
public class NearUserListAdapter extends ArrayAdapter<UserInfo> {
	private Context mContext;
	/**
	 * Set by the activity before the list is shown; getView attaches it to every row's head image.
	 */
	private View.OnClickListener headClickListener;
	
	public NearUserListAdapter(Context context, int textViewResourceId,
			List<UserInfo> objects) {
		// The resource id only reaches ArrayAdapter; getView inflates its own row layout.
		super(context, textViewResourceId, objects);
		mContext = context;
	}
	
	public void setHeadClickListener(View.OnClickListener headClickListener) {
		this.headClickListener = headClickListener;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, which is why every field below is set again.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_buddy_friends_listitem, null);
		}
		AQuery aq = new AQuery(convertView);
		aq.id(R.id.buddy_friend_sepline_text).gone();
		aq.id(R.id.buddy_friend_body_rl).visible();
		aq.id(R.id.buddy_friend_label_rl).visible();
		aq.id(R.id.buddy_friend_content_tv).visible();
		aq.id(R.id.buddy_friend_distanceandtime_tv).visible();
		UserInfo userInfo = getItem(position);
		
		// The tag and click listener are set on every row; the image loads only when a small head image name exists.
		ImageView headView = aq.id(R.id.buddy_friend_head_img).getImageView();
		headView.setTag(userInfo);
		headView.setOnClickListener(headClickListener);
		// A blank small head name clears the image, so a recycled row does not keep another user's
		// picture.
		if(!StringUtility.isBlank(userInfo.getShead())){
			String headImgUrl = FileUtility.getFileURL(userInfo.getShead(), 2);
			Log.e("headView", "headView sex>>>"+userInfo.getSex()+":::"+userInfo.getUserid());
			// User id 10000 has its sex set to 2 on the item itself, so the sex and age badge
			// below also sees 2.
			if(userInfo.getUserid() == 10000L){
				userInfo.setSex(2);
			}
			ImageLoaderUtil.loadImageWithRound(headView, userInfo.getSex(), new String[]{headImgUrl});
		} else {
			headView.setImageDrawable(null);
		}
		
		if (userInfo.getUsername() != null)
			aq.id(R.id.buddy_friend_name_tv).text(
					UserHelper.unicode2UTF(userInfo.getUsername()));
		else
			aq.id(R.id.buddy_friend_name_tv).text("");
		// A blank birthday shows fixed text instead of an age.
		if(StringUtility.isNotBlank(userInfo.getBirthday())){
			aq.id(R.id.near_item_age).text(String.valueOf(UserHelper.getAge(userInfo.getBirthday())));
		}else{
			aq.id(R.id.near_item_age).text("没有年龄");
		}
		UIHelper.setSexAndAgeWithBg(mContext, aq.id(R.id.buddy_friend_age_tv).getTextView(), userInfo.getSex(),userInfo.getBirthday());
		StringBuffer dis_time = new StringBuffer();
		// Distance runs from the last known location to the user's coordinates and is joined to
		// the time text, giving "<distance> | <time>".
		String dis = LocationUtility.getDefineDistance(SysInfo.getLastLocation().getLongitude(), SysInfo.getLastLocation().getLatitude(), userInfo.getLng(), userInfo.getLat());
		dis_time.append(dis);
		dis_time.append(" | ");
		String timeStr = DateUtility.getDefineTimeInUserBy(userInfo.getCreatetime());
		dis_time.append(timeStr);
		aq.id(R.id.buddy_friend_distanceandtime_tv).text(dis_time);
		
		// Only a non-null empty sign shows the default text; any other value, including null, goes
		// through unicode2UTF.
		if (userInfo.getSign() != null && userInfo.getSign().equals("")) {
			aq.id(R.id.buddy_friend_content_tv)
					.text(R.string.lb_sign_default);
		} else {
			aq.id(R.id.buddy_friend_content_tv).text(
					UserHelper.unicode2UTF(userInfo.getSign()));
		}

		List<MedalInfo> labelList = userInfo.getMedalList();
		// All three labels are hidden first, and only those named vehicle, girl or group in the
		// medal list are shown again, so a reused row drops the previous user's labels.
		aq.id(R.id.buddy_friend_lovecar_tv).gone();
		aq.id(R.id.buddy_friend_partygirl_tv).gone();
		aq.id(R.id.buddy_friend_group_tv).gone();
		for (int i = 0; i < labelList.size(); i++) {
			if ("vehicle".equals(labelList.get(i).getName())){
				aq.id(R.id.buddy_friend_lovecar_tv).visible();
				UIHelper.setLabelWithBg(mContext, aq.id(R.id.buddy_friend_lovecar_tv).getTextView(), labelList.get(i).getDisplay(), labelList.get(i).getColor());
			}
			if ("girl".equals(labelList.get(i).getName())){
				aq.id(R.id.buddy_friend_partygirl_tv).visible();
				UIHelper.setLabelWithBg(mContext, aq.id(R.id.buddy_friend_partygirl_tv).getTextView(), labelList.get(i).getDisplay(), labelList.get(i).getColor());
			}
			if ("group".equals(labelList.get(i).getName())){
				aq.id(R.id.buddy_friend_group_tv).visible();
				UIHelper.setLabelWithBg(mContext, aq.id(R.id.buddy_friend_group_tv).getTextView(), labelList.get(i).getDisplay(), labelList.get(i).getColor());
			}
		}
		// The activity's item click listener reads the UserInfo back from this tag.
		convertView.setTag(userInfo);
		return convertView;
	}
}
