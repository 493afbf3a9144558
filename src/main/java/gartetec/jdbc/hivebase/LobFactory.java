package gartetec.jdbc.hivebase;

import java.sql.NClob;
import java.sql.SQLException;
import java.sql.SQLXML;

/**
 * Builds the driver's SQLXML and NClob objects over the text of a data value.
 */
public final class LobFactory {

	public static SQLXML createSQLXML(BaseData value, BaseConnection connection, ExceptionFactory errors)
			throws SQLException {
		// Both objects take the value's text when they are made, so later changes to the value do
		// not reach them.
		return new HiveSQLXML(value.getString(-1, errors), connection, errors);
	}

	public static NClob createNClob(BaseData value, BaseConnection connection, ExceptionFactory errors)
			throws SQLException {
		return new HiveNClob(value.getString(-1, errors), connection, errors);
	}
}
