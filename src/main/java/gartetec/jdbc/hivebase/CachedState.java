package gartetec.jdbc.hivebase;

/**
 * The saved state of a row source.
 */
public interface CachedState {
}
