/*
 * Lists requests to join groups for review. Each row shows the applicant's avatar, name, target
 * group, reason and time, plus either accept and refuse buttons or a status label. The owning
 * screen supplies the accept and refuse listeners through setters and swaps in new data through
 * updateData. Both buttons carry the row's GroupMemberInvent as their tag, so the listeners can
 * tell which request was tapped. Tapping the avatar opens the applicant's user space. setView
 * attaches whatever listeners are current when a row is bound, so the setters should be called
 * before the list is shown.
 */
package cn.tornenia.view.group.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.group.GroupMemberInvent;
import cn.tornenia.party.R;
import cn.tornenia.view.myview.UserSpaceActivity;

import java.util.List;

/**
 * @Title GroupMasterHelperAdapter.java
 * @Description 社长助手的Adapter
 */
public class GroupMasterHelperAdapter extends BaseAdapter
{
	private Context mContext;
	private LayoutInflater mInflater;
	private List<GroupMemberInvent> inventList;
	/**
	 * Reassigned in every getView call and used only within that call.
	 */
	private ViewHolder holder;
	private View.OnClickListener receiveClickListener;
	private View.OnClickListener refuseClickListener;

	/**
	 * Replaces the list reference and redraws, so the visible rows pick up new statuses.
	 */
	public void updateData(List<GroupMemberInvent> inventList)
	{
		this.inventList = inventList;
		this.notifyDataSetChanged();
	}

	/**
	 * Only rows bound after this call get the new listener.
	 */
	public void setReceiveClickListener(View.OnClickListener receiveClickListener)
	{
		this.receiveClickListener = receiveClickListener;
	}

	public void setRefuseClickListener(View.OnClickListener refuseClickListener)
	{
		this.refuseClickListener = refuseClickListener;
	}

