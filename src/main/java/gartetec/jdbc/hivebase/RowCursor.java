package gartetec.jdbc.hivebase;

/**
 * A cursor over rows a row source has cached.
 */
public interface RowCursor {
}
