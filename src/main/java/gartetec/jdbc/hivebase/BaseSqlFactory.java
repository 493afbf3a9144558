package gartetec.jdbc.hivebase;

import java.sql.SQLException;

/**
 * The driver's strategy behind bulk load, bound to one connection.
 */
public abstract class BaseSqlFactory {

	/**
	 * The connection this factory is bound to; subclasses do their loading through it.
	 */
	protected BaseConnection baseConnection;

	public BaseSqlFactory(BaseConnection baseConnection) {
		this.baseConnection = baseConnection;
	}

	/** Loads the rows and returns how many were loaded. */
	protected abstract long executeBulkLoad() throws SQLException;

	/** Holds nothing to release at this level. */
	public void close() {
	}
}
