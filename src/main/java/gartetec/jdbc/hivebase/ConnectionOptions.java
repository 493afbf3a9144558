package gartetec.jdbc.hivebase;

/**
 * The numeric options of a connection, kept apart from its property strings.
 */
public class ConnectionOptions {

	/** The socket timeout the connection configures, in milliseconds; 0 is none. */
	public int socketTimeout;
}
