package gartetec.jdbc.hivebase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

import gartetec.hiveutil.CharacterConverter;

/**
 * This class represents a single data entry containing a bytes value.
 * <p>
 * The only native data element of BytesData is the byte array. All other information is derived
 * from the byte array's data.
 */
public class BytesData extends BaseData {

	@SuppressWarnings("unused")
	private static String footprint = "$Revision: #1 $";

	private byte data[];

	private boolean useStream = true;

	/**
	 * Public constructor
	 */
	public BytesData() {
		// Type code for this class; populateFromData sets it again after copying.
		this.type = 102;
	}

	/**
	 * Sets whether returned streams are wrapped in a LimitedInputStream.
	 */
	@Override
	public void setUseStream(boolean b) {
		this.useStream = b;
	}

	/**
	 * Copies the value of the given data element onto this element.
	 *
	 * @param data
	 *            Data to project onto this element
	 * @throws SQLException
	 * @see gartetec.jdbc.hivebase.BaseData#populateFromData(gartetec.jdbc.hivebase.BaseData)
	 */
	@Override
	public void populateFromData(BaseData data) throws SQLException {
		super.populateFromData(data);
		// The null flag comes from the superclass copy, so a null source skips the type check and
		// leaves data untouched.
		if (!this.isNull) {
			if (!(data instanceof BytesData)) {
				throw new SQLException(
						"It is a development-time error to call 'populate' with this BaseData object.",
						"HY000");
			}

			BytesData bytesData = (BytesData) data;
			// The array reference is shared with the source, not copied.
			this.data = bytesData.data;
		}
		this.type = 102;
	}

	// ------------------------------------------------------------------------
	//
	// Abstract base class methods
	//
	// ------------------------------------------------------------------------

	/**
	 * Takes the first raw value and stores it as this element's data.
	 *
	 * @throws SQLException
	 * @see gartetec.jdbc.hivebase.BaseData#convertRawValues()
	 */
	@Override
	protected void convertRawValues() throws SQLException {
		// A null raw value means SQL NULL; a non-null value must be a byte array.
		byte result[] = (byte[]) this.rawValues[0];
		if (result == null) {
			this.isNull = true;
		} else {
			this.isNull = false;
		}
		this.data = result;
	}

	/**
	 * Clears any cached values.
	 *
	 * @see gartetec.jdbc.hivebase.BaseData#clearValues()
	 */
	@Override
	public void clearValues() {
		this.isNull = true;
		this.data = null;
		this.valuesPending = false;
		this.rawValues = null;
	}

	/**
	 * Sets the isNull flag and value of this instance to that of the given value.
	 *
	 * @param type
	 *            Result type
	 * @param result
	 *            Result value
	 * @throws SQLException
	 */
	@Override
	public void setValue(int type, Object result) throws SQLException {
		this.type = type;
		this.valuesPending = false;
		this.rawValues = null;
		if (result == null) {
			this.isNull = true;
			this.data = null;
		} else {
			this.isNull = false;
			this.data = (byte[]) result;
		}
	}

	/**
	 * Returns a java type for this object.
	 *
	 * @return Java object from native BYTES column entry, or null
	 * @throws SQLException
	 * @see gartetec.jdbc.hivebase.BaseData#getObject()
	 */
	@Override
	public Object getObject() throws SQLException {
		if (this.isNull) {
			return null;
		}
		// The object form is the decoded timestamp, not the raw bytes.
		return toTimestamp(this.data);
	}

	/**
	 * Returns the native data object
	 *
	 * @return The byte array
	 * @throws SQLException
	 * @see gartetec.jdbc.hivebase.BaseData#getData()
	 */
	@Override
	public byte[] getData() throws SQLException {
		return this.data;
	}

