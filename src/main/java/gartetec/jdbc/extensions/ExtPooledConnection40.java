package gartetec.jdbc.extensions;

import java.sql.NClob;
import java.sql.SQLException;
import java.sql.SQLXML;

import javax.sql.PooledConnection;

/**
 * A pooled connection that also creates NClob and SQLXML objects through its physical connection.
 */
public interface ExtPooledConnection40 extends PooledConnection {

    /**
     * These follow the contract of Connection.createNClob and Connection.createSQLXML.
     */
    NClob createNClob() throws SQLException;

    SQLXML createSQLXML() throws SQLException;
}
