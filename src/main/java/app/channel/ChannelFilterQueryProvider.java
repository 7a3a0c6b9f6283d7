/*
 * Supplies cursors for filtering the publisher list. Each query looks up the table and columns
 * stored under the fragment's selected language and runs a name search with the typed constraint.
 */
package app.channel;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

import app.channel2.RecordQueries;
import app.channel3.Result;

public final class ChannelFilterQueryProvider implements FilterQueryProvider
{

    public final PublisherFragment fragment;

    public ChannelFilterQueryProvider(PublisherFragment tvfragment)
    {
        super();
        fragment = tvfragment;
    }

    public Cursor runQuery(CharSequence constraint)
    {
        Object tablesAndCols[] = (Object[])fragment.languages.get(fragment.selectedLanguage).key;
        String table = (String)tablesAndCols[0];
        String cols[] = (String[])tablesAndCols[1];
        Result result = RecordQueries.queryNamedNodes(table, constraint.toString(), cols);
        // An enabled result carries an array whose second element is the cursor; a disabled result
        // gives null.
        return (Cursor)(true == result.enabled ? ((Object[])result.value)[1] : null);
    }

}
