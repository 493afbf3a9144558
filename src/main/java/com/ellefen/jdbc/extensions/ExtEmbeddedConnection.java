package com.ellefen.jdbc.extensions;

import java.sql.SQLException;

/**
 * A connection that an application unlocks with a key.
 */
public interface ExtEmbeddedConnection {

	/**
	 * The result reports whether unlocking with key succeeded; errors arrive as SQLException.
	 */
	boolean unlock(String key) throws SQLException;
}
