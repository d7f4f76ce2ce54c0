/*
 * Shows one group activity: the intro and admin from the launching intent, then full details
 * fetched by activity id. The reply arrives in mHandler, is stored in actInfo and is drawn by
 * updateActivityInfoOnUI, which also decides whether joining is offered. Joining is a two-step
 * flow through onActivityResult: the rules screen must return RESULT_OK before the join screen
 * opens, and a RESULT_OK from the join screen triggers a re-query. Attendees are shown in a grid
 * whose rows carry their UserInfo as tags for click handling.
 */
package cn.altanor.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.ActivityInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.GroupRequest;
import cn.tornenia.view.myview.UserSpaceActivity;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;
import cn.tornenia.view.BaseActivity;

public class GroupActivityActivity extends BaseActivity {
	private long activityId;
	/**
	 * Looked up from the application context once, when the activity object is constructed.
	 */
	private GroupRequest groupReq = (GroupRequest) ApplicationContext.getBean("groupRequest");

	/**
	 * Bundle.getLong yields 0 when the extra is absent, which the admin click handler treats as no
	 * admin to show.
	 */
	private long adminId;
	private List<UserInfo> attendUserList = new ArrayList<UserInfo>();
	private GalleryAdapter attendUserAdapter = new GalleryAdapter(this);
	/**
	 * Request codes that chain the rules screen into the join screen in onActivityResult.
	 */
	private final int REQUEST_CODE_RULE = 1;
	private final int REQUEST_CODE_ATTEND = 2;
	/**
	 * Null until the first successful reply, and replaced by each later reply.
	 */
	private ActivityInfo actInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_activity);
		Bundle bundle = this.getIntent().getExtras();
		activityId = bundle.getLong("activityid");
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		aq.id(R.id.group_admin).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adminId != 0) {
					Intent intent = new Intent(v.getContext(),
							UserSpaceActivity.class);
					intent.putExtra("userid", adminId);
					v.getContext().startActivity(intent);
				}
			}
		});

		aq.id(R.id.bt_joinin).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),
						GroupActRuleActivity.class);
				// Passes whatever actInfo holds at tap time, the latest reply's data.
				intent.putExtra("activity", actInfo);
				startActivityForResult(intent, REQUEST_CODE_RULE);
			}
		});

		aq.id(R.id.group_act_txt).text(bundle.getString("intro"));
		adminId = bundle.getLong("adminid");
		aq.id(R.id.group_admin_name).text(bundle.getString("adminname"));

		aq.id(R.id.gridview_act_mems).adapter(attendUserAdapter);
		aq.id(R.id.gridview_act_mems).itemClicked(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int pos, long id) {
						// The tag is the UserInfo set by GalleryAdapter.getView.
						UserInfo u = (UserInfo) v.getTag();
						Intent intent = new Intent(v.getContext(),
								UserSpaceActivity.class);
						intent.putExtra("userid", u.getUserid());
						startActivityForResult(intent, REQUEST_CODE_RULE);
					}
				});

		queryAcitity();
	}

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if(resultCode == RESULT_OK){ 
			// Accepting the rules moves straight on to the join screen with the same activity
			// data.
			if(requestCode==REQUEST_CODE_RULE){
				Intent intent = new Intent(this,GroupActivityJoinActivity.class);
				intent.putExtra("activity", actInfo);
				startActivityForResult(intent, REQUEST_CODE_ATTEND);
			}else if(requestCode==REQUEST_CODE_ATTEND){
				//更新活动信息
				queryAcitity();
			}
		}		
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	
        	// 10514: activity info response
        	if(msg.what==10514){
            	final int doneCode = msg.arg1;
                // Any non-zero done code leaves the screen as it was, with no message shown.
                if(doneCode == 0){
                    actInfo = (ActivityInfo)msg.obj;
                    updateActivityInfoOnUI(actInfo);
                }
        	}
            super.handleMessage(msg);
        }
    };

	protected void updateActivityInfoOnUI(ActivityInfo actInfo) {
		aq.id(R.id.group_act_txt).text(actInfo.getIntro());
		
		aq.id(R.id.group_act_time).text(actInfo.getPartytime());
		
		// 是否可加入活动
		if(actInfo.getPay()==0&&actInfo.getStatus()==1){
			aq.id(R.id.bt_joinin).visible();
			aq.id(R.id.bt_joinin).enabled(true);
		}else{
			aq.id(R.id.bt_joinin).gone();
			aq.id(R.id.bt_joinin).enabled(false);
		}
		
		// 活动成员
		if(actInfo.getAttendUserList()!=null){
			aq.id(R.id.act_memb_size).text(String.format(getString(R.string.group_member_num_txt), actInfo.getAttendUserList().size()));
			this.attendUserAdapter.resetItems(actInfo.getAttendUserList());
			attendUserAdapter.notifyDataSetChanged();
		}
	}

	private void queryAcitity() {
		try {
			// Only a NetworkException is handled, with a toast; the result arrives later in
			// mHandler.
			groupReq.getActivityInfo(activityId, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	private class GalleryAdapter extends BaseAdapter {
		private Context mContext;
		ArrayList<UserInfo> mItems = new ArrayList<UserInfo>();

		public GalleryAdapter(Context c) {
			mContext = c;
		}

		/**
		 * Copies the given users into this adapter's own list; callers must still call
		 * notifyDataSetChanged or updateDisplay to redraw.
		 */
		public void resetItems(List<UserInfo> items) {
			mItems.clear();
			mItems.addAll(items);
		}

		public ArrayList<UserInfo> getItems() {
			return mItems;
		}

		public void addItem(UserInfo item) {
			mItems.add(item);
		}

		public void updateDisplay() {
			this.notifyDataSetChanged();
		}

		public void clear() {
			mItems.clear();
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.gallery_item, null);
			}

			ImageView v = (ImageView) convertView
					.findViewById(R.id.small_photo);
			
			UserInfo userInfo = mItems.get(position);
			String imgUrl = FileUtility.getFileURL(userInfo.getShead(), 2);
        	// Uses the activity's AQuery, not one bound to this row, since the ImageView is passed
        	// in directly.
        	Bitmap placeholder = aq.getCachedImage(R.drawable.image_ph);
			
            // AQuery's shouldDelay reports true while the grid is scrolling fast and the image is
            // not yet cached, so only the placeholder is drawn then.
            if(aq.shouldDelay(position, v, parent, imgUrl)){
            	aq.id(v).image(placeholder , 1.0f);
            }else{
                // Loads from the file cache only, with the placeholder shown until the image
                // arrives and an aspect ratio of 1.
                aq.id(v).image(imgUrl, false, true, 0, 0, placeholder,0,1);
            }

        	// The grid's click listener reads this tag rather than getItem, which returns null.
        	convertView.setTag(userInfo);
            
			return convertView;
		}

	}
}
