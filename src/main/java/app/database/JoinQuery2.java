/*
 * Builds the table and join text for SQL queries over t0030 and the tables linked to it, with a
 * build type number choosing one of several fixed layouts in the constructor. An optional map
 * supplies extra ids (key 1, a long[]) and a flag mask (key 3, an Integer). The constructor fills
 * the inherited tableNames, tableAliases and tablePrefixes slots and stores the finished table
 * text in whereClause. Later filter, order and register calls add clauses, sort columns and
 * selected columns qualified with those prefixes, so they only work after construction and only
 * for slots the chosen type filled. The static of method picks the type and extra filters from a
 * channel's type and a settings level, reading the mask from PreferenceStore.
 */
package app.database;

import android.content.ContentValues;

import java.util.Date;
import java.util.HashMap;

import app.analytics.AnalyticsLogger;
import app.channel3.ChannelObj;
import app.channel3.SpecialIds;
import com.daldebex.mobile.android.beeReader.AppHelper.AppContextHolder;
import app.prefs.PreferenceStore;

public final class JoinQuery2 extends QueryBuilder
{
    /**
     * Uses type 515 with an empty map, so build.get( 1 ) is null and the join keeps only the
     * t0010_c0240 & t0030_c0090 flag test, with no id list.
     */
    public JoinQuery2() {
        this( 515, new HashMap<Integer, Object>( 0 ) );
    } // public JoinQuery2()

    // result column indexes, -1 until the column is registered
    public int idIndex = -1;
    public int channelIdIndex = -1;
    public int flagsIndex = -1;
    public int timeIndex = -1;
    public int sizeIndex = -1;
    public int presetFlagsIndex = -1;
    public int typeIndex = -1;
    public int presetIndex = -1;

