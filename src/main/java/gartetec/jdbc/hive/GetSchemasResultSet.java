/*
 * Returns the schema names that match the schema pattern as single-column rows. The first
 * fetchNext lists the schemas through fetchMatchingNames and positions on the first one. Each
 * later call moves schemaIndex forward until the list is used up, then marks the result finished.
 */
package gartetec.jdbc.hive;

import java.sql.SQLException;
import java.util.ArrayList;

import gartetec.jdbc.hivebase.DataValue;
import gartetec.jdbc.hivebase.MetadataArgs;
import gartetec.jdbc.hivebase.StringValue;

/**
 * Implements the meta results containing the schema results
 *
 */
public class GetSchemasResultSet extends HiveMetaResultSet {

	private static String footprint = "$Revision: #1 $";

	MetadataArgs args;
	boolean first;
	HiveImplConnection hiveConnection;
	ArrayList<String> schemas = new ArrayList<String>();
	int schemaCount;
	int schemaIndex;
	DataValue cell;

	GetSchemasResultSet(HiveStatement statement, MetadataArgs args) {
		super(statement);
		first = true;
		schemaCount = 0;
		hiveConnection = (HiveImplConnection) statement.connection;
		this.args = args;
		cell = new StringValue();
		type = 3;
	}

	@Override
	public DataValue getValue(int columnIndex, int columnType)
			throws SQLException
	{
		// Only column 1 carries a value, the schema at schemaIndex, so getValue must follow a
		// fetchNext that returned true.
		if (1 == columnIndex) {
			cell.setString(schemas.get(schemaIndex));
		} else {
			cell.setNull();
		}
		return cell;
	}

	@SuppressWarnings("unused")
	@Override
	public boolean fetchNext(int direction) throws SQLException {
		if (finished) {
			return false;
		}
		if (first) {
			first = false;
			// With no arguments every schema is kept, since a null pattern matches any name.
			if (null == args) {
				schemaCount = fetchMatchingNames("schemas", schemas,
						null, true);
			} else {
				String sc = (String) args.get(2);
				// An empty pattern is stored as null, so it lists all schemas rather than none.
				if ("".equals(sc))
				{
					args.setNull(2);
				}
				// The schema names are matched against argument 2, the schema pattern.
				schemaCount = fetchMatchingNames("schemas", schemas, null==args?null:(String) args.get(2),
						args.isPattern(2));
			}
			if (0 == schemaCount) {
				finished = true;
				return false;
			} else {
				schemaIndex = 0;
				return true;
			}
		} else {
			++schemaIndex;
			if (schemaIndex < schemaCount) {
				return true;
			} else {
				finished = true;
				return false;
			}
		}
	}

	@SuppressWarnings("unused")
	@Override
	public void close() throws SQLException {
		if (finished) {
			return;
		}
		// No query is left open here, so closing only marks the result finished.
		finished = true;
	}
}
