package gartetec.jdbc.hivebase;

import java.sql.SQLException;

/**
 * A bigint column value, kept as a long in value.
 */
public class LongColumnValue extends ColumnValue {

	protected long value;

	public LongColumnValue(BaseConnection connection, int typeCode) {
		super(connection, typeCode);
	}

	@Override
	protected Object raw(ExceptionFactory factory) throws SQLException {
		return Long.valueOf(this.value);
	}
}
