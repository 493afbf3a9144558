package gartetec.jdbc.hivebase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import gartetec.hiveutil.CharacterConverter;

/**
 * This class represents a data entry whose value is a date, stored in an encoded binary form.
 */
public class DateTimeBinaryData extends BaseData {

	@SuppressWarnings("unused")
	private static String footprint = "$Revision: #1 $";

	private byte data[];

	private int nanos = 0;

	private boolean isBc = false;

	/**
	 * Count of valid bytes in data. readData may reuse a larger array, so only the first length
	 * bytes are meaningful and data.length can exceed it.
	 */
	private int length = 0;

	private boolean useStream = true;

	/**
	 * Public constructor.
	 */
	public DateTimeBinaryData() {
		// Type code for this class; populateFromData sets it again, so a copy keeps this code
		// whatever the source carried.
		this.type = 112;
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
		// The superclass call has already copied the null flag, so a null source needs no cast and
		// never reaches the type check below.
		if (!this.isNull) {
			if (!(data instanceof DateTimeBinaryData)) {
				throw new SQLException(
						"It is a development-time error to call 'populate' with this BaseData object.",
						"HY000");
			}

			DateTimeBinaryData dateData = (DateTimeBinaryData) data;
			this.isBc = dateData.isBc;
			this.length = dateData.length;
			this.nanos = dateData.nanos;
			// The array is shared, not copied, so later changes to the source array show through
			// this element.
			this.data = dateData.data;
		}
		this.type = 112;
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
		// A null first raw value marks the entry as SQL NULL; any non-null value must be a byte
		// array or the cast throws.
		byte result[] = (byte[]) this.rawValues[0];
		if (result == null) {
			this.isNull = true;
		} else {
			this.isNull = false;
		}
		this.data = result;
		this.length = result == null ? 0 : result.length;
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
			this.length = 0;
		} else {
			this.isNull = false;
			this.data = (byte[]) result;
			this.length = this.data.length;
		}
	}

	/**
	 * Returns a java type for this object.
	 *
	 * @return Java object from native DateTime Binary column entry, or null
	 * @throws SQLException
	 * @see gartetec.jdbc.hivebase.BaseData#getObject()
	 */
	@Override
	public Object getObject() throws SQLException {
		if (this.isNull) {
			return null;
		}

		return toDateOrTimestamp(false);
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
		return this.isNull ? null : Arrays.copyOf(this.data, this.length);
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
			int len = (maxLength != -1 && this.length > maxLength) ? maxLength : this.length;
			if (newData.length > len) {
				byte truncArray[] = new byte[len];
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
	 * Returns the string form of this entry's date value.
	 *
	 * @return A string representing this object's data.
	 * @throws SQLException
	 */
	@Override
	public String getStringValue() throws SQLException {
		if (this.isNull) {
			return null;
		}
		return toDateOrTimestamp(false).toString();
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
			String newData = toDateOrTimestamp(false).toString();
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
	 * @return Date object from native DateTime Binary column entry, or null
	 * @throws SQLException
	 */
	@Override
	public java.sql.Date getDate(int type, ExceptionFactory factory)
			throws SQLException {
		if (this.isNull) {
			return null;
		}
		try {
			return (java.sql.Date) toDateOrTimestamp(false);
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
			java.sql.Date realTime = getDate(type, factory);
			return adjustDate(realTime, calendar, false);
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
	 * @return HiveTimestamp object from native DateTime Binary column entry, or null
	 * @throws SQLException
	 */
	@Override
	public HiveTimestamp getTimestamp(int type, ExceptionFactory factory)
			throws SQLException {
		if (this.isNull) {
			return null;
		}
		try {
			return (HiveTimestamp) toDateOrTimestamp(true);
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
	 *            Calendar used to adjust the date
	 *
	 * @return HiveTimestamp object from native DateTime Binary column entry, or null
	 * @throws SQLException
	 */
	@Override
	public HiveTimestamp getTimestamp(int type, Calendar calendar, ExceptionFactory factory)
			throws SQLException {
		if (this.isNull) {
			return null;
		}
		try {
			// The date is decoded and adjusted with the calendar first, then turned into a
			// timestamp through a type 11 data element, so the time fields come from that
			// conversion.
			java.sql.Date realTime = (java.sql.Date) toDateOrTimestamp(false);
			realTime = adjustDate(realTime, calendar, false);
			return this.connection.dataFactory.create(11, ValueFormats.DEFAULT,
					realTime).getTimestamp(type, factory);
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
			InputStream stream = new ByteArrayInputStream(this.data, 0, this.length);
			int len = this.length;
			// Both overloads behave the same; useTimestampAsText is ignored because the raw bytes
			// are streamed as they are.
			if (stream != null && this.useStream) {
				if (!(stream instanceof LimitedInputStream)) {
					stream = new LimitedInputStream(stream, len, con, factory);
				}
				// A limit of -1 leaves the stream limited only to the array length.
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
			InputStream stream = new ByteArrayInputStream(this.data, 0, this.length);
			int len = this.length;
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
			// A length of -1 stands for NULL; readData checks for this marker, so a real value
			// must never be written with that length.
			bw.writeInt(-1);
			return;
		}
		// Field order is length, bytes, nanos, BC flag, and readData reads them back in exactly
		// this order.
		bw.writeInt(this.length);
		bw.writeBytes(this.data, 0, this.length);
		bw.writeInt(this.nanos);
		bw.writeBoolean(this.isBc);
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
			// The existing array is reused when it is large enough, so it may hold stale bytes
			// past len; length records how many bytes are valid.
			if (this.data == null || this.data.length < len) {
				this.data = new byte[len];
			}
			this.length = len;
			br.readBytes(this.data, 0, len);
			this.nanos = br.readInt();
			this.isBc = br.readBoolean();
			this.isNull = false;
		}
		this.valuesPending = false;
		this.rawValues = null;
	}

	/**
	 * Creates a copy of this object. The data array is shared with the copy.
	 *
	 * @return A copy of this object.
	 * @throws SQLException
	 * @see gartetec.jdbc.hivebase.BaseData#copy()
	 */
	@Override
	public BaseData copy() throws SQLException {
		DateTimeBinaryData newObject = new DateTimeBinaryData();
		newObject.isNull = this.isNull;
		newObject.connection = this.connection;
		newObject.isBc = this.isBc;
		newObject.nanos = this.nanos;
		// A null source leaves data null and length 0 in the copy, while nanos and the BC flag are
		// copied either way.
		if (!this.isNull) {
			newObject.data = this.data;
			newObject.length = this.length;
		}

		return newObject;
	}

	/**
	 * Decodes the stored data into a date.
	 * <p>
	 *
	 * @param isTimestamp
	 *            Force a timestamp result when true. When false, the result is a date.
	 * @return the value as a java.sql.Date, or as a HiveTimestamp when isTimestamp is true.
	 */
	private final Object toDateOrTimestamp(boolean isTimestamp) {
		int decodedValues[] = new int[3];
		decodeValues(0, this.length, decodedValues, this.data);
		// This changes the shared connection calendar in place, so other users of that calendar
		// see the new Gregorian change date and field values.
		GregorianCalendar g = ((GregorianCalendar) this.connection.calendar);
		// Moving the Gregorian change to the earliest possible instant makes the calendar
		// proleptic Gregorian, so day counts are never shifted by the Julian cutover.
		g.setGregorianChange(new java.util.Date(Long.MIN_VALUE));
		// the first decoded value is a day number counted from January of year 1
		g.set(1, 0, decodedValues[0]);
		if (isTimestamp) {
			return new HiveTimestamp(g.get(Calendar.YEAR), g.get(Calendar.MONTH),
					g.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0, null);
		} else {
			// java.sql.Date counts years from 1900, so the year is reduced by 1900, e.g. year 2020
			// is passed as 120.
			return new java.sql.Date(g.get(Calendar.YEAR) - 1900, g.get(Calendar.MONTH),
					g.get(Calendar.DAY_OF_MONTH));
		}
	}
}
