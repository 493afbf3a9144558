package gartetec.jdbc.hivebase;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Turns driver error codes, with their arguments, into SQLExceptions whose text comes from the
 * message catalogue. The caller throws the result.
 */
public class ExceptionFactory {

	protected BaseLocalMessages messages;

	public ExceptionFactory(BaseLocalMessages messages) {
		this.messages = messages;
	}

	public SQLException createException(int code) {
		// The code also serves as the vendor code.
		return createException(code, null, null, code);
	}

	public SQLException createException(int code, String sqlState) {
		return createException(code, null, sqlState, code);
	}

	public SQLException createException(int code, String[] args) {
		return createException(code, args, null, code);
	}

	public SQLException createException(int code, String[] args, String sqlState) {
		return createException(code, args, sqlState, code);
	}

	/** A null state takes the code's own; states of class 0A give SQLFeatureNotSupportedException. */
	public SQLException createException(int code, String[] args, String sqlState, int vendorCode) {
		// An explicit sqlState replaces the catalogue's state for the code; the message still
		// comes from the code.
		String state = sqlState != null ? sqlState : messages.getState(code);
		String text = messages.getMessage(code, args);
		// SQL state class 0A means feature not supported, so callers can catch
		// SQLFeatureNotSupportedException.
		if (state.startsWith("0A"))
			return new SQLFeatureNotSupportedException(text, state, vendorCode);
		return new SQLException(text, state, vendorCode);
	}

	public SQLException createException(Exception e) {
		return createException(e, null);
	}

	/** An SQLException is passed on as it is; any other exception is wrapped, by default as 08S01. */
	public SQLException createException(Exception e, String sqlState) {
		if (e instanceof SQLException)
			return (SQLException) e;
		String text = e.getMessage() != null ? e.getMessage() : e.toString();
		// The wrapped exception is kept as the cause; 08S01 is the standard state for a
		// communication link failure.
		return new SQLException(text, sqlState != null ? sqlState : "08S01", e);
	}
}
