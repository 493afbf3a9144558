package gartetec.jdbc.hivebase;

/**
 * The description of a statement's result (its column list).
 */
public interface ResultHandle {
}
