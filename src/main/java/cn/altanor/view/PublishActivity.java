/*
 * Plays a full-screen publish menu whose six icons, laid out in two rows of three, fly up from
 * below the screen when the activity resumes. The back button reverses this: the icons fly off the
 * top while the whole layout fades out. The activity finishes only when that fade ends. All seven
 * animators are built once in onCreate and given fresh values, timing and a start call in
 * setAnimation. Positions come from the screen size read in onCreate.
 */
package cn.altanor.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.tornenia.party.R;

/**
 * Lint's new-API warnings are suppressed for calls such as setX, setY and the property animators
 * used here.
 */
@SuppressLint("NewApi")
public class PublishActivity extends Activity {

	private ImageView image1;
	private ImageView image2;
	private ImageView image3;
	private ImageView image4;
	private ImageView image5;
	private ImageView image6;
	private ValueAnimator ani_1;
	private ValueAnimator ani_2;
	private ValueAnimator ani_3;
	private ValueAnimator ani_4;
	private ValueAnimator ani_5;
	private ValueAnimator ani_6;
	private ValueAnimator ani_7;
	private int startY;   //加载动画起始高度
	/**
	 * Screen height and width in pixels, measured once in onCreate.
	 */
	private  int h;
	private  int w;
	private int middY;
	private int endY;   //加载动画结束高度
	private ImageView bt_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_publish);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.publish_father);

		
		
		//根据当前机器特性计算加载动画图框的高度
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		w = metric.widthPixels;  // 宽度（PX）
		h = metric.heightPixels;  // 高度（PX）
		// Starting at the full screen height puts the icons just below the visible area. For a
		// 1920-pixel-high screen, startY is 1920 and middY is 960.
		startY = h;   //加载动画第一个图起始高度
		endY = 0;//加载动画结束高度
		middY = (int)startY/2;
		
		
		image1 = (ImageView)findViewById(R.id.image_recent);
		image2 = (ImageView)findViewById(R.id.image_club);
		image3 = (ImageView)findViewById(R.id.image_dynamic);
		image4 = (ImageView)findViewById(R.id.image_next_2);
		image5 = (ImageView)findViewById(R.id.image_next_3);
		image6 = (ImageView)findViewById(R.id.image_next_4);
	

		int imageWith = image1.getDrawable().getBounds().width();
		
		bt_back = (ImageView)findViewById(R.id.bt_back);
		
		bt_back.setOnClickListener (new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				leaveAnimation();
			}
		});
		
		System.out.println("w = " + w);
		System.out.println("h = " + h);
		System.out.println("startY = " + startY);
		System.out.println("middY = " + middY);
		System.out.println("imageWith = " + imageWith);

		
		// 静态模块起始出现位置(左上、中上、右上、左中、中中 、右中)
        ani_1 = createAnimator(image1, "translationY", startY, startY/2);
        ani_2 = createAnimator(image2, "translationY", startY, startY/2);
        ani_3 = createAnimator(image3, "translationY", startY, startY/2);
        ani_4 = createAnimator (image4, "translationY", startY, startY/2);
        ani_5 = createAnimator (image5, "translationY", startY, startY/2);
        ani_6 = createAnimator (image6, "translationY", startY, startY/2);
        // ani_7 animates the alpha of the whole root layout, not of any single icon.
        ani_7 = createAnimator(layout, "alpha", 1.f, 0.f);
        ani_7.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				// Finishing here, rather than in the back-button handler, lets the exit fade play
				// before the fade/hold transition runs.
				PublishActivity.this.finish();
				PublishActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
    
	}

	@Override
	protected void onResume() {
        super.onResume();
        
		// The entry animation replays on every resume, not only on first creation.
		enterAnimation();
	}
	

	private void enterAnimation()
	{
        initPostion();

        // The top row stops at startY/2 - 300 and the lower row at startY/2 - 200. With h = 1920,
        // these are 660 and 760. The lower row also runs longer, 450 ms against 350 ms, and the
        // per-icon delays stagger the arrivals.
        setAnimation(ani_1, startY, (startY/2) - 300, 350, 0, new AccelerateInterpolator());
        setAnimation(ani_2, startY, (startY/2) - 300, 350, 100, new AccelerateInterpolator());
        setAnimation(ani_3, startY, (startY/2) - 300, 350, 120, new AccelerateInterpolator());
        setAnimation(ani_4, startY, (startY/2) - 200, 450, 50, new AccelerateInterpolator());
        setAnimation(ani_5, startY, (startY/2) - 200, 450, 150, new AccelerateInterpolator());
        setAnimation(ani_6, startY, (startY/2) - 200, 450, 120, new AccelerateInterpolator());
        
	}
	
	private void leaveAnimation()
	{
        initPostion();
        
        // The exit animation moves each icon from its resting height to -300, above the top edge,
        // with the same durations and delays as the entry.
        setAnimation(ani_1, (startY/2) - 300, -300, 350, 0, new AccelerateInterpolator());
        setAnimation(ani_2, (startY/2) - 300, -300, 350, 100, new AccelerateInterpolator());
        setAnimation(ani_3, (startY/2) - 300, -300, 350, 120, new AccelerateInterpolator());
        setAnimation(ani_4, (startY/2) - 200, -300, 450, 50, new AccelerateInterpolator());
        setAnimation(ani_5, (startY/2) - 200, -300, 450, 150, new AccelerateInterpolator());
        setAnimation(ani_6, (startY/2) - 200, -300, 450, 120, new AccelerateInterpolator());
        setAnimation(ani_7, 1.f, 0.f, 450, 0, new AccelerateInterpolator());
	}
	
	private void initPostion()
	{

        // Each row is placed at a fifth, a half and four fifths of the width, using integer
        // division. With w = 1080, these are 216, 540 and 864.
        image1.setX(w / 5);
        image2.setX(w / 2 ); 
        image3.setX(w / 5 * 4);
        image4.setX(w / 5);
        image5.setX(w / 2 ); 
        image6.setX(w / 5 * 4);
		
        image1.setY(startY);
        image2.setY(startY);
        image3.setY(startY);
        image4.setY(startY);
        image5.setY(startY);
        image6.setY(startY);
        
	}

	private void setAnimation( ValueAnimator animator, float from, float to,
			long duration, long delay, TimeInterpolator interpolator)
	{
		animator.setFloatValues(from,	 to);
		// A duration or delay of zero keeps whatever value the animator already holds instead of
		// setting zero.
		if(duration!=0)
		    animator.setDuration (duration);
		if(delay!=0)
		    animator.setStartDelay (delay);
		if(interpolator!=null)
		    animator.setInterpolator(interpolator );
        // start() is called on an animator that may still be running and restarts it from the new
        // values.
        animator.start();
	}
	
	private ValueAnimator createAnimator( Object obj,
            String propertyName, float from, float to)
	{
		// ObjectAnimator.ofFloat drives the named property through its setter, so "translationY"
		// calls setTranslationY and "alpha" calls setAlpha on obj.
		ValueAnimator temp = ObjectAnimator.ofFloat(obj, propertyName, from, to);
		return temp;
	}
}
