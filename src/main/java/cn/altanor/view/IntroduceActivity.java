/*
 * Runs the introduction screens: a ViewPager with four full-screen intro images, followed by a
 * last page that holds an enter button. Pressing that button stores 0 under "app_first_time_use"
 * in shared preferences, opens the login screen with a fade transition and finishes this screen.
 * The page views are built once in onCreate and handed to MyPagerAdapter, which adds and removes
 * those same view objects as the pager moves. Umeng analytics is told when the page starts and
 * ends.
 */
package cn.altanor.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import cn.altanor.common.util.SharedPreferencesUtility;
import cn.altanor.view.loginReg.LoginActivity;
import cn.tornenia.party.R;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class IntroduceActivity extends Activity {

	private ViewPager viewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduce);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ids.add(R.drawable.intro1);
		ids.add(R.drawable.intro2);
		ids.add(R.drawable.intro3);
		ids.add(R.drawable.intro4);
		View page4 = LayoutInflater.from(this)
				.inflate(R.layout.introduce_page4, null);
		Button bt = (Button) page4.findViewById(R.id.btn_enter);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SharedPreferencesUtility.putInt(
						"app_first_time_use", 0);
				startActivity(new Intent(IntroduceActivity.this,
						LoginActivity.class));
				IntroduceActivity.this.overridePendingTransition(R.anim.fade,
						R.anim.hold);
				IntroduceActivity.this.finish();
			}
		});
		// List order is page order, so the enter page comes fifth and last.
		ArrayList<View> pageviews = new ArrayList<View>();
		pageviews.add(buidImageView(R.drawable.intro1));
		pageviews.add(buidImageView(R.drawable.intro2));
		pageviews.add(buidImageView(R.drawable.intro3));
		pageviews.add(buidImageView(R.drawable.intro4));
		pageviews.add(page4);
		MyPagerAdapter mPagerAdapter = new MyPagerAdapter(ids, pageviews);
		viewPager.setAdapter(mPagerAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	private ImageView buidImageView(int resId) {
		ImageView imageview = new ImageView(this);
		imageview.setImageResource(resId);
		// FIT_XY stretches the image to fill the page, ignoring its aspect ratio.
		imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageview;
	}

	class MyPagerAdapter extends PagerAdapter {

		private ArrayList<Integer> ids;
		private ArrayList<View> views;

		public MyPagerAdapter(ArrayList<Integer> ids, ArrayList<View> pageViews) {
			this.ids = ids;
			this.views = pageViews;
		}

		@Override
		public int getCount() {
			// The page count comes from the view list: five pages here.
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so a page matches only its
			// own view.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Each position owns one fixed view, which is detached here and added again when the
			// page comes back.
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

	}
}
