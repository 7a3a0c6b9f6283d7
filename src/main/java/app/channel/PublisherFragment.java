/*
 * Shows publishers grouped in an expandable list, filtered by the language chosen in a spinner and
 * by the search box text. Setup runs once per inflated view, guarded by initialized. It builds the
 * language entries from the language_list string array, picks the initial selection, wires the
 * spinner, search view and list, and then calls loadChannels for the selected language.
 * loadChannels queries RecordQueries with the language code, the current search text and the
 * nations, closes the old adapter cursor and installs a new SubscriptionTreeAdapter.
 * selectedLanguage is kept across recreation through the saved instance state.
 */
package app.channel;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleCursorTreeAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsLogger;
import app.analytics.ShareHelper;
import app.channel2.RecordQueries;
import app.channel3.Result;
import app.channel3.SortableString;
import app.ui.ReflectiveArrayAdapter;
import app.util.ResourceUtils;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.AppHelper.ActivityHolder;
import com.daldebex.mobile.android.beeReader.AppHelper.AppContextHolder;
import com.daldebex.mobile.android.beeReader.ui.fragment.SubscriptionTreeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Publisher list with a language spinner and a search box; the one-time setup runs in onResume,
 * not in onCreateView.
 */
public class PublisherFragment extends Fragment implements Refreshable, ObjectSpinnerOwner {
    /**
     * Index into languages of the chosen entry; it stays -1 until it is restored or picked in
     * onResume.
     */
    public int selectedLanguage = -1;
    public SimpleCursorTreeAdapter channelAdapter = null;
    public ExpandableListView channelList = null;
    public SearchView searchView = null;
    public AppCompatSpinner languageSpinner = null;
    /**
     * Each entry pairs a display name with a key Object[] of {language code, nation code array or
     * null}.
     */
    public List<SortableString<Object[]>> languages = null;
    /**
     * Cleared in onCreateView and set at the end of the onResume setup.
     */
    public boolean initialized = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With the instance retained, fields keep their values across recreation; clearing
        // initialized below makes the next onResume set up the newly inflated view.
        setRetainInstance(true);
        View rootView = inflater.inflate(R.layout.subscription_publisher, container, false);
        initialized = false;

        // Restores the spinner position that onSaveInstanceState saves under the same key; -1 means nothing was
        // restored.
        if (savedInstanceState != null) {
            selectedLanguage = savedInstanceState.getInt("mLangSelectedPosition");
        }

