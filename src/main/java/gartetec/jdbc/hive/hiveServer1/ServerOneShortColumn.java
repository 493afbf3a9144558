package gartetec.jdbc.hive.hiveServer1;

import gartetec.jdbc.hive.BaseColumnReader;
import gartetec.jdbc.hive.HiveImplConnection;
import gartetec.jdbc.hive.HiveStatement;
import gartetec.jdbc.hivebase.ColumnDescriptor;

/**
 * Reads one HiveServer1 smallint (or tinyint) field as text; the getters convert the text.
 */
public class ServerOneShortColumn extends BaseColumnReader {

	public ServerOneShortColumn(HiveStatement statement, ColumnDescriptor column) {
		// smallint and tinyint share this code. Both constructors pass the same code and buffer
		// size.
		super(statement, 153, 8);
	}

	public ServerOneShortColumn(HiveImplConnection connection, ColumnDescriptor column) {
		super(connection, 153, 8);
	}
}
