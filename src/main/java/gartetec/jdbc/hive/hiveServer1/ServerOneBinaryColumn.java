package gartetec.jdbc.hive.hiveServer1;

import gartetec.jdbc.hive.BaseColumnReader;
import gartetec.jdbc.hive.HiveImplConnection;
import gartetec.jdbc.hive.HiveStatement;
import gartetec.jdbc.hivebase.ColumnDescriptor;

/**
 * Reads one HiveServer1 binary field as text; the getters convert the text.
 */
public class ServerOneBinaryColumn extends BaseColumnReader {

	public ServerOneBinaryColumn(HiveStatement statement, ColumnDescriptor column) {
		// Both constructors pass the same code and buffer size, so a field reads alike whichever
		// one made it.
		super(statement, 159, 256);
	}

	public ServerOneBinaryColumn(HiveImplConnection connection, ColumnDescriptor column) {
		super(connection, 159, 256);
	}
}
