/*
 * Shows channels as an expandable list. Each group row from the supplied cursor opens into
 * children read by a fresh database query, and each child row carries a subscription check box.
 * getChildrenCursor takes the group's siteName and feedUrl as category and sub-category, combines
 * them with the host's selected language filter and current search text, and returns the query
 * cursor. The new*View methods inflate rows and tag them with a holder and a reusable
 * PresetChannel; the bind*View methods refill that item and set text, check state and padding. All
 * child check boxes share one click listener and carry their row's item as tag.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleCursorTreeAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.SubscriptionActivity2;

import app.database.DatabaseHolder;
import app.database.SqliteOperations;
import app.database.QueryBuilder;
import app.database.T5010Query;
import app.channel3.ChannelRowViewHolder;
import app.channel3.PresetChannel;
import app.channel.PublisherFragment;
import app.db.tables.SiteTable;
import app.util.ResourceUtils;

import java.util.ArrayList;

/**
 * expandable channel list with a check box on each child row
 *
 */
public final class SubscriptionTreeAdapter extends SimpleCursorTreeAdapter {
	
	public final PublisherFragment searchHost;
	public final SubscriptionActivity2 activity;
	public final SubscriptionHelper.ToggleSubscriptionClickListener clickListener;
	/**
	 * This is 12dp converted to pixels for the device; groupPadding reuses the same value for the
	 * top and bottom of group rows.
	 */
	public final int indentPadding;
	public final int groupPadding;
	public final Object[] textColors;

	public SubscriptionTreeAdapter(final PublisherFragment parent,
			final AppCompatActivity context, final Cursor cursor, final String[] groupFrom,
			final int[] groupTo, final String[] childrenFrom, final int[] childrenTo,
			final AppCompatActivity activity) {

		// The layouts and column mappings go to the base class, but newGroupView and newChildView
		// inflate their rows themselves.
		super(context, cursor,
				R.layout.list_item_image_text_checkbox,
				groupFrom, groupTo, R.layout.list_item_image_text_checkbox,
				childrenFrom, childrenTo);

		this.searchHost = parent;
		this.activity = (SubscriptionActivity2)activity;
		// One listener serves every child check box and is built over the host's channel list.
		this.clickListener = new SubscriptionHelper.ToggleSubscriptionClickListener(this.activity, parent.channelList);
		this.indentPadding = ResourceUtils.dpToPx(activity, 12);
		this.groupPadding = this.indentPadding;
		
		this.textColors = ResourceUtils.getPrimaryTextColors(activity.getResources(),
				activity.getTheme());
	}

