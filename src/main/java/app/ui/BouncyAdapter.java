/*
 * Wraps another RecyclerView adapter and can add a long spacer view at position 0 (header) and at
 * the last position (footer), so the list can be dragged past either end and then brought back.
 * Touches reach gestureHelper through BouncyTouchListener. Its onScroll damps drags while the list
 * is overscrolled. On release, settleScroll measures the overscroll with getHeaderOffset or
 * getFooterOffset. It then either keeps scrolling outward with startSmoothScroll or loads the
 * offset into flingController's springs, whose end values are 0, through startFling.
 * BouncyScrollListener updates scrollVelocity, lastScrollTime, cachedFooterOffset, targetOffset
 * and settling on every scroll, and these public fields are the state the three classes share.
 * When a header exists, list positions are shifted by one before calls go to the wrapped adapter.
 */
package app.ui;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daldebex.mobile.android.widget.BouncyConfig;
import com.daldebex.mobile.android.widget.BouncyRecyclerView;

public final class BouncyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SpringAutoScroller.ScrollCallback {

    /**
     * Bound to the main looper, so flings from onFling are posted to run there later.
     */
    public final Handler handler;
    /**
     * Serialises startFling's updates to the springs and flags.
     */
    public final Object lock;
    public final Context context;
    public final androidx.core.view.GestureDetectorCompat gestureHelper;

    public final RecyclerView.Adapter<RecyclerView.ViewHolder> wrappedAdapter;
    public final RecyclerView recyclerView;
    public final LinearLayoutManager layoutManager;
    public final BouncyConfig config;

    public final View headerView;
    public final View footerView;

    public final SpringAutoScroller flingController;
    public final ScrollVectorSmoothScroller smoothScroller;
    /**
     * config.gapLimit converted from dp to px. It is the overscroll at which drag damping reaches
     * zero, and the cap for computeFlingDistance.
     */
    public final int scaledDistance;
    /**
     * The last footer overscroll computed by getFooterOffset. While the footer covers the probe
     * points, BouncyScrollListener moves it by each scroll delta.
     */
    public int cachedFooterOffset;

    /**
     * Scroll speed in px per ms along the scroll axis, set by BouncyScrollListener.onScrolled.
     */
    public double scrollVelocity;
    public long lastScrollTime;

