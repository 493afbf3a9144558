/*
 * Wraps a driver connection so that nearly every call first passes through getUnlockedConnection,
 * which runs the license-and-unlock check in DriverUtil and then forwards to the delegate. Unlock
 * state lives in two fields: unlocked, set by unlock(String) or by a passing check, and
 * unlockStatus, the code DriverUtil last returned. Once that code is IS_PROFESSION_VERSION, later
 * calls forward with no further check. Prepared and callable statements come back wrapped with a
 * reference to this connection, while client-info calls skip the check and go to the delegate
 * directly. The URL properties parsed by DriverImpl and the database type are carried with the
 * connection for its readers.
 */
package dratalix.jdbc.common;

import com.ellefen.jdbc.extensions.ExtEmbeddedConnection;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * JDBC connection wrapper that unlocks the underlying connection implicitly
 * before delegating calls to it.
 */
public class ConnectionImpl implements  ExtEmbeddedConnection, com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection, Connection {
  
	/**
	 * The driver connection that every forwarded call ends on; it is set in the constructor.
	 */
	private Connection delegate;
	/**
	 * Class object passed to DriverUtil.unlockConnection on each check; DriverImpl.connectDriver
	 * supplies its own runtime class here.
	 */
	Class callerClass;
	/**
	 * True after unlock(String) succeeds or after a check in getUnlockedConnection returns a
	 * positive code; it selects which branch getUnlockedConnection takes.
	 */
	private boolean unlocked = false;
	/**
	 * Last code from DriverUtil.unlockConnection: 0 fail, 1 licensed, 2 delayed grant. Starting at
	 * fail means the first forwarded call always runs a check.
	 */
	private int unlockStatus = DriverUtil.FAIL_TO_UNLCOK;
	private DatabaseType databaseType;
	/**
	 * Properties taken from the connection URL by DriverImpl.getJRSProperties, keyed by the names
	 * in jrsPropertyKeys.
	 */
	private Map<String, String> jrsConnectionProperties;
	/** The pooled connection that handed this connection out, which names its statements in events. */
	PooledConnectionImpl pooledConnection;
	
	/**
	 * Names of URL properties that DriverImpl strips from the URL before connecting and keeps on
	 * the connection instead; a segment matches by a case-insensitive prefix test.
	 */
	static Set<String> jrsPropertyKeys = new HashSet<String>(); 
	public static String ORACLE_JDBC_DEFAULT_NCHAR="OracleJdbcDefaultNChar";

	static {
		jrsPropertyKeys.add(ORACLE_JDBC_DEFAULT_NCHAR);

	}

	/**
	 * Database kind attached to the connection; each constant carries a one-byte code, 0 to 3 in
	 * declaration order.
	 */
	public enum DatabaseType {
		DB2((byte)0),
		ORACLE((byte)1),
		SQLSERVER((byte)2),
		HIVE((byte)3);

		private byte code;
		
		DatabaseType(byte c){
		    code = c;
		} 
		    
		public byte getCode() {
			return code;
		}
	}
	
    /**
     * Only stores its arguments; no unlock happens here, the first forwarded call does it. conn
     * must not be null, since its class name is read for the debug message.
     */
    public ConnectionImpl(Connection conn, Map<String, String> jrsConnectionProperties, DatabaseType databaseType, Class callerClass) {
    	DriverUtil.debug("Create new ConnectionImpl for " + conn.getClass().getName());
        this.delegate = conn;
        this.callerClass = callerClass;
        this.jrsConnectionProperties = jrsConnectionProperties;
        this.databaseType = databaseType;
    }

    /**
     * @see DriverUtil
     */
    public boolean unlock(String unlockKey) throws SQLException {
    	try {
    		// Calls the delegate's own unlock method by name with the given key. A null or
    		// non-boolean result throws inside the try, and any failure is only logged, so the
    		// method then returns the previous value of unlocked because the assignment never ran.
    		unlocked = (boolean)DriverUtil.invokeMethod(delegate, "unlock", unlockKey);
    	}
    	catch(Exception e) {
    		DriverUtil.error("Fail to unlock original connection", e);
    	}
    	return unlocked;
    }
    
