/*
 * Draws each channel as a multiple-choice checked row, taking its label from channels and its
 * check mark from checkedStates at the same position. The text colour is resolved once in the
 * constructor and applied only when a row view is first created.
 */
package app.channel;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;

import app.channel3.LabelRecord;
import app.ui.ReflectiveArrayAdapter;
import app.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public final class CheckableChannelAdapter extends ReflectiveArrayAdapter<LabelRecord> {

    public final List checkedStatesRaw;
    public final List channelsRaw;
    public final List<Boolean> checkedStates;
    public final List<LabelRecord> channels;

    /**
     * Slot 0 is a ColorStateList or null; slot 1 is the int colour used when slot 0 is null.
     */
    public final Object[] textColors;

    public CheckableChannelAdapter(@NonNull final MainActivity2 activity, ArrayList<LabelRecord> items, ArrayList<Boolean> checkedStates, ArrayList<LabelRecord> channels) {
        super(activity, android.R.layout.simple_list_item_multiple_choice, items);
        this.checkedStatesRaw = checkedStates;
        this.channelsRaw      = channels;
        this.checkedStates = checkedStates;
        this.channels      = channels;

        Context context = getContext();
        textColors = ResourceUtils.resolveColorOrDrawable(context.getResources(), context.getTheme(), R.attr.myTextColorPrimary, R.color.material_black, new TypedValue());
    }

    @NonNull
    @Override
    public final View getView(int position, View itemView, @NonNull ViewGroup parent) {
        if (null == itemView) {
            // The view inflated from simple_list_item_multiple_choice must be an
            // AppCompatCheckedTextView for this cast to succeed.
            AppCompatCheckedTextView ctv = (AppCompatCheckedTextView) super.getView(position, itemView, parent);
            if (null == textColors[0]) {
                ctv.setTextColor((int)textColors[1]);
            } else {
                ctv.setTextColor((ColorStateList) textColors[0]);
            }
            itemView = ctv;
        }

        // Recycled views skip the colour step and keep the colour set when they were created. Text
        // and check state are set on every call, so a reused row never shows another position's
        // state.
        AppCompatCheckedTextView checkedTextView = (AppCompatCheckedTextView) itemView;
        checkedTextView.setText(channels.get(position).displayName);
        // A null entry in checkedStates throws when it is unboxed here.
        checkedTextView.setChecked(checkedStates.get(position));

        return itemView;
    }
}
