package gartetec.jdbc.hivebase;

/**
 * The transport of a connection as handed to its network channels; the channels build their own
 * encoders, so no member is needed.
 */
public interface TransportFactory {
}
