/*
 * Shows six image buttons that rise from below the screen into two rows each time the activity
 * resumes. The back button sends them up off the screen while the whole layout fades out, and then
 * the activity closes. onCreate measures the screen and builds one reusable float animator per
 * image, plus one alpha animator for the layout. enterAnimation and leaveAnimation each reset the
 * images through initPostion, then reload every animator with new end points through setAnimation
 * before starting it. Only the fade animator has a listener, so the activity finishes when that
 * 450 ms fade ends.
 */
package cn.tornenia.view.publish;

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

@SuppressLint("NewApi")
public class PublishActivity extends Activity {

	/**
	 * Screen width in pixels from the display metrics; initPostion places the three columns at one
	 * fifth, one half and four fifths of it.
	 */
	private int w;
	private int h;
	private ImageView image1;
	private ImageView image2;
	private ImageView image3;
	private ImageView image4;
	private ImageView image5;
	private ImageView image6;
	/**
	 * Equal to the screen height, so an image at this Y or offset sits just below the visible
	 * area; middY is half of it.
	 */
	private int startY;
	private int endY;
	private int middY;
	private ImageView bt_back;

	/**
	 * ani_1 to ani_6 each drive translationY of one image and serve both entering and leaving;
	 * ani_7 drives the alpha of the whole layout.
	 */
	private ValueAnimator ani_1;//从下往上
	private ValueAnimator ani_2;
	private ValueAnimator ani_3;
	private ValueAnimator ani_4;
	private ValueAnimator ani_5;
	private ValueAnimator ani_6;
	private ValueAnimator ani_7;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_publish);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.publish_father);
		// 获取手机屏幕高度，宽度
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		w = metric.widthPixels; // 宽度（PX）
		h = metric.heightPixels; // 高度（PX）

		startY = h;
		endY = 0;
		middY = startY/2;

		// 获取Image的宽度
		image1 = (ImageView) findViewById(R.id.image_recent);
		image2 = (ImageView) findViewById(R.id.image_club);
		image3 = (ImageView) findViewById(R.id.image_partygirl);
		image4 = (ImageView) findViewById(R.id.image_next_2);
		image5 = (ImageView) findViewById(R.id.image_next_3);
		image6 = (ImageView) findViewById(R.id.image_next_4);
		
		int imageWith = image1.getDrawable().getBounds().width(); 
		
		bt_back = (ImageView) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new View.OnClickListener() {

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
		
		// setAnimation overwrites these values with setFloatValues before each start, so only the
		// target and property chosen here last.
		ani_1 = createAnimator(image1, "translationY", startY, startY/2);
		ani_2 = createAnimator(image2, "translationY", startY, startY/2);
		ani_3 = createAnimator(image3, "translationY", startY, startY/2);
		ani_4 = createAnimator(image4, "translationY", startY, startY/2);
		ani_5 = createAnimator(image5, "translationY", startY, startY/2);
		ani_6 = createAnimator(image6, "translationY", startY, startY/2);
		
		ani_7 = createAnimator(layout, "alpha", 1.0f,0.0f);
		ani_7.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Finishing on the fade's end keeps the screen open until the layout is invisible;
				// the pending transition then uses the fade and hold resources for the exit.
				finish();
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		}); 
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just the first, so coming back from another screen replays the
		// entrance.
		enterAnimation();
	}
	
	
	private void enterAnimation(){
		initPostion();
		// translationY is an offset from the layout position. With h = 1920 the top row moves from
		// 1920 to 660 (960 - 300) in 350 ms, and the lower row stops at 760 after 450 ms; the
		// delays stagger the six starts.
		setAnimation(ani_1, startY, startY/2-300, 350, 0, new AccelerateInterpolator());
		setAnimation(ani_2, startY, startY/2-300, 350, 100, new AccelerateInterpolator());
		setAnimation(ani_3, startY, startY/2-300, 350, 120, new AccelerateInterpolator());
		setAnimation(ani_4, startY, startY/2-200, 450, 50, new AccelerateInterpolator());
		setAnimation(ani_5, startY, startY/2-200, 450, 150, new AccelerateInterpolator());
		setAnimation(ani_6, startY, startY/2-200, 450, 120, new AccelerateInterpolator());
	}
	
	private void leaveAnimation(){
		initPostion();
		setAnimation(ani_1, startY/2-300, -300, 350, 0, new AccelerateInterpolator());
		setAnimation(ani_2, startY/2-300, -300, 350, 100, new AccelerateInterpolator());
		setAnimation(ani_3, startY/2-300, -300, 350, 120, new AccelerateInterpolator());
		setAnimation(ani_4, startY/2-200, -300, 450, 50, new AccelerateInterpolator());
		setAnimation(ani_5, startY/2-200, -300, 450, 150, new AccelerateInterpolator());
		setAnimation(ani_6, startY/2-200, -300, 450, 120, new AccelerateInterpolator());
		// Its end, at 450 ms, triggers finish() in the listener set up in onCreate.
		setAnimation(ani_7, 1.0f, 0.0f, 450, 0, new AccelerateInterpolator());
	}

	private void initPostion(){
		// Integer division: with w = 1080 the columns start at 216, 540 and 864; w / 5 * 4 divides
		// first, so any remainder is dropped before multiplying.
		image1.setX(w / 5);
		image2.setX(w / 2);
		image3.setX(w / 5 * 4);
		image4.setX(w / 5);
		image5.setX(w / 2);
		image6.setX(w / 5 * 4);
		
		image1.setY(startY);
		image2.setY(startY);
		image3.setY(startY);
		image4.setY(startY);
		image5.setY(startY);
		image6.setY(startY);
	}
	
	// 设置动画参数，开始驱动动画。
	private void setAnimation(ValueAnimator animator,float from,float to,long duration,long delay,TimeInterpolator interpolator){
		animator.setFloatValues(from, to);
    	// A zero duration or delay, or a null interpolator, leaves the animator's previous setting
    	// in place. Each animator here gets the same delay in both directions, so none keeps a
    	// different one.
    	if(duration!=0){
    		animator.setDuration(duration);
    	}
    	if(delay!=0){
    		animator.setStartDelay(delay);
    	}
    	if(interpolator!=null){
    		animator.setInterpolator(interpolator);
    	}
    	animator.start();
	}
	 
	// 创建动画对象
	private ValueAnimator createAnimator(Object target, String propertyName,
			float from, float to) {
		
		return ObjectAnimator.ofFloat(target, propertyName,
				new float[] { from, to });
	}
}
