/*
 * Shows a four-page swipeable introduction and then hands off to login. onCreate builds three
 * center-cropped image pages plus an inflated fourth page with an enter button, and gives them to
 * an adapter that serves those same prebuilt views. The user leaves either by tapping that button
 * or by swiping past the last page, which is detected from the pager's scroll-state sequence. Both
 * ways run gotoMain, which clears the first-use flag so the splash screen skips this introduction
 * next time.
 */
package cn.tornenia.view.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.party.R;
import cn.tornenia.view.loginReg.LoginActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class IntroduceActivity extends Activity {
	/**
	 * Set false when a drag starts and true once the pager settles or goes idle, so it is still
	 * false at idle only after a drag that moved no page.
	 */
	boolean misScrolled;
	private ViewPager viewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_introduce);		
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ids.add(R.drawable.intro1);
		ids.add(R.drawable.intro2);
		ids.add(R.drawable.intro3);
		
		// Inflated without a parent because the adapter adds it to the pager itself.
		View page4 = LayoutInflater.from(this).inflate(R.layout.introduce_page4, null);		
		ImageView bt = (ImageView) page4.findViewById(R.id.btn_enter);	
		
		
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gotoMain();
			}
		});
		
		ArrayList<View> pageviews = new ArrayList<View>();
		pageviews.add(buidImageView(R.drawable.intro1));
		pageviews.add(buidImageView(R.drawable.intro2));		
		pageviews.add(buidImageView(R.drawable.intro3));
		pageviews.add(page4);
		
		MyPagerAdapter mPagerAdapter = new MyPagerAdapter(ids,pageviews);
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// States are the pager's scroll constants: 0 idle, 1 dragging, 2 settling.
				// Example: on page 4 a leftward swipe gives 1 then 0 with no 2, so the
				// introduction ends, while a normal swipe from page 3 to page 4 passes through 2
				// and does not end it.
				switch (state) {
				case 0:
					// idle on the last page without having dragged: leave the introduction
					if (viewPager.getCurrentItem() == pageviews.size() - 1
							&& !misScrolled) {
						
						gotoMain();
					}
					// Reset after each idle, so a later idle without a new drag cannot leave
					// again.
					misScrolled = true;
					break;

				case 1:
					misScrolled = false;

					break;
				case 2:
					misScrolled = true;
					break;
				}
			}

		});

	}
	
	private void gotoMain() {
		// Storing 0 here stops SplashActivity's directorTo from choosing this introduction again.
		SharedPreferencesUtility.putInt("app_first_time_use", 0);
		startActivity(new Intent(this, LoginActivity.class));
		overridePendingTransition(R.anim.fade, R.anim.hold);
		finish();
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	/**
	 * Each prebuilt view is its own key: it is added on instantiate and removed on destroy, which
	 * is why isViewFromObject compares by identity.
	 */
	class MyPagerAdapter extends PagerAdapter {

		private ArrayList<View> views;
		private ArrayList<Integer> ids;
		public MyPagerAdapter(ArrayList<Integer> ids, ArrayList<View> views) {
			this.ids = ids;
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			container.addView(views.get(position));
			return views.get(position);
		}
	}

	private ImageView buidImageView(int resId) {
		ImageView imageview = new ImageView(this);
		imageview.setImageResource(resId);
		imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageview;
	}
}
