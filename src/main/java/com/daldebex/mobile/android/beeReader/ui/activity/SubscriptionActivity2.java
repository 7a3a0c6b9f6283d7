/*
 * Hosts a four-page subscription screen and, when it is started or reached again with a share
 * intent, moves to the search page with the shared text. onCreate first reads one column of item
 * rows and passes it to SiteTable.markUrls inside a transaction, then builds the toolbar, the view
 * pager with SubscriptionPagerAdapter, PagerPageChangeListener and the tab strip, and calls
 * applySharedTextToPage last. requestAction and sharedText are shared by onCreate, onNewIntent and
 * applySharedTextToPage, and the adapter keeps its own copy of sharedText for search fragments it
 * creates later. onDestroy starts a background thread that resets and resynchronizes matching item
 * rows after the screen is gone.
 */
package com.daldebex.mobile.android.beeReader.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.datastore.preferences.protobuf.n_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.dialog.LoadingDialog;
import app.dialoghost.ProgressDialogHost;

import app.prefs.helpers.RequestActions;
import app.prefs.helpers.UiHelper;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.BeeReader;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListHelper;
import com.daldebex.mobile.android.beeReader.ui.fragment.PresetChannelFragment;
import com.daldebex.mobile.android.beeReader.ui.fragment.SearchFragment;
import com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssForegroundServiceHelper;
import com.daldebex.mobile.android.beeReader.ui.widget.SlidingTabLayout2;

import app.channel.PublisherFragment;
import app.channel.RecommendedFragment;

import app.channel3.ArticleItem;
import app.channel3.ChannelObj;

import app.channel2.ChannelStore;
import app.channel2.RecordQueries;

import app.database.DatabaseHolder;
import app.database.DatabaseTransaction;
import app.database.QuerySpec;
import app.database.QueryBuilder;
import app.database.SqliteOperations;
import app.database.TransactionManager;

import app.db.tables.ItemTable;
import app.db.tables.ItemTableConfig;
import app.db.tables.SiteTable;

