/*
 * Flips a ViewAnimator to its next child with a 3D turn about the vertical axis. flipTransition
 * builds two FlipAnimations that share the duration, one after the other, and FlipAnimation turns
 * a child by a Camera rotation about its own centre.
 */
package com.welvavex.buildings.sketchup.ui.helpers;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

/* Flip animations for view animators */
public class AnimationFactory {

	public enum FlipDirection {
		LEFT_RIGHT,
		RIGHT_LEFT
	}

	/**
	 * Turns the current child away about the vertical axis during the first half of the duration,
	 * then turns the next child in during the second half.
	 */
	public static void flipTransition(ViewAnimator viewAnimator, FlipDirection direction, long duration) {
		// LEFT_RIGHT turns the old child from 0 to 90 degrees and the new one from -90 to 0;
		// RIGHT_LEFT uses the opposite signs.
		float degrees = direction == FlipDirection.LEFT_RIGHT ? 90 : -90;
		Animation outAnimation = new FlipAnimation(0, degrees);
		outAnimation.setDuration(duration / 2);
		Animation inAnimation = new FlipAnimation(-degrees, 0);
		inAnimation.setDuration(duration / 2);
		// The offset holds the new child back until the old one is edge-on. A 600 ms duration
		// gives two 300 ms halves, and the second starts at 300.
		inAnimation.setStartOffset(duration / 2);
		viewAnimator.setOutAnimation(outAnimation);
		viewAnimator.setInAnimation(inAnimation);
		viewAnimator.showNext();
	}

	private static class FlipAnimation extends Animation {
		private final float fromDegrees;
		private final float toDegrees;
		private final Camera camera = new Camera();
		private float centerX;
		private float centerY;

		FlipAnimation(float fromDegrees, float toDegrees) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			centerX = width / 2f;
			centerY = height / 2f;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			Matrix matrix = t.getMatrix();
			camera.save();
			camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * interpolatedTime);
			camera.getMatrix(matrix);
			camera.restore();
			// Without these translations the rotation would pivot on the child's left edge rather
			// than its centre, which initialize sets.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
