package gartetec.jdbc.hivebase;

import java.sql.SQLException;

/**
 * A reusable SMALLINT cell for rows the driver builds itself (catalog results).
 */
public class ShortValue extends ColumnValue {

	public ShortValue(BaseConnection connection) {
		super(connection, 163);
	}

	@Override
	protected Object raw(ExceptionFactory factory) throws SQLException {
		// Hands back the inherited cell as it was stored, without converting it.
		return this.cell;
	}
}
