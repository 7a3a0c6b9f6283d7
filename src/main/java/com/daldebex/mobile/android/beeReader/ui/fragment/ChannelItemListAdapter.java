/*
 * Binds archive-item cursor rows to recycler rows, each with an icon that toggles the item's
 * deleted status. bindView loads a row's item through a one-row join query, unless the holder
 * already shows that id, in which case it only rereads the status. It hides some rows by status,
 * fills in the header, title and favicon, then styles the icon from the status. Icon clicks, and
 * item clicks or long clicks routed through onItemClick and onItemLongClick, go to
 * MarkDeletedListener. That listener toggles the status through ChannelItemUtils, restyles the
 * row, records the cursor position in ChannelHolders and updates the host MainActivity2. Statuses
 * 1, 2 and 4, and values none of the switches list, are logged and then thrown as exceptions.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.channel3.ArchiveItem;
import app.channel3.BaseItem;
import app.channel3.ChannelHolders;
import app.channel3.Result;
import app.analytics.AnalyticsLogger;
import app.analytics.ShareHelper;
import app.database.DatabaseHelper;
import app.database.JoinQuery;
import app.util.AppConstants;
import app.channel3.LabelChannelHelper;
import app.pool.CursorRow;
import app.prefs.PreferenceStore;
import app.db.tables.CursorMapper;
import app.db.tables.ExtrasStore;
import app.prefs.helpers.UiHelper;
import app.util.ResourceUtils;
import app.channel2.ItemTransactions;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;

import java.util.HashMap;
import java.util.Locale;

public final class ChannelItemListAdapter extends ChannelItemAdapter {

    public static final int DEFAULT_ZERO;
    static {
        DEFAULT_ZERO = 0;
    }
    /**
     * Provides readDatabase for the status lookups in bindView and in the click handler, and is
     * passed to ItemTransactions.loadItem.
     */
    public final DatabaseHelper dbHelper = new DatabaseHelper (1);
    /**
     * Built once in the constructor and reused for every item load in bindView.
     */
    public final JoinQuery whereClause;

    /**
     * Pixel size of the mark-deleted icon. It is -1 until the first onCreateViewHolder reads the
     * dimension, and is cached after that.
     */
    public int iconSize;

    /**
     * A single instance is shared by the icons of all rows; it finds the row through the tag on
     * the clicked view.
     */
    public final MarkDeletedListener clickListener2;
    /**
     * Toggles the deleted status of the item in the clicked row and refreshes that row and the
     * host activity. When the row has no item, or there is no host activity, it logs a warning
     * instead.
     */
    public final class MarkDeletedListener implements View.OnClickListener {
        public final String logTag;
        public MarkDeletedListener () {
            int defaultZero = ChannelItemListAdapter.DEFAULT_ZERO;
            logTag = "com.daldebex.mobile.android.beeReader.ui.fragment.a." + MarkDeletedListener.class.getSimpleName ();
        }
        @Override
        public final void onClick (final View view) {
            // The view's tag must be an ItemViewHolder. onCreateViewHolder sets that tag on the
            // mark-deleted icon.
            final ItemViewHolder viewHolder = (ItemViewHolder)view.getTag ();
            String tag;
            String printMessage;
            // With no item bound, nothing changes; control falls through to the Log.w at the end.
            if (null == viewHolder .item) {
                tag = logTag;
                HashMap printFilters = AppConstants.printTags;
                printMessage = "print:viewHolder.item:null;it will be returned";
            }
            else {
                int defaultZero = ChannelItemListAdapter.DEFAULT_ZERO;
                fragment .getContext ();
                // When result.enabled is true, result.value holds the item's new status as an
                // Integer.
                final Result result = ChannelItemUtils .toggleArchiveItemDeleted ((ArchiveItem) viewHolder .item);
                int action;
                if (true == result .enabled) {
                    int value = (Integer) result .value;
                    String message;
                    switch (value) {
                    // Status 0 means the item is not marked. The cursor position is recorded
                    // before the row's styling is cleared.
                    case 0:
                        ChannelHolders.cursorPosition = viewHolder.getBindingAdapterPosition ();
                        clearDeletedState (viewHolder);
                        break;
                    case 1:
                    case 2:
                    case 4:
                    case 16777216:
                        message = String .format ( Locale .ENGLISH, "unexpected item status (0x%08X)", value );
                        AnalyticsLogger .logError ("LTjcqBq5eQvR5QMUyK6qXu6L", "IllegalState", "ArchiveItem", message );
                        throw new IllegalStateException ( message + " at LTjcqBq5eQvR5QMUyK6qXu6L");
                    case 8:
                        // Status 8 means the item is marked deleted. The icon stays enabled and
                        // the pending-housekeeping flag is set in PreferenceStore.
                        ChannelHolders.cursorPosition = viewHolder.getBindingAdapterPosition ();
                        applyDeletedState (viewHolder, true);
                        PreferenceStore.SyncState.setHousekeepingPending (true);
                        break;
                    default:
                        message = String .format ( Locale .ENGLISH, "unknown item status (0x%08X)", value );
                        AnalyticsLogger .logError ("mYwNXZgmGaVtWy5ENLQHTe2T", "UnsupportedOperation", "ArchiveItem", message );
                        throw new UnsupportedOperationException ( message + " at mYwNXZgmGaVtWy5ENLQHTe2T");
                    }
                    // Action 1 tells the code below to refresh the action bar title as well as the
                    // item details.
                    action = 1;
                }
                else {
                    // When the toggle is not enabled, the status is reread from the database. Only
                    // 16777216 is accepted; it gets deleted styling with a disabled icon and a
                    // toast. Action 0 skips the title refresh.
                    final SQLiteDatabase database = dbHelper .readDatabase;
                    final int status = CursorMapper.getStatusById ( viewHolder .item .id, database );
                    viewHolder .item .setLayout (status);
                    if (16777216 != status) {
                        final String message = String .format ( Locale .ENGLISH, "unknown item status (0x%08X)", status );
                        AnalyticsLogger .logError ("rmFvNVs84qa8tdgXSyzfP4pk", "UnsupportedOperation", "ChannelItemObj", message );
                        throw new UnsupportedOperationException ( message + " at rmFvNVs84qa8tdgXSyzfP4pk");
                    }
                    applyDeletedState (viewHolder, false);
                    Toast.makeText ( fragment .getContext (), R .string .channelItemDetails_message_itemDeletedPhysically, Toast .LENGTH_SHORT) .show ();
                    action = 0;
                }
                final MainActivity2 hostActivity = (MainActivity2) activity;
                if (null != hostActivity) {
                    if (1 == action) {
                        // The first and second entries of the built titles are passed with the
                        // drawer id of this list.
                        final String[] labels = ChannelItemUtils .buildChannelTitles (hostActivity, (CursorRow) ChannelHolders .cursorHolder .getValue ());
                        hostActivity .updateActionBarTitle (labels[0], R.id.drawer_flow_channelItemListFragment, labels[1]);
                    }
                    hostActivity .updateItemDetails (viewHolder .item);
                    // Returning here skips the final Log.w, which runs only on the two warning
                    // paths.
                    return;
                }
                AnalyticsLogger.logWarn ("B4Z8zjCWx6bFdsx3TTmXF8fM", "ChannelItemList"
                        , "getActivity", "hostActivity:null");
                tag = logTag;
                HashMap printFilters = AppConstants.printTags;
                printMessage = "print:hostActivity:null:B4Z8zjCWx6bFdsx3TTmXF8fM";
            }
            Log.w (tag, printMessage);
        }
    }
    /**
     * The join query starts with the CursorMapper columns and an id condition of -1. A -1 icon
     * size means the size has not yet been measured.
     */
    public ChannelItemListAdapter (final ChannelItemListFragment3 fragment, final Cursor cursor, final int viewTypeIndex) {
        super (fragment, cursor, viewTypeIndex);

        ExtrasStore extrasStore = CursorMapper.extrasStore;
        final JoinQuery joinQuery = new JoinQuery (4);

        joinQuery .setProjection ( androidx.datastore.preferences.protobuf.n_2.q ( CursorMapper .columns ) );

        joinQuery .whereIdEquals (" = ", -1L);
        whereClause = joinQuery;

        clickListener2 = new MarkDeletedListener ();

        iconSize = -1;
    }
    @Override
    public final Object getItem () { return new ArchiveItem (); }
    @Override
    public final void bindView (final RecyclerView.ViewHolder holder, final Cursor cursor, final int position) {

        final ItemViewHolder viewHolder = (ItemViewHolder) holder;

        final long itemId = getItemId (position);
        // Fast path for the same item: only the status is refreshed. The text and thumbnail from
        // the earlier bind are kept.
        if (itemId == viewHolder .item .id .longValue ()) {
            viewHolder .item .setLayout (CursorMapper .getStatusById (itemId, dbHelper .readDatabase));
            if (useRoundedCorners == true) {
                final int status = viewHolder .item .layoutType;
                final int visibility;
                // rows of deleted items are hidden
                if (useRoundedCorners == true && 8 == status || 16777216 == status) {
                    visibility = View.GONE;
                } else {
                    visibility = View.VISIBLE;
                }
                // rowVisibility caches the last applied value, so the recursive visibility walk
                // runs only when the value changes.
                if (viewHolder .rowVisibility != visibility) {
                    viewHolder .rowVisibility = visibility;
                    ShareHelper.setVisibilityRecursive ((ViewGroup) viewHolder .itemView, visibility);
                }
                if (View.GONE == viewHolder .rowVisibility) {
                    return;
                }
            }
            // Outside rounded mode, a row hidden earlier stays hidden and skips the icon styling.
            if (View.GONE == viewHolder .rowVisibility) {
                return;
            }
        }
        else {
            // When loading fails, the item id is set to -1, marking the holder as holding no
            // loaded item.
            if (null == ItemTransactions.loadItem (dbHelper, this .whereClause, cursor, (ArchiveItem) viewHolder .item)) {
                viewHolder .item .id = -1L;
            }
            final int status = viewHolder .item .layoutType;
            final int visibility;
            if (useRoundedCorners == true && 8 == status || 16777216 == status) {
                visibility = View.GONE;
            } else {
                visibility = View.VISIBLE;
            }
            if (viewHolder .rowVisibility != visibility) {
                viewHolder .rowVisibility = visibility;
                ShareHelper.setVisibilityRecursive ((ViewGroup) viewHolder .itemView, visibility);
            }
            if (View.GONE == viewHolder .rowVisibility) {
                return;
            }
            final AppCompatImageView thumbnailView = viewHolder .thumbnailView;
            if (thumbnailView != null) {
                // Cleared first so that a recycled holder does not keep showing the previous row's
                // image while the new one loads.
                thumbnailView .setImageDrawable (null);
                if (useSmallIcons == true) {
                    // The favicon is loaded on imageExecutor for the channel that findChannel
                    // picks for this item.
                    new FaviconLoadTask (this, viewHolder
                                    , findChannel (LabelChannelHelper.getBoundedChannel (), viewHolder .item)
                                    , position
                    )
                            .executeOnExecutor (imageExecutor, new BaseItem[]{viewHolder .item});
                } else {
                    viewHolder .thumbnailView .setVisibility (View.GONE);
                }
            }
            if (viewHolder .headerView != null) {
                final StringBuilder text0 = new StringBuilder ();
                // When the fragment has no activity, this falls back to the application context so
                // the date can still be formatted.
                Context context = (MainActivity2) fragment .getActivity ();
                if (null == context) {
                    AnalyticsLogger.logWarn ("3QqQYWQ2repKQ8xCJkgXT9mN", "ChannelItemList", "getActivity", "hostActivity:null");
                    HashMap printFilters = AppConstants.printTags;
                    Log.w ("com.daldebex.mobile.android.beeReader.ui.fragment.a"
                            , "print:hostActivity:null:3QqQYWQ2repKQ8xCJkgXT9mN");
                    context = AppHelper.AppContextHolder.appContext;
                }
                // The header reads "date @ label" and is drawn at 0.75 relative size.
                text0 .append (ChannelItemUtils.formatItemDate (context, viewHolder .item .date)) .append (" @ ") .append (viewHolder .item .label);
                viewHolder .headerView .setText ( UiHelper.createRelativeSizeText ( text0 .toString (), .75f ) );
            }
            final TextView titleView = viewHolder .titleView;
            if (titleView != null) {
                // Below API 24 the older Html.fromHtml is used; from 24 on, HtmlCompat with flags
                // 0.
                titleView .setText (24 > Build.VERSION.SDK_INT ? Html .fromHtml ( viewHolder .item .summary ) :
                        androidx.core.text.HtmlCompat.fromHtml(viewHolder .item .summary, 0) );
            }
        }

        // Both bind paths reach this switch unless the row was hidden. Status 8 gets an enabled
        // deleted icon, and 16777216 a disabled one.
        final int value = viewHolder .item .layoutType;
        if (viewHolder .iconView != null) {
            final String message;
            switch (value) {
            case 0:
                clearDeletedState (viewHolder);
                break;
            case 1:
            case 2:
            case 4:
                message = String.format(Locale.ENGLISH, "unexpected item status (0x%08X)", value);
                AnalyticsLogger .logError ("3RhjhZUquYQSy3BQgp93CPJD", "IllegalState", "ArchiveItem", message );
                throw new IllegalStateException ( message + " at 3RhjhZUquYQSy3BQgp93CPJD");
            case 8:
                applyDeletedState (viewHolder, true);
                break;
            case 16777216:
                applyDeletedState (viewHolder, false);
                break;
            default:
                message = String.format(Locale.ENGLISH, "unknown item status (0x%08X)", value);
                AnalyticsLogger .logError ("hZ6NwYPC5rNyEUx9zVb3r3Wn", "UnsupportedOperation", "ArchiveItem", message );
                throw new UnsupportedOperationException ( message + " at hZ6NwYPC5rNyEUx9zVb3r3Wn");
            }
        }
    }
    @Override
    public final void onItemClick (final View view, final int position) {
        // Toggles the row, then notifyItemChanged rebinds the position so bindView shows the new
        // status.
        final MarkDeletedListener listener = this .clickListener2;
        if (listener != null) {
            listener.onClick (view);
            notifyItemChanged (position);
        }
    }
    @Override
    public final void onItemLongClick (final View view, final int position) {
        // Does exactly what onItemClick does, so a long click toggles the deleted status too.
        final MarkDeletedListener listener = this .clickListener2;
        if (listener != null) {
            listener.onClick (view);
            notifyItemChanged (position);
        }
    }
    @Override
    public final ItemViewHolder onCreateViewHolder (final ViewGroup parent, final int viewType) {

        final ItemViewHolder holder = super .onCreateViewHolder (parent, viewType);
        
        final Context context = parent.getContext ();

        // Measured only once, from the first parent's resources.
        if (-1 == iconSize) {
            iconSize = context .getResources () .getDimensionPixelSize (R.dimen .icon_small_size);
        }

        final AppCompatImageView markDeletedView = (AppCompatImageView) holder .itemView .findViewById (R.id.channelItemListRow_markDeleted);
        holder .iconView = markDeletedView;

        int checkBoxWidth = 0;
        if ( markDeletedView != null ) {
            // The tag is what MarkDeletedListener casts back to the holder.
            markDeletedView .setTag ( holder );
            holder .iconView .setOnClickListener ( clickListener2 );
            holder .iconView .setVisibility ( 0 );

            // The icon width plus its horizontal padding: a 48 px icon with 12 px on each side
            // gives 72 px. It becomes the header's end margin so the header text stays clear of
            // the icon; it is 0 when the row has no icon.
            checkBoxWidth = iconSize + holder .iconView .getPaddingLeft () + holder .iconView .getPaddingRight ();

            holder .iconView .setBackgroundResource ( ResourceUtils.resolveAttributeResourceId ( R.attr.myDrawableButtonRippleEffect, context
                    , "R.attr.myDrawableButtonRippleEffect" ) );
        }

        final View headerView = holder .headerView;
        if ( headerView != null ) {

            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerView .getLayoutParams ();
            layoutParams .setMarginEnd ( checkBoxWidth );
            headerView .setLayoutParams ( layoutParams );
        }

        return holder;
    }
    /**
     * Marks the header and title as selected. The enabled flag sets whether the icon is enabled:
     * true for status 8, false for 16777216. In rounded mode the icon is hidden instead.
     */
    public final void applyDeletedState (final ChannelItemAdapter<?>.ItemViewHolder viewHolder, boolean enabled) {
        if (viewHolder.headerView != null) {
            viewHolder.headerView.setSelected (true);
        }
        if (viewHolder.titleView != null) {
            viewHolder .titleView .setSelected (true);
        }
        if (viewHolder.iconView != null) {

            if (useRoundedCorners == true) {
            	viewHolder .iconView .setVisibility ( View .GONE );
            } else {
                viewHolder .iconView .setEnabled ( enabled );
                viewHolder .iconView .setSelected ( true );
                viewHolder.iconView.setVisibility (View.VISIBLE);
            }
        }
    }
    /**
     * Reverses applyDeletedState: header and title are not selected, and the icon is enabled and
     * not selected, or hidden in rounded mode.
     */
    public final void clearDeletedState (final ChannelItemAdapter.ItemViewHolder viewHolder) {
        if (viewHolder.headerView != null) {
            viewHolder.headerView.setSelected(false);
        }
        if (viewHolder.titleView != null) {
            viewHolder .titleView .setSelected (false );
        }
        if ( viewHolder .iconView != null ) {

            if (useRoundedCorners == true) {
                viewHolder .iconView .setVisibility ( View .GONE );
            } else {
                viewHolder .iconView .setEnabled ( true );
                viewHolder .iconView .setSelected ( false );
                viewHolder.iconView.setVisibility (View.VISIBLE);
            }
        }
    }

}
