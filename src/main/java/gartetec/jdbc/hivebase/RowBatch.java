package gartetec.jdbc.hivebase;

/**
 * One row of bound parameters of a prepared statement.
 */
public interface RowBatch {

	/** The binding at the 1-based index; kind 1 is an input parameter, 2 an output one. */
	BindParameter getParameter(int index, int kind);
}
