/*
 * Callback given the pending value and extra data on dispatch.
 */
package app.pool;

public interface ValueObserver<T> {
    public void onNotify(T value, Object extra);
}