    /**
     * Chooses the layout from target.channelType. Type 1 uses 519 and matches t0050._id to the
     * target id, 256 uses 516 and limits t0030_c0010 to the target's channelIds, 32 uses 516 and
     * limits t0030_c0010 to the target id, and 16 is accepted only for SpecialIds.ZERO_ID. Any
     * other channel type, any settingsLevel other than 1 or 2, and any other type-16 id are logged
     * through AnalyticsLogger and then thrown. channelList may be null or empty, which drops the
     * id list from the join.
     */
    public static JoinQuery2 of( final int settingsLevel, final ChannelObj target, final long[] channelList ) {
        final JoinQuery2 returnObject ;

        if ( 1 == target.channelType ) {

            final int settings;

            // Level 2 reads the setting for this target alone; level 1 reads it over the channels
            // from ChannelObj.getAllChannels. The int result becomes the key 3 mask that the
            // constructor ANDs with t0030_c0090.
            if ( 2 == settingsLevel ) {
                settings = PreferenceStore.ChannelSettings.getShowItemsMarkedAs( settingsLevel, target );
            }
            else if ( 1 == settingsLevel ) {
                settings = PreferenceStore.ChannelSettings.getShowItemsMarkedAs( settingsLevel, ChannelObj.getAllChannels( AppContextHolder.appContext ) );
            }
            else {
                // The error is logged before the throw, so it is recorded even when a caller
                // catches the exception; the exception text is the same message with the tag
                // appended.
                final String message = "unknown settings mode (" + Integer.toString( settingsLevel ) + ")";
                AnalyticsLogger.logError( "paJnKtNpbVZaMjQHHbxPJFHm", "UnsupportedOperation", "PreferenceObj", message );
                throw new UnsupportedOperationException( message.concat( " at paJnKtNpbVZaMjQHHbxPJFHm" ) );
            }

            // Key 3 holds the int autoboxed to an Integer, so it is never null here; the
            // constructor therefore always emits the mask test, and adds the IN list only when
            // channelList is non-null and non-empty.
            final HashMap< Integer, Object > temp = new HashMap< Integer, Object >( 2 );
            temp.put( 1, channelList );
            temp.put( 3, settings );

            // Type 519 also joins t0020 and t0050, which is why tablePrefixes[ 5 ] already holds
            // "t0050." when the clause below uses it.
            returnObject = new JoinQuery2( 519, temp );

            // target.id is unboxed here, so a null id throws NullPointerException before any
            // clause is added.
            final long channelId = target.id;
            returnObject.whereDirty = true;
            // Compares t0050._id with the target id, so only t0030 rows reached through a t0020
            // row with t9010_c0020 = 256 and this t0050 row remain.
            returnObject.whereClauses.add( QueryBuilder.longClause( channelId, returnObject.tablePrefixes[ 5 ], "_id", " = " ) );
        }
        else if ( 256 == target.channelType ) {

            final int settings;

            if ( 2 == settingsLevel ) {
                settings = PreferenceStore.ChannelSettings.getShowItemsMarkedAs( settingsLevel, target );
            }
            else if ( 1 == settingsLevel ) {
                settings = PreferenceStore.ChannelSettings.getShowItemsMarkedAs( settingsLevel, ChannelObj.getAllChannels( AppContextHolder.appContext ) );
            }
            else {
                final String message = "unknown settings mode (" + Integer.toString( settingsLevel ) + ")";
                AnalyticsLogger.logError( "xLExVFuYQDHR6byapnejasWR", "UnsupportedOperation", "PreferenceObj", message );
                throw new UnsupportedOperationException( message.concat( " at xLExVFuYQDHR6byapnejasWR" ) );
            }

            final HashMap< Integer, Object > temp = new HashMap< Integer, Object >( 2 );
            temp.put( 1, channelList );
            temp.put( 3, settings );

            returnObject = new JoinQuery2( 516, temp );

            // channelIds is a Long[] but filterChannelIds takes a long[], so the loop copies it
            // back to front and unboxes each element. For example, {3, 8} writes index 1 = 8, then
            // index 0 = 3. A null element throws NullPointerException, and an empty array gives an
            // empty copy.
            final Long[] target_channels = target.channelIds;
            final long[] source_channels = new long[ target_channels.length ];
            int which = target_channels.length;

            while ( 0 < which ) {
                --which;
                source_channels[ which ] = target_channels[ which ];
            }

            // This t0030_c0010 IN clause is added on top of the join's own mask and id conditions,
            // so a row must pass both.
            returnObject.filterChannelIds( source_channels );
        }
        else if ( 32 == target.channelType ) {

            final int settings;

            if ( 2 == settingsLevel ) {
                settings = PreferenceStore.ChannelSettings.getShowItemsMarkedAs( settingsLevel, target );
            }
            else if ( 1 == settingsLevel ) {
                settings = PreferenceStore.ChannelSettings.getShowItemsMarkedAs( settingsLevel, ChannelObj.getAllChannels( AppContextHolder.appContext ) );
            }
            else {
                final String message = "unknown settings mode (" + Integer.toString( settingsLevel ) + ")";
                AnalyticsLogger.logError( "Q4jbSkv6UMHsZkZWWP9LFGGC", "UnsupportedOperation", "PreferenceObj", message );
                throw new UnsupportedOperationException( message.concat( " at Q4jbSkv6UMHsZkZWWP9LFGGC" ) );
            }

            final HashMap< Integer, Object > temp = new HashMap< Integer, Object >( 2 );
            temp.put( 1, channelList );
            temp.put( 3, settings );

            returnObject = new JoinQuery2( 516, temp );

            // The target's own id is the single t0030_c0010 value, unboxed from target.id.
            returnObject.filterChannelId( target.id );
        }
        else if ( 16 == target.channelType ) {

            // Only the ZERO_ID channel is handled; any other type-16 id throws below, with a
            // different exception when it is the starred channel.
            final boolean isZeroID = SpecialIds.ZERO_ID.equals( target.id );

            if ( true == isZeroID ) {

                if ( 2 == settingsLevel ) {

                    final int settings = PreferenceStore.ChannelSettings.getShowItemsMarkedAs( settingsLevel, target );

                    final HashMap< Integer, Object > temp = new HashMap< Integer, Object >( 2 );
                    temp.put( 1, channelList );
                    temp.put( 3, settings );

                    // No channel filter is added, so the join's mask test, the channelList IN list
                    // and the enabled filter are the only limits.
                    returnObject = new JoinQuery2( 516, temp );
                }
                else if ( 1 == settingsLevel ) {

                    final int settings = PreferenceStore.ChannelSettings.getShowItemsMarkedAs( settingsLevel, target );

                    final HashMap< Integer, Object > temp = new HashMap< Integer, Object >( 2 );
                    temp.put( 1, channelList );
                    temp.put( 3, settings );

                    returnObject = new JoinQuery2( 516, temp );
                }
                else {
                    final String message = "unknown settings mode (" + Integer.toString( settingsLevel ) + ")";
                    AnalyticsLogger.logError( "ntYHC9Wgn4ZwyK7C7HtvjvGM", "UnsupportedOperation", "PreferenceObj", message );
                    throw new UnsupportedOperationException( message.concat( " at ntYHC9Wgn4ZwyK7C7HtvjvGM" ) );
                }

                returnObject.filterEnabled();

            }
            else {

                // equals is called on the starred channel's id, so that id must be non-null; a
                // null target.id just compares unequal and falls to the else branch.
                final boolean isStarredPreset = ChannelObj.getStarredChannel( AppContextHolder.appContext ).id.equals( target.id );

                // The starred channel reaching here raises IllegalStateException; any other id
                // raises UnsupportedOperationException. Both messages print target.toString() when
                // the id is non-null and "null" otherwise.
                if ( true == isStarredPreset ) {

                    final String message =
                        "unexpected channel ID ("                +
                        (
                            null != target.id
                                ? target.toString()
                                : "null"
                        )                                                       +
                        ") with preset on"
                    ;
                    AnalyticsLogger.logError( "EsrtSrLCGcHtPMKVKVBrjDQ2", "IllegalState", "LabelChannelObj", message );
                    throw new IllegalStateException( message.concat( " at EsrtSrLCGcHtPMKVKVBrjDQ2" ) );

                } else {

                    final String message =
                        "unknown channel ID ("                  +
                        (
                            null != target.id
                                ? target.toString()
                                : "null"
                        )                                                       +
                        ") with preset on"
                    ;
                    AnalyticsLogger.logError( "B67ScANkuaxvHFD7S7KgNL8S", "UnsupportedOperation", "LabelChannelObj", message );
                    throw new UnsupportedOperationException( message.concat( " at B67ScANkuaxvHFD7S7KgNL8S" ) );
                }

            } // end if ZERO_ID


        }
        else {
            // channelType values other than 1, 256, 32 and 16 end here.
            final String message = "unknown channel type (" + Integer.toString( target.channelType ) + ")";
            AnalyticsLogger.logError( "zbqryt2vudubDtaxZR3vGsJW", "UnsupportedOperation", "LabelChannelObj", message );
            throw new UnsupportedOperationException( message.concat( " at zbqryt2vudubDtaxZR3vGsJW" ) );
        }

        // Every branch above either assigns returnObject or throws, so it is non-null here, and
        // each accepted channel type gets the t0010_c0220 = 1 clause.
        returnObject.filterEnabled();

        return returnObject;

    } // of( int, ChannelObj, long[] )

