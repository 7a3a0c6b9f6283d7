/*
 * Builds a screen with a country/language spinner, a major spinner and an expandable list of
 * preset channels read from SQLite, where child rows carry subscription checkboxes. On the first
 * resume after a view is created, onResume picks a starting spinner entry from candidate
 * countries, then runs loadPresetChannels, which queries the group rows and passes their cursor to
 * bindChannelAdapter. The adapter built there queries each group's children when it is expanded,
 * using the spinner entry selected at that moment, and a filter provider swaps in a keyword search
 * over the groups. The two positions and the major name are written to the saved state, and the
 * viewsBound flag blocks rebinding until onDestroyView closes the cursor.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.SimpleCursorTreeAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.SubscriptionActivity2;

import app.analytics.AnalyticsLogger;
import app.analytics.ShareHelper;
import app.channel.ChannelSearchDialogFragment;
import app.channel.ExtendedChannelListHost;
import app.channel.FragmentSpinnerListener;
import app.channel.ChannelFilterOwner;
import app.channel.SpinnerOwner;
import app.channel.Refreshable;
import app.database.DatabaseHolder;
import app.database.QueryBuilder;
import app.database.SqliteOperations;
import app.database.T5010Query;
import app.database.WhereClause;
import app.channel3.ChannelRowViewHolder;
import app.channel3.PresetChannel;
import app.channel3.Result;
import app.channel3.SortableString;
import app.channel2.RecordQueries;
import app.db.tables.SiteTable;
import app.util.StringUtils;
import app.ui.ReflectiveArrayAdapter;
import app.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class PresetChannelFragment extends androidx.fragment.app.Fragment implements Refreshable, SpinnerOwner, ChannelFilterOwner {

    /**
     * Spinner entries parsed from the country_language_list resource; each key holds the first two
     * comma-separated fields of a row, and the third field is the entry's string. Built in
     * onResume and read by every query that needs the current selection.
     */
    public List<SortableString<String[]>> countryLanguageList = null;
    /**
     * Entries for the major spinner; loadPresetChannels reads the first key field as the major and
     * the second as the category code.
     */
    public List<SortableString<String[]>> majorList = null;
    /**
     * Saved and restored with the instance state, alongside the two positions.
     */
    public String selectedMajorName = "";

    /**
     * Set once onResume has looked up views and run the queries, and cleared in onDestroyView so
     * that the next created view is bound again.
     */
    public boolean viewsBound = false;
    /**
     * Index into countryLanguageList; -1 means nothing has been chosen yet, which lets onResume
     * pick a default from the locale.
     */
    public int countryLanguagePosition = -1;
    /**
     * Index into majorList; loadPresetChannels resets it to -1 before it reloads the major
     * spinner.
     */
    public int majorPosition = -1;

    public ExpandableListView channelListView = null;
    public SimpleCursorTreeAdapter channelAdapter = null;
    public AppCompatSpinner countrySpinner = null;
    public AppCompatSpinner majorSpinner = null;

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // With the instance retained, the lists, positions and adapter fields outlive a
        // configuration change of the host activity.
        setRetainInstance(true);
        View view =
            inflater.inflate(R.layout.subscription_label, container, false);

        // The keys read here are the ones onSaveInstanceState writes; a restored country position
        // other than -1 stops onResume from choosing a locale default.
        if (null != savedInstanceState) {
            countryLanguagePosition = savedInstanceState.getInt("mCountryLanguageSelectedPosition");
            majorPosition = savedInstanceState.getInt("mMajorSelectedPosition");
            selectedMajorName = savedInstanceState.getString("mMajorSelectedName");
        }

        return view;
    }

    @Override
    public final void onDestroyView() {
        // The adapter's cursor is closed before the view goes away, and the flag is cleared so
        // onResume rebuilds the spinners, the list and the cursor for the next view.
        ShareHelper.closeAdapterCursor(channelAdapter);
        viewsBound = false;
        super.onDestroyView();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsLogger.logScreenView(getActivity(), "LabelFragment");

        // The views are bound once per created view. Later calls skip the lookup, the
        // spinners and the database queries.
        if (false == viewsBound) {
            View view = getView();
            if (null != view) {
                final AppCompatActivity activity =
                        (AppCompatActivity)getActivity();

                AppCompatTextView textView =
                        (AppCompatTextView)view.findViewById(R.id.tvCountryLanguage);
                countrySpinner = (AppCompatSpinner)view.findViewById(R.id.spCountryLanguage);
                if (null != countrySpinner) {
                    String language;
                    /**
                     * Candidate countries, in order of priority
                     */
                    String[] localeCountries = new String[3];
                    {
                        // In order of priority the candidates are the country code ShareHelper
                        // gets from the activity, the default locale's country, and US; the
                        // default locale's language is kept to test the first field of each entry.
                        Locale locale = Locale.getDefault();
                        localeCountries[0] = ShareHelper.getCountryCode(activity);
                        localeCountries[1] = locale.getCountry();
                        localeCountries[2] = "US";
                        language = locale.getLanguage();
                    }

                    /**
                     * Drop the last candidate when it repeats the first one
                     */
                    int countryLen = localeCountries.length;
                    // Only the last candidate is compared, and only with the first: for left 2,
                    // right drops from 1 to 0 inside the while test, so index 2 is checked against
                    // index 0; for left 1 the while test fails at once. Example: {"US", "DE",
                    // "US"} gives countryLen 2, so only US and DE get patterns.
                    for (int left = countryLen - 1; 0 < left; left--) {
                        int right = left - 1;
                        while (0 < right--) {
                            if (true == localeCountries[left].equals(localeCountries[right])) {
                                countryLen--;
                                break;
                            }
                        }
                    }

                    /**
                     * Analyze country list
                     * [i][0]: first entry of the country in the device language
                     * [i][1]: first entry of the country in another language
                     */
                    Pattern[] countryPatterns = new Pattern[countryLen];
                    int[][] indicesArray = new int[countryLen][2];
                    for (int i = 0; i < countryLen; i++) {
                        // Each candidate is compiled as a regular expression and later used with
                        // find, so it matches anywhere inside an entry's second field, not only
                        // the whole field. Both indices start at -1, meaning no match yet.
                        countryPatterns[i] = Pattern.compile(localeCountries[i]);
                        indicesArray[i][1] = -1;
                        indicesArray[i][0] = -1;
                    }

                    String[] countryLanguageArray =
                            activity.getResources().getStringArray(R.array.country_language_list);
                    {
                        int clen = countryLanguageArray.length;
                        countryLanguageList = new ArrayList<>(clen);
                        for (int n = 0; n < clen; n++) {
                            // Each resource row is split on commas and needs at least three
                            // fields: the first two become the key and the third becomes the
                            // entry's string.
                            String[] content = countryLanguageArray[n].split(",");
                            countryLanguageList.add(
                                    new SortableString<String[]>(
                                            new String[] { content[0], content[1] },
                                            content[2]
                                    )
                            );
                            for (int i = 0; i < countryLen; i++) {
                                // A candidate stops collecting once both of its indices are set.
                                // Until then, each matching row overwrites the slot chosen by
                                // whether its first field starts with the device language, so a
                                // slot holds the latest such row seen before the other slot fills.
                                // Example with language en: row 3 (en,US) and row 7 (es,US) set
                                // [i][0]=3 and [i][1]=7, and any later US rows are ignored.
                                if (
                                    false == (
                                        (-1 != indicesArray[i][0]) &&
                                        (-1 != indicesArray[i][1])
                                    ) &&
                                    true == countryPatterns[i].matcher(content[1]).find()
                                ) {
                                    if (true == content[0].startsWith(language)) {
                                        indicesArray[i][0] = n;
                                    }
                                    else {
                                        indicesArray[i][1] = n;
                                    }
                                }
                            }
                        }
                    }
                    // This runs only when no position was restored. The first candidate, in
                    // priority order, that matched any row wins, and its device-language row is
                    // preferred. Example: indices {{-1,-1},{4,9}} give position 4, and
                    // {{-1,-1},{-1,9}} give 9.
                    if (-1 == countryLanguagePosition) {
                        for (int[] country : indicesArray) {
                            if ((-1 != country[0]) || (-1 != country[1])) {
                                countryLanguagePosition = country[0];
                                if (-1 == countryLanguagePosition) {
                                    countryLanguagePosition = country[1];
                                }
                                break;
                            }
                        }
                    }

                    // The adapter wraps countryLanguageList directly, so spinner positions equal
                    // list indices and countryLanguagePosition can index both.
                    ArrayAdapter<SortableString<String[]>> countryAdapter = new ReflectiveArrayAdapter<>(
                            activity,
                            android.R.layout.simple_spinner_item,
                            countryLanguageList
                    );
                    countryAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                    countrySpinner.setAdapter(countryAdapter);
                    // Passing false applies the selection without animation; the listener, built
                    // with this fragment, is attached only after that.
                    countrySpinner.setSelection(countryLanguagePosition, false);
                    countrySpinner.setOnItemSelectedListener(new FragmentSpinnerListener(this));
                }
                textView = (AppCompatTextView)view.findViewById(R.id.tvMajor);
                majorSpinner = (AppCompatSpinner)view.findViewById(R.id.spMajor);
                // The major spinner is loaded for the two key fields of the selected entry and
                // then bound by the helper.
                if (null != majorSpinner) {
                    SubscriptionHelper.loadChannelSpinner(
                            this,
                            countryLanguageList.get(countryLanguagePosition).key[0],
                            new String[] { countryLanguageList.get(countryLanguagePosition).key[1] }
                    );
                    SubscriptionHelper.bindSpinner(activity, this);
                }

                channelListView = (ExpandableListView)view.findViewById(R.id.lvPresetChannelList);
                if (null != channelListView) {
                    // Places the expand indicator 5 dp from the start edge, with an end bound of
                    // 0.
                    channelListView.setIndicatorBoundsRelative(ResourceUtils.dpToPx(activity, 5), 0);

                    // loadPresetChannels loads and binds the major spinner again after resetting
                    // majorPosition, then queries the group rows and installs the adapter.
                    loadPresetChannels(
                            countryLanguageList.get(countryLanguagePosition).key[0],
                            new String[] { countryLanguageList.get(countryLanguagePosition).key[1] }
                    );
                }
            }

            // The flag is set even when getView returned null, so later resumes skip binding until
            // onDestroyView clears it.
            viewsBound = true;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // These keys match the ones onCreateView reads back.
        outState.putInt("mCountryLanguageSelectedPosition", countryLanguagePosition);
        outState.putInt("mMajorSelectedPosition", majorPosition);
        outState.putString("mMajorSelectedName", selectedMajorName);
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public final void refresh() {
        // Notifying the adapter rebinds the visible rows, so each child checkbox reads its
        // subscribed state again from the activity's pending arguments in bindChildView.
        BaseExpandableListAdapter adapter = this.channelAdapter;
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    public final void loadPresetChannels(final String countryCode, final String[] languageCodes) {
        final FragmentActivity activity = getActivity();

        // The major selection is dropped before the major spinner is reloaded for the new country
        // and language values.
        majorPosition = -1;
        SubscriptionHelper.loadChannelSpinner(this, countryCode, languageCodes);
        SubscriptionHelper.bindSpinner(activity, this);

        Result result;
        {
            String major = "";
            String categoryCode = "";
            // With no major entries, empty major and category strings go to the tree query;
            // otherwise they are the two key fields of the entry at majorPosition at this point.
            if ((null != majorList) && (majorList.size() > 0)) {
                String[] values = majorList.get(majorPosition).key;
                major = values[0];
                categoryCode = values[1];
            }
            result = RecordQueries.queryTreeNodes(
                    countryCode,
                    major,
                    categoryCode,
                    languageCodes
            );
        }
        // The result's value is an array whose second element is the group cursor; when the result
        // is not enabled, the current adapter and its cursor stay in place.
        if (true == result.enabled) {
            bindChannelAdapter((Cursor)(((Object[])result.value)[1]));
        }
    }

    @SuppressWarnings("ConstantConditions")
    public final void bindChannelAdapter(final Cursor groupCursor) {
        final AppCompatActivity activity =
                (AppCompatActivity)getActivity();

        // The previous adapter's cursor is closed before the field is replaced, because the new
        // adapter takes over the list with its own group cursor.
        ShareHelper.closeAdapterCursor(channelAdapter);
        final AppCompatActivity activityRef = activity;
        // Group and child rows share one layout, and the empty column and view arrays leave all
        // binding to the overridden bind methods below.
        channelAdapter = new SimpleCursorTreeAdapter(
                activity, groupCursor,
                R.layout.list_item_image_text_checkbox,
                new String[0], new int[0],
                R.layout.list_item_image_text_checkbox,
                new String[0], new int[0]
        ) {
            public final SubscriptionActivity2 activity;
            public final SubscriptionHelper.ToggleSubscriptionClickListener checkListener;
            public final int horizontalPadding;
            public final int verticalPadding;
            public final Object[] textColors;

            {
                // The host activity must be a SubscriptionActivity2, whose pending arguments
                // decide each checkbox's state. One click listener serves every child checkbox,
                // and the text colors array holds either a ColorStateList at index 0 or, when that
                // is null, an int color at index 1.
                activity = (SubscriptionActivity2)activityRef;
                checkListener = new SubscriptionHelper.ToggleSubscriptionClickListener(this.activity, channelListView);
                horizontalPadding = ResourceUtils.dpToPx(activityRef, 12);
                // Vertical padding reuses the 12 dp horizontal value.
                verticalPadding = horizontalPadding;
                textColors = ResourceUtils.getPrimaryTextColors(activityRef.getResources(), activityRef.getTheme());
            }

            @Override
            public final void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
                // The tag array comes from newChildView: index 0 is the view holder and index 1 is
                // the row's reused PresetChannel.
                final Object viewHolders[] = (Object[])view.getTag();
                final ChannelRowViewHolder holder = (ChannelRowViewHolder)viewHolders[0];
                final PresetChannel channel = (PresetChannel)viewHolders[1];
                // The channel is reset before it is filled, so fields absent from this cursor row
                // do not carry over from the row this view showed before.
                channel.reset();
                SiteTable.fillFromCursor(cursor, channel);
                // Rows without a breadcrumb act as links: they show the display name, or the title
                // when that is empty, passed with the angle-bracket suffix to a helper whose
                // builder gives the text, and they hide the checkbox. Rows with a breadcrumb show
                // the display title and a visible checkbox.
                if (true == TextUtils.isEmpty(channel.breadcrumb)) {
                    if (null != holder.text) {
                        // Clearing the selection stops a marquee left running on the recycled view
                        // by a long press or a child click.
                        holder.text.setSelected(false);
                        String text = channel.displayName;
                        if (true == TextUtils.isEmpty(text)) {
                            text = channel.title;
                        }
                        StringBuilder builder = androidx.datastore.preferences.protobuf.h_2.h(text, " \u27E9");
                        holder.text.setText(builder.toString());
                    }
                    if (null != holder.checkBox) {
                        holder.checkBox.setVisibility(View.GONE);
                    }
                }
                else {
                    if (null != holder.text) {
                        holder.text.setSelected(false);
                        holder.text.setText(PresetChannel.displayTitle(channel));
                    }
                    if (null != holder.checkBox) {
                        // The checked state is worked out again from the activity's pending
                        // arguments on every bind; it is not stored in the view.
                        holder.checkBox.setChecked(
                                SubscriptionHelper.isSubscribed(channel, activity.pendingArgs)
                        );
                        holder.checkBox.setVisibility(View.VISIBLE);
                    }
                }
                if (null != holder.divider) {
                    final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    // The last child is found from the cursor itself: with 5 children, position 4
                    // gives 4 + 1 == 5.
                    boolean isLast = cursor.getCount() == (cursor.getPosition() + 1);
                    View linearLayout = holder.rowPanel;
                    // The last child gets 12 dp of row padding on both sides and 24 dp of start
                    // padding on the inner panel; every other child gets 36 dp of row start
                    // padding and no panel start padding.
                    if (true == isLast) {
                        holder.row.setPadding(
                                horizontalPadding, 0,
                                horizontalPadding, 0
                        );
                        linearLayout.setPadding(
                                ResourceUtils.dpToPxFromMetrics(displayMetrics, 24),
                                linearLayout.getPaddingTop(), 0,
                                linearLayout.getPaddingBottom()
                        );
                    }
                    else {
                        holder.row.setPadding(
                                ResourceUtils.dpToPxFromMetrics(displayMetrics, 36), 0,
                                horizontalPadding, 0
                        );
                        linearLayout.setPadding(
                                0, linearLayout.getPaddingTop(), 0,
                                linearLayout.getPaddingBottom()
                        );
                    }
                    holder.divider.setImageResource(R.drawable.grey_listview_divider);
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public final void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
                final Object viewHolders[] = (Object[])view.getTag();
                final ChannelRowViewHolder holder = (ChannelRowViewHolder)viewHolders[0];
                final PresetChannel channel = (PresetChannel)viewHolders[1];
                channel.reset();
                SiteTable.fillFromCursor(cursor, channel);
                if (null != holder.text) {
                    // Group text is activated while the group is expanded, and it shows the
                    // channel description.
                    if (true == isExpanded) {
                        holder.text.setActivated(true);
                    }
                    else {
                        holder.text.setActivated(false);
                    }
                    holder.text.setSelected(false);
                    holder.text.setText(channel.description);
                }
                // Group rows never show a checkbox.
                if (null != holder.checkBox) {
                    holder.checkBox.setVisibility(View.GONE);
                }
                if (null != holder.divider) {
                    // The divider starts 36 dp in while the group is expanded, matching the row
                    // start padding of non-last children, and 12 dp in when it is collapsed.
                    if (true == isExpanded) {
                        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                        holder.divider.setPadding(
                                ResourceUtils.dpToPxFromMetrics(displayMetrics, 36), 0,
                                horizontalPadding, 0
                        );
                    }
                    else {
                        holder.divider.setPadding(horizontalPadding, 0, horizontalPadding, 0);
                    }
                    holder.divider.setImageResource(R.drawable.grey_listview_divider);
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }

            @SuppressWarnings("ConstantConditions")
            @Override
            public final Cursor getChildrenCursor(Cursor groupCursor) {
                // Reads the spinner entry selected when the group is expanded, not when the
                // adapter was built, so the children follow the current country and language
                // selection.
                final String[] entry = countryLanguageList.get(countryLanguagePosition).key;

                // A fresh PresetChannel is filled here because only the group row's title is
                // needed.
                final PresetChannel channel = new PresetChannel();
                SiteTable.fillFromCursor(groupCursor, channel);
                final String title = channel.title;
                final String nationality = entry[0];
                final String[] language = new String[] { entry[1] };

                // Each call opens a read database through a new holder and returns a cursor that
                // the adapter keeps as this group's children.
                final SQLiteDatabase database = new DatabaseHolder(1).readDatabase;
                T5010Query query = new T5010Query(5, 0);
                query.setProjection(androidx.datastore.preferences.protobuf.n_2.q(SiteTable.aggregatedProjection));
                // The first key field filters only when it is non-empty; the language filter
                // always applies.
                if (true != TextUtils.isEmpty(nationality)) {
                    query.whereContainsLike(nationality);
                }
                query.whereAnyLike(language);
                // Two sets of codes in column t5010_c0030 are accepted: 2, 2R or 2RX, and 1, 1R or
                // 1RX.
                final WhereClause rssClause = query.whereColumn0030Equals("2");
                final WhereClause rssPremiumClause = query.whereColumn0030Equals("2R");
                final WhereClause rssNonRefundClause = query.whereColumn0030Equals("2RX");
                final WhereClause rssAnyClause = WhereClause.or(rssClause, rssPremiumClause, rssNonRefundClause);
                final WhereClause atomClause = query.whereColumn0030Equals("1");
                final WhereClause atomPremiumClause = query.whereColumn0030Equals("1R");
                final WhereClause atomNonRefundClause = query.whereColumn0030Equals("1RX");
                final WhereClause atomAnyClause = WhereClause.or(atomClause, atomPremiumClause, atomNonRefundClause);
                final WhereClause titleClause;
                final WhereClause descriptionClause;
                // A non-empty group title is matched with the equals operator against t5010_c0040
                // and t5010_c0070; an empty title falls back to null-test clauses on the same
                // columns.
                if (false == TextUtils.isEmpty(title)) {
                    titleClause = QueryBuilder.likeClause(query.tablePrefixes[0], "t5010_c0040", " = ", title);
                    descriptionClause = QueryBuilder.likeClause(query.tablePrefixes[0], "t5010_c0070", " = ", title);
                }
                else {
                    titleClause = QueryBuilder.nullClause(query.tablePrefixes[0], "t5010_c0040", true);
                    descriptionClause = QueryBuilder.nullClause(query.tablePrefixes[0], "t5010_c0070", true);
                }
                // A row qualifies if it has a 1-family code, a t5010_c0070 match and a t5010_c0130
                // that does not start with about:blank, or if it has a 2-family code and a
                // t5010_c0040 match.
                query.addWhere(
                        WhereClause.or(
                                WhereClause.and(
                                        atomAnyClause,
                                        descriptionClause,
                                        QueryBuilder.likeClause(query.tablePrefixes[0], "t5010_c0130", " NOT LIKE ", "about:blank%")
                                ),
                                WhereClause.and(
                                        rssAnyClause,
                                        titleClause
                                )
                        )
                );
                query.filterByColumn0010();
                query.addSelectColumn(query.tablePrefixes[0], "t5010_c0040");
                query.addSelectColumn(query.tablePrefixes[0], "t5010_c0050");
                query.addSelectColumn(query.tablePrefixes[0], "t5010_c00A0");
                query.filterByColumn0070();
                query.addSelectColumn(query.tablePrefixes[0], "t5010_c0080");
                query.addSelectColumn(query.tablePrefixes[0], "t5010_c00B0");
                // This computed column picks t5010_c0110 when t5010_c00C0 occurs anywhere in the
                // listed names, and t5010_c00C0 itself otherwise. INSTR is a substring test, so a
                // value such as Blog also matches. Example: Tumblr gives a positive position, so
                // t5010_c0110 is selected.
                query.addSelectColumn("",
                        "CASE " +
                        "WHEN 0<INSTR('Blog City|Blogger|Bloglovin|MySinaBlog|" +
                                        "\u75DE\u5BA2\u90A6|Tumblr|Twitter|Typepad|WordPress|YouTube', " +
                                        "t5010_c00C0" + ") " +
                        "THEN " + "t5010_c0110" + " " +
                        "ELSE " + "t5010_c00C0" +
                        " END"
                );
                query.filterByColumn00D0();
                // The order list is marked changed and a raw term is added straight to it. Sorting
                // on the first character of t5010_c0030 puts 1-family codes ahead of 2-family
                // codes; t5010_c00A0, t5010_c0070 and t5010_c00C0 then break ties.
                query.orderDirty = true;
                query.orderColumns.add("substr(" + query.tablePrefixes[0] + "t5010_c0030,1,1) ASC");
                query.orderByColumn00A0Asc();
                query.orderByColumn0070Asc();
                query.orderByColumn00C0Asc();
                return (Cursor) SqliteOperations.query(database, query);
            }
            @Override
            public final View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
                // The base class inflates the layout, and a fresh holder and PresetChannel pair is
                // stored as the tag for bindChildView to reuse.
                View view = super.newChildView(context, cursor, isLastChild, parent);
                final Object viewHolders[] = new Object[] {
                        new ChannelRowViewHolder(), new PresetChannel()
                };
                view.setTag(viewHolders);
                final ChannelRowViewHolder holder = (ChannelRowViewHolder)viewHolders[0];
                holder.row = (LinearLayout)view.findViewById(R.id.row);
                holder.rowPanel = (LinearLayout)view.findViewById(R.id.rowPanel);
                AppCompatImageView imageView = (AppCompatImageView)view.findViewById(R.id.image);
                imageView.setVisibility(View.GONE);
                holder.text = (AppCompatTextView) view.findViewById(R.id.text);
                if (null != holder.text) {
                    // When index 0 of the colors array is null, the int at index 1 is used
                    // instead.
                    if (null == textColors[0]) {
                        holder.text.setTextColor((int) textColors[1]);
                    }
                    else {
                        holder.text.setTextColor((ColorStateList) textColors[0]);
                    }
                    // Single-line marquee text scrolls once while the view is selected, which the
                    // long-press handling sets.
                    holder.text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    holder.text.setMarqueeRepeatLimit(1);
                    holder.text.setSingleLine(true);
                }
                holder.checkBox = (AppCompatCheckBox)view.findViewById(R.id.checkbox);
                if (null != holder.checkBox) {
                    // The checkbox's tag is the same PresetChannel that bindChildView refills, so
                    // the shared click listener acts on whichever channel the row shows at that
                    // moment.
                    holder.checkBox.setTag(viewHolders[1]);
                    holder.checkBox.setOnClickListener(checkListener);
                }
                holder.divider = (AppCompatImageView)view.findViewById(R.id.divider);
                return view;
            }
            @Override
            public final View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
                View view = super.newGroupView(context, cursor, isExpanded, parent);
                final Object viewHolders[] = new Object[] {
                        new ChannelRowViewHolder(), new PresetChannel()
                };
                view.setTag(viewHolders);
                final ChannelRowViewHolder holder = (ChannelRowViewHolder)viewHolders[0];
                {
                    final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.rowPanel);
                    // The inner panel of a group row gets 36 dp of start padding and 12 dp on its
                    // other sides, set once at creation rather than in bindGroupView.
                    linearLayout.setPadding(
                            ResourceUtils.dpToPxFromMetrics(displayMetrics, 36), verticalPadding,
                            horizontalPadding, verticalPadding
                    );
                }
                AppCompatImageView imageView = (AppCompatImageView)view.findViewById(R.id.image);
                if (null != imageView) {
                    imageView.setVisibility(View.GONE);
                }
                holder.text = (AppCompatTextView) view.findViewById(R.id.text);
                if (null != holder.text) {
                    if (null == textColors[0]) {
                        holder.text.setTextColor((int) textColors[1]);
                    }
                    else {
                        holder.text.setTextColor((ColorStateList) textColors[0]);
                    }
                    holder.text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    holder.text.setMarqueeRepeatLimit(1);
                    holder.text.setSingleLine(true);
                }
                // The checkbox gets no listener here; bindGroupView hides it.
                holder.checkBox = (AppCompatCheckBox)view.findViewById(R.id.checkbox);
                holder.divider = (AppCompatImageView)view.findViewById(R.id.divider);
                return view;
            }
        };
        // The filter replaces the group cursor with an aggregated search over the country and
        // language entry that is currently selected.
        channelAdapter.setFilterQueryProvider(
                new FilterQueryProvider() {
                    @Override
                    public final Cursor runQuery(CharSequence constraint) {
                        final String[] entry = countryLanguageList.get(countryLanguagePosition).key;
                        final String nationality = entry[0];
                        final String[] language = new String[] {entry[1]};
                        final String keyword = constraint.toString();

                        final SQLiteDatabase database = new DatabaseHolder(1).readDatabase;
                        // The column list is replaced by hand with t5010_c0070, t5010_c0080 and
                        // the MIN of t5010_c00A0, and queryCount is raised once for each added
                        // column.
                        T5010Query query = new T5010Query(4, 0);
                        query.hasColumns = true;
                        query.columns.clear();
                        query.queryCount++;
                        query.addColumn(query.tablePrefixes[0], "t5010_c0070");
                        query.queryCount++;
                        query.addColumn(query.tablePrefixes[0], "t5010_c0080");
                        query.queryCount++;
                        // The table prefix is followed by a dot only when it is non-empty, so an
                        // empty prefix gives MIN(t5010_c00A0) AS t5010_c00A0.
                        query.addColumn(new StringBuilder("MIN(")
                                .append(true == TextUtils.isEmpty(query.tablePrefixes[0])
                                        ? ""
                                        : StringUtils.concat(new StringBuilder(), query.tablePrefixes[0], "."))
                                .append("t5010_c00A0) AS t5010_c00A0").toString());
                        if (true != TextUtils.isEmpty(nationality)) {
                            query.whereContainsLike(nationality);
                        }
                        query.whereAnyLike(language);
                        // An empty keyword adds no keyword filter; otherwise a row matches when
                        // t5010_c0070 or t5010_c0080 is LIKE the pattern built from the keyword
                        // and two % signs.
                        if (true != TextUtils.isEmpty(keyword)) {
                            final String descriptionPattern = androidx.activity.i_2.h("%", keyword, "%");
                            final WhereClause descriptionClause =
                                    QueryBuilder.likeClause(query.tablePrefixes[0], "t5010_c0070", " LIKE ", descriptionPattern);
                            final String cityPattern = androidx.activity.i_2.h("%", keyword, "%");
                            query.addWhere(
                                    WhereClause.or(
                                            descriptionClause,
                                            QueryBuilder.likeClause(query.tablePrefixes[0], "t5010_c0080", " LIKE ", cityPattern)
                                    )
                            );
                        }
                        query.filterByColumn0070();
                        query.addSelectColumn(query.tablePrefixes[0], "t5010_c0080");
                        // Results sort by t5010_c00A0, then by t5010_c0080, falling back to
                        // t5010_c0070 when t5010_c0080 is null.
                        query.orderByColumn00A0Asc();
                        query.orderDirty = true;
                        query.orderColumns.add(
                                "IFNULL(" + query.tablePrefixes[0] + "t5010_c0080, " + query.tablePrefixes[0] + "t5010_c0070) ASC"
                        );
                        // The returned cursor becomes the adapter's new group cursor.
                        return (Cursor) SqliteOperations.query(database, query);
                    }
                }
        );
        channelListView.setAdapter(channelAdapter);
        channelListView.setOnChildClickListener(
                new ExpandableListView.OnChildClickListener() {
                    @Override
                    public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                                int childPosition, long id) {
                        // The text of every visible row, group or child, is deselected first,
                        // which stops any marquee before the click is handled.
                        int count = channelListView.getChildCount();
                        while (0 < count--) {
                            View child = channelListView.getChildAt(count);
                            Object[] viewHolders1 = (Object[])child.getTag();
                            final AppCompatTextView textView =
                                    ((ChannelRowViewHolder)viewHolders1[0]).text;
                            if (true == textView.isSelected()) {
                                textView.setSelected(false);
                            }
                        }
                        PresetChannel channel = (PresetChannel)(((Object[])v.getTag())[1]);
                        // The receiver is the literal 1RX, so the test asks whether the
                        // description is a substring of it: empty, 1, R, X, 1R, RX and 1RX skip
                        // the dialog and return false, leaving the click unhandled. Any other
                        // description, for example Sports, opens the search dialog for the current
                        // entry with the row's title and display name, and consumes the click.
                        if (true != "1RX".contains(channel.description)) {
                            final String[] entry = countryLanguageList.get(countryLanguagePosition).key;
                            ChannelSearchDialogFragment childListDialog =
                                    new ChannelSearchDialogFragment(
                                            entry[0],
                                            new String[] { entry[1] },
                                            "",
                                            channel.title,
                                            channel.displayName
                                    );
                            // The dialog is shown on the activity's fragment manager, tagged with
                            // the simple name of ExtendedChannelListHost.
                            childListDialog.show(
                                    activity.getSupportFragmentManager(),
                                    ExtendedChannelListHost.class.getSimpleName()
                            );

                            return true;
                        }
                        return false;
                    }
                }
        );
        channelListView.setOnItemLongClickListener(new app.channel.ChannelItemLongClickListener());
    }
}
