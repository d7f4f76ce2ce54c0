/*
 * Shows a screen with no title bar whose text view renders the license string resource as HTML,
 * with a back control that closes the activity.
 */
package cn.tornenia.view.loginReg;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;

import cn.tornenia.party.R;

import com.androidquery.AQuery;

public class LisenceActivity extends Activity {

	private AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lisence);

		aq = new AQuery(this);

		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		aq.id(R.id.txt_lisence_content).text(Html.fromHtml(getString(R.string.txt_lisence)));
	}
}
