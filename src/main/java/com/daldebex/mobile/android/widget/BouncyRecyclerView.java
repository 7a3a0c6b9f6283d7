/*
 * Extends RecyclerView so that the adapter a caller sets is wrapped in a BouncyAdapter built from
 * a BouncyConfig, which comes from layout attributes at construction or DEFAULT when they are
 * absent. setAdapter registers a DataObserver on the caller's adapter that forwards range changes
 * to the wrapper, moving positions by one when a header is configured, and the scroll methods
 * apply the same shift. Only LinearLayoutManager is accepted, which scrollNearEdge relies on when
 * it casts the layout manager.
 */
package com.daldebex.mobile.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsLogger;
import com.daldebex.mobile.android.beeReader.R;
import app.ui.BouncyAdapter;

public class BouncyRecyclerView extends RecyclerView {
    /**
     * Read at each call by the scroll methods and the observer, so replacing it changes their
     * header offset; the wrapper receives the instance current at setAdapter time.
     */
    public BouncyConfig bouncyConfig = BouncyConfig.DEFAULT;
    /**
     * The caller's adapter, kept so the observer can be unregistered from it when the adapter
     * changes.
     */
    public RecyclerView.Adapter<?> originalAdapter;
    public BouncyAdapter bouncyAdapter;
    /**
     * One observer instance is reused across adapters, so setAdapter can unregister it from the
     * previous one.
     */
    public final DataObserver dataObserver = new DataObserver();

    public BouncyRecyclerView(Context p_context, AttributeSet p_attributeSet) {
        super(p_context, p_attributeSet);

        // The do-while(false) block lets either null check break out early, leaving bouncyConfig
        // at DEFAULT.
        do {
            if (null == p_context) {
                Log.w("com.daldebex.mobile.android.widget.BouncyRecyclerView", "print:p_context:null;it will be returned");
                break;
            }
            if (null == p_attributeSet) {
                Log.w("com.daldebex.mobile.android.widget.BouncyRecyclerView", "print:p_attributeSet:null;it will be returned");
                break;
            }

            int gapLimit;
            double speedFactor;
            int viewCountEstimateSize;
            int maxAdapterSizeToEstimate;
            int friction;
            int tension;
            boolean hasBouncyHeader;
            boolean hasBouncyFooter;

            // Each literal index below must match the slot of its attribute in
            // R.styleable.BouncyRecyclerView. A missing attribute takes the matching DEFAULT field,
            // not the getter's default argument.
            final TypedArray typedArray = p_context.getTheme().obtainStyledAttributes(p_attributeSet, R.styleable.BouncyRecyclerView, 0, 0);

            if (true == typedArray.hasValue(6)) {
                tension = typedArray.getInteger(6, 0);
            } else {
                tension = BouncyConfig.DEFAULT.tension;
            }

            if (true == typedArray.hasValue(0)) {
                friction = typedArray.getInteger(0, 0);
            } else {
                friction = BouncyConfig.DEFAULT.friction;
            }

            if (true == typedArray.hasValue(1)) {
                gapLimit = typedArray.getInteger(1, 0);
            } else {
                gapLimit = BouncyConfig.DEFAULT.gapLimit;
            }

            // The value is read as an integer and raised to at least 1, so an attribute of 0
            // yields 1.0 and 3 yields 3.0.
            if (true == typedArray.hasValue(5)) {
                speedFactor = typedArray.getInteger(5, 0);
                if (speedFactor < 1.d) {
                    speedFactor = 1.d;
                }
            } else {
                speedFactor = BouncyConfig.DEFAULT.speedFactor;
            }

            if (true == typedArray.hasValue(7)) {
                viewCountEstimateSize = typedArray.getInteger(7, 0);
            } else {
                viewCountEstimateSize = BouncyConfig.DEFAULT.viewCountEstimateSize;
            }

            if (true == typedArray.hasValue(4)) {
                maxAdapterSizeToEstimate = typedArray.getInteger(4, 0);
            } else {
                maxAdapterSizeToEstimate = BouncyConfig.DEFAULT.maxAdapterSizeToEstimate;
            }

            if (true == typedArray.hasValue(3)) {
                hasBouncyHeader = typedArray.getBoolean(3, true);
            } else {
                hasBouncyHeader = BouncyConfig.DEFAULT.hasBouncyHeader;
            }

            if (true == typedArray.hasValue(2)) {
                hasBouncyFooter = typedArray.getBoolean(2, true);
            } else {
                hasBouncyFooter = BouncyConfig.DEFAULT.hasBouncyFooter;
            }

            typedArray.recycle();

            // All eight values are gathered first because the config is immutable and built in one
            // step.
            this.bouncyConfig = new BouncyConfig(gapLimit, speedFactor, viewCountEstimateSize, maxAdapterSizeToEstimate, friction, tension, hasBouncyHeader, hasBouncyFooter);
        } while (false);
    }

    @Override
    public final void scrollToPosition(int p_position) {
        // Positions are shifted past the bouncy header when there is one
        if (true == this.bouncyConfig.hasBouncyHeader) {
            // For example, data position 4 is sent to RecyclerView as 5 when the header is on.
            ++p_position;
        }
        super.scrollToPosition(p_position);
    }

