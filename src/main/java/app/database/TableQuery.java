/*
 * Sets up a QueryBuilder over the single table t0050 with no alias, so columns stay unqualified.
 * Build types 1 and 2 also create a ContentValues holder, types 3 and 4 only name the table, and
 * the no-argument constructor uses type 4.
 */
package app.database;

import android.content.ContentValues;

import java.util.HashMap;

import app.util.AppConstants;

public final class TableQuery extends QueryBuilder
{
    // reading the map makes sure AppConstants is initialized
    static {
        HashMap statusNames = AppConstants.STATUS_NAMES;
    }

    public TableQuery() {
        this( 4, 0 );
    } // public TableQuery()

    public TableQuery( final int builderType, final int noobIndex ) {

        super();

        this.buildType = builderType;

        // A type other than 1–4 matches no case and names no table here.
        switch ( builderType ) {
            case 1:
            case 2: {

                values = new ContentValues();

                tableNames[ 0 ] = "t0050";
                tableAliases[ 0 ] = "";
                tablePrefixes[ 0 ] = "";

                whereClause = tableNames[ 0 ];

            } break;
            case 3: {

                tableNames[ 0 ] = "t0050";
                tableAliases[ 0 ] = "";
                tablePrefixes[ 0 ] = "";

                whereClause = tableNames[ 0 ];

            } break;
            case 4: {

                tableNames[ 0 ] = "t0050";
                tableAliases[ 0 ] = "";
                tablePrefixes[ 0 ] = "";

                whereClause = tableNames[ 0 ];

            } break;
        } // end switch
    }
}
