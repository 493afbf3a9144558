package gartetec.jdbc.hive.hiveServer1;

import gartetec.jdbc.hive.BaseColumnReader;
import gartetec.jdbc.hive.HiveImplConnection;
import gartetec.jdbc.hive.HiveStatement;
import gartetec.jdbc.hivebase.ColumnDescriptor;

/**
 * Reads one HiveServer1 boolean field as text; the getters convert the text.
 */
public class ServerOneBooleanColumn extends BaseColumnReader {

	public ServerOneBooleanColumn(HiveStatement statement, ColumnDescriptor column) {
		// Both constructors pass the same code and buffer size, so a field reads alike whichever
		// one made it.
		super(statement, 157, 8);
	}

	public ServerOneBooleanColumn(HiveImplConnection connection, ColumnDescriptor column) {
		super(connection, 157, 8);
	}
}
