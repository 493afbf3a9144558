package gartetec.jdbcx.hivebase;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

import gartetec.jdbc.hivebase.BaseConnection;

/***
 ** A pooled connection that takes part in distributed transactions through its XAResource.
 ** While a branch is started, the logical connection refuses local commit and rollback.
 **/

public abstract class XAConnectionBase extends PooledConnectionBase implements XAConnection {

    private static String footprint = "$Revision: #1 $";

    /**
     * The XA side of the physical connection (it hides the superclass field of that name).
     */
    XAPhysicalConnection physicalConnection;

    /**
     * Either a started branch or a depth above 0 makes inGlobalTransaction true. Each enterXAState
     * needs a matching leaveXAState.
     */
    private boolean xaStarted;

    private int xaStateDepth;

    private XAResource xaResource;

    public void init(XAConnectionContext xaConnectionContext, BaseConnection baseConnection)
	throws SQLException
    {
	// The inherited physical connection is set first. The context carries nothing and is not read.
	init(baseConnection);
	physicalConnection = new XAPhysicalConnection();
    } // init

    public synchronized XAResource getXAResource() throws SQLException {
	// Made once, so every call returns the same XAResource.
	if (xaResource == null)
	    xaResource = new XAResourceAdapter(this, physicalConnection);
	return xaResource;
    } // getXAResource

    void setXAStarted(boolean started) {
	xaStarted = started;
    }

    void enterXAState() throws SQLException {
	xaStateDepth++;
    }

    void leaveXAState() throws SQLException {
	xaStateDepth--;
    }

    synchronized boolean inGlobalTransaction() {
	return xaStarted || xaStateDepth > 0;
    }

} // class XAConnectionBase
