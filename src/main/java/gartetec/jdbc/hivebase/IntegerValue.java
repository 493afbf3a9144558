package gartetec.jdbc.hivebase;

import java.sql.SQLException;

/**
 * A reusable INTEGER cell for rows the driver builds itself (catalog results).
 */
public class IntegerValue extends ColumnValue {

	public IntegerValue(BaseConnection connection) {
		// The type code is fixed, and the cell is returned as stored, without conversion.
		super(connection, 161);
	}

	@Override
	protected Object raw(ExceptionFactory factory) throws SQLException {
		return this.cell;
	}
}
