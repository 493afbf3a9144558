/*
 * Holds one value behind a value-format code and a null flag, and turns it into each JDBC getter
 * type. Subclasses supply setValue, getStringValue and getObject. Because value() defaults to the
 * text form, the base conversions parse strings unless a subclass returns a typed object. The
 * numeric getters fall back to getBigDecimal when the value is not already a number, and the date
 * and time getters all start from getTimestamp. writeData and readData carry the value as
 * length-prefixed UTF-8 text, and copy builds a new instance of the same class and fills it
 * through populateFromData.
 */
package gartetec.jdbc.hivebase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import gartetec.hiveutil.CharConverter;
import gartetec.hiveutil.CharacterConverter;
import gartetec.hiveutil.DecodeException;

/**
 * One data value (a bound parameter or a cached entry): its value-format code, a null flag and
 * the conversions to every getter type. The conversions work on value(), the value in its own
 * Java type; a value that cannot be converted raises error 6024.
 */
public abstract class BaseData {

	/** The value-format code the value was set with (see BaseDataFactory). */
	protected int type;

	/**
	 * A new value reads as SQL NULL until a subclass clears this flag.
	 */
	protected boolean isNull = true;

	protected Object[] rawValues;

	protected boolean valuesPending;

	protected BaseConnection connection;

	/** Subclasses that hand out streams keep this flag; values held here need no limit. */
	public void setUseStream(boolean b) {
	}

	/**
	 * Copies only the null flag and the connection; raw values are dropped and nothing is left
	 * pending, so a value a subclass keeps in its own fields is not carried by this method.
	 */
	public void populateFromData(BaseData data) throws SQLException {
		this.isNull = data.isNull;
		this.connection = data.connection;
		this.valuesPending = false;
		this.rawValues = null;
	}

	protected abstract void convertRawValues() throws SQLException;

	public abstract void clearValues();

	public abstract void setValue(int type, Object value) throws SQLException;

	public abstract Object getObject() throws SQLException;

	public abstract String getStringValue() throws SQLException;

	/** The value in its own Java type; only called when the value is not null. */
	protected Object value() throws SQLException {
		// By default each conversion below parses this text unless a subclass returns a typed
		// object here.
		return getStringValue();
	}

	public int getValueType() {
		return this.type;
	}

	public String getText() throws SQLException {
		return getStringValue();
	}

	public boolean isNull() {
		return this.isNull;
	}

	public Object getData() throws SQLException {
		return this.isNull ? null : value();
	}

	/**
	 * Checked in order: a Boolean, then "true" or "false" ignoring case and padding, then any
	 * nonzero number is true; " 2.5 " gives true, "0.00" gives false and "yes" raises 6024.
	 */
	public boolean getBoolean(ExceptionFactory factory) throws SQLException {
		if (this.isNull)
			return false;
		Object v = value();
		if (v instanceof Boolean)
			return ((Boolean) v).booleanValue();
		if (v instanceof String) {
			String s = ((String) v).trim();
			if (s.equalsIgnoreCase("true"))
				return true;
			if (s.equalsIgnoreCase("false"))
				return false;
		}
		return getBigDecimal(factory).signum() != 0;
	}

	/**
	 * These narrow getLong with a plain cast, so out-of-range values wrap instead of failing: 300
	 * gives 44 as a byte and 70000 gives 4464 as a short.
	 */
	public byte getByte(ExceptionFactory factory) throws SQLException {
		return (byte) getLong(factory);
	}

	public short getShort(ExceptionFactory factory) throws SQLException {
		return (short) getLong(factory);
	}

	public int getInt(ExceptionFactory factory) throws SQLException {
		return (int) getLong(factory);
	}

	/**
	 * Integer and floating types use longValue, which truncates; BigDecimal and text go through
	 * getBigDecimal, so "12.9" gives 12 and "abc" raises 6024.
	 */
	public long getLong(ExceptionFactory factory) throws SQLException {
		if (this.isNull)
			return 0L;
		Object v = value();
		if (v instanceof Number && !(v instanceof BigDecimal))
			return ((Number) v).longValue();
		return getBigDecimal(factory).longValue();
	}

	public float getFloat(ExceptionFactory factory) throws SQLException {
		return (float) getDouble(factory);
	}

