/*
 * Builds a dialog for picking a channel and an age in days, hours and minutes, and passes the
 * choice to MarkItemsReadConfirmListener from the OK button. onCreateDialog takes the selected
 * channel from the arguments on first creation, or from the saved state after recreation. It loads
 * the channel list from the database into channelList, adds the special entries, and wires two
 * spinners and three number pickers to listener classes that receive this dialog.
 * onSaveInstanceState copies the current picker values and the serialized channel into the bundle,
 * and onDestroy returns the loaded channels to LabelChannelPool.
 */
package app.channel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import app.ui.ReflectiveArrayAdapter;
import app.channel3.ChannelObj;
import app.channel3.SortableString;
import app.database.QuerySpec;
import app.database.SqliteOperations;
import app.database.TransactionManager;
import app.db.tables.ItemTable;
import pool.LabelChannelPool;
import app.util.GzipSerializer;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.AppHelper.AppContextHolder;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user mark the items of a channel older than a chosen age as read.
 */
public class MarkItemsReadDialog extends DialogFragment
{
    /**
     * Required state parameter to restore the serialized label from a bundle.
     */
    public static final String BOUNDED_LABEL_CHANNEL_OBJ_KEY =
        MarkItemsReadDialog.class.getName() + ".mBoundedLabelChannelObj";

    /**
     * The channel the spinner preselects; it travels serialized with GzipSerializer in both the
     * arguments and the saved state.
     */
    public ChannelObj selectedChannel = null;
    /**
     * These are the start values for the pickers and are refreshed from them in
     * onSaveInstanceState; their ranges are 0..31, 0..23 and 0..59.
     */
    public int dayValue = 0;
    public int hourValue = 0;
    public int minuteValue = 0;

    public NumberPicker dayPicker = null;
    public NumberPicker hourPicker = null;
    public NumberPicker minutePicker = null;
    public AppCompatSpinner channelSpinner = null;
    public AppCompatSpinner markAsReadSpinner = null;
    public AppCompatTextView dayLabel = null;
    public AppCompatTextView hourLabel = null;
    public AppCompatTextView minuteLabel = null;

    /**
     * Use for a short time do cache the result of the database query.
     */
    public ArrayList<ChannelObj> channelList = new ArrayList<ChannelObj>(0);