    /**
     * Runs the unlock check before each forwarded call and returns the delegate. Licensed (1) is
     * final: once stored, later calls skip the check. A delayed grant (2) is rechecked on every
     * call. Trace: the first call gets 2, so unlocked becomes true; the next call takes the first
     * branch, gets 0 and throws.
     */
    private Connection getUnlockedConnection() throws SQLException {
    	if(unlocked) {
    		try {
    			if(this.unlockStatus != DriverUtil.IS_PROFESSION_VERSION) {
	    			this.unlockStatus = DriverUtil.unlockConnection(delegate, callerClass);
	    			if(this.unlockStatus == DriverUtil.IS_PROFESSION_VERSION) {
	    				DriverUtil.debug("Delay Connection Unlcok Successful");
	    				return delegate;
	    			}
	    			else if(this.unlockStatus == DriverUtil.UNLOCK_DELAY) {
	    				DriverUtil.debug("Delay Connection is grant temporary for setting");
	    				return delegate;
	    			}
	    			else {
	    				// Reached when the connection was unlocked before but the new check
	    				// returned neither 1 nor 2, so the call is refused instead of forwarded.
	    				throw new SQLException("Failed to unlock TIBCO JDBC driver. Please check the license file.");
	    			}
    			}
    			else {
    				return delegate;
    			}
    		}
    		catch(SQLException se) {
    			// stay quiet while a connection test is running
    			if(!DriverUtil.isTestingConnection()) {
	    			DriverUtil.traceSource("ConnectionImp - getConnection");
	    			DriverUtil.error(se.getMessage(), se);
    			}
				// Only the logging depends on the connection test; the exception reaches the
				// caller either way.
				throw se;
    		}
    			
    	}
    	else {
	    	try {
				// First check on a connection not yet unlocked. Any positive code marks it
				// unlocked, but a zero result does not block the call, because the delegate is
				// returned regardless.
				this.unlockStatus = DriverUtil.unlockConnection(delegate, callerClass);
				unlocked = this.unlockStatus > 0;
	    	}
	    	catch(ValidUnlockConnectionException uce) {
	    		// Caught ahead of the generic catch below so this signal from
	    		// DriverUtil.hasUnlockCaller reaches the caller; unlockStatus and unlocked keep
	    		// their earlier values.
	    		throw uce;
	    	}
	    	catch(Exception e) {
	    		DriverUtil.traceSource("ConnectionImp - getConnection");
	    		// Other failures are only logged; unlockStatus and unlocked keep their earlier
	    		// values and the delegate is still returned.
	    		DriverUtil.error("ConnectionImpl - Fail to unlock", e);
	    	}
	    	
	    	return delegate;
    	}
    }

    
    public Map<String, String> getJrsConnectionProperties() {
		return jrsConnectionProperties;
	}

	public void setJrsConnectionProperties(
			Map<String, String> jrsConnectionProperties) {
		this.jrsConnectionProperties = jrsConnectionProperties;
	}
	
	public DatabaseType getDatabaseType() {
		return this.databaseType;
	}
	
