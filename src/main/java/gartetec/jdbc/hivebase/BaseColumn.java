package gartetec.jdbc.hivebase;

/**
 * A typed column value made by the connection for one type code: it keeps the connection and the
 * type code, which getTypeCode() returns to the readers.
 */
public abstract class BaseColumn extends DataValue {

	protected BaseConnection connection;

	/** The type code (150-168) of this value. */
	protected int typeCode;

	protected BaseColumn(BaseConnection connection, int typeCode) {
		this.connection = connection;
		// Both fields are fixed here; getTypeCode returns typeCode unchanged.
		this.typeCode = typeCode;
	}

	public int getTypeCode() {
		return this.typeCode;
	}
}
