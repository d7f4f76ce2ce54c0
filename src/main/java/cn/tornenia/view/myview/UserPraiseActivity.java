/*
 * Shows and edits the impression tags (praise and scoff) for the user whose id comes in the
 * "tuserid" intent extra. onCreate builds the views and asks the server for that user's tag list.
 * The reply reaches mHandler, which fills impressedList, decides whether the viewer has already
 * left an impression, and loads the grid. The radio buttons refill the grid's shared praiseList
 * from either the SysInfo tag catalogue or the received tags, and grid taps record one selected
 * position per type. On the viewer's own profile a tap offers deletion; otherwise Save sends the
 * selected tag ids joined by ";", and every reply comes back to mHandler by message id.
 */
package cn.tornenia.view.myview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.UserImpress;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 修改用户表扬 **/
public class UserPraiseActivity extends BaseActivity {
	private ImageView backImageView,mlearn_praise;
	private GridView praiseGridView;
	private Button saveBtn;
	private RadioButton rb_users_praise, rb_users_scoff;
	private UserPraiseAdapter praiseAdaper;
	/**
	 * praiseList is the same instance the adapter reads, so its contents are always replaced with
	 * clear/addAll and never reassigned. impressedList gathers the tags received from the server.
	 */
	private List<UserImpress> praiseList, impressedList;
	private final String PRAISE = "praise", SCOFF = "scoff";
	private long tuserid = 0;
	/**
	 * -1 means no selection. Save looks these positions up in the SysInfo catalogue lists, while
	 * delete uses them against praiseList, so each must index whichever list was on screen when
	 * the tap was made.
	 */
	private int selectPraisePos = -1, selectScoffPos = -1;
	private Dialog dialog;
	/**
	 * Decides which of the two selection fields a grid tap updates and which one the adapter
	 * highlights.
	 */
	private String currentSelect = PRAISE;// 当前选中的是 赞赏或者调侃
	/**
	 * Set only by the query reply, and true when the reply body carries a non-blank "impress"
	 * value.
	 */
	private boolean isImpressedByme = false; // 是否已经对用户表扬过

