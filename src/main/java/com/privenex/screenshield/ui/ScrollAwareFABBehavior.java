/*
 * Hides a floating action button while the content scrolls down and shows it again when the
 * content scrolls up, acting as its CoordinatorLayout behavior. It takes part in every purely
 * vertical nested scroll, and on each scroll step the sign of the vertical distance the scrolling
 * view consumed decides which way to toggle.
 */
package com.privenex.screenshield.ui;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    /**
     * Context and attribute set are ignored; the superclass constructor takes no arguments.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                       FloatingActionButton child, View directTargetChild,
                                       View target, int nestedScrollAxes) {
        // Accepting the scroll is what makes onNestedScroll arrive. Only an axes value exactly
        // equal to the vertical flag is accepted here; any other value, such as both axes
        // together, is left to the superclass.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout,  child,  directTargetChild,  target,  nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // A positive dyConsumed means the content moved on by scrolling down. The VISIBLE check
        // stops hide() from being restarted on every step of the same gesture.
        if(dyConsumed > 0 && child.getVisibility() == View.VISIBLE){
           child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
               @Override
               public void onHidden(FloatingActionButton fab) {
                   super.onHidden(fab);
                   // Once the hide animation ends the button is left INVISIBLE. The show branch
                   // tests for anything other than VISIBLE, so INVISIBLE and GONE are both brought
                   // back.
                   fab.setVisibility(View.INVISIBLE);
               }
           });
        }else if(dyConsumed < 0  && child.getVisibility() != View.VISIBLE){
            // A negative dyConsumed means scrolling back up.
            child.show();
        }

    }
}
