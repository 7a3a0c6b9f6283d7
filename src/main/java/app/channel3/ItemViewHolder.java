package app.channel3;

import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * getTitleView returns mtv2, not mtv1, so code that goes through TitleHolder always works with the
 * second text view.
 */
public final class ItemViewHolder implements TitleHolder {
    public LinearLayout li = null;
    public AppCompatTextView mtv1 = null;
    public LinearLayout ll = null;
    public AppCompatCheckBox mCheckBox = null;
    public AppCompatCheckedTextView mCTV = null;
    public AppCompatImageView mImv = null;
    public AppCompatTextView mtv2 = null;

    @Override
    public AppCompatTextView getTitleView() {
        return mtv2;
    }
}