	public GroupMasterHelperAdapter(Context context, List<GroupMemberInvent> invents)
	{
		this.mContext = context;
		this.inventList = invents;
		this.mInflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount()
	{
		return inventList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return inventList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.activity_masterhelper_item, null);
			holder = new ViewHolder();
			buildView(holder, convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		setView(holder, inventList.get(position));
		return convertView;
	}

	private void setView(ViewHolder viewHolder, GroupMemberInvent info)
	{
		// With no head image, the drawable is cleared so a recycled row does not keep the previous
		// applicant's avatar.
		if (StringUtility.isNotBlank(info.getShead()))
		{
			String headImgUrl = FileUtility.getFileURL(info.getShead(), 2);
			ImageLoaderUtil.loadImageWithRound(viewHolder.masterhelper_item_img, -1,headImgUrl);
		}
		else
		{
			viewHolder.masterhelper_item_img.setImageDrawable(null);
		}
		// 将info信息携带到按钮上面
		viewHolder.masterhelper_item_img.setTag(info);
		// headClickListener reads the GroupMemberInvent stored in the image's tag just above.
		viewHolder.masterhelper_item_img.setOnClickListener(headClickListener);
		// The applicant's name and reason pass through unicode2UTF before display, while the group
		// name is shown as is.
		viewHolder.masterhelper_item_info1.setText(UserHelper.unicode2UTF(info.getUsername()));
		viewHolder.masterhelper_item_info2.setText("申请加入" + info.getGroupname());
		// The reason is decoded before the blank test, so a reason that decodes to blank text also
		// shows the "none" wording.
		if (StringUtility.isBlank(UserHelper.unicode2UTF(info.getContent())))
		{
			viewHolder.masterhelper_item_info3.setText("申请理由：无");
		}
		else
		{
			viewHolder.masterhelper_item_info3.setText("申请理由：" + UserHelper.unicode2UTF(info.getContent()));
		}
		viewHolder.masterhelper_item_time.setText(DateUtility.getDefineTime(info.getTime()));
		// 未处理、已接受、已拒绝、已被他人处理
		int status = info.getStatus();
		// Status 2 shows the accepted label, 3 the refused label and 4 the handled-by-another
		// label, each hiding both buttons; any other value shows the two buttons. For example,
		// status 3 hides both buttons and sets the label to group_masterhelper_refuse.
		if (status == 2)
		{
			viewHolder.masterhelper_item_handle_already.setVisibility(View.VISIBLE);
			viewHolder.masterhelper_item_handle_receive.setVisibility(View.GONE);
			viewHolder.masterhelper_item_handle_refuse.setVisibility(View.GONE);
			viewHolder.masterhelper_item_handle_already.setText(R.string.group_masterhelper_receive);
		}
		else if (status == 3)
		{
			viewHolder.masterhelper_item_handle_already.setVisibility(View.VISIBLE);
			viewHolder.masterhelper_item_handle_receive.setVisibility(View.GONE);
			viewHolder.masterhelper_item_handle_refuse.setVisibility(View.GONE);
			viewHolder.masterhelper_item_handle_already.setText(R.string.group_masterhelper_refuse);

		}
		else if (status == 4)
		{
			viewHolder.masterhelper_item_handle_already.setVisibility(View.VISIBLE);
			viewHolder.masterhelper_item_handle_receive.setVisibility(View.GONE);
			viewHolder.masterhelper_item_handle_refuse.setVisibility(View.GONE);
			viewHolder.masterhelper_item_handle_already.setText(R.string.group_masterhelper_handle_already);
		}
		else
		{
			viewHolder.masterhelper_item_handle_already.setVisibility(View.GONE);
			viewHolder.masterhelper_item_handle_receive.setVisibility(View.VISIBLE);
			viewHolder.masterhelper_item_handle_refuse.setVisibility(View.VISIBLE);
		}
		// 对受理的申请做处理
		viewHolder.masterhelper_item_handle_receive.setTag(info);
		// Tags and listeners are set even when the buttons are hidden, so a recycled row never
		// carries another row's request.
		viewHolder.masterhelper_item_handle_refuse.setTag(info);
		viewHolder.masterhelper_item_handle_receive.setOnClickListener(receiveClickListener);
		viewHolder.masterhelper_item_handle_refuse.setOnClickListener(refuseClickListener);
	}

	private void buildView(ViewHolder viewHolder, View convertView)
	{
		viewHolder.masterhelper_item_img = (ImageView) convertView.findViewById(R.id.masterhelper_item_img);
		viewHolder.masterhelper_item_info1 = (TextView) convertView.findViewById(R.id.masterhelper_item_info1);
		viewHolder.masterhelper_item_info2 = (TextView) convertView.findViewById(R.id.masterhelper_item_info2);
		viewHolder.masterhelper_item_info3 = (TextView) convertView.findViewById(R.id.masterhelper_item_info3);
		viewHolder.masterhelper_item_time = (TextView) convertView.findViewById(R.id.masterhelper_item_time);
		viewHolder.masterhelper_item_handle_receive = (TextView) convertView.findViewById(R.id.masterhelper_item_handle_receive);
		viewHolder.masterhelper_item_handle_refuse = (TextView) convertView.findViewById(R.id.masterhelper_item_handle_refuse);
		viewHolder.masterhelper_item_handle_already = (TextView) convertView.findViewById(R.id.masterhelper_item_handle_already);
	}

	private class ViewHolder
	{
		private ImageView masterhelper_item_img;
		private TextView masterhelper_item_info1;
		private TextView masterhelper_item_info2;
		private TextView masterhelper_item_info3;
		private TextView masterhelper_item_time;
		private TextView masterhelper_item_handle_receive;
		private TextView masterhelper_item_handle_refuse;
		private TextView masterhelper_item_handle_already;
	}

	private View.OnClickListener headClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// The tag is the GroupMemberInvent set in setView, and its userid goes to the user
			// space screen under the key "userid".
			GroupMemberInvent info = (GroupMemberInvent) v.getTag();
			Intent intent = new Intent(mContext, UserSpaceActivity.class);
			intent.putExtra("userid", info.getUserid());
			mContext.startActivity(intent);
		}
	};
}
