/*
 * Creates thread pools sized from the CPU count and waits for their shutdown.
 * awaitExecutorShutdown stops new tasks, then waits in five-second rounds until the pool ends, a
 * shared job state asks for cancellation, progress stalls too long, or the thread is interrupted.
 * The last three cases force-stop the pool with shutdownNow.
 */
package app.sync;

import android.os.AsyncTask;
import android.util.Log;

import androidx.activity.i_2;
import androidx.datastore.preferences.protobuf.h_2;

import app.analytics.AnalyticsLogger;
import app.concurrent.NamedThreadFactory;
import app.util.AppConstants;
import com.daldebex.mobile.android.beeReader.AppHelper;

import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Utility methods for Executors management
 */
public final class ExecutorUtils {

    public static void awaitExecutorShutdown(ThreadPoolExecutor executor, String tag) {
        executor.shutdown();
        boolean terminated = false;
        long taskCount, completedTaskCount = 0;
        int delays = 0;
        while (!terminated) {
            // Only the RSS synchronization tags poll ServiceState, and only the web-resource
            // caching tags poll ConnectionState. When advanceState() returns true, the pool is
            // force-stopped. Other tags are never cancelled this way.
            if ("com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssWorker".equals(tag) || "SynchronizeRssForegroundService2".equals(tag)) {
                if (AppHelper.ServiceState.advanceState()) {
                    //noinspection ResultOfMethodCallIgnored
                    executor.shutdownNow();
                    Log.w("g3.a", "print:p_executor:aborted manually");
                    terminated = true;
                    break;
                }
            } else if ("com.daldebex.mobile.android.beeReader.ui.service.CacheWebResourcesWorker".equals(tag) || "CacheWebResourcesForegroundService".equals(tag)) {
                if (AppHelper.ConnectionState.advanceState()) {
                    //noinspection ResultOfMethodCallIgnored
                    executor.shutdownNow();
                    Log.w("g3.a", "print:p_executor:aborted manually");
                    terminated = true;
                    break;
                }
            }
            try {
                terminated = executor.awaitTermination(5, TimeUnit.SECONDS);
                if (!terminated) {
                    taskCount = executor.getCompletedTaskCount();
                    // taskCount holds the completed count. A round is a stall when it matches the
                    // saved count, which starts at 0, so a first round with nothing finished
                    // already counts as one.
                    if (completedTaskCount == taskCount) {
                        // No progress since the last wait
                        if (delays++ > 25) {
                            String message = String.format(Locale.ENGLISH, "completed abnormally with %d/%d/%d for " + tag,
                                    executor.getActiveCount(), taskCount, executor.getTaskCount());
                            AnalyticsLogger.logWarn("rQxdNcH9Bdebkv3vP8X9bAJC", "WebResource", "join", message);
                            Log.w("g3.a", "print:" + message + ":rQxdNcH9Bdebkv3vP8X9bAJC");
                            executor.shutdownNow();
                            break;
                        }
                    } else {
                        completedTaskCount = taskCount;
                        delays = 0;
                    }
                }
            } catch (InterruptedException consumed) {
                // Restores the interrupt flag that the exception cleared, so callers still see the
                // interruption.
                Thread.currentThread().interrupt();
                String message = AnalyticsLogger.describeException(consumed);
                String details = String.format(Locale.ENGLISH, "completed abnormally with %d/%d/%d for " + tag,
                        executor.getActiveCount(), executor.getCompletedTaskCount(), executor.getTaskCount());
                String trace = i_2.i("ah2PdqQnbbgrNJ596Lx7u7nt", "InterruptedException", message, details,
                        "error:", details, ":ah2PdqQnbbgrNJ596Lx7u7nt");
                Log.e("g3.a", h_2.i("g3.a", trace, "error:").append(AppConstants.formatThrowable(consumed)).toString());
                //noinspection ResultOfMethodCallIgnored
                executor.shutdownNow();
                break;
            }
        }
    }

    public static ThreadPoolExecutor createExecutor(String tag, int priority, boolean allowCoreThreadTimeOut) {
        ThreadPoolExecutor executorPattern = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Core size is a third of the processors, rounded, and at least 1. For example, 8
        // processors give round(2.67) = 3, while 1 gives round(0.33) = 0, raised to 1.
        int cores = Math.max(1, Math.round((float) Runtime.getRuntime().availableProcessors() / 3));
        int maxCores = executorPattern.getMaximumPoolSize();

        // With an unbounded queue, tasks beyond the core threads wait in the queue rather than
        // starting threads up to the copied maximum.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(cores, maxCores, executorPattern.getKeepAliveTime(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(tag, priority));
        executor.allowCoreThreadTimeOut(allowCoreThreadTimeOut);
        return executor;
    }

}
