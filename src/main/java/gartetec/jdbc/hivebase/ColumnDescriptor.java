package gartetec.jdbc.hivebase;

/**
 * Describes one column of a result.
 */
public interface ColumnDescriptor {
}
