package gartetec.jdbc.hivebase;

import java.sql.SQLException;

/**
 * The source BaseData.readData reads a serialised data value from.
 */
public interface BinaryReader {

	int readInt() throws SQLException;

	/**
	 * Fills b from offset to offset + length with the next bytes.
	 */
	void readBytes(byte[] b, int offset, int length) throws SQLException;

	boolean readBoolean() throws SQLException;
}
