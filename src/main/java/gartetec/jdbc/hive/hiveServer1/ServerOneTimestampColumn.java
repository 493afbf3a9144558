package gartetec.jdbc.hive.hiveServer1;

import java.sql.SQLException;

import gartetec.jdbc.hive.BaseColumnReader;
import gartetec.jdbc.hive.HiveImplConnection;
import gartetec.jdbc.hive.HiveStatement;
import gartetec.jdbc.hivebase.ColumnDescriptor;
import gartetec.jdbc.hivebase.ExceptionFactory;

/**
 * Reads one HiveServer1 timestamp field as text; the getters convert the text.
 */
public class ServerOneTimestampColumn extends BaseColumnReader {

	public ServerOneTimestampColumn(HiveStatement statement, ColumnDescriptor column) {
		super(statement, 158, 32);
	}

	public ServerOneTimestampColumn(HiveImplConnection connection, ColumnDescriptor column) {
		super(connection, 158, 32);
	}

	/** Gives the text with nine fraction digits, as the HiveServer2 timestamp value does. */
	@Override
	public String getString(int maxLength, ExceptionFactory factory) throws SQLException {
		// -1 reads the whole text, and maxLength is never applied to the padded result.
		String s = super.getString(-1, factory);
		if (s == null || s.length() < 19) return s;
		// Text under 19 chars is returned as is. A 19-char text gains a dot and nine zeros, giving
		// 29 chars; a 21-char text with one fraction digit gains eight zeros.
		StringBuilder b = new StringBuilder(s.length() == 19 ? s + "." : s);
		while (b.length() < 29) b.append('0');
		return b.toString();
	}
}