	private UserRequest userReq = (UserRequest) ApplicationContext
			.getBean("userRequest");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_users_praise);
		// Falls back to 0 when the extra is missing.
		tuserid = this.getIntent().getLongExtra("tuserid", 0);
		initView();
		initData();
		// The animated hint is only for viewing someone else; on the viewer's own profile it is
		// hidden at once.
		if (tuserid!=SysInfo.getUserid()) {
			learnPraise() ;
		}else{
			mlearn_praise.setVisibility(View.GONE) ;
		}
		// Sent after initData so that the lists and adapter exist when the reply is handled.
		queryUserImpressList(tuserid);
	}

	private void initView() {
		mlearn_praise=(ImageView)findViewById(R.id.learn_praise) ;
		backImageView = (ImageView) findViewById(R.id.view_head_back);
		saveBtn = (Button) findViewById(R.id.bt_save_users_praise);
		rb_users_praise = (RadioButton) findViewById(R.id.rb_users_praise);
		rb_users_scoff = (RadioButton) findViewById(R.id.rb_users_scoff);
		praiseGridView = (GridView) findViewById(R.id.users_parise_gridView);

		saveBtn.setOnClickListener(mOnClickListener);
		backImageView.setOnClickListener(mOnClickListener);
		rb_users_praise.setOnClickListener(mOnClickListener);
		rb_users_scoff.setOnClickListener(mOnClickListener);
		praiseGridView.setOnItemClickListener(mOnItemClickListener);
	}

	private void initData() {
		impressedList = new ArrayList<UserImpress>();
		praiseList = new ArrayList<UserImpress>();
		praiseAdaper = new UserPraiseAdapter(UserPraiseActivity.this,
				R.layout.activity_users_praise_item, praiseList);
		praiseGridView.setAdapter(praiseAdaper);

		if (tuserid == SysInfo.getUserid()) {
			rb_users_praise.setText("夸赞");
			rb_users_scoff.setText("调侃");
		} else {
			rb_users_praise.setText("夸赞TA");
			rb_users_scoff.setText("调侃TA");
		}
		rb_users_praise.setTextColor(getResources().getColorStateList(
				R.color.radiobtn_title_text));
		rb_users_scoff.setTextColor(getResources().getColorStateList(
				R.color.radiobtn_title_text));
	}

	 @Override
	 public boolean dispatchTouchEvent(MotionEvent ev) {
	       	// On the first press anywhere, while viewing another user and before the hint has been
	       	// dismissed, the hint is stopped, hidden and the flag saved, so it never shows again.
	       	// super is still called, so the touch reaches its view as usual.
	       	if(ev.getAction() == MotionEvent.ACTION_DOWN){	
	       		if(tuserid!=SysInfo.getUserid()){
	       		  boolean isLearned = SharedPreferencesUtility.getBoolean("learn_praise",false);
	        	  if (!isLearned) {
	        		  mlearn_praise.clearAnimation() ;
	        		  mlearn_praise.setVisibility(View.GONE);
	        		  SharedPreferencesUtility.putBoolean("learn_praise", true);
				  }
	       		}
	        }
	       return super.dispatchTouchEvent(ev);
	    }
	 @SuppressLint("NewApi")
	private void learnPraise(){
		// The same "learn_praise" preference flag is shared with dispatchTouchEvent and
		// onAnimationEnd; whichever runs first sets it.
		boolean isLearned = SharedPreferencesUtility.getBoolean("learn_praise",false);
   	  if (!isLearned) {
   		  mlearn_praise.setVisibility(View.VISIBLE);
   		  // The from and to X values are equal, so the hint only moves vertically, ten units
   		  // between its start and end Y.
   		  TranslateAnimation mlearnAction = new TranslateAnimation( UIHelper.getViewX(mlearn_praise),UIHelper.getViewX(mlearn_praise) , UIHelper.getViewY(mlearn_praise), UIHelper.getViewY(mlearn_praise) + 10);
   		  mlearnAction.setDuration(500);//动画的执行时间
   		  // A repeat count of 20 plays the animation 21 times, about 21 × 500 ms = 10.5 s, before
   		  // onAnimationEnd hides the hint.
   		  mlearnAction.setRepeatCount(20) ;
   		  mlearn_praise.startAnimation(mlearnAction);
   		  mlearnAction.setAnimationListener(new AnimationListener() {
   		
   			@Override
   			public void onAnimationStart(Animation arg0) {
   				
   			}
   			
   			@Override
   			public void onAnimationRepeat(Animation arg0) {
   				
   			}
   			
   			@Override
   			public void onAnimationEnd(Animation arg0) {
   				mlearn_praise.setVisibility(View.GONE) ;
   				SharedPreferencesUtility.putBoolean("learn_praise", true);
   			}
   		});
		}else{
			mlearn_praise.setVisibility(View.GONE) ;
		}
	}
	/** 根据类型获取表扬列表 **/
	private List<UserImpress> getUserImpressListByType(
			List<UserImpress> orginList, String type) {
		// Keeps the source order and matches the type string exactly; it returns an empty list
		// when nothing matches.
		List<UserImpress> target = new ArrayList<UserImpress>();
		for (int i = 0; i < orginList.size(); i++) {
			if (orginList.get(i).getType().equals(type)) {
				target.add(orginList.get(i));
			}
		}
		return target;
	}

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_head_back:
				finish();
				break;
			case R.id.bt_save_users_praise:
				// Disabled to block repeat submissions. It is enabled again by a grid tap, by the
				// save reply in mHandler, or by a NetworkException in setUserImpressTag.
				aq.id(R.id.bt_save_users_praise).getButton().setEnabled(false);
				// With both a praise and a scoff chosen, two ids are sent; for example, tag ids 15
				// and 7 give "15;7".
				if (selectPraisePos != -1 && selectScoffPos != -1) {
					String tagPraise = String.valueOf(SysInfo
							.getUserPraiseList().get(selectPraisePos)
							.getTagid());
					String tagScoff = String.valueOf(SysInfo
							.getUserScoffList().get(selectScoffPos).getTagid());
					String tag = tagPraise + ";" + tagScoff;
					setUserImpressTag(tag);
				} else {
					String tag = "";
					if (selectPraisePos != -1) {
						tag = String.valueOf(SysInfo.getUserPraiseList()
								.get(selectPraisePos).getTagid());
						setUserImpressTag(tag);
					} else if (selectScoffPos != -1) {
						tag = String.valueOf(SysInfo.getUserScoffList()
								.get(selectScoffPos).getTagid());
						setUserImpressTag(tag);
					}
				}
				break;
			case R.id.rb_users_praise:
				currentSelect = PRAISE;
				List<UserImpress> praiseTags;
				// The full catalogue is offered only for another user the viewer has not yet
				// impressed. Otherwise the tab lists only the received tags of that type.
				if (!isImpressedByme && tuserid != SysInfo.getUserid()) {
					praiseTags = SysInfo.getUserPraiseList();
				} else {
					praiseTags = getUserImpressListByType(impressedList, PRAISE);
				}
				praiseList.clear();
				praiseList.addAll(praiseTags);
				praiseAdaper.notifyDataSetChanged();
				break;
			case R.id.rb_users_scoff:
				currentSelect = SCOFF;
				List<UserImpress> scoffTags;
				if (!isImpressedByme && tuserid != SysInfo.getUserid()) {
					scoffTags = SysInfo.getUserScoffList();
				} else {
					scoffTags = getUserImpressListByType(impressedList, SCOFF);
				}
				praiseList.clear();
				praiseList.addAll(scoffTags);
				praiseAdaper.notifyDataSetChanged();
				break;
			}
		}
	};

	private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, View view,
				final int position, long id) {
			// Any tap enables Save, even on a profile where Save is hidden.
			aq.id(R.id.bt_save_users_praise).getButton().setEnabled(true);
			if (currentSelect.equals(PRAISE)) {
				selectPraisePos = position;
			} else if (currentSelect.equals(SCOFF)) {
				selectScoffPos = position;
			}

			// Only on-screen children exist. Child i holds adapter position firstVisible + i, so
			// with first visible 6 a tap on position 8 highlights child 2. Rows scrolled into view
			// later get their highlight from getView.
			for (int i = 0; i < parent.getChildCount(); i++) {
				if (position == parent.getFirstVisiblePosition() + i) {
					parent.getChildAt(i).setBackgroundResource(
							R.drawable.user_praise_pressed_shape_bg);
				} else {
					parent.getChildAt(i).setBackgroundResource(0);
				}
			}

			if (tuserid == SysInfo.getUserid()) {
				// 点击删除自己增加的表扬
				if (dialog == null || !dialog.isShowing()) {
					dialog = new AlertDialog.Builder(UserPraiseActivity.this)
							.setTitle(R.string.lb_delete_express)
							.setNegativeButton(R.string.lb_CANCEL,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface arg0, int arg1) {
										}
									})
							.setPositiveButton(R.string.lb_OK,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface arg0, int arg1) {
											// Reads praiseList at the tapped position when OK is
											// pressed, not when the dialog was built.
											int tagid = praiseList.get(position)
													.getTagid();
											removeUserImpressTag(tagid);
										}
									}).create();
					dialog.show();
				}
			} else if (isImpressedByme) {
				UIHelper.showToast(UserPraiseActivity.this,
						R.string.lb_user_praise);
			}
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Command.ID_setUserImpressTag) {
				// Enabled again before the result is checked, so a failed save can be retried.
				aq.id(R.id.bt_save_users_praise).getButton().setEnabled(true);
				if (msg.arg1 == Constants.DONECODE_SUCCESS) {
					// Selections are reset before finish so no stale positions remain.
					selectPraisePos = -1;
					selectScoffPos = -1;
					UIHelper.showToast(UserPraiseActivity.this,
							R.string.lb_praise_success);
					finish();
				} else if (msg.arg1 == 101171) {
					UIHelper.showToast(UserPraiseActivity.this,
							R.string.lb_user_praise);
				}
			} else if (msg.what == Command.ID_queryUserImpressList) {
				if (msg.arg1 == Constants.DONECODE_SUCCESS) {
					JSONObject body = (JSONObject) msg.obj;
					JSONArray list = JSONHelper.getJSONArray(body, "list",
							new JSONArray());
					JSONObject jsonObject;
					for (int i = 0; i < list.length(); i++) {
						// Each entry gives a tagid and a count ntag. The catalogue object for that
						// tagid gets the count and is appended to impressedList, which is not
						// cleared first.
						jsonObject = (JSONObject) JSONHelper.getObject(list, i);
						int tagid = JSONHelper.getInt(jsonObject, "tagid");
						int ntag = JSONHelper.getInt(jsonObject, "ntag");
						UserImpress userImpress = SysInfo
								.getUserImpressObjById(tagid);
						userImpress.setNtag(ntag);
						impressedList.add(userImpress);
					}
					praiseList.clear();
					// After a query the grid always starts on the praise type: received tags on
					// the viewer's own profile, and otherwise received tags or the catalogue
					// depending on the "impress" value.
					if (tuserid == SysInfo.getUserid()) {
						List<UserImpress> tagetList = getUserImpressListByType(
								impressedList, PRAISE);
						praiseList.addAll(tagetList);
					} else {
						String impress = JSONHelper.getString(body, "impress");
						if (StringUtility.isNotBlank(impress)) {
							isImpressedByme = true;
							List<UserImpress> tagetList = getUserImpressListByType(
									impressedList, PRAISE);
							praiseList.addAll(tagetList);
						} else {
							isImpressedByme = false;
							praiseList.addAll(SysInfo.getUserPraiseList());
						}
					}
					// Save is shown only in the case where the catalogue is offered for choosing.
					if (!isImpressedByme && tuserid != SysInfo.getUserid()) {
						saveBtn.setVisibility(View.VISIBLE);
					}
					praiseAdaper.notifyDataSetChanged();
				}
			} else if (msg.what == Command.ID_removeUserImpressTag) {
				if (msg.arg1 == Constants.DONECODE_SUCCESS) {
					// Deletion removes by the stored selected position from praiseList, then
					// removes that same object from impressedList so that switching tabs does not
					// bring it back.
					if (currentSelect.equals(PRAISE) && selectPraisePos != -1) {
						UserImpress userImpress = praiseList
								.remove(selectPraisePos);
						impressedList.remove(userImpress);
						praiseAdaper.notifyDataSetChanged();
						selectPraisePos = -1;
					} else if (currentSelect.equals(SCOFF) && selectScoffPos != -1) {
						UserImpress userImpress = praiseList
								.remove(selectScoffPos);
						impressedList.remove(userImpress);
						praiseAdaper.notifyDataSetChanged();
						selectScoffPos = -1;
					}
				}
			}
		}
	};

	/**
	 * Success and failure replies arrive in mHandler. Here only a thrown NetworkException is
	 * handled, by enabling Save again and showing a toast.
	 */
	private void setUserImpressTag(String tagids) {
		try {
			userReq.setUserImpressTag(tuserid, tagids, mHandler);
		} catch (NetworkException e) {
			aq.id(R.id.bt_save_users_praise).getButton().setEnabled(true);
			UIHelper.showToast(UserPraiseActivity.this,
					R.string.network_disabled);
		}
	}

	/** 删除自己增加的表扬 **/
	private void removeUserImpressTag(int tagid) {
		try {
			// Unlike a save, this has no button to enable again when it fails.
			userReq.removeUserImpressTag(tagid, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(UserPraiseActivity.this,
					R.string.network_disabled);
		}
	}

	private void queryUserImpressList(long tuserid) {
		try {
			userReq.queryUserImpressList(tuserid, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(UserPraiseActivity.this,
					R.string.network_disabled);
		}
	}

	/**
	 * Binds praiseList (held as target) to grid cells. Selection highlight, count suffix, delete
	 * icon and colour are all worked out from the activity's fields on each bind.
	 */
	private class UserPraiseAdapter extends BaseAdapter {

		private Context content = null;
		private int resourceId = 0;
		private List<UserImpress> target = null;
		private int[] colorsId = { R.color.praise_1, R.color.praise_2,
				R.color.praise_3, R.color.praise_4, R.color.praise_5 };

		public UserPraiseAdapter(Context c, int textViewResourceId,
				List<UserImpress> target) {

			this.content = c;
			this.resourceId = textViewResourceId;
			this.target = target;
		}

		@Override
		public Object getItem(int position) {
			return target.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return target.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused as is, so every visual property below must be set on each
			// call to clear what it last showed.
			if (convertView == null) {
				convertView = LayoutInflater.from(content).inflate(resourceId,
						null);
			}
			TextView users_praise_txt = (TextView) convertView
					.findViewById(R.id.users_praise_txt);
			ImageView users_praise_del = (ImageView) convertView
					.findViewById(R.id.users_praise_del);
			// Compares against the literal type strings, which match PRAISE and SCOFF.
			if (currentSelect.equals("praise") && selectPraisePos == position) {
				convertView
						.setBackgroundResource(R.drawable.user_praise_pressed_shape_bg);
			} else if (currentSelect.equals("scoff")
					&& selectScoffPos == position) {
				convertView
						.setBackgroundResource(R.drawable.user_praise_pressed_shape_bg);
			} else {
				convertView.setBackgroundResource(0);
			}

			UserImpress userImpress = target.get(position);
			// A count is added only from 2 upward; for example, a tag with ntag 3 shows as its
			// text followed by "(3)".
			if (userImpress.getNtag() < 2) {
				users_praise_txt.setText(userImpress.getTag());
			} else {
				String tag = userImpress.getTag() + "("
						+ userImpress.getNtag() + ")";
				users_praise_txt.setText(tag);
			}

			// The delete icon appears only on the viewer's own profile, where a tap offers
			// removal.
			if (tuserid == SysInfo.getUserid()) {
				users_praise_del.setVisibility(View.VISIBLE);
			} else {
				users_praise_del.setVisibility(View.GONE);
			}

			// Colours cycle every five cells; for example, position 7 gives 7 % 5 = 2, which
			// selects praise_3.
			int indexColor = position % 5;
			users_praise_txt.setBackgroundResource(colorsId[indexColor]);

			return convertView;
		}
	}
}
