package gartetec.jdbc.hivebase;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A timestamp as the driver binds and reads it: the wall-clock time a Calendar gives, held in the
 * local time zone, so that toString gives the text Hive takes.
 */
public class HiveTimestamp extends Timestamp {

	/**
	 * Takes an already shifted millisecond time. setNanos puts back the fraction below a
	 * millisecond, which super(time) cuts off.
	 */
	private HiveTimestamp(long time, int nanos) {
		super(time);
		setNanos(nanos);
	}

	/** The time of ts as the calendar (or, if null, the local time zone) shows it. */
	public HiveTimestamp(Timestamp ts, Calendar calendar) {
		this(TypeUtil.shift(ts.getTime(), calendar, true), ts.getNanos());
	}

	/** Year and 0-based month as in Calendar; the fields are the wall-clock time kept. */
	@SuppressWarnings("deprecation")
	public HiveTimestamp(int year, int month, int day, int hour, int minute, int second,
			int nanos, Calendar calendar) {
		super(year - 1900, month, day, hour, minute, second, nanos);
	}

	/** Parses "yyyy-mm-dd[ hh:mm:ss[.f...]]" or "hh:mm:ss[.f...]". */
	public static HiveTimestamp valueOf(String text) {
		// A date alone gets midnight and a time alone gets 1970-01-01, e.g. "12:30:00" becomes
		// "1970-01-01 12:30:00".
		String s = text.trim();
		if (s.indexOf(':') < 0)
			s = s + " 00:00:00";
		else if (s.indexOf('-') < 0)
			s = "1970-01-01 " + s;
		return new HiveTimestamp(Timestamp.valueOf(s), null);
	}

	/** Parses text read from the server in the time zone of the connection's calendar. */
	public static HiveTimestamp parse(String text, BaseConnection connection) {
		// The wall-clock text is parsed first, then moved to the instant it has in the connection
		// calendar's zone.
		return adjustToCalendar(valueOf(text), connection.calendar);
	}

	/** The instant at which the calendar's clock shows the wall-clock time of ts. */
	public static HiveTimestamp adjustToCalendar(HiveTimestamp ts, Calendar calendar) {
		return new HiveTimestamp(TypeUtil.shift(ts.getTime(), calendar, false), ts.getNanos());
	}
}
