package dratalix.jdbc.common;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;

/**
 * A PreparedStatement that delegates every call to the driver's statement; getConnection gives
 * the ConnectionImpl that made it.
 */
public class PreparedStatementWrapper implements PreparedStatement {

	private final PreparedStatement s;
	private final ConnectionImpl connection;

	public PreparedStatementWrapper(PreparedStatement statement, ConnectionImpl connection) {
		this.s = statement;
		this.connection = connection;
		if (connection.pooledConnection != null)
			connection.pooledConnection.wrappers.put(statement, this);
	}

	public Connection getConnection() throws SQLException {
		return connection;
	}

	public <T> T unwrap(Class<T> a0) throws SQLException {
		return s.unwrap(a0);
	}

	public boolean execute() throws SQLException {
		return s.execute();
	}

	public boolean execute(String a0) throws SQLException {
		return s.execute(a0);
	}

	public boolean execute(String a0, String[] a1) throws SQLException {
		return s.execute(a0, a1);
	}

	public boolean execute(String a0, int a1) throws SQLException {
		return s.execute(a0, a1);
	}

	public boolean execute(String a0, int[] a1) throws SQLException {
		return s.execute(a0, a1);
	}

	public boolean getMoreResults() throws SQLException {
		return s.getMoreResults();
	}

	public boolean getMoreResults(int a0) throws SQLException {
		return s.getMoreResults(a0);
	}

	public boolean isCloseOnCompletion() throws SQLException {
		return s.isCloseOnCompletion();
	}

	public boolean isClosed() throws SQLException {
		return s.isClosed();
	}

	public boolean isPoolable() throws SQLException {
		return s.isPoolable();
	}

	public boolean isWrapperFor(Class<?> a0) throws SQLException {
		return s.isWrapperFor(a0);
	}

	public int executeUpdate() throws SQLException {
		return s.executeUpdate();
	}

	public int executeUpdate(String a0) throws SQLException {
		return s.executeUpdate(a0);
	}

	public int executeUpdate(String a0, String[] a1) throws SQLException {
		return s.executeUpdate(a0, a1);
	}

	public int executeUpdate(String a0, int a1) throws SQLException {
		return s.executeUpdate(a0, a1);
	}

	public int executeUpdate(String a0, int[] a1) throws SQLException {
		return s.executeUpdate(a0, a1);
	}

	public int getFetchDirection() throws SQLException {
		return s.getFetchDirection();
	}

	public int getFetchSize() throws SQLException {
		return s.getFetchSize();
	}

	public int getMaxFieldSize() throws SQLException {
		return s.getMaxFieldSize();
	}

	public int getMaxRows() throws SQLException {
		return s.getMaxRows();
	}

	public int getQueryTimeout() throws SQLException {
		return s.getQueryTimeout();
	}

	public int getResultSetConcurrency() throws SQLException {
		return s.getResultSetConcurrency();
	}

	public int getResultSetHoldability() throws SQLException {
		return s.getResultSetHoldability();
	}

	public int getResultSetType() throws SQLException {
		return s.getResultSetType();
	}

	public int getUpdateCount() throws SQLException {
		return s.getUpdateCount();
	}

	public int[] executeBatch() throws SQLException {
		return s.executeBatch();
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		return s.getParameterMetaData();
	}

	public ResultSet executeQuery() throws SQLException {
		return s.executeQuery();
	}

	public ResultSet executeQuery(String a0) throws SQLException {
		return s.executeQuery(a0);
	}

	public ResultSet getGeneratedKeys() throws SQLException {
		return s.getGeneratedKeys();
	}

	public ResultSet getResultSet() throws SQLException {
		return s.getResultSet();
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return s.getMetaData();
	}

	public SQLWarning getWarnings() throws SQLException {
		return s.getWarnings();
	}

	public void addBatch() throws SQLException {
		s.addBatch();
	}

	public void addBatch(String a0) throws SQLException {
		s.addBatch(a0);
	}

	public void cancel() throws SQLException {
		s.cancel();
	}

	public void clearBatch() throws SQLException {
		s.clearBatch();
	}

	public void clearParameters() throws SQLException {
		s.clearParameters();
	}

	public void clearWarnings() throws SQLException {
		s.clearWarnings();
	}

	public void close() throws SQLException {
		s.close();
	}

	public void closeOnCompletion() throws SQLException {
		s.closeOnCompletion();
	}

	public void setArray(int a0, Array a1) throws SQLException {
		s.setArray(a0, a1);
	}

	public void setAsciiStream(int a0, InputStream a1) throws SQLException {
		s.setAsciiStream(a0, a1);
	}

	public void setAsciiStream(int a0, InputStream a1, int a2) throws SQLException {
		s.setAsciiStream(a0, a1, a2);
	}

	public void setAsciiStream(int a0, InputStream a1, long a2) throws SQLException {
		s.setAsciiStream(a0, a1, a2);
	}

	public void setBigDecimal(int a0, BigDecimal a1) throws SQLException {
		s.setBigDecimal(a0, a1);
	}

	public void setBinaryStream(int a0, InputStream a1) throws SQLException {
		s.setBinaryStream(a0, a1);
	}

	public void setBinaryStream(int a0, InputStream a1, int a2) throws SQLException {
		s.setBinaryStream(a0, a1, a2);
	}

	public void setBinaryStream(int a0, InputStream a1, long a2) throws SQLException {
		s.setBinaryStream(a0, a1, a2);
	}

