package gartetec.jdbc.hive;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.ArrayList;

import gartetec.jdbc.hivebase.CachedRows;
import gartetec.jdbc.hivebase.CachedState;
import gartetec.jdbc.hivebase.ColumnList;
import gartetec.jdbc.hivebase.DataValue;
import gartetec.jdbc.hivebase.MetaDataResultSet;
import gartetec.jdbc.hivebase.RowCursor;
import gartetec.jdbc.hive.network.NetworkConnection;

/**
 * Implements the ResultSet for all Hive meta data calls
 *
 */
public class HiveMetaResultSet extends MetaDataResultSet {

	private static String footprint = "$Revision: #2 $";

	RowCursor cursor;
	/** The owning hive connection */
	NetworkConnection connection;
	/** Whether this object has completed its work */
	protected boolean finished = false;
	/** Whether the underlying query has more batches */
	public boolean hasMoreBatches = true;
	protected boolean exhausted;
	/** Error returned by the query */
	SQLException error;
	/** size of the batches fetched from the underlying query */
	int batchSize;
	/** number of rows left in the current batch */
	int rowCount;
	/**
	 * The underlying executor that will actually return the result associated
	 * with this object
	 */
	AbstractHiveStatement fetcher;
	/** the row set implementation */
	ColumnList rowSet;

	/** names returned by the last name lookup */
	ArrayList<String> pendingNames = new ArrayList<String>();

	HiveMetaResultSet(final HiveStatement statement) {
		super();
		connection = statement.networkConnection;
		fetcher = statement.executor;
		rowSet = statement.resultSet;
		// A non-positive fetch size falls back to batches of 1024 rows.
		batchSize = statement.fetchSize > 0 ? statement.fetchSize : 1024;
		type = 0;
	}

	HiveMetaResultSet() {
		super();
		type = 0;
	}

	@SuppressWarnings("unused")
	@Override
	public DataValue getValue(int columnIndex, int columnType) throws SQLException
	{
		StatementColumn col = (StatementColumn) rowSet.get(columnIndex);
		return (DataValue) col.handler;
	}

	/** Advances to the next row, fetching a new batch when the current one is used up */
	@SuppressWarnings("unused")
	@Override
	public boolean fetchNext(int direction) throws SQLException {
		if (finished) {
			return false;
		}
		// A new batch is requested only when the current one is used up; a batch shorter than
		// batchSize means the query has no more batches.
		if ((rowCount == 0) && hasMoreBatches) {
			connection.connection.fetchingResultSet = this;
			rowCount = fetcher.fetchBatch(batchSize);
			hasMoreBatches = (rowCount == batchSize);
			// An empty batch ends the result; the batch is cleared only while this result is still
			// the connection's open result.
			if (0 == rowCount) {
				if (connection.connection.openResultSet == this) {
					connection.connection.fetchingResultSet = this;
					fetcher.closeOperation();
					connection.connection.openResultSet = null;
				}
				finished = true;
			}
		}
		if (rowCount > 0) {
			// The argument is true only for the last row of the current batch, checked before
			// rowCount is decremented.
			fetcher.readRow(rowCount-- == 1);
			// After the last row of the final batch the result is marked finished at once, so the
			// next call returns false without another fetch.
			if (!hasMoreBatches && (0 == rowCount)) {
				if (connection.connection.openResultSet == this) {
					connection.connection.fetchingResultSet = this;
					fetcher.closeOperation();
					connection.connection.openResultSet = null;
				}
				finished = true;
			}
			// The fetching result set points at this object only while a fetch is in progress
			// and is reset before every return.
			connection.connection.fetchingResultSet = null;
			return true;
		}
		connection.connection.fetchingResultSet = null;
		return false;
	}

	@SuppressWarnings("unused")
	@Override
	public void reset() {
		super.reset();
		finished = false;
		cursor = null;
		rowSet = null;
		rowCount = 0;
		// After a reset the rowSet is null, so getValue cannot be used until a new row set is
		// assigned.
		exhausted = true;
		hasMoreBatches = true;
		error = null;
		if (null != pendingNames)
		{
			pendingNames.clear();
		}
	}

	@SuppressWarnings("unused")
	@Override
	public void close() throws SQLException {
		// Once finished, there are no pending rows to drain, so only the input is handed back
		// before closing.
		if (finished) {
			fetcher.setInput(connection.getInput());
			super.close();
			return;
		}
		connection.connection.fetchingResultSet = this;
		// Unread rows and batches are passed on so the statement can consume them before the
		// result is closed.
		fetcher.discardRows(this, rowCount, batchSize, hasMoreBatches);
		rowCount = 0;
		finished = true;
		hasMoreBatches = false;
		super.close();
		connection.connection.fetchingResultSet = null;
	}

	@SuppressWarnings("unused")
	@Override
	public void cacheRow() throws SQLException {
	}

	@SuppressWarnings("unused")
	@Override
	public int getMode() {
		return 2;
	}

	@SuppressWarnings("unused")
	@Override
	public CachedRows readRows(RandomAccessFile input) throws SQLException,
	IOException {
		return null;
	}

	@SuppressWarnings("unused")
	@Override
	public CachedState readState(RandomAccessFile input) throws SQLException,
	IOException {
		return null;
	}

	@SuppressWarnings("unused")
	@Override
	public void writeRows(RandomAccessFile file, CachedRows output)
			throws SQLException, IOException {
	}

	@SuppressWarnings("unused")
	@Override
	public void writeState(RandomAccessFile file, CachedState save)
			throws SQLException, IOException {
	}

