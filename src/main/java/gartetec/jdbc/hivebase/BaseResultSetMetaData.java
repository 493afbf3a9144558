/*
 * Answers JDBC column-metadata queries for one result by looking up the 1-based column in the
 * ColumnList and returning fields of that descriptor. Every per-column method first passes through
 * column(int), so even the methods that return a fixed answer reject an out-of-range index. Facts
 * the descriptors do not carry come back as constants: never auto-increment or currency, always
 * searchable and read-only, and empty table, schema and catalog names. getColumnClassName derives
 * a Java class name from the column's java.sql.Types code.
 */
package gartetec.jdbc.hivebase;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The ResultSetMetaData of a result, read from its column descriptors. The server gives no table,
 * schema or catalog names, so those are empty.
 */
public class BaseResultSetMetaData implements ResultSetMetaData {

	/**
	 * May be null, in which case the result is treated as having no columns.
	 */
	private final ColumnList columns;

	public BaseResultSetMetaData(ColumnList columns) {
		this.columns = columns;
	}

	/**
	 * Valid indexes run from 1 to getColumnCount(); anything else, 0 included, raises SQLState
	 * 07009, and with no columns every index fails. ColumnList.get is itself 1-based, so the index
	 * is passed on unchanged.
	 */
	private ColumnBase column(int column) throws SQLException {
		if (column < 1 || column > getColumnCount())
			throw new SQLException("Invalid column index: " + column, "07009");
		return this.columns.get(column);
	}

	public int getColumnCount() throws SQLException {
		// ColumnList.getCount ignores its argument, so the 0 is only a placeholder.
		return this.columns == null ? 0 : this.columns.getCount(0);
	}

	public boolean isAutoIncrement(int column) throws SQLException {
		// Called only for its index check; the descriptor it returns is discarded, as in the other
		// constant-answer methods.
		column(column);
		return false;
	}

	public boolean isCaseSensitive(int column) throws SQLException {
		return column(column).caseSensitive;
	}

	public boolean isSearchable(int column) throws SQLException {
		column(column);
		return true;
	}

	public boolean isCurrency(int column) throws SQLException {
		column(column);
		return false;
	}

	public int isNullable(int column) throws SQLException {
		return column(column).nullable;
	}

	public boolean isSigned(int column) throws SQLException {
		return column(column).signed;
	}

	public int getColumnDisplaySize(int column) throws SQLException {
		return column(column).columnLength;
	}

	public String getColumnLabel(int column) throws SQLException {
		return column(column).columnLabel;
	}

	public String getColumnName(int column) throws SQLException {
		return column(column).columnName;
	}

	public String getSchemaName(int column) throws SQLException {
		column(column);
		return "";
	}

	public int getPrecision(int column) throws SQLException {
		return column(column).columnPrecision;
	}

	public int getScale(int column) throws SQLException {
		return column(column).columnScale;
	}

	public String getTableName(int column) throws SQLException {
		column(column);
		return "";
	}

	public String getCatalogName(int column) throws SQLException {
		column(column);
		return "";
	}

	public int getColumnType(int column) throws SQLException {
		return column(column).sqlType;
	}

	public String getColumnTypeName(int column) throws SQLException {
		return column(column).dataTypeName;
	}

	public boolean isReadOnly(int column) throws SQLException {
		column(column);
		return true;
	}

	public boolean isWritable(int column) throws SQLException {
		column(column);
		return false;
	}

	public boolean isDefinitelyWritable(int column) throws SQLException {
		column(column);
		return false;
	}

	public String getColumnClassName(int column) throws SQLException {
		// Maps the column's SQL type to a Java class name; for example SMALLINT and TINYINT report
		// java.lang.Integer, and any type not listed, VARCHAR included, falls through to
		// java.lang.String.
		switch (column(column).sqlType) {
		case Types.BOOLEAN:
		case Types.BIT:
			return "java.lang.Boolean";
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return "java.lang.Integer";
		case Types.BIGINT:
			return "java.lang.Long";
		case Types.REAL:
			return "java.lang.Float";
		case Types.FLOAT:
		case Types.DOUBLE:
			return "java.lang.Double";
		case Types.DECIMAL:
		case Types.NUMERIC:
			return "java.math.BigDecimal";
		case Types.DATE:
			return "java.sql.Date";
		case Types.TIME:
			return "java.sql.Time";
		case Types.TIMESTAMP:
			return "java.sql.Timestamp";
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			// "[B" is the JVM name of the byte[] class, as Class.getName reports it.
			return "[B";
		case Types.NULL:
			return "java.lang.Object";
		default:
			return "java.lang.String";
		}
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object itself can be unwrapped, since it wraps no delegate; any other
		// interface raises SQLState HY000.
		if (iface.isInstance(this)) return iface.cast(this);
		throw new SQLException("Not a wrapper for " + iface.getName(), "HY000");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