	/**
	 * Text is parsed by Double.parseDouble, so "1e3" gives 1000.0; a Boolean or other non-number
	 * goes through getBigDecimal, so true gives 1.0.
	 */
	public double getDouble(ExceptionFactory factory) throws SQLException {
		if (this.isNull)
			return 0.0D;
		Object v = value();
		if (v instanceof Number)
			return ((Number) v).doubleValue();
		try {
			if (v instanceof String)
				return Double.parseDouble(((String) v).trim());
		} catch (NumberFormatException e) {
			throw factory.createException(6024);
		}
		return getBigDecimal(factory).doubleValue();
	}

	/**
	 * Numbers and text go through toString, so a Double 0.1 becomes 0.1 and not its binary
	 * expansion; NaN, bad text and any other type raise 6024.
	 */
	public BigDecimal getBigDecimal(ExceptionFactory factory) throws SQLException {
		if (this.isNull)
			return null;
		Object v = value();
		try {
			if (v instanceof BigDecimal)
				return (BigDecimal) v;
			if (v instanceof BigInteger)
				return new BigDecimal((BigInteger) v);
			if (v instanceof Boolean)
				return ((Boolean) v).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
			if (v instanceof Number || v instanceof String)
				return new BigDecimal(v.toString().trim());
		} catch (NumberFormatException e) {
		}
		throw factory.createException(6024);
	}

	/**
	 * HALF_UP rounds ties away from zero: 2.345 at scale 2 gives 2.35 and -2.345 gives -2.35.
	 */
	public BigDecimal getBigDecimal(int scale, ExceptionFactory factory) throws SQLException {
		BigDecimal d = getBigDecimal(factory);
		return d == null ? null : d.setScale(scale, RoundingMode.HALF_UP);
	}

	/** The value as a decimal of the given scale, as it is bound for a DECIMAL or NUMERIC target. */
	public Object toBindValue(int scale, ExceptionFactory factory) throws SQLException {
		return getBigDecimal(scale, factory);
	}

	/**
	 * A byte[] value is decoded as UTF-8, anything else by toString; a negative maxLength keeps
	 * the whole text.
	 */
	public String getString(int maxLength, ExceptionFactory factory) throws SQLException {
		if (this.isNull)
			return null;
		Object v = value();
		String s = v instanceof byte[] ? new String((byte[]) v, StandardCharsets.UTF_8) : v.toString();
		return (maxLength >= 0 && s.length() > maxLength) ? s.substring(0, maxLength) : s;
	}

	/**
	 * A byte[] value is used directly; any other value is turned to text and encoded by toBytes.
	 * The limit counts bytes, so a multi-byte char can be cut: "é" in UTF-8 with maxLength 1 keeps
	 * one of its two bytes.
	 */
	public byte[] getBytes(int maxLength, CharacterConverter converter, ExceptionFactory factory)
			throws SQLException {
		if (this.isNull)
			return null;
		Object v = value();
		byte[] b = v instanceof byte[] ? (byte[]) v : toBytes(getString(-1, factory), converter, factory);
		if (maxLength >= 0 && b.length > maxLength) {
			byte[] t = new byte[maxLength];
			System.arraycopy(b, 0, t, 0, maxLength);
			b = t;
		}
		return b;
	}

	/**
	 * Strings are parsed by HiveTimestamp.valueOf, and a parse failure becomes error 6024 like any
	 * unsupported type.
	 */
	public HiveTimestamp getTimestamp(int type, ExceptionFactory factory) throws SQLException {
		if (this.isNull)
			return null;
		Object v = value();
		if (v instanceof HiveTimestamp)
			return (HiveTimestamp) v;
		if (v instanceof Timestamp)
			return new HiveTimestamp((Timestamp) v, null);
		if (v instanceof java.util.Date)
			return new HiveTimestamp(new Timestamp(((java.util.Date) v).getTime()), null);
		try {
			if (v instanceof String)
				return HiveTimestamp.valueOf((String) v);
		} catch (IllegalArgumentException e) {
		}
		throw factory.createException(6024);
	}

	public HiveTimestamp getTimestamp(int type, Calendar calendar, ExceptionFactory factory)
			throws SQLException {
		HiveTimestamp t = getTimestamp(type, factory);
		return t == null ? null : HiveTimestamp.adjustToCalendar(t, calendar);
	}

