/*
 * Lets the user sign in to a club by choosing one of four seat levels and typing a code. On
 * creation it reads the club id and name from the intent extras and starts a club-info query,
 * whose reply reaches mHandler as message 10401 and is saved to the local club store. The button
 * opens a dialog whose OK action reads the checked option and its field and calls signin, which
 * sends the request through the same handler. Reply 10413 hides the progress bar; on success it
 * records the sign-in locally and opens ClubUserListActivity, and two failure codes each show a
 * toast.
 */
package cn.altanor.view.club;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.entity.ClubInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ClubRequest;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.NumberEditor;
import cn.tornenia.party.R;


public class ClubSignInActivity extends BaseActivity{

	/**
	 * Local club store; each write in the handler is bracketed by open and close.
	 */
	private ClubInfoAdapter dbAdapter = new ClubInfoAdapter(ClubSignInActivity.this);

	private long clubId;
	private String clubName;
	private ClubInfo clubinfo;
	/**
	 * Fetched by name from the application's bean registry; both requests made here deliver their
	 * replies to mHandler.
	 */
	private ClubRequest clubReq = (ClubRequest)ApplicationContext.getBean("clubRequest");
	private Dialog dialog;
	private LinearLayout dialogView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin);
		
		// The extras must be present, since calling getLong on a null bundle throws
		// NullPointerException.
		Bundle bundle = getIntent().getExtras();
		clubId = bundle.getLong("clubid");
		clubName = bundle.getString("clubname");

		aq.id(R.id.view_head_signin).text(clubName);
		aq.id(R.id.view_head_chat_back).clicked(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ClubSignInActivity.this.finish();
			}});
		
		aq.id(R.id.bt_users_in_club).clicked(new View.OnClickListener(){
			@SuppressWarnings("unused")
			@Override
			public void onClick(View v) {
			    String title = aq.getContext().getString(R.string.lb_update_seat);
		        //more dialog
			    dialogView = (LinearLayout)LayoutInflater.from(v.getContext()).inflate(R.layout.dialog_signin_club,
		                (ViewGroup)findViewById(R.id.dialog_signin));
			    // A new dialog view is inflated on every click and replaces dialogView, so all
			    // listeners read the current dialog's widgets.
			    dialogView.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener(){
			    	@Override
			    	public void onClick(View v){
			    	  	// With no option checked, level stays 1 and code stays empty, and the
			    	  	// request is still sent. For example, rd_ka checked with "12" typed gives
			    	  	// signin(3, "12").
			    	  	int level = 1;
			    	  	String code = "";
			    	  	if(((RadioButton)dialogView.findViewById(R.id.rd_san)).isChecked()){
			    	  		level = 1;
			    	  		code = ((NumberEditor)dialogView.findViewById(R.id.edt_san)).getText().toString();
			    	  	}else if(((RadioButton)dialogView.findViewById(R.id.rd_bao)).isChecked()){
		    	  			level = 2;
		    	  			code = ((NumberEditor)dialogView.findViewById(R.id.edt_bao)).getText().toString();
			    	  	}else if(((RadioButton)dialogView.findViewById(R.id.rd_ka)).isChecked()){
		    	  			level = 3;
		    	  			code = ((NumberEditor)dialogView.findViewById(R.id.edt_ka)).getText().toString();
			    	  	}else if(((RadioButton)dialogView.findViewById(R.id.rd_other)).isChecked()){
			    	  		level = 4;
			    	  		code = ((EditText)dialogView.findViewById(R.id.edt_other)).getText().toString();
			    	  	}
			    	  	signin(level, code);
			    	}
			    });
			    dialogView.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener(){
			    	@Override
			    	public void onClick(View v){
						dialog.dismiss();
			    	}
			    });
			    
			    dialogView.findViewById(R.id.rd_san).setOnClickListener(rdClickListener);
			    dialogView.findViewById(R.id.rd_bao).setOnClickListener(rdClickListener);
			    dialogView.findViewById(R.id.rd_ka).setOnClickListener(rdClickListener);
			    dialogView.findViewById(R.id.rd_other).setOnClickListener(rdClickListener);

			    // Only the first editor starts enabled, matching the level 1 default in the OK
			    // handler.
			    dialogView.findViewById(R.id.edt_san).setEnabled(true);
			    dialogView.findViewById(R.id.edt_bao).setEnabled(false);
			    dialogView.findViewById(R.id.edt_ka).setEnabled(false);
			    dialogView.findViewById(R.id.edt_other).setEnabled(false);
			    
			    dialog = new Dialog(ClubSignInActivity.this, R.style.Translucent_NoTitle);
			    // Converts 220 dp to pixels so the dialog keeps the same physical width on screens
			    // of any density; the height wraps the content.
			    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIHelper.dip2px(ClubSignInActivity.this, 220), LinearLayout.LayoutParams.WRAP_CONTENT);
			    dialog.setContentView(dialogView, params);
			    dialog.show();
			}});
		
		queryClubInfo();
	}
	
	/**
	 * Unchecks all four options and checks only the tapped one, so exactly one stays checked. It
	 * then disables all four editors and re-enables the one paired with the tapped option, so
	 * tapping rd_bao leaves only edt_bao editable.
	 */
	private android.view.View.OnClickListener rdClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((RadioButton)dialogView.findViewById(R.id.rd_san)).setChecked(false);
			((RadioButton)dialogView.findViewById(R.id.rd_bao)).setChecked(false);
			((RadioButton)dialogView.findViewById(R.id.rd_ka)).setChecked(false);
			((RadioButton)dialogView.findViewById(R.id.rd_other)).setChecked(false);
			((RadioButton)v).setChecked(true);
			
			dialogView.findViewById(R.id.edt_san).setEnabled(false);
		    dialogView.findViewById(R.id.edt_bao).setEnabled(false);
		    dialogView.findViewById(R.id.edt_ka).setEnabled(false);
		    dialogView.findViewById(R.id.edt_other).setEnabled(false);
			if(v.getId() == R.id.rd_san){
				dialogView.findViewById(R.id.edt_san).setEnabled(true);
			}else if(v.getId() == R.id.rd_bao){
				dialogView.findViewById(R.id.edt_bao).setEnabled(true);
			}
			if(v.getId() == R.id.rd_ka){
				dialogView.findViewById(R.id.edt_ka).setEnabled(true);
			}
			if(v.getId() == R.id.rd_other){
				dialogView.findViewById(R.id.edt_other).setEnabled(true);
			}
		}};
	
	private void queryClubInfo(){
		// A NetworkException is only printed, so the user sees nothing and no reply reaches the
		// handler.
		try{
			clubReq.queryClubInfo(clubId, mHandler);
		}catch(NetworkException ex){
			ex.printStackTrace();
		}
	}
	
	private void updateUI(ClubInfo clubInfo) {
	}
	
	/**
	 * Created with no looper argument while the activity's fields are initialised, so it binds to
	 * that thread's looper and its callbacks can touch views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.what == 10401){
				// club info query result
				int doneCode = msg.arg1;
				// Any other done code for the club-info query is ignored.
				if(doneCode == Constants.DONECODE_SUCCESS){
					clubinfo = (ClubInfo)msg.obj;
					dbAdapter.open();
					dbAdapter.saveOrUpdate(clubinfo);
					dbAdapter.close();
					updateUI(clubinfo);
				}
			}else if(msg.what == 10413){
				// sign-in result (the seat and its code, 10413)
				int doneCode = msg.arg1;
				// Hidden before the code is checked, so the bar disappears on every sign-in reply,
				// whether it succeeds or fails.
				aq.id(R.id.progressBar).visibility(View.GONE);
				if(doneCode == Constants.DONECODE_SUCCESS){
					dbAdapter.open();
					dbAdapter.setSignIn(clubId);
					dbAdapter.close();
					// The dialog is always set on this path because signin is only called from it;
					// the check skips a dialog that is already closed.
					if(dialog.isShowing())
						dialog.dismiss();
					SharedPreferencesUtility.remove("userInClubRefreshTime");
					Intent it = new Intent();
					it.setClass(ClubSignInActivity.this, ClubUserListActivity.class);
					it.putExtra("clubid", clubId);
					it.putExtra("clubname", clubName);
					// Finishing first takes this screen off the back stack, so pressing back from
					// the user list does not return here.
					ClubSignInActivity.this.finish();
					startActivity(it);
				}else if(doneCode == 104011){
					UIHelper.showToast(ClubSignInActivity.this, ClubSignInActivity.this.getText(R.string.msg_distance_beyonde));
				}else if(doneCode == 104012){
					UIHelper.showToast(ClubSignInActivity.this, ClubSignInActivity.this.getText(R.string.msg_time_beyonde));
				}
			}
			super.handleMessage(msg);
		}
	};
	
	private void signin(int level, String code) {
		try{
			clubReq.setSeatInClub(clubId, level, code, mHandler);
			// The progress bar appears only if the request call returns without throwing; on
			// NetworkException a network-disabled toast is shown instead.
			aq.id(R.id.progressBar).visibility(View.VISIBLE);
			aq.id(R.id.progressBar).getProgressBar().requestFocus();
		}catch(NetworkException ex){
			ex.printStackTrace();
			UIHelper.showToast(ClubSignInActivity.this, R.string.network_disabled);
		}
	}
}
