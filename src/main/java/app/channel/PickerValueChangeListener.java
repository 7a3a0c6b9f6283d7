/*
 * Any value change on a picker this listener watches moves the mark-as-read dialog's spinner to
 * its last entry. The old and new values are not used.
 */
package app.channel;

import android.widget.NumberPicker;

import androidx.appcompat.widget.AppCompatSpinner;

public final class PickerValueChangeListener implements android.widget.NumberPicker.OnValueChangeListener
{


    public final MarkItemsReadDialog dialog;

    public PickerValueChangeListener(MarkItemsReadDialog dialog)
    {
        this.dialog = dialog;
    }

    public void onValueChange(NumberPicker picker, int oldVal, int newVal)
    {
        AppCompatSpinner markAsReadSpinner = dialog.markAsReadSpinner;
        if(markAsReadSpinner != null)
        {
            int itemCount = markAsReadSpinner.getAdapter().getCount();
            // With 5 entries the target is position 4. With an empty adapter both sides are -1, so
            // nothing is set.
            if(markAsReadSpinner.getSelectedItemPosition() != itemCount - 1)
                markAsReadSpinner.setSelection(itemCount - 1);
        }
    }
}
