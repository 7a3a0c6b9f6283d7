package app.channel;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.DialogFragment;

import app.analytics.ShareHelper;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListAdapter;

/**
 * Base for dialogs showing channels in a ListView; subclasses supply reload() and getKey().
 */
public abstract class ChannelListDialogBase extends DialogFragment implements ChannelListHost {

	public ListView listView = null;
	public CursorAdapter adapter = null;

	public ChannelListDialogBase() {
		super();
	}

	/**
	 * Fetches the list field.
	 *
	 * @return the list.
	 */
	@Override
	public ListView getListView() {
		return listView;
	}

	/**
	 * createListView() runs reload() before the dialog exists, so the first query and setCursor()
	 * run while the dialog is being built.
	 */
	public AlertDialog createDialog() {
		final AppCompatActivity context = (AppCompatActivity) getActivity();

		final View listViewView = createListView();

		final AlertDialog dialog = new AlertDialog.Builder(
				context,
				R.style.Theme_Blue_AppCompat_DayNight_Dialog_Alert)
						.create();
		dialog.setView(listViewView);

		dialog.setTitle(getKey());

		return dialog;
	}

	/**
	 * Closes the cursor of the adapter before handing over to the superclass.
	 */
	@Override
	public void onDestroy() {
		ShareHelper.closeLoaderCursor(adapter);

		super.onDestroy();
	}

	/**
	 * Create the {@link ListView} containing all channels for the AlertDialog.
	 *
	 * @return the list of channels.
	 */
	public View createListView() {
		LayoutInflater inflater;

		/*
		 * Get the factory to inflate a ListView resource.
		 */

		inflater = LayoutInflater.from((AppCompatActivity) getActivity());
		final View listViewView = inflater.inflate(R.layout.subscription_more_channels,
				null, false);

		listView = (ListView) listViewView.findViewById(R.id.lvPresetChannelList);

		// If the layout has no lvPresetChannelList view, listView stays null and no query runs;
		// setCursor() would then fail on listView.
		if (null != listView) {
			/*
			 * Load the "more channels" list.
			 */
			reload();
		}
		
		return listViewView;
	}

	public void setCursor(final Cursor cursor) {
		final AppCompatActivity activity = (AppCompatActivity) getActivity();
		// Each call closes the old adapter's cursor, then installs a fresh adapter and long-click
		// listener.
		ShareHelper.closeLoaderCursor(adapter);

		adapter = new ChannelListAdapter(this, activity, cursor, activity);
		listView.setAdapter((ChannelListAdapter) adapter);
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));
	}

}
