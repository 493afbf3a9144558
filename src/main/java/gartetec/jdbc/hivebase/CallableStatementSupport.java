/*
 * Declares the JDBC 4 NClob, RowId and SQLXML getters and setters of a callable statement. Each
 * comes in two forms, one addressing the parameter by its 1-based index and one by its name, and
 * every method may raise SQLException.
 */
package gartetec.jdbc.hivebase;

import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;

/**
 * The JDBC 4 NClob, RowId and SQLXML accessors of the callable statement (HiveCallableStatement40).
 */
public interface CallableStatementSupport {

	NClob getNClob(int parameterIndex) throws SQLException;

	NClob getNClob(String parameterName) throws SQLException;

	RowId getRowId(int parameterIndex) throws SQLException;

	RowId getRowId(String parameterName) throws SQLException;

	SQLXML getSQLXML(int parameterIndex) throws SQLException;

	SQLXML getSQLXML(String parameterName) throws SQLException;

	void setNClob(String parameterName, NClob value) throws SQLException;

	void setNClob(int parameterIndex, NClob value) throws SQLException;

	void setRowId(String parameterName, RowId x) throws SQLException;

	void setRowId(int parameterIndex, RowId x) throws SQLException;

	void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException;

	void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException;
}
