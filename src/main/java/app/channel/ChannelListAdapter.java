package app.channel;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleCursorTreeAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListHelper;

import app.analytics.AnalyticsLogger;
import app.analytics.DateUtils2;
import app.analytics.ShareHelper;
import app.channel3.ChannelObj;
import app.channel3.LabelChannelHelper;
import app.pool.CursorRow;
import app.db.tables.ItemTable;
import app.db.tables.RowMapper;
import pool.LabelChannelPool;
import app.prefs.PreferenceStore;
import app.prefs.helpers.UiHelper;
import app.util.ResourceUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * expandable channel list, backed by a group cursor and lazily loaded child cursors.
 */
public final class ChannelListAdapter extends SimpleCursorTreeAdapter {
	/** preference */
	public final int sortMode;
	/** group loader */
	public final CursorRow<Cursor> groupLoader;
	/** view holder, memory view cache */
	public static final class ChannelRowHolder {
		public ViewGroup panel = null;
		public AppCompatImageView icon = null;
		public AppCompatTextView titleView = null;
		public AppCompatTextView rowsView = null;
		public ViewGroup lastSyncDetails = null;
		public AppCompatTextView lastSyncDate = null;
		public AppCompatTextView lastSyncRows = null;
		public int groupPosition = -1;
	}
	/** activity anchor */
	public final AppCompatActivity activity;
	/** list view interface */
	public final ExpandableListView listView;
	/** source data */
	public final Cursor groupCursor;
	/** binder between parent data and channel */
	public final ItemTable.ItemRowMapper groupBinder;
	/** lazy-loading data pool */
	public final HashMap cursorsByKey = new HashMap(0);
	/** maps a child cursor's hashCode() to its row mapper */
	public final HashMap cursorBindersByHash = new HashMap(0);
	/** configurations */
	public final int layoutDirection;
	/** layout info */
	public final int groupLayoutRes;
	public final int childLayoutRes;
	/** cache */
	public final HashMap labelsByKey = new HashMap(0);
	/** cached preference value */
	public Boolean showSyncDetails = null;
	/** number of leading group cursor rows that are not listed */
	public final int groupOffset;
	/** cache max width */
	public Integer rowsWidth = null;