import pool.LabelChannelPool;
import app.analytics.AnalyticsLogger;
import app.prefs.PreferenceStore;
import app.util.StringUtils;
import app.util.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SubscriptionActivity2 extends AppCompatActivity
  implements ProgressDialogHost
{
  public static final String activityClassName = SubscriptionActivity2.class.getName();
  /**
   * Key of the int extra that callers use to pass requestAction: the class name followed by
   * ".requestAction".
   */
  public static final String requestActionKey = StringUtils.concat(new StringBuilder(), SubscriptionActivity2.activityClassName, ".requestAction");
  /**
   * Either RequestActions.SEND_ACTION for a share intent or the int extra under requestActionKey,
   * with RequestActions.DEFAULT_ACTION when the extra is absent; it is saved under
   * "mRequestAction" so it survives recreation.
   */
  public int requestAction;
  public final HashMap pendingArgs = new HashMap<>();
  /**
   * Exposed to ProgressDialogHost callers through the getter and setter below; onDestroy passes
   * this host to UiHelper.cancelProgressDialog.
   */
  public LoadingDialog progressDialog = null;
  public ViewPager viewPager = null;
  public SubscriptionPagerAdapter pagerAdapter = null;
  /**
   * Set from EXTRA_TEXT in onCreate or onNewIntent, so it is null when a share intent carries no
   * text; it is not saved, so a recreated activity starts with "" again.
   */
  public String sharedText = "";

  /**
   * Does nothing unless the current request is a share. Otherwise it makes page 3, the search tab,
   * current and gives sharedText to that page's SearchFragment: initialQuery always receives it,
   * but searchField is written only when the text is non-empty and the field already exists.
   */
  public final void applySharedTextToPage()
  {
    if (RequestActions.SEND_ACTION.intValue() != this.requestAction)
      return;
    ViewPager localViewPager = this.viewPager;
    if (3 != localViewPager.getCurrentItem())
      localViewPager.setCurrentItem(3);
    // getItem returns the fragment cached for page 3 or creates and caches a new one, so this also
    // works before the pager has instantiated that page.
    Fragment localFragment = this.pagerAdapter.getItem(3);
    if (!(localFragment instanceof SearchFragment))
      return;
    SearchFragment localSearchFragment = (SearchFragment)localFragment;
    String str = this.sharedText;
    localSearchFragment.initialQuery = str;
    if (TextUtils.isEmpty(str))
      return;
    TextView localTextView = localSearchFragment.searchField;
    if (localTextView == null)
      return;
    localTextView.setText(str);
  }

  @Override
  public final LoadingDialog getProgressDialog()
  {
    return this.progressDialog;
  }

  @Override
  public final void setProgressDialog(LoadingDialog paramLoadingDialog)
  {
    this.progressDialog = paramLoadingDialog;
  }

  @Override
  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // A null bundle means a fresh start, so the request comes from the launching intent; on
    // recreation only the saved requestAction is read back and AppHelper.AppContextHolder is
    // initialized again with BeeReader.instance.
    if (paramBundle == null)
    {
      Intent localIntent = getIntent();
      if (true == "android.intent.action.SEND".equals(localIntent.getAction()))
      {
        this.requestAction = RequestActions.SEND_ACTION;
        this.sharedText = localIntent.getStringExtra("android.intent.extra.TEXT");
      }
      else
      {
        int j = RequestActions.DEFAULT_ACTION;
        // Callers that are not sharing pass the action as an int extra under requestActionKey;
        // without it DEFAULT_ACTION is used.
        this.requestAction = localIntent.getIntExtra(requestActionKey, j);
      }
      String str = MainActivity2.RESTART_RETRIES_KEY;
      HashMap localHashMap = AppConstants.LOG_LEVELS;
    }
    else
    {
      this.requestAction = paramBundle.getInt("mRequestAction");
      AppHelper.AppContextHolder.init(BeeReader.instance);
    }
    // The steps below read column t0010_c0010 from the rows the QuerySpec selects into a String
    // array, then pass that array to SiteTable.markUrls in one write transaction.
    DatabaseTransaction localDatabaseSession = new DatabaseHolder(this);
    int i = RecordQueries.DEFAULT_ID;
    int k = ChannelStore.NONE;
    SQLiteDatabase localSQLiteDatabase = new TransactionManager(1).readDatabase;
    ItemTableConfig localConfig = ItemTable.config;
    QuerySpec localQuerySpec = new QuerySpec(4, null);
    localQuerySpec.queryCount++;
    String[] arrayOfString1 = localQuerySpec.tablePrefixes;
    int i1 = 0;
    localQuerySpec.addSelectColumn(arrayOfString1[0], "t0010_c0010");
    localQuerySpec.ids = new int[] { 1, -1 };
    Cursor localCursor = SqliteOperations.query(localSQLiteDatabase, localQuerySpec);
    String[] arrayOfString2;
    // A null cursor and a cursor with zero rows both give an empty array, so markUrls always
    // receives a non-null array.
    if (localCursor == null)
    {
      arrayOfString2 = new String[0];
    }
    else
    {
      try
      {
        int n = localCursor.getCount();
        if (n > 0)
        {
          arrayOfString2 = new String[n];
          // The column index is looked up once by name and reused for each row; the finally block
          // closes the cursor even if a read throws.
          int m = localCursor.getColumnIndex("t0010_c0010");
          for (; i1 < n; i1++)
          {
            localCursor.moveToPosition(i1);
            arrayOfString2[i1] = localCursor.getString(m);
          }
        }
        else
        {
          arrayOfString2 = new String[0];
        }
      }
      finally
      {
        localCursor.close();
      }
    }
    // setTransactionSuccessful is reached only when markUrls returns normally, while
    // endTransaction runs on both paths with the same tag that was passed to beginTransaction.
    localDatabaseSession.beginTransaction("h3jAN4BTW3EEr8jnd5jHHk5v");
    try
    {
      SiteTable.markUrls(localDatabaseSession.writeDatabase, arrayOfString2);
      localDatabaseSession.setTransactionSuccessful();
    }
    finally
    {
      localDatabaseSession.endTransaction("h3jAN4BTW3EEr8jnd5jHHk5v");
    }
    super.setContentView(R.layout.subscription_main);
    Toolbar localToolbar = (Toolbar)super.findViewById(R.id.toolbar);
    if (localToolbar != null)
      UiHelper.applyToolbarTextAppearance(this, localToolbar);
    super.setTitle(R.string.subscription_activity_title);
    ViewPager localViewPager = (ViewPager)super.findViewById(R.id.subscriptionViewPager);
    this.viewPager = localViewPager;
    SubscriptionPagerAdapter localPagerAdapter = new SubscriptionPagerAdapter(getSupportFragmentManager(), this);
    this.pagerAdapter = localPagerAdapter;
    // The adapter gets sharedText before setAdapter, so a SearchFragment created for page 3 starts
    // with it as initialQuery.
    localPagerAdapter.sharedText = this.sharedText;
    localViewPager.setAdapter(localPagerAdapter);
    // On each page selection the listener refreshes whichever fragment the adapter holds for that
    // page at that moment.
    localViewPager.addOnPageChangeListener(new PagerPageChangeListener(localPagerAdapter));
    ((SlidingTabLayout2)super.findViewById(R.id.slidingTabs)).setViewPager(localViewPager);
    // Must come after the lines above, because it uses viewPager and pagerAdapter, which are only
    // assigned there.
    applySharedTextToPage();
  }

  @Override
  public final void onNewIntent(Intent paramIntent)
  {
    super.onNewIntent(paramIntent);
    // Only ACTION_SEND intents change state; any other new intent leaves requestAction and
    // sharedText as they were.
    if (true != "android.intent.action.SEND".equals(paramIntent.getAction()))
      return;
    this.requestAction = RequestActions.SEND_ACTION;
    String str = paramIntent.getStringExtra("android.intent.extra.TEXT");
    this.sharedText = str;
    String str2 = MainActivity2.RESTART_RETRIES_KEY;
    HashMap localHashMap = AppConstants.LOG_LEVELS;
    // The adapter copy is updated as well, so a search fragment created after this point also
    // starts with the new text.
    this.pagerAdapter.sharedText = str;
    applySharedTextToPage();
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    // Only the home (up) button is handled here and returns true; any other item goes to the
    // superclass.
    int i = paramMenuItem.getItemId();
    boolean bool = true;
    int j;
    if (i != android.R.id.home)
    {
      j = 0;
    }
    else
    {
      Intent localIntent = NavUtils.getParentActivityIntent(this);
      // When up navigation must recreate the task, a back stack is built from the parent's
      // component (resolved through the package manager if the intent names none) plus the parent
      // intent itself; otherwise navigateUpTo returns within the existing task.
      if (true == NavUtils.shouldUpRecreateTask(this, localIntent))
      {
        TaskStackBuilder localBackStackBuilder = TaskStackBuilder.create(this);
        ComponentName localComponentName = localIntent.getComponent();
        if (localComponentName == null)
          localComponentName = localIntent.resolveActivity(this.getPackageManager());
        if (localComponentName != null)
          localBackStackBuilder.addParentStack(localComponentName);
        localBackStackBuilder.addNextIntent(localIntent);
        localBackStackBuilder.startActivities();
      }
      else
      {
        NavUtils.navigateUpTo(this, localIntent);
      }
      j = 1;
    }
    return 1 != j ? super.onOptionsItemSelected(paramMenuItem) : bool;
  }

  @Override
  public final void onSaveInstanceState(Bundle paramBundle)
  {
    // Stored under the same key that onCreate reads back when the bundle is non-null.
    paramBundle.putInt("mRequestAction", this.requestAction);
    super.onSaveInstanceState(paramBundle);
  }

  @Override
  public final void attachBaseContext(Context paramContext)
  {
    // The stored general font scale is a percentage, so a setting of 120 becomes 1.2f; the wrapped
    // context, not the original one, is passed to the superclass.
    float f = PreferenceStore.NumericSettings.getGeneralFontScale() / 100.0F;
    super.attachBaseContext(UiHelper.withFontScale(paramContext, f));
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu paramMenu)
  {
    // Toolbar buttons are centered only after the superclass has built the menu.
    boolean bool = super.onCreateOptionsMenu(paramMenu);
    Toolbar localToolbar = (Toolbar)super.findViewById(R.id.toolbar);
    if (localToolbar != null)
      UiHelper.centerToolbarButtons(localToolbar);
    return bool;
  }

  @Override
  public final void onDestroy()
  {
    // Resets the channels whose t0010_c0200 column is -2 and synchronizes them in the background
    new Thread()
    {
      @Override
      public final void run()
      {
        // Priority 10 is Process.THREAD_PRIORITY_BACKGROUND, so this database work runs below the
        // UI thread's priority.
        android.os.Process.setThreadPriority(10);
        int i = ChannelStore.NONE;
        TransactionManager localTransactionManager = new TransactionManager(3);
        SQLiteDatabase localSQLiteDatabase = localTransactionManager.readDatabase;
        ItemTableConfig localConfig = ItemTable.config;
        QuerySpec localQuerySpec = new QuerySpec();
        localQuerySpec.setProjection(n_2.q(ItemTable.columnNames));
        localQuerySpec.condition = true;
        localQuerySpec.whereClauses.add(QueryBuilder.intClause(localQuerySpec.tablePrefixes[0], "t0010_c0200", " = ", -2));
        localQuerySpec.ids = new int[] { 1, -1 };
        Cursor localCursor = SqliteOperations.query(localSQLiteDatabase, localQuerySpec);
        ArrayList localArrayList;
        if (localCursor == null)
        {
          localArrayList = new ArrayList<>(0);
        }
        else
        {
          try
          {
            // moveToPosition(0) is false on an empty cursor, which gives an empty list without
            // calling readItems.
            localArrayList = true == localCursor.moveToPosition(0) ? ItemTable.readItems(localCursor) : new ArrayList<>(0);
          }
          finally
          {
            localCursor.close();
          }
        }
        Iterator localIterator = localArrayList.iterator();
        while (localIterator.hasNext())
          ((ArticleItem)localIterator.next()).reset();
        // The transaction writes back only the t0010_c0200 field of each reset item, and it runs
        // even when the list is empty; only the synchronization below is skipped in that case.
        localTransactionManager.beginTransaction("GNSNSt599Sn2MdArdhXuJZSh");
        try
        {
          ItemTable.updateFields(localTransactionManager.writeDatabase, localArrayList, new String[] { "t0010_c0200" });
          localTransactionManager.setTransactionSuccessful();
        }
        finally
        {
          localTransactionManager.endTransaction("GNSNSt599Sn2MdArdhXuJZSh");
        }
        if (localArrayList.size() > 0)
        {
          // Each item is synchronized as a ChannelObj with flag 16, using this activity as the
          // context; afterwards the list is handed to LabelChannelPool and the sync scheduler is
          // updated with the application context.
          for (ChannelObj localChannelObj : (ArrayList<ChannelObj>)localArrayList)
            ChannelListHelper.synchronizeChannel(SubscriptionActivity2.this, localChannelObj, 16);
          String str = SubscriptionActivity2.requestActionKey;
          LabelChannelPool.releaseList(localArrayList, "UhbFaVSE2DJEdhGNAud6L6ZM");
          SynchronizeRssForegroundServiceHelper.updateSyncScheduler(AppHelper.AppContextHolder.appContext);
        }
      }
    }
    .start();
    // The thread is started before the dialog is cancelled and before super.onDestroy, and it is
    // not joined, so it can keep running after the activity is destroyed.
    UiHelper.cancelProgressDialog(this);
    super.onDestroy();
  }

  @Override
  public final void onPause()
  {
    // AppHelper.ActivityHolder.activity points at this activity only between onResume and onPause.
    AppHelper.ActivityHolder.activity = null;
    super.onPause();
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    AppHelper.ActivityHolder.activity = this;
    AnalyticsLogger.logScreenView(this, "SubscriptionActivity");
  }

  /**
   * Holds one fragment per page in fragments[] beside fixed titles in tab order: recommendation,
   * label, publisher, search. instantiateItem stores the fragment the pager really attaches and
   * destroyItem clears it, so PagerPageChangeListener can find a null entry for a page that was
   * dropped.
   */
  public static final class SubscriptionPagerAdapter extends FragmentStatePagerAdapter
  {
    public final Fragment[] fragments = new Fragment[4];
    public final String[] pageTitles = new String[4];
    /**
     * Always 4, matching the lengths of fragments and pageTitles; getCount reports it to the
     * pager.
     */
    public final int pageCount;
    public String sharedText;

    public SubscriptionPagerAdapter(FragmentManager paramFragmentManager, AppCompatActivity paramActivity)
    {
      super(paramFragmentManager);
      this.pageCount = 4;
      this.sharedText = "";
      this.pageTitles[0] = paramActivity.getString(R.string.label_pageTitle_recommendation);
      this.pageTitles[1] = paramActivity.getString(R.string.label_pageTitle_label);
      this.pageTitles[2] = paramActivity.getString(R.string.label_pageTitle_publisher);
      this.pageTitles[3] = paramActivity.getString(R.string.label_pageTitle_search);
    }

    @Override
    public final void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject)
    {
      super.destroyItem(paramViewGroup, paramInt, paramObject);
      // Clearing the entry makes the next getItem for this page build a new fragment.
      this.fragments[paramInt] = null;
    }

    @Override
    public final CharSequence getPageTitle(int paramInt)
    {
      return this.pageTitles[paramInt];
    }

    @Override
    public final Object instantiateItem(ViewGroup paramViewGroup, int paramInt)
    {
      // The superclass may return a fragment it restored from saved state without calling getItem,
      // so the entry is overwritten with whatever it returns.
      Fragment localFragment = (Fragment)super.instantiateItem(paramViewGroup, paramInt);
      this.fragments[paramInt] = localFragment;
      return localFragment;
    }

    @Override
    public final Fragment getItem(int paramInt)
    {
      Fragment[] arrayOfFragment = this.fragments;
      Fragment localFragment = arrayOfFragment[paramInt];
      if (localFragment == null)
      {
        // A fragment created here is cached, so later calls for the same page return the same
        // instance until destroyItem clears it; only page 3 gets the adapter's current sharedText
        // at creation.
        if (paramInt == 0)
        {
          localFragment = new RecommendedFragment();
        }
        else if (1 == paramInt)
        {
          localFragment = new PresetChannelFragment();
        }
        else if (2 == paramInt)
        {
          localFragment = new PublisherFragment();
        }
        else if (3 == paramInt)
        {
          SearchFragment localSearchFragment = new SearchFragment();
          localFragment = localSearchFragment;
          localSearchFragment.initialQuery = this.sharedText;
        }
        else
        {
          localFragment = null;
        }
        arrayOfFragment[paramInt] = localFragment;
      }
      return localFragment;
    }

    @Override
    public final int getCount()
    {
      return this.pageCount;
    }
  }
}
