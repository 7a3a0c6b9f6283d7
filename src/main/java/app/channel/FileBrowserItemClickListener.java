/*
 * Handles taps in the file picker. A readable directory is opened and a file is selected.
 * targetType decides what the positive and negative callbacks store: 1 keeps directories, 2 keeps
 * files, and the other kind sets the callback's file to null.
 */
package app.channel;

import android.view.View;
import android.widget.AdapterView;

import com.daldebex.mobile.android.beeReader.R;

import java.io.File;

import app.channel3.SortableString;

public final class FileBrowserItemClickListener implements android.widget.AdapterView.OnItemClickListener
{

    public final FilePickerDialog browser;

    public FileBrowserItemClickListener(FilePickerDialog tvfilepickerdialog)
    {
        super();
        browser = tvfilepickerdialog;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // Each list item is a SortableString whose value holds the File.
        SortableString element = (SortableString)parent.getItemAtPosition(position);
        File file = (File)element.value;
        // A directory that cannot be read is ignored: the callbacks and the listing stay
        // unchanged.
        if(true == file.isDirectory())
        {
            if(true == file.canRead())
            {
                if(browser.positiveCallback != null)
                {
                    if(1 == browser.targetType)
                        browser.positiveCallback.file = file;
                    else
                        browser.positiveCallback.file = null;
                }
                if(browser.negativeCallback != null)
                {
                    if(1 == browser.targetType)
                        browser.negativeCallback.file = file;
                    else
                        browser.negativeCallback.file = null;
                }
                // The callbacks are updated before navigating, so with targetType 1 the opened
                // directory is already the pending choice.
                browser.loadDirectory(file);
            }
        } else
        {
            // selectFile becomes true only when targetType is 2 and at least one callback exists,
            // so only then does the label change.
            boolean selectFile = false;
            if(browser.positiveCallback != null)
                if(2 == browser.targetType)
                {
                    browser.positiveCallback.file = file;
                    selectFile = true;
                } else
                {
                    browser.positiveCallback.file = null;
                }
            if(browser.negativeCallback != null)
                if(2 == browser.targetType)
                {
                    browser.negativeCallback.file = file;
                    selectFile = true;
                } else
                {
                    browser.negativeCallback.file = null;
                }
            if(true == selectFile && browser.pathTextView != null)
            {
                CharSequence path = browser.getActivity().getText(R.string.label_file);
                // For example, a file notes.txt shows as the label_file text followed by ":
                // notes.txt".
                browser.pathTextView.setText((new StringBuilder()).append(path).append(": ").append(file.getName()).toString());
            }
        }
    }
}