    @Override
    public final void onDestroy()
    {
        // An empty list, such as the initial one, is skipped; only a filled list is handed back to
        // the pool.
        if (null != channelList && channelList.size() > 0)
            LabelChannelPool.releaseList(channelList,
                "xxUcVvwnEgxDTvjXQuEURPAD");

        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // A value is copied only when its picker exists; otherwise the value restored earlier is
        // saved again.
        if (null != this.dayPicker)
            this.dayValue = this.dayPicker.getValue();

        if (null != this.hourPicker)
            this.hourValue = this.hourPicker.getValue();

        if (null != this.minutePicker)
            this.minuteValue = this.minutePicker.getValue();

        // This key must match the one read in the saved-state branch of onCreateDialog. The
        // arguments bundle is read with BOUNDED_LABEL_CHANNEL_OBJ_KEY instead.
        outState.putByteArray("mBoundedLabelChannelObj",
            GzipSerializer.serialize(this.selectedChannel));

        outState.putInt("mDayValue", this.dayValue);
        outState.putInt("mHourValue", this.hourValue);
        outState.putInt("mMinuteValue", this.minuteValue);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Context context = null;
        AlertDialog alertDialog = null;
        View dialogBody = null;

        // On first creation the channel comes from the arguments under
        // BOUNDED_LABEL_CHANNEL_OBJ_KEY; with no arguments selectedChannel stays null and the
        // pickers start at 0.
        if (null == savedInstanceState)
        {
            Bundle bundle = getArguments();

            if (null != bundle)
            {
                byte[] data = bundle.getByteArray(MarkItemsReadDialog.
                    BOUNDED_LABEL_CHANNEL_OBJ_KEY);

                this.selectedChannel = (ChannelObj) GzipSerializer.
                    deserialize(data);
            }
        }
        else
        {
            byte[] data = savedInstanceState.getByteArray("mBoundedLabelChannelObj");

            this.selectedChannel =
                (ChannelObj) GzipSerializer.deserialize(data);

            this.dayValue = savedInstanceState.getInt(
                "mDayValue");

            this.hourValue = savedInstanceState.getInt(
                "mHourValue");

            this.minuteValue = savedInstanceState.getInt(
                "mMinuteValue");
        }

        context = (AppCompatActivity) getActivity();
        // Falls back to the application context when detached; this context builds the dialog and
        // supplies the button texts.
        context = ((null == context)? AppContextHolder.appContext: context);

        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(R.string.markItemsRead_activity_title);

        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        final LayoutInflater inflater = LayoutInflater.from(activity);
        dialogBody = inflater.inflate(R.layout.mark_items_read2, null, false);

        if (null != (this.channelSpinner = (AppCompatSpinner)
            dialogBody.findViewById(R.id.markItemsRead_spinner_channelTitle)))
        {
            // The query's cursor is turned into the ChannelObj list for the spinner by
            // readJoinedItems; a null cursor gives an empty list.
            SQLiteDatabase database = new TransactionManager(1).readDatabase;
            Cursor cursor = SqliteOperations.query(database, new QuerySpec(6, null));
            ArrayList<ChannelObj> channels = null;

            if (null == cursor)
            {
                channels = new ArrayList<ChannelObj>(0);
            }
            else
            {
                try
                {
                    // moveToPosition(0) is false for an empty cursor, so readJoinedItems only runs
                    // when there is at least one row.
                    channels = ((true == cursor.moveToPosition(0))?
                        ItemTable.readJoinedItems(cursor): new ArrayList<ChannelObj>(0));
                }
                finally
                {
                    // Closing in finally releases the cursor even if reading the rows throws.
                    cursor.close();
                }
            }

            // The field now holds this list, which onDestroy hands back to LabelChannelPool.
            this.channelList = channels;

            // addSpecialChannels receives the same list and the all-channels title, so any entries
            // it adds appear in the spinner and in the index lookup below.
            ChannelListHelper.addSpecialChannels(activity, this.channelList,
                activity.getString(R.string.channelObj_title_allChannels));

            final ChannelSpinnerAdapter spinnerAdapter = new
                ChannelSpinnerAdapter(this, activity, this.channelList, activity);

            final LabelSpinnerListener2 spinnerListener = new
                LabelSpinnerListener2(this);

            this.channelSpinner.setAdapter(spinnerAdapter);
            this.channelSpinner.setOnItemSelectedListener(spinnerListener);
        }

        if (null != (this.markAsReadSpinner = (AppCompatSpinner)
            dialogBody.findViewById(R.id.markItemsRead_spinner_markItemAsRead)))
        {
            String[] listEntries = null;
            SortableString listEntry = null;
            String[] tokens = null;
            List<SortableString> listEntryList = new ArrayList<SortableString>();

            listEntries = activity.getResources().getStringArray(
                R.array.markItemsRead_options);

            for (String entry : listEntries)
            {
                // Each options entry must be an integer, a semicolon and a label: a hypothetical
                // "7;Week" becomes Integer 7 labelled Week. An entry without a semicolon throws
                // ArrayIndexOutOfBoundsException at tokens[1], and a non-numeric first part throws
                // NumberFormatException.
                tokens = entry.split("\\;");
                listEntry = new SortableString<Integer>(Integer.valueOf(
                    tokens[0]), tokens[1]);

                listEntryList.add(listEntry);
            }

            ReflectiveArrayAdapter<SortableString> spinnerAdapter = new
                ReflectiveArrayAdapter<SortableString>(activity,
                android.R.layout.simple_spinner_item, listEntryList);

            // The open drop-down uses single-choice rows, while the closed spinner shows the plain
            // item layout.
            spinnerAdapter.setDropDownViewResource(
                android.R.layout.simple_list_item_single_choice);

            SpinnerPresetListener spinnerListener = new
                SpinnerPresetListener(this);

            this.markAsReadSpinner.setAdapter(spinnerAdapter);
            this.markAsReadSpinner.setOnItemSelectedListener(spinnerListener);
        }

        // One listener instance is shared by all three pickers.
        PickerValueChangeListener pickerListener = new
            PickerValueChangeListener(this);

        this.dayLabel = (AppCompatTextView)
            dialogBody.findViewById(R.id.label_day);

        if (null != (this.dayPicker = (NumberPicker)
            dialogBody.findViewById(R.id.markItemsRead_day)))
        {
            // The range is set before the value, so a restored dayValue is applied within 0..31.
            this.dayPicker.setMinValue(0);
            this.dayPicker.setMaxValue(31);
            this.dayPicker.setValue(this.dayValue);
            this.dayPicker.setOnValueChangedListener(pickerListener);
        }

        this.hourLabel = (AppCompatTextView)
            dialogBody.findViewById(R.id.label_hour);

        if (null != (this.hourPicker = (NumberPicker)
            dialogBody.findViewById(R.id.markItemsRead_hour)))
        {
            // As with days, the range 0..23 is set before the restored hour.
            this.hourPicker.setMinValue(0);
            this.hourPicker.setMaxValue(23);
            this.hourPicker.setValue(this.hourValue);
            this.hourPicker.setOnValueChangedListener(pickerListener);
        }

        this.minuteLabel = (AppCompatTextView)
            dialogBody.findViewById(R.id.label_minute);

        if (null != (this.minutePicker = (NumberPicker)
            dialogBody.findViewById(R.id.markItemsRead_minute)))
        {
            // Minutes follow the same pattern, with the range 0..59 set first.
            this.minutePicker.setMinValue(0);
            this.minutePicker.setMaxValue(59);
            this.minutePicker.setValue(this.minuteValue);
            this.minutePicker.setOnValueChangedListener(pickerListener);
        }

        alertDialog.setView(dialogBody);
        final ChannelObj currentLabel = this.selectedChannel;

        if (null != this.channelSpinner)
        {
            // Any index outside 0..size-1, such as a negative not-found result, falls back to 0,
            // the first spinner entry; with 5 channels, both 5 and -1 select position 0.
            int position = ChannelListHelper.indexOfChannel(
                this.channelList, currentLabel);

            position = ((position >= 0 && position < this.channelList.size())?
                position: 0);

            this.channelSpinner.setSelection(position);
        }

        if (null != this.dayLabel)
            this.dayLabel.setText(this.dayLabel.getText());

        if (null != this.hourLabel)
            this.hourLabel.setText(this.hourLabel.getText());

        if (null != this.minuteLabel)
            this.minuteLabel.setText(this.minuteLabel.getText());

        // OK hands this dialog to MarkItemsReadConfirmListener; Cancel has no listener and just
        // closes.
        final DialogInterface.OnClickListener onPositive = new
            MarkItemsReadHelper.MarkItemsReadConfirmListener(this);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
            context.getText(R.string.button_ok), onPositive);

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
            context.getText(R.string.button_cancel), (DialogInterface.OnClickListener) null);

        return alertDialog;
    }
}
