package gartetec.jdbc.hivebase;

/**
 * One {d '...'}, {t '...'} or {ts '...'} escape, with the text between the quotes.
 */
public class EscapeLiteral {

	/**
	 * Kept apart from EscapeTranslator's kind codes, since both sets go to getConversionMode.
	 */
	public static final int DATE = 0x2001;
	public static final int TIME = 0x2002;
	public static final int TIMESTAMP = 0x2004;

	private final int type;
	private final String value;

	public EscapeLiteral(int type, String value) {
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	/**
	 * All three getters return the same text; getType says which applies.
	 */
	public String getDateValue() {
		return value;
	}

	public String getTimeValue() {
		return value;
	}

	public String getTimestampValue() {
		return value;
	}
}
