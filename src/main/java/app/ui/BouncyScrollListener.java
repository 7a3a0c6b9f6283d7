/*
 * Tracks scrolling for a BouncyAdapter. It records whether the list is dragging or settling,
 * derives scrollVelocity in px per ms from each delta and the time since the previous one, and
 * keeps cachedFooterOffset current while the footer is visible. Once neither a drag nor an
 * idle-state movement is under way, it decides whether an overscroll keeps moving outward by
 * smooth scroll or springs back through startFling. flingPending records that a target was already
 * computed for the current overscroll, so later callbacks reuse targetOffset instead of starting
 * another smooth scroll.
 */
package app.ui;

import android.os.SystemClock;

import androidx.recyclerview.widget.RecyclerView;

public final class BouncyScrollListener extends RecyclerView.OnScrollListener {

    public final BouncyAdapter adapter;
    /**
     * Cleared only when both offsets return to 0.
     */
    public boolean flingPending;

    public BouncyScrollListener(final BouncyAdapter adapter) {
        flingPending = false;
        this.adapter = adapter;
    }

    @Override
    public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
        if(RecyclerView.SCROLL_STATE_DRAGGING == newState || RecyclerView.SCROLL_STATE_SETTLING == newState) {
            adapter.scrolling = true;
        } else {
            adapter.scrolling = false;
        }
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        final int scrollState = recyclerView.getScrollState();
        final int delta = adapter.isVertical() ? dy : dx;

        final boolean reverseLayout = adapter.layoutManager.getReverseLayout();
        final int coefficient = reverseLayout ? -1 : 1;
        // After the sign flip for reverse layout, a positive rvDelta always moves toward the
        // footer.
        final int rvDelta = delta * coefficient;

        final boolean scrollInProgress = RecyclerView.SCROLL_STATE_DRAGGING == scrollState;
        // Movement reported while the state is idle, which comes from a direct scroll rather than
        // a touch or fling, is treated as an auto-scroll.
        final boolean autoScrollInProgress = scrollState == RecyclerView.SCROLL_STATE_IDLE && rvDelta != 0;

        final long now = SystemClock.elapsedRealtime();
        int velocity = adapter.isVertical() ? dy : dx;

        // The first drag into an overscroll counts the whole overscrolled distance
        if(adapter.firstScrollPending) {
            adapter.firstScrollPending = false;

            final int first = velocity * (adapter.layoutManager.getReverseLayout() ? -1 : 1);

            if(first > 0) {
                velocity = adapter.getFooterOffset();
            } else if(first < 0) {
                velocity = -adapter.getHeaderOffset();
            }

            // The overscroll value is positive, so it takes the sign a raw delta would have when
            // layoutManager.getReverseLayout() is set.
            if(adapter.layoutManager.getReverseLayout()) {
                velocity *= -1;
            }
        }

        // For example, 30 px since a scroll 10 ms earlier gives 3 px per ms.
        adapter.scrollVelocity = (double)velocity / (now - adapter.lastScrollTime);
        adapter.lastScrollTime = now;

        final boolean atFooter = adapter.isFooterVisible();

        if(atFooter) {
            // The cached overscroll follows each delta and never drops below 0. For example, 40
            // with rvDelta -15 becomes 25.
            adapter.cachedFooterOffset = Math.max(0, adapter.cachedFooterOffset + rvDelta);
        }

        if(!scrollInProgress && !autoScrollInProgress) {
            final int headerOffset = adapter.getHeaderOffset();
            final int footerOffset = adapter.getFooterOffset();

            // While the springs are settling, movement further out at an overscrolled end cancels
            // them and recomputes the target.
            final boolean directionChanged = adapter.settling &&
                    ((rvDelta > 0 && footerOffset > 0) ||
                            (rvDelta < 0 && headerOffset > 0));

            if(directionChanged) {
                flingPending = true;
                adapter.settling = false;
                adapter.flingController.resetSprings();
                adapter.targetOffset = adapter.computeFlingDistance(adapter.scrollVelocity, headerOffset, footerOffset);
            }

            // Back inside the content, all bounce state resets, and targetOffset returns to its
            // initial 1.
            if(footerOffset == 0 && headerOffset == 0) {
                flingPending = false;
                adapter.settling = false;
                adapter.flingController.resetSprings();
                adapter.targetOffset = 1;
            } else if(!adapter.settling) {
                // First pass for this overscroll: if the target is beyond both current offsets, it
                // keeps scrolling outward and returns without springing back.
                if(!flingPending) {
                    adapter.targetOffset = adapter.computeFlingDistance(adapter.scrollVelocity, headerOffset, footerOffset);
                    flingPending = true;

                    if(headerOffset < adapter.targetOffset && footerOffset < adapter.targetOffset) {
                        adapter.startSmoothScroll(adapter.scrollVelocity, headerOffset);
                        return;
                    }
                } else if (true == adapter.targetOffset > headerOffset && true == adapter.targetOffset > footerOffset) {
                    if(!atFooter) {
                        return;
                    }
                }

                adapter.startFling(headerOffset, footerOffset);
            }
        }
    }
}
