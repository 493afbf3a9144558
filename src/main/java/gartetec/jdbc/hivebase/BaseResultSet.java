/*
 * Presents a MetaDataResultSet and its ColumnList as a read-only, forward-only JDBC result set.
 * The cursor is a row counter plus an after-last flag, moved only by next, which asks the row
 * source for each row. Every column getter goes through value, which checks that the set is open,
 * the index is in range and the cursor is on a row, then reads the DataValue for the column's SQL
 * type and records whether it was null. Label-based methods resolve the label with findColumn
 * first; scrolling and update methods raise error 6003 through the connection's error factory.
 */
package gartetec.jdbc.hivebase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * The java.sql.ResultSet users receive: read-only and forward-only over a MetaDataResultSet row
 * source. next() moves through fetchNext; each getter converts the DataValue of its column.
 */
public class BaseResultSet implements ResultSet {

	/**
	 * Supplies the error factory used for every exception and the default calendar for timestamps.
	 */
	private final BaseConnection connection;
	/**
	 * Returned as given by getStatement and not otherwise used here.
	 */
	private final Statement statement;
	/**
	 * Supplies rows through fetchNext and values through getValue, and is closed by close.
	 */
	private final MetaDataResultSet rows;
	/**
	 * Columns are addressed from 1 through getCount(0); findColumn and value both rely on that
	 * range.
	 */
	private final ColumnList columns;
	/**
	 * Number of rows next has moved onto; 0 means before the first row. It is not reset when the
	 * end is reached, so the position helpers combine it with afterLast.
	 */
	private int row;
	/**
	 * Once set, next answers false without asking the row source again.
	 */
	private boolean afterLast;
	/**
	 * Set only by close and never cleared.
	 */
	private boolean closed;
	/**
	 * Written by each value call, so wasNull and getObject(int, Class) report on the most recent
	 * column read.
	 */
	private boolean lastNull;
	/**
	 * Only echoes what setFetchSize stored; 0 until then.
	 */
	int fetchSize;

	public BaseResultSet(BaseConnection connection, Statement statement, MetaDataResultSet rows, ColumnList columns) {
		this.connection = connection;
		this.statement = statement;
		this.rows = rows;
		this.columns = columns;
	}

	/**
	 * Reads the connection's factory on every call rather than keeping a copy.
	 */
	private ExceptionFactory errors() {
		return this.connection.errorFactory;
	}

	/**
	 * Called first by the getters and status methods, so a closed result set reports 6009 before
	 * any other check.
	 */
	private void checkOpen() throws SQLException {
		if (this.closed) throw errors().createException(6009);
	}

	/**
	 * Returns the exception instead of throwing it, so callers write throw unsupported(...); the
	 * method name fills {0} of message 6003.
	 */
	private SQLException unsupported(String name) {
		return errors().createException(6003, new String[] { name });
	}

	/** The value of a column of the current row; it also records whether it was null. */
	private DataValue value(int column) throws SQLException {
		// Checks run in a fixed order: closed (6009), then column range with SQLSTATE 07009, then
		// cursor position with 24000. Example: getInt(1) before the first next, or after next has
		// returned false, fails with 24000; getInt(0) fails with 07009 even then.
		checkOpen();
		if (column < 1 || column > this.columns.getCount(0)) throw errors().createException(6010, "07009");
		if (this.row == 0 || this.afterLast) throw errors().createException(6010, "24000");
		// The DataValue is requested for the column's declared SQL type; conversion to the
		// caller's type happens in each getter.
		DataValue v = this.rows.getValue(column, this.columns.get(column).sqlType);
		this.lastNull = v.isNull();
		return v;
	}

	public boolean next() throws SQLException {
		checkOpen();
		if (this.afterLast) return false;
		// Each successful fetch counts one row; a false answer moves the cursor after the last row
		// for good.
		if (this.rows.fetchNext(1)) {
			this.row++;
			return true;
		}
		this.afterLast = true;
		return false;
	}

	public void close() throws SQLException {
		// A second close returns early, so the row source is closed exactly once.
		if (this.closed) return;
		this.closed = true;
		// Closing this result set closes its row source too.
		this.rows.close();
	}

