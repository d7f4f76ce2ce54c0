/*
 * Presents a full-screen publish menu of six buttons that fly up from below the bottom edge into
 * two rows. When any button is tapped, they fly off the top while the whole view fades out. Every
 * tap, including the back image, goes through menuClicked, which starts the exit animation and
 * records the choice in mSelectItem. When the fade ends, the view is hidden and, for the club or
 * dynamic choice, the matching activity is started. Button x positions and all animation targets
 * come from a fixed 720 by 1280 reference size, not from the real screen.
 */
package cn.altanor.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.altanor.view.club.ClubActivity;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

@SuppressLint("NewApi") 
public class PublishView extends LinearLayout{
	
	private ImageView bt_back;
	/**
	 * mImageRecent, mImageClub and image3 form the top row; image4 to image6 form the bottom row
	 * and reuse the same three x positions.
	 */
	private Button mImageRecent,mImageClub,image3,image4,image5,image6;
	/**
	 * One y animator per button, plus ani_7, which fades the whole inflated view; their start and
	 * end values are replaced on every run by setAnimation.
	 */
	private ValueAnimator mAniRecent,mAniClub,ani_3,ani_4,ani_5,ani_6,ani_7;
	/**
	 * Codes stored in mSelectItem; only SAMEBAR and DYNAMIC start an activity when the fade ends,
	 * while the others just leave the view hidden.
	 */
	private final int CLOSE = 10;
    private final int RECENT = 11;
    private final int SAMEBAR = 12;
    private final int DYNAMIC= 13;
    private final int NEXT = 14;
    private int mSelectItem,ImageLenght = 80 ;
    private AQuery aq;
    private int ScreenWidth,ScreenHeight;
	private Context mcontext;
   
