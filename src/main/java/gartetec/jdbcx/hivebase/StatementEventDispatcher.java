package gartetec.jdbcx.hivebase;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.PooledConnection;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

/***
 ** Keeps the statement event listeners of a pooled connection and tells them of closed
 ** prepared statements and of their errors.
 **/

class StatementEventDispatcher {

    private static String footprint = "$Revision: #1 $";

    private final PooledConnection pooledConnection;

    /**
     * Copy-on-write, so listeners may change while a fire is running.
     */
    private final List<StatementEventListener> listeners = new CopyOnWriteArrayList<StatementEventListener>();

    StatementEventDispatcher(PooledConnection pooledConnection) {
	this.pooledConnection = pooledConnection;
    }

    void addListener(StatementEventListener listener) {
	listeners.add(listener);
    }

    void removeListener(StatementEventListener listener) {
	listeners.remove(listener);
    }

    void fireStatementsClosed(List autoStatements, List orphanedStatements) {
	// Statements the application closed are reported before the orphans.
	fire(autoStatements, null);
	fire(orphanedStatements, null);
    }

    void fireStatementError(SQLException ex, List statements) {
	fire(statements, ex);
    }

    /***
     ** One event per prepared statement: closed when ex is null, else an error.
     **/
    private void fire(List statements, SQLException ex) {
	for (Object statement : statements) {
	    // Plain statements are skipped because a StatementEvent carries only a PreparedStatement.
	    if (!(statement instanceof PreparedStatement))
		continue;
	    // One event object is shared by all listeners, with the pooled connection as its source.
	    StatementEvent event = new StatementEvent(pooledConnection, (PreparedStatement) statement, ex);
	    for (StatementEventListener listener : listeners)
		if (ex == null)
		    listener.statementClosed(event);
		else
		    listener.statementErrorOccurred(event);
	}
    } // fire

} // class StatementEventDispatcher