	public void setDatabaseType(DatabaseType databaseType) {
		this.databaseType = databaseType;
	}


	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return getUnlockedConnection().unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return getUnlockedConnection().isWrapperFor(iface);
	}

	@Override
	public Statement createStatement() throws SQLException {
		return getUnlockedConnection().createStatement();
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
        // The driver's statement is wrapped together with this connection; createStatement, by
        // contrast, returns the driver's statement as is.
        return new PreparedStatementWrapper(getUnlockedConnection().prepareStatement(sql), this);
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException {
		return new CallableStatementWrapper(getUnlockedConnection().prepareCall(sql), this);
	}

	@Override
	public String nativeSQL(String sql) throws SQLException {
		return getUnlockedConnection().nativeSQL(sql);
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		getUnlockedConnection().setAutoCommit(autoCommit);
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		return getUnlockedConnection().getAutoCommit();
	}

	@Override
	public void commit() throws SQLException {
		getUnlockedConnection().commit();
	}

	@Override
	public void rollback() throws SQLException {
		getUnlockedConnection().rollback();
	}

	@Override
	public void close() throws SQLException {
		// Closing also runs the check, so on an unlocked connection whose status is not yet 1, a
		// failed recheck throws before the delegate is closed.
		getUnlockedConnection().close();
	}

	@Override
	public boolean isClosed() throws SQLException {
		return getUnlockedConnection().isClosed();
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		return getUnlockedConnection().getMetaData();
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException {
		getUnlockedConnection().setReadOnly(readOnly);
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		return getUnlockedConnection().isReadOnly();
	}

	@Override
	public void setCatalog(String catalog) throws SQLException {
		getUnlockedConnection().setCatalog(catalog);
	}

	@Override
	public String getCatalog() throws SQLException {
		return getUnlockedConnection().getCatalog();
	}

	@Override
	public void setTransactionIsolation(int level) throws SQLException {
		getUnlockedConnection().setTransactionIsolation(level);
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		return getUnlockedConnection().getTransactionIsolation();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return getUnlockedConnection().getWarnings();
	}

	@Override
	public void clearWarnings() throws SQLException {
		getUnlockedConnection().clearWarnings();
	}

	@Override
	public Statement createStatement(int resultSetType,
			int resultSetConcurrency) throws SQLException {
		return getUnlockedConnection().createStatement(resultSetType, resultSetConcurrency);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
     return new PreparedStatementWrapper(getUnlockedConnection().prepareStatement(sql, resultSetType, resultSetConcurrency), this);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		return new CallableStatementWrapper(getUnlockedConnection().prepareCall(sql, resultSetType, resultSetConcurrency), this);
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return getUnlockedConnection().getTypeMap();
	}

	@Override
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		getUnlockedConnection().setTypeMap(map);
	}

	@Override
	public void setHoldability(int holdability) throws SQLException {
		getUnlockedConnection().setHoldability(holdability);
	}

	@Override
	public int getHoldability() throws SQLException {
		return getUnlockedConnection().getHoldability();
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		return getUnlockedConnection().setSavepoint();
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException {
		return getUnlockedConnection().setSavepoint(name);
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		getUnlockedConnection().rollback(savepoint);
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		getUnlockedConnection().releaseSavepoint(savepoint);
	}

	@Override
	public Statement createStatement(int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return getUnlockedConnection().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
        return new PreparedStatementWrapper(getUnlockedConnection().prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability), this);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return new CallableStatementWrapper(getUnlockedConnection().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability), this);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
			throws SQLException {
	    return new PreparedStatementWrapper(getUnlockedConnection().prepareStatement(sql, autoGeneratedKeys), this);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
			throws SQLException {
        return new PreparedStatementWrapper(getUnlockedConnection().prepareStatement(sql, columnIndexes), this);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames)
			throws SQLException {
        return new PreparedStatementWrapper(getUnlockedConnection().prepareStatement(sql, columnNames), this);
	}

	@Override
	public Clob createClob() throws SQLException {
		return getUnlockedConnection().createClob();
	}

	@Override
	public Blob createBlob() throws SQLException {
		return getUnlockedConnection().createBlob();
	}

	@Override
	public NClob createNClob() throws SQLException {
		return getUnlockedConnection().createNClob();
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		return getUnlockedConnection().createSQLXML();
	}

	@Override
	public boolean isValid(int timeout) throws SQLException {
		return getUnlockedConnection().isValid(timeout);
	}

	@Override
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		// Goes straight to the delegate with no unlock step; getUnlockedConnection throws
		// SQLException, which a signature limited to SQLClientInfoException could not pass on.
		delegate.setClientInfo(name, value);
	}

	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		delegate.setClientInfo(properties);
	}

	@Override
	public String getClientInfo(String name) throws SQLException {
		// Reads go to the delegate directly as well, with no unlock check.
		return delegate.getClientInfo(name);
	}

	@Override
	public Properties getClientInfo() throws SQLException {
		return delegate.getClientInfo();
	}

	@Override
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return getUnlockedConnection().createArrayOf(typeName, elements);
	}

	@Override
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return getUnlockedConnection().createStruct(typeName, attributes);
	}

	@Override
	public void setSchema(String schema) throws SQLException {
		try {
			// Called by name through DriverUtil.invokeMethod on the delegate's class. Every
			// failure, a SQLException from getUnlockedConnection included, is wrapped in a new
			// SQLException, so callers find the original as its cause.
			DriverUtil.invokeMethod(getUnlockedConnection(), "setSchema", schema);
		} catch (Exception e) {
			throw new SQLException(e);
		}		
	}

	@Override
	public String getSchema() throws SQLException {
		try {
			// A null params argument makes invokeMethod call the method with no arguments.
			return (String)DriverUtil.invokeMethod(getUnlockedConnection(), "getSchema", null);
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	@Override
	public void abort(Executor executor) throws SQLException {
		try {
			DriverUtil.invokeMethod(getUnlockedConnection(), "abort", executor);
		} catch (Exception e) {
			throw new SQLException(e);
		}		
	}

	/**
	 * Called directly, because invokeMethod forwards a single argument and this method takes two.
	 */
	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		try {
			getUnlockedConnection().setNetworkTimeout(executor, milliseconds);
		} catch (Exception e) {
			throw new SQLException(e);
		}		
		
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		try {
			// The Object result is cast to Integer and unboxed; a null result raises
			// NullPointerException, which the catch wraps like any other failure.
			return (int)DriverUtil.invokeMethod(getUnlockedConnection(), "getNetworkTimeout", null);
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}
}
