/*
 * Click handler that empties a search field's text and then refreshes the field.
 */
package app.search;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import app.widget.SearchField;

public final class ClearSearchClickListener implements View.OnClickListener {

    public final Object target;

    public ClearSearchClickListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // target must be a SearchField or the cast throws ClassCastException; refresh runs only
        // when the field has an EditText, after its text is cleared.
        SearchField searchField = ((SearchField) this.target);
        EditText editText = searchField.editText;
        if (editText != null) {
            Editable editable = editText.getText();
            if (editable != null) {
                editable.clear();
            }
            searchField.refresh();
        }
    }

}