	@Override
	public final void bindChildView(final View view, final Context context,
			final Cursor cursor, final boolean isLastChild) {

		// retrieve view objects
		final Object[] array = (Object[]) view.getTag();
		final ChannelRowViewHolder holder = (ChannelRowViewHolder) array[0];
		final PresetChannel item = (PresetChannel) array[1];
		
		// retrieve data from cursor
		item.reset();
		SiteTable.fillFromCursor(cursor, item);

		// row text and check box
		if (false == TextUtils.isEmpty(item.language)) {
			// A child with a language set is drawn as a link: its language plus an angle mark,
			// with no check box.
			if (null != holder.text) {
				holder.text.setSelected(false);
				holder.text.setText(item.language + " \u27e9");
			}
			if (null != holder.checkBox) {
				holder.checkBox.setVisibility(View.GONE);
			}
		} else {
			if (null != holder.text) {
				holder.text.setSelected(false);
				// The label is the breadcrumb's last segment after ' » '; when the breadcrumb
				// equals the feed URL, siteName is used instead.
				String text = item.breadcrumb;
				if (text.equals(item.feedUrl)) {
					text = item.siteName;
				} else {
					final int pos = text.lastIndexOf(" \u00bb ");
					if (0 < pos) {
						// The separator is three characters long, so 'News » World' gives pos 4
						// and substring(7) returns 'World'; with the separator at index 0, or
						// absent, the text stays whole.
						text = text.substring(pos + 3);
					}
				}
				holder.text.setText(text);
			}
			if (null != holder.checkBox) {
				Boolean checkState = (Boolean) this.activity.pendingArgs.get(item.copyright);
				if (null == checkState) {
					checkState = Boolean.valueOf(1 == item.flags);
				}
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setChecked(checkState.booleanValue());
			}
		}
		
		// layout for children
		if (null != holder.divider) {
			final Resources res = context.getResources();
			final DisplayMetrics metrics = res.getDisplayMetrics();
			
			// This compares the cursor position with its count, so only the final child in this
			// group's cursor counts as last.
			final boolean isLast = (cursor.getCount() == cursor.getPosition() + 1);
			final View rowPanel = holder.rowPanel;
			final int dpiPadding = this.indentPadding;
			// The last child keeps the 12dp indent on both sides and pads its inner panel 24dp on
			// the left. Other children move the indent to a 36dp left pad on the row and clear the
			// panel's left pad.
			if (true == isLast) {
				holder.row.setPadding(dpiPadding, 0, dpiPadding, 0);
				rowPanel.setPadding(ResourceUtils.dpToPxFromMetrics(metrics, 24), rowPanel.getPaddingTop(), 0, rowPanel.getPaddingBottom());
			} else {
				holder.row.setPadding(ResourceUtils.dpToPxFromMetrics(metrics, 36), 0, dpiPadding, 0);
				rowPanel.setPadding(0, rowPanel.getPaddingTop(), 0, rowPanel.getPaddingBottom());
			}
			holder.divider.setImageResource(R.drawable.grey_listview_divider);
			holder.divider.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void bindGroupView(final View view, final Context context,
			final Cursor cursor, final boolean isExpanded) {

		// retrieve view objects
		final Object[] array = (Object[]) view.getTag();
		final ChannelRowViewHolder holder = (ChannelRowViewHolder) array[0];
		final PresetChannel item = (PresetChannel) array[1];
		
		// retrieve data from cursor
		item.reset();
		SiteTable.fillFromCursor(cursor, item);

		// group name
		if (null != holder.text) {
			if (true == isExpanded) {
				holder.text.setActivated(true);
			} else {
				holder.text.setActivated(false);
			}
			holder.text.setSelected(false);
			holder.text.setText(item.siteName);
		}
		if (null != holder.checkBox) {
			// Groups never show a check box; only children can be toggled.
			holder.checkBox.setVisibility(View.GONE);
		}
		
		// layout of parent
		if (null != holder.divider) {
			final int dpiPadding = this.indentPadding;
			// An expanded group's divider starts 36dp in, the same left pad the non-last children
			// use; a collapsed group's divider uses the 12dp indent.
			if (true == isExpanded) {
				holder.divider.setPadding(ResourceUtils.dpToPxFromMetrics(context.getResources().getDisplayMetrics(), 36), 0, dpiPadding, 0);
			} else {
				holder.divider.setPadding(dpiPadding, 0, dpiPadding, 0);
			}
			holder.divider.setImageResource(R.drawable.grey_listview_divider);
			holder.divider.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final Cursor getChildrenCursor(final Cursor cursor) {
		// Runs once per group row. The host's selected language entry supplies a contains filter
		// at index 0 and an argument array for whereAnyLike at index 1.
		final PublisherFragment parent = this.searchHost;
		final Object[] language = (Object[]) parent.languages.get(parent.selectedLanguage).key;
		final String[] selectionArgs = (String[]) language[1];
		
		final SearchView searchView = parent.searchView;
		// Without a search view, no text filter is applied.
		final String queryString = (null == searchView) ? null : searchView.getQuery().toString();

		// A separate item is filled here, so reading the group cursor never touches any row's
		// tagged item.
		final PresetChannel item = new PresetChannel();
		SiteTable.fillFromCursor(cursor, item);
		final String contains = (String) language[0];
		final String category = item.siteName;
		final String subCategory = item.feedUrl;

		// Every call opens its own holder and reads through its readDatabase. The cursor built
		// from it is handed to the base adapter as this group's children.
		final DatabaseHolder dbHolder = new DatabaseHolder(1);
		final SQLiteDatabase db = dbHolder.readDatabase;
		
		// The aggregate columns below take MIN over their source column, and put the table prefix
		// and a dot in front only when the prefix is non-empty.
		final T5010Query query = new T5010Query(0x4, 0x0);
		query.addMinId();
		query.queryCount++;
		final String[] prefixes = query.tablePrefixes;
		query.addAliasedColumn(prefixes[0x0], "t5010_c0010");
		query.queryCount++;
		// a non-empty table prefix is joined to the column with a dot
		query.addColumn("MIN("
				+ (true == TextUtils.isEmpty(prefixes[0x0]) ? "" : prefixes[0x0] + ".")
				+ "t5010_c0070) AS t5010_c0070");
		query.selectMinColumn0080();
		query.queryCount++;
		query.addAliasedColumn(prefixes[0x0], "t5010_c00C0");
		query.queryCount++;
		query.addAliasedColumn(prefixes[0x0], "t5010_c00D0");
		query.queryCount++;
		query.addAliasedColumn(prefixes[0x0], "t5010_c00E0");
		query.queryCount++;
		query.addColumn("IFNULL(" + prefixes[0x0] + "t5010_c00E0," + prefixes[0x0] + "t5010_c0110) AS t5010_c0110");
		query.queryCount++;
		query.addColumn("MIN("
				+ (true == TextUtils.isEmpty(prefixes[0x0]) ? "" : prefixes[0x0] + ".")
				+ "t5010_c0130) AS t5010_c0130");
		query.queryCount++;
		query.addColumn("MIN("
				+ (true == TextUtils.isEmpty(prefixes[0x0]) ? "" : prefixes[0x0] + ".")
				+ "t5010_c0150) AS t5010_c0150");
		query.queryCount++;
		query.addColumn("MIN("
				+ (true == TextUtils.isEmpty(prefixes[0x0]) ? "" : prefixes[0x0] + ".")
				+ "t5010_c0180) AS t5010_c0180");
		
		// An empty contains value or an empty argument array adds no language filter.
		if (false == TextUtils.isEmpty(contains)) {
			query.whereContainsLike(contains);
		}
		if ((null != selectionArgs) && (0x0 < selectionArgs.length)) {
			query.whereAnyLike(selectionArgs);
		}
		
		// A group with no siteName filters by the flag instead of matching c00C0 exactly.
		if (true == TextUtils.isEmpty(category)) {
			query.whereFlagEquals(true);
		} else {
			// Direct adds to whereClauses are paired with setting whereDirty, just as adds to
			// orderColumns are paired with orderDirty; keep that pairing when appending clauses by
			// hand.
			query.whereDirty = true;
			query.whereClauses.add(QueryBuilder.likeClause(prefixes[0x0], "t5010_c00C0", " = ", category));
		}
		// Without a feedUrl, children must pass a null-check clause on c00D0; with one, c00D0 must
		// equal it.
		if (true == TextUtils.isEmpty(subCategory)) {
			query.whereDirty = true;
			query.whereClauses.add(QueryBuilder.nullClause(prefixes[0x0], "t5010_c00D0", true));
		} else {
			query.whereDirty = true;
			query.whereClauses.add(QueryBuilder.likeClause(prefixes[0x0], "t5010_c00D0", " = ", subCategory));
		}
		
		if (false == TextUtils.isEmpty(queryString)) {
			query.addWhere(SiteTable.searchSelection(query, queryString));
		}
		
		query.whereDirty = true;
		query.whereClauses.add(QueryBuilder.likeClause(prefixes[0x0], "t5010_c0130", " NOT LIKE ", "data://%"));
		
		query.filterByColumn0010();
		query.addSelectColumn(prefixes[0x0], "t5010_c00C0");
		query.filterByColumn00D0();
		query.addSelectColumn(prefixes[0x0], "t5010_c00F0");
		query.addSelectColumn(prefixes[0x0], "t5010_c00E0");
		query.addSelectColumn("", "IFNULL(" + prefixes[0x0] + "t5010_c00E0," + prefixes[0x0] + "t5010_c0100)");
		query.orderByColumn00F0Asc();
		query.orderDirty = true;
		final ArrayList orderByClauses = query.orderColumns;
		// After the helper-added ordering, rows where both c00E0 and c0100 are set sort with
		// weight 5 and the rest by their c0120, smallest first. IFNULL(c00E0, c0100) then breaks
		// ties.
		orderByClauses.add("MIN(CASE WHEN " + prefixes[0x0] + "t5010_c00E0 IS NOT NULL AND " + prefixes[0x0]
				+ "t5010_c0100 IS NOT NULL THEN 5 ELSE " + prefixes[0x0] + "t5010_c0120 END) ASC");
		query.orderDirty = true;
		orderByClauses.add("IFNULL(" + prefixes[0x0] + "t5010_c00E0," + prefixes[0x0] + "t5010_c0100) ASC");
		
		return (Cursor) SqliteOperations.query(db, query);
	}

	@Override
	public final View newChildView(final Context context, final Cursor cursor,
			final boolean isLastChild, final ViewGroup parent) {

		// inflate the layout for child row
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View row = inflater.inflate(R.layout.list_item_image_text_checkbox,
				parent, false);
		final ChannelRowViewHolder holder = new ChannelRowViewHolder();
		final PresetChannel item = new PresetChannel();
		// Child rows carry their holder at index 0 and their item at index 1, the order
		// bindChildView reads.
		row.setTag(new Object[]{holder, item});

		holder.row = (LinearLayout) row.findViewById(R.id.row);
		holder.rowPanel = (LinearLayout) row.findViewById(R.id.rowPanel);
		
		// Rows in this list never show the image.
		final View icon = (AppCompatImageView) row.findViewById(R.id.image);
		if (null != icon) {
			icon.setVisibility(View.GONE);
		}

		holder.text = (AppCompatTextView) row.findViewById(R.id.text);
		if (null != holder.text) {
			if (null == this.textColors[0]) {
				holder.text.setTextColor(((Integer) this.textColors[1]).intValue());
			} else {
				holder.text.setTextColor((ColorStateList) this.textColors[0]);
			}
			// Marquee scrolling runs at most once, and only while the text is selected; both bind
			// methods set selected to false.
			holder.text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			holder.text.setMarqueeRepeatLimit(1);
			holder.text.setSingleLine(true);
		}

		holder.checkBox = (AppCompatCheckBox) row.findViewById(R.id.checkbox);
		if (null != holder.checkBox) {
			// The check box carries the row's item, which bindChildView refills, so the listener
			// gets the data of the child bound last.
			holder.checkBox.setTag(item);
			holder.checkBox.setOnClickListener(this.clickListener);
		}
		
		holder.divider = (AppCompatImageView) row.findViewById(R.id.divider);

		return row;
	}

	@Override
	public final View newGroupView(final Context context, final Cursor cursor,
			final boolean isExpanded, final ViewGroup parent) {

		final Resources res = context.getResources();
		final DisplayMetrics metrics = res.getDisplayMetrics();

		// inflate the layout for group row
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View row = inflater.inflate(R.layout.list_item_image_text_checkbox,
				parent, false);
		final ChannelRowViewHolder holder = new ChannelRowViewHolder();
		// Each group row gets its own PresetChannel, which bindGroupView refills.
		row.setTag(new Object[]{holder, new PresetChannel()});

		holder.rowPanel = (LinearLayout) row.findViewById(R.id.rowPanel);
		if (null != holder.rowPanel) {
			// Group panels start 36dp in, with the 12dp value on the right, top and bottom.
			holder.rowPanel.setPadding(ResourceUtils.dpToPxFromMetrics(metrics, 36),
					this.groupPadding, this.indentPadding, this.groupPadding);
		}
		
		final View icon = (AppCompatImageView) row.findViewById(R.id.image);
		if (null != icon) {
			icon.setVisibility(View.GONE);
		}
		
		holder.text = (AppCompatTextView) row.findViewById(R.id.text);
		if (null != holder.text) {
			if (null == this.textColors[0]) {
				holder.text.setTextColor(((Integer) this.textColors[1]).intValue());
			} else {
				holder.text.setTextColor((ColorStateList) this.textColors[0]);
			}
			holder.text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			holder.text.setMarqueeRepeatLimit(1);
			holder.text.setSingleLine(true);
		}

		// The group check box gets no listener, and bindGroupView hides it.
		holder.checkBox = (AppCompatCheckBox) row.findViewById(R.id.checkbox);

		holder.divider = (AppCompatImageView) row.findViewById(R.id.divider);

		return row;
	}
}
