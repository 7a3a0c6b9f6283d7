/*
 * Toggles the check mark of a tapped row and writes the new state into a list at the tapped
 * position, so the list mirrors what the rows show.
 */
package app.channel;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import java.util.ArrayList;
import java.util.List;

public final class CheckableItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    public final List items;
    public final List<Boolean> checkedStates;

    public CheckableItemClickListener(ArrayList arraylist)
    {

        items = arraylist;
        // Both fields refer to the one list passed in, so a write through checkedStates is seen
        // through items.
        checkedStates = arraylist;
    }

    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        AppCompatCheckedTextView appcompatcheckedtextview = (AppCompatCheckedTextView)view;
        if(!appcompatcheckedtextview.isChecked())
        {
            appcompatcheckedtextview.setChecked(true);
            // The list must already hold an entry at position i, because set() does not grow it.
            checkedStates.set(i, Boolean.valueOf(true));
        } else
        {
            appcompatcheckedtextview.setChecked(false);
            checkedStates.set(i, Boolean.valueOf(false));
        }
    }
}