	/**
	 * Works after close, unlike most methods here, since it skips checkOpen.
	 */
	public boolean isClosed() throws SQLException {
		return this.closed;
	}

	public boolean wasNull() throws SQLException {
		checkOpen();
		// Answers for the last value call, even if that was on an earlier row.
		return this.lastNull;
	}

	public int findColumn(String columnLabel) throws SQLException {
		checkOpen();
		// Labels match ignoring case and the first matching column wins when labels repeat; no
		// match gives 6010 with SQLSTATE 42S22.
		for (int i = 1; i <= this.columns.getCount(0); i++) {
			if (this.columns.get(i).columnLabel.equalsIgnoreCase(columnLabel)) return i;
		}
		throw errors().createException(6010, "42S22");
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		checkOpen();
		// A new metadata wrapper over the same ColumnList on each call.
		return new BaseResultSetMetaData(this.columns);
	}

	public Statement getStatement() throws SQLException {
		checkOpen();
		return this.statement;
	}

	public String getString(int i) throws SQLException {
		// Typed getters each return the converted DataValue; whether the value was NULL is left
		// for wasNull.
		return value(i).getString(-1, errors());
	}

	public boolean getBoolean(int i) throws SQLException {
		return value(i).getBoolean(errors());
	}

	public byte getByte(int i) throws SQLException {
		return value(i).getByte(errors());
	}

	public short getShort(int i) throws SQLException {
		return value(i).getShort(errors());
	}

	public int getInt(int i) throws SQLException {
		return value(i).getInt(errors());
	}

	public long getLong(int i) throws SQLException {
		return value(i).getLong(errors());
	}

	public float getFloat(int i) throws SQLException {
		return value(i).getFloat(errors());
	}

	public double getDouble(int i) throws SQLException {
		return value(i).getDouble(errors());
	}

	public BigDecimal getBigDecimal(int i) throws SQLException {
		return value(i).getBigDecimal(-1, errors());
	}

	@Deprecated
	public BigDecimal getBigDecimal(int i, int scale) throws SQLException {
		// The caller's scale goes to the conversion in place of the -1 that getBigDecimal(int)
		// passes.
		return value(i).getBigDecimal(scale, errors());
	}

	public byte[] getBytes(int i) throws SQLException {
		return value(i).getBytes(-1, errors());
	}

	public Date getDate(int i) throws SQLException {
		// Passes Types.DATE as the target type of the DataValue conversion.
		return value(i).getDate(Types.DATE, errors());
	}

	@SuppressWarnings("deprecation")
	public Date getDate(int i, Calendar cal) throws SQLException {
		// The date's year, month and day are rebuilt at midnight in the caller's calendar; clear
		// comes first so none of the calendar's earlier fields leak in. The caller's Calendar
		// object is changed, and getYear counts from 1900, hence the addition.
		Date d = getDate(i);
		if (d == null || cal == null) return d;
		cal.clear();
		cal.set(d.getYear() + 1900, d.getMonth(), d.getDate());
		return new Date(cal.getTimeInMillis());
	}

	public Time getTime(int i) throws SQLException {
		return value(i).getTime(Types.TIME, errors());
	}

	@SuppressWarnings("deprecation")
	public Time getTime(int i, Calendar cal) throws SQLException {
		// Same approach for times: hour, minute and second are placed on the epoch day in the
		// caller's calendar, dropping any fraction of a second.
		Time t = getTime(i);
		if (t == null || cal == null) return t;
		cal.clear();
		cal.set(1970, 0, 1, t.getHours(), t.getMinutes(), t.getSeconds());
		return new Time(cal.getTimeInMillis());
	}

	public Timestamp getTimestamp(int i) throws SQLException {
		// Without a calendar the connection's calendar is used, both here and when the caller
		// passes null.
		return value(i).getTimestamp(this.connection.calendar, errors());
	}

	public Timestamp getTimestamp(int i, Calendar cal) throws SQLException {
		return value(i).getTimestamp(cal == null ? this.connection.calendar : cal, errors());
	}

	public Object getObject(int i) throws SQLException {
		// The Java type follows from the column's SQL type in its ColumnList entry.
		return value(i).getObject(this.columns.get(i).sqlType, errors());
	}

