package gartetec.jdbc.hive.hiveServer1;

import gartetec.jdbc.hive.BaseColumnReader;
import gartetec.jdbc.hive.HiveImplConnection;
import gartetec.jdbc.hive.HiveStatement;
import gartetec.jdbc.hivebase.ColumnDescriptor;

/**
 * Reads one HiveServer1 int field as text; the getters convert the text.
 */
public class ServerOneIntColumn extends BaseColumnReader {

	public ServerOneIntColumn(HiveStatement statement, ColumnDescriptor column) {
		// Both constructors pass the same code and buffer size, so a field reads alike whichever
		// one made it.
		super(statement, 151, 16);
	}

	public ServerOneIntColumn(HiveImplConnection connection, ColumnDescriptor column) {
		super(connection, 151, 16);
	}
}