	public void setBlob(int a0, InputStream a1) throws SQLException {
		s.setBlob(a0, a1);
	}

	public void setBlob(int a0, InputStream a1, long a2) throws SQLException {
		s.setBlob(a0, a1, a2);
	}

	public void setBlob(int a0, Blob a1) throws SQLException {
		s.setBlob(a0, a1);
	}

	public void setBoolean(int a0, boolean a1) throws SQLException {
		s.setBoolean(a0, a1);
	}

	public void setByte(int a0, byte a1) throws SQLException {
		s.setByte(a0, a1);
	}

	public void setBytes(int a0, byte[] a1) throws SQLException {
		s.setBytes(a0, a1);
	}

	public void setCharacterStream(int a0, Reader a1) throws SQLException {
		s.setCharacterStream(a0, a1);
	}

	public void setCharacterStream(int a0, Reader a1, int a2) throws SQLException {
		s.setCharacterStream(a0, a1, a2);
	}

	public void setCharacterStream(int a0, Reader a1, long a2) throws SQLException {
		s.setCharacterStream(a0, a1, a2);
	}

	public void setClob(int a0, Reader a1) throws SQLException {
		s.setClob(a0, a1);
	}

	public void setClob(int a0, Reader a1, long a2) throws SQLException {
		s.setClob(a0, a1, a2);
	}

	public void setClob(int a0, Clob a1) throws SQLException {
		s.setClob(a0, a1);
	}

	public void setCursorName(String a0) throws SQLException {
		s.setCursorName(a0);
	}

	public void setDate(int a0, Date a1) throws SQLException {
		s.setDate(a0, a1);
	}

	public void setDate(int a0, Date a1, Calendar a2) throws SQLException {
		s.setDate(a0, a1, a2);
	}

	public void setDouble(int a0, double a1) throws SQLException {
		s.setDouble(a0, a1);
	}

	public void setEscapeProcessing(boolean a0) throws SQLException {
		s.setEscapeProcessing(a0);
	}

	public void setFetchDirection(int a0) throws SQLException {
		s.setFetchDirection(a0);
	}

	public void setFetchSize(int a0) throws SQLException {
		s.setFetchSize(a0);
	}

	public void setFloat(int a0, float a1) throws SQLException {
		s.setFloat(a0, a1);
	}

	public void setInt(int a0, int a1) throws SQLException {
		s.setInt(a0, a1);
	}

	public void setLong(int a0, long a1) throws SQLException {
		s.setLong(a0, a1);
	}

	public void setMaxFieldSize(int a0) throws SQLException {
		s.setMaxFieldSize(a0);
	}

	public void setMaxRows(int a0) throws SQLException {
		s.setMaxRows(a0);
	}

	public void setNCharacterStream(int a0, Reader a1) throws SQLException {
		s.setNCharacterStream(a0, a1);
	}

	public void setNCharacterStream(int a0, Reader a1, long a2) throws SQLException {
		s.setNCharacterStream(a0, a1, a2);
	}

	public void setNClob(int a0, Reader a1) throws SQLException {
		s.setNClob(a0, a1);
	}

	public void setNClob(int a0, Reader a1, long a2) throws SQLException {
		s.setNClob(a0, a1, a2);
	}

	public void setNClob(int a0, NClob a1) throws SQLException {
		s.setNClob(a0, a1);
	}

	public void setNString(int a0, String a1) throws SQLException {
		s.setNString(a0, a1);
	}

	public void setNull(int a0, int a1) throws SQLException {
		s.setNull(a0, a1);
	}

	public void setNull(int a0, int a1, String a2) throws SQLException {
		s.setNull(a0, a1, a2);
	}

	public void setObject(int a0, Object a1) throws SQLException {
		s.setObject(a0, a1);
	}

	public void setObject(int a0, Object a1, int a2) throws SQLException {
		s.setObject(a0, a1, a2);
	}

	public void setObject(int a0, Object a1, int a2, int a3) throws SQLException {
		s.setObject(a0, a1, a2, a3);
	}

	public void setPoolable(boolean a0) throws SQLException {
		s.setPoolable(a0);
	}

	public void setQueryTimeout(int a0) throws SQLException {
		s.setQueryTimeout(a0);
	}

	public void setRef(int a0, Ref a1) throws SQLException {
		s.setRef(a0, a1);
	}

	public void setRowId(int a0, RowId a1) throws SQLException {
		s.setRowId(a0, a1);
	}

	public void setSQLXML(int a0, SQLXML a1) throws SQLException {
		s.setSQLXML(a0, a1);
	}

	public void setShort(int a0, short a1) throws SQLException {
		s.setShort(a0, a1);
	}

	public void setString(int a0, String a1) throws SQLException {
		s.setString(a0, a1);
	}

	public void setTime(int a0, Time a1) throws SQLException {
		s.setTime(a0, a1);
	}

	public void setTime(int a0, Time a1, Calendar a2) throws SQLException {
		s.setTime(a0, a1, a2);
	}

	public void setTimestamp(int a0, Timestamp a1) throws SQLException {
		s.setTimestamp(a0, a1);
	}

	public void setTimestamp(int a0, Timestamp a1, Calendar a2) throws SQLException {
		s.setTimestamp(a0, a1, a2);
	}

	public void setURL(int a0, URL a1) throws SQLException {
		s.setURL(a0, a1);
	}

	public void setUnicodeStream(int a0, InputStream a1, int a2) throws SQLException {
		s.setUnicodeStream(a0, a1, a2);
	}
}
