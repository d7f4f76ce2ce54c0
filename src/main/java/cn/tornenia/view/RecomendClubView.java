/*
 * A LinearLayout that shows a pager of recommended clubs near the user's last location, with page
 * dots and a one-time hint icon. onRefresh asks LocationRequest for the preferred club list,
 * passing mHandler; the reply fills recommendClubs, which RecommPagerAdapter shares, is saved
 * through ClubInfoAdapter, rebuilds the dots and slides the view in. The close button slides it
 * out, hides it after 500 ms and notifies the OnCloseRecommedClub listener. The "learn_sign_club"
 * preference is set when the hint animation ends, on any touch-down in the view, or on close, and
 * is read again before the hint is next shown.
 */
package cn.tornenia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.entity.ClubInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.LocationRequest;
import cn.tornenia.party.R;
import cn.tornenia.net.common.Command;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class RecomendClubView extends LinearLayout {

	/**
	 * Same list instance as the adapter's clubList, so handler updates show once the adapter is
	 * notified.
	 */
	private List<ClubInfo> recommendClubs;
	/**
	 * mShowAction slides up from one own height below into place, mHiddenAction slides up by one
	 * own height; both take 500 ms.
	 */
	private TranslateAnimation mShowAction, mHiddenAction;

	private ViewPager recommendPager;
	private RecommPagerAdapter recommPagerAdapter;
	private LinearLayout dots;
	private ImageView mlearn_sign_club;
	private Context mcontext;
	
	private Pagination page = new Pagination();
	private View clubView;
	/**
	 * Field initializers run after super(), so getContext() already returns the context here.
	 */
	private ClubInfoAdapter clubInfoAdapter = new ClubInfoAdapter(getContext());
	private int currentIndex;
	
	// 底色列表
	private int[] mFrontBgList = new int[] { R.color.bar_1, R.color.bar_2,
	R.color.bar_3, R.color.bar_4, R.color.bar_5 };
	
	public RecomendClubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontext = context;
		clubView = LayoutInflater.from(context).inflate(
				R.layout.view_recommend_club, this, true);
		mShowAction = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setInterpolator(new AccelerateInterpolator());
		mShowAction.setDuration(500);
		mHiddenAction = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1f);
		mHiddenAction.setInterpolator(new AccelerateInterpolator());
		mHiddenAction.setDuration(500);
	

		mlearn_sign_club = (ImageView) findViewById(R.id.learn_sign_club);
		
		// Stays INVISIBLE, keeping its space, until data arrives; an empty result uses GONE
		// instead, which drops the space.
		this.clubView.setVisibility(View.INVISIBLE);
		
		// 推荐的社团

		recommendClubs = new ArrayList<ClubInfo>();

		// 设置推荐图片展现适配器
		recommPagerAdapter = new RecommPagerAdapter(recommendClubs, mcontext);

		// 推荐的图片

		recommendPager = (ViewPager) clubView.findViewById(R.id.recommend_viewpager);
		recommendPager.setAdapter(recommPagerAdapter);

		// 点
		dots = (LinearLayout) findViewById(R.id.image_dots_rela);
		recommendPager.setOnPageChangeListener(mPageChangeListener);
	}
	


	
	
	public void onRefresh(){
		//获取推荐的社团信息
		getRecommendClub();
	}

	
	/**
	 * Receives the club list from LocationRequest; arg1 0 means success, and any other code leaves
	 * the view as it was.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Command.ID_queryClubPreferredList:
				int doneCode = msg.arg1;
				if (doneCode == 0) {
					// msg.obj must be a List<ClubInfo> for this cast.
					List<ClubInfo> clubs = (List<ClubInfo>) msg.obj;
					if (clubs.size() > 0) {
						
						recommendClubs.clear();
						//先清空数据
						recommendClubs.clear();
						
						recommendClubs.addAll(clubs);
						// The database is opened just for this save and closed straight after.
						clubInfoAdapter.open();
						clubInfoAdapter.saveClubsNearby(clubs);
						clubInfoAdapter.close();
						// Dots are rebuilt to the new count before the pager redraws, so page
						// selections index existing dots.
						initDots(clubs.size());

						// Since getItemPosition returns POSITION_NONE, this rebuilds every page,
						// not just new ones.
						recommPagerAdapter.notifyDataSetChanged();
						clubView.setVisibility(View.VISIBLE);
						clubView.startAnimation(mShowAction);
						
						//判断是否已经看过签到提示
						learnMoreSignClub();
					} else {
						clubView.setVisibility(View.GONE);
					}

				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Shows the hint only while the flag is false, as a 10 px downward bounce of 500 ms repeated
	 * 10 times, that is 11 passes of about 5.5 s in all.
	 */
	private void learnMoreSignClub(){
		boolean isLearnedSignClub = SharedPreferencesUtility.getBoolean("learn_sign_club", false);
		
		if (!isLearnedSignClub){
			mlearn_sign_club.setVisibility(View.VISIBLE);
			TranslateAnimation mlearnAction = new TranslateAnimation(
					UIHelper.getViewX(mlearn_sign_club),
					UIHelper.getViewX(mlearn_sign_club),
					UIHelper.getViewY(mlearn_sign_club),
					UIHelper.getViewY(mlearn_sign_club)+10);
			mlearnAction.setDuration(500);
			mlearnAction.setRepeatCount(10);
			mlearn_sign_club.startAnimation(mlearnAction);
			
			mlearnAction.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Ending the bounce hides the hint and records the flag, so later refreshes
					// skip it.
					mlearn_sign_club.setVisibility(View.GONE);
					SharedPreferencesUtility.putBoolean("learn_sign_club", true);
				}
			
			});	
		}
		
	}
	
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			setDotsState(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	};

	/**
	 * Called once the close slide-out has finished and the view is GONE.
	 */
	public interface OnCloseRecommedClub {
		public void onCloseClub();
	}

	private OnCloseRecommedClub mOnCloseRecommedClub;

	public void setOnCloseRecommedClub(OnCloseRecommedClub onCloseRecommedClub) {
		mOnCloseRecommedClub = onCloseRecommedClub;
	}
	
	/**
	 * Adds one dot per club, all enabled except the first; the disabled dot marks the current
	 * page. With num 0 the row stays empty and currentIndex keeps its old value.
	 */
	private void initDots(int num) {
		dots.removeAllViews();
		if (num > 0) {
			ImageView iv;
			for (int i = 0; i < num; i++) {
				iv = createImageView();
				iv.setEnabled(true);
				dots.addView(iv);
			}
			currentIndex = 0;
			dots.getChildAt(currentIndex).setEnabled(false);
		}
	}
	
	/**
	 * For position 2 of four dots, dots 0, 1 and 3 end enabled and dot 2 disabled.
	 */
	private void setDotsState(int position) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (position == i)
				dots.getChildAt(position).setEnabled(false);
			else
				dots.getChildAt(i).setEnabled(true);
		}
	}
	/**
	 * Any touch-down in this view ends the hint for good, even one that has not appeared yet.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mlearn_sign_club.clearAnimation();
			mlearn_sign_club.setVisibility(View.GONE);
			SharedPreferencesUtility.putBoolean("learn_sign_club", true);
		}
		// Passing the event on keeps swipes and button taps working.
		return super.dispatchTouchEvent(ev);
	}
	private class RecommPagerAdapter extends PagerAdapter {
		private List<ClubInfo> clubList;
		private LayoutInflater inflater;
		private Context context;

		RecommPagerAdapter(List<ClubInfo> clubs, Context context) {
			clubList = clubs;
			this.context = context;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// instantiateItem returns the page view itself, so the object here is that view.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return clubList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated unattached and added explicitly below, at index 0.
			View imageLayout = inflater.inflate(R.layout.view_recommend_club_item, view, false);
			assert imageLayout != null;
			ClubInfo clubInfo = clubList.get(position);
			//背景颜色处理
			int currColor = mFrontBgList[position % mFrontBgList.length];
			RelativeLayout frontBgLayout = (RelativeLayout) imageLayout.findViewById(R.id.colorbg_rela);
			frontBgLayout.setBackgroundResource(currColor);
			
			TextView clubname = (TextView) imageLayout.findViewById(R.id.club_name);
			TextView clubdistance = (TextView) imageLayout.findViewById(R.id.club_distance);
			TextView signin_count = (TextView) imageLayout.findViewById(R.id.signin_count);
			TextView match_success_count = (TextView) imageLayout.findViewById(R.id.match_success_count);
			TextView dasan_success_count = (TextView) imageLayout.findViewById(R.id.dasan_success_count);

			ImageView btn_colseRecomm = (ImageView) imageLayout.findViewById(R.id.btn_colse_recomm);
			ImageView btn_signinClub = (ImageView) imageLayout.findViewById(R.id.btn_signin_club);
			
			// The club travels on each button's tag for the shared click listener.
			btn_colseRecomm.setTag(clubInfo);
			btn_signinClub.setTag(clubInfo);
			
			btn_colseRecomm.setOnClickListener(mClickListener);
			btn_signinClub.setOnClickListener(mClickListener);
			
			clubname.setText(clubInfo.getClubname());
			
			String distance;

			//计算距离
			Location loc = SysInfo.getLastLocation();
			double dis = LocationUtility.getDistanceBetweenTwoPoint(
					loc.getLongitude(), loc.getLatitude(), clubInfo.getLng(),
					clubInfo.getLat());
			distance = LocationUtility.formatDistance(dis);

	
			// When the formatter returns null the layout's own text stays.
			if(distance!=null){
				clubdistance.setText(distance);
			}
			
			
			
			// Appending "" makes a string; setText with a bare int would treat it as a resource
			// id.
			signin_count.setText(clubInfo.getSigninnow()+"");
			
			match_success_count.setText(clubInfo.getMatched()+"");
			
			dasan_success_count.setText(clubInfo.getSaysth()+"");
			

			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}

	
	/**
	 * Only the close button is handled; other ids, such as the sign-in button, fall to default and
	 * do nothing.
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			ClubInfo tag = (ClubInfo) v.getTag();
			switch (v.getId()) {
			case R.id.btn_colse_recomm:
				SharedPreferencesUtility.putBoolean("learn_sign_club", true);
				clubView.startAnimation(mHiddenAction);
				// The 500 ms delay matches mHiddenAction's duration, so the view is hidden only
				// after it has slid out.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						clubView.setVisibility(View.GONE);
						if (mOnCloseRecommedClub != null) {
							mOnCloseRecommedClub.onCloseClub();
						}
					}
				}, 500);
				break;
			default:
				break;
			}

		}
	};
	
	private ImageView createImageView() {
		ImageView iv = new ImageView(mcontext);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 5 dp of horizontal margin on each side, so at density 2 about 10 px either side of each
		// dot.
		int margin = UIHelper.dip2px(mcontext, 5);
		params.setMargins(margin, 0, margin, 0);

		iv.setLayoutParams(params);
		iv.setImageResource(R.drawable.dots_state);
		return iv;
	}
	
	private void getRecommendClub() {

		LocationRequest LocReq = (LocationRequest) ApplicationContext
				.getBean("locationRequest");
		try {
			UserLocation location = UserHelper.getUserLocation(SysInfo
					.getLastLocation());
			// Longitude and latitude both 0 count as no fix: the view stays hidden and no request
			// is sent.
			if (location.getLng() == 0 && location.getLat() == 0) {
				clubView.setVisibility(View.INVISIBLE);
			} else {
				LocReq.queryClubPreferredList(location, mHandler);
			}
		} catch (NetworkException e) {
			// A NetworkException is only printed; the view keeps its current state.
			e.printStackTrace();
		}
	}
}
