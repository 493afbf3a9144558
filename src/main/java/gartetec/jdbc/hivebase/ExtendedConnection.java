package gartetec.jdbc.hivebase;

import java.sql.NClob;
import java.sql.SQLException;
import java.sql.SQLXML;

/**
 * The JDBC 4 additions of the physical connection that the pooled connections reach.
 */
public interface ExtendedConnection {

    /**
     * Both mirror the java.sql.Connection methods of the same name and signature.
     */
    NClob createNClob() throws SQLException;

    SQLXML createSQLXML() throws SQLException;
}
