/*
 * Shows a user's profile details in the views of the activity_my_info layout. The constructor
 * gathers the tag TextViews from both tag rows into one ordered list and wires the two edit
 * buttons to open the profile and tag editing screens. Nothing is filled until a caller invokes an
 * onRefresh overload. The no-argument form loads the signed-in user's record from the local
 * database, the other takes a supplied user, and both hand off to updateUI, which does nothing
 * while the user is null.
 */
package cn.altanor.view.myview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserTags;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;
import cn.tornenia.view.myview.TagEditActivity;
import cn.tornenia.view.myview.ProfileActivity;

public class MyInfoView extends LinearLayout {

	private Context context;
	private UserInfo myInfo;
	private AQuery aq;
	private List<TextView> tagsTvList;

	public MyInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tagsTvList = new ArrayList<TextView>();
		LayoutInflater.from(context).inflate(R.layout.activity_my_info, this,
				true);

		LinearLayout tagfirstLayout = (LinearLayout) findViewById(R.id.tag_first);
		LinearLayout tagsecondLayout = (LinearLayout) findViewById(R.id.tag_second);
		// First-row children are added before second-row ones, so tag i in the user's list maps to
		// slot i across both rows; every child is assumed to be a TextView.
		for (int i = 0; i < tagfirstLayout.getChildCount(); i++) {
			tagsTvList.add((TextView) tagfirstLayout.getChildAt(i));
		}

		for (int i = 0; i < tagsecondLayout.getChildCount(); i++) {
			tagsTvList.add((TextView) tagsecondLayout.getChildAt(i));
		}
		this.context = context;
		aq = new AQuery(this);

        aq.id(R.id.btn_edit_info).clicked(new OnClickListener(){

			@Override
			public void onClick(android.view.View v) {
				Intent intent = new Intent();
				// The profile screen receives the signed-in user's id under the "userid" extra,
				// since editing is offered only for one's own profile.
				intent.putExtra("userid", SysInfo.getUserid());
				intent.setClass(getContext(),ProfileActivity.class);
				v.getContext().startActivity(intent);
			}
		});
		
		aq.id(R.id.btn_edit_tag).clicked(new OnClickListener(){

			@Override
			public void onClick(android.view.View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(),TagEditActivity.class);
				v.getContext().startActivity(intent);
			}
		});
	}

	private void updateUI() {
		if (myInfo != null) {
            // Edit buttons appear only when the shown user is the signed-in one; invisible keeps
            // their layout space, unlike gone.
            if (myInfo.getUserid() != SysInfo.getUserid()){
                aq.id(R.id.btn_edit_tag).invisible();
                aq.id(R.id.btn_edit_info).invisible();
            } else {
                aq.id(R.id.btn_edit_tag).visible();
                aq.id(R.id.btn_edit_info).visible();
            }

			aq.id(R.id.lbv_id).text(String.valueOf(myInfo.getUserid()));
			
			String userSign = myInfo.getSign();
			if(userSign!=null){
				aq.id(R.id.lbv_sign).text(userSign.toString());
			}
			
			int sex = myInfo.getSex();
			// Only 0 and 1 are mapped; any other value leaves the sex label as it was.
			if (sex == 0) {
				aq.id(R.id.lbv_sex).text(context.getString(R.string.lb_female).toString());
			} else if (sex ==1){
				aq.id(R.id.lbv_sex).text(context.getString(R.string.lb_male).toString());
			}

			String birthday = myInfo.getBirthday();
			if (birthday!=null){
			    aq.id(R.id.lbv_age).text(UserHelper.getAge(birthday) + "岁");
			}
			
            //兴趣列表
			
			List<UserTags> userTagList = myInfo.getTaglist();
			for (UserTags userTags : userTagList) {
				System.out.println(" info =="+userTags.getTag());
			}
            // Slots beyond the tag count are hidden, so with 3 tags and 5 slots, slots 0–2 show
            // text and 3–4 turn invisible; tags beyond the slot count are not shown.
            for (int i = 0; i < tagsTvList.size(); i++) {
                if(userTagList.size() > i){
                	tagsTvList.get(i).setVisibility(View.VISIBLE);
                	tagsTvList.get(i).setText(userTagList.get(i).getTag());
                }else{
                	tagsTvList.get(i).setVisibility(View.INVISIBLE);
                }
			}
				  
			aq.id(R.id.lbv_xingzuo).text(UserHelper.getConstellation(myInfo.getBirthday(),context));
			aq.id(R.id.lbv_address).text(myInfo.getProv());

			String ofenClub = myInfo.getClub();
			if(ofenClub !=null){
				aq.id(R.id.lbv_ofen_club).text(myInfo.getClub());
			}
			
			int state = myInfo.getEmotion();
            String[] state_array = getResources().getStringArray(R.array.state_array);
            // Emotion indexes the state_array resource; an out-of-range value leaves the label
            // unchanged rather than throwing.
            if(state>=0 && state<state_array.length)
			   aq.id(R.id.lbv_state).text(state_array[state]);
		}
	}

	public void onRefresh() {
		myInfo = loadInitData();
		updateUI();
	}
	
	public void onRefresh(UserInfo userInfo) {
		myInfo = userInfo;
		updateUI();
	}

	/**
	 * Opens and closes the adapter on each call; a null result makes the following updateUI a
	 * no-op.
	 */
	private UserInfo loadInitData() {
		UserInfoAdapter dbAdapter = new UserInfoAdapter(getContext());
		dbAdapter.open();
		UserInfo user = dbAdapter.getUserInfoById(SysInfo.getUserid());
		dbAdapter.close();
		return user;
	}
}
