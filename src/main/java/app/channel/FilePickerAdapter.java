/*
 * Array adapter for the file picker's list, showing SortableString-wrapped files in the
 * file_picker_list_row layout's text view.
 */
package app.channel;

import androidx.appcompat.app.AppCompatActivity;

import com.daldebex.mobile.android.beeReader.R;

import java.io.File;
import java.util.ArrayList;

import app.channel3.SortableString;
import app.ui.ReflectiveArrayAdapter;

public final class FilePickerAdapter extends ReflectiveArrayAdapter<SortableString<File>>
{

    public FilePickerAdapter(AppCompatActivity activity, ArrayList items)
    {
        super(activity, R.layout.file_picker_list_row, R.id.file_picker_list_item_text, items);
    }
}
