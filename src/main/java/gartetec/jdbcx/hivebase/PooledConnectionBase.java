package gartetec.jdbcx.hivebase;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import gartetec.jdbc.hivebase.BaseConnection;

/***
 ** A pooled connection: it owns the physical connection, hands out one logical connection at a
 ** time, and tells its listeners when that logical connection is closed or meets a fatal error.
 ** Closing a logical connection leaves the physical one open for the next getConnection.
 **/

public abstract class PooledConnectionBase implements PooledConnection {

    private static String footprint = "$Revision: #1 $";

    /**
     * The physical connection; null once this pooled connection is closed.
     */
    BaseConnection physicalConnection;

    /**
     * Copy-on-write, so listeners can be added or removed while events are being sent, without
     * taking the monitor.
     */
    private final List<ConnectionEventListener> listeners = new CopyOnWriteArrayList<ConnectionEventListener>();

    /**
     * The single logical connection in use. It is null before the first getConnection and after
     * that connection is closed.
     */
    private LogicalConnection current;

    public void init(BaseConnection baseConnection) {
	physicalConnection = baseConnection;
    } // init

    public synchronized Connection getConnection() throws SQLException {
	if (physicalConnection == null)
	    throw new SQLException("The pooled connection is closed.", "08003");
	// A new logical connection closes the one handed out before it.
	if (current != null)
	    current.close();
	current = new LogicalConnection();
	return current.proxy;
    } // getConnection

    /**
     * The logical connection goes first, so its open statements are closed and reported as orphans
     * while the physical connection is still open. No connectionClosed event is sent from here.
     */
    public synchronized void close() throws SQLException {
	if (current != null)
	    current.close();
	current = null;
	BaseConnection connection = physicalConnection;
	// Cleared before closing, so a repeated close, or one after a failed close, does nothing.
	physicalConnection = null;
	if (connection != null)
	    connection.close();
    } // close

    public void addConnectionEventListener(ConnectionEventListener listener) {
	listeners.add(listener);
    }

    public void removeConnectionEventListener(ConnectionEventListener listener) {
	listeners.remove(listener);
    }

    /***
     ** Statements of a logical connection were closed: by the application, or left open when
     ** the logical connection closed.
     **/
    abstract void notifyStatementsClosed(List autoStatements, List orphanedStatements) throws SQLException;

    abstract void notifyStatementError(SQLException ex, List statements);

    /***
     ** Tells the listeners of a fatal (connection class 08) error on a logical handle.
     **/
    void reportException(SQLException ex) {
	String state = ex.getSQLState();
	// Only SQLSTATE class 08 marks the physical connection as unusable. Other errors are left to
	// the caller.
	if (state != null && state.startsWith("08")) {
	    ConnectionEvent event = new ConnectionEvent(this, ex);
	    for (ConnectionEventListener listener : listeners)
		listener.connectionErrorOccurred(event);
	}
    } // reportException

    /***
     ** A proxy for target with every public interface of its class, calls going to handler.
     **/
    static Object wrap(Object target, InvocationHandler handler) {
	Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
	// Superclasses are walked because getInterfaces lists only the interfaces declared on each
	// class. LinkedHashSet drops repeats, which Proxy refuses. Only public interfaces are taken,
	// so interfaces from several packages can share one proxy.
	for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
	    for (Class<?> i : c.getInterfaces())
		if (Modifier.isPublic(i.getModifiers()))
		    interfaces.add(i);
	// Every interface must be visible from this class's loader.
	return Proxy.newProxyInstance(PooledConnectionBase.class.getClassLoader(),
	    interfaces.toArray(new Class<?>[interfaces.size()]), handler);
    } // wrap

    /***
     ** equals, hashCode and toString of a proxy: by identity, and the target's text.
     **/
    static Object objectMethod(Object proxy, Method method, Object[] args, Object target) {
	if (method.getName().equals("equals"))
	    return proxy == args[0];
	if (method.getName().equals("hashCode"))
	    return System.identityHashCode(proxy);
	// This is the target's text, so a closed logical connection prints "null".
	return String.valueOf(target);
    } // objectMethod

