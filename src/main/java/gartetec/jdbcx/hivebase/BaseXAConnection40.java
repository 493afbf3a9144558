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
 ** Contains code for JDBC40 specific XAConnection methods.
 **/

public class BaseXAConnection40 extends XAConnectionBase implements ExtPooledConnection40 {

    private static String footprint = "$Revision: #1 $";

    /**
     * Set in init, so listener calls made before init will fail on a null dispatcher.
     */
    StatementEventDispatcher listenerSupport;

    @Override
    public void init(XAConnectionContext xaConnectionContext,
	BaseConnection baseConnection)
	throws SQLException
    {
	super.init(xaConnectionContext, baseConnection);
	// Created only after super.init succeeds; if it throws, the dispatcher stays null.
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
	// The cast to PooledConnectionBase reaches the physicalConnection field; it must hold an
	// ExtendedConnection.
	return ((ExtendedConnection) ((PooledConnectionBase) this).physicalConnection).createNClob();
    } // createNClob

    /***
     ** Create an empty SQLXML object via the physical connection
     **/

    @Override
    public SQLXML createSQLXML() throws SQLException {
	return ((ExtendedConnection) ((PooledConnectionBase) this).physicalConnection).createSQLXML();
    } // createSQLXML

} // class BaseXAConnection40
