/*
 * Hosts the home screen: a ViewPager with a dynamic feed on page 0 and a nearby-user list on page
 * 1, tied to a radio group. A radio tap moves the pager, and a page change checks the matching
 * radio button and swaps the header button between "add dynamic" and "more". The "more" button
 * offers three refresh choices to the user list, and the add button opens the publish screen. It
 * also shows a network-off header and a one-time animated hint, whose shown state is kept in
 * shared preferences.
 */
package cn.altanor.view.homeview;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.altanor.common.util.SharedPreferencesUtility;
import cn.altanor.view.PublishDynamicActivity;
import cn.altanor.view.component.CustomAlert;
import cn.altanor.view.nearby.UserListView;
import cn.tornenia.party.R;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi") public class HomeYeSeView extends LinearLayout{
	private final String Tag = "HomeYeSeView";
	
	private Context mContext;
	private LayoutInflater mlf;
	
	private RadioGroup mRg_menu;
	private RadioButton rb_nearby;
	private RadioButton rb_dynamic;
	private ImageView mbtn_add_dynamic;
	private ImageView mBtn_more;
	private RelativeLayout mNetChangeHeader;
	
	private HomeDynamicView mdynamicView;
	private UserListView muserListView;
	private ViewPager mviewPager;
	private List<View> mviewList;
	private HomewAdapter mpagerAdapter;
	
	private RelativeLayout mhome_header_1;
	private TranslateAnimation mShowAction;
	private TranslateAnimation mHiddenAction;
	private LayoutTransition mTransition;

	private int offX;
	private int offY;
	private int mLastMotionX;
	private int mLastMotionY;
	
	private ImageView mlearn_send_dynamic;

	public HomeYeSeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mlf = LayoutInflater.from(mContext);
		// initView looks up child views, so the layout has to be inflated into this view first.
		mlf.inflate(R.layout.activity_home_view, this, true);
		initView();
	}
	
	
	/**
	 * 结束学习发表动态
	 */
	public void finishLearn(){
		mlearn_send_dynamic.clearAnimation(); 
		mlearn_send_dynamic.setVisibility(View.GONE);
	}
	
	
	/**
	 * 新手教学-如何发表动态
	 */
	public void learnSendDynamic(){
		// The hint runs only while this preference is false, and it becomes true only when the
		// animation ends.
		boolean isLearnedSignClub = SharedPreferencesUtility.getBoolean("learn_send_dynamic",false);
		if(!isLearnedSignClub){
			mlearn_send_dynamic.setVisibility(View.VISIBLE);
			// Moves the hint 10px down over 500ms; with a repeat count of 10 it plays 11 times,
			// about 5.5 seconds in all.
			TranslateAnimation mlearnAction = new TranslateAnimation(0f,0f,0f,10f);
	    	mlearnAction.setDuration(500);
	    	mlearnAction.setRepeatCount(10);
	    	mlearn_send_dynamic.startAnimation(mlearnAction);
	    	mlearnAction.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					mlearn_send_dynamic.setVisibility(View.GONE);
					SharedPreferencesUtility.putBoolean("learn_send_dynamic", true);
				}
			});
		}
	}



	/**
	 * 初始化组件
	 */
	private void initView() {
		
		// Animates the header's children when they are added, removed or change visibility.
		mTransition = new LayoutTransition();
		mhome_header_1 = (RelativeLayout)findViewById(R.id.home_header_1);
		mhome_header_1.setLayoutTransition(mTransition);

		
    	//推断出现组件动画
    	mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
    	mShowAction.setDuration(500);
        
        //推断隐藏组件动画
    	mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
    	mHiddenAction.setDuration(500);

		
		
		mlearn_send_dynamic = (ImageView)findViewById(R.id.learn_send_dynamic);
		mRg_menu = (RadioGroup) findViewById(R.id.rg_menu);
		rb_nearby = (RadioButton) findViewById(R.id.rd_nearby);
		rb_dynamic = (RadioButton) findViewById(R.id.rd_dynamic);

		mviewPager = (ViewPager) findViewById(R.id.viewpager);
		mbtn_add_dynamic = (ImageView) findViewById(R.id.btn_add_dynamic);
		mBtn_more = (ImageView) findViewById(R.id.btn_more);
		mNetChangeHeader = (RelativeLayout) findViewById(R.id.netword_change_header);

		
		// Each listener updates the other control, so a swipe and a radio tap end with the same
		// page and the same checked button.
		mviewPager.setOnPageChangeListener(mpChangeListener);
		mRg_menu.setOnCheckedChangeListener(mrgChangeListener);

		
		mdynamicView = new HomeDynamicView(mContext);
		muserListView = new UserListView(mContext);
		
		
		// The order of this list fixes the page indices that both listeners hard-code: 0 is the
		// dynamic view and 1 is the user list.
		mviewList = new ArrayList<View>();
		mviewList.add(mdynamicView);
		mviewList.add(muserListView);

		mpagerAdapter = new HomewAdapter();
		mviewPager.setAdapter(mpagerAdapter);
		mviewPager.setCurrentItem(0);

		mbtn_add_dynamic.setOnClickListener(mClickListener);
		mBtn_more.setOnClickListener(mClickListener);
	}
	
	private class HomewAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return mviewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough here.
			return view == object;
		}
		
		@Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are removed by position from the same list they were added from, so the list
            // must not change while the pager uses it.
            container.removeView(mviewList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
		
		 @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mviewList.get(position));
            return mviewList.get(position);
        }
	}
	
	public void onRefresh(){
		if(mviewPager != null){
			// Refreshes both pages regardless of which one is showing.
			mdynamicView.onRefresh();
			muserListView.onRefresh();
		}
	}
	
	
	/**
	 * @param isOpen
	 * 网络连接提醒
	 */
	public void showNewConnectTip(boolean isOpen){
	
			// true hides the header; false shows it at 50% opacity.
			if(isOpen)
				mNetChangeHeader.setVisibility(View.GONE);
			else{
				mNetChangeHeader.setAlpha(0.5f);
				mNetChangeHeader.setVisibility(View.VISIBLE);
			}
	}

	
	private RadioGroup.OnCheckedChangeListener mrgChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup rg, int pos) {
			
			// pos is the id of the checked button, not an index.
			switch (pos) {
			case R.id.rd_dynamic:
				mviewPager.setCurrentItem(0,true);
				break;
			case R.id.rd_nearby:
				mviewPager.setCurrentItem(1,true);
				break;
			default:
				break;
			}
		}
	};
	
	private ViewPager.OnPageChangeListener mpChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int currItem) {
			// Example: page 1 checks the nearby button and unchecks dynamic; page 0 does the
			// reverse.
			rb_nearby.setChecked(currItem==1);
			rb_dynamic.setChecked(currItem==0);
			
			if(currItem==1){
				mBtn_more.setVisibility(View.VISIBLE);
				mbtn_add_dynamic.setVisibility(View.GONE);
			}else{  //首页处理
				mBtn_more.setVisibility(View.GONE);
				mbtn_add_dynamic.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};
	
	
	/**
	 * 事件处理
	 */
	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_more: // 更多
				String[] items = mContext.getResources().getStringArray(
						R.array.select_sex_array);
				CustomAlert.showAlert(mContext,mContext.getString(R.string.lb_alert_title), items, null,
						new CustomAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								// Only choices 0 to 2 are passed on as a refresh mode; any other
								// value returned by the dialog is ignored.
								if(whichButton >= 0 && whichButton<=2)
									muserListView.onRefresh(whichButton);
							}
						}, null);
				break;

			case R.id.btn_add_dynamic: // 发布动态
				// The analytics event is recorded before the publish screen opens.
				MobclickAgent.onEvent(mContext, "Event_SendDynamic");
				mContext.startActivity(new Intent(mContext,PublishDynamicActivity.class));
				break;
			default:
				break;
			}

		}
	};
}
