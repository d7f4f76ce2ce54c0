/*
 * Runs a resend-captcha countdown on a button. onPreExecute disables the button. doInBackground
 * sleeps one second per step from the count given to execute and publishes each remaining value,
 * which onProgressUpdate shows as label plus seconds. onPostExecute re-enables the button with the
 * plain label.
 */
package cn.altanor.common.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;

import cn.tornenia.party.R;

public class CaptchaHoldAsyncTask extends AsyncTask<Integer, Integer, String> {
	private Button bt;
	private Context context;

	public CaptchaHoldAsyncTask(Context context, Button bt) {
		this.context = context;
		this.bt = bt;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		int vlaue = values[0];
		String fulL = context.getString(R.string.lb_reget_captcha);
		fulL += "\n";
		fulL += String.format(context.getString(R.string.lb_reget_captcha_sec),
				vlaue);
		bt.setText(fulL);
	}

	@Override
	protected void onPostExecute(String result) {
		bt.setEnabled(true);
		String fulL = context.getString(R.string.lb_reget_captcha);
		bt.setText(fulL);
	}

	@Override
	protected String doInBackground(Integer... params) {

		int tot = params[0];
		// With 3 passed in, it publishes 2, 1 and then 0, one second apart, and then returns. An
		// interrupted sleep skips the decrement, so that second is repeated.
		while (tot > 0) {
			try {
				Thread.sleep(1000);
				tot--;
				publishProgress(tot);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	@Override
	protected void onPreExecute() {
		bt.setEnabled(false);
		String fulL = context.getString(R.string.lb_reget_captcha);
		fulL += "\n";
		fulL += String.format(context.getString(R.string.lb_reget_captcha_sec),
				60);
		bt.setText(fulL);
	}

}
