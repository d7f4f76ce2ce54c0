/*
 * Shows a group's page: cover, intro text, admin name, member count, member avatars and up to
 * eight photos. onCreate first fills the views from the local GroupInfo row, then getGroupInfo
 * sends three requests whose replies reach mHandler by message code: 10502 for group info, 10511
 * for members, 10512 for photos. groupInfo holds the database copy until the server copy replaces
 * it; the admin click and updateActivityPhoto read it. The join button checks the local
 * joined-group count before opening GroupJoinActivity, and tapping a photo opens an enlarged image
 * in dialog, which onPause dismisses.
 */
package cn.altanor.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.altanor.AltaNorApplication;
import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.Pagination;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.FileUtility;
import cn.altanor.common.util.StringUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.db.GroupInfoAdapter;
import cn.altanor.entity.GroupInfo;
import cn.altanor.entity.PhotoInfo;
import cn.altanor.entity.UserInfo;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.GroupRequest;
import cn.altanor.view.component.Gallery;
import cn.altanor.view.component.SmallImageGalleryAdapter;
import cn.altanor.view.myview.UserSpaceActivity;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class GroupIntroActivity extends BaseActivity {

	private Dialog dialog;
	/**
	 * The same Pagination instance is passed to both the member and photo queries.
	 */
	private Pagination page = new Pagination(15, 1);
	private GroupRequest groupReq;

	private Gallery memberShowGallery;
	private SmallImageGalleryAdapter memberShowAdapter;

	private long groupId;
	private GroupInfo groupInfo;
	private List<UserInfo> mListMembers = new ArrayList<UserInfo>();

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 10502) {
				// The server copy replaces the field, so the admin click and updateActivityPhoto
				// read it from then on. A failed reply carries no group and keeps the database row.
				if (msg.obj != null) {
					groupInfo = (GroupInfo) msg.obj;
				}
				setViewContent(groupInfo);
			} else if (msg.what == 10511) {
				// Each user becomes a PhotoInfo holding only its small head image, so the gallery
				// adapter can show avatars; the display is refreshed once after the loop.
				List<UserInfo> users = (List<UserInfo>) msg.obj;
				for (UserInfo user : users) {
					PhotoInfo photo = new PhotoInfo();
					photo.setSmall(user.getShead());
					memberShowAdapter.addItem(photo);
				}
				memberShowAdapter.updateDisplay();
			} else if (msg.what == 10512) {
				int doneCode = msg.arg1;
				// On any other done code the photo slots keep their layout content.
				if (doneCode == Constants.DONECODE_SUCCESS) {
					List<PhotoInfo> photos = (List<PhotoInfo>) msg.obj;
					updateActivityPhoto(photos);
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_intro);

		groupReq = (GroupRequest) ApplicationContext.getBean("groupRequest");

		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must supply "groupid" and "groupname".
		groupId = bundle.getLong("groupid");
		String groupName = bundle.getString("groupname");

		aq.id(R.id.view_head_group_intro).text(groupName);
		aq.id(R.id.bt_joinin).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				GroupInfoAdapter groupAdapter = new GroupInfoAdapter(AltaNorApplication.getAppContext());
				groupAdapter.open();
				List<GroupInfo> joinedGroups = groupAdapter.queryJoinedGroups(SysInfo.getUserid());
				groupAdapter.close();

				// The limit of three is checked against groups stored locally; GroupJoinActivity
				// shows the same limit in its status line.
				if (3 == joinedGroups.size()) {
					UIHelper.showToast(GroupIntroActivity.this, R.string.errmsg_max_add_group);
				} else {
					Intent intent = new Intent(v.getContext(), GroupJoinActivity.class);
					intent.putExtra("groupid", groupId);
					v.getContext().startActivity(intent);
				}

			}
		});

		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 管理员点击
		aq.id(R.id.group_admin).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An admin id of 0 counts as no admin, so the tap does nothing.
				if (groupInfo != null && groupInfo.getAdminId() != 0L) {
					Intent intent = new Intent(v.getContext(), UserSpaceActivity.class);
					intent.putExtra("userid", groupInfo.getAdminId());
					v.getContext().startActivity(intent);
				}
			}
		});

		memberShowAdapter = new SmallImageGalleryAdapter(this);
		memberShowGallery = (Gallery) findViewById(R.id.group_tb1_mems);
		memberShowGallery.setAdapter(memberShowAdapter);

		GroupInfoAdapter dbAdapter = new GroupInfoAdapter(this);
		dbAdapter.open();
		// May be null when the group was never stored locally; setViewContent then skips it and
		// the server reply fills the views later.
		groupInfo = dbAdapter.queryById(groupId, GroupInfo.class);
		dbAdapter.close();

		setViewContent(groupInfo);

		// Requests go out only after the local content is on screen.
		getGroupInfo();

	}

	@Override
	protected void onPause() {
		// Closes an open image dialog before the activity is paused.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		super.onPause();
	}

	protected void updateActivityPhoto(List<PhotoInfo> photos) {
		// The photo branch runs when there are photos, no group, or no admin head; only an empty
		// photo list with an admin head takes the else branch. With no photos and no admin head
		// the loop does nothing and row two is hidden.
		if (photos.size() != 0 || groupInfo == null || !(StringUtility.isNotBlank(groupInfo.getAdminShead()))) {

			int index = 1;
			for (PhotoInfo photo : photos) {
				// Stops after the eighth photo; later ones are ignored.
				if (index > 8) {
					break;
				}

				String imgUrl = FileUtility.getFileURL(photo.getSmall(), 2);
				Class r = R.id.class;
				try {
					// Slot views are found by name through reflection, e.g. index 3 gives
					// group_intru_image3; a missing name prints the trace, skips that photo, and
					// index still advances.
					java.lang.reflect.Field f = r.getDeclaredField("group_intru_image" + index);
					int rid = f.getInt(null);
					// The tag keeps the small path so actImageClickListener can build the image
					// URL.
					aq.id(rid).clicked(actImageClickListener).tag(photo.getSmall()).image(imgUrl, false, true);
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				index++;
			}

			// 如果图片不超过4张, 隐藏第二行
			if (photos.size() < 5) {
				aq.id(R.id.group_intru_image_wrap_row2).gone();
			}

		} else {

			// Only the first slot gets the admin head, with no click listener.
			String imgUrl = FileUtility.getFileURL(groupInfo.getAdminShead(), 2);
			((AQuery) aq.id(R.id.group_intru_image1)).image(imgUrl);
			aq.id(R.id.group_intru_image_wrap_row2).gone();

		}

	}

	/**
	 * Called with both the database copy and the server copy; a null group leaves the views
	 * unchanged.
	 */
	private void setViewContent(GroupInfo groupInfo) {
		if (groupInfo != null) {
			// 封面
			String imgUrl = FileUtility.getFileURL(groupInfo.getCover(), 2);
			aq.id(R.id.group_intru_image).image(imgUrl, false, true);

			// 俱乐部介绍
			aq.id(R.id.group_intru_txt).text(groupInfo.getIntro());
			// 管理员
			aq.id(R.id.group_admin_name).text(groupInfo.getAdminName());
			// 俱乐部人数
			aq.id(R.id.group_memb_size).text(String.format(getString(R.string.group_member_num_txt), groupInfo.getNum()));

		}
	}

	private void getGroupInfo() {
		// All three calls share one try, so a NetworkException on one skips the calls after it.
		try {
			groupReq.getGroupInfo(groupId, mHandler);
			groupReq.queryGroupUserList(groupId, page, mHandler);
			groupReq.queryGroupPhotoList(groupId, page, mHandler);

		} catch (NetworkException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each tap builds a new dialog from the tapped view's tag and replaces the dialog field;
	 * tapping the enlarged image closes it.
	 */
	private View.OnClickListener actImageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(v.getContext()).inflate(R.layout.dialog_image_show,
					(ViewGroup) findViewById(R.id.dialog_imageshow));
			ImageView iv = (ImageView) layout.findViewById(R.id.group_dlg_img);

			String imgUrl = FileUtility.getFileURL((String) v.getTag(), 2);
			AQuery aq = new AQuery(layout);

			aq.id(R.id.group_dlg_img).image(imgUrl, false, true).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});

			dialog = new Dialog(GroupIntroActivity.this, R.style.Translucent_NoTitle);
			// Width is fixed at 300 dp converted to pixels; height wraps the content.
			LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(UIHelper.dip2px(GroupIntroActivity.this, 300),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			dialog.setContentView(layout, linParams);
			dialog.show();
		}
	};

}
