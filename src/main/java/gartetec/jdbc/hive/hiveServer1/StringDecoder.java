package gartetec.jdbc.hive.hiveServer1;

import java.sql.SQLException;

import gartetec.jdbc.hive.HiveStatement;
import gartetec.jdbc.hivebase.ColumnDescriptor;
import gartetec.jdbc.hivebase.ExceptionFactory;

/**
 * Reads the text fields of the rows that describe and show return, one field at a time.
 */
public class StringDecoder extends ServerOneTextColumn {

	public StringDecoder(HiveStatement statement, ColumnDescriptor column, int bufferSize) {
		super(statement, column, bufferSize);
	}

	/** Reads the next field of a row with the given bytes left; returns the bytes left after it. */
	public int readField(int remaining, boolean last) throws SQLException {
		// Passes both arguments to readFrom and returns its result unchanged.
		return readFrom(remaining, last);
	}

	public String readString(int maxLength, ExceptionFactory factory) throws SQLException {
		// This is the same as getString, so a negative maxLength keeps the whole decoded text.
		return getString(maxLength, factory);
	}
}
