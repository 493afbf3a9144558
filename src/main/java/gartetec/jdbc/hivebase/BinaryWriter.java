package gartetec.jdbc.hivebase;

import java.sql.SQLException;

/**
 * The sink BaseData.writeData serialises a data value into.
 */
public interface BinaryWriter {

	void writeInt(int value) throws SQLException;

	/**
	 * Writes the length bytes of b that start at offset.
	 */
	void writeBytes(byte[] b, int offset, int length) throws SQLException;

	void writeBoolean(boolean value) throws SQLException;
}
