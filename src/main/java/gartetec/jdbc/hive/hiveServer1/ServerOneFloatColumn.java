package gartetec.jdbc.hive.hiveServer1;

import gartetec.jdbc.hive.BaseColumnReader;
import gartetec.jdbc.hive.HiveImplConnection;
import gartetec.jdbc.hive.HiveStatement;
import gartetec.jdbc.hivebase.ColumnDescriptor;

/**
 * Reads one HiveServer1 float field as text; the getters convert the text.
 */
public class ServerOneFloatColumn extends BaseColumnReader {

	public ServerOneFloatColumn(HiveStatement statement, ColumnDescriptor column) {
		// Both constructors pass the same code and buffer size, so a field reads alike whichever
		// one made it.
		super(statement, 156, 32);
	}

	public ServerOneFloatColumn(HiveImplConnection connection, ColumnDescriptor column) {
		super(connection, 156, 32);
	}
}
