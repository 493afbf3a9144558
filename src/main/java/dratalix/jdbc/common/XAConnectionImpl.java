package dratalix.jdbc.common;

import java.sql.SQLException;
import java.util.Map;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/**
 * XAConnection wrapper over the vendor XA connection. The XAResource is the vendor's own, so
 * that resources of one resource manager still recognise each other.
 */
public class XAConnectionImpl extends PooledConnectionImpl implements XAConnection {

    public XAConnectionImpl(XAConnection conn, Map<String, String> jrsConnectionProperties,
            ConnectionImpl.DatabaseType databaseType, Class callerClass) {
        super(conn, jrsConnectionProperties, databaseType, callerClass);
    }

    @Override
    public XAResource getXAResource() throws SQLException {
        // The constructor passes an XAConnection as delegate, so the cast holds while delegate
        // keeps that value. The vendor resource is returned unwrapped, which lets isSameRM
        // comparisons still match.
        return ((XAConnection) delegate).getXAResource();
    }
}
