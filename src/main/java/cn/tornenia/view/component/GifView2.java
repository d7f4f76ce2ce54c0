/*
 * Decodes a gif raw resource into a Movie, then draws it scaled to fit and centred.
 * setMovieResource loads the resource and resets the start time. onMeasure derives mScale from the
 * size limits, and onLayout turns that scale into centring offsets. onDraw picks the frame from
 * elapsed uptime and reposts itself while the view is unpaused and visible.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import cn.tornenia.party.R;

/**
 * 播放 gif 资源的视图：资源由属性 gif 或 setMovieResource 给出，属性 paused 为真时停在当前帧。
 */
public class GifView2 extends View {
	private Movie mMovie;
	private long mMovieStart;
	private int mCurrentAnimationTime;
	private boolean mPaused;
	private float mScale = 1f;
	private float mLeft, mTop;

	public GifView2(Context context) {
		super(context);
	}

	public GifView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GifView2);
		int id = a.getResourceId(R.styleable.GifView2_gif, 0);
		mPaused = a.getBoolean(R.styleable.GifView2_paused, false);
		a.recycle();
		// Resource id 0 means the attribute was absent, so nothing is loaded and the view measures
		// like a plain View.
		if (id != 0) setMovieResource(id);
	}

	public void setMovieResource(int movieResId) {
		if (movieResId == 0) {
			mMovie = null;
		} else {
			InputStream is = getResources().openRawResource(movieResId);
			try {
				mMovie = Movie.decodeStream(is);
			} finally {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
		}
		// A zero start makes the next unpaused onDraw take the current uptime as frame 0, so a new
		// resource plays from its beginning.
		mMovieStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int w = mMovie.width(), h = mMovie.height();
		int maxW = MeasureSpec.getSize(widthMeasureSpec), maxH = MeasureSpec.getSize(heightMeasureSpec);
		// The movie is scaled down only when the bound is real and the movie exceeds it. For
		// example, a 200x100 gif under a width limit of 100 gives sx 2 and sy 1, so mScale is 0.5
		// and the view is 100x50 plus padding.
		float sx = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && w > maxW ? (float) w / maxW : 1f;
		float sy = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && h > maxH ? (float) h / maxH : 1f;
		mScale = 1f / Math.max(sx, sy);
		setMeasuredDimension((int) (w * mScale) + getPaddingLeft() + getPaddingRight(),
				(int) (h * mScale) + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mMovie != null) {
			// The offsets are in unscaled view pixels, which is why onDraw divides them by mScale
			// after scaling the canvas.
			mLeft = (getWidth() - mMovie.width() * mScale) / 2f;
			mTop = (getHeight() - mMovie.height() * mScale) / 2f;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) return;
		if (!mPaused) {
			long now = SystemClock.uptimeMillis();
			if (mMovieStart == 0) mMovieStart = now;
			// A zero or negative duration would make the modulo below throw or misbehave, so 1000
			// ms is used instead.
			int dur = mMovie.duration() <= 0 ? 1000 : mMovie.duration();
			// For example, 2500 ms after the start of a 1000 ms movie gives frame time 500.
			mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
		}
		// While paused, the last computed time is reused, so the same frame is drawn again.
		mMovie.setTime(mCurrentAnimationTime);
		canvas.save();
		canvas.scale(mScale, mScale);
		mMovie.draw(canvas, mLeft / mScale, mTop / mScale);
		canvas.restore();
		// The redraw loop stops when the view is paused or not visible, and only a later
		// invalidate draws a new frame.
		if (!mPaused && getVisibility() == View.VISIBLE) postInvalidateOnAnimation();
	}
}
