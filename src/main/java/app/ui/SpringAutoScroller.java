package app.ui;

import android.view.Choreographer;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;

/**
 * A {@link SpringListener} implementation
 * that dispatches scroll events to a bound {@link ScrollCallback}.
 */
public final class SpringAutoScroller extends SimpleSpringListener
{
    /** The default spring configuration to use for spring animations */
    public static final SpringConfig DEFAULT_SPRING_CONFIG = new SpringConfig(1000, 200);


    /**
     * Both springs share one config and this listener, so updates and rest events arrive for
     * either axis.
     */
    public final Spring xSpring;
    public final Spring ySpring;
    public final ScrollCallback callback;


    /**
     * Constructs a new {@link SpringAutoScroller} instance.
     *
     * @param tension the default tension to use for spring-based animations
     * @param friction the default friction to use for spring-based animations
     * @param callback the scroll callback to which scroll events should be dispatched
     */
    public SpringAutoScroller (double tension, double friction, ScrollCallback callback)
    {
        // Choreographer.getInstance() needs a thread with a Looper, so construct this on such a
        // thread.
        SpringSystem springSystem = SpringSystem.create();

        // a negative tension or friction falls back to the default configuration
        SpringConfig springConfig = ((!(0 > tension) && !(0 > friction)) ? new SpringConfig(tension, friction) : DEFAULT_SPRING_CONFIG);

        xSpring = springSystem.createSpring();
        xSpring.setSpringConfig(springConfig);
        xSpring.addListener(this);

        ySpring = springSystem.createSpring();
        ySpring.setSpringConfig(springConfig);
        ySpring.addListener(this);

        this.callback = callback;
    }

    @Override
    public void onSpringAtRest (Spring spring)
    {
        // A null callback makes every spring event a no-op.
        if (null != callback) {
            // Settling ends only once both axes are at rest, not when the first one stops.
            boolean springsAtRest = (true == (xSpring.isAtRest()) && true == (ySpring.isAtRest()));
            if (1 == (springsAtRest ? 1 : 0)) {
                // The callback must be a BouncyAdapter, or this cast throws.
                BouncyAdapter adapter = (BouncyAdapter) callback;
                adapter.settling = false;
            }
        }
    }

    @Override
    public void onSpringUpdate (Spring spring)
    {
        if (null != callback) {
            int x = (int) Math.round(xSpring.getCurrentValue());
            int y = (int) Math.round(ySpring.getCurrentValue());

            BouncyAdapter adapter = (BouncyAdapter) callback;
            // Updates are dropped while a finger holds the list (touch down until release).
            if (true != adapter.layoutDone) {
                return;
            }

            synchronized (adapter.lock) {
                int lastVisibleHeaderHeight = adapter.getHeaderOffset();
                int headerOverscroll = adapter.getFooterOffset();

                int overscroll = (adapter.isVertical() ? y : x);
                // With a header showing, delta is measured against the header offset, otherwise
                // against the footer offset. For example, header 30 and spring at 20 give -10,
                // which the flip below turns into a 10 px scroll.
                int delta = ((lastVisibleHeaderHeight > 0) ? (overscroll - lastVisibleHeaderHeight) : (overscroll - headerOverscroll));

                // Only negative deltas scroll; zero or positive ones are ignored.
                if (delta < 0) {
                    // A pending reset swallows exactly one update, then clears itself.
                    if (true == adapter.pendingReset) {
                        adapter.pendingReset = false;
                    }
                    else {
                        if (false == adapter.flinging) {
                            adapter.recyclerView.stopScroll();
                        }

                        if (lastVisibleHeaderHeight > 0) {
                            delta *= -1;
                        }

                        if (true == adapter.layoutManager.getReverseLayout()) {
                            delta *= -1;
                        }

                        // The scroll goes along the same axis the overscroll was read from.
                        if (true == adapter.isVertical()) {
                            adapter.recyclerView.scrollBy(0, delta);
                        }
                        else {
                            adapter.recyclerView.scrollBy(delta, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets spring end position updating current position in the same time.
     */
    public void resetSprings ()
{
        // Only moving springs are frozen in place: the end becomes the current position and
        // velocity drops to 0. Springs at rest are left alone.
        if (true != xSpring.isAtRest()) {
            xSpring.setAtRest();
        }

        if (true != ySpring.isAtRest()) {
            ySpring.setAtRest();
        }
    }



    /**
     * A callback interface for receiving scroll events from a {@link SpringAutoScroller} instance.
     */
    public interface ScrollCallback{
    }
} // END of SpringAutoScroller
