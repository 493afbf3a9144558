/*
 * Spies an XA connection: pooled-connection calls are logged as in the superclass, getXAResource
 * under the name XAConnection.
 */
package gartetec.jdbcspyhive;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/**
 * Logs each call on an XA connection and passes it on.
 */
public class SpyXAConnection extends SpyPooledConnection40 implements XAConnection {

    private XAConnection xaConnection;

    public void init(XAConnection xaConnection, SpyLoggerForDataSource logger) {
        super.init(xaConnection, logger);
        // super.init must come first to build the proxy the inherited methods use; this second
        // proxy wraps the same object, and the XAResource it returns is not wrapped.
        this.xaConnection = logger.logging(XAConnection.class, xaConnection, "XAConnection");
    }

    public XAResource getXAResource() throws SQLException {
        return xaConnection.getXAResource();
    }
}
