/*
 * Produces the rows of a getColumns() metadata call one column at a time. It walks the chosen
 * schemas, then the tables in each schema, then the columns that describing a table returns.
 * fetchNext picks the schemas once and switches the connection's schema as it goes. It fills the
 * name, type and remark lists through fetchRows and serves matching columns from those lists.
 * getValue maps each result column index to a value derived from the current column's type string
 * and its TypeInfoRecord. The three cells are reused, so each returned value is overwritten by the
 * next getValue call.
 */
package gartetec.jdbc.hive;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import gartetec.jdbc.hivebase.DataValue;
import gartetec.jdbc.hivebase.IntegerValue;
import gartetec.jdbc.hivebase.MetadataArgs;
import gartetec.jdbc.hivebase.ShortValue;
import gartetec.jdbc.hivebase.StringValue;
import gartetec.jdbc.hivebase.TypeInfoRecord;

/**
 * Implements the meta results containing the column results
 *
 */
public class GetColumnsResultSet extends HiveMetaResultSet {

	private static String footprint = "$Revision: #3 $";

	/**
	 * Stays true until the first fetch that gets past the empty-schema check; it then turns false
	 * so the schema list is built only once.
	 */
	boolean firstSchema;
	StringValue stringCell;
	IntegerValue intCell;
	ShortValue shortCell;
	/**
	 * Created on the first fetch and closed in close().
	 */
	Statement statement;
	HiveImplConnection hiveConnection;
	/** the arguments for the getColumns() call */
	MetadataArgs args;

	ArrayList<String> schemas = new ArrayList<String>();
	/**
	 * Number of entries in schemas; schemaIndex is the next one to scan.
	 */
	int schemaCount;
	int schemaIndex;

	ArrayList<String> tableNames = new ArrayList<String>();
	int tableCount;
	int tableIndex;

	ArrayList<String> columnNames = new ArrayList<String>();
	/**
	 * Rows returned by the last fetchRows for currentTable; columnIndex is one past the column
	 * being served, so the current row is list entry columnIndex - 1.
	 */
	int columnCount;
	int columnIndex;
	ArrayList<String> columnTypes = new ArrayList<String>();
	ArrayList<String> remarks = new ArrayList<String>();

	/**
	 * Connection schema at the first fetch, restored when the schemas run out or the result
	 * closes.
	 */
	String lastSchema;

	/**
	 * null means the next schema must be chosen from schemas before any table is read.
	 */
	String currentSchema;
	String currentTable;
	TypeInfoRecord currentColumn;

	/**
	 * Only records the arguments and builds the reusable cells; no query runs until the first
	 * fetchNext.
	 */
	GetColumnsResultSet(HiveStatement statement, MetadataArgs args) {
		super(statement);
		hiveConnection = (HiveImplConnection) statement.connection;
		this.args = args;
		firstSchema = true;
		schemaCount = 0;
		tableCount = 0;
		stringCell = new StringValue();
		intCell = new IntegerValue(statement.connection.baseConnection);
		shortCell = new ShortValue(statement.connection.baseConnection);
		type = 1;
	}

