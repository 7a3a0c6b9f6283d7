package app.channel3;

import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * getTitleView returns title, not subtitle, so code that goes through TitleHolder always works with
 * the title view.
 */
public final class ItemViewHolder implements TitleHolder {
    public LinearLayout root = null;
    public AppCompatTextView subtitle = null;
    public LinearLayout actions = null;
    public AppCompatCheckBox checkBox = null;
    public AppCompatCheckedTextView checkedLabel = null;
    public AppCompatImageView icon = null;
    public AppCompatTextView title = null;

    @Override
    public AppCompatTextView getTitleView() {
        return title;
    }
}
