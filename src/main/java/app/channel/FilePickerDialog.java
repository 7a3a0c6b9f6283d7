/*
 * Shows a file-system browser in an AlertDialog and passes the chosen entry to
 * FileSelectionCallback tasks supplied by the caller. The caller sets the public fields (target
 * type, startup folder, texts, callbacks) before showing. After recreation, onCreateDialog
 * restores them from the bundle and the static holders, builds the list and buttons, then calls
 * loadDirectory, which refills the shared entries list and refreshes the path label and adapter.
 * onResume runs once the dialog exists and installs OK and Cancel handlers. These check the
 * callback's file against the target type, then either show a toast or run the callback and
 * dismiss.
 */
package app.channel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import app.analytics.AnalyticsLogger;
import app.channel3.SortableString;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.AppHelper.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A user interface component that lets the user selection a file,
 * displaying the file system.
 *
 */
public class FilePickerDialog extends DialogFragment
{

    /**
     * The callbacks kept across a saved instance state.
     */
    public static FileSelectionCallback sharedNegativeCallback;

    /**
     * Static holders carry the callbacks across recreation, since a Bundle cannot hold them. They
     * are written in onSaveInstanceState and read back in onCreateDialog. A save by another instance
     * overwrites them.
     */
    public static FileSelectionCallback sharedNeutralCallback;

    public static FileSelectionCallback sharedPositiveCallback;

    /**
     * The list view that displays the content (files) of a folder.
     */
    public ListView listView;

    /**
     * Reference to the text view for displaying the path.
     */
    public AppCompatTextView pathTextView;

    /**
     * The callbacks that receive the selected file or folder.
     */
    public FileSelectionCallback negativeCallback = null;

    /**
     * Run from the neutral button on the main thread; its file is never checked against
     * targetType.
     */
    public FileSelectionCallback neutralCallback = null;

    /**
     * For a folder target, onResume writes startupFolder into its file, so pressing OK without
     * choosing anything accepts that folder; its run method is started on a new thread.
     */
    public FileSelectionCallback positiveCallback = null;

    /**
     * Passed to setTitle as given and kept across recreation under the key mDialogTitle.
     */
    public CharSequence dialogTitle = null;

    /**
     * A null or empty value falls back to the button_cancel string; positiveText falls back to
     * button_ok the same way.
     */
    public CharSequence negativeText = null;

    /**
     * The neutral button is created only when this is non-empty.
     */
    public CharSequence neutralText = null;

    public CharSequence positiveText = null;

    /**
     * The default folder to show when activity is newly started.
     */
    public File startupFolder = null;

    /**
     * The target type defines the dialog type that is shown
     * (1: folder, 2: file).
     */
    public int targetType = -1;

    /**
     * The list adapter for the entries of the current folder.
     */
    public FilePickerAdapter fileAdapter = null;

    /**
     * This same list object is handed to FilePickerAdapter; loadDirectory clears and refills it in
     * place rather than replacing it.
     */
    public final ArrayList<SortableString<File>> entries =
        new ArrayList<SortableString<File>>();

    /**
     * Scratch lists reused across loadDirectory calls: they are cleared only when the folder lists
     * at least one child, then sorted and copied into entries.
     */
    public final ArrayList<SortableString<File>> directories =
        new ArrayList<SortableString<File>>();

    public final ArrayList<SortableString<File>> files =
        new ArrayList<SortableString<File>>();

    @Override
    public final void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Each key written here is read back under the same name in the saved-state branch of
        // onCreateDialog; renaming one side loses that value.
        outState.putInt("mTargetType",
            this.targetType);

        // startupFolder must be non-null here. onCreateDialog falls back to external storage when it
        // is null, so it is set from then on.
        outState.putString("mStartupFolder",
            this.startupFolder.getPath());

        outState.putCharSequence("mDialogTitle",
            this.dialogTitle);

        outState.putCharSequence("mPositiveText",
            this.positiveText);

        outState.putCharSequence("mNegativeText",
            this.negativeText);

