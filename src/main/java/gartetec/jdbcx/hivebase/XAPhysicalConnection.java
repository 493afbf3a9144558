package gartetec.jdbcx.hivebase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/***
 ** The XA side of a Hive physical connection. Hive has no transactions: the branches are kept
 ** only to check that the verbs come in XA order, every branch prepares read-only, and there is
 ** never anything to recover.
 **/

final class XAPhysicalConnection {

    /**
     * How XAResourceAdapter switches the connection into the XA state: 0, never (no transactions).
     */
    int xaSwitchMode;

    /**
     * Known branches: true while started, false once ended.
     */
    private final Map<String, Boolean> branches = new HashMap<String, Boolean>();

    private int transactionTimeout;

    private static String key(Xid xid) {
	// Byte arrays are turned into text because arrays compare by identity. Example: format 1,
	// gtrid {1,2}, bqual {3} gives "1[1, 2][3]".
	return xid.getFormatId() + Arrays.toString(xid.getGlobalTransactionId())
	    + Arrays.toString(xid.getBranchQualifier());
    }

    /**
     * Forgets an ended branch; one never started, or not yet ended, is refused.
     */
    private void complete(Xid xid) throws XAException {
	Boolean started = branches.get(key(xid));
	// An unknown branch gives NOTA; a branch that is still started (end not yet called) gives
	// PROTO.
	if (started == null || started.booleanValue())
	    throw new XAException(started == null ? XAException.XAER_NOTA : XAException.XAER_PROTO);
	branches.remove(key(xid));
    }

    void start(Xid xid, int flags) throws XAException {
	boolean known = branches.containsKey(key(xid));
	// TMJOIN or TMRESUME needs a known branch, otherwise NOTA. A plain start needs a new one,
	// otherwise DUPID. Example: start(x, TMNOFLAGS) twice fails the second time with DUPID.
	if ((flags & (XAResource.TMJOIN | XAResource.TMRESUME)) != 0 ? !known : known)
	    throw new XAException(known ? XAException.XAER_DUPID : XAException.XAER_NOTA);
	branches.put(key(xid), Boolean.TRUE);
    }

    void end(Xid xid, int flags) throws XAException {
	if (!branches.containsKey(key(xid)))
	    throw new XAException(XAException.XAER_NOTA);
	// The flags are not read: TMSUCCESS, TMFAIL and TMSUSPEND all mark the branch ended.
	branches.put(key(xid), Boolean.FALSE);
    }

    int prepare(Xid xid) throws XAException {
	complete(xid);
	// complete has already removed the branch, so a commit after this read-only vote gives NOTA.
	return XAResource.XA_RDONLY;
    }

    void commit(Xid xid, boolean onePhase) throws XAException {
	// onePhase makes no difference here.
	complete(xid);
    }

    void rollback(Xid xid) throws XAException {
	complete(xid);
    }

    void forget(Xid xid) throws XAException {
	complete(xid);
    }

    Xid[] recover(int flags) throws XAException {
	// Branches live only in memory, so none is ever in doubt.
	return new Xid[0];
    }

    boolean recoverReturnsAllXidsAtOnce() {
	return true;
    }

    boolean setTransactionTimeout(int seconds) throws XAException {
	// Kept only to be read back; nothing here times a branch out.
	transactionTimeout = seconds;
	return true;
    }

    int getTransactionTimeout() throws XAException {
	return transactionTimeout;
    }

    /**
     * Each Hive connection is its own resource manager: there is no branch to join across them.
     */
    boolean isSameResourceManager(XAPhysicalConnection other) throws XAException {
	return other == this;
    }

} // class XAPhysicalConnection
