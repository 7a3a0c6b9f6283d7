package app.channel;

import android.view.View;
import android.widget.AdapterView;
import android.widget.NumberPicker;

import app.channel3.SortableString;

public final class SpinnerPresetListener implements android.widget.AdapterView.OnItemSelectedListener
{


    public final MarkItemsReadDialog dialog;

    public SpinnerPresetListener(MarkItemsReadDialog dialog)
    {
        this.dialog = dialog;
    }

    /**
     * The item's key is an Integer preset: 0 zeroes all pickers, and 1, 2 and 3 set 1, 3 and 7
     * days with hours and minutes zeroed. Other values leave the pickers unchanged. Each picker
     * may be null, so each is checked.
     */
    public void onItemSelected(AdapterView adapterview, View view, int i, long l)
    {
        NumberPicker dayPicker = dialog.dayPicker;
        NumberPicker hourPicker = dialog.hourPicker;
        NumberPicker minutePicker = dialog.minutePicker;
        // Throws ClassCastException unless the adapter item is a SortableString whose key is
        // an Integer. NumberPicker.setValue fires no value-change listener, so these presets do not
        // push the spinner to its last entry.
        switch(((Integer)((SortableString)adapterview.getAdapter().getItem(i)).key).intValue())
        {
        default:
            break;

        case 0:
            if(dayPicker != null)
                dayPicker.setValue(0);
            if(hourPicker != null)
                hourPicker.setValue(0);
            if(minutePicker != null)
                minutePicker.setValue(0);
            break;

        case 1:
            if(dayPicker != null)
                dayPicker.setValue(1);
            if(hourPicker != null)
                hourPicker.setValue(0);
            if(minutePicker != null)
                minutePicker.setValue(0);
            break;

        case 2:
            if(dayPicker != null)
                dayPicker.setValue(3);
            if(hourPicker != null)
                hourPicker.setValue(0);
            if(minutePicker != null)
                minutePicker.setValue(0);
            break;

        case 3:
            if(dayPicker != null)
                dayPicker.setValue(7);
            if(hourPicker != null)
                hourPicker.setValue(0);
            if(minutePicker != null)
                minutePicker.setValue(0);
            break;
        }
    }

    public void onNothingSelected(AdapterView adapterview)
    {
    }
}
