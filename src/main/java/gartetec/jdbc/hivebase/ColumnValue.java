package gartetec.jdbc.hivebase;

import java.sql.SQLException;

/**
 * The general column value; on its own it holds a tinyint (type code 164) in byteValue.
 */
public class ColumnValue extends BaseColumn {

	protected byte byteValue;

	public ColumnValue(BaseConnection connection, int typeCode) {
		super(connection, typeCode);
	}

	@Override
	protected Object raw(ExceptionFactory factory) throws SQLException {
		// Returns byteValue boxed as a Byte; subclasses holding other types override this.
		return Byte.valueOf(this.byteValue);
	}
}
