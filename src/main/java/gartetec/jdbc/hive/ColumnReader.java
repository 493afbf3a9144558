/*
 * Column readers read a value from an index and report a type code.
 */
package gartetec.jdbc.hive;

import java.sql.SQLException;

public interface ColumnReader {
	public int readFrom(int idx, boolean isNull) throws SQLException;

	public int getTypeCode();
}
