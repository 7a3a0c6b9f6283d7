/*
 * Shared UI helpers: a context with a scaled font size, toolbar styling and button alignment,
 * sized span text, and a single progress dialog kept per ProgressDialogHost. showProgressDialog
 * and cancelProgressDialog work as a pair through the host's stored LoadingDialog. Showing reuses
 * an existing dialog, and cancelling dismisses it and clears the slot, so the next show creates a
 * fresh one.
 */
package app.prefs.helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.ActionMenuView;

import app.analytics.AnalyticsLogger;
import app.util.AppConstants;
import app.dialog.LoadingDialog;
import app.dialoghost.ProgressDialogHost;
import app.util.ResourceUtils;

import com.daldebex.mobile.android.beeReader.R;

import java.lang.reflect.Field;
import java.util.HashMap;

public final class UiHelper {
    public static final int NO_VALUE = 0;

    public static Context withFontScale(Context context, float factor) {
        Configuration config = context.getResources().getConfiguration();
        // Starts from the system font_scale setting, 1.0 if absent, multiplies by factor and
        // rounds to two decimals, e.g. 1.15 × 1.2 → 138 / 100 = 1.38.
        float systemFontScale = Settings.System.getFloat(context.getContentResolver(), "font_scale", 1f);
        config.fontScale = (float) Math.round(systemFontScale * factor * 100f) / 100f;
        // The returned context carries the new scale; callers must use it rather than the passed
        // context to see the change.
        return context.createConfigurationContext(config);
    }

    public static void applyToolbarTextAppearance(androidx.appcompat.app.AppCompatActivity activity, Toolbar toolbar) {
        toolbar.setTitleTextAppearance(activity, ResourceUtils.resolveAttributeResourceId(
                android.R.attr.textAppearanceMedium, activity, "android.R.attr.textAppearanceMedium"));
        toolbar.setSubtitleTextAppearance(activity, ResourceUtils.resolveAttributeResourceId(
                android.R.attr.textAppearanceSmall, activity, "android.R.attr.textAppearanceSmall"));
        try {
            // The subtitle view is a private Toolbar field reached by reflection; any failure here
            // is caught below, and the toolbar is still installed as the action bar afterwards.
            Field field = toolbar.getClass().getDeclaredField("mSubtitleTextView");
            if (field != null) {
                field.setAccessible(true);
                AppCompatTextView subtitleView = (AppCompatTextView) field.get(toolbar);
                if (subtitleView == null) {
                    // the subtitle view is created lazily, so set a temporary subtitle to force its creation
                    CharSequence currentSubtitle = toolbar.getSubtitle();
                    toolbar.setSubtitle("Initialization ...");
                    subtitleView = (AppCompatTextView) field.get(toolbar);
                    // The earlier subtitle, possibly null, is restored, so only the view's
                    // creation is left behind.
                    toolbar.setSubtitle(currentSubtitle);
                }
                // Long subtitles are cut at the start, keeping their end visible.
                subtitleView.setEllipsize(TextUtils.TruncateAt.START);
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                int paddingBottom = ResourceUtils.dpToPxFromMetrics(metrics, 8);
                // Only the bottom padding changes; left, top and right are kept as they were.
                subtitleView.setPadding(subtitleView.getPaddingLeft(), subtitleView.getPaddingTop(), subtitleView.getPaddingRight(), paddingBottom);
            }
        } catch (Exception exception) {
            AnalyticsLogger.logError("eWpWRcG3xkzgu7y7yyvRnQc6", "SystemResource", AnalyticsLogger.describeException(exception), "failed to access mSubtitleTextView");
            HashMap hashMap = AppConstants.REGISTRY;
            androidx.activity.i_2.p(exception,
                    androidx.datastore.preferences.protobuf.h_2.i("c3.a",
                    "error:failed to access mSubtitleTextView:eWpWRcG3xkzgu7y7yyvRnQc6", "error:"), "c3.a");
        }
        // Runs after the styling even when reflection failed; the up arrow is enabled only if an
        // action bar results.
        activity.getDelegate().setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Walks the children from last to first and rewrites the layout params of image buttons and
     * ActionMenuView children. Other children are left untouched.
     */
    public static void centerToolbarButtons(Toolbar toolbar) {
        int childCount = toolbar.getChildCount();
        // Pre-decrement visits indices count−1 down to 0; a toolbar with no children never enters
        // the loop.
        while (--childCount >= 0) {
            View child = toolbar.getChildAt(childCount);
            if ((child instanceof AppCompatImageButton) || (child instanceof ActionMenuView)) {
                androidx.appcompat.app.ActionBar.LayoutParams layoutParams = (Toolbar.LayoutParams) child.getLayoutParams();
                // 16 is Gravity.CENTER_VERTICAL.
                layoutParams.gravity = 16;
                child.setLayoutParams(layoutParams);
            }
        }
    }

    public static void cancelProgressDialog(ProgressDialogHost store) {
        // A null host is ignored.
        if (store == null) {
            return;
        }
        LoadingDialog dialogWrapper = store.getProgressDialog();
        if (dialogWrapper != null) {
            try {
                // An IllegalArgumentException from cancel is logged and does not stop the slot
                // from being cleared.
                dialogWrapper.dialog.cancel();
            } catch (IllegalArgumentException exception) {
                AnalyticsLogger.logError("dNAtcYasWf2CWDZwLuuRU7HX", "SystemResource", AnalyticsLogger.describeException(exception), "failed to cancell progress bar dialog");
                HashMap hashMap = AppConstants.REGISTRY;
                Log.e("c3.a",
                        androidx.datastore.preferences.protobuf.h_2.i("c3.a",
                        "error:failed to cancell progress bar dialog:dNAtcYasWf2CWDZwLuuRU7HX", "error:")
                        .append(AppConstants.describeThrowable(exception)).toString());
            }
            // Cleared even after a failed cancel, so the next showProgressDialog builds a new
            // dialog instead of reusing this one.
            store.setProgressDialog(null);
        }
    }

    public static SpannableString createRelativeSizeText(String text, float sizeScale) {
        SpannableString spannable = new SpannableString(text);
        // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE over the whole text; a sizeScale of 0.8 draws it
        // at 80% of the surrounding text size.
        spannable.setSpan(new RelativeSizeSpan(sizeScale), 0, text.length(), 33);
        return spannable;
    }

    public static LoadingDialog showProgressDialog(Context context, ProgressDialogHost store, CharSequence message) {
        // Without a host, no dialog is shown and null is returned.
        if (store == null) {
            return null;
        }
        LoadingDialog dialogWrapper = store.getProgressDialog();
        // The message is used only when the dialog is first created; a later call with different
        // text re-shows the stored dialog with its old message.
        if (dialogWrapper == null) {
            dialogWrapper = new LoadingDialog(context, message);
            dialogWrapper.dialog.show();
            store.setProgressDialog(dialogWrapper);
        } else {
            Dialog dialog = dialogWrapper.dialog;
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
        return dialogWrapper;
    }

    public static void showLoadingDialog(androidx.appcompat.app.AppCompatActivity activity, ProgressDialogHost store) {
        // The dialog returned by showProgressDialog is discarded; the host keeps it for later
        // cancellation.
        CharSequence text = activity.getText(R.string.message_info_loading);
        showProgressDialog(activity, store, text);
    }
}
