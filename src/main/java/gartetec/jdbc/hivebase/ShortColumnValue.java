package gartetec.jdbc.hivebase;

import java.sql.SQLException;

/**
 * A smallint column value, kept as a short in value.
 */
public class ShortColumnValue extends ColumnValue {

	protected short value;

	public ShortColumnValue(BaseConnection connection, int typeCode) {
		super(connection, typeCode);
	}

	@Override
	protected Object raw(ExceptionFactory factory) throws SQLException {
		// Boxes the current value on every read, so a later change to value shows up in the next
		// result.
		return Short.valueOf(this.value);
	}
}
