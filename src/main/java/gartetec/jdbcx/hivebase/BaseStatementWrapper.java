package gartetec.jdbcx.hivebase;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Wrapper;
import java.util.Collections;
import java.util.List;

import gartetec.jdbc.hivebase.ExtendedStatement;

/***
 ** A statement handed out by a logical connection of a pooled connection. The application
 ** holds handle, a proxy whose calls come here and go on to the physical statement; errors are
 ** reported to the pooled connection, and closing the handle tells its statement listeners.
 **/

public abstract class BaseStatementWrapper implements InvocationHandler, ExtendedStatement, Wrapper {

    private static String footprint = "$Revision: #1 $";

    /**
     * The physical statement; null once the handle is closed.
     */
    Object wrappedObject;

    /**
     * Receives errors and close events. Its monitor also serializes close against the logical
     * connection and a concurrent close.
     */
    PooledConnectionBase errorReporter;

    /**
     * The proxy given to the application, and the logical connection that made it.
     */
    Statement handle;

    private Connection connection;

    /**
     * Shared with the logical connection, which adds to it under the same monitor that guards
     * removal here.
     */
    private List<BaseStatementWrapper> openStatements;

    void init(Statement statement, Connection connection, PooledConnectionBase errorReporter,
	List<BaseStatementWrapper> openStatements)
    {
	wrappedObject = statement;
	this.connection = connection;
	this.errorReporter = errorReporter;
	this.openStatements = openStatements;
	// The proxy offers every public interface of the statement's class, so casting the handle to
	// PreparedStatement works.
	handle = (Statement) PooledConnectionBase.wrap(statement, this);
    } // init

    SQLException closedObjectException() {
	return new SQLException("The statement is closed.", "HY010");
    }

    /***
     ** Closes the physical statement and releases the handle.
     **/
    void closeStatement() throws SQLException {
	Statement statement = (Statement) wrappedObject;
	// Cleared before closing, so the handle reads as closed even if close throws.
	wrappedObject = null;
	if (statement != null)
	    statement.close();
    } // closeStatement

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
	String name = method.getName();
	boolean noArgs = args == null || args.length == 0;
	if (method.getDeclaringClass() == Object.class)
	    return PooledConnectionBase.objectMethod(proxy, method, args, wrappedObject);
	if (name.equals("isClosed") && noArgs)
	    return wrappedObject == null;
	if (name.equals("close") && noArgs) {
	    synchronized (errorReporter) {
		// A second close is a no-op and sends no event.
		if (wrappedObject == null)
		    return null;
		openStatements.remove(this);
		closeStatement();
	    }
	    // Listeners are told after the monitor is released.
	    errorReporter.notifyStatementsClosed(Collections.singletonList(handle), Collections.emptyList());
	    return null;
	}
	if (wrappedObject == null)
	    throw closedObjectException();
	if (name.equals("getConnection") && noArgs)
	    return connection;
	try {
	    Object result = method.invoke(wrappedObject, args);
	    // Result sets are wrapped so that their getStatement gives this handle.
	    return result instanceof ResultSet ? PooledConnectionBase.wrapReached(result, handle) : result;
	} catch (InvocationTargetException e) {
	    if (e.getCause() instanceof SQLException) {
		SQLException s = (SQLException) e.getCause();
		// Only class 08 errors reach the connection listeners. Every SQLException is also passed
		// on with this handle as a statement error.
		errorReporter.reportException(s);
		errorReporter.notifyStatementError(s, Collections.singletonList(handle));
	    }
	    // The cause is rethrown as it is, so callers see the driver's SQLException instead of the
	    // reflection wrapper.
	    throw e.getCause();
	}
    } // invoke

} // class BaseStatementWrapper
