/*
 * Reads a HiveServer1 string field as raw bytes through BaseColumnReader under type code 150, and
 * decodes those bytes with the connection's character converter only when getString is called. The
 * constructors differ only in where that converter comes from: the statement's network connection
 * or the connection's network channel.
 */
package gartetec.jdbc.hive.hiveServer1;

import java.sql.SQLException;

import gartetec.hiveutil.DecodeException;
import gartetec.jdbc.hive.BaseColumnReader;
import gartetec.jdbc.hive.HiveImplConnection;
import gartetec.jdbc.hive.HiveStatement;
import gartetec.jdbc.hivebase.ColumnDescriptor;
import gartetec.jdbc.hivebase.ExceptionFactory;

/**
 * Reads one HiveServer1 string (or void) field and decodes it with the connection's character set.
 */
public class ServerOneTextColumn extends BaseColumnReader {

	public ServerOneTextColumn(HiveStatement statement, ColumnDescriptor column) {
		this(statement, column, 256);
	}

	/**
	 * Lets a subclass choose the read buffer size; StringDecoder passes its own.
	 */
	protected ServerOneTextColumn(HiveStatement statement, ColumnDescriptor column, int bufferSize) {
		super(statement, 150, bufferSize);
		this.dataStream = statement.networkConnection.charConverter;
	}

	public ServerOneTextColumn(HiveImplConnection connection, ColumnDescriptor column) {
		super(connection, 150, 256);
		this.dataStream = connection.networkChannel.charConverter;
	}

	@Override
	public String getString(int maxLength, ExceptionFactory factory) throws SQLException {
		if (this.wasNull) return null;
		try {
			// Only the first dataLength bytes of the buffer belong to the current field.
			String s = this.dataStream.decode(this.buffer, 0, this.dataLength);
			// A negative maxLength means no limit; the cut counts chars, so "abcdef" with 4 gives
			// "abcd".
			return (maxLength >= 0 && s.length() > maxLength) ? s.substring(0, maxLength) : s;
		} catch (DecodeException e) {
			throw factory.createException(e);
		}
	}
}
