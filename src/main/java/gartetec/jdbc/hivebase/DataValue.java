/*
 * Holds one result cell as a null flag plus a value that subclasses supply through raw(), and
 * converts it on demand to each JDBC getter type. Every getter checks wasNull first and returns
 * that type's default (null, false or 0) without calling raw(). Integer getters go through toLong,
 * which range-checks via toDecimal. Date and time getters all parse the value's text through
 * getTimestamp, and getObject picks a getter by SQL type.
 */
package gartetec.jdbc.hivebase;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * One cell of a result row: a null flag and the conversions to every getter type. Subclasses give
 * the cell's own value through raw(); a value that cannot be converted raises error 6024.
 */
public abstract class DataValue {

	/**
	 * Starts true so a fresh cell reads as SQL NULL until a setter runs; setString(null) also
	 * leaves it true.
	 */
	protected boolean wasNull = true;

	/** The value of a cell set through setString, setInt or setShort. */
	protected Object cell;

	public boolean isNull() {
		return this.wasNull;
	}

	public void setNull() {
		this.cell = null;
		this.wasNull = true;
	}

	public void setString(String s) {
		this.cell = s;
		this.wasNull = (s == null);
	}

	public void setInt(int v) {
		this.cell = Integer.valueOf(v);
		this.wasNull = false;
	}

	public void setShort(short v) {
		this.cell = Short.valueOf(v);
		this.wasNull = false;
	}

	/** The cell's value in its own Java type; only called when the cell is not null. */
	protected Object raw(ExceptionFactory factory) throws SQLException {
		return this.cell;
	}

	/**
	 * A negative maxLength means no limit; "hello" with maxLength 3 gives "hel". Non-text values
	 * go through String.valueOf, so Integer 42 gives "42".
	 */
	public String getString(int maxLength, ExceptionFactory factory) throws SQLException {
		if (this.wasNull) return null;
		String s = String.valueOf(raw(factory));
		return (maxLength >= 0 && s.length() > maxLength) ? s.substring(0, maxLength) : s;
	}

	/**
	 * A Boolean is returned directly, and "true" or "false" in any case and with padding is
	 * accepted. Anything else must be numeric, and any nonzero value is true: "0.0" gives false,
	 * "2" gives true, "yes" raises 6024.
	 */
	public boolean getBoolean(ExceptionFactory factory) throws SQLException {
		if (this.wasNull) return false;
		Object o = raw(factory);
		if (o instanceof Boolean) return ((Boolean) o).booleanValue();
		if (o instanceof String) {
			String s = ((String) o).trim();
			if (s.equalsIgnoreCase("true")) return true;
			if (s.equalsIgnoreCase("false")) return false;
		}
		return toDecimal(o, factory).signum() != 0;
	}

	/**
	 * The cast cannot wrap because toLong has already rejected values outside the byte range, so
	 * 300 raises 6024 instead of becoming 44.
	 */
	public byte getByte(ExceptionFactory factory) throws SQLException {
		return (byte) toLong(Byte.MIN_VALUE, Byte.MAX_VALUE, factory);
	}

	public short getShort(ExceptionFactory factory) throws SQLException {
		return (short) toLong(Short.MIN_VALUE, Short.MAX_VALUE, factory);
	}

	public int getInt(ExceptionFactory factory) throws SQLException {
		return (int) toLong(Integer.MIN_VALUE, Integer.MAX_VALUE, factory);
	}

	public long getLong(ExceptionFactory factory) throws SQLException {
		return toLong(Long.MIN_VALUE, Long.MAX_VALUE, factory);
	}

	/**
	 * Narrows the double, so magnitudes beyond float range become infinity and extra precision is
	 * rounded away.
	 */
	public float getFloat(ExceptionFactory factory) throws SQLException {
		return (float) getDouble(factory);
	}