	public Object getObject(int i, Map<String, Class<?>> map) throws SQLException {
		// A null or empty type map acts like getObject(int); any mapping is unsupported.
		if (map == null || map.isEmpty()) return getObject(i);
		throw unsupported("getObject(int, Map)");
	}

	public <T> T getObject(int i, Class<T> type) throws SQLException {
		Object o;
		// Listed wrapper classes go through the typed getters; primitive getters cannot return
		// null, so lastNull is used below to turn an SQL NULL into null. Example: getObject(1,
		// Integer.class) on a NULL column calls getInt, then returns null.
		if (type == String.class) o = getString(i);
		else if (type == Boolean.class) o = getBoolean(i);
		else if (type == Byte.class) o = getByte(i);
		else if (type == Short.class) o = getShort(i);
		else if (type == Integer.class) o = getInt(i);
		else if (type == Long.class) o = getLong(i);
		else if (type == Float.class) o = getFloat(i);
		else if (type == Double.class) o = getDouble(i);
		else if (type == BigDecimal.class) o = getBigDecimal(i);
		else if (type == Date.class) o = getDate(i);
		else if (type == Time.class) o = getTime(i);
		else if (type == Timestamp.class) o = getTimestamp(i);
		else if (type == byte[].class) o = getBytes(i);
		else {
			// Any other class takes the getObject value, which must already be an instance of it,
			// else error 6024.
			o = getObject(i);
			if (o != null && !type.isInstance(o)) throw errors().createException(6024);
		}
		return this.lastNull ? null : type.cast(o);
	}

	public InputStream getAsciiStream(int i) throws SQLException {
		String s = getString(i);
		// Characters with no ASCII form are replaced by ? in the encoded bytes.
		return s == null ? null : new ByteArrayInputStream(s.getBytes(StandardCharsets.US_ASCII));
	}

	@Deprecated
	public InputStream getUnicodeStream(int i) throws SQLException {
		// Always unsupported, whatever the column.
		throw unsupported("getUnicodeStream");
	}

	public InputStream getBinaryStream(int i) throws SQLException {
		// The stream reads the byte array from getBytes; a NULL column gives null.
		byte[] b = getBytes(i);
		return b == null ? null : new ByteArrayInputStream(b);
	}

	public Reader getCharacterStream(int i) throws SQLException {
		String s = getString(i);
		// Reader over the whole string value; a NULL column gives null.
		return s == null ? null : new StringReader(s);
	}

	public String getNString(int i) throws SQLException {
		// Reads the column exactly as getString does.
		return getString(i);
	}

	public Reader getNCharacterStream(int i) throws SQLException {
		return getCharacterStream(i);
	}

	public Ref getRef(int i) throws SQLException {
		// References, arrays, URLs, row ids, NClobs and SQLXML values are all unsupported for
		// every column.
		throw unsupported("getRef");
	}

	public Blob getBlob(int i) throws SQLException {
		byte[] b = getBytes(i);
		// A NULL column gives null; otherwise the bytes are wrapped together with this connection
		// and its error factory.
		return b == null ? null : new BlobImpl(b, this.connection, errors());
	}

	public Clob getClob(int i) throws SQLException {
		String s = getString(i);
		// Built the same way as getBlob, from the string value.
		return s == null ? null : new ClobImpl(s, this.connection, errors());
	}

	public Array getArray(int i) throws SQLException {
		throw unsupported("getArray");
	}

	public URL getURL(int i) throws SQLException {
		throw unsupported("getURL");
	}

	public RowId getRowId(int i) throws SQLException {
		throw unsupported("getRowId");
	}

	public NClob getNClob(int i) throws SQLException {
		throw unsupported("getNClob");
	}

	public SQLXML getSQLXML(int i) throws SQLException {
		throw unsupported("getSQLXML");
	}

