package gartetec.jdbc.hivebase;

import java.sql.SQLException;

/**
 * A reusable text cell for rows the driver builds itself (catalog results).
 */
public class StringValue extends ColumnValue {

	public StringValue() {
		super(null, 160);
	}

	@Override
	protected Object raw(ExceptionFactory factory) throws SQLException {
		return this.cell;
	}
}