	@SuppressWarnings("unused")
	@Override
	public void setBatchSize(int rows) {
		// Zero selects the default of 1024 rows; negative values are kept as given.
		batchSize = (0 == rows) ? 1024 : rows;
	}

	@SuppressWarnings("unused")
	@Override
	protected boolean checkQueryState(int state) throws SQLException {
		return true;
	}

	@SuppressWarnings("unused")
	@Override
	public int getColumnCount() throws SQLException {
		return 1;
	}

	/**
	 * Checks for a match for the name/pattern pairing, supporting the wild
	 * cards of % and _, or an exact match
	 */
	public boolean matchesLikePattern(String lookFor, String pattern,
			boolean doPattern) {
		// A null pattern matches every name.
		if (null == pattern) {
			return true;
		}
		int sPos = 0;
		int pPos = 0;
		int sPosStar = 0;
		int pPosStar = -1;
		int patternLength;

		// With wildcards allowed the comparison keeps case and trailing blanks; an exact match
		// trims the name and ignores case, for example "abc " matches "ABC".
		boolean ignoreCase = doPattern;
		boolean ignoreEnd = doPattern;
		final int UNDER = '_';
		final int PERC = '%';
		final int ESCAPE = '\\';
		try {
			String c = pattern;
			String s = lookFor;

			if (!ignoreEnd) {
				s = s.trim();
			}
			if (!ignoreCase) {
				s = s.toUpperCase();
				c = c.toUpperCase();
			}
			if (!doPattern) {
				return c.compareTo(s) == 0;
			}
			int simpleLength = s.length();
			patternLength = c.length();

			// Backtracking matcher: pPosStar and sPosStar remember the last % so a failed match
			// can retry with % taking one more character.
			while (sPos != simpleLength) {
				if (pPos != patternLength) {
					if (c.charAt(pPos) == PERC) {
						while ((pPos < patternLength) && (c.charAt(pPos) == PERC)) {
							++pPos;
						}
						// Underscores right after a % each consume one character before the %
						// anchor is recorded.
						while ((pPos < patternLength)
								&& (c.charAt(pPos) == UNDER)) {
							if (sPos < simpleLength) {
								++sPos;
								++pPos;
							} else {
								break;
							}
						}
						if ((pPos < patternLength) && (c.charAt(pPos) == PERC)) {
							continue;
						}
						// A trailing % matches whatever remains of the name.
						if (pPos == patternLength) {
							return true;
						}
						sPosStar = sPos;
						pPosStar = pPos;
					} else if (c.charAt(pPos) == UNDER) {
						++sPos;
						++pPos;
					} else if ((c.charAt(pPos) == ESCAPE)
							&& (++pPos == patternLength)) {
						if (pPosStar == -1) {
							return false;
						} else {
							++sPosStar;
							sPos = sPosStar;
							pPos = pPosStar;
						}
					} else if (c.charAt(pPos) == s.charAt(sPos)) {
						++sPos;
						++pPos;
					} else if (pPosStar == -1) {
						return false;
					} else {
						++sPosStar;
						sPos = sPosStar;
						pPos = pPosStar;
					}
				} else {
					if (pPosStar == -1) {
						return false;
					} else {
						++sPosStar;
						sPos = sPosStar;
						pPos = pPosStar;
					}
				}
			}
			// Leftover % characters can match an empty tail, so "ab%%" matches "ab".
			while ((pPos < patternLength) && (c.charAt(pPos) == PERC)) {
				++pPos;
			}
		} catch (Exception e) {
			return false;
		}
		return pPos == patternLength;
	}

	/**
	 * Queries for the names of objects of the given type and keeps those
	 * matching the value.
	 *
	 * @param type
	 *            "tables" or "schemas"
	 * @param result
	 *            receives the matching names
	 * @param value
	 *            the name or pattern to find
	 * @param allowWildCards
	 *            whether the match can be a pattern, ie contain % or _
	 * @return the number of rows in result
	 */
	protected int fetchMatchingNames(String type, ArrayList<String> result,
			String value, boolean allowWildCards) throws SQLException {

		try {
			// Request type 2 is set before the name lookup.
			fetcher.session.statementType = 2;
			int count = fetcher.fetchNames(type, pendingNames);
			// Names are appended to result, so it must be cleared by the caller if earlier content
			// is unwanted.
			for (int i = 0; i < count; i++) {
				final String name = pendingNames.get(i);
				if (matchesLikePattern(name, value, allowWildCards)) {
					result.add(name);
				}

			}
		} finally {
			pendingNames.clear();
		}
		return result.size();
	}

	public boolean setSchema(String name) {
		try {
			fetcher.useSchema(name);
		} catch (SQLException e) {
			return false;
		}
		// The connection's current schema is updated only after the switch succeeded.
		connection.connection.currentSchema = name;
		return true;
	}

	public int fetchRows(String tableName, ArrayList<String> names, ArrayList<String> types, ArrayList<String> remarks, boolean doDetail) {
		names.clear();
		if (null != types) {
			types.clear();
		}
		if (null != remarks) {
			remarks.clear();
		}
		try {
			// As for the name lookup, request type 2 keeps the describe's rows open to be read.
			fetcher.session.statementType = 2;
			fetcher.describeTable(tableName, names, types, remarks, doDetail);
		} catch (SQLException e) {
		}
		// With remarks the count is the number of remark rows rather than names.
		if (null == remarks) {
			return names.size();
		}
		return remarks.size();
	}

	public void resetFetch() throws SQLException {
		if (finished) {
			return;
		}
		rowCount = fetcher.bufferRows(this, rowCount);
		connection.connection.openResultSet = null;
	}
}
