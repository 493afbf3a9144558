package gartetec.jdbc.hivebase;

import java.sql.SQLException;

/**
 * A double column value, kept as a double in value.
 */
public class DoubleColumnValue extends ColumnValue {

	protected double value;

	public DoubleColumnValue(BaseConnection connection, int typeCode) {
		super(connection, typeCode);
	}

	@Override
	protected Object raw(ExceptionFactory factory) throws SQLException {
		// Returns value boxed as a Double in place of the inherited byteValue.
		return Double.valueOf(this.value);
	}
}