    /**
     * With an empty map, types 515 and 518 fall back to the plain t0010_c0240 mask test, while 516
     * and 519 get a bare key join with no mask or id condition.
     */
    public JoinQuery2( final int builderType ) {
        this( builderType, new HashMap< Integer, Object >( 0 ) );
    } // JoinQuery2( int )

    /**
     * build must be non-null for types 515, 516, 518 and 519, which read it. A value under key 1
     * must be a long[] and one under key 3 an Integer, or the casts throw ClassCastException. The
     * other types ignore the map.
     */
    public JoinQuery2( final int builderType, final HashMap<Integer, Object> build ) {

        super();

        // Set before the switch because the 258/259 branch reads this.buildType to choose its
        // second join.
        this.buildType = builderType;

        switch ( builderType ) {

            // Types 1 and 2 get a fresh ContentValues, which setDate writes into; of the types in
            // this switch, only these two create it. Like 3 and 4 they use t0030 unaliased, so the
            // prefix is "" and columns stay unqualified.
            case 1:
            case 2: {

                values = new ContentValues();

                tableNames[ 0 ] = "t0030";
                tableAliases[ 0 ] = "";
                tablePrefixes[ 0 ] = "";

                whereClause = tableNames[ 0 ];

            } break;
            case 3: {

                tableNames[ 0 ] = "t0030";
                tableAliases[ 0 ] = "";
                tablePrefixes[ 0 ] = "";

                whereClause = tableNames[ 0 ];

            } break;
            case 4: {

                tableNames[ 0 ] = "t0030";
                tableAliases[ 0 ] = "";
                tablePrefixes[ 0 ] = "";

                whereClause = tableNames[ 0 ];

            } break;
            // Type 257 fills slot 1 with t0040, unaliased, and is the only type here that leaves
            // slot 0 unassigned.
            case 257: {

                tableNames[ 1 ] = "t0040";
                tableAliases[ 1 ] = "";
                tablePrefixes[ 1 ] = "";

                whereClause = tableNames[ 1 ];

            } break;
            // The slots follow one layout across types: 0 is t0030, 1 t0040, 3 t0010, 4 t0020 and
            // 5 t0050. Each alias equals its table name and each prefix adds a dot, so a column
            // reads like t0030._id. Slot 2 is never filled in this file.
            case 258:
            case 259: {

                tableNames[ 0 ] = "t0030";
                tableAliases[ 0 ] = "t0030";
                tablePrefixes[ 0 ] = tableAliases[ 0 ] + ".";

                tableNames[ 1 ] = "t0040";
                tableAliases[ 1 ] = "t0040";
                tablePrefixes[ 1 ] = tableAliases[ 1 ] + ".";

                tableNames[ 3 ] = "t0010";
                tableAliases[ 3 ] = "t0010";
                tablePrefixes[ 3 ] = tableAliases[ 3 ] + ".";

                final StringBuilder temp = new StringBuilder();

                // Gives "t0030 t0030 INNER JOIN t0010 t0010 ON (t0010._id = t0030.t0030_c0010) ",
                // pairing each t0030 row with the t0010 row its t0030_c0010 points to.
                temp
                    .append( tableNames[ 0 ] ).append( " " ).append( tableAliases[ 0 ] )
                    .append( " INNER JOIN " )
                    .append( tableNames[ 3 ] ).append( " " ).append( tableAliases[ 3 ] )
                    .append( " ON (" )
                    .append( tablePrefixes[ 3 ] ).append( "_id = " )
                    .append( tablePrefixes[ 0 ] ).append( "t0030_c0010) " )
                ;

                // 258 keeps only t0030 rows that have a matching t0040 row; 259 keeps the rest
                // too, with the t0040 columns null.
                if ( 258 == this.buildType ) {
                    temp.append( "INNER JOIN " );
                }
                else {
                    temp.append( "LEFT JOIN " );
                }

                // Matches t0040's t9010_c0010 to t0030._id. Unlike the other join types, the text
                // ends at the closing parenthesis with no trailing space.
                temp
                    .append( tableNames[ 1 ] ).append( " " ).append( tableAliases[ 1 ] )
                    .append( " ON (" )
                    .append( tablePrefixes[ 1 ] ).append( "t9010_c0010 = " )
                    .append( tablePrefixes[ 0 ] ).append( "_id)" )
                ;

                whereClause = temp.toString();

                temp.setLength( 0 );

            } break;
            // Starts from t0010 and joins t0030, placing the mask test inside the ON condition.
            // The mask comes from each t0010 row's t0010_c0240 column rather than from a fixed
            // value.
            case 515: {

                tableNames[ 0 ] = "t0030";
                tableAliases[ 0 ] = "t0030";
                tablePrefixes[ 0 ] = tableAliases[ 0 ] + ".";

                tableNames[ 3 ] = "t0010";
                tableAliases[ 3 ] = "t0010";
                tablePrefixes[ 3 ] = tableAliases[ 3 ] + ".";

                // A missing key or a null value is treated by the check below the same as an empty
                // array.
                final long[] additionalIds = (long[]) build.get( 1 );

                final StringBuilder temp = new StringBuilder();

                temp

                    .append( tableNames[ 3 ] ).append( " " ).append( tableAliases[ 3 ] )
                    .append( " INNER JOIN " )
                    .append( tableNames[ 0 ] ).append( " " ).append( tableAliases[ 0 ] )
                    .append( " ON (" )
                    .append( tablePrefixes[ 3 ] ).append( "_id" )
                    .append( " = " )
                    .append( tablePrefixes[ 0 ] ).append( "t0030_c0010" )
                ;

                // With no ids, the condition is "AND (t0010.t0010_c0240 & t0030.t0030_c0090) > 0".
                // For example, mask 6 and flags 4 give 4, so the row is kept; flags 1 give 0, so
                // it is dropped.
                if ( null == additionalIds || additionalIds.length <= 0 ) {

                    temp
                        .append( " AND (" )
                        .append( tablePrefixes[ 3 ] ).append( "t0010_c0240" )
                        .append( " & " )
                        .append( tablePrefixes[ 0 ] ).append( "t0030_c0090" )
                        .append( ") > 0" )
                    ;
                }
                else {

                    // With ids {7, 9} the whole text becomes "t0010 t0010 INNER JOIN t0030 t0030
                    // ON (t0010._id = t0030.t0030_c0010 AND ((t0010.t0010_c0240 &
                    // t0030.t0030_c0090) > 0 OR (t0030._id IN (7, 9) AND (15 & t0030.t0030_c0090)
                    // > 0))) ", so a listed row passes even when the per-row mask misses.
                    temp
                        .append( " AND ((" )
                        .append( tablePrefixes[ 3 ] ).append( "t0010_c0240" )
                        .append( " & " )
                        .append( tablePrefixes[ 0 ] ).append( "t0030_c0090" )
                        .append( ") > 0 OR (" )
                        .append( tablePrefixes[ 0 ] ).append( "_id" )
                        .append( " IN (" ).append( additionalIds[ 0 ] )
                    ;

                    // The first id is appended before the loop, so commas fall only between ids;
                    // the emptiness check above guarantees that index 0 exists.
                    for ( int index = 1; index < additionalIds.length; ++index ) {
                        temp
                            .append( ", " )
                            .append( additionalIds[ index ] )
                        ;
                    }

                    // listed ids only need one of the low four flag bits
                    temp
                        .append( ") AND (15" )
                        .append( " & " )
                        .append( tablePrefixes[ 0 ] ).append( "t0030_c0090" )
                        .append( ") > 0))" )
                    ;
                }

                // Closes the parenthesis opened after ON; the trailing space lets more text follow
                // directly.
                temp.append( ") " );

                whereClause = temp.toString();

                temp.setLength( 0 );

            } break;
            // Same join as 517, but the mask is the literal number from key 3, and the mask test
            // and the id list are each added only when their value is present.
            case 516: {

                tableNames[ 0 ] = "t0030";
                tableAliases[ 0 ] = "t0030";
                tablePrefixes[ 0 ] = tableAliases[ 0 ] + ".";

                tableNames[ 3 ] = "t0010";
                tableAliases[ 3 ] = "t0010";
                tablePrefixes[ 3 ] = tableAliases[ 3 ] + ".";

                final StringBuilder temp = new StringBuilder();

                temp
                    .append( tableNames[ 0 ] ).append( " " ).append( tableAliases[ 0 ] )
                    .append( " INNER JOIN " )
                    .append( tableNames[ 3 ] ).append( " " ).append( tableAliases[ 3 ] )
                    .append( " ON (" )
                    .append( tablePrefixes[ 3 ] ).append( "_id = " )
                    .append( tablePrefixes[ 0 ] ).append( "t0030_c0010" )
                ;

                // Missing keys give null and choose a branch below. With both present the
                // condition is mask test OR id list; with only a mask it is the mask test; with
                // only ids it is the id list alone; with neither, only the key join remains.
                final Integer channelFlags = (Integer) build.get( 3 );
                final long[] additionalIds = (long[]) build.get( 1 );

                if ( null != channelFlags && null != additionalIds && additionalIds.length > 0 ) {

                    // With mask 3 and ids {5} this appends " AND ((3 & t0030.t0030_c0090) > 0 OR
                    // (t0030._id IN (5) AND (15 & t0030.t0030_c0090) > 0))".
                    temp
                        .append( " AND ((" )
                        .append( channelFlags )
                        .append( " & " )
                        .append( tablePrefixes[ 0 ] ).append( "t0030_c0090" )
                        .append( ") > 0 OR (" )
                        .append( tablePrefixes[ 0 ] ).append( "_id" )
                        .append( " IN (" ).append( additionalIds[ 0 ] )
                    ;

                    for ( int index = 1; index < additionalIds.length; ++index ) {
                        temp
                            .append( ", " )
                            .append( additionalIds[ index ] )
                        ;
                    }

                    temp
                        .append( ") AND (15 & " )
                        .append( tablePrefixes[ 0 ] ).append( "t0030_c0090" )
                        .append( ") > 0))" )
                    ;
                }
                else if ( null != channelFlags ) {

                    temp
                        .append( " AND (" )
                        .append( channelFlags )
                        .append( " & " )
                        .append( tablePrefixes[ 0 ] ).append( "t0030_c0090" )
                        .append( ") > 0" )
                    ;
                }
                else if ( null != additionalIds && additionalIds.length > 0 ) {

                    // Without a mask, only the listed ids can pass, and each still needs one of
                    // its low four t0030_c0090 bits set (15 is binary 1111); every other t0030 row
                    // is dropped from the join.
                    temp
                        .append( " AND (" )
                        .append( tablePrefixes[ 0 ] ).append( "_id" )
                        .append( " IN (" ).append( additionalIds[ 0 ] )
                    ;

                    for ( int index = 1; index < additionalIds.length; ++index ) {
                        temp
                            .append( ", " )
                            .append( additionalIds[ index ] )
                        ;
                    }

                    // Closes with one parenthesis fewer than the combined case, because only the
                    // single "AND (" group was opened.
                    temp
                        .append( ") AND (15 & " )
                        .append( tablePrefixes[ 0 ] ).append( "t0030_c0090" )
                        .append( ") > 0)" )
                    ;
                }

                temp.append( ") " );

                whereClause = temp.toString();

                temp.setLength( 0 );

            } break;
            // A plain inner join of t0030 to its t0010 row with no mask or id condition; the build
            // map is ignored.
            case 517: {

                tableNames[ 0 ] = "t0030";
                tableAliases[ 0 ] = "t0030";
                tablePrefixes[ 0 ] = tableAliases[ 0 ] + ".";

                tableNames[ 3 ] = "t0010";
                tableAliases[ 3 ] = "t0010";
                tablePrefixes[ 3 ] = tableAliases[ 3 ] + ".";

                final StringBuilder temp = new StringBuilder();

                temp
                    .append( tableNames[ 0 ] ).append( " " ).append( tableAliases[ 0 ] )
                    .append( " INNER JOIN " )
                    .append( tableNames[ 3 ] ).append( " " ).append( tableAliases[ 3 ] )
                    .append( " ON (" )
                    .append( tablePrefixes[ 3 ] ).append( "_id = " )
                    .append( tablePrefixes[ 0 ] ).append( "t0030_c0010) " )
                ;

                whereClause = temp.toString();

                temp.setLength( 0 );

            } break;
            // Begins with the same ON condition as 515 (for 518) or 516 (for 519), though t0030
            // comes first in the text here. Both types then inner join t0020 and t0050.
            case 518:
            case 519: {

                tableNames[ 0 ] = "t0030";
                tableAliases[ 0 ] = "t0030";
                tablePrefixes[ 0 ] = tableAliases[ 0 ] + ".";

                tableNames[ 3 ] = "t0010";
                tableAliases[ 3 ] = "t0010";
                tablePrefixes[ 3 ] = tableAliases[ 3 ] + ".";

                tableNames[ 4 ] = "t0020";
                tableAliases[ 4 ] = "t0020";
                tablePrefixes[ 4 ] = tableAliases[ 4 ] + ".";

                tableNames[ 5 ] = "t0050";
                tableAliases[ 5 ] = "t0050";
                tablePrefixes[ 5 ] = tableAliases[ 5 ] + ".";

                final StringBuilder temp = new StringBuilder();

                temp
                    .append( tableNames[ 0 ] ).append( " " ).append( tableAliases[ 0 ] )
                    .append( " INNER JOIN " )
                    .append( tableNames[ 3 ] ).append( " " ).append( tableAliases[ 3 ] )
                    .append( " ON (" )
                    .append( tablePrefixes[ 3 ] ).append( "_id = " )
                    .append( tablePrefixes[ 0 ] ).append( "t0030_c0010" )
                ;

                if ( 518 == builderType ) {

                    final long[] additionalIds = (long[]) build.get( 1 );

                    if ( null == additionalIds || additionalIds.length <= 0 ) {

                        temp
                            .append( " AND (" )
                            .append( tablePrefixes[ 3 ] ).append( "t0010_c0240" )
                            .append( " & " )
                            .append( tablePrefixes[ 0 ] ).append( "t0030_c0090" )
                            .append( ") > 0" )
                        ;
                    }
                    else {

                        temp
                            .append( " AND ((" )
                            .append( tablePrefixes[ 3 ] ).append( "t0010_c0240" )
                            .append( " & " )
                            .append( tablePrefixes[ 0 ] ).append( "t0030_c0090" )
                            .append( ") > 0 OR (" )
                            .append( tablePrefixes[ 0 ] ).append( "_id" )
                            .append( " IN (" ).append( additionalIds[ 0 ] )
                        ;

                        for ( int index = 1; index < additionalIds.length; ++index ) {
                            temp
                                .append( ", " )
                                .append( additionalIds[ index ] )
                            ;
                        }

                        temp
                            .append( ") AND (15 & " )
                            .append( tablePrefixes[ 0 ] ).append( "t0030_c0090" )
                            .append( ") > 0))" )
                        ;
                    }
                }
                else if ( 519 == builderType ) {

                    final Integer channelFlags = (Integer) build.get( 3 );
                    final long[] additionalIds = (long[]) build.get( 1 );

                    if ( null != channelFlags && null != additionalIds && additionalIds.length > 0 ) {

                        temp
                            .append( " AND ((" )
                            .append( channelFlags )
                            .append( " & " )
                            .append( tablePrefixes[ 0 ] ).append( "t0030_c0090" )
                            .append( ") > 0 OR (" )
                            .append( tablePrefixes[ 0 ] ).append( "_id" )
                            .append( " IN (" ).append( additionalIds[ 0 ] )
                        ;

                        for ( int index = 1; index < additionalIds.length; ++index ) {
                            temp
                                .append( ", " )
                                .append( additionalIds[ index ] )
                            ;
                        }

                        temp
                            .append( ") AND (15 & " )
                            .append( tablePrefixes[ 0 ] ).append( "t0030_c0090" )
                            .append( ") > 0))" )
                        ;
                    }
                    else if ( null != channelFlags ) {

                        temp
                            .append( " AND (" )
                            .append( channelFlags )
                            .append( " & " )
                            .append( tablePrefixes[ 0 ] ).append( "t0030_c0090" )
                            .append( ") > 0" )
                        ;
                    }
                    else if ( null != additionalIds && additionalIds.length > 0 ) {

                        temp
                            .append( " AND (" )
                            .append( tablePrefixes[ 0 ] ).append( "_id" )
                            .append( " IN (" ).append( additionalIds[ 0 ] )
                        ;

                        for ( int index = 1; index < additionalIds.length; ++index ) {
                            temp
                                .append( ", " )
                                .append( additionalIds[ index ] )
                            ;
                        }

                        temp
                            .append( ") AND (15 & " )
                            .append( tablePrefixes[ 0 ] ).append( "t0030_c0090" )
                            .append( ") > 0)" )
                        ;
                    }
                }

                // The leading ") " closes the first ON. The t0020 row must have t9010_c0010 equal
                // to the t0010 id and t9010_c0020 = 256, and the t0050 row must match t0020's
                // t9010_c0030. Because these are inner joins, t0030 rows without such rows are
                // dropped, and a t0010 row with several matching t0020 rows repeats its t0030
                // rows.
                temp
                    .append( ") INNER JOIN " )
                    .append( tableNames[ 4 ] ).append( " " ).append( tableAliases[ 4 ] )
                    .append( " ON (" )
                    .append( tablePrefixes[ 4 ] ).append( "t9010_c0010 = " )
                    .append( tablePrefixes[ 3 ] ).append( "_id AND " )
                    .append( tablePrefixes[ 4 ] ).append( "t9010_c0020 = 256) INNER JOIN " )
                    .append( tableNames[ 5 ] ).append( " " ).append( tableAliases[ 5 ] )
                    .append( " ON (" )
                    .append( tablePrefixes[ 5 ] ).append( "_id = " )
                    .append( tablePrefixes[ 4 ] ).append( "t9010_c0030) " )
                ;

                whereClause = temp.toString();

                temp.setLength( 0 );

            } break;
            // Starts from t0010 and LEFT JOINs every other table, so each t0010 row appears at
            // least once; when no t0020, t0050 or t0030 row matches, their columns are null. The
            // t0050 join also requires t0050_c0010 to be 'CP' or 'CU', and a null t0020 row leaves
            // t0050 null as well.
            case 520: {

                tableNames[ 0 ] = "t0030";
                tableAliases[ 0 ] = "t0030";
                tablePrefixes[ 0 ] = tableAliases[ 0 ] + ".";

                tableNames[ 3 ] = "t0010";
                tableAliases[ 3 ] = "t0010";
                tablePrefixes[ 3 ] = tableAliases[ 3 ] + ".";

                tableNames[ 4 ] = "t0020";
                tableAliases[ 4 ] = "t0020";
                tablePrefixes[ 4 ] = tableAliases[ 4 ] + ".";

                tableNames[ 5 ] = "t0050";
                tableAliases[ 5 ] = "t0050";
                tablePrefixes[ 5 ] = tableAliases[ 5 ] + ".";

                final StringBuilder temp = new StringBuilder();

                temp
                    .append( tableNames[ 3 ] ).append( " " ).append( tableAliases[ 3 ] )
                    .append( " LEFT JOIN " )
                    .append( tableNames[ 4 ] ).append( " " ).append( tableAliases[ 4 ] )
                    .append( " ON (" )
                    .append( tablePrefixes[ 4 ] ).append( "t9010_c0010" )
                    .append( " = " )
                    .append( tablePrefixes[ 3 ] ).append( "_id" )
                    .append( " AND " )
                    .append( tablePrefixes[ 4 ] ).append( "t9010_c0020" )
                    .append( " = 256" )
                    .append( ") LEFT JOIN " )
                    .append( tableNames[ 5 ] ).append( " " ).append( tableAliases[ 5 ] )
                    .append( " ON (" )
                    .append( tablePrefixes[ 5 ] ).append( "_id" )
                    .append( " = " )
                    .append( tablePrefixes[ 4 ] ).append( "t9010_c0030" )
                    .append( " AND " )
                    .append( tablePrefixes[ 5 ] ).append( "t0050_c0010" )
                    .append( " IN  ('CP', 'CU')" )
                    .append( ") LEFT JOIN " )
                    .append( tableNames[ 0 ] ).append( " " ).append( tableAliases[ 0 ] )
                    .append( " ON (" )
                    .append( tablePrefixes[ 0 ] ).append( "t0030_c0010" )
                    .append( " = " )
                    .append( tablePrefixes[ 3 ] )
                    .append( "_id" )
                    .append( ") ")
                ;

                whereClause = temp.toString();

                temp.setLength( 0 );

            } break;

            // Unknown types are logged and thrown, so no JoinQuery2 is left with unset table text.
            default: {
                final String message = "unknown build type (" + builderType + ")";
                AnalyticsLogger.logError( "pwVCaq5Cu3vZWsMmhSE6kaAa", "UnsupportedOperation", "generalDatabase", message );
                throw new UnsupportedOperationException( message.concat( " at pwVCaq5Cu3vZWsMmhSE6kaAa" ) );
            }

        } // switch buildType

    } // JoinQuery2( int, HashMap )