	/** Returns the value of the given getColumns() column for the current row */
	@Override
	public DataValue getValue(int columnIndex, int columnType) throws SQLException
	{
		// The parameter columnIndex is the result column asked for, while this.columnIndex is the
		// position in the per-table lists, stored one ahead by fetchNext.
		final int i = this.columnIndex - 1;
		switch (columnIndex)
		{
		case 2:
			stringCell.setString(currentSchema);
			return stringCell;
		case 3:
			stringCell.setString(currentTable);
			return stringCell;
		case 4:
			stringCell.setString(columnNames.get(i));
			return stringCell;
		case 5:
		// Columns 5 and 14 both report the type info's dataType.
		case 14:
			intCell.setInt(currentColumn.dataType.shortValue());
			return intCell;
		case 6:
		{
			String name = columnTypes.get(i);
			// Length qualifiers are dropped, so "varchar(20)" reports "varchar" and "char(10)"
			// reports "char"; other type strings, such as "decimal(10,2)", pass through unchanged.
			if (name.startsWith("varchar"))
			{
				name = "varchar";
			}
			if (name.startsWith("char"))
			{
				name = "char";
			}
			stringCell.setString(name);
			return stringCell;
		}
		case 7:
		{
			String name = columnTypes.get(i);
			if (name.startsWith("varchar") || name.startsWith("char") || name.startsWith("decimal("))
			{
				final int left = name.indexOf('(');
				final int right = name.indexOf(')');
				// The length is read from the parentheses, for example "char(10)" gives 10 and
				// "decimal(10,2)" its precision 10; a type with no parentheses fails here.
				final int size = Integer.parseInt(name.substring(left + 1, right).split(",")[0].trim());
				intCell.setInt(size);
			}
			else
			{
				// Types without a length in their name take the precision from the type info
				// record.
				intCell.setInt(currentColumn.precision.intValue());
			}
			return intCell;
		}
		case 8:
		{
			String name = columnTypes.get(i);
			// follow Hive mapping
			if ("string".equals(name) || "binary".equals(name)
					|| name.startsWith("varchar"))
			{
				// Unbounded types report Integer.MAX_VALUE; types not listed report null.
				int code = Integer.MAX_VALUE;
				intCell.setInt(code);
			}
			else if ("int".equals(name) || "float".equals(name))
			{
				// Fixed-width types are matched by exact name, so a qualified name such as
				// "decimal(10,2)" matches none of them and falls to null.
				intCell.setInt(4);
			}
			else if ("bigint".equals(name) || "double".equals(name)) {
				intCell.setInt(8);
			} else if ("boolean".equals(name) || "tinyint".equals(name)) {
				intCell.setInt(1);
			} else if ("smallint".equals(name)) {
				intCell.setInt(2);
			} else if ("timestamp".equals(name)) {
				intCell.setInt(16);
			} else if (name.startsWith("char"))
			{
				// A char type reports 255 whatever its declared length, so "char(10)" gives 255
				// here while column 7 gives 10.
				int code = 255;
				intCell.setInt(code);
			}
			else
			{
				intCell.setNull();
			}
			return intCell;
		}
		case 9:
		{
			// For "decimal(10,2)" the regex removes everything through the last comma and the
			// closing parenthesis, leaving "2"; other types use maximumScale.
			final String name = columnTypes.get(i);
			// "decimal(p,s)" reports its scale s.
			final Short col = name.startsWith("decimal(") ? Short.valueOf(name.replaceAll(".*,|\\)", "").trim())
					: currentColumn.maximumScale;
			if (null == col)
			{
				shortCell.setNull();
			}
			else
			{
				shortCell.setShort(col.shortValue());
			}
			return shortCell;
		}
		case 10:
		{
			// A null radix in the type info becomes a SQL null.
			final Integer col = currentColumn.numPrecRadix;
			if (null == col)
			{
				intCell.setNull();
			}
			else
			{
				intCell.setInt(col.intValue());
			}
			return intCell;
		}
		case 12:
		{
			// The remark for this column as read by the describe; a null entry becomes a SQL null.
			final String col = remarks.get(i);
			if (null == col)
			{
				stringCell.setNull();
			}
			else
			{
				stringCell.setString(col);
			}
			return stringCell;
		}
		case 11:
			// Column 11 always reports 1.
			intCell.setInt(1);
			return intCell;
		case 15:
		{
			String name = columnTypes.get(i);
			// Only the exact type "timestamp" reports 3; every other type is null.
			if (name.equals("timestamp"))
			{
				intCell.setInt(3);
			}
			else
			{
				intCell.setNull();
			}
			return intCell;
		}
		case 18:
			// Column 18 is always "YES" and column 23 always "NO".
			stringCell.setString("YES");
			return stringCell;
		case 23:
			stringCell.setString("NO");
			return stringCell;
		case 16:
			// Only a precision of Integer.MAX_VALUE is reported; any other precision gives null.
			if (Integer.MAX_VALUE == currentColumn.precision.intValue())
			{
				intCell.setInt(Integer.MAX_VALUE);
			}
			else
			{
				intCell.setNull();
			}
			return intCell;
		case 17:
			// Counts positions in the full describe list, skipped columns included, so the first
			// column of a table reports 1 even when earlier ones failed the pattern.
			intCell.setInt(this.columnIndex);
			return intCell;

		default:
			// Any column not handled above, including 1 and 13, is null.
			stringCell.setNull();
			return stringCell;
		}
	}

