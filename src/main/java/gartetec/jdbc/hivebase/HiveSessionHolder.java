package gartetec.jdbc.hivebase;

/**
 * A user-side statement that exposes the internal statement behind it.
 */
public interface HiveSessionHolder {

	/**
	 * Lets driver code reach the StatementHolder from the statement object the user holds.
	 */
	StatementHolder getHandle();
}
