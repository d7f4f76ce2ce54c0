/*
 * Custom layout for the publish menu overlay: six image buttons slide up into two rows while the
 * view fades in. Tapping any of them slides the buttons off the top, fades the view out and, once
 * the fade ends, opens the screen for the tapped item. Taps only record the choice in mSelectItem;
 * the alpha animator's end listener reads it and does the navigation, using isPlayAni to tell an
 * entrance fade from an exit fade. The seven animators are built once in the constructor and
 * reloaded by playAnimation each time enterAnimation or leaveAnimation runs, both of which reset
 * positions through initPostion first.
 */
package cn.tornenia.view.publish;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.ClubChatAdapter;
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.db.MatchUserAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.party.R;
import cn.tornenia.view.club.ClubActivity;
import cn.tornenia.view.club.ClubDetailActivity;
import cn.tornenia.view.myview.PartyGirlRankActivity;
import cn.tornenia.view.nearby.NearUserListActivity;

import com.androidquery.AQuery;

@SuppressLint("NewApi")
public class PublishView extends LinearLayout {
	private final String Tag = "PublishView";
	/**
	 * Codes stored in mSelectItem by menuClicked and acted on when the fade ends; 0 means nothing
	 * is chosen.
	 */
	private final int CLOSE = 10;
	private final int RECENT = 11;
	private final int SAMEBAR = 12;
	private final int DYNAMIC = 13;
	private final int NEXT = 14;

	private Context mContext;
	private View pulishView;
	private AQuery aq;

	private int ScreenWidth;
	private int ScreenHeight;
	private int ImageWidth;
	private int ImageHeigth;
	/**
	 * True from resumeAnimation until the entrance fade ends; the fade-end listener uses it to
	 * decide whether to hide the view.
	 */
	private boolean isPlayAni;

	private ImageView mImageRecent;
	private ImageView mImageClub;
	private ImageView image3;
	private ImageView image4;
	private ImageView image5;
	private ImageView image6;

	private ValueAnimator mAniRecent;// 从下往上
	private ValueAnimator mAniClub;
	private ValueAnimator ani_3;
	private ValueAnimator ani_4;
	private ValueAnimator ani_5;
	private ValueAnimator ani_6;
	private ValueAnimator ani_7;

	private ImageView bt_back;
	/**
	 * Read by the fade-end listener; every case except NEXT resets it to 0 after acting.
	 */
	private int mSelectItem;

	/**
	 * Database adapters built on the application context; each query opens its adapter, reads, and
	 * closes it again.
	 */
	private ClubChatAdapter dbClubChatGropAdapter = new ClubChatAdapter(
			AltaNorApplication.getAppContext());
	private ClubInfoAdapter dbClubInfoAdapter = new ClubInfoAdapter(AltaNorApplication.getAppContext());
	private MatchUserAdapter dbMatchUserAdapter = new MatchUserAdapter(
			AltaNorApplication.getAppContext());

