package gartetec.jdbc.hivebase;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Maps SQL types and Java values to value-format codes (listed at BaseDataFactory), and moves times
 * between a Calendar's time zone and the local one.
 */
public final class TypeUtil {

	/**
	 * shift copies these fields one by one. ERA keeps BC years apart, and MILLISECOND keeps
	 * sub-second precision.
	 */
	private static final int[] FIELDS = { Calendar.ERA, Calendar.YEAR, Calendar.MONTH,
			Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND,
			Calendar.MILLISECOND };

	/** The Java classes of value-format codes 1 to 13. */
	static final List<Class<?>> CLASSES = Arrays.asList(Boolean.class, byte[].class, Byte.class,
			Short.class, Integer.class, Long.class, Float.class, BigDecimal.class, Double.class,
			String.class, java.sql.Date.class, Time.class, Timestamp.class);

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

	/** The value-format code of a Java value; 0 when the driver cannot bind it. */
	public static int typeOf(Object x) {
		// The first match wins, and list index i is code i + 1. For example, an Integer matches at
		// index 4 and gets code 5. A null matches nothing.
		for (int i = 0; i < CLASSES.size(); i++)
			if (CLASSES.get(i).isInstance(x))
				return i + 1;
		// BigInteger shares the DECIMAL code 8. A null and any unlisted class give 0.
		return x instanceof BigInteger ? 8 : x instanceof Blob ? 19 : x instanceof Clob ? 20 : 0;
	}

	/** As typeOf(x); a null takes the format of the target SQL type. */
	public static int typeOf(Object x, int targetSqlType) {
		// A null has no class of its own, so its format comes from the SQL type.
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
		// Clones leave the caller's calendar unchanged. For example, with the calendar in UTC+2,
		// toLocal, and a local zone of UTC, the calendar shows 10:00 at time, the result shows
		// 10:00 local, and the result is two hours later.
		Calendar from = toLocal ? (Calendar) calendar.clone() : Calendar.getInstance();
		Calendar to = toLocal ? Calendar.getInstance() : (Calendar) calendar.clone();
		from.setTimeInMillis(time);
		// clear discards the current moment, so fields that are not copied, such as the zone
		// offsets, are worked out again from the copied ones.
		to.clear();
		for (int f : FIELDS)
			to.set(f, from.get(f));
		return to.getTimeInMillis();
	}
}
