/*
 * Base for preference screens that edit one channel: onCreateView restores the ChannelObj and the
 * chosen preference extent from saved state or from the arguments, and when the sync run count is
 * 2 and the channel is not the type-16 zero-ID channel it puts a row with a spinner above the
 * preferences and fills the spinner with extent options worded for the channel type. Subclasses
 * supply three hooks that onCreateView calls in this order: setUpSpinnerOptions right after the
 * empty adapter is attached, hidePresetSection when the row is not shown, and onPreferencesReady
 * last. onSaveInstanceState writes the same two values back under the same keys.
 * getSpinnerVisibility maps a spinner position and channel type to an int code, and updateHomeIcon
 * sets or clears the toolbar subtitle.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import app.channel.PositionListener;
import app.channel.PreferenceSpinnerListener;

import app.channel3.ChannelObj;
import app.channel3.SpecialIds;

import app.analytics.AnalyticsLogger;
import androidx.core.content.res.ResourcesCompat;
import app.prefs.PreferenceStore;
import app.util.StringUtils;
import app.ui.ReflectiveArrayAdapter;
import app.util.GzipSerializer;
import app.util.ResourceUtils;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.R;

import app.util.AppConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class BasePreferenceFragment2 extends PreferenceFragmentCompat
  implements PositionListener
{
  /**
   * Bundle keys for the gzip-serialized ChannelObj and for the int chosenPreference; each is used
   * both in the arguments and in saved state.
   */
  public static final String channelArgKey;
  public static final String chosenExtentKey;
  public static final String tag;
  public AppCompatActivity activity = null;
  /**
   * Both fields are set to the same host activity in onCreateView.
   */
  public AppCompatActivity hostActivity = null;
  public Resources resources = null;
  public ChannelObj channel = null;
  /**
   * Spinner index; -1 until onCreateView reads it, and Bundle.getInt gives 0 when the key is
   * absent.
   */
  public int chosenPreference = -1;
  public ViewGroup presetContainer = null;
  public AppCompatSpinner spinner = null;

  static
  {
    StringBuilder localStringBuilder = new StringBuilder();
    String str = BasePreferenceFragment2.tag;
    channelArgKey = StringUtils.concat(localStringBuilder, str, ".channelObj");
    chosenExtentKey = androidx.datastore.preferences.protobuf.h_2.e(str, ".chosenPreferenceExtent");
    tag = BasePreferenceFragment2.class.getName();
  }

  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
    AppCompatActivity localActivity = (AppCompatActivity)getActivity();
    this.activity = localActivity;
    this.hostActivity = localActivity;
    this.resources = localActivity.getResources();
    String str1 = channelArgKey;
    String str2;
    Object localObject;
    // A null bundle means first creation, so the values come from the arguments; with no arguments
    // a warning is logged and the plain preference view is returned without running any hook.
    if (paramBundle == null)
    {
      paramBundle = getArguments();
      if (paramBundle == null)
      {
        HashMap localHashMap = AppConstants.LOG_LEVELS;
        str2 = "print:no arguments passed in, so it will be terminated";
        Log.w(tag, str2);
        return localView;
      }
      localObject = GzipSerializer.deserialize(paramBundle.getByteArray(str1));
    }
    else
    {
      // On recreation the values come from the bundle that onSaveInstanceState filled.
      localObject = GzipSerializer.deserialize(paramBundle.getByteArray(str1));
    }
    this.channel = (ChannelObj)localObject;
    this.chosenPreference = paramBundle.getInt(chosenExtentKey);
    // Everything below needs the channel; a null channel logs a warning naming the key and returns
    // the plain view.
    if (this.channel != null)
    {
      ViewGroup localViewGroup1 = (ViewGroup)localView;
      int[] arrayOfInt = new int[1];
      AppCompatActivity localHost = this.activity;
      Resources localResources = localHost.getResources();
      Resources.Theme localTheme = localHost.getTheme();
      // The row is the platform layout "preference_child" looked up by name; its background comes
      // from the android:background attribute of the theme that preferenceTheme points to.
      ViewGroup localViewGroup2 = (ViewGroup)LayoutInflater.from(localHost).inflate(localResources.getIdentifier("preference_child", "layout", "android"), null, false);
      this.presetContainer = localViewGroup2;
      int k = androidx.preference.R.attr.preferenceTheme;
      arrayOfInt[0] = localResources.getIdentifier("background", "attr", "android");
      TypedValue localTypedValue = new TypedValue();
      localTheme.resolveAttribute(k, localTypedValue, true);
      TypedArray localTypedArray = localTheme.obtainStyledAttributes(localTypedValue.resourceId, arrayOfInt);
      TypedValue localBackgroundValue = localTypedArray.peekValue(0);
      if (localBackgroundValue != null)
      {
        int type = localBackgroundValue.type;
        // color types are applied directly, anything else is loaded as a drawable
        if ((28 <= type) && (type <= 31))
        {
          localViewGroup2.setBackgroundColor(localBackgroundValue.data);
        }
        else
        {
          // Any non-color value is taken as a drawable resource id and loaded with the current
          // theme.
          int resourceId = localBackgroundValue.resourceId;
          localViewGroup2.setBackground(ResourcesCompat.getDrawable(localResources, resourceId, localTheme));
        }
      }
      localTypedArray.recycle();
      AppCompatSpinner localSpinner = new AppCompatSpinner(localHost, null);
      localSpinner.setId(R.id.spChannelListSorting);
      this.spinner = localSpinner;
      // put the spinner into the widget area of the preference row
      int childCount = localViewGroup2.getChildCount();
      while (true)
      {
        // Children are walked from last to first: each LinearLayout loses its minimum width, and
        // each RelativeLayout is emptied and given the spinner at index 0.
        int i = childCount - 1;
        if (childCount <= 0)
          break;
        View localChild = localViewGroup2.getChildAt(i);
        if ((localChild instanceof LinearLayout))
        {
          ((LinearLayout)localChild).setMinimumWidth(0);
        }
        else if ((localChild instanceof RelativeLayout))
        {
          ViewGroup localRelativeLayout = (RelativeLayout)localChild;
          localRelativeLayout.removeAllViews();
          localRelativeLayout.addView(localSpinner, 0);
        }
        childCount = i;
      }
      // The spinner's side padding is the list item start or end padding minus 7 dp; for example,
      // with a resolved start padding of 32 px and 7 dp equal to 14 px, the start padding becomes
      // 18 px.
      int c = ResourceUtils.dpToPxFromMetrics(localResources.getDisplayMetrics(), 7);
      int d = ResourceUtils.resolveDimension(localResources,
          Resources.getSystem().getIdentifier("listPreferredItemPaddingStart", "attr", "android"), 16, localTheme);
      int d1 = ResourceUtils.resolveDimension(localResources,
          Resources.getSystem().getIdentifier("listPreferredItemPaddingEnd", "attr", "android"), 16, localTheme);
      // MATCH_PARENT width and WRAP_CONTENT height, placed below the view with id R.id.text (rule
      // 3 is RelativeLayout.BELOW).
      RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
      localLayoutParams.addRule(3, R.id.text);
      localSpinner.setLayoutParams(localLayoutParams);
      localSpinner.setPaddingRelative(d - c, 0, d1 - c, 0);
      // The adapter starts empty: setUpSpinnerOptions runs with it attached, and the extent
      // options are added further down only when the row is shown.
      ArrayList localArrayList = new ArrayList<>(0);
      ArrayAdapter localArrayAdapter = new ReflectiveArrayAdapter<>(this.activity, android.R.layout.simple_spinner_item, localArrayList);
      localArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
      localSpinner.setAdapter(localArrayAdapter);
      localSpinner.setOnItemSelectedListener(new PreferenceSpinnerListener(this, localSpinner));
      setUpSpinnerOptions();
      int runCount = PreferenceStore.SyncState.getRunCount();
      ChannelObj localChannelObj = this.channel;
      int channelType = localChannelObj.channelType;
      // presetFlag is 1 only for a type-16 channel whose id equals SpecialIds.ZERO_ID; for that
      // channel, or when the run count is not 2, hidePresetSection runs instead of showing the
      // row.
      int presetFlag = 16 == channelType && true == SpecialIds.ZERO_ID.equals(localChannelObj.id) ? 1 : 0;
      if ((2 == runCount) && (presetFlag == 0))
      {
        View localContainer = this.presetContainer;
        if (localContainer != null)
        {
          // The row copies the left and right padding of the list's first child so the two line
          // up, and it is inserted at index 0, above the preferences.
          if (localViewGroup1.getChildCount() > 0)
          {
            View localFirstChild = localViewGroup1.getChildAt(0);
            localContainer.setPadding(localFirstChild.getPaddingLeft(), 0, localFirstChild.getPaddingRight(), 0);
          }
          localViewGroup1.addView(localContainer, 0);
        }
        AppCompatSpinner localSpinner2 = this.spinner;
        if (localSpinner2 != null)
        {
          ArrayAdapter localAdapter = (ReflectiveArrayAdapter)localSpinner2.getAdapter();
          List localList;
          // For type 1 the choice follows subtitle2: "CU" picks the label array, "CP" the
          // publisher array, "CS" throws IllegalStateException and any other value
          // UnsupportedOperationException, and the chosen list is used unchanged.
          if (1 == channelType)
          {
            Resources localResources2 = this.resources;
            String str3 = localChannelObj.subtitle2;
            if (true == "CU".equals(str3))
            {
              localList = Arrays.asList(localResources2.getTextArray(R.array.preferenceExtent_options_label));
            }
            else
            {
              if (true != "CP".equals(str3))
              {
                if (true == "CS".equals(str3))
                {
                  String str4 = androidx.activity.i_2.h("unexpected channelOrItem (", str3, ")");
                  AnalyticsLogger.logError("GWxyBrSbJApgMexG47Rhf7Gj", "IllegalState", "LabelChannelObj", str4);
                  throw new IllegalStateException(str4.concat(" at GWxyBrSbJApgMexG47Rhf7Gj"));
                }
                String str4 = androidx.activity.i_2.h("unknown channelOrItem (", str3, ")");
                AnalyticsLogger.logError("BeruZ5Z8c4u59t4uCZ73WRmv", "UnsupportedOperation", "LabelChannelObj", str4);
                throw new UnsupportedOperationException(str4.concat(" at BeruZ5Z8c4u59t4uCZ73WRmv"));
              }
              localList = Arrays.asList(localResources2.getTextArray(R.array.preferenceExtent_options_publisher));
            }
          }
          else
          {
            String str3;
            // For types 256 and 32, entry 1 of the array is used as a format string and filled
            // with labelName or itemTitle, and the result replaces that entry.
            if (256 == channelType)
            {
              localList = Arrays.asList(this.resources.getTextArray(R.array.preferenceExtent_options_publisher));
              str3 = String.format(Locale.ENGLISH, ((CharSequence)localList.get(1)).toString(), this.channel.labelName);
            }
            else
            {
              // A type-16 channel that reaches this point has a non-zero id and throws
              // IllegalStateException; any other unlisted type throws
              // UnsupportedOperationException, each after logging the error.
              if (32 != channelType)
              {
                String str4 = "unknown channel type (" + Integer.toString(channelType) + ")";
                if (16 == channelType)
                {
                  AnalyticsLogger.logError("9G34KX8dhVBRjeCy8Ed3tjF6", "IllegalState", "LabelChannelObj", str4);
                  throw new IllegalStateException(str4.concat(" at 9G34KX8dhVBRjeCy8Ed3tjF6"));
                }
                AnalyticsLogger.logError("5YuvHXctc88MNLauLVVF2T9G", "UnsupportedOperation", "LabelChannelObj", str4);
                throw new UnsupportedOperationException(str4.concat(" at 5YuvHXctc88MNLauLVVF2T9G"));
              }
              localList = Arrays.asList(this.resources.getTextArray(R.array.preferenceExtent_options_channel));
              str3 = String.format(Locale.ENGLISH, ((CharSequence)localList.get(1)).toString(), this.channel.itemTitle);
            }
            // Arrays.asList allows set but not add; each resource array used here needs at least
            // two entries or get(1) throws.
            localList.set(1, str3);
          }
          localAdapter.addAll(localList);
          // The selection is applied only after addAll, so the index refers to the options just
          // added.
          localSpinner2.setSelection(this.chosenPreference);
          localSpinner2.invalidate();
        }
      }
      else
      {
        hidePresetSection();
      }
      View localSpinnerView = this.spinner;
      if (localSpinnerView != null)
      {
        // The spinner is disabled only in LookAndFeelPreferenceFragment2 and enabled in every
        // other subclass.
        if ((this instanceof LookAndFeelPreferenceFragment2))
          localSpinnerView.setEnabled(false);
        else
          localSpinnerView.setEnabled(true);
      }
      onPreferencesReady();
      return localView;
    }
    str2 = androidx.activity.i_2.h("print:", str1, ":null, so it will be terminated");
    HashMap localHashMap = AppConstants.LOG_LEVELS;
    Log.w(tag, str2);
    return localView;
  }

  @Override
  public final void onDestroyView()
  {
    // Leaving the screen restores the settings title and clears any subtitle that updateHomeIcon
    // set.
    ActionBar localActionBar = this.activity.getSupportActionBar();
    if (localActionBar != null)
    {
      localActionBar.setTitle(R.string.settings_activity_title);
      localActionBar.setSubtitle(null);
    }
    super.onDestroyView();
  }

  @Override
  public final void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    // Writes the same two values under the keys onCreateView reads, so a recreated fragment gets
    // its channel from this bundle instead of from the arguments.
    byte[] arrayOfByte = GzipSerializer.serialize(this.channel);
    paramBundle.putByteArray(channelArgKey, arrayOfByte);
    paramBundle.putInt(chosenExtentKey, this.chosenPreference);
  }

  @Override
  public final void setPreferenceScreen(PreferenceScreen paramPreferenceScreen)
  {
    super.setPreferenceScreen(paramPreferenceScreen);
  }

  /**
   * Position 0 gives 8 (View.GONE). Position 1 gives 4 (View.INVISIBLE) for types 1 and 256 and
   * for a type-16 channel with the zero ID, and 2 for type 32; every other case logs and throws.
   * For type 16 the starred channel's id throws IllegalStateException, and any other id, null
   * included, throws UnsupportedOperationException.
   */
  public final int getSpinnerVisibility(int paramInt)
  {
    int result;
    if (paramInt == 0)
    {
      result = 8;
    }
    else
    {
      if (1 != paramInt)
      {
        String str = "unknown spinner position (" + Integer.toString(paramInt) + ")";
        AnalyticsLogger.logError("ZwwDet35a9K9bwhxk6qZXRMV", "UnsupportedOperation", "widget", str);
        throw new UnsupportedOperationException(str.concat(" at ZwwDet35a9K9bwhxk6qZXRMV"));
      }
      ChannelObj localChannelObj = this.channel;
      int i = localChannelObj.channelType;
      if ((1 != i) && (256 != i))
      {
        if (32 == i)
          return 2;
        if (16 != i)
        {
          String str = "unknown channel type (" + Integer.toString(i) + ")";
          AnalyticsLogger.logError("JDb2Tj6U6pVH2Mukd5uBVgTj", "UnsupportedOperation", "LabelChannelObj", str);
          throw new UnsupportedOperationException(str.concat(" at JDb2Tj6U6pVH2Mukd5uBVgTj"));
        }
        Long localId = localChannelObj.id;
        if (true != SpecialIds.ZERO_ID.equals(localId))
        {
          boolean equals = ChannelObj.getStarredChannel(AppHelper.AppContextHolder.appContext).id.equals(localId);
          String str = "null";
          if (true == equals)
          {
            String str2 = StringUtils.concat(new StringBuilder("unexpected channel ID ("),
                localId != null ? localChannelObj.toString() : str, ") with preset on");
            AnalyticsLogger.logError("FTQTxDSnjKUpmjf8ZkXLfNp7", "IllegalState", "LabelChannelObj", str2);
            throw new IllegalStateException(str2.concat(" at FTQTxDSnjKUpmjf8ZkXLfNp7"));
          }
          String str2 = StringUtils.concat(new StringBuilder("unknown channel ID ("), localId != null ? localChannelObj.toString() : str,
              ") with preset on");
          AnalyticsLogger.logError("CRsyngK8CsUv6KGnnTZTjLtp", "UnsupportedOperation", "LabelChannelObj", str2);
          throw new UnsupportedOperationException(str2.concat(" at CRsyngK8CsUv6KGnnTZTjLtp"));
        }
      }
      result = 4;
    }
    return result;
  }

  /**
   * Changes the subtitle only when the sync run count is 2 and an action bar exists: 8, the value
   * getSpinnerVisibility gives for position 0, clears it, and any other value shows the label from
   * MasterPreferenceFragment.ChannelLabels for this channel.
   */
  public final void updateHomeIcon(int paramInt)
  {
    int i = PreferenceStore.SyncState.getRunCount();
    if (2 == i)
    {
      ActionBar localActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
      if (localActionBar != null)
        localActionBar.setSubtitle(8 == paramInt ? null : MasterPreferenceFragment.ChannelLabels.getChannelLabel(i, getActivity(), this.channel));
    }
  }

  public abstract void hidePresetSection();

  public abstract void onPreferencesReady();

  public abstract void setUpSpinnerOptions();
}