    /**
     * Set by onScroll on the first overscrolled scroll since the finger went down, and cleared by
     * BouncyScrollListener once it has used it.
     */
    public boolean firstScrollPending;
    public boolean layoutDone;
    public boolean pendingReset;
    /**
     * Set to false only while BouncyTouchListener.onTouchEvent handles an event, and set back to
     * true by the intercept path and on release.
     */
    public boolean released;
    /**
     * Target overscroll for the current release. Resetting it uses 1 rather than 0.
     */
    public int targetOffset;
    public boolean scrolling;
    /**
     * Set to true by startFling. Cleared when a new touch begins or when the listener resets the
     * springs.
     */
    public boolean settling;
    public boolean flinging;

    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        protected HeaderViewHolder(View view) {
            super(view);
        }
    }

    public static final class FooterViewHolder extends RecyclerView.ViewHolder {
        protected FooterViewHolder(View view) {
            super(view);
        }
    }

    /**
     * The RecyclerView's layout manager must already be set, and it must be a LinearLayoutManager.
     * Otherwise the constructor throws before any listener is added.
     */
    public BouncyAdapter(final Context context, final RecyclerView recyclerView, RecyclerView.Adapter<RecyclerView.ViewHolder> wrappedAdapter, BouncyConfig config) {
        firstScrollPending = false;
        lastScrollTime = SystemClock.elapsedRealtime();
        targetOffset = 1;
        cachedFooterOffset = 0;
        scrollVelocity = 0;
        layoutDone = true;
        pendingReset = true;
        settling = false;
        released = true;
        scrolling = false;
        flinging = false;

        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(layoutManager instanceof LinearLayoutManager) {
            this.layoutManager = (LinearLayoutManager)layoutManager;
        } else {
            throw new RuntimeException("BouncyRecyclerView must use LinearLayoutManager");
        }

        this.handler = new Handler(Looper.getMainLooper());
        this.lock = new Object();
        this.context = context;
        this.recyclerView = recyclerView;
        this.wrappedAdapter = wrappedAdapter;
        this.config = config;

        // dpToPx reads context and createSpacerView reads layoutManager, so these lines must stay
        // after both fields are assigned.
        this.scaledDistance = (int)this.dpToPx(config.gapLimit);
        this.headerView = this.config.hasBouncyHeader ? this.createSpacerView() : null;
        this.footerView = this.config.hasBouncyFooter ? this.createSpacerView() : null;

        this.smoothScroller = new ScrollVectorSmoothScroller(context);
        // This adapter is passed as the ScrollCallback, so the springs report back to it.
        this.flingController = new SpringAutoScroller(this.config.tension, this.config.friction, this);

        this.gestureHelper = new androidx.core.view.GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            private int scrollCount = 0;

            @Override
            public boolean onDown(final MotionEvent e) {
                scrollCount = 0;
                flinging = false;
                return true;
            }

            // While the list is overscrolled, the drag is scaled by one minus
            // offset/scaledDistance and keeps its sign. For example, with a 300 px limit, a 150 px
            // offset and distanceY 20, the list scrolls 10 px. At an offset of exactly 300 it
            // scrolls 0.
            @Override
            public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
                final int headerOffset = getHeaderOffset();
                final int footerOffset = getFooterOffset();
                // A header overscroll takes precedence. The footer is used only when the header
                // offset is 0.
                final int offset = headerOffset > 0 ? headerOffset : footerOffset;
                final RecyclerView recyclerView = BouncyAdapter.this.recyclerView;

                if(offset > 0) {
                    scrollCount++;
                    // True only on the first overscrolled call of the gesture. Every later call
                    // sets it back to false.
                    firstScrollPending = scrollCount == 1;

                    // Resistance grows as the overscroll approaches the gap limit
                    final double scale = (double)offset / scaledDistance;
                    final float direction = isVertical() ? distanceY : distanceX;
                    final double delta = Math.abs(direction - (direction * scale));
                    final int destination = (int)(0 > direction ? -1 * delta : delta);

                    if(isVertical()) {
                        recyclerView.scrollBy(0, destination);
                    } else {
                        recyclerView.scrollBy(destination, 0);
                    }
                } else if(offset == 0 && !released) {
                    recyclerView.scrollBy((int)distanceX, (int)distanceY);
                }

                return true;
            }

            // Gesture velocity is in the finger's direction, and RecyclerView.fling scrolls
            // content the other way, so both components are negated before they are passed on. A
            // fling runs when there is no overscroll, or when the list is overscrolled at one end
            // and the fling heads back into the items. In every other case nothing is posted. Both
            // paths need an unreleased gesture.
            @Override
            public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
                final int headerOffset = getHeaderOffset();
                final int footerOffset = getFooterOffset();
                final float velocity = isVertical() ? velocityY : velocityX;
                // When layoutManager.getReverseLayout() is set the sign is flipped, so the checks below use one
                // direction convention.
                final float inverse = BouncyAdapter.this.layoutManager.getReverseLayout() ? velocity * -1 : velocity;
                final boolean nonHeader = headerOffset > 0 || footerOffset > 0;
                // With the header overscrolled, a negative (normalised) velocity points back into
                // the content. With the footer overscrolled, a positive velocity does.
                final boolean inner = nonHeader && !released && ((headerOffset > 0 && 0 > inverse) || (footerOffset > 0 && 0 < inverse));
                final boolean settle = !nonHeader && !released;
                final Runnable action;

                if(settle) {
                    action = new Runnable() {
                        @Override
                        public void run() {
                            BouncyAdapter.this.recyclerView.fling((int)-velocityX, (int)-velocityY);
                        }
                    };
                } else if(inner) {
                    action = new Runnable() {
                        @Override
                        public void run() {
                            flinging = true;
                            BouncyAdapter.this.recyclerView.fling((int)-velocityX, (int)-velocityY);
                        }
                    };
                } else {
                    return true;
                }

                handler.post(action);
                return true;
            }
        });

        // Fixed size is set only when the view is a BouncyRecyclerView and a header is configured.
        this.recyclerView.setHasFixedSize(recyclerView instanceof BouncyRecyclerView && true == config.hasBouncyHeader);
        this.recyclerView.addOnScrollListener(new BouncyScrollListener(this));
        this.recyclerView.addOnItemTouchListener(new BouncyTouchListener(this));
    }

    /**
     * Called on finger up or cancel. If the list is overscrolled, it sets the target from
     * scrollVelocity. When that target is beyond the current overscroll, it keeps scrolling
     * outward with a smooth scroll. Otherwise it springs back. For example, a header offset of 40
     * with a target of 50 smooth-scrolls, while an offset of 60 with a target of 50 calls
     * startFling. layoutDone is set to true in both cases.
     */
    public static final void settleScroll(final BouncyAdapter adapter) {
        final int headerOffset = adapter.getHeaderOffset();
        final int footerOffset = adapter.getFooterOffset();
        final boolean listIsBouncing = headerOffset > 0 || footerOffset > 0;

        if(listIsBouncing) {
            adapter.targetOffset = adapter.computeFlingDistance(adapter.scrollVelocity, headerOffset, footerOffset);
            final boolean flingFurtherThanOverscroll = (footerOffset > 0 && footerOffset < adapter.targetOffset) || (headerOffset > 0 && headerOffset < adapter.targetOffset);

            if(flingFurtherThanOverscroll) {
                adapter.startSmoothScroll(adapter.scrollVelocity, headerOffset);
            } else {
                adapter.startFling(headerOffset, footerOffset);
            }
        }

        adapter.layoutDone = true;
    }

    /**
     * The spacer ends up 1 px across and 1000 dp along the scroll axis (3000 px at 480 dpi). The
     * -1 first passed for the cross axis is overwritten with 1.
     */
    public final View createSpacerView() {
        final View spacerView = new View(context);
        final ViewGroup.LayoutParams layoutParams;

        if(isVertical()) {
            layoutParams = new ViewGroup.LayoutParams(-1, (int)dpToPx(1000));
            layoutParams.width = 1;
        } else {
            layoutParams = new ViewGroup.LayoutParams((int)dpToPx(1000), -1);
            layoutParams.height = 1;
        }

        spacerView.setLayoutParams(layoutParams);
        return spacerView;
    }

    public final boolean isVertical() {
        return layoutManager.getOrientation() == RecyclerView.VERTICAL;
    }

    /**
     * Uses densityDpi/160 as the scale, so 10 dp is 30 px at 480 dpi. pxToDp divides by the same
     * factor.
     */
    public final double dpToPx(final double dp) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160d);
    }

    public final double pxToDp(final double px) {
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160d);
    }

    /**
     * An empty adapter never reports a visible footer. Otherwise the footer counts as visible when
     * E returns it for either of two probe points inside the padding; which edge is probed depends
     * on orientation and layoutManager.getReverseLayout(). The −1 keeps right and bottom probes on the last pixel
     * inside.
     */
    public final boolean isFooterVisible() {
        final int itemCount = getItemCount();
        final RecyclerView view = recyclerView;
        final int paddingLeft = view.getPaddingLeft();
        final int paddingTop = view.getPaddingTop();
        final int paddingRight = view.getWidth() - view.getPaddingRight() - 1;
        final int paddingBottom = view.getHeight() - view.getPaddingBottom() - 1;
        final boolean isFooter;

        if(itemCount == 0) {
            isFooter = false;
        } else if(!layoutManager.getReverseLayout()) {
            if(isVertical()) {
                isFooter = footerView == view.findChildViewUnder(paddingLeft, paddingTop) || footerView == view.findChildViewUnder(paddingRight, paddingTop);
            } else {
                isFooter = footerView == view.findChildViewUnder(paddingLeft, paddingTop) || footerView == view.findChildViewUnder(paddingLeft, paddingBottom);
            }
        } else if(isVertical()) {
            isFooter = footerView == view.findChildViewUnder(paddingLeft, paddingBottom) || footerView == view.findChildViewUnder(paddingRight, paddingBottom);
        } else {
            isFooter = footerView == view.findChildViewUnder(paddingRight, paddingTop) || footerView == view.findChildViewUnder(paddingRight, paddingBottom);
        }

        return isFooter;
    }

    /**
     * Gap between an edge of the given view and a padded boundary of the RecyclerView, never
     * negative; which edge and boundary depend on orientation and layoutManager.getReverseLayout().
     */
    public final int getRemainingSpace(final View view) {
        final int localBoundary;
        final int localEdge;

        if(!layoutManager.getReverseLayout()) {
            if(isVertical()) {
                localBoundary = recyclerView.getHeight() - recyclerView.getPaddingBottom();
                localEdge = view.getTop();
            } else {
                localBoundary = recyclerView.getWidth() - recyclerView.getPaddingRight();
                localEdge = view.getLeft();
            }
        } else if(isVertical()) {
            localBoundary = recyclerView.getHeight() - recyclerView.getPaddingTop();
            localEdge = view.getBottom();
        } else {
            localBoundary = recyclerView.getWidth() - recyclerView.getPaddingLeft();
            localEdge = view.getRight();
        }

        // Example for a vertical list that is not reversed: height 1000, paddingBottom 20 and view
        // top 900 give 80. Any overlap gives 0.
        return Math.max(0, localBoundary - localEdge);
    }

    /**
     * Returns 0 without a footer. While the footer covers a probe point, it returns the cached
     * value kept by the scroll listener. When the footer is merely the last visible position, it
     * measures the gap between the footer's inner edge and the padded boundary. For short lists it
     * subtracts the part of that gap that the content could never fill. Every call with a footer
     * stores its result in cachedFooterOffset.
     */
    public final int getFooterOffset() {
        int footerOffset = 0;

        if(footerView != null) {
            if(isFooterVisible()) {
                footerOffset = cachedFooterOffset;
            } else if(layoutManager.findLastVisibleItemPosition() == getItemCount() - 1) {
                final RecyclerView view = recyclerView;
                final RecyclerView.Adapter adapter = wrappedAdapter;
                final int rvBoundary;

                if(isVertical()) {
                    if(layoutManager.getReverseLayout()) {
                        rvBoundary = Math.max(0, footerView.getBottom() - view.getPaddingTop());
                    } else {
                        rvBoundary = getRemainingSpace(footerView);
                    }
                } else {
                    if(layoutManager.getReverseLayout()) {
                        rvBoundary = Math.max(0, footerView.getRight() - view.getPaddingLeft());
                    } else {
                        rvBoundary = Math.max(0, view.getWidth() - view.getPaddingRight() - footerView.getLeft());
                    }
                }

                final int remaining;
                final int adapterEstimateSize = adapter == null ? 0 : adapter.getItemCount();

                // Small lists may not fill the view; estimate their total size from the visible items
                if(config.maxAdapterSizeToEstimate >= adapterEstimateSize) {
                    final int viewBoundary = isVertical() ? view.getHeight() : view.getWidth();
                    final int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    final int headerPositionOffset = config.hasBouncyHeader ? 1 : 0;
                    final int lastPosition = adapter.getItemCount();
                    final int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    int itemSum = 0;
                    int viewCount = 0;
                    int size = 0;
                    // Starts at the last visible position, capped at the wrapped adapter's last
                    // index, and walks down to the first visible one. It stops after
                    // viewCountEstimateSize nonzero sizes have been measured. Null or zero-size
                    // children are skipped but still use up an offset.
                    int offset = (lastVisiblePosition < lastPosition ? lastVisiblePosition : lastPosition - 1);

                    while(offset >= firstVisiblePosition && viewCount < config.viewCountEstimateSize) {
                        final View child = layoutManager.getChildAt(offset + headerPositionOffset);

                        if(child != null) {
                            final Rect outRect = new Rect();
                            layoutManager.getDecoratedBoundsWithMargins(child, outRect);

                            size = Math.abs(isVertical() ? outRect.height() : outRect.width());
                            if(size != 0) {
                                itemSum = itemSum + size;
                                viewCount++;
                            }
                        }

                        offset--;
                    }

                    final int offsetReal;

                    if(viewCount > 0) {
                        // Average measured size times the wrapped item count. For example, sizes
                        // summing to 300 over 3 views with 5 items give 500. If the view is 800
                        // long, the gap of 300 is then removed from a footer gap of 350, leaving
                        // 50.
                        final int itemGuess = (int)((double)itemSum / viewCount * lastPosition);
                        offsetReal = itemGuess;
                    } else {
                        offsetReal = 0;
                    }

                    final int viewGap = viewBoundary - offsetReal;
                    remaining = rvBoundary - Math.max(viewGap, 0);
                } else {
                    remaining = rvBoundary;
                }

                footerOffset = Math.max(0, remaining);
            }

            cachedFooterOffset = footerOffset;
        }

        return footerOffset;
    }

    /**
     * Nonzero only when position 0 (the header) is the first visible item. It is how far the
     * header's inner edge reaches past the padded start. For example, in a vertical list that is
     * not reversed, header bottom 120 and paddingTop 20 give 100.
     */
    public final int getHeaderOffset() {
        int headerOffset = 0;

        if(headerView != null) {
            final boolean isFirstItem = layoutManager.findFirstVisibleItemPosition() == 0;
            if(isFirstItem) {
                final RecyclerView view = recyclerView;

                if(isVertical()) {
                    if(layoutManager.getReverseLayout()) {
                        headerOffset = Math.max(0, view.getHeight() - view.getPaddingBottom() - headerView.getTop());
                    } else {
                        headerOffset = Math.max(0, headerView.getBottom() - view.getPaddingTop());
                    }
                } else {
                    if(layoutManager.getReverseLayout()) {
                        headerOffset = Math.max(0, view.getWidth() - view.getPaddingRight() - headerView.getLeft());
                    } else {
                        headerOffset = Math.max(0, headerView.getRight() - view.getPaddingLeft());
                    }
                }
            }
        }

        return headerOffset;
    }

    /**
     * Stops any scroll, loads the overscroll into the spring on the scroll axis, and sets the
     * other spring to 0. Both end values are 0. A header offset above 0 wins; otherwise the footer
     * offset is used even when it is 0. Sets settling, which BouncyScrollListener checks before
     * recomputing targets.
     */
    public final void startFling(final int headerOffset, final int footerOffset) {
        synchronized (lock) {
            settling = true;
            pendingReset = true;

            recyclerView.stopScroll();
            if (headerOffset > 0) {
                if (isVertical()) {
                    flingController.xSpring.setCurrentValue(0);
                    flingController.xSpring.setEndValue(0);
                    flingController.ySpring.setCurrentValue((double)headerOffset);
                } else {
                    flingController.xSpring.setCurrentValue(headerOffset);
                    flingController.xSpring.setEndValue(0);
                    flingController.ySpring.setCurrentValue(0);
                }

                flingController.ySpring.setEndValue(0);
            } else {
                if (isVertical()) {
                    flingController.xSpring.setCurrentValue(0);
                    flingController.xSpring.setEndValue(0);
                    flingController.ySpring.setCurrentValue((double)footerOffset);
                } else {
                    flingController.xSpring.setCurrentValue(footerOffset);
                    flingController.xSpring.setEndValue(0);
                    flingController.ySpring.setCurrentValue(0);
                }

                flingController.ySpring.setEndValue(0);
            }
        }
    }

    /**
     * Target overscroll for a release at the given velocity in px/ms, capped at scaledDistance.
     * Nonzero only when the velocity (sign flipped when layoutManager.getReverseLayout() is set) is negative with a
     * header overscroll or positive with a footer overscroll; a header overscroll is checked
     * first, so the footer is then ignored. Example: limit 300 px, speedFactor 3, density factor
     * 3, velocity −1.5 px/ms gives 0.5 dp × 100 = 50 px.
     */
    public final int computeFlingDistance(final double velocity, final int headerOffset, final int footerOffset) {
        final double local = layoutManager.getReverseLayout() ? velocity * -1 : velocity;
        final int overScrollLimit = scaledDistance;

        if(headerOffset > 0) {
            if (0 > local) {
                final double num = local * -1;
                final double floor = overScrollLimit / config.speedFactor;
                final int overScrollDistance = (int) Math.min(pxToDp(num) * floor, overScrollLimit);

                return overScrollDistance;
            }
        } else if(footerOffset != 0) {
            if (0 < local) {
                final double num = local;
                final double floor = overScrollLimit / config.speedFactor;
                final int overScrollDistance = (int) Math.min(pxToDp(num) * floor, overScrollLimit);

                return overScrollDistance;
            }
        }

        return 0;
    }

    /**
     * Scrolls further out toward position 0 (header) or the last position (footer) by targetOffset
     * at |unitsPerMilli|. The vector's sign depends on orientation, the overscrolled end and
     * layoutManager.getReverseLayout().
     */
    public final void startSmoothScroll(final double unitsPerMilli, final int headerOffset) {
        recyclerView.stopScroll();
        // Reads targetOffset rather than a parameter, so callers must set targetOffset first, as
        // settleScroll and BouncyScrollListener do.
        final int u = targetOffset;
        final boolean isVertical = isVertical();
        final boolean layout = layoutManager.getReverseLayout();

        smoothScroller.scrollVector = headerOffset > 0 ?
                (isVertical ?
                        (layout ? new PointF(0.0f, 1) : new PointF(0.0f, -1))
                        :
                        (layout ? new PointF(1, 0.0f) : new PointF(-1, 0.0f))) :
                (isVertical ?
                        (layout ? new PointF(0, -1) : new PointF(0.0f, 1))
                        :
                        (layout ? new PointF(-1, 0)  : new PointF(1, 0.0f)));

        smoothScroller.setTargetPosition(headerOffset > 0 ? 0 : getItemCount() - 1);
        smoothScroller.targetDistance = u;
        // The speed is the absolute value, because direction comes only from scrollVector.
        smoothScroller.pixelsPerMilli = (float) Math.abs(unitsPerMilli);

        layoutManager.startSmoothScroll(smoothScroller);
    }

    /**
     * The wrapped adapter binds its rows from its own first item, so a row's binding adapter
     * position is its list position less the header.
     */
    @Override
    public int findRelativeAdapterPositionIn(final RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter, final RecyclerView.ViewHolder viewHolder, final int localPosition) {
        return localPosition - (true == config.hasBouncyHeader ? 1 : 0);
    }

    /**
     * 1111 and 2222 mark the spacer rows and are mapped back to spacer holders in
     * onCreateViewHolder, so the wrapped adapter must not use these view types. For example, with
     * both spacers and 3 wrapped items: position 0 gives 1111, position 4 gives 2222, and position
     * 2 gives the wrapped type at 1. Without a header, position 0 goes to wrapped position 0.
     */
    @Override
    public int getItemViewType(final int position) {
        final boolean headerOffsetAdjustNeeded = true == config.hasBouncyHeader;
        final boolean footerOffsetAdjustNeeded = true == config.hasBouncyFooter;
        final int type;

        int localPosition = position;

        if(position == 0) {
            if(headerOffsetAdjustNeeded) {
                type = 1111;
                return type;
            }
        } else if (getItemCount() - 1 == localPosition) {
            if(footerOffsetAdjustNeeded) {
                type = 2222;
                return type;
            }

            localPosition = localPosition - (headerOffsetAdjustNeeded ? 1 : 0);
        } else {
            localPosition = localPosition - (headerOffsetAdjustNeeded ? 1 : 0);
        }

        type = wrappedAdapter.getItemViewType(localPosition);
        return type;
    }

    /**
     * Spacer rows bind nothing. Other positions use the same shift by the header as
     * getItemViewType.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final boolean headerOffsetAdjustNeeded = true == config.hasBouncyHeader;
        final boolean footerOffsetAdjustNeeded = true == config.hasBouncyFooter;

        int localPosition = position;

        if(localPosition == 0) {
            if (headerOffsetAdjustNeeded) {
                return;
            }
        } else if (getItemCount() - 1 == localPosition) {
            if(footerOffsetAdjustNeeded) {
                return;
            }

            localPosition = localPosition - (headerOffsetAdjustNeeded ? 1 : 0);
        } else {
            localPosition = localPosition - (headerOffsetAdjustNeeded ? 1 : 0);
        }

        wrappedAdapter.onBindViewHolder(viewHolder, localPosition);
    }

    /**
     * Each spacer holder wraps the single headerView or footerView built in the constructor.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        switch(viewType) {
            case 1111: {
                return new HeaderViewHolder(headerView);
            }
            case 2222: {
                return new FooterViewHolder(footerView);
            }
            default: {
                RecyclerView.ViewHolder viewHolder = wrappedAdapter.onCreateViewHolder(parent, viewType);
                return viewHolder;
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if(wrappedAdapter != null) {
            wrappedAdapter.onAttachedToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if(wrappedAdapter != null) {
            wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
        }
    }

    /**
     * Wrapped count plus one for each configured spacer, for example 3 items with both spacers
     * gives 5. Without a wrapped adapter it is 0 and no spacers are counted.
     */
    @Override
    public int getItemCount() {
        int c;

        if(wrappedAdapter == null) {
            c = 0;
        } else {
            c = wrappedAdapter.getItemCount();
            c = c + (true == config.hasBouncyHeader ? 1 : 0);
            c = c + (true == config.hasBouncyFooter ? 1 : 0);
        }

        return c;
    }
}
