/*
 * Smooth scroller whose direction comes from a caller-set scrollVector instead of the target
 * position. Once the target view is found, it scrolls that view into view horizontally and moves a
 * fixed targetDistance vertically, at a linear pixelsPerMilli rate.
 */
package app.ui;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public final class ScrollVectorSmoothScroller extends LinearSmoothScroller {

    public PointF scrollVector;
    public float pixelsPerMilli = 1.0f;
    public int targetDistance = 100;


    public ScrollVectorSmoothScroller (Context context)
    {
        super(context);
        scrollVector = new PointF();
    }

    @Override
    public PointF computeScrollVectorForPosition (int targetPosition)
    {
        // The same vector is returned for every target position, so callers set its direction
        // before starting the scroll.
        return scrollVector;
    }


    @Override
    protected final void onTargetFound (View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action)
    {
        PointF spv = this.mTargetVector;
        // horizontal snap preference: 1 to the end, -1 to the start, 0 anywhere
        final int direction = (null == spv) ? 0 : ((0.0f != spv.x) ? ((spv.x > 0.0f) ? 1 : -1) : 0);
        final int dx = calculateDxToMakeVisible(targetView, direction);
        // With scrollVector.y positive and targetDistance 100, ty is -100, so the update below
        // scrolls by +100 vertically.
        final int ty = (scrollVector.y > 0.0f) ? -targetDistance : targetDistance;

        // Time is based on the straight-line length; dx 60 and ty 80 give 100 pixels, and
        // LinearSmoothScroller derives the deceleration time from calculateTimeForScrolling below.
        final int time = calculateTimeForDeceleration((int) Math.sqrt((ty * ty) + (dx * dx)));
        // A zero distance gives zero time, and in that case no action update is made.
        if (time > 0)
        {
            action.update(-dx, -ty, time, new DecelerateInterpolator(2.0f));
        }
    }


    @Override
    public int calculateTimeForScrolling (int dx) {
        // Rounded up: dx 250 with pixelsPerMilli 2.0 gives 125.
        return (int) Math.ceil(Math.abs(dx) / pixelsPerMilli);
    }

} // END of ScrollVectorSmoothScroller
