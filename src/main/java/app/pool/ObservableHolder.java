/*
 * Holds a value published to registered observers. postNotification stores a pending value and
 * extra data, then either dispatches at once (action 1) or leaves it for a later dispatch call
 * (action 2). dispatch notifies a snapshot of the observers, runs onReset, then promotes the
 * pending value to the current one. The observer list and the value fields are guarded by separate
 * locks.
 */
package app.pool;

import app.analytics.AnalyticsLogger;

import java.util.ArrayList;
import java.util.Map;

public class ObservableHolder<T> {
    public final Object lock = new Object();
    /**
     * Guarded by its own monitor rather than lock, so adding or removing observers does not wait
     * for a dispatch in progress.
     */
    public final ArrayList<ValueObserver<T>> observers = new ArrayList<ValueObserver<T>>();
    public T value = null;
    public T pendingValue = null;
    public Object extra = null;
    public int action = 0;
    /**
     * True from postNotification until the next dispatch finishes.
     */
    public boolean hasValue = false;

    public final void addObserver(ValueObserver<T> observer) {
        synchronized (observers) {
            // An observer that is already registered is not added a second time.
            boolean result = observers.indexOf(observer) < 0;
            if (result) observers.add(observer);
        }
    }

    public final void dispatch() {
        ArrayList<ValueObserver<T>> observerList;

        synchronized (this.observers) {
            // The copy means observers added or removed during notification neither affect this
            // pass nor break the iteration.
            observerList = new ArrayList<ValueObserver<T>>(observers);
        }

        synchronized (lock) {
            try {
                for (ValueObserver<T> singleObserver : observerList) {
                    singleObserver.onNotify(this.pendingValue, this.extra);
                }
            } finally {
                // Running in finally clears the pending state even when an observer throws, and
                // that exception still propagates. If onReset itself throws, the promotion below
                // is skipped.
                onReset();

                this.value = this.pendingValue;
                action = 0;
                hasValue = false;
            }
        }
    }

    public final T getValue() {
        synchronized (lock) {
            return value;
        }
    }

    public final boolean isDone() {
        synchronized (lock) {
            return hasValue;
        }
    }

    public void onReset() {
        // The base version throws NullPointerException, so dispatch only completes in subclasses
        // that override this method.
        throw null;
    }

    public final void postNotification(Object value, int action, Map<?, ?> extra) {
        synchronized (lock) {
            pendingValue = (T) value;
            this.extra = extra;
            this.action = action;
            hasValue = true;

            // Action 2 leaves hasValue true until dispatch is called. Action 0 throws
            // IllegalStateException and any other value throws UnsupportedOperationException,
            // after the fields above were already overwritten.
            if (1 == action) {
                dispatch();
            } else if (2 != action) {
                if (action == 0) {
                    String msg = "unexpected notify action (".concat(Integer.toString(action)).concat(")");
                    AnalyticsLogger.logError("TpY4P3xMh8xXMVNrcza7eVhx", "IllegalState", "observableHolder", msg);
                    throw new IllegalStateException(msg.concat(" at TpY4P3xMh8xXMVNrcza7eVhx"));
                }

                String msg = "unknown notify action (".concat(Integer.toString(action)).concat(")");
                AnalyticsLogger.logError("UM9Q8GdTpG5qEjPBw5aSXusQ", "UnsupportedOperation", "observableHolder", msg);
                throw new UnsupportedOperationException(msg.concat(" at UM9Q8GdTpG5qEjPBw5aSXusQ"));
            }
        }
    }

    public final void removeObserver(ValueObserver<T> observer) {
        synchronized (observers) {
            int result = observers.indexOf(observer);
            if (result >= 0) observers.remove(result);
        }
    }
}
