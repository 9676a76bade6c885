/*
 * Turns flings on a view into four direction callbacks that subclasses override; onTouch feeds
 * every event to a GestureDetector whose listener classifies each fling by its dominant axis.
 */
package com.lorbelia.troutroutes;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;
    public OnSwipeTouchListener(Context ctx){
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event){
        return gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Distance in pixels and speed in pixels per second that a fling must exceed along its
         * dominant axis.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        /**
         * Claiming the down event lets the detector see the rest of the gesture and report a
         * fling.
         */
        @Override
        public boolean onDown(MotionEvent e){
            return true;
        }

        @Override
        public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The larger displacement picks the axis, with ties going vertical: dx 150, dy
                // -40, vx 300 counts as a right swipe, while a 90-pixel move fails the distance
                // check and returns false.
                if (Math.abs(diffX) > Math.abs(diffY)){
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD){
                        if (diffX > 0){
                            onSwipeRight();
                        }else{
                            onSwipeLeft();
                        }
                        result = true;
                    }
                }else{
                    if(Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD){
                        if (diffY > 0){
                            onSwipeBottom();
                        }else{
                            onSwipeTop();
                        }
                        result = true;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                result  = false;
            }
            return result;
        }
    }

    /**
     * Empty by default, so a subclass overrides only the directions it needs.
     */
    public void onSwipeRight(){}

    public void onSwipeLeft(){}

    public void onSwipeTop(){}

    public void onSwipeBottom(){}
}
