/*
 * Declares one method mapping a cursor row and a ChannelObj to a ChannelObj.
 */
package app.db.tables;

import android.database.Cursor;

import app.channel3.ChannelObj;

public interface RowMapper<T>
{
  public abstract ChannelObj readRow(Cursor cursor, ChannelObj object);

}
