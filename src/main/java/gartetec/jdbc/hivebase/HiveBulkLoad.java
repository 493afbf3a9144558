package gartetec.jdbc.hivebase;

import java.sql.SQLException;

import gartetec.jdbc.extensions.DDBulkLoad;

/**
 * The bulk-load facade of a connection; the work is done by the connection's SQL factory.
 */
public class HiveBulkLoad implements DDBulkLoad {

	private final BaseConnection connection;

	public HiveBulkLoad(BaseConnection connection) {
		this.connection = connection;
	}

	public long load() throws SQLException {
		BaseSqlFactory factory = connection.session.createSqlFactory();
		try {
			return factory.executeBulkLoad();
		}
		finally {
			// The factory is closed even when the load throws; each call makes its own.
			factory.close();
		}
	}
}
