/*
 * Dialog for naming a label: action 1 creates one, and actions 2 and 3 rename an existing label or
 * publisher. onCreateView replaces the inherited custom panel's content with the label_details
 * layout. onViewCreated then fills the name field, sets the title and button caption per action,
 * and wires both buttons. The positive button validates the trimmed name, writes through
 * LabelStore, reports the label to the callback, dispatches LabelChannelHelper.retirer and
 * dismisses. An empty or taken name only shows a toast and keeps the dialog open.
 */
package app.channel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.i_2;
import androidx.appcompat.widget.AppCompatEditText;

import app.analytics.AnalyticsLogger;
import app.channel2.LabelStore;
import app.channel3.ChannelObj;
import app.channel3.ChannelObject;
import app.channel3.LabelChannelHelper;
import app.pool.ResultListener;
import app.prefs.PreferenceStore;
import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.R;

import java.util.Locale;

public class LabelDetailsDialogFragment extends AlertDialogFragment {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Fixed per instance; any value outside 1 to 3 makes onViewCreated throw.
     */
    public final int action;
    public final ChannelObject label;
    /**
     * Receives the saved or renamed label on success; it is not called on cancel or after a failed
     * validation.
     */
    public final ResultListener<ChannelObject> callback;
    /**
     * Set in onCreateView and read in onViewCreated to find the name field.
     */
    public ViewGroup detailsLayout;

    /**
     * Leaves action at -1 with a null label and callback, so onViewCreated throws
     * UnsupportedOperationException for such an instance.
     */
    public LabelDetailsDialogFragment() {
        action = -1;
        label = null;
        callback = null;
    }

    /**
     * @param action 1: create label, 2: edit label, 3: edit publisher
     */
    public LabelDetailsDialogFragment(int action, ChannelObject label, ResultListener<ChannelObject> callback) {
        this.action = action;
        this.label = label;
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View base = super.onCreateView(inflater, container, savedInstanceState);
        // build panel
        detailsLayout = (ViewGroup) inflater.inflate(R.layout.label_details, (ViewGroup) base, false);
        // add to base layout
        customPanel.removeAllViews();
        // The inherited panel is emptied first so that it holds only the details layout.
        customPanel.addView(detailsLayout);
        return base;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context context = requireContext();
        // populate components
        final AppCompatEditText labelName = (AppCompatEditText) detailsLayout.findViewById(R.id.labelDetails_labelName);
        // The existing name is prefilled only when editing; a missing field leaves labelName null,
        // which the click handler reads as an empty name.
        if (null != labelName && (2 == action || 3 == action)) {
            labelName.setText(label.getLabelName());
        }
        // top panel
        // title prompt and caption of the positive button
        final int titleId;
        final int buttonCaption2;
        // Example: action 1 gives the new-label title with a Create button, while 2 or 3 give an
        // edit title with Save.
        if (1 == action) {
            titleId = R.string.text_newLabel;
            buttonCaption2 = R.string.button_create;
        } else {
            if (2 == action) {
                titleId = R.string.channelList_context_editLabel;
            } else if (3 == action) {
                titleId = R.string.channelList_context_editPublisher;
            } else {
                // Any other action is logged and aborts view setup before either button is wired.
                String errorMsg = i_2.f("unknown action (", action, ")");
                AnalyticsLogger.logError("xE5dsPxFjgxDNNrWbsghf3fY", "UnsupportedOperation", "labelDetailsDialogFragment", errorMsg);
                throw new UnsupportedOperationException(errorMsg.concat(" at xE5dsPxFjgxDNNrWbsghf3fY"));
            }
            buttonCaption2 = R.string.button_save;
        }
        titleView.setText(titleId);

        // bottom buttons
        setPositiveButton(buttonCaption2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get label name
                String labelValue = null == labelName ? "" : labelName.getText().toString().trim();
                // The name is trimmed first, so whitespace-only input counts as empty and gets the
                // enter-value toast.
                if (labelValue.length() > 0) {
                    // Checked against the label's id and the trimmed name; a taken name shows the
                    // already-exists toast and leaves the dialog open.
                    if (false == LabelStore.isLabelValueTaken(label.getId(), labelValue)) {
                        if (1 == action) {
                            // A new label's status comes from the channel setting
                            // getShowItemsMarkedAs(2, all channels); subtitle "CU" and the name
                            // are set before saveLabel stores it.
                            final int defaultStatus = PreferenceStore.ChannelSettings.getShowItemsMarkedAs(2, ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext));
                            label.setSubtitle("CU");
                            label.setLabelName(labelValue);
                            label.clearState2();
                            label.setStatus(defaultStatus);
                            // insert in database
                            LabelStore.saveLabel(label);
                        } else if (2 == action || 3 == action) {
                            // Edits write the new name to the store by id, then copy it onto the
                            // in-memory label passed to the callback.
                            LabelStore.setLabelValue(label.getId(), labelValue);
                            label.setLabelName(labelValue);
                        } else {
                            // action is final and setup already rejects values outside 1 to 3, so
                            // this branch is not reached once onViewCreated has wired the button.
                            String errorMsg = i_2.j(new StringBuilder("unknown action ("), action, ")");
                            AnalyticsLogger.logError("TWnydktPdhNNQdLbCbuWmKfe", "ChannelList", "positiveButton", errorMsg);
                            throw new UnsupportedOperationException(errorMsg.concat(" at TWnydktPdhNNQdLbCbuWmKfe"));
                        }
                        // set result
                        callback.onResult(label);
                        // Reached only after a successful store write. The callback runs before
                        // the re-notification and the dismissal.
                        LabelChannelHelper.retirer.dispatch();
                        // Dismissal happens only on the success path, after the callback and the
                        // dispatch.
                        dismiss();
                    } else {
                        String messageText = context.getString(R.string.message_error_inputValueExisted);
                        Toast.makeText(context, messageText, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The localized word for label is inserted into the enter-value template,
                    // formatted with the English locale.
                    String messageText = String.format(Locale.ENGLISH, context.getString(R.string.message_error_enterValue), context.getString(R.string.label_label));
                    Toast.makeText(context, messageText, Toast.LENGTH_SHORT).show();
                }
            }
        });

        View.OnClickListener cancelButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        // Cancel only dismisses, with no store write and no callback.
        negativeButton.setText(R.string.button_cancel);
        negativeButton.setOnClickListener(cancelButtonClickListener);
        negativeButton.setEnabled(true);
    }
}