    @Override
    public final void smoothScrollToPosition(int p_position) {
        // Positions are shifted past the bouncy header when there is one
        if (true == this.bouncyConfig.hasBouncyHeader) {
            ++p_position;
        }
        super.smoothScrollToPosition(p_position);
    }

    /**
     * Scrolls toward data position p_position using the count of fully visible children as the
     * window size and the cursor's row count as the data size. With rows 3 to 7 fully visible
     * (childrenToCover 5) and 20 rows: position 10 scrolls straight to 10 since 10 + 5 < 20;
     * position 17 targets 20 - 5 = 15, sent because it is past the first visible position 3;
     * position 19, the last, targets 20 - 5 + 1 = 16 unless 19 is already the last fully visible
     * row.
     */
    public final void scrollNearEdge(Cursor p_cursor, int p_position) {
        do {
            LinearLayoutManager layoutManager = (LinearLayoutManager) super.getLayoutManager();

            // A null manager means none was set; the call logs and returns without scrolling.
            if (null == layoutManager) {
                AnalyticsLogger.logError("ZQTq7fQ8QvDDDJP2NEbTcqvj", "ChannelItemList", "getLayoutManager", "layoutManager:null");
                Log.w("com.daldebex.mobile.android.widget.BouncyRecyclerView", "print:layoutManager:null:ZQTq7fQ8QvDDDJP2NEbTcqvj");
                break;
            }

            int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
            int childrenToCover = lastCompletelyVisibleItemPosition - firstCompletelyVisibleItemPosition + 1;

            int numberOfDataToLoad = p_cursor.getCount();

            int scrollingToPosition;
            if (p_position == numberOfDataToLoad - 1) {
                if (p_position == lastCompletelyVisibleItemPosition) {
                    // The last row is already fully visible, so no scroll is needed.
                    break;
                }

                scrollingToPosition = numberOfDataToLoad - childrenToCover + 1;
            } else {
                if (p_position + childrenToCover < numberOfDataToLoad) {
                    this.smoothScrollToPosition(p_position);
                    break;
                }

                if (childrenToCover < numberOfDataToLoad) {
                    scrollingToPosition = numberOfDataToLoad - childrenToCover;
                    if (scrollingToPosition <= firstCompletelyVisibleItemPosition) {
                        break;
                    }
                } else {
                    // Here childrenToCover is at least the row count, so the target is 0 or
                    // negative; for example 4 rows with 5 visible gives -1.
                    scrollingToPosition = numberOfDataToLoad - childrenToCover;
                    if (scrollingToPosition <= firstCompletelyVisibleItemPosition || scrollingToPosition < p_position) {
                        break;
                    }
                }
            }

            this.smoothScrollToPosition(scrollingToPosition);
        } while (false);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter p_adapter) {
        // Unregistering first stops the previous adapter's changes from reaching the new wrapper.
        if (null != this.originalAdapter) {
            this.originalAdapter.unregisterAdapterDataObserver(this.dataObserver);
        }
        // A null adapter clears both references and passes null to RecyclerView.
        if (null == p_adapter) {
            this.bouncyAdapter = null;
            this.originalAdapter = null;
        } else {
            this.originalAdapter = p_adapter;
            p_adapter.registerAdapterDataObserver(this.dataObserver);
            // The wrapper is built with the current bouncyConfig, and RecyclerView is given the
            // wrapper instead of the caller's adapter.
            this.bouncyAdapter = new BouncyAdapter(super.getContext(), this, p_adapter, this.bouncyConfig);
        }
        super.setAdapter(this.bouncyAdapter);
    }

    public void setBouncyConfig(BouncyConfig p_bouncyConfig) {
        this.bouncyConfig = p_bouncyConfig;
    }

    public BouncyConfig getBouncyConfig() {
        return this.bouncyConfig;
    }

    /**
     * Returns the caller's adapter, not the wrapper that RecyclerView holds.
     */
    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> getOriginalAdapter() {
        return this.originalAdapter;
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        // A null layout also fails this test and throws.
        if (layout instanceof LinearLayoutManager) {
            super.setLayoutManager(layout);
        } else {
            throw new RuntimeException("BouncyRecyclerView must use LinearLayoutManager");
        }
    }

    // Forwards change notifications of the original adapter to the wrapping adapter
    private final class DataObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public final void onItemRangeChanged(int p_positionStart, int p_itemCount) {
            // Only the start is shifted and the count is forwarded unchanged, so data rows 2 to 4
            // become wrapper rows 3 to 5 with a header.
            p_positionStart = (true == bouncyConfig.hasBouncyHeader) ? p_positionStart + 1 : p_positionStart;
            // The two-argument form is forwarded with a null payload.
            bouncyAdapter.notifyItemRangeChanged(p_positionStart, p_itemCount, null);
        }

        @Override
        public final void onItemRangeChanged(int p_positionStart, int p_itemCount, Object p_payload) {
            p_positionStart = (true == bouncyConfig.hasBouncyHeader) ? p_positionStart + 1 : p_positionStart;
            bouncyAdapter.notifyItemRangeChanged(p_positionStart, p_itemCount, p_payload);
        }
    }
}
