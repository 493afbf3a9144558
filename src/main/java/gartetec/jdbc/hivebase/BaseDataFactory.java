package gartetec.jdbc.hivebase;

import java.sql.SQLException;

/**
 * Makes the data value of a connection for a value-format code. The codes: 1 Boolean, 2 byte[],
 * 3 Byte, 4 Short, 5 Integer, 6 Long, 7 Float, 8 BigDecimal, 9 Double, 10 String, 11 Date,
 * 12 Time, 13 HiveTimestamp, 14 binary and 15 ASCII StreamValue, 18 ReaderValue, 19 Blob,
 * 20 Clob; 102, 112 and 209 are the binary timestamp, binary date and timestamp text entries.
 */
public class BaseDataFactory {

	/**
	 * Every data object this factory makes is given this connection.
	 */
	private final BaseConnection connection;

	public BaseDataFactory(BaseConnection connection) {
		this.connection = connection;
	}

	public BaseData create(int formatCode, ValueFormats formats, Object value) throws SQLException {
		BaseData data;
		// Only 102, 112 and 209 get their own class; every other code, listed or not, gets an
		// ObjectData.
		switch (formatCode) {
		case 102:
			data = new BytesData();
			break;
		case 112:
			data = new DateTimeBinaryData();
			break;
		case 209:
			data = new StringData();
			break;
		default:
			data = new ObjectData();
		}
		// Set before setValue, so the connection is already in place while the value is stored.
		data.connection = this.connection;
		data.setValue(formatCode, value);
		return data;
	}
}
