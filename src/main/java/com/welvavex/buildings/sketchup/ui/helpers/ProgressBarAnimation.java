package com.welvavex.buildings.sketchup.ui.helpers;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

/* Custom Animation for Progress Bars */
public class ProgressBarAnimation extends Animation {
	private final String LOG_TAG = "MMV_ProgBarAnim";
	private ProgressBar mProgressBar;

	private int mFrom;
	private int mTo;

	private long mStepDuration;

	/**
	 * Spreads the duration evenly over the bar's range, so getMax() must not be zero. Integer
	 * division truncates: 1000 ms over a max of 300 gives 3 ms per step.
	 */
	public ProgressBarAnimation(ProgressBar progressBar, long duration) {
		super();
		this.mProgressBar = progressBar;

		// Calculate single progress step taking the duration for the animation
		mStepDuration = duration / mProgressBar.getMax();
	}

	/**
	 * Set the Progress 
	 */
	public void setProgress(int progress) {
		// Clamps to [0, getMax()] so the animation never aims past either end of the bar.
		if (progress < 0) {
			progress = 0;
		} else if (progress > mProgressBar.getMax()) {
			progress = mProgressBar.getMax();
		}

		mTo = progress;
		// Starts from the bar's current progress, so an interrupted animation continues from
		// wherever it stopped.
		mFrom = mProgressBar.getProgress();

		// Set the specific animation duration for this step change
		int stepProgress = Math.abs(mTo - mFrom);
		// Duration scales with distance. With 10 ms per step, going from 20 to 50 takes 300 ms,
		// and an unchanged value takes 0 ms.
		setDuration(stepProgress * mStepDuration);
		// Run the animation manually
		mProgressBar.startAnimation(this);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float value = mFrom + (mTo - mFrom) * interpolatedTime;
		// The cast truncates toward zero, so the bar reaches mTo only when interpolatedTime hits
		// 1.
		mProgressBar.setProgress((int) value);
	}
}
