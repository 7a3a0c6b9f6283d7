package app.channel3;

import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Keeps the views of one channel list row (layouts, divider image, title text and checkbox) and
 * exposes the text view as the title.
 */
public final class ChannelRowViewHolder implements TitleHolder {
    public LinearLayout row;
    public LinearLayout rowPanel;
    public AppCompatImageView divider;
    public AppCompatTextView text;
    public AppCompatCheckBox checkBox;

    @Override
    public final AppCompatTextView getTitleView() {
        return text;
    }
}
