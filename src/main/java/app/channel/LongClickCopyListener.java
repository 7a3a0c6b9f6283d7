/*
 * Long-press handler that shows the pressed view's content description as a short toast, using the
 * details fragment's context. Returning true consumes the long press, so no click follows it.
 */
package app.channel;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemDetailsFragment;

public final class LongClickCopyListener implements View.OnLongClickListener {
    public final ChannelItemDetailsFragment fragment;

    public LongClickCopyListener(ChannelItemDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        Context context = fragment.getContext();
        CharSequence fieldValue = v.getContentDescription();
        Toast.makeText(context, fieldValue, Toast.LENGTH_SHORT).show();
        return true;
    }
}
