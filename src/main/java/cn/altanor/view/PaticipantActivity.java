/*
 * Lets the user join the "star" program of the magazine whose id comes in the "magazineid" extra.
 * The join button requires the agreement checkbox, then calls magReq.joinInMagazineStar with
 * mHandler. The handler reacts only to message 10706: a success toasts, returns the magazine id to
 * the caller as RESULT_OK and finishes. Code 107061 shows its own error, and other codes show
 * nothing.
 */
package cn.altanor.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.MagazineRequest;
import cn.tornenia.party.R;

import cn.tornenia.view.BaseActivity;

public class PaticipantActivity extends BaseActivity {

	private int magazineId;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Join in star magazine
			if (msg.what == 10706) {
				int doneCode = msg.arg1;
				if (doneCode == Constants.DONECODE_SUCCESS) {
					UIHelper.showToast(PaticipantActivity.this,
							R.string.msg_join_success);
					Intent mIntent = new Intent();
					mIntent.putExtra("magazineid", magazineId);
					// -1 is the value of Activity.RESULT_OK, so the caller can tell a successful
					// join from a cancel.
					PaticipantActivity.this.setResult(-1, mIntent);
					PaticipantActivity.this.finish();
				} else if (doneCode == 107061) {
					UIHelper.showToast(PaticipantActivity.this,
							R.string.errmsg_join_mag_star_107061);
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paticipant);
		// Requires the launching intent to carry extras; getInt returns 0 if the "magazineid" key
		// is absent.
		magazineId = this.getIntent().getExtras().getInt("magazineid");
		aq.id(R.id.view_head_back)
				.clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PaticipantActivity.this.finish();
					}
				});

		aq.id(R.id.bt_joinin)
				.clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Joining is blocked until the agreement box is checked; no request is
						// made otherwise.
						if (!aq.id(R.id.txt_star_join_agree).isChecked()) {
							UIHelper.showToast(PaticipantActivity.this,
									R.string.errmsg_rule_must_agree);
						} else {
							MagazineRequest magReq = (MagazineRequest) ApplicationContext
									.getBean("magazineRequest");
							try {
								magReq.joinInMagazineStar(magazineId, mHandler);
							} catch (NetworkException e) {
								Log.e("cn.altanor",
										"error when join mag star", e);
								UIHelper.showToast(PaticipantActivity.this,
										R.string.network_disabled);
							}
						}
					}
				});
	}
}
