/*
 * Builds a dialog body by inflating the platform's internal material alert layout, then replacing
 * its title with a single-line TextView and hiding the icon and message panel. The custom panel
 * and the three buttons are handed out through public fields, which callers use only after
 * onCreateView has run. All three buttons start disabled, and setPositiveButton is the one method
 * here that enables one. onViewCreated then widens the root view to 90% of a screen dimension.
 */
package app.channel;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.util.ResourceUtils;

import com.daldebex.mobile.android.beeReader.R;

/**
 * Dialog fragment that reuses the system's material alert dialog layout.
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * These view references stay null until onCreateView finds them, and each later onCreateView
     * overwrites them.
     */
    public TextView titleView = null;
    public FrameLayout customPanel = null;
    public Button positiveButton = null;
    public Button neutralButton = null;
    public Button negativeButton = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        // Every lookup below depends on the platform keeping these internal resource names;
        // getIdentifier returns 0 for a name it lacks.
        Resources systemResources = Resources.getSystem();

        // Users should not knock this dialog off.
        if( null != getDialog() ) {
            getDialog().setCanceledOnTouchOutside(false);
        }

        final View alertView = inflater.inflate(systemResources.getIdentifier("alert_dialog_material", "layout", "android"), container, false);
        if (null != alertView) {
            // titleTemplate is used without a null check, so the inflated layout must contain
            // title_template.
            LinearLayout titleTemplate = alertView.findViewById(systemResources.getIdentifier("title_template", "id", "android"));

            // Hide the built-in icon
            ImageView imageView = titleTemplate.findViewById(systemResources.getIdentifier("icon", "id", "android"));
            if( null != imageView ) {
                imageView.setVisibility(View.GONE);
            }

            // Replace built-in title
            titleTemplate.removeViewAt(1);
            // The child at index 1 was removed just above; this view is appended last in
            // titleTemplate and is the title callers set text on through titleView.
            titleView = new TextView(context);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            titleView.setTextAlignment(5); // View.TEXT_ALIGNMENT_VIEW_START
            titleView.setTextAppearance(context, android.R.style.TextAppearance_Material_DialogWindowTitle);
            titleTemplate.addView(titleView);

            // Hide the built-in message panel
            ViewGroup contentPanel = alertView.findViewById(systemResources.getIdentifier("contentPanel", "id", "android"));
            if( null != contentPanel ) {
                contentPanel.setVisibility(View.GONE);
            }

            // Callers put their own content here, since the built-in message panel is hidden.
            customPanel = alertView.findViewById(systemResources.getIdentifier("custom", "id", "android"));

            positiveButton = alertView.findViewById(systemResources.getIdentifier("button1", "id", "android"));
            // Each button starts disabled. setPositiveButton enables the positive one, while
            // neutral and negative stay disabled unless a caller enables them through the public
            // fields.
            positiveButton.setEnabled(false);

            negativeButton = alertView.findViewById(systemResources.getIdentifier("button2", "id", "android"));
            negativeButton.setEnabled(false);

            neutralButton = alertView.findViewById(systemResources.getIdentifier("button3", "id", "android"));
            neutralButton.setEnabled(false);

            {
                Resources.Theme theme = context.getTheme();
                // Going by how the branches cast them, slot 0 holds a ColorStateList or null, and
                // slot 1 holds an int colour that is used when slot 0 is null.
                final Object[] textColors = ResourceUtils.resolveColorOrDrawable(context.getResources(), theme, R.attr.myTextColorTertiary, R.color.material_purple500, new TypedValue());
                if (null == textColors[0]) {
                    positiveButton.setTextColor((int)textColors[1]);
                    negativeButton.setTextColor((int)textColors[1]);
                    neutralButton.setTextColor((int)textColors[1]);
                } else {
                    positiveButton.setTextColor((ColorStateList)textColors[0]);
                    negativeButton.setTextColor((ColorStateList)textColors[0]);
                    neutralButton.setTextColor((ColorStateList)textColors[0]);
                }
            }
        }
        // When alertView is null, the public fields keep whatever values they had before.
        return alertView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Layout params are null until the view has a parent; in that case no width is applied.
        ViewGroup.LayoutParams rlp = view.getLayoutParams();
        if (null != rlp) {
            Resources res = getResources();
            DisplayMetrics metrics = res.getDisplayMetrics();
            Configuration config = res.getConfiguration();
            // Orientation 1 is Configuration.ORIENTATION_PORTRAIT, so portrait uses widthPixels
            // and any other value uses heightPixels. For example, 1080 px in portrait gives a
            // width of 972 px.
            int screenSize = (1 == config.orientation ? metrics.widthPixels : metrics.heightPixels);
            rlp.width = (int) ((float) screenSize * 0.90f);
            view.setLayoutParams(rlp);
        }
    }

    /**
     * Must run after onCreateView has created the buttons, or positiveButton is still null.
     */
    public final void setPositiveButton(int textId, View.OnClickListener listener) {
        // The button is enabled last, so it becomes clickable only once its text and listener are
        // in place.
        positiveButton.setText(textId);
        positiveButton.setOnClickListener(listener);
        positiveButton.setEnabled(true);
    }
}