	// horizontal indent
	private static final float BULLET_INDENT_RATIO = 5.5F;
	// scratch pad
	public final ChannelObj childChannel = new ChannelObj();
	public int expandedGroup = -1;
	/**
	 * create an adapter
	 *
	 * @param activity - used for layoutInflater
	 * @param listView - used to expand/collapse groups
	 * @param sortMode - 0 (by channel) or 1 (by feed)
	 * @param groupLoader - group cursor with its row mapper and offset
	 */
	public ChannelListAdapter(
		final MainActivity2 activity,
		final ExpandableListView listView,
		final int sortMode,
		final CursorRow groupLoader
	) {
		// The column mappings are empty because bindGroupView and bindChildView fill every view
		// themselves.
		super(
			activity,
			(Cursor)groupLoader.source,
			/* groupLayout  = */ R.layout.channel_list_row2, new String[0], new int[] {},
			/* childLayout  = */ R.layout.channel_list_row2, new String[0], new int[] {}
		);
		final Resources resources = activity.getResources();
		// dependencies
		this.activity = activity;
		this.listView = listView;
		// read layout direction
		this.layoutDirection = resources.getConfiguration().getLayoutDirection(); // LAYOUT_DIRECTION_LTR or LAYOUT_DIRECTION_RTL
		// views & layout
		this.groupLayoutRes = R.layout.channel_list_row2;
		this.childLayoutRes = R.layout.channel_list_row2;
		// preferences
		this.sortMode = sortMode;
		// data loader
		this.groupLoader = groupLoader;
		this.groupCursor = (Cursor)groupLoader.source;

		// The loader must carry an ItemRowMapper under KEY_4 and an Integer group offset under
		// KEY_13; a missing offset fails on unboxing here.
		this.groupBinder = (ItemTable.ItemRowMapper)groupLoader.getObject(CursorRow.KEY_4);
		this.groupOffset = ((Integer)groupLoader.getObject(CursorRow.KEY_13)).intValue();
	}
	/**
	 * release data: closes the group cursor and all child cursors.
	 */
	public final void releaseCursors() {
		if(null != groupCursor) synchronized(groupLoader) {
			groupCursor.close();
			AnalyticsLogger.logDebug("7zSSbys7E7MuJhGv9Gedjt39", "ChannelList", "dischargeData", "groupCursor closed");
		}
		for(final Object value : this.cursorsByKey.values()) {
			if(null != value) {
				final Cursor cursor = (Cursor)((CursorRow)value).source;
				// Each child cursor is closed under its own lock, the same lock fillChannelAt
				// holds while reading, so a close cannot land in the middle of a read.
				if(null != cursor) synchronized(cursor) {
					cursor.close();
					AnalyticsLogger.logDebug("YxuAE54nSr4EFkFBp76eQ8rJ", "ChannelList", "dischargeData", "cursor closed");
				}
			}
		}
		// With the cache empty, the next child lookup queries again through loadChildCursor.
		this.cursorsByKey.clear();
	}
	/**
	 * bind data to child view.
	 */
	@Override
	public final void bindChildView(
		final View convertView,
		final Context context,
		final Cursor rawData,
		final boolean isLastChildInGroup
	) {
		// get viewHolder pattern
		final Object[] items = (Object[])convertView.getTag();
		// The tag is set in newChildView: slot 0 is the holder, slot 1 is this row's scratch
		// record.
		final ChannelRowHolder viewHolder = (ChannelRowHolder)items[0];
		// get data
		final ChannelObj tupleData = (ChannelObj)items[1];
		// release data
		tupleData.resetState();
		// The cursor must have been registered by loadChildCursor, or no mapper is found for it.
		final RowMapper namer = (RowMapper)this.cursorBindersByHash.get(rawData.hashCode());
		// load fields
		synchronized(rawData) {
			namer.readRow(rawData, tupleData);
		}
		// apply label substitution
		applyLabelText(tupleData);
		// indent child rows
		if(null != viewHolder.panel) {
			// The indent is derived from the opposite margin and leaves that margin as it is, so
			// binding a recycled view again gives the same result. In LTR, a right margin of 8
			// gives a left margin of 44 (5.5 × 8).
			final ViewGroup.MarginLayoutParams viewLp = (ViewGroup.MarginLayoutParams)viewHolder.panel.getLayoutParams();
			if(android.view.View.LAYOUT_DIRECTION_LTR == this.layoutDirection)
				viewLp.setMargins(
					(int)(BULLET_INDENT_RATIO * viewLp.rightMargin),
					viewLp.topMargin,
					viewLp.rightMargin,
					viewLp.bottomMargin
				);
			else
				viewLp.setMargins(
					viewLp.leftMargin,
					viewLp.topMargin,
					(int)(BULLET_INDENT_RATIO * viewLp.leftMargin),
					viewLp.bottomMargin);
		}
		if(null != viewHolder.icon) {
			viewHolder.icon.setImageDrawable(ChannelObj.getChannelDrawable(this.activity, tupleData));
			// toggle selector off
			viewHolder.icon.setClickable(false);
			// This clears the click behaviour, so tapping a child icon does nothing.
			viewHolder.icon.setOnClickListener(null);
			viewHolder.icon.setSelected(false);
		}
		if(null != viewHolder.titleView) {
			switch(this.sortMode) {
			case 0: {
				// The prefix comes from childChannel, which is the group record loaded by
				// getChildView, not from this row. With label "News" and category "Tech",
				// "(News|Tech)" is passed on together with the child title.
				String labelText = this.childChannel.labelName;
				String channelTitle = TextUtils.isEmpty(labelText)
					? tupleData.itemTitle
					: LabelChannelHelper.stripLabelPrefix(
						!TextUtils.isEmpty(childChannel.category)
							? String.format(Locale.getDefault(), "(%s|%s)", labelText, this.childChannel.category)
							: labelText,
						tupleData.itemTitle
					);
				viewHolder.titleView.setText(channelTitle);
				break;
			}
			case 1:
				// Types 16 and 1 log and then throw IllegalStateException; any value not listed
				// throws UnsupportedOperationException. Both abort the bind.
				switch(tupleData.channelType) {
				case 256:
					viewHolder.titleView.setText(tupleData.labelName);
					break;
				case 32:
					viewHolder.titleView.setText(tupleData.itemTitle);
					break;
				case 16:
				case 1: {
					final String title = "unexpected channel type (" + tupleData.channelType + ")";
					AnalyticsLogger.logError("2udaapAy57EwuXJvwNHY6txL", "IllegalState", "LabelChannelObj", title);
					throw new IllegalStateException(title + " at 2udaapAy57EwuXJvwNHY6txL");
				}
				default: {
					final String message = "unknown channel type (" + tupleData.channelType + ")";
					AnalyticsLogger.logError("zRLH5bGQV58T5xjqCzcHH7Mx", "UnsupportedOperation", "LabelChannelObj", message);
					throw new UnsupportedOperationException(message + " at zRLH5bGQV58T5xjqCzcHH7Mx");
				}
				} // switch
				break;
			// Mode 2 is recognised but rejected here, and any other mode is unknown; both log and
			// then throw.
			case 2: {
				final String message = "unexpected channelListSorting (" + this.sortMode + ")";
				AnalyticsLogger.logError("4gtSATTM2xc7j4AtNa8NuQGz", "IllegalState", "PreferenceObj", message);
				throw new IllegalStateException(message + " at 4gtSATTM2xc7j4AtNa8NuQGz");
			}
			default: {
				final String message = "unknown channelListSorting (" + this.sortMode + ")";
				AnalyticsLogger.logError("rdvXjqXLmMLgeGZkAE4w3xCc", "UnsupportedOperation", "PreferenceObj", message);
				throw new UnsupportedOperationException(message + " at rdvXjqXLmMLgeGZkAE4w3xCc");
			}
			} // switch
		}
		// bind sync details
		updateSyncDetails(viewHolder, tupleData);
	} // bindChildView()
	
