package gartetec.jdbcx.hivebase;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 **
 * The wrapper around a physical connection that provides an XAResource.
 **
 **/

public class XAResourceAdapter implements XAResource {

    private static String footprint = "$Revision: #1 $";

    /***
     ** physicalConnection carries out the XA operations; xaConnection is the
     ** XAConnection that is informed when an XA operation changes its state.
     **/

    private XAPhysicalConnection physicalConnection;

    protected XAConnectionBase xaConnection;

    /***
     ** Keep track of whether a recovery scan has ended.
     **/

    private boolean recoverEnded;

    /**
     *
     *
     * @param xaConnection the XAConnection to inform
     * @param physicalConnection the connection carrying out the XA operations
     */
    XAResourceAdapter(XAConnectionBase xaConnection, XAPhysicalConnection physicalConnection) {
	this.xaConnection = xaConnection;
	this.physicalConnection = physicalConnection;
	this.recoverEnded = false;
    } // ctor

    /**
     **
     * start
     * Starts work on behalf of a transaction branch specified in xid.
     * @param Xid - xid A global transaction identifier to be associated with the resource.
     * @param int flag - TMNOFLAGS (no flags specified), TMRESUME, and TMJOIN.
     * @throws XAException
     **
     **/

    public void start(Xid xid, int flags) throws XAException {

	// Every XA call locks the owning XAConnection, so its state changes and the physical call run
	// as one step.
	synchronized (xaConnection) {

	    try {

		// Validate transaction ID
		validateXid(xid);

		// Any switch mode above zero keeps the XA state from start until end.
		try {

		    // Enter the XA state if the switch mode asks for it
		    if (physicalConnection.xaSwitchMode > 0)
			xaConnection.enterXAState();

		    // We're in. Start this operation
		    xaConnection.setXAStarted(true);

		} catch (SQLException sqle) {

		    // Rethrow properly
		    throw new XAException(sqle.getMessage());
		} // try ..catch

		// Start the operation
		physicalConnection.start(xid, flags);

	    } catch (XAException xe) {

	    	// Undoes the started flag and the XA state so that a failed start leaves the
	    	// connection as it was.
	    	try {

		    // Pop out of starting stuff, then rethrow
		    xaConnection.setXAStarted(false);

		    // Leave the XA state again if it was entered
		    if (physicalConnection.xaSwitchMode > 0)
			xaConnection.leaveXAState();

	    	} catch (SQLException sqle) {
		    // ignored, the original exception is rethrown
		} // try .. catch
		
		// The original XAException is rethrown even if the cleanup itself failed.
		throw xe;
	    }

	} // synchronized

    } // start

    /**
     * end
     *
     * Ends the work performed on behalf of a transaction branch.
     * @param Xid the xid of the transaction
     * @param int flags: TMSUSPEND, TMFAIL, and TMSUCCESS.
     * @throws XAException
     **/

    public void end(Xid xid, int flags) throws XAException {

	synchronized (xaConnection) {

	    // Validate transaction ID
	    validateXid(xid);

	    // The physical end runs first; if it throws, the started flag and XA state stay set.
	    physicalConnection.end(xid, flags);

	    try {
		// Done. Pop out of the transaction
		xaConnection.setXAStarted(false);

		// Leave the XA state if the switch mode asks for it
		if (physicalConnection.xaSwitchMode > 0)
		    xaConnection.leaveXAState();
	    } catch (SQLException sqle) {

		// Rethrow properly
		throw new XAException(sqle.getMessage());
	    } // try ..catch

	} // synchronized

    } // end

    /**
     * prepare
     *
     * Prepares the transaction specified in xid for commit.
     *
     * @param Xid the xid of the transaction
     * @return int
     * @throws XAException
     **/

    public int prepare(Xid xid) throws XAException {
	int ans;

	synchronized (xaConnection) {

	    // Validate transaction ID
	    validateXid(xid);

	    // Only switch mode 2 enters and leaves the XA state around each call; mode 1 keeps it from
	    // start to end.
	    try {
		// Switch mode 2 enters the XA state around every call
		if (physicalConnection.xaSwitchMode == 2)
		    xaConnection.enterXAState();

		try {
		    ans = physicalConnection.prepare(xid);
		} finally {
		    // Left again even when prepare throws
		    if (physicalConnection.xaSwitchMode == 2)
			xaConnection.leaveXAState();
		} // try .. finally

	    } catch (SQLException sqle) {

		// Rethrow properly
		throw new XAException(sqle.getMessage());

	    } // try ..catch

	} // synchronized

	return ans;
    } // prepare

    /**
     * commit
     *
     * Commits the transaction specified in xid.
     *
     * @param Xid the xid of the transaction
     * @param boolean whether to use a one-phase commit
     * @throws XAException
     **/

    public void commit(Xid xid, boolean onePhase) throws XAException {

	synchronized (xaConnection) {

	    // Validate transaction ID
	    validateXid(xid);

	    try {

		if (physicalConnection.xaSwitchMode == 2)
		    xaConnection.enterXAState();

		try {
		    physicalConnection.commit(xid, onePhase);
		} finally {
		    if (physicalConnection.xaSwitchMode == 2)
			xaConnection.leaveXAState();
		} // try .. finally

	    } catch (SQLException sqle) {

		// Rethrow properly
		throw new XAException(sqle.getMessage());
	    } // try ..catch

	} // synchronized

    } // commit

    /**
     * rollback
     *
     * Rolls back the transaction specified in xid.
     * @param Xid the xid of the transaction
     * @throws XAException
     **/

