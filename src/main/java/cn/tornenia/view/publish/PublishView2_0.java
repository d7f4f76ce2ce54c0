/*
 * Publish menu with six rows, each of which opens a different screen when tapped, and a message
 * badge on the dynamic row that the host shows or hides. Every row's click reaches
 * publishView2_0ClickMethod by name through AQuery, and the switch there picks the activity to
 * start.
 */
package cn.tornenia.view.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.tornenia.party.R;
import cn.tornenia.view.club.ClubActivity2;
import cn.tornenia.view.dynamic.DynamicActivity;
import cn.tornenia.view.group.GroupActivity;
import cn.tornenia.view.myview.PartyGirlRankActivity;
import cn.tornenia.view.nearby.NearUserListActivity;
import cn.tornenia.view.party.PartyActivity;

import com.androidquery.AQuery;

public class PublishView2_0 extends LinearLayout {
	private final String Tag = "PublishView2_0";
	
	private Context mContext;
	private View pulishView;
	private AQuery aq  ;
	/**
	 * Name of the public click handler below; AQuery finds it by this string, so the two must
	 * match.
	 */
	private static final String clickMethod = "publishView2_0ClickMethod";
	
	public PublishView2_0(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		pulishView = LayoutInflater.from(mContext).inflate(
				R.layout.activity_publish2_0, this, true);
		
		aq = new AQuery(this);
		aq.id(R.id.rl_dynamic).clicked(this, clickMethod);
		aq.id(R.id.rl_near).clicked(this, clickMethod);
		aq.id(R.id.rl_partygirl).clicked(this, clickMethod);
		aq.id(R.id.rl_group).clicked(this, clickMethod);
		aq.id(R.id.rl_party).clicked(this, clickMethod);
		aq.id(R.id.rl_club).clicked(this, clickMethod);
	}
	
	public void onResume() {
		
	}
	
	public void onPause(){
		
	}
	
	public void onDestory(){
		
	}
	
	public void onNewIntent(Intent intent){
		
	}
	
	public void onReceive(Context context, Intent intent){
		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent,int RESULT_OK) {
		
	}
	
	public void publishView2_0ClickMethod(View view) {
		switch (view.getId()) {
		// Four rows start their screen with startActivityForResult and request code 0, which needs
		// mContext to be an Activity; the near and party-girl rows call plain startActivity on the
		// context.
		case R.id.rl_dynamic:
			((Activity)mContext).startActivityForResult(new Intent(mContext,
					DynamicActivity.class), 0);
			break;
		case R.id.rl_near:
		{
			Intent modifyMatchSet = new Intent(mContext,
					NearUserListActivity.class);
			mContext.startActivity(modifyMatchSet);
			break;
		}
			
		case R.id.rl_partygirl:
			mContext.startActivity(new Intent(mContext, PartyGirlRankActivity.class));
			break;
		case R.id.rl_club:
			((Activity)mContext).startActivityForResult(new Intent(mContext, ClubActivity2.class), 0);
			break;
		case R.id.rl_group:
			((Activity)mContext).startActivityForResult(new Intent(mContext, GroupActivity.class), 0);
			break;
		case R.id.rl_party:
			((Activity)mContext).startActivityForResult(new Intent(mContext, PartyActivity.class), 0);
			break;

		default:
			break;
		}
	}
	
	public void refreshDynamicMsgCount(int msgCount){
		// A positive count shows the badge with the number as its text, so 3 becomes "3"; zero or
		// a negative count hides it with GONE.
		if(msgCount>0){
			aq.id(R.id.img_dynamic_msgcount).visible();
			aq.id(R.id.img_dynamic_msgcount).text(msgCount+"");
		}
		else{
			aq.id(R.id.img_dynamic_msgcount).gone();
		}
	}
	
}
