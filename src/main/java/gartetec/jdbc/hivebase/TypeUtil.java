package gartetec.jdbc.hivebase;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * Maps SQL types and Java values to value-format codes (listed at BaseDataFactory), and moves times
 * between a Calendar's time zone and the local one.
 */
public final class TypeUtil {

	private static final int[] FIELDS = { Calendar.ERA, Calendar.YEAR, Calendar.MONTH,
			Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND,
			Calendar.MILLISECOND };

	/** The value-format code of the Java class a value of the SQL type is read as; 0 if none. */
	public static int classFor(int sqlType) {
		switch (sqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return 1;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			return 2;
		case Types.TINYINT:
			return 3;
		case Types.SMALLINT:
			return 4;
		case Types.INTEGER:
			return 5;
		case Types.BIGINT:
			return 6;
		case Types.REAL:
			return 7;
		case Types.DECIMAL:
		case Types.NUMERIC:
			return 8;
		case Types.FLOAT:
		case Types.DOUBLE:
			return 9;
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
			return 10;
		case Types.DATE:
			return 11;
		case Types.TIME:
			return 12;
		case Types.TIMESTAMP:
			return 13;
		case Types.SQLXML:
			return 18;
		case Types.BLOB:
			return 19;
		case Types.CLOB:
		case Types.NCLOB:
			return 20;
		default:
			return 0;
		}
	}

	/** The SQL type a value of the format is bound as when no type is given. */
	public static int sqlTypeFor(int format) {
		switch (format) {
		case 1:
			return Types.BOOLEAN;
		case 2:
			return Types.VARBINARY;
		case 3:
			return Types.TINYINT;
		case 4:
			return Types.SMALLINT;
		case 5:
			return Types.INTEGER;
		case 6:
			return Types.BIGINT;
		case 7:
			return Types.REAL;
		case 8:
			return Types.DECIMAL;
		case 9:
			return Types.DOUBLE;
		case 11:
			return Types.DATE;
		case 12:
			return Types.TIME;
		case 13:
			return Types.TIMESTAMP;
		case 14:
			return Types.LONGVARBINARY;
		case 15:
		case 18:
			return Types.LONGVARCHAR;
		case 19:
			return Types.BLOB;
		case 20:
			return Types.CLOB;
		default:
			return Types.VARCHAR;
		}
	}

	/** The value-format code of a Java value; 0 when the driver cannot bind it. */
	public static int typeOf(Object x) {
		if (x instanceof Boolean)
			return 1;
		if (x instanceof byte[])
			return 2;
		if (x instanceof Byte)
			return 3;
		if (x instanceof Short)
			return 4;
		if (x instanceof Integer)
			return 5;
		if (x instanceof Long)
			return 6;
		if (x instanceof Float)
			return 7;
		if (x instanceof BigDecimal || x instanceof BigInteger)
			return 8;
		if (x instanceof Double)
			return 9;
		if (x instanceof String)
			return 10;
		if (x instanceof java.sql.Date)
			return 11;
		if (x instanceof Time)
			return 12;
		if (x instanceof Timestamp)
			return 13;
		if (x instanceof Blob)
			return 19;
		if (x instanceof Clob)
			return 20;
		return 0;
	}

	/** As typeOf(x); a null takes the format of the target SQL type. */
	public static int typeOf(Object x, int targetSqlType) {
		return x == null ? classFor(targetSqlType) : typeOf(x);
	}

	/** The Time moved into (toLocal) or out of the calendar's time zone; see shift. */
	public static Time adjust(Time x, Calendar calendar, boolean toLocal) {
		return x == null ? null : new Time(shift(x.getTime(), calendar, toLocal));
	}

	/**
	 * toLocal: the instant at which the local clock shows what the calendar's clock shows at time;
	 * otherwise the reverse. A null calendar leaves the time as it is.
	 */
	static long shift(long time, Calendar calendar, boolean toLocal) {
		if (calendar == null)
			return time;
		Calendar from = toLocal ? (Calendar) calendar.clone() : Calendar.getInstance();
		Calendar to = toLocal ? Calendar.getInstance() : (Calendar) calendar.clone();
		from.setTimeInMillis(time);
		to.clear();
		for (int f : FIELDS)
			to.set(f, from.get(f));
		return to.getTimeInMillis();
	}
}
