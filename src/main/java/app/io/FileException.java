package app.io;

import java.io.IOException;

/**
 * Raised by the IoUtils file helpers when the file system refuses a change (mkdirs, createNewFile
 * or delete returning false); each helper catches it and reports false.
 */
public class FileException extends IOException {
    public FileException(String message) {
        super(message);
    }
}
