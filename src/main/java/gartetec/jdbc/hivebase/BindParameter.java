/*
 * Holds one statement parameter: its declared SQL type, scale and type name, plus a BaseData value
 * built by the connection's data factory. Each typed setter boxes the Java value and hands it to
 * setValue with its own fixed format code, replacing any earlier value. The getters forward to the
 * stored BaseData and pass on the caller's ExceptionFactory, so conversion errors come from that
 * factory. The date and time getters also pass the bound sqlType. The value stays absent until a
 * setter runs, and the getters need it present.
 */
package gartetec.jdbc.hivebase;

import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import gartetec.hiveutil.CharConverter;
import gartetec.hiveutil.CharacterConverter;

/**
 * One bound parameter: its SQL type, scale and type name, and its value (a BaseData made by the
 * connection's data factory). A binding without a value is not ready; it reads as null.
 */
public class BindParameter {

	/**
	 * The java.sql.Types code of the binding; the date, time and timestamp getters hand it to the
	 * value.
	 */
	public int sqlType;

	public int scale;

	public String typeName;

	private final BaseConnection connection;

	private BaseData value;

	public BindParameter(int sqlType, int scale, BaseConnection connection) {
		this.sqlType = sqlType;
		this.scale = scale;
		this.connection = connection;
	}

	/**
	 * The copy shares the same BaseData instance rather than a duplicate, so both bindings read
	 * one value until either is given a new one through a setter.
	 */
	BindParameter copy() {
		BindParameter p = new BindParameter(this.sqlType, this.scale, this.connection);
		p.typeName = this.typeName;
		p.value = this.value;
		return p;
	}

	public boolean isNull() {
		// True both when nothing has been bound yet and when the bound value itself reports null.
		return this.value == null || this.value.isNull();
	}

	/** Whether the binding has a value (for an output parameter: whether it has arrived). */
	public boolean isReady() {
		return this.value != null;
	}

	public BaseData getValue() {
		return this.value;
	}

	public void setValue(int formatCode, Object x) throws SQLException {
		// Every typed setter funnels here, for example setInt with format code 5. The factory
		// builds the value from that code, the default value format and the boxed object, and the
		// result replaces the old value outright.
		this.value = this.connection.dataFactory.create(formatCode, ValueFormats.DEFAULT, x);
	}

	public void setBoolean(boolean x) throws SQLException {
		setValue(1, Boolean.valueOf(x));
	}

	public void setByte(byte x) throws SQLException {
		setValue(3, Byte.valueOf(x));
	}

	public void setShort(short x) throws SQLException {
		setValue(4, Short.valueOf(x));
	}

	public void setInt(int x) throws SQLException {
		setValue(5, Integer.valueOf(x));
	}

	public void setLong(long x) throws SQLException {
		setValue(6, Long.valueOf(x));
	}

	public void setFloat(float x) throws SQLException {
		setValue(7, Float.valueOf(x));
	}

	public void setDouble(double x) throws SQLException {
		setValue(9, Double.valueOf(x));
	}

	/** The converter that encodes text in the connection's character set. */
	public CharacterConverter resolveCharset(Charset charset) {
		// An empty anonymous subclass of CharConverter for the given charset; each call builds a
		// new converter.
		return new CharConverter(charset) {
		};
	}

	public Array toArray(int sqlType, HiveCallableStatement statement) throws SQLException {
		// Succeeds only when the stored value's object is already a java.sql.Array; anything else
		// raises the statement's error 6024. The sqlType argument is not consulted.
		Object o = this.value.getObject();
		if (o instanceof Array)
			return (Array) o;
		throw statement.errors.createException(6024);
	}

	public boolean getBoolean(ExceptionFactory factory) throws SQLException {
		// This and every getter below dereference the stored value, so they are to be called only
		// once isReady() is true.
		return this.value.getBoolean(factory);
	}

	public byte getByte(ExceptionFactory factory) throws SQLException {
		return this.value.getByte(factory);
	}

	public short getShort(ExceptionFactory factory) throws SQLException {
		return this.value.getShort(factory);
	}

	public int getInt(ExceptionFactory factory) throws SQLException {
		return this.value.getInt(factory);
	}

	public long getLong(ExceptionFactory factory) throws SQLException {
		return this.value.getLong(factory);
	}

	public float getFloat(ExceptionFactory factory) throws SQLException {
		return this.value.getFloat(factory);
	}

	public double getDouble(ExceptionFactory factory) throws SQLException {
		return this.value.getDouble(factory);
	}

	public BigDecimal getBigDecimal(ExceptionFactory factory) throws SQLException {
		return this.value.getBigDecimal(factory);
	}

	public BigDecimal getBigDecimal(int scale, ExceptionFactory factory) throws SQLException {
		return this.value.getBigDecimal(scale, factory);
	}

	public String getString(int maxLength, ExceptionFactory factory) throws SQLException {
		return this.value.getString(maxLength, factory);
	}

	public byte[] getBytes(int maxLength, CharacterConverter converter, ExceptionFactory factory)
			throws SQLException {
		return this.value.getBytes(maxLength, converter, factory);
	}

	public Date getDate(ExceptionFactory factory) throws SQLException {
		// The bound sqlType goes along so that the value is read against the parameter's declared
		// type.
		return this.value.getDate(this.sqlType, factory);
	}

	public Date getDate(Calendar calendar, ExceptionFactory factory) throws SQLException {
		// The Calendar overloads pass the caller's calendar through as well, next to the bound
		// type.
		return this.value.getDate(this.sqlType, calendar, factory);
	}

	public Time getTime(ExceptionFactory factory) throws SQLException {
		return this.value.getTime(this.sqlType, factory);
	}

	public Time getTime(Calendar calendar, ExceptionFactory factory) throws SQLException {
		return this.value.getTime(this.sqlType, calendar, factory);
	}

	public Timestamp getTimestamp(ExceptionFactory factory) throws SQLException {
		return this.value.getTimestamp(this.sqlType, factory);
	}

	public Timestamp getTimestamp(Calendar calendar, ExceptionFactory factory) throws SQLException {
		return this.value.getTimestamp(this.sqlType, calendar, factory);
	}

	public Reader getReader(int maxLength, BaseConnection con, ExceptionFactory factory)
			throws SQLException {
		return this.value.getReader(maxLength, con, factory);
	}

	public Blob getBlob(BaseConnection con, ExceptionFactory factory) throws SQLException {
		return this.value.getBlob(con, factory);
	}

	public Clob getClob(BaseConnection con, ExceptionFactory factory) throws SQLException {
		return this.value.getClob(con, factory);
	}

	public Object getObject(int formatCode, int maxLength, BaseConnection con, ExceptionFactory factory)
			throws SQLException {
		// formatCode selects the Java form of the result; maxLength and the connection are passed
		// to the value unchanged.
		return this.value.getObject(formatCode, maxLength, con, factory);
	}
}