	/**
	 * Return the data as byte[].
	 *
	 * @param maxLength
	 *            a driver max limit on value length, or -1 for no limit.
	 * @return the data as byte[].
	 * @throws SQLException
	 */
	@Override
	public byte[] getBytes(int maxLength, CharacterConverter converter, ExceptionFactory factory)
			throws SQLException {
		if (this.isNull) {
			return null;
		}

		try {
			byte newData[] = this.data;
			// enforce the truncation if required
			if (maxLength != -1 && newData.length > maxLength) {
				byte truncArray[] = new byte[maxLength];
				System.arraycopy(newData, 0, truncArray, 0, truncArray.length);
				newData = truncArray;
			}
			return newData;
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			} else {
				throw factory
						.createException(6024);
			}
		}
	}

	/**
	 * Returns a String value from a Bytes entry. The string value is the text form of the
	 * decoded timestamp.
	 *
	 * @return A string representing this object's data.
	 * @throws SQLException
	 */
	@Override
	public String getStringValue() throws SQLException {
		// Without a null check, a null entry passes null data to the decoder.
		Object samsaraData = toTimestamp(this.data);
		return samsaraData.toString();
	}

	/**
	 * Return the data as a string.
	 *
	 * @param maxLength
	 *            a driver max limit on value length, or -1 for no limit.
	 * @return the data as a string.
	 * @throws SQLException
	 */
	@Override
	public String getString(int maxLength, ExceptionFactory factory)
			throws SQLException {
		if (this.isNull) {
			return null;
		}

		try {
			Object samsaraData = toTimestamp(this.data);
			String newData = samsaraData.toString();
			// enforce the truncation if required
			if (maxLength != -1 && newData.length() > maxLength) {
				newData = newData.substring(0, maxLength);
			}
			return newData;
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			} else {
				throw factory
						.createException(6024);
			}
		}
	}

	/**
	 * Returns a Date object based on this object's data.
	 *
	 * @return a java.sql.Date object from native Bytes column entry, or null.
	 * @throws SQLException
	 */
	@Override
	public java.sql.Date getDate(int type, ExceptionFactory factory)
			throws SQLException {
		if (this.isNull) {
			return null;
		}
		try {
			HiveTimestamp samsaraTimestamp = toTimestamp(this.data);
			// The timestamp's year, month and day fields are passed straight to java.sql.Date, so
			// they must use the same base, years counted from 1900 and months from 0.
			return new java.sql.Date(samsaraTimestamp.getYear(), samsaraTimestamp.getMonth(),
					samsaraTimestamp.getDate());
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			} else {
				throw factory
						.createException(6024);
			}
		}
	}

	/**
	 * Return the data as a date. Calendar is used to influence the decoding of the date.
	 *
	 * @param calendar
	 *            Calendar used to decode the date
	 * @return the data as a date.
	 * @throws SQLException
	 */
	@Override
	public Date getDate(int type, Calendar calendar, ExceptionFactory factory)
			throws SQLException {
		if (this.isNull) {
			return null;
		}

		try {
			return toDate(calendar, this.data);
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			} else {
				throw factory
						.createException(6024);
			}
		}
	}

	/**
	 * Returns a Time object based on this object's data.
	 *
	 * @return a java.sql.Time object from native Bytes column entry, or null.
	 * @throws SQLException
	 */
	@Override
	public java.sql.Time getTime(int type, ExceptionFactory factory)
			throws SQLException {
		if (this.isNull) {
			return null;
		}
		try {
			HiveTimestamp samsaraTimestamp = toTimestamp(this.data);
			return new java.sql.Time(samsaraTimestamp.getHours(), samsaraTimestamp.getMinutes(),
					samsaraTimestamp.getSeconds());
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			} else {
				throw factory
						.createException(6024);
			}
		}
	}

	/**
	 * Return the data as a time. Calendar is used to influence the decoding of the time.
	 *
	 * @param calendar
	 *            Calendar used to decode the time
	 * @return the data as a time.
	 * @throws SQLException
	 */
	@Override
	public Time getTime(int type, Calendar calendar, ExceptionFactory factory)
			throws SQLException {
		if (this.isNull) {
			return null;
		}
		try {
			return toTime(calendar, this.data);
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			} else {
				throw factory
						.createException(6024);
			}
		}
	}

	/**
	 * Returns a HiveTimestamp object based on this object's data.
	 *
	 * @return HiveTimestamp object from native BYTES column entry, or null
	 * @throws SQLException
	 */
	@Override
	public HiveTimestamp getTimestamp(int type, ExceptionFactory factory)
			throws SQLException {
		if (this.isNull) {
			return null;
		}
		try {
			return toTimestamp(this.data);
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			} else {
				throw factory
						.createException(6024);
			}
		}
	}

	/**
	 * Returns a HiveTimestamp object based on this object's data.
	 *
	 * @param calendar
	 *            Calendar used to decode the timestamp
	 *
	 * @return HiveTimestamp object from native BYTES column entry, or null
	 * @throws SQLException
	 */
	@Override
	public HiveTimestamp getTimestamp(int type, Calendar calendar, ExceptionFactory factory)
			throws SQLException {
		if (this.isNull) {
			return null;
		}
		try {
			return toTimestamp(calendar, this.data);
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			} else {
				throw factory
						.createException(6024);
			}
		}
	}

	/**
	 * Return the data as a InputStream.
	 *
	 * @param maxLength
	 *            a driver max limit on value length, or -1 for no limit.
	 * @return the data as a InputStream.
	 * @throws SQLException
	 */
	@Override
	public InputStream getBinaryStream(int maxLength, BaseConnection con,
			ExceptionFactory factory) throws SQLException {
		if (this.isNull) {
			return null;
		}
		try {
			InputStream stream = new ByteArrayInputStream(this.data);
			int len = this.data.length;
			if (stream != null && this.useStream) {
				if (!(stream instanceof LimitedInputStream)) {
					stream = new LimitedInputStream(stream, len, con, factory);
				}
				if (maxLength != -1) {
					((LimitedInputStream) stream).maxLength = maxLength;
				}
			}
			return stream;
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			} else {
				throw factory
						.createException(6024);
			}
		}
	}

	/**
	 * Return the data as a InputStream.
	 *
	 * @param maxLength
	 *            a driver max limit on value length, or -1 for no limit.
	 * @return the data as a InputStream.
	 * @throws SQLException
	 */
	@Override
	public InputStream getBinaryStream(int maxLength, BaseConnection con,
			ExceptionFactory factory, boolean useTimestampAsText)
			throws SQLException {
		if (this.isNull) {
			return null;
		}
		try {
			InputStream stream = new ByteArrayInputStream(this.data);
			int len = this.data.length;
			// This overload matches the one above; the text flag is not used for raw bytes.
			if (stream != null && this.useStream) {
				if (!(stream instanceof LimitedInputStream)) {
					stream = new LimitedInputStream(stream, len, con, factory);
				}
				if (maxLength != -1) {
					((LimitedInputStream) stream).maxLength = maxLength;
				}
			}
			return stream;
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			} else {
				throw factory
						.createException(6024);
			}
		}
	}

	/**
	 * Writes out this object's data, for subsequent deserialization, to the given
	 * BinaryWriter.
	 *
	 * @param bw
	 *            Output stream
	 * @throws SQLException
	 * @see gartetec.jdbc.hivebase.BaseData#readData(BinaryReader)
	 */
	@Override
	public void writeData(BinaryWriter bw) throws SQLException {
		if (this.isNull) {
			// -1 is the NULL marker that readData recognises; any other value is the byte count
			// that follows.
			bw.writeInt(-1);
			return;
		}
		bw.writeInt(this.data.length);
		bw.writeBytes(this.data, 0, this.data.length);
	}

	/**
	 * Reconstructs serialized data for this object value from the BinaryReader.
	 *
	 * @param br
	 *            Input stream
	 * @throws SQLException
	 * @see gartetec.jdbc.hivebase.BaseData#writeData(BinaryWriter)
	 */
	@Override
	public void readData(BinaryReader br) throws SQLException {
		int len = br.readInt();
		if (len == -1) {
			this.isNull = true;
		} else {
			// Unlike DateTimeBinaryData, the array is replaced unless its length matches exactly,
			// because data.length is the only record of the value's size.
			if (this.data == null || this.data.length != len) {
				this.data = new byte[len];
			}
			br.readBytes(this.data, 0, len);
			this.isNull = false;
		}
		this.valuesPending = false;
		this.rawValues = null;
	}
}
