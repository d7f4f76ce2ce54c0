/*
 * A two-tab container that pairs a RadioGroup of two buttons with a ViewPager whose pages come
 * from mviewList: index 0 is a BuddyView and index 1 is a UserListView. The two controls are kept
 * in step both ways. Checking a radio button moves the pager, and selecting a page checks the
 * matching button. Because setChecked fires the RadioGroup listener, a swipe also reaches
 * isBtnMoreShow, so the "more" button is shown only on index 1. onRefresh jumps back to a tab and
 * reloads the buddy list from the database.
 */
package cn.tornenia.view.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.tornenia.party.R;
import cn.tornenia.view.common.AddBuddyActivity;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.nearby.UserListView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses lint's API-level warnings for the whole class.
 */
@SuppressLint("NewApi") 
public class BuddyContactView extends LinearLayout {
    
    private Context                   mContext;
    private AQuery                     mAq;
    private LayoutInflater             mlf;
    private RadioGroup                 mRg_menu;
    private RadioButton                mContactRB;
    private RadioButton                mNearbyRB;
    private ViewPager                  mviewPager;
    private HomewAdapter               mpagerAdapter;
    private View                       userFilterView;
    private ImageView                  mBtn_more;
    
    private UserListView                    muserListView;
    private BuddyView                  mbuddyView;
    /**
     * The list order fixes the page indexes. Index 0 is the buddy page and index 1 is the nearby
     * page, and the radio listener, the page listener, the more button and onRefresh all rely on
     * these numbers.
     */
    private List<View>                 mviewList;
    
    public BuddyContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mlf = LayoutInflater.from(mContext);
        mAq = new AQuery(this);
        // Passing this with attachToRoot true makes the inflated children part of this view, which
        // the findViewById calls below and in initView depend on. This step must come before
        // initView.
        mlf.inflate(R.layout.view_buddy_contact_view, this, true);
        mRg_menu = (RadioGroup) findViewById(R.id.rg_menu);
        mviewPager =(ViewPager) findViewById(R.id.viewpager);
        mContactRB = (RadioButton)findViewById(R.id.rd_contact);
        mNearbyRB = (RadioButton)findViewById(R.id.rd_nearby);
        
        initView();
    }
    
    private void initView(){
        mRg_menu.setOnCheckedChangeListener(rgChangeListener);
        mbuddyView = new BuddyView(mContext, null);
        muserListView = new UserListView(mContext);
        mBtn_more = (ImageView) findViewById(R.id.btn_more);
        
        // The add order defines the page indexes. Swapping these two lines would invert every
        // index check in the class.
        mviewList = new ArrayList<View>();
        mviewList.add(mbuddyView);
        mviewList.add(muserListView);
        // The adapter reads mviewList, so the list must be filled before setAdapter is called.
        mpagerAdapter = new HomewAdapter();
        mviewPager.setAdapter(mpagerAdapter);
        mviewPager.setOnPageChangeListener(pChangeListener);
        
        // Opens AddBuddyActivity, using the clicked view's context to start it.
        mAq.id(R.id.bt_context_menu).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AddBuddyActivity.class);
                v.getContext().startActivity(intent);
            }
        });
        
        mAq.id(R.id.btn_more).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button acts only on the nearby page. The selected option index is only
                // printed and is not applied anywhere here.
                if(mviewPager.getCurrentItem() == 1){
                    String[] items = mContext.getResources().getStringArray(R.array.select_sex_array);
                    CustomAlert.showAlert(mContext, "选择", items, null, new CustomAlert.OnAlertSelectId() {
                        @Override
                        public void onClick(int whichButton) {
                            System.out.println("whichButton = " + whichButton);
                        }
                    }, null);
                }                
            }
        });
    }
    
     /**
      * The int argument is the id of the checked button, not a position. Any other id, such as the
      * value reported when the group is cleared, leaves the page unchanged but still updates the
      * more button.
      */
     private RadioGroup.OnCheckedChangeListener rgChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup rg, int pos) {
            switch (pos) {
            case R.id.rd_nearby:
                mviewPager.setCurrentItem(1, true);
                break;
            case R.id.rd_contact:
                mviewPager.setCurrentItem(0, true);
                break;
            default:
                break;
            }
            // Visibility is read from the pager after setCurrentItem, so it reflects the page just
            // requested.
            isBtnMoreShow();
        }
    };
    
    private ViewPager.OnPageChangeListener pChangeListener = new ViewPager.OnPageChangeListener() {
        
        @Override
        public void onPageSelected(int currItem) {
            // Setting both buttons keeps exactly one checked for index 0 or 1. The
            // setChecked(true) call fires rgChangeListener, which re-requests the same page and
            // then updates the more button. This is how a swipe changes the button's visibility.
            mContactRB.setChecked(currItem == 0);
            mNearbyRB.setChecked(currItem == 1);
        }
        
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
    
    /**
     * Moves to the buddy page and reloads it from the database. The explicit isBtnMoreShow call
     * covers the case where page 0 was already current, when no page-change or radio event fires.
     */
    public void onRefresh(){
        mviewPager.setCurrentItem(0);
        mbuddyView.doLoadFromDB();
        isBtnMoreShow();
    }
    
    public void onRefresh(int TabIndex){
        // Only indexes 0 and 1 exist. Any other value, such as 2 or -1, is ignored with no change.
        if(TabIndex < 0 || TabIndex > 1){
            return;
        }
        // If the page actually changes, onPageSelected checks the matching radio button, whose
        // listener then updates the more button.
        mviewPager.setCurrentItem(TabIndex);
        // Only the buddy page has a reload step. Refreshing index 1 just switches to it.
        if(TabIndex == 0){
            mbuddyView.doLoadFromDB();
        }
    }
    
    // The "more" button is only shown on the nearby tab
    private void isBtnMoreShow(){
        // For any index other than 0 or 1 the current visibility is left as it is.
        if(mviewPager.getCurrentItem() == 0){
            mBtn_more.setVisibility(View.GONE);
        } else if(mviewPager.getCurrentItem() == 1){
            mBtn_more.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Serves the fixed, prebuilt views in mviewList. Each page's key object is the view itself,
     * which is why isViewFromObject compares by identity.
     */
    private class HomewAdapter extends PagerAdapter{
                
        @Override
        public int getCount() {
            return mviewList.size();
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view stays in mviewList after removal, so a later instantiateItem re-adds the
            // same instance with its state intact.
            container.removeView(mviewList.get(position));
        }
        
        @Override
        public int getItemPosition(Object object) {
            // Delegates to the PagerAdapter default, which reports positions as unchanged, so the
            // pages are never rebuilt.
            return super.getItemPosition(object);
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt view and returns that same view as the key that isViewFromObject
            // matches against.
            container.addView(mviewList.get(position));
            return mviewList.get(position);
        }
    }
}
