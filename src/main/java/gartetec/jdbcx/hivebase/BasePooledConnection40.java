package gartetec.jdbcx.hivebase;

import java.sql.NClob;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.util.List;

import javax.sql.StatementEventListener;

import gartetec.jdbc.extensions.ExtPooledConnection40;
import gartetec.jdbc.hivebase.BaseConnection;
import gartetec.jdbc.hivebase.ExtendedConnection;

/***
 ** Contains code for JDBC 4 specific PooledConnection methods.
 ***/

public class BasePooledConnection40 extends PooledConnectionBase implements ExtPooledConnection40 {

    private static String footprint = "$Revision: #1 $";

    /**
     * Created in init, so the listener methods must not be called before init has run.
     */
    StatementEventDispatcher listenerSupport;

    @Override
    public void init(BaseConnection baseConnection) {
	super.init(baseConnection);
	// Built after super.init so the dispatcher sees this connection already set up.
	listenerSupport = new StatementEventDispatcher(this);
    } // init

    /******************************************************************
     ** javax.sql.PooledConnection 40 methods
     ******************************************************************/

    /***
     ** Add an event listener to the connection
     **/

    @Override
    public void addStatementEventListener(StatementEventListener listener) {
	listenerSupport.addListener(listener);
    } // addStatementEventListener

    /***
     ** Remove an event listener from the connection
     **/

    @Override
    public void removeStatementEventListener(StatementEventListener listener) {
	listenerSupport.removeListener(listener);
    } // removeStatementEventListener

    /***
     * Passes the given statement lists on to the listener support.
     */
    @Override
    final void notifyStatementsClosed(List autoStatements,
	List orphanedStatements) throws SQLException {
        // Both lists are passed on unchanged; any SQLException from the dispatcher reaches the
        // caller.
        listenerSupport.fireStatementsClosed(autoStatements, orphanedStatements);
    } // notifyStatementsClosed

    /***
     * Passes a statement error on to the listener support.
     */
    @Override
    final void notifyStatementError(SQLException ex,
        List statements)
    {
        listenerSupport.fireStatementError(ex, statements);
    } // notifyStatementError

    /***
     ** Create an empty NClob object via the physical connection
     **/

    @Override
    public NClob createNClob() throws SQLException {
	// Assumes the physical connection is an ExtendedConnection; otherwise the cast throws
	// ClassCastException.
	return ((ExtendedConnection) physicalConnection).createNClob();
    } // createNClob

    /***
     ** Create an empty SQLXML object via the physical connection
     **/

    @Override
    public SQLXML createSQLXML() throws SQLException {
	return ((ExtendedConnection) physicalConnection).createSQLXML();
    } // createSQLXML

} // class BasePooledConnection40
