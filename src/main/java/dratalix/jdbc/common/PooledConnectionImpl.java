/*
 * Sits between a vendor PooledConnection and the pool that manages it. Construction registers this
 * object as the vendor's connection and statement listener, so each vendor event arrives here and
 * is re-sent to this object's own listeners with this wrapper as the source. getConnection hands
 * out a new ConnectionImpl on every call, each pointing back at this object. The wrappers map lets
 * statement events name the wrapper the application holds rather than the vendor statement, and an
 * entry is dropped when its statement closes.
 */
package dratalix.jdbc.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

/**
 * PooledConnection wrapper over the vendor pooled connection: its connections are ConnectionImpl
 * wrappers, and the vendor's events reach the listeners with this wrapper as their source.
 */
public class PooledConnectionImpl implements PooledConnection, ConnectionEventListener, StatementEventListener {

    /**
     * Package-visible so that XAConnectionImpl can cast it to XAConnection; it is the object this
     * wrapper registered itself on.
     */
    PooledConnection delegate;
    private Map<String, String> jrsConnectionProperties;
    private ConnectionImpl.DatabaseType databaseType;
    private Class callerClass;
    /**
     * Copy-on-write lists let a listener remove itself or others while an event is being sent,
     * since each loop walks a snapshot. A listener added twice is called twice, and one remove
     * drops only one of the copies.
     */
    private final List<ConnectionEventListener> connectionListeners = new CopyOnWriteArrayList<ConnectionEventListener>();
    private final List<StatementEventListener> statementListeners = new CopyOnWriteArrayList<StatementEventListener>();
    /** The statement wrappers the application holds, by the statement they wrap, until closed. */
    final Map<PreparedStatement, PreparedStatement> wrappers = new ConcurrentHashMap<PreparedStatement, PreparedStatement>();

    public PooledConnectionImpl(PooledConnection conn, Map<String, String> jrsConnectionProperties,
            ConnectionImpl.DatabaseType databaseType, Class callerClass) {
        this.delegate = conn;
        this.jrsConnectionProperties = jrsConnectionProperties;
        this.databaseType = databaseType;
        this.callerClass = callerClass;
        conn.addConnectionEventListener(this);
        conn.addStatementEventListener(this);
    }

    @Override
    public Connection getConnection() throws SQLException {
        ConnectionImpl connection = new ConnectionImpl(delegate.getConnection(), jrsConnectionProperties, databaseType, callerClass);
        // Each call builds a new ConnectionImpl over a new vendor handle and gives it this
        // back-reference.
        connection.pooledConnection = this;
        return connection;
    }

    @Override
    public void close() throws SQLException {
        delegate.close();
    }

    @Override
    public void addConnectionEventListener(ConnectionEventListener listener) {
        connectionListeners.add(listener);
    }

    @Override
    public void removeConnectionEventListener(ConnectionEventListener listener) {
        connectionListeners.remove(listener);
    }

    @Override
    public void addStatementEventListener(StatementEventListener listener) {
        statementListeners.add(listener);
    }

    @Override
    public void removeStatementEventListener(StatementEventListener listener) {
        statementListeners.remove(listener);
    }

    @Override
    public void connectionClosed(ConnectionEvent event) {
        for (ConnectionEventListener l : connectionListeners) {
            // A new event is built for each listener, carrying this wrapper as source and the
            // vendor's SQLException unchanged.
            l.connectionClosed(new ConnectionEvent(this, event.getSQLException()));
        }
    }

    @Override
    public void connectionErrorOccurred(ConnectionEvent event) {
        for (ConnectionEventListener l : connectionListeners) {
            l.connectionErrorOccurred(new ConnectionEvent(this, event.getSQLException()));
        }
    }

    @Override
    public void statementClosed(StatementEvent event) {
        // Uses remove, not get, because after a close the statement is finished and its entry must
        // go. If no wrapper was recorded, the listeners see the vendor statement itself.
        PreparedStatement wrapper = wrappers.remove(event.getStatement());
        for (StatementEventListener l : statementListeners) {
            l.statementClosed(new StatementEvent(this, wrapper != null ? wrapper : event.getStatement(), event.getSQLException()));
        }
    }

    @Override
    public void statementErrorOccurred(StatementEvent event) {
        // Uses get, not remove, because a statement that raised an error is still open and may be
        // used again, so its wrapper entry must survive.
        PreparedStatement wrapper = wrappers.get(event.getStatement());
        for (StatementEventListener l : statementListeners) {
            l.statementErrorOccurred(new StatementEvent(this, wrapper != null ? wrapper : event.getStatement(), event.getSQLException()));
        }
    }
}