	private UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());

	public PublishView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		pulishView = LayoutInflater.from(mContext).inflate(
				R.layout.activity_publish, this, true);
		aq = new AQuery(this);

		ScreenWidth = UIHelper.getDisplayWidth();
		ScreenHeight = UIHelper.getDisplayHeight();

		// 80 dp converted to pixels for both sides and used in all position and target arithmetic;
		// the examples below assume this gives 240 px.
		ImageWidth = UIHelper.dip2px(context, 80);
		ImageHeigth = UIHelper.dip2px(context, 80);

		Log.i(Tag, "ImageWidth = " + ImageWidth);
		Log.i(Tag, "ScreenWidth = " + ScreenWidth);
		Log.i(Tag, "ScreenHeight = " + ScreenHeight);

		mImageRecent = (ImageView) findViewById(R.id.image_recent);
		mImageClub = (ImageView) findViewById(R.id.image_club);
		image3 = (ImageView) findViewById(R.id.image_partygirl);
		image4 = (ImageView) findViewById(R.id.image_next_2);
		image5 = (ImageView) findViewById(R.id.image_next_3);
		image6 = (ImageView) findViewById(R.id.image_next_4);

		// AQuery binds each click to the public method menuClicked on this view by name, so
		// renaming it or changing its View parameter breaks all seven buttons.
		aq.id(R.id.image_recent).clicked(this, "menuClicked");
		aq.id(R.id.image_club).clicked(this, "menuClicked");
		aq.id(R.id.image_partygirl).clicked(this, "menuClicked");
		aq.id(R.id.image_next_2).clicked(this, "menuClicked");
		aq.id(R.id.image_next_3).clicked(this, "menuClicked");
		aq.id(R.id.image_next_4).clicked(this, "menuClicked");
		aq.id(R.id.bt_back).clicked(this, "menuClicked");

		// Placing the buttons at the bottom edge before any animator exists means they start out
		// of sight.
		initPostion();

		// These animate the y property of each view, not translationY, and playAnimation replaces
		// the zero values before every start.
		mAniRecent = createAnimator(mImageRecent, "y", 0, 0);
		mAniClub = createAnimator(mImageClub, "y", 0, 0);
		ani_3 = createAnimator(image3, "y", 0, 0);
		ani_4 = createAnimator(image4, "y", 0, 0);
		ani_5 = createAnimator(image5, "y", 0, 0);
		ani_6 = createAnimator(image6, "y", 0, 0);
		ani_7 = createAnimator(pulishView, "alpha", 1.0f, 0.0f);

		ani_7.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// An entrance fade ends with isPlayAni true, which is cleared and the view stays
				// shown; an exit fade ends with it false and the view is hidden.
				if (!isPlayAni) {
					pulishView.setVisibility(View.GONE);
				} else {
					isPlayAni = false;
				}

				// After an entrance the selection is normally 0, or NEXT, which does nothing, so a
				// screen opens only after an exit fade. The casts below need the view's context to
				// be an Activity.
				switch (mSelectItem) {
				case CLOSE:
					mSelectItem = 0;
					break;
				case RECENT:
					Intent modifyMatchSet = new Intent(mContext,
							NearUserListActivity.class);
					((Activity) mContext).startActivityForResult(modifyMatchSet,
							0);
					mSelectItem = 0;
					break;
				case SAMEBAR:
					mSelectItem = 0;
					dbClubInfoAdapter.open();
					long clubid = dbClubInfoAdapter.querySigninClubId();
					String clubName = dbClubInfoAdapter.querySigninClubName();
					dbClubInfoAdapter.close();
					Intent newIntent = new Intent();
					// A positive id counts as a signed-in club and opens the detail screen, which
					// gets the clubid and clubname extras whatever the member count is; otherwise
					// the club list opens.
					if (clubid > 0) {
						int membercount = queryNoMatchedUserCountInDb(clubid);
						newIntent.setClass(mContext, ClubDetailActivity.class);
						if (membercount > 0) {
							newIntent.putExtra("clubid", clubid);
							newIntent.putExtra("clubname", clubName);
						} else {
							newIntent.putExtra("clubid", clubid);
							newIntent.putExtra("clubname", clubName);
						}
					} else {
						newIntent.setClass(mContext, ClubActivity.class);
					}
					((Activity)mContext).startActivityForResult(newIntent, 0);
					break;
				case DYNAMIC:
					mSelectItem = 0;
					((Activity) mContext).startActivityForResult(new Intent(
							mContext, PartyGirlRankActivity.class), 0);
					break;
				case NEXT:
					break;
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	/**
	 * Counts unmatched users in the club for the opposite sex code: an owner sex of 0 searches for
	 * 1, and any other value searches for 0.
	 */
	private int queryNoMatchedUserCountInDb(long clubid) {
		int ownerSex = 0;
		dbUserInfoAdapter.open();
		ownerSex = dbUserInfoAdapter.getUserInfoById(SysInfo
				.getUserid()).getSex();
		dbUserInfoAdapter.close();
		int sex = 0;
		if (ownerSex == 0) {
			sex = 1;
		}
		dbMatchUserAdapter.open();
		int memberCount = dbMatchUserAdapter.queryNoMatchedUserCount(clubid,
				sex);
		dbMatchUserAdapter.close();
		return memberCount;
	}

	public void menuClicked(View view) {
		// The leave animation starts before the selection is recorded, which still works because
		// mSelectItem is only read when the 500 ms fade ends.
		leaveAnimation();
		int id = view.getId();
		switch (id) {
		case R.id.image_club: {
			mSelectItem = SAMEBAR;
		}
			break;
		case R.id.image_recent: {
			mSelectItem = RECENT;
		}
			break;
		case R.id.image_partygirl: {
			mSelectItem = DYNAMIC;
		}
			break;
		// All three lower-row buttons map to NEXT, which the fade-end listener treats as nothing
		// to open.
		case R.id.image_next_2: {
			mSelectItem = NEXT;
		}
			break;
		case R.id.image_next_3: {
			mSelectItem = NEXT;
		}
			break;
		case R.id.image_next_4: {
			mSelectItem = NEXT;
		}
			break;
		case R.id.bt_back:
			mSelectItem = CLOSE;
			leaveAnimation();
			break;
		}
	}

	/**
	 * Visibility is restored first because an exit fade leaves the view GONE. The flag is set
	 * after the animators start, but their end callback only comes after the 500 ms fade, when it
	 * is already true.
	 */
	public void resumeAnimation() {
		pulishView.setVisibility(View.VISIBLE);
		enterAnimation();
		isPlayAni = true;
	}
	
	private void enterAnimation() {
		initPostion();
		// Top-row target: with ScreenHeight = 1920 and a 240 px image, 960 - 120 - 80 = 760. The
		// lower row stops at 1060 (960 + 100) for image4 and at 1200 (960 + 240) for image5 and
		// image6.
		playAnimation(mAniRecent, ScreenHeight, ScreenHeight / 2
				- ImageHeigth / 2 - 80, 350, 0, new AccelerateInterpolator());
		playAnimation(mAniClub, ScreenHeight, ScreenHeight / 2 - ImageHeigth
				/ 2 - 80, 350, 100, new AccelerateInterpolator());
		playAnimation(ani_3, ScreenHeight, ScreenHeight / 2 - ImageHeigth / 2
				- 80, 350, 120, new AccelerateInterpolator());
		playAnimation(ani_4, ScreenHeight, ScreenHeight / 2 + 100, 450, 50,
				new AccelerateInterpolator());
		playAnimation(ani_5, ScreenHeight, ScreenHeight / 2 + ImageHeigth, 450,
				150, new AccelerateInterpolator());
		playAnimation(ani_6, ScreenHeight, ScreenHeight / 2 + ImageHeigth, 450,
				120, new AccelerateInterpolator());
		// The view fades in from transparent while the buttons rise; the end of this fade is the
		// one isPlayAni marks.
		playAnimation(ani_7, 0f, 1.0f, 500, 0, new AccelerateInterpolator());
	}

	private void leaveAnimation() {
		// Each button moves from its entrance target up to y = -300, above the top edge; the
		// fade's end then hides the view and acts on mSelectItem.
		initPostion();
		playAnimation(mAniRecent, ScreenHeight / 2 - ImageHeigth / 2 - 80,
				-300, 350, 0, new AccelerateInterpolator());
		playAnimation(mAniClub, ScreenHeight / 2 - ImageHeigth / 2 - 80, -300,
				350, 100, new AccelerateInterpolator());
		playAnimation(ani_3, ScreenHeight / 2 - ImageHeigth / 2 - 80, -300,
				350, 120, new AccelerateInterpolator());
		playAnimation(ani_4, ScreenHeight / 2 + 100, -300, 450, 50,
				new AccelerateInterpolator());
		playAnimation(ani_5, ScreenHeight / 2 + ImageHeigth, -300, 450, 150,
				new AccelerateInterpolator());
		playAnimation(ani_6, ScreenHeight / 2 + ImageHeigth, -300, 450, 120,
				new AccelerateInterpolator());
		playAnimation(ani_7, 1.0f, 0.0f, 500, 0, new AccelerateInterpolator());
	}

	private void initPostion() {
		// Left column: half the space left of the centre button, minus half an image. With a 1080
		// px screen and 240 px image that is 210 - 120 = 90, and the right column sits at 540 +
		// 210 = 750.
		mImageClub.setX((ScreenWidth / 2 - ImageWidth / 2) / 2 - ImageWidth / 2);
		mImageRecent.setX(ScreenWidth / 2 - ImageWidth / 2);
		image3.setX(ScreenWidth / 2 + (ScreenWidth / 2 - ImageWidth / 2) / 2);
		image4.setX((ScreenWidth / 2 - ImageWidth / 2) / 2 - ImageWidth / 2);
		// Centred like recent. For the numbers above, 540 - 120 = 420.
		image5.setX(ScreenWidth / 2 - ImageWidth / 2);
		image6.setX(ScreenWidth / 2 + (ScreenWidth / 2 - ImageWidth / 2) / 2);

		mImageRecent.setY(ScreenHeight);
		mImageClub.setY(ScreenHeight);
		image3.setY(ScreenHeight);
		image4.setY(ScreenHeight);
		image5.setY(ScreenHeight);
		image6.setY(ScreenHeight);
	}

	// 设置动画参数，开始驱动动画。
	private void playAnimation(ValueAnimator animator, float from, float to,
			long duration, long delay, TimeInterpolator interpolator) {
		animator.setFloatValues(from, to);
		// A zero duration, zero delay or null interpolator keeps what the animator already had;
		// each animator gets the same delay on entering and leaving, so none carries over.
		if (duration != 0) {
			animator.setDuration(duration);
		}
		if (delay != 0) {
			animator.setStartDelay(delay);
		}
		if (interpolator != null) {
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

	// 触屏事件中断
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true marks every touch as handled, so taps on empty parts of the overlay do
		// not reach the views behind it.
		super.onTouchEvent(event);
		return true;
	}
}