    /***
     ** A proxy for an object reached from a logical handle whose getConnection or getStatement
     ** gives that handle, not the physical object behind it.
     **/
    static Object wrapReached(final Object target, final Object handle) {
	return wrap(target, new InvocationHandler() {
	    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class)
		    return objectMethod(proxy, method, args, target);
		try {
		    Object result = method.invoke(target, args);
		    // Only a non-null result of a no-argument getConnection or getStatement is redirected.
		    // Other results pass through as they are.
		    boolean back = result != null && (args == null || args.length == 0)
			&& (method.getName().equals("getConnection") || method.getName().equals("getStatement"));
		    return back ? handle : result;
		} catch (InvocationTargetException e) {
		    throw e.getCause();
		}
	    }
	});
    } // wrapReached

    /***
     ** The logical connection handed to the application: calls go to the physical connection
     ** until it is closed; its statements are wrapped so their events reach the listeners.
     **/
    final class LogicalConnection implements InvocationHandler {

	/**
	 * Captured at creation inside the synchronized getConnection, which has already checked that
	 * it is not null.
	 */
	private Connection target = physicalConnection;

	final Connection proxy = (Connection) wrap(target, this);

	/**
	 * Guarded by the pooled connection's monitor.
	 */
	private final List<BaseStatementWrapper> statements = new ArrayList<BaseStatementWrapper>();

	/**
	 * Closes the statements still open, which become orphans, and detaches from the physical
	 * connection.
	 */
	void close() throws SQLException {
	    // Handles are collected, so listeners get the objects the application holds, not the
	    // physical statements.
	    List<Statement> orphans = new ArrayList<Statement>();
	    for (BaseStatementWrapper statement : statements) {
		orphans.add(statement.handle);
		statement.closeStatement();
	    }
	    statements.clear();
	    // From now on every call except isClosed, close and the Object methods fails with 08003.
	    target = null;
	    // The event is sent only when something was left open.
	    if (!orphans.isEmpty())
		notifyStatementsClosed(Collections.emptyList(), orphans);
	} // close

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
	    String name = method.getName();
	    if (method.getDeclaringClass() == Object.class)
		return objectMethod(proxy, method, args, target);
	    boolean noArgs = args == null || args.length == 0;
	    // isClosed and close are decided under the monitor, so they cannot interleave with
	    // getConnection or the pooled close.
	    synchronized (PooledConnectionBase.this) {
		if (name.equals("isClosed") && noArgs)
		    return target == null;
		if (name.equals("close") && noArgs) {
		    if (target != null) {
			close();
			// The slot is freed before listeners are told, so a pool may call getConnection again
			// from connectionClosed.
			current = null;
			ConnectionEvent event = new ConnectionEvent(PooledConnectionBase.this);
			for (ConnectionEventListener listener : listeners)
			    listener.connectionClosed(event);
		    }
		    return null;
		}
	    }
	    if (target == null)
		throw new SQLException("The connection is closed.", "08003");
	    // While an XA branch is active, commit, rollback, setSavepoint and setAutoCommit(true) are
	    // refused with 25000. setAutoCommit(false) still passes.
	    if (PooledConnectionBase.this instanceof XAConnectionBase
		&& ((XAConnectionBase) PooledConnectionBase.this).inGlobalTransaction()
		&& (name.equals("commit") || name.equals("rollback") || name.equals("setSavepoint")
		    || name.equals("setAutoCommit") && Boolean.TRUE.equals(args[0])))
		throw new SQLException(name + " is not allowed in a distributed transaction.", "25000");
	    try {
		Object result = method.invoke(target, args);
		// Every Statement result, including prepared and callable ones, gets a wrapper, so its
		// close and its errors produce statement events.
		if (result instanceof Statement) {
		    BaseStatementWrapper statement = new ErrorReportingResultWrapper();
		    statement.init((Statement) result, this.proxy, PooledConnectionBase.this, statements);
		    synchronized (PooledConnectionBase.this) {
			statements.add(statement);
		    }
		    result = statement.handle;
		} else if (result instanceof DatabaseMetaData)
		    result = wrapReached(result, this.proxy);
		return result;
	    } catch (InvocationTargetException e) {
		if (e.getCause() instanceof SQLException)
		    reportException((SQLException) e.getCause());
		throw e.getCause();
	    }
	} // invoke
    } // class LogicalConnection

} // class PooledConnectionBase
