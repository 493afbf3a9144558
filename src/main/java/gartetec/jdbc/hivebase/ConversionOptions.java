package gartetec.jdbc.hivebase;

/**
 * Options for converting a column value to text.
 */
public interface ConversionOptions {
}
