// Stand-in for Leonids (com.plattysoft.leonids.ParticleSystem), which no registry serves: images of one drawable, emitted
// over the activity's content from an edge of a view, moving with the set speed and acceleration, turning, and fading out
// at the end of their life.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.util.Random;

public class ParticleSystem {

	private final Activity activity;
	private final int maxParticles;
	private final int drawableRes;
	private final long timeToLive;
	private final Random random = new Random();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private float accelerationX, accelerationY;
	private float minSpeedX, maxSpeedX, minSpeedY, maxSpeedY;
	private long fadeOut;
	private Interpolator fadeInterpolator = new LinearInterpolator();
	private float minRotationSpeed, maxRotationSpeed;
	private int alive;

	public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
		this.activity = activity;
		this.maxParticles = maxParticles;
		this.drawableRes = drawableRes;
		this.timeToLive = timeToLive;
	}

	/** acceleration in px/ms², angle in degrees (90 = down). */
	public void setAcceleration(float acceleration, int angle) {
		accelerationX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
		accelerationY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
	}

	/** Speeds in px/ms. */
	public void setSpeedByComponentsRange(float minX, float maxX, float minY, float maxY) {
		minSpeedX = minX;
		maxSpeedX = maxX;
		minSpeedY = minY;
		maxSpeedY = maxY;
	}

	public void setFadeOut(long duration, Interpolator interpolator) {
		fadeOut = duration;
		fadeInterpolator = interpolator;
	}

	/** Degrees per second. */
	public void setRotationSpeedRange(float min, float max) {
		minRotationSpeed = min;
		maxRotationSpeed = max;
	}

	public void emitWithGravity(final View emitter, final int gravity, int particlesPerSecond, final int emittingTime) {
		final ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		final long interval = 1000L / Math.max(1, particlesPerSecond);
		handler.post(new Runnable() {
			private long left = emittingTime;

			@Override
			public void run() {
				if (alive < maxParticles) {
					emit(parent, emitter, gravity);
				}
				left -= interval;
				if (left > 0) {
					handler.postDelayed(this, interval);
				}
			}
		});
	}

	private void emit(final ViewGroup parent, View emitter, int gravity) {
		int[] from = new int[2];
		int[] origin = new int[2];
		emitter.getLocationInWindow(from);
		parent.getLocationInWindow(origin);
		float x = from[0] - origin[0] + random.nextFloat() * emitter.getWidth();
		float y = from[1] - origin[1] + random.nextFloat() * emitter.getHeight();
		// This stub spreads particles over the emitter's whole width whatever the horizontal
		// gravity, and over its whole height for CENTER_VERTICAL. Leonids instead emits from the
		// left edge, the right edge or the middle for LEFT, RIGHT or CENTER_HORIZONTAL, and from
		// the vertical middle for CENTER_VERTICAL.
		if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
			y = from[1] - origin[1] + emitter.getHeight();
		} else if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
			y = from[1] - origin[1];
		}
		final float x0 = x, y0 = y;
		final float vx = between(minSpeedX, maxSpeedX), vy = between(minSpeedY, maxSpeedY);
		final float turn = between(minRotationSpeed, maxRotationSpeed) / 1000f;
		// Each particle here is its own ImageView added to the content frame, unlike Leonids,
		// which draws all of its particles on one overlay view.
		final ImageView particle = new ImageView(activity);
		particle.setImageResource(drawableRes);
		parent.addView(particle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		alive++;
		ValueAnimator life = ValueAnimator.ofFloat(0, timeToLive);
		life.setDuration(timeToLive);
		life.setInterpolator(new LinearInterpolator());
		life.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float t = (Float) animation.getAnimatedValue();
				particle.setTranslationX(x0 + vx * t + accelerationX * t * t / 2);
				particle.setTranslationY(y0 + vy * t + accelerationY * t * t / 2);
				particle.setRotation(turn * t);
				long fadeStart = timeToLive - fadeOut;
				if (fadeOut > 0 && t > fadeStart) {
					particle.setAlpha(1 - fadeInterpolator.getInterpolation((t - fadeStart) / fadeOut));
				}
			}
		});
		life.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				parent.removeView(particle);
				alive--;
			}
		});
		life.start();
	}

	private float between(float min, float max) {
		return min + random.nextFloat() * (max - min);
	}
}
