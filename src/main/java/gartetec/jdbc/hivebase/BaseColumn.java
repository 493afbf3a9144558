package gartetec.jdbc.hivebase;

/**
 * A typed column value made by the connection for one type code: it keeps the connection and the
 * type code, which getLength() returns to the readers.
 */
public abstract class BaseColumn extends DataValue {

	protected BaseConnection connection;

	/** The type code (150-168) of this value. */
	protected int length;

	protected BaseColumn(BaseConnection connection, int typeCode) {
		this.connection = connection;
		this.length = typeCode;
	}

	public int getLength() {
		return this.length;
	}
}