	@SuppressWarnings("deprecation")
	public Date getDate(int type, ExceptionFactory factory) throws SQLException {
		HiveTimestamp t = getTimestamp(type, factory);
		// Keeps the calendar day and drops the time of day; getTime below does the reverse and
		// drops the date and the nanoseconds.
		return t == null ? null : new Date(t.getYear(), t.getMonth(), t.getDate());
	}

	public Date getDate(int type, Calendar calendar, ExceptionFactory factory) throws SQLException {
		return adjustDate(getDate(type, factory), calendar, false);
	}

	@SuppressWarnings("deprecation")
	public Time getTime(int type, ExceptionFactory factory) throws SQLException {
		HiveTimestamp t = getTimestamp(type, factory);
		return t == null ? null : new Time(t.getHours(), t.getMinutes(), t.getSeconds());
	}

	public Time getTime(int type, Calendar calendar, ExceptionFactory factory) throws SQLException {
		return adjustTime(getTime(type, factory), calendar, false);
	}

	/**
	 * No converter is passed, so a text value streams as its UTF-8 bytes.
	 */
	public InputStream getBinaryStream(int maxLength, BaseConnection con, ExceptionFactory factory)
			throws SQLException {
		byte[] b = getBytes(maxLength, null, factory);
		return b == null ? null : new ByteArrayInputStream(b);
	}

	public InputStream getBinaryStream(int maxLength, BaseConnection con, ExceptionFactory factory,
			boolean useTimestampAsText) throws SQLException {
		return getBinaryStream(maxLength, con, factory);
	}

	public Reader getReader(int maxLength, BaseConnection con, ExceptionFactory factory)
			throws SQLException {
		String s = getString(maxLength, factory);
		return s == null ? null : new StringReader(s);
	}

	/**
	 * Both objects hold the whole value, because -1 turns off truncation.
	 */
	public Blob getBlob(BaseConnection con, ExceptionFactory factory) throws SQLException {
		return this.isNull ? null : new BlobImpl(getBytes(-1, null, factory), con, factory);
	}

	public Clob getClob(BaseConnection con, ExceptionFactory factory) throws SQLException {
		return this.isNull ? null : new ClobImpl(getString(-1, factory), con, factory);
	}

	/** The value as the Java class of the value-format code; other codes give getObject(). */
	public Object getObject(int format, int maxLength, BaseConnection con, ExceptionFactory factory)
			throws SQLException {
		if (this.isNull)
			return null;
		// Codes 3, 4 and 5 all give an Integer, and 7 narrows getDouble to a Float; codes such as
		// 14, 15, 18 and 102 fall through to getObject().
		switch (format) {
		case 1:
			return Boolean.valueOf(getBoolean(factory));
		case 2:
			return getBytes(maxLength, null, factory);
		case 3:
		case 4:
		case 5:
			return Integer.valueOf(getInt(factory));
		case 6:
			return Long.valueOf(getLong(factory));
		case 7:
			return Float.valueOf(getFloat(factory));
		case 8:
			return getBigDecimal(factory);
		case 9:
			return Double.valueOf(getDouble(factory));
		case 10:
			return getString(maxLength, factory);
		case 11:
			return getDate(format, factory);
		case 12:
			return getTime(format, factory);
		case 13:
			return getTimestamp(format, factory);
		case 19:
			return getBlob(con, factory);
		case 20:
			return getClob(con, factory);
		default:
			return getObject();
		}
	}

	/** Writes [length or -1][UTF-8 bytes of the text]. */
	public void writeData(BinaryWriter bw) throws SQLException {
		// The length is the byte count, not the char count: "abc" writes 3, "é" writes 2.
		if (this.isNull) {
			bw.writeInt(-1);
			return;
		}
		byte[] b = getStringValue().getBytes(StandardCharsets.UTF_8);
		bw.writeInt(b.length);
		bw.writeBytes(b, 0, b.length);
	}

	public void readData(BinaryReader br) throws SQLException {
		int len = br.readInt();
		if (len == -1) {
			// Null goes through setValue so the subclass decides how it is stored.
			setValue(this.type, null);
			return;
		}
		byte[] b = new byte[len];
		br.readBytes(b, 0, len);
		// The value always comes back as a String under the same format code, whatever its type
		// before writeData.
		setValue(this.type, new String(b, StandardCharsets.UTF_8));
	}

