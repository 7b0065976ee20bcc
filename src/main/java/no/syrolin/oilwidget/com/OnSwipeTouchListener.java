/*
 * Feeds every touch event of the view it is attached to into one GestureDetector, whose inner
 * listener sorts the gesture and calls back into the outer hooks. A fling counts only along its
 * larger axis, and only when both its distance and its speed on that axis pass the thresholds. A
 * gesture that ends in a single tap up calls onClick instead.
 */
package no.syrolin.oilwidget.com;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns flings into onSwipeTop/Right/Left/Bottom and taps into onClick; override the ones needed.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Minimum travel in pixels between the down and the up point on the winning axis; the check is
     * strictly greater, so exactly 100 does not count.
     */
    private static final int SWIPE_DISTANCE = 100;
    /**
     * Minimum fling speed on the winning axis, in pixels per second as GestureDetector reports it.
     */
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Because onDown claims every down, this returns true for it, and the view keeps sending
        // the rest of the gesture here.
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeTop() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeBottom() {
    }

    public void onClick() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Without claiming the down, no later event of the gesture would arrive, and neither a
            // fling nor a tap could ever fire.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onClick();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // With no starting event there is no distance to measure, so the fling is left
            // unhandled.
            if (e1 == null) {
                return false;
            }
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();
            // Example: dx -150, dy 40, velocityX -900 makes horizontal win, and both thresholds
            // pass, so onSwipeLeft runs; when |dx| equals |dy| the vertical branch is taken.
            if (Math.abs(dx) > Math.abs(dy)) {
                if (Math.abs(dx) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    if (dx > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
            } else if (Math.abs(dy) > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
                if (dy > 0) {
                    onSwipeBottom();
                } else {
                    onSwipeTop();
                }
                return true;
            }
            // A fling below either threshold reports unhandled.
            return false;
        }
    }
}
