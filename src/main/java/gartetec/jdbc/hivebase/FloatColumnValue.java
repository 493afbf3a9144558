package gartetec.jdbc.hivebase;

import java.sql.SQLException;

/**
 * A float column value, kept as a float in value.
 */
public class FloatColumnValue extends ColumnValue {

	protected float value;

	public FloatColumnValue(BaseConnection connection, int typeCode) {
		super(connection, typeCode);
	}

	@Override
	protected Object raw(ExceptionFactory factory) throws SQLException {
		return Float.valueOf(this.value);
	}
}
