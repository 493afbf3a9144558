package gartetec.jdbc.hive.hiveServer1;

import gartetec.jdbc.hive.BaseColumnReader;
import gartetec.jdbc.hive.HiveImplConnection;
import gartetec.jdbc.hive.HiveStatement;
import gartetec.jdbc.hivebase.ColumnDescriptor;

/**
 * Reads one HiveServer1 bigint field as text; the getters convert the text.
 */
public class ServerOneLongColumn extends BaseColumnReader {

	public ServerOneLongColumn(HiveStatement statement, ColumnDescriptor column) {
		// Both constructors pass the same code and buffer size, so a field reads alike whichever
		// one made it.
		super(statement, 152, 24);
	}

	public ServerOneLongColumn(HiveImplConnection connection, ColumnDescriptor column) {
		super(connection, 152, 24);
	}
}
