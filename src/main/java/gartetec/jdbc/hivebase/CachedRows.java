package gartetec.jdbc.hivebase;

/**
 * A block of rows saved by a row source to a file.
 */
public interface CachedRows {
}
