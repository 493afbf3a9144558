package gartetec.jdbc.extensions;

import java.sql.SQLException;

/**
 * Bulk load of rows into the database through a connection.
 */
public interface DDBulkLoad {

	/** Loads the rows and returns how many were loaded. */
	long load() throws SQLException;
}
