package app.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory of ExecutorUtils.createExecutor: threads are named after the executor's tag and
 * numbered ("ImageLoader #1"), and get the given Java thread priority (1 to 10).
 */
public final class NamedThreadFactory implements ThreadFactory {
    private final String tag;
    private final int priority;
    private final AtomicInteger count = new AtomicInteger(1);

    public NamedThreadFactory(String tag, int priority) {
        this.tag = tag;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, tag + " #" + count.getAndIncrement());
        thread.setPriority(priority);
        return thread;
    }
}
