/*
 * An Android screen for editing the signed-in user's profile tags. It loads the user from the
 * local database. The inner manager pages through the global tag list on two rows of check boxes
 * and mirrors the chosen tags into a row of removable slots. Saving sends the chosen tags to the
 * server as "id:name" pairs joined by ";". The reply comes back through the handler, which on
 * success writes the user to the database and returns the same string to the caller.
 */
package cn.tornenia.view.myview;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserTags;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TagEditActivity extends BaseActivity {
	private final String Tag = "TagEditActivity";
	private UserInfo userInfo;
	private UserTagsManage muserTagsManage;
	private String title;
	private String content;
	private String tips;
	/**
	 * Opened and closed around each single use rather than held open for the activity's lifetime.
	 */
	private UserInfoAdapter dbAdapter = new UserInfoAdapter(this);
	private UserRequest userReq = (UserRequest) ApplicationContext
			.getBean("userRequest");
	private ProgressDialog mpDialog;
	/**
	 * Receives the asynchronous reply to updateUserInfo; msg.arg1 carries the server's result
	 * code.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// response to the user info update request
			if (msg.what == Command.ID_updateUserInfo) {
				System.out.println("ID_updateUserInfo");
				int doneCode = msg.arg1;
				// Zero means success: the local row is overwritten with the userInfo whose tags
				// were set before sending, so database and server agree before the screen closes.
				if (doneCode == 0) {
					UIHelper.showToast(TagEditActivity.this,
							R.string.update_successed);
					dbAdapter.open();
					dbAdapter.update(userInfo, true);
					dbAdapter.close();
					cancelProcessDialog();
					back();
				} else if (doneCode == 101021) {
					cancelProcessDialog();
					UIHelper.showToast(TagEditActivity.this,
							R.string.errmsg_nickname_reduplicate);
				} else if (doneCode == 101022) {
					cancelProcessDialog();
					UIHelper.showToast(TagEditActivity.this,
							R.string.errmsg_account_sensitive);
				} else if (doneCode == 101023) {
					cancelProcessDialog();
					UIHelper.showToast(TagEditActivity.this,
							R.string.errmsg_account_sign_sensitive);
				} else {
					cancelProcessDialog();
					UIHelper.showToast(TagEditActivity.this,
							R.string.errmsg_send_error);
				}
			}
			super.handleMessage(msg);
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_edit);
		LinearLayout tags_first = (LinearLayout) findViewById(R.id.tag_first_linear);
		LinearLayout tags_sencond = (LinearLayout) findViewById(R.id.tag_second_linear);
		LinearLayout selected_tags_linear = (LinearLayout) findViewById(R.id.selected_tags);

		userInfo = loadInitData();
		List<UserTags> userTagList = userInfo.getTaglist();

		muserTagsManage = new UserTagsManage(tags_first, tags_sencond,
				selected_tags_linear);
		// The saved tags must be loaded before the first next(), because next() checks each box
		// according to whether its tag is already selected.
		muserTagsManage.initSelectTags(userTagList);
		muserTagsManage.next();

		aq.id(R.id.btn_next_tag).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				muserTagsManage.next();
			}
		});

		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Saving needs a network connection and at least one selected tag; the progress dialog is
		// shown only when a request is actually sent, which is what lets the handler and the catch
		// block dismiss it.
		aq.id(R.id.bt_save).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (NetworkHelper.checkPhoneNetWork(TagEditActivity.this)) {
					String selectedBuilder = muserTagsManage
							.getSelectedStr().toString();
					if (StringUtility.isNotBlank(selectedBuilder)) {

						showProcessDialog();
						userInfo.setTags(selectedBuilder.toString());
						updateUserInfo();
					} else {
						UIHelper.showToast(TagEditActivity.this,
								R.string.errmsg_usertags_less);
					}
				} else {
					UIHelper.showToast(TagEditActivity.this,
							R.string.network_disabled);
				}
			}
		});

	}

	/**
	 * Returns RESULT_OK with the "tag" extra in the same "id:name;id:name" form that was sent to
	 * the server.
	 */
	private void back() {
		Intent intent = new Intent();
		this.setResult(RESULT_OK, intent);
		intent.putExtra("tag", muserTagsManage.getSelectedStr());
		this.finish();
	}

	/**
	 * A NetworkException from sending is handled here the same way as having no network, so the
	 * dialog opened by the save click is always closed on this path.
	 */
	private void updateUserInfo() {
		try {
			userReq.updateUserInfo(userInfo, mHandler);
		} catch (NetworkException e) {
			cancelProcessDialog();
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	private UserInfo loadInitData() {
		dbAdapter.open();
		UserInfo user = dbAdapter.getUserInfoById(SysInfo.getUserid());
		dbAdapter.close();
		return user;
	}

	private void showProcessDialog() {
		mpDialog = ProgressDialog.show(TagEditActivity.this,
				getString(R.string.lb_alert), getString(R.string.lb_saving),
				true, true);
	}

	/**
	 * Relies on showProcessDialog having run first; mpDialog is only assigned there.
	 */
	private void cancelProcessDialog() {
		mpDialog.dismiss();
	}
	
	/**
	 * Keeps selectedTagsList as the single source of truth; check boxes and slots are redrawn from
	 * it after every change.
	 */
	private class UserTagsManage {
		private LinearLayout user_first_tags_linear;
		private LinearLayout user_second_tag_linear;
		private LinearLayout selected_tags_linear;
		private int maxTagsSize;
		private StringBuilder buildTags;
		private List<UserTags> usertagsList;
		private List<UserTags> selectedTagsList;
		/**
		 * Position in usertagsList of the next tag to show; it persists across next() calls so
		 * paging continues where it stopped.
		 */
		private int index;

		public UserTagsManage(LinearLayout tags1, LinearLayout tags2,
				LinearLayout selectedtag) {
			this.user_first_tags_linear = tags1;
			this.user_second_tag_linear = tags2;
			this.selected_tags_linear = selectedtag;
			init();
		}

		/**
		 * 初始创建
		 * 
		 * @param selecTags
		 */
		public void initSelectTags(List<UserTags> selecTags) {
			selectedTagsList.addAll(selecTags);
			updateSelectedTagUI();
		}

		private void init() {
			usertagsList = SysInfo.getUsertagsList();
			buildTags = new StringBuilder();
			selectedTagsList = new ArrayList<UserTags>();
			maxTagsSize = usertagsList.size();
			index = 0;

			// Slots start hidden and only become visible once updateSelectedTagUI fills them.
			for (int i = 0; i < selected_tags_linear.getChildCount(); i++) {
				selected_tags_linear.getChildAt(i).setOnClickListener(
						mdeleteListener);
				selected_tags_linear.getChildAt(i).setVisibility(View.INVISIBLE);
			}

			// Each check box gets both listeners: the touch listener can veto a tap before the
			// check listener sees the change.
			for (int i = 0; i < user_first_tags_linear.getChildCount(); i++) {
				CheckBox box = (CheckBox) user_first_tags_linear.getChildAt(i);
				box.setOnCheckedChangeListener(checkListener);
				box.setOnTouchListener(mOnTouchListener);
			}
			for (int i = 0; i < user_second_tag_linear.getChildCount(); i++) {
				CheckBox box = (CheckBox) user_second_tag_linear.getChildAt(i);
				box.setOnCheckedChangeListener(checkListener);
				box.setOnTouchListener(mOnTouchListener);
			}
		}

		/**
		 * 更新已选标签UI
		 */
		private void updateSelectedTagUI() {
			Log.i(Tag, "size = " + selectedTagsList.size());

			for (int i = 0; i < selected_tags_linear.getChildCount(); i++) {
				RelativeLayout tagRela = (RelativeLayout) selected_tags_linear
						.getChildAt(i);
				TextView tagTv = (TextView) tagRela.getChildAt(0);
				// Slot i shows entry i, so with 3 tags selected slots 0 to 2 are visible and the
				// rest hidden. Its view tag holds the UserTags object so a delete click knows what
				// to remove.
				if (selectedTagsList.size() > i) {
					tagRela.setVisibility(View.VISIBLE);
					UserTags userTags = selectedTagsList.get(i);
					tagTv.setText(userTags.getTag());
					tagRela.setTag(userTags);
				} else {
					tagRela.setVisibility(View.INVISIBLE);
				}
			}
		}

		/**
		 * 更新下部全部tag
		 * 
		 * @param userTags
		 *            要取消勾选的tag
		 */
		private void updateCheckBoxSelectedTagUI(UserTags userTags) {

			// Matches boxes by displayed text. Unchecking fires checkListener, which removes the
			// tag from the list by id.
			if (userTags != null) {
				for (int i = 0; i < user_first_tags_linear.getChildCount(); i++) {
					CheckBox box = (CheckBox) user_first_tags_linear
							.getChildAt(i);
					if (!(box.getText().equals(userTags.getTag()))) {
						continue;
					}
					box.setChecked(false);
				}
				for (int i = 0; i < user_second_tag_linear.getChildCount(); i++) {
					CheckBox box = (CheckBox) user_second_tag_linear
							.getChildAt(i);
					if (!(box.getText().equals(userTags.getTag()))) {
						continue;
					}
					box.setChecked(false);
				}
			}
		}

		/**
		 * 下一组标签
		 */
		private void next() {
			for (int i = 0; i < user_first_tags_linear.getChildCount(); i++) {
				// Wraps before reading, so paging cycles through the list. With 20 tags and 6
				// boxes per row, the first call shows tags 0 to 11; the second shows 12 to 19 and
				// then 0 to 3, leaving index at 4.
				if (index == maxTagsSize) {
					index = 0;
				}
				CheckBox box = (CheckBox) user_first_tags_linear.getChildAt(i);
				UserTags tag = usertagsList.get(index);
				if (box != null && tag != null) {
					box.setText(tag.getTag().toString());
					// The box's view tag must be set before setChecked below, because
					// checkListener reads it to find the tag. Programmatic checking does not
					// change the list, since the listener skips tags already present.
					box.setTag(index);
					index++;
				}
				if (contains(tag)) {
					box.setChecked(true);
				} else {
					box.setChecked(false);
				}
			}

			for (int i = 0; i < user_second_tag_linear.getChildCount(); i++) {
				if (index == maxTagsSize) {
					index = 0;
				}
				CheckBox box = (CheckBox) user_second_tag_linear.getChildAt(i);
				UserTags tag = usertagsList.get(index);
				if (box != null && tag != null) {
					box.setText(tag.getTag().toString());
					box.setTag(index);
					index++;
				}
				if (contains(tag)) {
					box.setChecked(true);
				} else {
					box.setChecked(false);
				}
			}

		}

		/**
		 * 获取所选标签数量
		 * 
		 * @return
		 */
		private int getSelectedTagCount() {
			return selectedTagsList.size();
		}

		/**
		 * 在已选标签列表中是否包含
		 * 
		 * @param userTags
		 * @return
		 */
		private boolean contains(UserTags userTags) {
			boolean iscontain = false;
			for (UserTags tag : selectedTagsList) {
				// Matches by tag id, not object identity, so tags loaded from the database match
				// those in the global list.
				if (tag.getTagid().equals(userTags.getTagid())) {
					iscontain = true;
					break;
				}
			}
			return iscontain;
		}

		/**
		 * 获取所选标签
		 * 
		 * @return
		 */
		private StringBuilder getSelectTags() {
			// Appends to the shared buildTags field; ";" follows each id only when more than one
			// tag is selected.
			for (int i = 0; i < selectedTagsList.size(); i++) {
				UserTags tags = selectedTagsList.get(i);
				if (tags != null) {
					buildTags.append(tags.getTagid());
					if (selectedTagsList.size() > 1) {
						buildTags.append(";");
					}
				}
			}
			return buildTags;
		}

		private String getSelectedStr() {
			String str = "";
			if(selectedTagsList.size() > 0) {
				for (int i = 0; i < selectedTagsList.size(); i++) {
					UserTags tags = selectedTagsList.get(i);
					str = str + tags.getTagid() + ":" + tags.getTag() + ";";
				}
				// Drops the trailing ";"; for ids 3 and 7 named "music" and "film" the result is
				// "3:music;7:film". An empty selection yields "".
				str = str.substring(0, str.length() -1);
			}
			return str;
		}

		/**
		 * 下部tag check点击监听
		 */
		private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Index stored by next(), pointing into usertagsList.
				int tagIndex = (Integer) buttonView.getTag();

				System.out.println("isChecked = " + isChecked + "tagIndex = "
						+ tagIndex + " tagId = "
						+ usertagsList.get(tagIndex).getTagid());

				if (isChecked) {
					if (tagIndex >= 0 && tagIndex < maxTagsSize) {
						// The contains guard stops duplicates when next() re-checks a box for a
						// tag that is already selected.
						if (!contains(usertagsList.get(tagIndex))) {
							selectedTagsList.add(usertagsList.get(tagIndex));
						}
					}
				} else {
					if (tagIndex >= 0 && tagIndex < maxTagsSize) {
						if (contains(usertagsList.get(tagIndex))) {
							// Finds the position by id, because the selected entry may be a
							// different object from the one in usertagsList.
							int index = -1;
							for (int i = 0; i < selectedTagsList.size(); i++) {
								if (selectedTagsList.get(i).getTagid()
										.equals(usertagsList.get(tagIndex)
												.getTagid())) {
									index = i;
									break;
								}
							}
							if (index != -1) {
								selectedTagsList.remove(index);
							}
							Log.i(Tag,
									"remove"
											+ usertagsList.get(tagIndex)
													.getTag()
											+ usertagsList.get(tagIndex)
													.getTagid());
						}
					}
				}

				updateSelectedTagUI();
			}
		};

		/**
		 * 已选满5个时阻止勾选新tag
		 */
		private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Runs on ACTION_DOWN, before the box toggles.
					int tagIndex = (Integer) v.getTag();
					if (tagIndex >= 0 && tagIndex < maxTagsSize) {
						if (contains(usertagsList.get(tagIndex))) {
							// Tapping an already selected tag is always allowed, so unchecking
							// works even at the limit.
							return false;
						}
						// At 5 or more selected, returning true consumes the touch, so the box
						// never toggles and checkListener never runs.
						if (selectedTagsList.size() >= 5) {
							UIHelper.showToast(TagEditActivity.this,
									getString(R.string.lb_max_tag_count));
							return true;
						}
					}
					break;
				default:
					break;
				}
				return false;
			}
		};

		/**
		 * 删除tag 按键监听
		 */
		private View.OnClickListener mdeleteListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserTags useTags = (UserTags) v.getTag();
				// Unchecking first lets checkListener remove the tag if it is on the current page;
				// the explicit removal covers tags not currently shown on any box.
				updateCheckBoxSelectedTagUI(useTags);
				if (selectedTagsList.contains(useTags)) {
					selectedTagsList.remove(useTags);
				}
				updateSelectedTagUI();
			}
		};

	}



}
