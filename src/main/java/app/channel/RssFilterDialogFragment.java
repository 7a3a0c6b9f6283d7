/*
 * Dialog that lists site records filtered by language, publisher name, publisher alias and RSS
 * category, plus optional search text. The filters come from the constructor or, after recreation,
 * from the saved-state bundle. reload() turns them into a T5010Query and passes the resulting
 * cursor to setCursor.
 */
package app.channel;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import app.database.DatabaseHolder;
import app.database.QueryBuilder;
import app.database.SqliteOperations;
import app.database.T5010Query;
import app.db.tables.SiteTable;

public class RssFilterDialogFragment
    extends ChannelListDialogBase
    implements SelectionCallback
{

    public String language;
    public String publisherName;
    public String publisherAlias;
    public String rssCategory;
    public String constraint;


    /**
     * The framework needs a no-argument constructor to recreate the fragment. All filters start
     * empty until onCreateDialog restores them.
     */
    public RssFilterDialogFragment()
    {
        this.constraint = "";
        this.language = "";
        this.publisherName = "";
        this.publisherAlias = "";
        this.rssCategory = "";
    }

    /**
     * The search constraint starts empty here; only saved state brings back typed text.
     */
    public RssFilterDialogFragment(String language, String publisherName, String publisherAlias,
        String rssCategory)
    {
        this.constraint = "";
        this.language = language;
        this.publisherName = publisherName;
        this.publisherAlias = publisherAlias;
        this.rssCategory = rssCategory;
    }

    /**
     * Keys here must match those read back in onCreateDialog. The constraint is saved too, so a restored
     * dialog keeps its search text.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        outState.putString("mLanguage", language);
        outState.putString("mPublisherName", publisherName);
        outState.putString("mPublisherAlias", publisherAlias);
        outState.putString("mRssCategory", rssCategory);
        outState.putString("mConstraint", constraint);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final int getScrollPosition()
    {
        return 3;
    }

    @Override
    public final String getKey()
    {
        // The category filter serves as this dialog's key and may be empty.
        return rssCategory;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Bundle values replace the constructor's. A missing key yields null, which
        // TextUtils.isEmpty in reload() treats like an empty filter.
        if (savedInstanceState != null) {
            language = savedInstanceState.getString("mLanguage");
            publisherName = savedInstanceState.getString("mPublisherName");
            publisherAlias = savedInstanceState.getString("mPublisherAlias");
            rssCategory = savedInstanceState.getString("mRssCategory");
            constraint = savedInstanceState.getString("mConstraint");
        }
        return createDialog();
    }

    @Override
    public final void reload()
    {
        SQLiteDatabase db = new DatabaseHolder(1).readDatabase;
        T5010Query query = new T5010Query(4, 0);
        query.setProjection(SiteTable.getColumnNames());
        String dbTables[] = query.tablePrefixes;
        if (!TextUtils.isEmpty(language)) {
            query.whereDirty = true;
            query.whereClauses.add(QueryBuilder.likeClause(dbTables[0], "t5010_c0010", " = ", language));
        }
        // With no publisher name, the query is narrowed by whereFlagEquals(true) rather than
        // matching any name.
        if (true == TextUtils.isEmpty(publisherName)) {
            query.whereFlagEquals(true);
        }
        else {
            query.whereDirty = true;
            query.whereClauses.add(QueryBuilder.likeClause(dbTables[0], "t5010_c00C0", " = ", publisherName));
        }
        // An empty alias matches only rows whose alias column is null, not every alias; the
        // category below works the same way.
        if (true == TextUtils.isEmpty(publisherAlias)) {
            query.whereDirty = true;
            query.whereClauses.add(QueryBuilder.nullClause(dbTables[0], "t5010_c00D0", true));
        }
        else {
            query.whereDirty = true;
            query.whereClauses.add(QueryBuilder.likeClause(dbTables[0], "t5010_c00D0", " = ", publisherAlias));
        }
        if (true == TextUtils.isEmpty(rssCategory)) {
            query.whereDirty = true;
            query.whereClauses.add(QueryBuilder.nullClause(dbTables[0], "t5010_c00E0", true));
        }
        else {
            query.whereDirty = true;
            query.whereClauses.add(QueryBuilder.likeClause(dbTables[0], "t5010_c00E0", " = ", rssCategory));
        }
        // Search text adds one more clause from SiteTable.searchSelection on top of the filters.
        if (!TextUtils.isEmpty(constraint))
            query.addWhere(SiteTable.searchSelection(query, constraint));
        // Sort order is column 00F0, then category, then 0120, then 0110, all ascending. The
        // category term is appended by hand between helper calls, so the call order sets the
        // precedence.
        query.orderByColumn00F0Asc();
        query.orderDirty = true;
        query.orderColumns.add((new StringBuilder()).append(dbTables[0]).append("t5010_c00E0").append(" ").append("ASC").toString());
        query.orderByColumn0120Asc();
        query.orderByColumn0110Asc();
        setCursor(SqliteOperations.query(db, query));
    }


}
