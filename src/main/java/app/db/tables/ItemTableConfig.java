/*
 * Supplies ItemTable's shared configuration: each query factory returns a new LogTable built with
 * its own mode number, the table name is t0020, and value types are delegated to
 * ChannelLayoutKinds.layoutFor.
 */
package app.db.tables;

import app.database.LogTable;
import app.database.RecordQuery;
import app.channel3.BaseChannelItem;

/**
 * Table configuration held by {@link ItemTable}.
 **/
public final class ItemTableConfig extends ExtrasStore {
	/**
	 * {@inheritDoc}
	 **/
	@Override
	public final RecordQuery newInsertQuery() {
		// Returns a fresh object per call, so callers never share query state.
		return new LogTable(1);
	}

	/**
	 * {@inheritDoc}
	 **/
	@Override
	public final RecordQuery newUpdateQuery() {
		return new LogTable(2);
	}

	/**
	 * {@inheritDoc}
	 **/
	@Override
	public final RecordQuery newDeleteQuery() {
		return new LogTable(3);
	}

	/**
	 * {@inheritDoc}
	 **/
	@Override
	public final RecordQuery newSelectQuery() {
		return new LogTable(5);
	}

	/**
	 * {@inheritDoc}
	 **/
	@Override
	public final String getTableName() {
		return "t0020";
	}

	/**
	 * {@inheritDoc}
	 **/
	@Override
	public final int valueType(final int i, final long j) {
		return BaseChannelItem.ChannelLayoutKinds.layoutFor(i, j);
	}
}
