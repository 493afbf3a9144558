package gartetec.jdbc.hivebase;

import java.sql.SQLException;

/**
 * A text value of any length, kept in a CharAccumulator; the text types, decimal and date use it.
 */
public class CharStreamColumnValue extends ColumnValue {

	protected CharAccumulator value;

	/** Whether the current value was streamed in from the reader. */
	protected boolean streamed;

	public CharStreamColumnValue(BaseConnection connection, int typeCode) {
		super(connection, typeCode);
	}

	/** Forgets the value streamed for the previous row. */
	protected void resetStream() {
		this.streamed = false;
	}

	@Override
	protected Object raw(ExceptionFactory factory) throws SQLException {
		// Returns a new String of the accumulated text, so value must have been assigned before
		// any read.
		return this.value.toString();
	}
}
