package gartetec.jdbc.hivebase;

/**
 * One {call ...} or {?= call ...} procedure escape, as written inside the braces.
 */
public class ProcedureResultSet {

	public final String text;

	public ProcedureResultSet(String text) {
		this.text = text;
	}
}
