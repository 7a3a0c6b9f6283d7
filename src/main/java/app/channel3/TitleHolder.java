/*
 * Lets callers get a holder's title view without knowing its class.
 */
package app.channel3;

import androidx.appcompat.widget.AppCompatTextView;

public interface TitleHolder {
    public abstract AppCompatTextView getTitleView();
}
