package gartetec.jdbc.hivebase;

/**
 * The JDBC 4 NClob, RowId and SQLXML methods of the driver's statements: those of
 * CallableStatementSupport.
 */
public interface ExtendedStatement extends CallableStatementSupport {
}
