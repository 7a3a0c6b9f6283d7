package app.io;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A buffer of item ids (and, for the sync task's omitted items, strings) written once and read
 * back in the same order: begin, append..., finish, then readNext... and close. While it is open
 * for writing, finished is FALSE; background tasks that report through addProcessedItem stop
 * adding once it is finished or closed. Every member is synchronized, because cache tasks append
 * from several threads.
 */
public final class IdBuffer {
    /**
     * null before begin, FALSE while values may be appended, TRUE after finish or close.
     */
    public Boolean finished = null;
    private final ArrayList<Object> values = new ArrayList<>();
    private int readPosition = 0;

    public synchronized void begin() {
        values.clear();
        readPosition = 0;
        finished = Boolean.FALSE;
    }

    public synchronized void append(long id) {
        values.add(id);
    }

    public synchronized void append(String value) {
        values.add(value);
    }

    // A task listener call: the id is recorded only while the buffer is still being written.
    public synchronized void addProcessedItem(Long id) {
        if (Boolean.FALSE.equals(finished)) {
            values.add(id.longValue());
        }
    }

    // Ends writing; reading starts again from the first value.
    public synchronized void finish() {
        finished = Boolean.TRUE;
        readPosition = 0;
    }

    public synchronized long readNext() throws IOException {
        if (readPosition >= values.size()) {
            throw new EOFException("no more ids");
        }
        Object value = values.get(readPosition++);
        if (!(value instanceof Long)) {
            throw new IOException("not an id: " + value);
        }
        return (Long) value;
    }

    public synchronized String readNextString() throws IOException {
        if (readPosition >= values.size()) {
            throw new EOFException("no more values");
        }
        Object value = values.get(readPosition++);
        if (null != value && !(value instanceof String)) {
            throw new IOException("not a string: " + value);
        }
        return (String) value;
    }

    public synchronized void close() {
        finished = Boolean.TRUE;
        values.clear();
        readPosition = 0;
    }
}
