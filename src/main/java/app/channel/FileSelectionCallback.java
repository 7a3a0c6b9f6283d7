package app.channel;

import java.io.File;

/**
 * A task that is run with the file selected in the file picker.
 */
public abstract class FileSelectionCallback implements Runnable
{
    /**
     * The selected file; null indicates a not selected state.
     */
    public File file;
}