	/**
	 * Each label variant resolves the column with findColumn first, so closed and unknown-label
	 * errors arise before any conversion.
	 */
	public String getString(String l) throws SQLException { return getString(findColumn(l)); }
	public boolean getBoolean(String l) throws SQLException { return getBoolean(findColumn(l)); }
	public byte getByte(String l) throws SQLException { return getByte(findColumn(l)); }
	public short getShort(String l) throws SQLException { return getShort(findColumn(l)); }
	public int getInt(String l) throws SQLException { return getInt(findColumn(l)); }
	public long getLong(String l) throws SQLException { return getLong(findColumn(l)); }
	public float getFloat(String l) throws SQLException { return getFloat(findColumn(l)); }
	public double getDouble(String l) throws SQLException { return getDouble(findColumn(l)); }
	public BigDecimal getBigDecimal(String l) throws SQLException { return getBigDecimal(findColumn(l)); }
	@Deprecated
	public BigDecimal getBigDecimal(String l, int scale) throws SQLException { return getBigDecimal(findColumn(l), scale); }
	public byte[] getBytes(String l) throws SQLException { return getBytes(findColumn(l)); }
	public Date getDate(String l) throws SQLException { return getDate(findColumn(l)); }
	public Date getDate(String l, Calendar cal) throws SQLException { return getDate(findColumn(l), cal); }
	public Time getTime(String l) throws SQLException { return getTime(findColumn(l)); }
	public Time getTime(String l, Calendar cal) throws SQLException { return getTime(findColumn(l), cal); }
	public Timestamp getTimestamp(String l) throws SQLException { return getTimestamp(findColumn(l)); }
	public Timestamp getTimestamp(String l, Calendar cal) throws SQLException { return getTimestamp(findColumn(l), cal); }
	public Object getObject(String l) throws SQLException { return getObject(findColumn(l)); }
	public Object getObject(String l, Map<String, Class<?>> map) throws SQLException { return getObject(findColumn(l), map); }
	public <T> T getObject(String l, Class<T> type) throws SQLException { return getObject(findColumn(l), type); }
	public InputStream getAsciiStream(String l) throws SQLException { return getAsciiStream(findColumn(l)); }
	@Deprecated
	public InputStream getUnicodeStream(String l) throws SQLException { return getUnicodeStream(findColumn(l)); }
	public InputStream getBinaryStream(String l) throws SQLException { return getBinaryStream(findColumn(l)); }
	public Reader getCharacterStream(String l) throws SQLException { return getCharacterStream(findColumn(l)); }
	public String getNString(String l) throws SQLException { return getNString(findColumn(l)); }
	public Reader getNCharacterStream(String l) throws SQLException { return getNCharacterStream(findColumn(l)); }
	public Ref getRef(String l) throws SQLException { return getRef(findColumn(l)); }
	public Blob getBlob(String l) throws SQLException { return getBlob(findColumn(l)); }
	public Clob getClob(String l) throws SQLException { return getClob(findColumn(l)); }
	public Array getArray(String l) throws SQLException { return getArray(findColumn(l)); }
	public URL getURL(String l) throws SQLException { return getURL(findColumn(l)); }
	public RowId getRowId(String l) throws SQLException { return getRowId(findColumn(l)); }
	public NClob getNClob(String l) throws SQLException { return getNClob(findColumn(l)); }
	public SQLXML getSQLXML(String l) throws SQLException { return getSQLXML(findColumn(l)); }

	public SQLWarning getWarnings() throws SQLException {
		checkOpen();
		// No warnings are ever kept, so this answers null whenever the set is open.
		return null;
	}

	public void clearWarnings() throws SQLException {
		// Nothing to clear; it only checks that the set is open.
		checkOpen();
	}

	public String getCursorName() throws SQLException {
		// Named cursors are unsupported.
		throw unsupported("getCursorName");
	}

	public boolean isBeforeFirst() throws SQLException {
		checkOpen();
		// Example: on an empty result, next returns false at once, leaving row 0 and afterLast
		// true, so isBeforeFirst and isAfterLast both answer false.
		return this.row == 0 && !this.afterLast;
	}

	public boolean isAfterLast() throws SQLException {
		checkOpen();
		// Requires row > 0 so an empty result is never reported as after last.
		return this.afterLast && this.row > 0;
	}

	public boolean isFirst() throws SQLException {
		checkOpen();
		// True only while the cursor is on the first row.
		return this.row == 1 && !this.afterLast;
	}

