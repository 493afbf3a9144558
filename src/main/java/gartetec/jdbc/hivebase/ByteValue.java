package gartetec.jdbc.hivebase;

/**
 * The byte value behind the text column readers: a buffer of the given size for one cell.
 */
public class ByteValue extends BytesColumnValue {

	public ByteValue(BaseConnection connection, int typeCode, int bufferSize) {
		// bufferSize is the fixed capacity of the one cell's buffer.
		super(connection, typeCode, bufferSize);
	}
}
