/*
 * Keeps a cell as raw bytes in a buffer sized at construction, with dataLength marking how many of
 * them are valid, and turns them into text byte for byte.
 */
package gartetec.jdbc.hivebase;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * A column value kept as bytes: the first dataLength bytes of buffer, read as single-byte text.
 */
public class BytesColumnValue extends ColumnValue {

	protected byte[] buffer;
	protected int dataLength;

	public BytesColumnValue(BaseConnection connection, int typeCode, int bufferSize) {
		super(connection, typeCode);
		this.buffer = new byte[bufferSize];
	}

	@Override
	protected Object raw(ExceptionFactory factory) throws SQLException {
		return getString(-1, factory);
	}

	@Override
	public String getString(int maxLength, ExceptionFactory factory) throws SQLException {
		if (this.wasNull) return null;
		// A negative maxLength means no limit, which is how raw asks for the whole value;
		// otherwise the text is cut to maxLength bytes, e.g. dataLength 8 with maxLength 5 keeps
		// 5.
		int n = (maxLength >= 0 && maxLength < this.dataLength) ? maxLength : this.dataLength;
		// ISO-8859-1 maps each byte to exactly one char, so the string's length equals n.
		return new String(this.buffer, 0, n, StandardCharsets.ISO_8859_1);
	}

	@Override
	public byte[] getBytes(int maxLength, ExceptionFactory factory) throws SQLException {
		if (this.wasNull) return null;
		int n = (maxLength >= 0 && maxLength < this.dataLength) ? maxLength : this.dataLength;
		// Returns a fresh array, so callers cannot change the buffer through it.
		return Arrays.copyOf(this.buffer, n);
	}
}