    /**
     * Each register method takes the next result column position from queryCount and then adds the
     * prefixed column, so call order fixes the indexes. For example, if queryCount starts at 0,
     * registerIdColumn followed by registerChannelIdColumn gives idIndex 0 and channelIdIndex 1. A
     * field stays -1 if its register method is never called.
     */
    public final void registerIdColumn() {
        idIndex = queryCount++;
        addAliasedColumn( tablePrefixes[ 0 ], "_id" );
    }

    public final void registerChannelIdColumn() {
        channelIdIndex = queryCount++;
        addAliasedColumn( tablePrefixes[ 0 ], "t0030_c0010" );
    }

    /**
     * Stores the position in presetFlagsIndex and selects t0030_c0090, the column the join mask
     * tests use.
     */
    public final void registerFlagsColumn() {
        presetFlagsIndex = queryCount++;
        addAliasedColumn( tablePrefixes[ 0 ], "t0030_c0090" );
    }

    /**
     * Each filter method sets whereDirty and appends one clause to whereClauses. The column prefix
     * comes from slot 0, which is "" for types 1–4 and "t0030." for the join types.
     */
    public final void filterTitleNotNull() {
        whereDirty = true;
        whereClauses.add( QueryBuilder.nullClause( tablePrefixes[ 0 ], "t0030_c00f0", true ) );
    }

