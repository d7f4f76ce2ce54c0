/*
 * Shows a pager of recommended clubs that slides up into view after a location-based query
 * returns, with a row of dots marking the current page. onRefresh sends the query with the
 * device's last location. The response arrives in mHandler, which replaces the shared club list,
 * stores the clubs in the local database, rebuilds the dots and reveals the view. Each page has a
 * close button, which slides the view away and notifies an optional OnCloseRecommedClub, and a
 * sign-in button, which opens ClubMatchActivity for that club. A bouncing hint image shows until
 * the learn_sign_club preference is set by a touch, a close, or the hint's animation ending.
 */
package cn.altanor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.Pagination;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.LocationUtility;
import cn.altanor.common.util.SharedPreferencesUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.common.util.UserHelper;
import cn.altanor.db.ClubInfoAdapter;
import cn.altanor.entity.ClubInfo;
import cn.altanor.entity.UserLocation;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.LocationRequest;
import cn.altanor.view.club.ClubMatchActivity;
import cn.tornenia.party.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class RecomendClubView extends LinearLayout {	
	
	private Context mcontext;
	/**
	 * Slides the view from one full own height below its place up into place over 500 ms.
	 */
	private TranslateAnimation mShowAction;
	/**
	 * Slides the view from its place upward by its own height over 500 ms; used when the
	 * recommendation is closed.
	 */
	private TranslateAnimation mHiddenAction;
	private List<ClubInfo> recommendClubs;//推荐吧信息	
	private RecommPagerAdapter recommPagerAdapter;
	private ClubInfoAdapter clubInfoAdapter;
	private ViewPager recommendPager;
	private LinearLayout dots;
	private ImageView mlearn_sign_club;
	private Pagination page =new Pagination();
	private OnCloseRecommedClub mOnCloseRecommedClub;
	
	private int currentIndex;//当前位置
	public void setOnCloseRecommedClub(OnCloseRecommedClub onCloseRecommedClub) {
		mOnCloseRecommedClub = onCloseRecommedClub;
	}

	/**
	 * Page background colours, picked by page position and repeating after the fifth page.
	 */
	private int[] mFrontBgList = new int[]{  
					R.color.bar_1,R.color.bar_2,  
					R.color.bar_3,R.color.bar_4,
					R.color.bar_5
	};  
     
	private View clubView;

	public RecomendClubView(Context mcontext, AttributeSet attrs) {
		super(mcontext, attrs);
		this.mcontext = mcontext;
		clubInfoAdapter = new ClubInfoAdapter(mcontext);
		clubView = LayoutInflater.from(mcontext).inflate(R.layout.view_recommend_club, this, true);
		mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f);
		mShowAction.setInterpolator(new AccelerateInterpolator());
		mShowAction.setDuration(500);
		
		mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		mHiddenAction.setInterpolator(new AccelerateInterpolator());
		mHiddenAction.setDuration(500);
		
		mlearn_sign_club = (ImageView) findViewById(R.id.learn_sign_club);
		// Stays hidden until a query returns a non-empty list of clubs.
		clubView.setVisibility(View.INVISIBLE);
		recommendClubs = new ArrayList<ClubInfo>();
		// The adapter holds this same list object, so the clear and addAll in mHandler are what
		// the pager shows after notifyDataSetChanged.
		recommPagerAdapter = new RecommPagerAdapter(recommendClubs, mcontext);		
		recommendPager = (ViewPager)clubView.findViewById(R.id.recommend_viewpager);
		recommendPager.setAdapter(recommPagerAdapter);
		dots = (LinearLayout)findViewById(R.id.image_dots_rela);
		recommendPager.setOnPageChangeListener(mPageChangeListener);
	}	
	 /**
	  * Created during construction, so it handles messages on the looper of the thread that builds
	  * the view; it also runs the delayed hide after a close.
	  */
	 private Handler mHandler = new Handler()
	    {
	        @Override
	        public void handleMessage(Message msg) 
	        {
	            switch (msg.what)
	            {
	                // preferred clubs query result
	                case 10412:
	                    // Only a done code of 0 is handled; any other code leaves the view in its
	                    // current state.
	                    int doneCode = msg.arg1;
	                    if(doneCode == 0)
	                    {
	                    	List<ClubInfo> clubs = (List<ClubInfo>)msg.obj;
	                    	// A non-empty result replaces both the in-memory list and the stored
	                    	// nearby clubs; an empty one sets the view GONE so it takes no layout
	                    	// space.
	                    	if( clubs.size()>0 )
	                    	{
	                    		recommendClubs.clear();
	                    		recommendClubs.clear();
	                    		recommendClubs.addAll(clubs);
	                    		// The database adapter is opened only for this clear-and-save and
	                    		// is closed right after it.
	                    		clubInfoAdapter.open();        	
	        	             	clubInfoAdapter.clearClubsNearby();		
	        	             	clubInfoAdapter.saveClubsNearby(clubs);
	        	             	clubInfoAdapter.close(); 
	                    		// Dots are rebuilt before notifyDataSetChanged so there is one dot
	                    		// per page, with the first one marked.
	                    		initDots(clubs.size());
	                    		recommPagerAdapter.notifyDataSetChanged();
	                    		clubView.setVisibility(View.VISIBLE);	                    		
	                    		clubView.startAnimation(mShowAction);
	                    		learnMoreSignClub();
	                    		
	                    	}else
	                    	{
	                    		clubView.setVisibility(View.GONE);	                    		
	                    	}
	                    		
	                    }
	                    break;
	            }
	            super.handleMessage(msg);
	        }
	    };	    	    
	public void onRefresh(){
		getRecommendClub();
	}
	
	private void learnMoreSignClub(){
		// The hint runs only while the preference is still false; once it is true this method does
		// nothing.
		boolean isLearnedSignClub = SharedPreferencesUtility.getBoolean("learn_sign_club", false);
		if(!isLearnedSignClub){
			mlearn_sign_club.setVisibility(View.VISIBLE);
			// Shifts the hint down by 10 px each cycle; a repeat count of 10 gives 11 runs of 500
			// ms, about 5.5 s in all.
			TranslateAnimation mlearnAction = new TranslateAnimation(
					0f, 0f, 0f, 10f);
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
					// Letting the bounce run to its end counts as having seen the hint.
					mlearn_sign_club.setVisibility(View.GONE);
					SharedPreferencesUtility.putBoolean("learn_sign_club", true);   
				}
			});
			
		
		}
		
	}
	  
	
	/**
	 * Builds one dot per club, all enabled except the first, which is disabled to mark page 0;
	 * with num 0 the row is simply emptied.
	 */
	private  void initDots(int num){
	    dots.removeAllViews();
		if(num>0){
			for (int i = 0; i < num; i++) {
	    		ImageView dot = createImageView();
	    		dot.setEnabled(true);
	    		dots.addView(dot);
	    	}
			currentIndex = 0;
			dots.getChildAt(currentIndex).setEnabled(false);  
		}
	}
	
	
	
	 /* 
     * viewPager滑动切换监听事件 
     */  
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener()  
    {  
            @Override  
            public void onPageScrollStateChanged(int arg0)  
            {  
            }  
            
			@Override
			public void onPageSelected(int index) {
				 setDotsState(index);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}	
    };  
   
	/**
	 * Disables the selected page's dot and enables every other one; for example, index 2 of 5
	 * disables only the third dot.
	 */
	private void setDotsState(int index){
		for(int i =0; i < dots.getChildCount(); i++){
			if(index == i){
				dots.getChildAt(index).setEnabled(false);
			}else{
				dots.getChildAt(i).setEnabled(true);
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch-down anywhere inside this view dismisses the hint for good before the event is
		// passed on as usual.
		if(ev.getAction() ==  MotionEvent.ACTION_DOWN){
			mlearn_sign_club.clearAnimation();
			mlearn_sign_club.setVisibility(View.GONE);
			SharedPreferencesUtility.putBoolean("learn_sign_club", true);   
		}
		return super.dispatchTouchEvent(ev);
	}
	
	
	private ImageView createImageView(){
		ImageView iv = new ImageView(mcontext);
    	LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	// Gives each dot 5 dp of space on both sides, converted to pixels for the current screen
    	// density.
    	int margin = UIHelper.dip2px(mcontext, 5);
    	params.setMargins(margin, 0, margin, 0);
    	iv.setLayoutParams(params);
    	iv.setImageResource(R.drawable.dots_state);
		return iv;
	}
	    
	
	private class RecommPagerAdapter extends PagerAdapter{
		private List<ClubInfo> clubList;
		private LayoutInflater inflater;
		private Context context;		

		
		RecommPagerAdapter(List<ClubInfo>clubs,Context context){
			this.clubList = clubs;
			this.context=context;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return clubList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager discard and rebuild every page on
			// notifyDataSetChanged, so a new result replaces all the old pages.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.view_recommend_club_item, view, false);
			assert imageLayout != null;
			ClubInfo clubInfo = clubList.get(position);
			// Colours repeat every five pages; for example, position 6 gives 6 % 5 = 1, the bar_2
			// colour.
			int currColor = mFrontBgList[ position  % mFrontBgList.length];
			
			RelativeLayout frontBgLayout = (RelativeLayout)imageLayout.findViewById(R.id.colorbg_rela);
			  
			frontBgLayout.setBackgroundResource(currColor);
			
			TextView clubname = (TextView)imageLayout.findViewById(R.id.club_name);
			TextView clubdistance = (TextView)imageLayout.findViewById(R.id.club_distance);
			TextView signin_count = (TextView)imageLayout.findViewById(R.id.signin_count);
			TextView match_success_count = (TextView)imageLayout.findViewById(R.id.match_success_count);
			TextView dasan_success_count = (TextView)imageLayout.findViewById(R.id.dasan_success_count);
			
			
			ImageView btn_colseRecomm = (ImageView)imageLayout.findViewById(R.id.btn_colse_recomm);
			ImageView btn_signinClub = (ImageView)imageLayout.findViewById(R.id.btn_signin_club);
			
			// Both buttons carry the page's club so the one shared click listener can tell which
			// club was tapped.
			btn_colseRecomm.setTag(clubInfo);
			btn_signinClub.setTag(clubInfo);

			
			btn_colseRecomm.setOnClickListener(mClickListener);
			btn_signinClub.setOnClickListener(mClickListener);
			
			clubname.setText(clubInfo.getClubname());
			
		
			Location loc =  SysInfo.getLastLocation();
			// Distance runs from the last known device location to the club; if formatDistance
			// returns null, the text from the layout stays as it is.
			double dis = LocationUtility.getDistanceBetweenTwoPoint(loc.getLongitude(),loc.getLatitude(),clubInfo.getLng(), clubInfo.getLat());
			String distance = LocationUtility.formatDistance(dis);			
			if (distance != null)
			{
				clubdistance.setText(distance);
			}
			
				 	  
			signin_count.setText(clubInfo.getSigninnow()+"");
		
			match_success_count.setText(clubInfo.getMatched()+"");
			
			dasan_success_count.setText(clubInfo.getSaysth()+"");
			
			// The page view itself serves as the page's key object, which is why isViewFromObject
			// compares the view to it with equals.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
		
	}
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The club comes from the tag set on the button in instantiateItem.
			ClubInfo clubInfo = (ClubInfo)v.getTag();
			Intent intent = null;
			switch (v.getId()) {
			case R.id.btn_colse_recomm:
				
				SharedPreferencesUtility.putBoolean("learn_sign_club", true);
				// The 500 ms delay matches the duration of mHiddenAction, so the view is set GONE
				// and the listener is told only after the slide has finished.
				clubView.startAnimation(mHiddenAction);
				mHandler.postDelayed(new Runnable(){ 
	            @Override
	            public void run() { 
	            	clubView.setVisibility(View.GONE);
	            	if(mOnCloseRecommedClub!=null){
	            		mOnCloseRecommedClub.onCloseClub();
	            	}
	            }     
				}, 500);
				// Both the close and the sign-in button clear the preference for showing the
				// recommended club.
				SharedPreferencesUtility.putBoolean(Constants.PREFERENCES_ITEM_SHOW_RECOMMENDCLUB, false); 
				break;
			case  R.id.btn_signin_club:
				SharedPreferencesUtility.putBoolean(Constants.PREFERENCES_ITEM_SHOW_RECOMMENDCLUB, false);
				// The view is made INVISIBLE, keeping its space, and the match screen is opened
				// with the club's id and name.
				intent = new Intent(v.getContext(), ClubMatchActivity.class);
				intent.putExtra("clubid", clubInfo.getClubid());
				intent.putExtra("clubname", clubInfo.getClubname());
				clubView.setVisibility(View.INVISIBLE);
				v.getContext().startActivity(intent);
				break;
			}
		}  
	};  
	public interface OnCloseRecommedClub{
		void onCloseClub();
	}
	
	private void getRecommendClub() {
		LocationRequest LocReq = (LocationRequest)ApplicationContext.getBean("locationRequest");
		try {
			UserLocation location = UserHelper.getUserLocation(SysInfo.getLastLocation());
			// A location of exactly 0,0 in longitude and latitude is treated as no fix, so the
			// view stays hidden and no query is sent.
			if(location.getLng()==0&&location.getLat() ==0 )
			{		
				clubView.setVisibility(View.INVISIBLE);
			}else
			{
				LocReq.queryClubPreferredList(location, mHandler);				
			}
						
		} catch (NetworkException e) {
			// A network failure is only logged, and the view keeps its current state.
			e.printStackTrace();
		}
	}
}
