/*
 * Keeps one Matrix that maps the bitmap onto the view. fit resets it to centre the whole photo;
 * pinch, double-tap and scroll gestures then change it, and apply pulls it back inside the view
 * after each change. Touches reach the gesture detectors only while transforms are enabled and a
 * photo is bound. The interceptMove methods read the same mapped bounds.
 */
package com.dalsanex.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows one picture fitted to the view; with transforms enabled it zooms (pinch or double tap)
 * and pans. A video icon, when set, is drawn in its middle.
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private Bitmap photo;
	private Bitmap videoIcon;
	private boolean transforms;
	/**
	 * Holds only scale and translation, so MSCALE_X is the current zoom on both axes.
	 */
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				zoom(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Scroll distances are the previous position minus the current one, so they are
				// negated to move the photo with the finger.
				matrix.postTranslate(-dx, -dy);
				apply();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 1% margin keeps float rounding at the fitted scale from counting as zoomed
				// in; a zoomed photo goes back to fit, otherwise it doubles around the tap.
				if (scale() > fitScale() * 1.01f)
					fit();
				else
					zoom(2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
	}

	public void bindPhoto(Bitmap bitmap) {
		photo = bitmap;
		setImageBitmap(bitmap);
		fit();
	}

	public boolean isPhotoBound() {
		return photo != null;
	}

	public void clear() {
		photo = null;
		setImageBitmap(null);
	}

	public void enableImageTransforms(boolean enable) {
		transforms = enable;
	}

	public void setVideoIcon(Bitmap icon) {
		videoIcon = icon;
		invalidate();
	}

	/** True when the zoomed photo reaches past the left edge: a finger moving right pans it. */
	public boolean interceptMoveLeft(float x, float y) {
		RectF r = bounds();
		return transforms && r != null && r.left < -0.5f;
	}

	/** True when the zoomed photo reaches past the right edge: a finger moving left pans it. */
	public boolean interceptMoveRight(float x, float y) {
		RectF r = bounds();
		return transforms && r != null && r.right > getWidth() + 0.5f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!transforms || photo == null)
			return super.onTouchEvent(event);
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Before the first layout, fitScale has no width and returns 1, so the photo is fitted
		// again once the real size is known.
		fit();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (videoIcon != null)
			canvas.drawBitmap(videoIcon, (getWidth() - videoIcon.getWidth()) / 2f,
					(getHeight() - videoIcon.getHeight()) / 2f, null);
	}

	private float fitScale() {
		if (photo == null || getWidth() == 0)
			return 1f;
		// For a 1080x1920 view and a 2000x1000 photo this is min(0.54, 1.92) = 0.54, and fit
		// centres the 1080x540 result 690 pixels from the top.
		return Math.min((float) getWidth() / photo.getWidth(), (float) getHeight() / photo.getHeight());
	}

	private float scale() {
		float[] v = new float[9];
		matrix.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	private void fit() {
		matrix.reset();
		if (photo != null) {
			float s = fitScale();
			matrix.postScale(s, s);
			matrix.postTranslate((getWidth() - photo.getWidth() * s) / 2f, (getHeight() - photo.getHeight() * s) / 2f);
		}
		setImageMatrix(matrix);
	}

	private void zoom(float factor, float fx, float fy) {
		// The new scale is clamped between the fitted scale and four times it, and factor is
		// recomputed from the clamped value. At a fitted scale of 0.54, a factor of 2 gives 1.08
		// and stays 2; from a scale of 2.0 the same request is capped at 2.16, a factor of 1.08.
		float target = Math.max(fitScale(), Math.min(fitScale() * MAX_SCALE, scale() * factor));
		factor = target / scale();
		matrix.postScale(factor, factor, fx, fy);
		apply();
	}

	private RectF bounds() {
		if (photo == null)
			return null;
		RectF r = new RectF(0, 0, photo.getWidth(), photo.getHeight());
		matrix.mapRect(r);
		return r;
	}

	/** Keeps the photo on screen: centred where it is smaller than the view, edge to edge where larger. */
	private void apply() {
		RectF r = bounds();
		if (r != null) {
			// Where the photo is wider than the view, only a gap at an edge is closed: a left edge
			// at +50 gives dx = -50, and a right edge 30 pixels short gives +30.
			float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2f - r.left
					: Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
			float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2f - r.top
					: Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
			matrix.postTranslate(dx, dy);
		}
		setImageMatrix(matrix);
	}
}
