/*
 * Callback that receives a ChannelObject result.
 */
package app.pool;

import app.channel3.ChannelObject;

public interface ResultListener<T> {
    public void onResult(ChannelObject result);
}
