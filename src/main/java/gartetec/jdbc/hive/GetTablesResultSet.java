/*
 * Produces getTables() rows by walking the chosen schemas and, in each one, the tables that match
 * the table name. Each table is described in detail to learn its type and comment. fetchNext picks
 * the schemas once and switches the connection's schema for each schema it scans. It returns as
 * soon as a described table's type is among those requested. getValue reads the schema, table,
 * type and remarks left by that fetch. The schema active before the first fetch is restored when
 * the schemas run out or on close.
 */
package gartetec.jdbc.hive;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import gartetec.jdbc.hivebase.DataValue;
import gartetec.jdbc.hivebase.MetadataArgs;
import gartetec.jdbc.hivebase.StringValue;

/**
 * Implements the meta results containing the table results
 *
 */
public class GetTablesResultSet extends HiveMetaResultSet {

	private static String footprint = "$Revision: #1 $";

	/**
	 * True until the first fetch builds the schema list.
	 */
	boolean tablePending;
	StringValue stringCell;
	Statement statement;
	HiveImplConnection hiveConnection;
	MetadataArgs args;

	ArrayList<String> schemas = new ArrayList<String>();
	int schemaCount;
	int schemaIndex;

	ArrayList<String> tables = new ArrayList<String>();
	int tableCount;
	int tableIndex;


	ArrayList<String> rowNames = new ArrayList<String>();
	ArrayList<String> rowTypes = new ArrayList<String>();
	ArrayList<String> rowComments = new ArrayList<String>();
	/**
	 * Connection schema at the first fetch, restored when the scan ends or the result closes.
	 */
	String originalSchema;
	String currentSchema;
	String currentTable;
	/**
	 * Mapped type of the current table, or null when its describe had no "Table Type:" row.
	 */
	String tableType;
	String tableRemarks;

	GetTablesResultSet(HiveStatement statement, MetadataArgs args) {
		super(statement);
		hiveConnection = (HiveImplConnection) statement.connection;
		this.args = args;
		tablePending = true;
		schemaCount = 0;
		tableCount = 0;
		stringCell = new StringValue();
		type = 4;
	}

	@SuppressWarnings("unused")
	@Override
	public DataValue getValue(int columnIndex, int columnType)
			throws SQLException
			{
		// Only columns 2 to 5 carry values; column 1 and any other column are null.
		switch (columnIndex)
		{
		case 3:
			stringCell.setString(currentTable);
			break;
		case 4:
			stringCell.setString(tableType);
			break;
		case 5:
			stringCell.setString(tableRemarks);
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
		if ("".equals((String) args.get(1))) {
			args.setNull(1);
		}
		// Cleared on each call so the previous table's type and remarks do not carry over.
		tableType = null;
		tableRemarks = null;
		if (tablePending) {
			String cp = (String) args.get(2);
			statement = hiveConnection.baseConnection.createStatement();
			tablePending = false;
			originalSchema = hiveConnection.currentSchema;
			// With useCurrentSchema, a null or "%" schema limits the scan to the current schema.
			if (hiveConnection.useCurrentSchema && ((null==cp) || cp.equals("%"))) {
				schemas.add(hiveConnection.getCurrentSchema());
				schemaCount = 1;
			} else if ((null == cp) || (cp.contains("%"))
					|| (cp.contains("_"))) {
				schemaCount = fetchMatchingNames("schemas", schemas,
						cp, args.isPattern(2));
			} else {
				// A plain schema name is used as given; one that cannot be switched to is skipped
				// below.
				schemas.add(cp);
				schemaCount = 1;
			}
			schemaIndex = 0;
		}

		for (;;) {
			// currentSchema holds the schema being scanned; null means the next schema must be
			// selected.
			if (null == currentSchema) {
				if (schemaIndex < schemaCount) {
					String tn = (String) args.get(3);
					boolean doTable = args.isPattern(3);
					tables.clear();
					currentSchema = schemas.get(schemaIndex++);
					if (currentSchema.equals(hiveConnection.currentSchema)
							|| setSchema(currentSchema)) {
						if ((null == tn) || (tn.contains("%"))
								|| (tn.contains("_"))) {
							tableCount = fetchMatchingNames("tables", tables, tn,
									doTable);
						} else {
							tables.add(tn);
							tableCount = 1;
						}
						tableIndex = 0;
					} else {
						// A schema that cannot be switched to is skipped.
						currentSchema = null;
						continue;
					}
				} else {
					// The schemas are used up, so the original schema is switched back before the
					// result ends.
					if (!originalSchema.equals(hiveConnection.currentSchema)) {
						setSchema(originalSchema);
					}
					return false;
				}
			}

			if (tableIndex < tableCount) {
				currentTable = tables.get(tableIndex++);
				// doDetail asks the describe for the detail rows searched below for "Table Type:"
				// and the comment.
				int c = fetchRows(currentTable, rowNames, rowTypes,
						rowComments, true);
				if (0 < c) {
					String s = rowNames.get(0);
					// A missing table sends the loop straight to the next schema, skipping its
					// remaining tables.
					if (s.startsWith("Table ") && s.endsWith(" does not exist")) {
						currentSchema = null;
						continue;
					}
					for (int i = 0; i < c; ++i) {
						s = rowNames.get(i);
						if ("Table Type:".equals(s)) {
							tableType = rowTypes.get(i);
							if ("INDEX_TABLE".equals(tableType)) {
								tableType = "SYSTEM TABLE";
							} else if ("VIRTUAL_VIEW".equals(tableType)) {
								tableType = "VIEW";
							} else {
								tableType = "TABLE";
							}
						} else if ("".equals(s)
								&& "comment".equals(rowTypes.get(i))) {
							tableRemarks = rowComments.get(i);
						}
					}
					// Only tables of a requested type are returned.
					if (null == args.get(4) || Arrays.asList((String[]) args.get(4)).contains(tableType)) {
						return true;
					}
					// The table was filtered out, so its values are cleared and the loop tries the
					// next table.
					tableType = null;
					tableRemarks = null;
				}
			} else {
				// The tables are used up, so the next pass picks the next schema.
				currentSchema = null;
			}
		}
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
