/*
 * Converts raw touch events into drag, fling and pinch-scale callbacks on a TransformListener,
 * picking an implementation by platform API level. create builds a single-pointer tracker below
 * API 5, a variant that follows one active finger below API 8, and otherwise one that adds the
 * platform scale detector. Each level extends the one before it. A subclass first updates its
 * pointer state or feeds the scale detector, then calls the parent's onTouchEvent, so the same
 * drag and fling logic always runs. The listener must be set, as create does, before any event
 * arrives.
 */
package com.teldevo.support.widget.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

abstract class MultiTouchDetector {

    /**
     * Assigned by create after construction. The drag, fling and scale paths call it without a
     * null check.
     */
    TransformListener listener;

    public static MultiTouchDetector create(final Context context, TransformListener l) {

        final MultiTouchDetector d;
        // For example, API 7 gets a MultiPointerDetector, while API 8 and above get a
        // ScaleDetector.
        if (Build.VERSION.SDK_INT < 5) {
            d = new SingleTouchDetector(context);
        }
        else if (Build.VERSION.SDK_INT < 8) {
            d = new MultiPointerDetector(context);
        }
        else {
            d = new ScaleDetector(context);
        }
        d.listener = l;
        return d;
    }

    public abstract boolean isScaling();
    public abstract boolean onTouchEvent(MotionEvent event);

    public interface TransformListener {
        void onFling(float startX, float startY, float velocityX, float velocityY);
        void onScale2(float scaleFactor, float focusX, float focusY);
        void onDrag(float dx, float dy);
    }

    private static class SingleTouchDetector extends MultiTouchDetector {

        final float minFlingVelocity;
        final float touchSlop;

        SingleTouchDetector(Context context) {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            // Both values come from ViewConfiguration already scaled for screen density. The fling
            // minimum is in pixels per second and the slop is in pixels.
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            touchSlop = configuration.getScaledTouchSlop();
        }

        private VelocityTracker velocityTracker;

        /**
         * Position of the down event or of the last reported drag. Moves below the slop do not
         * update it, so the slop test measures total distance from the initial press.
         */
        float lastX;
        float lastY;
        private boolean isDragging;

        @Override
        public boolean isScaling() {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // A fresh tracker for each gesture, recycled on up or cancel.
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                    lastX = getX(event);
                    lastY = getY(event);
                    isDragging = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    final float x = getX(event);
                    final float y = getY(event);
                    final float dx = x - lastX;
                    final float dy = y - lastY;
                    if (!isDragging) {
                        // The drag starts only once straight-line distance reaches the slop. With
                        // a slop of 8, a move of (3,4) gives 5 and is ignored. A later move to
                        // (6,8) from the press gives 10, which starts the drag and reports
                        // onDrag(6,8).
                        isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                    }

                    if (isDragging) {
                        listener.onDrag(dx, dy);
                        lastX = x;
                        // Moving the reference only while dragging keeps each later dx and dy
                        // relative to the previous reported point, so onDrag receives incremental
                        // deltas.
                        lastY = y;

                        if (velocityTracker != null) {
                            velocityTracker.addMovement(event);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                    if (isDragging) {
                        if (velocityTracker != null) {
                            lastX = getX(event);
                            lastY = getY(event);

                            velocityTracker.addMovement(event);
                            // Units of 1000 give velocities in pixels per second, the same unit as
                            // minFlingVelocity.
                            velocityTracker.computeCurrentVelocity(1000);
                            float vX = velocityTracker.getXVelocity();
                            float vY = velocityTracker.getYVelocity();
                            // Either axis alone can trigger a fling. With a minimum of 50, vX 30
                            // and vY -60 qualify because the absolute value of -60 is at least 50.
                            if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                                // Velocities are negated, so the listener receives the direction
                                // opposite to the finger's motion, starting from the release
                                // point.
                                listener.onFling(lastX, lastY, -vX, -vY);
                            }
                        }
                    }

                    // Recycle Velocity Tracker
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Recycle Velocity Tracker
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
            }
            // Always claims the event so the view keeps receiving the rest of the gesture.
            return true;
        }


        /**
         * Overridable so subclasses can read a chosen pointer. This version reads the primary
         * pointer.
         */
        float getX(MotionEvent event) {
            return event.getX();
        }

        float getY(MotionEvent event) {
            return event.getY();
        }

    }


    @TargetApi(5)
    private static class MultiPointerDetector extends SingleTouchDetector {

        public MultiPointerDetector(Context context) {
            super(context);
        }


        /**
         * -1 means no pointer is tracked. The index is recomputed on every event because pointer
         * indexes shift as fingers go down and up, while pointer ids stay fixed.
         */
        private int activePointerId = -1;
        private int activePointerIndex = 0;


        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Masking strips the pointer index bits so that pointer-up events match their case.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = event.getPointerId(0);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    activePointerId = -1;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Pulls out which pointer lifted; for example, a second finger at index 1
                    // gives pointerIndex 1.
                    final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int index = pointerIndex == 0 ? 1 : 0;
                        activePointerId = event.getPointerId(index);
                        lastX = event.getX(index);
                        lastY = event.getY(index);
                    }
                    break;
            }

            // For an id absent from this event, findPointerIndex returns -1. getX and getY then
            // throw on that index, and their catch blocks fall back to the primary pointer.
            activePointerIndex = event.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
            // The base switch sees the unmasked action, so pointer-down and pointer-up events
            // match none of its cases. Down, move, up and cancel are handled as for a single
            // finger.
            return super.onTouchEvent(event);
        }

        @Override
        float getX(MotionEvent event) {
            try {
                return event.getX(activePointerIndex);
            } catch (Exception e) {
                return event.getX();
            }
        }

        @Override
        float getY(MotionEvent event) {
            try {
                return event.getY(activePointerIndex);
            } catch (Exception e) {
                return event.getY();
            }
        }
    }

    @TargetApi(8)
    private static class ScaleDetector extends MultiPointerDetector {

        private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                listener.onScale2(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                // Returning true marks the step as handled, so the next factor is measured from
                // this event. onScale2 therefore receives a ratio per step, to be multiplied in.
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true accepts every scale gesture as soon as the platform detects it.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        };

        private final ScaleGestureDetector scaleDetector;

        public ScaleDetector(Context context) {
            super(context);
            scaleDetector = new ScaleGestureDetector(context, scaleListener);
        }

        @Override
        public boolean isScaling() {
            // Lets callers tell a pinch apart from a plain drag, since both can be reported during
            // the same gesture.
            return scaleDetector.isInProgress();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            // Every event goes to the scale detector first, and drag handling still runs
            // afterward. A pinch can therefore also produce onDrag calls for the active finger.
            scaleDetector.onTouchEvent(event);
            return super.onTouchEvent(event);
        }
    }


}
