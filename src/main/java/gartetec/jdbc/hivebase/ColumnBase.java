package gartetec.jdbc.hivebase;

import java.sql.Types;

/**
 * The metadata of one result column, as ResultSetMetaData reports it. Sizes left at -1 are filled
 * from the SQL type by applySqlType.
 */
public class ColumnBase implements ColumnDescriptor {

	public String columnName;
	public String columnLabel;
	public int nullable = 1;
	public String dataTypeName;
	public boolean caseSensitive;
	/** The display size. */
	public int columnLength = -1;
	public int columnPrecision = -1;
	public int columnScale = -1;
	public int sqlType;
	public boolean signed = true;

	public ColumnBase() {
	}

	/** Sets the SQL type and fills the precision, display size and scale not set yet. */
	public void applySqlType(int sqlType) {
		this.sqlType = sqlType;
		int precision = 0;
		int size = 0;
		switch (sqlType) {
		case Types.BOOLEAN:
		case Types.BIT:
			precision = 1; size = 5; break;
		case Types.TINYINT:
			precision = 3; size = 4; break;
		case Types.SMALLINT:
			precision = 5; size = 6; break;
		case Types.INTEGER:
			precision = 10; size = 11; break;
		case Types.BIGINT:
			precision = 19; size = 20; break;
		case Types.REAL:
			precision = 7; size = 14; break;
		case Types.FLOAT:
		case Types.DOUBLE:
			precision = 15; size = 24; break;
		case Types.DATE:
			precision = 10; size = 10; break;
		case Types.TIMESTAMP:
			precision = 29; size = 29;
			// Timestamps default to scale 9, for nanoseconds. This runs before the final fill,
			// which would otherwise set an unset scale to 0.
			if (this.columnScale < 0) this.columnScale = 9;
			break;
		case Types.DECIMAL:
		case Types.NUMERIC:
			precision = this.columnPrecision < 0 ? 38 : this.columnPrecision;
			// The display size adds room for a sign and a decimal point, so an unset precision
			// gives 38 and a size of 40.
			size = precision + 2; break;
		default:
			precision = size = this.columnPrecision < 0 ? Integer.MAX_VALUE : this.columnPrecision;
			// Types.NULL gets 0 for whatever is still unset; a precision set earlier is kept.
			if (sqlType == Types.NULL) precision = size = 0;
		}
		if (this.columnPrecision < 0) this.columnPrecision = precision;
		if (this.columnLength < 0) this.columnLength = size;
		if (this.columnScale < 0) this.columnScale = 0;
	}
}
