/*
 * Shows magazine star photos full screen in a pager, starting from the page list, position,
 * magazine id, page size and sort order passed in the launching intent's extras. A single tap on
 * the pager toggles the head and foot panels and the two vote buttons with half-second fades; a
 * drag hides them, and touching a vote button restarts a two-second dismiss timer. The three
 * buttons open the current photo owner's user space, cast a vote, or list its voters. When the
 * adapter's load-more callback fires, the next page is requested asynchronously and mHandler
 * appends the result, also turning vote result codes into toasts.
 */
package cn.altanor.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.MagazinePhoto;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.MagazineRequest;
import cn.altanor.view.component.ImagePagerAdapter;
import cn.tornenia.view.myview.UserSpaceActivity;
import cn.tornenia.party.R;

import java.util.ArrayList;
import java.util.List;
import cn.tornenia.view.BaseActivity;

public class MagazineImageViewActivity extends BaseActivity implements
		View.OnClickListener, ImagePagerAdapter.LoadmoreHandle {
	/**
	 * Message codes for a page of photos; queryStarPhotos picks one by sort order, and the handler
	 * treats both the same way.
	 */
	public final static int PHOTO_RESPONSE_BY_TIME = 100;
	public final static int PHOTO_RESPONSE_BY_VOTES = 101;

	/**
	 * Used only for voting; queryStarPhotos fetches its own reference from the same bean name.
	 */
	private MagazineRequest magReq = (MagazineRequest) ApplicationContext
			.getBean("magazineRequest"); // 期刊接口
	/**
	 * Read from the extras; it is the divisor in onLoadmore and the threshold for the end-of-list
	 * test in the handler.
	 */
	private int pageSize;// 每页数量
	private int magazineId;// 期刊ID
	private String orderby;
	private ViewPager viewPager;// 图片查看

	private ImagePagerAdapter<MagazinePhoto> adapter;// 图片适配器

	private View mFootPanel;
	private View mHeadPanel;
	private View mVoteView;
	private View mVoteByView;
	private View mSpace;
	GestureDetector mGestureDetector;

	/**
	 * These four button animations are shared instances reused on every toggle, so the duration is
	 * set again before each start.
	 */
	private final Animation mHideVoteViewAnimation = new AlphaAnimation(1F,
			0F);

	private final Animation mHideVoteByViewAnimation = new AlphaAnimation(
			1F, 0F);

	private final Animation mShowVoteViewAnimation = new AlphaAnimation(0F, 1F);

	private final Animation mShowVoteByViewAnimation = new AlphaAnimation(
			0F, 1F);

	/**
	 * Handles both vote replies (what 10705, result code in arg1) and photo pages (list in obj);
	 * the dismiss runnable is also posted here.
	 */
	final ImageViewHandler mHandler = new ImageViewHandler() {
		public void handleMessage(Message msg) {
			// 投票结果
			if (msg.what == 10705) {
				int result = msg.arg1;
				// A result code not listed below produces no toast.
				switch (result) {
				case 0:
					UIHelper.showToast(MagazineImageViewActivity.this,
							R.string.vote_success);
					break;
				case 107051:
					UIHelper.showToast(MagazineImageViewActivity.this,
							R.string.errmsg_107051);
					break;
				case 107052:
					UIHelper.showToast(MagazineImageViewActivity.this,
							R.string.errmsg_107052);
					break;
				case 107053:
					UIHelper.showToast(MagazineImageViewActivity.this,
							R.string.errmsg_107053);
					break;
				}
			} else if (msg.what == PHOTO_RESPONSE_BY_TIME
					|| msg.what == PHOTO_RESPONSE_BY_VOTES) {
				@SuppressWarnings("unchecked")
				List<MagazinePhoto> photo = (List<MagazinePhoto>) msg.obj;
				// 设置是否加载完成
				adapter.addPhotos(photo);
				// A short page marks the end. A full page leaves loading on, so one more request
				// may return an empty list, which then also ends it. A refused query (code in arg1)
				// doesn't.
				if (msg.arg1 == 0 && photo.size() < pageSize) {
					adapter.setAllLoaded(true);
				}
				adapter.notifyDataSetChanged();
			}
			// Every message, handled or not, is passed on to ImageViewHandler's own handling.
			super.handleMessage(msg);
		};
	};

	/**
	 * Calls setupOnTouchListeners, which uses viewPager, so viewPager must already be assigned;
	 * onCreate does that first.
	 */
	private void setupOnScreenControls(View rootView) {
		mVoteView = rootView.findViewById(R.id.btn_vote);
		mVoteByView = rootView.findViewById(R.id.btn_vote_by);
		mSpace = rootView.findViewById(R.id.bt_userspace);
		mSpace.setOnClickListener(this);
		mVoteView.setOnClickListener(this);
		mVoteByView.setOnClickListener(this);
		setupOnTouchListeners(rootView);
	}

	private void setupOnTouchListeners(View rootView) {
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
		// Returning false leaves the event unconsumed, so the button's click listener still fires
		// after the dismiss timer is restarted.
		View.OnTouchListener buttonListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scheduleDismissOnScreenControls();
				return false;
			}
		};

		// Returning false lets the ViewPager still receive the touch and swipe, while the detector
		// only watches it for taps and drags.
		View.OnTouchListener rootListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		};
		mVoteView.setOnTouchListener(buttonListener);
		mVoteByView.setOnTouchListener(buttonListener);
		viewPager.setOnTouchListener(rootListener);
	}

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Taps are ignored between onStop and onStart.
			if (mPaused) {
				return false;
			}

			// The head panel's visibility stands for all four controls, since show and hide change
			// them together.
			if (mHeadPanel.getVisibility() == View.VISIBLE) {
				hideOnScreenControls();
			} else {
				showOnScreenControls();
			}

			return true;
		}

		// 手势监控：单击切换控件显示，拖动（左右滑动）时隐藏控件
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (mHeadPanel.getVisibility() == View.VISIBLE) {
				hideOnScreenControls();
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	/**
	 * Starts true so nothing can be shown before onStart; showOnScreenControls does nothing while
	 * it is set.
	 */
	boolean mPaused = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewimage);

		viewPager = (ViewPager) findViewById(R.id.imagePage);
		mHeadPanel = findViewById(R.id.action_head_panel);
		mFootPanel = findViewById(R.id.action_foot_panel);
		setupOnScreenControls(findViewById(R.id.rootLayout));

		// Keys expected: magid, pagesize, orderby, photodata and position.
		Bundle bundle = getIntent().getExtras();
		magazineId = bundle.getInt("magid");
		pageSize = bundle.getInt("pagesize");
		orderby = bundle.getString("orderby");
		ArrayList<MagazinePhoto> photo = bundle
				.getParcelableArrayList("photodata");
		int _position = bundle.getInt("position");

		adapter = new ImagePagerAdapter<MagazinePhoto>(this);
		adapter.setLoadmoreHandle(this);
		adapter.addPhotos(photo);
		viewPager.setAdapter(adapter);
		// Set after the adapter so the position refers to the photos just added.
		viewPager.setCurrentItem(_position);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Cleared before showing, otherwise showOnScreenControls would be a no-op.
		mPaused = false;
		showOnScreenControls();
	}

	@Override
	public void onStop() {
		super.onStop();

		// hideOnScreenControls ignores mPaused, so the controls are hidden even though the pause
		// flag is already set.
		mPaused = true;
		mHandler.removeAllGetterCallbacks();
		hideOnScreenControls();
	}

	@Override
	public void onClick(View v) {
		// Every button acts on the photo at the page currently displayed.
		MagazinePhoto photoInfo = adapter.get(viewPager.getCurrentItem());
		switch (v.getId()) {
		case R.id.bt_userspace:// 用户空间
			Intent sapceIntent = new Intent(MagazineImageViewActivity.this,
					UserSpaceActivity.class);
			sapceIntent.putExtra("userid", photoInfo.getUserid());
			startActivity(sapceIntent);
			break;
		case R.id.btn_vote:// 投票
			try {
				magReq.voteForMagazineStar(magazineId, photoInfo.getPhotoid(),
						mHandler);
			} catch (NetworkException e) {
				e.printStackTrace();
				// A network failure is logged and reported with a toast; no vote request goes out.
				UIHelper.showToast(this, R.string.network_disabled);
			}
			break;

		case R.id.btn_vote_by:// 看投票
			Intent userIntent = new Intent();
			userIntent.setClass(MagazineImageViewActivity.this,
					VotedUsersActivity.class);
			userIntent.putExtra("photoid", photoInfo.getPhotoid());
			startActivity(userIntent);

			break;
		}
	}

	/**
	 * Each view fades in only when not already visible, so repeated calls don't restart running
	 * animations.
	 */
	private void showOnScreenControls() {
		if (!mPaused) {
			if (mVoteView.getVisibility() != View.VISIBLE) {
				mShowVoteViewAnimation.setDuration(500);
				mVoteView.startAnimation(mShowVoteViewAnimation);
				mVoteView.setVisibility(View.VISIBLE);
			}
			if (mVoteByView.getVisibility() != View.VISIBLE) {
				mShowVoteByViewAnimation.setDuration(500);
				mVoteByView.startAnimation(mShowVoteByViewAnimation);
				mVoteByView.setVisibility(View.VISIBLE);
			}
			if (mHeadPanel.getVisibility() != View.VISIBLE) {
				// The panels get a fresh animation each time, while the vote buttons reuse their
				// shared instances.
				AlphaAnimation animation = new AlphaAnimation(0F, 1F);
				animation.setDuration(500);
				mHeadPanel.startAnimation(animation);
				mHeadPanel.setVisibility(View.VISIBLE);
			}
			if (mFootPanel.getVisibility() != View.VISIBLE) {
				AlphaAnimation animation = new AlphaAnimation(0F, 1F);
				animation.setDuration(500);
				mFootPanel.startAnimation(animation);
				mFootPanel.setVisibility(View.VISIBLE);
			}
		}
	}

	private final Runnable mDismissOnScreenControlRunner = new Runnable() {
		@Override
		public void run() {
			hideOnScreenControls();
		}
	};

	/**
	 * Removing before posting keeps at most one pending dismiss, so each button touch pushes the
	 * hide back to a full 2000 ms from that touch.
	 */
	private void scheduleDismissOnScreenControls() {

		mHandler.removeCallbacks(mDismissOnScreenControlRunner);

		mHandler.postDelayed(mDismissOnScreenControlRunner, 2000L);
	}

	/**
	 * INVISIBLE keeps the views' layout space, so the pager does not resize when the controls fade
	 * out.
	 */
	private void hideOnScreenControls() {
		if (mHeadPanel.getVisibility() == View.VISIBLE) {
			AlphaAnimation animation = new AlphaAnimation(1F, 0F);
			animation.setDuration(500);
			mHeadPanel.startAnimation(animation);
			mHeadPanel.setVisibility(View.INVISIBLE);
		}

		if (mFootPanel.getVisibility() == View.VISIBLE) {
			AlphaAnimation animation = new AlphaAnimation(1F, 0F);
			animation.setDuration(500);
			mFootPanel.startAnimation(animation);
			mFootPanel.setVisibility(View.INVISIBLE);
		}

		if (mVoteView.getVisibility() == View.VISIBLE) {
			mHideVoteViewAnimation.setDuration(500);
			mVoteView.startAnimation(mHideVoteViewAnimation);
			mVoteView.setVisibility(View.INVISIBLE);
		}
		if (mVoteByView.getVisibility() == View.VISIBLE) {
			mHideVoteByViewAnimation.setDuration(500);
			mVoteByView.startAnimation(mHideVoteByViewAnimation);
			mVoteByView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onLoadmore() {
		// Page numbers are 1-based: with pageSize 10 and 20 photos loaded, ceil(20 / 10) = 2, plus
		// 1 asks for page 3; with nothing loaded it asks for page 1.
		int pageIndex = (int) Math.ceil(adapter.getCount() * 1.0 / pageSize) + 1;
		Pagination page = new Pagination(pageSize, pageIndex);
		queryStarPhotos(page, orderby);
	}

	/**
	 * 读取期刊明星图片
	 * 
	 * @param page
	 * @param orderby
	 */
	private void queryStarPhotos(Pagination page, String orderby) {
		MagazineRequest magReq = (MagazineRequest) ApplicationContext
				.getBean("magazineRequest");
		try {
			AsynRequest req = null;
			// Any value other than "time" is treated as sorting by votes.
			if (orderby.equals("time")) {
				req = new AsynRequest(mHandler, PHOTO_RESPONSE_BY_TIME);
			} else {
				req = new AsynRequest(mHandler, PHOTO_RESPONSE_BY_VOTES);
			}
			// The page arrives on mHandler through req; a NetworkException here is only logged, so
			// no toast appears and the adapter is not marked fully loaded.
			magReq.queryMagazineStarList(magazineId, orderby, page, req);
		} catch (NetworkException e) {
			e.printStackTrace();
		}
	}

}
