package gartetec.jdbc.hivebase;

import java.sql.SQLException;

/**
 * A metadata result without rows; its columns are those of the call that asked for it.
 */
public class EmptyResultSet extends MetaDataResultSet {

	@Override
	public DataValue getValue(int columnIndex, int columnType) throws SQLException {
		return new StringValue();
	}

	@Override
	public boolean fetchNext(int direction) throws SQLException {
		// Always false, so no row is ever current and the result reads as empty.
		return false;
	}
}
