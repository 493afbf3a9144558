/*
 * Wraps one Connection so that each JDBC call made on it is written to the spy log and then
 * carried out by the spied connection. init must run first: it keeps the raw connection in target
 * and a logging proxy from SpyLogger.logging in connection, and every Connection method below
 * forwards to that proxy, which writes one line per call with its result or exception. Only unlock
 * goes to the raw connection, so it leaves no log line. Objects the calls return, such as
 * statements and metadata, come back as the spied connection made them, not wrapped.
 */
package gartetec.jdbcspyhive;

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
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import com.ellefen.jdbc.extensions.ExtEmbeddedConnection;

/**
 * Logs each call on a connection and passes it on.
 */
public class SpyConnection40 implements Connection {

    /**
     * The spied connection, and the same seen through the logger.
     */
    private Connection target;

    /**
     * Null until init has run, so any forwarded call made before then ends in a
     * NullPointerException. Lines carry the name Connection: setAutoCommit(false) logs
     * "Connection.setAutoCommit(false) OK", because the argument list is printed with its outer
     * brackets stripped.
     */
    private Connection connection;

    /**
     * Both fields come from the same connection; calling init again replaces them, and later calls
     * go to the new one. The logger decides where lines go: SpyPooledConnection40 passes its
     * data-source logger, so lines end up in that data source's log writer, or nowhere when it has
     * none.
     */
    public void init(Connection connection, SpyLogger logger) {
        this.target = connection;
        this.connection = logger.logging(Connection.class, connection, "Connection");
    }

    /**
     * The licence hook of the spied connection.
     */
    public boolean unlock(String key) throws SQLException {
        // Cast instead of forwarded through the proxy, because unlock is not part of the
        // Connection interface the proxy implements; a spied connection that is not an
        // ExtEmbeddedConnection makes the cast throw ClassCastException. Nothing is logged for
        // this call.
        return ((ExtEmbeddedConnection) target).unlock(key);
    }

    /**
     * Each method from here on passes its arguments unchanged to the proxy, which calls the same
     * method on target, logs it, and returns the result or rethrows the exception; an SQLException
     * is logged a second time with its message and SQLState and rethrown as the same instance.
     */
    public Statement createStatement() throws SQLException { return connection.createStatement(); }
    /**
     * The statement returned is the spied connection's own, so calls made on it are not logged;
     * only this call is, as the SQL text followed by "returns" and the statement's toString.
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException { return connection.prepareStatement(sql); }
    public CallableStatement prepareCall(String sql) throws SQLException { return connection.prepareCall(sql); }
    public String nativeSQL(String sql) throws SQLException { return connection.nativeSQL(sql); }
    public void setAutoCommit(boolean autoCommit) throws SQLException { connection.setAutoCommit(autoCommit); }
    public boolean getAutoCommit() throws SQLException { return connection.getAutoCommit(); }
    public void commit() throws SQLException { connection.commit(); }
    public void rollback() throws SQLException { connection.rollback(); }
    /**
     * Closing is logged like any other call; the wrapper keeps both references, so later calls
     * still reach the closed connection, and its own rules then apply.
     */
    public void close() throws SQLException { connection.close(); }
    public boolean isClosed() throws SQLException { return connection.isClosed(); }
    public DatabaseMetaData getMetaData() throws SQLException { return connection.getMetaData(); }
    public void setReadOnly(boolean readOnly) throws SQLException { connection.setReadOnly(readOnly); }
    public boolean isReadOnly() throws SQLException { return connection.isReadOnly(); }
    public void setCatalog(String catalog) throws SQLException { connection.setCatalog(catalog); }
    public String getCatalog() throws SQLException { return connection.getCatalog(); }
    public void setTransactionIsolation(int level) throws SQLException { connection.setTransactionIsolation(level); }
    public int getTransactionIsolation() throws SQLException { return connection.getTransactionIsolation(); }
    /**
     * The log line shows the warning chain's toString, or "returns null" when there is none.
     */
    public SQLWarning getWarnings() throws SQLException { return connection.getWarnings(); }
    public void clearWarnings() throws SQLException { connection.clearWarnings(); }
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException { return connection.createStatement(resultSetType, resultSetConcurrency); }
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { return connection.prepareStatement(sql, resultSetType, resultSetConcurrency); }
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { return connection.prepareCall(sql, resultSetType, resultSetConcurrency); }
    public Map<String, Class<?>> getTypeMap() throws SQLException { return connection.getTypeMap(); }
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException { connection.setTypeMap(map); }
    public void setHoldability(int holdability) throws SQLException { connection.setHoldability(holdability); }
    public int getHoldability() throws SQLException { return connection.getHoldability(); }
    public Savepoint setSavepoint() throws SQLException { return connection.setSavepoint(); }
    public Savepoint setSavepoint(String name) throws SQLException { return connection.setSavepoint(name); }
    public void rollback(Savepoint savepoint) throws SQLException { connection.rollback(savepoint); }
    public void releaseSavepoint(Savepoint savepoint) throws SQLException { connection.releaseSavepoint(savepoint); }
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { return connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability); }
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { return connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability); }
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { return connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability); }
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { return connection.prepareStatement(sql, autoGeneratedKeys); }
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { return connection.prepareStatement(sql, columnIndexes); }
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { return connection.prepareStatement(sql, columnNames); }
    public Clob createClob() throws SQLException { return connection.createClob(); }
    public Blob createBlob() throws SQLException { return connection.createBlob(); }
    public NClob createNClob() throws SQLException { return connection.createNClob(); }
    public SQLXML createSQLXML() throws SQLException { return connection.createSQLXML(); }
    public boolean isValid(int timeout) throws SQLException { return connection.isValid(timeout); }
    /**
     * Declared with the narrower SQLClientInfoException; the proxy rethrows the spied connection's
     * exception unchanged, and since that type is an SQLException it is logged and passed on with
     * its type kept.
     */
    public void setClientInfo(String name, String value) throws SQLClientInfoException { connection.setClientInfo(name, value); }
    public void setClientInfo(Properties properties) throws SQLClientInfoException { connection.setClientInfo(properties); }
    public String getClientInfo(String name) throws SQLException { return connection.getClientInfo(name); }
    public Properties getClientInfo() throws SQLException { return connection.getClientInfo(); }
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException { return connection.createArrayOf(typeName, elements); }
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException { return connection.createStruct(typeName, attributes); }
    public void setSchema(String schema) throws SQLException { connection.setSchema(schema); }
    public String getSchema() throws SQLException { return connection.getSchema(); }
    public void abort(Executor executor) throws SQLException { connection.abort(executor); }
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { connection.setNetworkTimeout(executor, milliseconds); }
    public int getNetworkTimeout() throws SQLException { return connection.getNetworkTimeout(); }
    /**
     * Wrapper questions are answered by the spied connection, not by this wrapper, so asking about
     * SpyConnection40 itself gets whatever target says about that class.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException { return connection.unwrap(iface); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { return connection.isWrapperFor(iface); }
}
