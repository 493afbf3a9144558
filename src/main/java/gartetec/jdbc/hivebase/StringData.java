package gartetec.jdbc.hivebase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

import gartetec.hiveutil.CharacterConverter;

/**
 * This class represents a single data entry containing a string value.
 */
public class StringData extends BaseData {

	@SuppressWarnings("unused")
	private static String footprint = "$Revision: #1 $";

	private String text;

	private boolean useStream = true;

	/**
	 * Not read by any code in this class.
	 */
	private boolean isNullable = true;

	/**
	 * Public constructor
	 */
	public StringData() {
		// Type code for this class; populateFromData sets it again.
		this.type = 209;
	}

	/**
	 * Sets whether returned streams are wrapped in a LimitedInputStream.
	 *
	 * @param b
	 *            the new boolean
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
		// A null source, as flagged by the superclass copy, skips the type check and leaves the
		// text untouched.
		if (!this.isNull) {
			if (!(data instanceof StringData)) {
				throw new SQLException(
						"It is a development-time error to call 'populate' with this BaseData object.",
						"HY000");
			}

			StringData strData = (StringData) data;
			this.text = strData.text;
		}
		this.type = 209;
	}

	// ------------------------------------------------------------------------
	//
	// Abstract base class methods
	//
	// ------------------------------------------------------------------------

	/**
	 * Takes the first raw value and stores it as this element's text.
	 *
	 * @throws SQLException
	 * @see gartetec.jdbc.hivebase.BaseData#convertRawValues()
	 */
	@Override
	protected void convertRawValues() throws SQLException {
		// A null raw value means SQL NULL; any other value must be a String.
		String result = (String) this.rawValues[0];
		if (result == null) {
			this.isNull = true;
		} else {
			this.isNull = false;
		}
		this.text = result;
	}

	/**
	 * Clears any cached values.
	 *
	 * @see gartetec.jdbc.hivebase.BaseData#clearValues()
	 */
	@Override
	public void clearValues() {
		this.isNull = true;
		this.text = null;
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
			this.text = null;
		} else {
			this.isNull = false;
			this.text = (String) result;
		}
	}

	/**
	 * Returns a java type for this object.
	 *
	 * @return Java object from the string entry, or null
	 * @throws SQLException
	 * @see gartetec.jdbc.hivebase.BaseData#getObject()
	 */
	@Override
	public Object getObject() throws SQLException {
		if (this.isNull) {
			return null;
		}
		return this.text;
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
			// The converter decides the byte encoding; truncation counts bytes, not characters.
			byte data[] = toBytes(this.text, converter, factory);
			// enforce the truncation if required
			if (maxLength != -1 && data.length > maxLength) {
				byte truncArray[] = new byte[maxLength];
				System.arraycopy(data, 0, truncArray, 0, truncArray.length);
				data = truncArray;
			}
			return data;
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
	 * Returns a String value from this object.
	 *
	 * @return A string representing this object's data, or null.
	 * @throws SQLException
	 */
	@Override
	public String getStringValue() throws SQLException {
		// Returns the text unchanged and returns null for a null entry without checking the flag.
		return this.text;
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
			String newData = this.text;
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
	 * @param type
	 *            Result type, not used for STRING
	 * @return java.sql.Date object
	 * @throws SQLException
	 */
	@Override
	public java.sql.Date getDate(int type, ExceptionFactory factory)
			throws SQLException {
		if (this.isNull) {
			return null;
		}
		try {
			// The text is passed untrimmed here; valueOf trims it, as getTimestamp does.
			HiveTimestamp samsaraTimestamp = HiveTimestamp.valueOf(
					this.text);
			// The parsed year, month and day fields go straight into the deprecated java.sql.Date
			// constructor, which counts years from 1900 and months from 0.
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
	 * Returns a Date object based on this object's data. This is done via the supplied Calendar
	 * object.
	 *
	 * @param type
	 *            Result type, not used for STRING
	 * @param calendar
	 *            A calendar of an arbitrary time zone
	 * @return java.sql.Date object adjusted with the given calendar
	 * @throws SQLException
	 */
	@Override
	public java.sql.Date getDate(int type, Calendar calendar, ExceptionFactory factory)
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
	 * Returns a Time object based on this object's data.
	 *
	 * @param type
	 *            Result type, not used for STRING
	 * @return java.sql.Time object
	 * @throws SQLException
	 */
	@Override
	public java.sql.Time getTime(int type, ExceptionFactory factory)
			throws SQLException {
		if (this.isNull) {
			return null;
		}
		try {
			HiveTimestamp samsaraTimestamp = HiveTimestamp.valueOf(
					this.text);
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
	 * Returns a Time object based on this object's data. This is done via the supplied Calendar
	 * object.
	 *
	 * @param type
	 *            Result type, not used for STRING
	 * @param calendar
	 *            Calendar object of an arbitrary time zone
	 * @return java.sql.Time object adjusted with the given calendar
	 * @throws SQLException
	 */
	@Override
	public Time getTime(int type, Calendar calendar, ExceptionFactory factory)
			throws SQLException {
		if (this.isNull) {
			return null;
		}
		try {
			java.sql.Time realTime = getTime(type, factory);
			return adjustTime(realTime, calendar, false);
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
	 * Returns a HiveTimestamp object parsed from the trimmed text of this object.
	 *
	 * @return a HiveTimestamp object
	 * @throws SQLException
	 */
	@Override
	public HiveTimestamp getTimestamp(int type, ExceptionFactory factory)
			throws SQLException {
		if (this.isNull) {
			return null;
		}
		try {
			// Trimming allows padded text such as " 2020-01-01 00:00:00 " to parse.
			return HiveTimestamp.valueOf(this.text.trim());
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
	 * Returns a HiveTimestamp object based on this object's data. This is done via the supplied
	 * Calendar object.
	 *
	 * @param type
	 *            Result type, not used for STRING
	 * @param calendar
	 *            Calendar in an arbitrary timezone
	 *
	 * @return HiveTimestamp object adjusted with the given calendar.
	 * @throws SQLException
	 */
	@Override
	public HiveTimestamp getTimestamp(int type, Calendar calendar, ExceptionFactory factory)
			throws SQLException {
		if (this.isNull) {
			return null;
		}
		try {
			return HiveTimestamp.adjustToCalendar(HiveTimestamp.valueOf(this.text.trim()), calendar);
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
			// getBytes() uses the platform default charset, so the stream's bytes can differ from
			// those getBytes produces with a converter.
			byte b[] = this.text.getBytes();
			InputStream stream = new ByteArrayInputStream(b);
			// The stream limit is based on this byte count, not on the text's char length.
			int len = b.length;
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
			byte b[] = this.text.getBytes();
			InputStream stream = new ByteArrayInputStream(b);
			int len = b.length;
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
}
