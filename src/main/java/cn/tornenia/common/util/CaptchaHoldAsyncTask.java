/*
 * Runs a countdown on a captcha button. onPreExecute disables the button, and doInBackground
 * sleeps one second per step and publishes the seconds left. onProgressUpdate shows those seconds,
 * and onPostExecute re-enables the button with its plain label.
 */
package cn.tornenia.common.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;

import cn.tornenia.party.R;

public class CaptchaHoldAsyncTask extends AsyncTask<Integer, Integer, String> {
	private Button bt;
	private Context context;

	public CaptchaHoldAsyncTask(Context context,Button bt) {
		this.context = context;
		this.bt = bt;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		int vlaue = values[0];
		String txt = context.getString(R.string.lb_reget_captcha)+"\n"
				+ String.format(context.getString(R.string.lb_reget_captcha_sec), vlaue);
		bt.setText(txt);
	}

	@Override
	protected void onPostExecute(String result) {
		bt.setEnabled(true);
		String txt = context.getString(R.string.lb_reget_captcha);
		bt.setText(txt);
	}

	@Override
	protected String doInBackground(Integer... params) {
		int tot = params[0];
		// A parameter of 60 publishes 59 down to 0, which takes about 60 s. An interrupted sleep
		// skips the decrement, so that second is tried again.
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
		String txt = ""+context.getString(R.string.lb_reget_captcha)+"\n"
				+ String.format(context.getString(R.string.lb_reget_captcha_sec), 60);
		bt.setText(txt);
	}
}