	/**
	 * update the last sync details.
	 * @param viewHolder - rendering context
	 * @param tupleData - rendering data
	 */
	public final void updateSyncDetails(
		final ChannelRowHolder viewHolder,
		final ChannelObj tupleData
	) {
		// bind total rows
		if(null != viewHolder.rowsView)
			viewHolder.rowsView.setText(
				String.format(
					Locale.getDefault(),
					"%,d",
					tupleData.itemCount
				)
			);
		// hide further details when disabled
		if(!this.showSyncDetails) {
			if(null != viewHolder.lastSyncDetails)
				viewHolder.lastSyncDetails.setVisibility(ViewGroup.GONE);
			return;
		}
		// Without an update time, or with a status of -1 or lower, the details are hidden. Past
		// this point status is at least 0, so the check at the stats step always passes.
		if(null == tupleData.updatedAt || -1 >= tupleData.status) {
			if(null != viewHolder.lastSyncDetails)
				viewHolder.lastSyncDetails.setVisibility(ViewGroup.GONE);
			return;
		} else if(null != viewHolder.lastSyncDetails)
			viewHolder.lastSyncDetails.setVisibility(ViewGroup.VISIBLE);
		// bind time of last sync
		if(null != viewHolder.lastSyncDate) {
			final Date updatedAt = tupleData.updatedAt;
			final SimpleDateFormat dateFormat = DateUtils2.fileTimestampFormat;
			String updatedAtText;
			// A sync from today shows only the short time; older syncs show the short date.
			if(DateUtils2.isSameDay(System.currentTimeMillis(), updatedAt.getTime())) {
				// today: time only
				final DateFormat timeInstance = DateFormat.getTimeInstance(DateFormat.SHORT);
				synchronized(timeInstance) {
					updatedAtText = timeInstance.format(updatedAt);
				}
			} else {
				final DateFormat dateInstance = DateFormat.getDateInstance(DateFormat.SHORT);
				synchronized(dateInstance) {
					updatedAtText = dateInstance.format(updatedAt);
				}
			}
			final String lastSyncDate = String.format(
				Locale.ENGLISH,
				this.activity.getString(R.string.label_lastSyncDate),
				updatedAtText
			);
			viewHolder.lastSyncDate.setText(
				// partially scaled text
				UiHelper.createRelativeSizeText(lastSyncDate, 0.5F)
			);
		}
		// bind last sync stats
		if(null != viewHolder.lastSyncRows) {
			viewHolder.lastSyncRows.setText(
				-1 < tupleData.status
					? UiHelper.createRelativeSizeText(
							String.format(
								Locale.ENGLISH,
								this.activity.getString(R.string.label_lastSyncRows),
								tupleData.status
							),
							0.5F	
						)
					: ""
			);
		}
	} // updateSyncDetails
	/**
	 * bind data to group view
	 * @param rawData - group cursor positioned on the row
	 * @param isExpanded - whether the group is expanded
	 */
	@Override
	public final void bindGroupView(
		final View convertView,
		final Context context,
		final Cursor rawData,
		final boolean isExpanded
	) {
		final Object[] items = (Object[])convertView.getTag();
		final ChannelRowHolder viewHolder = (ChannelRowHolder)items[0];
		final ChannelObj tupleData = (ChannelObj)items[1];
		// load data only when the row changed
		synchronized(rawData) {
			// groupPosition holds the raw cursor position, which is the group index plus
			// groupOffset. The row is read again only when that position changes.
			final int cursorIndex = rawData.getPosition();
			if(viewHolder.groupPosition != cursorIndex) {
				viewHolder.groupPosition = cursorIndex;
				// release data
				tupleData.resetState();
				this.groupBinder.readRow(rawData, tupleData);
			}
		}
		// apply label substitution
		applyLabelText(tupleData);
		// render
		if(null != viewHolder.icon) switch(tupleData.channelType) {
		case 1:
			// expand/collapse chevron
			viewHolder.icon.setImageDrawable(this.activity.getDrawable(ResourceUtils.resolveAttributeResourceId(R.attr.myDrawableExtraFolderExpand, this.activity, "R.attr.myDrawableExtraFolderExpand")));
			// The selected state mirrors isExpanded on the chevron icon.
			if(isExpanded)
				viewHolder.icon.setSelected(true);
			else
				viewHolder.icon.setSelected(false);
			// tapping the chevron toggles the group
			viewHolder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(final View view) {
					final ExpandableListView listView = ChannelListAdapter.this.listView;
					final ChannelRowHolder holder = (ChannelRowHolder)view.getTag();
					final int group = holder.groupPosition - ChannelListAdapter.this.groupOffset;
					if(listView.isGroupExpanded(group))
						listView.collapseGroup(group);
					else
						listView.expandGroup(group);
				}
			});
			break;
		case 32:
			// getChildrenCursor returns null for type 32, so the icon is made inert.
			viewHolder.icon.setImageDrawable(ChannelObj.getChannelDrawable(this.activity, tupleData));
			// toggle selector off
			viewHolder.icon.setClickable(false);
			viewHolder.icon.setOnClickListener(null);
			viewHolder.icon.setSelected(false);
			break;
		case 16:
		case 256: {
			final String title = "unexpected channel type (" + tupleData.channelType + ")";
			AnalyticsLogger.logError("D68hhvbxC9PHDLV8TWHdqmA3", "IllegalState", "LabelChannelObj", title);
			throw new IllegalStateException(title + " at D68hhvbxC9PHDLV8TWHdqmA3");
		}
		default: {
			final String message = "unknown channel type (" + tupleData.channelType + ")";
			AnalyticsLogger.logError("uVeFb2m5k4SrAm2GrA6ENSgA", "UnsupportedOperation", "LabelChannelObj", message);
			throw new UnsupportedOperationException(message + " at uVeFb2m5k4SrAm2GrA6ENSgA");
		}
		} // switch()
		// bind title
		if(null != viewHolder.titleView) {
			switch(tupleData.channelType) {
			case 1:
				viewHolder.titleView.setText(tupleData.labelName);
				break;
			case 32:
				viewHolder.titleView.setText(tupleData.itemTitle);
				break;
			case 256:
			case 16: {
				final String title = "unexpected channel type (" + tupleData.channelType + ")";
				AnalyticsLogger.logError("gduMRhvzag2jtTstTHMwHTQa", "IllegalState", "LabelChannelObj", title);
				throw new IllegalStateException(title + " at gduMRhvzag2jtTstTHMwHTQa");
			}
			default: {
				final String message = "unknown channel type (" + tupleData.channelType + ")";
				AnalyticsLogger.logError("ScF4E5rKJBkMXnKwbEapNJY5", "UnsupportedOperation", "LabelChannelObj", message);
				throw new UnsupportedOperationException(message + " at ScF4E5rKJBkMXnKwbEapNJY5");
			}
			} // switch
		}
		// bind sync details
		updateSyncDetails(viewHolder, tupleData);
	} // bindGroupView()
	
	/**
	 * query the children of a group node and cache the cursor with its row mapper.
	 *
	 * @param node - group channel
	 * @param collation - cache key
	 */
	public final CursorRow<Cursor> loadChildCursor(
		final ChannelObj node,
		final String collation
	) {
		// This always queries again and overwrites the entry under collation; callers check
		// cursorsByKey first.
		final CursorRow groupLoader = ChannelListHelper.queryAssociatedChannels(node);
		final Cursor cursor = (Cursor)groupLoader.source;
		this.cursorsByKey.put(collation, groupLoader);
		// The mapper is keyed by the cursor's hashCode because bindChildView receives only the
		// cursor.
		this.cursorBindersByHash.put(cursor.hashCode(), (RowMapper)groupLoader.getObject(CursorRow.KEY_4));
		return groupLoader;
	}
	
	/**
	 * look up the row widgets and fill the view holder.
	 */
	public final void bindRowViews(final ViewGroup rowView, final ChannelRowHolder parent)
	{
		// read preference once
		if(null == this.showSyncDetails) {
			// This is read once and never reset, so later preference changes reach only a new
			// adapter.
			this.showSyncDetails = PreferenceStore.NumericSettings.isShowSyncResult();
		}
		final ViewGroup layoutView = rowView.findViewById(R.id.channelListRow);
		if(null != layoutView) layoutView.setBackground(ShareHelper.createSelectorDrawable(this.activity));
		parent.panel = rowView.findViewById(R.id.channelListPanel);
		parent.titleView = (AppCompatTextView)rowView.findViewById(R.id.channelListRow_title);

		final AppCompatTextView rowsView = (AppCompatTextView)rowView.findViewById(R.id.channelListRow_rows);
		parent.rowsView = rowsView;
		if(null != rowsView) {
			// cache
			if(null == this.rowsWidth)
				this.rowsWidth = ChannelListHelper.measureMaxTextWidth(rowsView);
			rowsView.setWidth(this.rowsWidth.intValue());
		}
		parent.icon = (AppCompatImageView)rowView.findViewById(R.id.channelListRow_icon);
		// the click listener reads the holder back from the icon
		if(null != parent.icon) parent.icon.setTag(parent);
		parent.lastSyncDetails = (ViewGroup)rowView.findViewById(R.id.channelListRow_lastSyncDetails);
		parent.lastSyncDate = (AppCompatTextView)rowView.findViewById(R.id.channelListRow_lastSyncDate);
		parent.lastSyncRows = (AppCompatTextView)rowView.findViewById(R.id.channelListRow_lastSyncRows);
	} // bindRowViews()
	

	/**
	 * This returns a new record, or null when the group row or the child position is unavailable.
	 */
	public final ChannelObj getChildChannel(
		final int groupPosition,
		final int childPosition
	) {
		final ChannelObj groupChannel = getGroupChannel(groupPosition);
		final ChannelObj channel = null == groupChannel
			// guard
			? null
			: fillChannelAt(groupChannel, childPosition, new ChannelObj());
		return channel;
	}
	/**
	 * get child channel.
	 *
	 * @param parent - group channel
	 * @param childPosition - offset in the children of { @code parent }
	 * @param output - scratch-pad
	 *
	 * @return the filled record, or null when unavailable
	 */
	public final ChannelObj fillChannelAt(
		final ChannelObj parent,
		final int childPosition,
		final ChannelObj output
	) {
		ChannelObj tupleData = null;
		if(null != parent) {
			// form composite key
			final String key = parent.toString();
			// query
			CursorRow<Cursor> groupLoader = (CursorRow)this.cursorsByKey.get(key);
			if(null == groupLoader || ((Cursor)groupLoader.source).isClosed()) groupLoader = loadChildCursor(parent, key);
			final Cursor cursor = (Cursor)groupLoader.source;
			if(null != cursor) synchronized(cursor) {
				// A cursor that is closed, or a position out of range, leaves the result null.
				if(false == cursor.isClosed() && true == cursor.moveToPosition(childPosition)) {
					// parse record attributes
					final RowMapper namer = (RowMapper)this.cursorBindersByHash.get(cursor.hashCode());
					tupleData = namer.readRow(cursor, output);
					// translate data
					applyLabelText(output);
				} // guard
			} // synchronized(cursor)
		} // guard
		return tupleData;
	} // fillChannelAt()
	
	public final ChannelObj getGroupChannel(final int groupPosition) {
		return fillGroupChannel(groupPosition, new ChannelObj());
	}
	/**
	 * reloads the shared group channel when the group changes before building the child view.
	 */
	@Override
	final public View getChildView(
		final int groupPosition,
		final int childPosition,
		final boolean isLastChild,
		View convertView,
		final ViewGroup parent
	) {
		// childChannel is one shared record. It is read again only when the group changes, and it
		// is read from the group cursor moved to this group's row.
		synchronized(this.groupCursor) {
			if(this.expandedGroup != groupPosition) {
				this.expandedGroup = groupPosition;
				// release data
				this.childChannel.resetState();
				if(!this.groupCursor.isClosed() && this.groupCursor.moveToPosition(groupPosition + this.groupOffset))
					this.groupBinder.readRow(this.groupCursor, this.childChannel);
			}
		}
		// apply label substitution
		applyLabelText(this.childChannel);
		return super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
	} // getChildView()
	
	@Override
	public final int getChildrenCount(
		final int groupPosition
	) {
		// Unlike getChildrenCursor, there is no type check, so a child cursor is loaded and cached
		// for every group counted.
		int count = 0;
		// read data
		final ChannelObj groupChannel = getGroupChannel(groupPosition);
		if(null != groupChannel) {
			final String key = groupChannel.toString();
			// query
			CursorRow<Cursor> groupLoader = (CursorRow)this.cursorsByKey.get(key);
			if(null == groupLoader || ((Cursor)groupLoader.source).isClosed()) groupLoader = loadChildCursor(groupChannel, key);
			// count
			final Cursor cursor = (Cursor)groupLoader.source;
			if(null != cursor) count = cursor.getCount();
		} // guard
		return count;
	}
	@Override
	public final Cursor getChildrenCursor(
		final Cursor cursor
	) {
		Cursor groupCursor;
		// read data
		final ChannelObj obtained = LabelChannelPool.acquire("YdqfKgq4mXQe2y5MZwxpMqpL");
		try {
			synchronized(cursor) {
				// load fields
				this.groupBinder.readRow(cursor, obtained);
			}
			// only type 1 groups have children
			if(1 != obtained.channelType) {
				groupCursor = null;
			} else {
				final String key = obtained.toString();
				// query
				CursorRow<Cursor> groupLoader = (CursorRow)this.cursorsByKey.get(key);
				if(null == groupLoader || ((Cursor)groupLoader.source).isClosed()) groupLoader = loadChildCursor(obtained, key);
				groupCursor = (Cursor)groupLoader.source;
			}
		} finally {
			LabelChannelPool.release(obtained, "c776AHXRmKKXUYg2NvNwrV9A");
		}
		return groupCursor;
	}
	/**
	 * access the group row at { @code position }.
	 *
	 * @param position - group position
	 *
	 * @return the group cursor moved to the row, or null
	 */
	@Override
	public final Cursor getGroup(
		final int position
	) {
		// read data
		Cursor cursor = this.groupCursor;
		synchronized(cursor) {
			// List positions are shifted by groupOffset: with an offset of 2, group 0 is cursor
			// row 2. The result is null when the cursor is closed or the row is past the end.
			if(cursor.isClosed() || !cursor.moveToPosition(position + this.groupOffset))
				cursor = null;
		}
		return cursor;
	}
	@Override
	public final int getGroupCount()
	{
		// For example, 10 cursor rows with an offset of 2 give 8 groups.
		return null == this.groupCursor
		// guard
			? 0
			: this.groupCursor.getCount() - this.groupOffset;
	}
	/**
	 * fill matching parent node.
	 *
	 * @param groupPosition - index of position
	 *
	 * @return the filled record, or null when unavailable
	 */
	public final ChannelObj fillGroupChannel(
		final int groupPosition,
		final ChannelObj output
	) {
		// read data
		ChannelObj tupleData = null;
		synchronized(this.groupCursor) {
			if(!this.groupCursor.isClosed() && this.groupCursor.moveToPosition(groupPosition + this.groupOffset)) {
				this.groupBinder.readRow(this.groupCursor, output);
				tupleData = output;
				// apply label substitution
				applyLabelText(tupleData);
			}		
		} // synchronized(this.groupCursor)
		return tupleData;
	}
	@Override
	public final boolean hasStableIds() {
		return true;
	}
	/**
	 * substitute a cached label text.
	 *
	 * @param tupleData - tupleData to substitute - label name, item title
	 */
	public final void applyLabelText(
		final ChannelObj tupleData
	) {
		// The key is "<subtitle2>-<_id>", e.g. "feed-42"; a null subtitle2 gives "null-42".
		final String key = String.format(Locale.ENGLISH, "%s-%d", tupleData.subtitle2, tupleData.id);
		final String text = (String)this.labelsByKey.get(key);
		// The type is checked only when cached text exists, so a row with no substitution passes
		// whatever its type.
		if(null != text) switch(tupleData.channelType) {
		case 1:
		case 256:
			tupleData.labelName = text;
			break;
		case 32:
			tupleData.itemTitle = text;
			break;
		case 16: {
			final String title = "unexpected channel type (" + tupleData.channelType + ")";
			AnalyticsLogger.logError("bqSpjsueQ8z3Qh564arZkG7e", "IllegalState", "LabelChannelObj", title);
			throw new IllegalStateException(title + " at bqSpjsueQ8z3Qh564arZkG7e");
		}
		default: {
			final String message = "unknown channel type (" + tupleData.channelType + ")";
			AnalyticsLogger.logError("sD5eAC79sfK7x944fSsyyS67", "UnsupportedOperation", "LabelChannelObj", message);
			throw new UnsupportedOperationException(message + " at sD5eAC79sfK7x944fSsyyS67");
		}
		} // switch
	}
	@Override
	public final boolean isChildSelectable(
		final int groupPosition,
		final int childPosition
	) {
		return true;
	}
	/**
	 * inflate a child row; its tag holds { @link ChannelRowHolder } and a { @link ChannelObj } scratch-pad.
	 */
	@Override
	final public View newChildView(
		final Context context,
		final Cursor data,
		final boolean isLastChildInGroup,
		final ViewGroup group
	) {
		final LayoutInflater viewConstructor = LayoutInflater.from(context);
		final View convertView = viewConstructor.inflate(this.childLayoutRes, group, /* attachToRoot = */ false);
		final ChannelRowHolder viewHolder = new ChannelRowHolder();
		final ChannelObj tupleData = new ChannelObj();
		// bindChildView reads this layout back: slot 0 is the holder, slot 1 is the scratch
		// record.
		final Object[] items = new Object[] { viewHolder ,tupleData };
		bindRowViews((ViewGroup)convertView, viewHolder);
		convertView.setTag(items);
		return convertView;
	}
	/**
	 * inflate a group row; its tag holds { @link ChannelRowHolder } and a { @link ChannelObj } scratch-pad.
	 */
	@Override
	final public View newGroupView(
		final Context context,
		final Cursor data,
		final boolean isExpanded,
		final ViewGroup group
	) {
		final LayoutInflater viewConstructor = LayoutInflater.from(context);
		final View convertView = viewConstructor.inflate(this.groupLayoutRes, group, /* attachToRoot = */ false);
		final ChannelRowHolder viewHolder = new ChannelRowHolder();
		final ChannelObj tupleData = new ChannelObj();
		// This is the same tag layout as child rows, read back by bindGroupView.
		final Object[] items = new Object[] { viewHolder, tupleData };
		bindRowViews((ViewGroup)convertView, viewHolder);
		convertView.setTag(items);
		return convertView;
	}
} // ChannelListAdapter