        outState.putCharSequence("mNeutralText",
            this.neutralText);

        // Static fields last only as long as the process; onCreateDialog reads these three holders
        // back when it gets a saved bundle.
        FilePickerDialog.sharedPositiveCallback = this.positiveCallback;
        FilePickerDialog.sharedNegativeCallback = this.negativeCallback;
        FilePickerDialog.sharedNeutralCallback = this.neutralCallback;
    }

    /**
     * The button listeners are replaced here rather than in onCreateDialog, because AlertDialog
     * buttons only exist once the dialog is shown. Replacing them also keeps the dialog open when
     * a selection is rejected.
     */
    @Override
    public final void onResume()
    {
        super.onResume();

        //Folder target: preselect the startup folder for both callbacks.
        if (1 == this.targetType)
        {
            // This runs on every resume, so for a folder target any earlier selection in the
            // callbacks is reset to startupFolder each time the fragment comes back.
            if (null != this.positiveCallback)
                this.positiveCallback.file = this.startupFolder;

            if (null != this.negativeCallback)
                this.negativeCallback.file = this.startupFolder;
        }

        View.OnClickListener positiveClickListener = null;
        View.OnClickListener negativeClickListener = null;

        final AlertDialog alertDialog = (AlertDialog) getDialog();
        // When there is no dialog, the method logs and returns before wiring the buttons, so the
        // buttons keep what onCreateDialog gave them.
        if (null == alertDialog)
        {
            AnalyticsLogger.logWarn("CH9vHa5SmduTMCAgr4rXh6su", "Settings", "getDialog",
                "alertDialog:null");

            Log.w("e3.m0", "print:alertDialog:null:CH9vHa5SmduTMCAgr4rXh6su");

            return;
        }

        positiveClickListener = new View.OnClickListener()
            {
                @Override
                public final void onClick(final View v)
                {
                    // errorMessageId -1 means no toast; each branch below sets it to a string id
                    // or back to -1.
                    boolean isFileAccepted = false;
                    FileSelectionCallback callback = null;
                    File selectedFile = null;
                    int errorMessageId = -1;

                    callback = FilePickerDialog.this.positiveCallback;

                    // A missing positive callback makes any confirm fail with an exception; on
                    // recreation, onCreateDialog already throws in that case.
                    if (null == callback)
                    {
                        final String message = "unknown target type (" +
                            FilePickerDialog.this.targetType + ")";

                        AnalyticsLogger.logError("aUSqZtXk3n4zJLTZMDrG9arz",
                            "UnsupportedOperation", "widget", message);

                        throw new UnsupportedOperationException(
                            message + " at aUSqZtXk3n4zJLTZMDrG9arz");
                    }

                    // The callback's file field holds the selection; for folder targets onResume
                    // seeded it with startupFolder.
                    selectedFile = (File)callback.file;

                    //Check either a folder (1) or a file (2) was selected
                    //depending on the target type.
                    if (null == selectedFile)
                    {
                        // This default message stays for a file target; a folder target swaps in
                        // the folder wording, and any other target type with nothing selected
                        // throws instead.
                        errorMessageId = R.string.message_error_fileNotSelected;

                        if (1 == FilePickerDialog.this.targetType)
                        {
                            errorMessageId = R.string.message_error_folderNotSelected;
                        }
                        else if (2 == FilePickerDialog.this.targetType)
                        {
                            //NOTE: The error message from above is suitable.
                        }
                        else
                        {
                            final String message = "unknown target type (" +
                                FilePickerDialog.this.targetType + ")";

                            AnalyticsLogger.logError("ZaQUhFLceM6ay7AS7DXE3a8B",
                                "UnsupportedOperation", "widget", message);

                            throw new UnsupportedOperationException(
                                message + " at ZaQUhFLceM6ay7AS7DXE3a8B");
                        }
                    }
                    else
                    {
                        errorMessageId = R.string.message_error_fileNotSelected;

                        if (1 == FilePickerDialog.this.targetType)
                        {
                            // Example: with target 1, a file pointing at a directory gives
                            // isFileAccepted true and errorMessageId -1; a plain file gives false
                            // and the folderNotSelected toast, and the dialog stays open.
                            isFileAccepted = selectedFile.isDirectory();
                            errorMessageId = ((true == isFileAccepted)?
                                -1: R.string.message_error_folderNotSelected);
                        }
                        else if (2 == FilePickerDialog.this.targetType)
                        {
                            // isDirectory is also false for a path that does not exist, so target
                            // 2 accepts such a path as a file.
                            isFileAccepted = (false == selectedFile.isDirectory());
                            errorMessageId = ((true == isFileAccepted)? -1:
                                R.string.message_error_fileNotSelected);
                        }
                        else
                        {
                            //Any other target type accepts the selection.
                            isFileAccepted = true;
                            errorMessageId = -1;
                        }

                        if (true == isFileAccepted)
                        {
                            // The callback runs on a fresh background thread and dismiss follows
                            // at once without waiting for it, so run must not touch views, which
                            // Android allows only on the main thread.
                            new Thread(callback).start();

                            //Dismiss the dialog immediately.
                            alertDialog.dismiss();
                        }
                    }

                    if (-1 != errorMessageId)
                    {
                        // A Toast needs a Context; if the fragment is detached, getActivity is
                        // null and the application context is used for both the toast and the
                        // message text.
                        Toast.makeText(
                            ((null == FilePickerDialog.this.getActivity())? AppContextHolder.
                             appContext: FilePickerDialog.this.getActivity()),
                            ((null == FilePickerDialog.this.getActivity())? AppContextHolder.
                             appContext: FilePickerDialog.this.getActivity()).getText(
                                errorMessageId),
                            Toast.LENGTH_LONG).show();
                    }
                }
            };

        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).
            setOnClickListener(positiveClickListener);

        //Get the button for cancelling the dialog.
        negativeClickListener = new View.OnClickListener()
            {
                @Override
                public final void onClick(final View v)
                {
                    FileSelectionCallback callback = null;
                    boolean isFileAccepted = false;
                    File selectedFile = null;
                    int errorMessageId = -1;

                    // With no negative callback, Cancel only dismisses; errorMessageId stays -1,
                    // so no toast appears.
                    if (null != FilePickerDialog.this.negativeCallback)
                    {
                        callback = FilePickerDialog.this.negativeCallback;

                        // The same target-type rules as for OK apply here, so Cancel with a
                        // negative callback can be refused with a toast.
                        selectedFile = (File)callback.file;
                        errorMessageId = R.string.message_error_fileNotSelected;

                        if (null == selectedFile)
                        {
                            if (1 == FilePickerDialog.this.targetType)
                            {
                                errorMessageId = R.string.message_error_folderNotSelected;
                            }
                            else if (2 == FilePickerDialog.this.targetType)
                            {
                                //NOTE: The error message is correct.
                            }
                            else
                            {
                                final String message = "unknown target type (" +
                                    FilePickerDialog.this.targetType + ")";

                                AnalyticsLogger.logError("sYVgJCpAGS7pXwVnTdSxRA3S",
                                    "UnsupportedOperation", "widget", message);

                                throw new UnsupportedOperationException(
                                    message + " at sYVgJCpAGS7pXwVnTdSxRA3S");
                            }
                        }
                        else
                        {
                            errorMessageId = R.string.message_error_fileNotSelected;

                            if (1 == FilePickerDialog.this.targetType)
                            {
                                isFileAccepted = selectedFile.isDirectory();
                                errorMessageId = ((true == isFileAccepted)? -1:
                                    R.string.message_error_folderNotSelected);
                            }
                            else if (2 == FilePickerDialog.this.targetType)
                            {
                                isFileAccepted = (false == selectedFile.isDirectory());
                                errorMessageId = ((true == isFileAccepted)? -1:
                                    R.string.message_error_fileNotSelected);
                            }
                            else
                            {
                                //Any other target type accepts the selection.
                                isFileAccepted = true;
                                errorMessageId = -1;
                            }

                            if (true == isFileAccepted)
                            {
                                // Unlike the OK path, run executes synchronously on the main
                                // thread and finishes before the dialog is dismissed.
                                callback.run();

                                //Dismiss the dialog immediately.
                                alertDialog.dismiss();
                            }
                        }
                    }
                    else
                    {
                        //Dismiss the dialog immediately.
                        alertDialog.dismiss();
                    }

                    if (-1 != errorMessageId)
                    {
                        Toast.makeText(
                            ((null == FilePickerDialog.this.getActivity())? AppContextHolder.
                             appContext: FilePickerDialog.this.getActivity()),
                            ((null == FilePickerDialog.this.getActivity())? AppContextHolder.
                             appContext: FilePickerDialog.this.getActivity()).getText(
                                errorMessageId),
                            Toast.LENGTH_LONG).show();
                    }
                }
            };

        // Only OK and Cancel are replaced; the neutral button keeps the DialogInterface listener
        // set in onCreateDialog.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).
            setOnClickListener(negativeClickListener);
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedState)
    {
        View dialogBody = null;
        Resources resources = null;
        AlertDialog alertDialog = null;

        // A non-null bundle means the framework recreated the fragment, so the fields the caller
        // set before the first show are restored from the bundle and the static holders.
        if (null != savedState)
        {
            this.targetType = savedState.getInt(
                "mTargetType");

            String str = savedState.getString(
                "mStartupFolder");

            // A missing path leaves startupFolder null, and the external-storage fallback below
            // then fills it.
            if (null == str)
                this.startupFolder = null;
            else
                this.startupFolder = new File(str);

            this.dialogTitle = savedState.getCharSequence(
                "mDialogTitle");

            this.positiveText = savedState.getCharSequence(
                "mPositiveText");

            this.negativeText = savedState.getCharSequence(
                "mNegativeText");

            this.neutralText = savedState.getCharSequence(
                "mNeutralText");

            this.positiveCallback = FilePickerDialog.sharedPositiveCallback;
            this.negativeCallback = FilePickerDialog.sharedNegativeCallback;
            this.neutralCallback = FilePickerDialog.sharedNeutralCallback;

            if (null == this.positiveCallback)
            {
                AnalyticsLogger.logError("YXMW5ex9by6J9U92e6DB8njY", "IllegalState",
                    "filePickerDialogFragment2", "positiveCallback:null");

                throw new IllegalStateException("positiveCallback:null at " +
                    "YXMW5ex9by6J9U92e6DB8njY");
            }
        }

        // Without an activity no body is inflated: listView, pathTextView and fileAdapter stay
        // null, the dialog has no content view, and loadDirectory still fills entries but updates
        // nothing on screen.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();

        if (null != activity)
        {
            //Prepare interactive items
            final LayoutInflater inflater = activity.getLayoutInflater();
            dialogBody = inflater.inflate(R.layout.file_picker, null);

            this.pathTextView =
                (AppCompatTextView) dialogBody.findViewById(R.id.tvPath);

            // The adapter and the item click listener are attached only if the layout contains the
            // list view.
            if (null != (this.listView = (ListView)
                dialogBody.findViewById(R.id.lvPathFileList)))
            {
                // The adapter receives the entries list itself, the one that loadDirectory
                // refills.
                this.fileAdapter = new FilePickerAdapter(activity, this.entries);

                this.listView.setAdapter(this.fileAdapter);
                this.listView.setOnItemClickListener(new FileBrowserItemClickListener(this));
            }
        }
        else
        {
            AnalyticsLogger.logWarn("PQpu4pvcWFnT2dFf3nXKYSd6", "Settings", "getActivity",
                "hostActivity:null");

            Log.w("e3.m0", "print:hostActivity:null:PQpu4pvcWFnT2dFf3nXKYSd6");
        }

        // Resources and the dialog builder use the activity when it is attached, and the
        // application context otherwise.
        resources = ((null == getActivity())? AppContextHolder.
            appContext: getActivity()).getResources();

        alertDialog = new AlertDialog.Builder(
            ((null == getActivity())? AppContextHolder.
            appContext: getActivity())).create();

        // Sets title and view
        alertDialog.setTitle(this.dialogTitle);
        alertDialog.setView(dialogBody);
        // TextUtils.isEmpty treats null and "" alike, so either one gives the default OK label;
        // the same holds for Cancel below.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
            ((true == TextUtils.isEmpty(this.positiveText))?
                resources.getText(R.string.button_ok): this.positiveText),
            (DialogInterface.OnClickListener) null);

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
            ((true == TextUtils.isEmpty(this.negativeText))?
                resources.getText(R.string.button_cancel): this.negativeText),
            (DialogInterface.OnClickListener) null);

        if (false == TextUtils.isEmpty(this.neutralText))
        {
            // This handler runs neutralCallback directly, skips any target-type check, and does
            // nothing when the callback is null.
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, this.neutralText,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which)
                    {
                        if (null != FilePickerDialog.this.neutralCallback)
                            FilePickerDialog.this.neutralCallback.run();
                    }
                });
        }

        // The folder set here is used for the first listing and, for folder targets, as the
        // preselected file in onResume.
        if (null == this.startupFolder)
            this.startupFolder = Environment.getExternalStorageDirectory();

        // The list is loaded before the dialog is returned, so it already holds its entries when
        // first shown.
        this.loadDirectory(this.startupFolder);
        return alertDialog;
    }

    /**
     * Refresh the contents at the path.
     *
     * @param path The directory to load the content from.
     */
    public final void loadDirectory(File path)
    {
        // A scratch count, used first for the size of the listing and then for each sublist.
        int length = -1;

        //Clear the entries from the previous screen
        this.entries.clear();

        // Every folder except the root "/" gets a "../" entry first, pointing at its parent; for
        // example /sdcard/Download gets ../ for /sdcard.
        if (false == "/".equals(path.getPath()))
            this.entries.add(new SortableString(path.getParentFile(), "../"));

        //Build the file and directory lists for the new screen
        File[] fileList = path.listFiles();
        // File.listFiles returns null when the path is not a directory or an I/O error occurs;
        // then only the ../ entry, if any, is shown.
        if (null != fileList)
        {
            length = fileList.length;

            // For an empty folder the scratch lists are not cleared, but they are not added to
            // entries either, so nothing stale is shown.
            if (0 < length)
            {
                this.directories.clear();
                this.files.clear();

                for (File file : fileList)
                {
                    // Hidden and unreadable children are left out of both lists.
                    if (true == file.isHidden())
                        continue;
                    else if (false == file.canRead())
                        continue;

                    // Folders are labelled with a trailing slash, e.g. Music/, and files with
                    // their bare name.
                    if (true == file.isDirectory())
                        this.directories.add(new SortableString(file, file.getName() + "/"));
                    else
                        this.files.add(new SortableString(file, file.getName()));
                }

                length = this.directories.size();
                if (0 < length)
                {
                    // Each group is sorted on its own in SortableString's natural order, so all
                    // folders come before all files whatever their names.
                    Collections.sort(this.directories);
                    this.entries.addAll(this.directories);
                }

                length = this.files.size();
                if (0 < length)
                {
                    Collections.sort(this.files);
                    this.entries.addAll(this.files);
                }
            }
        }

        // Shows the folder label, a colon and the full path; this is skipped when no body was
        // inflated.
        if (null != this.pathTextView)
        {
            String folderLabel = ((null == this.getActivity())? AppContextHolder.appContext: this.getActivity()).
                getString(R.string.label_folder);

            this.pathTextView.setText(folderLabel + ": " + path);
        }

        // Without an adapter (no activity or no list view), the refilled entries are never
        // displayed.
        if (null != this.fileAdapter)
            this.fileAdapter.notifyDataSetChanged();
    }
}