    /**
     * Stores the milliseconds from QueryBuilder.toMillis under t0030_c00a0; this constructor
     * creates values only for types 1 and 2.
     */
    public final void setDate( final Date time ) {
        values.put( "t0030_c00a0", Long.valueOf( QueryBuilder.toMillis( time ) ) );
    }

    public final void filterChannelId( final long channelId ) {
        whereDirty = true;
        whereClauses.add( QueryBuilder.longClause( channelId, tablePrefixes[ 0 ], "t0030_c0010", " = " ) );
    }

    public final void filterChannelIds( final long[] numbers ) {
        whereDirty = true;
        whereClauses.add( QueryBuilder.longsInClause( tablePrefixes[ 0 ], "t0030_c0010", numbers ) );
    }

    /**
     * Qualified with tablePrefixes[ 3 ], so it needs a type that puts t0010 in the join: 258, 259
     * or 515–520.
     */
    public final void filterEnabled() {
        whereDirty = true;
        whereClauses.add( QueryBuilder.intClause( tablePrefixes[ 3 ], "t0010_c0220", " = ", 1 ) );
    }

    public final void filterTitle( final String title ) {
        whereDirty = true;
        whereClauses.add( QueryBuilder.likeClause( tablePrefixes[ 0 ], "t0030_c00f0", " = ", title ) );
    }

