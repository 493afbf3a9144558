package gartetec.jdbc.hivebase;

import java.sql.SQLException;

/**
 * A boolean column value, kept as a boolean in value.
 */
public class BooleanColumnValue extends ColumnValue {

	protected boolean value;

	public BooleanColumnValue(BaseConnection connection, int typeCode) {
		super(connection, typeCode);
	}

	@Override
	protected Object raw(ExceptionFactory factory) throws SQLException {
		// Returns the stored boolean boxed; this method never returns null.
		return Boolean.valueOf(this.value);
	}
}
