package storage;

import java.io.EOFException;
import java.io.IOException;

/**
 * A buffer of item ids: filled between begin and finish, then read back in the order written with
 * readNext. As a task listener it records the ids of the items a task has processed while it is
 * not finished; close finishes it and drops the ids.
 */
public final class IdBuffer {

    public volatile Boolean finished = Boolean.FALSE;
    private long[] ids = new long[64];
    private int count = 0;
    private int position = 0;

    public synchronized void begin() {
        count = 0;
        position = 0;
        finished = Boolean.FALSE;
    }

    public synchronized void append(long id) {
        if (count == ids.length) {
            long[] grown = new long[count * 2];
            System.arraycopy(ids, 0, grown, 0, count);
            ids = grown;
        }
        ids[count++] = id;
    }

    public void addProcessedItem(Long id) {
        append(id.longValue());
    }

    public synchronized void finish() {
        finished = Boolean.TRUE;
    }

    // Reading past the last id throws EOFException.
    public synchronized long readNext() throws IOException {
        if (position >= count) {
            throw new EOFException("no more ids (" + count + " read)");
        }
        return ids[position++];
    }

    public synchronized void close() {
        finished = Boolean.TRUE;
        count = 0;
        position = 0;
    }
}
