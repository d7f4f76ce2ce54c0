/*
 * Offers a back banner that closes the screen and a clear-messages item that asks for confirmation
 * before wiping stored messages. Confirming empties both the per-user message store and the
 * latest-message store, shows a success toast and then dismisses the dialog.
 */
package cn.tornenia.view.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

public class SubMenuGeneralActivity extends BaseActivity {
	private AlertDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submenu_general);
		getIntent().getExtras();
		
		aq.id(R.id.greet_head_banner).clicked(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				finish(); 
			}
		});
		
		aq.id(R.id.item_clear_message).clicked(new View.OnClickListener() { 
			@Override
			public void onClick(View v) { 
				getString(R.string.lb_feedback);
				
				// The positive listener given here does nothing, and the negative button's null
				// listener just dismisses the dialog.
				dialog = new AlertDialog.Builder(SubMenuGeneralActivity.this).setMessage(R.string.lb_confirm_clear).setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						
					}
				}).setNegativeButton(R.string.lb_CANCEL, null).create();
				// The positive button's real handler is attached once the dialog is shown
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialogif) {
						// getButton returns the button only once the dialog has been shown. Giving
						// the button its own click listener replaces AlertDialog's automatic
						// dismiss, so the dialog closes only after both stores are cleared.
						Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Each adapter is opened, cleared and closed in turn, so neither
								// store is left open after the click.
								UserMessageAdapter dbAdapter = new UserMessageAdapter(SubMenuGeneralActivity.this);
							    dbAdapter.open();
							    dbAdapter.clearAll();
							    dbAdapter.close();
							    
							    LatestMessageAdapter lmAdapter = new LatestMessageAdapter(SubMenuGeneralActivity.this);
							    lmAdapter.open();
							    lmAdapter.clearAllMsg();
							    lmAdapter.close();
							    
							    UIHelper.showToast(view.getContext(), R.string.lb_msg_clear_success);
							    dialog.dismiss();
							}
						});
					}
				});
				dialog.show();
			}
		});
	}
	
}
