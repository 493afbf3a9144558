/*
 * Yields one row for each schema in which a describe of the table pattern returns rows. Each row
 * reports that schema, with the pattern itself as the table name. The constructor copies the
 * catalog, schema and table arguments and then clears the argument list. fetchNext chooses the
 * schemas once, then on each call advances to the next schema, switching the connection to it. It
 * returns true when the describe succeeds. When the schemas run out, it switches back to the
 * schema active before the first fetch.
 */
package gartetec.jdbc.hive;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import gartetec.jdbc.hivebase.DataValue;
import gartetec.jdbc.hivebase.MetadataArgs;
import gartetec.jdbc.hivebase.StringValue;

/**
 * Implements the meta results containing the table name results
 *
 */
public class TableNamesResultSet extends HiveMetaResultSet {

	private static String footprint = "$Revision: #1 $";

	boolean schemaPending;
	StringValue stringCell;
	Statement statement;
	HiveImplConnection hiveConnection;

	ArrayList<String> schemas = new ArrayList<String>();
	int schemaCount;
	int schemaIndex;

	ArrayList<String> tableNames = new ArrayList<String>();

	String originalSchema;
	String currentSchema;
	/**
	 * The table pattern is reported as is in column 3, not a name found by the describe.
	 */
	String currentTablePattern;
	String catalog;
	String schemaPattern;
	String tablePattern;

	TableNamesResultSet(HiveStatement statement, MetadataArgs args) {
		super(statement);
		hiveConnection = (HiveImplConnection) statement.connection;
		catalog = (String) args.get(1);
		schemaPattern = (String) args.get(2);
		tablePattern = (String) args.get(3);
		// The arguments are cleared after copying, so fetches rely only on these fields.
		args.clear();
		schemaPending = true;
		schemaCount = 0;
		stringCell = new StringValue();
		type = 2;
	}

	@Override
	public DataValue getValue(int columnIndex, int columnType)
			throws SQLException
			{
		switch (columnIndex)
		{
		case 3:
			stringCell.setString(currentTablePattern);
			break;
		case 4:
		case 7:
		case 8:
			// Columns 4, 7 and 8 always report "0".
			stringCell.setString("0");
			break;
		case 2:
			stringCell.setString(currentSchema);
			break;
		default:
			stringCell.setNull();
			break;
		}
		return stringCell;
			}

	@SuppressWarnings("unused")
	@Override
	public boolean fetchNext(int direction) throws SQLException {
		if (finished) {
			return false;
		}
		if (schemaPending) {
			currentTablePattern = tablePattern;
			// Hive has no catalogs: a catalog other than null or "" gives no rows.
			if ((null != catalog) && !("".equals(catalog))) {
				return false;
			}
			statement = hiveConnection.baseConnection.createStatement();
			schemaPending = false;
			originalSchema = hiveConnection.currentSchema;
			// With useCurrentSchema and no schema pattern, only the current schema is scanned.
			if (hiveConnection.useCurrentSchema && (schemaPattern==null)) {
				schemas.add(hiveConnection.getCurrentSchema());
				schemaCount = 1;
			} else if (null != schemaPattern) {
				// A schema pattern is used as a literal name and is not matched against wildcards.
				schemas.add(schemaPattern);
				schemaCount = 1;
			} else {
				// A null pattern makes fetchMatchingNames keep every schema name.
				schemaCount = fetchMatchingNames("schemas", schemas, null,
						false);
			}
			schemaIndex = 0;
		}

		for (;;) {
			if (schemaIndex < schemaCount) {
				currentSchema = schemas.get(schemaIndex++);
				if (!currentSchema.equals(hiveConnection.currentSchema)) {
					// A schema that cannot be switched to is skipped.
					if (!setSchema(currentSchema)) {
						currentSchema = null;
						continue;
					}
				}
				// With null types and remarks, fetchRows returns the number of names; zero rows
				// moves on to the next schema.
				if (0 < fetchRows(currentTablePattern, tableNames, null,
						null, false)) {
					String s = tableNames.get(0);
					if (s.startsWith("Table ") && s.endsWith(" does not exist")) {
						// A "does not exist" row means the table is absent from this schema, so
						// the next schema is tried.
						continue;
					} else {
						return true;
					}
				}
			} else {
				break;
			}
		}
		if (originalSchema != hiveConnection.currentSchema) {
			// Switches back through the statement created at the first fetch.
			statement.executeUpdate("use " + originalSchema);
		}
		return false;
	}

	@SuppressWarnings("unused")
	@Override
	public void close() throws SQLException {
		if (finished) {
			return;
		}
		finished = true;
		// A result closed early still restores the schema active before the call.
		if (null != originalSchema && !originalSchema.equals(hiveConnection.currentSchema)) {
			// Switches back to the saved schema only if a fetch had saved one and the connection
			// has since moved.
			setSchema(originalSchema);
		}
		if (null != statement) {
			statement.close();
		}
	}
}