    public void rollback(Xid xid) throws XAException {

	synchronized (xaConnection) {

	    // Validate transaction ID
	    validateXid(xid);

	    try {

		if (physicalConnection.xaSwitchMode == 2)
		    xaConnection.enterXAState();

		try {
		    physicalConnection.rollback(xid);
		} finally {
		    if (physicalConnection.xaSwitchMode == 2)
			xaConnection.leaveXAState();
		} // try .. finally

	    } catch (SQLException sqle) {

		// Rethrow properly
		throw new XAException(sqle.getMessage());
	    } // try ..catch

	} // synchronized

    } // rollback

    /**
     * forget
     *
     * Forgets about a heuristically completed transaction.
     *
     * @param Xid the xid of the transaction
     * @throws XAException
     **/

    public void forget(Xid xid) throws XAException {

	synchronized (xaConnection) {

	    // Validate transaction ID
	    validateXid(xid);

	    try {

		if (physicalConnection.xaSwitchMode == 2)
		    xaConnection.enterXAState();

		try {
		    physicalConnection.forget(xid);
		} finally {
		    if (physicalConnection.xaSwitchMode == 2)
			xaConnection.leaveXAState();
		} // try .. finally

	    } catch (SQLException sqle) {

		// Rethrow properly
		throw new XAException(sqle.getMessage());
	    } // try ..catch

	} // synchronized

    } // forget

    /**
    *
    * recover
    *
    * Returns the list of prepared transactions awaiting commit or
    * rollback.
    *
    */

    public Xid[] recover(int flags) throws XAException {

	synchronized (xaConnection) {

	    try {

		if (physicalConnection.xaSwitchMode == 2)
		    xaConnection.enterXAState();

		// Some connections return every Xid at the scan start. Later TMNOFLAGS or TMENDRSCAN calls
		// then get an empty array once, and XAER_INVAL after that.
		if (physicalConnection.recoverReturnsAllXidsAtOnce()) {

		    // The whole list comes with the scan start
		    if (flags == TMSTARTRSCAN || flags == (TMSTARTRSCAN | TMENDRSCAN)) {
			
			this.recoverEnded = false;
			Xid[] ans;
			try {
			    ans = physicalConnection.recover(flags);
			} finally {
			    if (physicalConnection.xaSwitchMode == 2)
				xaConnection.leaveXAState();
			} // try .. finally
			
			if ((flags & TMENDRSCAN) != 0)
			    this.recoverEnded = true;
			
			return ans;
		    } else {
			if (flags == TMENDRSCAN || flags == TMNOFLAGS) {

			    if (this.recoverEnded) {
				if (physicalConnection.xaSwitchMode == 2)
				    xaConnection.leaveXAState();
				throw new XAException(XAException.XAER_INVAL);
			    } else {
				// Just an empty array
				Xid[] ans = new Xid [] {};
				this.recoverEnded = true;
				if (physicalConnection.xaSwitchMode == 2)
				    xaConnection.leaveXAState();
				return ans;
			    } // if .. else
			} // if
		    } // if .. else
		
		} else {
		
		    // Otherwise the four valid flag combinations go straight through to the connection.
		    if (flags == TMSTARTRSCAN || flags == (TMSTARTRSCAN | TMENDRSCAN) ||
			flags == TMENDRSCAN || flags == TMNOFLAGS) {

			Xid[] ans;
			try {
			    ans = physicalConnection.recover(flags);
			} finally {
			    if (physicalConnection.xaSwitchMode == 2)
				xaConnection.leaveXAState();
			} // try .. finally
			
			return ans;
		    } // if
		} // if .. else

		// Invalid flags
		if (physicalConnection.xaSwitchMode == 2)
		    xaConnection.leaveXAState();

	    } catch (SQLException sqle) {

		// Rethrow properly
		throw new XAException(sqle.getMessage());
	    } // try ..catch

	} // synchronized

	// Done
	throw new XAException(XAException.XAER_INVAL);
    } // recover

    /***
     ** setTransactionTimeout - xa method
     ***/
    public boolean setTransactionTimeout(int seconds) throws XAException {
	boolean ans = false;
	synchronized (xaConnection) {
	    ans = physicalConnection.setTransactionTimeout(seconds);
	} // synchronized
	return ans;
    } // setTransactionTimeout

    /***
     ** getTransactionTimeout - xa method
     ***/
    public int getTransactionTimeout() throws XAException {
	int ans = 0;
	synchronized (xaConnection) {
	    ans = physicalConnection.getTransactionTimeout();
	} // synchronized
	return ans;
    } // getTransactionTimeout

    /**
     **
     * isSameRM - false for resources of another class
     **/
    public boolean isSameRM(XAResource xaRes) throws XAException {
	synchronized (xaConnection) {
	    try {
		// A resource of another class fails the cast and counts as a different resource manager.
		return physicalConnection.
		    isSameResourceManager(((XAResourceAdapter) xaRes).physicalConnection);
	    } catch (ClassCastException cce) {
		return false;
	    } // try .. catch
	} // synchronized
    } // isSameRM

    //
    //     --------- Xid restrictions ---------
    //
    private final void validateXid(Xid xid) throws XAException {

	// Both the global id and the branch qualifier must be 1 to 64 bytes long; a null xid or
	// out-of-range id gives XAER_INVAL.
	if (xid == null)
	    throw new XAException(XAException.XAER_INVAL);

	byte[] globalTransactionId = xid.getGlobalTransactionId();
	if (globalTransactionId == null ||
	    globalTransactionId.length == 0 ||
	    globalTransactionId.length > Xid.MAXGTRIDSIZE)
	    throw new XAException(XAException.XAER_INVAL);

	byte[] branchQualifier = xid.getBranchQualifier();
	if (branchQualifier == null ||
	    branchQualifier.length == 0 ||
	    branchQualifier.length > Xid.MAXBQUALSIZE)
	    throw new XAException(XAException.XAER_INVAL);

    } // validateXid

}
