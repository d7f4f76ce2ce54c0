/*
 * Hosts three ranking pages in a ViewPager (a home party-girl view, a content view and the
 * popular-user view) and keeps them in step with a radio-button menu. Checking a radio button
 * scrolls the pager, and a page change checks the matching button. Results from screens opened by
 * the pages come back through onActivityResult, which first offers them to the share SDK's SSO
 * handler and then routes them by request code to the page that asked. The header has a back
 * banner that finishes the activity and a FAQ button that opens the FAQ screen.
 */
package cn.tornenia.view.myview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.tornenia.common.Constants;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.homeview.HomePartyGirlView;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class PartyGirlRankActivity extends BaseActivity {

	private ViewPager rViewPager;
	private List<View> rViewsList;
	private RadioGroup rank_menu;
	private RadioButton hot_btn;
	private RadioButton content_btn;
	private RadioButton populatory_btn;
	private ImageView banner;
	// 跳转到系统功能说明
	private Button faq;

	private LayoutInflater mlf;
	private Context mContext;
	private PartyGirlContentView mContentView;
	private PartyGirlPopuView mPopuView;
	private HomePartyGirlView mHomePartyGirlView;
	private PartyGirlAdapter mPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partygirl_ranking_list);
		mContext = this;
		initView();
	}

	/**
	 * Listeners are attached before the pages are built; the order of rViewsList fixes the index
	 * each radio button and onPageSelected use: 0 hot, 1 content, 2 popularity.
	 */
	private void initView() {
		hot_btn = (RadioButton) findViewById(R.id.rb_hot);
		rank_menu = (RadioGroup) findViewById(R.id.rg_ranking);
		content_btn = (RadioButton) findViewById(R.id.rb_content);
		populatory_btn = (RadioButton) findViewById(R.id.rb_popularity);
		rViewPager = (ViewPager) findViewById(R.id.rviewpager);
		banner = (ImageView) findViewById(R.id.back_banner);
		faq = (Button) findViewById(R.id.view_head_faq);

		rViewPager.setOnPageChangeListener(mpChangeListener);
		rank_menu.setOnCheckedChangeListener(mrgChangeListener);
		banner.setOnClickListener(mClickListener);
		faq.setOnClickListener(mClickListener);
		// PartyGirlPopuView casts its context to Activity to start screens for result, so this
		// activity itself is passed.
		mContentView = new PartyGirlContentView(this);
		mPopuView = new PartyGirlPopuView(this);
		mHomePartyGirlView = new HomePartyGirlView(this);
		rViewsList = new ArrayList<View>();
		rViewsList.add(mHomePartyGirlView);
		rViewsList.add(mContentView);
		rViewsList.add(mPopuView);

		mPagerAdapter = new PartyGirlAdapter();
		rViewPager.setAdapter(mPagerAdapter);
		rViewPager.setCurrentItem(0);

	}

	private RadioGroup.OnCheckedChangeListener mrgChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup rg, int checkedId) {
			// These indexes must match the order the pages were added to rViewsList.
			switch (checkedId) {
			case R.id.rb_hot:
				rViewPager.setCurrentItem(0,true);
				break;
			case R.id.rb_content:
				rViewPager.setCurrentItem(1,true);
				break;
			case R.id.rb_popularity:
				rViewPager.setCurrentItem(2,true);
				break;
			}
		}
	};

	private ViewPager.OnPageChangeListener mpChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int currItem) {
			// Checking a button also fires mrgChangeListener, which calls setCurrentItem with this
			// same index.
			if (currItem == 0) {
				hot_btn.setChecked(true);
			} else if (currItem == 1) {
				content_btn.setChecked(true);
			} else if (currItem == 2) {
				populatory_btn.setChecked(true);
			}
		}

	};

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_head_faq:
				Intent intent = new Intent(mContext, PartyGirlFaqActivity.class);
				startActivity(intent);
				break;
			case R.id.back_banner:
				PartyGirlRankActivity.this.finish();
				break;
			}
		}
	};

	/**
	 * Serves the fixed views from rViewsList; each page is added to the container when
	 * instantiated and removed when destroyed, and the view itself serves as the page key.
	 */
	public class PartyGirlAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView(rViewsList.get(position));
		}

		@Override
		public int getCount() {
			return rViewsList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(rViewsList.get(position));
			return rViewsList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works because instantiateItem returns the view it added.
			return view == object;
		}

	};

	/**
	 * The share SDK handles its own SSO request codes first; then, if an intent came back, the
	 * request code decides which page is updated.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService(
				"com.umeng.share").getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		if (data != null) {
			// The popular page re-reads follow state, while the hot and content pages receive the
			// returned dynamicInfo extra.
			if (requestCode == Constants.REQUEST_RANKING_POPUP) {
				mPopuView.onActivityResult(data);
			} else if (requestCode == Constants.REQUEST_RANKING_HOT) {
				DynamicInfo info = (DynamicInfo) data
						.getSerializableExtra("dynamicInfo");
				mHomePartyGirlView.doLoadPartyGirlDataFromDb(info);
			} else if (requestCode == Constants.REQUEST_RANKING_CONTENT) {
				DynamicInfo info = (DynamicInfo) data
						.getSerializableExtra("dynamicInfo");
				mContentView.doLoadContentDataFromDb(info);
			}
		}
	}

}
