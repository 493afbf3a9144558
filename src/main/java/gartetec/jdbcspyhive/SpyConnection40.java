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

    private Connection connection;

    public void init(Connection connection, SpyLogger logger) {
        this.target = connection;
        this.connection = logger.logging(Connection.class, connection, "Connection");
    }

    /**
     * The licence hook of the spied connection.
     */
    public boolean unlock(String key) throws SQLException {
        return ((ExtEmbeddedConnection) target).unlock(key);
    }

    public Statement createStatement() throws SQLException { return connection.createStatement(); }
    public PreparedStatement prepareStatement(String a) throws SQLException { return connection.prepareStatement(a); }
    public CallableStatement prepareCall(String a) throws SQLException { return connection.prepareCall(a); }
    public String nativeSQL(String a) throws SQLException { return connection.nativeSQL(a); }
    public void setAutoCommit(boolean a) throws SQLException { connection.setAutoCommit(a); }
    public boolean getAutoCommit() throws SQLException { return connection.getAutoCommit(); }
    public void commit() throws SQLException { connection.commit(); }
    public void rollback() throws SQLException { connection.rollback(); }
    public void close() throws SQLException { connection.close(); }
    public boolean isClosed() throws SQLException { return connection.isClosed(); }
    public DatabaseMetaData getMetaData() throws SQLException { return connection.getMetaData(); }
    public void setReadOnly(boolean a) throws SQLException { connection.setReadOnly(a); }
    public boolean isReadOnly() throws SQLException { return connection.isReadOnly(); }
    public void setCatalog(String a) throws SQLException { connection.setCatalog(a); }
    public String getCatalog() throws SQLException { return connection.getCatalog(); }
    public void setTransactionIsolation(int a) throws SQLException { connection.setTransactionIsolation(a); }
    public int getTransactionIsolation() throws SQLException { return connection.getTransactionIsolation(); }
    public SQLWarning getWarnings() throws SQLException { return connection.getWarnings(); }
    public void clearWarnings() throws SQLException { connection.clearWarnings(); }
    public Statement createStatement(int a, int b) throws SQLException { return connection.createStatement(a, b); }
    public PreparedStatement prepareStatement(String a, int b, int c) throws SQLException { return connection.prepareStatement(a, b, c); }
    public CallableStatement prepareCall(String a, int b, int c) throws SQLException { return connection.prepareCall(a, b, c); }
    public Map<String, Class<?>> getTypeMap() throws SQLException { return connection.getTypeMap(); }
    public void setTypeMap(Map<String, Class<?>> a) throws SQLException { connection.setTypeMap(a); }
    public void setHoldability(int a) throws SQLException { connection.setHoldability(a); }
    public int getHoldability() throws SQLException { return connection.getHoldability(); }
    public Savepoint setSavepoint() throws SQLException { return connection.setSavepoint(); }
    public Savepoint setSavepoint(String a) throws SQLException { return connection.setSavepoint(a); }
    public void rollback(Savepoint a) throws SQLException { connection.rollback(a); }
    public void releaseSavepoint(Savepoint a) throws SQLException { connection.releaseSavepoint(a); }
    public Statement createStatement(int a, int b, int c) throws SQLException { return connection.createStatement(a, b, c); }
    public PreparedStatement prepareStatement(String a, int b, int c, int d) throws SQLException { return connection.prepareStatement(a, b, c, d); }
    public CallableStatement prepareCall(String a, int b, int c, int d) throws SQLException { return connection.prepareCall(a, b, c, d); }
    public PreparedStatement prepareStatement(String a, int b) throws SQLException { return connection.prepareStatement(a, b); }
    public PreparedStatement prepareStatement(String a, int[] b) throws SQLException { return connection.prepareStatement(a, b); }
    public PreparedStatement prepareStatement(String a, String[] b) throws SQLException { return connection.prepareStatement(a, b); }
    public Clob createClob() throws SQLException { return connection.createClob(); }
    public Blob createBlob() throws SQLException { return connection.createBlob(); }
    public NClob createNClob() throws SQLException { return connection.createNClob(); }
    public SQLXML createSQLXML() throws SQLException { return connection.createSQLXML(); }
    public boolean isValid(int a) throws SQLException { return connection.isValid(a); }
    public void setClientInfo(String a, String b) throws SQLClientInfoException { connection.setClientInfo(a, b); }
    public void setClientInfo(Properties a) throws SQLClientInfoException { connection.setClientInfo(a); }
    public String getClientInfo(String a) throws SQLException { return connection.getClientInfo(a); }
    public Properties getClientInfo() throws SQLException { return connection.getClientInfo(); }
    public Array createArrayOf(String a, Object[] b) throws SQLException { return connection.createArrayOf(a, b); }
    public Struct createStruct(String a, Object[] b) throws SQLException { return connection.createStruct(a, b); }
    public void setSchema(String a) throws SQLException { connection.setSchema(a); }
    public String getSchema() throws SQLException { return connection.getSchema(); }
    public void abort(Executor a) throws SQLException { connection.abort(a); }
    public void setNetworkTimeout(Executor a, int b) throws SQLException { connection.setNetworkTimeout(a, b); }
    public int getNetworkTimeout() throws SQLException { return connection.getNetworkTimeout(); }
    public <T> T unwrap(Class<T> a) throws SQLException { return connection.unwrap(a); }
    public boolean isWrapperFor(Class<?> a) throws SQLException { return connection.isWrapperFor(a); }
}
