package gartetec.jdbc.hivebase;

import java.sql.SQLException;

/**
 * An int column value, kept as an int in value.
 */
public class IntColumnValue extends ColumnValue {

	protected int value;

	public IntColumnValue(BaseConnection connection, int typeCode) {
		super(connection, typeCode);
	}

	@Override
	protected Object raw(ExceptionFactory factory) throws SQLException {
		// Boxes the current int on each call, so later changes to value show.
		return Integer.valueOf(this.value);
	}
}
