/*
 * Turns vertical swipes on a view group into height changes. Swipe up adds swipeUpDistance_ to the
 * height once and stores the original height in homePosition_. Swipe down first restores that
 * height and only calls onSwipeHide when nothing is expanded. A homePosition_ of 0 means the view
 * is not expanded, and reset restores the height without notifying the listener.
 */
package com.lorbelia.troutroutes;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class SwipeHandler extends OnSwipeTouchListener
{

    public interface SwipeHandlerListener
    {
        void onSwipeHide ();
    }

    private SwipeHandlerListener swipeHandlerListener_ = null;
    private ViewGroup layout_ = null;
    private int homePosition_ = 0;

    private boolean ignoreSwipeTop_ = false;
    private boolean ignoreSwipeBottom_ = false;

    /**
     * Added to the layout params height, in pixels.
     */
    private int swipeUpDistance_ = 1000;


    public SwipeHandler(Context ctx, ViewGroup layout, SwipeHandlerListener listener)
    {
        super(ctx);
        layout_ = layout;
        swipeHandlerListener_ = listener;
        // Animates layout-size changes, but only if the layout already has a LayoutTransition.
        if(layout_.getLayoutTransition() != null)
            layout_.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
    }

    public void setIgnoreSwipeTop(boolean val){
        ignoreSwipeTop_ = val;
    }

    public void setIgnoreSwipeBottom(boolean val){
        ignoreSwipeBottom_ = val;
    }

    public void setSwipeUpDistance(int val)
    {
        swipeUpDistance_ = val;
    }

    @Override
    public void onSwipeTop ()
    {
        if(ignoreSwipeTop_)return;

        // Expands only when not already expanded. For example, a height of 300 becomes 1300 with
        // homePosition_ set to 300, and further swipes up do nothing.
        if(homePosition_ == 0)
        {
            homePosition_ = layout_.getLayoutParams().height;
            ViewGroup.LayoutParams layoutParams = layout_.getLayoutParams();
            layoutParams.height += swipeUpDistance_;
            layout_.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onSwipeBottom()
    {
        if(ignoreSwipeBottom_)return;

        ViewGroup.LayoutParams layoutParams = layout_.getLayoutParams();
        // Collapse takes priority. In the example above, 1300 is greater than 300, so the height
        // returns to 300 without hiding, and a second swipe down triggers onSwipeHide.
        if(homePosition_ > 0 && layoutParams.height > homePosition_ )
        {
            layoutParams.height = homePosition_;
            layout_.setLayoutParams (layoutParams);
            homePosition_ = 0;
            return;
        }

        if(null != swipeHandlerListener_)
            swipeHandlerListener_.onSwipeHide ();
        homePosition_ = 0;
    }

    public void reset()
    {
        if(homePosition_ == 0) return;
        // The cast requires the layout to sit in a RelativeLayout parent.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_.getLayoutParams ();
        layoutParams.height = homePosition_;
        layout_.setLayoutParams (layoutParams);
        homePosition_ = 0;
    }

}
