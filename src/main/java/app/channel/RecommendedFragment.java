/*
 * Shows a country spinner and a list of preset channels for the chosen country. onResume builds
 * the country list from a string-array resource once per view, picks a default country when none
 * was saved, and loads the matching channels through loadChannels. Later spinner selections go to
 * LabelSpinnerListener. loadChannels queries by language and country and swaps a new cursor
 * adapter into the list. selectedCountryPosition survives recreation both through the retained
 * instance and through the saved-state bundle.
 */
package app.channel;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsLogger;
import app.analytics.ShareHelper;
import app.channel2.RecordQueries;
import app.channel3.SortableString;
import app.database.DatabaseHolder;
import app.database.QueryBuilder;
import app.database.SqliteOperations;
import app.database.T5010Query;
import app.database.WhereClause;
import app.db.tables.SiteTable;
import app.ui.ReflectiveArrayAdapter;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.fragment.RecommendedListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class RecommendedFragment extends Fragment implements Refreshable, ContentUpdateListener {

    /**
     * Index into countries. -1 means nothing is chosen yet, so onResume picks a default.
     */
    public int selectedCountryPosition = -1;
    /**
     * This is the cursor adapter of the channel list. The spinner's adapter is a local of the same
     * name in onResume, so refresh and onDestroy only touch this one.
     */
    public CursorAdapter channelAdapter = null;
    public List<SortableString<String[]>> countries = null;
    /**
     * Cleared in each onCreateView, so onResume rebuilds the spinner and list for every new view.
     */
    public boolean countriesLoaded = false;
    public AppCompatSpinner countrySpinner = null;
    public ListView presetChannelList = null;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained instance keeps fields such as selectedCountryPosition across configuration
        // changes, while the view is inflated anew each time.
        setRetainInstance(true);
        View rootView = inflater.inflate(R.layout.subscription_recommended,container, false);
        countriesLoaded = false;

        // Bundle.getInt returns 0 when the key is absent. The key must match the one written in
        // onSaveInstanceState.
        if (null != savedInstanceState) {
            selectedCountryPosition = savedInstanceState.getInt("mCountrySelectedPosition");
        }

        return rootView;
    }

    @Override
    public final void onDestroy() {
        // The current channel adapter goes to closeLoaderCursor on destroy, as loadChannels does
        // before it replaces the adapter.
        ShareHelper.closeLoaderCursor(channelAdapter);
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();

        AnalyticsLogger.logScreenView(getActivity(), "RecommendedFragment");

        // The spinner and list are built once per view. countriesLoaded is set even when
        // getView() was null.
        if (false == countriesLoaded) {
            if (null != getView()) {
                Activity activityRaw = getActivity();
                AppCompatActivity activity=((AppCompatActivity)activityRaw);

                AppCompatTextView tvCountry = getView().findViewById(R.id.tvCountry);
                countrySpinner = getView().findViewById(R.id.spCountry);
                if (null != countrySpinner) {
                    // Default country candidates, in priority order: the code from ShareHelper,
                    // the device locale's country, then US as the last entry.
                    final String sAlwaysCtrys = "US";
                    String sDefaultCtrys[] = {"","",""};
                    sDefaultCtrys[0] = ShareHelper.getCountryCode(activity);
                    sDefaultCtrys[1] = Locale.getDefault().getCountry();
                    sDefaultCtrys[2] = sAlwaysCtrys;
                    Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.t", "print:sDefaultCtrys:" + sDefaultCtrys[0]+","+sDefaultCtrys[1]+","+sDefaultCtrys[2]);

                    Pattern p[] = null;
                    int idx[] = null;
                    {
                        // Lower the pattern count for each repeated default country
                        int iUniques = sDefaultCtrys.length;
                        // With three entries, the loop compares only index 2 with index 0. For
                        // {"US","DE","US"}, index 2 equals index 0, so iUniques becomes 2 and
                        // patterns are built from the first two entries, "US" and "DE".
                        int i_1 = sDefaultCtrys.length;
                        while (1 < i_1) {
                            int i_2 = i_1-1;
                            int j = i_2-1;
                            while (0 < j) {
                                if (true == sDefaultCtrys[i_2].equals(sDefaultCtrys[--j])) {
                                    iUniques--;
                                    break;
                                }
                            }
                            i_1--;
                        }
                        p = new Pattern[iUniques];
                        idx = new int[iUniques];
                        for (int i = 0; i < iUniques; i++) {
                            // Each code is compiled as a regex and later searched for anywhere in
                            // a row's second field, so a match need not be exact. An idx of -1
                            // means no row has matched that pattern yet.
                            p[i] = Pattern.compile(sDefaultCtrys[i]);
                            idx[i] = -1;
                        }
                    }

                    final String rawCountries[] = activity.getResources().getStringArray(R.array.country_list);
                    int iCount = rawCountries.length;
                    countries = new ArrayList<>(iCount);
                    for (int i = 0; i < iCount; i++) {
                        // Each resource row needs at least four comma-separated fields, or this
                        // throws ArrayIndexOutOfBoundsException. The first three fields become the
                        // key and the fourth is the SortableString's second argument.
                        String fields[] = rawCountries[i].split(",");
                        countries.add(new SortableString(new String[]{fields[0], fields[1], fields[2]}, fields[3]));
                        for(int j=0;j<p.length;j++){
                            boolean iFind=p[j].matcher(fields[1]).find();
                            if(true==iFind){
                                // A later matching row overwrites an earlier one, so idx keeps the
                                // last row that matched each pattern.
                                idx[j]=i;
                            }
                        }
                    }
                    // Only when no position was restored, the first pattern in priority order that
                    // matched any row decides. For example, if the ShareHelper code matched
                    // nothing but the locale code matched row 12, the selection becomes 12.
                    if( -1 == selectedCountryPosition ) {
                        for (int i = 0; i < p.length; i++) {
                            if(-1!=idx[i]){
                                selectedCountryPosition=idx[i];
                                break;
                            }
                        }
                    }

                    ReflectiveArrayAdapter<SortableString<String[]>> channelAdapter = new ReflectiveArrayAdapter<SortableString<String[]>>(activity, android.R.layout.simple_spinner_item, countries);
                    channelAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                    countrySpinner.setAdapter(channelAdapter);

                    countrySpinner.setSelection(selectedCountryPosition ,false );
                    countrySpinner.setOnItemSelectedListener(new LabelSpinnerListener(this));
                }

                presetChannelList = getView().findViewById(R.id.lvPresetChannelList);
                if (null != presetChannelList) {
                    // Key fields 0 and 1 of the selected country become the language and the
                    // country code. This reads countries, which is built only when the spinner was
                    // found.
                    String fields[] = (String[]) countries.get(selectedCountryPosition).key;
                    loadChannels(fields[0], new String[]{fields[1]});
                }
            }
            countriesLoaded = true;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // This key must match the one read back in onCreateView.
        outState.putInt("mCountrySelectedPosition", selectedCountryPosition);
    }

    // === Start Interface Refreshable ===
    @Override
    public final void refresh() {
        // Only tells the cursor adapter to redraw; the query is not run again.
        if( null != channelAdapter ) {
            channelAdapter.notifyDataSetChanged();
        }
    }
    // === End Interface Refreshable ===

    // Queries the preset channels for the given language and country and shows them in the list
    public final void loadChannels(String language, String country[]) {
        // Only the first element of country is used.
        String countryCode=country[0];
        int databaseId = RecordQueries.DEFAULT_ID;
        SQLiteDatabase database = (new DatabaseHolder(1)).readDatabase;
        HashMap column2CursorIndex = SiteTable.baseProjection;

        T5010Query t5010 = new T5010Query(6, 0);
        String projections[] = androidx.datastore.preferences.protobuf.n_2.q(SiteTable.groupedProjection);
        t5010.setProjection(projections);
        // An empty or null language adds no language condition.
        if (!TextUtils.isEmpty(language)) {
            t5010.whereContainsLike(language);
        }
        // A row passes when t5010_c0020 matches the LIKE value built from the country code or
        // equals ALL, so rows marked ALL appear for every country. An empty code adds no country
        // filter.
        if (!TextUtils.isEmpty(countryCode)) {
            t5010.whereDirty=true;
            t5010.whereClauses.add(
                    WhereClause.or(new WhereClause[]{
                            QueryBuilder.likeClause(t5010.tablePrefixes[0], "t5010_c0020", " LIKE ", androidx.activity.i_2.h("%", countryCode, "%")),
                            QueryBuilder.likeClause(t5010.tablePrefixes[0], "t5010_c0020", " = ", "ALL"),
                    })
            );
        }
        t5010.filterByColumn0010();
        t5010.addSelectColumn(t5010.tablePrefixes[0], "t5010_c0030");
        t5010.addSelectColumn(t5010.tablePrefixes[0], "t5010_c0060");
        t5010.addSelectColumn(t5010.tablePrefixes[0], "t5010_c00A0");
        t5010.filterByColumn0070();
        t5010.addSelectColumn(t5010.tablePrefixes[0], "t5010_c0080");
        t5010.addSelectColumn(t5010.tablePrefixes[0], "t5010_c00B0");
        t5010.addSelectColumn(t5010.tablePrefixes[0], "t5010_c00C0");
        t5010.filterByColumn00D0();
        t5010.addSelectColumn(t5010.tablePrefixes[0], "t5010_c0120");
        t5010.addSelectColumn(t5010.tablePrefixes[0],"t5010_c0110");
        t5010.addSelectColumn(t5010.tablePrefixes[0], "t5010_c0130");
        t5010.addSelectColumn(t5010.tablePrefixes[0], "t5010_c0150");
        t5010.addSelectColumn(t5010.tablePrefixes[0], "t5010_c0160");
        t5010.addSelectColumn(t5010.tablePrefixes[0], "t5010_c0180");
        t5010.orderByColumn0060Asc();
        t5010.orderByColumn00A0Asc();
        t5010.orderByColumn0070Asc();
        t5010.orderByColumn00C0Asc();
        t5010.orderByColumn0120Asc();
        t5010.orderByColumn0110Asc();
        Cursor cursor = SqliteOperations.query(database, t5010);

        Activity activityRaw = getActivity();
        AppCompatActivity activity=((AppCompatActivity)activityRaw);
        // The old adapter goes to closeLoaderCursor before the field is overwritten, since after
        // that this code no longer holds a reference to it.
        ShareHelper.closeLoaderCursor(channelAdapter);
        channelAdapter = new RecommendedListAdapter(this, activity, cursor, activity);
        // presetChannelList must already have been found by onResume. New click listeners are
        // attached on every load.
        presetChannelList.setAdapter(channelAdapter);

        presetChannelList.setOnItemClickListener(new PresetChannelClickListener(this, activity));
        presetChannelList.setOnItemLongClickListener(new PresetChannelLongClickListener());
    }

}