	public boolean isLast() throws SQLException {
		throw unsupported("isLast");
	}

	public int getRow() throws SQLException {
		checkOpen();
		// Reports 0 once the cursor has passed the end, even though row still holds the count.
		return this.afterLast ? 0 : this.row;
	}

	/**
	 * Forward-only: every repositioning call fails with 6003.
	 */
	public void beforeFirst() throws SQLException { throw unsupported("beforeFirst"); }
	public void afterLast() throws SQLException { throw unsupported("afterLast"); }
	public boolean first() throws SQLException { throw unsupported("first"); }
	public boolean last() throws SQLException { throw unsupported("last"); }
	public boolean absolute(int r) throws SQLException { throw unsupported("absolute"); }
	public boolean relative(int r) throws SQLException { throw unsupported("relative"); }
	public boolean previous() throws SQLException { throw unsupported("previous"); }

	public void setFetchDirection(int direction) throws SQLException {
		checkOpen();
		// Only FETCH_FORWARD is accepted, and it changes nothing.
		if (direction != FETCH_FORWARD) throw unsupported("setFetchDirection");
	}

	public int getFetchDirection() throws SQLException {
		checkOpen();
		return FETCH_FORWARD;
	}

	public void setFetchSize(int rows) throws SQLException {
		checkOpen();
		// The size is kept for getFetchSize and handed on unchanged as the row source's batch
		// size.
		this.fetchSize = rows;
		this.rows.setBatchSize(rows);
	}

	public int getFetchSize() throws SQLException {
		checkOpen();
		// Answers the last value passed to setFetchSize, not a size read back from the row source.
		return this.fetchSize;
	}

	public int getType() throws SQLException {
		checkOpen();
		// Type, concurrency and holdability are fixed values for every instance.
		return TYPE_FORWARD_ONLY;
	}

	public int getConcurrency() throws SQLException {
		checkOpen();
		return CONCUR_READ_ONLY;
	}

	public int getHoldability() throws SQLException {
		checkOpen();
		return CLOSE_CURSORS_AT_COMMIT;
	}

	public boolean rowUpdated() throws SQLException {
		// No row can be changed through this class, so the three row-state queries answer false
		// while open.
		checkOpen();
		return false;
	}

	public boolean rowInserted() throws SQLException {
		checkOpen();
		return false;
	}

	public boolean rowDeleted() throws SQLException {
		checkOpen();
		return false;
	}

	/**
	 * Every cursor-update method fails with 6003.
	 */
	public void insertRow() throws SQLException { throw unsupported("insertRow"); }
	public void updateRow() throws SQLException { throw unsupported("updateRow"); }
	public void deleteRow() throws SQLException { throw unsupported("deleteRow"); }
	public void refreshRow() throws SQLException { throw unsupported("refreshRow"); }
	public void cancelRowUpdates() throws SQLException { throw unsupported("cancelRowUpdates"); }
	public void moveToInsertRow() throws SQLException { throw unsupported("moveToInsertRow"); }
	public void moveToCurrentRow() throws SQLException { throw unsupported("moveToCurrentRow"); }