	/**
	 * Numbers convert directly and a Boolean gives 1 or 0; anything else is parsed as trimmed
	 * text, so " 1.5 " gives 1.5.
	 */
	public double getDouble(ExceptionFactory factory) throws SQLException {
		if (this.wasNull) return 0;
		Object o = raw(factory);
		if (o instanceof Number) return ((Number) o).doubleValue();
		if (o instanceof Boolean) return ((Boolean) o).booleanValue() ? 1 : 0;
		try {
			return Double.parseDouble(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			throw factory.createException(6024);
		}
	}

	/** A scale of -1 keeps the value's own scale. */
	public BigDecimal getBigDecimal(int scale, ExceptionFactory factory) throws SQLException {
		if (this.wasNull) return null;
		BigDecimal d = toDecimal(raw(factory), factory);
		// HALF_UP rounding makes "2.345" at scale 2 give 2.35.
		return scale < 0 ? d : d.setScale(scale, java.math.RoundingMode.HALF_UP);
	}

	public byte[] getBytes(int maxLength, ExceptionFactory factory) throws SQLException {
		if (this.wasNull) return null;
		Object o = raw(factory);
		// Only text cells convert; they are encoded as UTF-8, and maxLength counts bytes rather
		// than characters.
		if (!(o instanceof String)) throw factory.createException(6024);
		byte[] b = ((String) o).getBytes(java.nio.charset.StandardCharsets.UTF_8);
		return (maxLength >= 0 && b.length > maxLength) ? java.util.Arrays.copyOf(b, maxLength) : b;
	}

	@SuppressWarnings("deprecation")
	public Date getDate(int type, ExceptionFactory factory) throws SQLException {
		// Parses through getTimestamp in the default zone and keeps only year, month and day,
		// dropping the time part.
		Timestamp t = getTimestamp(new GregorianCalendar(), factory);
		return t == null ? null : new Date(t.getYear(), t.getMonth(), t.getDate());
	}

	/** Reads "HH:mm:ss" text as a time, and the time of day of anything else that holds a timestamp. */
	@SuppressWarnings("deprecation")
	public Time getTime(int type, ExceptionFactory factory) throws SQLException {
		String s = this.wasNull ? null : String.valueOf(raw(factory)).trim();
		// Text without a dash is taken as a bare time. Text containing a date falls through to
		// timestamp parsing, and a null cell leaves s null so getTimestamp returns null.
		if (s != null && s.indexOf('-') < 0) {
			try {
				return Time.valueOf(s);
			} catch (IllegalArgumentException e) {
				throw factory.createException(6024);
			}
		}
		Timestamp t = getTimestamp(new GregorianCalendar(), factory);
		return t == null ? null : new Time(t.getHours(), t.getMinutes(), t.getSeconds());
	}

	public Timestamp getTimestamp(int type, ExceptionFactory factory) throws SQLException {
		return getTimestamp(new GregorianCalendar(), factory);
	}

	/** Reads "yyyy-MM-dd[ HH:mm:ss[.f]]" text as a time in the calendar's zone (the default zone when null). */
	@SuppressWarnings("deprecation")
	public Timestamp getTimestamp(Calendar cal, ExceptionFactory factory) throws SQLException {
		if (this.wasNull) return null;
		Timestamp t;
		try {
			String s = String.valueOf(raw(factory)).trim();
			// A ten-character date-only value (yyyy-MM-dd) gets midnight appended so
			// Timestamp.valueOf accepts it.
			t = Timestamp.valueOf(s.length() == 10 ? s + " 00:00:00" : s);
		} catch (IllegalArgumentException e) {
			throw factory.createException(6024);
		}
		if (cal == null) return t;
		// Clearing first zeroes the milliseconds and every other field, so the parsed wall-clock
		// fields are read in cal's zone. The fraction is restored from t afterwards through
		// setNanos.
		cal.clear();
		cal.set(t.getYear() + 1900, t.getMonth(), t.getDate(), t.getHours(), t.getMinutes(), t.getSeconds());
		Timestamp ts = new Timestamp(cal.getTimeInMillis());
		ts.setNanos(t.getNanos());
		return ts;
	}

	/** The value as the Java class JDBC gives for the column's SQL type. */
	public Object getObject(int sqlType, ExceptionFactory factory) throws SQLException {
		if (this.wasNull) return null;
		// TINYINT and SMALLINT come back as Integer. Types not listed fall back to the string
		// form, and Types.NULL gives null.
		switch (sqlType) {
		case Types.BOOLEAN:
		case Types.BIT:
			return Boolean.valueOf(getBoolean(factory));
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return Integer.valueOf(getInt(factory));
		case Types.BIGINT:
			return Long.valueOf(getLong(factory));
		case Types.REAL:
			return Float.valueOf(getFloat(factory));
		case Types.FLOAT:
		case Types.DOUBLE:
			return Double.valueOf(getDouble(factory));
		case Types.DECIMAL:
		case Types.NUMERIC:
			return getBigDecimal(-1, factory);
		case Types.DATE:
			return getDate(sqlType, factory);
		case Types.TIME:
			return getTime(sqlType, factory);
		case Types.TIMESTAMP:
			return getTimestamp(new GregorianCalendar(), factory);
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			return getBytes(-1, factory);
		case Types.NULL:
			return null;
		default:
			return getString(-1, factory);
		}
	}

	/**
	 * Boxed integral values are compared directly. Others go through toDecimal, and the range
	 * check runs on the exact decimal before longValue truncates the fraction, so "12.9" gives 12
	 * and "1e3" gives 1000.
	 */
	private long toLong(long min, long max, ExceptionFactory factory) throws SQLException {
		if (this.wasNull) return 0;
		Object o = raw(factory);
		if (o instanceof Boolean) return ((Boolean) o).booleanValue() ? 1 : 0;
		if (o instanceof Long || o instanceof Integer || o instanceof Short || o instanceof Byte) {
			long v = ((Number) o).longValue();
			if (v < min || v > max) throw factory.createException(6024);
			return v;
		}
		BigDecimal d = toDecimal(o, factory);
		if (d.compareTo(BigDecimal.valueOf(min)) < 0 || d.compareTo(BigDecimal.valueOf(max)) > 0)
			throw factory.createException(6024);
		return d.longValue();
	}

	/**
	 * A Double or Float goes through its String form, so 0.1 becomes exactly 0.1 rather than its
	 * binary expansion. Text such as "NaN" or "abc" raises 6024.
	 */
	private static BigDecimal toDecimal(Object o, ExceptionFactory factory) throws SQLException {
		if (o instanceof Boolean) return ((Boolean) o).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
		if (o instanceof Long || o instanceof Integer || o instanceof Short || o instanceof Byte)
			return BigDecimal.valueOf(((Number) o).longValue());
		try {
			return new BigDecimal(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			throw factory.createException(6024);
		}
	}
}
