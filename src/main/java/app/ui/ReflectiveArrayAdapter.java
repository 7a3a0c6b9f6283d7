/*
 * Extends ArrayAdapter so that the item count and the items are read by reflection from its
 * private mObjects list, while holding its private mLock object. Each row's text comes from the
 * item's toString. The fields are looked up once per construction. The list view and the drop-down
 * view share the same steps: find the TextView, cache it in the row's tag, and write the text.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.activity.i_2;
import androidx.datastore.preferences.protobuf.h_2;

import app.analytics.AnalyticsLogger;
import app.util.Constants;
import app.util.ResourceUtils;

import com.daldebex.mobile.android.beeReader.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ReflectiveArrayAdapter<T> extends ArrayAdapter<T>
{
    /**
     * Id of the TextView inside each row layout; 0 means the root of the row layout is itself the
     * TextView.
     */
    public final int resourceId;

    /**
     * Field handles for ArrayAdapter's private item list and lock, found by name in
     * findInternalFields; each stays null if its name is not found.
     */
    public Field objectsField;
    public Field lockField;


    public ReflectiveArrayAdapter (Context context, int resource, int textViewResourceId, ArrayList objects)
    {
        super(context, resource, textViewResourceId, objects);
        this.resourceId = textViewResourceId;

        findInternalFields();
        ResourceUtils.resolveDimension(context.getResources(), R.attr.dialogPreferredPadding, 24, context.getTheme());
    }

    /**
     * Looks up the internal lock and item list of {@link ArrayAdapter} and makes them accessible.
     */
    public final void findInternalFields ()
    {
        Field aField = null;
        // getDeclaredFields returns ArrayAdapter's own fields, private ones included, which a
        // subclass could not reach by name otherwise.
        Field[] fields = ArrayAdapter.class.getDeclaredFields();
        int defaultValue = Constants.DEFAULT_VALUE;

        for (Field field : fields) {
            if (true == (field.getName().equals("mLock"))) {
                aField = field;
                break;
            }
        }
        lockField = aField;
        if (null != lockField) {
            // setAccessible lets get read the private field from outside ArrayAdapter.
            lockField.setAccessible(true);
        }

        aField = null;
        for (Field field : fields) {
            if (true == (field.getName().equals("mObjects"))) {
                aField = field;
                break;
            }
        }
        objectsField = aField;
        if (null != objectsField) {
            objectsField.setAccessible(true);
        }
    }

    @Override
    public int getCount ()
    {
        int size = 0;

        try {
            // The list is read under the same lock object ArrayAdapter uses when changing it, so a
            // change is not seen half done.
            synchronized (lockField.get(this)) {
                size = ((List<T>)objectsField.get(this)).size();
            }
        }
        catch (IllegalAccessException | IllegalArgumentException e) {
            AnalyticsLogger.logError("6FpSGPyBVyPRGPPamjnKR434", "SystemService", AnalyticsLogger.describeException(e), "internal field (mObjects) is not accessible");
            i_2.p(e, h_2.i("q3.g", "error:internal field (mObjects) is not accessible:6FpSGPyBVyPRGPPamjnKR434", "error:"), "q3.g");
        }

        return size;
    }

    @Override
    public T getItem (int position)
    {
        T item = null;

        try {
            synchronized (lockField.get(this)) {
                // Position is not range-checked here, so the list's own get decides what an
                // out-of-range position does.
                item = (((List<T>)objectsField.get(this)).get(position));
            }
        }
        catch (IllegalAccessException | IllegalArgumentException e) {
            AnalyticsLogger.logError("mH97JFTXZYcxMwsqYZEnkV6X", "SystemService", AnalyticsLogger.describeException(e), "internal field (mObjects) is not accessible");
            i_2.p(e, h_2.i("q3.g", "error:internal field (mObjects) is not accessible:mH97JFTXZYcxMwsqYZEnkV6X", "error:"), "q3.g");
        }

        return item;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {
        TextView view;

        if (null == convertView) {
            // A fresh row comes from ArrayAdapter's own inflation; with a nonzero resourceId the
            // inner TextView is looked up once and stored as the row's tag, so recycled rows skip
            // findViewById.
            convertView = super.getView(position, convertView, parent);
            if (0 != this.resourceId) {
                view = (TextView) convertView.findViewById(this.resourceId);
                convertView.setTag(view);
            }
            else {
                view = (TextView) convertView;
            }
        }
        else {
            if (0 != this.resourceId) {
                // A recycled row is expected to carry the TextView tag that was set when the row
                // was created.
                view = (TextView) convertView.getTag();
            }
            else {
                view = (TextView) convertView;
            }
        }

        T item = getItem(position);
        // A null item shows as empty text rather than "null".
        view.setText((null == item) ? "" : item.toString());

        return convertView;
    }

    @Override
    public View getDropDownView (int position, View convertView, ViewGroup parent)
    {
        TextView view;

        if (null == convertView) {
            // Same steps as getView, but the row is built from the drop-down layout, with the same
            // tag caching.
            convertView = super.getDropDownView(position, convertView, parent);
            if (0 != this.resourceId) {
                view = (TextView) convertView.findViewById(this.resourceId);
                convertView.setTag(view);
            }
            else {
                view = (TextView) convertView;
            }
        }
        else {
            if (0 != this.resourceId) {
                view = (TextView) convertView.getTag();
            }
            else {
                view = (TextView) convertView;
            }
        }

        T item = getItem(position);
        view.setText((null == item) ? "" : item.toString());

        return convertView;
    }

    public ReflectiveArrayAdapter (Context context, int resource, List<T> objects)
    {
        super(context, resource, objects);
        // With only a layout resource given, the row root itself is used as the TextView.
        this.resourceId = 0;

        findInternalFields();
        ResourceUtils.resolveDimension(context.getResources(), R.attr.dialogPreferredPadding, 24, context.getTheme());
    }

} // END of ReflectiveArrayAdapter
