package gartetec.jdbc.hive.hiveServer1;

import gartetec.jdbc.hive.BaseColumnReader;
import gartetec.jdbc.hive.HiveImplConnection;
import gartetec.jdbc.hive.HiveStatement;
import gartetec.jdbc.hivebase.ColumnDescriptor;

/**
 * Reads one HiveServer1 double field as text; the getters convert the text.
 */
public class ServerOneDoubleColumn extends BaseColumnReader {

	public ServerOneDoubleColumn(HiveStatement statement, ColumnDescriptor column) {
		// Both constructors pass the same code and buffer size, so a field reads alike whichever
		// one made it.
		super(statement, 155, 32);
	}

	public ServerOneDoubleColumn(HiveImplConnection connection, ColumnDescriptor column) {
		super(connection, 155, 32);
	}
}
