package gartetec.hiveutil;

import gartetec.jdbc.hivebase.BaseLocalMessages;

/**
 * A low-level failure that carries a driver message number; the error factory turns it into an
 * SQLException.
 */
public class DecodeException extends Exception {

	/**
	 * Message only, with no argument and not fatal.
	 */
	public DecodeException(int code) {
		this(code, null, false);
	}

	public DecodeException(int code, boolean fatal) {
		this(code, null, fatal);
	}

	/** fatal is true where the failure loses the connection. */
	public DecodeException(int code, String arg, boolean fatal) {
		super(formatMessage(code, arg));
	}

	/** The text of message code with arg in place of its placeholder. */
	public static String formatMessage(int code, String arg) {
		// A null arg passes null rather than an array holding null.
		return new BaseLocalMessages().getMessage(code, arg == null ? null : new String[] {arg});
	}
}