    /**
     * value1 fills the slot where the other longClause calls pass an operator such as " = ", so
     * the caller chooses the comparison against _id, for example " > " with 10.
     */
    public final void filterByIdAndText( final String value1, final long value2 ) {
        whereDirty = true;
        whereClauses.add( QueryBuilder.longClause( value2, tablePrefixes[ 0 ], "_id", value1 ) );
    }

    public final void filterByIds( final long[] numbers ) {
        whereDirty = true;
        whereClauses.add( QueryBuilder.longsInClause( tablePrefixes[ 0 ], "_id", numbers ) );
    }

    public final void filterByText( final String text ) {
        whereDirty = true;
        whereClauses.add( QueryBuilder.likeClause( tablePrefixes[ 0 ], "t0030_c0070", " = ", text ) );
    }

    public final void filterByType( final int value ) {
        whereDirty = true;
        whereClauses.add( QueryBuilder.intClause( tablePrefixes[ 0 ], "t0030_c00b0", " = ", value ) );
    }

    public final void filterByTypes( final int[] types ) {
        whereDirty = true;
        whereClauses.add( QueryBuilder.inClause( tablePrefixes[ 0 ], "t0030_c00b0", types ) );
    }

    public final void filterByFlags( final int value ) {
        whereDirty = true;
        whereClauses.add( QueryBuilder.intClause( tablePrefixes[ 0 ], "t0030_c0090", " = ", value ) );
    }

    /**
     * descend is appended as it is, so it must carry its own leading space. For example, " DESC"
     * gives "t0030.t0030_c0080 DESC" for the join types, and "" leaves SQL's default ascending
     * order. Each call adds one more sort key after the earlier ones.
     */
    public final void orderByText( final String descend ) {
        orderDirty = true;
        orderColumns.add( tablePrefixes[ 0 ] + "t0030_c0080" + descend );
    } // orderByText()

    public final void orderByTitle( final String descend ) {
        orderDirty = true;
        orderColumns.add( tablePrefixes[ 0 ] + "t0030_c0020" + descend );
    } // orderByTitle()
}
