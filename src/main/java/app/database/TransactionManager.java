/*
 * Serializes write transactions across threads with a process-wide FIFO ticket queue, layered on
 * the DatabaseTransaction connections. beginTransaction takes the next number from mTicketCount,
 * enqueues this instance's ticket and waits until that ticket reaches the head. It then opens the
 * SQLite transaction and records the caller in the static owner. endTransaction must come from the
 * same caller while this ticket is still at the head. It ends the SQLite transaction, removes the
 * ticket and notifies the next head so that waiter can proceed.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicInteger;

import app.analytics.AnalyticsLogger;
import app.channel3.KeyValue;
import app.db.DatabaseHelper;
import app.pool.Poolable;
import app.util.StringUtils;
import app.util.AppConstants;

public final class TransactionManager extends DatabaseTransaction implements Poolable {
  /**
   * Counter driven by the pool hooks below: markInUse resets it to 0, clearState increments it and
   * getLinked decrements it.
   */
  public final AtomicInteger nestingCount = new AtomicInteger(0);
  public String label = "";
  /**
   * Shared by all instances. The head entry belongs to the transaction currently allowed to run,
   * and the rest wait in arrival order.
   */
  public static final ConcurrentLinkedDeque<KeyValue<Thread, Integer>> mTicketQueue = new ConcurrentLinkedDeque();
  /**
   * Source of ticket numbers; getAndIncrement gives each begin a distinct, increasing id.
   */
  public static final AtomicInteger mTicketCount = new AtomicInteger(0);
  /**
   * Caller name of the current holder, or "" when there is none. It is read and written only
   * inside blocks synchronized on one string literal; literals are interned, so every such block
   * shares one monitor.
   */
  public static String owner = "";
  public String caller = "";
  /**
   * This instance's own queue entry, reused across transactions. Waiting and notifying both
   * synchronize on this object, so endTransaction's notifyAll on the head entry wakes the manager
   * waiting on it.
   */
  public final KeyValue<Thread, Integer> ticket = new KeyValue<>(null, null);
  /**
   * Set at the start of beginTransaction and cleared by endTransaction or by some failed begin
   * attempts. A second begin while it is set throws.
   */
  public Integer ticketId = null;
  /**
   * Set only through setId and returned by getId2; beginTransaction and endTransaction never read
   * it.
   */
  public Integer pendingTicketId = null;

  public TransactionManager() {
    openDatabases(3);
  }

  public TransactionManager(SQLiteDatabase readDatabase, SQLiteDatabase writeDatabase) {
    this.readDatabase = readDatabase;
    this.writeDatabase = writeDatabase;
  }

  public TransactionManager(int connectionCode) {
    openDatabases(connectionCode);
  }

  /**
   * Works like openDatabases, but goes through DatabaseHelper.getOrCreateInstance with the given
   * context.
   */
  public TransactionManager(Context context, int connectionCode) {
    if (3 == connectionCode) {
      readDatabase = DatabaseHelper.getOrCreateInstance(context).getReadableDatabase();
      writeDatabase = DatabaseHelper.getOrCreateInstance(context).getWritableDatabase();

    } else if (1 == connectionCode) {
      readDatabase = DatabaseHelper.getOrCreateInstance(context).getReadableDatabase();

    } else if (2 == connectionCode) {
      writeDatabase = DatabaseHelper.getOrCreateInstance(context).getWritableDatabase();
    }
  }

  @Override
  public final Object markInUse() {
    synchronized (this) {
      nestingCount.set(0);
    }
    return this;
  }

  @Override
  public final Object clearState() {
    nestingCount.incrementAndGet();
    return this;
  }

  @Override
  public final Object getLinked() {
    nestingCount.decrementAndGet();
    return this;
  }

  @Override
  public final int getUseCount() {
    return nestingCount.get();
  }

  @Override
  public final String getRecycledBy() {
    return label;
  }

  @Override
  public final Object setRecycledBy(String label) {
    this.label = label;
    return this;
  }

  @Override
  public final String getUsedBy() {
    return caller;
  }

  @Override
  public final Object setUsedBy(String caller) {
    this.caller = caller;
    return this;
  }

  @Override
  public final String getLogTag() {
    return "TransactionManager";
  }

  @Override
  public final Integer getId2() {
    return pendingTicketId;
  }

  @Override
  public final Object setId(Integer ticketId) {
    this.pendingTicketId = ticketId;
    return this;
  }

  @Override
  public final void beginTransaction(String callerName) {
    // A non-null ticketId means this instance has already begun and not ended, which leads to the
    // exception at the end of the method.
    if (this.ticketId == null) {

      // Giving up needs more than 50 rounds or more than 180 s. With 10 s timed-out waits, 180 s
      // is exceeded after the 19th round (190 s), well before 51 rounds; rounds ended by early
      // wake-ups count too.
      final int maxRetries = 50;
      final long timeLimitInSeconds = 180L;
      int retriesCount = 0;

      ticketId = mTicketCount.getAndIncrement();
      ticket.key = Thread.currentThread();
      ticket.value = ticketId;
      mTicketQueue.add(ticket);

      long mainThreadId = ticket.key.getId();
      long startTime = System.currentTimeMillis();

      while (true) {
        ConcurrentLinkedDeque<KeyValue<Thread, Integer>> mTicketQueue = TransactionManager.mTicketQueue;
        KeyValue<Thread, Integer> kv = mTicketQueue.peek();

        // An empty queue means this ticket was already removed, which is handled by the
        // IllegalStateException after the loop.
        if (kv == null) {
          break;
        }

        Thread thread = kv.key;
        // A dead thread at the head is dropped without counting a round, which lets waiters move
        // past a holder that died before calling endTransaction.
        if (!thread.isAlive()) {
          // the ticket holder died without ending its transaction; drop its ticket
          boolean removed = mTicketQueue.remove(kv);

          String message = "remove:cTicketQueue:"
              + String.format(Locale.ENGLISH, "Thread{%d},Ticket{%d}", kv.key.getId(), kv.value)
              + ":" + removed + ", " + mTicketQueue.size();
          HashMap map = AppConstants.SHARED_MAP;
          Log.w("s2.q", message);

          String error = StringUtils.concat(new StringBuilder("thread with ticketId ("),
              kv.value == null ? "null" : Integer.toString(kv.value), ") is dead");

          AnalyticsLogger.logWarn("yTcFWpCp6aNCXQP2WFQ3UqwX", "TransactionManager", "thread", error);
          Log.w("s2.q", "print:" + error + ":yTcFWpCp6aNCXQP2WFQ3UqwX");

          continue;
        }

        // It is this manager's turn when the head carries this ticket number and this thread. With
        // a null writeDatabase only a debug log is written, and the turn is still taken without a
        // SQLite transaction.
        if (true == ticketId.equals(kv.value) && mainThreadId == thread.getId()) {

          if (writeDatabase == null) {
            String message = "found this.mWdb null after " + retriesCount + " tries";
            AnalyticsLogger.logDebug("Y4wmERAH58MWA2ya4avDNnJk", "TransactionManager", "beginTransaction", message);
          } else {
            writeDatabase.beginTransaction();
            String message = "acquired by" + " " + callerName;
            AnalyticsLogger.logDebug("BCfrFM4rt5dj2DLxgqQpKh8Q", "TransactionManager", "beginTransaction", message);
          }
          synchronized ("qw3rh5KPxNawepeSCvfxFnCA") {
            owner = callerName;
          }

          // Slow acquisitions, those needing more than 3 rounds, are logged for diagnosis.
          if (3 < retriesCount) {
            String message = "beginTransaction is successful after " + retriesCount + " tries";
            AnalyticsLogger.logDebug("VwFNfD8A5c3tHnQkQp4TQXch", "TransactionManager", "beginTransaction", message);
          }
          return;
        }

        try {
          synchronized (this.ticket) {
            // Waits up to 10 s for endTransaction's notifyAll; after a timeout the loop simply
            // re-checks the head.
            this.ticket.wait(10000L);
          }

        } catch (InterruptedException ex) {
          // On interrupt, the ticket leaves the queue and ticketId is cleared before the error is
          // rethrown as a RuntimeException, so other waiters are not stuck behind it.
          mTicketQueue.remove(this.ticket);
          ticketId = null;
          long elapsedSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000L);
          String exceptionDescription = AnalyticsLogger.describeException(ex);
          String errorMessage = exceptionDescription + ":asyncTaskThread has been running for " + elapsedSeconds + "s";
          String logMessage = androidx.activity.i_2.i("KRUzfXgeBJgqTFzAPR2tYSHB", "InterruptedException",
              exceptionDescription, errorMessage, "error:", errorMessage, ":KRUzfXgeBJgqTFzAPR2tYSHB");

          HashMap map = AppConstants.SHARED_MAP;
          Log.e("s2.q", androidx.datastore.preferences.protobuf.h_2.i("s2.q", logMessage, "error:")
              .append(AppConstants.formatThrowable(ex)).toString());

          throw new RuntimeException(
              "Be asked (" + callerName + ") to stop at DZMF2ufGwgMu93napPEs6mZF due to " + errorMessage);
        }

        long elapsedSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000L);

        if (maxRetries < ++retriesCount || timeLimitInSeconds < elapsedSeconds) {
          // The limit applies only while some caller holds owner; with owner empty, the loop keeps
          // waiting past it. When the limit applies, the ticket is withdrawn if it is still
          // queued, and ticketId is cleared before throwing.
          if (owner.length() != 0) {
            if (true == mTicketQueue.contains(this.ticket)) {
              String errorMessage = "failed to acquire lock for beginTransaction (" + callerName + ") "
                  + "after" + " " + retriesCount + " "
                  + "retries" + " " + "for "
                  + elapsedSeconds + "s" + " " + "as it is already locked by" + " " + owner
                  + " and found "
                  + mTicketQueue.size() + " " + "pending requests";

              String message = androidx.activity.i_2.i("yMkN4ZAyJZ29fVpwbACsyBjq", "TransactionManager",
                  "beginTransaction", errorMessage, "error:", errorMessage, ":yMkN4ZAyJZ29fVpwbACsyBjq");

              HashMap map = AppConstants.SHARED_MAP;
              Log.e("s2.q", message);

              mTicketQueue.remove(this.ticket);
              ticketId = null;
              throw new RuntimeException(errorMessage + " at yMkN4ZAyJZ29fVpwbACsyBjq");

            } else {
              String errorMessage = "failed to acquire lock for beginTransaction (" + callerName + ") "
                  + "after" + " " + retriesCount + " "
                  + "retries" + " " + "for" + " "
                  + elapsedSeconds + "s" + " " + "as this.mTicketId was accidentally removed";

              String message = androidx.activity.i_2.i("XL3fdxLSnEqS4JdxrztRcZYe", "TransactionManager",
                  "beginTransaction", errorMessage, "error:", errorMessage, ":XL3fdxLSnEqS4JdxrztRcZYe");

              HashMap map = AppConstants.SHARED_MAP;
              Log.e("s2.q", message);

              ticketId = null;
              throw new RuntimeException(errorMessage + " at XL3fdxLSnEqS4JdxrztRcZYe");
            }
          }
        }
      }

      // Reached only when the queue was empty at a check, meaning this ticket had already been
      // removed.
      String message = "thread with ticketId" + " " + "(" + ticketId + ")" + " " + "has been removed from ticketQueue(" + mTicketQueue.size() + ") accidentally";
      String logMessage = androidx.activity.i_2.i("fHcZZbmF4jhLXHs4NPaAA9md", "TransactionManager", "thread",
          message, "print:", message, ":fHcZZbmF4jhLXHs4NPaAA9md");

      HashMap map = AppConstants.SHARED_MAP;
      Log.e("s2.q", logMessage);

      throw new IllegalStateException(message + " at fHcZZbmF4jhLXHs4NPaAA9md");
    }

    String message = "transaction with ticketId" + " " + "(" + this.ticketId + ")" + " " + "is not yet committed";
    String logMessage = androidx.activity.i_2.i("q8YWRC5tFBC2NKgTMNDzzhr8", "TransactionManager", "thread",
        message, "print:", message, ":q8YWRC5tFBC2NKgTMNDzzhr8");

    HashMap map = AppConstants.SHARED_MAP;
    Log.e("s2.q", logMessage);

    throw new IllegalStateException(message + " at q8YWRC5tFBC2NKgTMNDzzhr8");
  }

  @Override
  public final void endTransaction(String callerName) {

    // Takes and clears owner atomically. On each mismatch below, owner is put back so the real
    // holder can still end its transaction.
    String beginCaller = null;
    synchronized ("qw3rh5KPxNawepeSCvfxFnCA") {
      beginCaller = owner;
      owner = "";
    }

    if (beginCaller == null) {
      String message = "beginTransacation's caller" + " " + "(" + "null" + ") "
          + "does not matched with" + " " + "endTransaction's caller" + " ("
          + callerName + ")";

      AnalyticsLogger.logError("8c9WsZQc5B4wSW2Zx24pep2z", "TransactionManager", "endTransaction", message);

      throw new IllegalStateException(message + " at 8c9WsZQc5B4wSW2Zx24pep2z");

    } else if (!beginCaller.equals(callerName)) {
      String message = "beginTransacation's caller" + " " + "(" + beginCaller + ") "
          + "does not matched with" + " " + "endTransaction's caller" + " ("
          + callerName + ")";

      synchronized ("qw3rh5KPxNawepeSCvfxFnCA") {
        owner = beginCaller;
      }

      AnalyticsLogger.logError("Pf4dHrMBm6e34mGFCAnKNkhL", "TransactionManager", "endTransaction", message);

      throw new IllegalStateException(message + " at Pf4dHrMBm6e34mGFCAnKNkhL");
    }

    ConcurrentLinkedDeque<KeyValue<Thread, Integer>> cTicketQueue = mTicketQueue;
    // The head ticket must be this instance's, which makes transactions end in the order they
    // began.
    KeyValue<Thread, Integer> nextTicket = cTicketQueue.peek();
    if (nextTicket == null) {
      String message = "endTransactions should be called after beginTransacation by " + beginCaller;

      AnalyticsLogger.logError("byPLtqKVSscDxVJmEZNZvS2X", "TransactionManager", "endTransaction", message);

      throw new IllegalStateException(message + " at byPLtqKVSscDxVJmEZNZvS2X");

    } else {
      if (!this.ticketId.equals(nextTicket.value) || !this.ticket.value.equals(nextTicket.value)) {
        String message;
        message = "endTransactions"
            + " " + "is called in the wrong order by" + " "
            + "%s(" + "Thread{%d}" + "," + "Ticket{%d}" + ")" + " " + "instead of" + " "
            + "Thread{%d}" + "," + "Ticket{%d}";
        message = String.format(Locale.ENGLISH, message,
            beginCaller, this.ticket.key.getId(), this.ticket.value,
            nextTicket.key.getId(), nextTicket.value);

        synchronized ("qw3rh5KPxNawepeSCvfxFnCA") {
          owner = beginCaller;
        }

        AnalyticsLogger.logError("byPLtqKVSscDxVJmEZNZvS2X", "TransactionManager", "endTransaction", message);

        throw new IllegalStateException(message + " at byPLtqKVSscDxVJmEZNZvS2X");
      }

      if (this.writeDatabase == null) {
        String message = "no DB connection available for" + " " + beginCaller;
        AnalyticsLogger.logError("BcmYDX89skmSkhJEs652k9bc", "TransactionManager", "endTransaction", message);

        throw new IllegalStateException(message + " at BcmYDX89skmSkhJEs652k9bc");

      } else {
        // An IllegalStateException from SQLite is logged as a rollback rather than rethrown. The
        // finally block always releases the ticket, notifies the new head so its wait returns
        // early rather than after up to 10 s, and clears ticketId so this instance can begin
        // again.
        try {
          writeDatabase.endTransaction();

        } catch (IllegalStateException ex) {
          DatabaseTransaction.logIgnoredTransactionError(ex);

          String message = "transaction is rollbacked for caller (" + callerName + ")";

          AnalyticsLogger.logDebug("jczZWuUw34EsUPQJSwrDgXsk", "TransactionManager", "endTransaction", message);

        } finally {
          // release this ticket and wake up the next waiting one
          cTicketQueue.remove(this.ticket);
          nextTicket = cTicketQueue.peek();
          if (nextTicket != null) {
            try {
              synchronized (nextTicket) {
                nextTicket.notifyAll();
              }

            } catch (IllegalMonitorStateException ignored) {

            }
          }

          this.ticketId = null;
        }
      }
    }
  }

  @Override
  public final void setTransactionSuccessful() {
    // Marks the open SQLite transaction to commit at endTransaction; without this call,
    // endTransaction rolls back. Nothing happens without a write connection, and SQLite's
    // IllegalStateException, as when no transaction is open, is logged and ignored.
    try {
      if (writeDatabase != null) {
        writeDatabase.setTransactionSuccessful();
      }

    } catch (IllegalStateException ex) {
      DatabaseTransaction.logIgnoredTransactionError(ex);
    }
  }

  /**
   * Code 3 opens both connections from DatabaseHelper.getInstance, 1 only the readable one and 2
   * only the writable one; other codes leave both fields as they were.
   */
  public final void openDatabases(int connectionCode) {
    if (3 == connectionCode) {
      readDatabase = DatabaseHelper.getInstance().getReadableDatabase();
      writeDatabase = DatabaseHelper.getInstance().getWritableDatabase();

    } else if (1 == connectionCode) {
      readDatabase = DatabaseHelper.getInstance().getReadableDatabase();

    } else if (2 == connectionCode) {
      writeDatabase = DatabaseHelper.getInstance().getWritableDatabase();
    }
  }
}
