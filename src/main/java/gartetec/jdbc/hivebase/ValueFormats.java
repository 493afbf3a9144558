package gartetec.jdbc.hivebase;

/**
 * The conventions a data value is created under by BaseDataFactory; DEFAULT is the driver's own.
 */
public final class ValueFormats {

	public static final ValueFormats DEFAULT = new ValueFormats();

	/**
	 * The constructor is private, so DEFAULT is the only instance and can be compared with ==.
	 */
	private ValueFormats() {
	}
}
