package dratalix.jdbc.common;

import java.sql.SQLException;

/**
 * Signals that a connection is valid but was left locked for a listed caller.
 */
public class ValidUnlockConnectionException extends SQLException {

	private static final long serialVersionUID = 1L;

	/**
	 * message is the whole text; the SQL state stays null and the vendor code stays 0.
	 */
	public ValidUnlockConnectionException(String message) {
		super(message);
	}
}
