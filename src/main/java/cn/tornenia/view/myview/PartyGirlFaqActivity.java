/*
 * Shows a static help screen from its layout and closes the activity when the header back control
 * is tapped, using AQuery to find and bind that view.
 */
package cn.tornenia.view.myview;

import android.os.Bundle;
import android.view.View;

import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

import com.androidquery.AQuery;

/**
 * 我是派对女孩  activity
 *
 */
public class PartyGirlFaqActivity extends BaseActivity{
	AQuery faq_aq;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partygirl_faq);
		faq_aq=new AQuery(this);
		faq_aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
