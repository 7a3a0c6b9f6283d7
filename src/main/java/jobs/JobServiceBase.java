package jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Base of the two sync job services. The sync they start reports its end through a Messenger on
 * this handler, with what 3 (boot) or 4 (schedule); the job is then finished without a retry.
 */
public abstract class JobServiceBase extends JobService {

  public final Object lock = new Object();
  public Boolean running = Boolean.FALSE;
  public JobParameters params;

  public final Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      if (3 == msg.what || 4 == msg.what) {
        synchronized (lock) {
          if (true == running) {
            running = Boolean.FALSE;
            jobFinished(params, false);
          }
        }
      }
    }
  };
}
