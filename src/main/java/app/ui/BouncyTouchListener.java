/*
 * Feeds every touch event the RecyclerView sees to the adapter's gestureHelper and runs
 * BouncyAdapter.settleScroll on finger up or cancel. It takes over the gesture only while the list
 * is dragging or settling and is overscrolled at either end. onTouchEvent marks the gesture as not
 * released while it handles an event.
 */
package app.ui;

import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public final class BouncyTouchListener extends RecyclerView.SimpleOnItemTouchListener {

    public final BouncyAdapter adapter;

    public BouncyTouchListener(final BouncyAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onInterceptTouchEvent(final RecyclerView recyclerView, final MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Restarting the clock here keeps the first velocity sample from including the
                // idle time since the previous scroll.
                adapter.lastScrollTime = SystemClock.elapsedRealtime();
                adapter.layoutDone = false;
                adapter.flingController.resetSprings();
                adapter.settling = false;
                // Stopping the scroll together with resetting the springs halts any bounce still
                // running before the new gesture starts.
                recyclerView.stopScroll();
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                BouncyAdapter.settleScroll(adapter);
                break;
            }
        }

        adapter.released = true;

        adapter.gestureHelper.onTouchEvent(event);

        return adapter.scrolling && (adapter.getFooterOffset() > 0 || adapter.getHeaderOffset() > 0);
    }

    @Override
    public final void onTouchEvent(final RecyclerView recyclerView, final MotionEvent event) {
        adapter.released = false;
        adapter.gestureHelper.onTouchEvent(event);

        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            adapter.released = true;
            BouncyAdapter.settleScroll(adapter);
        }
    }
}
