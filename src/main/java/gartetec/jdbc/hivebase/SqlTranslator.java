package gartetec.jdbc.hivebase;

import java.sql.SQLException;

/**
 * The connection's translator of JDBC escapes in SQL text.
 */
public abstract class SqlTranslator {

	/** Set by the connection right after it creates the translator. */
	public ExceptionFactory exceptions;

	/**
	 * The connection sets exceptions only after construction, so an implementation can use it here
	 * but not in a constructor.
	 */
	public abstract String translate(String sql) throws SQLException;
}
