/*
 * Wraps a PooledConnection so its calls are logged under the name PooledConnection, and hands out
 * logical connections that are spied as well. init must run before any other method; getConnection
 * goes through the logged proxy, then wraps its result in a SpyConnection40 sharing this logger.
 */
package gartetec.jdbcspyhive;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * Logs each call on a pooled connection and passes it on; its connections are spied as well.
 */
public class SpyPooledConnection40 implements PooledConnection {

    private PooledConnection pooledConnection;

    private SpyLogger logger;

    public void init(PooledConnection pooledConnection, SpyLoggerForDataSource logger) {
        this.logger = logger;
        this.pooledConnection = logger.logging(PooledConnection.class, pooledConnection, "PooledConnection");
    }

    /**
     * Each call builds a new SpyConnection40, so two calls give two separate spy objects.
     */
    public Connection getConnection() throws SQLException {
        SpyConnection40 connection = new SpyConnection40();
        connection.init(pooledConnection.getConnection(), logger);
        return connection;
    }

    public void close() throws SQLException { pooledConnection.close(); }
    public void addConnectionEventListener(ConnectionEventListener listener) { pooledConnection.addConnectionEventListener(listener); }
    public void removeConnectionEventListener(ConnectionEventListener listener) { pooledConnection.removeConnectionEventListener(listener); }
    public void addStatementEventListener(StatementEventListener listener) { pooledConnection.addStatementEventListener(listener); }
    public void removeStatementEventListener(StatementEventListener listener) { pooledConnection.removeStatementEventListener(listener); }
}