	public PublishView(final Context mcontext, AttributeSet attrs) {
		super(mcontext, attrs);
		this.mcontext = mcontext;
		// Inflating with attachToRoot true returns this view itself, so pulishView, and with it
		// ani_7, targets the PublishView.
		final View pulishView = LayoutInflater.from(mcontext).inflate(R.layout.activity_publish, this, true);
		
		aq=new AQuery(this);
		// Fixed reference screen size used to position the menu buttons
		ScreenWidth =720;
		ScreenHeight =1280;
		
		mImageRecent = (Button) findViewById(R.id.image_recent);
		mImageClub= (Button) findViewById(R.id.image_club);
		image3 = (Button) findViewById(R.id.image_dynamic);
		image4 = (Button) findViewById(R.id.image_next_2);
		image5 = (Button) findViewById(R.id.image_next_3);
        image6= (Button) findViewById(R.id.image_next_4);
        ((AQuery) aq.id(R.id.image_recent)).clicked(this, "menuClicked");
        ((AQuery) aq.id(R.id.image_club)).clicked(this, "menuClicked");
        ((AQuery) aq.id(R.id.image_dynamic)).clicked(this, "menuClicked");
        ((AQuery) aq.id(R.id.image_next_2)).clicked(this, "menuClicked");
        ((AQuery) aq.id(R.id.image_next_3)).clicked(this, "menuClicked");
        ((AQuery) aq.id(R.id.image_next_4)).clicked(this, "menuClicked");
        ((AQuery) aq.id(R.id.bt_back)).clicked(this, "menuClicked");
        
        // Places the buttons off-screen before the animators exist, so no button is seen at its
        // layout position before enterAnimation runs.
        initPostion();
        // The 0 to 0 values are placeholders; the real from and to values are set by setAnimation
        // each time an animation starts.
        mAniRecent=createAnimator(mImageRecent,"y" , 0,0);
		mAniClub=createAnimator(mImageClub,"y" , 0,0);
		ani_3=createAnimator(image3,"y" , 0,0);
		ani_4=createAnimator(image4,"y" , 0,0);
		ani_5=createAnimator(image5,"y" , 0,0);
		ani_6=createAnimator(image6,"y" , 0,0);
        ani_7=createAnimator(pulishView,"alpha" , 1,0);
		
        ani_7.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
				
			}			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				// Runs once the 1000 ms fade finishes, which is after menuClicked has already
				// stored mSelectItem.
				pulishView.setVisibility(View.GONE);
				switch (mSelectItem) {
		        	case SAMEBAR:
		        		mcontext.startActivity(new Intent(mcontext, ClubActivity.class));
						break;
					case DYNAMIC:
					mcontext.startActivity(new Intent(mcontext, PublishDynamicActivity.class));
					break;
					default:
						break;
				}
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
        
	}
	

    public void menuClicked(View view){
    	// The exit animation starts before the choice is stored; this works because mSelectItem is
    	// only read when the fade ends about a second later.
    	leaveAnimation();
        int id = view.getId();
        switch (id) {
        	case R.id.image_recent:
        	mSelectItem = RECENT;
        	break;
        	case R.id.image_club:
        	mSelectItem = SAMEBAR;
        	break;
        	case R.id.image_dynamic:
        	mSelectItem = DYNAMIC;
        	break;
        	case R.id.image_next_2:
        	mSelectItem = NEXT;
        	break;
        	case R.id.image_next_3:
        	mSelectItem = NEXT;
        	break;
        	case R.id.image_next_4:
        	mSelectItem = NEXT;
        	break;
        	case R.id.bt_back:
        	mSelectItem = CLOSE;
        	leaveAnimation();
        	break;
        	
        	default:
        	break;
        }

    }
    
    /**
     * enterAnimation resets visibility and alpha, undoing the GONE state and zero alpha left by a
     * previous exit.
     */
    protected void onResume() {
		enterAnimation();
    }
    
    private void enterAnimation(){
    	setVisibility(View.VISIBLE);
    	setAlpha(1);
    	initPostion();
    	// The top row rises from y 1280 to 1280/2-160-80 = 400 over 350 ms, and the bottom row to
    	// 1280/2+80 = 720 over 450 ms; the staggered delays make the buttons arrive one after
    	// another.
    	setAnimation(mAniRecent ,  ScreenHeight,ScreenHeight/2-160-80,350,0,new AccelerateInterpolator());
    	setAnimation(mAniClub,  ScreenHeight,ScreenHeight/2-160-80,350,100,new AccelerateInterpolator());
    	setAnimation(ani_3,  ScreenHeight,ScreenHeight/2-160-80,350,120,new AccelerateInterpolator());
    	setAnimation(ani_4,  ScreenHeight,ScreenHeight/2+80,450,50,new AccelerateInterpolator());
    	setAnimation(ani_5,  ScreenHeight,ScreenHeight/2+80,450,150,new AccelerateInterpolator());
    	setAnimation(ani_6,  ScreenHeight,ScreenHeight/2+80,450,120,new AccelerateInterpolator());
    }
    
    private void leaveAnimation(){
    	initPostion();
    	// Each button leaves its resting row for y -300, above the top edge, with the same timing
    	// as on entry, while ani_7 fades the view from 1 to 0 over 1000 ms.
    	setAnimation(mAniRecent, ScreenHeight/2-160-80, -300,350,0,new AccelerateInterpolator());
    	setAnimation(mAniClub,  ScreenHeight/2-160-80,-300,350,100,new AccelerateInterpolator());
    	setAnimation(ani_3,  ScreenHeight/2-160-80,-300,350,120,new AccelerateInterpolator());
    	setAnimation(ani_4,  ScreenHeight/2+80,-300,450,50,new AccelerateInterpolator());
    	setAnimation(ani_5,  ScreenHeight/2+80,-300,450,150,new AccelerateInterpolator());
    	setAnimation(ani_6,  ScreenHeight/2+80,-300,450,120,new AccelerateInterpolator());
    	setAnimation(ani_7, 1,0,1000,0,new AccelerateInterpolator());
    }
    
    private void initPostion(){
    	// With the 720 reference width, and integer division, the three columns sit at x
    	// 720/2/2-160 = 20, 720/2-90 = 270 and 180+360-40 = 500.
    	mImageRecent.setX(ScreenWidth/2/2-160);
    	mImageClub.setX(ScreenWidth/2-90);
    	image3.setX(ScreenWidth/2/2 + ScreenWidth/2-40);
    	
    	image4.setX(ScreenWidth/2/2-160);
    	image5.setX(ScreenWidth/2 -90);
        image6.setX(ScreenWidth/2/2 + ScreenWidth/2-40);
        
        // Every button starts at y 1280, just below the reference screen.
        mImageRecent.setY(ScreenHeight);
        mImageClub.setY(ScreenHeight);
        image3.setY(ScreenHeight);
        image4.setY(ScreenHeight);
        image5.setY(ScreenHeight);
        image6.setY(ScreenHeight);
    }
    
    
    
    /**
     * A zero time or delay, or a null interpolator, keeps the animator's previous setting instead
     * of resetting it; each animator here is always given the same delay, so the kept value
     * matches.
     */
    private void setAnimation(ValueAnimator ani, float from , float to ,long time, long delay,TimeInterpolator interpolator){
    	ani.setFloatValues(from,to);
    	if(time!=0) ani.setDuration(time);
    	if(delay!=0) ani.setStartDelay(delay);
    	if(interpolator!=null) ani.setInterpolator(interpolator);
    	ani.start();
    }
    
    /**
     * The ObjectAnimator sets the named float property, here y or alpha, on the target through its
     * matching setter on every frame.
     */
    private ValueAnimator createAnimator(Object object,String style,float from,float to){
    	ValueAnimator temp = ObjectAnimator.ofFloat(object, style , from , to);
    	return temp;
    }

}