	/**
	 * All column updates fail with 6003, whatever the column or value.
	 */
	public void updateNull(int i) throws SQLException { throw unsupported("updateNull"); }
	public void updateBoolean(int i, boolean x) throws SQLException { throw unsupported("updateBoolean"); }
	public void updateByte(int i, byte x) throws SQLException { throw unsupported("updateByte"); }
	public void updateShort(int i, short x) throws SQLException { throw unsupported("updateShort"); }
	public void updateInt(int i, int x) throws SQLException { throw unsupported("updateInt"); }
	public void updateLong(int i, long x) throws SQLException { throw unsupported("updateLong"); }
	public void updateFloat(int i, float x) throws SQLException { throw unsupported("updateFloat"); }
	public void updateDouble(int i, double x) throws SQLException { throw unsupported("updateDouble"); }
	public void updateBigDecimal(int i, BigDecimal x) throws SQLException { throw unsupported("updateBigDecimal"); }
	public void updateString(int i, String x) throws SQLException { throw unsupported("updateString"); }
	public void updateBytes(int i, byte[] x) throws SQLException { throw unsupported("updateBytes"); }
	public void updateDate(int i, Date x) throws SQLException { throw unsupported("updateDate"); }
	public void updateTime(int i, Time x) throws SQLException { throw unsupported("updateTime"); }
	public void updateTimestamp(int i, Timestamp x) throws SQLException { throw unsupported("updateTimestamp"); }
	public void updateAsciiStream(int i, InputStream x, int n) throws SQLException { throw unsupported("updateAsciiStream"); }
	public void updateBinaryStream(int i, InputStream x, int n) throws SQLException { throw unsupported("updateBinaryStream"); }
	public void updateCharacterStream(int i, Reader x, int n) throws SQLException { throw unsupported("updateCharacterStream"); }
	public void updateObject(int i, Object x, int scale) throws SQLException { throw unsupported("updateObject"); }
	public void updateObject(int i, Object x) throws SQLException { throw unsupported("updateObject"); }
	public void updateRef(int i, Ref x) throws SQLException { throw unsupported("updateRef"); }
	public void updateBlob(int i, Blob x) throws SQLException { throw unsupported("updateBlob"); }
	public void updateClob(int i, Clob x) throws SQLException { throw unsupported("updateClob"); }
	public void updateArray(int i, Array x) throws SQLException { throw unsupported("updateArray"); }
	public void updateRowId(int i, RowId x) throws SQLException { throw unsupported("updateRowId"); }
	public void updateNString(int i, String x) throws SQLException { throw unsupported("updateNString"); }
	public void updateNClob(int i, NClob x) throws SQLException { throw unsupported("updateNClob"); }
	public void updateSQLXML(int i, SQLXML x) throws SQLException { throw unsupported("updateSQLXML"); }
	public void updateNCharacterStream(int i, Reader x, long n) throws SQLException { throw unsupported("updateNCharacterStream"); }
	public void updateAsciiStream(int i, InputStream x, long n) throws SQLException { throw unsupported("updateAsciiStream"); }
	public void updateBinaryStream(int i, InputStream x, long n) throws SQLException { throw unsupported("updateBinaryStream"); }
	public void updateCharacterStream(int i, Reader x, long n) throws SQLException { throw unsupported("updateCharacterStream"); }
	public void updateBlob(int i, InputStream x, long n) throws SQLException { throw unsupported("updateBlob"); }
	public void updateClob(int i, Reader x, long n) throws SQLException { throw unsupported("updateClob"); }
	public void updateNClob(int i, Reader x, long n) throws SQLException { throw unsupported("updateNClob"); }
	public void updateNCharacterStream(int i, Reader x) throws SQLException { throw unsupported("updateNCharacterStream"); }
	public void updateAsciiStream(int i, InputStream x) throws SQLException { throw unsupported("updateAsciiStream"); }
	public void updateBinaryStream(int i, InputStream x) throws SQLException { throw unsupported("updateBinaryStream"); }
	public void updateCharacterStream(int i, Reader x) throws SQLException { throw unsupported("updateCharacterStream"); }
	public void updateBlob(int i, InputStream x) throws SQLException { throw unsupported("updateBlob"); }
	public void updateClob(int i, Reader x) throws SQLException { throw unsupported("updateClob"); }
	public void updateNClob(int i, Reader x) throws SQLException { throw unsupported("updateNClob"); }