	public BaseData copy() throws SQLException {
		try {
			// Needs an accessible no-argument constructor; otherwise the reflective error is
			// wrapped in an SQLException.
			BaseData d = getClass().newInstance();
			d.populateFromData(this);
			return d;
		} catch (ReflectiveOperationException e) {
			throw new SQLException(e);
		}
	}

	/** The text encoded by the converter, or as UTF-8 when there is none. */
	protected static byte[] toBytes(String s, CharacterConverter converter, ExceptionFactory factory)
			throws SQLException {
		if (!(converter instanceof CharConverter))
			return s.getBytes(StandardCharsets.UTF_8);
		CharConverter c = (CharConverter) converter;
		// The buffer is sized for the worst case and trimmed to the count encode returns: "ab"
		// with up to 3 bytes per char gets 6 bytes, cut to 2 if each char takes one byte.
		byte[] b = new byte[s.length() * c.getMaxBytesPerChar()];
		try {
			return Arrays.copyOf(b, c.encode(s, b, 0));
		} catch (DecodeException e) {
			// An encode failure becomes the same error 6024 as a failed conversion.
			throw factory.createException(6024);
		}
	}

	/** The date moved into (toLocal) or out of the calendar's time zone. */
	protected static Date adjustDate(Date d, Calendar calendar, boolean toLocal) {
		return d == null ? null : new Date(TypeUtil.shift(d.getTime(), calendar, toLocal));
	}

	protected static Time adjustTime(Time t, Calendar calendar, boolean toLocal) {
		return TypeUtil.adjust(t, calendar, toLocal);
	}

	/** Reads big-endian 4-byte integers from data[offset, offset+length) into out. */
	protected static void decodeValues(int offset, int length, int[] out, byte[] data) {
		// Stops at out.length or when fewer than 4 bytes remain, so unfilled entries keep their
		// old values; bytes 00 00 01 02 give 258.
		for (int i = 0; i < out.length && 4 * i + 4 <= length; i++) {
			int p = offset + 4 * i;
			out[i] = (data[p] & 0xff) << 24 | (data[p + 1] & 0xff) << 16 | (data[p + 2] & 0xff) << 8
					| (data[p + 3] & 0xff);
		}
	}

	/**
	 * A binary-encoded timestamp: three integers, the day number (1 = 1 January of year 1, in the
	 * proleptic Gregorian calendar), the second of the day and the nanoseconds.
	 */
	protected static HiveTimestamp toTimestamp(byte[] data) {
		int[] v = new int[3];
		decodeValues(0, data.length, v, data);
		GregorianCalendar g = new GregorianCalendar();
		// Moving the Gregorian change to the earliest date makes the calendar purely Gregorian, so
		// days before 1582 count the same way.
		g.setGregorianChange(new java.util.Date(Long.MIN_VALUE));
		g.clear();
		// The lenient calendar rolls the day over the months: day 1 is 1 January of year 1 and day
		// 32 is 1 February.
		g.set(1, 0, v[0]);
		// The second of the day splits into hours, minutes and seconds: 3725 gives 1, 2 and 5.
		return new HiveTimestamp(g.get(Calendar.YEAR), g.get(Calendar.MONTH),
				g.get(Calendar.DAY_OF_MONTH), v[1] / 3600, v[1] / 60 % 60, v[1] % 60, v[2], null);
	}

	protected static HiveTimestamp toTimestamp(Calendar calendar, byte[] data) {
		return HiveTimestamp.adjustToCalendar(toTimestamp(data), calendar);
	}

	@SuppressWarnings("deprecation")
	protected static Date toDate(Calendar calendar, byte[] data) {
		HiveTimestamp t = toTimestamp(data);
		// Same day and time split as getDate and getTime, but taken from the binary encoding.
		return adjustDate(new Date(t.getYear(), t.getMonth(), t.getDate()), calendar, false);
	}

	@SuppressWarnings("deprecation")
	protected static Time toTime(Calendar calendar, byte[] data) {
		HiveTimestamp t = toTimestamp(data);
		return adjustTime(new Time(t.getHours(), t.getMinutes(), t.getSeconds()), calendar, false);
	}
}
