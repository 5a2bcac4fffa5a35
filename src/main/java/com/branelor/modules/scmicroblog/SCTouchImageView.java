/*
 * Both gestures post onto one shared matrix, so they stack on each other. A pinch scales around
 * the gesture's focus point, with each step clamped so that the running zoom stays between 1 and
 * maxZoom. A one-finger move translates by the distance from the last recorded touch point. Every
 * touch event goes to the scale detector before the pan check, and the view always consumes the
 * event.
 */
package com.branelor.modules.scmicroblog;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that the user zooms by pinching, up to the set maximum, and pans by dragging.
 * The zoom counts from the fitted image, which is where the first touch starts.
 */
public class SCTouchImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;
    private float maxZoom = 3f;
    private float zoom = 1f;

    public SCTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The step is clamped so that zoom times factor stays within 1 and maxZoom. With
                // zoom 2 and maxZoom 4, a step of 3 is cut to 2, which gives 4. A step of 0.25 is
                // raised to 0.5, which gives 1.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), maxZoom / zoom));
                zoom *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This runs only on the first touch. It copies the fitted matrix before the scale type
        // changes, so the image does not jump.
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        scaleDetector.onTouchEvent(event);
        // Only one-finger moves pan, so the fingers of a pinch do not also shift the image.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
            setImageMatrix(matrix);
        }
        // The point is updated on every event, including down and pointer changes, so the next
        // move pans only by its own change.
        last.set(event.getX(), event.getY());
        return true;
    }
}