	/**
	 * Label versions run findColumn first, so an unknown label fails with 42S22 before the
	 * unsupported error.
	 */
	public void updateNull(String l) throws SQLException { updateNull(findColumn(l)); }
	public void updateBoolean(String l, boolean x) throws SQLException { updateBoolean(findColumn(l), x); }
	public void updateByte(String l, byte x) throws SQLException { updateByte(findColumn(l), x); }
	public void updateShort(String l, short x) throws SQLException { updateShort(findColumn(l), x); }
	public void updateInt(String l, int x) throws SQLException { updateInt(findColumn(l), x); }
	public void updateLong(String l, long x) throws SQLException { updateLong(findColumn(l), x); }
	public void updateFloat(String l, float x) throws SQLException { updateFloat(findColumn(l), x); }
	public void updateDouble(String l, double x) throws SQLException { updateDouble(findColumn(l), x); }
	public void updateBigDecimal(String l, BigDecimal x) throws SQLException { updateBigDecimal(findColumn(l), x); }
	public void updateString(String l, String x) throws SQLException { updateString(findColumn(l), x); }
	public void updateBytes(String l, byte[] x) throws SQLException { updateBytes(findColumn(l), x); }
	public void updateDate(String l, Date x) throws SQLException { updateDate(findColumn(l), x); }
	public void updateTime(String l, Time x) throws SQLException { updateTime(findColumn(l), x); }
	public void updateTimestamp(String l, Timestamp x) throws SQLException { updateTimestamp(findColumn(l), x); }
	public void updateAsciiStream(String l, InputStream x, int n) throws SQLException { updateAsciiStream(findColumn(l), x, n); }
	public void updateBinaryStream(String l, InputStream x, int n) throws SQLException { updateBinaryStream(findColumn(l), x, n); }
	public void updateCharacterStream(String l, Reader x, int n) throws SQLException { updateCharacterStream(findColumn(l), x, n); }
	public void updateObject(String l, Object x, int scale) throws SQLException { updateObject(findColumn(l), x, scale); }
	public void updateObject(String l, Object x) throws SQLException { updateObject(findColumn(l), x); }
	public void updateRef(String l, Ref x) throws SQLException { updateRef(findColumn(l), x); }
	public void updateBlob(String l, Blob x) throws SQLException { updateBlob(findColumn(l), x); }
	public void updateClob(String l, Clob x) throws SQLException { updateClob(findColumn(l), x); }
	public void updateArray(String l, Array x) throws SQLException { updateArray(findColumn(l), x); }
	public void updateRowId(String l, RowId x) throws SQLException { updateRowId(findColumn(l), x); }
	public void updateNString(String l, String x) throws SQLException { updateNString(findColumn(l), x); }
	public void updateNClob(String l, NClob x) throws SQLException { updateNClob(findColumn(l), x); }
	public void updateSQLXML(String l, SQLXML x) throws SQLException { updateSQLXML(findColumn(l), x); }
	public void updateNCharacterStream(String l, Reader x, long n) throws SQLException { updateNCharacterStream(findColumn(l), x, n); }
	public void updateAsciiStream(String l, InputStream x, long n) throws SQLException { updateAsciiStream(findColumn(l), x, n); }
	public void updateBinaryStream(String l, InputStream x, long n) throws SQLException { updateBinaryStream(findColumn(l), x, n); }
	public void updateCharacterStream(String l, Reader x, long n) throws SQLException { updateCharacterStream(findColumn(l), x, n); }
	public void updateBlob(String l, InputStream x, long n) throws SQLException { updateBlob(findColumn(l), x, n); }
	public void updateClob(String l, Reader x, long n) throws SQLException { updateClob(findColumn(l), x, n); }
	public void updateNClob(String l, Reader x, long n) throws SQLException { updateNClob(findColumn(l), x, n); }
	public void updateNCharacterStream(String l, Reader x) throws SQLException { updateNCharacterStream(findColumn(l), x); }
	public void updateAsciiStream(String l, InputStream x) throws SQLException { updateAsciiStream(findColumn(l), x); }
	public void updateBinaryStream(String l, InputStream x) throws SQLException { updateBinaryStream(findColumn(l), x); }
	public void updateCharacterStream(String l, Reader x) throws SQLException { updateCharacterStream(findColumn(l), x); }
	public void updateBlob(String l, InputStream x) throws SQLException { updateBlob(findColumn(l), x); }
	public void updateClob(String l, Reader x) throws SQLException { updateClob(findColumn(l), x); }
	public void updateNClob(String l, Reader x) throws SQLException { updateNClob(findColumn(l), x); }

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only types this object already is are returned; any other interface gives 6003 naming
		// unwrap and the class.
		if (iface.isInstance(this)) return iface.cast(this);
		throw errors().createException(6003, new String[] { "unwrap(" + iface.getName() + ")" });
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Uses the same test as unwrap, so it is true exactly when unwrap would succeed.
		return iface.isInstance(this);
	}
}
