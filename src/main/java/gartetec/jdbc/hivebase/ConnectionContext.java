package gartetec.jdbc.hivebase;

/**
 * The connection a DatabaseMetaData call is made on, handed to the driver's metadata hooks.
 */
public class ConnectionContext {

	public final ConnectionHolder connection;

	public ConnectionContext(ConnectionHolder connection) {
		this.connection = connection;
	}
}
