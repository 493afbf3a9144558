package gartetec.jdbc.hivebase;

/**
 * The context of a DatabaseMetaData call, handed to the driver's metadata hooks.
 */
public class ConnectionContext {
}