	@SuppressWarnings("unused")
	@Override
	public boolean fetchNext(int direction) throws SQLException {
		if (finished) {
			return false;
		}
		// An empty catalog string is stored as null in the arguments.
		if ("".equals((String) args.get(1))) {
			args.setNull(1);
		}
		// Remaining columns of the current table are served from the lists filled by the last
		// fetchRows, skipping those the column name pattern does not match.
		while (columnIndex < columnCount && !matchesLikePattern(columnNames.get(columnIndex),
				(String) args.get(4), args.isPattern(4))) {
			++columnIndex;
		}
		// columnIndex is advanced past the served column, so the next call resumes after it.
		if (columnIndex < columnCount) {
			currentColumn = hiveConnection.metaDataHelper
					.findTypeInfo((columnTypes.get(columnIndex)));
			++columnIndex;
			return true;
		}

		// The current table's columns are used up, so the counters reset before the next table is
		// loaded.
		columnIndex = 0;
		columnCount = 0;
		if (firstSchema) {
			String sc = (String) args.get(2);
			// An empty schema name, unlike null, matches nothing and ends the result at once.
			if ((null != sc) && (0 == sc.length())) {
				return false;
			}
			statement = hiveConnection.baseConnection.createStatement();
			firstSchema = false;
			lastSchema = hiveConnection.currentSchema;
			// With useCurrentSchema, a null or "%" schema limits the scan to the connection's
			// current schema.
			if (hiveConnection.useCurrentSchema && ((null==sc) || sc.equals("%"))) {
				schemas.add(hiveConnection.getCurrentSchema());
				schemaCount = 1;
			} else if ((null == sc)
					|| (sc.contains("%"))
					|| (sc.contains("_"))) {
				// A null or wildcard name lists every schema and keeps the matches; isPattern(2)
				// picks wildcard matching over a case-insensitive exact compare.
				schemaCount = fetchMatchingNames("schemas", schemas, sc,
						args.isPattern(2));
			} else {
				// A plain name is used as given; if it cannot be switched to, it is skipped below.
				schemas.add(sc);
				schemaCount = 1;
			}
			schemaIndex = 0;
		}

		// Each pass chooses the next schema, loads the next table, or drops to the next schema
		// when tables run out; it leaves only with a table that returned rows, or with false.
		while (true) {
			if (null == currentSchema) {
				if (schemaIndex >= schemaCount) {
					if (!lastSchema.equals(hiveConnection.currentSchema)) {
						setSchema(lastSchema);
					}
					return false;
				} else {
					String tableName = (String) args.get(3);
					boolean doTable = args.isPattern(3);
					tableNames.clear();
					currentSchema = schemas.get(schemaIndex++);
					// Switching schema is skipped when it is already current; a schema that cannot be
					// switched to is skipped.
					if (currentSchema.equals(hiveConnection.currentSchema)
							|| setSchema(currentSchema)) {
						// A null or wildcard table name lists the schema's tables and keeps those
						// that match.
						if ((null == tableName) || (tableName.contains("%"))
								|| (tableName.contains("_"))) {
							tableCount = fetchMatchingNames("tables", tableNames,
									tableName, doTable);
						} else {
							// A plain table name is described directly; if it is missing, the
							// describe returns the "does not exist" row handled below.
							tableNames.add(tableName);
							tableCount = 1;
						}
						tableIndex = 0;
					} else {
						currentSchema = null;
						continue;
					}
				}
			}
			if (tableIndex < tableCount) {
				currentTable = tableNames.get(tableIndex++);
				// fetchRows clears and refills the three lists and returns the size of remarks.
				columnCount = fetchRows(currentTable, columnNames,
						columnTypes, remarks, false);
				// A table with no rows leaves currentSchema set, so the loop tries the next table.
				if (0 < columnCount) {
					String s = columnNames.get(0);
					// A missing table sends the loop straight to the next schema, skipping any
					// remaining tables of this one.
					if (s.startsWith("Table ")
							&& s.endsWith(" does not exist")) {
						currentSchema = null;
						columnCount = 0;
					} else {
						// The first matching column is served by the branch above.
						columnIndex = 0;
						break;
					}
				}
			} else {
				currentSchema = null;
			}
		}
		// The recursive call re-enters the first branch, which serves the first matching column
		// or, if none match, moves on to the next table.
		return fetchNext(direction);
	}

	@SuppressWarnings("unused")
	@Override
	public void close() throws SQLException {
		if (finished) {
			return;
		}
		finished = true;
		// A result closed early still restores the schema active before the call.
		if (null != lastSchema && !lastSchema.equals(hiveConnection.currentSchema)) {
			setSchema(lastSchema);
		}
		if (null != statement) {
			// The statement exists only if a fetch got past the empty-schema check.
			statement.close();
		}
	}
}