        return rootView;
    }

    @Override
    public final void onDestroy() {
        // Releases the current adapter's cursor before the fragment is destroyed.
        ShareHelper.closeAdapterCursor(channelAdapter);
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();

        AnalyticsLogger.logScreenView(getActivity(), "PublisherFragment");

        if (!initialized) {
            // The do/while(false) lets a missing view break out early, yet initialized is still
            // set to true afterwards, so setup is not retried on later resumes.
            do {
                View layoutView = getView();

                if (null == layoutView) {
                    Log.w("e3.n2", "print:layoutView:null;it will be returned");
                    break;
                }

                // Falls back to the application context when getActivity() returns null.
                Context context = getActivity() == null ? AppContextHolder.appContext : getActivity();

                AppCompatTextView languageTextView = layoutView.findViewById(R.id.tvLanguage);
                languageSpinner = layoutView.findViewById(R.id.spLanguage);

                if (languageSpinner != null) {
                    String language = Locale.getDefault().getLanguage();
                    // Both patterns use find(), which matches anywhere in an entry's code, so a
                    // device language of en also matches a code such as en_US.
                    Pattern patternEnglish = Pattern.compile("en");
                    Pattern patternDefault = Pattern.compile(language);
                    String[] languageArray = context.getResources().getStringArray(R.array.language_list);
                    int arraySize = languageArray.length;
                    // Slot 0 gets the device-language match, slot 1 the English match, and slot 2
                    // the fallback index 0; when several codes match, the later entry overwrites
                    // the slot.
                    int[] selectionFlags = new int[] { -1, -1, 0x0 };
                    languages = new ArrayList<>(arraySize);

                    for (int i = 0; i < arraySize; i++) {
                        // Each array entry splits on commas into a code, a '|'-separated nation
                        // list that may be empty, and a display name; the name ALL is replaced by
                        // the localized label.
                        String[] languageItem = languageArray[i].split(",");

                        if (true == "ALL".equals(languageItem[2])) {
                            languageItem[2] = AppContextHolder.appContext.getString(R.string.label_all);
                        }

                        SortableString item = (true == TextUtils.isEmpty(languageItem[1])) ?
                                        new SortableString<>(new Object[] { languageItem[0], null }, languageItem[2]) :
                                        new SortableString<>(new Object[] { languageItem[0], languageItem[1].split("\\|") }, languageItem[2]);
                        languages.add(item);

                        if (true == patternDefault.matcher(languageItem[0]).find()) {
                            selectionFlags[0] = i;
                        }

                        if (true == patternEnglish.matcher(languageItem[0]).find()) {
                            selectionFlags[1] = i;
                        }
                    }

                    // Runs only when nothing was restored, preferring the device language, then
                    // English, then the first entry. Example: with no device-language match and
                    // English at index 3, selectedLanguage becomes 3.
                    if (-1 == selectedLanguage) {
                        for (int i = 0; i < 3; ++i) {
                            if (-1 != selectionFlags[i]) {
                                selectedLanguage = selectionFlags[i];
                                break;
                            }
                        }
                    }

                    ArrayAdapter<SortableString<Object[]>> languageSpinnerAdapter = new ReflectiveArrayAdapter<>(context, android.R.layout.simple_spinner_item, languages);
                    languageSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                    languageSpinner.setAdapter(languageSpinnerAdapter);
                    languageSpinner.setSelection(selectedLanguage, false);
                    // The listener is attached after setSelection, so it is not handed that
                    // initial selection.
                    languageSpinner.setOnItemSelectedListener(new ObjectSpinnerListener(this));
                    languageSpinner.requestFocus();
                }

                searchView = layoutView.findViewById(R.id.search);

                if (searchView != null) {
                    searchView.setQueryHint(context.getText(R.string.label_searchPublishersHint));
                    searchView.setOnQueryTextListener(new SearchQueryListener(this));
                    searchView.setOnCloseListener(new SearchCloseListener());
                }

                channelList = layoutView.findViewById(R.id.lvPresetChannelList);

                if (channelList != null) {
                    final int indentWidth = 5;
                    channelList.setIndicatorBoundsRelative(ResourceUtils.dpToPx(context, indentWidth), 0);
                    // Relies on languages having been built above, which only happens when the
                    // spinner was found.
                    Object[] params = languages.get(selectedLanguage).key;
                    loadChannels((String) params[0], (String[]) params[1]);
                }
            } while (false);

            initialized = true;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putInt("mLangSelectedPosition", selectedLanguage);
    }

    @Override
    public final void refresh() {
        // Redraws the current rows without a new query, and does nothing before the first
        // successful load.
        if (null != channelAdapter) {
            channelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        // When the page becomes visible, the search view is expanded for input; when it is hidden,
        // the soft keyboard is dismissed, using the activity or else ActivityHolder.activity as
        // the context.
        super.setUserVisibleHint(isVisibleToUser);

        if (null != searchView) {
            if (true == isVisibleToUser) {
                if (true == searchView.isIconified()) {
                    searchView.setIconified(false);
                }
            } else {
                Context context = getActivity();

                if (null == context) {
                    context = ActivityHolder.activity;
                }

                if (null != context) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (null != imm) {
                        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    }
                }
            }
        }
    }

    public final void loadChannels(String languageCode, String[] nations) {
        // The current search text is the filter pattern, or null when there is no search view.
        String pattern = searchView == null ? null : searchView.getQuery().toString();
        Result result = RecordQueries.queryNamedNodes(languageCode, pattern, nations);

        // Only an enabled result replaces the adapter; its value is an Object[] whose index 1
        // holds the group cursor.
        if (true == result.enabled) {
            Object[] cursors = (Object[]) result.value;
            Cursor groupCursor = (Cursor) cursors[1];
            // The previous adapter's cursor is closed before the host activity is checked.
            ShareHelper.closeAdapterCursor(channelAdapter);
            AppCompatActivity hostActivity = (AppCompatActivity) getActivity();

            if (hostActivity == null) {
                AnalyticsLogger.logWarn("A8SvhQcAr9AdHJskFwP27nmB", "Subscription", "getActivity", "hostActivity:null");
                Log.w("e3.n2", "print:hostActivity:null:A8SvhQcAr9AdHJskFwP27nmB");
            } else {
                // The empty from and to arrays map no cursor columns to views through these
                // arguments.
                channelAdapter = new SubscriptionTreeAdapter(
                        this,
                        hostActivity,
                        groupCursor,
                        new String[] {},
                        new int[] {},
                        new String[] {},
                        new int[] {},
                        hostActivity
                );

                // Listeners are created again on every load, each holding this fragment.
                channelAdapter.setFilterQueryProvider(new ChannelFilterQueryProvider(this));
                channelList.setAdapter(channelAdapter);
                channelList.setOnChildClickListener(new ChannelChildClickListener(this, hostActivity));
                channelList.setOnItemLongClickListener(new ChannelItemLongClickListener());
            }
        }
    }
}
