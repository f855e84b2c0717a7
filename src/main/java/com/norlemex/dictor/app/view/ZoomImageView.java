/*
 * Keeps one Matrix as the image transform: fitCenter resets it whenever the drawable or view size
 * changes, the pinch listener post-scales it around the focus point, and onTouchEvent
 * post-translates it on one-finger moves. scale tracks the total zoom so pinches can be clamped
 * without reading the matrix back.
 */
package com.norlemex.dictor.app.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its image fitted and centred, zooms with a pinch (1x to 4x of the fitted
 * size) and moves with a one-finger drag.
 */
public class ZoomImageView extends ImageView {
	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	/** Zoom relative to the fitted size. */
	private float scale = 1f;
	private float lastX, lastY;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the MATRIX scale type draws with setImageMatrix; other types ignore the matrix.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// Clamps the step so scale times factor stays within 1 to 4: at scale 3 a factor
				// of 2 is cut to 4/3, and at scale 1 a factor below 1 becomes 1.
				factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
				scale *= factor;
				// Post-scaling about the focus keeps the point between the fingers still on
				// screen.
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitCenter();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitCenter();
	}

	/** Puts the image back to fitted and centred. */
	private void fitCenter() {
		Drawable d = getDrawable();
		// The super constructor may set a drawable before this class's fields exist.
		if (matrix == null || d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// CENTER keeps the aspect ratio: a 200x100 image in a 400x400 view scales by 2 to 400x200
		// and is offset 100 down.
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		scale = 1f;
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Fed first on every event, including ones the switch ignores, so it tracks the whole
		// gesture.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Follow the finger that stays down, so the image does not jump.
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(keep);
			lastY = event.getY(keep);
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags are skipped during a pinch, but the last point still updates, so the first
			// drag after a pinch does not jump.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		default:
			break;
		}
		// Returning true claims the gesture, so the view keeps receiving the later moves.
		return true;
	}
}
