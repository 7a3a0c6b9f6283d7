package app.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Byte scanner for IoUtils.detectHtmlCharset: finds a start pattern (such as "<meta ") in the
 * stream and collects the bytes up to and including an end pattern (such as ">") in buffer. Each
 * pattern comes as a lower case and an upper case row; a byte matches either row. The stream is
 * marked on creation, so the caller can reset it after the scan.
 */
public final class HtmlMetaScanner {
    public byte[][] startPatterns;
    public byte[][] endPatterns;
    public boolean[] useAlternates;
    // Holds the current tag; bytes beyond its capacity are dropped.
    public final ByteBuffer buffer = ByteBuffer.allocate(1024);
    public final InputStream input;

    public HtmlMetaScanner(InputStream input) {
        this.input = input;
        input.mark(Integer.MAX_VALUE);
    }

    // out[0] gets the lower case bytes of the pattern, out[1] the upper case bytes.
    public static void fillPatterns(byte[] pattern, byte[][] out) {
        for (int i = 0; i < pattern.length; i++) {
            out[0][i] = (byte) Character.toLowerCase((char) (pattern[i] & 0xff));
            out[1][i] = (byte) Character.toUpperCase((char) (pattern[i] & 0xff));
        }
    }

    private static boolean matches(byte b, byte[] pattern, byte[] alternate, int i) {
        return b == pattern[i] || (null != alternate && b == alternate[i]);
    }

    private void append(byte b) {
        if (buffer.hasRemaining()) {
            buffer.put(b);
        }
    }

    /**
     * Reads up to the end of the next match of the pattern and puts the matched bytes into
     * buffer. Returns the number of bytes read before the match, or -1 at the end of the stream.
     */
    public int seekTo(byte[] pattern, byte[] alternate) throws IOException {
        int matched = 0;
        int count = 0;
        int c;
        while (-1 != (c = input.read())) {
            byte b = (byte) c;
            count++;
            if (!matches(b, pattern, alternate, matched)) {
                matched = 0;
            }
            if (matches(b, pattern, alternate, matched)) {
                matched++;
                if (pattern.length == matched) {
                    for (byte p : pattern) {
                        append(p);
                    }
                    return count - matched;
                }
            }
        }
        return -1;
    }

    // Appends the bytes read to buffer, up to and including the end pattern or the end of the stream.
    public void readUntil(byte[] end, byte[] alternate) throws IOException {
        int matched = 0;
        int c;
        while (-1 != (c = input.read())) {
            byte b = (byte) c;
            append(b);
            if (!matches(b, end, alternate, matched)) {
                matched = 0;
            }
            if (matches(b, end, alternate, matched)) {
                matched++;
                if (end.length == matched) {
                    return;
                }
            }
        }
    }
}
